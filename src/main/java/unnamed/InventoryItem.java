package unnamed;

/**
 * An owned item: count items of catalog entry typeId in list type listType.
 */
public class InventoryItem
{

	public InventoryItem(int listType, int typeId)
	{
		this.listType = (byte)listType;
		this.typeId = typeId;
	}

	public byte listType;
	public int typeId;
	public int count;
}
