/**
 * Holds six int grids whose row and column counts match their names, all zero-filled when the
 * constructor allocates them.
 */
final class ScreenBuffers {
    int[][] grid4x12;
    int[][] grid2x12;
    int[][] grid3x4;
    int[][] grid4x4;
    int[][] grid9x12;
    int[][] grid2x4;

    ScreenBuffers() {
        this.grid4x12 = new int[4][12];
        this.grid2x12 = new int[2][12];
        this.grid3x4 = new int[3][4];
        this.grid4x4 = new int[4][4];
        this.grid9x12 = new int[9][12];
        this.grid2x4 = new int[2][4];
    }
}
