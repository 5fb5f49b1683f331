/**
 * Base for game states: subclasses implement enter, input queuing, update and render, and the
 * static fields hold the shared view, tiles, score and scene links. release drops the owner
 * reference.
 */
public abstract class Scene
{
	static int tileCols;
	static int tileRows;
	static int viewX;
	static int viewY;
	static Layout[] units;
	static int score;
	static int gold;
	static int saveSlot;
	static int viewportWidth;
	static int viewportHeight;
	static Scene currentScene;
	static Scene previousScene;
	Object owner;
	boolean active;

	public Scene(Object owner)
	{
		this.owner = null;
		this.active = false;
		this.owner = owner;
	}

	abstract boolean enter();

	abstract void queuePress(int button);

	abstract void queueRelease(int button);

	abstract void update();

	abstract void render();

	final void release()
	{
		if(this.owner != null)
		{
			this.owner = null;
		}
	}

	/**
	 * Two Layout slots, indexed by GameState.unitIndex when a player record is loaded.
	 */
	static
	{
		units = new Layout[2];
	}
}
