/**
 * Mutable holder for a single byte value, with no behavior.
 */
final class Flag {
    byte value;
}
