/**
 * Stores start, end and current coordinates with speed and timer values.
 */
final class CounterData {
   int startX;
   int startY;
   int endX;
   int endY;
   int curX;
   int curY;
   int speed;
   int timer;
}
