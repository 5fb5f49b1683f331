/**
 * Wraps a single mutable int count, starting at zero, in an object.
 */
final class ValueHolder {
   int count;
}
