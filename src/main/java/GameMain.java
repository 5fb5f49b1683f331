/**
 * Drives the game for the platform. startGame installs the default mode as GameMode.currentState
 * and enters it. onKeyEvent forwards presses (type 1) and releases (type 2) to that mode, and key
 * code 48 toggles a pause flag. update runs one frame: it handles at most one pending touch,
 * processes and renders the current mode, publishes the text buffers and advances tickCount.
 */
public final class GameMain
{
	static GameMain instance = new GameMain();
	private boolean paused = false;

	static void startGame()
	{
		GameMode mode = SceneFactory.createDefault();
		if (mode == null)
		{
			System.out.println("app start error!!");
			return;
		}

		GameMode.currentState = mode;
		mode.tryEnter();
		// These shared values are assigned after tryEnter, so they overwrite anything the mode's
		// entry code set them to.
		GameMode.lifeCount = 50;
		GameMode.lockFlag = false;
		GameMode.nextPhase = 10;
	}

	final void onKeyEvent(int type, int code, int repeatCount)
	{
		switch (type)
		{
		case 1:
			GameMode.currentState.onPress(code);
			GameMode.coinCount = code;
			break;
		case 2:
			GameMode.currentState.onRelease(code);
			GameMode.coinCount = code;
			break;
		default:
			break;
		}

		switch (type)
		{
		case 1:
			switch (code)
			{
			case 48:
				if (paused)
				{
					paused = false;
				}
				else
				{
					paused = true;
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	final void update()
	{
		if (GfxUtil.consumeFlagOne())
		{
			GameCanvas.handleTouch(1, GfxUtil.getStoredValue());
		}
		else if (GfxUtil.consumeFlagTwo())
		{
			GameCanvas.handleTouch(2, GfxUtil.getStoredValue());
		}

		// Cleared before the mode runs, so the text arrays are passed on only if this frame's
		// processing or rendering sets the flag again; otherwise nulls are sent.
		NumUtil.initialized = false;
		if (GameMode.currentState != null)
		{
			GameMode.currentState.onProcess();
		}
		// onProcess may replace currentState, so it is read again here and a new mode renders in
		// the same frame.
		if (!LoadingThread.running && GameMode.currentState != null)
		{
			GameMode.currentState.onRender();
		}

		if (NumUtil.initialized)
		{
			GameCanvas.setTextArrays(NumUtil.charBufferA, NumUtil.charBufferB);
		}
		else
		{
			GameCanvas.setTextArrays(null, null);
		}

		GameMode.tickCount++;
	}
}
