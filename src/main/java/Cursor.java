/**
 * Cursor position whose own CharData path and FrameRect tracker are created with each instance.
 */
final class Cursor
{
	int x;
	int y;
	CharData path = new CharData();
	FrameRect tracker = new FrameRect();
}
