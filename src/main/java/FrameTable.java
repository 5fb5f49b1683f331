/**
 * Holds per-action animation frame tables as int arrays, each sized in the constructor with a
 * fixed row count and row length.
 */
final class FrameTable
{
	int[][] walkFrames;
	int[][] attackFrames;
	int[][] jumpFrames;
	int[][] hitFrames;
	int[][] deathFrames;
	int[][] idleFrames;

	FrameTable()
	{
		walkFrames = new int[4][12];
		attackFrames = new int[2][12];
		jumpFrames = new int[3][4];
		hitFrames = new int[4][4];
		deathFrames = new int[9][12];
		idleFrames = new int[2][4];
	}
}
