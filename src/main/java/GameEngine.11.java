import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import javax.microedition.rms.RecordStore;

/**
 * Holds the game state that persistSlot writes and reads back. The record has no tags or lengths:
 * each array is written at its current length and read at the receiving array's length. Changing
 * any size or block order makes older saves misread.
 */
public final class GameEngine {
    int[] stats = new int[13];
    /**
     * Indices 17 and 18 are refreshed from stats2 just before a save. After a load, indices 0 to
     * 18 are copied into stats2.
     */
    int[] assBasic = new int[19];
    int[] stats2 = new int[78];
    /**
     * Only row 0 is saved. Row 1 keeps its in-memory value across a load and still feeds the
     * values derived afterward.
     */
    private int[][] accumulators = new int[2][3];
    private int[] bonusDelta = new int[15];
    int state;
    int coinCount;
    byte[] levelCounts = new byte[11];
    byte[] skillFlags = new byte[10];
    byte[][] skillData = new byte[10][13];
    ActorData[] units = new ActorData[69];
    SpriteFrame[] slots = new SpriteFrame[5];
    short[] costs2 = new short[10];
    byte[] costs22 = new byte[13];
    /**
     * These arrays are not allocated here and their lengths are not stored. Each must be non-null
     * and have the same length at save and at load.
     */
    byte[] extraBytesA;
    byte[] extraBytesB;
    byte[] extraBytesC;
    byte[] extraBytesD;
    byte[] extraBytesE;
    /**
     * These are static, so the saved values are shared by every instance, and a load replaces them
     * for all.
     */
    static long seedA;
    static long frameTime;
    static long seed;
    int level;
    int activeCount;
    Snapshot[] activeQuests = new Snapshot[15];
    byte[][] itemCounts = new byte[3][28];
    byte[][] itemDurability = new byte[3][28];
    byte[] flagBytes = new byte[40];
    private byte[] gameBlobA = new byte[340];
    private byte[] gameBlobB = new byte[188];
    int bitCount;
    private int[] itemCounts2 = new int[56];
    CharData[] animDefs = new CharData[56];
    int enemyCount;
    private int[] enemyStats = new int[56];
    FrameRect[] enemyRecords = new FrameRect[56];
    int partyCount;
    int[] partyStats = new int[56];
    FrameRect[] partyRecords = new FrameRect[56];
    int armorCount;
    private int[] armorIndexes = new int[56];
    FrameRect[] armors = new FrameRect[56];
    private byte[] saveBuffer;
    long lastSaveTime;
    long lastLoadTime;

    /**
     * Mode 0 saves and any other mode loads. Game data always goes to record 1 of "gdata1.dat"
     * whatever the slot. The slot only picks which GameState.saveSlots entry a save fills, and a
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
            // stats2 brings them back.
            assBasic[17] = stats2[17];
            assBasic[18] = stats2[18];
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
                // Written twice, so the layout holds two ints here. The load reads both and keeps
                // the second.
                out.writeInt(GameState.progress);
                out.writeInt(GameState.progress);
                out.writeInt(GameState.progressDetail);
                out.writeInt(this.level);
                for (i = 0; i < extraBytesA.length; i++) {
                    out.writeByte(this.extraBytesA[i]);
                }
                for (i = 0; i < extraBytesB.length; i++) {
                    out.writeByte(this.extraBytesB[i]);
                }
                for (i = 0; i < extraBytesC.length; i++) {
                    out.writeByte(this.extraBytesC[i]);
                }
                for (i = 0; i < extraBytesE.length; i++) {
                    out.writeByte(this.extraBytesE[i]);
                }
                out.writeLong(seedA);
                out.writeLong(frameTime);
                out.writeLong(seed);
                out.writeInt(this.activeCount);
                for (i = 0; i < activeQuests.length; i++) {
                    // Every element of activeQuests, its layout, and its cells and pins must be
                    // non-null. A null throws before anything reaches the store, and the catch
                    // below abandons the save.
                    out.writeInt(activeQuests[i].x);
                    out.writeInt(activeQuests[i].y);
                    out.writeInt(activeQuests[i].flags);
                    // writeByte keeps only the low 8 bits and writeShort the low 16, and the reads
                    // sign-extend. A wider field holding 200 comes back from a byte slot as -56,
                    // and 40000 comes back from a short slot as -25536.
                    out.writeByte(activeQuests[i].layout.kind);
                    out.writeByte(activeQuests[i].layout.align);
                    out.writeShort(activeQuests[i].layout.index);
                    for (int j = 0; j < 5; ++j) {
                        out.writeByte(activeQuests[i].layout.cells[j].row);
                        out.writeByte(activeQuests[i].layout.cells[j].col);
                        out.writeShort(activeQuests[i].layout.cells[j].value);
                    }
                    out.writeInt(activeQuests[i].layout.left);
                    out.writeInt(activeQuests[i].layout.top);
                    out.writeInt(activeQuests[i].layout.color);
                    out.writeByte(activeQuests[i].layout.shade);
                    out.writeByte(activeQuests[i].layout.weight);
                    out.writeByte(activeQuests[i].layout.style);
                    out.writeByte(activeQuests[i].layout.flagsByte);
                    for (int j = 0; j < 2; ++j) {
                        out.writeByte(activeQuests[i].layout.pins[j].row);
                        out.writeByte(activeQuests[i].layout.pins[j].col);
                        out.writeShort(activeQuests[i].layout.pins[j].value);
                    }
                    for (int j = 0; j < 4; ++j) {
                        out.writeShort(activeQuests[i].layout.offsets[j]);
                    }
                    // A null string is written as "1", and a load reads "1" back, so null does not
                    // survive a round trip. writeUTF throws for text over 65535 encoded bytes,
                    // which abandons the save the same way.
                    if (activeQuests[i].textA != null) {
                        out.writeUTF(activeQuests[i].textA);
                    } else {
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
                for (i = 0; i < itemCounts2.length; i++) {
                    out.writeInt(this.itemCounts2[i]);
                }
                for (i = 0; i < animDefs.length; i++) {
                    out.writeShort(animDefs[i].id);
                    out.writeShort(animDefs[i].type);
                    out.writeShort(animDefs[i].level);
                    out.writeShort(animDefs[i].price);
                    if (animDefs[i].name != null) {
                        out.writeUTF(animDefs[i].name);
                    } else {
                        out.writeUTF("1");
                    }
                    for (int j = 0; j < 4; ++j) {
                        out.writeShort(animDefs[i].attributes[j]);
                    }
                    out.writeByte(animDefs[i].slot);
                    for (int j = 0; j < 3; ++j) {
                        out.writeByte(animDefs[i].flags[j]);
                    }
                    for (int j = 0; j < 3; ++j) {
                        out.writeShort(animDefs[i].bonuses[j]);
                    }
                    out.writeByte(animDefs[i].rank);
                    out.writeByte(animDefs[i].grade);
                    out.writeShort(animDefs[i].hp);
                    out.writeShort(animDefs[i].mp);
                    out.writeShort(animDefs[i].attack);
                    out.writeShort(animDefs[i].defense);
                    out.writeShort(animDefs[i].magicAttack);
                    out.writeShort(animDefs[i].magicDefense);
                    out.writeShort(animDefs[i].speed);
                    out.writeShort(animDefs[i].accuracy);
                    out.writeShort(animDefs[i].evasion);
                    out.writeShort(animDefs[i].luck);
                }
                // The counts are stored separately, and all 56 entries of each array are written
                // whatever the count says.
                out.writeInt(this.enemyCount);
                for (i = 0; i < enemyStats.length; i++) {
                    out.writeInt(enemyStats[i]);
                }
                for (i = 0; i < enemyRecords.length; ++i) {
                    out.writeShort(enemyRecords[i].x);
                    out.writeShort(enemyRecords[i].y);
                    out.writeShort(enemyRecords[i].width);
                    out.writeShort(enemyRecords[i].height);
                    out.writeByte(enemyRecords[i].kind);
                    out.writeByte(enemyRecords[i].flag);
                }
                out.writeInt(this.partyCount);
                for (i = 0; i < partyStats.length; i++) {
                    out.writeInt(partyStats[i]);
                }
                for (i = 0; i < partyRecords.length; ++i) {
                    out.writeShort(partyRecords[i].x);
                    out.writeShort(partyRecords[i].y);
                    out.writeShort(partyRecords[i].width);
                    out.writeShort(partyRecords[i].height);
                    out.writeByte(partyRecords[i].kind);
                    out.writeByte(partyRecords[i].flag);
                }
                out.writeInt(this.armorCount);
                for (i = 0; i < armorIndexes.length; i++) {
                    out.writeInt(this.armorIndexes[i]);
                }
                for (i = 0; i < armors.length; ++i) {
                    out.writeShort(armors[i].x);
                    out.writeShort(armors[i].y);
                    out.writeShort(armors[i].width);
                    out.writeShort(armors[i].height);
                    out.writeByte(armors[i].kind);
                    out.writeByte(armors[i].flag);
                }
                for (i = 0; i < gameBlobB.length; ++i) {
                    out.writeByte(gameBlobB[i]);
                }
                for (i = 0; i < gameBlobA.length; ++i) {
                    out.writeByte(gameBlobA[i]);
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
                    out.writeInt(units[i].id);
                    out.writeInt(units[i].level);
                    out.writeInt(units[i].exp);
                    out.writeInt(units[i].hp);
                    out.writeInt(units[i].maxHp);
                    out.writeInt(units[i].mp);
                    out.writeInt(units[i].maxMp);
                    out.writeInt(units[i].attack);
                    out.writeInt(units[i].defense);
                    out.writeByte(units[i].type);
                    out.writeByte(units[i].element);
                    out.writeByte(units[i].rank);
                    out.writeByte(units[i].status);
                    out.writeShort(units[i].cost);
                    out.writeShort(units[i].cooldown);
                    out.writeShort(units[i].range);
                    out.writeInt(units[i].duration);
                    out.writeShort(units[i].power);
                    out.writeShort(units[i].accuracy);
                    out.writeShort(units[i].speed);
                    out.writeShort(units[i].hits);
                    out.writeByte(units[i].target);
                    out.writeByte(units[i].flag);
                    if (units[i].name != null) {
                        out.writeUTF(units[i].name);
                    } else {
                        out.writeUTF("1");
                    }
                }
                // extraBytesD is stored here, after the units, not with the other extraBytes
                // arrays, and the load reads it at the same position.
                for (i = 0; i < extraBytesD.length; i++) {
                    out.writeByte(this.extraBytesD[i]);
                }
                for (i = 0; i < costs22.length; i++) {
                    out.writeByte(this.costs22[i]);
                }
                for (i = 0; i < costs2.length; i++) {
                    out.writeShort(this.costs2[i]);
                }
                for (i = 0; i < slots.length; i++) {
                    out.writeInt(this.slots[i].imageId);
                    out.writeInt(this.slots[i].offsetX);
                    out.writeInt(this.slots[i].offsetY);
                    out.writeShort(this.slots[i].frameIndex);
                    out.writeByte(this.slots[i].direction);
                    out.writeByte(this.slots[i].visible);
                    out.writeInt(this.slots[i].duration);
                }
                // The record store is opened only after the whole buffer is built. A failure while
                // serialising therefore never leaves a partly written record, and the previous
                // save stays as it was.
                byte[] bytes = bufOut.toByteArray();
                RecordStore store;
                // A store with any records is assumed to hold the data in record 1. In an empty
                // store, addRecord creates the first record with ID 1, so later saves overwrite it
                // in place.
                if ((store = RecordStore.openRecordStore(recordName, true)).getNumRecords() > 0) {
                    store.setRecord(1, bytes, 0, bytes.length);
                    System.out.println("55555555555555555555");
                } else {
                    store.addRecord(bytes, 0, bytes.length);
                }
                store.closeRecordStore();
                // These streams are in memory only, so closing them after the bytes are taken
                // changes nothing stored.
                out.close();
                bufOut.close();
                // Slot summary goes to the separate "initset1" store
                Calendar calendar = Calendar.getInstance();
                GameState.saveSlots[slot].used = 1;
                // The casts keep only the low 8 bits of stats[10] and the low 16 bits of stats[9].
                GameState.saveSlots[slot].value = (byte) this.stats[10];
                GameState.saveSlots[slot].mode = (short) this.stats[9];
                // Calendar field 1 is YEAR, 2 is MONTH and 5 is DAY_OF_MONTH. MONTH counts from 0,
                // hence the +1, so March is stored as 3.
                GameState.saveSlots[slot].year = (short) calendar.get(1);
                GameState.saveSlots[slot].month = (byte) (calendar.get(2) + 1);
                GameState.saveSlots[slot].day = (byte) calendar.get(5);
                // Both times are copied from the fields as they stand; nothing here updates them.
                GameState.saveSlots[slot].loadTime = this.lastLoadTime;
                GameState.saveSlots[slot].saveTime = this.lastSaveTime;
                slotOut.writeByte(GameState.saveSlots[slot].used);
                slotOut.writeByte(GameState.saveSlots[slot].value);
                slotOut.writeShort(GameState.saveSlots[slot].mode);
                slotOut.writeShort(GameState.saveSlots[slot].year);
                slotOut.writeByte(GameState.saveSlots[slot].month);
                slotOut.writeByte(GameState.saveSlots[slot].day);
                slotOut.writeLong(GameState.saveSlots[slot].loadTime);
                slotOut.writeLong(GameState.saveSlots[slot].saveTime);
                // This store also keeps a single record 1, so each save replaces the summary with
                // the current slot's entry only.
                RecordStore slotStore = RecordStore.openRecordStore("initset1", true);
                System.out.println(new StringBuffer("State.ppSaveSlotData[").append(slot)
                        .append("].nSlot======================").append(GameState.saveSlots[slot].used).toString());
                byte[] slotBytes = slotBuf.toByteArray();
                if (slotStore.getNumRecords() > 0) {
                    slotStore.setRecord(1, slotBytes, 0, slotBytes.length);
                } else {
                    slotStore.addRecord(slotBytes, 0, slotBytes.length);
                }
                slotStore.closeRecordStore();
                slotOut.close();
                slotBuf.close();
                return;
            } catch (Exception ex) {
                Exception err = ex;
                ex.printStackTrace();
                return;
            }
        }
        // === LOAD ===
        try {
            // Opening with create set to true makes an empty store if none exists. With no records
            // the load returns and leaves all state as it was.
            final RecordStore store = RecordStore.openRecordStore(recordName, true);
            System.out.println("55555555555555555555");
            if (store.getNumRecords() > 0) {
                // Reads must follow exactly the order and widths of the writes above. A mismatch
                // shifts every later field. A record shorter than expected throws EOFException
                // partway, and fields read before that keep their new values.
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
                // Both reads are needed to consume the two copies the save wrote. Only the second
                // value is kept.
                GameState.progress = in.readInt();
                GameState.progress = in.readInt();
                GameState.progressDetail = in.readInt();
                this.level = in.readInt();
                for (i = 0; i < this.extraBytesA.length; ++i) {
                    this.extraBytesA[i] = in.readByte();
                }
                for (i = 0; i < this.extraBytesB.length; ++i) {
                    this.extraBytesB[i] = in.readByte();
                }
                for (i = 0; i < this.extraBytesC.length; ++i) {
                    this.extraBytesC[i] = in.readByte();
                }
                for (i = 0; i < this.extraBytesE.length; ++i) {
                    this.extraBytesE[i] = in.readByte();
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
                    this.activeQuests[i].layout.kind = in.readByte();
                    this.activeQuests[i].layout.align = in.readByte();
                    this.activeQuests[i].layout.index = in.readShort();
                    for (int j = 0; j < 5; ++j) {
                        this.activeQuests[i].layout.cells[j].row = in.readByte();
                        this.activeQuests[i].layout.cells[j].col = in.readByte();
                        this.activeQuests[i].layout.cells[j].value = in.readShort();
                    }
                    this.activeQuests[i].layout.left = in.readInt();
                    this.activeQuests[i].layout.top = in.readInt();
                    this.activeQuests[i].layout.color = in.readInt();
                    this.activeQuests[i].layout.shade = in.readByte();
                    this.activeQuests[i].layout.weight = in.readByte();
                    this.activeQuests[i].layout.style = in.readByte();
                    this.activeQuests[i].layout.flagsByte = in.readByte();
                    for (int j = 0; j < 2; ++j) {
                        this.activeQuests[i].layout.pins[j].row = in.readByte();
                        this.activeQuests[i].layout.pins[j].col = in.readByte();
                        this.activeQuests[i].layout.pins[j].value = in.readShort();
                    }
                    for (int j = 0; j < 4; ++j) {
                        this.activeQuests[i].layout.offsets[j] = in.readShort();
                    }
                    // A string saved from null comes back as the literal "1".
                    this.activeQuests[i].textA = in.readUTF();
                    this.activeQuests[i].textB = in.readUTF();
                }
                for (i = 0; i < this.flagBytes.length; ++i) {
                    this.flagBytes[i] = in.readByte();
                }
                this.bitCount = in.readInt();
                for (i = 0; i < this.itemCounts2.length; ++i) {
                    this.itemCounts2[i] = in.readInt();
                }
                for (i = 0; i < this.animDefs.length; ++i) {
                    this.animDefs[i].id = in.readShort();
                    this.animDefs[i].type = in.readShort();
                    this.animDefs[i].level = in.readShort();
                    this.animDefs[i].price = in.readShort();
                    this.animDefs[i].name = in.readUTF();
                    for (int j = 0; j < 4; ++j) {
                        this.animDefs[i].attributes[j] = in.readShort();
                    }
                    this.animDefs[i].slot = in.readByte();
                    for (int j = 0; j < 3; ++j) {
                        this.animDefs[i].flags[j] = in.readByte();
                    }
                    for (int j = 0; j < 3; ++j) {
                        this.animDefs[i].bonuses[j] = in.readShort();
                    }
                    this.animDefs[i].rank = in.readByte();
                    this.animDefs[i].grade = in.readByte();
                    this.animDefs[i].hp = in.readShort();
                    this.animDefs[i].mp = in.readShort();
                    this.animDefs[i].attack = in.readShort();
                    this.animDefs[i].defense = in.readShort();
                    this.animDefs[i].magicAttack = in.readShort();
                    this.animDefs[i].magicDefense = in.readShort();
                    this.animDefs[i].speed = in.readShort();
                    this.animDefs[i].accuracy = in.readShort();
                    this.animDefs[i].evasion = in.readShort();
                    this.animDefs[i].luck = in.readShort();
                }
                this.enemyCount = in.readInt();
                for (i = 0; i < this.enemyStats.length; ++i) {
                    this.enemyStats[i] = in.readInt();
                }
                for (i = 0; i < this.enemyRecords.length; ++i) {
                    this.enemyRecords[i].x = in.readShort();
                    this.enemyRecords[i].y = in.readShort();
                    this.enemyRecords[i].width = in.readShort();
                    this.enemyRecords[i].height = in.readShort();
                    this.enemyRecords[i].kind = in.readByte();
                    this.enemyRecords[i].flag = in.readByte();
                }
                this.partyCount = in.readInt();
                for (i = 0; i < this.partyStats.length; ++i) {
                    this.partyStats[i] = in.readInt();
                }
                for (i = 0; i < this.partyRecords.length; ++i) {
                    this.partyRecords[i].x = in.readShort();
                    this.partyRecords[i].y = in.readShort();
                    this.partyRecords[i].width = in.readShort();
                    this.partyRecords[i].height = in.readShort();
                    this.partyRecords[i].kind = in.readByte();
                    this.partyRecords[i].flag = in.readByte();
                }
                this.armorCount = in.readInt();
                for (i = 0; i < this.armorIndexes.length; ++i) {
                    this.armorIndexes[i] = in.readInt();
                }
                for (i = 0; i < this.armors.length; ++i) {
                    this.armors[i].x = in.readShort();
                    this.armors[i].y = in.readShort();
                    this.armors[i].width = in.readShort();
                    this.armors[i].height = in.readShort();
                    this.armors[i].kind = in.readByte();
                    this.armors[i].flag = in.readByte();
                }
                for (i = 0; i < this.gameBlobB.length; ++i) {
                    this.gameBlobB[i] = in.readByte();
                }
                for (i = 0; i < this.gameBlobA.length; ++i) {
                    this.gameBlobA[i] = in.readByte();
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
                // 69 must match units.length, which the save loop uses.
                for (i = 0; i < 69; ++i) {
                    this.units[i].id = in.readInt();
                    this.units[i].level = in.readInt();
                    this.units[i].exp = in.readInt();
                    this.units[i].hp = in.readInt();
                    this.units[i].maxHp = in.readInt();
                    this.units[i].mp = in.readInt();
                    this.units[i].maxMp = in.readInt();
                    this.units[i].attack = in.readInt();
                    this.units[i].defense = in.readInt();
                    this.units[i].type = in.readByte();
                    this.units[i].element = in.readByte();
                    this.units[i].rank = in.readByte();
                    this.units[i].status = in.readByte();
                    this.units[i].cost = in.readShort();
                    this.units[i].cooldown = in.readShort();
                    this.units[i].range = in.readShort();
                    this.units[i].duration = in.readInt();
                    this.units[i].power = in.readShort();
                    this.units[i].accuracy = in.readShort();
                    this.units[i].speed = in.readShort();
                    this.units[i].hits = in.readShort();
                    this.units[i].target = in.readByte();
                    this.units[i].flag = in.readByte();
                    this.units[i].name = in.readUTF();
                }
                for (i = 0; i < this.extraBytesD.length; ++i) {
                    this.extraBytesD[i] = in.readByte();
                }
                for (i = 0; i < this.costs22.length; ++i) {
                    this.costs22[i] = in.readByte();
                }
                for (i = 0; i < this.costs2.length; ++i) {
                    this.costs2[i] = in.readShort();
                    System.out.println(new StringBuffer("nCostumeBasic[j]===============").append(this.costs2[i]).toString());
                }
                for (i = 0; i < this.slots.length; ++i) {
                    this.slots[i].imageId = in.readInt();
                    this.slots[i].offsetX = in.readInt();
                    this.slots[i].offsetY = in.readInt();
                    this.slots[i].frameIndex = in.readShort();
                    this.slots[i].direction = in.readByte();
                    this.slots[i].visible = in.readByte();
                    this.slots[i].duration = in.readInt();
                }
                System.out.println(new StringBuffer("m_ass_basic[PrecompiledHeader.ASS_HP]============================")
                        .append(this.assBasic[17]).toString());
                System.out.println(new StringBuffer("m_ass_basic[PrecompiledHeader.ASS_MP]===================")
                        .append(this.assBasic[18]).toString());
                // Copies the loaded values into stats2, including indices 17 and 18, which the
                // save took from stats2. This must run before the lines below, which replace
                // stats2[10] to stats2[12] with derived values.
                for (i = 0; i < 19; ++i) {
                    this.stats2[i] = this.assBasic[i];
                }
                // The loaded stats[11] is discarded and reset to 0 on every load.
                this.stats[11] = 0;
                // Derived as a base plus a tenth of each accumulator row, using integer division
                // that truncates toward zero. Row 0 at 57 and row 1 at 25 give 100 + 5 + 2 = 107,
                // and assBasic[11] becomes 5. Row 1 is not saved, so its value before the load is
                // used.
                this.stats2[11] = 100 + this.accumulators[0][0] / 10 + this.accumulators[1][0] / 10;
                this.assBasic[11] = this.accumulators[0][0] / 10;
                this.stats2[10] = 100 + this.accumulators[0][1] / 10 + this.accumulators[1][1] / 10;
                this.assBasic[10] = this.accumulators[0][1] / 10;
                // Same rule as above with a base of 200.
                this.stats2[12] = 200 + this.accumulators[0][2] / 10 + this.accumulators[1][2] / 10;
                this.assBasic[12] = this.accumulators[0][2] / 10;
                in.close();
                bufIn.close();
                store.closeRecordStore();
                return;
            }
            return;
        } catch (Exception ex2) {
            Exception err2 = ex2;
            ex2.printStackTrace();
            return;
        }
    }

}
