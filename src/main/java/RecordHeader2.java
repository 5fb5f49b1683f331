/**
 * Plain data holder: a two-byte buffer, an int offset and four single-byte fields.
 */
final class RecordHeader2 {
   byte[] buffer = new byte[2];
   int offset;
   byte kind;
   byte state;
   byte mode;
   byte flagBits;
}
