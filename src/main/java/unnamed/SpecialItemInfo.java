/*
 * A catalog entry with only the fields that ItemRecord already has.
 */
package unnamed;

public final class SpecialItemInfo extends ItemRecord
{
}
