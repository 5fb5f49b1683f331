/**
 * Holds a save record with two nested Slot arrays. The constructor fills them with fresh Slot
 * objects, and copy rebuilds the record from a new Savegame, duplicating each Slot.
 */
final class Savegame {
    byte kind;
    byte flag;
    short score;
    Slot[] slots;
    int level;
    byte state;
    byte mode;
    byte count;
    Slot[] entries;
    short[] stats;

    Savegame() {
        this.slots = new Slot[5];
        this.entries = new Slot[2];
        this.stats = new short[5];
        // Filling every element up front lets copy call copy on each Slot without meeting a null.
        for (int i = 0; i < this.slots.length; ++i) {
            this.slots[i] = new Slot();
        }
        for (int j = 0; j < this.entries.length; ++j) {
            this.entries[j] = new Slot();
        }
    }

    final Savegame copy() {
        final Savegame savegame = new Savegame();
        savegame.kind = this.kind;
        savegame.flag = this.flag;
        savegame.score = this.score;
        // Each Slot is duplicated rather than shared, so changing the copy's slots leaves this
        // save unchanged.
        for (int i = 0; i < 5; ++i) {
            savegame.slots[i] = this.slots[i].copy();
        }
        savegame.level = this.level;
        savegame.state = this.state;
        savegame.mode = this.mode;
        savegame.count = this.count;
        // The loop bounds 5 and 2 match the array sizes set in the constructor.
        for (int j = 0; j < 2; ++j) {
            savegame.entries[j] = this.entries[j].copy();
        }
        for (int k = 0; k < 4; ++k) {
            savegame.stats[k] = this.stats[k];
        }
        return savegame;
    }
}
