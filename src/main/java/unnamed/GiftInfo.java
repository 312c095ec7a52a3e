/*
 * A catalog entry that adds a single int value to ItemRecord.
 */
package unnamed;

public final class GiftInfo extends ItemRecord
{

	public int value;
}
