/**
 * Holds a text string with its position, size and color as integers.
 */
final class Label {
    String text;
    int x;
    int y;
    int width;
    int height;
    int color;
}
