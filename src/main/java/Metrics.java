/**
 * Stores the font height from GfxUtil and a line height two greater.
 */
final class Metrics {
    int lineHeight;
    int baseHeight;

    Metrics() {
        baseHeight = GfxUtil.getFontHeight();
        lineHeight = baseHeight + 2;
    }
}
