/**
 * Plain data holder with no behaviour: fifteen short fields, int startTime and endTime, an
 * AnimState reference and a loop flag.
 */
final class SpriteInfo {
    short srcX;
    short srcY;
    short srcWidth;
    short srcHeight;
    short dstX;
    short dstY;
    short dstWidth;
    short dstHeight;
    short tileWidth;
    short tileHeight;
    short offsetX;
    short offsetY;
    short anchorX;
    short anchorY;
    short flipFlags;
    int startTime;
    int endTime;
    AnimState texture;
    boolean loop;
}
