import javax.microedition.lcdui.Image;

public final class GameEngine {

    /**
     * The single instance is built when the class initializes, so every pool the constructor fills
     * is allocated up front rather than on first use.
     */
    static GameEngine instance = new GameEngine();

    int           count;
    int           posY;
    int           facing;
    int           attackPhase;
    private int   bottomEdge;
    private int   pendingDy;
    Rect bounds = new Rect();
    private int   moveCounter;
    private int   speed;
    private int   speedMultiplier;
    private int   lastRow;
    private int   lastSubCol;
    private int   animTimer;
    private boolean canMove;
    boolean       dirty;
    private boolean slopeHit;
    private boolean edgeSeen;
    int           frameIndex;
    int           rowHeight;
    int           mode2;
    int[]         stats = new int[13];
    int[]         assBasic = new int[19];
    int[]         stats2 = new int[78];
    private int[][] accumulators = new int[2][3];
    private int[] bonusDelta = new int[15];
    int           frame;
    int           state;
    int           pendingCount;
    int           effectIndex2;
    private long  lastTime;
    int           lastAction;
    boolean       busy;
    boolean       active;
    boolean       dirty2;
    byte[]        animData;
    ImageEntry[]  animFrames;
    AnimState     activeSprite;
    int           homeX;
    int           homeY;
    private int   targetX;
    private int   targetY;
    int           anim;
    private int   facingDir;
    private int   moveSpeed;
    Rect cameraOffset = new Rect();
    private int   animLength;
    private byte[]        spriteBytes;
    private ImageEntry[]  spriteFrames;
    AnimState     animState2;
    byte[]        pairBuffer = new byte[2];
    private byte[][]       tileData2 = new byte[2][];
    private ImageEntry[][] bankImages = new ImageEntry[2][];
    private byte[][]       slotImages = new byte[5][];
    private ImageEntry[][] slotTiles = new ImageEntry[5][];
    DrawState[] effects = new DrawState[70];
    private int[] actionOrder = new int[70];
    private int   actionCount;
    int           flagMask;
    int           mode;
    int           flagHigh;
    int[]         costs = new int[4];
    int[]         counters = new int[2];
    byte          flags;
    int           offsetX;
    int           offsetY;
    int           coinCount;
    int           savedStage;
    int           stageCount;
    int           stageFlag;
    int           kills;
    int           lives;
    int           coins;
    boolean       restoring = false;
    byte[]        levelCounts = new byte[11];
    byte[]        skillFlags = new byte[10];
    byte[][]      skillData = new byte[10][13];
    /**
     * The constructor does not fill units, service, panels, tracks, buffs or markers. Their
     * entries start as null until some other code stores objects in them.
     */
    ActorData[]   units = new ActorData[69];
    SpriteFrame[] slots = new SpriteFrame[5];
    short[]       costs2 = new short[10];
    byte[]        costs22 = new byte[13];
    /**
     * effectTimers below has the same length of 20 as effects. Resizing one without the other
     * leaves the two arrays with different lengths.
     */
    private Effect[] effectQueue = new Effect[20];
    private int   effectCount;
    private int[] effectOrder = new int[20];
    IntTriple      menu = new IntTriple();
    private IntTriple extraEffect = new IntTriple();
    private ExtendedShapeData[] effects2 = new ExtendedShapeData[20];
    private int   effectCount2;
    private int[] effectIds = new int[20];
    private int[] effectSlot = new int[9];
    byte[]        extraBytesA;
    byte[]        extraBytesB;
    byte[]        extraBytesC;
    byte[]        extraBytesD;
    byte[]        extraBytesE;
    static long   seedA;
    static long   frameTime;
    static long   seed;
    byte[]        mapData;
    String[][]    questContents;
    int           level;
    int           activeCount;
    Snapshot[]       activeQuests = new Snapshot[15];
    byte[][]      itemCounts = new byte[3][28];
    byte[][]      itemDurability = new byte[3][28];
    byte[]        flagBytes = new byte[40];
    private byte[] gameBlobA = new byte[340];
    private byte[] gameBlobB = new byte[188];
    private byte[] commandCodes = new byte[5];
    byte[]        itemFlags = new byte[56];
    int[]         itemIndex = new int[14];
    int           bitCount;
    int[] itemOrder = new int[56];
    CharData[]    animDefs = new CharData[56];
    byte[]        shopByIndex = new byte[56];
    private int[] layoutIndex = new int[21];
    int           enemyCount;
    private int[] enemyStats = new int[56];
    FrameRect[]   enemyRecords = new FrameRect[56];
    int           partyCount;
    int[]         partyStats = new int[56];
    FrameRect[]   partyRecords = new FrameRect[56];
    int           armorCount;
    private int[] armorIndexes = new int[56];
    FrameRect[]   armors = new FrameRect[56];
    Cursor        drawBuffer = new Cursor();
    /**
     * statSlots, cells, attributeSets and packEntries have no initializer and stay null until
     * assigned.
     */
    Stats[]       statsTable;
    Stats         statPrimary;
    private ItemInfo2[] cells;
    ItemInfo2   currentItem;
    private byte[] textBytes;
    TileTables    itemTable;
    private byte[] mapData2;
    private byte[] saveBuffer;
    private SpriteHeader collider;
    PackEntry[]  packEntries;
    NamedEntry[]   itemInfos;
    NamedEntry     stage;
    byte[]        hitTable;
    byte[]        extraTable;
    private WorldState[] buffs = new WorldState[60];
    private int[] animOffsets = new int[60];
    private int   buffCount;
    TableData     frameTable;
    byte[]        tileData;
    ImageEntry[]  tileImages;
    private ImageEntry backgroundTile;
    ImageEntry    iconTile;
    private ImageEntry digitImage;
    private ImageEntry cellDef;
    byte[]        mapTileBytes;
    ImageEntry[]  mapTileImages;
    private int[] drawQueue = new int[12];
    private int   drawCount;
    byte[]        codeTable;
    byte[]        attrBuffer;
    byte[]        textBytes2;
    private byte[] headerBytes;
    private byte[] cacheBytesA;
    private byte[] cacheBytesB;
    private byte[] scriptBytes;
    private byte[] script;
    private int[] delays = new int[2];
    byte[]        mapInfo;
    Attributes[]  attributes;
    private int   activeStateId;
    byte[][]      stateBuffers = new byte[8][];
    int           tintColor;
    byte[]        iconBytes;
    ImageEntry[]  iconImages;
    byte[]        boardData;
    ImageEntry[]  boards;
    private int   effectCount3;
    private int[] effectIndex = new int[40];
    ActorData2[]      effects3 = new ActorData2[40];
    String        labelA;
    String        hintText;
    private int   fadeTimer;
    int           retryTimer;
    byte          mask;
    int           score;
    long          lastSaveTime;
    long          lastLoadTime;
    int           phaseFlag;
    private int[] signTable = {1, -1, 1, -1};
    private int[] table = {2, 2, 4};
    private int   countA;
    private int   countB;
    private int   countC;
    private Rect  obj;
    int           cooldownTimer = 0;
    private Image cachedImageA;
    private Image cachedImageB;
    private static int currentNpc;

    // Fills the fixed-size object pools with fresh instances.
    GameEngine() {
        // The bound 5 is a literal and must match the size of slots, or entries will be left null
        // or the loop will overrun.
        for (int i = 0; i < 5; i++) {
            slots[i] = new SpriteFrame();
        }
        // The bound 56 is a literal rather than a length, so it must match the sizes of armors,
        // weapons and shields. A smaller array would throw ArrayIndexOutOfBoundsException here,
        // and a larger one would keep null entries past index 55.
        for (int i = 0; i < 56; i++) {
            enemyRecords[i] = new FrameRect();
            partyRecords[i] = new FrameRect();
            armors[i] = new FrameRect();
        }
        // This loop uses effectQueue.length, so resizing effects needs no change here.
        for (int i = 0; i < effectQueue.length; i++) {
            effectQueue[i] = new Effect();
        }
        for (int i = 0; i < animDefs.length; i++) {
            animDefs[i] = new CharData();
        }
    }

    // @@END@@ (temporary marker: new members go just above this line)
}
