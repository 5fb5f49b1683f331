/**
 * One monster of MonsterManager.monsters. moveBounds, frameRect, attackBox, frameRects and
 * drawValues are created with each monster, so none starts null. Names used for the same fields
 * elsewhere: x, y = posX, posY; box, charData = frameRect; moveInfo = cursor; action = mode;
 * pixelData = tileData; drawParams = drawValues; stepTimer = delay; spriteBase, baseIndex = group;
 * kind = stateId (performAction) or mode (effect hit test); turnMark = power (the level); attack = statA, accuracy = statB, evasion power = statC,
 * attackRange = statD, def = statE, damage column row = level (as the boss's kind);
 * hit-flash actionCode, actionArg = animLimit, damageOffset; startX, startY, startZ = leftLimit,
 * rightLimit, floorY. status (StateScript) and animTimer (StageRunner) are only ever written, and
 * statusChance only read (GameEngine.receiveAttack); no spawn code sets it.
 */
final class GameObject
{
	int posX;
	int posY;
	int prevX;
	int prevY;
	int checkX;
	int checkY;
	int targetX;
	int targetY;
	int waypointX;
	int waypointY;
	int leftLimit;
	int rightLimit;
	int floorY;
	int facing;
	int mode;
	int pendingCode;
	int actionState;
	int actionParam;
	int moveKind;
	int senseType;
	int attackMode;
	int attackKind;
	int hideFlag;
	int linkFlag;
	int flags;
	int extraFlags;
	int cooldown;
	int recoverTimer;
	int stunTimer;
	int effectTimer;
	int effectIndex;
	int stateId;
	int speedShift;
	int speedMod;
	int animBase;
	int animLimit;
	int damageOffset;
	int stepCounter;
	int vertTimer;
	int vertDir;
	int groundCheck;
	int groundCheckBase;
	int drawMode;
	int tintColor;
	int delay;
	int nextScript;
	int sheet;
	int group;
	int typeIndex;
	int level;
	int power;
	int hp;
	int maxHp;
	int exp;
	int statA;
	int statB;
	int statC;
	int statD;
	int statE;
	int status;
	int animTimer;
	int statusChance;

	byte actionCode;
	byte frameCountA;
	byte frameCountB;
	byte baseParam;
	byte baseParamY;
	byte flagsBase;
	byte moveKindBase;

	boolean alive;
	boolean inRange;
	boolean wake;
	boolean canTeleport;

	AnimState anim;
	Cursor cursor;
	Rect moveBounds = new Rect();
	Rect frameRect = new Rect();
	Rect attackBox = new Rect();
	Rect[] frameRects = new Rect[4];
	int[] drawValues = new int[4];
	byte[] tileData;
	ImageEntry[] tileImages;
}
