/**
 * Decodes one eight-byte little-endian map record, read in order from a byte offset: a 16-bit id
 * passed through unsignedShort, two signed 16-bit coordinates, then two single-byte codes.
 * WorldMapState reads records at an 8-byte stride.
 */
final class DataRecord
{
	int recordId; // 引用 RecordHeader3 的索引
	short sx;
	short sy;
	byte typeCode; // 类型编号
	byte subCode; // 子编号

	static DataRecord readRecord(byte[] data, int offset)
	{
		DataRecord record = new DataRecord();
		record.recordId = NumUtil.unsignedShort((short)NumUtil.readShortLE(data, offset));
		offset += 2;
		record.sx = (short)NumUtil.readShortLE(data, offset);
		offset += 2;
		record.sy = (short)NumUtil.readShortLE(data, offset);
		offset += 2;
		record.typeCode = data[offset++];
		record.subCode = data[offset];
		return record;
	}
}
