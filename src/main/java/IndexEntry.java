/**
 * Plain holder pairing an int offset with a short length.
 */
final class IndexEntry {
    int offset;
    short length;
}
