import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import javax.microedition.rms.RecordStore;

public final class GameEngine {

    int count;
    int[] stats2 = new int[78];
    int total;

    int stageCount;
    int stageFlag;
    int kills;
    int lives;
    int coins;

    ActorData[] units = new ActorData[69];

    private byte[] saveBuffer;
    private GraphicsHelper graphics;

    final void saveState() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream stage = new DataOutputStream(out);
        try {
            // Write order is the save layout: int, boolean, then six ints, 29 bytes in total. Any
            // loader must read the fields in this same order.
            stage.writeInt(SoundPlayer.lastSoundId);
            stage.writeBoolean(SoundPlayer.musicOn);
            stage.writeInt(GameMode.lifeCount);
            stage.writeInt(coins);
            stage.writeInt(lives);
            stage.writeInt(stageFlag);
            stage.writeInt(stageCount);
            stage.writeInt(kills);
            // DataOutputStream has no buffer of its own, so the byte array is complete before the
            // streams are closed.
            byte[] data = out.toByteArray();
            RecordStore recordstore;
            // Passing true creates the store on the first save.
            if ((recordstore = RecordStore.openRecordStore("system1.dat", true)).getNumRecords() > 0) {
                // RMS gives the first record id 1, so once the store holds a record, that record
                // is overwritten in place and the store keeps a single save.
                recordstore.setRecord(1, data, 0, data.length);
            } else {
                recordstore.addRecord(data, 0, data.length);
            }
            recordstore.closeRecordStore();
            stage.close();
            out.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Every amount is linear in multiplier and divides before multiplying, so calling again with
     * -multiplier removes exactly what was added. Effect types with no case change nothing.
     */
    private void applyEffect(int effectType, int power, int multiplier) {
        switch (effectType) {
            case 0:
                stats2[19] += power * 5 * multiplier;
                return;

            case 1:
                stats2[20] += power * multiplier;
                return;

            case 2:
                stats2[8] += (power << 2) * multiplier;
                return;

            case 3:
                stats2[4] += power * 3 * multiplier;
                return;

            case 4:
                stats2[38] += power * multiplier;
                return;

            case 5:
                // Rounds half up: power 3 adds 2 per multiplier.
                stats2[39] += ((power + 1) / 2) * multiplier;
                return;

            case 10:
                stats2[5] += (power << 2) * multiplier;
                return;

            case 11:
                stats2[13] += power * 20 * multiplier;
                return;

            case 12:
                stats2[6] += (power * 3 + 7) * multiplier;
                return;

            case 13:
                stats2[7] += (power * 3 + 7) * multiplier;
                return;

            case 14:
                stats2[14] += power * 20 * multiplier;
                return;

            case 15:
                stats2[40] += ((power << 2) + 6) * multiplier;
                return;

            case 16:
                stats2[28] += (power * 3 + 7) * multiplier;
                return;

            case 24:
                // Example with power 1: (2+8)/10 = 1 goes to stats2[41] and 10 goes to stats2[42].
                // Case 40 adds the same amounts.
                stats2[41] += ((power << 1) + 8) / 10 * multiplier;
                stats2[42] += ((power << 1) + 8) * multiplier;
                return;

            case 25:
                stats2[43] += power * multiplier;
                return;

            case 26:
                stats2[44] += (power * 5 + 45) * multiplier;
                return;

            case 27:
                stats2[63] += (power + 10) * multiplier;
                return;

            case 28:
                stats2[49] += (power << 1) * multiplier;
                return;

            case 29:
                stats2[47] += power * 3 * multiplier;
                return;

            case 30:
                stats2[65] += power * multiplier;
                return;

            case 31:
                stats2[50] += (power * 10 + 40) * multiplier;
                return;

            case 40:
                stats2[41] += ((power << 1) + 8) / 10 * multiplier;
                stats2[42] += ((power << 1) + 8) * multiplier;
                return;

            case 41:
                stats2[54] += (power * 15 + 35) / 10 * multiplier;
                stats2[55] += (power + 3) * multiplier;
                return;

            case 42:
                stats2[9] += ((power << 1) + 8) * multiplier;
                return;

            case 43:
                stats2[64] += power * multiplier;
                return;

            case 44:
                stats2[49] += (power << 1) * multiplier;
                return;

            case 45:
                stats2[47] += power * 3 * multiplier;
                return;

            case 46:
                stats2[58] += (power * 3 + 37) * multiplier;
                stats2[59] += (power * 40 + 260) * multiplier;
                stats2[60] += (power * 5 + 145) * multiplier;
                return;

            case 47:
                stats2[61] += (power * 30 + 20) * multiplier;
                return;

            case 56:
                stats2[23] += (power * 5 + 5) * multiplier;
                return;

            case 57:
                stats2[22] += (power * 5 + 5) * multiplier;
                return;

            case 58:
                stats2[24] += (power * 5 + 5) * multiplier;
                return;

            case 59:
                stats2[25] += (power * 5 + 5) * multiplier;
                return;

            case 60:
                stats2[26] += (power * 5 + 5) * multiplier;
                return;

            case 61:
                stats2[27] += (power * 5 + 5) * multiplier;
                return;

            case 62:
                stats2[67] += power * multiplier;
                stats2[68] += ((power << 1) + 8) * multiplier;
                return;

            case 63:
                stats2[69] += ((power << 1) + 8) * multiplier;
                stats2[70] += ((power << 1) + 8) * multiplier;
                return;

            case 64:
                stats2[34] += power * multiplier;
                return;

            case 65:
                stats2[35] += (power << 2) * multiplier;
                return;

            case 66:
                stats2[36] += (power << 2) * multiplier;
                return;

            case 67:
                stats2[71] += (power << 1) * multiplier;
                return;

            case 68:
                stats2[72] += ((power << 1) + 8) * multiplier;
                return;
        }
    }

    /**
     * Fills one unit's combat values from its level plus the stats2 bonuses. Most times are scaled
     * by GameMode.nextPhase, and several cases also write derived values back into stats2.
     */
    private void initUnit(int unitIndex, int baseLevel) {
        // The stats2[30] bonus raises every unit's level, including the zero check below.
        int skillLevel = baseLevel + stats2[30];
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
            items[idx].type = (byte) Integer.parseInt(ItemTable.rows[idx][0]);
            items[idx].level = (byte) Integer.parseInt(ItemTable.rows[idx][1]);
            items[idx].hp = (byte) Integer.parseInt(ItemTable.rows[idx][2]);
            items[idx].attack = (byte) Integer.parseInt(ItemTable.rows[idx][3]);
            items[idx].defense = (byte) Integer.parseInt(ItemTable.rows[idx][4]);
            items[idx].speed = (byte) Integer.parseInt(ItemTable.rows[idx][5]);
            items[idx].exp = (byte) Integer.parseInt(ItemTable.rows[idx][6]);
            items[idx].name = ItemTable.rows[idx][7];
            idx++;
        } while (true);
        // Base fields are copied from the table only when the total level, including the
        // stats2[30] bonus, is zero. At higher levels the unit keeps whatever base fields it
        // already had, and units[unitIndex] must already exist.
        if (skillLevel == 0) {
            units[unitIndex].id = (byte) unitIndex;
            units[unitIndex].type = items[unitIndex].type;
            units[unitIndex].level = items[unitIndex].level;
            units[unitIndex].attack = items[unitIndex].attack;
            units[unitIndex].skillLevel = (byte) skillLevel;
            units[unitIndex].maxLevel = 20;
            units[unitIndex].speed = items[unitIndex].speed;
            units[unitIndex].exp = items[unitIndex].exp;
            units[unitIndex].hp = items[unitIndex].hp;
            units[unitIndex].state = 0;
            units[unitIndex].name = items[unitIndex].name;
        }
        switch (unitIndex) {
            case 6:
                statIndex = 37;
                cost = statValue = skillLevel * 10;
                // Example with skillLevel 1 and nextPhase 20: (5+145)*20/10 = 300.
                duration = ((skillLevel * 5 + 145) * GameMode.nextPhase) / 10;
                cooldown = 25 * GameMode.nextPhase;
                speed = 7;
                exp = -1;
                break;
            case 7:
                damage = stats2[4] + stats2[37];
                // Example with stats2[4]+stats2[37] = 100 and skillLevel 2: 100*150/100 = 150.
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
                damage = stats2[8] + stats2[37];
                damage = (damage * (skillLevel * 10 + 120)) / 100;
                cost = (skillLevel << 1) + 8;
                cooldown = 15 * GameMode.nextPhase;
                effectId = 3;
                speed = -1;
                exp = -1;
                break;
            case 17:
                damage = stats2[4] + stats2[37];
                damage = damage + skillLevel * 10;
                cost = skillLevel * 5 + 10;
                interval = (skillLevel + 4) * GameMode.nextPhase;
                cooldown = 10 * GameMode.nextPhase;
                effectId = 4;
                speed = -1;
                exp = 0;
                break;
            case 18:
                statIndex = 73;
                statValue = (skillLevel << 2) + 12;
                // This writes stats2[73] on every call, so the stored value follows the last level
                // used.
                stats2[73] = statValue;
                cost = (skillLevel << 1) + 6;
                interval = ((skillLevel << 1) + 8) * GameMode.nextPhase;
                cooldown = 15 * GameMode.nextPhase;
                speed = 1;
                exp = 1;
                break;
            case 19:
                damage = stats2[4] + stats2[37];
                damage = (damage * (skillLevel * 15 + 25)) / 100;
                cost = skillLevel * 10;
                cooldown = 15 * GameMode.nextPhase;
                effectId = 6;
                speed = -1;
                exp = -1;
                break;
            case 20:
                damage = stats2[8] + stats2[37];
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
                // stats2[77] is stored at ten times chance: skillLevel 1 gives 80 and 800.
                stats2[77] = chance * 10;
                // stats2[42], raised by effects 24 and 40, shortens this cooldown by a tenth of
                // its value in phase units.
                cooldown = 25 * GameMode.nextPhase - ((stats2[42] * GameMode.nextPhase) / 10);
                speed = 6;
                exp = 2;
                break;
            case 22:
                damage = stats2[8] + stats2[37];
                damage = (damage * (skillLevel * 20 + 300)) / 100;
                int extra;
                // The stats2[50] percentage is added after level scaling: damage 200 with
                // stats2[50] 10 gives 220.
                extra = (damage * stats2[50]) / 100;
                damage += extra;
                bonus = 20 + stats2[47];
                duration = (skillLevel + 9) * GameMode.nextPhase;
                cost = skillLevel * 10 + 90;
                cooldown = 40 * GameMode.nextPhase;
                speed = 7;
                exp = 5;
                break;
            case 23:
                chance = skillLevel * 3 + 37;
                interval = 2 * GameMode.nextPhase;
                // Cost is a percentage of stats2[14], so it stays 0 until effect 14 has raised
                // that slot.
                cost = stats2[14] * ((skillLevel << 1) + 28) / 100;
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
                statValue = base * 10 + stats2[65];
                // This writes stats2[45] as a side effect, derived from stats2[63] which effect 27
                // raises.
                stats2[45] = skillLevel + 40 + stats2[63];
                duration = (skillLevel * 20 + 180 + stats2[43]) * GameMode.nextPhase;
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
                damage = stats2[8] + stats2[37];
                damage = (damage * (skillLevel * 20 + 300)) / 100;
                extra = (damage * stats2[50]) / 100;
                damage += extra;
                cost = skillLevel * 10 + 140;
                bonus = skillLevel + stats2[49];
                cooldown = 10 * GameMode.nextPhase;
                speed = -1;
                exp = 3;
                break;
            case 36:
                damage = stats2[8] + stats2[37];
                damage = (damage * (skillLevel * 15 + 50)) / 100;
                cost = skillLevel * 10 + 90;
                cooldown = 20 * GameMode.nextPhase;
                effectId = 15;
                speed = -1;
                exp = -1;
                break;
            case 37:
                damage = stats2[8] + stats2[37];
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
                // Example with skillLevel 1 and nextPhase 10: 600 - (4+6)*10/10 = 590. Case 55
                // uses the same formula.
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
                // This writes stats2[56] as a side effect, derived from stats2[64] which effect 43
                // raises.
                stats2[56] = skillLevel + 20 + stats2[64];
                cooldown = 30 * GameMode.nextPhase;
                speed = 7;
                exp = 4;
                break;
            case 50:
                damage = stats2[4] + stats2[37];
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
                damage = stats2[4] + stats2[37];
                damage = (damage * (skillLevel * 10 + 100)) / 100;
                cost = skillLevel * 5 + 75;
                cooldown = 20 * GameMode.nextPhase;
                speed = -1;
                exp = -1;
                break;
            case 53:
                damage = stats2[4] + stats2[37];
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
        // These fields are always overwritten, including the speed and exp copied from the table
        // above. An index with no case keeps the defaults: speed and exp -1, chance 100, damage 0
        // and an unscaled cooldown of 42.
        units[unitIndex].speed = (byte) speed;
        units[unitIndex].exp = (byte) exp;
        // The stats2[28] reduction applies to every unit after its own cooldown, so case 21 is
        // reduced twice, once by stats2[42] and once here. Example with stats2[28] 5 and nextPhase
        // 20: 5*20/10 = 10 ticks off.
        units[unitIndex].cooldown = cooldown - (stats2[28] * GameMode.nextPhase) / 10;
        // The short and byte casts keep -1 as -1 but wrap any computed value above the type's
        // range.
        units[unitIndex].duration = (short) duration;
        units[unitIndex].interval = (short) interval;
        units[unitIndex].chance = (short) chance;
        units[unitIndex].damage = damage;
        units[unitIndex].cost = (short) cost;
        units[unitIndex].statIndex = (short) statIndex;
        units[unitIndex].statValue = (short) statValue;
        units[unitIndex].bonus = (short) bonus;
        units[unitIndex].effectId = (byte) effectId;
        units[unitIndex].defense = items[unitIndex].defense;
    }
}
