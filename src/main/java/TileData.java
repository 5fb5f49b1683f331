/**
 * Parses a fixed-layout tile record from a byte array: unsigned width, height, color and soundId,
 * signed flags, offsets, frame, speed and trigger, then a short read by NumUtil.readShortLE after
 * four skipped bytes.
 */
final class TileData
{
	int width;
	int height;
	byte flags;
	int color;
	byte rowOffset;
	byte colOffset;
	byte frameIndex;
	byte animSpeed;
	int soundId;
	byte triggerId;
	short extraValue;

	static TileData parseRecord(byte[] data, int offset)
	{
		TileData tile = new TileData();
		tile.width = NumUtil.unsignedByte(data[offset++]);
		tile.height = NumUtil.unsignedByte(data[offset++]);
		offset++; // Skip reserved byte
		tile.flags = data[offset++];
		tile.color = NumUtil.unsignedByte(data[offset++]);
		tile.rowOffset = data[offset++];
		tile.colOffset = data[offset++];
		tile.frameIndex = data[offset++];
		tile.animSpeed = data[offset++];
		tile.soundId = NumUtil.unsignedByte(data[offset++]);
		tile.triggerId = data[offset++];
		offset++; // Skip reserved byte
		// Bytes 12 and 13 are also skipped, so extraValue comes from offset + 14 and the record
		// spans 16 bytes.
		offset += 2;
		tile.extraValue = (short) NumUtil.readShortLE(data, offset);
		return tile;
	}

	TileData()
	{
	}
}
