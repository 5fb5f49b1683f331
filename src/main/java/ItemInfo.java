/**
 * Item data: two type bytes, two level bytes, a rarity byte and a name.
 */
final class ItemInfo
{
	byte typeA;
	byte typeB;
	byte levelC;
	byte levelD;
	byte rarity;
	String name;
}
