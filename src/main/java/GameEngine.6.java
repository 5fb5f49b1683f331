public final class GameEngine {

    static GameEngine instance = new GameEngine();

    int count;                                      // X coordinate (pixels)
    int posY;                                       // Y coordinate (pixels)
    int facing;
    int attackPhase;
    private int bottomEdge;
    Rect bounds = new Rect();                       // hit box
    private int moveCounter;                        // vertical movement of the current frame
    private int speed;
    private int speedMultiplier;
    private int lastRow;                            // last tile row checked
    private int lastSubCol;                         // last sub-column checked
    private int animTimer;
    private boolean canMove;
    boolean dirty;
    private boolean slopeHit;
    private boolean edgeSeen;
    int frameIndex;
    int mode2;
    int[] stats = new int[13];
    int[] assBasic = new int[19];
    int[] stats2 = new int[78];
    /**
     * Row 0 gathers rolled gains and row 1 multiplied gains. Columns are stat groups 0, 2 and 3.
     */
    private int[][] accumulators = new int[2][3];
    private int[] bonusDelta = new int[15];
    int pendingCount;
    int lastAction;
    boolean busy;
    boolean active;
    boolean dirty2;
    byte[] animData;
    ImageEntry[] animFrames;
    int homeX;
    int homeY;
    int anim;
    Rect cameraOffset = new Rect();
    byte[] pairBuffer = new byte[2];
    private byte[][] tileData2 = new byte[2][];
    private ImageEntry[][] tileFrames = new ImageEntry[2][];
    int offsetX;                                    // render X offset
    int offsetY;                                    // render Y offset
    static long frameTime;
    CharData[] animDefs = new CharData[56];
    private byte[] saveBuffer;
    private SpriteHeader collider;
    private ActorSlot[] buffs = new ActorSlot[60];
    /**
     * The first buffCount entries name the live slots in buffs.
     */
    private int[] animOffsets = new int[60];
    private int buffCount;
    TableData frameTable;
    byte[] attrBuffer;
    private int effectCount3;                       // number of active effects
    private int[] effectIndex = new int[40];
    ActorData2[] effects3 = new ActorData2[40];
    long lastSaveTime;
    /**
     * Even facings move toward +X, odd ones toward -X.
     */
    private int[] signTable = {1, -1, 1, -1};       // direction sign by facing
    private Rect spawnOffset;

    final void updateSprites() {
        for (int i = 0; i < this.buffCount; i++) {
            ActorSlot buf0;
            AnimState event;
            if ((event = (buf0 = this.buffs[this.animOffsets[i]]).anim).active) {
                if (event.tick == event.frameCount) {
                    event.tick = 0;
                }
                MapRenderer.applyRecord(buf0.data, buf0.anim);
                RecordHeader rec0 = RecordHeader.parse(buf0.data, 0);
                MapHeader rec = MapHeader.parseHeader(buf0.data, rec0.top + event.frame * 20);
                buf0.hitBox = SkinRenderer.readRect(buf0.data, rec.indexOffset);

                // Expire when the slot has no steps left
                if (buf0.count == 0) {
                    // Stepping i back makes the entry moved into position i get its turn this
                    // frame.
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
                eventBox[0] = buf0.posX + buf0.hitBox.left + buf0.offsetX;
                eventBox[1] = buf0.posY + buf0.hitBox.top;
                eventBox[2] = eventBox[0] + buf0.hitBox.width + this.stats2[39];
                eventBox[3] = eventBox[1] + buf0.hitBox.height;

                // Collect the monsters hit, the nearest one first
                for (int j = 0; j < MonsterManager.instance.aliveCount; j++) {
                    GameObject mon = MonsterManager.instance.monsters[MonsterManager.instance.monOrder[j]];
                    // Bit n of flags marks monster n as already hit by this slot, so each monster
                    // is hit at most once per projectile.
                    if ((buf0.flags & 1 << MonsterManager.instance.monOrder[j]) <= 0L && mon.hp > 0) {
                        monBox[0] = mon.x + mon.box.left;
                        monBox[1] = mon.y + mon.box.top;
                        monBox[2] = monBox[0] + mon.box.width;
                        // The monster box ends at mon.y, so y is its bottom edge.
                        monBox[3] = mon.y;
                        if (MonsterManager.rectOverlaps(eventBox[0], eventBox[1], eventBox[2], eventBox[3], monBox[0], monBox[1], monBox[2], monBox[3])) {
                            // The collected indices keep the nearest monster, measured from the
                            // player's X, at index 0. The previous nearest moves to the end.
                            // Example: A at distance 30, then B at 10, gives B, A.
                            int dist = MathUtil.abs(this.count - mon.x);
                            if (minDist > dist) {
                                minDist = dist;
                                monabo[monCount] = monabo[0];
                                monabo[0] = MonsterManager.instance.monOrder[j];
                            } else {
                                monabo[monCount] = MonsterManager.instance.monOrder[j];
                            }
                            // hits is a budget in tens, and each hit beyond the last costs 10. The
                            // leftover units act as a chance for one final hit. Example: hits 25
                            // hits two monsters, and a third only when score2 % 10 is below 5.
                            if (buf0.hits <= 9) {
                                if (buf0.hits > GameMode.score2 % 10) {
                                    monCount++;
                                }
                                break;
                            }
                            buf0.hits -= 10;
                            monCount++;
                        }
                    }
                }

                // Touching the stage object cancels every hit of this frame and empties the
                // budget, so the slot expires below.
                if (StageRunner.loaded && StageRunner.instance.checkHit(eventBox[0], eventBox[1], eventBox[2], eventBox[3], buf0.kind)) {
                    buf0.hits = 0;
                    monCount = 0;
                }

                // Shift binds looser than +, so the byte offset is (pairBuffer[1] + 7) * 2.
                // Example: pairBuffer[1] 2 reads at byte 18.
                int damage = NumUtil.readShortLE(this.attrBuffer, this.pairBuffer[1] + 7 << 1);
                for (int j = 0; j < monCount; j++) {
                    buf0.flags |= (long) (1 << monabo[j]);
                    this.spawnEntry(1, 2 + buf0.tag, 1, monabo[j]);
                    this.spawnEntry(1, 8 + buf0.tag, 1, monabo[j]);
                    // tag >> 2 << 1 drops the low two bits and doubles, e.g. tag 5 gives 2.
                    this.performAction(1, monabo[j], 1, buf0.tag >> 2 << 1, -1, 4, damage);
                }

                // Expire when no hits remain
                if (buf0.hits < 10) {
                    this.buffCount = this.removeAndSwap(i, this.buffCount, this.animOffsets);
                    i--;
                    continue;
                }

                // spawnEntry sets count to 6, so a projectile moves six steps and expires on the
                // seventh update.
                buf0.count--;
                buf0.posX += buf0.stepX;
            } else {
                if (event.tick == event.frameCount) {
                    this.buffCount = this.removeAndSwap(i, this.buffCount, this.animOffsets);
                    i--;
                    continue;
                }

                MapRenderer.applyRecord(buf0.data, buf0.anim);
                RecordHeader rec0 = RecordHeader.parse(buf0.data, 0);
                MapHeader rec1;
                // A frame record with endX > 0 is an active frame. flags is rewritten every frame
                // here, so one-shot slots can hit the same monster on several active frames.
                if ((rec1 = MapHeader.parseHeader(buf0.data, rec0.top + event.frame * 20)).endX > 0) {
                    buf0.flags = rec1.endX;
                    buf0.hitBox = SkinRenderer.readRect(buf0.data, rec1.indexOffset);
                } else {
                    buf0.flags = 0L;
                }

                if (buf0.flags > 0L) {
                    int monCount = 0;
                    int[] monabo = new int[28];
                    int[] eventBox = new int[4];
                    int[] monBox = new int[4];
                    monabo[0] = -1;
                    int minDist = SkinRenderer.instance.width;
                    eventBox[0] = buf0.posX + buf0.hitBox.left + buf0.offsetX;
                    eventBox[1] = buf0.posY + buf0.hitBox.top;
                    eventBox[2] = eventBox[0] + buf0.hitBox.width + (instance.stats2[39] >> 1);
                    eventBox[3] = eventBox[1] + buf0.hitBox.height;

                    for (int j = 0; j < MonsterManager.instance.aliveCount; j++) {
                        GameObject mon;
                        if ((mon = MonsterManager.instance.monsters[MonsterManager.instance.monOrder[j]]).hp > 0) {
                            monBox[0] = mon.x + mon.box.left;
                            monBox[1] = mon.y + mon.box.top;
                            monBox[2] = monBox[0] + mon.box.width;
                            monBox[3] = mon.y;
                            if (MonsterManager.rectOverlaps(eventBox[0], eventBox[1], eventBox[2], eventBox[3], monBox[0], monBox[1], monBox[2], monBox[3])) {
                                int dist = MathUtil.abs(this.count - mon.x);
                                if (minDist > dist) {
                                    minDist = dist;
                                    monabo[monCount] = monabo[0];
                                    monabo[0] = MonsterManager.instance.monOrder[j];
                                } else {
                                    monabo[monCount] = MonsterManager.instance.monOrder[j];
                                }
                                if (buf0.hits <= 9) {
                                    if (buf0.hits > GameMode.score2 % 10) {
                                        monCount++;
                                    }
                                    break;
                                }
                                buf0.hits -= 10;
                                monCount++;
                            }
                        }
                    }

                    int mapDist = NumUtil.readShortLE(this.attrBuffer, this.pairBuffer[0] << 1);
                    for (int j = 0; j < monCount; j++) {
                        this.spawnEntry(0, 6 + buf0.tag, 1, monabo[j]);
                        this.performAction(1, monabo[j], 0, (buf0.tag >> 2 << 1) + 2, -1, 4, mapDist);
                    }

                    // Unlike the moving branch, a stage hit here does not cancel the monster hits.
                    if (StageRunner.loaded) {
                        StageRunner.instance.checkHit(eventBox[0], eventBox[1], eventBox[2], eventBox[3], buf0.kind);
                    }
                }

                buf0.posX += event.deltaX;
                buf0.posY += event.deltaY;
            }
            event.tick++;
        }
    }

    final void drawSprites() {
        for (int i = 0; i < this.buffCount; i++) {
            ActorSlot buf0;
            AnimState event;
            if ((event = (buf0 = this.buffs[this.animOffsets[i]]).anim).active) {
                // Looping slots first draw frame 200 + frame from animData beneath their own
                // frame.
                this.drawFrame(this.animData, this.animFrames, 200 + event.frame, buf0.posX + this.offsetX, buf0.posY + this.offsetY);
            }
            this.drawFrame(buf0.data, buf0.frames, event.frame, buf0.posX + this.offsetX, buf0.posY + this.offsetY);
        }
    }

    // local == 0: the slot starts at the player; otherwise it starts at monster[index]
    private void spawnEntry(int kind, int frameBase, int local, int index) {
        // buffCount must stay below 60, since the next free slot is animOffsets[buffCount].
        ActorSlot buf;
        (buf = this.buffs[this.animOffsets[this.buffCount]]).data = this.tileData2[kind];
        buf.frames = this.tileFrames[kind];
        buf.kind = (byte) kind;
        if (local == 0) {
            if (kind == 1) {
                buf.posX = this.count + this.spawnOffset.left;
                buf.posY = this.posY + this.spawnOffset.top;
                buf.count = 6;
                buf.hits = 10 + this.stats2[35];
                // Example: stats2[38] 3 with an odd facing gives -10 pixels per step.
                buf.stepX = (7 + this.stats2[38]) * this.signTable[this.facing];
                buf.flags = 0L;
                buf.tag = (byte) index;
                buf.offsetX = (short) (this.stats2[38] * this.signTable[this.facing]);
                int dir = this.facing;
                MapRenderer.initAnimation(buf.data, buf.anim, dir, true);
            } else {
                int frame = frameBase + this.facing;
                buf.posX = this.count;
                buf.posY = this.posY;
                buf.hits = 10 + this.stats2[36];
                buf.tag = (byte) index;
                buf.offsetX = (short) ((this.stats2[39] >> 1) * this.signTable[this.facing]);
                MapRenderer.initAnimation(buf.data, buf.anim, frame, false);
            }

            // Forces a budget of 13 full hits.
            if (this.collider.flags > 0) {
                buf.hits = 130;
            }
        } else {
            GameObject mon = MonsterManager.instance.monsters[index];
            int frame = frameBase + this.facing;
            buf.posX = mon.x;
            // Monster-bound slots start at the monster's mid-height. hits and tag are left as they
            // were.
            buf.posY = mon.y - (mon.box.height >> 1);
            MapRenderer.initAnimation(buf.data, buf.anim, frame, false);
        }
        this.buffCount++;
    }

    // Moves the X position by the scroll amount (0 = right, 1 = left), stopping at wall tiles
    final int scrollHorizontal(int dir) {
        int y = this.posY;
        int scrollDist = GameMap.instance.scrollAmount;
        // y is kept at 1 or more so that row y - 1 is never negative.
        if (y <= 0) {
            y = 1;
        }

        int originCol = this.count >> 4;
        int row = y - 1 >> 4;
        // probe is 1 when pixel y - 1 is in the upper half of its tile. The blocking threshold is
        // then 195; in the lower half it is 192. Example: y 40 gives 195, y 48 gives 192.
        int probe = 1 - (y - 1 >> 3 & 1);

        switch (dir) {
            case 0: {
                if (this.count + scrollDist > GameMap.instance.pixelWidth - 1) {
                    scrollDist = GameMap.instance.pixelWidth - this.count - 1;
                }
                int limit = this.count + scrollDist >> 4;
                for (int col = originCol; col <= limit; col++) {
                    if (NumUtil.unsignedByte(GameMap.instance.tileLayers[GameMap.instance.layerCount][row * GameMap.instance.columns + col]) > (192 | (probe * 195))) {
                        // Stops one pixel left of the wall tile. Example: count 100, amount 20,
                        // wall in column 7 gives 112 - 100 - 1 = 11.
                        scrollDist = (col << 4) - this.count - 1;
                        break;
                    }
                }
                this.count += scrollDist;
                return scrollDist;
            }

            case 1: {
                if (this.count - scrollDist < 0) {
                    scrollDist = this.count;
                }
                int limit = this.count - scrollDist >> 4;
                for (int col = originCol; col >= limit; col--) {
                    if (NumUtil.unsignedByte(GameMap.instance.tileLayers[GameMap.instance.layerCount][row * GameMap.instance.columns + col]) > (192 | (probe * 195))) {
                        // Stops on the first pixel right of the wall. Example: count 100 with a
                        // wall in column 5 moves 4, to 96.
                        scrollDist = this.count - (col + 1 << 4);
                        break;
                    }
                }
                this.count -= scrollDist;
                return scrollDist;
            }

            // dir 4 reports 0 and does not move.
            case 4:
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
            this.moveCounter = this.speed * this.speedMultiplier;
            int curPos = this.posY;
            int yront = this.moveCounter;
            byte[] smac = new byte[4];                  // tile bit probe table
            int endPos = curPos + yront;

            int col = this.count >> 4;
            int row = curPos >> 4;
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

            int result = yront;
            boolean landed = false;

            outer:
            for (int tileRow = row; tileRow < h1; tileRow++) {
                int sub;
                int hi;
                // On the starting row, a position already in the lower half skips the top half. On
                // the last row, an end point in the upper half skips the bottom half.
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
                        if (((cell = NumUtil.unsignedByte(GameMap.instance.tileLayers[GameMap.instance.layerCount][tileRow * GameMap.instance.columns + col])) & 0x80) != 0) {
                            // Each collision cell holds four quarter bits: 8 top-left, 4
                            // top-right, 2 bottom-left, 1 bottom-right. Bit 0x80 must be set for
                            // any of them to count.
                            smac[0] = (byte) (cell & 8);
                            smac[1] = (byte) (cell & 4);
                            smac[2] = (byte) (cell & 2);
                            smac[3] = (byte) (cell & 1);
                            // sub picks the top (0) or bottom (2) half; adding 1 picks the right
                            // quarter when the X position is in the right half of the tile.
                            if (subX > 7) {
                                tile = smac[sub + 1];
                            } else {
                                tile = smac[sub];
                            }
                        }

                        if (tile == 0) {
                            this.edgeSeen = true;
                            this.dirty = false;
                        } else if (this.edgeSeen) {
                            this.lastRow = -1;
                            this.lastSubCol = -1;
                            this.speedMultiplier = 1;
                            this.dirty = true;
                            // The fall is cut to the top edge of the hit half-tile. Example:
                            // curPos 30 landing on row 3 gives 48 - 30 = 18 for sub 0, or 56 - 30
                            // = 26 for sub 2.
                            result = (tileRow << 4) + (sub >> 1 << 3) - curPos;   // snap distance
                            if (cell > 192) {
                                this.slopeHit = true;
                            }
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

            if (!landed) {
                this.lastSubCol = -1;
                this.lastRow = -1;
                this.speedMultiplier++;
            }

            this.moveCounter = result;
            this.posY += this.moveCounter;
            return;
        }

        // Rising: animTimer goes from -4 up to -1, moving -20, -15, -10 and -5 pixels with speed
        // 5, so 50 pixels in total. The next call moves 0 and switches to falling.
        this.posY += this.speed * this.animTimer;

        if (this.animTimer != 0) {
            this.animTimer++;
            return;
        }

        // -4 restarts the next rise. edgeSeen is cleared so the following fall again needs an
        // empty quarter before it can land.
        this.animTimer = -4;
        this.canMove = false;
        this.edgeSeen = false;

        if (this.mode2 == 6) {
            this.startAction(12, true);
        }
    }

    /** Starts a new effect animation and returns the index of its slot. */
    final int addEffect(int target, int frame, int x, int y, byte[] data, ImageEntry[] frames, byte followMode, boolean loop) {
        ActorData2 buf;
        (buf = this.effects3[this.effectIndex[this.effectCount3]]).data = data;
        buf.frames = frames;
        buf.velocityX = followMode;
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
            if ((event = (buf0 = this.effects3[this.effectIndex[i]]).owner).tick == event.frameCount) {
                // Looping effects restart at tick 0; others are removed once their last frame has
                // played.
                if (!event.active) {
                    this.effectCount3 = this.removeAndSwap(i, this.effectCount3, this.effectIndex);
                    i--;
                    continue;
                }
                event.tick = 0;
            }

            MapRenderer.applyRecord(buf0.data, buf0.owner);
            event.tick++;

            // Following effects are re-placed from their target every frame, so deltaX and deltaY
            // act as a per-frame offset. Fixed effects add them up.
            if (buf0.velocityX == 1) {             // follow player
                buf0.tileX = this.count;
                buf0.tileY = this.posY;
            } else if (buf0.velocityX == 2) {      // follow monster
                GameObject mon = MonsterManager.instance.monsters[buf0.velocityY];
                buf0.tileX = mon.x;
                buf0.tileY = mon.y + mon.box.top;
            }

            buf0.tileX += event.deltaX;
            buf0.tileY += event.deltaY;

            MapRenderer.drawSprite(buf0.data, buf0.frames, event.frame, buf0.tileX + this.offsetX, buf0.tileY + this.offsetY, 0);
        }
    }

    /* Places the player at the spawn point and resets the movement state. */
    final void reset2() {
        this.count = GameMode.scrollCenterX;
        this.posY = GameMode.scrollCenterY;
        // A 14 by 28 box centred on X with its bottom at posY.
        this.bounds.left = (short) (this.count - 7);
        this.bounds.top = (short) (this.posY - 28);
        this.bounds.width = 14;
        this.bounds.height = 28;
        this.homeX = this.count;
        this.homeY = this.posY + this.cameraOffset.top;
        this.anim = -1;
        // Example with pixelWidth 320: count 100 gives facing 0, count 200 gives 1.
        this.facing = this.count / (GameMap.instance.pixelWidth / 2);
        this.startAction(0, true);
        this.moveCounter = 0;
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
        int[] hpPachinko = {5, 100, 400};           // roll thresholds of the tiers
        TableData pool = this.frameTable;
        int[] dummy = new int[100];
        for (int i = 0; i < 100; i++) {
            dummy[i] = 0;
        }

        // A zero amount returns before any roll or charge.
        if (base == 0) {
            return;
        }

        // Rolls below 5 give tier 0, below 100 tier 1, below 400 tier 2, otherwise tier 3. Only
        // this mode charges stats[0].
        if (mode == 0) {
            int roll = SkinRenderer.instance.nextRandom(0, 999);
            int i;
            for (i = 0; i < 3 && roll >= hpPachinko[i]; i++) {}
            tier = i;
            this.stats[0] -= base;
        } else {
            step = base * mode;
        }

        switch (target) {
            case 0:
                if (mode == 0) {
                    accumulators[0][0] += pool.table12x4[tier][2];
                } else {
                    accumulators[1][0] += pool.table12x4[tier][2] * step;
                }
                this.stats2[0] += step;
                this.stats2[4] += pool.table12x4[tier][0] * step;
                this.stats2[13] += pool.table12x4[tier][1] * step;
                // Each accumulator row is divided by 10 separately. Example: 25 and 37 give 100 +
                // 2 + 3 = 105.
                this.stats2[11] = 100 + accumulators[0][0] / 10 + accumulators[1][0] / 10;
                if (mode != 0) {
                    return;
                }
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
                this.stats2[1] += step;
                this.stats2[6] += pool.table12x4[tier][3] * step;
                this.stats2[9] += pool.table12x4[tier][4] * step;
                this.stats2[7] += pool.table12x4[tier][5] * step;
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
                this.stats2[2] += step;
                this.stats2[10] = 100 + accumulators[0][1] / 10 + accumulators[1][1] / 10;
                this.stats2[5] += pool.table12x4[tier][7] * step;
                this.stats2[13] += pool.table12x4[tier][8] * step;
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
                this.stats2[3] += step;
                // Group 3 uses base 200 where groups 0 and 2 use 100.
                this.stats2[12] = 200 + accumulators[0][2] / 10 + accumulators[1][2] / 10;
                this.stats2[8] += pool.table12x4[tier][10] * step;
                this.stats2[14] += pool.table12x4[tier][11] * step;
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

    /** clampStat(i, delta): adds delta to stats2[i], then clamps it to stats2[i - 4]. */
    private void clampStat(int i, int delta) {
        stats2[i] += delta;
        if (stats2[i] > stats2[i - 4]) {
            stats2[i] = stats2[i - 4];
        }
    }
}
