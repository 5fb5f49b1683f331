import javax.microedition.lcdui.Image;

public final class GameEngine {

    int count;
    int posY;
    int posZ;
    Rect bounds = new Rect();
    boolean dirty;
    int frameIndex;
    int[] stats = new int[13];
    int[] stats2 = new int[78];
    int frame;
    int pendingCount;
    int effectIndex2;
    int lastAction;
    boolean active;
    int homeY;
    int anim;
    Rect cameraOffset = new Rect();
    int offsetX;
    int offsetY;
    int coinCount;
    int stageFlag;
    ActorData[] units = new ActorData[69];
    SpriteFrame[] slots = new SpriteFrame[5];
    private Effect[] effectQueue = new Effect[20];
    byte[] extraBytesA;
    byte[] extraBytesB;
    byte[] extraBytesC;
    byte[] mapData;
    String[][] questContents;
    int activeCount;
    Snapshot[] activeQuests = new Snapshot[15];
    byte[][] itemCounts = new byte[3][28];
    byte[][] itemDurability = new byte[3][28];
    private byte[] gameBlobB = new byte[188];
    private int[] layoutIndex = new int[21];
    FrameRect[] enemyRecords = new FrameRect[56];
    Cursor drawBuffer = new Cursor();
    private ItemInfo2[] cells;
    TileTables itemTable;
    private byte[] saveBuffer;
    private byte[] backupBuffer;
    NamedEntry[] itemInfos;
    private WorldState[] buffs = new WorldState[60];
    TableData frameTable;
    byte[] tileData;
    ImageEntry[] tileImages;
    private ImageEntry backgroundTile;
    ImageEntry iconTile;
    private ImageEntry digitImage;
    private ImageEntry cellDef;
    private int[] drawQueue = new int[12];
    private int drawCount;
    private int[] delays = new int[2];
    private int activeStateId;
    byte[] boardData;
    ImageEntry[] boards;
    ActorData2[] effects3 = new ActorData2[40];
    String hintText;
    private int fadeTimer;
    int retryTimer;
    byte mask;
    long lastSaveTime;
    private Image cachedImageA;
    private Image cachedImageB;

    // 当前 NPC ID
    private static int currentNpc;

    final void applyQuestRecords(final byte[] array) {
        final int readIntLE = DataUtil.readIntLE(array, 0);
        EntityRecord.parse(array, 4);
        // dir and kindC are rebuilt from scratch on every call. dir becomes the number of quest
        // ids in animFrames, and kindC the highest quest state for that body.
        for (int i = 0; i < GameMap.instance.bodyCount; ++i) {
            GameMap.instance.activeBodies[i].dir = 0;
            GameMap.instance.activeBodies[i].kindC = 0;
        }
        // State 2 or 3 is recomputed for active quests before filtering, so the state checks below
        // see current requirement progress.
        this.refreshQuestStates();
        for (int j = 0; j < readIntLE; ++j) {
            // Records are 16 bytes each after a 4-byte little-endian count. For example, record 2
            // starts at byte 36.
            final EntityRecord record2 = EntityRecord.parse(array, 4 + (j << 4));
            // States above 3, such as 5 set on completion, hide the record. Only a record with
            // direction 1 resets that state to 0 so it can be offered again.
            if (this.extraBytesA[record2.startX] > 3) {
                if (record2.direction != 1) {
                    continue;
                }
                this.extraBytesA[record2.startX] = 0;
            }
            // Rules for offering a record: speed caps against stats[9], and negative width,
            // height, offsetX or offsetY means no check. Height 0 needs stats[8] of at least 2 and
            // height 1 needs stats[8] of at most -2. Duration 255 means no prerequisite; otherwise
            // extraBytesA[duration] must equal kind.
            if (record2.speed <= this.stats[9] && (record2.width < 0 || record2.width == this.stats[10]) && (record2.height < 0 || ((record2.height != 0 || this.stats[8] >= 2) && (record2.height != 1 || this.stats[8] <= -2))) && (record2.offsetX < 0 || record2.offsetX == this.stats[12]) && (record2.offsetY < 0 || this.extraBytesB[record2.offsetY] != 0) && (record2.duration == 255 || this.extraBytesA[record2.duration] == record2.kind)) {
                final byte b = GameMap.instance.objectSlots[record2.startY];
                // A negative slot means the target object is not on the current map, so the record
                // is dropped.
                if (b < 0) {
                    continue;
                }
                final Npc actor = GameMap.instance.activeBodies[b];
                actor.animFrames[actor.dir] = record2.extra;
                ++actor.dir;
                if (this.extraBytesA[record2.startX] == 0) {
                    this.extraBytesA[record2.startX] = 1;
                }
                // Keeping the maximum lets one body with several quests show the most advanced
                // marker, played as animation 9 + kindC.
                if (actor.kindC < this.extraBytesA[record2.startX]) {
                    actor.kindC = this.extraBytesA[record2.startX];
                }
            }
        }
        // Bodies that already own an effect switch between the quest marker and animation 3.
        // Bodies without one get an effect only when they have a quest, and the index is stored as
        // a short.
        for (int k = 0; k < GameMap.instance.bodyCount; ++k) {
            if (GameMap.instance.activeBodies[k].effectIndex >= 0) {
                final ActorData2 actorData2 = this.effects3[GameMap.instance.activeBodies[k].effectIndex];
                if (GameMap.instance.activeBodies[k].kindC > 0) {
                    actorData2.tileX = GameMap.instance.activeBodies[k].tileX;
                    actorData2.tileY = GameMap.instance.activeBodies[k].tileY;
                    MapRenderer.initAnimation(actorData2.data, actorData2.owner, 9 + GameMap.instance.activeBodies[k].kindC, true);
                } else {
                    MapRenderer.initAnimation(actorData2.data, actorData2.owner, 3, false);
                }
            } else if (GameMap.instance.activeBodies[k].kindC > 0) {
                GameMap.instance.activeBodies[k].effectIndex = (short) this.addEffect(-1, 9 + (int) GameMap.instance.activeBodies[k].kindC, GameMap.instance.activeBodies[k].tileX, GameMap.instance.activeBodies[k].tileY, this.boardData, this.boards, (byte) 0, true);
            }
        }
    }

    final void clearPendingData() {
        // Without mapData, handleQuestAction no longer rebuilds quest markers.
        if (this.mapData != null) {
            this.mapData = null;
        }
    }

    final void loadNpcQuests(final int n) {
        final int n2 = n + 29000;
        GameEngine.currentNpc = n;
        System.out.println(new StringBuffer("nQuestNpc=====================").append(n2).toString());
        System.out.println(new StringBuffer("npc============================").append(GameEngine.currentNpc).toString());
        // n indexes QuestTable.contents directly, and n2 is only printed.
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
        // A null text comes back as an empty string when no completion message is built.
        String s2 = "";
        if (s != null) {
            s2 = s;
        }
        final Npc actor = GameMap.instance.activeBodies[n];
        // Each quest takes 13 rows in questContents, starting at animFrames[n2] * 13. Rows 11 and
        // 12 hold the title and description in column 0.
        final Config rowValues = Config.parseConfigRow(this.questContents, actor.animFrames[n2] * 13);
        final int idValue = rowValues.idValue;
        final int intValue = rowValues.intValue;
        final FrameData copy = FrameData.parse(this.questContents, actor.animFrames[n2] * 13);
        switch (n3) {
            case 0: {
                // Accepting returns null once 14 quests are active, and nothing is changed.
                if (this.activeCount == 14) {
                    return null;
                }
                this.extraBytesA[idValue] = 2;
                final int activeCount = this.activeCount;
                // activeQuests slots are written in place, so every slot up to activeCount must
                // already hold an object.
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
                for (int i = 0; i < copy.baseIndex; ++i) {
                    // Kinds above 42 are tracked per quest in row flagA - 43. The count restarts
                    // at 0 and durability holds the required amount.
                    if (copy.partList[i].flagA > 42) {
                        this.itemCounts[copy.partList[i].flagA - 43][copy.partList[i].flagB] = 0;
                        this.itemDurability[copy.partList[i].flagA - 43][copy.partList[i].flagB] = (byte) copy.partList[i].count;
                    }
                }
                ++this.activeCount;
                break;
            }
            case 1: {
                final Cursor cursor = new Cursor();
                // Every reward is checked with canApplyAction before any state changes. A failure
                // returns text 464 and leaves the quest untouched.
                for (int j = 0; j < this.activeCount; ++j) {
                    if (this.activeQuests[j].x != idValue) {
                        continue;
                    }
                    final FrameData layout = this.activeQuests[j].layout;
                    for (int k = 0; k < layout.span; ++k) {
                        this.fillAction(cursor, layout.subPartList[k].flagA, layout.subPartList[k].flagB, layout.subPartList[k].count);
                        if (!this.canApplyAction(cursor)) {
                            return GameText.instance.getText(464);
                        }
                    }
                }
                // Removes the quest id at n2 from the body's list by shifting the later ids left.
                // With dir 3 and n2 0, dir becomes 2 and ids 1 and 2 move to 0 and 1.
                --actor.dir;
                final int n4 = actor.dir - n2;
                if (n4 > 0) {
                    for (int l = 0; l < n4; ++l) {
                        actor.animFrames[n2 + l] = actor.animFrames[n2 + 1 + l];
                    }
                }
                // State 5 marks the quest done, so applyQuestRecords skips it unless a record with
                // direction 1 reopens it.
                this.extraBytesA[idValue] = 5;
                for (int n5 = 0; n5 < this.activeCount; ++n5) {
                    if (this.activeQuests[n5].x != idValue) {
                        continue;
                    }
                    final FrameData layout2 = this.activeQuests[n5].layout;
                    for (int n6 = 0; n6 < layout2.baseIndex; ++n6) {
                        // Quest-specific items are marked -1 in both tables. Ordinary items are
                        // taken out of the inventory.
                        if (layout2.partList[n6].flagA > 42) {
                            this.itemCounts[layout2.partList[n6].flagA - 43][layout2.partList[n6].flagB] = -1;
                            this.itemDurability[layout2.partList[n6].flagA - 43][layout2.partList[n6].flagB] = -1;
                        } else {
                            this.removeItemEntry(-1, layout2.partList[n6].flagA, layout2.partList[n6].flagB, layout2.partList[n6].count);
                        }
                    }
                    // Completion adds posX to stats[7] and posY to stats[4], flagH to stats[8],
                    // flagI to both stats[2] and stats[3], and flagJ to both stats[0] and
                    // stats[1].
                    this.stats[7] += layout2.posX;
                    this.stats[4] += layout2.posY;
                    this.stats[8] += layout2.flagH;
                    final int[] stats = this.stats;
                    final int n7 = 2;
                    stats[n7] += layout2.flagI;
                    final int[] stats2 = this.stats;
                    final int n8 = 3;
                    stats2[n8] += layout2.flagI;
                    final int[] stats3 = this.stats;
                    final int n9 = 0;
                    stats3[n9] += layout2.flagJ;
                    final int[] stats4 = this.stats;
                    final int n10 = 1;
                    stats4[n10] += layout2.flagJ;
                    // flagK below 0 starts nothing. From 0 to 99 it queues script mode 2, with 19
                    // to 21 also setting the frame index and 22 setting stageFlag and saving. At
                    // 100 and above it queues mode 4 with id 28000 + (flagK - 100), so 105 gives
                    // 28005.
                    if (layout2.flagK >= 0) {
                        if (layout2.flagK < 100) {
                            SceneScript.nextMode = 2;
                            SceneScript.scriptId = layout2.flagK;
                            if (layout2.flagK > 18 && layout2.flagK < 22) {
                                this.setFrameIndex(layout2.flagK);
                            } else if (layout2.flagK == 22) {
                                this.stageFlag = 1;
                                this.saveState();
                            }
                        } else {
                            SceneScript.nextMode = 4;
                            SceneScript.scriptId = 28000 + (layout2.flagK - 100);
                        }
                    }
                    this.advanceTick();
                    String string = GameText.instance.getText(483);
                    if (layout2.posX > 0) {
                        string = DrawUtil.format(GameText.instance.getText(484), string, new Integer(layout2.posX), null, null, null);
                    }
                    if (layout2.posY > 0) {
                        string = DrawUtil.format(GameText.instance.getText(485), string, new Integer(layout2.posY), null, null, null);
                    }
                    for (int n11 = 0; n11 < layout2.span; ++n11) {
                        this.fillAction(this.drawBuffer, layout2.subPartList[n11].flagA, layout2.subPartList[n11].flagB, layout2.subPartList[n11].count);
                        this.applyAction(this.drawBuffer);
                        string = DrawUtil.format(GameText.instance.getText(486), string, this.describeSlot(layout2.subPartList[n11].flagA, layout2.subPartList[n11].flagB), null, null, null);
                    }
                    s2 = DrawUtil.format(GameText.instance.getText(487), string, null, null, null, null);
                    // Later entries are copied down one place before activeCount shrinks, which
                    // keeps the active list packed from index 0.
                    final int n12 = this.activeCount - n5;
                    if (n12 > 0) {
                        for (int n13 = n5; n13 < this.activeCount - 1; ++n13) {
                            this.activeQuests[n13] = this.activeQuests[n13 + 1].copy();
                        }
                    }
                    --this.activeCount;
                    // Only the first active entry with this id is completed.
                    break;
                }
                break;
            }
            default:
                break;
        }
        // Markers are rebuilt after accepting or completing. After clearPendingData has run, this
        // step is skipped.
        if (this.mapData != null) {
            this.applyQuestRecords(this.mapData);
        }
        return s2;
    }

    final void refreshQuestStates() {
        for (int i = 0; i < this.activeCount; ++i) {
            int n = 1;
            final FrameData layout = this.activeQuests[i].layout;
            for (int j = 0; j < layout.baseIndex; ++j) {
                if (this.getValue(layout.partList[j].flagA, layout.partList[j].flagB) < layout.partList[j].count) {
                    n = 0;
                    break;
                }
            }
            if (layout.typeId > 0 && this.extraBytesC[layout.typeId] == 0) {
                n = 0;
            }
            if (n != 0) {
                // State 3 means every required count is reached and, when typeId is positive,
                // extraBytesC[typeId] is set. Otherwise the state stays 2.
                this.extraBytesA[this.activeQuests[i].x] = 3;
            } else {
                this.extraBytesA[this.activeQuests[i].x] = 2;
            }
        }
    }

    final void drawGameUi() {
        // n records how far drawing got. Any exception ends the HUD for this frame and only n is
        // printed.
        int n = 0;
        try {
            // Only one message bit is handled per frame, in the order 0x1, 0x2, 0x4, 0x8.
            if (this.mask > 0) {
                n = 1;
                if ((this.mask & 0x1) > 0) {
                    n = 2;
                    int n2;
                    // Timers above 3 use fixed style 4 and negative ones style 0. Values 0 to 3
                    // index the two table rows for frame style and text background.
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
                    SkinRenderer.instance.drawFramedRect(0, SkinRenderer.instance.height - 35, SkinRenderer.instance.width, 13, 0, n2);
                    final String hintText = this.hintText;
                    this.hintText.length();
                    TextPager.instance.drawTextBox(SkinRenderer.instance.screen, hintText, 48, SkinRenderer.instance.height - 33, SkinRenderer.instance.width - 40, 11, 0, 0);
                    --this.fadeTimer;
                    // Bit 0x1 clears itself once the countdown passes below zero.
                    if (this.fadeTimer < 0) {
                        TextPager.instance.bgColor = 0;
                        this.mask &= -2;
                    }
                    TextPager.instance.setColorRgb(255, 255, 255);
                } else if ((this.mask & 0x2) > 0) {
                    n = 3;
                    TextPager.instance.setColorRgb(255, 255, 255);
                    SkinRenderer.instance.drawFramedRect(0, 20, SkinRenderer.instance.width, 15, 0, 4);
                    TextPager.instance.drawPagedText(SkinRenderer.instance.screen, GameMap.instance.infoText, GameMap.instance.infoText.length(), 0, 22, SkinRenderer.instance.width, 13, 0, 1);
                    --this.retryTimer;
                    if (this.retryTimer < 0) {
                        this.mask &= -3;
                    }
                } else if ((this.mask & 0x4) > 0) {
                    n = 4;
                    if (this.activeStateId >= 0) {
                        SkinRenderer.instance.drawFramedRect(this.count - 11 + this.offsetX, this.posY - 30 + this.offsetY, 22, 4, SkinRenderer.instance.backIndex, 4);
                        // The fill is at most 20 px: value / maxValue of the bar, so maxValue must
                        // not be 0.
                        SkinRenderer.instance.drawFramedRect(this.count - 10 + this.offsetX, this.posY - 29 + this.offsetY, 20 * this.effectQueue[this.activeStateId].value / this.effectQueue[this.activeStateId].maxValue, 2, SkinRenderer.instance.maskRedIndex, 0);
                        GfxUtil.setNameArrays(GameText.instance.getText(0), null);
                    }
                } else if ((this.mask & 0x8) > 0 && GameMap.instance.hitIndex >= 0) {
                    n = 5;
                    final String f = GameMap.instance.objectDefs[GameMap.instance.activeBodies[GameMap.instance.hitIndex].kindA].message;
                    n = 55;
                    if (f != null) {
                        SkinRenderer.instance.drawFramedRect(0, 40, SkinRenderer.instance.width, 15, 0, 4);
                        TextPager.instance.drawPagedText(SkinRenderer.instance.screen, f, f.length(), 0, 42, SkinRenderer.instance.width, 13, 0, 1);
                        // The message bit is cleared only after a non-null message has been drawn.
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
            // Draws stats[9] as three 5 px digits with leading zeros, so 47 shows as 0, 4, 7.
            // Values above 999 would select a glyph past 9.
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
            // Bar length scales stats[4] / stats[5] over width - 130. On a 176 px screen, 50 of
            // 100 gives 23 px. stats[5] must not be 0.
            final int n9 = this.stats[4] * (SkinRenderer.instance.width - 33 - 97) / this.stats[5];
            SkinRenderer.instance.setColor(239, 222, 61);
            SkinRenderer.instance.drawHLine(SkinRenderer.instance.screen, 33, n8, n9);
            SkinRenderer.instance.setColor(151, 152, 40);
            SkinRenderer.instance.drawHLine(SkinRenderer.instance.screen, 33, n8 + 1, n9);
            n = 12;
            final int n10 = SkinRenderer.instance.height - 15;
            // The lower bars span width - 137 and divide by stats2[13] and stats2[14], which must
            // not be 0.
            final int n11 = this.stats2[17] * (SkinRenderer.instance.width - 36 - 101) / this.stats2[13];
            SkinRenderer.instance.setColor(244, 133, 124);
            SkinRenderer.instance.drawHLine(SkinRenderer.instance.screen, 36, n10, n11);
            SkinRenderer.instance.setColor(237, 85, 116);
            SkinRenderer.instance.drawHLine(SkinRenderer.instance.screen, 36, n10 + 1, n11);
            SkinRenderer.instance.setColor(243, 73, 46);
            SkinRenderer.instance.drawHLine(SkinRenderer.instance.screen, 36, n10 + 2, n11);
            SkinRenderer.instance.drawHLine(SkinRenderer.instance.screen, 36, n10 + 3, n11);
            n = 13;
            final int n12 = SkinRenderer.instance.height - 8;
            final int n13 = this.stats2[18] * (SkinRenderer.instance.width - 36 - 101) / this.stats2[14];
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
                // tileId -1 marks an empty slot. tileId 1 shows a two-digit amount, and tileId 0
                // with alpha 0 adds an overlay.
                if (this.slots[k].tileId != -1) {
                    SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.drawTarget, k * 14, 0, 14, 14, this.iconTile.image, SkinRenderer.instance.width - 91 + k * 18, SkinRenderer.instance.height - 20, 0);
                }
                if (this.slots[k].tileId == 1) {
                    SkinRenderer.instance.drawFramedRect(SkinRenderer.instance.width - 91 + k * 18 + 5, SkinRenderer.instance.height - 20 + 7, 9, 7, 0, 4);
                    final String format = DrawUtil.format("%02d", new Integer(this.enemyRecords[this.slots[k].frameY].amount), null, null, null, null);
                    SkinRenderer.instance.drawText(this.cellDef, format, SkinRenderer.instance.width - 91 + k * 18 + 14, SkinRenderer.instance.height - 20 + 8, 1, 0);
                } else if (this.slots[k].tileId == 0 && this.slots[k].alpha == 0) {
                    // Overlay images are loaded on first use and kept for later frames.
                    if (this.cachedImageA == null) {
                        this.cachedImageA = ImageLoader.loadImage(30000);
                    }
                    SkinRenderer.instance.drawClippedImage(SkinRenderer.instance.drawTarget, 0, 0, 16, 16, this.cachedImageA, SkinRenderer.instance.width - 92 + k * 18, SkinRenderer.instance.height - 21);
                }
                if (this.slots[k].delay > 0) {
                    if (this.cachedImageB == null) {
                        this.cachedImageB = ImageLoader.loadImage(30001);
                    }
                    // Cooldown overlay height is delay * 16 / level. Delay 5 of level 10 covers 8
                    // of 16 px, and level must not be 0.
                    SkinRenderer.instance.drawClippedImage(SkinRenderer.instance.drawTarget, 0, 0, 16, (this.slots[k].delay << 4) / this.units[this.slots[k].frameY].level, this.cachedImageB, SkinRenderer.instance.width - 92 + k * 18, SkinRenderer.instance.height - 21);
                } else {
                    MapRenderer.drawSprite(this.tileData, this.tileImages, k + 5, SkinRenderer.instance.width, SkinRenderer.instance.height, 0);
                }
            }
            n = 15;
            for (int l = 0; l < this.drawCount; ++l) {
                MapRenderer.drawSprite(this.tileData, this.tileImages, this.drawQueue[l], 0, l * 12, 0);
            }
            // Queued sprites are drawn once, and the queue is emptied every frame.
            this.drawCount = 0;
        } catch (Exception ex) {
            System.out.println(new StringBuffer("Error Assassin.AssGameuiDraw() err_search : ").append(n).toString());
        }
    }

    final void startScrollIn() {
        // Three frames per phase step; bit 0x1 starts the hint strip counting down in drawGameUi.
        this.fadeTimer = GameMode.nextPhase * 3;
        this.mask |= 0x1;
    }

    final String buildItemTooltip(String s, final int n) {
        final TileTables itemTable = this.itemTable;
        final FrameData layout = this.activeQuests[n].layout;
        // The incoming s is discarded. Lines are separated by '|'.
        s = new StringBuffer(String.valueOf(DrawUtil.format("[%s]|", this.activeQuests[n].textA, null, null, null, null))).append(this.activeQuests[n].textB).append("|").toString();
        if (layout.baseIndex > 0 || layout.typeId > 0) {
            s = new StringBuffer(String.valueOf(s)).append(getLocalizedString(14, 0)).append("|").toString();
        }
        if (layout.typeId > 0) {
            s = new StringBuffer(String.valueOf(s)).append(getLocalizedString(layout.typeId - 3, 0)).append("|").toString();
        }
        for (int i = 0; i < layout.baseIndex; ++i) {
            final QuestItem item;
            // Kinds below 13 index cells through tileExtra, and 13 to 39 index itemInfos through
            // tileIdsC[flagA - 13].
            if ((item = layout.partList[i]).flagA < 13) {
                s = new StringBuffer(String.valueOf(s)).append(DrawUtil.format("%s (%d/%d)|", this.cells[itemTable.tileExtra[item.flagA] + item.flagB].label, new Integer(this.gameBlobB[itemTable.tileExtra[item.flagA] + item.flagB]), new Integer(item.count), null, null)).toString();
            } else if (item.flagA < 40) {
                final int n2 = itemTable.tileIdsC[item.flagA - 13] + item.flagB;
                final int value = this.getValue(item.flagA, item.flagB);
                s = new StringBuffer(String.valueOf(s)).append(DrawUtil.format("%s (%d/%d)|", this.itemInfos[n2].label, new Integer(value), new Integer(item.count), null, null)).toString();
            } else {
                System.out.println(new StringBuffer("qpItem.nItemKind========================").append(item.flagA).toString());
                // Remaining kinds use text group 1 at (flagA - 43) * 27 + flagB, so kind 44, entry
                // 2 gives 29.
                final int n3 = (item.flagA - 43) * 27 + item.flagB;
                final int value2 = this.getValue(item.flagA, item.flagB);
                s = new StringBuffer(String.valueOf(s)).append(DrawUtil.format("%s (%d/%d)|", getLocalizedString(n3, 1), new Integer(value2), new Integer(item.count), null, null)).toString();
            }
        }
        s = new StringBuffer(String.valueOf(s)).append(new StringBuffer(String.valueOf(getLocalizedString(15, 0))).append("|").toString()).toString();
        if (layout.posX > 0) {
            s = new StringBuffer(String.valueOf(s)).append(DrawUtil.format(" %s %d|", getLocalizedString(16, 0), new Integer(layout.posX), null, null, null)).toString();
        }
        if (layout.posY > 0) {
            s = new StringBuffer(String.valueOf(s)).append(DrawUtil.format(" %s %d|", getLocalizedString(17, 0), new Integer(layout.posY), null, null, null)).toString();
        }
        if (layout.flagH != 0) {
            s = new StringBuffer(String.valueOf(s)).append(DrawUtil.format(" %s %d|", getLocalizedString(18, 0), new Integer(layout.flagH), null, null, null)).toString();
        }
        if (layout.flagI > 0) {
            s = new StringBuffer(String.valueOf(s)).append(DrawUtil.format(" %s %d|", getLocalizedString(19, 0), new Integer(layout.flagI), null, null, null)).toString();
        }
        if (layout.flagJ > 0) {
            s = new StringBuffer(String.valueOf(s)).append(DrawUtil.format(" %s %d|", getLocalizedString(20, 0), new Integer(layout.flagJ), null, null, null)).toString();
        }
        // Only reward kinds below 40 are listed.
        for (int j = 0; j < layout.span; ++j) {
            final QuestItem item2;
            if ((item2 = layout.subPartList[j]).flagA < 13) {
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
        // Only n is used to pick the string.
        return DataUtil.getStringA(n);
    }

    /**
     * 按组合索引获取本地化文本。
     * @param n 组内索引
     * @param n2 文本组索引
     * @return 对应本地化字符串
     */
    static String getLocalizedString(final int n, final int n2) {
        // The group index comes first in the table: texts[n2][n].
        System.out.println(new StringBuffer("gFind=========================").append(n2).toString());
        System.out.println(new StringBuffer("nStrIndex=========================").append(n).toString());
        return LevelData.texts[n2][n];
    }

    final String describeSlot(final int n, final int n2) {
        final TileTables j = this.itemTable;
        // Same kind split as the tooltip: below 13 uses tileExtra, otherwise tileIdsC[n - 13].
        if (n < 13) {
            final ItemInfo2 itemInfo2 = this.cells[j.tileExtra[n] + n2];
            return itemInfo2.label;
        }
        final NamedEntry namedEntry = this.itemInfos[j.tileIdsC[n - 13] + n2];
        return namedEntry.label;
    }

}
