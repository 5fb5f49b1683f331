/**
 * Runs the in-game play state. enter resets shared scene state and opens a script scene, while
 * queuePress and queueRelease record one pending key in the owner StateFlags. update consumes
 * those keys, then either switches scene when currentMode is set or advances monsters, player,
 * NPCs, objects and camera. render draws world layers back to front before the HUD, and
 * releaseGameData tears down the shared map, player and monster data.
 */
public final class GameScene extends Scene
{
	static int currentMode;
	static MenuScene currentScene2;

	/**
	 * Counts update calls; on every 50th tick statCurrent[17] may regenerate.
	 */
	private long tickCounter;

	public GameScene(Object owner)
	{
		super(owner);
	}

	final boolean enter()
	{
		StateFlags owner = (StateFlags) this.owner;
		// Clears both pending-key flags so that input from before entry is not processed.
		owner.primary = false;
		owner.secondary = false;
		owner.count = -2;
		Scene.score = 0;
		currentMode = 0;
		ScreenRenderer.instance.dirtyFlag = 0;
		ScreenRenderer.instance.alphaPercent = -20;
		// Centres the view in the screen buffer and starts with a 3 by 3 tile setting.
		Scene.viewX = ScreenRenderer.instance.bufferWidth / 2;
		Scene.viewY = ScreenRenderer.instance.bufferHeight / 2;
		Scene.tileCols = 3;
		Scene.tileRows = 3;
		MapRenderer.INSTANCE.initObjects();
		GameState.instance.loadGameData();
		MonsterManager.instance.init();
		MapRenderer.INSTANCE.clearNpcs();
		currentScene2 = PopupController.createPopup();
		// Saves the current scene as previous, then switches to a ScriptRunner in mode 0 with zero
		// arguments; enter runs before enterMode.
		Scene.previousScene = Scene.currentScene;
		Scene.currentScene = StateFactory.createShop();
		Scene.currentScene.enter();
		((ScriptRunner) Scene.currentScene).enterMode(0);
		ScriptRunner.setArgs(0, 0, 0);
		return true;
	}

	/**
	 * Stores only the first press until update clears primary, so later presses in the same tick
	 * are dropped. Press and release share count, so a release queued after a press overwrites the
	 * button that the press will read.
	 */
	final void queuePress(int button)
	{
		StateFlags owner = (StateFlags) this.owner;
		if(!owner.primary)
		{
			owner.primary = true;
			owner.count = button;
		}
	}

	/**
	 * Latches like queuePress, but uses the secondary flag.
	 */
	final void queueRelease(int button)
	{
		StateFlags owner = (StateFlags) this.owner;
		if(!owner.secondary)
		{
			owner.secondary = true;
			owner.count = button;
		}
	}

	final void update()
	{
		StateFlags owner = (StateFlags) this.owner;
		System.out.println("Game_onProcess()");
		++tickCounter;
		// Every 50 ticks, statCurrent[17] grows by statValues[9] while it is below statBase[13],
		// and the next check clamps any overshoot; for example, cap 100, current 95 and step 10
		// give 105, which is clamped to 100.
		if(tickCounter % 50L == 0L && GameState.instance.statCurrent[17] < GameState.instance.statBase[13])
		{
			GameState.instance.statCurrent[17] += GameState.instance.statValues[9];
		}
		if(GameState.instance.statCurrent[17] > GameState.instance.statBase[13])
		{
			GameState.instance.statCurrent[17] = GameState.instance.statBase[13];
		}
		// Stops the loading thread on any tick where it is still running.
		if(LoadingThread.running)
		{
			LoadingThread.stop();
		}
		if(owner.primary)
		{
			owner.primary = false;
			int button = owner.count;
			// Keys act only when no mode change is pending and statCurrent[17] is above zero.
			if(currentMode <= 0 && GameState.instance.statCurrent[17] > 0)
			{
				boolean handled = false;
				switch(button)
				{
				// -5 or 103 opens the hovered NPC, if there is one, through mode 64 with spawnArg
				// 0; handled stays false, so the key also reaches handleKeyInput.
				case -5:
				case 103:
					if(MapRenderer.INSTANCE.hoveredIndex >= 0)
					{
						GameState.instance.spawnArg = 0;
						currentMode = 64;
					}
					break;

				// -6 switches to AppRunner.currentState through mode 1.
				case -6:
					currentMode = 1;
					handled = true;
					break;

				// -2 or 98 checks the objects under the player's feet; while the player is
				// airborne, the key is swallowed.
				case -2:
				case 98:
					if(GameState.instance.airborne)
					{
						handled = true;
						break;
					}

					for(int i = 0; i < MapRenderer.INSTANCE.spriteCount; ++i)
					{
						ObjectDef obj = MapRenderer.INSTANCE.sprites[i];
						// Pixel positions are divided by 16 through the shift; playerY + 2 probes
						// just below the player, so playerY 30 gives tile 2.
						if(obj.tileX == GameState.instance.playerX >> 4 && obj.tileY == GameState.instance.playerY + 2 >> 4)
						{
							// A matching object stops the player first. Kind 0 then leads to mode
							// 4 with the object's targetCols, and kind 2 leads to mode 64 with the
							// object's param and NPC index. Other kinds stop the player but the
							// loop continues and handled stays false.
							GameState.instance.attackedFlag = false;
							GameState.instance.airborne = false;
							GameState.instance.moveDir = 4;
							GameState.instance.setState(0, true);
							if(obj.kind == 0)
							{
								currentMode = 4;
								Scene.tileCols = obj.targetCols;
								handled = true;
								break;
							}
							else if(obj.kind == 2)
							{
								currentMode = 64;
								GameState.instance.spawnArg = obj.param;
								MapRenderer.INSTANCE.hoveredIndex = MapRenderer.INSTANCE.objectIndex[obj.objectSlot];
								handled = true;
								break;
							}
						}
					}
					break;

				default:
					break;
				}

				// Keys not consumed above go to the player
				if(!handled)
				{
					GameState.instance.handleKeyInput(button);
				}
			}
		}

		// A queued release runs the auto action under the same mode and stat conditions.
		if(owner.secondary)
		{
			owner.secondary = false;
			int button = owner.count;
			if(currentMode <= 0 && GameState.instance.statCurrent[17] > 0)
			{
				GameState.instance.updateAutoAction();
			}
		}

		// A pending mode switches scene and returns, so that tick skips the world updates.
		if(currentMode > 0)
		{
			System.out.println(new StringBuffer().append("StateGame.Game_onProcess() _1 modeChange : ").append(currentMode).toString());
			switch(currentMode)
			{
			default:
				break;

			// Mode 32 frees all game data and this scene, then opens the main menu in state 5.
			case 32:
				releaseGameData();
				this.release();
				Scene.currentScene = StateFactory.createMain();
				Scene.currentScene.enter();
				((MenuScreen) Scene.currentScene).setState(5);
				break;

			// Mode 1 swaps scenes without calling enter on the target.
			case 1:
				Scene.previousScene = Scene.currentScene;
				Scene.currentScene = AppRunner.currentState;
				break;

			// Modes 4 and 2 release shared resources first and reopen the script scene in modes 0
			// and 4; mode 2 also resets focusIndex to -1.
			case 4:
				Util.resources.release();
				Scene.previousScene = Scene.currentScene;
				Scene.currentScene = StateFactory.createShop();
				Scene.currentScene.enter();
				((ScriptRunner) Scene.currentScene).enterMode(0);
				ScriptRunner.setArgs(0, 0, 0);
				break;

			case 8:
				Scene.previousScene = Scene.currentScene;
				Scene.currentScene = StateFactory.createSubScene();
				Scene.currentScene.enter();
				break;

			// Mode 64 needs a hovered NPC, and it passes that NPC's targetCols and spawnArg to the
			// script in mode 2.
			case 64:
				if(MapRenderer.INSTANCE.hoveredIndex >= 0)
				{
					GameState.instance.attackedFlag = false;
					GameState.instance.airborne = false;
					GameState.instance.moveDir = 4;
					GameState.instance.setState(0, true);
					Scene.previousScene = Scene.currentScene;
					Scene.currentScene = StateFactory.createShop();
					Scene.currentScene.enter();
					((ScriptRunner) Scene.currentScene).enterMode(2);
					ScriptRunner.setArgs(MapRenderer.INSTANCE.npcObjects[MapRenderer.INSTANCE.hoveredIndex].targetCols, GameState.instance.spawnArg, 3);
				}
				break;

			case 2:
				Util.resources.release();
				Scene.previousScene = Scene.currentScene;
				Scene.currentScene = StateFactory.createShop();
				Scene.currentScene.enter();
				((ScriptRunner) Scene.currentScene).enterMode(4);
				ScriptRunner.setArgs(0, 0, 0);
				ScriptRunner.focusIndex = -1;
				break;

			case 16:
				Scene.previousScene = Scene.currentScene;
				Scene.currentScene = StateFactory.createDialog();
				Scene.currentScene.enter();
				break;
			}

			// Reset so that each request switches scene once.
			currentMode = 0;
			return;
		}

		// The world updates in this order: monsters and effects, camera and projectiles, NPCs and
		// objects. Then the map focuses on the player and scrolls, before the draw offsets are
		// computed from the new view.
		MonsterManager.instance.updateMonsters();
		MonsterManager.instance.updateEffects();
		GameState.instance.updateCamera();
		GameState.instance.updateProjectiles();
		MapRenderer.INSTANCE.updateNpcs();
		MapRenderer.INSTANCE.processObjects();
		MapRenderer.INSTANCE.setFocus(GameState.instance.playerX, GameState.instance.playerY);
		MapRenderer.INSTANCE.scrollHorizontal();
		MapRenderer.INSTANCE.scrollVertical();
		// Draw offsets move world positions into buffer positions; for example, bufferWidth 240
		// with viewX 300 gives -60.
		GameState.instance.drawOffsetX = ScreenRenderer.instance.bufferWidth - MapRenderer.INSTANCE.viewX;
		GameState.instance.drawOffsetY = ScreenRenderer.instance.bufferHeight - MapRenderer.INSTANCE.viewY;
	}

	/**
	 * Draws background, NPCs and monsters, then the player's ground layer and body, projectiles,
	 * effects, map sprites and optional overlays, then floating text in white, the info panel and
	 * finally the HUD on top.
	 */
	final void render()
	{
		ScreenRenderer.instance.drawScrollingBackground();
		MapRenderer.INSTANCE.drawNpcs();
		MonsterManager.instance.drawMonsters();
		if(GameState.instance.onGround)
		{
			LevelLoader.drawLayer(GameState.instance.layerData, GameState.instance.layerImages, 5, GameState.instance.playerX + GameState.instance.drawOffsetX, GameState.instance.playerY + GameState.instance.drawOffsetY, 4);
		}
		GameState.instance.drawSpriteLayers(GameState.instance.gameDataBytes, GameState.instance.bodyFrames, GameState.instance.animState.frameDelay + GameState.instance.level, GameState.instance.playerX + GameState.instance.drawOffsetX, GameState.instance.playerY + GameState.instance.drawOffsetY);
		GameState.instance.drawProjectiles();
		MonsterManager.instance.drawEffects();
		GameState.instance.updateEffects();
		MapRenderer.INSTANCE.drawSprites();
		if(MapRenderer.INSTANCE.scratchR > 0)
		{
			MapRenderer.INSTANCE.drawBackground();
		}
		if(MapRenderer.INSTANCE.lastFlag > 0)
		{
			MapRenderer.INSTANCE.drawTileSets();
		}
		TextLayout.instance.setColor(0xFF, 0xFF, 0xFF);
		MonsterManager.instance.drawFloatingTexts();
		MonsterManager.instance.drawInfoPanel();
		GameState.instance.drawHud();
	}

	/**
	 * Frees map, quest, NPC, sprite, object, player and monster data before the scene leaves for
	 * the main menu.
	 */
	static void releaseGameData()
	{
		MapRenderer.INSTANCE.releaseTiles();
		GameState.instance.clearQuestData();
		MapRenderer.INSTANCE.clearNpcsAndIndex();
		MapRenderer.INSTANCE.releaseSprites();
		MapRenderer.INSTANCE.releaseSpriteSet();
		MapRenderer.INSTANCE.clearObjects();
		GameState.instance.releaseResources();
		MonsterManager.instance.release();
	}
}
