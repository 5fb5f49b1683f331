/**
 * One queued timed effect of GameEngine.effectQueue (20 entries, all created by the GameEngine
 * constructor). addEffect(Effect) stores a copy of the first fifteen fields.
 *
 * action selects how update() runs the entry (6 fires every nextPhase ticks, 7 fires once when
 * delay reaches duration and undoes stat += amount, 8 is a tinted status); kind is the state id
 * (one active entry per kind for action 7); stat is the statCurrent index changed by amount; delay
 * counts ticks since the entry started and is raised by one every frame.
 */
final class Effect
{
	int id;
	int kind;
	int source;
	int target;
	int duration;
	int timer;
	int posX;
	int posY;
	int level;
	int stat;
	int amount;
	int action;
	int range;
	int delay;
	int state;

	/** Draw code queued every frame while the entry runs; -1 draws nothing. */
	int drawCode;

	// Set by registerState: 100 for an attribute state, 101 for a status state.
	int stateType;
	int typeA;
	int extraA;
	int extraB;
	int extraC;
	int extraD;
	int extraE;

	// Set by initResources for the start-up unit effects.
	int typeId;
	int subValue;
	int param;
	int owner;
	int spriteA;
	int spriteB;
	int index;
	int flagO;

	// Set by updateEffects2 from the unit that starts the effect.
	int unitIndex;
	int intel;
	int power;
	int cost;
	int rank;
	int fatigue;
	int bonus;
}
