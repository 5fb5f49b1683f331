/*
 * Keeps a fixed pool of monsters and, for each one, its stats, animation tables, per-update
 * behaviour and on-screen drawing. spawnMonster fills the next slot from per-type numbers and
 * attaches two tables: hitbox rows (a crop rectangle of the type's image plus a screen offset)
 * and, for each state, a list of frames, each naming hitbox rows and ending in -1. updateMonsters
 * walks the live slots and, for every monster whose position falls inside the screen, calls
 * updateState and then drawMonster. The state machine is two-phase: setState only records
 * nextState and resets the frame counter. On the next updateState call the entry branch copies
 * nextState into state and sets timers, and later calls run that state's body. The static
 * counters, the singleton, the cooldown and aggro flags, headOffset and the bullet ring are shared
 * by all monsters, so one monster's update can change what the next one sees.
 */
import javax.microedition.lcdui.Image;

public class ObjectManager {

    // Instance
    public static ObjectManager instance;

    // Configuration
    boolean debugLog;
    boolean paused;
    boolean canAttack;
    /**
     * When true, a moving monster whose wait runs out keeps its direction and stays in the move
     * state instead of returning to stand.
     */
    boolean blocked;
    /**
     * One flag shared by all monsters. Entering move, ready-attack or after-attack sets it.
     * Entering stand sets it only while cooldownTimer is below 5. Entering attack, hurt, death,
     * fall or recovery clears it.
     */
    boolean aggro;

    /**
     * Shared by all monsters and lowered by one on every updateState call, so with three monsters
     * on screen it drops by three per updateMonsters pass. It is clamped at 0, set to 5 when most
     * states are entered and set to 20 when a fall starts.
     */
    int cooldownTimer;

    int layer = 0;
    boolean visible = true;

    // Sprite frame tables
    public int[][] hitboxes;      // [index][imageIndex, cropX, cropY, cropW, cropH, offsetX, offsetY]
    /**
     * Both this field and hitboxes are replaced by each getFrameTable or getHitboxes call. Every
     * spawned monster keeps the reference it was handed, so monsters get separate arrays even when
     * they share a type.
     */
    public int[][][] frameLinks;  // [state][frame] -> các hàng hitbox, kết thúc bằng -1

    boolean running;

    int idleWait = 20;
    int idleDelay = -13;
    int moveWait = 20;
    int spawnSlot;
    int frameLimit = 60;
    int hurtDelay = -13;
    int attackWait = 30;
    int deathDelay = -13;
    int chaseWait = 40;

    public int attackFrame = 0;
    int lastState = 0;

    // Monster data
    Monster[] monsters;
    /**
     * Capacity of the monsters array. spawnMonster writes slot monsterCount with no bound check,
     * so callers must stay below 50 spawns between clearAll calls.
     */
    int maxMonsters;

    /**
     * Crop height of hitbox row 0 of the monster drawn most recently. The hurt-entry branch uses
     * half of it to raise where a bullet starts. updateState runs before drawMonster for the same
     * monster, so that branch reads the value left by the previously drawn monster.
     */
    int headOffset;

    // State constants
    public final int stateStand = 0;
    public final int stateMove = 1;
    public final int stateReadyAtt = 2;
    public final int stateAtt1 = 3;
    public final int stateAfterAtt = 4;
    public final int stateAtt2 = 5;
    public final int stateBeAtt = 6;
    public final int stateDeadFirst = 7;
    public final int stateFall = 8;
    public final int stateReadyAtt2 = 9;
    public final int stateDead = 10;
    public final int stateMomentMove = 11;
    public final int stateRecovery = 12;
    public final int stateNone = 13;

    // Monster images (theo id loại)
    private Image[][] monsterImages;

    // Counters
    static int monsterCount = 0;
    public static int lastSpawnId;
    /**
     * Set in updateMonsters once deadCount reaches monsterCount - 1. This class only ever sets it
     * to true.
     */
    public static boolean allDead;
    /**
     * Raised once per monster by killMonster. clearAll leaves it unchanged.
     */
    public static int deadCount = 0;

    // Bullets
    public int bulletCapacity = 5;
    Bullet[] bullets;
    public int bulletIndex;
    /**
     * Counts hurt-state entries across all monsters.
     */
    public int attackCounter;
    public int maxWait;
    public int lastX;

    /**
     * Resets instance fields and claims the singleton. The static monsterCount and deadCount are
     * left as they are, so a second manager continues numbering slots from the existing count.
     */
    public ObjectManager() {
        maxMonsters = 50;
        monsters = new Monster[maxMonsters];
        monsterImages = new Image[1000][];
        headOffset = 0;
        debugLog = false;
        paused = false;

        canAttack = true;
        blocked = false;
        aggro = false;

        cooldownTimer = 0;
        frameLimit = 60;

        bullets = new Bullet[bulletCapacity];
        bulletIndex = 0;

        attackCounter = 0;
        maxWait = 15;
        lastState = 0;
        lastX = 0;

        running = true;
        instance = this;
    }

    // ====== Spawn quái ======
    public void spawnMonster(int type, int id, int x, int y, int dir) {
        // Fills slot monsterCount in place. The slot index becomes the monster's id, which
        // killMonster later uses to find it again. The parameter named id is stored as the level
        // that drives the HP and cooldown formulas. A type other than 0, 1 or 2 matches no case
        // and leaves the monster without an image, hitbox rows or frame table.
        monsters[monsterCount] = new Monster();
        monsters[monsterCount].id = monsterCount;
        monsters[monsterCount].type = type;
        monsters[monsterCount].level = id;
        monsters[monsterCount].x = x;
        monsters[monsterCount].y = y;
        monsters[monsterCount].startX = x;
        monsters[monsterCount].startY = y;
        monsters[monsterCount].facing = dir;
        monsters[monsterCount].alive = true;
        // Per-type constants. hitboxHeight, rangeX/rangeY, detectRange, speed and frameDelay
        // differ little between types, while HP and cooldown scale with level.
        switch (type) {
            case 0:
                monsters[monsterCount].attackFrame = 1;
                monsters[monsterCount].hitboxHeight = 30;
                monsters[monsterCount].barHeight = 18;
                monsters[monsterCount].rangeX = 32;
                monsters[monsterCount].rangeY = 32;
                monsters[monsterCount].barWidth = 25;
                monsters[monsterCount].detectRange = 12;
                monsters[monsterCount].maxBarWidth = monsters[monsterCount].barWidth;
                monsters[monsterCount].speed = 2;
                monsters[monsterCount].jumpHeight = 4;
                monsters[monsterCount].frameDelay = 10;
                System.out.println("monster[m_nMonsterCount].m_nLevel ===========" + monsters[monsterCount].level);
                // Type 0 starts at 1 HP and gains 60 per level above 1; level 4 gives 1 + 3*60 =
                // 181. The attack cooldown grows by 2 per level: 20, 22, 24…
                monsters[monsterCount].maxHp = 1 + (monsters[monsterCount].level - 1) * 60;
                monsters[monsterCount].hp = monsters[monsterCount].maxHp;
                monsters[monsterCount].attackCooldown = 20 + (monsters[monsterCount].level - 1) * 2;
                monsters[monsterCount].kind = 0;
                // The image is loaded only when this type's slot is empty. Later spawns of the
                // same type reuse it until clearAll clears that index.
                if (monsterImages[type] == null) {
                    monsterImages[type] = new Image[2];
                    monsterImages[type][0] = GameUtil.createPngImage("monster0");
                }
                // Each call builds new arrays, so changing one monster's table does not affect
                // another's.
                monsters[monsterCount].drawData = getHitboxes(type);
                monsters[monsterCount].animFrames = getFrameTable(type);
                break;

            case 1:
                monsters[monsterCount].attackFrame = 1;
                monsters[monsterCount].hitboxHeight = 30;
                monsters[monsterCount].barHeight = 26;
                monsters[monsterCount].rangeX = 32;
                monsters[monsterCount].rangeY = 32;
                monsters[monsterCount].barWidth = 40;
                monsters[monsterCount].detectRange = 20;
                monsters[monsterCount].maxBarWidth = monsters[monsterCount].barWidth;
                monsters[monsterCount].speed = 2;
                monsters[monsterCount].jumpHeight = 4;
                monsters[monsterCount].frameDelay = 10;
                // Type 1 at level 3: maxHp = 40 + 2*100 = 240 and attackCooldown = 30 + 2*2 = 34.
                monsters[monsterCount].maxHp = 40 + (monsters[monsterCount].level - 1) * 100;
                monsters[monsterCount].hp = monsters[monsterCount].maxHp;
                monsters[monsterCount].attackCooldown = 30 + (monsters[monsterCount].level - 1) * 2;
                monsters[monsterCount].kind = 2;
                if (monsterImages[type] == null) {
                    monsterImages[type] = new Image[2];
                    monsterImages[type][0] = GameUtil.createPngImage("monster1");
                }
                monsters[monsterCount].drawData = getHitboxes(type);
                monsters[monsterCount].animFrames = getFrameTable(type);
                break;

            case 2:
                monsters[monsterCount].attackFrame = 1;
                monsters[monsterCount].hitboxHeight = 30;
                monsters[monsterCount].barHeight = 26;
                monsters[monsterCount].rangeX = 32;
                monsters[monsterCount].rangeY = 32;
                monsters[monsterCount].barWidth = 40;
                monsters[monsterCount].detectRange = 30;
                monsters[monsterCount].maxBarWidth = monsters[monsterCount].barWidth;
                monsters[monsterCount].speed = 2;
                monsters[monsterCount].jumpHeight = 4;
                monsters[monsterCount].frameDelay = 10;
                // Type 2 at level 2: maxHp = 200 + 200 = 400 and attackCooldown = 60 + 2 = 62.
                monsters[monsterCount].maxHp = 200 + (monsters[monsterCount].level - 1) * 200;
                monsters[monsterCount].hp = monsters[monsterCount].maxHp;
                monsters[monsterCount].attackCooldown = 60 + (monsters[monsterCount].level - 1) * 2;
                monsters[monsterCount].kind = 4;
                if (monsterImages[type] == null) {
                    monsterImages[type] = new Image[2];
                    monsterImages[type][0] = GameUtil.createPngImage("monster2");
                }
                monsters[monsterCount].drawData = getHitboxes(type);
                monsters[monsterCount].animFrames = getFrameTable(type);

                break;
        }

        // Increments only after the slot is filled, so the monster's id is the pre-increment
        // value.
        monsterCount++;
    }

    // ====== Bảng hitbox ======
    /**
     * Mỗi hàng 7 giá trị: [imageIndex, cropX, cropY, cropW, cropH, screenOffX,
     * screenOffY]
     */
    public int[][] getHitboxes(int type) {
        // Row numbers here are what the frame lists in getFrameTable refer to. The three types
        // have 15, 14 and 19 rows. The result is also stored in the hitboxes field, so an
        // unmatched type returns whatever the previous call left there.
        switch (type) {
            case 0:
                hitboxes = new int[][]{
                    {0, 0, 0, 15, 24, -7, -25}, {0, 0, 0, 15, 24, -7, -25},
                    {0, 15, 0, 14, 24, -7, -25}, {0, 15, 0, 14, 24, -7, -25},
                    {0, 30, 0, 16, 24, -7, -25}, {0, 46, 0, 17, 24, -7, -25},
                    {0, 63, 0, 17, 24, -7, -25}, {0, 80, 0, 20, 24, -7, -25},
                    {0, 46, 0, 17, 24, -7, -25},
                    {0, 30, 0, 16, 24, -7, -25},
                    {0, 100, 0, 16, 24, -7, -25}, {0, 0, 0, 15, 24, -7, -25},
                    {0, 0, 0, 15, 24, -7, -25},
                    {0, 132, 0, 16, 24, -6, -25}, {0, 132, 0, 16, 24, -6, -25}
                };
                break;

            case 1:
                hitboxes = new int[][]{
                    {0, 0, 0, 32, 34, -14, -36}, {0, 0, 0, 32, 34, -14, -36},
                    {0, 33, 0, 35, 34, -14, -36}, {0, 68, 0, 25, 34, -14, -36},
                    {0, 95, 0, 26, 34, -14, -36}, {0, 123, 0, 47, 34, -35, -36},
                    {0, 171, 0, 58, 34, -45, -36}, {0, 0, 0, 32, 34, -14, -36},
                    {0, 95, 0, 26, 34, -14, -36},
                    {0, 229, 0, 29, 34, -14, -36},
                    {0, 289, 0, 27, 34, -14, -36}, {0, 258, 0, 31, 34, -14, -36},
                    {0, 289, 0, 27, 34, -14, -36}, {0, 258, 0, 31, 34, -14, -36}
                };
                break;

            case 2:
                hitboxes = new int[][]{
                    {0, 130, 111, 54, 47, -22, -47}, {0, 0, 0, 54, 49, -22, -49},
                    {0, 55, 3, 54, 46, -24, -46}, {0, 111, 0, 54, 47, -24, -47},
                    {0, 0, 50, 54, 48, -24, -48}, {0, 57, 49, 54, 49, -27, -49},
                    {0, 2, 103, 32, 60, -22, -60}, {0, 2, 103, 32, 60, -22, -60},
                    {0, 1, 168, 81, 54, -49, -47}, {0, 90, 168, 89, 57, -57, -47},
                    {0, 36, 112, 89, 53, -57, -47}, {0, 130, 111, 54, 47, -22, -47},
                    {0, 130, 111, 54, 47, -22, -47}, {0, 126, 49, 43, 51, 2, -48},
                    {0, 126, 49, 43, 51, 2, -48}, {0, 126, 49, 43, 51, 2, -48},
                    {0, 126, 49, 43, 51, 2, -48}, {0, 126, 49, 43, 51, 2, -48},
                    {0, 126, 49, 43, 51, 2, -48}
                };
                break;
        }
        return hitboxes;
    }

    // ====== Bảng frame (danh sách frame cho từng state) ======
    public int[][][] getFrameTable(int type) {
        // Row s lists the frames of state s, and each frame lists hitbox rows ended by -1.
        // frameCount returns a row's length, so a repeated entry holds one image for two updates.
        // Type 2's attack row 8, 8, 9, 9, 10, 10 is 6 updates long, showing each image twice.
        // State 5's row {{-1}} is one frame that draws nothing.
        switch (type) {
            case 0:
                frameLinks = new int[][][]{
                    {{0, -1}, {0, -1},},
                    {{1, -1}, {1, -1}, {2, -1}, {2, -1},},
                    {{3, -1}, {3, -1}, {4, -1}, {4, -1},},
                    {{6, -1}, {7, -1},},
                    {{8, -1}, {9, -1},},
                    {{-1}},
                    {{10, -1}, {10, -1},},
                    {{11, -1},},
                    {{12, -1},}
                };
                break;

            case 1:
                frameLinks = new int[][][]{
                    {{0, -1}, {0, -1},},
                    {{1, -1}, {2, -1},},
                    {{3, -1}, {4, -1},},
                    {{5, -1}, {6, -1},},
                    {{7, -1}, {8, -1},},
                    {{-1}},
                    {{9, -1}, {9, -1},},
                    {{10, -1}, {10, -1}, {11, -1}, {11, -1},},
                    {{12, -1}, {12, -1}, {13, -1}, {13, -1},}
                };
                break;

            case 2:
                frameLinks = new int[][][]{
                    {{0, -1}, {0, -1},},
                    {{1, -1}, {2, -1}, {3, -1}, {4, -1}, {5, -1},},
                    {{6, -1}, {7, -1},},
                    {{8, -1}, {8, -1}, {9, -1}, {9, -1}, {10, -1}, {10, -1},},
                    {{11, -1}, {12, -1},},
                    {{-1}},
                    {{13, -1}, {13, -1},},
                    {{14, -1}, {14, -1},},
                    {{15, -1}, {15, -1},}
                };
                break;
        }
        return frameLinks;
    }

    // ====== Cleanup ======
    public void clearAll() {
        // Empties the live slots and resets the static count so the next spawn reuses slot 0.
        // Image entries are cleared by the same index range 0 to monsterCount-1, so cached images
        // for type numbers in that range are reloaded on their next spawn.
        for (int i = 0; i < monsterCount; i++) {
            monsters[i] = null;
            monsterImages[i] = null;
        }
        monsterCount = 0;
        // Only a request for garbage collection; the runtime decides whether to run it.
        System.gc();
    }

    // ====== Update ======
    public void updateMonsters() {
        // Example: with 5 monsters spawned, the flag becomes true as soon as 4 have been killed.
        if (deadCount == monsterCount - 1) {
            allDead = true;
        }

        // Duyệt mọi quái: state + vẽ
        for (int i = 0; i < monsterCount; i++) {
            if (monsters[i].alive) {
                // The test uses the monster's feet position converted to screen space. A monster
                // outside the screen neither updates nor draws, so its state and frame stay frozen
                // until it comes back into view.
                if (isInScreen(monsters[i].x - GameCanvas.canvas.map.getCameraX(),
                        monsters[i].y - GameCanvas.canvas.map.getCameraY())) {
                    updateState(monsters[i]); // cập nhật trạng thái
                    drawMonster(monsters[i]); // vẽ quái và thanh máu

                    if (running) {
                    }
                }
            }
        }
    }

    // ====== Vẽ ======
    public boolean isInScreen(int x, int y) {
        // Bounds are strict on both axes, so a point at x = 0 or x = screenWidth counts as off
        // screen.
        return (0 < x && x < GameCanvas.canvas.screenWidth)
                && (0 < y && y < GameCanvas.canvas.screenHeight);
    }

    /**
     * Draws the HP bar first, then every hitbox row listed for the current frame. Null or dead
     * monsters are skipped.
     */
    public void drawMonster(Monster m) {
        if (m == null) {
            return;
        }
        if (!m.alive) {
            return;
        }

        int startX = m.x - GameCanvas.canvas.map.getCameraX();
        int startY = m.y - GameCanvas.canvas.map.getCameraY();
        // Indexes by state, not nextState. The update logic keeps frameIndex below the frame count
        // of nextState.
        int frameLen = m.animFrames[m.state][m.frameIndex].length;
        // Thanh HP quái
        int hpBarWidth = 20;
        // Centres the 20-pixel bar on the feet x. For a monster at screen y 200 whose row 0 is 24
        // high, hpY = 200 - 24 - 5 = 171, and drawHpBar moves it up another 10 to 161.
        int hpX = startX - (hpBarWidth / 2);
        int hpY = startY - m.drawData[0][4] - 5;
        // Stored for the hurt-entry branch of updateState, which places bullets at half this
        // height above the feet.
        headOffset = m.drawData[0][4];
        drawHpBar(m, hpX, hpY);

        // Vẽ từng frame con
        for (int k = 0; k < frameLen; k++) {
            int hbIndex = m.animFrames[m.state][m.frameIndex][k];
            // -1 ends the frame's row list. Returning here also skips the clip reset below, which
            // the previous iteration has already done.
            if (hbIndex == -1) {
                return;
            }
            // dữ liệu hitbox của frame
            int imgIndex = m.drawData[hbIndex][0]; // ảnh nguồn
            int cropX = m.drawData[hbIndex][1];    // crop X
            int cropY = m.drawData[hbIndex][2];    // crop Y
            int cropW = m.drawData[hbIndex][3];    // crop W
            int cropH = m.drawData[hbIndex][4];    // crop H
            int offX = m.drawData[hbIndex][5];     // lệch X trên màn
            int offY = m.drawData[hbIndex][6];     // lệch Y trên màn

            // Facing 1 places the crop on the other side of the feet. Type 0 row 5 {0, 46, 0, 17,
            // 24, -7, -25} at screen (100, 200) gives drawX = 100 - (17 - 7) = 90 and drawY = 175,
            // and only the crop rectangle is passed to drawClipImage.
            if (m.facing == 1) {
                int drawX = (startX - (cropW + offX));
                int drawY = startY + offY;
                GameCanvas.canvas.setClip(drawX, drawY, cropW, cropH);

                GameCanvas.canvas.drawClipImage(
                        monsterImages[m.type][imgIndex],
                        cropX, cropY, cropW, cropH,
                        drawX, drawY, 0
                );
            } else {
                // For the same row with any other facing, drawX = 93. The whole image is drawn
                // from 93 - 46 = 47 so that crop x 46 lands on 93, and the clip set just before
                // hides everything outside the 17x24 rectangle.
                int drawX = startX + offX;
                int drawY = startY + offY;
                int imgOriginX = drawX - cropX;
                int imgOriginY = drawY - cropY;

                GameCanvas.canvas.setClip(drawX, drawY, cropW, cropH);
                GameCanvas.canvas.drawImage(monsterImages[m.type][imgIndex], imgOriginX, imgOriginY, 0);
            }

            // Restores a full-screen clip so the next row, the next monster and later drawing are
            // not cut to this crop.
            GameCanvas.canvas.setClip(0, 0, GameCanvas.canvas.screenWidth, GameCanvas.canvas.screenHeight);
        }
    }

    /**
     * Fill width is hp scaled to 20 pixels with integer division: hp 30 of 40 gives 15 pixels and
     * hp 1 of 40 gives 0. maxHp must be nonzero. A negative hp gives a negative width, and MIDP
     * fillRect draws nothing when width is zero or less.
     */
    public void drawHpBar(Monster m, int x, int y) {
        y -= 10;
        final int barW = 20, barH = 4;
        final int hpNow = (m.hp * barW) / m.maxHp;

        GameUtil.setClipRect(x, y, barW, barH);
        GameCanvas.canvas.setColor(0x880000); // viền đỏ đậm
        // drawRect with width - 1 and height - 1 outlines exactly 20 by 4 pixels. The two
        // one-pixel fills on rows y + 1 and y + 2 use two shades of red.
        GameCanvas.graphics.drawRect(x, y, barW - 1, barH - 1);

        GameCanvas.graphics.setColor(0xFF0000); // lõi đỏ
        GameCanvas.graphics.fillRect(x, y + 1, hpNow, 1);
        GameCanvas.graphics.setColor(0xDD0000);
        GameCanvas.graphics.fillRect(x, y + 2, hpNow, 1);

        GameUtil.setClipRect(0, 0, GameCanvas.canvas.screenWidth, GameCanvas.canvas.screenHeight);
    }

    // ====== Logic state ======
    public void updateState(Monster m) {
        // Runs one update for one monster. It switches on nextState. When state differs from
        // nextState, the entry branch copies nextState into state and sets shared flags and
        // timers, so a transition shows its new body one call later. When the two match, the
        // state's body plays frames and may call setState to pick the next state.
        Monster mon = m;
        // Runs before any early return, so the shared cooldown drops even on updates where the
        // monster itself does nothing.
        cooldownTimer--;
        if (cooldownTimer < 0) {
            cooldownTimer = 0;
        }
        if (debugLog) {
        }
        // State logic continues only while the static key code held by GameCanvas equals 61; any
        // other value ends this call here.
        if (GameCanvas.keyCode != 61) {
            return;
        }

        if (GameCanvas.canvas.gameOver) {
            return;
        }
        if (mon.alive) {
            // An active effect or an open dialog freezes every living monster's state, while
            // drawing continues.
            if (GameCanvas.canvas.effects.active || GameCanvas.canvas.dialogOpen) {
                return;
            }
            switch (m.nextState) {
                case 0:
                    if (debugLog) {
                    }
                    if (mon.state == 0) {
                        if (mon.type != 11 && mon.type != 18 && mon.type != 20) {
                            // Layer 3 is sampled 4 pixels below the feet, and tile values 1 and 2
                            // count as ground. Anything else starts a fall, except for types 11,
                            // 18 and 20, which skip this check.
                            int tileTop = GameCanvas.canvas.map.tileAt(3, mon.x, mon.y + 4);
                            if (tileTop != 1 && tileTop != 2) {
                                setState(mon, stateFall);
                            }
                        }
                        // Checking nextState lets a fall chosen on this tick win over moving. The
                        // post-decrement compares before lowering, so a wait of 2 passes the
                        // checks 2, 1 and 0 and starts moving on the fourth body update.
                        if (mon.nextState != stateFall && mon.waitTime-- < 0) {
                            setState(mon, stateMove);
                        }
                        mon.frameIndex++;
                        // Uses nextState's count. If setState ran above, frameIndex had been reset
                        // to 0 and becomes 1 modulo the new state's frame count.
                        mon.frameIndex = mon.frameIndex % frameCount(mon, mon.nextState);
                    } else {
                        // Shared cooldown below 5 means no monster started an attack, hurt or
                        // death within the last few updates.
                        if (cooldownTimer < 5) {
                            aggro = true;
                        }
                        mon.state = mon.nextState;
                        // setState zeroed waitTime, and this entry step replaces it with
                        // GameUtil.randomScaled(15).
                        mon.waitTime = GameUtil.randomScaled(15);
                    }
                    break;

                case 1:
                    if (debugLog) {
                    }
                    if (mon.state == 1) {
                        if (mon.x > mon.startX + mon.rangeX && mon.x < mon.startX - mon.rangeX
                                && mon.y > mon.startY + mon.rangeX && mon.y < mon.startY - mon.rangeX) {
                            if (mon.type != 12) {
                                mon.facing = GameUtil.randomScaled(2);
                            }
                            setState(mon, stateStand);
                        } else if (mon.waitTime-- < 0) {
                            if (mon.type != 12 && !blocked) {
                                setDirection(mon, GameUtil.randomScaled(2));
                            }
                            if (!blocked) {
                                setState(mon, stateStand);
                            }
                        }
                        // moveBy only asks GameCanvas.canMove about a step of speed in the facing
                        // direction and turns the monster around when the answer is no; moveBy
                        // itself changes only facing.
                        moveBy(mon, mon.speed);
                        // Starts the wind-up only when isInRange accepts the hero within rangeX
                        // and GameUtil.randomScaled(100) returns below 30.
                        if (GameCanvas.canvas.isInRange(mon, mon.rangeX) && GameUtil.randomScaled(100) < 30) {
                            setState(mon, stateReadyAtt);
                        }
                        mon.frameIndex++;
                        mon.frameIndex = mon.frameIndex % frameCount(mon, mon.nextState);
                    } else {
                        aggro = true;
                        mon.state = mon.nextState;
                        // Types 5, 15 and 18 draw their move wait from randomScaled(100); all
                        // others use randomScaled(20).
                        if (mon.type == 5) {
                            mon.waitTime = GameUtil.randomScaled(100);
                        } else if (mon.type == 15) {
                            mon.waitTime = GameUtil.randomScaled(100);
                        } else if (mon.type == 18) {
                            mon.waitTime = GameUtil.randomScaled(100);
                        } else {
                            mon.waitTime = GameUtil.randomScaled(20);
                        }
                    }
                    break;
                case 2:
                    if (debugLog) {
                        System.out.println("mon.m_nMonsterState==========m_nMonsterReadyAtt");
                    }
                    if (mon.state == 2) {
                        // Wrap, advance, then compare with the count. Type 0's ready row has 4
                        // frames: 0→1, 1→2, 2→3, 3→4, and since 4 equals the count the fourth body
                        // update switches to the first attack.
                        mon.frameIndex = mon.frameIndex % frameCount(mon, mon.nextState);
                        mon.frameIndex++;
                        if (mon.frameIndex == frameCount(mon, mon.nextState)) {
                            setState(mon, stateAtt1);
                        }
                    } else {
                        aggro = true;
                        mon.state = mon.nextState;
                        if (mon.type == 15) {
                            mon.waitTime = GameUtil.randomScaled(20);
                        } else {
                            mon.waitTime = GameUtil.randomScaled(10);
                        }
                    }
                    break;

                case 3:
                    if (debugLog) {
                        System.out.println("mon.m_nMonsterState==========m_nMonsterAtt1");
                    }
                    if (mon.state == 3) {
                        mon.frameIndex = mon.frameIndex % frameCount(mon, mon.nextState);
                        // The hit is checked before the increment, so with attackFrame 1 (every
                        // spawned type) it lands on the second body update. Type 11 calls
                        // attackHero and all other types call hitHero.
                        if (mon.attackFrame == mon.frameIndex) {
                            if (mon.type == 11) {
                                GameCanvas.canvas.attackHero(mon);
                            } else {
                                GameCanvas.canvas.hitHero(mon);
                            }
                        }
                        mon.frameIndex++;
                        if (mon.frameIndex == frameCount(mon, mon.nextState)) {
                            setState(mon, stateAfterAtt);
                        }
                    } else {
                        // Entering an attack clears aggro and holds the shared cooldown at 5.
                        aggro = false;
                        cooldownTimer = 5;
                        mon.state = mon.nextState;
                    }
                    break;

                case 4:
                    if (debugLog) {
                        System.out.println("mon.m_nMonsterState==========m_nMonsterAfterAtt");
                    }
                    if (mon.state == 4) {
                        // The after-attack animation plays once and then returns to stand.
                        mon.frameIndex = mon.frameIndex % frameCount(mon, mon.nextState);
                        mon.frameIndex++;
                        if (mon.frameIndex == frameCount(mon, mon.nextState)) {
                            setState(mon, stateStand);
                        }
                    } else {
                        aggro = true;
                        mon.state = mon.nextState;
                    }
                    break;

                case 5:
                    if (debugLog) {
                        System.out.println("mon.m_nMonsterState==========m_nMonsterAtt2");
                    }
                    // Same timing as the first attack, except that every type calls hitHero.
                    if (mon.state == 5) {
                        mon.frameIndex = mon.frameIndex % frameCount(mon, mon.nextState);
                        if (mon.attackFrame == mon.frameIndex) {
                            GameCanvas.canvas.hitHero(mon);
                        }
                        mon.frameIndex++;
                        if (mon.frameIndex == frameCount(mon, mon.nextState)) {
                            setState(mon, stateAfterAtt);
                        }
                    } else {
                        aggro = false;
                        cooldownTimer = 5;
                        mon.state = mon.nextState;
                    }
                    break;

                case 6:
                    if (debugLog) {
                        System.out.println("mon.m_nMonsterState==========m_nMonsterBeAtt");
                    }
                    if (mon.state == 6) {
                        mon.frameIndex = mon.frameIndex % frameCount(mon, mon.nextState);
                        mon.frameIndex++;
                        if (mon.frameIndex == frameCount(mon, mon.nextState)) {
                            // Death is decided only when the hurt animation ends, from the HP
                            // already taken at entry. Types 5, 13, 14, 18, 19 and 20 go to
                            // stateDead and all others go to stateDeadFirst.
                            if (isDead(mon)) {
                                if (mon.type != 13 && mon.type != 5 && mon.type != 14 && mon.type != 19 && mon.type != 18 && mon.type != 20) {
                                    setState(mon, stateDeadFirst);
                                } else {
                                    setState(mon, stateDead);
                                }
                            } else {
                                // Type 20 at or below half its maxHp returns to stand after effect
                                // 305 is played, stopped and the effects cleared, all within the
                                // same update.
                                if (mon.type == 20 && mon.hp <= mon.maxHp / 2) {
                                    setState(mon, stateStand);
                                    GameCanvas.canvas.effects.play(305, 0);
                                    GameCanvas.canvas.effects.stop(305);
                                    GameCanvas.canvas.effects.clear();
                                } else {
                                    setState(mon, stateStand);
                                }
                            }
                        }
                    } else {
                        // Most hurt handling runs once here, on the entry update: bullet slot,
                        // facing, knockback, damage and the HP loss.
                        aggro = false;
                        cooldownTimer = 5;
                        mon.state = mon.nextState;
                        // Advances before writing, so from index 4 the next write goes to slot 0
                        // after the wrap.
                        bulletIndex++;
                        if (bulletIndex >= bulletCapacity) {
                            bulletIndex = 0;
                        }
                        attackCounter++;
                        lastX = maxWait;
                        if (mon.hp > 0) {
                            // Turns toward the hero, using facing 0 when the hero is to the left.
                            // The knockback below then pushes the monster away from the hero.
                            if (GameCanvas.canvas.getHeroX() < mon.x) {
                                mon.facing = 0;
                            } else {
                                mon.facing = 1;
                            }

                            // Mode 1: knockback of 5 * speed (10 pixels at speed 2), applied only
                            // if the target stays inside the map width and its tile is not 1.
                            // Damage is 2 * (attack + defense); with bonusAttack set and hitFlag()
                            // true, attack counts one fifth. With attack 50 and defense 10 that is
                            // 120, or 2 * (10 + 10) = 40.
                            if (GameCanvas.canvas.attackMode == 1) {
                                if (mon.type != 11) {
                                    if (mon.facing == 0) {
                                        if ((mon.x + (5 * mon.speed)) < GameCanvas.canvas.map.mapWidthPx
                                                && GameCanvas.canvas.map.tileAt(3, mon.x + (5 * mon.speed), mon.y) != 1) {
                                            mon.x += 5 * mon.speed;
                                        }
                                    } else if ((mon.x - 5 * mon.speed) > 0
                                            && GameCanvas.canvas.map.tileAt(3, mon.x - 5 * mon.speed, mon.y) != 1) {
                                        mon.x -= 5 * mon.speed;
                                    }
                                }
                                if (!GameCanvas.canvas.bonusAttack) {
                                    System.out.println("FightCanvas.canvas.Gril.m_nHeroATK 1 ========" + GameCanvas.canvas.hero.attack);
                                    mon.attackDamage = 2 * (GameCanvas.canvas.hero.attack + GameCanvas.canvas.hero.defense);
                                } else {
                                    if (GameCanvas.canvas.hitFlag()) {
                                        System.out.println("FightCanvas.canvas.Gril.m_nHeroATK 2 ========" + GameCanvas.canvas.hero.attack);
                                        mon.attackDamage = 2 * (GameCanvas.canvas.hero.attack / 5 + GameCanvas.canvas.hero.defense);
                                    } else {
                                        System.out.println("FightCanvas.canvas.Gril.m_nHeroATK 3 ========" + GameCanvas.canvas.hero.attack);
                                        mon.attackDamage = 2 * (GameCanvas.canvas.hero.attack + GameCanvas.canvas.hero.defense);
                                    }
                                }

                            } else if (GameCanvas.canvas.attackMode == 0) {
                                if (mon.type != 11) {
                                    if (mon.facing == 0) {
                                        if ((mon.x + 2 * mon.speed) < GameCanvas.canvas.map.mapWidthPx
                                                && GameCanvas.canvas.map.tileAt(3, mon.x + mon.speed, mon.y) != 1) {
                                            mon.x += 2 * mon.speed;
                                        }
                                    } else if (mon.x - mon.speed > 0
                                            && GameCanvas.canvas.map.tileAt(3, mon.x - 2 * mon.speed, mon.y) != 1) {
                                        mon.x -= 2 * mon.speed;
                                    }
                                }
                                if (!GameCanvas.canvas.bonusAttack) {
                                    System.out.println("FightCanvas.canvas.Gril.m_nHeroATK 4 ========" + GameCanvas.canvas.hero.attack);
                                    mon.attackDamage = (GameCanvas.canvas.hero.attack + GameCanvas.canvas.hero.defense);
                                } else {
                                    if (GameCanvas.canvas.hitFlag()) {
                                        System.out.println("FightCanvas.canvas.Gril.m_nHeroATK 5 ========" + GameCanvas.canvas.hero.attack);
                                        mon.attackDamage = GameCanvas.canvas.hero.attack / 2 + GameCanvas.canvas.hero.defense;
                                    } else {
                                        System.out.println("FightCanvas.canvas.Gril.m_nHeroATK 6 ========" + GameCanvas.canvas.hero.attack);
                                        mon.attackDamage = GameCanvas.canvas.hero.attack + GameCanvas.canvas.hero.defense;
                                    }
                                }

                            }

                            // Keeps the knockback inside the map: a negative x becomes 20 and an x
                            // beyond the map width becomes width - 20.
                            if (mon.x < 0) {
                                mon.x = 20;
                            }
                            if (mon.x > GameCanvas.canvas.map.mapWidthPx) {
                                mon.x = GameCanvas.canvas.map.mapWidthPx - 20;
                            }

                            // Modes 2 and 3 still fire a bullet, but with damage 0 and no HP loss.
                            // Other modes fire with attackDamage and subtract it from hp once.
                            if (GameCanvas.canvas.attackMode == 2 || GameCanvas.canvas.attackMode == 3) {
                                bullets[bulletIndex] = new Bullet();
                                // The start point is in screen coordinates, raised by half of
                                // headOffset above the feet.
                                bullets[bulletIndex].fire(true, mon.x - GameCanvas.canvas.map.getCameraX(), mon.y - GameCanvas.canvas.map.getCameraY() - headOffset / 2, 0, GameCanvas.canvas.attackMode, 0);
                                mon.hp -= 0;
                            } else {
                                bullets[bulletIndex] = new Bullet();
                                bullets[bulletIndex].fire(true, mon.x - GameCanvas.canvas.map.getCameraX(), mon.y - GameCanvas.canvas.map.getCameraY() - headOffset / 2, 0, GameCanvas.canvas.attackMode, mon.attackDamage);
                                mon.hp -= mon.attackDamage;
                            }

                        }
                    }
                    break;

                case 7:
                    if (debugLog) {
                        System.out.println("mon.m_nMonsterState==========m_nMonsterDeadFir");
                    }
                    if (mon.state == 7) {
                        // The death animation plays to its end. killMonster then runs for every
                        // type except 14, which stays in this state.
                        mon.frameIndex = mon.frameIndex % frameCount(mon, mon.nextState);
                        mon.frameIndex++;
                        if (GameCanvas.canvas.dropFlag && GameUtil.randomScaled(100) < 25) {
                        }
                        if (mon.frameIndex == frameCount(mon, mon.nextState) && mon.type != 14) {
                            killMonster(mon);
                        }
                    } else {
                        aggro = false;
                        cooldownTimer = 5;
                        // Experience equal to the monster's level is granted once, on entry.
                        mon.state = mon.nextState;
                        GameCanvas.canvas.hero.addExperience(mon.level);
                    }
                    break;

                case 8:
                    if (debugLog) {
                    }
                    if (mon.state == 8) {
                        // Falls 4 pixels per update. Ground (tile 1 or 2) 4 pixels below the feet
                        // ends the fall.
                        mon.y += 4;
                        int tileTop = GameCanvas.canvas.map.tileAt(3, mon.x, mon.y + 4);
                        if (tileTop == 1 || tileTop == 2) {
                            setState(mon, stateStand);
                        }
                        // Falling below mapHeightPx - 20 sets hp to 0 and picks the death state
                        // with the same type split as the hurt state.
                        if ((mon.y) > (GameCanvas.canvas.map.mapHeightPx - 20)) {
                            mon.hp = 0;
                            if (mon.type != 13 && mon.type != 5 && mon.type != 14 && mon.type != 19 && mon.type != 18 && mon.type != 20) {
                                setState(mon, stateDeadFirst);
                            } else {
                                setState(mon, stateDead);
                            }
                        }
                    } else {
                        aggro = false;
                        // A fall holds the shared cooldown at 20 rather than 5.
                        cooldownTimer = 20;
                        mon.state = mon.nextState;
                    }
                    break;

                case 9:
                    if (debugLog) {
                        System.out.println("mon.m_nMonsterState==========m_nMonsterReadyAtt2");
                    }
                    if (mon.state == 9) {
                        // Second wind-up, same timing as stateReadyAtt, then the second attack.
                        mon.frameIndex = mon.frameIndex % frameCount(mon, mon.nextState);
                        mon.frameIndex++;
                        if (mon.frameIndex == frameCount(mon, mon.nextState)) {
                            setState(mon, stateAtt2);
                        }
                    } else {
                        aggro = true;
                        mon.state = mon.nextState;
                        if (mon.type == 15) {
                            mon.waitTime = GameUtil.randomScaled(20);
                        } else {
                            mon.waitTime = GameUtil.randomScaled(10);
                        }
                    }
                    break;

                case 10:
                    if (debugLog) {
                        System.out.println("mon.m_nMonsterState==========m_nMonsterDead");
                    }
                    if (mon.state == 10) {
                        // Same flow as stateDeadFirst: play once, then kill every type except 14.
                        mon.frameIndex = mon.frameIndex % frameCount(mon, mon.nextState);
                        mon.frameIndex++;
                        if (GameCanvas.canvas.dropFlag && GameUtil.randomScaled(100) < 25) {
                        }
                        if (mon.frameIndex == frameCount(mon, mon.nextState) && mon.type != 14) {
                            killMonster(mon);
                        }
                    } else {
                        aggro = false;
                        cooldownTimer = 5;
                        mon.state = mon.nextState;
                        mon.state = mon.nextState;
                        GameCanvas.canvas.hero.addExperience(mon.level);
                    }
                    break;

                case 11:
                    if (debugLog) {
                        System.out.println("mon.m_nMonsterState==========m_nMonsterMomentMove");
                    }
                    if (mon.state == 11) {
                        // Only advances the frame; nothing in this method leaves this state.
                        mon.frameIndex = mon.frameIndex % frameCount(mon, mon.nextState);
                        mon.frameIndex++;
                    }
                    break;

                case 12:
                    if (debugLog) {
                        System.out.println("mon.m_nMonsterState==========m_nMonsterRecovery");
                    }
                    if (mon.state == 12) {
                        mon.frameIndex = mon.frameIndex % frameCount(mon, mon.nextState);
                        mon.frameIndex++;
                        // At the end of the animation, type 16 gains maxHp / 10 (24 for maxHp 240)
                        // before returning to stand.
                        if (mon.frameIndex == frameCount(mon, mon.nextState)) {
                            if (mon.type == 16) {
                                mon.hp += mon.maxHp / 10;
                            }
                            setState(mon, stateStand);
                        }
                    } else {
                        aggro = false;
                        cooldownTimer = 5;
                        mon.state = mon.nextState;
                    }
                    break;

                case 13:
                    if (mon.state == 13) {
                    }
                    break;
            }

        }
    }

    // ====== Monster helpers ======
    public void killMonster(Monster m) {
        // The array is written through m.id, which equals the slot index assigned by spawnMonster.
        // The alive check counts a monster toward deadCount only once, and each kill resets
        // GameCanvas.pendingKills to 0.
        Monster mon = m;
        if (m != null) {
            System.out.println("monster[mon.m_nID]=" + m.id);
        }
        if (mon.alive) {
            monsters[m.id].alive = false;
            deadCount++;
            GameCanvas.canvas.pendingKills = 0;

        }
    }

    public boolean isDead(Monster m) {
        Monster mon = m;
        // Zero and negative HP both count as dead.
        if (mon.hp <= 0) {
            return true;
        }
        return false;
    }

    public void moveBy(Monster m, int step) {
        Monster mon = m;
        // A refused step flips facing between 0 and 1; facing values other than 0 and 1 are left
        // untouched.
        if (mon.facing == 0) {
            if (!GameCanvas.canvas.canMove(mon, -step)) {
                setDirection(mon, mon.facing == 0 ? 1 : 0);
            }
        } else if (mon.facing == 1) {
            if (!GameCanvas.canvas.canMove(mon, step)) {
                setDirection(mon, mon.facing == 0 ? 1 : 0);
            }
        }
    }

    public void resetPosition(Monster m, int unused) {
        // Puts the monster at the hero's x, one pixel above the hero's y. The second parameter is
        // ignored.
        m.x = GameCanvas.canvas.getHeroX();
        m.y = GameCanvas.canvas.getHeroY() - 1;
    }

    public void setState(Monster m, int state) {
        if (state == 11) {
            System.out.println("11111111111111111111");
        }
        Monster mon = m;
        // Dead monsters ignore the request. Otherwise only nextState changes, and frameIndex and
        // waitTime restart at 0 until the next updateState call's entry branch sets them up.
        if (mon.alive) {
            mon.nextState = state;
            mon.frameIndex = 0;
            mon.waitTime = 0;

        }
    }

    public void setDirection(Monster m, int dir) {
        Monster mon = m;
        // After turning, an x outside 0 to mapWidthPx is moved to the hero's x.
        mon.facing = dir;

        if (mon.x < 0) {
            mon.x = GameCanvas.canvas.getHeroX();
        }
        if (mon.x > GameCanvas.canvas.map.mapWidthPx) {
            mon.x = GameCanvas.canvas.getHeroX();
        }
    }

    public int frameCount(Monster m, int state) {
        // The state must have a row in the monster's animFrames; the tables built here cover
        // states 0 to 8.
        int size = m.animFrames[state].length;
        return size;
    }

    public void drawStatusBar(Monster m) {
        int facing2 = m.facing;
        int hitbox = m.barHeight;
        int rangeX = m.barWidth;
        int startX = m.x - GameCanvas.canvas.map.getCameraX();
        int startY = m.y - GameCanvas.canvas.map.getCameraY();
        // Draws two nested outlines, 2 * barWidth wide and barHeight tall, above the feet, only
        // while running is set. Both facings draw the same shapes.
        if (running) {
            if (facing2 == 0) {
                GameCanvas.canvas.setColor(43520);
                GameCanvas.graphics.drawRect(startX, startY - hitbox, 2 * rangeX, hitbox);
                GameCanvas.canvas.setColor(43775);
                GameCanvas.graphics.drawRect(startX - 1, (startY - hitbox) - 1, 2 * rangeX + 1, hitbox + 1);
            } else {
                GameCanvas.canvas.setColor(43520);
                GameCanvas.graphics.drawRect(startX, startY - hitbox, 2 * rangeX, hitbox);
                GameCanvas.canvas.setColor(43775);
                GameCanvas.graphics.drawRect(startX - 1, (startY - hitbox) - 1, 2 * rangeX + 1, hitbox + 1);
            }
        }
    }

    // ====== Va chạm ======
    public boolean hitTest(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        int top1 = 0, top2 = 0, bottom1 = 0, bottom2 = 0;
        // Distances use absolute coordinates, and vertical centres are taken as y - h/2. Boxes
        // touch when dx ≤ w1 + w2 and dy ≤ h1/2 + h2/2 + 5. For x 100 and 130 with widths 20 and
        // 20, dx = 30 ≤ 40, so the x test passes.
        int dx = Math.abs(Math.abs(x1) - Math.abs(x2));
        int dy = Math.abs(Math.abs(y1 - (h1 / 2)) - Math.abs(y2 - (h2 / 2)));
        int minX = w1 + w2;
        int minY = (h1 / 2 + h2 / 2) + 5;
        return dx <= minX && dy <= minY;
    }

    public boolean hitTestCentered(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        int top1 = 0, top2 = 0, bottom1 = 0, bottom2 = 0;
        int dx = Math.abs(Math.abs(x1) - Math.abs(x2));
        // Same as hitTest but compares y directly and allows no extra margin. For y 100 and 120
        // with heights 30 and 30, dy = 20 ≤ 15 + 15, so the y test passes.
        int dy = Math.abs(Math.abs(y1) - Math.abs(y2));
        int minX = w1 + w2;
        int minY = (h1 / 2) + (h2 / 2);
        return dx <= minX && dy <= minY;
    }
}
