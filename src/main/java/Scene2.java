/**
 * Holds an offset, kind, mode and index together with an animation, raw bytes and frames.
 */
final class Scene2
{
	int offsetX;

	int offsetY;

	byte kind;
	byte mode;
	short index;

	AnimSequence anim;

	byte[] data;

	ImageFrame[] frames;

}
