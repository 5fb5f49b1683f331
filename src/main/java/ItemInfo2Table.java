/**
 * Skill rows read into GameEngine.cells (up to 188 rows of 13 columns: columns 1, 3 to 11 numeric,
 * column 12 the label). The rows themselves are not present in the sources.
 */
final class ItemInfo2Table
{
	static String[][] rows;
}
