public final class GameEngine {

    static GameEngine instance = new GameEngine();
    int count;
    int posY;
    int facing;
    int hitState;
    Rect box = new Rect();
    private int frameCounter;
    boolean visible;
    int nextMode;
    int mode;
    int stats[] = new int[13];
    int commonDefs[] = new int[19];
    int HeroDef[] = new int[78];
    int modeTimer;
    int blocking;
    int attributeIndex;
    int direction;
    boolean dead;
    boolean moving;
    byte[] saveData;
    int frame;
    byte Property[] = new byte[2];
    DrawState effects[] = new DrawState[70];
    private int effectList[] = new int[70];
    private int actionCount;
    int Drinks[] = new int[4];
    ActorData Hero[] = new ActorData[69];
    private Effect[] StateLink = new Effect[20];
    private int effectLast;
    private int[] effectSort = new int[20];
    static long lastTime;
    static long startTime;
    Display[] Skin = new Display[56];
    private int skeleton[] = new int[21];
    private ItemInfo2[] effectBase;
    private ItemInfo2 itemInfo;
    TileTables Drink;
    private byte Master[];
    private byte[] saveBuffer;
    private SpriteHeader dataBase;
    NamedEntry SafeRecord[];
    NamedEntry sticker;
    byte Table3[];
    private WorldState[] Buffs = new WorldState[60];
    private int effectList2[] = new int[60];
    private int buffCount;
    TableData frameTable;
    private int effectList3[] = new int[12];
    byte[] bitMask1;
    byte[] bitMask2;
    private byte[] moveInfo;
    private int OpenTime[] = new int[2];
    private int UseFrame;
    byte[] boardData;
    Board[] boards;
    int freePoint;
    byte Skip;
    long skinStartTime;
    int hitCooldown = 0;

    /**
     * Converts the surplus in stats[4] into levels while it reaches the threshold in stats[5],
     * rolling random stat gains for each level. Returns true only when at least one level was
     * gained, and the level-up effect is spawned once however many levels were gained.
     */
    final boolean advanceTick() {
        boolean bStart = false;


        if (stats[4] < stats[5])
            return bStart;
        if ((stats[9] > 199)) {

            // 지금은 Lv 199가 한계

            stats[4] = stats[5];
            return bStart;
        }
        TableData par = frameTable;

        // The threshold is recomputed inside the loop, so one large gain can cross several levels
        // in one call.
        while (stats[4] >= stats[5]) {

            // Picks the gain row of table2x12: draws 0..979 give row 0 and 980..999 give row 1.
            // For example, a draw of 985 gives 985 / 980 = 1.
            int rand = SkinRenderer.instance.nextRandom(0, 999) / 980;

            stats[9]++;

            int dHPMin = SkinRenderer.instance.nextRandom(par.table2x12[rand][0], par.table2x12[rand][1]);
            commonDefs[4] += dHPMin;
            HeroDef[4] += dHPMin;

            int dHPMax = SkinRenderer.instance.nextRandom(par.table2x12[rand][2], par.table2x12[rand][3]);
            commonDefs[13] += dHPMax;
            HeroDef[13] += dHPMax;

            int dMP = par.table2x12[rand][4];
            commonDefs[5] += dMP;
            HeroDef[5] += dMP;

            int dAttMin = SkinRenderer.instance.nextRandom(par.table2x12[rand][6], par.table2x12[rand][7]);
            commonDefs[13] += dAttMin;
            HeroDef[13] += dAttMin;

            int dAttMax = SkinRenderer.instance.nextRandom(par.table2x12[rand][8], par.table2x12[rand][9]);
            commonDefs[8] += dAttMax;
            HeroDef[8] += dAttMax;

            int dDef = SkinRenderer.instance.nextRandom(par.table2x12[rand][10], par.table2x12[rand][11]);
            commonDefs[14] += dDef;
            HeroDef[14] += dDef;

            // A level-up refills the current values in 17 and 18 to the new maxima in 13 and 14.
            HeroDef[17] = HeroDef[13];
            HeroDef[18] = HeroDef[14];

            // stats[10] selects the table4x4 row, so it must stay within 0..3.
            stats[0] += par.table4x4[stats[10]][0];
            stats[1] += par.table4x4[stats[10]][0];
            stats[2] += par.table4x4[stats[10]][1];
            stats[3] += par.table4x4[stats[10]][1];

            // The surplus carries over instead of being discarded.
            stats[4] -= stats[5];
            stats[6] += stats[5];

            // Uses the level that was just raised. At level 10 this is 5 * 10 * (2 * 10) = 1000.
            // At level 160 the factor becomes 3, giving 5 * 160 * (3 * 160) = 384000.
            stats[5] = 5 * stats[9] * ((2 + stats[9] / 160) * stats[9]);
        }

        // ------ [ 능력 증가 ] ---------- [ 능력이 증가됬습니다! 삐리리리 ]

        addEffect(-1, 0, count, posY, boardData, boards, (byte) 0, false);

        bStart = true;
        return bStart;
    }

    /**
     * Applies a hit on monster nID. Defender 1 is a direct attack whose damage comes from the
     * hero's stats. Defender 2 takes damage and a status from Hero[Object]. A monster already at
     * zero HP is left untouched.
     */
    private void performAction(int Defender, int nID, int Command, int Attacker, int Object, int Index, int Index2) {
        int nMod = 0, Critical = 0, rand = SkinRenderer.instance.nextRandom(0, 999);
        int Motion = Attacker;
        GameObject Actor = MonsterManager.instance.monsters[nID];

        if (Actor.hp <= 0)
            return;

        switch (Defender) {
            case 1: {

                // The monster may dodge; the chance is weighted by the level gap

                int nAvoid = Actor.power;
                int Delay = stats[9] - Actor.turnMark;

                // The dodge roll only happens when the monster's power is above HeroDef[6]. The
                // chances are per mille against a draw of 0..999.
                if (Actor.power - HeroDef[6] > 0) {

                    if (Delay < -10)
                        nAvoid += 150;
                    else if (Delay < -5)
                        nAvoid += 100;
                    else if (Delay < 6)
                        nAvoid += 50;
                    else if (Delay < 11)
                        nAvoid += 30;

                    if (nAvoid > rand) {
                        MonsterManager.instance.addDamageText(0, 3, Actor.posX, Actor.posY + Actor.box.bottom);
                        return;
                    }
                }

                int nMin, nMax;

                // Command 0 rolls from HeroDef[4] and any other value rolls from HeroDef[8].
                // Command also indexes HeroDef[Command + 10] and Property, so only 0 and 1 fit
                // Property's two entries.
                if (Command == 0) {
                    nMin = HeroDef[4] + HeroDef[37];

                    if (HeroDef[57] > rand)
                        MonsterManager.instance.setState(nID, 14, 10 * Timing.fps, 0);
                } else {
                    nMin = HeroDef[8] + HeroDef[37];

                    if (HeroDef[48] > rand)
                        MonsterManager.instance.setState(nID, 14, 10 * Timing.fps, 1);
                }

                if (dataBase.kindByte > rand) {

                    if (Actor.kind == 0)
                        MonsterManager.instance.setState(nID, 13, 3 * Timing.fps, 0);
                }

                // HeroDef[10 + Command] is a percentage upper bound. For example, a base of 40 at
                // 150 gives a roll of 40..60 before defence.
                nMax = nMin * HeroDef[Command + 10] / 100;
                nMod = SkinRenderer.instance.nextRandom(nMin, nMax) - Actor.def;

                if (nMod > 0) {
                    // Table3 holds 7 columns per property, and each column is a percentage
                    // multiplier.
                    nMod = Table3[Property[Command] * 7 + Actor.row] * nMod / 100;

                    int Chance = 0;

                    if (Actor.kind == 13)
                        Chance = HeroDef[61];

                    if (HeroDef[9] + Chance > rand) {
                        Critical = 1;

                        HeroDef[18] += HeroDef[40] * HeroDef[14] / 1000;
                        // A critical hit rolls between double damage and nMod * HeroDef[12] / 100.
                        nMod = SkinRenderer.instance.nextRandom(nMod << 1, (nMod * HeroDef[12]) / 100);
                        Motion = 6;

                        SkinRenderer.instance.scrolled = 1;
                    }

                    HeroDef[17] += dataBase.group;
                    HeroDef[18] += dataBase.frame;

                    if (dataBase.tile > rand)
                        HeroDef[17] += dataBase.width;

                    if (dataBase.tag > rand)
                        HeroDef[18] += dataBase.height;

                    ClampStat(17, 0);
                    ClampStat(18, 0);
                }

                // Every hit that lands deals at least 1..5 damage, even against high defence.
                if (nMod <= 0)
                    nMod = SkinRenderer.instance.nextRandom(1, 5);

                Actor.actionCode = Index;
                Actor.actionArg = Index2;

                MonsterManager.instance.applyDamage(nID, Motion, nMod, Critical);

                break;
            }
            case 2:

                nMod = Hero[Object].flags - Actor.def;

                Actor.actionCode = Index;
                Actor.actionArg = Index2;

                if (nMod <= 0)
                    nMod = SkinRenderer.instance.nextRandom(1, 5);

                switch (Hero[Object].shield) {
                    case 0:
                        MonsterManager.instance.setState(nID, 13, Hero[Object].intel, 0);
                        break;
                    case 1:
                        MonsterManager.instance.setState(nID, 15, Hero[Object].intel, 0);
                        break;
                }

                MonsterManager.instance.applyDamage(nID, Attacker, nMod, 0);
                break;
        }
    }

    /**
     * Applies monster nID's attack to the hero. Shift halves the damage once per step and shortens
     * the hit cooldown. The call does nothing while a scene change is pending, while the cooldown
     * runs, or when the hero has no HP.
     */
    final void receiveAttack(int nID, int Shift) {
        GameObject Actor = MonsterManager.instance.monsters[nID];
        int nAttack = Actor.attack;
        int nAvoid = HeroDef[7] + HeroDef[66];
        int Delay = Actor.turnMark - stats[9];
        int nHit = HeroDef[7] - Actor.accuracy;
        int rand = SkinRenderer.instance.nextRandom(0, 999);

        if (SceneControl.nextScene > 0)
            return;

        if (hitCooldown <= 0 && HeroDef[17] > 0) {
            // Modes above 28 ignore hits. Mode 28 is interrupted and its pending state is dropped.
            if (mode > 28)
                return;

            if (mode == 28)
                cancelPendingState();

            // A zero-attack monster only causes a hit reaction and a three-second cooldown, with
            // no damage.
            if (nAttack == 0) {
                blocking = 0;
                startAction(30, false);
                hitCooldown = Timing.fps * 3;
                return;
            }

            // The hero may dodge; the chance is weighted by the level gap
            if (nHit > 0) {
                if (Delay < -10)
                    nAvoid += 150;
                else if (Delay < -5)
                    nAvoid += 100;
                else if (Delay < 6)
                    nAvoid += 50;
                else if (Delay < 11)
                    nAvoid += 30;

                if (nAvoid > rand) {
                    hitCooldown = Timing.fps;
                    MonsterManager.instance.addDamageText(0, 3, count, box.bottom);
                    return;
                }
            }

            // For example, an attack of 40 at 150 % rolls 40..60 before HeroDef[5] is subtracted.
            // A positive result is then shifted right: 40 with Shift 1 becomes 20.
            int nMod = SkinRenderer.instance.nextRandom(nAttack, nAttack * Actor.attackRange / 100) - HeroDef[5];
            int nDamage;

            if (nMod <= 0)
                nDamage = SkinRenderer.instance.nextRandom(1, 5);
            else
                nDamage = nMod >> Shift;

            // A successful block absorbs the whole hit and keeps blocking set. A failed block
            // clears it and the hit goes through.
            if (blocking == 1) {
                if (HeroDef[77] >= rand) {
                    hitCooldown = Timing.fps;
                    return;
                }
                blocking = 0;
            }

            HeroDef[17] -= nDamage;
            hitState = 4;

            // HP is clamped to zero, and the death action and scene 16 are triggered.
            if (HeroDef[17] <= 0) {
                dead = true;
                HeroDef[17] = 0;
                startAction(32, false);
                SceneControl.nextScene = 16;
            } else {
                startAction(30, false);
                // The cooldown is three seconds minus one per Shift step. A Shift of 3 or more
                // leaves no cooldown.
                hitCooldown = Timing.fps * (3 - Shift);

                // The monster's row selects both the resisting stat and the state registered, so
                // rows are offset by 20 and by 13 respectively.
                if (Actor.statusChance - HeroDef[Actor.row + 20] > rand)
                    registerState(Actor.row + 13, 0);
            }

            MonsterManager.instance.addDamageText(nDamage, 2, count, box.bottom);
            return;
        }
    }

    /**
     * Frame values 18..21 map to table4x4 rows 0..3.
     */
    final void setFrameIndex(int frame) {
        stats[10] = frame - 18;
    }

    /**
     * For start below 2, the check is against buff modes and finish is ignored. Otherwise it is
     * against the clipX of every active effect, and either value blocks.
     */
    final boolean isSlotFree(int start, int finish) {

        if (start < 2) {
            for (int i = 0; i < buffCount; i++) {
                WorldState buff = Buffs[effectList2[i]];

                if (buff.mode == start)
                    return false;
            }
            return true;
        } else {
            for (int i = 0; i < actionCount; i++) {
                DrawState state = effects[effectList[i]];

                if ((state.clipX == finish) || state.clipX == start)
                    return false;
            }
        }

        return true;
    }

    /**
     * Rolls a drop for item nID into cursor. Afterwards cursor.x is 0 for equipment, 1 for a
     * record entry, 2 for result 7, 3 for a money amount in cursor.y, or -1 for nothing.
     */
    final void chooseAction(Cursor cursor, int nID, int Index, int From) {
        int rand = 0, Skill;
        int FIX;
        int Ratio = 0;
        TableData2 data = TableData2.parseTables(saveBuffer, 0);
        TileTables drop = Drink;
        short Item = data.itemTable[nID];

        // The cumulative chance table is cached in GameMap and rebuilt only when the item or index
        // changes.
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

            nPrice = table.bonusTable[rand2][nTemp] + table.dropTable[rand3][nTemp] + HeroDef[34];
            nPrice = nPrice / 10;

            GameMap.instance.slotCounts[0] = table.hpTable[GameMap.instance.selectedIndex][rand4] + nPrice;

            // Chances are cumulative per mille. A zero entry repeats the previous total so it can
            // never be picked. For example, entries 100, 0, 50 with nPrice 20 give 120, 120, 190.
            for (int i = 1; i < 9; i++) {
                if (table.hpTable[GameMap.instance.selectedIndex][i] == 0)
                    GameMap.instance.slotCounts[i] = GameMap.instance.slotCounts[i - 1];
                else
                    GameMap.instance.slotCounts[i] = table.hpTable[GameMap.instance.selectedIndex][i] + nPrice + GameMap.instance.slotCounts[i - 1];

            }
        }

        rand = SkinRenderer.instance.nextRandom(0, 999);

        // The first non-zero slot whose running total exceeds the draw wins. If none does, FIX
        // ends at 9, meaning no drop.
        for (FIX = 0; FIX < 9; FIX++) {

            if (data.hpTable[GameMap.instance.selectedIndex][FIX] != 0) {
                if (GameMap.instance.slotCounts[FIX] > rand)
                    break;
            }
        }

        switch (FIX) {
            default: {
                // Slots 0..6 map to rows 6..0. Each item owns 7 rows, which is why Skill is Item *
                // 7 + Ratio.
                Ratio = 6 - FIX;
                Skill = Item * 7 + Ratio;
                // Master starts at byte 4 with little-endian offsets, one per row. The gap to the
                // next offset, halved, is the number of 2-byte entries (type, amount). For
                // example, offsets 100 and 110 give 5 entries.
                int nWineIndex = ((short) NumUtil.readShortLE(Master, 4 + ((Skill + 1) << 1))
                        - (short) NumUtil.readShortLE(Master, 4 + (Skill << 1))) / 2;
                int rand6 = SkinRenderer.instance.nextRandom(0, nWineIndex - 1);
                byte nWineType = Master[(short) NumUtil.readShortLE(Master, 4 + (Skill << 1)) + (rand6 << 1)];
                int nVolume = Master[(short) NumUtil.readShortLE(Master, 4 + (Skill << 1)) + (rand6 << 1) + 1];

                if (nWineType < 13)
                {
                    byte[] Ratios = new byte[5];
                    int rand5 = 4;

                    Display PPS = cursor.path;
                    cursor.x = 0;
                    byte ItemType = 0;

                    // Slot 1 forces kind 1 instead of the kind from the item table.
                    if (Ratio == 5)
                        ItemType = 1;

                    itemInfo = effectBase[drop.tileExtra[nWineType] + nVolume];

                    PPS.frameX = nWineType;

                    if (ItemType != 1)
                        ItemType = itemInfo.kind;

                    PPS.frameY = ItemType;

                    PPS.frameWidth = (short) nVolume;
                    PPS.frameHeight = (short) itemInfo.count;

                    PPS.flags = -1;
                    PPS.name = itemInfo.label.substring(0).trim();

                    for (int j = 0; j < 4; j++)
                        PPS.offsets[j] = itemInfo.slots[j];

                    PPS.codes[0] = -1;
                    PPS.codes[1] = -1;
                    PPS.codes[2] = -1;

                    PPS.mode = (byte) (itemInfo.flags);
                    PPS.layer = (byte) (itemInfo.level);
                    PPS.hitX = 0;
                    PPS.hitY = 0;
                    PPS.hitW = 12;
                    PPS.hitH = 0;
                    PPS.anchorX = 0;
                    PPS.anchorY = 0;
                    PPS.stepX = 0;
                    PPS.speed = (short) itemInfo.timer;
                    PPS.damage = (short) itemInfo.value;

                    for (int i = 0; i < 5; i++)
                        Ratios[i] = (byte) drop.tileMap[nWineType][i];

                    for (int i = 0; i < data.shopTable[ItemType]; i++) {

                        // This draws without repeats. The picked entry is overwritten by the last
                        // one still in range and the range shrinks by one, so shopTable may not
                        // exceed the 5 candidates.
                        int rand2 = SkinRenderer.instance.nextRandom(0, rand5);
                        int rand3 = SkinRenderer.instance.nextRandom(0, 1);

                        PPS.codes[i] = (byte) (drop.tileIdsA[Ratios[rand2]]);
                        PPS.widths[i] = (short) SkinRenderer.instance.nextRandom(
                                drop.tileRules[data.skillTable[ItemType][rand3]][Ratios[rand2]][0],
                                drop.tileRules[data.skillTable[ItemType][rand3]][Ratios[rand2]][1]);

                        // Code 100 leaves the slot empty and instead rolls a percentage chance to
                        // raise hitH.
                        if (PPS.codes[i] == 100) {

                            PPS.codes[i] = -1;

                            rand6 = SkinRenderer.instance.nextRandom(0, 99);

                            if (rand6 < PPS.widths[i])
                                PPS.hitH++;
                        }
                        Ratios[rand2] = Ratios[rand5];
                        rand5--;
                    }
                } else if (nWineType < 40)
                {
                    if (nWineType == 36 && From >= 0) {
                        GameObject host = MonsterManager.instance.monsters[From];

                        // Keeps the multiple-of-27 block of the amount and replaces the rest with
                        // the host's baseIndex. For example, 60 with baseIndex 5 gives 54 + 5 =
                        // 59.
                        nVolume = host.baseIndex + (nVolume / 27) * 27;
                    }
                    if (nWineType == 39 && From >= 0) {
                        GameObject host;
                        host = MonsterManager.instance.monsters[From];
                        nVolume = host.baseIndex;
                    }

                    sticker = SafeRecord[drop.tileIdsC[nWineType - 13] + nVolume];
                    cursor.x = 1;
                    cursor.tracker.kind = (short) nWineType;
                    cursor.tracker.index = (short) nVolume;
                    cursor.tracker.count = 1;
                    cursor.tracker.extra = -1;
                    cursor.tracker.sub = (byte) sticker.x;
                    cursor.tracker.slot = (short) (drop.tileIdsC[nWineType - 13] + nVolume);
                } else if (nWineType == 42)
                {
                    cursor.x = 3;
                    cursor.y = SkinRenderer.instance.nextRandom(data.monsterTable[Item][0], data.monsterTable[Item][1]);
                    cursor.y += (cursor.y * HeroDef[33] / 100);
                }
                break;
            }

            case 7:
                cursor.x = 2;
                break;
            case 8:
                cursor.x = 3;
                cursor.y = SkinRenderer.instance.nextRandom(data.monsterTable[Item][0], data.monsterTable[Item][1]);
                cursor.y += (cursor.y * HeroDef[33] / 100);
                break;
            case 9:
                cursor.x = -1;
                break;
        }
    }

    /**
     * Builds the same cursor as chooseAction from a known type and amount, with no chance roll. No
     * hitH roll happens here, and a record entry takes nWineNum as its count.
     */
    final void fillAction(Cursor cursor, int nWineType, int nVolume, int nWineNum) {
        TableData2 data = TableData2.parseTables(saveBuffer, 0);
        TileTables drop = Drink;

        if (nWineType < 13)
        {
            short[] Ratios = new short[5];
            int rand5 = 4;
            byte ItemType = 0;

            cursor.x = 0;

            itemInfo = effectBase[drop.tileExtra[nWineType] + nVolume];
            ItemType = itemInfo.kind;

            Display PPS = cursor.path;

            PPS.frameX = (short) nWineType;
            PPS.frameY = ItemType;
            PPS.frameWidth = (short) nVolume;
            PPS.frameHeight = (short) itemInfo.count;

            PPS.flags = -1;
            PPS.name = itemInfo.label;

            for (int j = 0; j < 4; j++)
                PPS.offsets[j] = itemInfo.slots[j];

            PPS.codes[0] = -1;
            PPS.codes[1] = -1;
            PPS.codes[2] = -1;

            PPS.mode = (byte) (itemInfo.flags);
            PPS.layer = (byte) (itemInfo.level);
            PPS.hitX = 0;
            PPS.hitY = 0;
            PPS.hitW = 12;
            PPS.hitH = 0;
            PPS.anchorX = 0;
            PPS.anchorY = 0;
            PPS.stepX = 0;
            PPS.speed = (short) itemInfo.timer;
            PPS.damage = (short) itemInfo.value;

            for (int i = 0; i < 5; i++)
                Ratios[i] = drop.tileMap[nWineType][i];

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

        sticker = SafeRecord[drop.tileIdsC[nWineType - 13] + nVolume];
        cursor.x = 1;
        cursor.tracker.kind = (short) nWineType;
        cursor.tracker.index = (short) nVolume;
        cursor.tracker.count = (short) nWineNum;
        cursor.tracker.extra = -1;
        cursor.tracker.sub = (byte) sticker.x;
        cursor.tracker.slot = (short) (drop.tileIdsC[nWineType - 13] + nVolume);
    }

    /**
     * Adds a timed state to the hero. Ids above 13 are status states, and ids up to 13 are
     * attribute changes. z records how far the setup got and is only used in the error log.
     */
    final boolean registerState(int nTypeValue4, int TypeLevel2Ini) {
        int z = 0;
        try {
            // Subtraction binds before the shift, so each id owns 8 bytes of moveInfo. For
            // example, id 15 starts at (15 - 13) << 3 = 16.
            int Default = nTypeValue4 - 13 << 3;
            Effect n = new Effect();
            int[] md = new int[2];

            z = 1;
            // Read as the duration first; reused as the table offset for states up to 13
            int value = NumUtil.toUnsigned(moveInfo[Default]);
            z = 2;

            n.typeA = 0;
            n.stateType = 0;
            n.extraA = 0;
            n.extraC = 0;
            n.statIndex = 0;
            n.extraE = 0;
            n.extraD = 0;
            n.extraB = 0;
            n.savedValue = 0;
            n.group = 8;
            n.effectId = nTypeValue4;
            n.delay = 0;
            n.slot = -1;

            // A status state is refused when dataBase blocks it, and it replaces any status state
            // already active, so only one is held at a time.
            if (13 < n.effectId) {
                z = 3;
                if (dataBase.level > 0)
                    return false;

                if (dataBase.data[n.effectId - 14] > 0)
                    return false;

                n.stateType = 101;
                n.amount = value * Timing.fps;

                for (int i = 0; i < effectLast; i++) {
                    if (StateLink[effectSort[i]].stateType == n.stateType) {
                        removeState(StateLink[effectSort[i]].effectId);
                        break;
                    }
                }
                z = 4;
            } else {
                z = 5;
                MapObject obj = GameMap.instance.objects[attributeIndex];
                int nAttr = obj.id / 17;
                z = 6;

                // Attributes from id 17 up need HeroDef[67] to be at least twice their rank. A
                // refusal sets bit 2 of Skip and shows the message for one second.
                if (obj.id > 16 && HeroDef[67] < ((obj.id - 17) << 1)) {
                    Skip |= 2;
                    freePoint = Timing.fps;
                    GameMap.instance.infoText = GameText.instance.getText(461);        // 해당 속성으로 바꿀 수 없습니다!
                    return false;
                }

                z = 7;
                Skip |= 4;

                value = (byte) Default;
                // The duration is in tenths reduced by a stat and then turned into ticks. For
                // example, a byte of 30, a stat of 50 and fps 20 give (300 - 50) * 20 / 10 = 500.
                n.amount = (NumUtil.toUnsigned(moveInfo[value]) * 10 - HeroDef[70 - (nAttr << 1)]) * Timing.fps / 10;
                n.stateType = 100;

                // Entries of effectSort below effectLast are active slots, and the entry at
                // effectLast is the next free one. It is remembered here so cancelPendingState can
                // drop this state.
                UseFrame = effectSort[effectLast];
                z = 8;
            }

            z = 9;

            if (13 < n.effectId) {
                z = 10;
                // bitMask2 holds little-endian positions from byte 54, and bitMask1 holds the two
                // palette indices for that state.
                short Position = (short) NumUtil.readShortLE(bitMask2, 54 + (n.effectId << 1));

                md[0] = NumUtil.toUnsigned(bitMask1[Position + 1]);
                md[1] = NumUtil.toUnsigned(bitMask1[Position + 3]);

                OpenTime[0] = SkinRenderer.instance.colors[md[0]];
                OpenTime[1] = SkinRenderer.instance.colors[md[1]];
            }

            z = 11;

            switch (n.effectId) {

                case 13: {

                    n.group = 7;

                    break;
                }

                // The value to restore on removal is read from the table instead of taken from the
                // current stat.
                case 14:
                case 15: {

                    n.statIndex = NumUtil.toUnsigned(moveInfo[value + 1]);
                    n.savedValue = NumUtil.toUnsigned(moveInfo[value + 3]);

                    HeroDef[n.statIndex] = NumUtil.toUnsigned(moveInfo[value + 2]);

                    break;
                }
                // The current stat is saved so removeState can restore it.
                case 16:
                case 19: {

                    n.statIndex = NumUtil.toUnsigned(moveInfo[value + 1]);
                    n.savedValue = HeroDef[n.statIndex];
                    HeroDef[n.statIndex] = NumUtil.toUnsigned(moveInfo[value + 2]);

                    break;
                }
                // The saved value is a percentage of the stat 4 places before statIndex, and
                // removeState restores nothing for these ids.
                case 17:
                case 18: {

                    n.statIndex = NumUtil.toUnsigned(moveInfo[value + 1]);
                    n.savedValue = HeroDef[NumUtil.toUnsigned(moveInfo[value + 1]) - 4] * NumUtil.toUnsigned(moveInfo[value + 2]) / 100;

                    break;
                }
            }

            z = 12;

            // There is no capacity check, so no more than 20 states can be active.
            StateLink[effectSort[effectLast]] = n;
            effectLast++;
        } catch (Exception e) {
            System.out.println("Error  Assassin.AssStateRegister() err_search : " + z);
            System.out.println("Error  Assassin.AssStateRegister() nType : " + nTypeValue4 + ", nClass : " + 0);
        }
        // A failure is only logged, and the result is still true.
        return true;
    }

    /**
     * Removes the first group-8 state with this id. Id 20 removes whichever group-8 state comes
     * first. State 13 is group 7 and is never matched.
     */
    final void removeState(int StateNum) {
        int i, Temp = StateNum;

        for (i = 0; i < effectLast; i++) {
            if (StateLink[effectSort[i]].group == 8) {
                if (StateNum == 20)  // any state of this group
                {
                    Temp = StateLink[effectSort[i]].effectId;
                    break;
                } else {
                    if (StateLink[effectSort[i]].effectId == StateNum)
                        break;
                }
            }
        }

        // No matching state registered
        if (i == effectLast)
            return;

        switch (Temp) {

            case 14:
            case 15:
            case 16:
            case 19: {
                HeroDef[StateLink[effectSort[i]].statIndex] = StateLink[effectSort[i]].savedValue;

                // Speed depends on the restored stats, so it is recomputed while in mode 4.
                if (mode == 4)
                    GameMap.instance.setSpeed((HeroDef[74] << 1) + HeroDef[51]);
                break;
            }
        }

        Drinks[1] = 0;

        effectLast = removeAndSwap(i, effectLast, effectSort);
    }

    /**
     * Drops the attribute state slot remembered in UseFrame and clears bit 4 of Skip. A UseFrame
     * of -1 means nothing is pending.
     */
    private void cancelPendingState() {
        if (UseFrame >= 0) {
            for (int i = 0; i < effectLast; i++) {
                if (UseFrame == effectSort[i]) {
                    Skip &= 0xfb;
                    UseFrame = -1;
                    effectLast = removeAndSwap(i, effectLast, effectSort);
                    return;
                }
            }
            return;
        }
    }
}
