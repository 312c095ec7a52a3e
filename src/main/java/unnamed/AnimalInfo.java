/*
 * A catalog entry that adds lifetime, food, feeding, and product fields to ItemRecord.
 */
package unnamed;

public final class AnimalInfo extends ItemRecord
{

	public short lifetime;
	public byte foodType;
	public short feedInterval;
	public byte productType;
	public byte productCount;
}
