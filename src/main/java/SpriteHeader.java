/**
 * Plain data holder: an eight-byte buffer, seven byte fields and a short width and height.
 */
final class SpriteHeader {
   byte[] data = new byte[8];
   byte kindByte;
   byte level;
   byte flags;
   byte group;
   byte frame;
   byte tile;
   byte tag;
   short width;
   short height;
}
