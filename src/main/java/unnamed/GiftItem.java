/*
 * An owned item fixed to list type 10, adding no fields.
 */
package unnamed;

public final class GiftItem extends InventoryItem
{

	public GiftItem(int typeId)
	{
		super(10, typeId);
	}
}
