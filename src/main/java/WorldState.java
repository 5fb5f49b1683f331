/**
 * Plain holder for world size, scroll, timer, seed, mode and flag bytes, a player rectangle, a
 * scene and map data.
 */
final class WorldState
{
	int width;
	int height;
	int scrollX;
	int scrollY;
	int timer;
	long seed;
	byte mode;
	byte flag;
	short size;
	Rect player;
	AnimState scene;
	byte[] mapData;
	ImageEntry[] frames;
}
