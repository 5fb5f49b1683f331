/**
 * GameMode subclass for main gameplay. Coordinates world rendering, world logic,
 * entity updates, and mode transitions.
 */
public final class PlayMode extends GameMode {
	/**
	 * Requested transition: zero or less means none; 1, 2, 4, 8, 16, 32 and 64 select a case in
	 * onProcess. Any other positive value blocks keys and the world update for one frame and is
	 * then cleared, except 0x50, which is kept and so keeps them blocked until other code changes
	 * it.
	 */
	static int pendingMode;
	/**
	 * Created in tryEnter and released in resetGame.
	 */
	static SaveSlot menuManager;

	public PlayMode(Object data) {
		super(data);
	}

	/**
	 * Clears queued key events, resets scroll and counters, reinitialises stage, map, engine
	 * resources and monsters, then installs a freshly created title scene (a StateScript set to
	 * mode 0) as the current state, with whatever was current kept as previousState. data must be
	 * a StateFlags. Always returns true.
	 */
	final boolean tryEnter() {
		StateFlags data = (StateFlags) this.data;

		data.active = false;
		data.locked = false;
		data.level = -2;
		GameMode.tickCount = 0;
		pendingMode = 0;

		SkinRenderer.instance.scrolled = 0;
		SkinRenderer.instance.alphaPercent = -20;
		// The scroll centre starts at the middle of the render buffer, e.g. 120 for a 240-wide
		// buffer.
		GameMode.scrollCenterX = SkinRenderer.instance.bufWidth / 2;
		GameMode.scrollCenterY = SkinRenderer.instance.bufHeight / 2;
		GameMode.stageCounter = 3;
		GameMode.levelCounter = 3;

		StageRunner.instance.state = 0;
		GameMap.instance.reset();

		GameEngine.instance.initResources();
		MonsterManager.instance.initialize();
		GameMap.instance.clearActiveBodies();

		GameEngine.resetAudio();

		menuManager = PopupManager.create();

		previousState = currentState;
		currentState = SceneFactory.createTitle();
		currentState.tryEnter();

		((StateScript) currentState).setMode(0);
		StateScript.setScriptArgs(0, 0, 0);

		System.out.println("555555555555555555555555555555555555555555555555555");
		return true;
	}

	/**
	 * Keeps only the first press since the last onProcess; later presses are dropped until
	 * onProcess clears active. level is shared with onRelease, so a release in the same frame
	 * overwrites the pressed key code.
	 */
	final void onPress(int keyCode) {
		StateFlags data = (StateFlags) this.data;

		if (!data.active) {
			data.active = true;
			data.level = keyCode;
		}
	}

	/**
	 * Keeps only the first release per frame, writing the same level field as onPress.
	 */
	final void onRelease(int keyCode) {
		StateFlags data = (StateFlags) this.data;

		if (!data.locked) {
			data.locked = true;
			data.level = keyCode;
		}
	}

	/**
	 * Handles input, mode transitions and the per-frame world updates
	 * via StageRunner, MonsterManager, GameEngine, and GameMap.
	 */
	final void onProcess() {
		StateFlags data = (StateFlags) this.data;
		System.out.println("Game_onProcess()");

		// A running loader is stopped before the frame is processed.
		if (LoadingThread.running) {
			LoadingThread.stop();
		}

		if (data.active) {
			data.active = false;
			int keyCode = data.level;

			// Keys are handled only while no mode change is pending and statCurrent[17] is positive.
			if (pendingMode <= 0 && GameEngine.instance.statCurrent[17] > 0) {
				// 56 and 53 are the MIDP codes of the number keys 8 and 5.
				switch (keyCode) {
					case 56:
					case -2: {
						if (GameEngine.instance.busy) {
							break;
						}

						boolean handled = false;
						// Searches the map sprites for one at the player's position: range must
						// equal count >> 4 and speed must equal (posY + 2) >> 4, e.g. count=37 and
						// posY=30 match range 2 and speed 2. Any match stops the player's action;
						// level 0 requests mode 4 with stageCounter set to the sprite's id, level
						// 2 requests mode 64 with maxHp as script parameter and hitIndex taken
						// from objectSlots[hp], and other levels let the search continue.
						for (int i = 0; i < GameMap.instance.spriteCount; i++) {
							Monster monster = GameMap.instance.sprites[i];
							if (monster.range == (GameEngine.instance.count >> 4) && monster.speed == ((GameEngine.instance.posY + 2) >> 4)) {
								GameEngine.instance.active = false;
								GameEngine.instance.busy = false;
								GameEngine.instance.attackPhase = 4;
								GameEngine.instance.startAction(0, true);

								if (monster.level == 0) {
									pendingMode = 4;
									GameMode.stageCounter = monster.id;
									handled = true;
									break;
								} else if (monster.level == 2) {
									pendingMode = 64;
									GameEngine.instance.scriptParam = monster.maxHp;
									GameMap.instance.hitIndex = GameMap.instance.objectSlots[monster.hp];
									handled = true;
									break;
								}
							}
						}
						// No object reacted to the key: pass it on to the player
						if (!handled) {
							GameEngine.instance.handleKey(keyCode);
						}
						break;
					}
					case 53:
					case -5:
						// With a body hit, mode 64 is requested with script parameter 0; the key
						// still goes to the engine either way.
						if (GameMap.instance.hitIndex >= 0) {
							GameEngine.instance.scriptParam = 0;
							pendingMode = 64;
						}
						GameEngine.instance.handleKey(keyCode);
						break;
					case -6:
						// Mode 1 returns to AppRunner.currentScene without calling tryEnter on it.
						pendingMode = 1;
						break;
					default:
						GameEngine.instance.handleKey(keyCode);
						break;
				}
			}
		}

		if (data.locked) {
			data.locked = false;
			int keyCode = data.level;

			if (pendingMode <= 0 && GameEngine.instance.statCurrent[17] > 0) {
				// A release only triggers the engine's idle check, under the same conditions as
				// presses.
				GameEngine.instance.checkIdle();
			}
		}

		// A pending transition replaces the world update for this frame.
		if (pendingMode > 0) {
			System.out.println("StateGame.Game_onProcess() _1 modeChange : " + pendingMode);

			switch (pendingMode) {
				case 1:
					previousState = currentState;
					currentState = AppRunner.currentScene;
					break;
				case 2:
					previousState = currentState;
					currentState = SceneFactory.createTitle();
					currentState.tryEnter();
					((StateScript) currentState).setMode(4);
					StateScript.setScriptArgs(0, 0, 0);
					StateScript.nextMode = -1;
					break;
				case 4:
					// Runs NumUtil.settings.start2 before the title scene is entered.
					NumUtil.settings.start2();
					previousState = currentState;
					currentState = SceneFactory.createTitle();
					currentState.tryEnter();
					((StateScript) currentState).setMode(0);
					StateScript.setScriptArgs(0, 0, 0);
					break;
				case 8:
					previousState = currentState;
					currentState = SceneFactory.createShop();
					currentState.tryEnter();
					break;
				case 16:
					previousState = currentState;
					currentState = SceneFactory.createSave();
					currentState.tryEnter();
					break;
				case 32:
					// Frees the world and this mode's data, then enters the battle scene in state
					// 5 without setting previousState and plays sound 31001.
					resetGame();
					this.releaseData();

					currentState = SceneFactory.createBattle();
					currentState.tryEnter();
					((MainMenu) currentState).setState(5);
					SoundPlayer.instance.play(31001, 2);
					break;
				case 64:
					// The request is dropped while no body is hit; otherwise the player's action
					// is stopped and the title script runs in mode 2 with the hit body's kindA,
					// the parameter chosen by the key handler, and 3.
					if (GameMap.instance.hitIndex >= 0) {
						GameEngine.instance.active = false;
						GameEngine.instance.busy = false;
						GameEngine.instance.attackPhase = 4;
						GameEngine.instance.startAction(0, true);

						previousState = currentState;
						currentState = SceneFactory.createTitle();
						currentState.tryEnter();
						((StateScript) currentState).setMode(2);
						StateScript.setScriptArgs(
								GameMap.instance.activeBodies[GameMap.instance.hitIndex].kindA,
								GameEngine.instance.scriptParam,
								3);
					}
					break;
			}

			if (pendingMode != 0x50) {
				pendingMode = 0;
			}
		} else {
			// Updates run stage, monsters, effects, engine, bodies and objects, then the view
			// follows the player's position and scrolls before offsets are computed from it.
			StageRunner.instance.update();
			MonsterManager.instance.updateMonsters();
			MonsterManager.instance.updateEffects();
			GameEngine.instance.update();
			GameEngine.instance.updateSprites();
			GameMap.instance.updateBodies();
			GameMap.instance.updateObjects();
			GameMap.instance.setFocus(GameEngine.instance.count, GameEngine.instance.posY);
			GameMap.instance.scrollHorizontal();
			GameMap.instance.scrollVertical();
			// Offsets convert world to screen coordinates and are added to count and posY in
			// onRender, e.g. bufWidth 240 and viewX 300 give -60, so a player at x 310 is drawn at
			// 250.
			GameEngine.instance.offsetX = SkinRenderer.instance.bufWidth - GameMap.instance.viewX;
			GameEngine.instance.offsetY = SkinRenderer.instance.bufHeight - GameMap.instance.viewY;
		}
	}

	/**
	 * Draws back to front, so later calls cover earlier ones: tiles, objects, bodies, stage,
	 * monsters, the player and effects, overlay layers, then white text and UI.
	 */
	final void onRender() {

		// With pendingCount -1 the second name is text 502, with mode2 0 it is text 503; otherwise
		// the arrays keep their previous contents.
		if (GameEngine.instance.pendingCount == -1) {
			GfxUtil.setNameArrays(GameText.instance.getText(0), GameText.instance.getText(502));
		} else if (GameEngine.instance.mode2 == 0) {
			GfxUtil.setNameArrays(GameText.instance.getText(0), GameText.instance.getText(503));
		}

		SkinRenderer.instance.drawScrollingTiles(GameEngine.instance.counters[GameEngine.instance.counterIndex]);
		GameMap.instance.drawObjects();
		GameMap.instance.drawBodies();

		StageRunner.instance.render();

		MonsterManager.instance.drawMonsters();

		// While dirty is set, an extra map sprite is drawn at the player's screen position.
		if (GameEngine.instance.dirty) {
			MapRenderer.drawSprite(GameEngine.instance.mapTileBytes, GameEngine.instance
					.mapTileImages, 5, GameEngine.instance.count + GameEngine.instance.offsetX,
					GameEngine.instance.posY + GameEngine.instance.offsetY, 4);
		}
		GameEngine.instance.drawSprites(GameEngine.instance.animData, GameEngine.instance
				.animFrames, GameEngine.instance.activeSprite.itemId + GameEngine
				.instance.coinCount, GameEngine.instance.count + GameEngine
				.instance.offsetX, GameEngine.instance.posY + GameEngine.instance.offsetY);

		GameEngine.instance.moveSprite();
		GameEngine.instance.drawSprites();
		MonsterManager.instance.drawEffects();
		GameEngine.instance.drawEffects();
		GameEngine.instance.updateEffects();
		GameMap.instance.drawSprites();

		if (GameMap.instance.unused > 0) {
			GameMap.instance.drawBackLayer();
		}

		if (GameMap.instance.cursor > 0) {
			GameMap.instance.drawGridRects();
		}

		TextPager.instance.setColorRgb(0xFF, 0xFF, 0xFF);
		MonsterManager.instance.drawDamageTexts();
		MonsterManager.instance.drawInfoBar();
		GameEngine.instance.drawGameUi();
	}

	/**
	 * Resets world systems and frees resources.
	 */
	static final void resetGame() {
		// Releases tilesets, pending engine data, bodies, objects, sprites, the stage, tiles,
		// engine resources and monsters in this order, then the manager created by tryEnter.
		GameMap.instance.releaseTilesets();

		GameEngine.instance.clearPendingData();
		GameMap.instance.releaseBodies();
		GameMap.instance.releaseObjects();
		GameMap.instance.releaseSprites();
		StageRunner.instance.unload();
		GameMap.instance.clearTiles();

		GameEngine.instance.releaseAll();
		MonsterManager.instance.release();

		PopupManager.release(menuManager);
	}
}
