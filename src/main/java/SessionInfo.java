/**
 * Reads font metrics once at construction: the line height, that height plus 2 as speed, and the
 * width of a single space.
 */
final class SessionInfo
{
	int speed;
	private int prefix;
	int baseValue; // 当前字体每行高像素

	SessionInfo()
	{
		this.baseValue = GfxUtil.getFontHeight();
		this.speed = this.baseValue + 2;
		this.prefix = GfxUtil.measureText(" ");
	}
}
