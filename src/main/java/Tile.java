/**
 * Holds an id, a column and row position, and integer flags.
 */
final class Tile {
    int id;
    short col;
    short row;
    int flags;
}
