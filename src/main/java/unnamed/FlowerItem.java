/*
 * An owned item of list type 0, linked to its FlowerInfo, with time left.
 */
package unnamed;

public final class FlowerItem extends InventoryItem
{

	public FlowerItem(int typeId)
	{
		super(0, typeId);
		info = ItemStore.getInstance().getFlower(typeId);
	}

	public FlowerInfo info;
	public int timeLeft;
}
