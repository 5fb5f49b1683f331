/**
 * The data of NpcState, its only user. Many fields carry meanings their names do not suggest; the
 * class comment of NpcState lists them.
 */
final class WorldData {

	ImageEntry[] effectSprites;
	ImageEntry[] npcSprites;
	ImageEntry[] itemSprites;
	ImageEntry[] uiSprites;

	byte[] mapData;
	ImageEntry[] tileSprites;
	FrameRect[] mapLayers;
	CharData[] actorTypes;

	int mapWidth;
	int mapHeight;
	int levelIndex;
	int stageIndex;

	int[] counters;
	int score;
	int lives;
	int turn;
	int phase;
	int[][] slotCoords;
	byte[] header;

	int timer;
	int gold;
	int energy;
	int kills;

	int mana;
	byte[] script;
	int scriptPos;

	Cursor[] itemDefs;

	String title;
	String author;
	String version;
	short[] flagTable;
	int xpTotal;
	int xpLevel;
	int difficulty;
	int[] bonuses;
	int quality;
	boolean dirty;
	boolean locked;
	int checksum;

	/**
	 * Fixes the slot counts at 10 effect, 27 npc, 13 item and 4 ui sprites and 56 itemDefs.
	 * mapData, tileSprites and the other arrays stay null until assigned.
	 */
	WorldData() {
		effectSprites = new ImageEntry[10];
		npcSprites = new ImageEntry[27];
		itemSprites = new ImageEntry[13];
		uiSprites = new ImageEntry[4];
		counters = new int[3];
		slotCoords = new int[10][2];
		header = new byte[4];
		itemDefs = new Cursor[56];
		bonuses = new int[2];
	}
}
