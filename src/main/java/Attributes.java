/**
 * Six byte-sized character attribute values with no behaviour of their own.
 */
final class Attributes
{
	byte strength;
	byte agility;
	byte intelligence;
	byte vitality;
	byte luck;
	byte charm;
}
