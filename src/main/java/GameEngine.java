/*
 * Holds the whole play state of the hero as one shared singleton: live stats, equipment and stack
 * inventories, learned skill units, timed effects, quest progress, and the record-store save
 * format. initResources loads the binary and text tables, builds every object pool, then either
 * restores a save through persistSlot or fills starting values through initTables and
 * loadDefaults, and finally replays equipment and passive skills into statCurrent. Each frame,
 * update runs vertical movement, the action animation, horizontal movement, skill animations, the
 * timed effect queue and the item effects, in that order. Input goes through handleKey into
 * startAction, and the draw methods read the same fields afterwards. Most pools use an order array
 * whose first count entries are live and are shrunk with removeAndSwap.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import javax.microedition.rms.RecordStore;
import javax.microedition.lcdui.Image;

/**
 * Final and used through the static instance below. Almost every field is a fixed-size array or
 * pool, so sizes in this file must match the loops in persistSlot, or saves and loads go out of
 * step.
 */
public final class GameEngine {

    /**
     * Created when the class loads, so the constructor's pools exist at once. Most other methods
     * read tables that only initResources fills, so that method has to run before update,
     * handleKey or any draw call.
     */
    static GameEngine instance = new GameEngine();

    // Basic state fields
    int           count;
    /**
     * The hero's vertical position in pixels, measured at the feet: bounds.top is posY - 28.
     * advanceScroll and advanceAnimation both add to it every frame.
     */
    int           posY;
    /**
     * 0 or 1. startAction adds it to the action id to pick the left or right animation, and
     * spawnEntry uses it as the signTable index, so 0 gives +1 and 1 gives -1.
     */
    int           facing;
    /**
     * Direction handed to scrollHorizontal each frame: 0 moves right, 1 moves left and 4 stops
     * horizontal movement. Attacks and skills set it to 4 so the hero stands still.
     */
    int           attackPhase;
    /**
     * Horizontal step of the current animation frame. When mode2 is above 26, advanceAnimation
     * turns its size into the scroll speed and its sign into the direction.
     */
    private int   bottomEdge;
    /**
     * Vertical step taken from the current animation frame. When the frame has a step, moveCounter
     * is subtracted before the step is added to posY.
     */
    private int   pendingDy;
    /**
     * Hit box of the hero, 14 wide and 28 tall, centred on count and ending at posY. update and
     * reset2 keep left and top in step with the position.
     */
    Rect bounds = new Rect();
    /**
     * Vertical distance moved by the last falling step of advanceScroll, after any snap to the
     * ground.
     */
    private int   moveCounter;
    /**
     * Base fall step in pixels. reset2 sets it to 5; falling moves speed * speedMultiplier pixels,
     * and rising moves speed * animTimer.
     */
    private int   speed;
    /**
     * Grows by one on every falling frame that does not land, so the fall speeds up: with speed 5
     * the steps are 5, 10, 15 and so on. Landing resets it to 1.
     */
    private int   speedMultiplier;
    /**
     * Row of the last tile cell probed by advanceScroll, or -1 for none. Together with lastSubCol
     * it stops the same half-cell being tested twice in a row.
     */
    private int   lastRow;
    /**
     * Half-row (0 for the top half, 2 for the bottom half) of the last probed cell, or -1 for
     * none.
     */
    private int   lastSubCol;
    /**
     * Step counter of a jump's rising phase. It starts at -4 and each frame adds speed * animTimer
     * to posY before counting up, so with speed 5 the hero rises 20, 15, 10 and 5 pixels, 50 in
     * all, before falling starts.
     */
    private int   animTimer;
    /**
     * True while the hero is in the rising part of a jump. While false, advanceScroll runs the
     * falling and landing code instead.
     */
    private boolean canMove;
    /**
     * True while the hero stands on solid ground. advanceScroll sets it when a fall lands and
     * clears it when the probe finds air; every jump key checks it first.
     */
    boolean       dirty;
    /**
     * Set when the hero lands on a tile cell above 192. checkIdle and advanceAnimation read it to
     * choose between the crouch and fall follow-ups.
     */
    private boolean slopeHit;
    /**
     * Set once the ground probe has seen an empty quarter-cell. A solid quarter only counts as a
     * landing after this, so a hero rising out of a solid tile is not caught by it.
     */
    private boolean edgeSeen;
    /**
     * Half of the buffer width, set in initResources.
     */
    int           frameIndex;
    /**
     * Twice a fifth of the buffer height, set in initResources.
     */
    int           rowHeight;
    /**
     * Id of the current hero action. startAction stores it and advanceAnimation chooses the
     * follow-up action from it when a non-looping animation ends; 12 is the falling action that
     * blocks jump keys.
     */
    int           mode2;
    /**
     * Thirteen progress counters. advanceTick treats stats[4] as experience, stats[5] as the next
     * threshold and stats[9] as the level; addStats spends stats[0], unit training spends
     * stats[2], quest rewards add to stats[7], and stats[10] is written by setFrameIndex.
     */
    int[]         stats = new int[13];
    /**
     * Indices 17 and 18 are refreshed from statCurrent just before a save. After a load, indices 0 to
     * 18 are copied into statCurrent.
     */
    int[]         assBasic = new int[19];
    /**
     * Live stat table used everywhere in combat. Several entries are paired with a cap four slots
     * lower: statCurrent[17] is held to statCurrent[13] and statCurrent[18] to statCurrent[14] by
     * clampStat. Equipment, passive skills, set bonuses and timed effects all add into it and must
     * take the same amounts off again.
     */
    int[]         statCurrent = new int[78];
    /**
     * Two rows of three. reset() writes only row 0.
     * Row 0 gathers rolled gains and row 1 multiplied gains. Columns are stat groups 0, 2 and 3.
     * Only row 0 is saved. Row 1 keeps its in-memory value across a load and still feeds the
     * values derived afterward.
     */
    private int[][] accumulators = new int[2][3];
    /**
     * Record of what rolled stat points (addStats mode 0) have added, per stat index, with 10, 11
     * and 12 holding the raw accumulator gains. executeCommand 2 subtracts every entry back and
     * refunds the points, so each rolled gain has to be added here too. It is saved.
     */
    private int[] bonusDelta = new int[15];
    /**
     * Set to -1 by initResources.
     */
    int           frame;
    /**
     * 1 while a guard state from a skill is on, 0 otherwise. receiveAttack may then block with
     * statCurrent[77], and starting any action above 15 drops it.
     */
    int           state;
    /**
     * Index into GameMap.instance.objects of the object waiting for an attribute change, or -1 for
     * none. Key -7 and registerState with id 13 both depend on it.
     */
    int           pendingCount;
    /**
     * Frame index of the board sprite drawn on the hero by drawGameUi, or -1 for none.
     */
    int           effectIndex2;
    /**
     * GameMode.tickCount at the last key press. handleKey uses it to spot a quick second press,
     * and checkIdle uses it to time held keys.
     */
    private long  lastTime;
    /**
     * Mapped code of the last key handled, or -2 after reset2. A repeat of the same direction
     * within the press window makes the hero run.
     */
    int           lastAction;
    /**
     * True while an action runs that must not be interrupted; handleKey ignores every key except
     * the attack-chain check while it is set.
     */
    boolean       busy;
    /**
     * True while attack 16 or 18 runs. An attack key pressed during it only sets dirty2.
     */
    boolean       active;
    /**
     * A queued chained attack. advanceAnimation consumes it when attack 16 or 18 ends and starts
     * the next attack in the chain.
     */
    boolean       dirty2;
    /**
     * Hero animation resource currently loaded; startAction reads its animation table.
     */
    byte[]        animData;
    /**
     * Tile images built from animData.
     */
    ImageEntry[]  animFrames;
    /**
     * Playback state of the hero's current animation.
     */
    AnimState     activeSprite;
    /**
     * Current position of the companion sprite. moveSprite eases it toward targetX each frame.
     */
    int           homeX;
    /**
     * Companion position on the vertical axis, eased toward targetY.
     */
    int           homeY;
    /**
     * Position the companion is moving toward.
     */
    private int   targetX;
    /**
     * Vertical position the companion is moving toward.
     */
    private int   targetY;
    /**
     * Monster effect the companion follows when it is 0 or above and animLength is above 7; -1
     * makes it follow the hero instead.
     */
    int           anim;
    /**
     * Companion direction: 0 moving right, 1 moving left. moveSprite adds it to the animation
     * number.
     */
    private int   facingDir;
    /**
     * Companion speed in pixels per frame. It grows by one per moving frame up to 8, then sits at
     * 10, and falls back to 0 once the companion reaches its target.
     */
    private int   moveSpeed;
    /**
     * Offsets of the companion from the hero: left when the hero faces 0, width when it faces 1,
     * and top for height. showSprite fills them.
     */
    Rect cameraOffset = new Rect();
    /**
     * frameWidth of the item in equipment slot 8, which picks the companion resource and, above 7,
     * lets it chase monster effects.
     */
    private int   animLength;
    /**
     * Companion animation resource, null while no companion is shown.
     */
    private byte[]        spriteBytes;
    /**
     * Tile images of the companion resource.
     */
    private ImageEntry[]  spriteFrames;
    /**
     * Companion playback state; null means moveSprite draws nothing.
     */
    AnimState     animState2;
    /**
     * Index last loaded into weapon bank 0 and bank 1 by loadBank. Combat code reads them as row
     * selectors in hitTable and attrBuffer.
     */
    byte[]        pairBuffer = new byte[2];
    /**
     * Resource bytes of the two weapon banks, null until loadBank fills them.
     */
    private byte[][]       tileData2 = new byte[2][];
    /**
     * Tile images matching tileData2, released together with it.
     */
    private ImageEntry[][] bankImages = new ImageEntry[2][];
    /**
     * Resource bytes of the skill graphics loaded for each quick slot, null when the slot has
     * none.
     */
    private byte[][]       slotImages = new byte[5][];
    /**
     * Tile images matching slotImages.
     */
    private ImageEntry[][] slotTiles = new ImageEntry[5][];
    /**
     * Pool of 70 skill animations. actionOrder lists indices and its first actionCount entries are
     * live; queueAction takes the next one and updateEffects2 removes finished ones.
     */
    DrawState[] effects = new DrawState[70];
    /**
     * Order array of the effects pool, kept as a permutation by removeAndSwap.
     */
    private int[] actionOrder = new int[70];
    /**
     * Number of live entries in effects.
     */
    private int   actionCount;
    /**
     * Extra draw-mode bits ORed into mode at the end of each advanceAnimation.
     */
    int           flagMask;
    /**
     * Index into costs picked when drawing the hero: 0 draws with the record's own type code in
     * costs[0], 1 draws with the tint strength in costs[1].
     */
    int           mode;
    int           flagHigh;
    /**
     * costs[0] is set per drawn piece to its type code; costs[1] holds the tint strength for mode
     * 1, with 0 meaning no tint.
     */
    int[]         costs = new int[4];
    /**
     * counters[0] holds the back effect code that advanceAnimation and updateEffects2 take from
     * the frame's column bits.
     */
    int[]         counters = new int[2];
    /**
     * Bit flags. Bits 2 and 4 mark weapon set 0 and 100 and are swapped by key -7, bit 8 is on
     * while a guard state runs and bit 16 while the menu effect loops. Skill slots are enabled
     * only when all of their rotation bits are set here.
     */
    byte          flags;
    int           offsetX;
    int           offsetY;
    /**
     * Weapon set selector, 0 or 100. It is added to the animation frame number, divided by 100 as
     * the attack command, and decides the attack costs in handleKey.
     */
    int           coinCount;
    int           savedStage;
    int           stageCount;
    int           stageFlag;
    int           kills;
    int           lives;
    int           coins;
    /**
     * When true, initResources restores the saved game with persistSlot instead of loading
     * starting values.
     */
    boolean       restoring = false;
    /**
     * First unit index of each unit group; training and icon numbers subtract it to get an index
     * within the group.
     */
    byte[]        levelCounts = new byte[11];
    /**
     * Number of units recorded in each skillData row; trainUnit refuses to add a ninth.
     */
    byte[]        skillFlags = new byte[10];
    // Skill ids per row
    byte[][]      skillData = new byte[10][13];
    /**
     * The 69 skill units. hp holds the unit's own index, agi its current level, exp its base
     * level, atk 0 marks a passive unit, and initUnit fills the combat values.
     */
    ActorData[]   units = new ActorData[69];
    /**
     * Five quick slots. tileId 0 holds a skill whose unit index is frameY, tileId 1 holds a stack
     * whose enemyRecords index is frameY, and -1 is empty.
     */
    SpriteFrame[] slots = new SpriteFrame[5];
    /**
     * Base resource ids for the hero's body frame sets, one per part; refreshSlot adds an item
     * offset to them.
     */
    short[]       costumeIds = new short[10];
    /**
     * animDefs index worn in each of the 13 equipment slots, or -1 for empty.
     */
    byte[]        equipIds = new byte[13];
    /**
     * Pool of 20 timed effects. effectOrder lists indices and its first effectCount entries are
     * live; update runs and expires them.
     */
    private Effect[] effectQueue = new Effect[20];
    private int   effectCount;
    private int[] effectOrder = new int[20];
    /**
     * Tracks one looping skill effect: effectcolumn is 1 while it runs, baserow is its index in
     * effects, and t its animation number.
     */
    IntTriple      menu = new IntTriple();
    /**
     * A second looping effect tracker with the same layout as menu, used by effect kind 11.
     */
    private IntTriple extraEffect = new IntTriple();
    /**
     * Up to 20 timed item effects. effectIds lists slot indices, effectCount2 counts the live
     * ones, and effectSlot maps an item category minus 13 to its slot or -1.
     */
    private ExtendedShapeData[] effects2 = new ExtendedShapeData[20];
    private int   effectCount2;
    private int[] effectIds = new int[20];
    private int[] effectSlot = new int[9];
    /**
     * Quest state per quest id: 1 offered, 2 accepted, 3 ready to hand in, 5 completed, per the
     * code of applyQuestRecords, handleQuestAction and refreshQuestStates.
     */
    byte[]        questStates;
    /**
     * Flags that quest records require to be non-zero before they are offered.
     */
    byte[]        extraBytesB;
    /**
     * Flags that some accepted quests also need set before refreshQuestStates marks them ready.
     */
    byte[]        extraBytesC;
    /**
     * Saved with the game and cleared by loadDefaults.
     */
    byte[]        knownRecipes;
    /**
     * Saved with the game; initResources clears all 136 entries.
     */
    byte[]        seenFlags;
    /**
     * Static, so the value is shared by all instances. reset() sets it to 0.
     * These are static, so the saved values are shared by every instance, and a load replaces them
     * for all.
     */
    static long   seedA;
    static long   frameTime;
    static long   seed;
    /**
     * Quest record resource for the current map, or null. handleQuestAction re-applies it after
     * each accept or hand-in.
     */
    byte[]        mapData;
    /**
     * Quest text rows of the NPC chosen with loadNpcQuests; each quest takes 13 rows.
     */
    String[][]    questContents;
    /**
     * Saved and restored with the game; reset sets it to 0.
     */
    int           level;
    /**
     * Number of accepted quests in activeQuests, at most 14.
     */
    int           activeCount;
    /**
     * Accepted quests in order; the first activeCount entries are live, but all 15 are saved.
     */
    Snapshot[]       activeQuests = new Snapshot[15];
    /**
     * Counters for quest items of categories 43 to 45, by category minus 43 and subtype; -1 means
     * the item is not tracked by any accepted quest.
     */
    byte[][]      itemCounts = new byte[3][28];
    /**
     * Target counts matching itemCounts, set when a quest is accepted and reset to -1 on hand-in.
     */
    byte[][]      itemDurability = new byte[3][28];
    /**
     * Sized 40, and initTables() writes every entry.
     * Number of entries per category id, covering character categories 0-12 and stackable ids
     * 13-39.
     */
    byte[]        flagBytes = new byte[40];
    /**
     * Indexed by a record's slot value, giving that record's index, or -1 for none.
     * Maps a stack slot (category offset plus subtype) to its array index, with -1 when the stack
     * is absent.
     */
    private byte[] stackIndex = new byte[340];
    /**
     * Number of owned equipment items per item type, indexed by tileExtra[category] + subtype.
     */
    private byte[] stackCounts = new byte[188];
    /**
     * Ids of up to five set bonuses that are currently applied, or -1; updateSetBonuses removes
     * them all before applying new ones.
     */
    private byte[] commandCodes = new byte[5];
    /**
     * Output of rebuildSortIndex for equipment: animDefs indices grouped or filtered by category.
     */
    byte[]        itemFlags = new byte[56];
    /**
     * Start position of each category inside itemFlags, built as running sums of flagBytes.
     */
    int[]         itemIndex = new int[14];
    /**
     * Number of equipment items held, at most 56. itemOrder[bitCount] is the index the next new
     * item will use.
     */
    int           bitCount;
    /**
     * Sized 56, but initTables() fills only indices 0 to 32.
     * The first protoCount positions hold the array indices in use. Position protoCount holds the
     * index the next entry will use.
     */
    int[] itemOrder = new int[56];
    /**
     * Fifty-six equipment item records. frameX is the category and the slot it can be worn in,
     * frameWidth the subtype, offsets the stat bonuses, and flags is 1 while equipped and -1
     * otherwise.
     */
    CharData[]    animDefs = new CharData[56];
    /**
     * Output of rebuildSortIndex for the three stack pools.
     */
    byte[]        shopByIndex = new byte[56];
    /**
     * Start positions per stack category inside shopByIndex.
     */
    private int[] layoutIndex = new int[21];
    /**
     * Live count of the stack pool for categories 13 to 32.
     */
    int           enemyCount;
    /**
     * Order array of enemyRecords; the first enemyCount entries are live.
     */
    private int[] enemyStats = new int[56];
    /**
     * Stack records of categories 13 to 32: left is the category, top the subtype, right the
     * count, bottom the stackIndex key, and alpha the quick slot holding it or -1.
     */
    FrameRect[]   enemyRecords = new FrameRect[56];
    /**
     * Live count of the stack pool for categories 33 to 37.
     */
    int           partyCount;
    /**
     * Order array of partyRecords.
     */
    int[]         partyStats = new int[56];
    /**
     * Stack records of categories 33 to 37, laid out like enemyRecords.
     */
    FrameRect[]   partyRecords = new FrameRect[56];
    /**
     * Live count of the stack pool for categories 38 and 39.
     */
    int           armorCount;
    /**
     * Order array of armors.
     */
    private int[] armorIndexes = new int[56];
    /**
     * Stack records of categories 38 and 39, laid out like enemyRecords.
     */
    FrameRect[]   armors = new FrameRect[56];
    /**
     * Scratch cursor filled by fillAction and applied at once; releaseAll drops it.
     */
    Cursor        drawBuffer = new Cursor();
    /**
     * Parsed from 8-byte records: a little-endian int followed by four unsigned bytes.
     */
    Stats[]       statsTable;
    Stats         statPrimary;
    /**
     * Equipment descriptions, indexed by tileExtra[category] + subtype for categories below 13.
     */
    private ItemInfo2[] cells;
    /**
     * The equipment description chooseAction or fillAction looked up last.
     */
    ItemInfo2   currentItem;
    private byte[] textBytes;
    /**
     * Index tables that map a category and subtype to positions in cells, itemInfos, stackCounts
     * and stackIndex.
     */
    TileTables    itemTable;
    /**
     * Drop list table read by chooseAction: an offset table of shorts from byte 4, and two-byte
     * entries of category and subtype.
     */
    private byte[] mapData2;
    /**
     * Source of the TableData2 tables, which several methods parse again on every call.
     */
    private byte[] saveBuffer;
    /**
     * Counters raised by set bonuses and read in combat: kindByte, tile and tag are chances out of
     * 1000, group and frame are per-hit gains, level and data grant status immunity, and flags
     * makes projectiles hit up to 13 times.
     */
    private SpriteHeader collider;
    PackEntry[]  packEntries;
    /**
     * Descriptions of stack items, indexed by tileIdsC[category - 13] + subtype.
     */
    NamedEntry[]   itemInfos;
    /**
     * The stack description looked up last by chooseAction or fillAction.
     */
    NamedEntry     stage;
    /**
     * Byte table of damage percentages at bank * 7 + monster level; upgradeItem reads socket
     * results from index 56 on.
     */
    byte[]        hitTable;
    byte[]        extraTable;
    /**
     * Pool of 60 hit slots for swings, projectiles and sparks; animOffsets lists indices and the
     * first buffCount are live.
     */
    private WorldState[] buffs = new WorldState[60];
    private int[] animOffsets = new int[60];
    private int   buffCount;
    /**
     * Stat gain tables: per tier in table12x4, per level-up in table2x12, per class in table4x4,
     * and hint fade values in table2x4.
     */
    TableData     frameTable;
    /**
     * HUD sprite resource; drawGameUi draws its frames.
     */
    byte[]        tileData;
    ImageEntry[]  tileImages;
    /**
     * Strip of width - 137 by 22 pixels behind the HUD bars.
     */
    private ImageEntry backgroundTile;
    /**
     * Strip of five 14-pixel icons, one per quick slot, drawn by index times 14.
     */
    ImageEntry    iconTile;
    /**
     * Row of 5-by-7 digits; digit d sits at x = d * 5.
     */
    private ImageEntry digitImage;
    private ImageEntry cellDef;
    byte[]        mapTileBytes;
    ImageEntry[]  mapTileImages;
    /**
     * Icon codes queued by update and drawn down the screen edge by drawGameUi, which then empties
     * it.
     */
    private int[] drawQueue = new int[12];
    private int   drawCount;
    /**
     * Code table resource: an int count at offset 0, then short offsets, with bytes read at those
     * offsets by skills and states.
     */
    byte[]        codeTable;
    /**
     * Copy of the short offsets that follow codeTable's count.
     */
    byte[]        attrBuffer;
    byte[]        textBytes2;
    private byte[] headerBytes;
    private byte[] cacheBytesA;
    private byte[] cacheBytesB;
    private byte[] scriptBytes;
    /**
     * 56 bytes copied from headerBytes offset 80 at start-up.
     */
    private byte[] script;
    /**
     * Two flash colours for the current status state; update alternates them by tickCount & 1.
     */
    private int[] delays = new int[2];
    byte[]        mapInfo;
    Attributes[]  attributes;
    /**
     * effectQueue index of the attribute change in progress, or -1. cancelPendingState looks for
     * it and drawGameUi draws its progress bar.
     */
    private int   activeStateId;
    byte[][]      stateBuffers = new byte[8][];
    /**
     * Tint colour applied in mode 1.
     */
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
    /**
     * Frames left for the hint message; startScrollIn sets it and drawGameUi counts it down and
     * fades the box over its last four frames.
     */
    private int   fadeTimer;
    /**
     * Frames left for the info message of mask bit 2.
     */
    int           retryTimer;
    /**
     * Message bits read by drawGameUi: 1 hint text, 2 info text, 4 attribute progress bar, 8
     * object name. Only the first set bit in that order is drawn each frame.
     */
    byte          mask;
    int           score;
    long          lastSaveTime;
    long          lastLoadTime;
    int           phaseFlag;
    /**
     * Sign per facing: index 0 gives +1 and index 1 gives -1.
     */
    private int[] signTable = {1, -1, 1, -1};
    /**
     * Lunge speeds of attacks 16, 18 and 20, picked by (mode2 - 16) >> 1, so 2, 2 and 4.
     */
    private int[] table = {2, 2, 4};
    /**
     * Counts from the current frame header read by advanceAnimation.
     */
    private int   countA;
    /**
     * Non-zero when the current frame has an attack box; only then do attack frames spawn hits.
     */
    private int   countB;
    private int   countC;
    /**
     * Attack box of the current frame, read by spawnEntry for projectile start points.
     */
    private Rect  obj;
    /**
     * Frames of protection after a hit or dodge; receiveAttack does nothing while it is above 0
     * and advanceAnimation blinks the hero.
     */
    int           cooldownTimer = 0;
    /**
     * Loaded on first use by drawGameUi and kept.
     */
    private Image cachedImageA;
    private Image cachedImageB;
    // 当前 NPC ID
    private static int currentNpc;

    // Fills the fixed-size object pools with fresh instances.
    GameEngine() {
        // Only these pools are filled here; units, effects, buffs, effects3 and activeQuests get
        // their objects in initResources.
        for (int i = 0; i < 5; i++) {
            slots[i] = new SpriteFrame();
        }
        // The three stack pools share the 56 size, matching the order arrays and the save layout.
        for (int i = 0; i < 56; i++) {
            enemyRecords[i] = new FrameRect();
            partyRecords[i] = new FrameRect();
            armors[i] = new FrameRect();
        }
        // This loop uses effectQueue.length, so resizing effects needs no change here.
        for (int i = 0; i < effectQueue.length; i++) {
            effectQueue[i] = new Effect();
        }
        // animDefs entries are created once here and later replaced by copies in applyAction, so
        // they are never null.
        for (int i = 0; i < animDefs.length; i++) {
            animDefs[i] = new CharData();
        }
    }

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
	final void initResources() {
		// Loaded first because attrBuffer is copied from codeTable further down.
		codeTable = ImageLoader.loadResourceBytes(30027);
		headerBytes = ImageLoader.loadResourceBytes(30028);
		// The blob is read front to back with pos: 18 bytes, 18 bytes, 28 little-endian shorts,
		// 6x18x2 bytes, 11x8 bytes and 14 bytes, 410 bytes in all.
		byte[] tableBlob = ImageLoader.loadResourceBytes(30029);
		int pos = 0;
		byte[] tableCopy = tableBlob;
		TileTables tables = new TileTables();
		for (int i = 0; i < 18; i++) {
			// Bytes are read unsigned, so values run from 0 to 255.
			tables.tileIdsA[i] = (short) NumUtil.unsignedByte(tableCopy[pos++]);
		}
		for (int i = 0; i < 18; i++) {
			tables.tileIdsB[i] = (short) NumUtil.unsignedByte(tableCopy[pos++]);
		}
		for (int i = 0; i < 28; i++) {
			// tileIdsC gives the first itemInfos and stackIndex position of each category from 13
			// on.
			tables.tileIdsC[i] = (short) NumUtil.readShortLE(tableCopy, pos);
			pos += 2;
		}
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < 18; j++) {
				for (int k = 0; k < 2; k++) {
					// Each rule holds a low and high bound for a random option value, read by
					// chooseAction and fillAction.
					tables.tileRules[i][j][k] = (short) NumUtil.unsignedByte(tableCopy[pos++]);
				}
			}
		}
		for (int i = 0; i < 11; i++) {
			for (int j = 0; j < 8; j++) {
				// chooseAction and fillAction take the first five entries of a row as the option
				// pool of an equipment category.
				tables.tileMap[i][j] = (short) NumUtil.unsignedByte(tableCopy[pos++]);
			}
		}
		for (int i = 0; i < 14; i++) {
			// tileExtra gives the first cells and stackCounts position of each equipment category
			// below 13.
			tables.tileExtra[i] = (short) NumUtil.unsignedByte(tableCopy[pos++]);
		}
		itemTable = tables;
		mapData2 = ImageLoader.loadResourceBytes(30030);
		saveBuffer = ImageLoader.loadResourceBytes(30031);
		// Eight-byte records: unsigned offset, signed kind, signed length and unsigned checksum,
		// all little-endian. length / 8 drops any trailing partial record.
		byte[] frameBlob = ImageLoader.loadResourceBytes(30032);
		if (this.packEntries != null) {
			this.packEntries = null;
		}
		this.packEntries = new PackEntry[frameBlob.length / 8];
		for (int i = 0; i < this.packEntries.length; i++) {
			PackEntry[] packs = this.packEntries;
			// Byte offset of record i: record 3 starts at 24.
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
		// Eight-byte records of four signed little-endian shorts: minX, minY, maxX, maxY.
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
		// Sized 87 but filled only for the rows of entityTable; any later entries stay null.
		GameMap.instance.objectDefs = new ItemInfo[87];
		for (int i = 0; i < GameDataTables.entityTable.length; i++) {
			GameMap.instance.objectDefs[i] = new ItemInfo();
			// Integer.parseInt throws NumberFormatException on a cell that is not a number, which
			// stops initResources.
			GameMap.instance.objectDefs[i].typeA = (byte) Integer.parseInt(GameDataTables.entityTable[i][0]);
			GameMap.instance.objectDefs[i].typeB = (byte) Integer.parseInt(GameDataTables.entityTable[i][1]);
			GameMap.instance.objectDefs[i].levelC = (byte) Integer.parseInt(GameDataTables.entityTable[i][2]);
			GameMap.instance.objectDefs[i].levelD = (byte) Integer.parseInt(GameDataTables.entityTable[i][3]);
			GameMap.instance.objectDefs[i].rarity = (byte) Integer.parseInt(GameDataTables.entityTable[i][4]);
			GameMap.instance.objectDefs[i].name = GameDataTables.entityTable[i][5];
		}
		mapInfo = ImageLoader.loadResourceBytes(30037);
		byte[] statBlob = ImageLoader.loadResourceBytes(30019);
		// Eight-byte records of signed bytes; byte 5 is skipped and byte 7 is not read.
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
		// -1 means no attribute change is in progress.
		activeStateId = -1;
		for (int i = 0; i < stateBuffers.length; i++) {
			stateBuffers[i] = null;
		}
		textBytes = new byte[43];
		// These same bases are written again by loadDefaults, and a load may replace them.
		costumeIds[0] = 10000;
		costumeIds[1] = 10100;
		costumeIds[2] = 10200;
		costumeIds[3] = 10300;
		costumeIds[4] = 10400;
		costumeIds[5] = 10500;
		costumeIds[6] = 10600;
		costumeIds[7] = 10700;
		costumeIds[8] = 10800;
		costumeIds[9] = 25000;
		// The palette chosen here stays current for the loads that follow until the next
		// setPalette call.
		SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[0]);
		for (int i = 0; i < 13; i++) {
			stats[i] = 0;
		}
		for (int i = 0; i < 19; i++) {
			assBasic[i] = 0;
		}
		for (int i = 0; i < 78; i++) {
			statCurrent[i] = 0;
		}
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 3; j++) {
				accumulators[i][j] = 0;
			}
		}
		// Gives the key-interval test in handleKey a starting point.
		lastTime = GameMode.tickCount;
		// All slots start empty; loadDefaults or a load fills them before the equipment pass
		// below.
		for (int i = 0; i < 13; i++) {
			equipIds[i] = -1;
		}
		// Null banks make the first loadBank call skip the release step.
		tileData2[0] = null;
		tileData2[1] = null;
		activeSprite = new AnimState();
		cacheBytesA = new byte[16];
		cacheBytesB = new byte[20];
		script = new byte[56];
		// + binds tighter than <<, so the buffer holds n + 1 shorts for the count n stored at
		// offset 0: n = 99 gives 200 bytes. The copy starts after that 4-byte count.
		attrBuffer = new byte[NumUtil.readIntLE(codeTable, 0) + 1 << 1];
		System.arraycopy(codeTable, 4, attrBuffer, 0, NumUtil.readIntLE(codeTable, 0) + 1 << 1);
		buffCount = 0;
		// animOffsets starts as the identity order, so the first hit slot handed out is 0.
		for (int i = 0; i < 60; i++) {
			animOffsets[i] = i;
			// Each hit slot owns its AnimState, which spawnEntry restarts rather than replaces.
			buffs[i] = new WorldState();
			buffs[i].scene = new AnimState();
		}
		SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[2]);
		// Read front to back as 4x12, 2x12, 3x4, 4x4, 9x12 and 2x4 unsigned bytes, 216 in all.
		byte[] lawBlob = ImageLoader.loadResourceBytes(30023);
		int pos2 = 0;
		byte[] lawCopy = lawBlob;
		TableData frameTables = new TableData();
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
		// First unit index of each group; loadDefaults writes the same values and a load may
		// replace them.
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
		for (int j = 0; j < statCurrent.length; j++) {
			statCurrent[j] = 0;
		}
		// statCurrent is cleared again here, so slots 74 and 75 must be set after the loop. setSpeed
		// reads statCurrent[74], so that order has to stay.
		stats[12] = -1;
		statCurrent[74] = 4;
		statCurrent[75] = 1;
		// -1 means no pending object, no board sprite and no frame.
		pendingCount = -1;
		effectIndex2 = -1;
		frame = -1;
		drawCount = 0;
		// Sets the walking speed from statCurrent[74], which is 4 at this point.
		GameMap.instance.setSpeed(statCurrent[74]);
		// Identity orders, so the first effect and item-effect slots handed out are 0.
		for (int j = 0; j < 20; j++) {
			effectOrder[j] = j;
			effectIds[j] = j;
		}
		// No item category has a timed effect yet.
		for (int j = 0; j < 9; j++) {
			effectSlot[j] = -1;
		}
		effectCount = 0;
		effectCount2 = 0;
		menu.t = 0;
		menu.effectcolumn = 0;
		menu.baserow = 0;
		extraEffect.t = 0;
		extraEffect.effectcolumn = 0;
		extraEffect.baserow = 0;
		effectCount3 = 0;
		// Effects3 pool: each entry gets its own AnimState.
		for (int j = 0; j < 40; j++) {
			effectIndex[j] = j;
			effects3[j] = new ActorData2();
			effects3[j].owner = new AnimState();
		}
		hintText = null;
		fadeTimer = 0;
		mask = 0;
		GameEngine self = this;
		drawBuffer = new Cursor();
		// Sized 188 but filled only for the rows of ItemInfo2Table. Columns 0 and 2 are parsed and
		// discarded, so a bad value there still throws.
		self.cells = new ItemInfo2[188];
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
		// Sized 336 but filled only for the rows of LevelData.namedRows.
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
		// Eight-byte records: a little-endian int, then four unsigned bytes.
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
		// currentItem and stage start at the first table entries, so lookups before the first drop
		// still see a record.
		self1.currentItem = self1.cells[0];
		self1.stage = null;
		self1.stage = self1.itemInfos[0];
		// Identity order arrays for all pools; alpha -1 means no quick slot and bottom -1 no stack
		// key.
		for (int j = 0; j < 56; j++) {
			self1.itemOrder[j] = j;
			self1.enemyStats[j] = j;
			self1.partyStats[j] = j;
			self1.armorIndexes[j] = j;
			self1.enemyRecords[j].alpha = -1;
			self1.enemyRecords[j].bottom = -1;
			self1.partyRecords[j].alpha = -1;
			self1.partyRecords[j].bottom = -1;
			self1.armors[j].alpha = -1;
			self1.armors[j].bottom = -1;
		}
		// Consumable slots 3 and 4 start empty; slots 0 to 2 are cleared further down.
		self1.slots[3].tileId = -1;
		self1.slots[4].tileId = -1;
		// No stack key points to a record yet.
		for (int j = 0; j < 340; j++) {
			self1.stackIndex[j] = -1;
		}
		for (int j = 0; j < 188; j++) {
			self1.stackCounts[j] = 0;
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
		// A fresh counter holder with every counter 0, so set bonuses start from nothing.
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
		// 137 is the 36-pixel left margin plus the 101-pixel right margin that the HUD bars in
		// drawGameUi also leave.
		self2.backgroundTile = ImageLoader.createBlankFrame(SkinRenderer.instance.width - 137, 22);
		self2.iconTile = ImageLoader.createBlankFrame(70, 14);
		// Only a console message; initResources carries on.
		if (self2.backgroundTile == null) {
			System.out.println("Assassin.AssGameuiSet() _ m_GUImage==null");
		}
		if (self2.tileImages[0] == null) {
			System.out.println("Assassin.AssGameuiSet() _ m_GUImageList[0]==null");
		}
		// Repeats a 4-by-22 copy at x steps of 4 (j << 2) to tile the strip.
		for (int j = 0; j < SkinRenderer.instance.width - 34 + 1; j++) {
			SkinRenderer.instance.drawImageToImage(self2.backgroundTile, 36, 0, 4, 22, self2.tileImages[0].image, self2.tileImages[0].width, j << 2, 0, 0);
		}
		SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[5]);
		self2.mapTileBytes = MapRenderer.loadBytes(27502);
		self2.mapTileImages = MapRenderer.loadTileArray(self2.mapTileBytes);
		// Replaces palette 2, so every later selection of palettes[2], including the one at the
		// end of refreshSlot, uses the loaded palette.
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
		// reset writes into these arrays, so they must exist before it is called.
		questStates = new byte[200];
		self3.extraBytesB = new byte[52];
		self3.extraBytesC = new byte[32];
		self3.knownRecipes = new byte[64];
		self3.seenFlags = new byte[136];
		for (int j = 0; j < 136; j++) {
			self3.seenFlags[j] = 0;
		}
		// Assignment runs right to left: seedA takes the time, then frameTime, and seed copies
		// seedA. A fresh start sets all three to 0 again further down.
		frameTime = seedA = System.currentTimeMillis();
		seed = seedA;
		self3.mapData = null;
		self3.questContents = null;
		self3.level = 0;
		self3.activeCount = 0;
		// Fifteen entries, though accepting stops at 14 active quests.
		for (int j = 0; j < 15; j++) {
			self3.activeQuests[j] = new Snapshot();
			self3.activeQuests[j].layout = new FrameData();
		}
		mode = 0;
		flagMask = 0;
		flagHigh = 0;
		// / binds tighter than <<: a buffer height of 320 gives (320 / 5) << 1 = 128.
		frameIndex = SkinRenderer.instance.bufWidth >> 1;
		rowHeight = SkinRenderer.instance.bufHeight / 5 << 1;
		// 4 means no horizontal movement.
		attackPhase = 4;
		GameEngine self4 = this;
		for (int j = 0; j < 3; j++) {
			self4.slotImages[j] = null;
			self4.slotTiles[j] = null;
			self4.slots[j].tileId = -1;
			self4.slots[j].delay = 0;
		}
		self4.actionCount = 0;
		// Every skill animation slot gets a fresh DrawState with its own AnimState.
		for (int j = 0; j < 70; j++) {
			self4.actionOrder[j] = j;
			self4.effects[j] = null;
			self4.effects[j] = new DrawState();
			self4.effects[j].tileMap = new AnimState();
		}
		// The unit loop below reads itemRecs[j] for all 69 units, so itemRows must supply 69 rows.
		ItemRecord[] itemRecs = new ItemRecord[69];
		for (int j = 0; j < LevelData.itemRows.length; j++) {
			itemRecs[j] = new ItemRecord();
			itemRecs[j].code = (byte) Integer.parseInt(LevelData.itemRows[j][0]);
			itemRecs[j].type = (byte) Integer.parseInt(LevelData.itemRows[j][1]);
			itemRecs[j].category = (byte) Integer.parseInt(LevelData.itemRows[j][2]);
			itemRecs[j].sub = (byte) Integer.parseInt(LevelData.itemRows[j][3]);
			itemRecs[j].rank = (byte) Integer.parseInt(LevelData.itemRows[j][4]);
			itemRecs[j].slot = (byte) Integer.parseInt(LevelData.itemRows[j][5]);
			itemRecs[j].flags = (byte) Integer.parseInt(LevelData.itemRows[j][6]);
			itemRecs[j].name = LevelData.itemRows[j][7];
		}
		for (int j = 0; j < 69; j++) {
			self4.units[j] = new ActorData();
			self4.units[j].weapon = -1;
			// Type 0 units are copied straight from their row; all other types go through initUnit
			// at level 0.
			if (itemRecs[j].type == 0) {
				int k = 0;
				int idx = j;
				GameEngine self5 = self4;
				// Parses only row idx again, so itemRecs1 holds the same values as itemRecs for
				// this unit.
				ItemRecord[] itemRecs1 = new ItemRecord[69];
				for (int t = idx; t < idx + 1; t++) {
					itemRecs1[t] = new ItemRecord();
					itemRecs1[t].code = (byte) Integer.parseInt(LevelData.itemRows[t][0]);
					itemRecs1[t].type = (byte) Integer.parseInt(LevelData.itemRows[t][1]);
					itemRecs1[t].category = (byte) Integer.parseInt(LevelData.itemRows[t][2]);
					itemRecs1[t].sub = (byte) Integer.parseInt(LevelData.itemRows[t][3]);
					itemRecs1[t].rank = (byte) Integer.parseInt(LevelData.itemRows[t][4]);
					itemRecs1[t].slot = (byte) Integer.parseInt(LevelData.itemRows[t][5]);
					itemRecs1[t].flags = (byte) Integer.parseInt(LevelData.itemRows[t][6]);
					itemRecs1[t].name = LevelData.itemRows[t][7];
				}
				// hp stores the unit's own index, which later serves as its id for resource
				// numbers and applyEffect types.
				self5.units[idx].hp = (byte) idx;
				self5.units[idx].mp = itemRecs1[idx].code;
				self5.units[idx].atk = itemRecs1[idx].type;
				self5.units[idx].def = itemRecs1[idx].sub;
				self5.units[idx].agi = 0;
				self5.units[idx].spd = 20;
				self5.units[idx].helm = itemRecs1[idx].slot;
				self5.units[idx].shield = itemRecs1[idx].flags;
				self5.units[idx].armor = 0;
				self5.units[idx].level = 0;
				self5.units[idx].exp = itemRecs1[idx].category;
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
				// Passive units whose slot value is 6 queue a periodic effect. Only ids 0 and 1
				// get sprites and a period of nextPhase * 3; other ids keep -1 values.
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
					effect.delay = 0;
					effect.duration = duration;
					effect.spriteB = spriteB;
					effect.flagO = -1;
					// addEffect copies the effect, so the local object is not kept.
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
		// The load must come before the equipment pass below, since that pass reads the loaded
		// equipIds and animDefs.
		if (restoring) {
			persistSlot(savedStage, 1);
		}
		if (!restoring) {
			GameEngine self5 = this;
			stats[0] = 150;
			self5.stats[1] = 115;
			self5.stats[2] = 50;
			self5.stats[3] = 38;
			// Experience one short of the threshold, so the next gained point makes advanceTick
			// raise the level.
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
			// Initialize statCurrent from assBasic
			for (int j = 0; j < 19; j++) {
				self5.statCurrent[j] = self5.assBasic[j];
			}
			seedA = 0L;
			frameTime = 0L;
			seed = 0L;
			self5.activeCount = 0;
			// initTables fills the animDefs entries that loadDefaults then names in equipIds, so
			// their order must stay.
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
		// -4 is the start value of a jump's rising phase.
		animTimer = -4;
		count = 0;
		posY = 0;
		// No set bonus is applied yet, so updateSetBonuses has nothing to remove.
		for (int j = 0; j < commandCodes.length; j++) {
			commandCodes[j] = -1;
		}
		SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[0]);
		// costumeIds[9] (25000) is passed as a resource id; entries 0..8 step by 100 from 10000.
		animData = ImageLoader.loadResourceBytes(costumeIds[9]);
		// The base resource is built as a tile set; refreshSlot does the same when no event item
		// is worn.
		animFrames = MapRenderer.buildTileSet(animData);
		// Starts the looping idle animation; startAction reads animData, so it must follow the
		// load above.
		startAction(0, true);
		MapRenderer.applyRecord(animData, activeSprite);
		// Loads the companion when equipment slot 8 holds an item.
		showSprite();
		System.arraycopy(headerBytes, 80, script, 0, 56);
		// itemSlots entries below 0 are empty. Empty slots 0 and 1 still call loadBank(j, 0).
		// frameX below 4 adds offsets 0, 1 and 2 to statCurrent[4], [8] and [5] in that order; 4..8
		// goes through addStats; 9 and up adds nothing here. Every code at 0 or above is used as a
		// statCurrent index.
		for (int j = 0; j < 13; j++) {
			if (equipIds[j] >= 0) {
				if (j < 2) {
					// A weapon's frameX names its bank, so item 4 (frameX 0) goes to bank 0 and
					// item 9 (frameX 1) to bank 1, each at its stepX.
					loadBank(animDefs[equipIds[j]].frameX, animDefs[equipIds[j]].stepX);
				}
				if (animDefs[equipIds[j]].frameX < 4) {
					// Example: equipIds[0] is item 4 with offsets[0] 100, so statCurrent[4] gains
					// 100.
					statCurrent[4] += animDefs[equipIds[j]].offsets[0];
					statCurrent[8] += animDefs[equipIds[j]].offsets[1];
					statCurrent[5] += animDefs[equipIds[j]].offsets[2];
				} else if (animDefs[equipIds[j]].frameX < 9) {
					// Example: item 11 in slot 4 adds 15 to groups 0 and 2 through addStats mode
					// 1.
					addStats(0, animDefs[equipIds[j]].offsets[0], 1);
					addStats(1, animDefs[equipIds[j]].offsets[1], 1);
					addStats(2, animDefs[equipIds[j]].offsets[2], 1);
					addStats(3, animDefs[equipIds[j]].offsets[3], 1);
				}
				for (int k = 0; k < 3; k++) {
					if (animDefs[equipIds[j]].codes[k] >= 0) {
						statCurrent[animDefs[equipIds[j]].codes[k]] += animDefs[equipIds[j]].widths[k];
					}
				}
				if (animDefs[equipIds[j]].layer >= 0) {
					// Each worn item with a set layer applies its own bonus once.
					applySetBonus(animDefs[equipIds[j]].layer, 1);
				}
			} else if (j < 2) {
				loadBank(j, 0);
			}
		}
		// Runs after all items are counted, so set sizes reflect the full equipment.
		updateSetBonuses();
		if (equipIds[10] >= 0) {
			// Reloads the event item graphics when slot 10 is in use.
			refreshSlot(animDefs[equipIds[10]].frameX);
		}
		for (int j = 0; j < 69; j++) {
			// Levels must be recomputed before passive effects are applied, since applyEffect
			// scales by the level.
			updateUnitLevel(j);
			if (units[j].atk == 0 && units[j].armor == 1) {
				applyEffect(units[j].hp, units[j].agi, 1);
			}
		}
		// Sets bit 2 for weapon set 0 or bit 4 for set 100, the same bits key -7 swaps.
		if (coinCount == 0) {
			flags = 2;
		} else {
			flags = 4;
		}
		for (int j = 0; j < 5; j++) {
			if (slots[j].tileId == 0) {
				SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[8]);
				ImageEntry image;
				// The icon number is the unit's index within its group: slot 0 holds unit 9 in
				// group 1 whose first index is 6, so icon 3.
				StateUnitState.drawIconCopy(image = ImageLoader.createFrame(19600 + slots[j].frameX), iconTile, slots[j].frameY - levelCounts[slots[j].frameX], j);
				assignSlot(slots[j].frameY, j);
				// The temporary icon frame is freed once copied into iconTile.
				ImageLoader.clearImage(image);
				initUnit(slots[j].frameY, units[slots[j].frameY].agi);
				// The slot's cooldown restarts from the unit's level value, the same value
				// activateSlot uses after each use.
				slots[j].delay = units[slots[j].frameY].level;
			} else if (slots[j].tileId == 1) {
				SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[8]);
				ImageEntry image;
				// Consumable icons count from category 13.
				StateUnitState.drawIconCopy(image = ImageLoader.createFrame(19610 + slots[j].frameX - 13), iconTile, enemyRecords[slots[j].frameY].flags, j);
				ImageLoader.clearImage(image);
			}
		}
		// Restarts idle once slot and equipment work has replaced frame sets.
		startAction(0, true);
		MapRenderer.applyRecord(animData, activeSprite);
		// On a fresh start, statCurrent[17] and [18] take their values from [13] and [14] after the
		// equipment pass.
		if (!restoring) {
			statCurrent[17] = statCurrent[13];
			statCurrent[18] = statCurrent[14];
		}
	}

    /**
     * Holds per-run counters and byte tables plus fixed lookup tables. reset() restores the run state
     * and initTables() fills the lookup data. Neither method allocates questStates, extraBytesB,
     * extraBytesC or the CharData objects in animDefs.
     * Restores starting values for a new run. Only the fields and indices listed below are
     * written. Everything else keeps what it held, including count, bitCount, flagBytes,
     * itemCounts2, animDefs and row 1 of accumulators. questStates, extraBytesB and extraBytesC
     * must already be non-null, with lengths of at least 200, 33 and 17. If they are not, this
     * method throws partway through, and the fields before the failing line stay reset while later
     * ones do not.
     */
    public final void reset() {
        // Starting refund record: executeCommand 2 will subtract these amounts, so they must match
        // what the starting stats already hold.
        this.bonusDelta[0] = 0;
        this.bonusDelta[1] = 100;
        this.bonusDelta[2] = 0;
        this.bonusDelta[3] = 0;
        this.bonusDelta[4] = 0;
        this.bonusDelta[5] = 0;
        this.bonusDelta[6] = 172;
        this.bonusDelta[7] = 172;
        this.bonusDelta[8] = 0;
        this.bonusDelta[9] = 218;
        this.bonusDelta[10] = 0;
        this.bonusDelta[11] = 0;
        this.bonusDelta[12] = 0;
        this.bonusDelta[13] = 0;
        this.bonusDelta[14] = 0;
        // Row 0 gains derived as 100 plus a tenth: 17 gives statCurrent[11] of 101 once
        // recomputed.
        this.accumulators[0][0] = 17;
        this.accumulators[0][1] = 13;
        this.accumulators[0][2] = 15;
        this.coinCount = 0;
        // Both counters start at 137.
        GameMode.stageCounter = 137;
        GameMode.stageCounter = 137;
        GameMode.levelCounter = 137;
        this.level = 0;
        // 5 is the completed state, so these quests start done; applyQuestRecords skips them
        // unless a record marks them repeatable.
        byte b = (byte)5;
        this.questStates[0] = b;
        this.questStates[1] = b;
        this.questStates[2] = b;
        this.questStates[3] = b;
        this.questStates[4] = b;
        this.questStates[5] = b;
        this.questStates[6] = b;
        this.questStates[7] = b;
        this.questStates[8] = b;
        this.questStates[9] = b;
        this.questStates[10] = b;
        this.questStates[20] = b;
        this.questStates[21] = b;
        this.questStates[22] = b;
        this.questStates[23] = b;
        this.questStates[24] = b;
        this.questStates[25] = b;
        this.questStates[26] = b;
        this.questStates[27] = b;
        this.questStates[28] = b;
        this.questStates[29] = b;
        this.questStates[30] = b;
        this.questStates[31] = b;
        this.questStates[32] = b;
        this.questStates[33] = b;
        this.questStates[34] = b;
        this.questStates[35] = b;
        this.questStates[36] = b;
        this.questStates[37] = b;
        this.questStates[38] = b;
        this.questStates[39] = b;
        this.questStates[40] = b;
        this.questStates[41] = b;
        this.questStates[42] = b;
        this.questStates[43] = b;
        this.questStates[44] = b;
        this.questStates[45] = b;
        this.questStates[46] = b;
        this.questStates[47] = b;
        this.questStates[48] = b;
        this.questStates[49] = b;
        this.questStates[50] = b;
        this.questStates[51] = b;
        this.questStates[52] = b;
        this.questStates[53] = b;
        this.questStates[54] = b;
        this.questStates[55] = b;
        this.questStates[56] = b;
        this.questStates[57] = b;
        this.questStates[58] = b;
        this.questStates[59] = b;
        this.questStates[60] = b;
        this.questStates[61] = b;
        this.questStates[62] = b;
        this.questStates[63] = b;
        this.questStates[64] = b;
        this.questStates[65] = b;
        this.questStates[66] = b;
        this.questStates[67] = b;
        this.questStates[68] = b;
        this.questStates[69] = b;
        this.questStates[70] = b;
        this.questStates[71] = b;
        this.questStates[72] = b;
        this.questStates[73] = b;
        this.questStates[74] = b;
        this.questStates[75] = b;
        this.questStates[76] = b;
        this.questStates[77] = b;
        this.questStates[78] = b;
        this.questStates[79] = b;
        this.questStates[82] = b;
        this.questStates[83] = b;
        this.questStates[84] = b;
        this.questStates[85] = b;
        this.questStates[86] = b;
        this.questStates[87] = b;
        this.questStates[88] = b;
        this.questStates[89] = b;
        this.questStates[90] = b;
        this.questStates[92] = b;
        this.questStates[93] = b;
        this.questStates[100] = b;
        this.questStates[101] = b;
        this.questStates[102] = b;
        this.questStates[103] = b;
        this.questStates[105] = b;
        this.questStates[106] = b;
        this.questStates[107] = b;
        this.questStates[108] = b;
        this.questStates[110] = b;
        this.questStates[111] = b;
        this.questStates[112] = b;
        this.questStates[113] = b;
        this.questStates[114] = b;
        this.questStates[120] = b;
        this.questStates[121] = b;
        this.questStates[122] = b;
        this.questStates[123] = b;
        this.questStates[124] = b;
        this.questStates[125] = b;
        this.questStates[126] = b;
        this.questStates[128] = b;
        this.questStates[129] = b;
        this.questStates[130] = b;
        this.questStates[135] = b;
        this.questStates[136] = b;
        this.questStates[137] = b;
        this.questStates[138] = b;
        this.questStates[139] = b;
        this.questStates[140] = b;
        this.questStates[141] = b;
        this.questStates[144] = b;
        this.questStates[145] = b;
        this.questStates[146] = b;
        this.questStates[147] = b;
        this.questStates[148] = b;
        this.questStates[151] = b;
        this.questStates[152] = b;
        this.questStates[153] = b;
        this.questStates[154] = b;
        this.questStates[155] = b;
        this.questStates[156] = b;
        this.questStates[157] = b;
        this.questStates[158] = b;
        this.questStates[159] = b;
        this.questStates[160] = b;
        this.questStates[161] = b;
        this.questStates[162] = b;
        this.questStates[163] = b;
        this.questStates[164] = b;
        this.questStates[165] = b;
        this.questStates[166] = b;
        this.questStates[167] = b;
        this.questStates[168] = b;
        this.questStates[169] = b;
        this.questStates[170] = b;
        this.questStates[171] = b;
        this.questStates[175] = b;
        this.questStates[176] = b;
        this.questStates[181] = b;
        this.questStates[182] = b;
        this.questStates[183] = b;
        this.questStates[184] = b;
        this.questStates[185] = b;
        this.questStates[186] = b;
        this.questStates[187] = b;
        this.questStates[188] = b;
        this.questStates[189] = b;
        this.questStates[190] = b;
        this.questStates[191] = b;
        this.questStates[192] = b;
        this.questStates[193] = b;
        this.questStates[194] = b;
        this.questStates[195] = b;
        this.questStates[196] = b;
        this.questStates[197] = b;
        this.questStates[198] = b;
        this.questStates[199] = b;
        // applyQuestRecords needs extraBytesB[offsetY] to be non-zero before a record is offered,
        // so these flags open those records from the start.
        b = (byte)1;
        this.extraBytesB[0] = b;
        this.extraBytesB[1] = b;
        this.extraBytesB[2] = b;
        this.extraBytesB[3] = b;
        this.extraBytesB[4] = b;
        this.extraBytesB[5] = b;
        this.extraBytesB[6] = b;
        this.extraBytesB[7] = b;
        this.extraBytesB[8] = b;
        this.extraBytesB[9] = b;
        this.extraBytesB[10] = b;
        this.extraBytesB[11] = b;
        this.extraBytesB[12] = b;
        this.extraBytesB[13] = b;
        this.extraBytesB[14] = b;
        this.extraBytesB[15] = b;
        this.extraBytesB[31] = b;
        this.extraBytesB[32] = b;
        // refreshQuestStates requires extraBytesC[wShapeCount] to be non-zero before it marks a
        // quest ready.
        this.extraBytesC[3] = b;
        this.extraBytesC[6] = b;
        this.extraBytesC[7] = b;
        this.extraBytesC[8] = b;
        this.extraBytesC[9] = b;
        this.extraBytesC[10] = b;
        this.extraBytesC[14] = b;
        this.extraBytesC[15] = b;
        this.extraBytesC[16] = b;
        seedA = 0L;
        frameTime = 0L;
        seed = 0L;
        // No quests are active after a reset.
        this.activeCount = 0;
    }

    /**
     * Fills the starting equipment list: eight items at animDefs 1, 3, 4, 9, 11, 18, 24 and 29,
     * and flagBytes counts for their categories 0 to 5, 8 and 9 plus the stack categories 13, 14,
     * 18 and 38 that loadDefaults fills.
     */
    private void initTables() {
        this.flagBytes[0] = 1;
        this.flagBytes[1] = 1;
        this.flagBytes[2] = 1;
        this.flagBytes[3] = 1;
        this.flagBytes[4] = 1;
        this.flagBytes[5] = 1;
        this.flagBytes[6] = 0;
        this.flagBytes[7] = 0;
        this.flagBytes[8] = 1;
        this.flagBytes[9] = 1;
        this.flagBytes[10] = 0;
        this.flagBytes[11] = 0;
        this.flagBytes[12] = 0;
        this.flagBytes[13] = 1;
        this.flagBytes[14] = 1;
        this.flagBytes[15] = 0;
        this.flagBytes[16] = 0;
        this.flagBytes[17] = 0;
        this.flagBytes[18] = 1;
        this.flagBytes[19] = 0;
        this.flagBytes[20] = 0;
        this.flagBytes[21] = 0;
        this.flagBytes[22] = 0;
        this.flagBytes[23] = 0;
        this.flagBytes[24] = 0;
        this.flagBytes[25] = 0;
        this.flagBytes[26] = 0;
        this.flagBytes[27] = 0;
        this.flagBytes[28] = 0;
        this.flagBytes[29] = 0;
        this.flagBytes[30] = 0;
        this.flagBytes[31] = 0;
        this.flagBytes[32] = 0;
        this.flagBytes[33] = 0;
        this.flagBytes[34] = 0;
        this.flagBytes[35] = 0;
        this.flagBytes[36] = 0;
        this.flagBytes[37] = 0;
        this.flagBytes[38] = 1;
        this.flagBytes[39] = 0;
        // Eight items held, so itemOrder[8] (17) is the index the next new item will take.
        this.bitCount = 8;
        // The first eight entries are exactly the eight filled animDefs; the rest form the free
        // list.
        this.itemOrder[0] = 24;
        this.itemOrder[1] = 1;
        this.itemOrder[2] = 29;
        this.itemOrder[3] = 3;
        this.itemOrder[4] = 18;
        this.itemOrder[5] = 11;
        this.itemOrder[6] = 9;
        this.itemOrder[7] = 4;
        this.itemOrder[8] = 17;
        this.itemOrder[9] = 12;
        this.itemOrder[10] = 20;
        this.itemOrder[11] = 0;
        this.itemOrder[12] = 10;
        this.itemOrder[13] = 22;
        this.itemOrder[14] = 25;
        this.itemOrder[15] = 31;
        this.itemOrder[16] = 14;
        this.itemOrder[17] = 16;
        this.itemOrder[18] = 7;
        this.itemOrder[19] = 30;
        this.itemOrder[20] = 26;
        this.itemOrder[21] = 28;
        this.itemOrder[22] = 27;
        this.itemOrder[23] = 8;
        this.itemOrder[24] = 15;
        this.itemOrder[25] = 32;
        this.itemOrder[26] = 2;
        this.itemOrder[27] = 19;
        this.itemOrder[28] = 21;
        this.itemOrder[29] = 5;
        this.itemOrder[30] = 13;
        this.itemOrder[31] = 23;
        this.itemOrder[32] = 6;
        // Item 1 has category 3, so in slot 3 its offsets[2] of 45 goes to statCurrent[5].
        this.animDefs[1].frameX = 3;
        this.animDefs[1].frameY = 0;
        this.animDefs[1].frameWidth = 2;
        this.animDefs[1].frameHeight = 36;
        this.animDefs[1].name = "狗皮笠";
        this.animDefs[1].offsets[0] = 0;
        this.animDefs[1].offsets[1] = 0;
        this.animDefs[1].offsets[2] = 45;
        this.animDefs[1].offsets[3] = 0;
        // 1 marks the item as worn; all eight starting items are worn by loadDefaults.
        this.animDefs[1].flags = 1;
        this.animDefs[1].codes[0] = -1;
        this.animDefs[1].codes[1] = -1;
        this.animDefs[1].codes[2] = -1;
        this.animDefs[1].widths[0] = 0;
        this.animDefs[1].widths[1] = 0;
        this.animDefs[1].widths[2] = 0;
        this.animDefs[1].mode = -1;
        this.animDefs[1].layer = -1;
        this.animDefs[1].hitX = 0;
        this.animDefs[1].hitY = 0;
        // 12 is the value executeCommand 10 restores.
        this.animDefs[1].hitW = 12;
        this.animDefs[1].hitH = 0;
        this.animDefs[1].anchorX = 0;
        this.animDefs[1].anchorY = 0;
        this.animDefs[1].stepX = 0;
        this.animDefs[1].stepY = 0;
        // executeCommand 11 and 12 lower this value with a floor of 1.
        this.animDefs[1].speed = 2;
        this.animDefs[1].damage = 0;
        // Category 5 goes through addStats: offsets 1 and 3 add 15 to groups 1 and 3.
        this.animDefs[3].frameX = 5;
        this.animDefs[3].frameY = 0;
        this.animDefs[3].frameWidth = 2;
        this.animDefs[3].frameHeight = 42;
        this.animDefs[3].name = "金玉首饰";
        this.animDefs[3].offsets[0] = 0;
        this.animDefs[3].offsets[1] = 15;
        this.animDefs[3].offsets[2] = 0;
        this.animDefs[3].offsets[3] = 15;
        this.animDefs[3].flags = 1;
        this.animDefs[3].codes[0] = -1;
        this.animDefs[3].codes[1] = -1;
        this.animDefs[3].codes[2] = -1;
        this.animDefs[3].widths[0] = 0;
        this.animDefs[3].widths[1] = 0;
        this.animDefs[3].widths[2] = 0;
        this.animDefs[3].mode = -1;
        this.animDefs[3].layer = -1;
        this.animDefs[3].hitX = 0;
        this.animDefs[3].hitY = 0;
        this.animDefs[3].hitW = 12;
        this.animDefs[3].hitH = 0;
        this.animDefs[3].anchorX = 0;
        this.animDefs[3].anchorY = 0;
        this.animDefs[3].stepX = 0;
        this.animDefs[3].stepY = 0;
        this.animDefs[3].speed = 2;
        this.animDefs[3].damage = 0;
        // Category 0 is weapon bank 0; its offsets[0] of 100 goes straight to statCurrent[4].
        this.animDefs[4].frameX = 0;
        this.animDefs[4].frameY = 0;
        this.animDefs[4].frameWidth = 3;
        this.animDefs[4].frameHeight = 45;
        this.animDefs[4].name = "轻金爪";
        this.animDefs[4].offsets[0] = 100;
        this.animDefs[4].offsets[1] = 0;
        this.animDefs[4].offsets[2] = 0;
        this.animDefs[4].offsets[3] = 0;
        this.animDefs[4].flags = 1;
        this.animDefs[4].codes[0] = -1;
        this.animDefs[4].codes[1] = -1;
        this.animDefs[4].codes[2] = -1;
        this.animDefs[4].widths[0] = 0;
        this.animDefs[4].widths[1] = 0;
        this.animDefs[4].widths[2] = 0;
        this.animDefs[4].mode = -1;
        this.animDefs[4].layer = -1;
        this.animDefs[4].hitX = 0;
        this.animDefs[4].hitY = 0;
        this.animDefs[4].hitW = 12;
        this.animDefs[4].hitH = 0;
        this.animDefs[4].anchorX = 0;
        this.animDefs[4].anchorY = 0;
        this.animDefs[4].stepX = 0;
        this.animDefs[4].stepY = 0;
        this.animDefs[4].speed = 3;
        this.animDefs[4].damage = 0;
        // Category 1 is weapon bank 1; offsets[1] of 50 goes to statCurrent[8].
        this.animDefs[9].frameX = 1;
        this.animDefs[9].frameY = 0;
        this.animDefs[9].frameWidth = 3;
        this.animDefs[9].frameHeight = 48;
        this.animDefs[9].name = "轻金暗器";
        this.animDefs[9].offsets[0] = 0;
        this.animDefs[9].offsets[1] = 50;
        this.animDefs[9].offsets[2] = 0;
        this.animDefs[9].offsets[3] = 0;
        this.animDefs[9].flags = 1;
        this.animDefs[9].codes[0] = -1;
        this.animDefs[9].codes[1] = -1;
        this.animDefs[9].codes[2] = -1;
        this.animDefs[9].widths[0] = 0;
        this.animDefs[9].widths[1] = 0;
        this.animDefs[9].widths[2] = 0;
        this.animDefs[9].mode = -1;
        this.animDefs[9].layer = -1;
        this.animDefs[9].hitX = 0;
        this.animDefs[9].hitY = 0;
        this.animDefs[9].hitW = 12;
        this.animDefs[9].hitH = 0;
        this.animDefs[9].anchorX = 0;
        this.animDefs[9].anchorY = 0;
        this.animDefs[9].stepX = 0;
        this.animDefs[9].stepY = 0;
        this.animDefs[9].speed = 3;
        this.animDefs[9].damage = 0;
        this.animDefs[11].frameX = 4;
        this.animDefs[11].frameY = 0;
        this.animDefs[11].frameWidth = 2;
        this.animDefs[11].frameHeight = 39;
        this.animDefs[11].name = "紫红指环";
        this.animDefs[11].offsets[0] = 15;
        this.animDefs[11].offsets[1] = 0;
        this.animDefs[11].offsets[2] = 15;
        this.animDefs[11].offsets[3] = 0;
        this.animDefs[11].flags = 1;
        this.animDefs[11].codes[0] = -1;
        this.animDefs[11].codes[1] = -1;
        this.animDefs[11].codes[2] = -1;
        this.animDefs[11].widths[0] = 0;
        this.animDefs[11].widths[1] = 0;
        this.animDefs[11].widths[2] = 0;
        this.animDefs[11].mode = -1;
        this.animDefs[11].layer = -1;
        this.animDefs[11].hitX = 0;
        this.animDefs[11].hitY = 0;
        this.animDefs[11].hitW = 12;
        this.animDefs[11].hitH = 0;
        this.animDefs[11].anchorX = 0;
        this.animDefs[11].anchorY = 0;
        this.animDefs[11].stepX = 0;
        this.animDefs[11].stepY = 0;
        this.animDefs[11].speed = 2;
        this.animDefs[11].damage = 0;
        // Category 9 adds no stats; applyAction's type 2 raises its hitY toward 100.
        this.animDefs[18].frameX = 9;
        this.animDefs[18].frameY = 0;
        this.animDefs[18].frameWidth = 0;
        this.animDefs[18].frameHeight = 1;
        this.animDefs[18].name = "封印箱";
        this.animDefs[18].offsets[0] = 0;
        this.animDefs[18].offsets[1] = 0;
        this.animDefs[18].offsets[2] = 0;
        this.animDefs[18].offsets[3] = 0;
        this.animDefs[18].flags = 1;
        this.animDefs[18].codes[0] = -1;
        this.animDefs[18].codes[1] = -1;
        this.animDefs[18].codes[2] = -1;
        this.animDefs[18].widths[0] = 0;
        this.animDefs[18].widths[1] = 0;
        this.animDefs[18].widths[2] = 0;
        this.animDefs[18].mode = -1;
        this.animDefs[18].layer = -1;
        this.animDefs[18].hitX = 0;
        this.animDefs[18].hitY = 0;
        this.animDefs[18].hitW = 12;
        this.animDefs[18].hitH = 0;
        this.animDefs[18].anchorX = 0;
        this.animDefs[18].anchorY = 0;
        this.animDefs[18].stepX = 0;
        this.animDefs[18].stepY = 0;
        this.animDefs[18].speed = 0;
        this.animDefs[18].damage = 0;
        // Category 8 loads the companion; frameWidth 0 picks resource 25601 in showSprite.
        this.animDefs[24].frameX = 8;
        this.animDefs[24].frameY = 0;
        this.animDefs[24].frameWidth = 0;
        this.animDefs[24].frameHeight = 1;
        this.animDefs[24].name = "朱雀";
        this.animDefs[24].offsets[0] = 0;
        this.animDefs[24].offsets[1] = 20;
        this.animDefs[24].offsets[2] = 0;
        this.animDefs[24].offsets[3] = 0;
        this.animDefs[24].flags = 1;
        this.animDefs[24].codes[0] = -1;
        this.animDefs[24].codes[1] = -1;
        this.animDefs[24].codes[2] = -1;
        this.animDefs[24].widths[0] = 0;
        this.animDefs[24].widths[1] = 0;
        this.animDefs[24].widths[2] = 0;
        this.animDefs[24].mode = -1;
        this.animDefs[24].layer = -1;
        this.animDefs[24].hitX = 0;
        this.animDefs[24].hitY = 0;
        this.animDefs[24].hitW = 12;
        this.animDefs[24].hitH = 0;
        this.animDefs[24].anchorX = 0;
        this.animDefs[24].anchorY = 0;
        this.animDefs[24].stepX = 0;
        this.animDefs[24].stepY = 0;
        this.animDefs[24].speed = 0;
        this.animDefs[24].damage = 0;
        // Category 2 adds offsets[2], 100, to statCurrent[5].
        this.animDefs[29].frameX = 2;
        this.animDefs[29].frameY = 0;
        this.animDefs[29].frameWidth = 3;
        this.animDefs[29].frameHeight = 45;
        this.animDefs[29].name = "银丝服";
        this.animDefs[29].offsets[0] = 0;
        this.animDefs[29].offsets[1] = 0;
        this.animDefs[29].offsets[2] = 100;
        this.animDefs[29].offsets[3] = 0;
        this.animDefs[29].flags = 1;
        this.animDefs[29].codes[0] = -1;
        this.animDefs[29].codes[1] = -1;
        this.animDefs[29].codes[2] = -1;
        this.animDefs[29].widths[0] = 0;
        this.animDefs[29].widths[1] = 0;
        this.animDefs[29].widths[2] = 0;
        this.animDefs[29].mode = -1;
        this.animDefs[29].layer = -1;
        this.animDefs[29].hitX = 0;
        this.animDefs[29].hitY = 0;
        this.animDefs[29].hitW = 12;
        this.animDefs[29].hitH = 0;
        this.animDefs[29].anchorX = 0;
        this.animDefs[29].anchorY = 0;
        this.animDefs[29].stepX = 0;
        this.animDefs[29].stepY = 0;
        this.animDefs[29].speed = 3;
        this.animDefs[29].damage = 0;
    }

    /* Game state: unit and equipment tables, loading of equipment frame banks and release of loaded resources. */
    private void loadDefaults() {
    	// The first three enemyStats entries, 0, 1 and 9, are the three filled records below; the
    	// rest are the free list.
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
    	// Ten of category 13 in quick slot 3, matching slots[3] with frameY 0.
    	enemyRecords[0].left = 13;
    	enemyRecords[0].top = 0;
    	enemyRecords[0].right = 10;
    	enemyRecords[0].bottom = 0;
    	enemyRecords[0].alpha = 3;
    	enemyRecords[0].flags = 0;
    	// Ten of category 14 in quick slot 4, matching slots[4] with frameY 1.
    	enemyRecords[1].left = 14;
    	enemyRecords[1].top = 0;
    	enemyRecords[1].right = 10;
    	enemyRecords[1].bottom = 6;
    	enemyRecords[1].alpha = 4;
    	enemyRecords[1].flags = 0;
    	// Two of category 18 with stack key 16 and no quick slot.
    	enemyRecords[9].left = 18;
    	enemyRecords[9].top = 0;
    	enemyRecords[9].right = 2;
    	enemyRecords[9].bottom = 16;
    	enemyRecords[9].alpha = -1;
    	enemyRecords[9].flags = 0;
    	partyCount = 0;
    	// One armor stack: category 38, subtype 2, count 1, key 289.
    	armorCount = 1;
    	armors[0].left = 38;
    	armors[0].top = 2;
    	armors[0].right = 1;
    	armors[0].bottom = 289;
    	armors[0].alpha = -1;
    	armors[0].flags = 2;
    	// stackIndex maps a record's slot to its record index, and -1 means unused. Slots 0, 6 and
    	// 16 are enemyRecords 0, 1 and 9. Slot 289 is armors[0].
    	for (int i = 0; i < 340; ++i) {
    		stackIndex[i] = -1;
    	}

    	stackIndex[0] = 0;
    	stackIndex[6] = 1;
    	stackIndex[16] = 9;
    	stackIndex[289] = 0;

    	// No quest item is tracked at the start.
    	for (int i = 0; i < 3; ++i) {
    		for (int col = 0; col < 28; ++col) {
    			itemCounts[i][col] = -1;
    			itemDurability[i][col] = -1;
    		}
    	}
    	System.out.println("sssssssssssssssssssssssssssssssssssssssssssssss");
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
        
        // Row counts: row 0 holds units 0 and 3, row 1 units 6, 7 and 9, row 8 six units, matching
        // skillData below.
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
        // Slot value 7 makes this skill queue a timed stat effect when its animation ends:
        // statCurrent[37] gains 10 and loses it again after 150 ticks.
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
        // Unit 7 deals a fixed damage value here until initUnit recomputes it.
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

    	// No recipes are known at the start.
    	for (int i = 0; i < 64; ++i) {
    		knownRecipes[i] = 0;
    	}

    	// Each worn item sits in the slot equal to its category: item 4 (category 0) in slot 0,
    	// item 9 (category 1) in slot 1, and so on.
    	equipIds[0] = 4;
    	equipIds[1] = 9;
    	equipIds[2] = 29;
    	equipIds[3] = 1;
    	equipIds[4] = 11;
    	equipIds[5] = 3;
    	equipIds[6] = -1;
    	equipIds[7] = -1;
    	equipIds[8] = 24;
    	equipIds[9] = 18;
    	equipIds[10] = -1;
    	equipIds[11] = -1;
    	equipIds[12] = -1;
    	costumeIds[0] = 10000;
    	costumeIds[1] = 10100;
    	costumeIds[2] = 10200;
    	costumeIds[3] = 10300;
    	costumeIds[4] = 10400;
    	costumeIds[5] = 10500;
    	costumeIds[6] = 10600;
    	costumeIds[7] = 10700;
    	costumeIds[8] = 10800;
    	costumeIds[9] = 25000;
    	// Skill slots 0 to 2 hold units 9, 6 and 7. flipMode follows assignSlot's 28 + 2 * unit:
    	// unit 9 gives 46, and rotation is the unit's def, 4.
    	slots[0].tileId = 0;
    	slots[0].frameX = 1;
    	slots[0].frameY = 9;
    	slots[0].flipMode = 46;
    	slots[0].rotation = 4;
    	slots[0].alpha = 1;
    	// Overwritten with the unit's level value by initResources right after this method.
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
	 * Frees every loaded resource and drops most tables. initResources must run again before
	 * update or drawing, since these fields are null afterwards.
	 */
	final void releaseAll() {
		if (animData != null) {
			MapRenderer.releaseTiles(animData, animFrames);
			// Only the playback state is dropped; animData itself stays referenced.
			activeSprite = null;
		}

		if (tileData2[0] != null) {			
			MapRenderer.releaseTiles(tileData2[0], bankImages[0]);
		}

		if (tileData2[1] != null) {
			MapRenderer.releaseTiles(tileData2[1], bankImages[1]);
		}

		// The hit slot pool is emptied here; initResources builds new entries.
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

		labelA = null;
		hintText = null;
		if (headerBytes != null) {
			headerBytes = null;
		}

		if (cacheBytesA != null) {
			cacheBytesA = null;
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

		if (frameTable != null) {
			frameTable = null;
		}

		// stateBuffers entries are only reported, not released.
		for (int i = 0; i < 8; ++i) {
			if (stateBuffers[i] != null) {
				System.out.println(new StringBuffer("ppStringDefile[").append(i).append("]==").append(stateBuffers[i]).toString());
			}
		}

		if (textBytes != null) {
			textBytes = null;
		}

		// Releases skill slot graphics and empties the skill animation pool.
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

		if (extraTable != null) {
			extraTable = null;
		}

		if (scriptBytes != null) {
			scriptBytes = null;
		}

		if(statsTable != null) {
			statsTable = null;
		}

		if (backgroundTile != null) {
			ImageLoader.clearImage2(backgroundTile);
		}

		if (iconTile != null) {
			ImageLoader.clearImage2(iconTile);
		}

		if (digitImage != null) {
			ImageLoader.clearImage(digitImage);
		}

		if (tileData != null) {
			MapRenderer.releaseTiles(tileData, tileImages);
		}

		if (mapTileBytes != null) {
			MapRenderer.releaseTiles(mapTileBytes, mapTileImages);
		}

		if (iconBytes != null) {
			MapRenderer.releaseTiles(iconBytes, iconImages);
		}

		if (boardData != null) {
			MapRenderer.releaseTiles(boardData, boards);
		}

		if (cellDef != null) {
			ImageLoader.clearImage(cellDef);
		}

		// Releases the companion resource if one is loaded.
		this.hideSprite();
		// reset writes into questStates, extraBytesB and extraBytesC, so it throws until
		// initResources allocates them again.
		seenFlags = null;
		questStates = null;
		extraBytesB = null;
		extraBytesC = null;
		knownRecipes = null;
	}

	/**
	 * Empties the hit, skill animation and effects3 pools without freeing anything; pool entries
	 * stay allocated for reuse.
	 */
	final void clearCounters() {
		buffCount = 0;
		actionCount = 0;
		// Keeps bits 2, 4 and 8 of flags and clears bit 1 and the menu bit 16.
		flags = (byte)(flags & 14);
		menu.effectcolumn = 0;
		extraEffect.effectcolumn = 0;
		effectCount3 = 0;
		pendingCount = -1;
		effectIndex2 = -1;
	}

	/**
	 * Loads weapon bank 0 or 1 with a variant index; negative indices fall back to 0.
	 */
	final void loadBank(int bank, int value) {
		int index = value;
		SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[4]);
		if (value < 0) {
			index = 0;
		}

		// The old bank is released first so only one resource per bank stays loaded.
		if (tileData2[bank] != null) {
			MapRenderer.releaseTiles(tileData2[bank], bankImages[bank]);
			bankImages[bank] = null;
			tileData2[bank] = null;
		}

		// Combat reads this index later to pick damage rows for the bank.
		pairBuffer[bank] = (byte)index;
		// Example: bank 1 with index 3 loads 25010 + 10 + 3 = 25023.
		tileData2[bank] = ImageLoader.loadResourceBytes(25010 + bank * 10 + index);
		bankImages[bank] = MapRenderer.loadTileArray(tileData2[bank]);
	}

	/**
	 * Reloads the graphics for one equipment slot after equipIds[slot] changes. While an event item
	 * is in equipIds[10], slots below 8 load no frame sets, and only slots 0 and 1 refresh their
	 * bank.
	 */
	final void refreshSlot(int slot) {
		int frameOffset = 0;
		if (slot < 8 && equipIds[10] >= 0) {
			if (slot == 0 || slot == 1) {
				// With an event item worn, only the weapon bank is refreshed, from the item's
				// stepX or 0.
				this.loadBank(slot, equipIds[slot] >= 0 ? animDefs[equipIds[slot]].stepX : 0);
			}
		} else {
			// An equipped item shifts its resource id by frameWidth + 1, so offset 0 stays the
			// bare base resource. For example, costumeIds[3] = 10300 with frameWidth 4 gives 10305.
			if (equipIds[slot] >= 0) {
				frameOffset = animDefs[equipIds[slot]].frameWidth + 1;
			}

			SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[0]);
			switch(slot) {
			case 0:
			case 1:
				short bankValue;
				if (equipIds[slot] >= 0) {
					bankValue = animDefs[equipIds[slot]].stepX;
					SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[5]);
					// hitY runs up to 100, so the overlay offset runs up to 20: hitY 45 gives 9.
					int offset = animDefs[equipIds[slot]].hitY / 5;
					// The overlay frame set of slot 0 or 1 lives at index slot + 7.
					ImageLoader.instance.loadFrameSet(animFrames, slot + 7, costumeIds[7] + offset);
				} else {
					bankValue = 0;
					SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[5]);
					ImageLoader.instance.loadFrameSet(animFrames, slot + 7, costumeIds[7]);
				}

				SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[0]);
				ImageLoader.instance.loadFrameSet(animFrames, slot, costumeIds[slot] + frameOffset);
				// The bank must follow the frame sets, since it switches palette on its own.
				this.loadBank(slot, bankValue);
				break;
			case 2:
				int frameId;
				if (equipIds[slot] >= 0) {
					frameId = costumeIds[2] + frameOffset;
				} else {
					// An empty slot 2 uses the base at costumeIds[8], not costumeIds[2] with no offset.
					frameId = costumeIds[8];
				}

				ImageLoader.instance.loadFrameSet(animFrames, 2, frameId);
				break;
			case 3:
				ImageLoader.instance.loadFrameSet(animFrames, slot, costumeIds[slot] + frameOffset);
				break;
			case 4:
			case 5:
			default:
				break;
			case 6:
			case 7:
				// Slots 6 and 7 map to body sets 4 and 5; wearing one loads its set with the
				// offset and resets the other set, 9 minus it, to its base.
				int side = slot - 6;
				int[] targets = new int[]{4, 5};
				if (equipIds[slot] >= 0) {
					ImageLoader.instance.loadFrameSet(animFrames, targets[side], costumeIds[targets[side]] + frameOffset);
					ImageLoader.instance.loadFrameSet(animFrames, 9 - targets[side], costumeIds[9 - targets[side]]);
				} else {
					ImageLoader.instance.loadFrameSet(animFrames, targets[side], costumeIds[targets[side]]);
				}
				break;
			case 8:
				if (equipIds[8] >= 0) {
					this.showSprite();
				} else {
					// Emptying slot 8 removes the companion.
					this.hideSprite();
				}
				break;
			case 10:
				if (animData != null) {
					// The old hero animation is freed before a new one replaces it.
					MapRenderer.releaseTiles(animData, animFrames);
				}

				System.out.println(new StringBuffer("nEquipmentAttach[ITEM_EVENT]==================]").append(equipIds[10]).toString());
				// An event item loads a tile array from costumeIds[9] + offset. Without one, the base
				// 25000 is built as a tile set instead.
				if (equipIds[10] >= 0) {
					animData = ImageLoader.loadResourceBytes(costumeIds[9] + frameOffset);
					animFrames = MapRenderer.loadTileArray(animData);
				} else {
					animData = ImageLoader.loadResourceBytes(costumeIds[9]);
					animFrames = MapRenderer.buildTileSet(animData);
				}

				// Restores playback state from the new data so the current animation carries on.
				MapRenderer.loadPreviousFrame(animData, activeSprite);
				MapRenderer.applyRecord(animData, activeSprite);
			}

			// Palette 2 is left current for callers.
			SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[2]);
		}
	}

	final void sendCommand(int code, int value) {
		// Only value is used; the result is stored in costumeIds[6] and frame set 6 is reloaded
		// from it.
		SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[0]);
		// value + 10600 must fit in a short, as it is stored in costumeIds[6].
		costumeIds[6] = (short) (value + 10600);
		ImageLoader.instance.loadFrameSet(animFrames, 6, costumeIds[6]);
	}

	/**
	 * Maps a key code to a hero action. Codes -4/54 and -3/52 walk right and left, -1/50 jumps, 49
	 * and 51 jump left and right, -5/53 attack, -7 swaps weapon sets, 42, 48 and 55 use skill
	 * slots 1, 2 and 0, and 57 and 35 use the consumables in slots 3 and 4.
	 */
	final void handleKey(int key) {
		int mapped = key;

		// swapped left/right controls
		if (statCurrent[76] > 0) {
			// With statCurrent[76] above 0, left and right keys and the two diagonal jump keys
			// trade places.
			if (key == -3 || key == 52) {
				mapped = -4;
			} else if (key == -4 || key == 54) {
				mapped = -3;
			} else if (key == 49) {
				mapped = 51;
			} else if (key == 51) {
				mapped = 49;
			}
		}
		// While an attack runs and GameMode.coinCount holds one of the attack key codes, a press
		// only queues a chained attack for advanceAnimation.
		if (GameMode.coinCount == -5 || GameMode.coinCount == 53) {
			if (active) {
				dirty2 = true;

				return;
			}
		}
		// Busy actions ignore input, and lastAction is left unchanged.
		if (busy) {
			return;
		}
		// a repeated key within a short interval counts as a double press
		int timing = GameMode.tickCount - lastTime > 4L ? 100 : mapped;
		lastTime = GameMode.tickCount;
		switch (mapped) {
		case -7:
			// Without a pending object, the key swaps weapon sets: coinCount goes 0 to 100 to 0,
			// and flags ^ 6 swaps bits 2 and 4 with it.
			if (pendingCount == -1) {
				coinCount += 100;
				coinCount %= 200;
				flags ^= 6;
				break;
			}
			// With a pending object and the hero idle, it starts the attribute change state 13 and
			// action 28.
			if (mode2 == 0) {
				if (registerState(13, 0)) {
					startAction(28, true);
				}
			}
			break;
		case -5:
		case 53:
			// The 100 set costs 3 of statCurrent[18] per attack and the 0 set is free; both start at
			// 16, or 20 from mode 4.
			if (coinCount == 100 && equipIds[1] >= 0) {
				if (statCurrent[18] > 2) {
					statCurrent[18] -= 3;
					if (mode2 == 4) {
						startAction(20, false);
					} else {
						startAction(16, false);
					}
				}
			} else if (coinCount == 0 && equipIds[0] >= 0) {
				if (mode2 == 4) {
					startAction(20, false);
				} else {
					startAction(16, false);
				}
			}
			break;
		case -4:
		case 54:
			// Walking right: scroll direction 0 and facing 0.
			attackPhase = 0;
			facing = 0;
			if (timing == lastAction) {
				// Run speed is twice statCurrent[74] plus statCurrent[51]; with 3 and 1 that is 7.
				// advanceAnimation compares scrollSpeed with this same sum to resume running.
				GameMap.instance.setSpeed((statCurrent[74] * 2) + statCurrent[51]);
				startAction(4, true);
			} else {
				GameMap.instance.setSpeed(statCurrent[74]);
				startAction(2, true);
			}
			break;
		case -3:
		case 52:
			attackPhase = 1;
			facing = 1;

			if (timing == lastAction) {
				GameMap.instance.setSpeed((statCurrent[74] * 2) + statCurrent[51]);
				startAction(4, true);
			} else {
				GameMap.instance.setSpeed(statCurrent[74]);
				startAction(2, true);
			}
			break;
		case -1:
		case 50:
			if (mode2 == 12) {
				return;
			}
			// Jumps only from the ground. canMove starts the rise in advanceScroll, and action 6
			// is the jump animation.
			if (dirty) {
				dirty = false;
				slopeHit = false;
				canMove = true;
				startAction(6, true);
			}
			break;

		case 49:
			if (mode2 == 12) {
				return;
			}
			if (dirty) {
				// Turns left, restarts the current action so it shows the new facing, keeps the
				// running speed if the hero was running, then jumps.
				attackPhase = 1;
				facing = 1;
				startAction(mode2, true);
				if (mode2 == 4) {
					GameMap.instance.setSpeed((statCurrent[74] * 2) + statCurrent[51]);
				} else {
					GameMap.instance.setSpeed(statCurrent[74]);
				}
				dirty = false;
				slopeHit = false;
				canMove = true;
				startAction(6, true);
			}
			break;
		case 51:
			if (mode2 == 12) {
				return;
			}
			if (dirty) {
				attackPhase = 0;
				facing = 0;
				startAction(mode2, true);
				if (mode2 == 4) {
					GameMap.instance.setSpeed((statCurrent[74] * 2) + statCurrent[51]);
				} else {
					GameMap.instance.setSpeed(statCurrent[74]);
				}
				dirty = false;
				slopeHit = false;
				canMove = true;
				startAction(6, true);
			}
			break;
		case 42:
			if (slots[1].tileId == 0) {
				// activateSlot returns 0 only when the skill was paid for; the hero then stops and
				// plays the slot's action.
				if (activateSlot(1) == 0) {
					attackPhase = 4;
					startAction(slots[1].flipMode, false);
				}
			}
			break;
		case 48:
			if (slots[2].tileId == 0) {
				if (activateSlot(2) == 0) {
					attackPhase = 4;
					startAction(slots[2].flipMode, false);
				}
			}
			break;
		case 55:
			if (slots[0].tileId == 0) {
				if (activateSlot(0) == 0) {
					attackPhase = 4;
					startAction(slots[0].flipMode, false);
				}
			}
			break;
		case 57:
			if (slots[3].tileId == 1) {
				FrameRect rect = enemyRecords[slots[3].frameY];
				// A category 21 stack cannot be used while StageRunner is loaded.
				if (rect.left == 21 && StageRunner.loaded) {
					break;
				}
				// One item is removed from the stack first, then its effect runs.
				this.removeItemEntry(slots[3].frameY, rect.left, rect.top, 1);
				this.useItem(rect.left, rect.top);
				if (StateScript.nextMode > 0) {
					// A mode requested by the item's script is handed on to PlayMode.
					PlayMode.pendingMode = StateScript.nextMode;
					StateScript.nextMode = 0;
				}
			}
			break;
		case 35:
			if (slots[4].tileId == 1) {
				FrameRect rect = enemyRecords[slots[4].frameY];
				if (rect.left == 21 && StageRunner.loaded) {
					break;
				}
				this.removeItemEntry(slots[4].frameY, rect.left, rect.top, 1);
				this.useItem(rect.left, rect.top);
				if (StateScript.nextMode > 0) {
					PlayMode.pendingMode = StateScript.nextMode;
					StateScript.nextMode = 0;
				}
			}
			break;
		}
		// Recorded for every key that reaches this point, so any other key in between breaks a
		// quick double press.
		lastAction = mapped;
	}

	/**
	 * Handles held-key follow-ups: a finished walk returns to idle, and a held down key crouches
	 * after 2 ticks or triggers action 10 before that.
	 */
	final void checkIdle() {
		// Action 2 is walking; with no fresh key it drops back to idle.
		if (mode2 == 2) {
			attackPhase = 4;
			startAction(0, true);
		}
		// GameMode.coinCount holds the held key; -2 and 56 are the codes checked here.
		if (GameMode.coinCount == -2 || GameMode.coinCount == 56) {
			if (GameMode.tickCount - lastTime > 2) {
				// Action 8 needs the hero on the ground, not busy and not falling.
				if (dirty && (busy == false) && mode2 != 12) {
					startAction(8, false);
				}

			} else {
				if (dirty) {
					if (!slopeHit) {
						// Action 10 is skipped when the hero stands on a steep cell or is falling.
						if (mode2 != 12) {
							startAction(10, false);
						}
					}
				}
			}
		}
	}

	/**
	 * Runs one frame of hero logic in a fixed order: vertical movement, animation, horizontal
	 * movement using the attackPhase the animation just set, skill animations, the timed effect
	 * queue, item effects, and finally the hit box.
	 */
	final void update() {
		// Nothing advances while the loading thread works.
		if (LoadingThread.running) {
			return;
		}
		advanceScroll();
		advanceAnimation();

		// The map's scroll amount is replaced by the distance actually moved, which can be shorter
		// near walls.
		GameMap.instance.scrollAmount = scrollHorizontal(attackPhase);

		updateEffects2();

		// Each live entry's delay counts frames. Actions 6 and 8 fire every time delay reaches
		// GameMode.nextPhase, action 7 once when delay reaches duration.
		for (int i = 0; i < effectCount; ++i) {
			int j = effectOrder[i];
			// Removed entries are followed by i-- and continue, so the same index is read again
			// and the removed entry skips its draw code and delay increment.
			switch (effectQueue[j].action) {
			case 6:
				// Fires when delay reaches GameMode.nextPhase; setting delay to -1 lets the
				// increment below restart it at 0.
				if (effectQueue[j].delay == GameMode.nextPhase) {
					if (effectQueue[j].kind == -1) {
						// 更新属性
						statCurrent[effectQueue[j].stat] += statCurrent[effectQueue[j].amount];
						statCurrent[effectQueue[j].stat + 2] += statCurrent[effectQueue[j].stat] / 10;
						statCurrent[effectQueue[j].stat] %= 10;
					} else if (effectQueue[j].kind == 2) {
						// Kind 2 drains a stat each period and ends when the stat can no longer
						// pay or the guard state has dropped.
						if (statCurrent[effectQueue[j].stat] < effectQueue[j].amount
								|| state == 0) {
							// Clears the guard bit 8 and stops the tint before ending the guard.
							flags &= (1 << 3) ^ -1;
							state = 0;
							costs[1] = 0;
							// Type 1 is sent over the whole map.
							MonsterManager.instance.applySkill(1, 0, 0,
									GameMap.instance.pixelWidth,
									GameMap.instance.pixelHeight, 0);
							effectCount = removeAndSwap(i, effectCount,
									effectOrder);
							i--;
							continue;
						} else {
							// While the guard holds, each period refills statCurrent[17] and [18]
							// by statCurrent[54] and [55].
							state = 1;
							statCurrent[17] += statCurrent[54];
							statCurrent[18] += statCurrent[55];
							// Cost per period is amount minus statCurrent[41]; amount 10 with
							// statCurrent[41] at 3 takes 7.
							statCurrent[effectQueue[j].stat] -= effectQueue[j].amount
									- statCurrent[41];

						}
					}
					// The increment below turns -1 into 0, so the period is nextPhase + 1 frames:
					// 21 with nextPhase 20.
					effectQueue[j].delay = -1;
				}
				break;
			case 7:
				// Action 7 fires once when delay reaches duration, then leaves the queue.
				if (effectQueue[j].duration == effectQueue[j].delay) {
					if (effectQueue[j].kind == 5) {
						if (menu.effectcolumn == 1) {
							// Kind 5 ends the looping menu effect by playing its closing animation
							// 10.
							DrawState drawState = effects[menu.baserow];
							menu.effectcolumn = 0;
							flags &= (1 << 4) ^ -1;
							MapRenderer.initAnimation(drawState.pixelData,
									drawState.tileMap, 10, false);
							MapRenderer.applyRecord(drawState.pixelData,
									drawState.tileMap);

						}
					} else if (effectQueue[j].kind == 11) {
						if (extraEffect.effectcolumn == 1) {
							// Kind 11 ends the extra effect with closing animation 6 or 7, by the
							// low bit of its t.
							DrawState drawState = effects[extraEffect.baserow];
							extraEffect.effectcolumn = 0;
							MapRenderer.initAnimation(drawState.pixelData,
									drawState.tileMap,
									6 + (extraEffect.t & 1), false);
							MapRenderer.applyRecord(drawState.pixelData,
									drawState.tileMap);

						}
					} else if (effectQueue[j].kind == 13) {
						// Kind 13 completes the attribute change: input is allowed again, the
						// progress bar ends and the pending object's action runs.
						busy = false;
						activeStateId = -1;
						mask &= (1 << 2) ^ -1;
						if (pendingCount >= 0) {
							ActorState actor = GameMap.instance.objects[pendingCount];
							startAction(0, true);
							// Objects with velY above 16 are recorded as seen, with their id
							// offset by 17.
							if (actor.velY > 0x10) {
								GameMap.updateSeenFlag(
										GameMap.instance.cellX,
										GameMap.instance.cellIndex,
										GameMap.instance.cellY, actor.id
												- 0x11, 4);
							}
							applyAction(actor.aiState);
							MapRenderer.initAnimation(
									GameMap.instance.imageData[actor.id],
									actor.sprite, 4 + actor.posX, false);
							pendingCount = -1;
						}

					} else {
						// Other kinds undo a stat boost that updateEffects2 applied when the skill
						// started.
						statCurrent[effectQueue[j].stat] -= effectQueue[j].amount;
						if (mode2 == 4) {
							// Running speed depends on statCurrent[51], which the boost may have
							// changed.
							GameMap.instance
									.setSpeed((statCurrent[74] * 2) + statCurrent[51]);
						}
					}
					effectCount = removeAndSwap(i, effectCount, effectOrder);
					i--;
					continue;
				}
				break;
			case 8:
				switch (effectQueue[j].kind) {
				case 14:
				case 15:
				case 16:
				case 19:
					// Status states flash between the two colours in delays every frame.
					tintColor = delays[GameMode.tickCount & 1];
					mode = 1;
					costs[1] = 11;
					if (effectQueue[j].duration == effectQueue[j].delay) {
						// On expiry the stat is set back to the value saved in amount.
						statCurrent[effectQueue[j].stat] = effectQueue[j].amount;
						costs[1] = 0;
						if (mode2 == 4) {
							GameMap.instance
									.setSpeed((statCurrent[74] * 2) + statCurrent[51]);
						}
						effectCount = removeAndSwap(i, effectCount, effectOrder);
						i--;
						continue;
					}
					break;
				case 17:
				case 18:
					tintColor = delays[GameMode.tickCount & 1];
					mode = 1;
					costs[1] = 11;
					if (effectQueue[j].delay == GameMode.nextPhase) {
						// Kinds 17 and 18 take amount off the stat each period and show it as
						// damage text.
						statCurrent[effectQueue[j].stat] -= effectQueue[j].amount;
						MonsterManager.instance.addDamageText(
								effectQueue[j].amount, 2, count, bounds.top);
						effectQueue[j].delay = -1;
						effectQueue[j].duration -= GameMode.nextPhase;
						if (statCurrent[effectQueue[j].stat] <= 0) {
							// These states never take the stat below 1.
							statCurrent[effectQueue[j].stat] = 1;
						}

						// They end once their time is used up or the stat falls below 2.
						if (effectQueue[j].duration <= 0
								|| (statCurrent[effectQueue[j].stat] < 2)) {

							costs[1] = 0;
							effectCount = removeAndSwap(i, effectCount,
									effectOrder);
							i--;
							continue;
						}
					}
					break;
				}
				break;
			}
			if (effectQueue[j].drawCode >= 0) {
				// Each live effect may queue one HUD icon per frame.
				drawQueue[drawCount++] = effectQueue[j].drawCode;
			}
			effectQueue[j].delay++;
		}

		clampStat(17, 0);
		clampStat(18, 0);

		// Item effects step once whenever lBaseXY passes nextPhase; wMapWidth counts the steps
		// left.
		for (int i = 0; i < effectCount2; ++i) {
			ExtendedShapeData data = effects2[effectIds[i]];
			if (data.lBaseXY > GameMode.nextPhase) {
				// With nextPhase 20 a step comes every 21 frames, since lBaseXY restarts at 0 and
				// the increment below makes it 1.
				--data.wMapWidth;
				data.lBaseXY = 0;
				switch (data.dwMemoryOffset) {
				case 1:
					// Mode 1 holds a stat boost until its last step, then takes it back off.
					if (data.wMapWidth == 0) {
						for (int j = 0; j < data.wMemSize; j++) {
							statCurrent[data.wPrimaryArray[j]] -= data.wSecondaryArray[j];
						}
						if (data.bMirrorType == 1) {
							// Mirror type 1 means skill values depend on the boost, so the skill
							// slots are recomputed.
							updateSlots();
						}

						// Frees the category so the same item can start a new effect.
						effectSlot[data.bSpeedControl - 13] = -1;
						effectCount2 = removeAndSwap(i, effectCount2,
								effectIds);
						i--;

					}
					break;
				case 2:
					// Mode 2 adds its amounts on every step, such as healing over time.
					for (int j = 0; j < data.wMemSize; j++) {
						statCurrent[data.wPrimaryArray[j]] += data.wSecondaryArray[j];
						// Each stat's cap is kept 4 slots lower: statCurrent[17] is capped by
						// statCurrent[13].
						if (statCurrent[data.wPrimaryArray[j]] > statCurrent[data.wPrimaryArray[j] - 4]) {
							statCurrent[data.wPrimaryArray[j]] = statCurrent[data.wPrimaryArray[j] - 4];
						}
					}
					if (data.wMapWidth == 0) {
						effectSlot[data.bSpeedControl - 13] = -1;
						effectCount2 = removeAndSwap(i, effectCount2,
								effectIds);
						i--;
						continue;

					}
					break;
				default:
					break;
				}
			}
			if (data.wShapeCode >= 0) {
				// Item effects also queue their HUD icon.
				drawQueue[drawCount++] = data.wShapeCode;
			}

			data.lBaseXY++;

		}

		// Keeps the hit box on the new position: 7 to the left of count and 28 above posY.
		bounds.left = (short) (count - 7);
		bounds.top = (short) (posY - 28);

	}

	/**
	 * Switches the hero to action target and restarts its animation. The animation number is
	 * target + facing, so action 16 facing left plays animation 17.
	 */
	final void startAction(int target, boolean animate) {
		int action = target;
		// Leaving action 28 mid-way cancels the attribute change it started.
		if (mode2 == 28) {
			cancelPendingState();
		}
		mode2 = action;
		switch (mode2) {
		case 16:
		case 18:
			// Attacks 16 and 18 set active, then fall through to busy with the other
			// uninterruptible actions.
			active = true;
		case 8:
		case 10:
		case 20:
		case 30:
		case 32:
			busy = true;
			break;
		}
		// Every action above 29 is also uninterruptible.
		if (mode2 > 29) {
			busy = true;
		}
		// Attacks and later actions drop the guard state.
		if (mode2 > 15 && state == 1) {
			state = 0;
		}
		AnimState animState;
		(animState = this.activeSprite).looping = animate;
		animState.animIndex = mode2 + facing;
		// Entries are 8 bytes each, starting at the offset stored in the header's right field.
		FileEntry entry = FileEntry.parse(animData, RecordHeader
				.parse(animData, 0).right + (animState.animIndex << 3));
		// The entry's type field gives the frame count.
		animState.frameCount = entry.type;
		animState.frame = 0;
		if (entry.flag >= 0) {
			System.out.println("22222222222222222222222222222222222222222");
		}
		// With statCurrent[21] set, attack animations end one frame sooner.
		if (statCurrent[21] > 0 && (mode2 == 16 || mode2 == 18 || mode2 == 20)) {
			animState.frameCount -= 1;
		}

	}

	final void advanceAnimation() {
		AnimState animState;
		// frame is incremented after each frame is read, so the end is seen on the call after the
		// last frame.
		if ((animState = this.activeSprite).frame == animState.frameCount) {
			if (animState.looping) {
				animState.frame = 0;
			} else {
				active = false;
				busy = false;
				switch (mode2) {
				case 8:
					// Action 8 ends in a higher jump: animTimer -5 with speed 5 rises 25, 20, 15,
					// 10 and 5 pixels, 75 in all, against 50 for a normal jump.
					animTimer = -1 * 5;
					dirty = false;
					slopeHit = false;
					canMove = true;
					startAction(6, true);
					break;
				case 10:
					// Action 10 ends in the fall animation; without vertical motion and away from
					// steep cells the ground probe starts afresh.
					startAction(12, true);
					if (moveCounter == 0) {
						if (!slopeHit) {
							edgeSeen = false;
						}
					}
					break;
				case 14:
					// Action 14 (landing) resumes running only if the scroll speed still equals
					// the running speed.
					if (GameMap.instance.scrollSpeed == ((statCurrent[74] * 2) + statCurrent[51])) {
						startAction(4, true);
					} else {
						startAction(0, true);
						attackPhase = 4;
					}
					break;
				case 16:
				case 18:
					// A chained attack goes on to the next attack, 16 to 18 or 18 to 20.
					if (dirty2 && statCurrent[18] > 2) {
						// The chained attack spends statCurrent[18] only in the 100 set, though
						// statCurrent[18] > 2 is required in both.
						if (coinCount == 100) {
							statCurrent[18] -= 3;
						}
						startAction(mode2 + 2, false);
					} else {
						startAction(0, true);
					}
					dirty2 = false;
					attackPhase = 4;
					break;
				case 20:
					startAction(0, true);
					dirty2 = false;
					attackPhase = 4;
					break;
				case 32:
					// Action 32 ends in action 34 and is not followed by idle.
					startAction(34, true);
					break;
				default:
					startAction(0, true);
					attackPhase = 4;
					break;
				}

			}
		}

		MapRenderer.applyRecord(animData, this.activeSprite);

		// kind is the frame's horizontal step and count its vertical step.
		bottomEdge = animState.kind;
		pendingDy = animState.count;

		if (animState.count != 0) {
			// A frame that moves vertically ignores the last fall step and clears the steep-cell
			// mark.
			pendingDy -= moveCounter;
			slopeHit = false;
		}
		if (mode2 > 26) {
			// Actions above 26 move by the frame's own step: positive moves right, negative left,
			// and zero stands still.
			if (bottomEdge > 0) {
				GameMap.instance.setSpeed(MathUtil.abs(bottomEdge));
				attackPhase = 0;
			} else if (bottomEdge < 0) {
				GameMap.instance.setSpeed(MathUtil.abs(bottomEdge));
				attackPhase = 1;
			} else {
				attackPhase = 4;
			}
		}
		posY += pendingDy;
		// The high five bits of column give the back effect code: column 0x2B gives 5.
		counters[0] = ((animState.column & 0xF8) >> 3);
		// Bits 5 and 6 of flags pick one of four background colours.
		SkinRenderer.instance.backIndex = SkinRenderer.instance.colors[((animState.flags & 0x60) >> 5)];
		// blink while the cooldown runs
		if (cooldownTimer > 0) {
			mode = 1;
			tintColor = SkinRenderer.instance.whiteColor;
			if ((cooldownTimer & 1) == 0) {
				// 4 + 9 gives a tint strength of 13 on even frames; odd frames draw untinted,
				// which makes the blink.
				costs[1] = 4 + 9;
			} else {
				mode = 0;

				costs[1] = 0;
			}
			cooldownTimer--;
		} else {
			mode = 0;
		}
		// The guard state tints every frame with strength 4.
		if (state > 0) {
			mode = 1;
			costs[1] = 4;
		}
		if ((animState.flags & 0x1F) != 0) {
			// A frame's own low five flag bits override any tint strength set above.
			costs[1] = (animState.flags & 0x1F);
			mode = 1;
			tintColor = SkinRenderer.instance.whiteColor;
		}
		mode |= flagMask;

		byte[] data = this.animData;
		// Weapon set 100 reads frames 100 further on in the same data.
		int frameIndex = animState.itemId + coinCount;
		MapHeader header = MapHeader.parseHeader(data,
				RecordHeader.parse(data, 0).top + frameIndex * 20);
		countA = header.startY;
		countB = header.endX;
		countC = header.endY;
		// countA and countC only make the reader walk past their rectangles; only the countB
		// rectangle is kept.
		if (countA > 0) {
			SkinRenderer.readRect(data, header.dataLength);
		}
		if (countB > 0) {
			obj = SkinRenderer.readRect(data, header.indexOffset);
		}
		if (countC > 0) {
			SkinRenderer.readRect(data, header.indexLength);
		}

		animState.frame++;

		// Only attack actions spawn hits.
		if ((mode2 != 16 && mode2 != 18 && mode2 != 20)) {

			return;
		}
		// Weapon set 0 lunges forward at the attack's speed and spawns a swing from bank 0.
		if (coinCount == 0) {
			if (countB > 0) {
				GameMap.instance.setSpeed(table[(mode2 - 16) >> 1]);
				attackPhase = facing;
				spawnEntry(0, mode2 - 16, 0, mode2 - 16);
			} else {
				attackPhase = 4;
			}
		} else {
			if (countB > 0) {
				// Weapon set 100 stands still and spawns a projectile from bank 1.
				GameMap.instance.setSpeed(0);
				attackPhase = 4;
				spawnEntry(1, 0, 0, mode2 - 16);
			}
		}
	}

	/**
	 * Draws every piece of frame index of an animation resource at the given position. Each piece
	 * is an 8-byte record with a piece id and offsets, and the piece id names an 8-byte image
	 * rectangle record.
	 */
	final void drawSprites(byte[] data, ImageEntry[] images, int index,
			int offsetX, int offsetY) {
		RecordHeader header = RecordHeader.parse(data, 0);
		MapHeader mapHeader = MapHeader.parseHeader(data, header.top
				+ index * 20);
		for (int i = 0; i < mapHeader.startX; i++) {
			DataRecord rec = DataRecord.readRecord(data, mapHeader.dataOffset
					+ (i << 3));
			int recordId = rec.recordId;
			RecordHeader3 rh = RecordHeader3.parseRecord(data, header.left
					+ (recordId << 3));
			// costs[0] holds this piece's type code, so mode 0 draws with it while mode 1 uses the
			// tint in costs[1].
			costs[0] = rec.typeCode;
			// The low bit of recordFlag is passed as the first draw argument, and recordFlag picks
			// the image.
			SkinRenderer.instance.drawImageMode(rh.recordFlag & 1,
					SkinRenderer.instance.drawTarget, rh.recordType,
					rh.recordSize, rh.recordOffset, rh.recordLength,
					images[rh.recordFlag].image, rec.sx + offsetX, rec.sy
							+ offsetY, costs[mode]);
		}
	}

    /**
     * Advances every live hit slot once. Looping slots are projectiles that fly until their time
     * or hits run out; non-looping slots are swings and sparks that end with their animation. Hits
     * on monsters go through performAction.
     */
    final void updateSprites() {
        for (int i = 0; i < this.buffCount; i++) {
            WorldState buf0;
            AnimState event;
            if ((event = (buf0 = this.buffs[this.animOffsets[i]]).scene).looping) {
                if (event.frame == event.frameCount) {
                    event.frame = 0;
                }
                MapRenderer.applyRecord(buf0.mapData, buf0.scene);
                RecordHeader rec0 = RecordHeader.parse(buf0.mapData, 0);
                MapHeader rec = MapHeader.parseHeader(buf0.mapData, rec0.top + event.itemId * 20);
                // The projectile's hit box is taken from the current frame.
                buf0.player = SkinRenderer.readRect(buf0.mapData, rec.indexOffset);

                // Expire when the slot has no steps left
                if (buf0.timer == 0) {
                    this.buffCount = this.removeAndSwap(i, this.buffCount, this.animOffsets);
                    i--;
                    continue;
                }

                int monCount = 0;
                int[] monabo = new int[28];
                int[] eventBox = new int[4];
                int[] monBox = new int[4];
                monabo[0] = -1;
                int minDist = SkinRenderer.instance.width;
                // The box starts at the projectile plus its forward offset and is widened by
                // statCurrent[39].
                eventBox[0] = buf0.scrollX + buf0.player.left + buf0.size;
                eventBox[1] = buf0.scrollY + buf0.player.top;
                eventBox[2] = eventBox[0] + buf0.player.width + this.statCurrent[39];
                eventBox[3] = eventBox[1] + buf0.player.height;

                // Collect the monsters hit, the nearest one first
                for (int j = 0; j < MonsterManager.instance.aliveCount; j++) {
                    GameObject mon = MonsterManager.instance.monsters[MonsterManager.instance.monOrder[j]];
                    // A set bit in seed marks a monster this projectile already struck, so it is
                    // not struck twice.
                    if ((buf0.seed & 1 << MonsterManager.instance.monOrder[j]) <= 0L && mon.hp > 0) {
                        monBox[0] = mon.posX + mon.frameRect.left;
                        monBox[1] = mon.posY + mon.frameRect.top;
                        monBox[2] = monBox[0] + mon.frameRect.width;
                        monBox[3] = mon.posY;
                        if (MonsterManager.rectOverlaps(eventBox[0], eventBox[1], eventBox[2], eventBox[3], monBox[0], monBox[1], monBox[2], monBox[3])) {
                            int dist = MathUtil.abs(this.count - mon.posX);
                            if (minDist > dist) {
                                minDist = dist;
                                // Nearest first: a closer monster takes entry 0 and the old first
                                // moves to the end.
                                monabo[monCount] = monabo[0];
                                monabo[0] = MonsterManager.instance.monOrder[j];
                            } else {
                                monabo[monCount] = MonsterManager.instance.monOrder[j];
                            }
                            // hits is a budget in tens, and each hit beyond the last costs 10. The
                            // leftover units act as a chance for one final hit. Example: hits 25
                            // hits two monsters, and a third only when tickCount % 10 is below 5.
                            if (buf0.width <= 9) {
                                if (buf0.width > GameMode.tickCount % 10) {
                                    monCount++;
                                }
                                break;
                            }
                            buf0.width -= 10;
                            monCount++;
                        }
                    }
                }

                // A projectile that hits the stage loses all hits and strikes nothing this frame.
                if (StageRunner.loaded && StageRunner.instance.checkHit(eventBox[0], eventBox[1], eventBox[2], eventBox[3], buf0.mode)) {
                    buf0.width = 0;
                    monCount = 0;
                }

                // + binds tighter than <<, so bank 1 index 3 reads the short at byte (3 + 7) << 1
                // = 20.
                int damage = NumUtil.readShortLE(this.attrBuffer, this.pairBuffer[1] + 7 << 1);
                for (int j = 0; j < monCount; j++) {
                    buf0.seed |= (long) (1 << monabo[j]);
                    // Each struck monster gets two sparks from bank 1 before the damage.
                    this.spawnEntry(1, 2 + buf0.flag, 1, monabo[j]);
                    this.spawnEntry(1, 8 + buf0.flag, 1, monabo[j]);
                    this.performAction(1, monabo[j], 1, buf0.flag >> 2 << 1, -1, 4, damage);
                }

                // Expire when no hits remain
                if (buf0.width < 10) {
                    this.buffCount = this.removeAndSwap(i, this.buffCount, this.animOffsets);
                    i--;
                    continue;
                }

                // Moves by height pixels per step, signed by facing.
                buf0.timer--;
                buf0.scrollX += buf0.height;
            } else {
                // Swings end with their animation.
                if (event.frame == event.frameCount) {
                    this.buffCount = this.removeAndSwap(i, this.buffCount, this.animOffsets);
                    i--;
                    continue;
                }

                MapRenderer.applyRecord(buf0.mapData, buf0.scene);
                RecordHeader rec0 = RecordHeader.parse(buf0.mapData, 0);
                MapHeader rec1;
                // Only frames with an attack box strike; seed is reused here to hold that count.
                if ((rec1 = MapHeader.parseHeader(buf0.mapData, rec0.top + event.itemId * 20)).endX > 0) {
                    buf0.seed = rec1.endX;
                    buf0.player = SkinRenderer.readRect(buf0.mapData, rec1.indexOffset);
                } else {
                    buf0.seed = 0L;
                }

                if (buf0.seed > 0L) {
                    int monCount = 0;
                    int[] monabo = new int[28];
                    int[] eventBox = new int[4];
                    int[] monBox = new int[4];
                    monabo[0] = -1;
                    int minDist = SkinRenderer.instance.width;
                    eventBox[0] = buf0.scrollX + buf0.player.left + buf0.size;
                    eventBox[1] = buf0.scrollY + buf0.player.top;
                    // Swings widen the box by half of statCurrent[39], projectiles by all of it.
                    eventBox[2] = eventBox[0] + buf0.player.width + (instance.statCurrent[39] >> 1);
                    eventBox[3] = eventBox[1] + buf0.player.height;

                    for (int j = 0; j < MonsterManager.instance.aliveCount; j++) {
                        GameObject mon;
                        // Swings consult no hit mask, so each striking frame can hit the same
                        // monster again.
                        if ((mon = MonsterManager.instance.monsters[MonsterManager.instance.monOrder[j]]).hp > 0) {
                            monBox[0] = mon.posX + mon.frameRect.left;
                            monBox[1] = mon.posY + mon.frameRect.top;
                            monBox[2] = monBox[0] + mon.frameRect.width;
                            monBox[3] = mon.posY;
                            if (MonsterManager.rectOverlaps(eventBox[0], eventBox[1], eventBox[2], eventBox[3], monBox[0], monBox[1], monBox[2], monBox[3])) {
                                int dist = MathUtil.abs(this.count - mon.posX);
                                if (minDist > dist) {
                                    minDist = dist;
                                    monabo[monCount] = monabo[0];
                                    monabo[0] = MonsterManager.instance.monOrder[j];
                                } else {
                                    monabo[monCount] = MonsterManager.instance.monOrder[j];
                                }
                                if (buf0.width <= 9) {
                                    if (buf0.width > GameMode.tickCount % 10) {
                                        monCount++;
                                    }
                                    break;
                                }
                                buf0.width -= 10;
                                monCount++;
                            }
                        }
                    }

                    // The damage row comes from bank 0's index.
                    int mapDist = NumUtil.readShortLE(this.attrBuffer, this.pairBuffer[0] << 1);
                    for (int j = 0; j < monCount; j++) {
                        this.spawnEntry(0, 6 + buf0.flag, 1, monabo[j]);
                        this.performAction(1, monabo[j], 0, (buf0.flag >> 2 << 1) + 2, -1, 4, mapDist);
                    }

                    if (StageRunner.loaded) {
                        StageRunner.instance.checkHit(eventBox[0], eventBox[1], eventBox[2], eventBox[3], buf0.mode);
                    }
                }

                // Swings move with their frames' own steps.
                buf0.scrollX += event.kind;
                buf0.scrollY += event.count;
            }
            event.frame++;
        }
    }

    /**
     * Draws every live hit slot. Projectiles also draw frame 200 plus their frame number from the
     * hero animation.
     */
    final void drawSprites() {
        for (int i = 0; i < this.buffCount; i++) {
            WorldState buf0;
            AnimState event;
            if ((event = (buf0 = this.buffs[this.animOffsets[i]]).scene).looping) {
                this.drawSprites(this.animData, this.animFrames, 200 + event.itemId, buf0.scrollX + this.offsetX, buf0.scrollY + this.offsetY);
            }
            this.drawSprites(buf0.mapData, buf0.frames, event.itemId, buf0.scrollX + this.offsetX, buf0.scrollY + this.offsetY);
        }
    }

    // local == 0: the slot starts at the player; otherwise it starts at monster[index]
    private void spawnEntry(int kind, int frameBase, int local, int index) {
        // No free-slot check is made here: buffCount must stay below 60.
        WorldState buf;
        (buf = this.buffs[this.animOffsets[this.buffCount]]).mapData = this.tileData2[kind];
        buf.frames = this.bankImages[kind];
        buf.mode = (byte) kind;
        if (local == 0) {
            if (kind == 1) {
                // A projectile starts at the current attack box.
                buf.scrollX = this.count + this.obj.left;
                buf.scrollY = this.posY + this.obj.top;
                // Six steps of flight; width is the hit budget in tens.
                buf.timer = 6;
                buf.width = 10 + this.statCurrent[35];
                // Example: statCurrent[38] 3 with an odd facing gives -10 pixels per step.
                buf.height = (7 + this.statCurrent[38]) * this.signTable[this.facing];
                buf.seed = 0L;
                buf.flag = (byte) index;
                // The hit box leads the projectile by statCurrent[38] pixels in the facing
                // direction.
                buf.size = (short) (this.statCurrent[38] * this.signTable[this.facing]);
                int dir = this.facing;
                // Projectiles loop their animation; the facing picks the first animation.
                MapRenderer.initAnimation(buf.mapData, buf.scene, dir, true);
            } else {
                int frame = frameBase + this.facing;
                // A swing starts at the hero and uses a frame picked by frameBase plus facing.
                buf.scrollX = this.count;
                buf.scrollY = this.posY;
                // Swing hit budget: 10 + statCurrent[36].
                buf.width = 10 + this.statCurrent[36];
                buf.flag = (byte) index;
                buf.size = (short) ((this.statCurrent[39] >> 1) * this.signTable[this.facing]);
                MapRenderer.initAnimation(buf.mapData, buf.scene, frame, false);
            }

            if (this.collider.flags > 0) {
                // This set bonus gives a budget of 130, up to 13 hits.
                buf.width = 130;
            }
        } else {
            GameObject mon = MonsterManager.instance.monsters[index];
            int frame = frameBase + this.facing;
            buf.scrollX = mon.posX;
            // Sparks start at the monster's centre height.
            buf.scrollY = mon.posY - (mon.frameRect.height >> 1);
            MapRenderer.initAnimation(buf.mapData, buf.scene, frame, false);
        }
        this.buffCount++;
    }

    // Moves the X position by the scroll amount (0 = right, 1 = left), stopping at wall tiles
    final int scrollHorizontal(int dir) {
        // Tiles are 16 pixels, so count >> 4 is the column and (posY - 1) >> 4 the row just above
        // the feet; posY of 0 or less is read as 1.
        int y = this.posY;
        int scrollDist = GameMap.instance.scrollAmount;
        if (y <= 0) {
            y = 1;
        }

        int originCol = this.count >> 4;
        int row = y - 1 >> 4;
        // probe is 1 in the upper half of the row and 0 in the lower half.
        int probe = 1 - (y - 1 >> 3 & 1);

        switch (dir) {
            case 0: {
                // Moving right stops one pixel inside the map edge.
                if (this.count + scrollDist > GameMap.instance.pixelWidth - 1) {
                    scrollDist = GameMap.instance.pixelWidth - this.count - 1;
                }
                int limit = this.count + scrollDist >> 4;
                for (int col = originCol; col <= limit; col++) {
                    // A wall is a cell above 192 in the lower half, or above 195 (192 | 195) in
                    // the upper half.
                    if (NumUtil.unsignedByte(GameMap.instance.tileLayers[GameMap.instance.layerCount][row * GameMap.instance.columns + col]) > (192 | (probe * 195))) {
                        // Stops one pixel short of the wall: count 100 with a wall in column 7
                        // moves 112 - 100 - 1 = 11.
                        scrollDist = (col << 4) - this.count - 1;
                        break;
                    }
                }
                this.count += scrollDist;
                return scrollDist;
            }

            case 1: {
                if (this.count - scrollDist < 0) {
                    // Moving left stops at 0.
                    scrollDist = this.count;
                }
                int limit = this.count - scrollDist >> 4;
                for (int col = originCol; col >= limit; col--) {
                    if (NumUtil.unsignedByte(GameMap.instance.tileLayers[GameMap.instance.layerCount][row * GameMap.instance.columns + col]) > (192 | (probe * 195))) {
                        // Stops at the right edge of the wall column: count 100, wall in column 4,
                        // gives 100 - 80 = 20.
                        scrollDist = this.count - (col + 1 << 4);
                        break;
                    }
                }
                this.count -= scrollDist;
                return scrollDist;
            }

            case 4:
                // Direction 4 moves nothing and returns 0.
                scrollDist = 0;
                break;

            default:
                break;
        }
        return scrollDist;
    }

    // Applies the vertical movement of this frame; while falling, stops on the first solid tile below
    final void advanceScroll() {
        if (!this.canMove) {
            // A falling step is speed * speedMultiplier pixels: 5 times 3 is 15.
            this.moveCounter = this.speed * this.speedMultiplier;
            int curPos = this.posY;
            int moveDist = this.moveCounter;
            byte[] smac = new byte[4];                  // tile bit probe table
            int endPos = curPos + moveDist;

            // Probes a single column, the one under count.
            int col = this.count >> 4;
            int row = curPos >> 4;
            // One past the last row the step reaches, capped at the map height, where the end is
            // held to the last pixel.
            int h1 = (endPos >> 4) + 1;
            if (row < 0) {
                row = 0;
            }
            if (h1 > GameMap.instance.rows) {
                h1 = GameMap.instance.rows;
                endPos = GameMap.instance.pixelHeight - 1;
            }
            if (col < 0) {
                col = 0;
            }
            if (col > GameMap.instance.columns) {
                col = GameMap.instance.columns;
            }

            int subX = this.count & 0xf;
            int subY = curPos & 0xf;
            int endSub = endPos & 0xf;

            int result = moveDist;
            boolean landed = false;

            outer:
            for (int tileRow = row; tileRow < h1; tileRow++) {
                int sub;
                int hi;
                // Rows are probed in half-tile steps: sub 0 is the top half and sub 2 the bottom.
                // The first row skips its top half when the hero is already past it, and the last
                // row skips its bottom half when the step ends above it.
                if (row == tileRow && subY > 7) {
                    sub = 2;
                    hi = 4;
                } else if (h1 - 1 == tileRow && endSub < 8) {
                    sub = 0;
                    hi = 2;
                } else {
                    sub = 0;
                    hi = 4;
                }

                for (; sub < hi; sub += 2) {
                    if (this.lastSubCol != sub || this.lastRow != tileRow) {
                        int tile = 0;
                        int cell;
                        // Only cells with bit 0x80 carry four quarter bits: 8 and 4 for the top
                        // half, 2 and 1 for the bottom, left then right.
                        if (((cell = NumUtil.unsignedByte(GameMap.instance.tileLayers[GameMap.instance.layerCount][tileRow * GameMap.instance.columns + col])) & 0x80) != 0) {
                            smac[0] = (byte) (cell & 8);
                            smac[1] = (byte) (cell & 4);
                            smac[2] = (byte) (cell & 2);
                            smac[3] = (byte) (cell & 1);
                            // The right quarter applies when the hero stands in the right half of
                            // the tile.
                            if (subX > 7) {
                                tile = smac[sub + 1];
                            } else {
                                tile = smac[sub];
                            }
                        }

                        // An empty quarter means air: the hero is no longer on the ground.
                        if (tile == 0) {
                            this.edgeSeen = true;
                            this.dirty = false;
                        } else if (this.edgeSeen) {
                            this.lastRow = -1;
                            this.lastSubCol = -1;
                            this.speedMultiplier = 1;
                            this.dirty = true;
                            // Snaps to the top of the solid half-tile: row 10, sub 2, gives 160 +
                            // 8 - curPos.
                            result = (tileRow << 4) + (sub >> 1 << 3) - curPos;   // snap distance
                            // Cells above 192 mark steep ground.
                            if (cell > 192) {
                                this.slopeHit = true;
                            }
                            // Landing from the fall animation plays the landing action 14.
                            if (this.mode2 == 12) {
                                this.startAction(14, false);
                            }
                            landed = true;
                            break outer;
                        }

                        this.lastSubCol = sub;
                    }
                }
                this.lastRow = tileRow;
            }

            // A step with no landing speeds up the next one.
            if (!landed) {
                this.lastSubCol = -1;
                this.lastRow = -1;
                this.speedMultiplier++;
            }

            this.moveCounter = result;
            this.posY += this.moveCounter;
            return;
        }

        // Rising phase: with speed 5 the steps are -20, -15, -10 and -5, then a step of 0 ends the
        // rise.
        this.posY += this.speed * this.animTimer;

        if (this.animTimer != 0) {
            this.animTimer++;
            return;
        }

        // Resets for the next jump and starts falling with a fresh probe.
        this.animTimer = -4;
        this.canMove = false;
        this.edgeSeen = false;

        // The jump animation gives way to the fall animation.
        if (this.mode2 == 6) {
            this.startAction(12, true);
        }
    }

    /** Starts a new effect animation and returns the index of its slot. */
    final int addEffect(int target, int frame, int x, int y, byte[] data, ImageEntry[] frames, byte followMode, boolean loop) {
        ActorData2 buf;
        (buf = this.effects3[this.effectIndex[this.effectCount3]]).data = data;
        buf.frames = frames;
        // velocityX is the follow mode: 1 follows the hero, 2 follows monster target, anything
        // else stays put.
        buf.velocityX = followMode;
        // The returned pool index is what callers such as applyQuestRecords keep to reuse this
        // effect later.
        buf.flags = (short) this.effectIndex[this.effectCount3];
        buf.velocityY = (byte) target;
        buf.tileX = x;
        buf.tileY = y;

        MapRenderer.initAnimation(buf.data, buf.owner, frame, loop);
        this.effectCount3++;

        return buf.flags;
    }

    /** Advances and draws all effects; finished non-looping effects are removed. */
    final void updateEffects() {
        for (int i = 0; i < this.effectCount3; i++) {
            ActorData2 buf0;
            AnimState event;
            if ((event = (buf0 = this.effects3[this.effectIndex[i]]).owner).frame == event.frameCount) {
                if (!event.looping) {
                    this.effectCount3 = this.removeAndSwap(i, this.effectCount3, this.effectIndex);
                    i--;
                    continue;
                }
                event.frame = 0;
            }

            MapRenderer.applyRecord(buf0.data, buf0.owner);
            event.frame++;

            if (buf0.velocityX == 1) {             // follow player
                buf0.tileX = this.count;
                buf0.tileY = this.posY;
            } else if (buf0.velocityX == 2) {      // follow monster
                GameObject mon = MonsterManager.instance.monsters[buf0.velocityY];
                buf0.tileX = mon.posX;
                buf0.tileY = mon.posY + mon.frameRect.top;
            }

            // The frame's own step is added after following, so it acts as an offset from the
            // followed point.
            buf0.tileX += event.kind;
            buf0.tileY += event.count;

            MapRenderer.drawSprite(buf0.data, buf0.frames, event.itemId, buf0.tileX + this.offsetX, buf0.tileY + this.offsetY, 0);
        }
    }

    /* Places the player at the spawn point and resets the movement state. */
    final void reset2() {
        this.count = GameMode.scrollCenterX;
        this.posY = GameMode.scrollCenterY;
        this.bounds.left = (short) (this.count - 7);
        this.bounds.top = (short) (this.posY - 28);
        // Hit box of 14 by 28 around the spawn point.
        this.bounds.width = 14;
        this.bounds.height = 28;
        this.homeX = this.count;
        this.homeY = this.posY + this.cameraOffset.top;
        this.anim = -1;
        // 0 on the left half of the map, 1 on the right half: count 400 on a 640-wide map gives 1.
        this.facing = this.count / (GameMap.instance.pixelWidth / 2);
        this.startAction(0, true);
        this.moveCounter = 0;
        // Base fall speed used by advanceScroll.
        this.speed = 5;
        this.speedMultiplier = 1;
        this.lastRow = -1;
        this.lastSubCol = -1;
        this.animTimer = -4;
        this.canMove = false;
        this.dirty = false;
        this.slopeHit = false;
        this.edgeSeen = false;
        this.busy = false;
        this.active = false;
        this.dirty2 = false;
        // -2 matches no key code, so the first press cannot count as a double press.
        this.lastAction = -2;
        this.attackPhase = 4;
    }

    /**
     * addStats(target, base, mode):
     *   target - stat group 0..3
     *   base   - amount
     *   mode   - 0: random tier roll, taken from stats[0]; otherwise the amount is base * mode with tier 3
     */
    final void addStats(int target, int base, int mode) {
        int tier = 3;
        int step = base;
        // A roll below 5 gives tier 0, below 100 tier 1, below 400 tier 2, and any other tier 3:
        // chances of 0.5%, 9.5%, 30% and 60%.
        int[] hpPachinko = {5, 100, 400};           // roll thresholds of the tiers
        TableData pool = this.frameTable;
        int[] dummy = new int[100];
        for (int i = 0; i < 100; i++) {
            dummy[i] = 0;
        }

        // A zero amount changes nothing and spends no points.
        if (base == 0) {
            return;
        }

        if (mode == 0) {
            int roll = SkinRenderer.instance.nextRandom(0, 999);
            int i;
            for (i = 0; i < 3 && roll >= hpPachinko[i]; i++) {}
            tier = i;
            // Each rolled point costs one of stats[0].
            this.stats[0] -= base;
        } else {
            // Mode 1 adds and mode -1 takes away the same amounts, which is how equipment and set
            // bonuses undo themselves.
            step = base * mode;
        }

        switch (target) {
            case 0:
                if (mode == 0) {
                    // Rolled gains go to row 0 and scaled gains to row 1; statCurrent[11] below is
                    // 100 plus a tenth of each row: 17 and 0 give 101.
                    accumulators[0][0] += pool.table12x4[tier][2];
                } else {
                    accumulators[1][0] += pool.table12x4[tier][2] * step;
                }
                this.statCurrent[0] += step;
                this.statCurrent[4] += pool.table12x4[tier][0] * step;
                this.statCurrent[13] += pool.table12x4[tier][1] * step;
                this.statCurrent[11] = 100 + accumulators[0][0] / 10 + accumulators[1][0] / 10;
                if (mode != 0) {
                    return;
                }
                // Only rolled gains reach assBasic and bonusDelta, so executeCommand 2 refunds
                // rolls but never equipment.
                assBasic[0] += step;
                assBasic[4] += pool.table12x4[tier][0];
                assBasic[13] += pool.table12x4[tier][1];
                assBasic[11] = accumulators[0][0] / 10;
                bonusDelta[0] += step;
                bonusDelta[4] += pool.table12x4[tier][0];
                bonusDelta[13] += pool.table12x4[tier][1];
                bonusDelta[11] += pool.table12x4[tier][2];
                return;

            case 1:
                this.statCurrent[1] += step;
                this.statCurrent[6] += pool.table12x4[tier][3] * step;
                this.statCurrent[9] += pool.table12x4[tier][4] * step;
                this.statCurrent[7] += pool.table12x4[tier][5] * step;
                if (mode != 0) {
                    return;
                }
                assBasic[1] += step;
                assBasic[6] += pool.table12x4[tier][3];
                assBasic[9] += pool.table12x4[tier][4];
                assBasic[7] += pool.table12x4[tier][5];
                bonusDelta[1] += step;
                bonusDelta[6] += pool.table12x4[tier][3];
                bonusDelta[9] += pool.table12x4[tier][4];
                bonusDelta[7] += pool.table12x4[tier][5];
                return;

            case 2:
                if (mode == 0) {
                    accumulators[0][1] += pool.table12x4[tier][6];
                } else {
                    accumulators[1][1] += pool.table12x4[tier][6] * step;
                }
                this.statCurrent[2] += step;
                this.statCurrent[10] = 100 + accumulators[0][1] / 10 + accumulators[1][1] / 10;
                this.statCurrent[5] += pool.table12x4[tier][7] * step;
                this.statCurrent[13] += pool.table12x4[tier][8] * step;
                if (mode != 0) {
                    return;
                }
                assBasic[2] += step;
                assBasic[10] = accumulators[0][1] / 10;
                assBasic[5] += pool.table12x4[tier][7];
                assBasic[13] += pool.table12x4[tier][8];
                bonusDelta[2] += step;
                bonusDelta[10] += pool.table12x4[tier][6];
                bonusDelta[5] += pool.table12x4[tier][7];
                bonusDelta[13] += pool.table12x4[tier][8];
                return;

            case 3:
                if (mode == 0) {
                    accumulators[0][2] += pool.table12x4[tier][9];
                } else {
                    accumulators[1][2] += pool.table12x4[tier][9] * step;
                }
                this.statCurrent[3] += step;
                // Group 3 derives from a base of 200.
                this.statCurrent[12] = 200 + accumulators[0][2] / 10 + accumulators[1][2] / 10;
                this.statCurrent[8] += pool.table12x4[tier][10] * step;
                this.statCurrent[14] += pool.table12x4[tier][11] * step;
                if (mode != 0) {
                    return;
                }
                assBasic[3] += step;
                assBasic[12] = accumulators[0][2] / 10;
                assBasic[8] += pool.table12x4[tier][10];
                assBasic[14] += pool.table12x4[tier][11];
                bonusDelta[3] += step;
                bonusDelta[12] += pool.table12x4[tier][9];
                bonusDelta[8] += pool.table12x4[tier][10];
                bonusDelta[14] += pool.table12x4[tier][11];
                break;

            default:
                break;
        }
    }

    /** clampStat(i, delta): adds delta to statCurrent[i], then clamps it to statCurrent[i - 4]. */
    private void clampStat(int i, int delta) {
        statCurrent[i] += delta;
        if (statCurrent[i] > statCurrent[i - 4]) {
            statCurrent[i] = statCurrent[i - 4];
        }
    }

    /**
     * Raises the level as often as experience allows and returns true if it did. Each level adds
     * random stat gains from table2x12, refills statCurrent[17] and [18], grants points by class,
     * and sets the next threshold.
     */
    final boolean advanceTick() {
        boolean bStart = false;


        // Below the threshold nothing happens.
        if (stats[4] < stats[5])
            return bStart;
        // Above level 199, experience is held at the threshold.
        if ((stats[9] > 199)) {

            // 지금은 Lv 199가 한계

            stats[4] = stats[5];
            return bStart;
        }
        TableData par = frameTable;

        while (stats[4] >= stats[5]) {

            // 1 only when the roll is 980 or more, a 2% chance, so table2x12 row 1 is the rare
            // row.
            int rand = SkinRenderer.instance.nextRandom(0, 999) / 980;

            stats[9]++;

            int dHPMin = SkinRenderer.instance.nextRandom(par.table2x12[rand][0], par.table2x12[rand][1]);
            assBasic[4] += dHPMin;
            statCurrent[4] += dHPMin;

            int dHPMax = SkinRenderer.instance.nextRandom(par.table2x12[rand][2], par.table2x12[rand][3]);
            assBasic[13] += dHPMax;
            statCurrent[13] += dHPMax;

            int dMP = par.table2x12[rand][4];
            assBasic[5] += dMP;
            statCurrent[5] += dMP;

            int dAttMin = SkinRenderer.instance.nextRandom(par.table2x12[rand][6], par.table2x12[rand][7]);
            assBasic[13] += dAttMin;
            statCurrent[13] += dAttMin;

            int dAttMax = SkinRenderer.instance.nextRandom(par.table2x12[rand][8], par.table2x12[rand][9]);
            assBasic[8] += dAttMax;
            statCurrent[8] += dAttMax;

            int dDef = SkinRenderer.instance.nextRandom(par.table2x12[rand][10], par.table2x12[rand][11]);
            assBasic[14] += dDef;
            statCurrent[14] += dDef;

            statCurrent[17] = statCurrent[13];
            statCurrent[18] = statCurrent[14];

            // Points per level come from table4x4 by the class in stats[10].
            stats[0] += par.table4x4[stats[10]][0];
            stats[1] += par.table4x4[stats[10]][0];
            stats[2] += par.table4x4[stats[10]][1];
            stats[3] += par.table4x4[stats[10]][1];

            // Surplus experience carries over: 1200 against 1000 leaves 200.
            stats[4] -= stats[5];
            stats[6] += stats[5];

            // Threshold 5 * L * ((2 + L / 160) * L): level 10 needs 1000, level 160 needs 384000.
            stats[5] = 5 * stats[9] * ((2 + stats[9] / 160) * stats[9]);
        }

        // ------ [ 능력 증가 ] ---------- [ 능력이 증가됬습니다! 삐리리리 ]

        addEffect(-1, 0, count, posY, boardData, boards, (byte) 0, false);

        bStart = true;
        return bStart;
    }

    /**
     * Applies one hit on monster nID. Defender 1 is a weapon hit with Command 0 for set 0 and 1
     * for set 100; Defender 2 is a skill hit using unit Object's damage and status. Index and
     * Index2 are stored on the monster before the damage is applied.
     */
    private void performAction(int Defender, int nID, int Command, int Attacker, int Object, int Index, int Index2) {
        // rand is one roll from 0 to 999 shared by every chance check in this call.
        int nMod = 0, Critical = 0, rand = SkinRenderer.instance.nextRandom(0, 999);
        int Motion = Attacker;
        GameObject Actor = MonsterManager.instance.monsters[nID];

        if (Actor.hp <= 0)
            return;

        switch (Defender) {
            case 1: {

                // The monster may dodge; the chance is weighted by the level gap

                int nAvoid = Actor.statC;
                // Positive when the hero is above the monster's level.
                int levelGap = stats[9] - Actor.power;

                // The monster can dodge only when its evasion beats statCurrent[6]; the ladder
                // then adds 150, 100, 50 or 30 as the hero's level lead shrinks, and nothing at a
                // lead of 11 or more.
                if (Actor.statC - statCurrent[6] > 0) {

                    if (levelGap < -10)
                        nAvoid += 150;
                    else if (levelGap < -5)
                        nAvoid += 100;
                    else if (levelGap < 6)
                        nAvoid += 50;
                    else if (levelGap < 11)
                        nAvoid += 30;

                    if (nAvoid > rand) {
                        MonsterManager.instance.addDamageText(0, 3, Actor.posX, Actor.posY + Actor.frameRect.height);
                        return;
                    }
                }

                int nMin, nMax;

                if (Command == 0) {
                    // Set 0 hits with statCurrent[4] plus statCurrent[37]; set 100 with
                    // statCurrent[8] plus the same bonus.
                    nMin = statCurrent[4] + statCurrent[37];

                    if (statCurrent[57] > rand)
                        MonsterManager.instance.setState(nID, 14, 10 * GameMode.nextPhase, 0);
                } else {
                    nMin = statCurrent[8] + statCurrent[37];

                    if (statCurrent[48] > rand)
                        MonsterManager.instance.setState(nID, 14, 10 * GameMode.nextPhase, 1);
                }

                // A set-bonus chance stuns a monster that has no state yet.
                if (collider.kindByte > rand) {

                    if (Actor.stateId == 0)
                        MonsterManager.instance.setState(nID, 13, 3 * GameMode.nextPhase, 0);
                }

                // The top of the damage range is a percentage: 100 with statCurrent[10] at 101
                // gives 101.
                nMax = nMin * statCurrent[Command + 10] / 100;
                nMod = SkinRenderer.instance.nextRandom(nMin, nMax) - Actor.statE;

                if (nMod > 0) {
                    // The bank's row in hitTable scales damage by monster level as a percentage.
                    nMod = hitTable[pairBuffer[Command] * 7 + Actor.level] * nMod / 100;

                    int Chance = 0;

                    if (Actor.stateId == 13)
                        Chance = statCurrent[61];

                    // Critical chance is statCurrent[9] out of 1000, plus statCurrent[61] against
                    // stunned monsters.
                    if (statCurrent[9] + Chance > rand) {
                        Critical = 1;

                        statCurrent[18] += statCurrent[40] * statCurrent[14] / 1000;
                        // A critical hit deals between twice the damage and damage *
                        // statCurrent[12] / 100.
                        nMod = SkinRenderer.instance.nextRandom(nMod << 1, (nMod * statCurrent[12]) / 100);
                        Motion = 6;

                        SkinRenderer.instance.scrolled = 1;
                    }

                    // Set bonuses add fixed and chance-based gains to statCurrent[17] and [18] on
                    // every landed hit.
                    statCurrent[17] += collider.group;
                    statCurrent[18] += collider.frame;

                    if (collider.tile > rand)
                        statCurrent[17] += collider.width;

                    if (collider.tag > rand)
                        statCurrent[18] += collider.height;

                    clampStat(17, 0);
                    clampStat(18, 0);
                }

                // Every hit that is not dodged deals at least 1 to 5.
                if (nMod <= 0)
                    nMod = SkinRenderer.instance.nextRandom(1, 5);

                Actor.animLimit = Index;
                Actor.damageOffset = Index2;

                MonsterManager.instance.applyDamage(nID, Motion, nMod, Critical);

                break;
            }
            case 2:

                // Skill damage is the unit's flags value minus the monster's defence.
                nMod = units[Object].flags - Actor.statE;

                Actor.animLimit = Index;
                Actor.damageOffset = Index2;

                if (nMod <= 0)
                    nMod = SkinRenderer.instance.nextRandom(1, 5);

                // Shield 0 inflicts state 13 and shield 1 state 15, each lasting the unit's intel
                // value.
                switch (units[Object].shield) {
                    case 0:
                        MonsterManager.instance.setState(nID, 13, units[Object].intel, 0);
                        break;
                    case 1:
                        MonsterManager.instance.setState(nID, 15, units[Object].intel, 0);
                        break;
                }

                MonsterManager.instance.applyDamage(nID, Attacker, nMod, 0);
                break;
        }
    }

    /**
     * Applies a hit from monster nID to the hero, with the damage shifted right by Shift. Nothing
     * happens while a mode change is pending, while cooldownTimer runs, or once statCurrent[17] is
     * 0.
     */
    final void receiveAttack(int nID, int Shift) {
        GameObject Actor = MonsterManager.instance.monsters[nID];
        int nAttack = Actor.statA;
        int nAvoid = statCurrent[7] + statCurrent[66];
        // Positive when the monster is above the hero's level, the reverse of performAction's gap.
        int levelGap = Actor.power - stats[9];
        int nHit = statCurrent[7] - Actor.statB;
        int rand = SkinRenderer.instance.nextRandom(0, 999);

        if (PlayMode.pendingMode > 0)
            return;

        if (cooldownTimer <= 0 && statCurrent[17] > 0) {
            // Actions above 28 already show a hit or death and take no more.
            if (mode2 > 28)
                return;

            if (mode2 == 28)
                cancelPendingState();

            // An attack value of 0 only knocks the hero back.
            if (nAttack == 0) {
                state = 0;
                startAction(30, false);
                cooldownTimer = GameMode.nextPhase * 3;
                return;
            }

            // The hero may dodge; the chance is weighted by the level gap
            if (nHit > 0) {
                if (levelGap < -10)
                    nAvoid += 150;
                else if (levelGap < -5)
                    nAvoid += 100;
                else if (levelGap < 6)
                    nAvoid += 50;
                else if (levelGap < 11)
                    nAvoid += 30;

                if (nAvoid > rand) {
                    cooldownTimer = GameMode.nextPhase;
                    MonsterManager.instance.addDamageText(0, 3, count, bounds.top);
                    return;
                }
            }

            // Damage is rolled up to statD percent of the attack, less statCurrent[5].
            int nMod = SkinRenderer.instance.nextRandom(nAttack, nAttack * Actor.statD / 100) - statCurrent[5];
            int nDamage;

            if (nMod <= 0)
                nDamage = SkinRenderer.instance.nextRandom(1, 5);
            else
                nDamage = nMod >> Shift;

            if (state == 1) {
                // The guard blocks with statCurrent[77] out of 1000 and survives; a failed block
                // ends it.
                if (statCurrent[77] >= rand) {
                    cooldownTimer = GameMode.nextPhase;
                    return;
                }
                state = 0;
            }

            statCurrent[17] -= nDamage;
            attackPhase = 4;

            if (statCurrent[17] <= 0) {
                // At 0 the hero dies: action 32 and pending mode 16.
                busy = true;
                statCurrent[17] = 0;
                startAction(32, false);
                PlayMode.pendingMode = 16;
            } else {
                startAction(30, false);
                // Protection lasts nextPhase * (3 - Shift) frames.
                cooldownTimer = GameMode.nextPhase * (3 - Shift);

                // The monster's status chance less the hero's resistance at statCurrent[level +
                // 20] inflicts state level + 13.
                if (Actor.statusChance - statCurrent[Actor.level + 20] > rand)
                    registerState(Actor.level + 13, 0);
            }

            MonsterManager.instance.addDamageText(nDamage, 2, count, bounds.top);
            return;
        }
    }

    final void setFrameIndex(int frame) {
        // Callers pass 19 to 21, giving classes 1 to 3.
        stats[10] = frame - 18;
    }

    /**
     * Returns false when a hit slot of bank start is live (for start below 2) or when a skill
     * animation belongs to unit start or finish.
     */
    final boolean isSlotFree(int start, int finish) {

        if (start < 2) {
            for (int i = 0; i < buffCount; i++) {
                WorldState buff = buffs[animOffsets[i]];

                if (buff.mode == start)
                    return false;
            }
            return true;
        } else {
            for (int i = 0; i < actionCount; i++) {
                DrawState state = effects[actionOrder[i]];

                if ((state.clipX == finish) || state.clipX == start)
                    return false;
            }
        }

        return true;
    }

    /**
     * Rolls a drop for monster type nID at drop row Index and fills cursor: x 0 equipment, 1
     * stack, 2 weapon progress, 3 money, -1 nothing. From is the monster index used by categories
     * 36 and 39.
     */
    final void chooseAction(Cursor cursor, int nID, int Index, int From) {
        int rand = 0, Skill;
        int dropSlot;
        int Ratio = 0;
        TableData2 data = TableData2.parseTables(saveBuffer, 0);
        TileTables drop = itemTable;
        short Item = data.itemTable[nID];

        // The running totals are cached in GameMap and rebuilt only when the item or row changes.
        if ((GameMap.instance.hoverIndex != Item) || (GameMap.instance.selectedIndex != Index)) {

            TableData2 table = TableData2.parseTables(saveBuffer, 0);
            GameMap.instance.hoverIndex = Item;
            GameMap.instance.selectedIndex = Index;
            int nTemp = Index / 4;
            int rand2 = 0;
            int rand3 = 0;
            int rand4 = 0;
            int nPrice;

            rand2 = SkinRenderer.instance.nextRandom(0, 1);
            rand3 = SkinRenderer.instance.nextRandom(0, 1);

            // A bonus from two random table picks and statCurrent[34], taken as a tenth, is added
            // to each non-zero total.
            nPrice = table.bonusTable[rand2][nTemp] + table.dropTable[rand3][nTemp] + statCurrent[34];
            nPrice = nPrice / 10;

            GameMap.instance.slotCounts[0] = table.hpTable[GameMap.instance.selectedIndex][rand4] + nPrice;

            for (int i = 1; i < 9; i++) {
                if (table.hpTable[GameMap.instance.selectedIndex][i] == 0)
                    GameMap.instance.slotCounts[i] = GameMap.instance.slotCounts[i - 1];
                else
                    GameMap.instance.slotCounts[i] = table.hpTable[GameMap.instance.selectedIndex][i] + nPrice + GameMap.instance.slotCounts[i - 1];

            }
        }

        rand = SkinRenderer.instance.nextRandom(0, 999);

        // The first non-zero slot whose running total exceeds the draw wins. If none does, dropSlot
        // ends at 9, meaning no drop.
        for (dropSlot = 0; dropSlot < 9; dropSlot++) {

            if (data.hpTable[GameMap.instance.selectedIndex][dropSlot] != 0) {
                if (GameMap.instance.slotCounts[dropSlot] > rand)
                    break;
            }
        }

        switch (dropSlot) {
            default: {
                // Slots 0 to 6 map to lists 6 down to 0 of the item's seven.
                Ratio = 6 - dropSlot;
                Skill = Item * 7 + Ratio;
                // Offsets of this list and the next differ by twice the entry count: 100 and 110
                // give 5 entries.
                int entryCount = ((short) NumUtil.readShortLE(mapData2, 4 + ((Skill + 1) << 1))
                        - (short) NumUtil.readShortLE(mapData2, 4 + (Skill << 1))) / 2;
                int rand6 = SkinRenderer.instance.nextRandom(0, entryCount - 1);
                byte category = mapData2[(short) NumUtil.readShortLE(mapData2, 4 + (Skill << 1)) + (rand6 << 1)];
                int subtype = mapData2[(short) NumUtil.readShortLE(mapData2, 4 + (Skill << 1)) + (rand6 << 1) + 1];

                if (category < 13)
                {
                    byte[] Ratios = new byte[5];
                    int rand5 = 4;

                    CharData PPS = cursor.path;
                    cursor.x = 0;
                    byte ItemType = 0;

                    // The list of slot 1 always gives type 1 equipment.
                    if (Ratio == 5)
                        ItemType = 1;

                    currentItem = cells[drop.tileExtra[category] + subtype];

                    PPS.frameX = category;

                    if (ItemType != 1)
                        ItemType = currentItem.kind;

                    PPS.frameY = ItemType;

                    PPS.frameWidth = (short) subtype;
                    PPS.frameHeight = (short) currentItem.count;

                    PPS.flags = -1;
                    PPS.name = currentItem.label.substring(0).trim();

                    for (int j = 0; j < 4; j++)
                        PPS.offsets[j] = currentItem.slots[j];

                    PPS.codes[0] = -1;
                    PPS.codes[1] = -1;
                    PPS.codes[2] = -1;

                    PPS.mode = (byte) (currentItem.flags);
                    PPS.layer = (byte) (currentItem.level);
                    PPS.hitX = 0;
                    PPS.hitY = 0;
                    PPS.hitW = 12;
                    PPS.hitH = 0;
                    PPS.anchorX = 0;
                    PPS.anchorY = 0;
                    PPS.stepX = 0;
                    PPS.speed = (short) currentItem.timer;
                    PPS.damage = (short) currentItem.value;

                    // Option draws take indices from a pool of five without repeats: the used
                    // index is swapped with the last and the pool shrinks.
                    for (int i = 0; i < 5; i++)
                        Ratios[i] = (byte) drop.tileMap[category][i];

                    for (int i = 0; i < data.shopTable[ItemType]; i++) {

                        int rand2 = SkinRenderer.instance.nextRandom(0, rand5);
                        int rand3 = SkinRenderer.instance.nextRandom(0, 1);

                        PPS.codes[i] = (byte) (drop.tileIdsA[Ratios[rand2]]);
                        PPS.widths[i] = (short) SkinRenderer.instance.nextRandom(
                                drop.tileRules[data.skillTable[ItemType][rand3]][Ratios[rand2]][0],
                                drop.tileRules[data.skillTable[ItemType][rand3]][Ratios[rand2]][1]);

                        // Option code 100 means no option, but its value is still a percent chance
                        // to raise hitH.
                        if (PPS.codes[i] == 100) {

                            PPS.codes[i] = -1;

                            rand6 = SkinRenderer.instance.nextRandom(0, 99);

                            if (rand6 < PPS.widths[i])
                                PPS.hitH++;
                        }
                        Ratios[rand2] = Ratios[rand5];
                        rand5--;
                    }
                } else if (category < 40)
                {
                    if (category == 36 && From >= 0) {
                        GameObject host = MonsterManager.instance.monsters[From];

                        // Category 36 keeps the page of 27 and takes the monster's group: subtype
                        // 30 with group 4 gives 31.
                        subtype = host.group + (subtype / 27) * 27;
                    }
                    if (category == 39 && From >= 0) {
                        GameObject host;
                        host = MonsterManager.instance.monsters[From];
                        subtype = host.group;
                    }

                    stage = itemInfos[drop.tileIdsC[category - 13] + subtype];
                    cursor.x = 1;
                    cursor.tracker.left = (short) category;
                    cursor.tracker.top = (short) subtype;
                    cursor.tracker.right = 1;
                    cursor.tracker.alpha = -1;
                    cursor.tracker.flags = (byte) stage.x;
                    cursor.tracker.bottom = (short) (drop.tileIdsC[category - 13] + subtype);
                } else if (category == 42)
                {
                    cursor.x = 3;
                    cursor.y = SkinRenderer.instance.nextRandom(data.monsterTable[Item][0], data.monsterTable[Item][1]);
                    // Money gains statCurrent[33] percent: 200 with 10 gives 220.
                    cursor.y += (cursor.y * statCurrent[33] / 100);
                }
                break;
            }

            case 7:
                // Slot 7 advances weapon progress in applyAction.
                cursor.x = 2;
                break;
            case 8:
                cursor.x = 3;
                cursor.y = SkinRenderer.instance.nextRandom(data.monsterTable[Item][0], data.monsterTable[Item][1]);
                cursor.y += (cursor.y * statCurrent[33] / 100);
                break;
            case 9:
                // Slot 9 drops nothing.
                cursor.x = -1;
                break;
        }
    }

    /**
     * Builds the same cursor as chooseAction from a known type and amount, with no chance roll. No
     * hitH roll happens here, and a record entry takes amount as its count.
     */
    final void fillAction(Cursor cursor, int category, int subtype, int amount) {
        TableData2 data = TableData2.parseTables(saveBuffer, 0);
        TileTables drop = itemTable;

        // Equipment is rolled with random options like chooseAction's; stacks take amount as their
        // count.
        if (category < 13)
        {
            short[] Ratios = new short[5];
            int rand5 = 4;
            byte ItemType = 0;

            cursor.x = 0;

            currentItem = cells[drop.tileExtra[category] + subtype];
            ItemType = currentItem.kind;

            CharData PPS = cursor.path;

            PPS.frameX = (short) category;
            PPS.frameY = ItemType;
            PPS.frameWidth = (short) subtype;
            PPS.frameHeight = (short) currentItem.count;

            PPS.flags = -1;
            PPS.name = currentItem.label;

            for (int j = 0; j < 4; j++)
                PPS.offsets[j] = currentItem.slots[j];

            PPS.codes[0] = -1;
            PPS.codes[1] = -1;
            PPS.codes[2] = -1;

            PPS.mode = (byte) (currentItem.flags);
            PPS.layer = (byte) (currentItem.level);
            PPS.hitX = 0;
            PPS.hitY = 0;
            PPS.hitW = 12;
            PPS.hitH = 0;
            PPS.anchorX = 0;
            PPS.anchorY = 0;
            PPS.stepX = 0;
            PPS.speed = (short) currentItem.timer;
            PPS.damage = (short) currentItem.value;

            for (int i = 0; i < 5; i++)
                Ratios[i] = drop.tileMap[category][i];

            for (int i = 0; i < data.shopTable[ItemType]; i++) {

                int rand2 = SkinRenderer.instance.nextRandom(0, rand5);
                int rand3 = SkinRenderer.instance.nextRandom(0, 1);

                PPS.codes[i] = (byte) (drop.tileIdsA[Ratios[rand2]]);
                PPS.widths[i] = (short) SkinRenderer.instance.nextRandom(
                        drop.tileRules[data.skillTable[ItemType][rand3]][Ratios[rand2]][0],
                        drop.tileRules[data.skillTable[ItemType][rand3]][Ratios[rand2]][1]);

                if (PPS.codes[i] == 100)
                    PPS.codes[i] = -1;

                Ratios[rand2] = Ratios[rand5];
                rand5--;
            }
            return;
        }

        stage = itemInfos[drop.tileIdsC[category - 13] + subtype];
        cursor.x = 1;
        cursor.tracker.left = (short) category;
        cursor.tracker.top = (short) subtype;
        cursor.tracker.right = (short) amount;
        cursor.tracker.alpha = -1;
        cursor.tracker.flags = (byte) stage.x;
        cursor.tracker.bottom = (short) (drop.tileIdsC[category - 13] + subtype);
    }

    /**
     * Adds a timed state to the hero. Ids above 13 are status states, and ids up to 13 are
     * attribute changes. step records how far the setup got and is only used in the error log.
     */
    final boolean registerState(int stateId, int TypeLevel2Ini) {
        int step = 0;
        try {
            // Each state owns 8 bytes of headerBytes: state 17 starts at (17 - 13) << 3 = 32.
            int tableOffset = stateId - 13 << 3;
            Effect n = new Effect();
            int[] md = new int[2];

            step = 1;
            // Read as the duration first; then reused as the table offset
            int value = NumUtil.unsignedByte(headerBytes[tableOffset]);
            step = 2;

            n.typeA = 0;
            n.stateType = 0;
            n.extraA = 0;
            n.extraC = 0;
            n.stat = 0;
            n.extraE = 0;
            n.extraD = 0;
            n.extraB = 0;
            n.amount = 0;
            n.action = 8;
            n.kind = stateId;
            n.delay = 0;
            n.drawCode = -1;

            if (13 < n.kind) {
                step = 3;
                // The level counter grants immunity to every status, and data[kind - 14] to one
                // status.
                if (collider.level > 0)
                    return false;

                if (collider.data[n.kind - 14] > 0)
                    return false;

                n.stateType = 101;
                // The first byte is in whole periods of nextPhase.
                n.duration = value * GameMode.nextPhase;
                value = tableOffset;

                // Only one status runs at a time: an existing one is removed first.
                for (int i = 0; i < effectCount; i++) {
                    if (effectQueue[effectOrder[i]].stateType == n.stateType) {
                        removeState(effectQueue[effectOrder[i]].kind);
                        break;
                    }
                }
                step = 4;
            } else {
                step = 5;
                ActorState obj = GameMap.instance.objects[pendingCount];
                // The attribute is the object id divided by 17.
                int nAttr = obj.id / 17;
                step = 6;

                // Objects past id 16 need statCurrent[67] of at least twice (id - 17).
                if (obj.id > 16 && statCurrent[67] < ((obj.id - 17) << 1)) {
                    mask |= 2;
                    retryTimer = GameMode.nextPhase;
                    GameMap.instance.infoText = GameText.instance.getText(461);        // 해당 속성으로 바꿀 수 없습니다!
                    return false;
                }

                step = 7;
                mask |= 4;

                value = (byte) tableOffset;
                // Duration in tenths: byte 30 with statCurrent[68] at 10 gives (300 - 10) *
                // nextPhase / 10.
                n.duration = (NumUtil.unsignedByte(headerBytes[value]) * 10 - statCurrent[70 - (nAttr << 1)]) * GameMode.nextPhase / 10;
                n.stateType = 100;

                // The slot the new entry is about to take, so cancelPendingState can find it.
                activeStateId = effectOrder[effectCount];
                step = 8;
            }

            step = 9;

            if (13 < n.kind) {
                step = 10;
                // The two flash colours come from codeTable at the offset stored for this kind.
                short Position = (short) NumUtil.readShortLE(attrBuffer, 54 + (n.kind << 1));

                md[0] = NumUtil.unsignedByte(codeTable[Position + 1]);
                md[1] = NumUtil.unsignedByte(codeTable[Position + 3]);

                delays[0] = SkinRenderer.instance.colors[md[0]];
                delays[1] = SkinRenderer.instance.colors[md[1]];
            }

            step = 11;

            switch (n.kind) {

                case 13: {

                    n.action = 7;

                    break;
                }

                case 14:
                case 15: {

                    n.stat = NumUtil.unsignedByte(headerBytes[value + 1]);
                    n.amount = NumUtil.unsignedByte(headerBytes[value + 3]);

                    // States 14 and 15 overwrite the stat; byte 3 is the value restored at the
                    // end.
                    statCurrent[n.stat] = NumUtil.unsignedByte(headerBytes[value + 2]);

                    break;
                }
                case 16:
                case 19: {

                    n.stat = NumUtil.unsignedByte(headerBytes[value + 1]);
                    // States 16 and 19 save the current value to restore at the end.
                    n.amount = statCurrent[n.stat];
                    statCurrent[n.stat] = NumUtil.unsignedByte(headerBytes[value + 2]);

                    break;
                }
                case 17:
                case 18: {

                    n.stat = NumUtil.unsignedByte(headerBytes[value + 1]);
                    // States 17 and 18 drain a percentage of the stat's cap each period: cap 500
                    // at 10% drains 50.
                    n.amount = statCurrent[NumUtil.unsignedByte(headerBytes[value + 1]) - 4] * NumUtil.unsignedByte(headerBytes[value + 2]) / 100;

                    break;
                }
            }

            step = 12;

            // The new entry takes the next free slot in effectOrder.
            effectQueue[effectOrder[effectCount]] = n;
            effectCount++;
        } catch (Exception e) {
            System.out.println("Error  Assassin.AssStateRegister() err_search : " + step);
            System.out.println("Error  Assassin.AssStateRegister() nType : " + stateId + ", nClass : " + 0);
        }
        return true;
    }

    /**
     * Ends one registered state of action 8, or the first one found when StateNum is 20, restoring
     * any stat it replaced.
     */
    final void removeState(int StateNum) {
        int i, Temp = StateNum;

        for (i = 0; i < effectCount; i++) {
            if (effectQueue[effectOrder[i]].action == 8) {
                if (StateNum == 20)  // any state of this group
                {
                    Temp = effectQueue[effectOrder[i]].kind;
                    break;
                } else {
                    if (effectQueue[effectOrder[i]].kind == StateNum)
                        break;
                }
            }
        }

        // No matching state registered
        if (i == effectCount)
            return;

        switch (Temp) {

            case 14:
            case 15:
            case 16:
            case 19: {
                statCurrent[effectQueue[effectOrder[i]].stat] = effectQueue[effectOrder[i]].amount;

                if (mode2 == 4)
                    GameMap.instance.setSpeed((statCurrent[74] << 1) + statCurrent[51]);
                break;
            }
        }

        // Any state tint stops.
        costs[1] = 0;

        effectCount = removeAndSwap(i, effectCount, effectOrder);
    }

    /**
     * Removes the pending attribute change, if its entry is still live.
     */
    private void cancelPendingState() {
        if (activeStateId >= 0) {
            for (int i = 0; i < effectCount; i++) {
                if (activeStateId == effectOrder[i]) {
                    // Clears mask bit 4, the progress bar.
                    mask &= 0xfb;
                    activeStateId = -1;
                    effectCount = removeAndSwap(i, effectCount, effectOrder);
                    return;
                }
            }
            return;
        }
    }

    /**
     * Returns the count held for a category and subtype: owned equipment below 13, stack counts
     * for 13 to 39, tracked quest items from 43, and 0 otherwise.
     */
    final int getValue(int category, int index) {
        short counter = 0;
        if (category < 13) {
            counter = this.stackCounts[this.itemTable.tileExtra[category] + index];
        } else if (category < 33) {
            byte order = this.stackIndex[this.itemTable.tileIdsC[category - 13] + index];
            if (order >= 0) {
                counter = this.enemyRecords[order].right;
            }
        } else if (category < 38) {
            byte order = this.stackIndex[this.itemTable.tileIdsC[category - 13] + index];
            if (order >= 0) {
                counter = this.partyRecords[order].right;
            }
        } else if (category < 40) {
            byte order = this.stackIndex[this.itemTable.tileIdsC[category - 13] + index];
            if (order >= 0) {
                counter = this.armors[order].right;
            }
        } else if (category > 42) {
            counter = this.itemCounts[category - 43][index];
        }
        return counter;
    }

    // Adds a stackable entry: a new stack takes the next free index, an existing one grows up to 99.
    private int placeSkill(FrameRect d, FrameRect[] arr, byte[] cnts, int[] items, int cnt) {
        short labelIdx = d.bottom;
        // The stack key's slot in stackIndex is -1 for a new stack.
        byte slot = cnts[labelIdx];
        if (labelIdx == -1) {
            slot = -1;
        }
        if (slot == -1) {
            // A full pool shows message 462 and adds nothing.
            if (cnt >= 56) {
                this.hintText = GameText.instance.getText(462);
                this.startScrollIn();
                return cnt;
            }
            // A new stack takes the next free record index from the order array.
            cnts[labelIdx] = (byte) items[cnt];
            slot = cnts[labelIdx];
            FrameRect copy = new FrameRect();
            copy.left = d.left;
            copy.top = d.top;
            copy.right = d.right;
            copy.bottom = d.bottom;
            copy.alpha = d.alpha;
            copy.flags = d.flags;
            arr[slot] = copy;
            // Category counts feed rebuildSortIndex.
            ++this.flagBytes[arr[slot].left];
            ++cnt;
        } else {
            arr[slot].right += d.right;
            // Counts are capped at 99; anything beyond is lost with message 463.
            if (arr[slot].right > 99) {
                arr[slot].right = 99;
                this.hintText = GameText.instance.getText(463);
                this.startScrollIn();
                return cnt;
            }
        }
        // On success the item's name becomes the hint.
        this.hintText = this.describeSlot(arr[slot].left, arr[slot].top);
        this.startScrollIn();
        return cnt;
    }

    /**
     * Adds the item in action to the inventory: equipment (x 0) copies the record, stacks (x 1) go
     * to their pool, money (x 3) goes to stats[7], and x 2 advances weapon progress. Returns 2
     * only when equipment is full.
     */
    final int applyAction(Cursor action) {
        TileTables tt = this.itemTable;
        // On map 4008 every drop becomes money.
        if (StateScript.mapId == 4008) {
            action.x = 3;
        }
        if (action.x == 0) {
            if (this.bitCount == 56) {
                this.hintText = GameText.instance.getText(464);
                this.startScrollIn();
                return 2;
            }
            short base = tt.tileExtra[action.path.frameX];
            // Counts of owned items per type feed getValue and removeItemEntry.
            this.stackCounts[base + action.path.frameWidth]++;
            CharData src = action.path;
            // A deep copy, so reusing the cursor does not change the stored item.
            CharData copy = new CharData();
            copy.frameX = src.frameX;
            copy.frameY = src.frameY;
            copy.frameWidth = src.frameWidth;
            copy.frameHeight = src.frameHeight;
            copy.name = src.name.substring(0);
            for (int i = 0; i < 4; i++) {
                copy.offsets[i] = src.offsets[i];
            }
            copy.flags = src.flags;
            for (int i = 0; i < 3; i++) {
                copy.codes[i] = src.codes[i];
            }
            for (int i = 0; i < 3; i++) {
                copy.widths[i] = src.widths[i];
            }
            copy.mode = src.mode;
            copy.layer = src.layer;
            copy.hitX = src.hitX;
            copy.hitY = src.hitY;
            copy.hitW = src.hitW;
            copy.hitH = src.hitH;
            copy.anchorX = src.anchorX;
            copy.anchorY = src.anchorY;
            copy.stepX = src.stepX;
            copy.stepY = src.stepY;
            copy.speed = src.speed;
            copy.damage = src.damage;
            // The copy goes to the next free index in itemOrder.
            this.animDefs[this.itemOrder[this.bitCount]] = copy;
            this.hintText = action.path.name.substring(0);
            this.startScrollIn();
            ++this.flagBytes[action.path.frameX];
            ++this.bitCount;
            return 1;
        }
        if (action.x == 1) {
            FrameRect def = action.tracker;
            // The stack key is recomputed from category and subtype.
            def.bottom = (short) (tt.tileIdsC[def.left - 13] + def.top);
            if (def.left < 33) {
                this.enemyCount = this.placeSkill(def, this.enemyRecords, this.stackIndex, this.enemyStats, this.enemyCount);
            } else if (def.left < 38) {
                this.partyCount = this.placeSkill(def, this.partyRecords, this.stackIndex, this.partyStats, this.partyCount);
            } else if (def.left < 40) {
                this.armorCount = this.placeSkill(def, this.armors, this.stackIndex, this.armorIndexes, this.armorCount);
            }
            return 1;
        }
        if (action.x == -1) return 1;
        if (action.x == 3) {
            if (StateScript.mapId == 4008) {
                // Map 4008 gives a random 100 to 100000.
                action.y = SkinRenderer.instance.nextRandom(100, 100000);
            }
            this.stats[7] += action.y;
            if (action.y > 0) {
                this.hintText = DrawUtil.format(GameText.instance.getText(466), new Integer(action.y), null, null, null, null);
                this.startScrollIn();
            }
            return 1;
        }
        if (action.x != 2) return 1;
        if (this.equipIds[9] >= 0 && this.animDefs[this.equipIds[9]].hitY < 100) {
            // Progress grows by 8 - frameWidth: frameWidth 0 takes 13 calls to pass 100, since 8 *
            // 13 = 104.
            this.animDefs[this.equipIds[9]].hitY += 8 - this.animDefs[this.equipIds[9]].frameWidth;
            if (this.animDefs[this.equipIds[9]].hitY > 99) {
                // Reaching 100 raises speed by 5 and holds progress at 100.
                this.animDefs[this.equipIds[9]].speed += 5;
                this.animDefs[this.equipIds[9]].hitY = 100;
            }
        }
        if (this.equipIds[9] == -1) {
            return 1;
        } else {
            this.hintText = DrawUtil.format(GameText.instance.getText(467), new Integer(this.animDefs[this.equipIds[9]].hitY), new Integer(100), null, null, null);
            this.startScrollIn();
            return 1;
        }
    }

    /**
     * Checks without changing anything whether applyAction would store the item: a full equipment
     * list, a full stack pool, or a stack that would pass 99 refuses.
     */
    final boolean canApplyAction(Cursor action) {
        if (action.x == 0) {
            if (this.bitCount == 56) {
                return false;
            }
        } else if (action.x == 1) {
            int index = this.itemTable.tileIdsC[action.tracker.left - 13] + action.tracker.top;
            if (action.tracker.left < 33) {
                if (this.stackIndex[index] == -1) {
                    if (this.enemyCount >= 56) {
                        return false;
                    }
                } else if (action.tracker.right + this.enemyRecords[this.stackIndex[index]].right > 99) {
                    return false;
                }
            } else if (action.tracker.left < 38) {
                if (this.stackIndex[index] == -1) {
                    if (this.partyCount >= 56) {
                        return false;
                    }
                } else if (action.tracker.right + this.partyRecords[this.stackIndex[index]].right > 99) {
                    return false;
                }
            } else if (action.tracker.left < 40) {
                if (this.stackIndex[index] == -1) {
                    if (this.armorCount >= 56) {
                        return false;
                    }
                } else if (action.tracker.right + this.armors[this.stackIndex[index]].right > 99) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Removes removeCount of an item and returns 1. For stacks, variableIndex -1 looks the record
     * up from its key; for equipment, an index of 0 or more removes that exact item.
     */
    final int removeItemEntry(int variableIndex, int category, int index, int removeCount) {
        int order = variableIndex;
        TileTables tt = this.itemTable;
        int idx;
        if (category < 13) {
            idx = tt.tileExtra[category] + index;
        } else {
            idx = tt.tileIdsC[category - 13] + index;
            if (variableIndex == -1) {
                order = this.stackIndex[idx];
            }
        }
        if (category < 13) {
            if (order >= 0) {
                short id = this.animDefs[order].frameX;
                for (int i = 0; i < this.bitCount; ++i) {
                    if (this.itemOrder[i] == order) {
                        this.bitCount = this.removeAndSwap(i, this.bitCount, this.itemOrder);
                        --this.flagBytes[id];
                        --this.stackCounts[idx];
                        this.animDefs[order].frameX = -1;
                        return 1;
                    }
                }
                return 1;
            }
            byte equip = -1;
            short equipCategory = -1;
            short equipType = -1;
            boolean lastEquipped = false;
            // Without an exact index, one matching item is removed, skipping the worn one unless
            // it is the last of its type, which is unworn first.
            byte count = this.stackCounts[idx];
            if (this.equipIds[category] >= 0) {
                equip = this.equipIds[category];
                equipCategory = this.animDefs[equip].frameX;
                equipType = this.animDefs[equip].frameWidth;
            }
            if (count == 1 && category == equipCategory && index == equipType) {
                lastEquipped = true;
            }
            for (int i = 0; i < this.bitCount; ++i) {
                if (category != this.animDefs[this.itemOrder[i]].frameX || index != this.animDefs[this.itemOrder[i]].frameWidth) continue;
                if (lastEquipped) {
                    // Unwears the item from the slot named by its category.
                    this.equipItem(equip, this.animDefs[equip].frameX, false);
                    this.refreshSlot(this.animDefs[equip].frameX);
                } else if (equip == this.itemOrder[i]) continue;
                --this.flagBytes[category];
                --this.stackCounts[idx];
                this.animDefs[this.itemOrder[i]].frameX = -1;
                this.bitCount = this.removeAndSwap(i, this.bitCount, this.itemOrder);
                return 1;
            }
            return 1;
        }
        if (category < 33) {
            if (this.stackIndex[idx] >= 0) {
                // The record is cleared only when its count reaches exactly 0.
                this.enemyRecords[order].right -= removeCount;
                if (this.enemyRecords[order].right == 0) {
                    for (int i = 0; i < this.enemyCount; ++i) {
                        if (this.enemyStats[i] != order) continue;
                        this.enemyCount = this.removeAndSwap(i, this.enemyCount, this.enemyStats);
                        --this.flagBytes[category];
                        this.stackIndex[idx] = -1;
                        // An emptied stack also clears the quick slot that held it.
                        if (this.enemyRecords[order].alpha >= 0) {
                            this.slots[this.enemyRecords[order].alpha].tileId = -1;
                            this.slots[this.enemyRecords[order].alpha].frameX = -1;
                            this.slots[this.enemyRecords[order].alpha].frameY = -1;
                            this.slots[this.enemyRecords[order].alpha].delay = 0;
                            this.enemyRecords[order].alpha = -1;
                            this.enemyRecords[order].bottom = -1;
                        }
                        return 1;
                    }
                    return 1;
                }
            }
        } else if (category < 38) {
            if (this.stackIndex[idx] >= 0) {
                this.partyRecords[order].right -= removeCount;
                if (this.partyRecords[order].right == 0) {
                    for (int i = 0; i < this.partyCount; ++i) {
                        if (this.partyStats[i] != order) continue;
                        this.partyCount = this.removeAndSwap(i, this.partyCount, this.partyStats);
                        --this.flagBytes[category];
                        this.stackIndex[idx] = -1;
                        return 1;
                    }
                    return 1;
                }
            }
        } else if (category < 40 && this.stackIndex[idx] >= 0) {
            this.armors[order].right -= removeCount;
            if (this.armors[order].right == 0) {
                for (int i = 0; i < this.armorCount; ++i) {
                    if (this.armorIndexes[i] != order) continue;
                    this.armorCount = this.removeAndSwap(i, this.armorCount, this.armorIndexes);
                    --this.flagBytes[category];
                    this.stackIndex[idx] = -1;
                    return 1;
                }
                return 1;
            }
        }
        return 1;
    }

    // Slot 7 - sprIdx is the paired slot; a weapon may sit in only one of the two.
    final int equipToSlot(int wpIdx, int sprIdx) {
        // Slots 3 and 4 form the pair.
        int pair = 7 - sprIdx;
        if (this.slots[pair].tileId == 1 && this.slots[pair].frameY == wpIdx) {
            // The same stack cannot sit in both slots, so it leaves the other one.
            this.enemyRecords[this.slots[pair].frameY].alpha = -1;
            this.slots[pair].tileId = -1;
            this.slots[pair].frameX = -1;
            this.slots[pair].frameY = -1;
        }
        if (this.slots[sprIdx].tileId == 1) {
            this.enemyRecords[this.slots[sprIdx].frameY].alpha = -1;
            this.slots[sprIdx].tileId = -1;
            this.slots[sprIdx].frameX = -1;
            this.slots[sprIdx].frameY = -1;
        }
        this.enemyRecords[wpIdx].alpha = (byte) sprIdx;
        this.slots[sprIdx].tileId = 1;
        this.slots[sprIdx].frameX = this.enemyRecords[wpIdx].left;
        this.slots[sprIdx].frameY = wpIdx;
        return 0;
    }

    /**
     * Takes the current item off slot and, if equip is true, puts item itemIdx on. Stat bonuses
     * are undone and reapplied exactly as initResources applies them, so the two must stay alike.
     */
    final int equipItem(int itemIdx, int slot, boolean equip) {
        int i;
        byte current;
        if ((current = this.equipIds[slot]) >= 0) {
            // Slots below 4 add straight to statCurrent; slots 4 to 8 go through addStats mode 1.
            if (slot < 4) {
                this.statCurrent[4] -= this.animDefs[current].offsets[0];
                this.statCurrent[8] -= this.animDefs[current].offsets[1];
                this.statCurrent[5] -= this.animDefs[current].offsets[2];
            } else if (slot < 9) {
                this.addStats(0, this.animDefs[current].offsets[0], -1);
                this.addStats(1, this.animDefs[current].offsets[1], -1);
                this.addStats(2, this.animDefs[current].offsets[2], -1);
                this.addStats(3, this.animDefs[current].offsets[3], -1);
            }
            for (i = 0; i < 3; ++i) {
                if (this.animDefs[current].codes[i] < 0) continue;
                this.statCurrent[this.animDefs[current].codes[i]] -= this.animDefs[current].widths[i];
            }
            if (this.animDefs[current].layer >= 0) {
                this.applySetBonus(this.animDefs[current].layer, -1);
            }
            // -1 marks the item as not worn.
            this.animDefs[current].flags = -1;
            this.equipIds[slot] = -1;
        }
        if (!equip) {
            // Levels may depend on set bonuses, so each passive learned unit has its effect
            // removed, its level recomputed, and the effect reapplied.
            for (i = 0; i < 69; ++i) {
                if (this.units[i].atk == 0) {
                    if (this.units[i].armor != 1) continue;
                    this.applyEffect(this.units[i].hp, this.units[i].agi, -1);
                    this.updateUnitLevel(i);
                    this.applyEffect(this.units[i].hp, this.units[i].agi, 1);
                    continue;
                }
                this.updateUnitLevel(i);
            }
            this.clampStat(17, 0);
            this.clampStat(18, 0);
            return 0;
        }
        byte paired;
        // Slots 6 and 7 exclude each other: 13 - slot names the other one, which is emptied first.
        if ((slot == 6 || slot == 7) && (paired = this.equipIds[13 - slot]) >= 0) {
            this.addStats(0, this.animDefs[paired].offsets[0], -1);
            this.addStats(1, this.animDefs[paired].offsets[1], -1);
            this.addStats(2, this.animDefs[paired].offsets[2], -1);
            this.addStats(3, this.animDefs[paired].offsets[3], -1);
            for (i = 0; i < 3; ++i) {
                if (this.animDefs[paired].codes[i] < 0) continue;
                this.statCurrent[this.animDefs[paired].codes[i]] -= this.animDefs[paired].widths[i];
            }
            if (this.animDefs[paired].layer >= 0) {
                this.applySetBonus(this.animDefs[paired].layer, -1);
            }
            this.animDefs[paired].flags = -1;
            this.equipIds[13 - slot] = -1;
        }
        this.equipIds[slot] = (byte) itemIdx;
        this.animDefs[itemIdx].flags = 1;
        if (slot < 4) {
            this.statCurrent[4] += this.animDefs[itemIdx].offsets[0];
            this.statCurrent[8] += this.animDefs[itemIdx].offsets[1];
            this.statCurrent[5] += this.animDefs[itemIdx].offsets[2];
        } else if (slot < 9) {
            this.addStats(0, this.animDefs[itemIdx].offsets[0], 1);
            this.addStats(1, this.animDefs[itemIdx].offsets[1], 1);
            this.addStats(2, this.animDefs[itemIdx].offsets[2], 1);
            this.addStats(3, this.animDefs[itemIdx].offsets[3], 1);
        }
        for (i = 0; i < 3; ++i) {
            if (this.animDefs[itemIdx].codes[i] < 0) continue;
            this.statCurrent[this.animDefs[itemIdx].codes[i]] += this.animDefs[itemIdx].widths[i];
        }
        if (this.animDefs[itemIdx].layer >= 0) {
            this.applySetBonus(this.animDefs[itemIdx].layer, 1);
        }
        for (i = 0; i < 69; ++i) {
            if (this.units[i].atk == 0) {
                if (this.units[i].armor != 1) continue;
                this.applyEffect(this.units[i].hp, this.units[i].agi, -1);
                this.updateUnitLevel(i);
                this.applyEffect(this.units[i].hp, this.units[i].agi, 1);
                continue;
            }
            this.updateUnitLevel(i);
        }
        this.clampStat(17, 0);
        this.clampStat(18, 0);
        return 0;
    }

    /**
     * Fills the first free socket with the subtype of stack supplyIdx plus 1, so 0 means empty,
     * and sets stepX from hitTable at anchorX * 7 + anchorY + 56: sockets 2 and 3 read index 73.
     * One of the stack is used up.
     */
    final int upgradeItem(int itemIdx, int supplyIdx) {
        if (this.animDefs[itemIdx].anchorX == 0) {
            this.animDefs[itemIdx].anchorX = (short) (this.partyRecords[supplyIdx].top + 1);
        } else {
            this.animDefs[itemIdx].anchorY = (short) (this.partyRecords[supplyIdx].top + 1);
        }
        int idx = this.animDefs[itemIdx].anchorX * 7 + this.animDefs[itemIdx].anchorY;
        this.animDefs[itemIdx].stepX = this.hitTable[idx + 56];
        this.removeItemEntry(supplyIdx, this.partyRecords[supplyIdx].left, this.partyRecords[supplyIdx].top, 1);
        return 0;
    }

    // Modes 0-5 group entries by category using prefix sums of the per-category counts;
    // modes 6-8 list the entries of a single category.
    final void rebuildSortIndex(int mode, int category) {
        int i;
        int j;
        int[] flag = new int[21];
        switch (mode) {
            case 0: {
                // Counting sort: itemIndex[c] is the start of category c. Counts of 1, 1 and 1
                // give starts 0, 1, 2 and 3.
                this.itemIndex[0] = 0;
                for (i = 0; i < 21; ++i) {
                    flag[i] = 0;
                }
                for (i = 0; i < 13; ++i) {
                    this.itemIndex[i + 1] = this.flagBytes[i] + this.itemIndex[i];
                }
                for (i = 0; i < this.bitCount; ++i) {
                    j = this.animDefs[this.itemOrder[i]].frameX;
                    // flag[j] is how many of category j have been placed so far.
                    this.itemFlags[this.itemIndex[j] + flag[j]] = (byte) this.itemOrder[i];
                    flag[j]++;
                }
                break;
            }
            case 1: {
                this.layoutIndex[0] = 0;
                for (i = 0; i < 21; ++i) {
                    flag[i] = 0;
                }
                for (i = 0; i < 20; ++i) {
                    // Stack categories 13 to 32 use 20 groups; modes 2 and 3 cover the five at 33
                    // and the two at 38.
                    this.layoutIndex[i + 1] = this.flagBytes[i + 13] + this.layoutIndex[i];
                }
                for (i = 0; i < this.enemyCount; ++i) {
                    j = this.enemyRecords[this.enemyStats[i]].left - 13;
                    this.shopByIndex[this.layoutIndex[j] + flag[j]] = (byte) this.enemyStats[i];
                    flag[j]++;
                }
                break;
            }
            case 2: {
                this.layoutIndex[0] = 0;
                for (i = 0; i < 21; ++i) {
                    flag[i] = 0;
                }
                for (i = 0; i < 5; ++i) {
                    this.layoutIndex[i + 1] = this.flagBytes[i + 13 + 20] + this.layoutIndex[i];
                }
                for (i = 0; i < this.partyCount; ++i) {
                    j = this.partyRecords[this.partyStats[i]].left - 13 - 20;
                    this.shopByIndex[this.layoutIndex[j] + flag[j]] = (byte) this.partyStats[i];
                    flag[j]++;
                }
                break;
            }
            case 3: {
                this.layoutIndex[0] = 0;
                for (i = 0; i < 21; ++i) {
                    flag[i] = 0;
                }
                for (i = 0; i < 2; ++i) {
                    this.layoutIndex[i + 1] = this.flagBytes[i + 13 + 20 + 5] + this.layoutIndex[i];
                }
                for (i = 0; i < this.armorCount; ++i) {
                    j = this.armors[this.armorIndexes[i]].left - 13 - 20 - 5;
                    this.shopByIndex[this.layoutIndex[j] + flag[j]] = (byte) this.armorIndexes[i];
                    flag[j]++;
                }
                break;
            }
            case 4: {
                this.itemIndex[0] = 0;
                for (i = 0; i < 21; ++i) {
                    flag[i] = 0;
                }
                for (i = 0; i < 2; ++i) {
                    this.itemIndex[i + 1] = this.flagBytes[i] + this.itemIndex[i];
                }
                for (i = 0; i < this.bitCount; ++i) {
                    j = this.animDefs[this.itemOrder[i]].frameX;
                    // Mode 4 keeps only weapon categories 0 and 1, mode 5 categories below 6.
                    if (j >= 2) continue;
                    this.itemFlags[this.itemIndex[j] + flag[j]] = (byte) this.itemOrder[i];
                    flag[j]++;
                }
                break;
            }
            case 5: {
                this.itemIndex[0] = 0;
                for (i = 0; i < 21; ++i) {
                    flag[i] = 0;
                }
                for (i = 0; i < 6; ++i) {
                    this.itemIndex[i + 1] = this.flagBytes[i] + this.itemIndex[i];
                }
                for (i = 0; i < this.bitCount; ++i) {
                    j = this.animDefs[this.itemOrder[i]].frameX;
                    if (j >= 6) continue;
                    this.itemFlags[this.itemIndex[j] + flag[j]] = (byte) this.itemOrder[i];
                    flag[j]++;
                }
                break;
            }
            case 6: {
                int i2 = 0;
                for (i = 0; i < this.bitCount; ++i) {
                    if (this.animDefs[this.itemOrder[i]].frameX != category) continue;
                    this.itemFlags[i2] = (byte) this.itemOrder[i];
                    ++i2;
                }
                break;
            }
            case 7: {
                int i3 = 0;
                for (i = 0; i < this.enemyCount; ++i) {
                    if (this.enemyRecords[this.enemyStats[i]].left != category) continue;
                    this.shopByIndex[i3] = (byte) this.enemyStats[i];
                    ++i3;
                }
                break;
            }
            case 8: {
                int i4 = 0;
                for (i = 0; i < this.partyCount; ++i) {
                    if (this.partyRecords[this.partyStats[i]].left != category) continue;
                    this.shopByIndex[i4] = (byte) this.partyStats[i];
                    ++i4;
                }
                break;
            }
            default:
                break;
        }
    }

  /**
   * Applies the effect record of a stack item. Records are read at (tileIdsC[category - 13] +
   * index) << 5 as: a short shape code, mirror, speed control, mode and size bytes, a short step
   * count, then two short arrays of stat indices and amounts.
   */
  final void useItem(int category, int index) {
    // Effect records are 32 bytes each.
    int offset = this.itemTable.tileIdsC[category - 13] + index << 5;
    byte[] data = this.headerBytes;
    ShapeData record = new ShapeData();
    record.wShapeCode = (short) NumUtil.readShortLE(data, offset);
    offset += 2;
    record.bMirrorType = data[offset++];
    record.bSpeedControl = data[offset++];
    record.dwMemoryOffset = NumUtil.unsignedByte(data[offset++]);
    record.wMemSize = NumUtil.unsignedByte(data[offset++]);
    record.wMapWidth = (short) NumUtil.readShortLE(data, offset);
    offset += 2;
    for (int i = 0; i < record.wPrimaryArray.length; i++) {
      record.wPrimaryArray[i] = (short) NumUtil.readShortLE(data, offset);
      offset += 2;
    }
    for (int i = 0; i < record.wPrimaryArray.length; i++) {
      record.wSecondaryArray[i] = (short) NumUtil.readShortLE(data, offset);
      offset += 2;
    }
    // Mode 0 adds at once, modes 1 and 2 start a timed effect, mode 3 heals by percent of cap, and
    // mode 4 runs a map action.
    switch (record.dwMemoryOffset) {
      case 0:
        // The cap of each stat is stored four entries below it.
        for (int i = 0; i < record.wMemSize; i++) {
          this.statCurrent[record.wPrimaryArray[i]] += record.wSecondaryArray[i];
          if (this.statCurrent[record.wPrimaryArray[i]] > this.statCurrent[record.wPrimaryArray[i] - 4]) {
            this.statCurrent[record.wPrimaryArray[i]] = this.statCurrent[record.wPrimaryArray[i] - 4];
          }
        }
        return;
      case 1:
      case 2: {
        int slot;
        // One timed effect per category: using it again reuses the slot, and a held boost is
        // removed before the new one is added.
        if (this.effectSlot[category - 13] >= 0) {
          slot = this.effectSlot[category - 13];
          if (this.effects2[slot].dwMemoryOffset == 1) {
            for (int i = 0; i < this.effects2[slot].wMemSize; i++) {
              this.statCurrent[this.effects2[slot].wPrimaryArray[i]] -= this.effects2[slot].wSecondaryArray[i];
            }
          }
        } else {
          slot = this.effectIds[this.effectCount2];
          this.effectSlot[category - 13] = slot;
          this.effectCount2++;
        }
        if (record.dwMemoryOffset == 1) {
          if (record.bSpeedControl == 21) {
            for (int i = 0; i < record.wMemSize; i++) {
              this.statCurrent[record.wPrimaryArray[i]] += record.wSecondaryArray[i];
            }
          } else {
            for (int i = 0; i < record.wMemSize; i++) {
              this.statCurrent[record.wPrimaryArray[i]] += record.wSecondaryArray[i];
            }
          }
          // Mirror type 1 boosts values that skills are built from, so the skill slots are
          // recomputed.
          if (record.bMirrorType == 1) {
            this.updateSlots();
          }
        }
        ExtendedShapeData effect = new ExtendedShapeData();
        effect.wShapeCode = record.wShapeCode;
        effect.bMirrorType = record.bMirrorType;
        effect.bSpeedControl = record.bSpeedControl;
        effect.dwMemoryOffset = record.dwMemoryOffset;
        effect.wMemSize = record.wMemSize;
        effect.wMapWidth = record.wMapWidth;
        for (int i = 0; i < effect.wPrimaryArray.length; i++) {
          effect.wPrimaryArray[i] = record.wPrimaryArray[i];
        }
        for (int i = 0; i < effect.wSecondaryArray.length; i++) {
          effect.wSecondaryArray[i] = record.wSecondaryArray[i];
        }
        this.effects2[slot] = effect;
        this.effects2[slot].lBaseXY = 0;
        return;
      }
      case 3:
        for (int i = 0; i < record.wMemSize; i++) {
          // Heals a percentage of the cap: cap 500 at 20 gives 100.
          this.statCurrent[record.wPrimaryArray[i]] += this.statCurrent[record.wPrimaryArray[i] - 4] * record.wSecondaryArray[i] / 100;
          if (this.statCurrent[record.wPrimaryArray[i]] > this.statCurrent[record.wPrimaryArray[i] - 4]) {
            this.statCurrent[record.wPrimaryArray[i]] = this.statCurrent[record.wPrimaryArray[i] - 4];
          }
        }
        return;
      case 4:
        switch (category) {
          case 19:
            // Category 19 adds a map sprite and category 21 starts a script, both numbered by the
            // step count field.
            GameMap.instance.addSprite(record.wMapWidth);
            return;
          case 21:
            StateScript.nextMode = 2;
            StateScript.scriptId = record.wMapWidth;
            return;
          default:
            return;
        }
      default:
        break;
    }
  }

  /**
   * Runs a menu command and returns 0 on success or 1 or 2 when refused. charIndex names an
   * animDefs item for the item commands.
   */
  final int executeCommand(int command, int charIndex) {
    switch (command) {
      case 1:
        // Command 1 resets every learned unit to level 1 and refunds all unit points.
        for (int i = 0; i < 69; i++) {
          if (this.units[i].armor > 0) {
            if (this.units[i].atk == 0) {
              this.applyEffect(this.units[i].hp, this.units[i].agi, -1);
              this.units[i].exp = 1;
              this.updateUnitLevel(i);
              this.applyEffect(this.units[i].hp, this.units[i].agi, 1);
            } else {
              this.units[i].exp = 1;
              this.updateUnitLevel(i);
            }
          }
        }
        this.stats[2] = this.stats[3];
        break;
      case 2:
        // Command 2 takes back every rolled stat gain recorded in bonusDelta and refunds all stat
        // points.
        this.statCurrent[0] -= this.bonusDelta[0];
        this.statCurrent[4] -= this.bonusDelta[4];
        this.statCurrent[13] -= this.bonusDelta[13];
        this.statCurrent[1] -= this.bonusDelta[1];
        this.statCurrent[6] -= this.bonusDelta[6];
        this.statCurrent[9] -= this.bonusDelta[9];
        this.statCurrent[7] -= this.bonusDelta[7];
        this.statCurrent[2] -= this.bonusDelta[2];
        this.statCurrent[5] -= this.bonusDelta[5];
        this.statCurrent[3] -= this.bonusDelta[3];
        this.statCurrent[8] -= this.bonusDelta[8];
        this.statCurrent[14] -= this.bonusDelta[14];
        this.assBasic[0] -= this.bonusDelta[0];
        this.assBasic[4] -= this.bonusDelta[4];
        this.assBasic[13] -= this.bonusDelta[13];
        this.assBasic[1] -= this.bonusDelta[1];
        this.assBasic[6] -= this.bonusDelta[6];
        this.assBasic[9] -= this.bonusDelta[9];
        this.assBasic[7] -= this.bonusDelta[7];
        this.assBasic[2] -= this.bonusDelta[2];
        this.assBasic[5] -= this.bonusDelta[5];
        this.assBasic[3] -= this.bonusDelta[3];
        this.assBasic[8] -= this.bonusDelta[8];
        this.assBasic[14] -= this.bonusDelta[14];
        this.accumulators[0][0] -= this.bonusDelta[11];
        this.accumulators[0][1] -= this.bonusDelta[10];
        this.accumulators[0][2] -= this.bonusDelta[12];
        this.statCurrent[11] = 100 + this.accumulators[0][0] / 10 + this.accumulators[1][0] / 10;
        this.assBasic[11] = this.accumulators[0][0] / 10;
        this.statCurrent[10] = 100 + this.accumulators[0][1] / 10 + this.accumulators[1][1] / 10;
        this.assBasic[10] = this.accumulators[0][1] / 10;
        this.statCurrent[12] = 200 + this.accumulators[0][2] / 10 + this.accumulators[1][2] / 10;
        this.assBasic[12] = this.accumulators[0][2] / 10;
        this.stats[0] = this.stats[1];
        for (int i = 0; i < 15; i++) {
          this.bonusDelta[i] = 0;
        }
        this.clampStat(17, 0);
        this.clampStat(18, 0);
        break;
      case 3:
        // Worn items cannot lose their sockets.
        if (this.animDefs[charIndex].flags >= 0) {
          return 1;
        }
        // Only weapon categories 0 and 1 have sockets.
        if (this.animDefs[charIndex].frameX > 1) {
          return 2;
        }
        this.animDefs[charIndex].anchorX = 0;
        this.animDefs[charIndex].anchorY = 0;
        this.animDefs[charIndex].stepX = 0;
        break;
      case 4:
        if (this.animDefs[charIndex].hitX == 2) {
          return 2;
        }
        if (this.animDefs[charIndex].frameX > 1) {
          return 2;
        }
        this.animDefs[charIndex].hitX++;
        break;
      case 7:
        // Requires free space in the equipment list and the first stack pool.
        if (this.bitCount != 56 && this.enemyCount != 56) {
          this.fillAction(this.drawBuffer, 46, 5, -1);
          this.applyAction(this.drawBuffer);
          if (this.drawBuffer.x == 0) {
            MessageBox.show(GameText.instance.getText(473), this.describeSlot(this.drawBuffer.path.frameX, this.drawBuffer.path.frameWidth), null, null, null, null);
            break;
          }
          MessageBox.show(GameText.instance.getText(474), this.describeSlot(this.drawBuffer.tracker.left, this.drawBuffer.tracker.top), null, null, null, null);
          break;
        }
        return 2;
      case 8:
        this.stats[2] += 3;
        this.stats[3] += 3;
        break;
      case 9:
        this.stats[2] += 5;
        this.stats[3] += 5;
        break;
      case 10:
        // Categories above 5 cannot be restored.
        if (this.animDefs[charIndex].frameX > 5) {
          return 2;
        }
        if (this.animDefs[charIndex].hitW == 12) {
          return 2;
        }
        this.animDefs[charIndex].hitW = 12;
        break;
      case 11:
        // Command 11 lowers speed by 3 and command 12 by 5, never below 1: speed 5 under command
        // 12 becomes 1.
        if (this.animDefs[charIndex].speed > 1) {
          if (this.animDefs[charIndex].speed < 4) {
            this.animDefs[charIndex].speed = 1;
            break;
          }
          this.animDefs[charIndex].speed -= 3;
          break;
        }
        return 2;
      case 12:
        if (this.animDefs[charIndex].speed > 1) {
          if (this.animDefs[charIndex].speed < 6) {
            this.animDefs[charIndex].speed = 1;
            break;
          }
          this.animDefs[charIndex].speed -= 5;
          break;
        }
        return 2;
      default:
        break;
    }
    return 0;
  }

  /**
   * Applies set bonus bonusId with sign 1 or removes it with -1. The trapTable row gives the bonus
   * type, a value and a second value.
   */
  private void applySetBonus(int bonusId, int sign) {
    int[] values = new int[3];
    TableData2 table = TableData2.parseTables(this.saveBuffer, 0);
    values[0] = table.trapTable[bonusId][0];
    values[1] = table.trapTable[bonusId][1] * sign;
    values[2] = table.trapTable[bonusId][2] * sign;
    switch (values[0]) {
      case 0:
        this.statCurrent[21] += values[1];
        return;
      case 1:
        this.collider.kindByte += values[1];
        return;
      case 2:
        // Type 2 takes row[1] as the immunity index and row[2] as the amount.
        this.collider.data[table.trapTable[bonusId][1]] += values[2];
        return;
      case 3:
        this.collider.level += values[1];
        return;
      case 4:
        this.statCurrent[29] += values[1];
        return;
      case 5: {
        // Type 5 raises all four stat groups; the change is passed to addStats as a positive
        // amount with mode 1 or -1.
        int direction = 1;
        int previous = this.statCurrent[31];
        this.statCurrent[31] += values[1];
        int delta;
        if ((delta = this.statCurrent[31] - previous) < 0) {
          delta = -delta;
          direction = -1;
        } else if (delta == 0) {
          return;
        }
        this.addStats(0, delta, direction);
        this.addStats(1, delta, direction);
        this.addStats(2, delta, direction);
        this.addStats(3, delta, direction);
        return;
      }
      case 6:
        this.statCurrent[34] += values[1];
        return;
      case 7:
        this.statCurrent[28] += values[1];
        return;
      case 8:
        this.statCurrent[32] += values[1];
        return;
      case 9:
        this.statCurrent[33] += values[1];
        return;
      case 10:
        this.collider.flags += values[1];
        return;
      case 11:
        this.collider.group += values[1];
        return;
      case 12:
        this.collider.frame += values[1];
        return;
      case 13:
        this.collider.tile += values[1];
        this.collider.width += values[2];
        return;
      case 14:
        this.collider.tag += values[1];
        this.collider.height += values[2];
        break;
      default:
        break;
    }
  }

  /**
   * Recomputes set bonuses from slots 0 to 5: every previous bonus is removed, and a group with at
   * least four worn items gets count - 2 + count / 6 bonuses, so 4 gives 2, 5 gives 3 and 6 gives
   * 5.
   */
  final void updateSetBonuses() {
    int bonusCount = 0;
    int[] groupCounts = new int[4];
    TableData2 table = TableData2.parseTables(this.saveBuffer, 0);
    for (int i = 0; i < 4; i++) {
      groupCounts[i] = 0;
    }
    for (int i = 0; i < 6; i++) {
      if (this.equipIds[i] >= 0 && this.animDefs[this.equipIds[i]].mode >= 0) {
        groupCounts[this.animDefs[this.equipIds[i]].mode]++;
      }
    }
    for (int i = 0; i < 5; i++) {
      if (this.commandCodes[i] >= 0) {
        this.applySetBonus(this.commandCodes[i], -1);
      }
      this.commandCodes[i] = -1;
    }
    for (int i = 0; i < 4; i++) {
      // With six slots, at most one group can reach four.
      if (groupCounts[i] > 3) {
        bonusCount = groupCounts[i] - 2 + groupCounts[i] / 6;
        // mapTable holds shorts and commandCodes bytes, so the ids are copied one by one.
        for (int j = 0; j < bonusCount; j++) {
          this.commandCodes[j] = (byte) table.mapTable[i][j];
        }
        break;
      }
    }
    for (int i = 0; i < bonusCount; i++) {
      this.applySetBonus(this.commandCodes[i], 1);
    }
  }

  /**
   * Returns the table value of an item, from cursor entry if given or else from group and index.
   */
  final int getEntryCost(Cursor entry, int group, int index) {
    int tableGroup = group;
    int tableEntry = index;
    if (entry != null) {
      if (entry.x == 0) {
        tableGroup = entry.path.frameX;
        tableEntry = entry.path.frameWidth;
      } else if (entry.x == 1) {
        tableGroup = entry.tracker.left;
        tableEntry = entry.tracker.top;
      }
    }
    TileTables tableIndex = this.itemTable;
    // Groups below 13 are skills, the rest are items.
    if (tableGroup < 13) {
      return this.cells[tableIndex.tileExtra[tableGroup] + tableEntry].count;
    }
    return this.itemInfos[tableIndex.tileIdsC[tableGroup - 13] + tableEntry].code;
  }

  /**
   * Only selects palette 6.
   */
  static void resetAudio() {
    SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[6]);
  }

  /**
   * Puts skill unit unitIndex into quick slot slotIndex and loads its graphics from 25100 plus the
   * unit id.
   */
  final void assignSlot(int unitIndex, int slotIndex) {
    int resourceId = 25100 + this.units[unitIndex].hp;

    int i;
    // A unit may sit in only one slot, so any other slot holding it is emptied and its graphics
    // freed.
    for (i = 0; i < 5; i++) {
      if (this.slots[i].tileId == 0 && i != slotIndex && this.slots[i].frameY == this.units[unitIndex].hp) {
        this.units[this.slots[i].frameY].weapon = -1;
        this.slots[i].frameY = -1;
        this.slots[i].delay = 0;
        this.slots[i].tileId = -1;
        this.clearSlot(i);
      }
    }

    if (this.slots[slotIndex].tileId == 0) {
      this.units[this.slots[slotIndex].frameY].weapon = -1;
      this.slots[slotIndex].frameY = -1;
      this.slots[slotIndex].delay = 0;
      this.slots[slotIndex].tileId = -1;
      this.clearSlot(slotIndex);
    } else if (this.slots[slotIndex].tileId == 1) {
      this.slots[slotIndex].tileId = -1;
    }

    SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[6]);
    this.slots[slotIndex].tileId = 0;
    this.slots[slotIndex].frameX = this.units[unitIndex].mp;
    this.slots[slotIndex].frameY = this.units[unitIndex].hp;
    this.slots[slotIndex].delay = this.units[unitIndex].level;
    // The slot's action is 28 + 2 * unitIndex: unit 6 gives 40.
    this.slots[slotIndex].flipMode = (short)(28 + (unitIndex << 1));
    this.slots[slotIndex].rotation = (byte)this.units[unitIndex].def;
    // The unit remembers its slot in weapon.
    this.units[unitIndex].weapon = (byte)slotIndex;
    this.slotImages[slotIndex] = MapRenderer.loadBytes(resourceId);
    this.slotTiles[slotIndex] = MapRenderer.loadTileArray(this.slotImages[slotIndex]);
  }

  private void clearSlot(int slotIndex) {
    if (this.slotImages[slotIndex] != null) {
      MapRenderer.releaseTiles(this.slotImages[slotIndex], this.slotTiles[slotIndex]);
      this.slotTiles[slotIndex] = null;
      this.slotImages[slotIndex] = null;
    }
  }

  /**
   * Frees the graphics of every skill slot and drops the whole skill animation pool.
   */
  private void resetSlots() {
    for (int i = 0; i < 5; i++) {
      if (this.slots[i].tileId == 0) {
        this.slots[i].tileId = -1;
        this.clearSlot(i);
      }
    }

    for (int i = 0; i < 70; i++) {
      this.actionOrder[i] = i;
      if (this.effects[i] != null) {
        this.effects[i] = null;
      }
    }

    this.actionCount = 0;
  }

  /**
   * Teaches unit unitIndex from a skill book: returns 1 with no book, 2 when the hero's level is
   * below the unit's category, 3 when the row already has 8 units, and 0 on success.
   */
  final int trainUnit(int unitIndex) {
    ItemRecord[] records = new ItemRecord[69];

    for (int i = unitIndex; i < unitIndex + 1; i++) {
      ItemRecord record = records[i] = new ItemRecord();
      record.code = (byte)Integer.parseInt(LevelData.itemRows[i][0]);
      record.type = (byte)Integer.parseInt(LevelData.itemRows[i][1]);
      record.category = (byte)Integer.parseInt(LevelData.itemRows[i][2]);
      record.sub = (byte)Integer.parseInt(LevelData.itemRows[i][3]);
      record.rank = (byte)Integer.parseInt(LevelData.itemRows[i][4]);
      record.slot = (byte)Integer.parseInt(LevelData.itemRows[i][5]);
      record.flags = (byte)Integer.parseInt(LevelData.itemRows[i][6]);
      record.name = LevelData.itemRows[i][7];
    }

    // The book is category 22 + code / 2 with subtype unitIndex - levelCounts[(code / 2) << 1]:
    // unit 57 with code 8 needs category 26, subtype 57 - 56 = 1.
    int available = this.getValue(22 + records[unitIndex].code / 2, unitIndex - this.levelCounts[(records[unitIndex].code / 2) << 1]);
    if (available == 0) {
      return 1;
    } else if (records[unitIndex].category > this.stats[9]) {
      return 2;
    } else if (this.skillFlags[records[unitIndex].code] >= 8) {
      return 3;
    } else {
      this.removeItemEntry(-1, 22 + records[unitIndex].code / 2, unitIndex - this.levelCounts[(records[unitIndex].code / 2) << 1], 1);
      this.units[unitIndex].armor = 1;
      this.units[unitIndex].agi++;
      // The base level follows the new level, and updateUnitLevel adds statCurrent[29] on top.
      this.units[unitIndex].exp = this.units[unitIndex].agi;
      this.updateUnitLevel(unitIndex);
      if (this.units[unitIndex].atk == 0) {
        this.applyEffect(this.units[unitIndex].hp, this.units[unitIndex].agi, 1);
      }

      // The unit is appended to its row's list.
      this.skillData[records[unitIndex].code][this.skillFlags[records[unitIndex].code]] = (byte)unitIndex;
      this.skillFlags[records[unitIndex].code]++;
      return 0;
    }
  }

  /**
   * Queues a copy of effect. A live action 7 effect of the same kind is removed first and its stat
   * boost taken back, so the same boost never stacks.
   */
  private void addEffect(Effect effect) {
    for (int i = 0; i < this.effectCount; i++) {
      if (this.effectQueue[this.effectOrder[i]].kind == effect.kind && this.effectQueue[this.effectOrder[i]].action == 7) {
        this.statCurrent[this.effectQueue[this.effectOrder[i]].stat] -= this.effectQueue[this.effectOrder[i]].amount;
        this.effectCount = removeAndSwap(i, this.effectCount, this.effectOrder);
        break;
      }
    }

    Effect copy = new Effect();
    copy.id = effect.id;
    copy.kind = effect.kind;
    copy.source = effect.source;
    copy.target = effect.target;
    copy.duration = effect.duration;
    copy.timer = effect.timer;
    copy.posX = effect.posX;
    copy.posY = effect.posY;
    copy.level = effect.level;
    copy.stat = effect.stat;
    copy.amount = effect.amount;
    copy.action = effect.action;
    copy.range = effect.range;
    copy.delay = effect.delay;
    copy.state = effect.state;
    // Takes the next free slot; effectCount must stay below 20.
    this.effectQueue[this.effectOrder[this.effectCount]] = copy;
    this.effectCount++;
  }

  /**
   * Uses the skill in a slot and returns 0, or 1 while cooling down, 3 when disabled, 2 when
   * statCurrent[18] cannot pay.
   */
  private int activateSlot(int slotIndex) {
    int unitIndex = this.slots[slotIndex].frameY;
    if (this.slots[slotIndex].delay > 0) {
      return 1;
    } else if (this.slots[slotIndex].alpha == 0) {
      return 3;
    } else {
      // Values are recomputed first so the cost reflects current bonuses.
      this.initUnit(unitIndex, this.units[unitIndex].agi);
      if (this.statCurrent[18] < this.units[unitIndex].rank) {
        return 2;
      } else {
        this.statCurrent[18] -= this.units[unitIndex].rank;
        this.slots[slotIndex].delay = this.units[unitIndex].level;
        // Shield 5 ends a running menu effect and shield 11 a running extra effect before the new
        // one starts.
        if (this.units[unitIndex].shield == 5) {
          if (this.menu.effectcolumn == 1) {
            DrawState state = this.effects[this.menu.baserow];
            MapRenderer.initAnimation(state.pixelData, state.tileMap, 10, false);
            MapRenderer.applyRecord(state.pixelData, state.tileMap);
            this.menu.effectcolumn = 0;
            this.flags &= 239;
          }
        } else if (this.units[unitIndex].shield == 11 && this.extraEffect.effectcolumn == 1) {
          DrawState state = this.effects[this.extraEffect.baserow];
          MapRenderer.initAnimation(state.pixelData, state.tileMap, 6 + (this.extraEffect.t & 1), false);
          MapRenderer.applyRecord(state.pixelData, state.tileMap);
          this.extraEffect.effectcolumn = 0;
        }

        // The unit's helm and shield become the animation's drawWidth and drawHeight, which
        // updateEffects2 reads as its behaviours.
        this.queueAction(slotIndex, unitIndex, this.facing, this.units[unitIndex].helm, this.units[unitIndex].shield, 0, -1, this.count, this.posY, false);
        if (this.menu.effectcolumn == 1 && this.slots[slotIndex].frameY == 35) {
          DrawState state = this.effects[this.menu.baserow];
          this.menu.effectcolumn = 0;
          this.flags &= 239;
          state.clipX = this.slots[slotIndex].frameY;
          MapRenderer.initAnimation(state.pixelData, state.tileMap, 12 + (this.menu.t & 1), false);
        }

        return 0;
      }
    }
  }

  /**
   * Starts a skill animation in the next free slot of effects; the check keeps actionCount within
   * the 70 slots.
   */
  private void queueAction(int slotIndex, int unitIndex, int animation, int width, int height, int clipY, int clipWidth, int x, int y, boolean loop) {
    if (this.actionCount <= 69) {
      DrawState state = this.effects[this.actionOrder[this.actionCount]];
      state.clipHeight = slotIndex;
      state.pixelData = this.slotImages[slotIndex];
      state.bitmaps = this.slotTiles[slotIndex];
      state.drawX = x;
      state.drawY = y;
      state.clipY = clipY;
      state.clipWidth = clipWidth;
      state.drawWidth = width;
      state.drawHeight = height;
      state.clipX = unitIndex;
      MapRenderer.initAnimation(state.pixelData, state.tileMap, animation, loop);
      this.actionCount++;
    }
  }

  /**
   * Raises a unit's base level by one and returns false at the cap spd (20). Learned units cost
   * one of stats[2]; passive units swap their effect around the change.
   */
  final boolean advanceUnit(int unitIndex) {
    if (this.units[unitIndex].exp == this.units[unitIndex].spd) {
      return false;
    } else {
      if (this.units[unitIndex].agi > 0) {
        this.stats[2]--;
      }

      if (this.units[unitIndex].atk == 0) {
        this.applyEffect(this.units[unitIndex].hp, this.units[unitIndex].agi, -1);
        this.units[unitIndex].exp++;
        this.updateUnitLevel(unitIndex);
        this.applyEffect(this.units[unitIndex].hp, this.units[unitIndex].agi, 1);
      } else {
        this.units[unitIndex].exp++;
        this.updateUnitLevel(unitIndex);
      }

      return true;
    }
  }

  /**
   * Learned units have level exp + statCurrent[29], capped at 30: base 5 with 2 gives 7.
   */
  private void updateUnitLevel(int unitIndex) {
    if (this.units[unitIndex].armor != 0) {
      this.units[unitIndex].agi = (byte)(this.units[unitIndex].exp + this.statCurrent[29]);
      if (this.units[unitIndex].agi > 30) {
        this.units[unitIndex].agi = 30;
      }
    }
  }

  // Swaps the entry at index with the last active one and returns the new active count.
  static int removeAndSwap(int index, int size, int[] order) {
    size--;
    // Example: order [3, 1, 4, 2], size 4, index 1 gives [3, 2, 4, 1] and 3; the removed id stays
    // past the end as the next free one. Callers step back one index to visit the entry swapped
    // in.
    int temp = order[index];
    order[index] = order[size];
    order[size] = temp;
    return size;
  }

  final void loadMap(int mapId) {
    // Map records are resources numbered mapId + 2000.
    int resourceId = mapId + 2000;
    if (mapData != null) {
      mapData = null;
    }

    mapData = ImageLoader.loadResourceBytes(resourceId);
    if (mapData != null) {
      applyQuestRecords(mapData);
    }
    else {
      mapData = null;
    }
  }

    /**
     * Offers quests on the current map: each 16-byte record after the 4-byte count names a quest
     * and an NPC, and passing records are listed on that NPC. Afterwards each NPC's marker effect
     * is shown or hidden by its highest quest state.
     */
    final void applyQuestRecords(final byte[] array) {
        final int readIntLE = NumUtil.readIntLE(array, 0);
        EntityRecord.parse(array, 4);
        // Offer lists and markers are rebuilt from scratch.
        for (int i = 0; i < GameMap.instance.bodyCount; ++i) {
            GameMap.instance.activeBodies[i].dir = 0;
            GameMap.instance.activeBodies[i].kindC = 0;
        }
        // States 2 and 3 are brought up to date first, since markers rely on them.
        this.refreshQuestStates();
        for (int j = 0; j < readIntLE; ++j) {
            final EntityRecord record2 = EntityRecord.parse(array, 4 + (j << 4));
            // Completed quests are skipped unless the record is repeatable (direction 1), which
            // makes them new again.
            if (this.questStates[record2.startX] > 3) {
                if (record2.direction != 1) {
                    continue;
                }
                this.questStates[record2.startX] = 0;
            }
            // Rules for offering a record: speed caps against stats[9], and negative width,
            // height, offsetX or offsetY means no check. Height 0 needs stats[8] of at least 2 and
            // height 1 needs stats[8] of at most -2. Duration 255 means no prerequisite; otherwise
            // questStates[duration] must equal kind.
            if (record2.speed <= this.stats[9] && (record2.width < 0 || record2.width == this.stats[10]) && (record2.height < 0 || ((record2.height != 0 || this.stats[8] >= 2) && (record2.height != 1 || this.stats[8] <= -2))) && (record2.offsetX < 0 || record2.offsetX == this.stats[12]) && (record2.offsetY < 0 || this.extraBytesB[record2.offsetY] != 0) && (record2.duration == 255 || this.questStates[record2.duration] == record2.kind)) {
                final byte b = GameMap.instance.objectSlots[record2.startY];
                if (b < 0) {
                    continue;
                }
                // The NPC keeps the record's extra value in its offer list, and dir counts its
                // offers.
                final Npc actor = GameMap.instance.activeBodies[b];
                actor.animFrames[actor.dir] = record2.extra;
                ++actor.dir;
                if (this.questStates[record2.startX] == 0) {
                    this.questStates[record2.startX] = 1;
                }
                // The marker shows the highest state of the NPC's offers.
                if (actor.kindC < this.questStates[record2.startX]) {
                    actor.kindC = this.questStates[record2.startX];
                }
            }
        }
        for (int k = 0; k < GameMap.instance.bodyCount; ++k) {
            if (GameMap.instance.activeBodies[k].w >= 0) {
                final ActorData2 actorData2 = this.effects3[GameMap.instance.activeBodies[k].w];
                if (GameMap.instance.activeBodies[k].kindC > 0) {
                    actorData2.tileX = GameMap.instance.activeBodies[k].tileX;
                    actorData2.tileY = GameMap.instance.activeBodies[k].tileY;
                    // Animation 9 + state: state 3 gives 12.
                    MapRenderer.initAnimation(actorData2.data, actorData2.owner, 9 + GameMap.instance.activeBodies[k].kindC, true);
                } else {
                    MapRenderer.initAnimation(actorData2.data, actorData2.owner, 3, false);
                }
            } else if (GameMap.instance.activeBodies[k].kindC > 0) {
                // An NPC without a marker gets a new looping one, and its pool index is kept in w.
                GameMap.instance.activeBodies[k].w = (short) this.addEffect(-1, 9 + (int) GameMap.instance.activeBodies[k].kindC, GameMap.instance.activeBodies[k].tileX, GameMap.instance.activeBodies[k].tileY, this.boardData, this.boards, (byte) 0, true);
            }
        }
    }

    final void clearPendingData() {
        if (this.mapData != null) {
            this.mapData = null;
        }
    }

    final void loadNpcQuests(final int n) {
        final int n2 = n + 29000;
        GameEngine.currentNpc = n;
        System.out.println(new StringBuffer("nQuestNpc=====================").append(n2).toString());
        System.out.println(new StringBuffer("npc============================").append(GameEngine.currentNpc).toString());
        // Only n is used to pick the quest text; n + 29000 is printed.
        this.questContents = QuestTable.contents[n];
        System.out.println(new StringBuffer("ppQuestContents.length======================").append(this.questContents.length).toString());
    }

    final void clearQuestContents() {
        if (this.questContents != null) {
            this.questContents = null;
        }
    }

    /**
     * 处理任务交互动作。
     * 0=accept 1=complete
     */
    final String handleQuestAction(final int n, final int n2, final int n3, String s) {
        String s2 = "";
        if (s != null) {
            s2 = s;
        }
        final Npc actor = GameMap.instance.activeBodies[n];
        // Each quest takes 13 rows, starting at the offer value times 13; rows 11 and 12 hold its
        // two texts.
        final Config rowValues = Config.parseConfigRow(this.questContents, actor.animFrames[n2] * 13);
        final int idValue = rowValues.idValue;
        final int intValue = rowValues.intValue;
        final FrameData copy = FrameData.parse(this.questContents, actor.animFrames[n2] * 13);
        switch (n3) {
            case 0: {
                if (this.activeCount == 14) {
                    return null;
                }
                this.questStates[idValue] = 2;
                final int activeCount = this.activeCount;
                this.activeQuests[activeCount].x = idValue;
                final int activeCount2 = this.activeCount;
                this.activeQuests[activeCount2].y = intValue;
                final int activeCount3 = this.activeCount;
                this.activeQuests[activeCount3].flags = actor.kindA;
                final int activeCount4 = this.activeCount;
                this.activeQuests[activeCount4].layout = copy.copy();
                final int activeCount5 = this.activeCount;
                this.activeQuests[activeCount5].textA = this.questContents[actor.animFrames[n2] * 13 + 11][0];
                final int activeCount6 = this.activeCount;
                this.activeQuests[activeCount6].textB = this.questContents[actor.animFrames[n2] * 13 + 12][0];
                for (int i = 0; i < copy.bExKeyCount; ++i) {
                    if (copy.oShapeArrayInfo[i].flagA > 42) {
                        // Tracked quest items start at 0 and store their target count.
                        this.itemCounts[copy.oShapeArrayInfo[i].flagA - 43][copy.oShapeArrayInfo[i].flagB] = 0;
                        this.itemDurability[copy.oShapeArrayInfo[i].flagA - 43][copy.oShapeArrayInfo[i].flagB] = (byte) copy.oShapeArrayInfo[i].count;
                    }
                }
                ++this.activeCount;
                break;
            }
            case 1: {
                final Cursor cursor = new Cursor();
                for (int j = 0; j < this.activeCount; ++j) {
                    if (this.activeQuests[j].x != idValue) {
                        continue;
                    }
                    final FrameData layout = this.activeQuests[j].layout;
                    // Reward items are checked first so a hand-in never loses rewards.
                    for (int k = 0; k < layout.bAttackKeyCount; ++k) {
                        this.fillAction(cursor, layout.oCheckShapeInfo[k].flagA, layout.oCheckShapeInfo[k].flagB, layout.oCheckShapeInfo[k].count);
                        if (!this.canApplyAction(cursor)) {
                            return GameText.instance.getText(464);
                        }
                    }
                }
                --actor.dir;
                final int n4 = actor.dir - n2;
                if (n4 > 0) {
                    // Later offers shift down over the handed-in one.
                    for (int l = 0; l < n4; ++l) {
                        actor.animFrames[n2 + l] = actor.animFrames[n2 + 1 + l];
                    }
                }
                this.questStates[idValue] = 5;
                for (int n5 = 0; n5 < this.activeCount; ++n5) {
                    if (this.activeQuests[n5].x != idValue) {
                        continue;
                    }
                    final FrameData layout2 = this.activeQuests[n5].layout;
                    for (int n6 = 0; n6 < layout2.bExKeyCount; ++n6) {
                        if (layout2.oShapeArrayInfo[n6].flagA > 42) {
                            // Tracked items are cleared; other required items are taken from the
                            // inventory.
                            this.itemCounts[layout2.oShapeArrayInfo[n6].flagA - 43][layout2.oShapeArrayInfo[n6].flagB] = -1;
                            this.itemDurability[layout2.oShapeArrayInfo[n6].flagA - 43][layout2.oShapeArrayInfo[n6].flagB] = -1;
                        } else {
                            this.removeItemEntry(-1, layout2.oShapeArrayInfo[n6].flagA, layout2.oShapeArrayInfo[n6].flagB, layout2.oShapeArrayInfo[n6].count);
                        }
                    }
                    // Rewards: money stats[7], experience stats[4], stats[8], and matching points
                    // to stats[2]/[3] and stats[0]/[1].
                    this.stats[7] += layout2.dwPosX;
                    this.stats[4] += layout2.dwPosY;
                    this.stats[8] += layout2.dwMinLeft;
                    final int[] stats = this.stats;
                    final int n7 = 2;
                    stats[n7] += layout2.bTrapCheckType;
                    final int[] stats2 = this.stats;
                    final int n8 = 3;
                    stats2[n8] += layout2.bTrapCheckType;
                    final int[] stats3 = this.stats;
                    final int n9 = 0;
                    stats3[n9] += layout2.bCheckCount;
                    final int[] stats4 = this.stats;
                    final int n10 = 1;
                    stats4[n10] += layout2.bCheckCount;
                    if (layout2.bTransformCount >= 0) {
                        // Values below 100 run script n, with 19 to 21 also changing class and 22
                        // saving the system record; values of 100 or more run script 28000 + (n -
                        // 100).
                        if (layout2.bTransformCount < 100) {
                            StateScript.nextMode = 2;
                            StateScript.scriptId = layout2.bTransformCount;
                            if (layout2.bTransformCount > 18 && layout2.bTransformCount < 22) {
                                this.setFrameIndex(layout2.bTransformCount);
                            } else if (layout2.bTransformCount == 22) {
                                this.stageFlag = 1;
                                this.saveState();
                            }
                        } else {
                            StateScript.nextMode = 4;
                            StateScript.scriptId = 28000 + (layout2.bTransformCount - 100);
                        }
                    }
                    // Processes any level-up from the experience reward.
                    this.advanceTick();
                    String string = GameText.instance.getText(483);
                    if (layout2.dwPosX > 0) {
                        string = DrawUtil.format(GameText.instance.getText(484), string, new Integer(layout2.dwPosX), null, null, null);
                    }
                    if (layout2.dwPosY > 0) {
                        string = DrawUtil.format(GameText.instance.getText(485), string, new Integer(layout2.dwPosY), null, null, null);
                    }
                    for (int n11 = 0; n11 < layout2.bAttackKeyCount; ++n11) {
                        this.fillAction(this.drawBuffer, layout2.oCheckShapeInfo[n11].flagA, layout2.oCheckShapeInfo[n11].flagB, layout2.oCheckShapeInfo[n11].count);
                        this.applyAction(this.drawBuffer);
                        string = DrawUtil.format(GameText.instance.getText(486), string, this.describeSlot(layout2.oCheckShapeInfo[n11].flagA, layout2.oCheckShapeInfo[n11].flagB), null, null, null);
                    }
                    s2 = DrawUtil.format(GameText.instance.getText(487), string, null, null, null, null);
                    final int n12 = this.activeCount - n5;
                    if (n12 > 0) {
                        // Later quests shift down over the handed-in one.
                        for (int n13 = n5; n13 < this.activeCount - 1; ++n13) {
                            this.activeQuests[n13] = this.activeQuests[n13 + 1].copy();
                        }
                    }
                    --this.activeCount;
                    break;
                }
                break;
            }
            default:
                break;
        }
        if (this.mapData != null) {
            this.applyQuestRecords(this.mapData);
        }
        return s2;
    }

    /**
     * Marks each active quest 3 when every tracked count is met and its flag in extraBytesC (if
     * any) is set, and 2 otherwise.
     */
    final void refreshQuestStates() {
        for (int i = 0; i < this.activeCount; ++i) {
            int n = 1;
            final FrameData layout = this.activeQuests[i].layout;
            for (int j = 0; j < layout.bExKeyCount; ++j) {
                if (this.getValue(layout.oShapeArrayInfo[j].flagA, layout.oShapeArrayInfo[j].flagB) < layout.oShapeArrayInfo[j].count) {
                    n = 0;
                    break;
                }
            }
            if (layout.wShapeCount > 0 && this.extraBytesC[layout.wShapeCount] == 0) {
                n = 0;
            }
            if (n != 0) {
                this.questStates[this.activeQuests[i].x] = 3;
            } else {
                this.questStates[this.activeQuests[i].x] = 2;
            }
        }
    }

    /**
     * Draws the HUD: one message by mask priority, the board sprite, bars, level digits, quick
     * slots and queued icons. n records the step reached and is printed if anything throws.
     */
    final void drawGameUi() {
        int n = 0;
        try {
            if (this.mask > 0) {
                n = 1;
                if ((this.mask & 0x1) > 0) {
                    n = 2;
                    int n2;
                    // The hint box is fully dark above 3 frames left and fades with table2x4 over
                    // the last four.
                    if (this.fadeTimer > 3) {
                        n2 = 4;
                        TextPager.instance.bgColor = 0;
                    } else if (this.fadeTimer < 0) {
                        n2 = 0;
                        TextPager.instance.bgColor = 4;
                    } else {
                        n2 = this.frameTable.table2x4[0][this.fadeTimer];
                        TextPager.instance.bgColor = this.frameTable.table2x4[1][this.fadeTimer];
                    }
                    SkinRenderer.instance.fillClippedRect(0, SkinRenderer.instance.height - 35, SkinRenderer.instance.width, 13, 0, n2);
                    final String hintText = this.hintText;
                    this.hintText.length();
                    TextPager.instance.drawPagedText(SkinRenderer.instance.screen, hintText, 48, SkinRenderer.instance.height - 33, SkinRenderer.instance.width - 40, 11, 0, 0);
                    // The hint clears bit 1 once fadeTimer drops below 0.
                    --this.fadeTimer;
                    if (this.fadeTimer < 0) {
                        TextPager.instance.bgColor = 0;
                        this.mask &= -2;
                    }
                    TextPager.instance.setColorRgb(255, 255, 255);
                } else if ((this.mask & 0x2) > 0) {
                    n = 3;
                    TextPager.instance.setColorRgb(255, 255, 255);
                    SkinRenderer.instance.fillClippedRect(0, 20, SkinRenderer.instance.width, 15, 0, 4);
                    TextPager.instance.drawPagedText(SkinRenderer.instance.screen, GameMap.instance.infoText, GameMap.instance.infoText.length(), 0, 22, SkinRenderer.instance.width, 13, 0, 1);
                    --this.retryTimer;
                    if (this.retryTimer < 0) {
                        this.mask &= -3;
                    }
                } else if ((this.mask & 0x4) > 0) {
                    n = 4;
                    if (this.activeStateId >= 0) {
                        SkinRenderer.instance.fillClippedRect(this.count - 11 + this.offsetX, this.posY - 30 + this.offsetY, 22, 4, SkinRenderer.instance.backIndex, 4);
                        // Bar of up to 20 pixels: delay 10 of 40 gives 5.
                        SkinRenderer.instance.fillClippedRect(this.count - 10 + this.offsetX, this.posY - 29 + this.offsetY, 20 * this.effectQueue[this.activeStateId].delay / this.effectQueue[this.activeStateId].duration, 2, SkinRenderer.instance.maskRedIndex, 0);
                        GfxUtil.setNameArrays(GameText.instance.getText(0), null);
                    }
                } else if ((this.mask & 0x8) > 0 && GameMap.instance.hitIndex >= 0) {
                    n = 5;
                    final String f = GameMap.instance.objectDefs[GameMap.instance.activeBodies[GameMap.instance.hitIndex].kindA].name;
                    n = 55;
                    if (f != null) {
                        SkinRenderer.instance.fillClippedRect(0, 40, SkinRenderer.instance.width, 15, 0, 4);
                        TextPager.instance.drawPagedText(SkinRenderer.instance.screen, f, f.length(), 0, 42, SkinRenderer.instance.width, 13, 0, 1);
                        // The object name is shown once and its bit cleared.
                        this.mask &= -9;
                    }
                }
                TextPager.instance.bgColor = 0;
            }
            n = 6;
            if (this.effectIndex2 >= 0 && this.activeStateId == -1) {
                MapRenderer.drawSprite(this.boardData, this.boards, this.effectIndex2, this.count + this.offsetX, this.posY + this.offsetY, 0);
            }
            SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.drawTarget, 0, 0, this.backgroundTile.width, this.backgroundTile.height, this.backgroundTile.image, 36, SkinRenderer.instance.height - 22, 0);
            n = 7;
            if (this.stats[0] > 0) {
                MapRenderer.drawSprite(this.tileData, this.tileImages, 10, 0, SkinRenderer.instance.height, 0);
            }
            if (this.stats[2] > 0) {
                MapRenderer.drawSprite(this.tileData, this.tileImages, 11, 0, SkinRenderer.instance.height, 0);
            }
            n = 8;
            MapRenderer.drawSprite(this.tileData, this.tileImages, 3, 0, SkinRenderer.instance.height, 0);
            MapRenderer.drawSprite(this.tileData, this.tileImages, 4, SkinRenderer.instance.width, SkinRenderer.instance.height, 0);
            n = 9;
            int width = this.stats[9];
            int n3 = SkinRenderer.instance.height - 11;
            int n4 = 5;
            GameEngine gameEngine = this;
            int n5 = 0;
            // Draws three digits of the level: level 57 gives 0, 5 and 7 at x 5, 10 and 15.
            for (int i = 3; i > 0; --i) {
                int n6 = 1;
                for (int j = 1; j < i; ++j) {
                    n6 *= 10;
                }
                final int n7 = width / n6;
                width %= n6;
                SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.drawTarget, n7 * 5, 0, 5, 7, gameEngine.digitImage.image, n4 + 5 * (3 - i), n3, 0);
            }
            n = 10;
            MapRenderer.drawSprite(this.tileData, this.tileImages, this.coinCount / 100, 0, SkinRenderer.instance.height, 0);
            n = 11;
            final int n8 = SkinRenderer.instance.height - 21;
            // The experience bar spans width - 130: on a 240-wide screen it is 110 pixels when
            // full.
            final int n9 = this.stats[4] * (SkinRenderer.instance.width - 33 - 97) / this.stats[5];
            SkinRenderer.instance.setColor(239, 222, 61);
            SkinRenderer.instance.drawHLine(SkinRenderer.instance.screen, 33, n8, n9);
            SkinRenderer.instance.setColor(151, 152, 40);
            SkinRenderer.instance.drawHLine(SkinRenderer.instance.screen, 33, n8 + 1, n9);
            n = 12;
            final int n10 = SkinRenderer.instance.height - 15;
            // The lower bars span width - 137 and divide by statCurrent[13] and statCurrent[14], which must
            // not be 0.
            final int n11 = this.statCurrent[17] * (SkinRenderer.instance.width - 36 - 101) / this.statCurrent[13];
            SkinRenderer.instance.setColor(244, 133, 124);
            SkinRenderer.instance.drawHLine(SkinRenderer.instance.screen, 36, n10, n11);
            SkinRenderer.instance.setColor(237, 85, 116);
            SkinRenderer.instance.drawHLine(SkinRenderer.instance.screen, 36, n10 + 1, n11);
            SkinRenderer.instance.setColor(243, 73, 46);
            SkinRenderer.instance.drawHLine(SkinRenderer.instance.screen, 36, n10 + 2, n11);
            SkinRenderer.instance.drawHLine(SkinRenderer.instance.screen, 36, n10 + 3, n11);
            n = 13;
            final int n12 = SkinRenderer.instance.height - 8;
            final int n13 = this.statCurrent[18] * (SkinRenderer.instance.width - 36 - 101) / this.statCurrent[14];
            SkinRenderer.instance.setColor(154, 183, 233);
            SkinRenderer.instance.drawHLine(SkinRenderer.instance.screen, 36, n12, n13);
            SkinRenderer.instance.setColor(145, 136, 232);
            SkinRenderer.instance.drawHLine(SkinRenderer.instance.screen, 36, n12 + 1, n13);
            SkinRenderer.instance.setColor(122, 128, 224);
            SkinRenderer.instance.drawHLine(SkinRenderer.instance.screen, 36, n12 + 2, n13);
            SkinRenderer.instance.setColor(53, 97, 205);
            SkinRenderer.instance.drawHLine(SkinRenderer.instance.screen, 36, n12 + 3, n13);
            n = 14;
            for (int k = 0; k < 5; ++k) {
                if (this.slots[k].tileId != -1) {
                    // Each slot icon sits 18 pixels right of the last, from width - 91.
                    SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.drawTarget, k * 14, 0, 14, 14, this.iconTile.image, SkinRenderer.instance.width - 91 + k * 18, SkinRenderer.instance.height - 20, 0);
                }
                if (this.slots[k].tileId == 1) {
                    SkinRenderer.instance.fillClippedRect(SkinRenderer.instance.width - 91 + k * 18 + 5, SkinRenderer.instance.height - 20 + 7, 9, 7, 0, 4);
                    final String format = DrawUtil.format("%02d", new Integer(this.enemyRecords[this.slots[k].frameY].right), null, null, null, null);
                    SkinRenderer.instance.drawText(this.cellDef, format, SkinRenderer.instance.width - 91 + k * 18 + 14, SkinRenderer.instance.height - 20 + 8, 1, 0);
                } else if (this.slots[k].tileId == 0 && this.slots[k].alpha == 0) {
                    if (this.cachedImageA == null) {
                        this.cachedImageA = ImageLoader.loadImage(30000);
                    }
                    SkinRenderer.instance.drawClippedImage(SkinRenderer.instance.drawTarget, 0, 0, 16, 16, this.cachedImageA, SkinRenderer.instance.width - 92 + k * 18, SkinRenderer.instance.height - 21);
                }
                if (this.slots[k].delay > 0) {
                    if (this.cachedImageB == null) {
                        this.cachedImageB = ImageLoader.loadImage(30001);
                    }
                    // The cooldown cover is 16 pixels tall at the start of a cooldown and shrinks
                    // as delay falls.
                    SkinRenderer.instance.drawClippedImage(SkinRenderer.instance.drawTarget, 0, 0, 16, (this.slots[k].delay << 4) / this.units[this.slots[k].frameY].level, this.cachedImageB, SkinRenderer.instance.width - 92 + k * 18, SkinRenderer.instance.height - 21);
                } else {
                    MapRenderer.drawSprite(this.tileData, this.tileImages, k + 5, SkinRenderer.instance.width, SkinRenderer.instance.height, 0);
                }
            }
            n = 15;
            for (int l = 0; l < this.drawCount; ++l) {
                MapRenderer.drawSprite(this.tileData, this.tileImages, this.drawQueue[l], 0, l * 12, 0);
            }
            // The icon queue is emptied each frame; update fills it again.
            this.drawCount = 0;
        } catch (Exception ex) {
            System.out.println(new StringBuffer("Error Assassin.AssGameuiDraw() err_search : ").append(n).toString());
        }
    }

    final void startScrollIn() {
        // Shows hintText for nextPhase * 3 frames.
        this.fadeTimer = GameMode.nextPhase * 3;
        this.mask |= 0x1;
    }

    /**
     * Builds the description of active quest n as lines separated by '|': title, text,
     * requirements with counts, rewards, and reward items.
     */
    final String buildItemTooltip(String s, final int n) {
        final TileTables itemTable = this.itemTable;
        final FrameData layout = this.activeQuests[n].layout;
        s = new StringBuffer(String.valueOf(DrawUtil.format("[%s]|", this.activeQuests[n].textA, null, null, null, null))).append(this.activeQuests[n].textB).append("|").toString();
        if (layout.bExKeyCount > 0 || layout.wShapeCount > 0) {
            s = new StringBuffer(String.valueOf(s)).append(getLocalizedString(14, 0)).append("|").toString();
        }
        if (layout.wShapeCount > 0) {
            s = new StringBuffer(String.valueOf(s)).append(getLocalizedString(layout.wShapeCount - 3, 0)).append("|").toString();
        }
        for (int i = 0; i < layout.bExKeyCount; ++i) {
            final SnapshotData item;
            if ((item = layout.oShapeArrayInfo[i]).flagA < 13) {
                s = new StringBuffer(String.valueOf(s)).append(DrawUtil.format("%s (%d/%d)|", this.cells[itemTable.tileExtra[item.flagA] + item.flagB].label, new Integer(this.stackCounts[itemTable.tileExtra[item.flagA] + item.flagB]), new Integer(item.count), null, null)).toString();
            } else if (item.flagA < 40) {
                final int n2 = itemTable.tileIdsC[item.flagA - 13] + item.flagB;
                final int value = this.getValue(item.flagA, item.flagB);
                s = new StringBuffer(String.valueOf(s)).append(DrawUtil.format("%s (%d/%d)|", this.itemInfos[n2].label, new Integer(value), new Integer(item.count), null, null)).toString();
            } else {
                System.out.println(new StringBuffer("qpItem.nItemKind========================").append(item.flagA).toString());
                final int n3 = (item.flagA - 43) * 27 + item.flagB;
                final int value2 = this.getValue(item.flagA, item.flagB);
                s = new StringBuffer(String.valueOf(s)).append(DrawUtil.format("%s (%d/%d)|", getLocalizedString(n3, 1), new Integer(value2), new Integer(item.count), null, null)).toString();
            }
        }
        s = new StringBuffer(String.valueOf(s)).append(new StringBuffer(String.valueOf(getLocalizedString(15, 0))).append("|").toString()).toString();
        if (layout.dwPosX > 0) {
            s = new StringBuffer(String.valueOf(s)).append(DrawUtil.format(" %s %d|", getLocalizedString(16, 0), new Integer(layout.dwPosX), null, null, null)).toString();
        }
        if (layout.dwPosY > 0) {
            s = new StringBuffer(String.valueOf(s)).append(DrawUtil.format(" %s %d|", getLocalizedString(17, 0), new Integer(layout.dwPosY), null, null, null)).toString();
        }
        if (layout.dwMinLeft != 0) {
            s = new StringBuffer(String.valueOf(s)).append(DrawUtil.format(" %s %d|", getLocalizedString(18, 0), new Integer(layout.dwMinLeft), null, null, null)).toString();
        }
        if (layout.bTrapCheckType > 0) {
            s = new StringBuffer(String.valueOf(s)).append(DrawUtil.format(" %s %d|", getLocalizedString(19, 0), new Integer(layout.bTrapCheckType), null, null, null)).toString();
        }
        if (layout.bCheckCount > 0) {
            s = new StringBuffer(String.valueOf(s)).append(DrawUtil.format(" %s %d|", getLocalizedString(20, 0), new Integer(layout.bCheckCount), null, null, null)).toString();
        }
        for (int j = 0; j < layout.bAttackKeyCount; ++j) {
            final SnapshotData item2;
            if ((item2 = layout.oCheckShapeInfo[j]).flagA < 13) {
                final ItemInfo2 itemInfo2 = this.cells[itemTable.tileExtra[item2.flagA] + item2.flagB];
                s = DrawUtil.format(GameText.instance.getText(480), s, itemInfo2.label, null, null, null);
            } else if (item2.flagA < 40) {
                final int n4 = itemTable.tileIdsC[item2.flagA - 13] + item2.flagB;
                s = DrawUtil.format(GameText.instance.getText(481), s, this.itemInfos[n4].label, new Integer(item2.count), null, null);
            }
        }
        return s;
    }

    final String lookupString(final String str, final int n, final int n2, final int n3) {
        // Only n is used.
        return NumUtil.getStringA(n);
    }

    /**
     * 按组合索引获取本地化文本。
     * @param n 组内索引
     * @param n2 文本组索引
     * @return 对应本地化字符串
     */
    static String getLocalizedString(final int n, final int n2) {
        System.out.println(new StringBuffer("gFind=========================").append(n2).toString());
        System.out.println(new StringBuffer("nStrIndex=========================").append(n).toString());
        // menuTexts is read by group n2 then index n.
        return GameDataTables.menuTexts[n2][n];
    }

    final String describeSlot(final int n, final int n2) {
        final TileTables j = this.itemTable;
        // Below 13 the name comes from cells, otherwise from itemInfos.
        if (n < 13) {
            final ItemInfo2 itemInfo2 = this.cells[j.tileExtra[n] + n2];
            return itemInfo2.label;
        }
        final NamedEntry namedEntry = this.itemInfos[j.tileIdsC[n - 13] + n2];
        return namedEntry.label;
    }

    /**
     * Holds the game state that persistSlot writes and reads back. The record has no tags or lengths:
     * each array is written at its current length and read at the receiving array's length. Changing
     * any size or block order makes older saves misread.
     * Mode 0 saves and any other mode loads. Game data always goes to record 1 of "gdata1.dat"
     * whatever the slot. The slot only picks which GameMode.slots entry a save fills, and a
     * load ignores it.
     */
    final void persistSlot(int slot, int mode) {
        String recordName = "gdata1.dat";
        if (mode == 0) {
            // === SAVE ===
            ByteArrayOutputStream bufOut = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bufOut);
            ByteArrayOutputStream slotBuf = new ByteArrayOutputStream();
            DataOutputStream slotOut = new DataOutputStream(slotBuf);
            // Copies the live values into the saved array; the load's copy from assBasic into
            // statCurrent brings them back.
            assBasic[17] = statCurrent[17];
            assBasic[18] = statCurrent[18];
            try {
                int i;
                for (i = 0; i < stats.length; i++) {
                    out.writeInt(stats[i]);
                }
                for (i = 0; i < assBasic.length; i++) {
                    out.writeInt(assBasic[i]);
                }
                for (i = 0; i < bonusDelta.length; ++i) {
                    out.writeInt(this.bonusDelta[i]);
                }
                out.writeInt(this.accumulators[0][0]);
                out.writeInt(this.accumulators[0][1]);
                out.writeInt(this.accumulators[0][2]);
                out.writeInt(this.coinCount);
                // Written twice and read twice, so both positions stay paired.
                out.writeInt(GameMode.stageCounter);
                out.writeInt(GameMode.stageCounter);
                out.writeInt(GameMode.levelCounter);
                out.writeInt(this.level);
                for (i = 0; i < questStates.length; i++) {
                    out.writeByte(this.questStates[i]);
                }
                for (i = 0; i < extraBytesB.length; i++) {
                    out.writeByte(this.extraBytesB[i]);
                }
                for (i = 0; i < extraBytesC.length; i++) {
                    out.writeByte(this.extraBytesC[i]);
                }
                for (i = 0; i < seenFlags.length; i++) {
                    out.writeByte(this.seenFlags[i]);
                }
                out.writeLong(seedA);
                out.writeLong(frameTime);
                out.writeLong(seed);
                out.writeInt(this.activeCount);
                // All 15 quest entries are saved whatever activeCount is.
                for (i = 0; i < activeQuests.length; i++) {
                    out.writeInt(activeQuests[i].x);
                    out.writeInt(activeQuests[i].y);
                    out.writeInt(activeQuests[i].flags);
                    out.writeByte(activeQuests[i].layout.bExKeyCount);
                    out.writeByte(activeQuests[i].layout.bAttackKeyCount);
                    out.writeShort(activeQuests[i].layout.wShapeCount);
                    for (int j = 0; j < 5; ++j) {
                        out.writeByte(activeQuests[i].layout.oShapeArrayInfo[j].flagA);
                        out.writeByte(activeQuests[i].layout.oShapeArrayInfo[j].flagB);
                        out.writeShort(activeQuests[i].layout.oShapeArrayInfo[j].count);
                    }
                    out.writeInt(activeQuests[i].layout.dwPosX);
                    out.writeInt(activeQuests[i].layout.dwPosY);
                    out.writeInt(activeQuests[i].layout.dwMinLeft);
                    out.writeByte(activeQuests[i].layout.bTrapCheckType);
                    out.writeByte(activeQuests[i].layout.bCheckCount);
                    out.writeByte(activeQuests[i].layout.bTransformCount);
                    out.writeByte(activeQuests[i].layout.bSoundCount);
                    for (int j = 0; j < 2; ++j) {
                        out.writeByte(activeQuests[i].layout.oCheckShapeInfo[j].flagA);
                        out.writeByte(activeQuests[i].layout.oCheckShapeInfo[j].flagB);
                        out.writeShort(activeQuests[i].layout.oCheckShapeInfo[j].count);
                    }
                    for (int j = 0; j < 4; ++j) {
                        out.writeShort(activeQuests[i].layout.wOffsetArray[j]);
                    }
                    if (activeQuests[i].textA != null) {
                        out.writeUTF(activeQuests[i].textA);
                    } else {
                        // A null text is written as "1" and comes back as "1".
                        out.writeUTF("1");
                    }
                    if (activeQuests[i].textB != null) {
                        out.writeUTF(activeQuests[i].textB);
                    } else {
                        out.writeUTF("1");
                    }
                }
                for (i = 0; i < flagBytes.length; i++) {
                    out.writeByte(this.flagBytes[i]);
                }
                out.writeInt(this.bitCount);
                for (i = 0; i < itemOrder.length; i++) {
                    out.writeInt(this.itemOrder[i]);
                }
                for (i = 0; i < animDefs.length; i++) {
                    out.writeShort(animDefs[i].frameX);
                    out.writeShort(animDefs[i].frameY);
                    out.writeShort(animDefs[i].frameWidth);
                    out.writeShort(animDefs[i].frameHeight);
                    if (animDefs[i].name != null) {
                        out.writeUTF(animDefs[i].name);
                    } else {
                        out.writeUTF("1");
                    }
                    for (int j = 0; j < 4; ++j) {
                        out.writeShort(animDefs[i].offsets[j]);
                    }
                    out.writeByte(animDefs[i].flags);
                    for (int j = 0; j < 3; ++j) {
                        out.writeByte(animDefs[i].codes[j]);
                    }
                    for (int j = 0; j < 3; ++j) {
                        out.writeShort(animDefs[i].widths[j]);
                    }
                    out.writeByte(animDefs[i].mode);
                    out.writeByte(animDefs[i].layer);
                    out.writeShort(animDefs[i].hitX);
                    out.writeShort(animDefs[i].hitY);
                    out.writeShort(animDefs[i].hitW);
                    out.writeShort(animDefs[i].hitH);
                    out.writeShort(animDefs[i].anchorX);
                    out.writeShort(animDefs[i].anchorY);
                    out.writeShort(animDefs[i].stepX);
                    out.writeShort(animDefs[i].stepY);
                    out.writeShort(animDefs[i].speed);
                    out.writeShort(animDefs[i].damage);
                }
                out.writeInt(this.enemyCount);
                for (i = 0; i < enemyStats.length; i++) {
                    out.writeInt(enemyStats[i]);
                }
                for (i = 0; i < enemyRecords.length; ++i) {
                    out.writeShort(enemyRecords[i].left);
                    out.writeShort(enemyRecords[i].top);
                    out.writeShort(enemyRecords[i].right);
                    out.writeShort(enemyRecords[i].bottom);
                    out.writeByte(enemyRecords[i].alpha);
                    out.writeByte(enemyRecords[i].flags);
                }
                out.writeInt(this.partyCount);
                for (i = 0; i < partyStats.length; i++) {
                    out.writeInt(partyStats[i]);
                }
                for (i = 0; i < partyRecords.length; ++i) {
                    out.writeShort(partyRecords[i].left);
                    out.writeShort(partyRecords[i].top);
                    out.writeShort(partyRecords[i].right);
                    out.writeShort(partyRecords[i].bottom);
                    out.writeByte(partyRecords[i].alpha);
                    out.writeByte(partyRecords[i].flags);
                }
                out.writeInt(this.armorCount);
                for (i = 0; i < armorIndexes.length; i++) {
                    out.writeInt(this.armorIndexes[i]);
                }
                for (i = 0; i < armors.length; ++i) {
                    out.writeShort(armors[i].left);
                    out.writeShort(armors[i].top);
                    out.writeShort(armors[i].right);
                    out.writeShort(armors[i].bottom);
                    out.writeByte(armors[i].alpha);
                    out.writeByte(armors[i].flags);
                }
                for (i = 0; i < stackCounts.length; ++i) {
                    out.writeByte(stackCounts[i]);
                }
                for (i = 0; i < stackIndex.length; ++i) {
                    out.writeByte(stackIndex[i]);
                }
                for (i = 0; i < 3; ++i) {
                    for (int j = 0; j < 28; ++j) {
                        out.writeByte(this.itemCounts[i][j]);
                    }
                }
                for (i = 0; i < 3; ++i) {
                    for (int j = 0; j < 28; ++j) {
                        out.writeByte(this.itemDurability[i][j]);
                    }
                }
                for (i = 0; i < levelCounts.length; i++) {
                    out.writeByte(this.levelCounts[i]);
                }
                for (i = 0; i < skillFlags.length; i++) {
                    out.writeByte(this.skillFlags[i]);
                }
                for (i = 0; i < 10; ++i) {
                    for (int j = 0; j < 13; ++j) {
                        out.writeByte(this.skillData[i][j]);
                    }
                }
                for (i = 0; i < units.length; i++) {
                    out.writeInt(units[i].hp);
                    out.writeInt(units[i].mp);
                    out.writeInt(units[i].atk);
                    out.writeInt(units[i].def);
                    out.writeInt(units[i].agi);
                    out.writeInt(units[i].spd);
                    out.writeInt(units[i].exp);
                    out.writeInt(units[i].gold);
                    out.writeInt(units[i].level);
                    out.writeByte(units[i].weapon);
                    out.writeByte(units[i].armor);
                    out.writeByte(units[i].helm);
                    out.writeByte(units[i].shield);
                    out.writeShort(units[i].str);
                    out.writeShort(units[i].intel);
                    out.writeShort(units[i].luck);
                    out.writeInt(units[i].flags);
                    out.writeShort(units[i].rank);
                    out.writeShort(units[i].skill);
                    out.writeShort(units[i].morale);
                    out.writeShort(units[i].fatigue);
                    out.writeByte(units[i].state);
                    out.writeByte(units[i].mood);
                    if (units[i].name != null) {
                        out.writeUTF(units[i].name);
                    } else {
                        out.writeUTF("1");
                    }
                }
                // knownRecipes is stored here, after the units, not with the other extraBytes
                // arrays, and the load reads it at the same position.
                for (i = 0; i < knownRecipes.length; i++) {
                    out.writeByte(this.knownRecipes[i]);
                }
                for (i = 0; i < equipIds.length; i++) {
                    out.writeByte(this.equipIds[i]);
                }
                for (i = 0; i < costumeIds.length; i++) {
                    out.writeShort(this.costumeIds[i]);
                }
                for (i = 0; i < slots.length; i++) {
                    out.writeInt(this.slots[i].tileId);
                    out.writeInt(this.slots[i].frameX);
                    out.writeInt(this.slots[i].frameY);
                    out.writeShort(this.slots[i].flipMode);
                    out.writeByte(this.slots[i].rotation);
                    out.writeByte(this.slots[i].alpha);
                    out.writeInt(this.slots[i].delay);
                }
                byte[] bytes = bufOut.toByteArray();
                RecordStore store = RecordStore.openRecordStore(recordName, true);
                try {
                    if (store.getNumRecords() > 0) {
                        // Record 1 is overwritten when the store already holds records.
                        store.setRecord(1, bytes, 0, bytes.length);
                        System.out.println("55555555555555555555");
                    } else {
                        store.addRecord(bytes, 0, bytes.length);
                    }
                } finally {
                    store.closeRecordStore();
                }
                out.close();
                bufOut.close();
                // Slot summary goes to the separate "initset1" store
                Calendar calendar = Calendar.getInstance();
                GameMode.slots[slot].flagA = 1;
                GameMode.slots[slot].flagB = (byte) this.stats[10];
                GameMode.slots[slot].valueB = (short) this.stats[9];
                // Calendar fields 1, 2 and 5 are year, month from 0 (hence + 1) and day.
                GameMode.slots[slot].valueA = (short) calendar.get(1);
                GameMode.slots[slot].flagC = (byte) (calendar.get(2) + 1);
                GameMode.slots[slot].flagD = (byte) calendar.get(5);
                GameMode.slots[slot].timeA = this.lastLoadTime;
                GameMode.slots[slot].timeB = this.lastSaveTime;
                slotOut.writeByte(GameMode.slots[slot].flagA);
                slotOut.writeByte(GameMode.slots[slot].flagB);
                slotOut.writeShort(GameMode.slots[slot].valueB);
                slotOut.writeShort(GameMode.slots[slot].valueA);
                slotOut.writeByte(GameMode.slots[slot].flagC);
                slotOut.writeByte(GameMode.slots[slot].flagD);
                slotOut.writeLong(GameMode.slots[slot].timeA);
                slotOut.writeLong(GameMode.slots[slot].timeB);
                RecordStore slotStore = RecordStore.openRecordStore("initset1", true);
                System.out.println(new StringBuffer("State.ppSaveSlotData[").append(slot)
                        .append("].nSlot======================").append(GameMode.slots[slot].flagA).toString());
                byte[] slotBytes = slotBuf.toByteArray();
                try {
                    if (slotStore.getNumRecords() > 0) {
                        slotStore.setRecord(1, slotBytes, 0, slotBytes.length);
                    } else {
                        slotStore.addRecord(slotBytes, 0, slotBytes.length);
                    }
                } finally {
                    slotStore.closeRecordStore();
                }
                slotOut.close();
                slotBuf.close();
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
        }
        // === LOAD ===
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(recordName, true);
            System.out.println("55555555555555555555");
            // An empty store loads nothing.
            if (store.getNumRecords() > 0) {
                final ByteArrayInputStream bufIn = new ByteArrayInputStream(store.getRecord(1));
                final DataInputStream in = new DataInputStream(bufIn);
                int i;
                for (i = 0; i < this.stats.length; ++i) {
                    this.stats[i] = in.readInt();
                }
                for (i = 0; i < this.assBasic.length; ++i) {
                    this.assBasic[i] = in.readInt();
                }
                for (i = 0; i < this.bonusDelta.length; ++i) {
                    this.bonusDelta[i] = in.readInt();
                }
                this.accumulators[0][0] = in.readInt();
                this.accumulators[0][1] = in.readInt();
                this.accumulators[0][2] = in.readInt();
                this.coinCount = in.readInt();
                GameMode.stageCounter = in.readInt();
                GameMode.stageCounter = in.readInt();
                GameMode.levelCounter = in.readInt();
                this.level = in.readInt();
                for (i = 0; i < this.questStates.length; ++i) {
                    this.questStates[i] = in.readByte();
                }
                for (i = 0; i < this.extraBytesB.length; ++i) {
                    this.extraBytesB[i] = in.readByte();
                }
                for (i = 0; i < this.extraBytesC.length; ++i) {
                    this.extraBytesC[i] = in.readByte();
                }
                for (i = 0; i < this.seenFlags.length; ++i) {
                    this.seenFlags[i] = in.readByte();
                }
                GameEngine.seedA = in.readLong();
                System.out.println(new StringBuffer("nTimeThreeCheck===========================").append(GameEngine.seedA)
                        .toString());
                GameEngine.frameTime = in.readLong();
                System.out.println(new StringBuffer("nTimeSixCheck===========================").append(GameEngine.frameTime).toString());
                GameEngine.seed = in.readLong();
                System.out.println(new StringBuffer("nTimeNineCheck=========================").append(GameEngine.seed).toString());
                this.activeCount = in.readInt();
                for (i = 0; i < this.activeQuests.length; ++i) {
                    this.activeQuests[i].x = in.readInt();
                    this.activeQuests[i].y = in.readInt();
                    this.activeQuests[i].flags = in.readInt();
                    this.activeQuests[i].layout.bExKeyCount = in.readByte();
                    this.activeQuests[i].layout.bAttackKeyCount = in.readByte();
                    this.activeQuests[i].layout.wShapeCount = in.readShort();
                    for (int j = 0; j < 5; ++j) {
                        this.activeQuests[i].layout.oShapeArrayInfo[j].flagA = in.readByte();
                        this.activeQuests[i].layout.oShapeArrayInfo[j].flagB = in.readByte();
                        this.activeQuests[i].layout.oShapeArrayInfo[j].count = in.readShort();
                    }
                    this.activeQuests[i].layout.dwPosX = in.readInt();
                    this.activeQuests[i].layout.dwPosY = in.readInt();
                    this.activeQuests[i].layout.dwMinLeft = in.readInt();
                    this.activeQuests[i].layout.bTrapCheckType = in.readByte();
                    this.activeQuests[i].layout.bCheckCount = in.readByte();
                    this.activeQuests[i].layout.bTransformCount = in.readByte();
                    this.activeQuests[i].layout.bSoundCount = in.readByte();
                    for (int j = 0; j < 2; ++j) {
                        this.activeQuests[i].layout.oCheckShapeInfo[j].flagA = in.readByte();
                        this.activeQuests[i].layout.oCheckShapeInfo[j].flagB = in.readByte();
                        this.activeQuests[i].layout.oCheckShapeInfo[j].count = in.readShort();
                    }
                    for (int j = 0; j < 4; ++j) {
                        this.activeQuests[i].layout.wOffsetArray[j] = in.readShort();
                    }
                    this.activeQuests[i].textA = in.readUTF();
                    this.activeQuests[i].textB = in.readUTF();
                }
                for (i = 0; i < this.flagBytes.length; ++i) {
                    this.flagBytes[i] = in.readByte();
                }
                this.bitCount = in.readInt();
                for (i = 0; i < this.itemOrder.length; ++i) {
                    this.itemOrder[i] = in.readInt();
                }
                for (i = 0; i < this.animDefs.length; ++i) {
                    this.animDefs[i].frameX = in.readShort();
                    this.animDefs[i].frameY = in.readShort();
                    this.animDefs[i].frameWidth = in.readShort();
                    this.animDefs[i].frameHeight = in.readShort();
                    this.animDefs[i].name = in.readUTF();
                    for (int j = 0; j < 4; ++j) {
                        this.animDefs[i].offsets[j] = in.readShort();
                    }
                    this.animDefs[i].flags = in.readByte();
                    for (int j = 0; j < 3; ++j) {
                        this.animDefs[i].codes[j] = in.readByte();
                    }
                    for (int j = 0; j < 3; ++j) {
                        this.animDefs[i].widths[j] = in.readShort();
                    }
                    this.animDefs[i].mode = in.readByte();
                    this.animDefs[i].layer = in.readByte();
                    this.animDefs[i].hitX = in.readShort();
                    this.animDefs[i].hitY = in.readShort();
                    this.animDefs[i].hitW = in.readShort();
                    this.animDefs[i].hitH = in.readShort();
                    this.animDefs[i].anchorX = in.readShort();
                    this.animDefs[i].anchorY = in.readShort();
                    this.animDefs[i].stepX = in.readShort();
                    this.animDefs[i].stepY = in.readShort();
                    this.animDefs[i].speed = in.readShort();
                    this.animDefs[i].damage = in.readShort();
                }
                this.enemyCount = in.readInt();
                for (i = 0; i < this.enemyStats.length; ++i) {
                    this.enemyStats[i] = in.readInt();
                }
                for (i = 0; i < this.enemyRecords.length; ++i) {
                    this.enemyRecords[i].left = in.readShort();
                    this.enemyRecords[i].top = in.readShort();
                    this.enemyRecords[i].right = in.readShort();
                    this.enemyRecords[i].bottom = in.readShort();
                    this.enemyRecords[i].alpha = in.readByte();
                    this.enemyRecords[i].flags = in.readByte();
                }
                this.partyCount = in.readInt();
                for (i = 0; i < this.partyStats.length; ++i) {
                    this.partyStats[i] = in.readInt();
                }
                for (i = 0; i < this.partyRecords.length; ++i) {
                    this.partyRecords[i].left = in.readShort();
                    this.partyRecords[i].top = in.readShort();
                    this.partyRecords[i].right = in.readShort();
                    this.partyRecords[i].bottom = in.readShort();
                    this.partyRecords[i].alpha = in.readByte();
                    this.partyRecords[i].flags = in.readByte();
                }
                this.armorCount = in.readInt();
                for (i = 0; i < this.armorIndexes.length; ++i) {
                    this.armorIndexes[i] = in.readInt();
                }
                for (i = 0; i < this.armors.length; ++i) {
                    this.armors[i].left = in.readShort();
                    this.armors[i].top = in.readShort();
                    this.armors[i].right = in.readShort();
                    this.armors[i].bottom = in.readShort();
                    this.armors[i].alpha = in.readByte();
                    this.armors[i].flags = in.readByte();
                }
                for (i = 0; i < this.stackCounts.length; ++i) {
                    this.stackCounts[i] = in.readByte();
                }
                for (i = 0; i < this.stackIndex.length; ++i) {
                    this.stackIndex[i] = in.readByte();
                }
                for (i = 0; i < 3; ++i) {
                    for (int j = 0; j < 28; ++j) {
                        this.itemCounts[i][j] = in.readByte();
                    }
                }
                for (i = 0; i < 3; ++i) {
                    for (int j = 0; j < 28; ++j) {
                        this.itemDurability[i][j] = in.readByte();
                    }
                }
                for (i = 0; i < this.levelCounts.length; ++i) {
                    this.levelCounts[i] = in.readByte();
                }
                for (i = 0; i < this.skillFlags.length; ++i) {
                    this.skillFlags[i] = in.readByte();
                }
                for (i = 0; i < 10; ++i) {
                    for (int j = 0; j < 13; ++j) {
                        this.skillData[i][j] = in.readByte();
                    }
                }
                System.out.println(new StringBuffer("sSkillRecord.length=================").append(this.units.length).toString());
                // Reads 69 unit records, matching units.length.
                for (i = 0; i < 69; ++i) {
                    this.units[i].hp = in.readInt();
                    this.units[i].mp = in.readInt();
                    this.units[i].atk = in.readInt();
                    this.units[i].def = in.readInt();
                    this.units[i].agi = in.readInt();
                    this.units[i].spd = in.readInt();
                    this.units[i].exp = in.readInt();
                    this.units[i].gold = in.readInt();
                    this.units[i].level = in.readInt();
                    this.units[i].weapon = in.readByte();
                    this.units[i].armor = in.readByte();
                    this.units[i].helm = in.readByte();
                    this.units[i].shield = in.readByte();
                    this.units[i].str = in.readShort();
                    this.units[i].intel = in.readShort();
                    this.units[i].luck = in.readShort();
                    this.units[i].flags = in.readInt();
                    this.units[i].rank = in.readShort();
                    this.units[i].skill = in.readShort();
                    this.units[i].morale = in.readShort();
                    this.units[i].fatigue = in.readShort();
                    this.units[i].state = in.readByte();
                    this.units[i].mood = in.readByte();
                    this.units[i].name = in.readUTF();
                }
                for (i = 0; i < this.knownRecipes.length; ++i) {
                    this.knownRecipes[i] = in.readByte();
                }
                for (i = 0; i < this.equipIds.length; ++i) {
                    this.equipIds[i] = in.readByte();
                }
                for (i = 0; i < this.costumeIds.length; ++i) {
                    this.costumeIds[i] = in.readShort();
                    System.out.println(new StringBuffer("nCostumeBasic[j]===============").append(this.costumeIds[i]).toString());
                }
                for (i = 0; i < this.slots.length; ++i) {
                    this.slots[i].tileId = in.readInt();
                    this.slots[i].frameX = in.readInt();
                    this.slots[i].frameY = in.readInt();
                    this.slots[i].flipMode = in.readShort();
                    this.slots[i].rotation = in.readByte();
                    this.slots[i].alpha = in.readByte();
                    this.slots[i].delay = in.readInt();
                }
                System.out.println(new StringBuffer("m_ass_basic[PrecompiledHeader.ASS_HP]============================")
                        .append(this.assBasic[17]).toString());
                System.out.println(new StringBuffer("m_ass_basic[PrecompiledHeader.ASS_MP]===================")
                        .append(this.assBasic[18]).toString());
                // Copies the loaded values into statCurrent, including indices 17 and 18, which the
                // save took from statCurrent. This must run before the lines below, which replace
                // statCurrent[10] to statCurrent[12] with derived values.
                for (i = 0; i < 19; ++i) {
                    this.statCurrent[i] = this.assBasic[i];
                }
                // Stats[11] is not restored but set to 0.
                this.stats[11] = 0;
                this.statCurrent[11] = 100 + this.accumulators[0][0] / 10 + this.accumulators[1][0] / 10;
                this.assBasic[11] = this.accumulators[0][0] / 10;
                this.statCurrent[10] = 100 + this.accumulators[0][1] / 10 + this.accumulators[1][1] / 10;
                this.assBasic[10] = this.accumulators[0][1] / 10;
                this.statCurrent[12] = 200 + this.accumulators[0][2] / 10 + this.accumulators[1][2] / 10;
                this.assBasic[12] = this.accumulators[0][2] / 10;
                in.close();
                bufIn.close();
                store.closeRecordStore();
                return;
            }
            store.closeRecordStore();
            return;
        } catch (Exception ex2) {
            ex2.printStackTrace();
            // The store is closed when the load fails part way.
            GfxUtil.closeStore(store);
            return;
        }
    }

    /**
     * Writes the sound, life, coin and stage counters to record 1 of "system1.dat".
     */
    final void saveState() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream stage = new DataOutputStream(out);
        try {
            stage.writeInt(SoundPlayer.lastSoundId);
            stage.writeBoolean(SoundPlayer.musicOn);
            stage.writeInt(GameMode.lifeCount);
            stage.writeInt(coins);
            stage.writeInt(lives);
            stage.writeInt(stageFlag);
            stage.writeInt(stageCount);
            stage.writeInt(kills);
            byte[] data = out.toByteArray();
            RecordStore recordstore = RecordStore.openRecordStore("system1.dat", true);
            try {
                if (recordstore.getNumRecords() > 0) {
                    recordstore.setRecord(1, data, 0, data.length);
                } else {
                    recordstore.addRecord(data, 0, data.length);
                }
            } finally {
                recordstore.closeRecordStore();
            }
            stage.close();
            out.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Adds or removes a passive skill's bonus: multiplier 1 adds and -1 takes it away, and power
     * is the unit's level. Type 0 with power 3 adds 15 to statCurrent[19].
     */
    private void applyEffect(int effectType, int power, int multiplier) {
        switch (effectType) {
            case 0:
                statCurrent[19] += power * 5 * multiplier;
                return;

            case 1:
                statCurrent[20] += power * multiplier;
                return;

            case 2:
                statCurrent[8] += (power << 2) * multiplier;
                return;

            case 3:
                statCurrent[4] += power * 3 * multiplier;
                return;

            case 4:
                statCurrent[38] += power * multiplier;
                return;

            case 5:
                // Rounds half up: power 3 gives 2.
                statCurrent[39] += ((power + 1) / 2) * multiplier;
                return;

            case 10:
                statCurrent[5] += (power << 2) * multiplier;
                return;

            case 11:
                statCurrent[13] += power * 20 * multiplier;
                return;

            case 12:
                statCurrent[6] += (power * 3 + 7) * multiplier;
                return;

            case 13:
                statCurrent[7] += (power * 3 + 7) * multiplier;
                return;

            case 14:
                statCurrent[14] += power * 20 * multiplier;
                return;

            case 15:
                statCurrent[40] += ((power << 2) + 6) * multiplier;
                return;

            case 16:
                statCurrent[28] += (power * 3 + 7) * multiplier;
                return;

            case 24:
                // Example with power 1: (2+8)/10 = 1 goes to statCurrent[41] and 10 goes to statCurrent[42].
                // Case 40 adds the same amounts.
                statCurrent[41] += ((power << 1) + 8) / 10 * multiplier;
                statCurrent[42] += ((power << 1) + 8) * multiplier;
                return;

            case 25:
                statCurrent[43] += power * multiplier;
                return;

            case 26:
                statCurrent[44] += (power * 5 + 45) * multiplier;
                return;

            case 27:
                statCurrent[63] += (power + 10) * multiplier;
                return;

            case 28:
                statCurrent[49] += (power << 1) * multiplier;
                return;

            case 29:
                statCurrent[47] += power * 3 * multiplier;
                return;

            case 30:
                statCurrent[65] += power * multiplier;
                return;

            case 31:
                statCurrent[50] += (power * 10 + 40) * multiplier;
                return;

            case 40:
                statCurrent[41] += ((power << 1) + 8) / 10 * multiplier;
                statCurrent[42] += ((power << 1) + 8) * multiplier;
                return;

            case 41:
                // Power 1 gives 50 / 10 = 5.
                statCurrent[54] += (power * 15 + 35) / 10 * multiplier;
                statCurrent[55] += (power + 3) * multiplier;
                return;

            case 42:
                statCurrent[9] += ((power << 1) + 8) * multiplier;
                return;

            case 43:
                statCurrent[64] += power * multiplier;
                return;

            case 44:
                statCurrent[49] += (power << 1) * multiplier;
                return;

            case 45:
                statCurrent[47] += power * 3 * multiplier;
                return;

            case 46:
                // Type 46 sets the drain chance and the two amounts read by skill behaviour 5.
                statCurrent[58] += (power * 3 + 37) * multiplier;
                statCurrent[59] += (power * 40 + 260) * multiplier;
                statCurrent[60] += (power * 5 + 145) * multiplier;
                return;

            case 47:
                statCurrent[61] += (power * 30 + 20) * multiplier;
                return;

            case 56:
                statCurrent[23] += (power * 5 + 5) * multiplier;
                return;

            case 57:
                statCurrent[22] += (power * 5 + 5) * multiplier;
                return;

            case 58:
                statCurrent[24] += (power * 5 + 5) * multiplier;
                return;

            case 59:
                statCurrent[25] += (power * 5 + 5) * multiplier;
                return;

            case 60:
                statCurrent[26] += (power * 5 + 5) * multiplier;
                return;

            case 61:
                statCurrent[27] += (power * 5 + 5) * multiplier;
                return;

            case 62:
                statCurrent[67] += power * multiplier;
                statCurrent[68] += ((power << 1) + 8) * multiplier;
                return;

            case 63:
                statCurrent[69] += ((power << 1) + 8) * multiplier;
                statCurrent[70] += ((power << 1) + 8) * multiplier;
                return;

            case 64:
                statCurrent[34] += power * multiplier;
                return;

            case 65:
                statCurrent[35] += (power << 2) * multiplier;
                return;

            case 66:
                statCurrent[36] += (power << 2) * multiplier;
                return;

            case 67:
                statCurrent[71] += (power << 1) * multiplier;
                return;

            case 68:
                statCurrent[72] += ((power << 1) + 8) * multiplier;
                return;
        }
    }

    /**
     * Fills one unit's combat values from its level plus the statCurrent bonuses. Most times are scaled
     * by GameMode.nextPhase, and several cases also write derived values back into statCurrent.
     */
    private void initUnit(int unitIndex, int baseLevel) {
        // The statCurrent[30] bonus raises every unit's level, including the zero check below.
        int skillLevel = baseLevel + statCurrent[30];
        // Units without a case keep these defaults, including a cooldown of 42.
        int damage = 0;
        int cost = 0;
        int duration = -1;
        int interval = -1;
        int chance = 100;
        int bonus = -1;
        int statIndex = -1;
        int statValue = -1;
        int speed = -1;
        int exp = -1;
        int cooldown = 42;
        int effectId = 0;
        ItemRecord items[] = new ItemRecord[69];
        // only the table row of this unit is parsed
        int idx = unitIndex;
        do {
            if (idx >= unitIndex + 1) {
                break;
            }
            items[idx] = new ItemRecord();
            items[idx].code = (byte) Integer.parseInt(LevelData.itemRows[idx][0]);
            items[idx].type = (byte) Integer.parseInt(LevelData.itemRows[idx][1]);
            items[idx].category = (byte) Integer.parseInt(LevelData.itemRows[idx][2]);
            items[idx].sub = (byte) Integer.parseInt(LevelData.itemRows[idx][3]);
            items[idx].rank = (byte) Integer.parseInt(LevelData.itemRows[idx][4]);
            items[idx].slot = (byte) Integer.parseInt(LevelData.itemRows[idx][5]);
            items[idx].flags = (byte) Integer.parseInt(LevelData.itemRows[idx][6]);
            items[idx].name = LevelData.itemRows[idx][7];
            idx++;
        } while (true);
        // Base fields are copied from the table only when the total level, including the
        // statCurrent[30] bonus, is zero. At higher levels the unit keeps whatever base fields it
        // already had, and units[unitIndex] must already exist.
        if (skillLevel == 0) {
            units[unitIndex].hp = (byte) unitIndex;
            units[unitIndex].mp = items[unitIndex].code;
            units[unitIndex].atk = items[unitIndex].type;
            units[unitIndex].def = items[unitIndex].sub;
            units[unitIndex].agi = (byte) skillLevel;
            units[unitIndex].spd = 20;
            units[unitIndex].helm = items[unitIndex].slot;
            units[unitIndex].shield = items[unitIndex].flags;
            units[unitIndex].exp = items[unitIndex].category;
            units[unitIndex].state = 0;
            units[unitIndex].name = items[unitIndex].name;
        }
        switch (unitIndex) {
            case 6:
                statIndex = 37;
                // Level 2 gives a stat value and cost of 20, and with nextPhase 20 a duration of
                // 155 * 20 / 10 = 310.
                cost = statValue = skillLevel * 10;
                duration = ((skillLevel * 5 + 145) * GameMode.nextPhase) / 10;
                cooldown = 25 * GameMode.nextPhase;
                speed = 7;
                exp = -1;
                break;
            case 7:
                damage = statCurrent[4] + statCurrent[37];
                // Example with statCurrent[4]+statCurrent[37] = 100 and skillLevel 2: 100*150/100 = 150.
                damage = (damage * (skillLevel * 10 + 130)) / 100;
                cost = (skillLevel << 1) + 8;
                cooldown = 15 * GameMode.nextPhase;
                effectId = 1;
                speed = -1;
                exp = -1;
                break;
            case 8:
                statIndex = 5;
                statValue = skillLevel * 20;
                cost = skillLevel * 10;
                duration = ((skillLevel * 5 + 145) * GameMode.nextPhase) / 10;
                cooldown = 25 * GameMode.nextPhase;
                speed = 7;
                exp = -1;
                break;
            case 9:
                damage = statCurrent[8] + statCurrent[37];
                damage = (damage * (skillLevel * 10 + 120)) / 100;
                cost = (skillLevel << 1) + 8;
                cooldown = 15 * GameMode.nextPhase;
                effectId = 3;
                speed = -1;
                exp = -1;
                break;
            case 17:
                damage = statCurrent[4] + statCurrent[37];
                damage = damage + skillLevel * 10;
                cost = skillLevel * 5 + 10;
                // Level 2 with nextPhase 20 gives 120.
                interval = (skillLevel + 4) * GameMode.nextPhase;
                cooldown = 10 * GameMode.nextPhase;
                effectId = 4;
                speed = -1;
                exp = 0;
                break;
            case 18:
                statIndex = 73;
                statValue = (skillLevel << 2) + 12;
                // This writes statCurrent[73] on every call, so the stored value follows the last level
                // used.
                statCurrent[73] = statValue;
                cost = (skillLevel << 1) + 6;
                interval = ((skillLevel << 1) + 8) * GameMode.nextPhase;
                cooldown = 15 * GameMode.nextPhase;
                speed = 1;
                exp = 1;
                break;
            case 19:
                damage = statCurrent[4] + statCurrent[37];
                damage = (damage * (skillLevel * 15 + 25)) / 100;
                cost = skillLevel * 10;
                cooldown = 15 * GameMode.nextPhase;
                effectId = 6;
                speed = -1;
                exp = -1;
                break;
            case 20:
                damage = statCurrent[8] + statCurrent[37];
                damage = (damage * (skillLevel * 10 + 90)) / 100;
                cost = (skillLevel << 3) + 2;
                cooldown = 20 * GameMode.nextPhase;
                effectId = 7;
                speed = -1;
                exp = -1;
                break;
            case 21:
                statIndex = 18;
                statValue = skillLevel + 7;
                chance = skillLevel + 79;
                // statCurrent[77] is stored at ten times chance: skillLevel 1 gives 80 and 800.
                statCurrent[77] = chance * 10;
                // statCurrent[42], raised by effects 24 and 40, shortens this cooldown by a tenth of
                // its value in phase units.
                cooldown = 25 * GameMode.nextPhase - ((statCurrent[42] * GameMode.nextPhase) / 10);
                speed = 6;
                exp = 2;
                break;
            case 22:
                damage = statCurrent[8] + statCurrent[37];
                damage = (damage * (skillLevel * 20 + 300)) / 100;
                int extra;
                // The statCurrent[50] percentage is added after level scaling: damage 200 with
                // statCurrent[50] 10 gives 220.
                extra = (damage * statCurrent[50]) / 100;
                damage += extra;
                bonus = 20 + statCurrent[47];
                duration = (skillLevel + 9) * GameMode.nextPhase;
                cost = skillLevel * 10 + 90;
                cooldown = 40 * GameMode.nextPhase;
                speed = 7;
                exp = 5;
                break;
            case 23:
                chance = skillLevel * 3 + 37;
                interval = 2 * GameMode.nextPhase;
                // Cost is a percentage of statCurrent[14], so it stays 0 until effect 14 has raised
                // that slot.
                cost = statCurrent[14] * ((skillLevel << 1) + 28) / 100;
                cooldown = 30 * GameMode.nextPhase;
                speed = 3;
                exp = 6;
                break;
            case 32:
                statIndex = 51;
                statValue = 4;
                duration = (skillLevel << 1) + 8;
                duration *= GameMode.nextPhase;
                cost = skillLevel * 5 + 55;
                cooldown = 15 * GameMode.nextPhase;
                speed = 7;
                exp = -1;
                break;
            case 33:
                int base = skillLevel + 39;
                statIndex = 48;
                statValue = base * 10 + statCurrent[65];
                // This writes statCurrent[45] as a side effect, derived from statCurrent[63] which effect 27
                // raises.
                statCurrent[45] = skillLevel + 40 + statCurrent[63];
                duration = (skillLevel * 20 + 180 + statCurrent[43]) * GameMode.nextPhase;
                interval = 10 * GameMode.nextPhase;
                cooldown = 30 * GameMode.nextPhase;
                speed = 7;
                exp = 4;
                break;
            case 34:
                statIndex = 66;
                statValue = (skillLevel << 1) + 68;
                duration = (skillLevel << 1) + 8;
                duration *= GameMode.nextPhase;
                cost = (skillLevel << 2) + 36;
                cooldown = 20 * GameMode.nextPhase;
                speed = 7;
                exp = -1;
                break;
            case 35:
                damage = statCurrent[8] + statCurrent[37];
                damage = (damage * (skillLevel * 20 + 300)) / 100;
                extra = (damage * statCurrent[50]) / 100;
                damage += extra;
                cost = skillLevel * 10 + 140;
                bonus = skillLevel + statCurrent[49];
                cooldown = 10 * GameMode.nextPhase;
                speed = -1;
                exp = 3;
                break;
            case 36:
                damage = statCurrent[8] + statCurrent[37];
                damage = (damage * (skillLevel * 15 + 50)) / 100;
                cost = skillLevel * 10 + 90;
                cooldown = 20 * GameMode.nextPhase;
                effectId = 15;
                speed = -1;
                exp = -1;
                break;
            case 37:
                damage = statCurrent[8] + statCurrent[37];
                damage = (damage * (skillLevel * 20 + 80)) / 100;
                cost = skillLevel * 5 + 115;
                bonus = skillLevel << 1;
                cooldown = 25 * GameMode.nextPhase;
                effectId = 16;
                speed = 5;
                exp = -1;
                break;
            case 38:
                bonus = skillLevel * 10 + 50;
                cost = skillLevel * 20 + 65;
                cooldown = 20 * GameMode.nextPhase;
                speed = 0;
                exp = 7;
                break;
            case 39:
                cooldown = 60 * GameMode.nextPhase - ((skillLevel << 2) + 6) * GameMode.nextPhase / 10;
                cost = (skillLevel << 1) + 198;
                speed = 0;
                exp = 10;
                break;
            case 48:
                statIndex = 51;
                statValue = 4;
                duration = (skillLevel << 1) + 8;
                duration *= GameMode.nextPhase;
                cost = skillLevel * 5 + 55;
                cooldown = 15 * GameMode.nextPhase;
                speed = 7;
                exp = -1;
                break;
            case 49:
                int total49 = skillLevel + 39;
                statIndex = 57;
                statValue = total49 * 10;
                duration = (skillLevel * 20 + 180) * GameMode.nextPhase;
                interval = 10 * GameMode.nextPhase;
                // This writes statCurrent[56] as a side effect, derived from statCurrent[64] which effect 43
                // raises.
                statCurrent[56] = skillLevel + 20 + statCurrent[64];
                cooldown = 30 * GameMode.nextPhase;
                speed = 7;
                exp = 4;
                break;
            case 50:
                damage = statCurrent[4] + statCurrent[37];
                damage = (damage * (skillLevel * 50 + 350)) / 100;
                cost = skillLevel * 5 + 145;
                cooldown = 25 * GameMode.nextPhase;
                effectId = 21;
                speed = 5;
                exp = 12;
                break;
            case 51:
                interval = ((skillLevel * 5 + 65) * GameMode.nextPhase) / 10;
                bonus = 160;
                cost = skillLevel * 5 + 95;
                cooldown = 20 * GameMode.nextPhase;
                speed = 0;
                exp = 0;
                break;
            case 52:
                damage = statCurrent[4] + statCurrent[37];
                damage = (damage * (skillLevel * 10 + 100)) / 100;
                cost = skillLevel * 5 + 75;
                cooldown = 20 * GameMode.nextPhase;
                speed = -1;
                exp = -1;
                break;
            case 53:
                damage = statCurrent[4] + statCurrent[37];
                damage = (damage * (skillLevel * 25 + 350)) / 100;
                bonus = skillLevel << 1;
                duration = 20 * GameMode.nextPhase;
                cost = skillLevel * 10 + 90;
                cooldown = 35 * GameMode.nextPhase;
                speed = 7;
                exp = 11;
                break;
            case 54:
                bonus = skillLevel * 10 + 110;
                cost = skillLevel * 10 + 65;
                cooldown = 20 * GameMode.nextPhase;
                speed = 0;
                exp = 7;
                break;
            case 55:
                cooldown = 60 * GameMode.nextPhase - ((skillLevel << 2) + 6) * GameMode.nextPhase / 10;
                cost = (skillLevel << 1) + 198;
                speed = 0;
                exp = 10;
                break;
        }
        // speed and exp become the animation behaviours that activateSlot passes on.
        units[unitIndex].helm = (byte) speed;
        units[unitIndex].shield = (byte) exp;
        // The statCurrent[28] reduction applies to every unit after its own cooldown, so case 21 is
        // reduced twice, once by statCurrent[42] and once here. Example with statCurrent[28] 5 and nextPhase
        // 20: 5*20/10 = 10 ticks off.
        units[unitIndex].gold = cooldown - (statCurrent[28] * GameMode.nextPhase) / 10;
        units[unitIndex].str = (short) duration;
        units[unitIndex].intel = (short) interval;
        units[unitIndex].luck = (short) chance;
        units[unitIndex].flags = damage;
        // Rank is the cost that activateSlot takes from statCurrent[18].
        units[unitIndex].rank = (short) cost;
        units[unitIndex].skill = (short) statIndex;
        units[unitIndex].morale = (short) statValue;
        units[unitIndex].fatigue = (short) bonus;
        units[unitIndex].mood = (byte) effectId;
        // Armor takes the table rank.
        units[unitIndex].armor = items[unitIndex].rank;
    }

    /**
     * Advances every skill animation. A finished one runs its behaviour by drawHeight and
     * drawWidth and is removed; a running one moves, unpacks its frame bits, and strikes monsters
     * in its box.
     */
    final void updateEffects2() {
        for (int k = 0; k < actionCount; k++) {
            DrawState s = effects[actionOrder[k]];
            AnimState ta = s.tileMap;
            if (ta.frame == ta.frameCount) {
                if (ta.looping) {
                    ta.frame = 0;
                } else if (ta.level > 0) {
                    // A finished animation with a level chains into that animation.
                    MapRenderer.initAnimation(s.pixelData, s.tileMap, ta.level, false);
                } else {
                    // drawHeight 0 or 7 strikes an area of radius fatigue, 2 starts the guard, 5
                    // and 11 start looping effects, 6 queues a follow-up, and 10 resets other
                    // skill cooldowns.
                    switch (s.drawHeight) {
                        case 0:
                            if (s.drawWidth == 0) {
                                MonsterManager.instance.applySkill(3,
                                        count - units[s.clipX].fatigue, posY - units[s.clipX].fatigue,
                                        count + units[s.clipX].fatigue, posY + units[s.clipX].fatigue,
                                        units[s.clipX].intel);
                            }
                            break;
                        case 2:
                            flags = (byte) (flags | 8);
                            state = 1;
                            mode = 1;
                            costs[1] = 4;
                            MonsterManager.instance.applySkill(0, 0, 0, GameMap.instance.pixelWidth,
                                    GameMap.instance.pixelHeight, 0);
                            break;
                        case 5:
                            menu.effectcolumn = 1;
                            flags = (byte) (flags | 16);
                            // The next free slot, which queueAction is about to take.
                            menu.baserow = actionOrder[actionCount];
                            queueAction(s.clipHeight, s.clipX, 4 + facing, -1, -1, 0, -1, count, posY, true);
                            break;
                        case 6:
                            queueAction(s.clipHeight, s.clipX, 2 + ta.animIndex, 3, -1, 0, -1, count, posY, false);
                            break;
                        case 7:
                            MonsterManager.instance.applySkill(2,
                                    count - units[s.clipX].fatigue, posY - units[s.clipX].fatigue,
                                    count + units[s.clipX].fatigue, posY + units[s.clipX].fatigue, 0);
                            break;
                        case 10:
                            for (int j = 0; j < 3; j++) {
                                if ((s.clipX != slots[j].frameY)
                                        && (slots[j].tileId == 0)) {
                                    slots[j].delay = 0;
                                }
                            }
                            break;
                        case 11:
                            extraEffect.t = (2 + ta.animIndex);
                            extraEffect.effectcolumn = 1;
                            extraEffect.baserow = actionOrder[actionCount];
                            queueAction(s.clipHeight, s.clipX, 2 + ta.animIndex, 2, -1, 0, -1, s.drawX,
                                    s.drawY, true);
                            break;
                    }
                    // Behaviours 6 and 7 queue a timed effect from the unit's values.
                    switch (s.drawWidth) {
                        case 6:
                        case 7:
                            Effect effect = new Effect();
                            effect.delay = 0;
                            effect.unitIndex = s.clipX;
                            effect.intel = units[s.clipX].intel;
                            effect.power = units[s.clipX].flags;
                            effect.cost = units[s.clipX].rank;
                            effect.timer = 0;
                            effect.kind = units[s.clipX].shield;
                            effect.stat = units[s.clipX].skill;
                            effect.rank = units[s.clipX].rank;
                            effect.fatigue = units[s.clipX].fatigue;
                            effect.duration = units[s.clipX].str;
                            effect.action = units[s.clipX].helm;
                            effect.amount = units[s.clipX].morale;
                            effect.bonus = units[s.clipX].fatigue;
                            // effect type 7 adds its amount to the given stat
                            if (effect.action == 7 && effect.stat > 0) {
                                statCurrent[effect.stat] += effect.amount;
                            }
                            addEffect(effect);
                            break;
                    }
                    actionCount = removeAndSwap(k, actionCount, actionOrder);
                    k--;
                    continue;
                }
            } else if (ta.level > 0) {
                // A frame with a level spawns a follow-up animation of that number.
                queueAction(s.clipHeight, s.clipX, ta.level, -1, -1, 0, -1, count, posY, false);
            }
            MapRenderer.applyRecord(s.pixelData, s.tileMap);
            MapHeader hdr = MapHeader.parseHeader(s.pixelData,
                    RecordHeader.parse(s.pixelData, 0).top + ta.itemId * 20);
            // unpack the packed flag bits of the current frame
            byte newFlip = (byte) (ta.flags & 0x80);
            int newTint = SkinRenderer.instance.colors[((ta.flags & 0x60) >> 5)];
            byte newFlags = (byte) (ta.flags & 0x1f);
            byte newFlagsB = (byte) (ta.column & 0x7);
            byte newDirty = (byte) ((ta.column & 0xF8) >> 3);
            ta.level = (ta.level & 0x3F);
            if (newFlip > 0) {
                SkinRenderer.instance.scrolled = 1;
            }
            if (newDirty > 0) {
                GameMap.instance.unused = 0;
                SkinRenderer.instance.backIndex = newTint;
                counters[0] = newDirty;
            } else {
                GameMap.instance.unused = 1;
            }
            ta.flags = newFlags;
            ta.column = newFlagsB;
            // clipY 0 moves by the frame's steps, 1 follows the hero 16 pixels up, and 2 follows
            // monster clipWidth at its centre.
            switch (s.clipY) {
                case 0:
                    s.drawX += ta.kind;
                    s.drawY += ta.count;
                    break;
                case 1:
                    s.drawX = count;
                    s.drawY = posY - 16;
                    break;
                case 2:
                    GameObject m = MonsterManager.instance.monsters[s.clipWidth];
                    s.drawX = m.posX;
                    s.drawY = (m.posY - (m.frameRect.height >> 1));
                    break;
            }
            ta.frame += 1;
            if (hdr.endX > 0) {
                int lastMon = 0;
                int[] mons = new int[13];
                mons[0] = -1;
                int dist = SkinRenderer.instance.width;
                Rect r0 = SkinRenderer.readRect(s.pixelData, hdr.indexOffset);
                if (s.drawHeight == 3) {
                    // drawHeight 3 enlarges the box by the unit's radius.
                    r0.left -= units[s.clipX].fatigue;
                    r0.top -= units[s.clipX].fatigue;
                    r0.width += units[s.clipX].fatigue;
                    r0.height += units[s.clipX].fatigue;
                }
                for (int mm = 0; mm < MonsterManager.instance.aliveCount; mm++) {
                    GameObject m = MonsterManager.instance.monsters[MonsterManager.instance.monOrder[mm]];
                    // Monsters whose mode lies from 17 to 25 are skipped.
                    if ((m.mode <= 16) || (m.mode >= 26)) {
                        if (MonsterManager.rectOverlaps(s.drawX + r0.left, s.drawY + r0.top,
                                (s.drawX + r0.left) + r0.width, (s.drawY + r0.top) + r0.height,
                                m.posX + m.frameRect.left, m.posY + m.frameRect.top,
                                m.posX + (m.frameRect.width >> 1), m.posY)) {
                            int d = MathUtil.abs(count - m.posX);
                            if (dist > d) {
                                dist = d;
                                mons[lastMon] = mons[0];
                                mons[0] = MonsterManager.instance.monOrder[mm];
                            } else {
                                mons[lastMon] = MonsterManager.instance.monOrder[mm];
                            }
                            // drawWidth 1 uses statCurrent[73] as a budget: each hit over 9 costs 10,
                            // and the last hit lands only if the remainder beats tickCount % 10. For
                            // example, 25 pays for two hits, and a third counts only if 5 exceeds
                            // that digit.
                            if (s.drawWidth == 1) {
                                if (statCurrent[73] <= 9) {
                                    if (statCurrent[73] > (GameMode.tickCount % 10)) {
                                        statCurrent[73] = 0;
                                        lastMon++;
                                    }
                                    break;
                                }
                                statCurrent[73] -= 10;
                            }
                            lastMon++;
                            // At most 13 targets.
                            if (lastMon > 12) {
                                break;
                            }
                        }
                    }
                }
                if (lastMon > 0) {
                    // The low five bits of row give the impact animation and the high three the
                    // hit motion.
                    byte cc = (byte) (ta.row & 0x1F);
                    byte aa = (byte) ((ta.row & 0xE0) >> 5);
                    int act = 0;
                    // mood picks an offset in codeTable: mood 1 reads the short at byte 30.
                    int off = NumUtil.readShortLE(attrBuffer, (units[s.clipX].mood + 14) << 1);
                    switch (s.drawWidth) {
                        case 1:
                            if (statCurrent[73] == 0) {
                                ta.frame = ta.frameCount;
                                // Budget spent: the animation ends and impacts use motion 2.
                                act = 2;
                                MapRenderer.clearFlags(s.tileMap);
                            }
                            break;
                        case 2:
                            extraEffect.effectcolumn = 0;
                            queueAction(s.clipHeight, s.clipX, cc, -1, 3, 0, -1, s.drawX, s.drawY,
                                    false);
                            actionCount = removeAndSwap(k, actionCount, actionOrder);
                            return;
                        case 3:
                            GameObject m = MonsterManager.instance.monsters[mons[0]];
                            m.cursor.x = -1;
                            m.actionCode = 21;
                            // Category 36 with the monster's group, on page 0 or 27 by tickCount.
                            fillAction(drawBuffer, 36, m.group + (27 * (GameMode.tickCount & 1)), 1);
                            applyAction(drawBuffer);
                            MonsterManager.instance.setFrame(mons[0], 0, true);
                            MonsterManager.instance.setState(mons[0], 16, units[s.clipX].intel, 0);
                            actionCount = removeAndSwap(k, actionCount, actionOrder);
                            return;
                        case 5:
                            if (s.drawHeight == 12) {
                                // statCurrent[58] is a percent chance, since rnd gives 0-99.
                                if (SkinRenderer.instance.nextRandom(0, 99) < statCurrent[58]) {
                                    clampStat(17, statCurrent[59]);
                                    clampStat(18, statCurrent[60]);
                                }
                            } else {
                                s.drawHeight = 3;
                            }
                            lastMon = 1;
                            ta.frame = ta.frameCount;
                            MapRenderer.clearFlags(s.tileMap);
                            break;
                    }
                    for (int tt = 0; tt < lastMon; tt++) {
                        GameObject m = MonsterManager.instance.monsters[mons[tt]];
                        performAction(2, mons[tt], coinCount / 100, aa << 1, s.clipX, codeTable[off], off + 1);
                        queueAction(s.clipHeight, s.clipX, cc, -1, -1, act, mons[tt], m.posX,
                                m.posY - (m.frameRect.height >> 1), false);
                    }
                }
            }
        }
        for (int j = 0; j < 3; j++) {
            if (slots[j].delay > 0) {
                slots[j].delay -= 1;
            }
            // A slot is usable only when every bit of its rotation is set in flags: rotation 4
            // needs weapon set 100, rotation 2 set 0, and 0 is always usable.
            if ((slots[j].rotation & flags) != slots[j].rotation) {
                slots[j].alpha = 0;
            } else {
                slots[j].alpha = 1;
            }
            if (slots[j].frameY >= 0) {
                // A slot whose unit's rank exceeds statCurrent[18] stays hidden.
                if (units[slots[j].frameY].rank > statCurrent[18]) {
                    slots[j].alpha = 0;
                }
                if (phaseFlag == 1) {
                    // phaseFlag 1 disables every skill slot.
                    slots[j].alpha = 0;
                }
            }
        }
    }

    /**
     * Recomputes the units of skill slots 0 to 2 at their current level.
     */
    private void updateSlots() {
        for (int k = 0; k < 3; k++) {
            if ((slots[k].tileId == 0)) {
                initUnit(slots[k].frameY, units[slots[k].frameY].agi);
            }
        }
    }

    /**
     * Draws every skill animation at its position with the current frame.
     */
    final void drawEffects() {
        for (int m = 0; m < actionCount; m++) {
            DrawState s = effects[actionOrder[m]];
            AnimState ta = s.tileMap;
            int ai = ta.itemId;
            DrawState oldCur = effects[actionOrder[m]];
            int dx = s.drawX + offsetX;
            int dy = s.drawY + offsetY;
            int x = dx;
            int y = dy;
            int ind = ai;
            DrawState cur = oldCur;
            AnimState ta2 = cur.tileMap;
            byte[] buf = cur.pixelData;
            RecordHeader hdr1 = RecordHeader.parse(cur.pixelData, 0);
            MapHeader hdr2 = MapHeader.parseHeader(buf, hdr1.top + ind * 20);
            // column scales the pieces' offsets: 2 doubles them. It is set back to 1 afterwards.
            SkinRenderer.instance.dirtyFlag = ta2.column;
            for (int i = 0; i < hdr2.startX; i++) {
                DataRecord dt = DataRecord.readRecord(buf, hdr2.dataOffset + (i << 3));
                int fi = dt.recordId;
                RecordHeader3 fd = RecordHeader3.parseRecord(buf, hdr1.left + (fi << 3));
                // An animation without a tint takes the first piece's type code and keeps it.
                if (ta2.flags == 0) {
                    ta2.flags = dt.typeCode;
                }
                SkinRenderer.instance.drawImageMode(2 + (fd.recordFlag & 1), SkinRenderer.instance.drawTarget,
                        fd.recordType, fd.recordSize, fd.recordOffset, fd.recordLength,
                        cur.bitmaps[fd.recordFlag].image,
                        x + dt.sx * SkinRenderer.instance.dirtyFlag, y + dt.sy * SkinRenderer.instance.dirtyFlag,
                        ta2.flags);
            }
            SkinRenderer.instance.dirtyFlag = 1;
        }
    }

    /**
     * Loads the companion for the item in slot 8, from resource 25601 + frameWidth, and places it
     * next to the hero.
     */
    private void showSprite() {
        if (equipIds[8] >= 0) {
            hideSprite();
            animLength = animDefs[equipIds[8]].frameWidth;
            int sz = animLength + 1;
            SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[6]);
            spriteBytes = ImageLoader.loadResourceBytes(sz + 25600);
            spriteFrames = MapRenderer.loadTileArray(spriteBytes);
            animState2 = new AnimState();
            cameraOffset.left = -14;
            cameraOffset.top = -40;
            cameraOffset.width = 14;
            cameraOffset.height = -30;
            if (facing == 0) {
                targetX = count + cameraOffset.left;
                targetY = posY + cameraOffset.top;
            } else {
                targetX = count + cameraOffset.width;
                targetY = posY + cameraOffset.top;
            }
            // The companion faces away from where it came from.
            if (count > homeX) {
                facingDir = 0;
            } else {
                facingDir = 1;
            }
            homeX = targetX;
            homeY = targetY;
            anim = -1;
            MapRenderer.initAnimation(spriteBytes, animState2, 0, true);
        }
    }

    private void hideSprite() {
        if (spriteBytes != null) {
            MapRenderer.releaseTiles(spriteBytes, spriteFrames);
            spriteBytes = null;
            spriteFrames = null;
            animState2 = null;
        }
    }

    /**
     * Eases the companion toward the hero or a monster effect and draws it. Speed ramps 1 to 8 and
     * then holds at 10.
     */
    final void moveSprite() {
        if (animState2 != null) {
            int c = 0;
            if ((anim >= 0) && (animLength > 7)) {
                SpriteData p = MonsterManager.instance.effects[anim];
                targetX = p.width;
                targetY = p.height;
            } else if (facing == 0) {
                targetX = count + cameraOffset.left;
                targetY = posY + cameraOffset.top;
            } else {
                targetX = count + cameraOffset.width;
                targetY = posY + cameraOffset.top;
            }
            if ((targetX == homeX) && (targetY == homeY)) {
                moveSpeed = 0;
            } else {
                moveSpeed += 1;
                if (moveSpeed > 8) {
                    moveSpeed = 10;
                }
            }
            int d = moveSpeed;
            // The last step is cut to the remaining distance.
            if (MathUtil.abs(targetX - homeX) < moveSpeed) {
                d = MathUtil.abs(targetX - homeX);
            }
            if (targetX > homeX) {
                homeX += d;
                facingDir = 0;
            } else if (targetX < homeX) {
                homeX -= d;
                facingDir = 1;
            } else {
                homeX -= d;
                facingDir = facing;
            }
            int moved = d;
            d = moveSpeed;
            if (MathUtil.abs(targetY - homeY) < moveSpeed) {
                d = MathUtil.abs(targetY - homeY);
            }
            if (targetY > homeY) {
                homeY += d;
            } else {
                homeY -= d;
            }
            moved += d;
            // walking animations follow the two idle ones
            if (moved > 0) {
                c += 2;
            }
            c += facingDir;
            AnimState ta2 = animState2;
            if (ta2.animIndex != c) {
                MapRenderer.initAnimation(spriteBytes, animState2, c, true);
            }
            MapRenderer.applyRecord(spriteBytes, animState2);
            // Frames wrap with modulo.
            ta2.frame = ((ta2.frame + 1) % ta2.frameCount);
            drawSprites(spriteBytes, spriteFrames, ta2.itemId, homeX + offsetX, homeY + offsetY);
        }
    }

    /**
     * Index into counters of the back effect drawn under the field: 0 in play (advanceAnimation
     * writes counters[0]), 1 while StateScript runs (its opcodes 32 and 35 write counters[1]).
     */
    int counterIndex;
    /** Set by StateScript: 1 while a scripted scene (mode 4) runs, 0 otherwise. */
    int scriptActive;
    /** Set by script opcode 15; opcode 19 with condition 2 waits until it is 0 again. */
    int battleMode;
    /** Set once script opcode 38 has reached stage 137 and reset the run. */
    boolean extraUnlocked;
    /** Decoded script text that StateScript draws in its panels and floating texts. */
    String textBuffer;

    /**
     * Second argument of the NPC script PlayMode's mode 64 starts: a map sprite's maxHp, or 0
     * for a body reached with the action key.
     */
    int scriptParam;

    /** Monster table "/30035" that MonsterManager.initialize loads: 27-byte rows per kind and variant. */
    byte[] monsterTable;

    /**
     * An item still waiting to be added when the NPC panel closes; NpcState.releaseResources adds
     * it with applyAction when it is not null.
     */
    Cursor pendingItem;
}
