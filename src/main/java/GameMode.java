/**
 * GameMode -- Abstract base for game states with onPress/onRelease/process/render lifecycle.
 */
public abstract class GameMode {
	static int frameCounter;
	static int stageCounter;
	static int levelCounter;
	static int scrollCenterX;
	static int scrollCenterY;
	static boolean lockFlag;
	static PackedData[] slots;
	static int tickCount;
	static int coinCount;
	static int lifeCount;
	static int nextPhase;
	static int retryCount;

	/**
	 * The active mode and the one it replaced; PlayMode copies currentState into previousState
	 * before installing a new mode.
	 */
	static GameMode currentState;
	static GameMode previousState;

	/** State-specific data. */
	Object data = null;

	abstract boolean tryEnter();

	abstract void onPress(int keyCode);

	abstract void onRelease(int keyCode);

	abstract void onProcess();

	abstract void onRender();

	public GameMode(Object data) {
		this.data = data;
	}

	/**
	 * Drops this mode's reference to its data object.
	 */
	final void releaseData() {
		if (this.data != null) {
			this.data = null;
		}
	}

	static {
		// Two save slots, indexed by GameEngine.instance.savedStage in GfxUtil.loadPlayerRecord;
		// both elements start null.
		slots = new PackedData[2];
	}
}
