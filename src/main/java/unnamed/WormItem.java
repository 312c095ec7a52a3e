/*
 * An owned item fixed to list type 4, adding no fields.
 */
package unnamed;

public final class WormItem extends InventoryItem
{

	public WormItem(int typeId)
	{
		super(4, typeId);
	}
}
