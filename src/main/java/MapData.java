/**
 * Plain aggregate of map dimensions, seed, flags, cell bytes and image frames.
 */
final class MapData {
    int width;
    int height;
    int columns;
    int rows;
    long seed;
    byte flags;
    short count;
    Rect2 header;
    AnimSequence sprite;
    byte[] cells;
    ImageFrame[] frames;
}
