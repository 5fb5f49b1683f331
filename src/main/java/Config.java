/**
 * Holds one configuration row (an id, an int and a short) parsed from columns 0 to 2 of a string
 * table; a non-numeric cell makes Integer.parseInt throw.
 */
final class Config
{
	int idValue;
	int intValue;
	short shortValue;

	static Config parseConfigRow(String[][] data, int row)
	{
		Config config = new Config();
		config.idValue = Integer.parseInt(data[row][0]);
		config.intValue = Integer.parseInt(data[row][1]);
		config.shortValue = (short)Integer.parseInt(data[row][2]);
		return config;
	}
}
