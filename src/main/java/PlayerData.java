/**
 * Bundles byte and short fields with five entry cells, two slot cells and a short array. The
 * constructor fills both cell arrays with fresh Cell objects, so copy can duplicate each one
 * through Cell.copy and never hits a null element. The copy therefore gets its own Cell instances,
 * and changing a cell in one object leaves the other unchanged.
 */
final class PlayerData {
    byte type;
    byte group;
    short code;
    Cell[] entries;
    int count;
    byte level;
    byte mode;
    byte state;
    Cell[] slots;
    short[] values;

    PlayerData() {
        this.entries = new Cell[5];
        this.slots = new Cell[2];
        this.values = new short[5];
        for (int i = 0; i < this.entries.length; i++) {
            this.entries[i] = new Cell();
        }
        for (int i = 0; i < this.slots.length; i++) {
            this.slots[i] = new Cell();
        }
    }

    final PlayerData copy() {
        PlayerData copy;
        (copy = new PlayerData()).type = this.type;
        copy.group = this.group;
        copy.code = this.code;
        for (int i = 0; i < 5; i++) {
            copy.entries[i] = this.entries[i].copy();
        }
        copy.count = this.count;
        copy.level = this.level;
        copy.mode = this.mode;
        copy.state = this.state;
        for (int i = 0; i < 2; i++) {
            copy.slots[i] = this.slots[i].copy();
        }
        for (int i = 0; i < 4; i++) {
            copy.values[i] = this.values[i];
        }
        return copy;
    }
}
