/**
 * Holds head, tail and count ints beside a fixed array of fifteen int slots.
 */
final class Buffer
{

  int head;
  int tail;
  int count;
  int slots[] = new int[15];

}
