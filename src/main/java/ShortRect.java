/**
 * Plain data holder for a box given by short minimum and maximum x and y values.
 */
final class ShortRect {
   short minX;
   short minY;
   short maxX;
   short maxY;
}
