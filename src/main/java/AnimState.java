/**
 * State of one sprite animation. MapRenderer.initAnimation picks the animation, advanceFrame and
 * applyRecord step it and copy the current 8-byte frame record into the fields below it.
 * Plain data holder; every field starts at its Java default.
 */
final class AnimState
{
	/** Animation (sequence) number in the blob's animation table. */
	int animIndex;

	/** Frame of the sequence to apply next. */
	int frame;

	/** Frames in the sequence. */
	int frameCount;

	/** Wraps to frame 0 at the end. */
	boolean looping;

	/** Record byte 0: sprite (frame header) index, 20 bytes each from the header's top table. */
	int itemId;

	/** Record byte 2: x step of the frame. */
	int kind;

	/** Record byte 3: y step of the frame. */
	int count;

	/** Record byte 4. */
	int level;

	/** Record byte 5. */
	int column;

	/** Record byte 6. */
	int row;

	/** Record byte 7: draw value in bits 0-4, palette in bits 5-6, flip in bit 7. */
	int flags;
}
