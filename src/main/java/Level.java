/**
 * Groups a map's dimensions, tileset, layer, raw map bytes and sprite frames.
 */
final class Level
{
	int width;
	int height;
	int depth;
	Rect2 tileset;
	AnimState layer;
	byte[] mapData;
	ImageFrame[] sprites;

	Level()
	{
	}
}
