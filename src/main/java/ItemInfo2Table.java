/**
 * Skill rows read into GameEngine.cells (up to 188 rows of 13 columns: columns 1, 3 to 11 numeric,
 * column 12 the label). The rows themselves are not present in the sources.
 */
final class ItemInfo2Table
{
	static String[][] rows = {
		{"0", "0", "0", "1", "5", "0", "0", "0", "-1", "0", "0", "100", "装备1"},
		{"0", "1", "0", "1", "0", "5", "0", "0", "-1", "0", "0", "100", "装备2"},
		{"0", "2", "0", "1", "0", "0", "5", "0", "-1", "0", "0", "100", "装备3"},
		{"0", "3", "0", "1", "0", "0", "0", "5", "-1", "0", "0", "100", "装备4"}
	};
}
