/**
 * Plain record of an id, size, offsets, flags, three integers and animation state.
 */
final class ObjectDef {
    int id;
    short width;
    short height;
    short offsetX;
    short offsetY;
    short flags;
    int value;
    int cost;
    int range;
    AnimState sprite;
}
