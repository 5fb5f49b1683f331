/**
 * Decodes an eight-byte record from a byte array into typed fields.
 */
final class Packet {
    short id;
    byte type;
    byte subtype;
    byte major;
    byte minor;
    byte extraA;
    byte extraB;

    /**
     * Reads array[n] through array[n+7], so an array shorter than that throws
     * ArrayIndexOutOfBoundsException.
     */
    static Packet parse(final byte[] array, int n) {
        final Packet packet = new Packet();
        // The id comes from the first byte alone, read unsigned (0 to 255), and the next byte is
        // skipped.
        packet.id = (short) NumUtil.unsignedByte(array[n++]);
        ++n;
        packet.type = array[n++];
        packet.subtype = array[n++];
        packet.major = array[n++];
        packet.minor = array[n++];
        packet.extraA = array[n++];
        packet.extraB = array[n];
        return packet;
    }
}
