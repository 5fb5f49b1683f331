/**
 * Screen rectangle that readRect fills from four consecutive 16-bit fields, two bytes apart,
 * starting at the offset: left, top, width, height.
 */
final class Rect {
	short left;

	short top;

	short width;

	short height;

	static Rect readRect(byte[] data, int offset) {
		Rect rect = new Rect();
		rect.left = (short) NumUtil.readShortLE(data, offset);
		offset += 2;
		rect.top = (short) NumUtil.readShortLE(data, offset);
		offset += 2;
		rect.width = (short) NumUtil.readShortLE(data, offset);
		offset += 2;
		rect.height = (short) NumUtil.readShortLE(data, offset);
		return rect;
	}
}
