/*
 * An owned item of list type 2, linked to its AnimalInfo, with remaining life.
 */
package unnamed;

public final class AnimalItem extends InventoryItem
{

	public AnimalItem(int typeId)
	{
		super(2, typeId);
		info = ItemStore.getInstance().getAnimal(typeId);
	}

	public AnimalInfo info;
	public int lifeLeft;
}
