/**
 * Holds one inventory entry: slot, count, level, display texts and the owning Savegame.
 */
final class Item
{
	int slotId;
	int count;
	int level;
	Savegame owner;

	String itemName;
	String description;

	Item()
	{
	}
}
