package unnamed;

/**
 * A catalog entry. ItemStore also uses it alone for the version record of a list type (listType,
 * name and version).
 */
public class ItemRecord
{

	public final void setDescription(String text)
	{
		description = text;
	}

	/**
	 * Called by each ItemStore.createX once the fields are set. A catalog entry derives nothing
	 * further from them here.
	 */
	public void init()
	{
	}

	public byte listType;
	public short id;
	public String name;
	public int version;
	/** The price and the premium price. */
	public int prices[] = new int[2];
	public String description;
	public boolean forSale;
	public short requiredLevel;
	public int experience;
}
