/**
 * Plain holder of three int fields, with no behaviour of its own.
 */
final class IntTriple
{
	int t;

	int baserow;

	int effectcolumn;
}
