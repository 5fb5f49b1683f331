/**
 * Data of GameOverScene: the panel and help-box rectangles, the cursor, the intro tick count,
 * the panel image, the popup and the one latched key. value is the count read once in tryEnter
 * that decides whether the revive-in-place option is offered.
 */
final class GameOverData
{
	int x;
	int y;
	int width;
	int height;
	int cursorX;
	int cursorY;
	int cursorWidth;
	int cursorHeight;
	int cursor;
	int lastChoice;
	int bgIndex;
	int frameCount;
	int value;
	ImageEntry image;
	SaveSlot slot;
	boolean pendingAction;
	int pendingKey;
}
