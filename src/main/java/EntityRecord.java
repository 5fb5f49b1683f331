/**
 * Decodes one fixed-layout entity record from a byte array into position, movement, size, offsets,
 * duration, kind and an extra short.
 */
final class EntityRecord {

    int startX;
    int startY;
    byte direction;
    int speed;
    byte width;
    byte height;
    byte offsetX;
    byte offsetY;
    int duration;
    byte kind;
    short extra;

    static EntityRecord parse(byte[] data, int pos) {
        EntityRecord record = new EntityRecord();
        // Start coordinates, speed and duration go through NumUtil.unsignedByte into ints, while
        // direction, size, offsets and kind keep the raw signed bytes.
        record.startX = NumUtil.unsignedByte(data[pos++]);
        record.startY = NumUtil.unsignedByte(data[pos++]);
        pos++;
        record.direction = data[pos++];
        record.speed = NumUtil.unsignedByte(data[pos++]);
        record.width = data[pos++];
        record.height = data[pos++];
        record.offsetX = data[pos++];
        record.offsetY = data[pos++];
        record.duration = NumUtil.unsignedByte(data[pos++]);
        record.kind = data[pos++];
        // Offsets 11 to 13 are skipped, so extra is read from offset 14 past the starting pos and
        // data must reach at least pos + 16.
        pos += 3;
        record.extra = (short) NumUtil.readShortLE(data, pos);
        return record;
    }
}
