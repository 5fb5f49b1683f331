/**
 * Plain field holder; slots starts as a four-element array, and the other fields keep Java
 * defaults.
 */
final class ItemInfo2 {
   byte kind;
   int count;
   short[] slots = new short[4];
   int level;
   int timer;
   short flags;
   int value;
   String label;
}
