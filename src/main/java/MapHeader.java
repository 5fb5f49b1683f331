/**
 * Holds a fixed map header; parseHeader fills every field from one byte array and returns a new
 * instance.
 */
final class MapHeader {
   short mapWidth;
   short mapHeight;
   short tileWidth;
   short tileHeight;
   short startX;
   short startY;
   short endX;
   short endY;
   int dataOffset;
   int dataLength;
   int indexOffset;
   int indexLength;

   /**
    * Reads 20 bytes from offset: four 16-bit values at +0 to +6, four unsigned bytes at +8 to +11,
    * and four 16-bit values at +12 to +18 widened through unsignedShort. The caller's offset is
    * left unchanged, and the array must hold offset + 20 bytes.
    */
   static MapHeader parseHeader(byte[] data, int offset) {
      MapHeader header = new MapHeader();
      header.mapWidth = (short)NumUtil.readShortLE(data, offset);
      header.mapHeight = (short)NumUtil.readShortLE(data, offset += 2);
      header.tileWidth = (short)NumUtil.readShortLE(data, offset += 2);
      header.tileHeight = (short)NumUtil.readShortLE(data, offset += 2);
      header.startX = (short)NumUtil.unsignedByte(data[offset += 2]);
      header.startY = (short)NumUtil.unsignedByte(data[++offset]);
      header.endX = (short)NumUtil.unsignedByte(data[++offset]);
      header.endY = (short)NumUtil.unsignedByte(data[++offset]);
      header.dataOffset = NumUtil.unsignedShort((short)NumUtil.readShortLE(data, ++offset));
      header.dataLength = NumUtil.unsignedShort((short)NumUtil.readShortLE(data, offset += 2));
      header.indexOffset = NumUtil.unsignedShort((short)NumUtil.readShortLE(data, offset += 2));
      header.indexLength = NumUtil.unsignedShort((short)NumUtil.readShortLE(data, offset += 2));
      return header;
   }
}
