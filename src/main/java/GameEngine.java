import javax.microedition.lcdui.Image;

public final class GameEngine {

    /**
     * The single instance is built when the class initializes, so every pool the constructor fills
     * is allocated up front rather than on first use.
     */
    static GameEngine instance = new GameEngine();

    int           homeX;
    int           homeY;
    int           anim;
    int           tick;
    private int   scrollX;
    private int   scrollY;
    Rect obj = new Rect();
    private int   scrollStep;
    private int   scrollLimit;
    private int   jumpSpeed;
    private int   jumpHeight;
    private int   hitTicks;
    private int   frameTimer;
    private boolean slopeHit;
    boolean       dirty;
    private boolean edgeSeen;
    private boolean paused;
    int           cameraX;
    int           cameraY;
    int           scrollAccum;
    int[]         stats = new int[13];
    int[]         slotValues = new int[19];
    int[]         stats2 = new int[78];
    private int[][] accumulators = new int[2][3];
    private int[] frameNumbers = new int[15];
    int           questIndex;
    int           killGoal;
    int           eventCount;
    int           effectIndex;
    private long  lastRedraw;
    int           actionType;
    boolean       queueActive;
    boolean       refreshPending;
    boolean       firstDrop;
    byte[]        animData;
    ImageEntry[]  animFrames;
    AnimState     activeSprite;
    int           offsetX;
    int           offsetY;
    private int   stepTimer;
    private int   flipMode;
    int           renderY;
    private int   scrollTop;
    private int   scrollBottom;
    Rect cameraOffset = new Rect();
    private int   frameCounter;
    private byte[]        spriteBytes;
    private ImageEntry[]  spriteFrames;
    AnimState     animState2;
    byte[]        pairBuffer = new byte[2];
    private byte[][]       tileData2 = new byte[2][];
    private ImageEntry[][] tileFrames = new ImageEntry[2][];
    private byte[][]       slotImages = new byte[5][];
    private ImageEntry[][] slotTiles = new ImageEntry[5][];
    ServiceEntry[] service = new ServiceEntry[70];
    private int[] actionOrder = new int[70];
    private int   actionCount;
    int           mode;
    int           textRow;
    int           stripHeight;
    int[]         costs = new int[4];
    int[]         cursorPos = new int[2];
    byte          recvByte;
    int           coins;
    int           rightCount;
    int           rowIndex;
    int           kills;
    int           pendingCount;
    int           effectIndex2;
    int           lastAction;
    int           state;
    int           pendingEvents;
    boolean       extraFlag = false;
    byte[]        levelCounts = new byte[11];
    byte[]        skillFlags = new byte[10];
    byte[][]      skillData = new byte[10][13];
    /**
     * The constructor does not fill units, service, panels, tracks, buffs or markers. Their
     * entries start as null until some other code stores objects in them.
     */
    IntTriple[]   units = new IntTriple[69];
    SpriteFrame[] slots = new SpriteFrame[5];
    short[]       costs2 = new short[10];
    byte[]        skillBlock = new byte[13];
    /**
     * effectTimers below has the same length of 20 as effects. Resizing one without the other
     * leaves the two arrays with different lengths.
     */
    private EffectEntry[] effects = new EffectEntry[20];
    private int   effectCount;
    private int[] effectTimers = new int[20];
    Sequence      sequence = new Sequence();
    private Sequence sequence2 = new Sequence();
    private Track[] tracks = new Track[20];
    private int   trackCount;
    private int[] trackTimers = new int[20];
    private int[] cursorMap = new int[9];
    byte[]        extraBytesA;
    byte[]        extraBytesB;
    byte[]        extraBytesC;
    byte[]        extraBytesD;
    byte[]        extraBytesE;
    static long   dateSnapshot;
    static long   startTime;
    static long   elapsedTime;
    byte[]        textData;
    String[][]    textTable;
    int           pageIndex;
    int           pageCount;
    Panel[]       panels = new Panel[15];
    byte[][]      partyDataA = new byte[3][28];
    byte[][]      partyDataB = new byte[3][28];
    byte[]        nameBuffer = new byte[40];
    private byte[] saveBlock = new byte[340];
    private byte[] backupBlock = new byte[188];
    private byte[] headerBytes = new byte[5];
    byte[]        itemFlags = new byte[56];
    int[]         itemSlots = new int[14];
    int           itemCount;
    private int[] itemCounts2 = new int[56];
    CharData[]    animDefs = new CharData[56];
    byte[]        charFlags = new byte[56];
    private int[] charOrder = new int[21];
    int           charCount;
    private int[] armorCounts = new int[56];
    FrameRect[]   armors = new FrameRect[56];
    int           armorCount;
    int[]         weaponCounts = new int[56];
    FrameRect[]   weapons = new FrameRect[56];
    int           weaponCount;
    private int[] shieldCounts = new int[56];
    FrameRect[]   shields = new FrameRect[56];
    Cursor        drawBuffer = new Cursor();
    /**
     * statSlots, cells, attributeSets and packEntries have no initializer and stay null until
     * assigned.
     */
    Stats[]       statSlots;
    Stats         statPrimary;
    private ItemInfo2[] cells;
    private ItemInfo2   currentItem;
    private byte[] cellData;
    TileTables    itemTable;
    private byte[] saveBuffer;
    private byte[] layoutData;
    private SpriteHeader collider;
    Attributes[]  attributeSets;
    PackEntry[]   packEntries;
    PackEntry     currentPack;
    byte[]        cellBytes;
    byte[]        tileBytes;
    private WorldState[] buffs = new WorldState[60];
    private int[] animOffsets = new int[60];
    private int   buffCount;
    TableData     frameTable;
    byte[]        frameBytes;
    ImageEntry[]  imageEntries;
    private ImageEntry backgroundTile;
    ImageEntry    iconTile;
    private ImageEntry digitImage;
    private ImageEntry cellDef;
    byte[]        workBytes;
    ImageEntry[]  imageRows;
    private int[] drawQueue = new int[12];
    private int   drawCount;
    byte[]        dataBytes;
    byte[]        paletteBytes;
    byte[]        textBytes;
    private byte[] scriptBytes;
    private byte[] script;
    private byte[] mapBytes;
    private byte[] eventBytes;
    private byte[] dialogBytes;
    private int[] delays = new int[2];
    byte[]        nameBytes;
    NamedEntry[]  namedEntries;
    private int   namedCount;
    byte[][]      bufferA = new byte[8][];
    int           pathDepth;
    byte[]        boardData;
    ImageEntry[]  boards;
    byte[]        spriteBytesA;
    ImageEntry[]  tileEntries;
    private int   markerCount;
    private int[] markerOrder = new int[40];
    Marker[]      markers = new Marker[40];
    String        title;
    String        message;
    private int   messageTimer;
    int           loadCount;
    byte          stage;
    int           score;
    long          startMillis;
    long          lastMillis;
    int           frameCount;
    private int[] directionSigns = {1, -1, 1, -1};
    private int[] speedSteps = {2, 2, 4};
    private int   activeStateId;
    private int   activeStateId2;
    private int   stateTimer;
    private Rect  clipRect;
    int           lifetimeTicks = 0;
    private Image cachedImageA;
    private Image cachedImageB;
    private static int instanceCount;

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
            armors[i] = new FrameRect();
            weapons[i] = new FrameRect();
            shields[i] = new FrameRect();
        }
        // This loop uses effects.length, so resizing effects needs no change here.
        for (int i = 0; i < effects.length; i++) {
            effects[i] = new EffectEntry();
        }
        for (int i = 0; i < animDefs.length; i++) {
            animDefs[i] = new CharData();
        }
    }
}
