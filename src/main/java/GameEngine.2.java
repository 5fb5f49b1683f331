//GameEngine.java: part 2 of 13 of the GameEngine class. This part declares the engine's state fields
// and initResources(), which loads the game's tables, images and starting values.
// Used here, declared in other parts:
//   final void applyStat(int, int)
//   final void activateItem(int)
//   final void startAction(int, boolean)
//   addEffect(Effect)
//   final void addStats(int, int, int)
//   private void applyUnitEffect(int, int, int)
//   private void updateUnitLevel(int)
//   final void assignSlot(int, int)
//   private void initUnit(int, int)
//   by name only: applyEffect, persistSlot, initTables, loadDefaults, refreshView, refreshSlots

public final class GameEngine {

	int   count;
	int   posY;
	int   facing;
	int   attackPhase;
	private int   bottomEdge;
	Rect  bounds = new Rect();
	private int   moveCounter;
	private int   speed;
	private int   speedMultiplier;
	private int   lastRow;
	private int   lastSubCol;
	private int   animTimer;
	boolean  spriteFlag;
	int   frameIndex;
	int   rowHeight;
	int   mode2;
	int[] stats = new int[13];
	int[]             assBasic              = new int[19];
	int[]             stats2               = new int[78];
	private int[][] accumulators    = new int[2][3];
	int   frame;
	int   status;
	int   pendingCount;
	int   effectIndex2;
	private long  lastTime;
	int   lastAction;
	boolean  active;
	byte[]      animData;
	ImageEntry[]     animFrames;
	AnimState     activeSprite;
	int   homeY;
	int   anim;
	byte[]      pairBuffer = new byte[2];
	private byte[][] tileData2 = new byte[2][];
	private byte[][]            slotImages             = new byte[5][];
	private ImageEntry[][]      slotTiles              = new ImageEntry[5][];
	DrawState[] effects = new DrawState[70];
	private int[]          actionOrder            = new int[70];
	private int   actionCount;
	int   flagMask;
	int   mode;
	int   flagHigh;
	byte         flags;
	int         coinCount;
	int   savedStage;
	boolean      restoring = false;
	byte[] levelCounts = new byte[11];
	byte[] skillFlags = new byte[10];
	byte[][] skillData = new byte[10][13];
	ActorData[] units = new ActorData[69];
	SpriteFrame[]  slots      = new SpriteFrame[5];
	short[]       costs2      = new short[10];
	byte[]      itemSlots      = new byte[13];
	private int  effectCount;
	private int[] effectOrder  = new int[20];
	IntTriple                  menu                 = new IntTriple();
	private IntTriple                  extraEffect          = new IntTriple();
	private int                     effectCount2;
	private int[]                  effectIds               = new int[20];
	private int[]                  effectSlot              = new int[9];
	byte[]                   extraBytesA;
	byte[]                   extraBytesB;
	byte[]                   extraBytesC;
	byte[]                   extraBytesD;
	byte[]                   extraBytesE;
	static long             seedA;
	static long frameTime;
	static long             seed;
	byte[]                  mapData;
	String[][]       questContents;
	int                    level;
	int   activeCount;
	Snapshot[]                activeQuests               = new Snapshot[15];
	byte[][]                itemCounts               = new byte[3][28];
	byte[][]                itemDurability               = new byte[3][28];
	byte[]                   flagBytes             = new byte[40];
	private byte[]                   invetoryCount         = new byte[340];
	private byte[]         invetoryFlags            = new byte[188];
	private byte[]                   commandCodes          = new byte[5];
	int   bitCount;
	private int[]                invetoryCount2       = new int[56];
	AnimTable[]   animDefs       = new AnimTable[56];
	private int[]                   layoutIndex           = new int[21];
	int   enemyCount;
	private int[]                enemyStats            = new int[56];
	FrameRect[]        enemyRecords          = new FrameRect[56];
	int   partyCount;
	int[]                      partyStats             = new int[56];
	FrameRect[]        partyRecords          = new FrameRect[56];
	int   armorCount;
	private int[]                  armorIndexes           = new int[56];
	FrameRect[]        armors                = new FrameRect[56];
	Cursor                    drawBuffer           = new Cursor();
	Stats[]                statsTable;
	private ItemInfo2[]                    cells;
	private ItemInfo2                      currentItem;
	private byte[]                  textBytes;
	TileTables                   itemTable;
	private byte[]                   mapData2;
	private byte[]                   saveBuffer;
	private SpriteHeader                  collider;
	PackEntry[]                packEntries;
	NamedEntry[] itemInfos;
	NamedEntry                         stage;
	byte[]                    hitTable;
	byte[]                    extraTable;
	private WorldState[]           buffs                = new WorldState[60];
	private int[]                   animOffsets         = new int[60];
	private int                     buffCount;
	TableData                frameTable;
	byte[] tileData;
	ImageEntry[] tileImages;
	private ImageEntry       backgroundTile;
	ImageEntry         iconTile;
	private ImageEntry         digitImage;
	private ImageEntry         cellDef;
	byte[]                  spriteBytes;
	ImageEntry[]               spriteImages;
	private int  drawCount;
	byte[]                   codeTable;
	byte[]                 attrBuffer;
	private byte[]                   headerBytes;
	private byte[]                   cacheBytesA;
	private byte[]                   cacheBytesB;
	private byte[]                   scriptBytes;
	private byte[]                    script;
	byte[]                   mapInfo;
	Attributes[]            attributes;
	private int                 activeStateId;
	byte[][]           stateBuffers    = new byte[8][];
	byte[]                  iconBytes;
	ImageEntry[]               iconImages;
	byte[]                  boardData;
	ImageEntry[]               boards;
	private int                  effectCount3;
	private int[]                 effectIndex          = new int[40];
	ActorData2[]                     effects3             = new ActorData2[40];
	String labelA;
	String labelB;
	private int                fadeTimer;
	byte                 mask;
	long      lastSaveTime;
	long      lastLoadTime;
	int            phaseFlag;

	final void initResources() {
		codeTable = ImageLoader.loadResourceBytes(30027);
		headerBytes = ImageLoader.loadResourceBytes(30028);
		byte[] tableBlob = ImageLoader.loadResourceBytes(30029);
		int pos = 0;
		byte[] tableCopy = tableBlob;
		TileTables tables = new TileTables();
		// The blob is read strictly in sequence through pos: 18 + 18 bytes, 28 little-endian
		// shorts (56 bytes), 6*18*2 = 216 bytes, 11*8 = 88 bytes and 14 bytes, 410 bytes in all.
		// Reordering or resizing any loop shifts every field read after it.
		for (int i = 0; i < 18; i++) {
			tables.startValues[i] = (short) NumUtil.unsignedByte(tableCopy[pos++]);
		}
		for (int i = 0; i < 18; i++) {
			tables.endValues[i] = (short) NumUtil.unsignedByte(tableCopy[pos++]);
		}
		for (int i = 0; i < 28; i++) {
			tables.offsets[i] = (short) NumUtil.readShortLE(tableCopy, pos);
			pos += 2;
		}
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < 18; j++) {
				for (int k = 0; k < 2; k++) {
					tables.pairTable[i][j][k] = (short) NumUtil.unsignedByte(tableCopy[pos++]);
				}
			}
		}
		for (int i = 0; i < 11; i++) {
			for (int j = 0; j < 8; j++) {
				tables.gridTable[i][j] = (short) NumUtil.unsignedByte(tableCopy[pos++]);
			}
		}
		for (int i = 0; i < 14; i++) {
			tables.tailValues[i] = (short) NumUtil.unsignedByte(tableCopy[pos++]);
		}
		itemTable = tables;
		mapData2 = ImageLoader.loadResourceBytes(30030);
		saveBuffer = ImageLoader.loadResourceBytes(30031);
		byte[] frameBlob = ImageLoader.loadResourceBytes(30032);
		if (this.packEntries != null) {
			this.packEntries = null;
		}
		this.packEntries = new PackEntry[frameBlob.length / 8];
		for (int i = 0; i < this.packEntries.length; i++) {
			PackEntry[] packs = this.packEntries;
			// Records are 8 bytes, so record i starts at i * 8, e.g. record 3 at byte 24. Offset
			// and checksum are widened to 0..65535, while kind and length stay signed 16-bit. Any
			// trailing bytes short of a full record are dropped by length / 8.
			int j = i << 3;
			byte[] frameCopy = frameBlob;
			PackEntry entry;
			(entry = new PackEntry()).offset = NumUtil.unsignedShort((short) NumUtil.readShortLE(frameCopy, j));
			j += 2;
			entry.kind = (short) NumUtil.readShortLE(frameCopy, j);
			j += 2;
			entry.length = (short) NumUtil.readShortLE(frameCopy, j);
			j += 2;
			entry.checksum = NumUtil.unsignedShort((short) NumUtil.readShortLE(frameCopy, j));
			packs[i] = entry;
		}
		byte[] rectBlob = ImageLoader.loadResourceBytes(30033);
		GameMap.instance.gridRects = new ShortRect[rectBlob.length / 8];
		for (int i = 0; i < GameMap.instance.gridRects.length; i++) {
			ShortRect[] rects = GameMap.instance.gridRects;
			int j = i << 3;
			byte[] rectCopy = rectBlob;
			ShortRect rect;
			(rect = new ShortRect()).minX = (short) NumUtil.readShortLE(rectCopy, j);
			j += 2;
			rect.minY = (short) NumUtil.readShortLE(rectCopy, j);
			j += 2;
			rect.maxX = (short) NumUtil.readShortLE(rectCopy, j);
			j += 2;
			rect.maxY = (short) NumUtil.readShortLE(rectCopy, j);
			rects[i] = rect;
		}
		// Rows beyond 87 overflow the array, and unused entries stay null. The (byte) casts wrap
		// any value outside -128..127.
		GameMap.instance.objectDefs = new ItemInfo[87];
		for (int i = 0; i < LevelData.objectRows.length; i++) {
			GameMap.instance.objectDefs[i] = new ItemInfo();
			GameMap.instance.objectDefs[i].typeA = (byte) Integer.parseInt(LevelData.objectRows[i][0]);
			GameMap.instance.objectDefs[i].typeB = (byte) Integer.parseInt(LevelData.objectRows[i][1]);
			GameMap.instance.objectDefs[i].levelC = (byte) Integer.parseInt(LevelData.objectRows[i][2]);
			GameMap.instance.objectDefs[i].levelD = (byte) Integer.parseInt(LevelData.objectRows[i][3]);
			GameMap.instance.objectDefs[i].rarity = (byte) Integer.parseInt(LevelData.objectRows[i][4]);
			GameMap.instance.objectDefs[i].name = LevelData.objectRows[i][5];
		}
		mapInfo = ImageLoader.loadResourceBytes(30037);
		byte[] statBlob = ImageLoader.loadResourceBytes(30019);
		this.attributes = new Attributes[statBlob.length / 8];
		for (int i = 0; i < this.attributes.length; i++) {
			Attributes[] attrs = this.attributes;
			int j = i << 3;
			byte[] statCopy = statBlob;
			Attributes attr;
			(attr = new Attributes()).strength = statCopy[j++];
			attr.agility = statCopy[j++];
			attr.intelligence = statCopy[j++];
			attr.vitality = statCopy[j++];
			attr.luck = statCopy[j++];
			j++;
			attr.charm = statCopy[j];
			attrs[i] = attr;
		}
		activeStateId = -1;
		for (int i = 0; i < stateBuffers.length; i++) {
			stateBuffers[i] = null;
		}
		textBytes = new byte[43];
		costs2[0] = 10000;
		costs2[1] = 10100;
		costs2[2] = 10200;
		costs2[3] = 10300;
		costs2[4] = 10400;
		costs2[5] = 10500;
		costs2[6] = 10600;
		costs2[7] = 10700;
		costs2[8] = 10800;
		costs2[9] = 25000;
		SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[0]);
		for (int i = 0; i < 13; i++) {
			stats[i] = 0;
		}
		for (int i = 0; i < 19; i++) {
			assBasic[i] = 0;
		}
		for (int i = 0; i < 78; i++) {
			stats2[i] = 0;
		}
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 3; j++) {
				accumulators[i][j] = 0;
			}
		}
		lastTime = GameMode.score2;
		for (int i = 0; i < 13; i++) {
			itemSlots[i] = -1;
		}
		tileData2[0] = null;
		tileData2[1] = null;
		activeSprite = new AnimState();
		cacheBytesA = new byte[16];
		cacheBytesB = new byte[20];
		script = new byte[56];
		// The shift binds after the addition, so the length is (n + 1) * 2, where n is the int in
		// the first four bytes; n = 9 gives 20 bytes. codeTable must hold at least 4 + (n + 1) * 2
		// bytes, because the copy starts after that count.
		attrBuffer = new byte[NumUtil.readIntLE(codeTable, 0) + 1 << 1];
		System.arraycopy(codeTable, 4, attrBuffer, 0, NumUtil.readIntLE(codeTable, 0) + 1 << 1);
		buffCount = 0;
		for (int i = 0; i < 60; i++) {
			animOffsets[i] = i;
			buffs[i] = new WorldState();
			buffs[i].scene = new AnimState();
		}
		SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[2]);
		byte[] lawBlob = ImageLoader.loadResourceBytes(30023);
		int pos2 = 0;
		byte[] lawCopy = lawBlob;
		TableData frameTables = new TableData();
		// The second blob is also read in sequence: 48 + 24 + 12 + 16 + 108 + 8 = 216 bytes, each
		// stored as 0..255.
		for (int j = 0; j < 4; j++) {
			for (int k = 0; k < 12; k++) {
				frameTables.table12x4[j][k] = NumUtil.unsignedByte(lawCopy[pos2++]);
			}
		}
		for (int j = 0; j < 2; j++) {
			for (int k = 0; k < 12; k++) {
				frameTables.table2x12[j][k] = NumUtil.unsignedByte(lawCopy[pos2++]);
			}
		}
		for (int j = 0; j < 3; j++) {
			for (int k = 0; k < 4; k++) {
				frameTables.table3x4[j][k] = NumUtil.unsignedByte(lawCopy[pos2++]);
			}
		}
		for (int j = 0; j < 4; j++) {
			for (int k = 0; k < 4; k++) {
				frameTables.table4x4[j][k] = NumUtil.unsignedByte(lawCopy[pos2++]);
			}
		}
		for (int j = 0; j < 9; j++) {
			for (int k = 0; k < 12; k++) {
				frameTables.table9x12[j][k] = NumUtil.unsignedByte(lawCopy[pos2++]);
			}
		}
		for (int j = 0; j < 2; j++) {
			for (int k = 0; k < 4; k++) {
				frameTables.table2x4[j][k] = NumUtil.unsignedByte(lawCopy[pos2++]);
			}
		}
		frameTable = frameTables;
		// The values never decrease, and the last one equals the 69 entries of units. Entries 8
		// and 9 are both 56.
		levelCounts[0] = 0;
		levelCounts[1] = 6;
		levelCounts[2] = 10;
		levelCounts[3] = 17;
		levelCounts[4] = 24;
		levelCounts[5] = 32;
		levelCounts[6] = 40;
		levelCounts[7] = 48;
		levelCounts[8] = 56;
		levelCounts[9] = 56;
		levelCounts[10] = 69;
		for (int j = 0; j < stats2.length; j++) {
			stats2[j] = 0;
		}
		// stats2 is cleared again here, so slots 74 and 75 must be set after the loop. setSpeed
		// reads stats2[74], so that order has to stay.
		stats[12] = -1;
		stats2[74] = 4;
		stats2[75] = 1;
		pendingCount = -1;
		effectIndex2 = -1;
		frame = -1;
		drawCount = 0;
		GameMap.instance.setSpeed(stats2[74]);
		// Each index starts mapped to itself; effectIndex, actionOrder and animOffsets start the
		// same way.
		for (int j = 0; j < 20; j++) {
			effectOrder[j] = j;
			effectIds[j] = j;
		}
		for (int j = 0; j < 9; j++) {
			effectSlot[j] = -1;
		}
		effectCount = 0;
		effectCount2 = 0;
		menu.first = 0;
		menu.third = 0;
		menu.second = 0;
		extraEffect.first = 0;
		extraEffect.third = 0;
		extraEffect.second = 0;
		effectCount3 = 0;
		for (int j = 0; j < 40; j++) {
			effectIndex[j] = j;
			effects3[j] = new ActorData2();
			effects3[j].owner = new AnimState();
		}
		labelB = null;
		fadeTimer = 0;
		mask = 0;
		GameEngine self = this;
		drawBuffer = new Cursor();
		self.cells = new ItemInfo2[188];
		// Columns 0 and 2 are parsed and the result is dropped. parseInt still throws
		// NumberFormatException on non-numeric text, so those columns must stay numeric. More than
		// 188 rows overflows cells.
		for (int j = 0; j < ItemInfo2Table.rows.length; j++) {
			self.cells[j] = new ItemInfo2();
			Integer.parseInt(ItemInfo2Table.rows[j][0]);
			self.cells[j].kind = (byte) Integer.parseInt(ItemInfo2Table.rows[j][1]);
			Integer.parseInt(ItemInfo2Table.rows[j][2]);
			self.cells[j].count = Integer.parseInt(ItemInfo2Table.rows[j][3]);
			for (int k = 0; k < 4; k++) {
				self.cells[j].slots[k] = (short) Integer.parseInt(ItemInfo2Table.rows[j][k + 4]);
			}
			self.cells[j].level = Integer.parseInt(ItemInfo2Table.rows[j][8]);
			self.cells[j].timer = Integer.parseInt(ItemInfo2Table.rows[j][9]);
			self.cells[j].flags = (short) Integer.parseInt(ItemInfo2Table.rows[j][10]);
			self.cells[j].value = Integer.parseInt(ItemInfo2Table.rows[j][11]);
			self.cells[j].label = ItemInfo2Table.rows[j][12];
		}
		self.itemInfos = new NamedEntry[336];
		for (int j = 0; j < LevelData.namedRows.length; j++) {
			self.itemInfos[j] = new NamedEntry();
			self.itemInfos[j].x = (short) Integer.parseInt(LevelData.namedRows[j][0]);
			self.itemInfos[j].y = (short) Integer.parseInt(LevelData.namedRows[j][1]);
			self.itemInfos[j].code = Integer.parseInt(LevelData.namedRows[j][2]);
			self.itemInfos[j].label = LevelData.namedRows[j][3];
		}
		self.hitTable = ImageLoader.loadResourceBytes(30025);
		self.extraTable = ImageLoader.loadResourceBytes(30026);
		self.scriptBytes = ImageLoader.loadResourceBytes(30036);
		byte[] statsBlob = ImageLoader.loadResourceBytes(30039);
		self.statsTable = new Stats[statsBlob.length / 8];
		for (int j = 0; j < self.statsTable.length; j++) {
			Stats[] statList = self.statsTable;
			int k = j << 3;
			byte[] statsCopy = statsBlob;
			Stats stat;
			(stat = new Stats()).hp = NumUtil.readIntLE(statsCopy, k);
			k += 4;
			stat.mp = NumUtil.unsignedByte(statsCopy[k++]);
			stat.attack = NumUtil.unsignedByte(statsCopy[k++]);
			stat.defense = NumUtil.unsignedByte(statsCopy[k++]);
			stat.exp = NumUtil.unsignedByte(statsCopy[k]);
			statList[j] = stat;
		}
		GameEngine self1 = this;
		self1.currentItem = null;
		// Both default to entry 0, so each table needs at least one row, or these stay null.
		self1.currentItem = self1.cells[0];
		self1.stage = null;
		self1.stage = self1.itemInfos[0];
		for (int j = 0; j < 56; j++) {
			self1.invetoryCount2[j] = j;
			self1.enemyStats[j] = j;
			self1.partyStats[j] = j;
			self1.armorIndexes[j] = j;
			// These elements, and slots[0..4] below, are used without being created here, so the
			// arrays must already hold objects when this runs, or a NullPointerException follows.
			self1.enemyRecords[j].alpha = -1;
			self1.enemyRecords[j].bottom = -1;
			self1.partyRecords[j].alpha = -1;
			self1.partyRecords[j].bottom = -1;
			self1.armors[j].alpha = -1;
			self1.armors[j].bottom = -1;
		}
		self1.slots[3].tileId = -1;
		self1.slots[4].tileId = -1;
		for (int j = 0; j < 340; j++) {
			self1.invetoryCount[j] = -1;
		}
		for (int j = 0; j < 188; j++) {
			self1.invetoryFlags[j] = 0;
		}
		for (int j = 0; j < 3; j++) {
			for (int k = 0; k < 28; k++) {
				self1.itemCounts[j][k] = -1;
				self1.itemDurability[j][k] = -1;
			}
		}
		for (int j = 0; j < self1.flagBytes.length; j++) {
			self1.flagBytes[j] = 0;
		}
		self1.bitCount = 0;
		self1.enemyCount = 0;
		self1.partyCount = 0;
		self1.armorCount = 0;
		self1.collider = null;
		self1.collider = new SpriteHeader();
		for (int j = 0; j < self1.collider.data.length; j++) {
			self1.collider.data[j] = 0;
		}
		self1.collider.kindByte = 0;
		self1.collider.level = 0;
		self1.collider.flags = 0;
		self1.collider.group = 0;
		self1.collider.frame = 0;
		self1.collider.tile = 0;
		self1.collider.tag = 0;
		self1.collider.width = 0;
		self1.collider.height = 0;
		GameEngine self2 = this;
		tileData = MapRenderer.loadBytes(27501);
		self2.tileImages = MapRenderer.loadTileArray(self2.tileData);
		self2.backgroundTile = ImageLoader.createBlankFrame(SkinRenderer.instance.width - 137, 22);
		self2.iconTile = ImageLoader.createBlankFrame(70, 14);
		// Both checks only print, and loading carries on. The loop below dereferences
		// tileImages[0] regardless.
		if (self2.backgroundTile == null) {
			System.out.println("Assassin.AssGameuiSet() _ m_GUImage==null");
		}
		if (self2.tileImages[0] == null) {
			System.out.println("Assassin.AssGameuiSet() _ m_GUImageList[0]==null");
		}
		for (int j = 0; j < SkinRenderer.instance.width - 34 + 1; j++) {
			SkinRenderer.instance.drawImageToImage(self2.backgroundTile, 36, 0, 4, 22, self2.tileImages[0].image, self2.tileImages[0].width, j << 2, 0, 0);
		}
		SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[5]);
		self2.spriteBytes = MapRenderer.loadBytes(27502);
		self2.spriteImages = MapRenderer.loadTileArray(self2.spriteBytes);
		// Palette slot 2 is replaced here, so the setPalette(palettes[2]) two lines down uses the
		// newly loaded palette, not the one selected earlier.
		SkinRenderer.instance.palettes[2] = SkinRenderer.loadPalette(30070);
		self2.digitImage = ImageLoader.createFrame(19639);
		SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[2]);
		self2.cellDef = ImageLoader.createFrame(19502);
		SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[7]);
		self2.iconBytes = MapRenderer.loadBytes(27503);
		self2.iconImages = MapRenderer.loadTileArray(self2.iconBytes);
		SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[5]);
		self2.boardData = MapRenderer.loadBytes(27504);
		self2.boards = MapRenderer.loadTileArray(self2.boardData);
		GameEngine self3 = this;
		extraBytesA = new byte[200];
		self3.extraBytesB = new byte[52];
		self3.extraBytesC = new byte[32];
		self3.extraBytesD = new byte[64];
		self3.extraBytesE = new byte[136];
		for (int j = 0; j < 136; j++) {
			self3.extraBytesE[j] = 0;
		}
		frameTime = seedA = System.currentTimeMillis();
		seed = seedA;
		self3.mapData = null;
		self3.questContents = null;
		self3.level = 0;
		self3.activeCount = 0;
		for (int j = 0; j < 15; j++) {
			self3.activeQuests[j] = new Snapshot();
			self3.activeQuests[j].layout = new FrameData();
		}
		mode = 0;
		flagMask = 0;
		flagHigh = 0;
		// Half the buffer width. rowHeight divides before shifting: bufHeight 320 gives 320 / 5 *
		// 2 = 128.
		frameIndex = SkinRenderer.instance.bufWidth >> 1;
		rowHeight = SkinRenderer.instance.bufHeight / 5 << 1;
		attackPhase = 4;
		GameEngine self4 = this;
		for (int j = 0; j < 3; j++) {
			self4.slotImages[j] = null;
			self4.slotTiles[j] = null;
			self4.slots[j].tileId = -1;
			self4.slots[j].delay = 0;
		}
		self4.actionCount = 0;
		for (int j = 0; j < 70; j++) {
			self4.actionOrder[j] = j;
			self4.effects[j] = null;
			self4.effects[j] = new DrawState();
			self4.effects[j].tileMap = new AnimState();
		}
		// Sized 69, but filled only for itemRows.length rows. The loop below reads itemRecs[j] for
		// all 69 units, so itemRows needs exactly 69 rows: fewer leaves nulls, and more overflows
		// the array.
		ItemRecord[] itemRecs = new ItemRecord[69];
		for (int j = 0; j < LevelData.itemRows.length; j++) {
			itemRecs[j] = new ItemRecord();
			itemRecs[j].type = (byte) Integer.parseInt(LevelData.itemRows[j][0]);
			itemRecs[j].level = (byte) Integer.parseInt(LevelData.itemRows[j][1]);
			itemRecs[j].hp = (byte) Integer.parseInt(LevelData.itemRows[j][2]);
			itemRecs[j].attack = (byte) Integer.parseInt(LevelData.itemRows[j][3]);
			itemRecs[j].defense = (byte) Integer.parseInt(LevelData.itemRows[j][4]);
			itemRecs[j].speed = (byte) Integer.parseInt(LevelData.itemRows[j][5]);
			itemRecs[j].exp = (byte) Integer.parseInt(LevelData.itemRows[j][6]);
			itemRecs[j].name = LevelData.itemRows[j][7];
		}
		for (int j = 0; j < 69; j++) {
			self4.units[j] = new ActorData();
			self4.units[j].weapon = -1;
			// Level-0 rows are parsed again into a fresh array and copied crosswise: hp gets the
			// row index, mp the type, atk the level (always 0 on this path), def the attack, helm
			// the speed, shield the exp and exp the hp column. Changing this mapping changes what
			// every later reader of these units sees.
			if (itemRecs[j].level == 0) {
				int k = 0;
				int idx = j;
				GameEngine self5 = self4;
				ItemRecord[] itemRecs1 = new ItemRecord[69];
				for (int t = idx; t < idx + 1; t++) {
					itemRecs1[t] = new ItemRecord();
					itemRecs1[t].type = (byte) Integer.parseInt(LevelData.itemRows[t][0]);
					itemRecs1[t].level = (byte) Integer.parseInt(LevelData.itemRows[t][1]);
					itemRecs1[t].hp = (byte) Integer.parseInt(LevelData.itemRows[t][2]);
					itemRecs1[t].attack = (byte) Integer.parseInt(LevelData.itemRows[t][3]);
					itemRecs1[t].defense = (byte) Integer.parseInt(LevelData.itemRows[t][4]);
					itemRecs1[t].speed = (byte) Integer.parseInt(LevelData.itemRows[t][5]);
					itemRecs1[t].exp = (byte) Integer.parseInt(LevelData.itemRows[t][6]);
					itemRecs1[t].name = LevelData.itemRows[t][7];
				}
				self5.units[idx].hp = (byte) idx;
				self5.units[idx].mp = itemRecs1[idx].type;
				self5.units[idx].atk = itemRecs1[idx].level;
				self5.units[idx].def = itemRecs1[idx].attack;
				self5.units[idx].agi = 0;
				self5.units[idx].spd = 20;
				self5.units[idx].helm = itemRecs1[idx].speed;
				self5.units[idx].shield = itemRecs1[idx].exp;
				self5.units[idx].armor = 0;
				self5.units[idx].level = 0;
				self5.units[idx].exp = itemRecs1[idx].hp;
				self5.units[idx].name = itemRecs1[idx].name.substring(0);
				self5.units[idx].weapon = -1;
				self5.units[idx].str = 0;
				self5.units[idx].intel = 0;
				self5.units[idx].luck = 0;
				self5.units[idx].flags = 0;
				self5.units[idx].rank = 0;
				self5.units[idx].skill = 0;
				self5.units[idx].morale = 0;
				self5.units[idx].fatigue = 0;
				self5.units[idx].state = 0;
				self5.units[idx].mood = -1;
				// Only unit indexes 0 and 1 get sprites, a param of nextPhase * 3 and a duration
				// of 6. Any other index with helm 6 still adds an effect, but with those fields
				// left at -1.
				if (self5.units[idx].helm == 6) {
					int idx2 = idx;
					GameEngine self6 = self5;
					Effect effect = new Effect();
					int param = -1;
					int sub = -1;
					int spriteA = -1;
					int spriteB = -1;
					int duration = -1;
					int type;
					switch (type = self6.units[idx2].hp) {
					case 0:
						spriteA = 15;
						spriteB = 19;
						param = GameMode.nextPhase * 3;
						sub = 0;
						duration = 6;
						break;
					case 1:
						spriteA = 16;
						spriteB = 20;
						param = GameMode.nextPhase * 3;
						sub = 0;
						duration = 6;
						break;
					}
					effect.kind = 0;
					effect.typeId = type;
					effect.subValue = sub;
					effect.state = 0;
					effect.param = param;
					effect.timer = 0;
					effect.owner = -1;
					effect.spriteA = spriteA;
					effect.index = 0;
					effect.target = -1;
					effect.phase = 0;
					effect.duration = duration;
					effect.spriteB = spriteB;
					effect.flagO = -1;
					self6.addEffect(effect);
				}
			} else {
				self4.initUnit(j, 0);
			}
		}
		for (int j = 0; j < 10; j++) {
			self4.skillFlags[j] = 0;
		}
		for (int j = 0; j < 10; j++) {
			for (int k = 0; k < 13; k++) {
				self4.skillData[j][k] = 0;
			}
		}
		// A restore runs persistSlot after all the resets above. A fresh start instead sets the
		// starting stats, zeroes the three time fields seeded at 522 and calls initTables and
		// loadDefaults.
		if (restoring) {
			persistSlot(savedStage, 1);
		}
		if (!restoring) {
			GameEngine self5 = this;
			stats[0] = 150;
			self5.stats[1] = 115;
			self5.stats[2] = 50;
			self5.stats[3] = 38;
			self5.stats[4] = 12959;
			self5.stats[5] = 12960;
			self5.stats[6] = 149100;
			self5.stats[7] = 0;
			self5.stats[8] = 0;
			self5.stats[9] = 50;
			self5.stats[10] = 1;
			self5.stats[11] = 0;
			self5.stats[12] = 2;
			self5.assBasic[0] = 50;
			self5.assBasic[1] = 50;
			self5.assBasic[2] = 50;
			self5.assBasic[3] = 50;
			self5.assBasic[4] = 100;
			self5.assBasic[5] = 100;
			self5.assBasic[6] = 100;
			self5.assBasic[7] = 100;
			self5.assBasic[8] = 100;
			self5.assBasic[9] = 100;
			self5.assBasic[10] = 1;
			self5.assBasic[11] = 1;
			self5.assBasic[12] = 1;
			self5.assBasic[13] = 1000;
			self5.assBasic[14] = 400;
			self5.assBasic[15] = 0;
			self5.assBasic[16] = 0;
			self5.assBasic[17] = 1000;
			self5.assBasic[18] = 400;
			// Initialize stats2 from assBasic
			for (int j = 0; j < 19; j++) {
				self5.stats2[j] = self5.assBasic[j];
			}
			seedA = 0L;
			frameTime = 0L;
			seed = 0L;
			self5.activeCount = 0;
			initTables();
			loadDefaults();
		}
		count = 0;
		posY = 0;
		GameMap.instance.viewX = 0;
		GameMap.instance.viewY = 0;
		GameMap.instance.columns = 0;
		GameMap.instance.rows = 0;
		GameMap.instance.pixelWidth = 0;
		GameMap.instance.pixelHeight = 0;
		moveCounter = 0;
		speed = 0;
		speedMultiplier = 1;
		lastRow = -1;
		lastSubCol = -1;
		animTimer = -4;
		count = 0;
		posY = 0;
		for (int j = 0; j < commandCodes.length; j++) {
			commandCodes[j] = -1;
		}
		SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[0]);
		// costs2[9] (25000) is passed as a resource id; entries 0..8 step by 100 from 10000.
		animData = ImageLoader.loadResourceBytes(costs2[9]);
		animFrames = MapRenderer.buildTileSet(animData);
		startAction(0, true);
		MapRenderer.applyRecord(animData, activeSprite);
		refreshView();
		// Bytes 80..135 of headerBytes, so that resource must be at least 136 bytes long.
		System.arraycopy(headerBytes, 80, script, 0, 56);
		// itemSlots entries below 0 are empty. Empty slots 0 and 1 still call applyStat(j, 0).
		// frameX below 4 adds offsets 0, 1 and 2 to stats2[4], [8] and [5] in that order; 4..8
		// goes through addStats; 9 and up adds nothing here. Every code at 0 or above is used as a
		// stats2 index.
		for (int j = 0; j < 13; j++) {
			if (itemSlots[j] >= 0) {
				if (j < 2) {
					applyStat(animDefs[itemSlots[j]].frameX, animDefs[itemSlots[j]].stepX);
				}
				if (animDefs[itemSlots[j]].frameX < 4) {
					stats2[4] += animDefs[itemSlots[j]].offsets[0];
					stats2[8] += animDefs[itemSlots[j]].offsets[1];
					stats2[5] += animDefs[itemSlots[j]].offsets[2];
				} else if (animDefs[itemSlots[j]].frameX < 9) {
					addStats(0, animDefs[itemSlots[j]].offsets[0], 1);
					addStats(1, animDefs[itemSlots[j]].offsets[1], 1);
					addStats(2, animDefs[itemSlots[j]].offsets[2], 1);
					addStats(3, animDefs[itemSlots[j]].offsets[3], 1);
				}
				for (int k = 0; k < 3; k++) {
					if (animDefs[itemSlots[j]].codes[k] >= 0) {
						stats2[animDefs[itemSlots[j]].codes[k]] += animDefs[itemSlots[j]].widths[k];
					}
				}
				if (animDefs[itemSlots[j]].layer >= 0) {
					applyEffect(animDefs[itemSlots[j]].layer, 1);
				}
			} else if (j < 2) {
				applyStat(j, 0);
			}
		}
		refreshSlots();
		if (itemSlots[10] >= 0) {
			activateItem(animDefs[itemSlots[10]].frameX);
		}
		for (int j = 0; j < 69; j++) {
			updateUnitLevel(j);
			if (units[j].atk == 0 && units[j].armor == 1) {
				applyUnitEffect(units[j].hp, units[j].agi, 1);
			}
		}
		// flags is 2 when coinCount is 0 and 4 for any other value, negatives included.
		if (coinCount == 0) {
			flags = 2;
		} else {
			flags = 4;
		}
		for (int j = 0; j < 5; j++) {
			// Slots 0..4 were all set to -1 above, so this acts only on slots changed since. For
			// type 0 the frame id is 19600 + frameX, and the offset subtracts levelCounts[frameX],
			// e.g. frameX 3, frameY 20 gives 20 - 17 = 3. Each frame is cleared once its icon has
			// been copied.
			if (slots[j].tileId == 0) {
				SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[8]);
				ImageEntry image;
				StateUnitState.drawIconCopy(image = ImageLoader.createFrame(19600 + slots[j].frameX), iconTile, slots[j].frameY - levelCounts[slots[j].frameX], j);
				assignSlot(slots[j].frameY, j);
				ImageLoader.clearImage(image);
				initUnit(slots[j].frameY, units[slots[j].frameY].agi);
				slots[j].delay = units[slots[j].frameY].level;
			} else if (slots[j].tileId == 1) {
				SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[8]);
				ImageEntry image;
				// frameX 13 maps to frame 19610, so type-1 slots are expected to have frameX of 13
				// or more.
				StateUnitState.drawIconCopy(image = ImageLoader.createFrame(19610 + slots[j].frameX - 13), iconTile, enemyRecords[slots[j].frameY].flags, j);
				ImageLoader.clearImage(image);
			}
		}
		// startAction and applyRecord run a second time, after the slot and unit setup has changed
		// state.
		startAction(0, true);
		MapRenderer.applyRecord(animData, activeSprite);
		// On a fresh start, stats2[17] and [18] take their values from [13] and [14] after the
		// equipment pass.
		if (!restoring) {
			stats2[17] = stats2[13];
			stats2[18] = stats2[14];
		}
	}

}
