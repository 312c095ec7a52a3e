/*
 * A catalog entry with growth, watering, and harvest numbers; stageText holds five comma-separated
 * times that fill stages, so "10,20,30,40,50" gives witherTime 50.
 */
package unnamed;

public final class FlowerInfo extends ItemRecord
{

	/**
	 * The times of the growth stages, from stageText.
	 */
	public static final class Stages
	{

		public int seedTime;
		public int sproutTime;
		public int budTime;
		public int bloomTime;
		public int witherTime;
	}

	public short rarity;
	public short growTime;
	public short waterInterval;
	public short minHarvest;
	public short maxHarvest;
	public short harvestCount;
	public short harvestValue;
	public String stageText;
	public Stages stages = new Stages();
}
