/**
 * Builds a record from seven consecutive bytes: three two-byte fields followed by one kind byte.
 */
final class NetRecord {
   int value;
   short x;
   short y;
   byte kind;

   /**
    * Reads data[offset] through data[offset + 6], so the array must hold seven bytes from offset.
    */
   static NetRecord read(byte[] data, int offset) {
      NetRecord record;
      (record = new NetRecord()).value = NumUtil.unsignedShort((short)NumUtil.readShortLE(data, offset));
      offset += 2;
      record.x = (short)NumUtil.readShortLE(data, offset);
      offset += 2;
      record.y = (short)NumUtil.readShortLE(data, offset);
      offset += 2;
      record.kind = data[offset];
      return record;
   }
}
