/*
 * An owned item fixed to list type 8, adding no fields.
 */
package unnamed;

public final class SpecialItem extends InventoryItem
{

	public SpecialItem(int typeId)
	{
		super(8, typeId);
	}
}
