/*
 * A catalog entry that adds size, capacities, bonuses, protection, and durability to ItemRecord.
 */
package unnamed;

public final class PotInfo extends ItemRecord
{

	public byte size;
	public short waterCapacity;
	public short fertilizerCapacity;
	public short growBonus;
	public short waterBonus;
	public short harvestBonus;
	public short protection;
	public short durability;
}
