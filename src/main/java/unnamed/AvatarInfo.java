/*
 * A catalog entry that adds one slot number to ItemRecord's fields.
 */
package unnamed;

public final class AvatarInfo extends ItemRecord
{

	public short slot;
}
