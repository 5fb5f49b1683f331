/* Game state: unit and equipment tables, loading of equipment frame banks and release of loaded resources. */
public final class GameEngine {

    // Basic state fields
    int count;
    int posY;
    int facing;
    Rect bounds = new Rect();
    int[] stats = new int[13];
    int pendingCount;
    int effectIndex2;
    byte[] animData;
    ImageEntry[] animFrames;
    AnimState activeSprite;
    int homeY;
    Rect cameraOffset = new Rect();

    byte[] bankIds = new byte[2];  // Current bank index per bank slot
    private byte[][] bankData = new byte[2][];  // Loaded bank resource bytes
    private ImageEntry[][] bankImages = new ImageEntry[2][];  // Tiles built from bank resource bytes
    
    DrawState[] effects = new DrawState[70];
    
    private int actionCount;
    byte flags;  // Flags for various game states
    /**
     * Cumulative unit-index bounds. The last entry, 69, matches the length of units.
     */
    byte[] levelCounts = new byte[11];

    /**
     * The count of valid skill ids in each row of skillData.
     */
    byte[] skillFlags = new byte[10];

    // Skill ids per row
    byte[][] skillData = new byte[10][13];

    ActorData[] units = new ActorData[69];
    
    SpriteFrame[] slots = new SpriteFrame[5];
    
    
	short costs2[] = new short[10]; 	// Base resource ids per equipment slot
	byte costs22[] = new byte[13];// Equipped item per slot, -1 for none
    

	
    IntTriple menu = new IntTriple();
    private IntTriple extraEffect = new IntTriple();
    
    byte[] extraBytesA;
    byte[] extraBytesB;
    byte[] extraBytesC;
    byte[] extraBytesD;
    byte[] extraBytesE;
    /**
     * Three rows of 28 cells. The value -1 means empty.
     */
    byte[][] itemCounts = new byte[3][28];
    byte[][] itemDurability = new byte[3][28];
    
	/**
	 * Indexed by a record's slot value, giving that record's index, or -1 for none.
	 */
	private byte gameBlobA[] = new byte[340];
    CharData[] animDefs = new CharData[56];
	
	int enemyCount;
    private int[] enemyStats = new int[56];    
    FrameRect[] enemyRecords = new FrameRect[56];
    
	int partyCount;
	int armorCount;
    FrameRect[] armors = new FrameRect[56];
    
    Cursor drawBuffer = new Cursor();
    
    Stats[] statsTable;
    private ItemInfo2[] cells;
    private byte[] cellBytes;

    private byte[] saveBuffer;

    PackEntry[] packEntries;
    NamedEntry[] itemInfos;
    
    byte[] hitTable;
    byte[] bankBytes;

    private WorldState[] buffs = new WorldState[60];
    private int buffCount;
    
     TableData tables;

    byte[] tileData;
    ImageEntry[] tileImages;
    private ImageEntry backgroundTile;
    ImageEntry iconTile;
    private ImageEntry digitImage;
    private ImageEntry cellDef;
    byte[] mapTileBytes;
    ImageEntry[] mapTileImages;
    byte[] attrBuffer;
    private byte[] paletteBytes;
    private byte[] paletteBytes2;
    private byte[] scriptBytes;
    private byte[] script;
    byte[][] stringPages = new byte[8][];
    byte[] mapBlob;
    ImageEntry[] mapBlobImages;
    byte[] boardData;
    ImageEntry[] boards;
    private int effectCount3;
    ActorData2[] effects3 = new ActorData2[40];

    String titleText;
    String hintText;

    /**
     * Fills the fixed unit, skill, enemy and equipment tables.
     */
    private void initTables() {
    	enemyCount=3;
    	enemyStats[0] = 0;
    	enemyStats[1] = 1;
    	enemyStats[2] = 9;
    	enemyStats[3] = 14;
    	enemyStats[4] = 8;
    	enemyStats[5] = 12;
    	enemyStats[6] = 4;
    	enemyStats[7] = 2;
    	enemyStats[8] = 3;
    	enemyStats[9] = 10;
    	enemyStats[10] = 11;
    	enemyStats[11] = 7;
    	enemyStats[12] = 6;
    	enemyStats[13] = 5;
    	enemyStats[14] = 13;
    	enemyRecords[0].id = 13;
    	enemyRecords[0].type = 0;
    	enemyRecords[0].amount = 10;
    	enemyRecords[0].slot = 0;
    	enemyRecords[0].next = 3;
    	enemyRecords[0].state = 0;
    	enemyRecords[1].id = 14;
    	enemyRecords[1].type = 0;
    	enemyRecords[1].amount = 10;
    	enemyRecords[1].slot = 6;
    	enemyRecords[1].next = 4;
    	enemyRecords[1].state = 0;
    	enemyRecords[9].id = 18;
    	enemyRecords[9].type = 0;
    	enemyRecords[9].amount = 2;
    	enemyRecords[9].slot = 16;
    	enemyRecords[9].next = -1;
    	enemyRecords[9].state = 0;
    	partyCount = 0;
    	armorCount = 1;
    	armors[0].id = 38;
    	armors[0].type = 2;
    	armors[0].amount = 1;
    	armors[0].slot = 289;
    	armors[0].next = -1;
    	armors[0].state = 2;
    	// gameBlobA maps a record's slot to its record index, and -1 means unused. Slots 0, 6 and
    	// 16 are enemyRecords 0, 1 and 9. Slot 289 is armors[0].
    	for (int i = 0; i < 340; ++i) {
    		gameBlobA[i] = -1;
    	}

    	gameBlobA[0] = 0;
    	gameBlobA[6] = 1;
    	gameBlobA[16] = 9;
    	gameBlobA[289] = 0;

    	// The value -1 marks an empty item cell in both the count table and the durability table.
    	for (int i = 0; i < 3; ++i) {
    		for (int col = 0; col < 28; ++col) {
    			itemCounts[i][col] = -1;
    			itemDurability[i][col] = -1;
    		}
    	}
    	System.out.println("sssssssssssssssssssssssssssssssssssssssssssssss");
    	// These are ascending cumulative bounds. The last bound, 69, equals the length of units.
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
        
        // Each entry is the number of skill ids in that row of skillData. Row 0 holds 0 and 3, row
        // 1 holds 6, 7 and 9, and row 8 holds six ids.
        skillFlags[0] = 2;
        skillFlags[1] = 3;
        skillFlags[2] = 0;
        skillFlags[3] = 0;
        skillFlags[4] = 0;
        skillFlags[5] = 0;
        skillFlags[6] = 0;
        skillFlags[7] = 0;
        skillFlags[8] = 6;
        skillFlags[9] = 0;
        
        //存储的是技能ID
        skillData[0][1] = 3;
        skillData[1][0] = 6;
        skillData[1][1] = 7;
        skillData[1][2] = 9;
        skillData[8][0] = 62;
        skillData[8][1] = 63;
        skillData[8][2] = 58;
        skillData[8][3] = 57;
        skillData[8][4] = 65;
        skillData[8][5] = 66;

        //0.迅速继承,3.黑爪神功
        //6.激功体术,7.龙火各龙
        //9.死花投发
        units[0].hp = 0;
        units[0].mp = 0;
        units[0].atk = 0;
        units[0].def = 0;
        units[0].agi = 1;
        units[0].spd = 20;
        units[0].exp = 1;
        units[0].gold = 0;
        units[0].level = 0;
        units[0].weapon = -1;
        units[0].armor = 1;
        units[0].helm = 6;
        units[0].shield = -1;
        units[0].str = 0;
        units[0].intel = 0;
        units[0].luck = 0;
        units[0].flags = 0;
        units[0].rank = 0;
        units[0].skill = 0;
        units[0].morale = 0;
        units[0].fatigue = 0;
        units[0].state = 0;
        units[0].mood = -1;
        units[0].name = "迅速继承";
        units[3].hp = 3;
        units[3].mp = 0;
        units[3].atk = 0;
        units[3].def = 0;
        units[3].agi = 1;
        units[3].spd = 20;
        units[3].exp = 1;
        units[3].gold = 0;
        units[3].level = 0;
        units[3].weapon = -1;
        units[3].armor = 1;
        units[3].helm = -1;
        units[3].shield = -1;
        units[3].str = 0;
        units[3].intel = 0;
        units[3].luck = 0;
        units[3].flags = 0;
        units[3].rank = 0;
        units[3].skill = 0;
        units[3].morale = 0;
        units[3].fatigue = 0;
        units[3].state = 0;
        units[3].mood = -1;
        units[3].name = "黑爪神功";
        units[6].hp = 6;
        units[6].mp = 1;
        units[6].atk = 1;
        units[6].def = 0;
        units[6].agi = 1;
        units[6].spd = 20;
        units[6].exp = 1;
        units[6].gold = 0;
        units[6].level = 250;
        units[6].weapon = 1;
        units[6].armor = 1;
        units[6].helm = 7;
        units[6].shield = -1;
        units[6].str = 150;
        units[6].intel = -1;
        units[6].luck = 100;
        units[6].flags = 0;
        units[6].rank = 10;
        units[6].skill = 37;
        units[6].morale = 10;
        units[6].fatigue = -1;
        units[6].state = 0;
        units[6].mood = 12;
        units[6].name = "激功体术";
        units[7].hp = 7;
        units[7].mp = 1;
        units[7].atk = 1;
        units[7].def = 2;
        units[7].agi = 1;
        units[7].spd = 20;
        units[7].exp = 1;
        units[7].gold = 0;
        units[7].level = 150;
        units[7].weapon = 2;
        units[7].armor = 1;
        units[7].helm = -1;
        units[7].shield = -1;
        units[7].str = -1;
        units[7].intel = -1;
        units[7].luck = 100;
        units[7].flags = 326;
        units[7].rank = 10;
        units[7].skill = -1;
        units[7].morale = -1;
        units[7].fatigue = -1;
        units[7].state = 1;
        units[7].mood = -1;
        units[7].name = "龙火各龙";
        units[9].hp = 9;
        units[9].mp = 1;
        units[9].atk = 1;
        units[9].def = 4;
        units[9].agi = 1;
        units[9].spd = 20;
        units[9].exp = 1;
        units[9].gold = 0;
        units[9].level = 150;
        units[9].weapon = 0;
        units[9].armor = 1;
        units[9].helm = -1;
        units[9].shield = -1;
        units[9].str = -1;
        units[9].intel = -1;
        units[9].luck = 100;
        units[9].flags = 234;
        units[9].rank = 10;
        units[9].skill = -1;
        units[9].morale = -1;
        units[9].fatigue = -1;
        units[9].state = 3;
        units[9].mood = -1;
        units[9].name = "死花投发";
        units[57].hp = 57;
        units[57].mp = 8;
        units[57].atk = 0;
        units[57].def = 0;
        units[57].agi = 1;
        units[57].spd = 20;
        units[57].exp = 1;
        units[57].gold = 0;
        units[57].level = 0;
        units[57].weapon = -1;
        units[57].armor = 1;
        units[57].helm = -1;
        units[57].shield = -1;
        units[57].str = 0;
        units[57].intel = 0;
        units[57].luck = 0;
        units[57].flags = 0;
        units[57].rank = 0;
        units[57].skill = 0;
        units[57].morale = 0;
        units[57].fatigue = 0;
        units[57].state = 0;
        units[57].mood = -1;
        units[57].name = "水震修力";
        units[58].hp = 58;
        units[58].mp = 8;
        units[58].atk = 0;
        units[58].def = 0;
        units[58].agi = 1;
        units[58].spd = 20;
        units[58].exp = 1;
        units[58].gold = 0;
        units[58].level = 0;
        units[58].weapon = -1;
        units[58].armor = 1;
        units[58].helm = -1;
        units[58].shield = -1;
        units[58].str = 0;
        units[58].intel = 0;
        units[58].luck = 0;
        units[58].flags = 0;
        units[58].rank = 0;
        units[58].skill = 0;
        units[58].morale = 0;
        units[58].fatigue = 0;
        units[58].state = 0;
        units[58].mood = -1;
        units[58].name = "地震修力";
        units[62].hp = 62;
        units[62].mp = 8;
        units[62].atk = 0;
        units[62].def = 0;
        units[62].agi = 1;
        units[62].spd = 20;
        units[62].exp = 1;
        units[62].gold = 0;
        units[62].level = 0;
        units[62].weapon = -1;
        units[62].armor = 1;
        units[62].helm = -1;
        units[62].shield = -1;
        units[62].str = 0;
        units[62].intel = 0;
        units[62].luck = 0;
        units[62].flags = 0;
        units[62].rank = 0;
        units[62].skill = 0;
        units[62].morale = 0;
        units[62].fatigue = 0;
        units[62].state = 0;
        units[62].mood = -1;
        units[62].name = "金库大家";
        units[63].hp = 63;
        units[63].mp = 8;
        units[63].atk = 0;
        units[63].def = 0;
        units[63].agi = 1;
        units[63].spd = 20;
        units[63].exp = 1;
        units[63].gold = 0;
        units[63].level = 0;
        units[63].weapon = -1;
        units[63].armor = 1;
        units[63].helm = -1;
        units[63].shield = -1;
        units[63].str = 0;
        units[63].intel = 0;
        units[63].luck = 0;
        units[63].flags = 0;
        units[63].rank = 0;
        units[63].skill = 0;
        units[63].morale = 0;
        units[63].fatigue = 0;
        units[63].state = 0;
        units[63].mood = -1;
        units[63].name = "采集大家";
        units[65].hp = 65;
        units[65].mp = 8;
        units[65].atk = 0;
        units[65].def = 0;
        units[65].agi = 1;
        units[65].spd = 20;
        units[65].exp = 1;
        units[65].gold = 0;
        units[65].level = 0;
        units[65].weapon = -1;
        units[65].armor = 1;
        units[65].helm = -1;
        units[65].shield = -1;
        units[65].str = 0;
        units[65].intel = 0;
        units[65].luck = 0;
        units[65].flags = 0;
        units[65].rank = 0;
        units[65].skill = 0;
        units[65].morale = 0;
        units[65].fatigue = 0;
        units[65].state = 0;
        units[65].mood = -1;
        units[65].name = "比重观测";
        units[66].hp = 66;
        units[66].mp = 8;
        units[66].atk = 0;
        units[66].def = 0;
        units[66].agi = 1;
        units[66].spd = 20;
        units[66].exp = 1;
        units[66].gold = 0;
        units[66].level = 0;
        units[66].weapon = -1;
        units[66].armor = 1;
        units[66].helm = -1;
        units[66].shield = -1;
        units[66].str = 0;
        units[66].intel = 0;
        units[66].luck = 0;
        units[66].flags = 0;
        units[66].rank = 0;
        units[66].skill = 0;
        units[66].morale = 0;
        units[66].fatigue = 0;
        units[66].state = 0;
        units[66].mood = -1;
        units[66].name = "黑爪观测";

    	for (int i = 0; i < 64; ++i) {
    		extraBytesD[i] = 0;
    	}

    	// The value -1 means the slot is empty. Index 10 is the event item that refreshSlot
    	// checks.
    	costs22[0] = 4;
    	costs22[1] = 9;
    	costs22[2] = 29;
    	costs22[3] = 1;
    	costs22[4] = 11;
    	costs22[5] = 3;
    	costs22[6] = -1;
    	costs22[7] = -1;
    	costs22[8] = 24;
    	costs22[9] = 18;
    	costs22[10] = -1;
    	costs22[11] = -1;
    	costs22[12] = -1;
    	// Base resource ids are spaced 100 apart for each slot. Index 9 is the base for the whole
    	// animation set.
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
    	slots[0].tileId = 0;
    	slots[0].frameX = 1;
    	slots[0].frameY = 9;
    	slots[0].flipMode = 46;
    	slots[0].rotation = 4;
    	slots[0].alpha = 1;
    	slots[0].delay = 105;
    	slots[1].tileId = 0;
    	slots[1].frameX = 1;
    	slots[1].frameY = 6;
    	slots[1].flipMode = 40;
    	slots[1].rotation = 0;
    	slots[1].alpha = 1;
    	slots[1].delay = 205;
    	slots[2].tileId = 0;
    	slots[2].frameX = 1;
    	slots[2].frameY = 7;
    	slots[2].flipMode = 42;
    	slots[2].rotation = 2;
    	slots[2].alpha = 0;
    	slots[2].delay = 105;
    	slots[3].tileId = 1;
    	slots[3].frameX = 13;
    	slots[3].frameY = 0;
    	slots[3].flipMode = 0;
    	slots[3].rotation = 0;
    	slots[3].alpha = 0;
    	slots[3].delay = 0;
    	slots[4].tileId = 1;
    	slots[4].frameX = 14;
    	slots[4].frameY = 1;
    	slots[4].flipMode = 0;
    	slots[4].rotation = 0;
    	slots[4].alpha = 0;
    	slots[4].delay = 0;
    }

	/**
	 * Frees every loaded resource. The tile banks and the animation set go first, while their byte
	 * arrays are still set, because releaseTiles takes the bytes together with the images.
	 */
	final void releaseAll() {
		if (animData != null) {
			TileSet.releaseTiles(animData, animFrames);
			activeSprite = null;
		}

		if (bankData[0] != null) {			
			TileSet.releaseTiles(bankData[0], bankImages[0]);
		}

		if (bankData[1] != null) {
			TileSet.releaseTiles(bankData[1], bankImages[1]);
		}

		// The scene and owner links are cleared before each entry is dropped, so a stale entry
		// cannot still reach them.
		for (int i = 0; i < 60; ++i) {
			if (buffs[i] != null) {
				buffs[i].scene = null;
				buffs[i] = null;
			}
		}

		for (int i = 0; i < 40; ++i) {
			if (effects3[i] != null) {
				effects3[i].owner = null;
				effects3[i] = null;
			}
		}

		titleText = null;
		hintText = null;
		if (paletteBytes != null) {
			paletteBytes = null;
		}

		if (paletteBytes2 != null) {
			paletteBytes2 = null;
		}

		if (script != null) {
			script = null;
		}

		if (attrBuffer != null) {
			attrBuffer = null;
		}

		if (packEntries != null) {
			packEntries = null;
		}

		if (tables != null) {
			tables = null;
		}

		// The string pages are only printed here. They stay loaded.
		for (int i = 0; i < 8; ++i) {
			if (stringPages[i] != null) {
				System.out.println(new StringBuffer("ppStringDefile[").append(i).append("]==").append(stringPages[i]).toString());
			}
		}

		if (cellBytes != null) {
			cellBytes = null;
		}

		// resetSlots runs before drawBuffer is set to null.
		this.resetSlots();
		drawBuffer = null;
		if (cells != null) {
			cells = null;
		}

		if (itemInfos != null) {
			itemInfos = null;
		}

		if (hitTable != null) {
			hitTable = null;
		}

		if (bankBytes != null) {
			bankBytes = null;
		}

		if (scriptBytes != null) {
			scriptBytes = null;
		}

		if(statsTable != null) {
			statsTable = null;
		}

		if (backgroundTile != null) {
			ResourceLoader.clearImage2(backgroundTile);
		}

		if (iconTile != null) {
			ResourceLoader.clearImage2(iconTile);
		}

		if (digitImage != null) {
			ResourceLoader.clearImage(digitImage);
		}

		if (tileData != null) {
			TileSet.releaseTiles(tileData, tileImages);
		}

		if (mapTileBytes != null) {
			TileSet.releaseTiles(mapTileBytes, mapTileImages);
		}

		if (mapBlob != null) {
			TileSet.releaseTiles(mapBlob, mapBlobImages);
		}

		if (boardData != null) {
			TileSet.releaseTiles(boardData, boards);
		}

		if (cellDef != null) {
			ResourceLoader.clearImage(cellDef);
		}

		this.hideSprite();
		extraBytesE = null;
		extraBytesA = null;
		extraBytesB = null;
		extraBytesC = null;
		extraBytesD = null;
	}

	/**
	 * The mask 14 keeps bits 1 to 3 of flags and clears bit 0 and the high bits. The value -1 in
	 * pendingCount and effectIndex2 means nothing is pending.
	 */
	final void clearCounters() {
		buffCount = 0;
		actionCount = 0;
		flags = (byte)(flags & 14);
		menu.third = 0;
		extraEffect.third = 0;
		effectCount3 = 0;
		pendingCount = -1;
		effectIndex2 = -1;
	}

	/**
	 * Replaces the tile bank in slot bank (0 or 1). A negative value falls back to bank 0. The
	 * resource id is 25010 + bank * 10 + index, so bank 1 with value 3 loads 25023. Any index
	 * above 9 runs into the next bank's ids.
	 */
	final void loadBank(int bank, int value) {
		int index = value;
		PaletteManager.instance.loadPalette(PaletteManager.instance.palettes[4]);
		if (value < 0) {
			index = 0;
		}

		// The old bank's tiles are released before the new bytes are loaded, so each slot never
		// holds two banks at once.
		if (bankData[bank] != null) {
			TileSet.releaseTiles(bankData[bank], bankImages[bank]);
			bankImages[bank] = null;
			bankData[bank] = null;
		}

		// The stored id is truncated to a byte, so only small indices survive a round trip.
		bankIds[bank] = (byte)index;
		bankData[bank] = ResourceLoader.loadResourceBytes(25010 + bank * 10 + index);
		bankImages[bank] = TileSet.loadTileArray(bankData[bank]);
	}

	/**
	 * Reloads the graphics for one equipment slot after costs22[slot] changes. While an event item
	 * is in costs22[10], slots below 8 load no frame sets, and only slots 0 and 1 refresh their
	 * bank.
	 */
	final void refreshSlot(int slot) {
		int frameOffset = 0;
		if (slot < 8 && costs22[10] >= 0) {
			if (slot == 0 || slot == 1) {
				this.loadBank(slot, animDefs[costs22[slot]].stepX);
			}
		} else {
			// An equipped item shifts its resource id by frameWidth + 1, so offset 0 stays the
			// bare base resource. For example, costs2[3] = 10300 with frameWidth 4 gives 10305.
			if (costs22[slot] >= 0) {
				frameOffset = animDefs[costs22[slot]].frameWidth + 1;
			}

			PaletteManager.instance.loadPalette(PaletteManager.instance.palettes[0]);
			switch(slot) {
			case 0:
			case 1:
				short bankValue;
				if (costs22[slot] >= 0) {
					bankValue = animDefs[costs22[slot]].stepX;
					// Palette 5 must be active before the overlay frames at index 7 or 8 are
					// loaded. The overlay id adds hitY / 5, so hitY 12 gives 10700 + 2.
					PaletteManager.instance.loadPalette(PaletteManager.instance.palettes[5]);
					int offset = animDefs[costs22[slot]].hitY / 5;
					ResourceLoader.instance.loadFrameSet(animFrames, slot + 7, costs2[7] + offset);
				} else {
					bankValue = 0;
					PaletteManager.instance.loadPalette(PaletteManager.instance.palettes[5]);
					ResourceLoader.instance.loadFrameSet(animFrames, slot + 7, costs2[7]);
				}

				// The main frames for slots 0 and 1 are loaded under palette 0, so this switch
				// must come after the overlay load.
				PaletteManager.instance.loadPalette(PaletteManager.instance.palettes[0]);
				ResourceLoader.instance.loadFrameSet(animFrames, slot, costs2[slot] + frameOffset);
				// An empty slot resets its bank to 0 rather than leaving the previous item's bank
				// loaded.
				this.loadBank(slot, bankValue);
				break;
			case 2:
				int frameId;
				if (costs22[slot] >= 0) {
					frameId = costs2[2] + frameOffset;
				} else {
					// An empty slot 2 uses the base at costs2[8], not costs2[2] with no offset.
					frameId = costs2[8];
				}

				ResourceLoader.instance.loadFrameSet(animFrames, 2, frameId);
				break;
			case 3:
				ResourceLoader.instance.loadFrameSet(animFrames, slot, costs2[slot] + frameOffset);
				break;
			case 4:
			case 5:
			default:
				break;
			case 6:
			case 7:
				// Slots 6 and 7 map to frame indices 4 and 5. Equipping one also reloads the other
				// at its base id, because 9 - 4 = 5 and 9 - 5 = 4.
				int side = slot - 6;
				int[] targets = new int[]{4, 5};
				if (costs22[slot] >= 0) {
					ResourceLoader.instance.loadFrameSet(animFrames, targets[side], costs2[targets[side]] + frameOffset);
					ResourceLoader.instance.loadFrameSet(animFrames, 9 - targets[side], costs2[9 - targets[side]]);
				} else {
					ResourceLoader.instance.loadFrameSet(animFrames, targets[side], costs2[targets[side]]);
				}
				break;
			case 8:
				if (costs22[8] >= 0) {
					this.showSprite();
				} else {
					this.hideSprite();
				}
				break;
			case 10:
				// The whole animation set is swapped here. The old tiles are released before
				// animData is overwritten.
				if (animData != null) {
					TileSet.releaseTiles(animData, animFrames);
				}

				System.out.println(new StringBuffer("nEquipmentAttach[ITEM_EVENT]==================]").append(costs22[10]).toString());
				// An event item loads a tile array from costs2[9] + offset. Without one, the base
				// 25000 is built as a tile set instead.
				if (costs22[10] >= 0) {
					animData = ResourceLoader.loadResourceBytes(costs2[9] + frameOffset);
					animFrames = TileSet.loadTileArray(animData);
				} else {
					animData = ResourceLoader.loadResourceBytes(costs2[9]);
					animFrames = TileSet.buildTileSet(animData);
				}

				// activeSprite is reattached to the new animData so it does not keep pointing into
				// the released frames.
				TileSet.loadPreviousFrame(animData, activeSprite);
				TileSet.applyRecord(animData, activeSprite);
			}

			// Palette 2 is left active after every reload outside the event-item path.
			PaletteManager.instance.loadPalette(PaletteManager.instance.palettes[2]);
		}
	}

}
