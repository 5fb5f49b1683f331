/**
 * Holds a small record header that parseRecord fills from bytes.
 */
final class RecordHeader3 {
   short recordType;
   short recordSize;
   int recordOffset;
   int recordLength;
   byte recordFlag;

   /**
    * Reads 7 bytes from offset: 16-bit values at +0 and +2, unsigned bytes at +4 and +5, and the
    * byte at +6 kept signed.
    */
   static RecordHeader3 parseRecord(byte[] data, int offset) {
      RecordHeader3 record = new RecordHeader3();
      record.recordType = (short)NumUtil.readShortLE(data, offset);
      record.recordSize = (short)NumUtil.readShortLE(data, offset += 2);
      record.recordOffset = NumUtil.unsignedByte(data[offset += 2]);
      record.recordLength = NumUtil.unsignedByte(data[++offset]);
      record.recordFlag = data[++offset];
      return record;
   }
}
