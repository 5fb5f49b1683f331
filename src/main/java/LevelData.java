/**
 * Text row tables read by GameEngine.initResources and initUnit. Every cell is a string and the
 * numeric columns are parsed by the readers. itemRows has eight columns (type, level, hp, attack,
 * defense, speed, exp, name) and one row per unit (69); namedRows has four (x, y, code, label) and
 * up to 336 rows. The rows themselves are not present in the sources.
 */
final class LevelData
{
	static String[][] itemRows;

	static String[][] namedRows;
}
