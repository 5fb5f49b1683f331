/**
 * Plain holder of drawing and clip rectangles plus tile, pixel and bitmap data.
 */
final class DrawState {
   int drawX;
   int drawY;
   int drawWidth;
   int drawHeight;
   int clipX;
   int clipY;
   int clipWidth;
   int clipHeight;
   AnimState tileMap;
   byte[] pixelData;
   ImageEntry[] bitmaps;
}
