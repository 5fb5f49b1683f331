/**
 * copy builds a new Snapshot with the same position and flags, layout through FrameData.copy and
 * both texts through substring(0); a null layout or text throws.
 */
final class Snapshot
{

  int x;
  int y;
  int flags;
  FrameData layout;
  String textA;
  String textB;

  // 复制出一个新的快照
  final Snapshot copy()
  {
    Snapshot result = new Snapshot();
    result.x = x;
    result.y = y;
    result.flags = flags;
    result.layout = layout.copy();
    result.textA = textA.substring(0);
    result.textB = textB.substring(0);
    return result;
  }

}
