/**
 * Plain data record for one animation: frame size, offsets, timing, loop bounds and raw bytes.
 */
final class Animation {
	AnimState state;

	ImageEntry[] images;

	int frameH;

	int frameW;

	int offsetX;

	int offsetY;

	int startX;

	int startY;

	int delay;

	int count;

	int spacing;

	short loopStart;

	short loopEnd;

	byte[] data;
}
