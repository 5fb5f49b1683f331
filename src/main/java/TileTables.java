/**
 * Fixed-size short tables of tile ids, tile rules, an 11x8 tile map and extra values, all
 * allocated with each instance.
 */
final class TileTables
{
	short[] tileIdsA = new short[18];
	short[] tileIdsB = new short[18];
	short[] tileIdsC = new short[28];
	short[][][] tileRules = new short[6][18][2];
	short[][] tileMap = new short[11][8];
	short[] tileExtra = new short[14];
}
