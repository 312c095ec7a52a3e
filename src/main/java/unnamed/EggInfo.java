/*
 * A catalog entry that adds hatch time, state, reward, type text, value, content, and icon.
 */
package unnamed;

public final class EggInfo extends ItemRecord
{

	public int hatchTime;
	public int state;
	public int rewardId;
	public String typeText;
	public int eggType;
	public int eggValue;
	public String content;
	public short iconId;
}
