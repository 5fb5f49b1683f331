/**
 * Holds four byte fields and a two-byte buffer that the constructor allocates.
 */
final class Header {
    byte[] bytes;
    byte type;
    byte id;
    byte flags;
    byte extra;

    Header() {
        this.bytes = new byte[2];
    }
}
