/*
 * An owned item fixed to list type 1, adding no fields.
 */
package unnamed;

public final class PotItem extends InventoryItem
{

	public PotItem(int typeId)
	{
		super(1, typeId);
	}
}
