public final class GameEngine {
    static GameEngine instance = new GameEngine();
    int count;
    int posY;
    int facing;
    Rect area = new Rect();
    boolean enabled;
    int mode2;
    int subMode;
    int[] stats = new int[13];
    int[] stats2 = new int[78];
    int frame;
    int state;
    int pendingCount;
    int lastAction;
    boolean toggled;
    byte[] animData;
    ImageEntry[] animFrames;
    AnimState activeSprite;
    int homeX;
    int homeY;
    private int targetX;
    private int targetY;
    int anim;
    private int facingDir;
    private int moveSpeed;
    Rect cameraOffset = new Rect();
    private int animLength;
    private byte[] spriteBytes;
    private ImageEntry[] spriteFrames;
    AnimState animState2;
    byte[] statusBytes = new byte[2];
    DrawState[] effects = new DrawState[70];
    /**
     * Holds indices into effects; only the first actionCount entries are active.
     */
    private int[] actionOrder = new int[70];
    private int actionCount;
    int mode;
    int[] costs = new int[4];
    int[] counters = new int[2];
    byte flags;
    int offsetX;
    int offsetY;
    int coinCount;
    ActorData[] units = new ActorData[69];
    SpriteFrame[] slots = new SpriteFrame[5];
    byte[] animBytes = new byte[13];
    IntTriple menu = new IntTriple();
    private IntTriple extraEffect = new IntTriple();
    static long frameTime;
    byte[] itemBytes = new byte[40];
    int itemCount;
    AnimDef[] animDefs = new AnimDef[56];
    byte[] animFlags = new byte[56];
    CommandBuffer drawBuffer = new CommandBuffer();
    private byte[] extraData;
    private int[] values = new int[60];
    byte[] codeTable;
    byte[] attrBuffer;
    long lastTime;
    int phaseFlag;

    final void updateEffects2() {
        for (int k = 0; k < actionCount; k++) {
            DrawState s = effects[actionOrder[k]];
            AnimState ta = s.tileMap;
            // counter reaching loopLength ends one pass: paused effects restart, repeating ones
            // reload, and all others fire their finishing action and are removed.
            if (ta.counter == ta.loopLength) {
                if (ta.paused) {
                    ta.counter = 0;
                } else if (ta.repeat > 0) {
                    MapRenderer.initAnimation(s.pixelData, s.tileMap, ta.repeat, false);
                } else {
                    switch (s.drawHeight) {
                        case 0:
                            if (s.drawWidth == 0) {
                                // Square area centered on the player with half-size fatigue, e.g.
                                // player (100,50) and fatigue 20 cover 80-120 by 30-70.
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
                            // Covers the whole map.
                            MonsterManager.instance.applySkill(0, 0, 0, GameMap.instance.pixelWidth,
                                    GameMap.instance.pixelHeight, 0);
                            break;
                        case 5:
                            menu.third = 1;
                            flags = (byte) (flags | 16);
                            menu.second = actionOrder[actionCount];
                            queueAction(s.clipHeight, s.clipX, 4 + facing, -1, -1, 0, -1, count, posY, true);
                            break;
                        case 6:
                            queueAction(s.clipHeight, s.clipX, 2 + ta.frame, 3, -1, 0, -1, count, posY, false);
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
                            extraEffect.first = (2 + ta.frame);
                            extraEffect.third = 1;
                            extraEffect.second = actionOrder[actionCount];
                            queueAction(s.clipHeight, s.clipX, 2 + ta.frame, 2, -1, 0, -1, s.drawX,
                                    s.drawY, true);
                            break;
                    }
                    switch (s.drawWidth) {
                        case 6:
                        case 7:
                            Effect effect = new Effect();
                            effect.phase = 0;
                            effect.unitIndex = s.clipX;
                            effect.intel = units[s.clipX].intel;
                            effect.power = units[s.clipX].power;
                            effect.cost = units[s.clipX].cost;
                            effect.timer = 0;
                            effect.kind = units[s.clipX].kind;
                            effect.statIndex = units[s.clipX].statIndex;
                            effect.rank = units[s.clipX].rank;
                            effect.fatigue = units[s.clipX].fatigue;
                            effect.duration = units[s.clipX].duration;
                            effect.effectType = units[s.clipX].effectType;
                            effect.amount = units[s.clipX].amount;
                            effect.bonus = units[s.clipX].bonus;
                            // effect type 7 adds its amount to the given stat
                            if (effect.effectType == 7 && effect.statIndex > 0) {
                                stats2[effect.statIndex] += effect.amount;
                            }
                            addEffect(effect);
                            break;
                    }
                    actionCount = removeAndSwap(k, actionCount, actionOrder);
                    // The entry at k changed, so k steps back and that slot is processed again on
                    // the next pass.
                    k--;
                    continue;
                }
            } else if (ta.repeat > 0) {
                queueAction(s.clipHeight, s.clipX, ta.repeat, -1, -1, 0, -1, count, posY, false);
            }
            MapRenderer.advanceFrame(s.pixelData, s.tileMap);
            MapHeader hdr = MapHeader.parseHeader(s.pixelData,
                    RecordHeader.parse(s.pixelData, 0).top + ta.index * 20);
            // unpack the packed flag bits of the current frame
            byte newFlip = (byte) (ta.flags & 0x80);
            // Bits 5-6 of flags pick one of four colors and bits 0-4 are kept, e.g. flags 0x45
            // selects colors[2] and stores back 0x05.
            int newTint = SkinRenderer.instance.colors[((ta.flags & 0x60) >> 5)];
            byte newFlags = (byte) (ta.flags & 0x1f);
            byte newFlagsB = (byte) (ta.flagsB & 0x7);
            // Bits 3-7 of flagsB become the dirty count (0-31) and bits 0-2 are kept, e.g. flagsB
            // 0x1B gives 3 and leaves 3.
            byte newDirty = (byte) ((ta.flagsB & 0xF8) >> 3);
            ta.repeat = (ta.repeat & 0x3F);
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
            ta.flagsB = newFlagsB;
            // clipY 0 drifts by the frame offset, 1 sits 16 pixels above the player, and 2 tracks
            // the monster's vertical middle.
            switch (s.clipY) {
                case 0:
                    s.drawX += ta.offsetX;
                    s.drawY += ta.offsetY;
                    break;
                case 1:
                    s.drawX = count;
                    s.drawY = posY - 16;
                    break;
                case 2:
                    GameObject m = MonsterManager.instance.monsters[s.clipWidth];
                    s.drawX = m.x;
                    s.drawY = (m.y - (m.charData.frameHeight >> 1));
                    break;
            }
            ta.counter += 1;
            if (hdr.endX > 0) {
                int lastMon = 0;
                int[] mons = new int[13];
                mons[0] = -1;
                int dist = SkinRenderer.instance.width;
                Rect r0 = SkinRenderer.readRect(s.pixelData, hdr.indexOffset);
                if (s.drawHeight == 3) {
                    r0.left -= units[s.clipX].fatigue;
                    r0.top -= units[s.clipX].fatigue;
                    r0.width += units[s.clipX].fatigue;
                    r0.height += units[s.clipX].fatigue;
                }
                for (int mm = 0; mm < MonsterManager.instance.aliveCount; mm++) {
                    GameObject m = MonsterManager.instance.monsters[MonsterManager.instance.monOrder[mm]];
                    // Monsters whose kind is 17-25 are never hit.
                    if ((m.kind <= 16) || (m.kind >= 26)) {
                        if (MonsterManager.rectOverlaps(s.drawX + r0.left, s.drawY + r0.top,
                                (s.drawX + r0.left) + r0.width, (s.drawY + r0.top) + r0.height,
                                m.x + m.charData.frameX, m.y + m.charData.frameY,
                                m.x + (m.charData.frameWidth >> 1), m.y)) {
                            int d = MathUtil.abs(count - m.x);
                            if (dist > d) {
                                dist = d;
                                // A closer monster takes mons[0] and the previous nearest moves to
                                // the free slot, so mons[0] is always the hit nearest the player
                                // horizontally.
                                mons[lastMon] = mons[0];
                                mons[0] = MonsterManager.instance.monOrder[mm];
                            } else {
                                mons[lastMon] = MonsterManager.instance.monOrder[mm];
                            }
                            // drawWidth 1 uses stats2[73] as a budget: each hit over 9 costs 10,
                            // and the last hit lands only if the remainder beats score2 % 10. For
                            // example, 25 pays for two hits, and a third counts only if 5 exceeds
                            // that digit.
                            if (s.drawWidth == 1) {
                                if (stats2[73] <= 9) {
                                    if (stats2[73] > (GameMode.score2 % 10)) {
                                        stats2[73] = 0;
                                        lastMon++;
                                    }
                                    break;
                                }
                                stats2[73] -= 10;
                            }
                            lastMon++;
                            // mons holds 13 entries, so collection stops at the 13th hit.
                            if (lastMon > 12) {
                                break;
                            }
                        }
                    }
                }
                if (lastMon > 0) {
                    // Low five bits of hitBits give the follow-up action and the top three give a
                    // value that is doubled before use.
                    byte cc = (byte) (ta.hitBits & 0x1F);
                    byte aa = (byte) ((ta.hitBits & 0xE0) >> 5);
                    int act = 0;
                    // Reads a little-endian short at byte offset (attrSlot + 14) * 2, e.g.
                    // attrSlot 3 reads bytes 34 and 35.
                    int off = ByteUtil.readShortLE(attrBuffer, (units[s.clipX].attrSlot + 14) << 1);
                    switch (s.drawWidth) {
                        case 1:
                            // An exhausted budget forces the loop to end, so the effect finishes
                            // on the next update.
                            if (stats2[73] == 0) {
                                ta.counter = ta.loopLength;
                                act = 2;
                                MapRenderer.clearFlags(s.tileMap);
                            }
                            break;
                        case 2:
                            extraEffect.third = 0;
                            queueAction(s.clipHeight, s.clipX, cc, -1, 3, 0, -1, s.drawX, s.drawY,
                                    false);
                            actionCount = removeAndSwap(k, actionCount, actionOrder);
                            // Returning here skips the rest of this frame's effects and the slot
                            // update below; the same holds for case 3.
                            return;
                        case 3:
                            GameObject m = MonsterManager.instance.monsters[mons[0]];
                            m.moveInfo.targetIndex = -1;
                            m.actionCode = 21;
                            prepareAction(drawBuffer, 36, m.spriteBase + (27 * (GameMode.score2 & 1)), 1);
                            applyAction(drawBuffer);
                            MonsterManager.instance.setFrame(mons[0], 0, true);
                            MonsterManager.instance.setState(mons[0], 16, units[s.clipX].intel, 0);
                            actionCount = removeAndSwap(k, actionCount, actionOrder);
                            return;
                        // Case 5 always hits only the nearest monster.
                        case 5:
                            if (s.drawHeight == 12) {
                                // stats2[58] is a percent chance, since rnd gives 0-99.
                                if (SkinRenderer.instance.rnd(0, 99) < stats2[58]) {
                                    clampStat(17, stats2[59]);
                                    clampStat(18, stats2[60]);
                                }
                            } else {
                                s.drawHeight = 3;
                            }
                            lastMon = 1;
                            ta.counter = ta.loopLength;
                            MapRenderer.clearFlags(s.tileMap);
                            break;
                    }
                    for (int tt = 0; tt < lastMon; tt++) {
                        GameObject m = MonsterManager.instance.monsters[mons[tt]];
                        performAction(2, mons[tt], coinCount / 100, aa << 1, s.clipX, codeTable[off], off + 1);
                        queueAction(s.clipHeight, s.clipX, cc, -1, -1, act, mons[tt], m.x,
                                m.y - (m.charData.frameHeight >> 1), false);
                    }
                }
            }
        }
        for (int j = 0; j < 3; j++) {
            if (slots[j].delay > 0) {
                slots[j].delay -= 1;
            }
            // Slots show only when every bit in rotation is set in flags, e.g. rotation 0x18 needs
            // both bits set by cases 2 and 5.
            if ((slots[j].rotation & flags) != slots[j].rotation) {
                slots[j].alpha = 0;
            } else {
                slots[j].alpha = 1;
            }
            if (slots[j].frameY >= 0) {
                // A slot whose unit's rank exceeds stats2[18] stays hidden.
                if (units[slots[j].frameY].rank > stats2[18]) {
                    slots[j].alpha = 0;
                }
                if (phaseFlag == 1) {
                    slots[j].alpha = 0;
                }
            }
        }
    }

    /**
     * Only the first three slots are refreshed, and only those with tileId 0.
     */
    private void updateSlots() {
        for (int k = 0; k < 3; k++) {
            if ((slots[k].tileId == 0)) {
                initUnit(slots[k].frameY, units[slots[k].frameY].state);
            }
        }
    }

    final void drawEffects() {
        for (int m = 0; m < actionCount; m++) {
            DrawState s = effects[actionOrder[m]];
            AnimState ta = s.tileMap;
            int ai = ta.index;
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
            // dirtyFlag scales each part's offset while drawing and is reset to 1 afterwards so
            // other draws stay unscaled.
            SkinRenderer.instance.dirtyFlag = ta2.flagsB;
            for (int i = 0; i < hdr2.startX; i++) {
                // Part records are 8 bytes each; frame headers are 20 bytes.
                DataRecord dt = DataRecord.readRecord(buf, hdr2.dataOffset + (i << 3));
                int fi = dt.recordId;
                RecordHeader3 fd = RecordHeader3.parseRecord(buf, hdr1.left + (fi << 3));
                // Once flags is set from the first part's type code it is never replaced, so that
                // code applies to every later part.
                if (ta2.flags == 0) {
                    ta2.flags = dt.typeCode;
                }
                // The low bit of recordFlag picks draw mode 2 or 3, and the whole value indexes
                // bitmaps.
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
     * A negative animBytes[8] means no companion sprite; any previous one is released first.
     */
    private void showSprite() {
        if (animBytes[8] >= 0) {
            hideSprite();
            animLength = animDefs[animBytes[8]].frameWidth;
            int sz = animLength + 1;
            SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[6]);
            spriteBytes = ImageLoader.loadResourceBytes(sz + 25600);
            spriteFrames = MapRenderer.loadTileArray(spriteBytes);
            animState2 = new AnimState();
            // left and width are the x offsets used when facing is 0 or 1, and top is the shared y
            // offset.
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
            if (count > homeX) {
                facingDir = 0;
            } else {
                facingDir = 1;
            }
            // The sprite starts on its target, so it does not move on its first frame.
            homeX = targetX;
            homeY = targetY;
            // -1 makes the sprite follow the player rather than a monster effect.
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

    final void moveSprite() {
        if (animState2 != null) {
            int c = 0;
            // Only animations longer than 7 follow the monster effect.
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
                // Speed grows by one per frame while away from the target; 9 jumps to 10, so the
                // sequence is 1-8 and then 10.
                moveSpeed += 1;
                if (moveSpeed > 8) {
                    moveSpeed = 10;
                }
            }
            int d = moveSpeed;
            // The step is clamped to the remaining distance so the sprite never overshoots.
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
                // Here the x distance is zero, so d is zero and only the facing is taken from the
                // player.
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
                // Animations 0-1 are idle and 2-3 walking; the direction adds 0 or 1.
                c += 2;
            }
            c += facingDir;
            AnimState ta2 = animState2;
            // The animation is reloaded only when it changes, so a running one keeps its frame.
            if (ta2.frame != c) {
                MapRenderer.initAnimation(spriteBytes, animState2, c, true);
            }
            MapRenderer.advanceFrame(spriteBytes, animState2);
            // loopLength must be nonzero, or the modulo throws ArithmeticException.
            ta2.counter = ((ta2.counter + 1) % ta2.loopLength);
            drawSprites(spriteBytes, spriteFrames, ta2.index, homeX + offsetX, homeY + offsetY);
        }
    }
}
