/**
 * Data of WorldMapState: the world-map pack and its tiles, the popup, the scroll and focus
 * offsets, the minimap grid position and the one latched key.
 */
final class MapSession
{
	byte[] mapData;
	ImageEntry[] tiles;
	int mode;
	SaveSlot popup;
	String label;
	int scrollX;
	int scrollY;
	int focusX;
	int focusY;
	int mapWidth;
	int mapHeight;
	int pixelWidth;
	int pixelHeight;
	int originX;
	int originY;
	int pendingKey;
	boolean hasPendingKey;
}
