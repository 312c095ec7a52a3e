/*
 * A catalog entry that adds an image name to ItemRecord's fields.
 */
package unnamed;

public final class ToyInfo extends ItemRecord
{

	public String imageName;
}
