/**
 * Takes the tag from the unsigned byte at pos, skips one byte, and reads value from pos+2.
 */
final class ValueRecord {
    short tag;
    int value;

    ValueRecord() {
    }

    static ValueRecord read(byte[] buf, int pos) {
        ValueRecord r = new ValueRecord();
        int i = pos;
        r.tag = (short) NumUtil.unsignedByte(buf[i++]);
        i++;
        r.value = NumUtil.readShortLE(buf, i);
        return r;
    }
}
