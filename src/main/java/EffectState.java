/**
 * State and stats of the boss set piece that StageRunner.init creates for stages 27 to 30.
 * Plain data holder; positions and actors are created with it, everything else starts at its
 * Java default.
 */
final class EffectState
{
	/** Current boss state, added to each sprite's frame base. */
	int phase;

	/** Countdown; sets expired when it runs out. */
	int timer;

	int counter;

	int subState;

	/** Row of positions the first side starts on (0 to 3). */
	int rotation;

	/** Attack kind of the boss (2 to 5). */
	int kind;

	/** Stage number 27 to 30. */
	int stageId;

	int level;

	/** Lower bound of the boss's contact damage. */
	int spanA;

	int maxHp;

	int power;

	/** Upper bound of the damage roll, in percent of spanA. */
	int variance;

	int defence;

	int hp;

	/** Experience given on defeat. */
	int reward;

	int targetIndex;

	/** Script started when the set piece ends; 0 or below starts none. */
	int nextScript;

	boolean expired;

	boolean repeat;

	/** x stops and y bounds (stage 28) or the four rows (stage 30). */
	int[] positions = new int[4];

	/** Random x range and y of the first three monsters. */
	int[][] actors = new int[3][3];
}
