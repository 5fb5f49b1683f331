/**
 * parse reads five 16-bit fields at fixed offsets 4, 6, 10, 14 and 18 of arr through
 * NumUtil.readShortLE; the short cast and unsignedShort round trip leaves each value in 0 to
 * 65535.
 */
final class RecordHeader
{

  int id;
  int flags;
  int left;
  int top;
  int right;

  static RecordHeader parse(byte arr[], int pos)
  {
    RecordHeader record = new RecordHeader();
    record.id = NumUtil.unsignedShort((short)NumUtil.readShortLE(arr, 4));
    record.flags = NumUtil.unsignedShort((short)NumUtil.readShortLE(arr, 6));
    record.left = NumUtil.unsignedShort((short)NumUtil.readShortLE(arr, 10));
    record.top = NumUtil.unsignedShort((short)NumUtil.readShortLE(arr, 14));
    record.right = NumUtil.unsignedShort((short)NumUtil.readShortLE(arr, 18));
    return record;
  }

}
