/**
 * Entry decoded by parse from eight bytes at pos: an unsigned type byte, a signed flag byte, a
 * 16-bit size and a 32-bit address, both multi-byte fields in NumUtil's byte order.
 */
final class FileEntry
{

  short type;
  byte flag;
  int size;
  int address;

  // 解析字节数组中的条目数据
  static FileEntry parse(byte arr[], int pos)
  {
    FileEntry entry = new FileEntry();
    entry.type = (short)NumUtil.unsignedByte(arr[pos++]);
    entry.flag = arr[pos++];
    entry.size = NumUtil.readShortLE(arr, pos);
    pos += 2;
    entry.address = NumUtil.readIntLE(arr, pos);
    return entry;
  }

}
