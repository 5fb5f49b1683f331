/**
 * Pairs an int count with a short delay; it has no logic of its own.
 */
final class Counter
{
	int count;
	short delay;
}
