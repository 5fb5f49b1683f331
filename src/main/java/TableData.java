/**
 * Holds six zero-filled int tables with fixed shapes: 4x12, 2x12, 3x4, 4x4, 9x12 and 2x4.
 */
final class TableData
{

	int table12x4[][] = new int[4][12];
	int table2x12[][] = new int[2][12];
	int table3x4[][] = new int[3][4];
	int table4x4[][] = new int[4][4];
	int table9x12[][] = new int[9][12];
	int table2x4[][] = new int[2][4];
}
