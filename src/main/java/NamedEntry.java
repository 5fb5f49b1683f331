/**
 * Plain data holder pairing a short x/y position with an int code and a text label.
 */
final class NamedEntry {
   short x;
   short y;
   int code;
   String label;
}
