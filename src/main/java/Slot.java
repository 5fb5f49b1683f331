/**
 * Holds three primitive fields. copy returns an independent Slot with the same values.
 */
final class Slot {
    byte kind;
    byte level;
    short value;

    final Slot copy() {
        final Slot slot = new Slot();
        slot.kind = this.kind;
        slot.level = this.level;
        slot.value = this.value;
        return slot;
    }
}
