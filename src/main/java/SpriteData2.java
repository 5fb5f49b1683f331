/**
 * Plain holder of sprite geometry, frame counters, tile state, pixel bytes and bitmaps; it has no
 * methods, so every field starts at its Java default.
 */
final class SpriteData2 {
   short width;
   short height;
   short originX;
   short originY;
   short offsetX;
   short offsetY;
   short frameWidth;
   short frameHeight;
   short speedX;
   short speedY;
   short minX;
   short minY;
   short maxX;
   short maxY;
   short pivotX;
   short pivotY;
   int frameCount;
   int frameIndex;
   AnimState tileMap;
   byte[] pixelData;
   ImageEntry[] bitmaps;
   boolean visible;
}
