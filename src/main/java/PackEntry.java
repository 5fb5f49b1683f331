/**
 * Plain record of an offset, kind, length and checksum.
 */
final class PackEntry
{

  int offset;
  short kind;
  short length;
  int checksum;

}
