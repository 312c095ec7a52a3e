/*
 * An owned item fixed to list type 3, adding no fields.
 */
package unnamed;

public final class ToyItem extends InventoryItem
{

	public ToyItem(int typeId)
	{
		super(3, typeId);
	}
}
