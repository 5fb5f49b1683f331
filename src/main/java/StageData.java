/**
 * Holds image entries, a byte array, dimensions, five coordinate pairs, two counts, text fields
 * and codes, plus static counters shared by all instances. The constructor allocates only slots,
 * cellCoords and counts, so data, extras and codes start as null.
 */
final class StageData {
    ImageEntry[] slots;
    byte[] data;
    ImageEntry[] extras;
    int width;
    int height;
    int depth;
    static int frameCount;
    static int lastX;
    static int lastY;
    static int scrollOffset;
    int[][] cellCoords;
    static int lives;
    int[] counts;
    String title;
    String subtitle;
    String text;
    short[] codes;
    int rowCount;
    int colCount;
    static int score;
    int level;
    int speed;
    int timer;
    SaveSlot popup;
    String label;
    int index;
    boolean active;
    boolean paused;
    boolean ready;

    StageData() {
        slots = new ImageEntry[4];
        cellCoords = new int[5][2];
        counts = new int[2];
    }
}
