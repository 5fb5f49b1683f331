/**
 * Field record of sprite size, count, two Rect images, an AnimState palette, pixel bytes and
 * frames.
 */
final class SpriteData
{

  int width;
  int height;
  int count;
  Rect imageA;
  Rect imageB;
  AnimState palette;
  byte pixels[];
  ImageEntry frames[];

}
