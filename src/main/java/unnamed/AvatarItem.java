/*
 * An owned item fixed to list type 7, adding no fields.
 */
package unnamed;

public final class AvatarItem extends InventoryItem
{

	public AvatarItem(int typeId)
	{
		super(7, typeId);
	}
}
