/**
 * Plain field record: frame rectangle, name, four offsets, flags, three codes, three widths, mode,
 * layer, hit box, anchor, step, speed and damage.
 */
final class CharData
{

  short frameX;
  short frameY;
  short frameWidth;
  short frameHeight;
  String name;
  short offsets[] = new short[4];
  byte flags;
  byte codes[] = new byte[3];
  short widths[] = new short[3];
  byte mode;
  byte layer;
  short hitX;
  short hitY;
  short hitW;
  short hitH;
  short anchorX;
  short anchorY;
  short stepX;
  short stepY;
  short speed;
  short damage;

}
