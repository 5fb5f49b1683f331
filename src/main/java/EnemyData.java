/**
 * Plain data holder for one enemy's stats, images, sounds and state; the constructor sizes four
 * attack slots, a three-entry speed table and a ten-row, two-column drop table.
 */
final class EnemyData
{
	ImageFrame[] attackSlots;
	byte[] spriteBytes;
	ImageFrame[] frames;
	int hitPoints;
	int maxHitPoints;
	int[] speedTable;
	int attackPower;
	int defense;
	int experience;
	int gold;
	int[][] dropTable;
	int aiType;
	int range;
	int cooldown;
	String nameText;
	String descText;
	String iconName;
	short[] soundIds;
	int stateTimer;
	int phase;
	boolean isBoss;
	boolean isAlive;
	int spawnCount;

	EnemyData()
	{
		attackSlots = new ImageFrame[4];
		speedTable = new int[3];
		dropTable = new int[10][2];
	}
}
