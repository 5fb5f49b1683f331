/**
 * Holds a rectangle as short left, top, width and height.
 */
final class Bounds {
    short left;
    short top;
    short width;
    short height;
}
