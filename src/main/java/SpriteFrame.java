/**
 * Field record of a tile id, frame position, flip mode, rotation, alpha and delay.
 */
final class SpriteFrame
{

  int tileId;
  int frameX;
  int frameY;
  short flipMode;
  byte rotation;
  byte alpha;
  int delay;

}
