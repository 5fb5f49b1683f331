/**
 * Holds one item entry decoded from a byte table: a code, six byte fields and a name.
 */
final class ItemRecord {
    short code;
    byte type;
    byte category;
    byte sub;
    byte rank;
    byte slot;
    byte flags;
    String name;

    // Reads eight bytes; the byte at offset + 1 is skipped.
    static ItemRecord readFrom(byte[] data, int offset) {
        ItemRecord record = new ItemRecord();
        // The code is read unsigned, so it ranges from 0 to 255.
        record.code = (short) NumUtil.unsignedByte(data[offset++]);
        offset++;
        record.type = data[offset++];
        record.category = data[offset++];
        record.sub = data[offset++];
        record.rank = data[offset++];
        record.slot = data[offset++];
        // The last field is read without advancing, so the caller needs 8 bytes from offset on.
        // name is left null.
        record.flags = data[offset];
        return record;
    }
}
