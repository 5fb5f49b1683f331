/**
 * Holds per-run counters and byte tables plus fixed lookup tables. reset() restores the run state
 * and initTables() fills the lookup data. Neither method allocates extraBytesA, extraBytesB,
 * extraBytesC or the CharData objects in animDefs.
 */
public final class GameEngine {
    int count;
    /**
     * Two rows of three. reset() writes only row 0.
     */
    private int[][] accumulators = new int[2][3];
    /**
     * Length 15 matches the indices 0 to 14 that reset() writes.
     */
    private int[] bonusDelta = new int[15];
    int coinCount;
    byte[] extraBytesA;
    byte[] extraBytesB;
    byte[] extraBytesC;
    /**
     * Static, so the value is shared by all instances. reset() sets it to 0.
     */
    static long seedA;
    static long frameTime;
    static long seed;
    int level;
    int activeCount;
    /**
     * Sized 40, and initTables() writes every entry.
     */
    byte[] flagBytes = new byte[40];
    int bitCount;
    /**
     * Sized 56, but initTables() fills only indices 0 to 32.
     */
    private int[] itemCounts2 = new int[56];
    /**
     * Created with 56 null slots. Only the slots that initTables() writes need objects before it
     * runs.
     */
    CharData[] animDefs = new CharData[56];
    private byte[] saveBuffer;

    /**
     * Restores starting values for a new run. Only the fields and indices listed below are
     * written. Everything else keeps what it held, including count, bitCount, flagBytes,
     * itemCounts2, animDefs and row 1 of accumulators. extraBytesA, extraBytesB and extraBytesC
     * must already be non-null, with lengths of at least 200, 33 and 17. If they are not, this
     * method throws partway through, and the fields before the failing line stay reset while later
     * ones do not.
     */
    public final void reset() {
        // All 15 entries of bonusDelta are written, so its contents after reset do not depend on
        // earlier play.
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
        // Only row 0 of accumulators is set. Row 1 is left as it was.
        this.accumulators[0][0] = 17;
        this.accumulators[0][1] = 13;
        this.accumulators[0][2] = 15;
        this.coinCount = 0;
        // stageCounter and levelCounter are static fields of GameMode. This reset therefore
        // changes state outside this instance.
        GameMode.stageCounter = 137;
        GameMode.stageCounter = 137;
        GameMode.levelCounter = 137;
        this.level = 0;
        byte b = (byte)5;
        this.extraBytesA[0] = b;
        this.extraBytesA[1] = b;
        this.extraBytesA[2] = b;
        this.extraBytesA[3] = b;
        this.extraBytesA[4] = b;
        this.extraBytesA[5] = b;
        this.extraBytesA[6] = b;
        this.extraBytesA[7] = b;
        this.extraBytesA[8] = b;
        this.extraBytesA[9] = b;
        this.extraBytesA[10] = b;
        // Indices 11 to 19 are skipped here. Later runs are skipped too: 80-81, 91, 94-99, 104,
        // 109, 115-119, 127, 131-134, 142-143, 149-150, 172-174 and 177-180. Those entries are not
        // set to 5 and carry their previous values into the new run. Adding or removing an index
        // changes which entries start fresh.
        this.extraBytesA[20] = b;
        this.extraBytesA[21] = b;
        this.extraBytesA[22] = b;
        this.extraBytesA[23] = b;
        this.extraBytesA[24] = b;
        this.extraBytesA[25] = b;
        this.extraBytesA[26] = b;
        this.extraBytesA[27] = b;
        this.extraBytesA[28] = b;
        this.extraBytesA[29] = b;
        this.extraBytesA[30] = b;
        this.extraBytesA[31] = b;
        this.extraBytesA[32] = b;
        this.extraBytesA[33] = b;
        this.extraBytesA[34] = b;
        this.extraBytesA[35] = b;
        this.extraBytesA[36] = b;
        this.extraBytesA[37] = b;
        this.extraBytesA[38] = b;
        this.extraBytesA[39] = b;
        this.extraBytesA[40] = b;
        this.extraBytesA[41] = b;
        this.extraBytesA[42] = b;
        this.extraBytesA[43] = b;
        this.extraBytesA[44] = b;
        this.extraBytesA[45] = b;
        this.extraBytesA[46] = b;
        this.extraBytesA[47] = b;
        this.extraBytesA[48] = b;
        this.extraBytesA[49] = b;
        this.extraBytesA[50] = b;
        this.extraBytesA[51] = b;
        this.extraBytesA[52] = b;
        this.extraBytesA[53] = b;
        this.extraBytesA[54] = b;
        this.extraBytesA[55] = b;
        this.extraBytesA[56] = b;
        this.extraBytesA[57] = b;
        this.extraBytesA[58] = b;
        this.extraBytesA[59] = b;
        this.extraBytesA[60] = b;
        this.extraBytesA[61] = b;
        this.extraBytesA[62] = b;
        this.extraBytesA[63] = b;
        this.extraBytesA[64] = b;
        this.extraBytesA[65] = b;
        this.extraBytesA[66] = b;
        this.extraBytesA[67] = b;
        this.extraBytesA[68] = b;
        this.extraBytesA[69] = b;
        this.extraBytesA[70] = b;
        this.extraBytesA[71] = b;
        this.extraBytesA[72] = b;
        this.extraBytesA[73] = b;
        this.extraBytesA[74] = b;
        this.extraBytesA[75] = b;
        this.extraBytesA[76] = b;
        this.extraBytesA[77] = b;
        this.extraBytesA[78] = b;
        this.extraBytesA[79] = b;
        this.extraBytesA[82] = b;
        this.extraBytesA[83] = b;
        this.extraBytesA[84] = b;
        this.extraBytesA[85] = b;
        this.extraBytesA[86] = b;
        this.extraBytesA[87] = b;
        this.extraBytesA[88] = b;
        this.extraBytesA[89] = b;
        this.extraBytesA[90] = b;
        this.extraBytesA[92] = b;
        this.extraBytesA[93] = b;
        this.extraBytesA[100] = b;
        this.extraBytesA[101] = b;
        this.extraBytesA[102] = b;
        this.extraBytesA[103] = b;
        this.extraBytesA[105] = b;
        this.extraBytesA[106] = b;
        this.extraBytesA[107] = b;
        this.extraBytesA[108] = b;
        this.extraBytesA[110] = b;
        this.extraBytesA[111] = b;
        this.extraBytesA[112] = b;
        this.extraBytesA[113] = b;
        this.extraBytesA[114] = b;
        this.extraBytesA[120] = b;
        this.extraBytesA[121] = b;
        this.extraBytesA[122] = b;
        this.extraBytesA[123] = b;
        this.extraBytesA[124] = b;
        this.extraBytesA[125] = b;
        this.extraBytesA[126] = b;
        this.extraBytesA[128] = b;
        this.extraBytesA[129] = b;
        this.extraBytesA[130] = b;
        this.extraBytesA[135] = b;
        this.extraBytesA[136] = b;
        this.extraBytesA[137] = b;
        this.extraBytesA[138] = b;
        this.extraBytesA[139] = b;
        this.extraBytesA[140] = b;
        this.extraBytesA[141] = b;
        this.extraBytesA[144] = b;
        this.extraBytesA[145] = b;
        this.extraBytesA[146] = b;
        this.extraBytesA[147] = b;
        this.extraBytesA[148] = b;
        this.extraBytesA[151] = b;
        this.extraBytesA[152] = b;
        this.extraBytesA[153] = b;
        this.extraBytesA[154] = b;
        this.extraBytesA[155] = b;
        this.extraBytesA[156] = b;
        this.extraBytesA[157] = b;
        this.extraBytesA[158] = b;
        this.extraBytesA[159] = b;
        this.extraBytesA[160] = b;
        this.extraBytesA[161] = b;
        this.extraBytesA[162] = b;
        this.extraBytesA[163] = b;
        this.extraBytesA[164] = b;
        this.extraBytesA[165] = b;
        this.extraBytesA[166] = b;
        this.extraBytesA[167] = b;
        this.extraBytesA[168] = b;
        this.extraBytesA[169] = b;
        this.extraBytesA[170] = b;
        this.extraBytesA[171] = b;
        this.extraBytesA[175] = b;
        this.extraBytesA[176] = b;
        this.extraBytesA[181] = b;
        this.extraBytesA[182] = b;
        this.extraBytesA[183] = b;
        this.extraBytesA[184] = b;
        this.extraBytesA[185] = b;
        this.extraBytesA[186] = b;
        this.extraBytesA[187] = b;
        this.extraBytesA[188] = b;
        this.extraBytesA[189] = b;
        this.extraBytesA[190] = b;
        this.extraBytesA[191] = b;
        this.extraBytesA[192] = b;
        this.extraBytesA[193] = b;
        this.extraBytesA[194] = b;
        this.extraBytesA[195] = b;
        this.extraBytesA[196] = b;
        this.extraBytesA[197] = b;
        this.extraBytesA[198] = b;
        this.extraBytesA[199] = b;
        // The same local b is reused, so every assignment below stores 1, not 5. Moving a line
        // across this point changes the value it writes.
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
        // Indices 16 to 30 of extraBytesB are not written and keep their previous values.
        this.extraBytesB[31] = b;
        this.extraBytesB[32] = b;
        // extraBytesC gets 1 only at indices 3, 6-10 and 14-16. All other indices keep their
        // previous values.
        this.extraBytesC[3] = b;
        this.extraBytesC[6] = b;
        this.extraBytesC[7] = b;
        this.extraBytesC[8] = b;
        this.extraBytesC[9] = b;
        this.extraBytesC[10] = b;
        this.extraBytesC[14] = b;
        this.extraBytesC[15] = b;
        this.extraBytesC[16] = b;
        // These three are static, so resetting one GameEngine also resets them for every other
        // instance.
        seedA = 0L;
        frameTime = 0L;
        seed = 0L;
        this.activeCount = 0;
    }

    /**
     * Fills the fixed lookup tables. Each animDefs slot written here must already hold a CharData:
     * slots 1, 3, 4, 9, 11, 18, 24 and 29. That CharData needs an offsets array with at least 4
     * entries and codes and widths arrays with at least 3. animDefs starts as 56 null slots, so
     * calling this before those objects exist throws NullPointerException.
     */
    private void initTables() {
        // All 40 entries are written, so the table is fully defined whatever it held before.
        // Twelve entries are 1: indices 0-5, 8, 9, 13, 14, 18 and 38.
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
        this.bitCount = 8;
        // Entries 0 to 32 receive each value from 0 to 32 exactly once, so together they form a
        // permutation. Entries 33 to 55 stay at the default 0, so 0 also appears there. A lookup
        // that relies on values being unique has to stay within the first 33 entries.
        this.itemCounts2[0] = 24;
        this.itemCounts2[1] = 1;
        this.itemCounts2[2] = 29;
        this.itemCounts2[3] = 3;
        this.itemCounts2[4] = 18;
        this.itemCounts2[5] = 11;
        this.itemCounts2[6] = 9;
        this.itemCounts2[7] = 4;
        this.itemCounts2[8] = 17;
        this.itemCounts2[9] = 12;
        this.itemCounts2[10] = 20;
        this.itemCounts2[11] = 0;
        this.itemCounts2[12] = 10;
        this.itemCounts2[13] = 22;
        this.itemCounts2[14] = 25;
        this.itemCounts2[15] = 31;
        this.itemCounts2[16] = 14;
        this.itemCounts2[17] = 16;
        this.itemCounts2[18] = 7;
        this.itemCounts2[19] = 30;
        this.itemCounts2[20] = 26;
        this.itemCounts2[21] = 28;
        this.itemCounts2[22] = 27;
        this.itemCounts2[23] = 8;
        this.itemCounts2[24] = 15;
        this.itemCounts2[25] = 32;
        this.itemCounts2[26] = 2;
        this.itemCounts2[27] = 19;
        this.itemCounts2[28] = 21;
        this.itemCounts2[29] = 5;
        this.itemCounts2[30] = 13;
        this.itemCounts2[31] = 23;
        this.itemCounts2[32] = 6;
        // Every entry below writes the same full set of fields. codes, mode and layer are -1 and
        // hitW is 12 in all of them. A new entry that leaves out a field keeps whatever that
        // CharData already held for it.
        this.animDefs[1].frameX = 3;
        this.animDefs[1].frameY = 0;
        this.animDefs[1].frameWidth = 2;
        this.animDefs[1].frameHeight = 36;
        this.animDefs[1].name = "狗皮笠";
        this.animDefs[1].offsets[0] = 0;
        this.animDefs[1].offsets[1] = 0;
        this.animDefs[1].offsets[2] = 45;
        this.animDefs[1].offsets[3] = 0;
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
        this.animDefs[1].hitW = 12;
        this.animDefs[1].hitH = 0;
        this.animDefs[1].anchorX = 0;
        this.animDefs[1].anchorY = 0;
        this.animDefs[1].stepX = 0;
        this.animDefs[1].stepY = 0;
        this.animDefs[1].speed = 2;
        this.animDefs[1].damage = 0;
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
        // Entries 18 and 24 differ from the other six: frameWidth is 0, frameHeight is 1 and speed
        // is 0.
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
}
