/**
 * Holds game state as plain fields, with static counters shared by every instance. The constructor
 * allocates only the fixed-size slot, grid and range arrays.
 */
final class GameState2 {
    ImageFrame[] slots;
    byte[] data;
    ImageFrame[] entries;
    int cursor;
    int mode;
    int phase;
    static int frameCount;
    static int lastTick;
    static int timer;
    static int score;
    int[][] grid;
    static int level;
    int[] range;
    String title;
    String subtitle;
    String message;
    short[] codes;
    int flag;
    int step;
    static int seed;
    int offsetX;
    int offsetY;
    int extent;
    MenuScene popup;
    String label;
    int index;
    boolean visible;
    boolean ready;

    /**
     * The other array, string and object fields stay null here until assigned.
     */
    GameState2() {
        this.slots = new ImageFrame[4];
        this.grid = new int[5][2];
        this.range = new int[2];
    }
}
