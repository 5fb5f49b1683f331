/**
 * A plain data holder with no behavior of its own.
 */
final class ObjectRecord {
    int left;
    int top;
    int count;
    RecordNode nodeA;
    RecordNode nodeB;
    RecordOwner owner;
    byte[] data;
    RecordEntry[] entries;
}
