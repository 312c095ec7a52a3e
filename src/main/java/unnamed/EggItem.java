/*
 * An owned item fixed to list type 9, adding no fields.
 */
package unnamed;

public final class EggItem extends InventoryItem
{

	public EggItem(int typeId)
	{
		super(9, typeId);
	}
}
