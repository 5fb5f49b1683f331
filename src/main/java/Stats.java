/**
 * Holds hp, mp, attack, defense and exp values with no behaviour.
 */
final class Stats
{
	int hp;
	int mp;
	int attack;
	int defense;
	int exp;
}
