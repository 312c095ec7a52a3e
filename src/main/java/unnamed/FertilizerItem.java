/*
 * An owned item fixed to list type 5, adding no fields.
 */
package unnamed;

public final class FertilizerItem extends InventoryItem
{

	public FertilizerItem(int typeId)
	{
		super(5, typeId);
	}
}
