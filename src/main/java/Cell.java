/**
 * Holds a kind, flags and value; copy returns a new Cell with all three fields duplicated.
 */
final class Cell {
    byte kind;
    byte flags;
    short value;

    final Cell copy() {
        Cell copy;
        (copy = new Cell()).kind = this.kind;
        copy.flags = this.flags;
        copy.value = this.value;
        return copy;
    }
}
