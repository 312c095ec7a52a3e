/*
 * A catalog entry that adds one strength byte to ItemRecord's fields.
 */
package unnamed;

public final class FertilizerInfo extends ItemRecord
{

	public byte strength;
}
