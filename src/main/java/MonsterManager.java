/**
 * Runs every monster on the map out of fixed pools: 100 monster slots, 60 effect sprites and 300
 * damage labels, each paired with an order array whose first aliveCount, effectCount or textCount
 * entries name the live slots, plus 31 cached per-type sprite resources. initialize must run
 * first. spawnMonster then loads resources and fills slots. Each tick, updateMonsters and
 * updateEffects move, animate and collide them before drawMonsters, drawEffects, drawDamageTexts
 * and drawInfoBar render. applyDamage ties the parts together by queuing labels, death effects and
 * the info bar, while release and flushPending free what initialize and spawnMonster acquired.
 */
public final class MonsterManager {
    /**
     * Single shared instance, created when the class loads; it holds all pool state, so there is
     * one monster set at a time.
     */
    static MonsterManager instance = new MonsterManager();

    /**
     * Image built in initialize and freed in release; drawInfoBar cuts the badge icon and the
     * 4-pixel-wide digit glyphs out of it.
     */
    private ImageEntry frameData;
    /**
     * Number of filled entries in resBytes and resFrames; spawnMonster appends at this index, and
     * flushPending releases entries 0 up to it before resetting it to zero.
     */
    private int resCount;
    /**
     * Monsters spawned since the last reset; spawnMonster takes its slot from monOrder[monCount],
     * and clearMonsters and the all-monster branch of wakeMonsters iterate up to it.
     */
    int monCount;

    /**
     * Horizontal limits for ground walkers (attackMode 0): updateMonsters trims their step so posX
     * stays 2 pixels inside them and queues a turn.
     */
    static int minX;
    static int maxX;
    /**
     * Frame countdown started from a damage-label record's major value when it is zero, and
     * lowered by one at the end of each drawDamageTexts call.
     */
    private int hitTimer;

    /**
     * Monster slots; a slot stays null until spawnMonster fills it, and it is indexed by the
     * values stored in monOrder, not by alive position.
     */
    GameObject[] monsters = new GameObject[100];
    /**
     * Permutation of slot numbers: entries below aliveCount are the live monsters that
     * updateMonsters and drawMonsters visit, and removal goes through GameEngine.removeAndSwap on
     * this array rather than moving monster objects.
     */
    int[] monOrder = new int[100];
    int aliveCount;

    /**
     * Effect sprites reused in place; effectOrder and effectCount follow the same prefix scheme as
     * monOrder, and each effect's count field holds the slot of the monster that owns it.
     */
    SpriteData[] effects = new SpriteData[60];
    private int[] effectOrder = new int[60];
    private int effectCount;

    /**
     * Damage labels reused in place with the same prefix scheme; a label leaves the prefix once
     * its animation frame counter reaches its frame total.
     */
    private LabelInfo[] damageTexts = new LabelInfo[300];
    private int[] textOrder = new int[300];
    private int textCount;

    /**
     * Cache lookup by monster sub-type: the resBytes/resFrames entry already loaded for that
     * sub-type, or -1 when spawnMonster still has to load it.
     */
    private int[] resIndex = new int[31];
    private byte[][] resBytes = new byte[31][];
    private ImageEntry[][] resFrames = new ImageEntry[31][];
    /**
     * The one info panel drawn by drawInfoBar: name holds the number shown in the badge, y1 the
     * text id, x2 the icon, y2 the health fill length, x1 the panel width, and index the frames
     * left to show, with -1 meaning hidden.
     */
    private ResourceInfo infoBar = new ResourceInfo();
    /**
     * Tint colors chosen by codeTable bytes in fetchAnimFrame, so those codes must lie in 0 to 8;
     * entry 0 is 0, entries 2 to 4 take SkinRenderer mask indices, and entries 5 to 8 are mapped
     * from fixed RGB values.
     */
    private int[] colorTable = new int[9];
    /**
     * Horizontal sign per facing: 0 gives +1 and 1 gives -1, used to push the probe point prevX
     * ahead of the monster; entries 2 and 3 repeat the pattern.
     */
    private int[] dirSign = {1, -1, 1, -1};

    /**
     * Sets up the pools once: allocates the label and effect objects that addDamageText and
     * addEffect later reuse, loads the shared monster table read by loadMonsterFrames and
     * initMonster, builds the info-bar image and tint table, and zeroes every counter. It has to
     * run before any spawn; resetCounters later rewinds the counters without allocating again.
     */
    final void initialize() {
        GameEngine.instance.monsterTable = ImageLoader.loadResourceBytes(30035);
        // Marking every sub-type as not loaded makes the first spawn of each one load its
        // resource.
        for (int i = 0; i < 31; i = i + 1) {
            resIndex[i] = -1;
        }
        // Identity order: slot i starts at position i, so spawns fill slots 0, 1, 2 and so on.
        for (int i = 0; i < 100; i = i + 1) {
            monOrder[i] = i;
        }
        for (int i = 0; i < 300; i = i + 1) {
            textOrder[i] = i;
            damageTexts[i] = new LabelInfo();
        }
        for (int i = 0; i < 60; i = i + 1) {
            effectOrder[i] = i;
            effects[i] = new SpriteData();
            effects[i].palette = new AnimState();
        }
        SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[5]);
        frameData = ImageLoader.createFrame(19519);
        aliveCount = 0;
        resCount = 0;
        effectCount = 0;
        // Cache slots and monster slots are emptied by reference only; nothing is released here,
        // unlike in release and flushPending.
        for (int i = 0; i < 31; i = i + 1) {
            resBytes[i] = null;
        }
        for (int i = 0; i < 31; i = i + 1) {
            resFrames[i] = null;
        }
        for (int i = 0; i < 100; i = i + 1) {
            monsters[i] = null;
        }
        monCount = 0;
        textCount = 0;
        hitTimer = 0;
        // The info bar starts hidden; prepareInfoBar or prepareStatusBar must fill it before
        // drawInfoBar shows anything.
        infoBar.index = -1;
        colorTable[0] = 0;
        colorTable[1] = SkinRenderer.instance.whiteColor;
        colorTable[2] = SkinRenderer.instance.maskRedIndex;
        colorTable[3] = SkinRenderer.instance.maskGreenIndex;
        colorTable[4] = SkinRenderer.instance.maskBlueIndex;
        colorTable[5] = SkinRenderer.instance.mapColor(255, 150, 0);
        colorTable[6] = SkinRenderer.instance.mapColor(0, 100, 0);
        colorTable[7] = SkinRenderer.instance.mapColor(0, 20, 150);
        colorTable[8] = SkinRenderer.instance.mapColor(0, 30, 200);
    }

    /**
     * Tears down what initialize built: pool objects are nulled, the info-bar image is freed,
     * monster slots are cleared and cached resources are released. Afterwards addDamageText,
     * addEffect and the draw methods would meet null entries, so initialize must run again before
     * reuse.
     */
    final void release() {
        for (int i = 0; i < 300; i = i + 1) {
            damageTexts[i] = null;
        }
        for (int i = 0; i < 60; i = i + 1) {
            effects[i].palette = null;
            effects[i] = null;
        }
        ImageLoader.clearImage(frameData);
        clearMonsters();
        flushPending();
    }

    /**
     * Rewinds all four order arrays to identity and zeroes the counts without freeing objects.
     * Marking every sub-type unloaded and setting resCount to 0 means later spawns load their
     * resources again from cache slot 0, and flushPending then only sees entries loaded after this
     * call.
     */
    final void resetCounters() {
        for (int i = 0; i < 31; i = i + 1) {
            resIndex[i] = -1;
        }
        for (int i = 0; i < 100; i = i + 1) {
            monOrder[i] = i;
        }
        for (int i = 0; i < 300; i = i + 1) {
            textOrder[i] = i;
        }
        for (int i = 0; i < 60; i = i + 1) {
            effectOrder[i] = i;
        }
        aliveCount = 0;
        textCount = 0;
        effectCount = 0;
        monCount = 0;
        resCount = 0;
    }

    /**
     * Moves a falling body onto ground and returns the y offset to add. The probe distance is
     * twice stepCounter, so each call without landing falls further. Rows from y>>4 through the
     * row of y+step are scanned in column x>>4 for a tile with bit 128. For example, y 90 with
     * stepCounter 5 gives step 10 and scans rows 5 and 6; if row 6 is solid for this half, step
     * becomes 96-90 = 6 and the body lands at 96. updateEffects also calls it with an effect
     * position and the owner's slot, sharing that monster's counters.
     */
    private int computeGroundY(int idx, int x, int y, int unused) {
        GameObject mon = monsters[idx];
        byte[] bits = new byte[4];
        int step = mon.stepCounter << 1;
        // Selects which half of the 16-pixel tile x lies in: bit 3 of x is 0 for the left half and
        // 1 for the right half.
        int dirBit = (x >> 3) & 1;
        int col = x >> 4;
        int rowStart = y >> 4;
        // The +1 makes the row holding y+step inclusive; clipping to the map's row count stops the
        // scan at the bottom edge.
        int rowEnd = ((y + step) >> 4) + 1;
        if (rowEnd > GameMap.instance.rows) {
            rowEnd = GameMap.instance.rows;
        }
        for (int i = rowStart; i < rowEnd; i = i + 1) {
            int tile = NumUtil.unsignedByte(
                GameMap.instance.tileLayers[GameMap.instance.layerCount][i * GameMap.instance.columns + col]);
            // Tile bits 8 and 4 mark the top half solid for the left and right side, and bits 2
            // and 1 the bottom half, so the body stops at the tile top or 8 pixels lower; a solid
            // tile without the matching bit is passed over.
            if ((tile & 128) == 128) {
                bits[0] = (byte) (tile & 8);
                bits[1] = (byte) (tile & 4);
                bits[2] = (byte) (tile & 2);
                bits[3] = (byte) (tile & 1);
                if (bits[dirBit] > 0) {
                    step = (i << 4) - y;
                } else {
                    if (bits[dirBit + 2] > 0) {
                        step = (i << 4) - y + 8;
                    } else {
                        continue;
                    }
                }
                // If floorY differs from the landing row value, setGroundBounds recomputes the
                // platform span for that row, and floorY is then overwritten with the exact
                // landing pixel.
                if (mon.floorY != (y + step) >> 4) {
                    setGroundBounds(idx, col, (y + step) >> 4);
                    mon.floorY = y + step;
                }
                // Landing switches the monster to grounded movement and restarts the fall speed;
                // the increment below leaves stepCounter at 1.
                mon.groundCheck = 1;
                mon.stepCounter = 0;
                break;
            }
        }
        // When nothing solid is found, step keeps its full 2*stepCounter value, so the body drops
        // that far this call.
        mon.stepCounter = mon.stepCounter + 1;
        return step;
    }

    /**
     * Finds the run of solid tiles (bit 128) in the given row around col and stores it as pixel
     * limits for patrolling. For example, with col 5 in a row solid from columns 3 to 7, the left
     * walk stops at column 2 and settles on 3, and the right walk stops at 8, giving leftLimit
     * 3*16+9 = 57 and rightLimit 8*16-9 = 119.
     */
    private void setGroundBounds(int idx, int col, int row) {
        GameObject mon = monsters[idx];
        mon.leftLimit = col;
        mon.rightLimit = col + 1;
        mon.floorY = row << 4;
        mon.stepCounter = 0;
        // Walks left while tiles are solid; the first non-solid column puts the limit back one
        // step to the right. If column 0 is still solid, the walk ends at -1 and is clamped to 0
        // below.
        while (mon.leftLimit >= 0) {
            if (GameMap.instance.columns * row == 1100) {
                return;
            }
            int tile = NumUtil.unsignedByte(
                GameMap.instance.tileLayers[GameMap.instance.layerCount][GameMap.instance.columns * row + mon.leftLimit]);
            if ((tile & 128) != 128) {
                mon.leftLimit = mon.leftLimit + 1;
                break;
            }
            mon.leftLimit = mon.leftLimit - 1;
        }
        if (mon.leftLimit < 0) {
            mon.leftLimit = 0;
        }
        // Walks right past every solid tile; the loop condition stops it at the map's column
        // count, so rightLimit ends one past the last solid column.
        while (mon.rightLimit < GameMap.instance.columns
            && (NumUtil.unsignedByte(
                GameMap.instance.tileLayers[GameMap.instance.layerCount][GameMap.instance.columns * row + mon.rightLimit])
            & 128) == 128) {
            mon.rightLimit = mon.rightLimit + 1;
        }
        if (mon.rightLimit > GameMap.instance.columns) {
            mon.rightLimit = GameMap.instance.columns;
        }
        // Limits become pixel coordinates kept 9 pixels inside the outer tile edges, the bounds
        // that updateMonsters keeps walkers between.
        mon.leftLimit = (mon.leftLimit << 4) + 9;
        mon.rightLimit = (mon.rightLimit << 4) - 9;
        mon.floorY = row << 4;
    }

    /**
     * Drops every spawned monster: slots 0 to monCount-1 are cleared by slot number, their
     * animation and cursor references are cut first, and both counts go to zero. Cached resources
     * and effects stay untouched.
     */
    final void clearMonsters() {
        for (int i = 0; i < monCount; i = i + 1) {
            monsters[i].anim = null;
            monsters[i].cursor = null;
            monsters[i] = null;
        }
        monCount = 0;
        aliveCount = 0;
    }

    /**
     * Applies an area or global behaviour change to live monsters. Mode 0 pacifies all of them,
     * mode 1 restores the settings saved in initMonster, mode 2 provokes those whose posX/posY
     * lies inside the box x1..x2, y1..y2, and mode 3 gives those inside the box status state 13
     * for duration ticks. Only mode 3 reads duration, and other modes change nothing.
     */
    final void applySkill(int mode, int x1, int y1, int x2, int y2, int duration) {
        boolean hit;
        switch (mode) {
            case 0:
            case 1:
                if (mode == 0) {
                    // Pacify: sense type 0 matches no case in updateMonsters, so inRange stays
                    // false, and flags 16 turns off the contact test there; clearing stunTimer
                    // keeps the stun countdown from clearing bit 16 again.
                    for (int k = 0; k < aliveCount; k = k + 1) {
                        monsters[monOrder[k]].senseType = 0;
                        monsters[monOrder[k]].actionParam = 0;
                        monsters[monOrder[k]].flags = 16;
                        monsters[monOrder[k]].moveKind = 1;
                        monsters[monOrder[k]].stunTimer = 0;
                        monsters[monOrder[k]].inRange = false;
                        monsters[monOrder[k]].actionState = 0;
                    }
                    return;
                }
                // Restore copies only the four saved values; stunTimer, inRange and actionState
                // keep what mode 0 set.
                for (int k = 0; k < aliveCount; k = k + 1) {
                    monsters[monOrder[k]].senseType = monsters[monOrder[k]].baseParam;
                    monsters[monOrder[k]].actionParam = monsters[monOrder[k]].baseParamY;
                    monsters[monOrder[k]].flags = monsters[monOrder[k]].flagsBase;
                    monsters[monOrder[k]].moveKind = monsters[monOrder[k]].moveKindBase;
                }
                return;
            case 2:
                // Provoke: flags &= 15 clears bit 16 so contact tests run, and actionParam 30 with
                // actionState 1 starts a chase whose cooldown lasts 30*nextPhase ticks.
                for (int k = 0; k < aliveCount; k = k + 1) {
                    hit = hitsBox(x1, y1, x2, y2, monsters[monOrder[k]].posX, monsters[monOrder[k]].posY);
                    if (hit) {
                        monsters[monOrder[k]].moveKind = 0;
                        monsters[monOrder[k]].flags &= 15;
                        monsters[monOrder[k]].actionState = 1;
                        monsters[monOrder[k]].actionParam = 30;
                        monsters[monOrder[k]].cooldown = monsters[monOrder[k]].actionParam * GameMode.nextPhase;
                    }
                }
                break;
            case 3:
                for (int k = 0; k < aliveCount; k = k + 1) {
                    hit = hitsBox(x1, y1, x2, y2, monsters[monOrder[k]].posX, monsters[monOrder[k]].posY);
                    if (hit) {
                        setState(monOrder[k], 13, duration, 0);
                    }
                }
        }
    }

    // 两个矩形是否重叠
    static boolean rectOverlaps(int ax1, int ay1, int ax2, int ay2, int bx1, int by1, int bx2, int by2) {
        // Edges are inclusive, so boxes that only touch count as overlapping: a box from x 0 to 10
        // and one from x 10 to 20 pass the first test, since 10 is not less than 10. Each box must
        // be given with its first corner at or above and left of its second.
        if (ax2 < bx1) {
            return false;
        }
        if (ay1 > by2) {
            return false;
        }
        if (ay2 < by1) {
            return false;
        }
        if (ax1 > bx2) {
            return false;
        }
        return true;
    }

    // 点是否在矩形内
    private static boolean hitsBox(int x1, int y1, int x2, int y2, int px, int py) {
        // Box corners come first and the point last; a point lying on an edge counts as inside, so
        // px equal to x2 passes.
        if (y2 < py) {
            return false;
        }
        if (y1 > py) {
            return false;
        }
        if (x2 < px) {
            return false;
        }
        if (x1 > px) {
            return false;
        }
        return true;
    }

    /**
     * Gives a monster status state 13, 14, 15 or 16 for duration update ticks. Requesting the
     * state it already has returns at once, so the running timer is not refreshed. A monster with
     * another state keeps its effect actor and only restarts that actor's animation with the new
     * state, while a monster without one gets a new effect from GameEngine.addEffect, whose index
     * is stored for later.
     */
    final void setState(int idx, int state, int duration, int level) {
        GameObject mon = monsters[idx];
        if (mon.stateId == state) {
            return;
        }
        if (mon.stateId > 0) {
            ActorData2 actor = GameEngine.instance.effects3[mon.effectIndex];
            MapRenderer.initAnimation(actor.data, actor.owner, state, true);
        } else {
            mon.effectIndex = GameEngine.instance.addEffect(idx, state, mon.posX, mon.posY + mon.frameRect.top,
                GameEngine.instance.boardData, GameEngine.instance.boards, (byte) 2, true);
        }
        mon.stateId = state;
        mon.effectTimer = duration;
        // animBase locates the tint codes that fetchAnimFrame cycles through: a little-endian
        // short at byte (state+34)*2, so state 13 reads bytes 94 and 95.
        mon.animBase = NumUtil.readShortLE(GameEngine.instance.attrBuffer, (state + 34) << 1);
        // speedShift divides the free-movement speeds in updateMonsters: 3 >> 4 and 2 >> 4 are 0,
        // so state 13 stops waypoint movement, while state 15's shift of 1 turns 3 into 1.
        switch (state) {
            case 14:
                mon.speedShift = 0;
                // Damage per tick is a per-mille share of maxHp, and level selects the statCurrent
                // entry. For example, level 1 reads statCurrent[45], and a value of 40 with maxHp 500
                // gives 20.
                mon.speedMod = mon.maxHp * GameEngine.instance.statCurrent[56 - level * 11] / 1000;
                break;
            case 15:
                mon.speedShift = 1;
                break;
            case 16:
                mon.speedShift = 0;
                break;
            case 13:
                mon.speedShift = 4;
        }
    }

    /**
     * Hands each cached resource pair to MapRenderer.releaseTiles and empties the cache count;
     * resIndex entries are not reset here.
     */
    final void flushPending() {
        for (int i = 0; i < resCount; i = i + 1) {
            MapRenderer.releaseTiles(resBytes[i], resFrames[i]);
        }
        resCount = 0;
    }

    /**
     * Starts animation mode+facing, so facing 1 plays the animation one above mode, which is why
     * the modes used here are even; z is passed through as the loop flag. For ground walkers, a
     * mode below 10 clears groundCheck, so the next update runs computeGroundY and the monster
     * falls if it left its platform.
     */
    final void setFrame(int idx, int frame, boolean z) {
        GameObject mon = monsters[idx];
        mon.mode = frame;
        MapRenderer.initAnimation(mon.tileData, mon.anim, mon.mode + mon.facing, z);
        if (mon.attackMode == 0 && mon.mode < 10) {
            mon.groundCheck = 0;
        }
    }

    /**
     * Queues the mode that updateMonsters starts once the current animation ends. The first
     * request wins until that happens, since pendingCode returns to -1 only then, and looping is
     * switched off so the animation can reach its end. With flag false and a queued mode below 6,
     * the monster also turns around, which is why boundary hits queue mode 2 with false.
     */
    private void setPendingAction(int idx, int kind, boolean flag) {
        GameObject mon = monsters[idx];
        if (mon.pendingCode >= 0) {
            return;
        }
        mon.anim.looping = false;
        mon.wake = flag;
        mon.pendingCode = kind;
    }

    /**
     * Starts a damage label in the next free pool entry, or drops it when all 300 are in use.
     * right is the frame counter and bottom the frame total read from the style's entry in the
     * engine's tile data. Raising top by textCount & 3 staggers labels spawned at one spot: the
     * fourth and fifth live labels get offsets 3 and 0.
     */
    final void addDamageText(int value, int style, int x, int y) {
        if (textCount >= 300) {
            return;
        }
        LabelInfo label = damageTexts[textOrder[textCount]];
        label.label = String.valueOf(value);
        label.right = 0;
        RecordHeader header = RecordHeader.parse(GameEngine.instance.tileData, 0);
        label.bottom = FileEntry.parse(GameEngine.instance.tileData, header.right + (style << 3)).type;
        label.count = style;
        label.left = x;
        label.top = y - (textCount & 3);
        textCount = textCount + 1;
    }

    /**
     * Lowers hp by damage, turns the monster toward the engine's target x, and then takes the
     * death or the hit path; both end by recording the largest damage in lastLoadTime and adding a
     * label at the top of the body box. The hit animation is mode hitAnim+18: values 0 to 8 map to
     * modes 18 to 26, which updateMonsters returns to chasing, while the poison tick's 10 gives
     * mode 28 and falls back to patrol.
     */
    final void applyDamage(int idx, int hitAnim, int damage, int style) {
        GameObject mon = monsters[idx];
        mon.hp = mon.hp - damage;
        // facing 1 when the monster is right of GameEngine's count position, so it faces that
        // position from either side.
        if (mon.posX > GameEngine.instance.count) {
            mon.facing = 1;
        } else {
            mon.facing = 0;
        }
        if (mon.hp <= 0) {
            int sheet = mon.sheet;
            int group = mon.group;
            // Death path. The kill counter for this sheet and group climbs only while it is
            // non-negative and below its durability cap: 4 of 5 becomes 5, equals the cap and
            // sends progress mode 1, while 2 of 5 becomes 3 and sends mode 0. The key
            // sheet*27+group equals the kind passed to spawnMonster.
            GameEngine.instance.lastSaveTime += 1L;
            if (GameEngine.instance.itemCounts[sheet][group] >= 0
                && GameEngine.instance.itemCounts[sheet][group] < GameEngine.instance.itemDurability[sheet][group]) {
                GameEngine.instance.itemCounts[sheet][group] = (byte) (GameEngine.instance.itemCounts[sheet][group] + 1);
                if (GameEngine.instance.itemCounts[sheet][group] == GameEngine.instance.itemDurability[sheet][group]) {
                    GameMap.instance.setProgressText(sheet * 27 + group, 1,
                        GameEngine.instance.itemCounts[sheet][group], GameEngine.instance.itemDurability[sheet][group]);
                } else {
                    GameMap.instance.setProgressText(sheet * 27 + group, 0,
                        GameEngine.instance.itemCounts[sheet][group], GameEngine.instance.itemDurability[sheet][group]);
                }
            }
            // A running status effect is ended on death: its actor plays animation 3, and the
            // state and speed change are cleared.
            if (mon.effectTimer > 0) {
                ActorData2 actor = GameEngine.instance.effects3[mon.effectIndex];
                MapRenderer.initAnimation(actor.data, actor.owner, 3, false);
                mon.stateId = 0;
                mon.speedShift = 0;
                mon.effectTimer = 0;
            }
            mon.hp = 0;
            // Mode 30 is the death animation; updateMonsters removes the monster only when it
            // ends, so the body stays drawn until then.
            setFrame(idx, 30, false);
            prepareInfoBar(idx);
            // The death effect uses the shared map tiles and the actionCode chosen at spawn, and
            // keeps the slot in count, so picking it up in updateEffects applies this monster's
            // cursor.
            byte actionCode = mon.actionCode;
            // 死亡特效
            if (effectCount < effects.length) {
                SpriteData effect = effects[effectOrder[effectCount]];
                effect.width = mon.posX;
                effect.height = mon.posY;
                effect.count = idx;
                effect.frames = GameEngine.instance.mapTileImages;
                effect.pixels = GameEngine.instance.mapTileBytes;
                MapRenderer.initAnimation(effect.pixels, effect.palette, actionCode, false);
                MapRenderer.applyRecord(effect.pixels, effect.palette);
                effectCount = effectCount + 1;
            }
            // Experience bonus is a percentage from statCurrent[32]. For example, exp 50 with a bonus
            // of 20 adds 60.
            GameEngine.instance.stats[4] = GameEngine.instance.stats[4] + mon.exp
                + mon.exp * GameEngine.instance.statCurrent[32] / 100;
            GameEngine.instance.advanceTick();
        } else {
            // Hit path. A moveKind 1 monster is provoked: bit 16 is cleared and recoverTimer is
            // set to 3*nextPhase, which updateMonsters counts down while actionState is 0 to calm
            // it again; a timer already running is not extended.
            if (mon.moveKind == 1) {
                if (mon.recoverTimer <= 0) {
                    mon.recoverTimer = GameMode.nextPhase * 3;
                    mon.flags &= 15;
                }
            } else if (mon.moveKind == 0) {
                // An idle moveKind 0 monster starts acting: actionParam 0 leaves it idle, 10, 30
                // or 60 set a cooldown of that many times nextPhase, and any other value keeps
                // actionState 1 without a cooldown, as actionParam 1 does while the target stays
                // in range.
                if (mon.actionState == 0) {
                    mon.actionState = 1;
                    switch (mon.actionParam) {
                        case 0:
                            mon.actionState = 0;
                            break;
                        case 10:
                        case 30:
                        case 60:
                            mon.cooldown = mon.actionParam * GameMode.nextPhase;
                            break;
                    }
                }
            }
            // With linkFlag 1, the hit alerts every live monster of the same group standing in a
            // box around the engine bounds corner: 100 pixels either side, 160 above and 40 below.
            // Those with actionParam 10, 30 or 60 also get a cooldown; the others only switch to
            // actionState 1.
            if (mon.linkFlag == 1) {
                for (int i = 0; i < aliveCount; i = i + 1) {
                    GameObject mon2 = monsters[monOrder[i]];
                    if (mon2.group == mon.group) {
                        boolean hit = hitsBox(
                            GameEngine.instance.bounds.left - 100, GameEngine.instance.bounds.top - 160,
                            GameEngine.instance.bounds.left + 100, GameEngine.instance.bounds.top + 40,
                            mon2.posX, mon2.posY);
                        if (hit) {
                            mon2.actionState = 1;
                            switch (mon2.actionParam) {
                                case 10:
                                case 30:
                                case 60:
                                    mon2.cooldown = mon2.actionParam * GameMode.nextPhase;
                                    break;
                            }
                        }
                    }
                }
            }
            // stepCounter 0 makes the next computeGroundY probe start from distance 0.
            mon.stepCounter = 0;
            setFrame(idx, hitAnim + 18, false);
            prepareInfoBar(idx);
        }
        // lastLoadTime keeps the largest single damage seen, including the hit that kills.
        if (damage > GameEngine.instance.lastLoadTime) {
            GameEngine.instance.lastLoadTime = damage;
        }
        addDamageText(damage, style, mon.posX, mon.posY + mon.frameRect.top);
    }

    /**
     * Fills the info panel for one monster. The health fill is base*hp/maxHp, where base is 34 (45
     * for kind 38) plus 12 when the level icon is shown; base 34 with hp 50 and maxHp 200 gives a
     * fill of 8. x1 is then reused as the panel width: 48, or the kind name's width plus 12 when
     * that is wider. index lets the panel show for about nextPhase frames.
     */
    private void prepareInfoBar(int idx) {
        GameObject mon = monsters[idx];
        infoBar.name = String.valueOf(mon.power);
        infoBar.x1 = 34;
        infoBar.y1 = mon.sheet * 27 + mon.group;
        if (infoBar.y1 == 38) {
            infoBar.x1 = 45;
        }
        // x2 picks the icon drawn by drawInfoBar; values above 24 (level above 0) also widen the
        // fill and the panel by 12.
        infoBar.x2 = 24 + mon.level;
        infoBar.index = GameMode.nextPhase;
        if (infoBar.x2 > 24) {
            infoBar.x1 = infoBar.x1 + 12;
        }
        infoBar.y2 = infoBar.x1 * mon.hp / mon.maxHp;
        infoBar.x1 = 48;
        String text = GameEngine.getLocalizedString(infoBar.y1, 1);
        System.out.println("2222222222222222222222222222222222222");
        int width = GfxUtil.measureText(text);
        if (width >= infoBar.x1 - 12) {
            infoBar.x1 = width + 12;
        }
    }

    /**
     * Fills the same panel for the stage's level object: the badge number comes from level.level,
     * the text id is 54+stageId, the fill is base 66 (78 with an icon) times hp/maxHp, and the
     * panel width is 80. Base 66 with hp 30 of 60 gives a fill of 33.
     */
    final void prepareStatusBar() {
        infoBar.name = new StringBuffer().append(StageRunner.instance.level.level).toString();
        infoBar.x1 = 66;
        infoBar.y1 = 54 + StageRunner.instance.level.stageId;
        infoBar.x2 = 24 + StageRunner.instance.level.kind;
        infoBar.index = GameMode.nextPhase;
        if (infoBar.x2 > 24) {
            infoBar.x1 = infoBar.x1 + 12;
        }
        infoBar.y2 = infoBar.x1 * StageRunner.instance.level.hp / StageRunner.instance.level.maxHp;
        infoBar.x1 = 80;
    }

    /**
     * Revives or hides monsters, with loopFlag and reviveFlag read as booleans by sign. With idx
     * at least 0, it acts on the monster at position idx of monOrder: hp becomes a third of maxHp,
     * exp 0, the patrol span 40 pixels either side of posX with a new random waypoint, and
     * aliveCount moves by one. With a negative idx, every spawned monster is reset to full hp.
     */
    final void wakeMonsters(int idx, int frame, int loopFlag, int reviveFlag) {
        int step = 1;
        boolean loop = loopFlag > 0;
        boolean revive = reviveFlag > 0;
        if (!revive) {
            step = -1;
        }
        if (idx >= 0) {
            GameObject mon = monsters[monOrder[idx]];
            mon.alive = revive;
            mon.hp = mon.maxHp / 3;
            mon.exp = 0;
            setFrame(monOrder[idx], frame, loop);
            // actionCode 21 is the code spawnMonster uses when chooseAction leaves cursor.x at -1.
            mon.cursor.x = -1;
            mon.actionCode = 21;
            mon.leftLimit = mon.posX - 40;
            mon.rightLimit = mon.posX + 40;
            // Only non-walkers get the new span as moveBounds, since walkers patrol between
            // leftLimit and rightLimit directly.
            if (mon.attackMode != 0) {
                mon.moveBounds.left = (short) mon.leftLimit;
                mon.moveBounds.width = (short) mon.rightLimit;
            }
            mon.waypointX = SkinRenderer.instance.nextRandom(mon.moveBounds.left, mon.moveBounds.width);
            mon.waypointY = SkinRenderer.instance.nextRandom(mon.moveBounds.top, mon.moveBounds.height);
            mon.checkX = mon.waypointX;
            mon.checkY = mon.waypointX;
            aliveCount = aliveCount + step;
        } else {
            // aliveCount starts at the opposite end and moves by step per monster, so it ends at
            // monCount when reviving (0+5 = 5 for five monsters) and at 0 when hiding (5-5 = 0).
            aliveCount = monCount;
            if (revive) {
                aliveCount = 0;
            }
            for (int i = 0; i < monCount; i = i + 1) {
                GameObject mon = monsters[monOrder[i]];
                mon.alive = revive;
                mon.hp = mon.maxHp;
                mon.exp = 0;
                setFrame(monOrder[i], frame, loop);
                mon.cursor.x = -1;
                mon.actionCode = 21;
                aliveCount = aliveCount + step;
            }
        }
    }

    /**
     * Creates one monster in the next free slot. kind splits into sheet = kind/27 and sub =
     * kind%27, so kind 58 gives sheet 2 and sub 4; sub selects the sprite resource, loaded once
     * into the cache, and sheet the colour variant. After initMonster, the engine's chooseAction
     * fills the cursor whose result picks actionCode for the death effect. The monster joins the
     * live prefix by raising aliveCount, and monCount advances the next free slot.
     */
    final void spawnMonster(int kind, int power, int frame, int facing, int cellX, int cellY, int level,
            int typeIndex, int delay, int moveKind, int flags, int attackMode, int hideFlag, int senseType,
            int actionParam, int linkFlag, int attackKind) {
        int idx = monOrder[monCount];
        System.out.println("nKind==========================" + kind);
        System.out.println("nMonIndex==========================" + idx);

        int sheet = kind / 27;
        int sub = kind - sheet * 27;

        // First use of a sub-type loads its resource with palette 1 current and records the cache
        // slot; later spawns of the same sub-type share the byte data and frames.
        if (resIndex[sub] == -1) {
            int key = sub + 26000;
            if (resIndex[sub] < 0) {
                SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[1]);
                resBytes[resCount] = ImageLoader.loadResourceBytes(key);
                resFrames[resCount] = loadMonsterFrames(resBytes[resCount], GameEngine.instance.monsterTable, sub, sheet);
                resIndex[sub] = resCount;
                resCount = resCount + 1;
            }
        }
        // Each spawn allocates new monster, animation and cursor objects, while the frame data is
        // shared through the cache.
        monsters[idx] = new GameObject();
        AnimState anim = new AnimState();
        Cursor cursor = new Cursor();
        monsters[idx].sheet = sheet;
        monsters[idx].anim = anim;
        monsters[idx].cursor = cursor;
        monsters[idx].tileData = resBytes[resIndex[sub]];
        monsters[idx].tileImages = resFrames[resIndex[sub]];
        monsters[idx].nextScript = 0;
        // power is replaced by stats[9]+20 when the map's cellX is between 19 and 22.
        if (GameMap.instance.cellX > 18 && GameMap.instance.cellX < 23) {
            power = GameEngine.instance.stats[9] + 20;
        }
        // 标注怪物
        GameMap.instance.setMarker(cellX, cellY - 1, sub);
        initMonster(idx, sub, power, frame, facing, cellX, cellY, level, typeIndex, delay, moveKind, flags,
            attackMode, hideFlag, senseType, actionParam, linkFlag, attackKind);
        GameEngine.instance.chooseAction(cursor, (GameMap.instance.cellX << 1) + GameMap.instance.cellY, 4, idx);
        // Maps the chosen action to the death effect's animation. With cursor.x 1, tracker.left
        // picks the range: below 33 gives 1, 33 to 37 gives 0, 38 or 39 gives 5, exactly 42 gives
        // 2, and 40, 41 or above 42 give 21. cursor.x values outside -1 to 3 leave actionCode
        // unset here.
        switch (cursor.x) {
            case -1:
                monsters[idx].actionCode = 21;
                break;
            case 0:
                monsters[idx].actionCode = 4;
                break;
            case 1:
                if (cursor.tracker.left < 33) {
                    monsters[idx].actionCode = 1;
                } else if (cursor.tracker.left < 38) {
                    monsters[idx].actionCode = 0;
                } else if (cursor.tracker.left < 40) {
                    monsters[idx].actionCode = 5;
                } else if (cursor.tracker.left == 42) {
                    monsters[idx].actionCode = 2;
                } else {
                    monsters[idx].actionCode = 21;
                }
                break;
            case 2:
                monsters[idx].actionCode = 6;
                break;
            case 3:
                monsters[idx].actionCode = 3;
        }
        aliveCount = aliveCount + 1;
        monCount = monCount + 1;
    }

    /**
     * Builds the frame images for one sub-type and colour variant. Each monster-table row is 27
     * bytes at (type*3+variant)*27: byte 3 counts recoloured frame pairs, byte 4 counts palette
     * remaps, and the remap lists start at byte 5, with destinations from the variant-0 row and
     * sources from this variant's row. Type 4 with variant 2 uses row offset 378. Frames come in
     * pairs, and each odd frame shares the image of the even frame before it.
     */
    private static ImageEntry[] loadMonsterFrames(byte[] data, byte[] table, int type, int variant) {
        byte[] table1 = table;
        int base = (type * 3 + variant) * 27;
        System.out.println("Monster.MonsterResLoad() _s nMonType : " + type);
        // Palette 9 starts as a copy of palette 1, is rewritten with the remaps below, and is made
        // current when the method returns.
        System.arraycopy(SkinRenderer.instance.palettes[1], 0, SkinRenderer.instance.palettes[9], 0,
            SkinRenderer.instance.palettes[1].length);
        // The frame count is the resource header's id field, and the image id table sits at its
        // flags offset, two bytes per frame.
        ImageEntry[] frames = new ImageEntry[RecordHeader.parse(data, 0).id];
        int count1 = NumUtil.unsignedByte(table1[base + 4]);
        int off1 = type * 3 * 27 + 5;
        int off2 = base + 5;
        int count2 = NumUtil.unsignedByte(table1[base + 3]);
        for (int i = 0; i < RecordHeader.parse(data, 0).id; i = i + 1) {
            int frameOff = SkinRenderer.readUnsignedShort(data, RecordHeader.parse(data, 0).flags + (i << 1));
            // The first count2 pairs of frames take the variant's images, 300 resource ids further
            // on per variant; with count2 3, frames 0 to 5 of variant 1 add 300.
            if (i < count2 << 1) {
                frameOff = frameOff + variant * 300;
            }
            byte[] bytes = ImageLoader.loadImageBytes(frameOff);
            for (int i2 = 0; i2 < count1; i2 = i2 + 1) {
                int dst = NumUtil.unsignedByte(table1[off1 + i2]);
                int src = NumUtil.unsignedByte(table1[off2 + i2]);
                SkinRenderer.instance.palettes[9][dst] = SkinRenderer.instance.palettes[1][src];
            }
            ImageEntry image = ImageLoader.createFrameFromBytes(bytes, frameOff);
            if ((i & 1) == 0) {
                frames[i] = image;
            } else {
                frames[i] = frames[i - 1];
            }
        }
        SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[9]);
        return frames;
    }

    /**
     * Places a new monster on cell cellX, cellY and sets its behaviour and stats. The position is
     * the cell's horizontal centre at cellX*16+8, groundOffset below the cell top, and group is
     * the sub-type. Stats are table row typeIndex times power+5, so power 3 with column 1 at 10
     * and column 7 at 5 gives maxHp 80+40 = 120. The four behaviour values are also saved as bytes
     * for applySkill mode 1, so values outside -128 to 127 would come back changed.
     */
    private void initMonster(int idx, int group, int power, int frame, int facing, int cellX, int cellY, int level,
            int typeIndex, int delay, int moveKind, int flags, int attackMode, int hideFlag, int senseType,
            int actionParam, int linkFlag, int attackKind) {
        GameObject mon = monsters[idx];
        mon.group = group;
        mon.posX = (cellX << 4) + 8;
        mon.posY = (cellY << 4) + GameMap.instance.groundOffset;
        mon.facing = facing;
        mon.level = level;
        mon.delay = delay * 10;
        mon.power = power;
        mon.typeIndex = typeIndex;
        mon.pendingCode = -1;
        setFrame(idx, frame, false);
        MapRenderer.applyRecord(mon.tileData, mon.anim);
        RecordHeader header = RecordHeader.parse(mon.tileData, 0);
        // Byte 0 of the variant-0 table row names the first of four frames whose rectangles become
        // frameRects, each converted from width and height to right and bottom edges. Indices 0
        // and 1 serve each facing when the target is close, and 2 and 3 when it is farther, as
        // getDirection picks them.
        int firstFrame = NumUtil.unsignedByte(GameEngine.instance.monsterTable[group * 3 * 27]);
        for (int i = 0; i < 4; i = i + 1) {
            MapHeader frameHeader = MapHeader.parseHeader(mon.tileData, header.top + (firstFrame + i) * 20);
            mon.frameRects[i] = SkinRenderer.readRect(mon.tileData, frameHeader.indexLength);
            mon.frameRects[i].width += mon.frameRects[i].left;
            mon.frameRects[i].height += mon.frameRects[i].top;
        }
        mon.recoverTimer = 0;
        mon.cooldown = 0;
        mon.stunTimer = 0;
        mon.effectTimer = 0;
        mon.stateId = 0;
        // effectIndex -1 means no status actor yet, and setState creates one on first use; vertDir
        // 3 starts hovering monsters moving up.
        mon.effectIndex = -1;
        mon.vertDir = 3;
        mon.inRange = false;
        mon.alive = true;
        mon.canTeleport = true;
        // The platform found under the spawn cell bounds walker patrols and, through moveBounds,
        // free movers. moveBounds stores right and bottom in its width and height fields and spans
        // from 48 pixels above posY to 16 below, with the top clamped to 0.
        setGroundBounds(idx, cellX, cellY);
        mon.moveBounds.width = (short) mon.rightLimit;
        mon.moveBounds.height = (short) (mon.posY + 16);
        mon.moveBounds.left = (short) mon.leftLimit;
        mon.moveBounds.top = (short) (mon.posY - 48);
        mon.floorY = mon.posY;
        if (mon.moveBounds.top < 0) {
            mon.moveBounds.top = 0;
        }
        mon.targetX = GameEngine.instance.count;
        mon.targetY = GameEngine.instance.posY;
        mon.waypointX = SkinRenderer.instance.nextRandom(mon.moveBounds.left, mon.moveBounds.width);
        mon.waypointY = SkinRenderer.instance.nextRandom(mon.moveBounds.top, mon.moveBounds.height);
        mon.checkX = mon.waypointX;
        mon.checkY = mon.waypointX;
        mon.drawValues[0] = 0;
        mon.drawValues[1] = 0;
        mon.drawValues[2] = 0;
        mon.drawMode = 0;
        GameObject mon1 = monsters[idx];
        TableData table = GameEngine.instance.frameTable;
        int kindIdx = mon1.typeIndex;
        // Each stat is a table value times power+5; maxHp adds columns 1 and 7, and statD is then
        // set to 130 regardless of the table.
        int scale = mon1.power + 5;
        mon1.statA = table.table9x12[kindIdx][0] * scale;
        mon1.maxHp = table.table9x12[kindIdx][1] * scale;
        mon1.statB = table.table9x12[kindIdx][2] * scale;
        mon1.statC = table.table9x12[kindIdx][4] * scale;
        mon1.statD = table.table9x12[kindIdx][5] * scale;
        mon1.statE = table.table9x12[kindIdx][6] * scale;
        mon1.maxHp = mon1.maxHp + table.table9x12[kindIdx][7] * scale;
        mon1.hp = mon1.maxHp;
        mon1.exp = mon1.power * 5;
        mon1.statD = 130;
        GameObject mon2 = monsters[idx];
        mon2.moveKind = moveKind;
        mon2.flags = flags;
        mon2.attackMode = attackMode;
        mon2.hideFlag = hideFlag;
        mon2.senseType = senseType;
        mon2.actionParam = actionParam;
        mon2.linkFlag = linkFlag;
        mon2.attackKind = attackKind;
        // moveKind 1 monsters start with bit 16 set, so updateMonsters skips their contact test
        // until a hit clears it.
        if (mon2.moveKind == 1) {
            mon2.flags |= 16;
        }
        // Walkers (attackMode 0) start with groundCheck 0 and so use the falling and floor logic;
        // other movers start with 1.
        if (mon2.attackMode == 0) {
            mon2.groundCheckBase = 0;
        } else {
            mon2.groundCheckBase = 1;
        }
        mon2.actionState = 0;
        mon2.groundCheck = mon2.groundCheckBase;
        mon2.baseParam = (byte) mon2.senseType;
        mon2.baseParamY = (byte) mon2.actionParam;
        mon2.flagsBase = (byte) mon2.flags;
        mon2.moveKindBase = (byte) mon2.moveKind;
    }

    /**
     * Advances every live monster by one tick in a fixed order: finish or chain animations, read
     * the current frame's boxes, tick status effects, choose the target, test sense range, tick
     * the action, stun and recovery timers, test contact, move by attackMode, check hits on the
     * engine bounds, and remove monsters that died or left the map. On removal,
     * GameEngine.removeAndSwap returns the new count and i is stepped back, so position i is
     * processed again.
     */
    final void updateMonsters() {
        for (int i = 0; i < aliveCount; i = i + 1) {
            GameObject mon = monsters[monOrder[i]];
            boolean dying = false;
            int idx = monOrder[i];
            MonsterManager self = this;
            GameObject mon1 = self.monsters[idx];
            AnimState anim = mon1.anim;
            // The end of a non-looping animation plays the queued or fixed follow-up. Modes 2 and
            // 4 take pendingCode, turning first when it is below 6 and wake is false. Hit modes 18
            // to 26 go to 28 under state 13 and to chasing mode 4 otherwise. 34 relocates and
            // plays 36, then 2; 44, 46, 48 and 50, 52, 54 run as chains back to 2; 30 ends in
            // removal; anything else returns to looping mode 2.
            if (anim.frame == anim.frameCount) {
                if (anim.looping) {
                    anim.frame = 0;
                } else {
                    mon1.groundCheck = mon1.groundCheckBase;
                    switch (mon1.mode) {
                        case 2:
                        case 4:
                            if (mon1.pendingCode < 6) {
                                if (!mon1.wake) {
                                    mon1.facing = (mon1.facing + 1) & 1;
                                }
                                self.setFrame(idx, mon1.pendingCode, true);
                            } else {
                                self.setFrame(idx, mon1.pendingCode, false);
                            }
                            break;
                        case 18:
                        case 20:
                        case 22:
                        case 24:
                        case 26:
                            if (mon1.stateId == 13) {
                                self.setFrame(idx, 28, true);
                            } else {
                                self.setFrame(idx, 4, true);
                            }
                            break;
                        case 30:
                            mon1.pendingCode = -1;
                            mon1.alive = false;
                            dying = true;
                            break;
                        case 34:
                            // The relocation goes to the engine target position when fewer than
                            // two monsters live, and otherwise to the middle of the platform span
                            // at floorY: limits 57 and 119 give (57+119) >> 1 = 88.
                            if (self.aliveCount < 2) {
                                mon1.posX = GameEngine.instance.count;
                                mon1.posY = GameEngine.instance.posY;
                            } else {
                                mon1.posX = mon1.leftLimit + mon1.rightLimit >> 1;
                                mon1.posY = mon1.floorY;
                            }
                            self.setFrame(idx, 36, false);
                            break;
                        case 36:
                            self.setFrame(idx, 2, true);
                            break;
                        case 44:
                            // groundCheck 1 set here is not cleared by setFrame for modes 46 and
                            // up, so the rest of the chain skips computeGroundY; the mode 50
                            // branch does the same after starting 52.
                            mon1.groundCheck = 1;
                            self.setFrame(idx, 46, false);
                            break;
                        case 46:
                            self.setFrame(idx, 48, false);
                            break;
                        case 48:
                            self.setFrame(idx, 2, true);
                            break;
                        case 50:
                            self.setFrame(idx, 52, false);
                            mon1.groundCheck = 1;
                            break;
                        case 52:
                            self.setFrame(idx, 54, false);
                            break;
                        case 54:
                            self.setFrame(idx, 2, true);
                            break;
                        default:
                            self.setFrame(idx, 2, true);
                    }
                    // pendingCode is cleared after every transition, so setPendingAction accepts a
                    // new request from here on.
                    mon1.pendingCode = -1;
                }
            }
            // Reads the current frame's header: startY above 0 means the frame carries a body box,
            // which replaces frameRect, and endX above 0 means an attack box, converted to right
            // and bottom edges. frameRect keeps the last body box when a frame has none, and
            // attackBox is only used while frameCountB is above 0. A positive anim.level spawns an
            // effect with that animation on each such frame.
            if (!dying) {
                self.fetchAnimFrame(idx);
                byte[] data = mon1.tileData;
                int frameIdx = anim.itemId;
                MapHeader frame = MapHeader.parseHeader(data, RecordHeader.parse(data, 0).top + frameIdx * 20);
                GameObject mon2 = self.monsters[idx];
                mon2.frameCountA = (byte) frame.startY;
                mon2.frameCountB = (byte) frame.endX;
                if (mon2.frameCountA > 0) {
                    mon2.frameRect = SkinRenderer.readRect(data, frame.dataLength);
                }
                if (mon2.frameCountB > 0) {
                    mon2.attackBox = SkinRenderer.readRect(data, frame.indexOffset);
                    mon2.attackBox.width += mon2.attackBox.left;
                    mon2.attackBox.height += mon2.attackBox.top;
                }
                if (anim.level > 0) {
                    self.addEffect(idx, anim.level);
                }
                anim.frame = anim.frame + 1;
            }
            int idx3 = monOrder[i];
            MonsterManager self2 = this;
            GameObject mon3 = self2.monsters[idx3];
            anim = mon3.anim;
            // Status tick. States 13 and 16 cancel the animation's horizontal motion, and 15
            // halves it, rounding toward zero (5 gives 2, -5 gives -2). State 14 calls applyDamage
            // with the per-tick amount from setState whenever the timer is a multiple of
            // nextPhase, and state 16 ends as soon as mode is above 0. When the timer runs out,
            // the actor plays animation 3 and mode 4 is queued without turning.
            if (mon3.effectTimer > 0) {
                mon3.effectTimer = mon3.effectTimer - 1;
                switch (mon3.stateId) {
                    case 13:
                        anim.kind = 0;
                        break;
                    case 14:
                        if (mon3.effectTimer % GameMode.nextPhase == 0) {
                            self2.applyDamage(idx3, 10, mon3.speedMod, 0);
                        }
                        break;
                    case 15:
                        anim.kind /= 2;
                        break;
                    case 16:
                        anim.kind = 0;
                        if (mon3.mode > 0) {
                            mon3.effectTimer = 0;
                        }
                }
                if (mon3.effectTimer <= 0) {
                    ActorData2 actor = GameEngine.instance.effects3[mon3.effectIndex];
                    MapRenderer.initAnimation(actor.data, actor.owner, 3, false);
                    mon3.stateId = 0;
                    mon3.speedShift = 0;
                    self2.setPendingAction(idx3, 4, true);
                }
            }
            int idx4 = monOrder[i];
            MonsterManager self3 = this;
            GameObject mon4 = self3.monsters[idx4];
            int idx5 = idx4;
            MonsterManager self4 = self3;
            GameObject mon5 = self3.monsters[idx5];
            // The target is the draw position of the menu-selected engine effect when
            // menu.effectcolumn is 1, and otherwise the engine's count and posY.
            if (GameEngine.instance.menu.effectcolumn == 1) {
                DrawState view = GameEngine.instance.effects[GameEngine.instance.menu.baserow];
                mon5.targetX = view.drawX;
                mon5.targetY = view.drawY;
            } else {
                mon5.targetX = GameEngine.instance.count;
                mon5.targetY = GameEngine.instance.posY;
            }
            // Sense test against a target box 14 wide and 28 tall above targetY. Type 1 looks 80
            // pixels ahead, type 2 50 pixels to either side, and type 6 ahead to the patrol limit,
            // all as tall as frameRect's height above the feet. Type 7 needs the target at the
            // same y, strictly between the limits, and 40 or 80 use a square of that half size.
            // Any other type, such as the 0 set by applySkill, never detects.
            boolean inRange = false;
            GameObject mon6 = self4.monsters[idx5];
            switch (mon6.senseType) {
                case 1:
                    if (mon6.facing == 0) {
                        inRange = rectOverlaps(mon6.posX, mon6.posY - mon6.frameRect.height,
                            mon6.posX + 80, mon6.posY,
                            mon6.targetX - 7, mon6.targetY - 28, mon6.targetX + 7, mon6.targetY);
                    } else {
                        inRange = rectOverlaps(mon6.posX - 80, mon6.posY - mon6.frameRect.height,
                            mon6.posX, mon6.posY,
                            mon6.targetX - 7, mon6.targetY - 28, mon6.targetX + 7, mon6.targetY);
                    }
                    break;
                case 2:
                    inRange = rectOverlaps(mon6.posX - 50, mon6.posY - mon6.frameRect.height,
                        mon6.posX + 50, mon6.posY,
                        mon6.targetX - 7, mon6.targetY - 28, mon6.targetX + 7, mon6.targetY);
                    break;
                case 6:
                    if (mon6.facing == 0) {
                        inRange = rectOverlaps(mon6.posX, mon6.posY - mon6.frameRect.height,
                            mon6.rightLimit, mon6.posY,
                            mon6.targetX - 7, mon6.targetY - 28, mon6.targetX + 7, mon6.targetY);
                    } else {
                        inRange = rectOverlaps(mon6.leftLimit, mon6.posY - mon6.frameRect.height,
                            mon6.posX, mon6.posY,
                            mon6.targetX - 7, mon6.targetY - 28, mon6.targetX + 7, mon6.targetY);
                    }
                    break;
                case 7:
                    if (mon6.targetY == mon6.posY && mon6.leftLimit < mon6.targetX && mon6.rightLimit > mon6.targetX) {
                        inRange = true;
                    }
                    break;
                case 40:
                case 80:
                    inRange = rectOverlaps(mon6.posX - mon6.senseType, mon6.posY - mon6.senseType,
                        mon6.posX + mon6.senseType, mon6.posY + mon6.senseType,
                        mon6.targetX - 7, mon6.targetY - 28, mon6.targetX + 7, mon6.targetY);
                    break;
            }
            mon5.inRange = inRange;
            // Idle: a running recoverTimer counts down and, on reaching 0, sets bit 16 again so
            // contact tests stop. Active: actionParam 1 stays active until the target leaves
            // range, otherwise the cooldown runs down; either way, a visible (hideFlag 0) monster
            // chasing in mode 4 then queues mode 2 without turning.
            if (mon4.actionState == 0) {
                if (mon4.recoverTimer > 0) {
                    mon4.recoverTimer = mon4.recoverTimer - 1;
                    if (mon4.recoverTimer <= 0) {
                        mon4.flags |= 16;
                    }
                }
            } else if (mon4.actionState == 1) {
                if (mon4.actionParam == 1) {
                    if (!mon4.inRange) {
                        mon4.actionState = 0;
                        if (mon4.hideFlag == 0 && mon4.mode == 4) {
                            self4.setPendingAction(idx4, 2, true);
                        }
                    }
                } else if (mon4.cooldown > 0) {
                    mon4.cooldown = mon4.cooldown - 1;
                    if (mon4.cooldown <= 0) {
                        mon4.actionState = 0;
                        if (mon4.hideFlag == 0 && mon4.mode == 4) {
                            self4.setPendingAction(idx4, 2, true);
                        }
                    }
                }
            }
            // The stun started by a contact counts down, and its end clears bit 16 so the next
            // contact test can trigger.
            if (mon4.stunTimer > 0) {
                mon4.stunTimer = mon4.stunTimer - 1;
                if (mon4.stunTimer <= 0) {
                    mon4.flags &= 15;
                }
            }
            // Contact test, run only while bit 16 is clear and mode is below 6. The target box, 16
            // wide and 20 tall, is tested against frameRects[dir], where dir is the facing when
            // the target is within reach and 2+facing when farther. On a hit, moveKind 1 sets
            // recoverTimer 1 so the next idle tick sets bit 16 again, and moveKind 0 is stunned
            // for 3*nextPhase ticks. Attack mode 6 (near) or 8 (far) is then written straight into
            // pendingCode, replacing any queued request.
            if ((mon4.flags & 16) == 0) {
                int dir = self4.getDirection(idx4);
                boolean hitNow;
                // flags 1 uses the bare facing, so only the near rectangles are tested; flags 3
                // recomputes the same value as above.
                if (mon4.flags == 1) {
                    dir = mon4.facing;
                } else if (mon4.flags == 3) {
                    dir = self4.getDirection(idx4);
                }
                if (mon4.mode < 6) {
                    hitNow = rectOverlaps(mon4.targetX - 8, mon4.targetY - 20,
                        mon4.targetX + 8, mon4.targetY,
                        mon4.posX + mon4.frameRects[dir].left, mon4.posY + mon4.frameRects[dir].top,
                        mon4.posX + mon4.frameRects[dir].width, mon4.posY + mon4.frameRects[dir].height);
                    if (hitNow) {
                        if (mon4.moveKind == 1) {
                            mon4.recoverTimer = 1;
                        } else if (mon4.moveKind == 0) {
                            mon4.stunTimer = GameMode.nextPhase * 3;
                            mon4.flags |= 16;
                        }
                        GameObject mon7 = self4.monsters[idx4];
                        mon7.anim.looping = false;
                        mon7.wake = false;
                        mon7.pendingCode = 6 + (dir >> 1) * 2;
                    }
                }
            }
            switch (mon4.attackMode) {
                // Ground walker. dx is the animation's horizontal step, and prevX is a probe point
                // ahead in the facing direction by frameRects[0]'s right edge minus 2. Each
                // boundary below trims dx and queues a turn: posX 300, dx 5 and maxX 302 give dx =
                // 302-300-2 = 0.
                case 0: {
                    AnimState moveAnim = mon4.anim;
                    int dx = moveAnim.kind;
                    mon4.prevX = mon4.posX + (mon4.frameRects[0].width - 2) * dirSign[mon4.facing];
                    mon4.prevY = mon4.posY;
                    if (dx > 0) {
                        if (mon4.posX + dx > maxX) {
                            dx = maxX - mon4.posX - 2;
                            self4.setPendingAction(idx4, 2, false);
                        }
                    } else if (dx < 0 && mon4.posX + dx < minX) {
                        dx = minX - mon4.posX + 2;
                        self4.setPendingAction(idx4, 2, false);
                    }
                    // Wall test on the tile the step enters, at the row of the pixel above the
                    // feet. shift picks the upper (0) or lower (1) half of that tile, and the mask
                    // asks for bits 128 and 64 plus the left-half bit 8 or 2 when moving right. A
                    // match stops the monster 2 pixels before the tile's left edge: posX 94 with
                    // dx 4 gives 96-94-2 = 0.
                    if (dx > 0) {
                        int tile = NumUtil.unsignedByte(GameMap.instance.tileLayers[GameMap.instance.layerCount]
                            [GameMap.instance.columns * (mon4.posY - 1 >> 4) + (mon4.posX + dx >> 4)]);
                        int shift = (mon4.posY - 1 >> 3) & 1;
                        int mask = (8 >> (shift << 1)) | 192;
                        if ((tile & mask) == mask) {
                            dx = (mon4.posX + dx >> 4 << 4) - mon4.posX - 2;
                            self4.setPendingAction(idx4, 2, false);
                        }
                    } else if (dx < 0) {
                        // Moving left checks the right-half bits 4 or 1 and stops 2 pixels past
                        // the tile's right edge: posX 98 with dx -4 enters column 5 and gives
                        // 96-98+2 = 0.
                        int tile = NumUtil.unsignedByte(GameMap.instance.tileLayers[GameMap.instance.layerCount]
                            [GameMap.instance.columns * (mon4.posY - 1 >> 4) + (mon4.posX + dx >> 4)]);
                        int shift = (mon4.posY - 1 >> 3) & 1;
                        int mask = (4 >> (shift << 1)) | 192;
                        if ((tile & mask) == mask) {
                            dx = ((mon4.posX + dx >> 4) + 1 << 4) - mon4.posX + 2;
                            self4.setPendingAction(idx4, 2, false);
                        }
                    }
                    // Idle walkers drop from chasing to patrol and, when already inside their
                    // platform span, stop 2 pixels inside either limit and turn. Active or
                    // in-range walkers may start a special move, switch from patrol to chasing,
                    // and turn when the target lies more than 4 pixels behind the probe point.
                    if (mon4.actionState == 0) {
                        if (mon4.mode == 4) {
                            self4.setPendingAction(idx4, 2, true);
                        }
                        if (mon4.posX >= mon4.leftLimit && mon4.posX <= mon4.rightLimit) {
                            if (mon4.posX + dx <= mon4.leftLimit) {
                                dx = mon4.leftLimit - mon4.posX + 2;
                                self4.setPendingAction(idx4, 2, false);
                            } else if (mon4.posX + dx >= mon4.rightLimit) {
                                dx = mon4.rightLimit - mon4.posX - 2;
                                self4.setPendingAction(idx4, 2, false);
                            }
                        }
                    } else if (mon4.inRange || mon4.actionState == 1) {
                        if (mon4.actionState == 1) {
                            // Special moves fire when cooldown is a multiple of 32 (including 0)
                            // and mode is at most 6. Kind 1 starts mode 44 when the target is more
                            // than 30 pixels higher; kind 2 starts mode 50 when the tile below the
                            // feet is at most 192 and the target is more than 30 lower; kind 3
                            // does either, preferring 44; kind 4 starts the relocation mode 34
                            // once, when hp falls below half.
                            switch (mon4.attackKind) {
                                case 1:
                                    if ((mon4.cooldown & 31) <= 0 && mon4.mode <= 6 && mon4.posY - 30 > mon4.targetY) {
                                        self4.setPendingAction(idx4, 44, false);
                                    }
                                    break;
                                case 2: {
                                    int tile = NumUtil.unsignedByte(
                                        GameMap.instance.tileLayers[GameMap.instance.layerCount]
                                            [(mon4.posY + 8 >> 4) * GameMap.instance.columns + (mon4.posX >> 4)]);
                                    if (tile <= 192 && mon4.posY + 30 < mon4.targetY
                                        && ((mon4.cooldown & 31) <= 0 && mon4.mode <= 6)) {
                                        self4.setPendingAction(idx4, 50, false);
                                    }
                                    break;
                                }
                                case 3:
                                    if ((mon4.cooldown & 31) <= 0 && mon4.mode <= 6) {
                                        if (mon4.posY - 30 > mon4.targetY) {
                                            self4.setPendingAction(idx4, 44, false);
                                            break;
                                        }
                                        if (mon4.posY + 30 < mon4.targetY && NumUtil.unsignedByte(
                                            GameMap.instance.tileLayers[GameMap.instance.layerCount]
                                                [(mon4.posY + 8 >> 4) * GameMap.instance.columns + (mon4.posX >> 4)])
                                            <= 192) {
                                            self4.setPendingAction(idx4, 50, false);
                                        }
                                    }
                                    break;
                                case 4:
                                    if (mon4.canTeleport && ((mon4.cooldown & 31) <= 0 && mon4.mode <= 6)
                                        && mon4.hp < mon4.maxHp >> 1) {
                                        mon4.canTeleport = false;
                                        self4.setPendingAction(idx4, 34, false);
                                    }
                                    break;
                            }
                        }
                        if (mon4.mode == 2) {
                            self4.setPendingAction(idx4, 4, true);
                        }
                        if (mon4.targetX - 4 > mon4.prevX + dx && mon4.facing == 1) {
                            self4.setPendingAction(idx4, 2, false);
                        } else if (mon4.targetX + 4 < mon4.prevX + dx && mon4.facing == 0) {
                            self4.setPendingAction(idx4, 2, false);
                        }
                    }
                    // Leaving the span between the limits switches to falling, and computeGroundY
                    // then adds the fall or landing offset after the animation's vertical step.
                    mon4.posX = mon4.posX + dx;
                    if (mon4.leftLimit > mon4.posX || mon4.rightLimit < mon4.posX) {
                        mon4.groundCheck = 0;
                    }
                    if (mon4.groundCheck == 0) {
                        mon4.posY = mon4.posY + moveAnim.count;
                        mon4.posY = mon4.posY + self4.computeGroundY(idx4, mon4.posX, mon4.posY, 0);
                        break;
                    }
                    // On ground, the vertical step is capped at floorY except during mode 52,
                    // which can go below it. A tile value above 192 at the feet then snaps posY to
                    // that tile's top plus groundOffset, so posY 100 snaps to 96 plus the offset.
                    mon4.posY = mon4.posY + moveAnim.count;
                    if (mon4.posY > mon4.floorY && mon4.mode != 52) {
                        mon4.posY = mon4.floorY;
                    }
                    int tile = NumUtil.unsignedByte(GameMap.instance.tileLayers[GameMap.instance.layerCount]
                        [(mon4.posY >> 4) * GameMap.instance.columns + (mon4.posX >> 4)]);
                    if (tile > 192) {
                        mon4.posY = (mon4.posY >> 4 << 4) + GameMap.instance.groundOffset;
                    }
                    break;
                }
                // Free mover that patrols its platform. Outside modes 2 to 4, it follows the
                // animation's own step, clamped to the map. In modes 2 to 4 it walks toward
                // checkX, checkY: when patrolling and the point is reached, the limit behind it
                // becomes the next waypoint and a turn is queued; when chasing, the check point is
                // the target, held inside moveBounds unless actionState is 1.
                case 1: {
                    AnimState moveAnim = mon4.anim;
                    int facing = mon4.facing;
                    mon4.prevX = mon4.posX;
                    mon4.prevY = mon4.posY;
                    if (mon4.mode < 2 || mon4.mode > 4) {
                        mon4.posX = mon4.posX + moveAnim.kind;
                        mon4.posY = mon4.posY + moveAnim.count;
                        if (mon4.posX < 0) {
                            mon4.posX = 0;
                        }
                        if (mon4.posY < 0) {
                            mon4.posY = 0;
                        }
                        if (mon4.posX > GameMap.instance.pixelWidth - 1) {
                            mon4.posX = GameMap.instance.pixelWidth - 1;
                        }
                        if (mon4.posY > GameMap.instance.pixelHeight - 1) {
                            mon4.posY = GameMap.instance.pixelHeight - 1;
                        }
                    } else {
                        if (!mon4.inRange && mon4.actionState != 1) {
                            if (mon4.checkX == mon4.posX && mon4.checkY == mon4.posY) {
                                if (mon4.facing == 0) {
                                    mon4.waypointX = mon4.leftLimit;
                                } else {
                                    mon4.waypointX = mon4.rightLimit;
                                }
                                mon4.waypointY = mon4.floorY;
                                self4.setPendingAction(idx4, 2, false);
                            }
                            mon4.checkX = mon4.waypointX;
                            mon4.checkY = mon4.waypointY;
                        } else {
                            mon4.prevX = mon4.prevX + (mon4.frameRects[0].width - 2) * dirSign[mon4.facing];
                            mon4.checkX = mon4.targetX;
                            mon4.checkY = mon4.targetY;
                            if (mon4.actionState == 0) {
                                if (mon4.checkX < mon4.moveBounds.left) {
                                    mon4.checkX = mon4.moveBounds.left;
                                } else if (mon4.checkX > mon4.moveBounds.width) {
                                    mon4.checkX = mon4.moveBounds.width;
                                }
                                if (mon4.checkY < mon4.moveBounds.top) {
                                    mon4.checkY = mon4.moveBounds.top;
                                } else if (mon4.checkY > mon4.moveBounds.height) {
                                    mon4.checkY = mon4.moveBounds.height;
                                }
                            }
                        }
                        // Speed is 3 >> speedShift. While patrolling, the step is capped by the
                        // remaining distance, so a gap of 2 is closed exactly without overshoot.
                        // While chasing, a monster still facing away keeps moving the way it faces
                        // at full speed until the turn it queues takes effect.
                        int speed = 3 >> mon4.speedShift;
                        if (mon4.checkX > mon4.prevX) {
                            facing = 0;
                            int diff;
                            if (mon4.inRange || mon4.actionState == 1) {
                                if (mon4.facing == 1) {
                                    speed = -speed;
                                }
                                mon4.posX = mon4.posX + speed;
                            } else if ((diff = mon4.checkX - mon4.prevX) < speed) {
                                mon4.posX = mon4.posX + diff;
                            } else {
                                mon4.posX = mon4.posX + speed;
                            }
                        } else if (mon4.checkX < mon4.prevX) {
                            facing = 1;
                            int diff;
                            if (mon4.inRange || mon4.actionState == 1) {
                                if (mon4.facing == 0) {
                                    speed = -speed;
                                }
                                mon4.posX = mon4.posX - speed;
                            } else if ((diff = mon4.prevX - mon4.checkX) < speed) {
                                mon4.posX = mon4.posX - diff;
                            } else {
                                mon4.posX = mon4.posX - speed;
                            }
                        }
                        speed = 3 >> mon4.speedShift;
                        int diff;
                        if (mon4.checkY > mon4.prevY) {
                            if ((diff = mon4.checkY - mon4.prevY) < speed) {
                                mon4.posY = mon4.posY + diff;
                            } else {
                                mon4.posY = mon4.posY + speed;
                            }
                        } else if (mon4.checkY < mon4.prevY) {
                            if ((diff = mon4.prevY - mon4.checkY) < speed) {
                                mon4.posY = mon4.posY - diff;
                            } else {
                                mon4.posY = mon4.posY - speed;
                            }
                        }
                        if (mon4.posX < 0) {
                            mon4.posX = 0;
                        }
                        if (mon4.posY < 0) {
                            mon4.posY = 0;
                        }
                        if (mon4.posX > GameMap.instance.pixelWidth - 1) {
                            mon4.posX = GameMap.instance.pixelWidth - 1;
                        }
                        if (mon4.posY > GameMap.instance.pixelHeight - 1) {
                            mon4.posY = GameMap.instance.pixelHeight - 1;
                        }
                        // A change of direction replays the current walk mode with a turn; chasing
                        // switches mode 2 to 4, and patrolling switches 4 back to 2, both keeping
                        // facing.
                        if (facing != mon4.facing) {
                            if (mon4.mode == 2 || mon4.mode == 4) {
                                self4.setPendingAction(idx4, mon4.mode, false);
                            }
                        }
                        if (mon4.inRange || mon4.actionState == 1) {
                            if (mon4.mode == 2) {
                                self4.setPendingAction(idx4, 4, true);
                            }
                        } else if (mon4.mode == 4) {
                            self4.setPendingAction(idx4, 2, true);
                        }
                    }
                    break;
                }
                // Free mover with random patrol: reaching the check point picks a new random
                // waypoint inside moveBounds and queues a turn. While chasing, the speed pulses
                // with phase = tickCount & 7 as 1 << ((7-phase) >> 1), giving 8, 8, 4, 4, 2, 2, 1,
                // 1 before speedShift; patrolling moves at 3 >> speedShift.
                case 2: {
                    int phase = GameMode.tickCount & 7;
                    AnimState moveAnim = mon4.anim;
                    int facing = mon4.facing;
                    mon4.prevX = mon4.posX;
                    mon4.prevY = mon4.posY;
                    if (mon4.mode >= 2 && mon4.mode <= 4) {
                        if (!mon4.inRange && mon4.actionState != 1) {
                            if (mon4.checkX == mon4.posX && mon4.checkY == mon4.posY) {
                                mon4.waypointX = SkinRenderer.instance.nextRandom(mon4.moveBounds.left, mon4.moveBounds.width);
                                mon4.waypointY = SkinRenderer.instance.nextRandom(mon4.moveBounds.top, mon4.moveBounds.height);
                                self4.setPendingAction(idx4, 2, false);
                            }
                            mon4.checkX = mon4.waypointX;
                            mon4.checkY = mon4.waypointY;
                        } else {
                            mon4.prevX = mon4.prevX + (mon4.frameRects[0].width - 2) * dirSign[mon4.facing];
                            mon4.checkX = mon4.targetX;
                            mon4.checkY = mon4.targetY;
                            if (mon4.actionState == 0) {
                                if (mon4.checkX < mon4.moveBounds.left) {
                                    mon4.checkX = mon4.moveBounds.left;
                                } else if (mon4.checkX > mon4.moveBounds.width) {
                                    mon4.checkX = mon4.moveBounds.width;
                                }
                                if (mon4.checkY < mon4.moveBounds.top) {
                                    mon4.checkY = mon4.moveBounds.top;
                                } else if (mon4.checkY > mon4.moveBounds.height) {
                                    mon4.checkY = mon4.moveBounds.height;
                                }
                            }
                        }
                        int speed;
                        if (!mon4.inRange && mon4.actionState != 1) {
                            speed = 3 >> mon4.speedShift;
                        } else {
                            speed = 1 << (7 - phase >> 1) >> mon4.speedShift;
                        }
                        int diff;
                        if (mon4.checkX > mon4.prevX) {
                            facing = 0;
                            if (mon4.inRange || mon4.actionState == 1) {
                                if (mon4.facing == 1) {
                                    speed = -speed;
                                }
                                mon4.posX = mon4.posX + speed;
                            } else if ((diff = mon4.checkX - mon4.prevX) < speed) {
                                mon4.posX = mon4.posX + diff;
                            } else {
                                mon4.posX = mon4.posX + speed;
                            }
                        } else if (mon4.checkX < mon4.prevX) {
                            facing = 1;
                            if (mon4.inRange || mon4.actionState == 1) {
                                if (mon4.facing == 0) {
                                    speed = -speed;
                                }
                                mon4.posX = mon4.posX - speed;
                            } else if ((diff = mon4.prevX - mon4.checkX) < speed) {
                                mon4.posX = mon4.posX - diff;
                            } else {
                                mon4.posX = mon4.posX - speed;
                            }
                        }
                        if (!mon4.inRange && mon4.actionState != 1) {
                            speed = 3 >> mon4.speedShift;
                        } else {
                            speed = 1 << (7 - phase >> 1) >> mon4.speedShift;
                        }
                        if (mon4.checkY > mon4.prevY) {
                            if ((diff = mon4.checkY - mon4.prevY) < speed) {
                                mon4.posY = mon4.posY + diff;
                            } else {
                                mon4.posY = mon4.posY + speed;
                            }
                        } else if (mon4.checkY < mon4.prevY) {
                            if ((diff = mon4.prevY - mon4.checkY) < speed) {
                                mon4.posY = mon4.posY - diff;
                            } else {
                                mon4.posY = mon4.posY - speed;
                            }
                        }
                        if (mon4.posX < 0) {
                            mon4.posX = 0;
                        }
                        if (mon4.posY < 0) {
                            mon4.posY = 0;
                        }
                        if (mon4.posX > GameMap.instance.pixelWidth - 1) {
                            mon4.posX = GameMap.instance.pixelWidth - 1;
                        }
                        if (mon4.posY > GameMap.instance.pixelHeight - 1) {
                            mon4.posY = GameMap.instance.pixelHeight - 1;
                        }
                        if (facing != mon4.facing) {
                            if (mon4.mode == 2 || mon4.mode == 4) {
                                self4.setPendingAction(idx4, mon4.mode, false);
                            }
                        }
                        if (mon4.inRange || mon4.actionState == 1) {
                            if (mon4.mode == 2) {
                                self4.setPendingAction(idx4, 4, true);
                            }
                        } else if (mon4.mode == 4) {
                            self4.setPendingAction(idx4, 2, true);
                        }
                    } else {
                        mon4.posX = mon4.posX + moveAnim.kind;
                        mon4.posY = mon4.posY + moveAnim.count;
                        if (mon4.posX < 0) {
                            mon4.posX = 0;
                        }
                        if (mon4.posY < 0) {
                            mon4.posY = 0;
                        }
                        if (mon4.posX > GameMap.instance.pixelWidth - 1) {
                            mon4.posX = GameMap.instance.pixelWidth - 1;
                        }
                        if (mon4.posY > GameMap.instance.pixelHeight - 1) {
                            mon4.posY = GameMap.instance.pixelHeight - 1;
                        }
                    }
                    break;
                }
                // Hovering mover: horizontal movement follows attackMode 1, but the patrol turn
                // only checks x. Vertically it bobs instead of seeking checkY: step 2 >>
                // speedShift moves it up while vertDir is 3 until vertTimer exceeds 32, then down
                // until vertTimer drops below 0; from vertTimer 0 with step 2, that is 17 ticks up
                // and then 18 down.
                case 3: {
                    AnimState moveAnim = mon4.anim;
                    int step = 3 >> mon4.speedShift;
                    int facing = mon4.facing;
                    mon4.prevX = mon4.posX;
                    mon4.prevY = mon4.posY;
                    if (mon4.mode < 2 || mon4.mode > 4) {
                        mon4.posX = mon4.posX + moveAnim.kind;
                        mon4.posY = mon4.posY + moveAnim.count;
                        if (mon4.posX < 0) {
                            mon4.posX = 0;
                        }
                        if (mon4.posY < 0) {
                            mon4.posY = 0;
                        }
                        if (mon4.posX > GameMap.instance.pixelWidth - 1) {
                            mon4.posX = GameMap.instance.pixelWidth - 1;
                        }
                        if (mon4.posY > GameMap.instance.pixelHeight - 1) {
                            mon4.posY = GameMap.instance.pixelHeight - 1;
                        }
                    } else {
                        if (!mon4.inRange && mon4.actionState != 1) {
                            if (mon4.checkX == mon4.posX) {
                                if (mon4.facing == 0) {
                                    mon4.waypointX = mon4.leftLimit;
                                } else {
                                    mon4.waypointX = mon4.rightLimit;
                                }
                                mon4.waypointY = mon4.floorY;
                                self4.setPendingAction(idx4, 2, false);
                            }
                            mon4.checkX = mon4.waypointX;
                            mon4.checkY = mon4.waypointY;
                        } else {
                            mon4.prevX = mon4.prevX + (mon4.frameRects[0].width - 2) * dirSign[mon4.facing];
                            mon4.checkX = mon4.targetX;
                            mon4.checkY = mon4.targetY;
                            if (mon4.actionState == 0) {
                                if (mon4.checkX < mon4.moveBounds.left) {
                                    mon4.checkX = mon4.moveBounds.left;
                                } else if (mon4.checkX > mon4.moveBounds.width) {
                                    mon4.checkX = mon4.moveBounds.width;
                                }
                                if (mon4.checkY < mon4.moveBounds.top) {
                                    mon4.checkY = mon4.moveBounds.top;
                                } else if (mon4.checkY > mon4.moveBounds.height) {
                                    mon4.checkY = mon4.moveBounds.height;
                                }
                            }
                        }
                        int diff;
                        if (mon4.checkX > mon4.prevX) {
                            facing = 0;
                            if (mon4.inRange || mon4.actionState == 1) {
                                if (mon4.facing == 1) {
                                    step = -step;
                                }
                                mon4.posX = mon4.posX + step;
                            } else if ((diff = mon4.checkX - mon4.prevX) < step) {
                                mon4.posX = mon4.posX + diff;
                            } else {
                                mon4.posX = mon4.posX + step;
                            }
                        } else if (mon4.checkX < mon4.prevX) {
                            facing = 1;
                            if (mon4.inRange || mon4.actionState == 1) {
                                if (mon4.facing == 0) {
                                    step = -step;
                                }
                                mon4.posX = mon4.posX - step;
                            } else if ((diff = mon4.prevX - mon4.checkX) < step) {
                                mon4.posX = mon4.posX - diff;
                            } else {
                                mon4.posX = mon4.posX - step;
                            }
                        }
                        step = 2 >> mon4.speedShift;
                        switch (mon4.vertDir) {
                            case 2:
                                mon4.posY = mon4.posY + step;
                                mon4.vertTimer = mon4.vertTimer - step;
                                if (mon4.vertTimer < 0) {
                                    mon4.vertDir = 3;
                                }
                                break;
                            case 3:
                                mon4.posY = mon4.posY - step;
                                mon4.vertTimer = mon4.vertTimer + step;
                                if (mon4.vertTimer > 32) {
                                    mon4.vertDir = 2;
                                }
                        }
                        if (mon4.posX < 0) {
                            mon4.posX = 0;
                        }
                        if (mon4.posY < 0) {
                            mon4.posY = 0;
                        }
                        if (mon4.posX > GameMap.instance.pixelWidth - 1) {
                            mon4.posX = GameMap.instance.pixelWidth - 1;
                        }
                        if (mon4.posY > GameMap.instance.pixelHeight - 1) {
                            mon4.posY = GameMap.instance.pixelHeight - 1;
                        }
                        if (facing != mon4.facing) {
                            if (mon4.mode == 2 || mon4.mode == 4) {
                                self4.setPendingAction(idx4, mon4.mode, false);
                            }
                        }
                        if (mon4.inRange || mon4.actionState == 1) {
                            if (mon4.mode == 2) {
                                self4.setPendingAction(idx4, 4, true);
                            }
                        } else if (mon4.mode == 4) {
                            self4.setPendingAction(idx4, 2, true);
                        }
                    }
                    break;
                }
            }
            // Body contact in modes below 10 overlaps the engine bounds with the body box, from
            // its left edge to half its width and from its top to the feet, and reports
            // receiveAttack with 1; an attack box in the current frame reports 0. Both may fire in
            // the same tick.
            boolean hitPlayer;
            if (mon4.mode < 10) {
                hitPlayer = rectOverlaps(GameEngine.instance.bounds.left, GameEngine.instance.bounds.top,
                    GameEngine.instance.bounds.left + GameEngine.instance.bounds.width,
                    GameEngine.instance.bounds.top + GameEngine.instance.bounds.height,
                    mon4.posX + mon4.frameRect.left, mon4.posY + mon4.frameRect.top,
                    mon4.posX + (mon4.frameRect.width >> 1), mon4.posY);
                if (hitPlayer) {
                    GameEngine.instance.receiveAttack(idx4, 1);
                }
            }
            if (mon4.frameCountB > 0) {
                boolean hitAttack = rectOverlaps(GameEngine.instance.bounds.left, GameEngine.instance.bounds.top,
                    GameEngine.instance.bounds.left + GameEngine.instance.bounds.width,
                    GameEngine.instance.bounds.top + GameEngine.instance.bounds.height,
                    mon4.posX + mon4.attackBox.left, mon4.posY + mon4.attackBox.top,
                    mon4.posX + mon4.attackBox.width, mon4.posY + mon4.attackBox.height);
                if (hitAttack) {
                    GameEngine.instance.receiveAttack(idx4, 0);
                }
            }
            // Falling below or moving right of the map marks the monster dead. Removal fires a
            // stored script once, handing its id to StateScript and setting PlayMode.pendingMode
            // to 2.
            if (mon.posY > GameMap.instance.pixelHeight - 1) {
                mon.alive = false;
            }
            if (mon.posX > GameMap.instance.pixelWidth - 1) {
                mon.alive = false;
            }
            if (!mon.alive) {
                if (mon.nextScript > 0) {
                    PlayMode.pendingMode = 2;
                    StateScript.scriptId = mon.nextScript;
                    mon.nextScript = 0;
                }
                aliveCount = GameEngine.removeAndSwap(i, aliveCount, monOrder);
                i = i - 1;
            }
        }
    }

    /**
     * Applies the current animation record and picks how the sprite is tinted. drawMode indexes
     * drawValues for drawImageMode: 0 uses each piece's own value, 1 the animation flags, and 2 a
     * code from codeTable. Status states cycle codes from animBase with tickCount & 3, while hit
     * modes 17 to 27 read a value and colour-index pair per frame from damageOffset while frame is
     * below animLimit, so frame 3 with damageOffset 40 reads entries 46 and 47. extraFlags is ORed
     * in last.
     */
    private void fetchAnimFrame(int idx) {
        int step = 0;
        int codeIndex = 0;
        GameObject mon = monsters[idx];
        AnimState anim = mon.anim;
        // step records the last stage reached, so a thrown exception prints where it happened and
        // the values involved; the exception is swallowed, and drawMode keeps whatever was set
        // before it.
        try {
            step = 1;
            MapRenderer.applyRecord(mon.tileData, mon.anim);
            mon.drawValues[1] = anim.flags;
            step = 2;
            if (mon.drawValues[1] == 0) {
                mon.drawMode = 0;
            } else {
                mon.drawMode = 1;
            }
            step = 3;
            if (mon.stateId > 0) {
                mon.drawMode = 2;
                mon.tintColor = colorTable[GameEngine.instance.codeTable[
                    mon.animBase + (GameMode.tickCount & 3) + 1]];
                mon.drawValues[2] =
                    GameEngine.instance.codeTable[mon.animBase + (GameMode.tickCount & 3)];
            }
            step = 4;
            if (mon.mode > 16 && mon.mode < 28 && mon.animLimit > anim.frame) {
                step = 5;
                mon.drawMode = 2;
                step = 6;
                codeIndex = mon.damageOffset + (anim.frame << 1) + 1;
                byte code = GameEngine.instance.codeTable[codeIndex];
                step = 7;
                mon.tintColor = colorTable[code];
                step = 8;
                mon.drawValues[2] = GameEngine.instance.codeTable[mon.damageOffset + (anim.frame << 1)];
            }
            step = 9;
            mon.drawMode |= mon.extraFlags;
        } catch (Exception ex) {
            System.out.println("--ERROR-- Monster.MonGetAniFrame() err_check_no : " + step);
            System.out.println("--ERROR-- Monster.MonGetAniFrame() monObject.m_demageAttri : " + mon.damageOffset);
            System.out.println("--ERROR-- Monster.MonGetAniFrame() aniObject.nAniStep : " + anim.frame);
            System.out.println("--ERROR-- Monster.MonGetAniFrame() temp_int : " + codeIndex);
            System.out.println("--ERROR-- Monster.MonGetAniFrame() monObject.m_conditionOffset : " + mon.animBase);
            System.out.println("--ERROR-- Monster.MonGetAniFrame() Assassin.r.ppDemageScreen.length : " + GameEngine.instance.codeTable.length);
            System.out.println("--ERROR-- Monster.MonGetAniFrame() nindex : " + idx);
            if (step == 3) {
                System.out.println("--ERROR-- Monster.MonGetAniFrame() Assassin.r.ppDemageScreen[monObject.m_conditionOffset + (State.nGameTimer&0x03) + 1] : "
                    + GameEngine.instance.codeTable[mon.animBase + (GameMode.tickCount & 3) + 1]);
            }
        }
    }

    /**
     * Spawns an effect at the monster's position from the monster's own sprite data; count keeps
     * the slot, so hits credit this monster and computeGroundY uses its fall state.
     */
    private void addEffect(int idx, int animId) {
        // With all 60 effects in use, the effect is dropped silently.
        if (effectCount >= effects.length) {
            return;
        }
        GameObject mon = monsters[idx];
        SpriteData effect = effects[effectOrder[effectCount]];
        effect.width = mon.posX;
        effect.height = mon.posY;
        effect.count = idx;
        effect.frames = mon.tileImages;
        effect.pixels = mon.tileData;
        MapRenderer.initAnimation(effect.pixels, effect.palette, animId, false);
        MapRenderer.applyRecord(effect.pixels, effect.palette);
        effectCount = effectCount + 1;
    }

    /**
     * Chooses which frameRects entry the contact test uses: facing (0 or 1) when the engine's
     * count is horizontally closer than the right edge of frameRects[2], otherwise 2+facing. With
     * that edge at 24, a distance of 20 gives facing and 30 gives 2+facing.
     */
    private int getDirection(int idx) {
        GameObject mon = monsters[idx];
        short reach = mon.frameRects[2].width;
        int dx;
        int dir;
        if (MathUtil.abs(dx = GameEngine.instance.count - mon.posX) < reach) {
            dir = mon.facing;
        } else {
            dir = 2 + mon.facing;
        }
        return dir;
    }

    /**
     * Advances every live effect. At the end of its animation, an effect is removed when
     * anim.level is not positive, and otherwise it restarts with animation level, chaining; before
     * the end, a positive level spawns another effect for the owner on each update. After the
     * effect moves by the animation's step, three box kinds are tested in order: two damaging
     * boxes (endY, endX) against the engine bounds, then a pickup box (startY).
     */
    final void updateEffects() {
        for (int i = 0; i < effectCount; i = i + 1) {
            SpriteData effect = effects[effectOrder[i]];
            AnimState anim = effect.palette;
            if (anim.frame == anim.frameCount) {
                if (anim.level <= 0) {
                    // GameEngine.anim holds the effect slot currently claimed for the pickup point
                    // and is reset to -1 whenever that effect goes away.
                    if (GameEngine.instance.anim == effectOrder[i]) {
                        GameEngine.instance.anim = -1;
                    }
                    effectCount = GameEngine.removeAndSwap(i, effectCount, effectOrder);
                    i = i - 1;
                    continue;
                }
                MapRenderer.initAnimation(effect.pixels, effect.palette, anim.level, false);
            } else if (anim.level > 0) {
                addEffect(effect.count, anim.level);
            }
            MapRenderer.applyRecord(effect.pixels, effect.palette);
            effect.width = effect.width + anim.kind;
            effect.height = effect.height + anim.count;
            anim.frame = anim.frame + 1;
            MapHeader frame = MapHeader.parseHeader(effect.pixels,
                RecordHeader.parse(effect.pixels, 0).top + anim.itemId * 20);
            boolean hit;
            // A damaging box that overlaps the engine bounds switches to the row animation when
            // one is set, reports receiveAttack with 0 for the owner, and skips the rest of this
            // effect's checks for the tick.
            if (frame.endY > 0) {
                effect.imageA = SkinRenderer.readRect(effect.pixels, frame.indexLength);
                hit = rectOverlaps(GameEngine.instance.bounds.left, GameEngine.instance.bounds.top,
                    GameEngine.instance.bounds.left + GameEngine.instance.bounds.width,
                    GameEngine.instance.bounds.top + GameEngine.instance.bounds.height,
                    effect.imageA.left + effect.width, effect.imageA.top + effect.height,
                    effect.imageA.width + effect.imageA.left + effect.width,
                    effect.imageA.height + effect.imageA.top + effect.height);
                if (hit) {
                    if (anim.row > 0) {
                        MapRenderer.initAnimation(effect.pixels, effect.palette, anim.row, false);
                    }
                    GameEngine.instance.receiveAttack(effect.count, 0);
                    continue;
                }
            }
            if (frame.endX > 0) {
                effect.imageA = SkinRenderer.readRect(effect.pixels, frame.indexOffset);
                hit = rectOverlaps(GameEngine.instance.bounds.left, GameEngine.instance.bounds.top,
                    GameEngine.instance.bounds.left + GameEngine.instance.bounds.width,
                    GameEngine.instance.bounds.top + GameEngine.instance.bounds.height,
                    effect.imageA.left + effect.width, effect.imageA.top + effect.height,
                    effect.imageA.width + effect.imageA.left + effect.width,
                    effect.imageA.height + effect.imageA.top + effect.height);
                if (hit) {
                    if (anim.row > 0) {
                        MapRenderer.initAnimation(effect.pixels, effect.palette, anim.row, false);
                    }
                    GameEngine.instance.receiveAttack(effect.count, 0);
                    continue;
                }
            }
            // Pickup box: the effect first falls onto ground through computeGroundY, using its
            // owner's fall state. When animState2 is set, the first effect to get here claims
            // GameEngine.anim, and a box containing homeX, homeY is tested; the engine bounds are
            // then tested the same way. A hit applies the owner's cursor and removes the effect if
            // canApplyAction allows it, and otherwise shows text 464 with startScrollIn.
            if (frame.startY > 0) {
                effect.imageB = SkinRenderer.readRect(effect.pixels, frame.dataLength);
                effect.height = effect.height + computeGroundY(effect.count, effect.width, effect.height, 0);
                if (GameEngine.instance.animState2 != null) {
                    if (GameEngine.instance.anim == -1) {
                        GameEngine.instance.anim = effectOrder[i];
                    }
                    hit = hitsBox(
                        effect.imageB.left + effect.width, effect.imageB.top + effect.height,
                        effect.imageB.width + effect.imageB.left + effect.width,
                        effect.imageB.height + effect.imageB.top + effect.height,
                        GameEngine.instance.homeX, GameEngine.instance.homeY);
                    if (hit) {
                        if (GameEngine.instance.canApplyAction(monsters[effect.count].cursor)) {
                            if (GameEngine.instance.anim == effectOrder[i]) {
                                GameEngine.instance.anim = -1;
                            }
                            GameEngine.instance.applyAction(monsters[effect.count].cursor);
                            effectCount = GameEngine.removeAndSwap(i, effectCount, effectOrder);
                            i = i - 1;
                            continue;
                        }
                        GameEngine.instance.hintText = GameText.instance.getText(464);
                        GameEngine.instance.startScrollIn();
                    }
                }
                hit = rectOverlaps(GameEngine.instance.bounds.left, GameEngine.instance.bounds.top,
                    GameEngine.instance.bounds.left + GameEngine.instance.bounds.width,
                    GameEngine.instance.bounds.top + GameEngine.instance.bounds.height,
                    effect.imageB.left + effect.width, effect.imageB.top + effect.height,
                    effect.imageB.width + effect.imageB.left + effect.width,
                    effect.imageB.height + effect.imageB.top + effect.height);
                if (hit) {
                    if (!GameEngine.instance.canApplyAction(monsters[effect.count].cursor)) {
                        GameEngine.instance.hintText = GameText.instance.getText(464);
                        GameEngine.instance.startScrollIn();
                    } else {
                        if (GameEngine.instance.anim == effectOrder[i]) {
                            GameEngine.instance.anim = -1;
                        }
                        GameEngine.instance.applyAction(monsters[effect.count].cursor);
                        effectCount = GameEngine.removeAndSwap(i, effectCount, effectOrder);
                        i = i - 1;
                    }
                }
            }
        }
    }

    /**
     * Draws each live monster as a shadow and its sprite pieces. The shadow goes on the first
     * solid tile (value above 128) in the feet row or the row below, and only when that lies
     * within -1 to 15 pixels of posY; posY 100 uses row 6 and shadowY 96 plus groundOffset. A
     * monster whose row lies past the tile layer is not drawn, and neither is one whose feet tile
     * is not solid when the next row lies past the layer.
     */
    final void drawMonsters() {
        int i = 0;
        int checkStep = 0;
        GameObject mon = null;
        try {
            for (i = 0; i < aliveCount; i = i + 1) {
                checkStep = 1;
                mon = monsters[monOrder[i]];
                AnimState anim = mon.anim;
                int shadowY = 0;
                checkStep = 3;
                int row = (mon.posY - 1) / 16;
                int col = mon.posX / 16;
                checkStep = 4;
                if (GameMap.instance.tileLayers[GameMap.instance.layerCount].length > row * GameMap.instance.columns + col) {
                    if (NumUtil.unsignedByte(
                        GameMap.instance.tileLayers[GameMap.instance.layerCount]
                            [row * GameMap.instance.columns + col]) > 128) {
                        checkStep = 5;
                        shadowY = (row << 4) + GameMap.instance.groundOffset;
                    } else {
                        checkStep = 6;
                        if (GameMap.instance.tileLayers[GameMap.instance.layerCount].length
                            <= (row + 1) * GameMap.instance.columns + col) {
                            continue;
                        }
                        if (NumUtil.unsignedByte(
                            GameMap.instance.tileLayers[GameMap.instance.layerCount]
                                [(row + 1) * GameMap.instance.columns + col]) > 128) {
                            checkStep = 7;
                            shadowY = (row + 1 << 4) + GameMap.instance.groundOffset;
                        }
                    }
                    checkStep = 8;
                    if (shadowY - mon.posY < 16 && shadowY - mon.posY > -2) {
                        checkStep = 9;
                        MapRenderer.drawSprite(GameEngine.instance.tileData, GameEngine.instance.tileImages, 5,
                            mon.posX + GameEngine.instance.offsetX, shadowY + GameEngine.instance.offsetY, 4);
                    }
                    // Each of the frame's startX pieces is 8 bytes at dataOffset and names a
                    // module in the 8-byte module table at the header's left offset. The module's
                    // flag gives the image index and, through bit 0, the draw mode. drawValues[0]
                    // takes each piece's typeCode, which drawMode 0 then passes on.
                    checkStep = 10;
                    byte[] tiles = mon.tileData;
                    ImageEntry[] frames = mon.tileImages;
                    int frameIdx = anim.itemId;
                    int drawX = mon.posX + GameEngine.instance.offsetX;
                    int drawY = mon.posY + GameEngine.instance.offsetY;
                    int idx = monOrder[i];
                    GameObject mon2 = this.monsters[idx];
                    MapHeader frame = MapHeader.parseHeader(tiles, RecordHeader.parse(tiles, 0).top + frameIdx * 20);
                    for (int p = 0; p < frame.startX; p = p + 1) {
                        DataRecord piece = DataRecord.readRecord(tiles, frame.dataOffset + (p << 3));
                        int moduleId = piece.recordId;
                        RecordHeader3 module = RecordHeader3.parseRecord(tiles,
                            RecordHeader.parse(tiles, 0).left + (moduleId << 3));
                        mon2.drawValues[0] = piece.typeCode;
                        SkinRenderer.instance.drawImageMode(module.recordFlag & 1, SkinRenderer.instance.drawTarget,
                            module.recordType, module.recordSize, module.recordOffset, module.recordLength, frames[module.recordFlag].image,
                            piece.sx + drawX, piece.sy + drawY, mon2.drawValues[mon2.drawMode]);
                    }
                }
            }
        } catch (Exception ex) {
            // A failure prints the stage reached and ends drawing for the remaining monsters of
            // this frame.
            System.out.println("ERROR Monster.MonDraw() err_search : " + checkStep);
            System.out.println("ERROR Monster.MonDraw() i : " + i);
            System.out.println("ERROR Monster.MonDraw() nMonAliveCount : " + aliveCount);
            System.out.println("ERROR Monster.MonDraw() nMonBlank[i] : " + monOrder[i]);
            System.out.println("ERROR Monster.MonDraw() Map.r.nMapHeight : " + GameMap.instance.pixelHeight);
            System.out.println("ERROR Monster.MonDraw() monObject.m_posy : " + mon.posY);
            System.out.println("ERROR Monster.MonDraw() monObject.m_posx : " + mon.posX);
        }
    }

    /**
     * Draws live effects with the same piece and module layout as drawMonsters, using each
     * effect's own frames and its animation flags, with no shadow or tint.
     */
    final void drawEffects() {
        for (int i = 0; i < effectCount; i = i + 1) {
            SpriteData effect = effects[effectOrder[i]];
            AnimState anim = effect.palette;
            int x = effect.width;
            int y = effect.height;
            MapHeader frame = MapHeader.parseHeader(effect.pixels,
                RecordHeader.parse(effect.pixels, 0).top + anim.itemId * 20);
            for (int p = 0; p < frame.startX; p = p + 1) {
                DataRecord piece = DataRecord.readRecord(effect.pixels, frame.dataOffset + (p << 3));
                int moduleId = piece.recordId;
                RecordHeader3 module = RecordHeader3.parseRecord(effect.pixels,
                    RecordHeader.parse(effect.pixels, 0).left + (moduleId << 3));
                SkinRenderer.instance.drawImageMode(module.recordFlag & 1, SkinRenderer.instance.drawTarget,
                    module.recordType, module.recordSize, module.recordOffset, module.recordLength, effect.frames[module.recordFlag].image,
                    piece.sx + x + GameEngine.instance.offsetX,
                    piece.sy + y + GameEngine.instance.offsetY, anim.flags);
            }
        }
    }

    /**
     * Plays each damage label through the frame records of its style and removes it once the frame
     * counter equals the frame total. Each record moves the label by subtype, can start hitTimer
     * with major, and sets the digit spacing (minor), the dirtyFlag written while drawing (extraA,
     * reset to 1 after), and the draw mode (extraB).
     */
    final void drawDamageTexts() {
        for (int i = 0; i < textCount; i = i + 1) {
            LabelInfo label = damageTexts[textOrder[i]];
            if (label.right != label.bottom) {
                Packet record = Packet.parse(GameEngine.instance.tileData,
                    FileEntry.parse(GameEngine.instance.tileData,
                        RecordHeader.parse(GameEngine.instance.tileData, 0).right + (label.count << 3)).size
                        + (label.right << 3));
                label.top += record.subtype;
                if (hitTimer == 0 && record.major > 0) {
                    hitTimer = record.major;
                }
                label.right++;
                String text = label.label;
                int x = label.left + GameEngine.instance.offsetX;
                int y = label.top + GameEngine.instance.offsetY;
                int style = label.count;
                byte spacing = record.minor;
                byte scale = record.extraA;
                byte drawMode = record.extraB;
                int base = style * 10;
                int length = text.length();
                int parseInt = Integer.parseInt(text);
                SkinRenderer.instance.dirtyFlag = scale;
                // The number is centred on x: spacing 6 with three digits gives baseX = x - 9.
                int baseX = x - (spacing * length >> 1);
                int baseY = y;
                int zeroOffset;
                // A value of 0 shifts the glyph's source offset by 6.
                if (parseInt == 0) {
                    zeroOffset = 6;
                } else {
                    zeroOffset = 0;
                }
                // Digits are taken most significant first by dividing by a power of ten, so 305
                // gives 3, then 0, then 5. A style's glyph modules are numbered digit + style*10.
                for (int i10 = length; i10 > 0; i10 = i10 - 1) {
                    int place = 1;
                    for (int i12 = 1; i12 < i10; i12 = i12 + 1) {
                        place = place * 10;
                    }
                    int digit = parseInt / place;
                    parseInt = parseInt % place;
                    RecordHeader3 module = RecordHeader3.parseRecord(GameEngine.instance.tileData,
                        RecordHeader.parse(GameEngine.instance.tileData, 0).left + (digit + base << 3));
                    SkinRenderer.instance.drawImageMode(2, SkinRenderer.instance.drawTarget,
                        module.recordType, module.recordSize, module.recordOffset + zeroOffset, module.recordLength,
                        GameEngine.instance.tileImages[module.recordFlag].image,
                        baseX + spacing * (length - i10), baseY, drawMode);
                }
                SkinRenderer.instance.dirtyFlag = 1;
                continue;
            }
            // A finished label leaves the live prefix, and i steps back so position i is read
            // again.
            textCount = GameEngine.removeAndSwap(i, textCount, textOrder);
            i = i - 1;
        }
        if (hitTimer > 0) {
            hitTimer = hitTimer - 1;
        }
    }

    /**
     * idx is a position in monOrder, not a slot; the script id runs once when that monster is
     * removed in updateMonsters.
     */
    final void setPendingIndex(int idx, int value) {
        int monIdx = monOrder[idx];
        monsters[monIdx].nextScript = value;
    }

    /**
     * Draws the info panel filled by prepareInfoBar or prepareStatusBar, right-aligned 2 pixels
     * from the screen edge. index counts down by one per call after the check, so index n shows
     * the panel n+1 times; on map 4001 it is hidden. For a width of 48, the panel starts at screen
     * width minus 50, and the bar is 38 wide from x0+5.
     */
    final void drawInfoBar() {
        int width = infoBar.x1;
        int offset = 0;
        ImageEntry image = this.frameData;
        if (StateScript.mapId == 4001) {
            infoBar.index = -1;
        }
        if (infoBar.index < 0) {
            return;
        }
        infoBar.index--;
        int length = infoBar.name.length();
        // A level icon widens the panel by 12 and moves the text right by the same amount.
        if (infoBar.x2 > 24) {
            width = width + 12;
            offset += 12;
        }
        int x0 = SkinRenderer.instance.width - width - 2;
        int barX = x0 + 5;
        int barWidth = width - 10;
        SkinRenderer.instance.fillClippedRect(x0, 5, width, 30, 0, 4);
        SkinRenderer.instance.setColor(50, 50, 50);
        SkinRenderer.instance.fillClippedRectColored(SkinRenderer.instance.screen, x0, 5, width, 30);
        SkinRenderer.instance.setColor(232, 232, 232);
        SkinRenderer.instance.fillClippedRectColored(SkinRenderer.instance.screen, x0 + 1, 6, width - 2, 28);
        String text = GameEngine.getLocalizedString(infoBar.y1, 1);
        TextPager.instance.drawPagedText(SkinRenderer.instance.screen, text,
            text.length(), x0 + offset, 16, width - offset, 30, 0, 1);
        MapRenderer.drawSprite(GameEngine.instance.iconBytes, GameEngine.instance.iconImages, infoBar.x2, x0, 8, 0);
        // The badge is centred on the panel's top: a 28 by 11 box holding an icon cut from
        // frameData, then the number's digits 4 pixels apart, starting 17 pixels in; digit d comes
        // from x d*4 of the same image.
        int badgeX = x0 + (width - 28) / 2;
        SkinRenderer.instance.setColor(0, 0, 0);
        SkinRenderer.instance.fillClippedRect(SkinRenderer.instance.screen, badgeX, 2, 28, 11);
        SkinRenderer.instance.setColor(50, 50, 50);
        SkinRenderer.instance.fillClippedRect(SkinRenderer.instance.screen, badgeX + 1, 2, 26, 8);
        SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.drawTarget, 41, 0, 12, 11,
            this.frameData.image, badgeX + 3, 2, 0);
        badgeX = badgeX + 17;
        int parseInt = Integer.parseInt(infoBar.name);
        for (int i6 = length; i6 > 0; i6 = i6 - 1) {
            int place = 1;
            for (int i8 = 1; i8 < i6; i8 = i8 + 1) {
                place = place * 10;
            }
            int digit = parseInt / place;
            parseInt = parseInt % place;
            if (digit >= 0) {
                SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.drawTarget,
                    digit << 2, 0, 4, 6,
                    image.image, badgeX + 4 * (length - i6), 2, 0);
            }
        }
        // The health bar is a light frame and a black inner frame, with the fill of length y2
        // drawn four times, offset by a pixel each way in two shades of red.
        SkinRenderer.instance.drawFramedRect(barX, 30, barWidth, 8, SkinRenderer.packRgb(201, 201, 201));
        SkinRenderer.instance.drawFramedRect(barX + 1, 31, barWidth - 2, 6, SkinRenderer.packRgb(0, 0, 0));
        SkinRenderer.instance.setColor(201, 0, 0);
        SkinRenderer.instance.fillClippedRect(SkinRenderer.instance.screen, barX + 3, 32, infoBar.y2, 4);
        SkinRenderer.instance.fillClippedRect(SkinRenderer.instance.screen, barX + 2, 33, infoBar.y2, 4);
        SkinRenderer.instance.setColor(255, 0, 1);
        SkinRenderer.instance.fillClippedRect(SkinRenderer.instance.screen, barX + 2, 31, infoBar.y2, 4);
        SkinRenderer.instance.fillClippedRect(SkinRenderer.instance.screen, barX + 1, 32, infoBar.y2, 4);
    }
}
