/**
 * Holds the font height from GfxUtil and a line spacing two pixels larger, both fixed at
 * construction.
 */
final class LineMetrics  {
	  int fontHeight = GfxUtil.getFontHeight();
	  int lineSpacing;

	  LineMetrics() {
	      // Field initializers run before this body, so fontHeight is already set here; for
	      // example, a height of 12 gives a spacing of 14.
	      this.lineSpacing = (fontHeight + 2);
	  }

	}
