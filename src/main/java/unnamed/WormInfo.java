/*
 * A catalog entry with no fields beyond those of ItemRecord.
 */
package unnamed;

public final class WormInfo extends ItemRecord
{
}
