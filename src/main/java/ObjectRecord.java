/**
 * Plain field holder: position, count, two Rects, owner AnimState, bytes, image entries.
 */
final class ObjectRecord {
    int left;
    int top;
    int count;
    Rect nodeA;
    Rect nodeB;
    AnimState owner;
    byte[] data;
    ImageEntry[] entries;
}
