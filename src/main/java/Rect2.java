/**
 * Four 16-bit edges, filled by readRect from consecutive shorts in field order.
 */
final class Rect2 {
    short left, top, right, bottom;
}
