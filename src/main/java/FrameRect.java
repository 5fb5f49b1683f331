/**
 * Plain data holder: four short edge coordinates, an alpha byte and a flags byte.
 */
final class FrameRect {
   short left;
   short top;
   short right;
   short bottom;
   byte alpha;
   byte flags;
}
