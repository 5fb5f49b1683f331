/**
 * A pass-through game mode with no-op key and render handlers. Entering resets the shared tick and
 * retry counters and initialises sound and the skin renderer. The first processing tick then
 * clears the previous-state link, releases this mode's data and hands control to a newly created
 * battle mode.
 */
public final class AnalysisState extends GameMode
{
	public AnalysisState(Object data)
	{
		super(data);
	}

	/**
	 * Resets tickCount and the retry count, initialises sound and the renderer, and always returns
	 * true.
	 */
	final boolean tryEnter()
	{
		System.out.println("StateAnalysis.Analysis_onInit() _s");
		GameMode.tickCount = 0;
		GameMode.retryCount = 0;
		SoundPlayer.init();

		SkinRenderer.instance.init();

		System.out.println("StateAnalysis.Analysis_onInit() _e");
		return true;
	}

	final void onPress(int key)
	{
	}

	final void onRelease(int key)
	{
	}

	final void onRender()
	{
	}

	final void onProcess()
	{
		GameMode self = this;
		System.out.println("Analysis_onProcess()");
		GameMode.previousState = null;
		self.releaseData();
		// GameMain.update reads currentState again before onRender, so the battle mode renders in
		// this same update; calling tryEnter first prepares it for that.
		GameMode.currentState = SceneFactory.createBattle();
		GameMode.currentState.tryEnter();
	}
}
