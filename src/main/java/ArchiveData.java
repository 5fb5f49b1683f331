/**
 * Mutable holder of sprite arrays, map data, counters, colours and archive metadata, plus a few
 * static fields. The constructor sizes only the four sprite arrays, the two-entry bonus array and
 * the four-byte header, so every other reference field starts null until other code sets it.
 */
final class ArchiveData {

	ImageEntry[] altEffectSprites;
	ImageEntry[] altNpcSprites;
	ImageEntry[] altItemSprites;
	ImageEntry[] altUiSprites;
	FrameRect[] altActorTypes;
	CharData[] altTileSprites;
	byte[] altMapData;
	ImageEntry[] altMapLayers;
	int altMapWidth;
	int altMapHeight;
	int altLevelIndex;
	int altStageIndex;
	int altCounters;
	int altScore;
	int altLives;
	// Text colours of the tab labels and lists: normal (grey), selected (white); altFlags is the
	// blue fill of the body panel and the selected tab.
	int normalColor;
	int selectedColor;
	int altFlags;

	/**
	 * Static fields are shared by every instance rather than held per archive.
	 */
	static int archiveMode;
	static int archiveSlot;
	static int archiveFlags;
	static int archiveTimer;
	static int[][] archiveTable;
	static int archiveCount;
	int archiveIndex;
	int[] archiveBonuses;
	byte[] archiveHeader;
	String archiveTitle;
	String archiveAuthor;
	String archiveVersion;
	short[] archiveFlagTable;
	int archiveXp;
	int archiveLevel;
	static int archiveDifficulty;
	int archiveQuality;
	int archiveChecksum;
	int archiveExtra;
	SaveSlot archiveHandler;
	String archiveNote;
	int archiveDirty;
	boolean archiveLocked;
	boolean archiveReady;

	ArchiveData() {
		// Fixed lengths of 10 effect, 27 NPC, 13 item and 4 UI entries, each slot null until
		// filled.
		altEffectSprites = new ImageEntry[10];
		altNpcSprites = new ImageEntry[27];
		altItemSprites = new ImageEntry[13];
		altUiSprites = new ImageEntry[4];
		archiveBonuses = new int[2];
		archiveHeader = new byte[4];
	}

	static {
		// Five rows of two ints, allocated once when the class loads and shared by all instances.
		archiveTable = new int[5][2];
	}
}
