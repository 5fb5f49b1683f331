/**
 * Mutable box around a single int value.
 */
final class Holder
{
  int value;
}
