/**
 * Holds a two-byte array, an int length and four single-byte fields.
 */
final class ByteRecord {
    byte[] data = new byte[2];
    int length;
    byte kind;
    byte level;
    byte group;
    byte slot;
}
