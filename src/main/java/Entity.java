/**
 * Data holder for a kind code, three short offsets, a counter and a timer.
 */
final class Entity
{
	short kind;
	short[] offsets = new short[3];
	int counter;
	int timer;
}
