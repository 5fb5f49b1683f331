/**
 * Holds a short type tag, three short values, an index and a time.
 */
final class EntityInfo {
   short type;
   short[] values = new short[3];
   int index;
   int time;
}
