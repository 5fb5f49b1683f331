/**
 * Plain state record for a stage: cursor, score, lives, camera and scroll values, key-input
 * bookkeeping, a four-entry history and map data.
 */
final class GameState
{
	int stage;
	int turn;
	int cursorX;
	int cursorY;
	int score;
	int lives;
	int cameraX;
	int cameraY;
	int cameraW;
	short flagShort;
	int counter;
	int scrollLimit;
	int scrollMax;
	Rect pointA;
	Rect pointB;
	int pendingKey;
	int hasPendingKey;
	int lastKey;
	int[] history = new int[4];
	AnimState scene;
	byte[] mapBytes;
	ImageEntry[] frames;

	GameState()
	{
		this.pointA = new Rect();
		new Rect();
		this.pointB = new Rect();
	}
}
