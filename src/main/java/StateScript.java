/*
 * Runs binary scene scripts that drive map loading (sub-mode 0), scripted map events (2) and
 * cutscenes (4), as a game mode whose SceneState records the sub-mode in index and the phase in
 * step. setMode and setStep load the script resource, then findLabel picks the entry whose kind
 * and three key bytes match scriptArgs. While step is 1, onProcess calls runScript every frame; it
 * decodes opcodes from that label's code and calls into GameEngine, GameMap, MonsterManager,
 * StageRunner and PopupManager. An instruction that cannot finish in one frame rewinds the
 * position so it reruns next frame, and most multi-frame instructions keep their progress in
 * countdown fields that are negative when idle. When the script ends, setStep(2) and applyNextMode
 * read the static nextMode bits and either start another script or hand control back to the
 * previous game state.
 */
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StateScript extends GameMode {
	/**
	 * Maps an actor index (0..86) to its slot in the portrait cache, or -1 when that actor's
	 * portrait is not loaded yet; setMode refills it with -1 for sub-modes 2 and 4.
	 */
	private byte[] labelMap;
	/**
	 * Portrait cache filled by opcode 16 in order of first use: at most eight resource byte arrays
	 * with their frames, spriteCount slots in use, all released together by releaseResources.
	 */
	private byte[][] spriteData = new byte[8][];
	private ImageEntry[][] spriteFrames = new ImageEntry[8][];
	/**
	 * Dialogue box art: index 0 holds four 7x7 corner cells side by side, index 1 a title strip;
	 * created in resetState and cleared in releaseResources.
	 */
	private ImageEntry[] panelFrames = new ImageEntry[2];
	private int spriteCount;
	/**
	 * Whole script resource: an 8-byte header whose int at offset 4 is the label count, then
	 * 12-byte label entries, then code and inline strings reached through absolute offsets.
	 */
	private byte[] scriptData;
	private int labelCount;
	/**
	 * -1 until findLabel matches; resetState sets it back to -1, and findLabel relies on that.
	 */
	private int labelIndex;
	/**
	 * The matched label; its counter field is the absolute offset where that label's code starts,
	 * and every script position is relative to it.
	 */
	private Entity currentLabel = new Entity();
	/**
	 * Set by the skip key while waiting is true; while set, most opcodes consume their operands
	 * and skip their effect, until opcode 23 clears it.
	 */
	private boolean skipping;
	/**
	 * Marks a skippable stretch: set by opcode 22 and by satisfied waits in opcode 19, cleared by
	 * opcode 23 or once the skip fade finishes; onRender shows the image field while it is true.
	 */
	private boolean waiting;
	/**
	 * Return targets pushed by opcode 58 and popped by 59 and 60; pushes pre-increment stackDepth,
	 * so slot 0 is never written by a push and four nested targets fit.
	 */
	private int[] callStack = new int[5];
	private int stackDepth;
	/**
	 * Decoded operands of the current instruction, filled by readParams; 18 slots cover the widest
	 * opcode, which takes 17.
	 */
	private int[] scriptParams = new int[18];
	private int scriptPos;
	/**
	 * Position of the opcode being executed, so an unfinished instruction can be rewound and rerun
	 * next frame.
	 */
	private int lastPos;
	/**
	 * Absolute offset and byte length of the last string operand, decoded later as UTF-8 by the
	 * opcodes that show text.
	 */
	private int stringOffset;
	private int stringLength;
	/**
	 * Parallel-block bookkeeping: between opcodes 20 and 21 each instruction gets index loopCount,
	 * and its flag is set when it completes so canExecute skips it on later passes; 30 flags bound
	 * a block to 30 instructions.
	 */
	private boolean[] visitedFlags = new boolean[30];
	private boolean inLoop;
	private int loopStart;
	private int loopCount;
	/**
	 * Three key bytes that findLabel compares, as unsigned values, with a label's keys; set
	 * through setScriptArgs and overwritten in sub-mode 2's step 2.
	 */
	static byte[] scriptArgs = new byte[3];
	/**
	 * True while a matched label is running; opcodes 1, 3, 5 and 38 and the interact key clear it,
	 * and the next runScript call then moves to step 2.
	 */
	private boolean found;
	/**
	 * Cast of this.data, reassigned at the start of most methods; some code paths point it at
	 * GameMode.currentState.data instead.
	 */
	private SceneState state;
	/**
	 * Overlay state driven by transition and holdFrames: with direction -1 no overlay is drawn,
	 * otherwise onRender passes delayTimer to drawBackground.
	 */
	static int delayTimer;
	static int direction;
	/**
	 * Countdown for transition; negative means no fade is running, so the next call starts one.
	 */
	private int waitCounter;
	private int selection;
	/**
	 * Countdown shared by selectOption and holdFrames; each starts when it is negative and leaves
	 * it at -1 when done, so the two must not run at the same time.
	 */
	private int moveTimer;
	private int fadeTimer;
	/**
	 * True from the frame scrollCamera sets a focus until the view reaches it.
	 */
	private boolean cameraLocked;
	private int pauseTimer;
	/**
	 * Map resource id; the script for sub-modes 0 and 2 is resource mapId + 1000.
	 */
	static int mapId;
	static int scriptId;
	/**
	 * 0 while the script owns input; 1 when opcode 19 hands control to the player, which routes
	 * keys to the engine in onPress.
	 */
	private int mode;
	/**
	 * -1 when idle; otherwise the remaining count of matching player actions that opcode 19 waits
	 * for while a popup shows.
	 */
	private int textPending;
	/**
	 * Colour from SkinRenderer.colors copied into backIndex every frame in sub-modes 2 and 4, so
	 * values set by opcodes 32 and 35 persist.
	 */
	private int targetTime;
	/**
	 * Colour saved by transition, holdFrames and the skip key, copied into backIndex while the
	 * overlay is drawn.
	 */
	private int timer;
	/**
	 * Follow-up request: bit 16 means leave this state for the previous one, the low four bits
	 * then pick 1, 2 or 4 (start a script sub-mode) or 8 (passed to PlayMode.pendingMode); -1
	 * means none.
	 */
	static int nextMode;
	private String text;
	private Image image;

	public StateScript(Object source) {
		super(source);
	}

	/**
	 * Entering always succeeds once the interpreter state has been reset.
	 */
	final boolean tryEnter() {
		return this.resetState();
	}

	final void onPress(int key) {
		this.state = (SceneState) this.data;
		// In mode 0 the script owns input, so only the skip, confirm and 42 keys are looked at.
		if (this.mode == 0) {
			switch (key) {
			// Skip is accepted only inside a skippable stretch. It frees both dialogue panels and
			// floating texts, abandons any parallel block and sets skipping, so runScript fades
			// out and then passes over instructions up to opcode 23.
			case -7:
				if (!this.waiting)
					return;

				this.timer = 0;
				this.state.done = false;
				this.state.panels[0].maxY = 0;
				this.state.panels[1].maxY = 0;
				this.state.aoe[0].curX = -1;
				this.state.aoe[1].curX = -1;
				this.inLoop = false;
				this.loopCount = -1;

				for (int i = 0; i < 30; ++i)
					this.visitedFlags[i] = false;

				this.skipping = true;
				return;
			case -5:
			// Confirm marks a fully laid-out dialogue as acknowledged through state.visible, which
			// opcode 16 checks, and closes an open popup.
			case 53:
				if (this.state.done)
					this.state.visible = true;

				if (this.state.paused)
					PopupManager.deactivate(PlayMode.menuManager, false);
				return;
			case 42:
				break;
			default:
				return;
			}

		} else {
			// Mode 1: the player has control; the two soft-key codes are swallowed and the rest go
			// to the engine.
			switch (key) {
			case -7:
			case -6:
				return;
			// Interact: looks for a map sprite whose range equals the player's column (count / 16)
			// and speed the row ((posY + 2) / 16) with level >= 0; count 120 and posY 94 give
			// column 7, row 6. A hit queues its level and state as next mode and script, returns
			// input to the script and clears found, ending the running script. With no hit,
			// control falls through to default and the engine gets the key.
			case -2:
			case 56:
				for (int i = 0; i < GameMap.instance.spriteCount; ++i) {
					Monster monster;
					if ((monster = GameMap.instance.sprites[i]).range == GameEngine.instance.count / 16
							&& monster.speed == (GameEngine.instance.posY + 2) / 16 && monster.level >= 0) {
						nextMode = monster.level;
						scriptId = monster.state;
						mode = 0;
						found = false;
						return;
					}
				}
			default:
				GameEngine.instance.handleKey(key);
			}
		}

	}

	final void onRelease(int key) {
		// Only in player-control mode does the engine get a release notice.
		if (mode == 1)
			GameEngine.instance.checkIdle();

	}

	final void onProcess() {
		this.state = (SceneState) this.data;
		// Dispatch by sub-mode (0, 2 or 4) and then by step; other sub-modes do nothing here.
		switch (this.state.index) {
		case 0:
			switch (this.state.step) {
			case 0:
				// Fade the overlay in before setStep(1) loads the map and looks for the label.
				if (this.transition(0, 0)) {
					this.setStep(1);
				}

				return;
			case 1:
				this.runScript();
				// Camera offsets are recomputed after the script so positions it changed are drawn
				// correctly this frame.
				GameEngine.instance.offsetX = SkinRenderer.instance.bufWidth - GameMap.instance.viewX;
				GameEngine.instance.offsetY = SkinRenderer.instance.bufHeight - GameMap.instance.viewY;
				return;
			case 2:
				// While fading out, the previous game state keeps updating underneath;
				// applyNextMode runs only once the fade has finished.
				GameMode.previousState.onProcess();
				if (this.transition(1, 0)) {
					this.applyNextMode();
					return;
				}

				return;
			default:
				return;
			}
		case 2:
			switch (this.state.step) {
			case 0:
				// Sub-mode 2 starts without a fade: the map is already loaded.
				this.setStep(1);
				return;
			case 1:
				// The script runs before the world updates, so actors it moves or spawns are
				// updated in the same frame.
				this.runScript();
				StageRunner.instance.update();
				GameEngine.instance.update();
				GameEngine.instance.updateSprites();
				GameMap.instance.updateBodies();
				GameMap.instance.updateObjects();
				GameMap.instance.scrollHorizontal();
				GameMap.instance.scrollVertical();
				SkinRenderer.instance.backIndex = this.targetTime;
				GameEngine.instance.offsetX = SkinRenderer.instance.bufWidth - GameMap.instance.viewX;
				GameEngine.instance.offsetY = SkinRenderer.instance.bufHeight - GameMap.instance.viewY;
				return;
			default:
				return;
			}
		case 4:
			switch (this.state.step) {
			case 0:
				if (this.transition(0, 0)) {
					this.setStep(1);
				}

				return;
			case 1:
				this.runScript();
				// Same frame order as sub-mode 2, with monsters and their effects also updated.
				StageRunner.instance.update();
				MonsterManager.instance.updateMonsters();
				MonsterManager.instance.updateEffects();
				GameEngine.instance.update();
				GameEngine.instance.updateSprites();
				GameMap.instance.updateBodies();
				GameMap.instance.updateObjects();
				GameMap.instance.scrollHorizontal();
				GameMap.instance.scrollVertical();
				SkinRenderer.instance.backIndex = this.targetTime;
				GameEngine.instance.offsetX = SkinRenderer.instance.bufWidth - GameMap.instance.viewX;
				GameEngine.instance.offsetY = SkinRenderer.instance.bufHeight - GameMap.instance.viewY;
				return;
			default:
			}
		default:
		}
	}

	final void onRender() {
		this.state = (SceneState) this.data;
		// Only step 1 draws anything.
		switch (this.state.step) {
		case 0:
		default:
			break;
		case 1:
			SkinRenderer.instance.drawBackEffect(GameEngine.instance.counters[GameEngine.instance.counterIndex]);
			GameMap.instance.drawObjects();
			// Script 28004 is drawn without map bodies.
			if (scriptId != 28004)
				GameMap.instance.drawBodies();

			StageRunner.instance.render();
			MonsterManager.instance.drawMonsters();
			// An extra sprite is drawn at the player's position only when the engine is dirty and
			// costs[3] is 0.
			if (GameEngine.instance.dirty && GameEngine.instance.costs[3] == 0) {
				MapRenderer.drawSprite(GameEngine.instance.mapTileBytes, GameEngine.instance.mapTileImages, 5,
						GameEngine.instance.count + GameEngine.instance.offsetX,
						GameEngine.instance.posY + GameEngine.instance.offsetY, 4);
			}

			GameEngine.instance.drawSprites(GameEngine.instance.animData, GameEngine.instance.animFrames,
					GameEngine.instance.activeSprite.itemId + GameEngine.instance.coinCount,
					GameEngine.instance.count + GameEngine.instance.offsetX,
					GameEngine.instance.posY + GameEngine.instance.offsetY);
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

			MonsterManager.instance.drawDamageTexts();
			GameEngine.instance.drawGameUi();
			// While a fade is active or held, the overlay is drawn with the colour saved in timer
			// and delayTimer, with a fixed text centred on the screen, 6 pixels above the middle.
			if (direction >= 0) {
				SkinRenderer.instance.backIndex = this.timer;
				SkinRenderer.instance.drawBackground(delayTimer);
				GfxUtil.setColorComponents(NumUtil.graphics, 255, 255, 255);
				Graphics graphics = NumUtil.graphics;
				int x = NumUtil.screenWidth / 2 - BitmapFont.measure("\u8f7d\u5165\u4e2d") / 2;
				int y = NumUtil.screenHeight / 2;
				GfxUtil.drawAlignedText(graphics, "\u8f7d\u5165\u4e2d", x, y - 6, 0);
			}

			// Dialogue panels and floating texts belong to the sub-modes above 0.
			if (this.state.index > 0) {
				this.state = (SceneState) GameMode.currentState.data;
				if (this.state.done) {
					this.drawSlots();
				}

				this.drawTexts();
			}

			// The skip prompt image sits 73 pixels from the right edge while a skippable stretch
			// runs.
			if (this.waiting) {
				GfxUtil.setNameArrays(null, GameText.instance.getText(1));
				GfxUtil.graphics.drawImage(this.image, SkinRenderer.instance.width - 73, 2, 0);
			}

			if (this.state.paused) {
				PopupManager.instance.draw(PlayMode.menuManager);
			}
		}
	}

	/**
	 * Puts the interpreter back to its initial state and resolves mapId; it changes neither index
	 * nor step, which setMode does after it.
	 */
	private boolean resetState() {
		this.state = (SceneState) this.data;
		this.state.paused = false;
		this.scriptData = null;
		this.labelCount = 0;
		this.labelIndex = -1;
		this.currentLabel = null;
		this.currentLabel = new Entity();
		this.stackDepth = 0;

		for (int i = 0; i < 5; ++i) {
			this.callStack[i] = 0;
		}

		for (int i = 0; i < 18; ++i) {
			this.scriptParams[i] = 0;
		}

		this.scriptPos = 0;
		this.lastPos = 0;

		for (int i = 0; i < 30; ++i) {
			this.visitedFlags[i] = false;
		}

		this.inLoop = false;
		this.loopStart = 0;
		this.loopCount = 0;
		this.waiting = false;
		this.skipping = false;
		System.out
				.println("nextMap==============================================" + GameMode.stageCounter);
		// Stage index 6 is remapped to 8 before its map id is looked up.
		if (GameMode.stageCounter == 6)
			GameMode.stageCounter = 8;

		mapId = GameEngine.instance.packEntries[GameMode.stageCounter].offset;
		this.found = false;
		System.out.println("nLoadMap=========================================================" + mapId);
		// Selects counters[1] as the value onRender passes to drawBackEffect, the counter opcodes
		// 32 and 35 drive; applyNextMode puts 0 back when leaving.
		GameEngine.instance.counterIndex = 1;
		this.cameraLocked = false;
		nextMode = -1;
		this.mode = 0;
		this.textPending = -1;
		GameMap.instance.setSpeed(GameEngine.instance.statCurrent[74]);
		this.text = "";
		SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[5]);
		this.panelFrames[0] = ImageLoader.createFrame(19520);
		this.panelFrames[1] = ImageLoader.createFrame(19521);

		// If the image cannot be read, the exception is ignored and the field keeps its previous
		// value.
		try {
			this.image = Image.createImage("/195200.png");
		} catch (IOException e) {
			;
		}

		ArchiveData.archiveDifficulty = 0;
		ArchiveData.archiveCount = 0;
		ArchiveData.archiveMode = 0;
		ArchiveData.archiveSlot = 0;
		ArchiveData.archiveFlags = 4;
		ArchiveData.archiveTimer = 4;
		return true;
	}

	final void setMode(int newMode) {
		this.state = (SceneState) this.data;
		this.state.index = newMode;
		// Both map drawing flags are cleared first; onRender draws the back layer while unused > 0
		// and the grid while cursor > 0, and opcodes 49 and 51 set them from scripts.
		GameMap.instance.unused = 0;
		GameMap.instance.cursor = 0;
		switch (this.state.index) {
		// Map loading turns the back layer on and restarts at step 0.
		case 0:
			GameMap.instance.unused = 1;
			this.state.done = false;
			this.setStep(0);
			return;
		case 1:
		// Sub-modes 1 and 3 only record the index.
		case 3:
		default:
			return;
		case 2:
		case 4:
			// Both dialogue panels get fresh animation states and are hidden, floating text slots
			// are freed (curX -1), and the portrait cache is emptied.
			AnimState[] anims = new AnimState[2];
			GameMap.instance.setSpeed(GameEngine.instance.statCurrent[74]);
			anims[0] = new AnimState();
			anims[1] = new AnimState();
			this.state.timer = 0;
			this.state.done = false;
			this.state.visible = false;
			this.state.panels[0].visible = false;
			this.state.panels[1].visible = false;
			this.state.panels[0].tileMap = anims[0];
			this.state.panels[1].tileMap = anims[1];
			this.state.panels[0].maxY = 0;
			this.state.panels[1].maxY = 0;
			this.state.aoe[0].curX = -1;
			this.state.aoe[1].curX = -1;
			this.labelMap = new byte[87];

			for (int i = 0; i < 87; ++i) {
				this.labelMap[i] = -1;
			}

			this.spriteCount = 0;
			this.setStep(0);
			return;
		}
	}

	final void setStep(int step) {
		this.state = (SceneState) this.data;
		this.state.step = step;
		System.out.println("StateScript.Script_setState() pscrData.nScrMode : " + this.state.index);
		System.out.println("StateScript.Script_setState() pscrData.nScrStep : " + this.state.step);
		switch (this.state.index) {
		case 0:
			switch (this.state.step) {
			case 0:
				System.out.println(
						"nLoadMapnLoadMapnLoadMapnLoadMapnLoadMapnLoadMap========================================"
								+ mapId);
				// Map id 4183 loads no script: it sets the ending flag and stops the loading
				// thread if it runs.
				if (mapId == 4183) {
					GameCanvas.showingEnding = true;
					if (LoadingThread.running) {
						LoadingThread.stop();
					}
				} else {
					GameEngine.instance.clearCounters();
					// waitCounter and moveTimer are set to -1 so the fade in onProcess and the
					// first timed opcode each start fresh.
					this.loadScript((short) (mapId + 1000));
					this.waitCounter = -1;
					this.moveTimer = -1;
				}
				break;
			case 1:
				// Every world subsystem is released before the new map is loaded, so nothing from
				// the previous map survives.
				GameEngine.instance.clearQuestContents();
				GameMap.instance.releaseTilesets();
				GameEngine.instance.clearPendingData();
				GameMap.instance.releaseBodies();
				GameMap.instance.releaseObjects();
				GameMap.instance.releaseSprites();
				MonsterManager.instance.clearMonsters();
				MonsterManager.instance.flushPending();
				MonsterManager.instance.resetCounters();
				StageRunner.instance.unload();
				GameMap.instance.loadMap(mapId);
				// Each of three timestamps is renewed when more than 10800000, 21600000 or
				// 32400000 ms (three, six or nine hours) have passed, and updateSeenFlag is then
				// called for the current cell with kind 0, 1 or 2.
				if (System.currentTimeMillis() - GameEngine.seedA > 10800000L) {
					GameEngine.seedA = System.currentTimeMillis();
					GameMap.updateSeenFlag(GameMap.instance.cellX, GameMap.instance.cellIndex,
							GameMap.instance.cellY, 0, 0);
				}

				if (System.currentTimeMillis() - GameEngine.frameTime > 21600000L) {
					GameEngine.frameTime = System.currentTimeMillis();
					GameMap.updateSeenFlag(GameMap.instance.cellX, GameMap.instance.cellIndex,
							GameMap.instance.cellY, 0, 1);
				}

				if (System.currentTimeMillis() - GameEngine.seed > 32400000L) {
					GameEngine.seed = System.currentTimeMillis();
					GameMap.updateSeenFlag(GameMap.instance.cellX, GameMap.instance.cellIndex,
							GameMap.instance.cellY, 0, 2);
				}

				// levelCounter follows stageCounter on cellX 0 with cellIndex 7 when cellY is 1,
				// and on cellX 0 with cellIndex below 6 for any other cellY.
				if (GameMap.instance.cellY == 1) {
					if (GameMap.instance.cellX == 0 && GameMap.instance.cellIndex == 7) {
						GameMode.levelCounter = GameMode.stageCounter;
					}
				} else if (GameMap.instance.cellX == 0 && GameMap.instance.cellIndex < 6) {
					GameMode.levelCounter = GameMode.stageCounter;
				}

				// No label of kind 0 for scriptArgs means there is no script: step 2 follows at
				// once.
				if (!this.findLabel((byte) 0, scriptArgs)) {
					this.setStep(2);
					return;
				}
				break;
			case 2:
				System.out.println("StateScript.Script_setState() nNextScriptMode : " + nextMode);
				this.releaseResources();
				// nextMode 4 chains straight into a cutscene without loading the player onto the
				// map.
				if (nextMode == 4) {
					nextMode = 4;
					this.applyNextMode();
					return;
				}

				PackEntry stage = GameEngine.instance.packEntries[GameMode.stageCounter];
				// Without a loaded stage runner, the spawn comes from the pack entry's kind and
				// length used as tile column and row: kind 3 and length 5 give x 56 and y 79 plus
				// groundOffset.
				if (!StageRunner.loaded) {
					GameMode.scrollCenterX = (stage.kind << 4) + 8;
					GameMode.scrollCenterY = (stage.length << 4) - 1 + GameMap.instance.groundOffset;
				}

				GameEngine.instance.reset2();
				GameEngine.instance.scriptActive = 0;
				GameEngine.instance.loadMap(mapId);
				GameMap.instance.centerOn(GameEngine.instance.count, GameEngine.instance.posY);
				if ((GameEngine.instance.flags & 8) > 0) {
					MonsterManager.instance.applySkill(0, 0, 0, GameMap.instance.pixelWidth, GameMap.instance.pixelHeight, 0);
				}

				// Unless the script asked for sub-mode 2, bit 16 alone is left, so applyNextMode,
				// called by onProcess after the fade, returns to the previous state.
				if (nextMode == 2) {
					nextMode = 2;
				} else {
					nextMode = 16;
				}

				GameMap.instance.updateInfoText();
				System.out.println("nLoadMap===========================" + mapId);
				// The music track depends on the map id; frameCounter keeps the id that was
				// started.
				switch (mapId) {
				case 4000:
				case 4001:
				case 4009:
					GameMode.frameCounter = 31002;
					SoundPlayer.instance.play(31002, 2);
					return;
				case 4002:
					GameMode.frameCounter = 31005;
					SoundPlayer.instance.play(31005, 2);
					return;
				case 4003:
					GameMode.frameCounter = 31002;
					SoundPlayer.instance.play(31002, 2);
					return;
				case 4004:
				case 4005:
					GameMode.frameCounter = 31003;
					SoundPlayer.instance.play(31003, 2);
					return;
				case 4006:
					GameMode.frameCounter = 31007;
					SoundPlayer.instance.play(31007, 2);
					return;
				case 4007:
					GameMode.frameCounter = 31006;
					SoundPlayer.instance.play(31006, 2);
					return;
				case 4008:
					GameMode.frameCounter = 31004;
					SoundPlayer.instance.play(31004, 2);
					return;
				default:
					GameMode.frameCounter = 31008;
					SoundPlayer.instance.play(31008, 2);
					return;
				}
			}
			break;
		case 2:
			switch (this.state.step) {
			case 0:
				GameMap.instance.unused = 1;
				// Sub-mode 2 starts with no option ramp and direction -1, so no overlay is drawn.
				this.selection = -1;
				direction = -1;
				TextPager.instance.color = SkinRenderer.instance.whiteColor;
				this.loadScript((short) (mapId + 1000));
				break;
			case 1:
				if (!this.findLabel((byte) 2, scriptArgs)) {
					this.setStep(2);
					return;
				}
				break;
			case 2:
				GameEngine.instance.scriptActive = 0;
				this.releaseResources();
				if (nextMode == 4) {
					nextMode = 4;
					this.applyNextMode();
					return;
				}

				if (nextMode == 2) {
					nextMode = 2;
					this.applyNextMode();
					return;
				}

				// scriptArgs[0] is turned from an object index into an active body slot. nextMode
				// gets bit 8 when that body qualifies and scriptArgs[1] is 0: kindB 3, or kindC 1,
				// with scriptArgs[1] 0 gives 16 | 8 = 24.
				scriptArgs[0] = GameMap.instance.objectSlots[scriptArgs[0]];
				Npc npc = GameMap.instance.activeBodies[scriptArgs[0]];
				nextMode = 16;
				if (((npc.kindB >= 0 && npc.kindB < 11) || npc.kindC > 0) && scriptArgs[1] == 0) {
					nextMode |= 8;
				}

				this.applyNextMode();
			}
			break;
		case 3:
		default:
			return;
		case 4:
			switch (this.state.step) {
			case 0:
				// A cutscene loads the script id chosen by opcode 38 or by the interact key, and
				// all timed-opcode countdowns start idle.
				this.loadScript((short) scriptId);
				this.labelCount = SkinRenderer.readInt(this.scriptData, 4);
				System.out.println("77777777777777777777777");
				GameEngine.instance.scriptActive = 1;
				this.pauseTimer = -1;
				this.moveTimer = -1;
				this.selection = -1;
				this.waitCounter = -1;
				this.fadeTimer = -1;
				return;
			case 1:
				// Unlike sub-mode 0, the tilesets and map stay loaded; only the actors and stage
				// objects are cleared.
				GameEngine.instance.clearQuestContents();
				GameEngine.instance.clearPendingData();
				GameMap.instance.releaseBodies();
				GameMap.instance.releaseObjects();
				GameMap.instance.releaseSprites();
				MonsterManager.instance.clearMonsters();
				MonsterManager.instance.flushPending();
				MonsterManager.instance.resetCounters();
				StageRunner.instance.unload();
				if (!this.findLabel((byte) 4, scriptArgs)) {
					this.setStep(2);
					return;
				}
				break;
			case 2:
				GameEngine.instance.scriptActive = 0;
				this.releaseResources();
				if (nextMode == 4) {
					nextMode = 4;
					this.applyNextMode();
					return;
				}

				// A finished cutscene with nothing chained re-enters sub-mode 0 (nextMode 1) for
				// the current map; targetTime is cleared afterwards.
				nextMode = 1;
				this.applyNextMode();
				this.targetTime = 0;
			}
		}

	}

	/**
	 * Fade state machine for the overlay. When idle it stores colors[level] in timer and returns
	 * true at once if already at the target (target 0 with direction 0, or target 1 with direction
	 * -1); otherwise it starts a five-call fade with waitCounter 4 and delayTimer 2 (target 0) or
	 * 7 (target 1). Fading in from -1, delayTimer goes 3, 4, 5, 6, then the fifth call fixes it at
	 * 6 and returns true; fading out it goes 6, 5, 4, 3, then direction -1 and delayTimer 20.
	 */
	private boolean transition(int target, int level) {
		if (this.waitCounter < 0) {
			this.timer = SkinRenderer.instance.colors[level];
			if (target == 0 && direction == 0 || target == 1 && direction == -1) {
				return true;
			}

			direction = target;
			this.waitCounter = 4;
			delayTimer = 2 + direction * 5;
		}

		--this.waitCounter;
		if (this.waitCounter < 0) {
			if (direction == 0) {
				direction = 0;
				delayTimer = 6;
			} else if (direction == 1) {
				direction = -1;
				delayTimer = 20;
			}

			return true;
		} else {
			if (direction == 0) {
				++delayTimer;
			} else if (direction == 1) {
				--delayTimer;
			}

			return false;
		}
	}

	private void loadScript(int id) {
		System.out.println("StateScript.LoadScrData() scriptID : " + id);
		this.scriptData = ImageLoader.loadResourceBytes(id);
		// labelCount comes from the header int at offset 4, read with SkinRenderer.readInt.
		this.labelCount = SkinRenderer.readInt(this.scriptData, 4);
	}

	private boolean findLabel(byte kind, byte[] args) {
		// Linear search over the label table for the first entry with this kind and these three
		// keys; on success currentLabel gets a copy and found is set.
		short[] keys = new short[3];

		for (int i = 0; i < 3; ++i) {
			// Key bytes are compared unsigned, so a stored byte -1 matches a label key of 255.
			keys[i] = (short) NumUtil.unsignedByte(args[i]);
		}

		int i = 0;
		while (i < this.labelCount) {
			System.out.println("nlabelCnt====================" + this.labelCount);
			System.out.println("i==========================" + i);
			// Each label entry is 12 bytes after an 8-byte header
			int offset = 8 + i * 12;
			Entity label = new Entity();
			// Entry layout: byte 0 kind, bytes 1-3 keys, then two little-endian ints, counter
			// (absolute start of the label's code) and timer. Entry 2 starts at 8 + 2 * 12 = 32,
			// so its code offset is read from bytes 36..39.
			label.kind = (short) NumUtil.unsignedByte(this.scriptData[offset++]);
			label.offsets[0] = (short) NumUtil.unsignedByte(this.scriptData[offset++]);
			label.offsets[1] = (short) NumUtil.unsignedByte(this.scriptData[offset++]);
			label.offsets[2] = (short) NumUtil.unsignedByte(this.scriptData[offset++]);
			label.counter = NumUtil.readIntLE(this.scriptData, offset);
			offset += 4;
			label.timer = NumUtil.readIntLE(this.scriptData, offset);
			if (label.kind != kind || keys[0] != label.offsets[0] || keys[1] != label.offsets[1]
					|| keys[2] != label.offsets[2]) {
				i++;
				continue;
			}

			this.labelIndex = i;
			Entity copy = new Entity();
			copy.kind = label.kind;
			copy.offsets[0] = label.offsets[0];
			copy.offsets[1] = label.offsets[1];
			copy.offsets[2] = label.offsets[2];
			copy.counter = label.counter;
			copy.timer = label.timer;
			this.currentLabel = copy;
			break;
		}

		// This test sees any match from an earlier call too, unless resetState has set labelIndex
		// back to -1.
		if (this.labelIndex == -1) {
			this.found = false;
			System.out.println("StateScript.StateStart() _e FALSE ");
			return false;
		} else {
			this.found = true;
			System.out.println("StateScript.StateStart() _e TRUE ");
			return this.found;
		}
	}

	private void releaseResources() {
		this.state = (SceneState) this.data;
		// Objects hidden by setTarget targets 4 or 5 have their count parked in state.timer; it is
		// put back before leaving, then the portrait cache is freed.
		switch (this.state.index) {
		case 2:
		case 4:
			if (this.state.timer > 0) {
				GameMap.instance.objectCount = this.state.timer;
				this.state.timer = 0;
			}

			for (int i = 0; i < this.spriteCount; ++i) {
				MapRenderer.releaseTiles(this.spriteData[i], this.spriteFrames[i]);
			}

			this.spriteCount = 0;
			break;
		default:
			break;
		}
		// Panel frames are cleared for every sub-mode, including 0.
		ImageLoader.clearImage(this.panelFrames[0]);
		ImageLoader.clearImage(this.panelFrames[1]);
	}

	/**
	 * Interprets instructions from scriptPos until one yields the frame (proceed 0), the script
	 * ends or a parallel block restarts; it is called once per frame while step is 1.
	 */
	private boolean runScript() {
		int proceed = 1;
		// Operand type list, rewritten per opcode; entries past that opcode's count are left from
		// earlier ones and ignored by readParams.
		byte[] types = new byte[18];
		if (!this.found) {
			// A script that has ended or never matched moves to step 2 here.
			this.setStep(2);
			return false;
		} else {
			while (proceed != 0) {
				proceed = 1;
				boolean completed = true;
				this.lastPos = this.scriptPos;
				// Right after a skip, the overlay fade (colour 21) runs first; the frame yields
				// until it finishes, then waiting is cleared and skipping proceeds.
				if (this.skipping && this.waiting) {
					completed = this.transition(0, 21);
					if (!completed) {
						proceed = 0;
						continue;
					}

					this.waiting = false;
				}

				byte opcode;
				switch (opcode = this.scriptData[this.currentLabel.counter + this.scriptPos++]) {
				// Opcodes 1, 3 and 5 end the script; the next call sees found false and moves to
				// step 2.
				case 1:
				case 3:
				case 5:
					this.found = false;
					return true;
				case 6:
					// Opcode 6: adds the sprite given by a 2-byte id to the map.
					types[0] = 1;
					this.scriptPos = this.readParams(this.scriptPos, types, 1);
					if (this.canExecute()) {
						GameMap.instance.addSprite(this.scriptParams[0]);
					}
					break;
				case 7:
					// Opcode 7: reads three operands and does nothing with them.
					types[0] = 4;
					types[1] = 0;
					types[2] = 0;
					this.scriptPos = this.readParams(this.scriptPos, types, 3);
					break;
				// Opcode 9: spawns a monster from 17 operands; operand 5 is passed one higher.
				case 9:
					types[0] = 4;
					types[1] = 0;
					types[2] = 4;
					types[3] = 4;
					types[4] = 0;
					types[5] = 0;
					types[6] = 4;
					types[7] = 4;
					types[8] = 1;
					types[9] = 4;
					types[10] = 4;
					types[11] = 4;
					types[12] = 4;
					types[13] = 4;
					types[14] = 4;
					types[15] = 4;
					types[16] = 4;
					this.scriptPos = this.readParams(this.scriptPos, types, 17);
					if (this.canExecute()) {
						MonsterManager.instance.spawnMonster(this.scriptParams[0], this.scriptParams[1], this.scriptParams[2],
								this.scriptParams[3], this.scriptParams[4], this.scriptParams[5] + 1,
								this.scriptParams[6], this.scriptParams[7], this.scriptParams[8], this.scriptParams[9],
								this.scriptParams[10], this.scriptParams[11], this.scriptParams[12], this.scriptParams[13],
								this.scriptParams[14], this.scriptParams[15], this.scriptParams[16]);
					}
					break;
				case 10:
					types[0] = 4;
					types[1] = 0;
					types[2] = 0;
					types[3] = 0;
					this.scriptPos = this.readParams(this.scriptPos, types, 4);
					if (this.canExecute()) {
						GameMap.instance.addBody(this.scriptParams[0], this.scriptParams[1], this.scriptParams[2],
								this.scriptParams[3]);
					}
					break;
				case 11:
					types[0] = 4;
					types[1] = 0;
					types[2] = 0;
					types[3] = 0;
					this.scriptPos = this.readParams(this.scriptPos, types, 4);
					if (this.canExecute()) {
						GameMap.instance.addObject(this.scriptParams[0], this.scriptParams[1], this.scriptParams[2]);
					}
					break;
				case 13:
					// Opcode 13: places a sprite from three byte operands and a 2-byte one.
					types[0] = 0;
					types[1] = 0;
					types[2] = 0;
					types[3] = 1;
					this.scriptPos = this.readParams(this.scriptPos, types, 4);
					if (this.canExecute()) {
						GameMap.instance.addSpriteAt(this.scriptParams[0], this.scriptParams[1], this.scriptParams[2],
								this.scriptParams[3]);
					}
					break;
				case 14:
					// Opcode 14: starts the stage runner with operand 0 minus 27 and a 2-byte
					// value.
					types[0] = 4;
					types[1] = 1;
					this.scriptPos = this.readParams(this.scriptPos, types, 2);
					if (this.canExecute()) {
						StageRunner.instance.init(this.scriptParams[0] - 27, this.scriptParams[1]);
					}
					break;
				case 15:
					types[0] = 0;
					this.scriptPos = this.readParams(this.scriptPos, types, 1);
					if (this.canExecute()) {
						// While skipping, continue jumps straight to the next instruction, passing
						// over the rewind and loop bookkeeping after the switch.
						if (this.isSkipping(true)) {
							continue;
						}

						// Opcode 15 sets the battle mode; mode 1 also applies a skill over the
						// whole map and resets each alive monster's status, mode 0 clears the
						// flags.
						GameEngine.instance.battleMode = this.scriptParams[0];
						if (GameEngine.instance.battleMode == 1) {
							GameEngine.instance.flagMask = 1;
							GameEngine.instance.state = 1;
							GameEngine.instance.costs[1] = 4;
							MonsterManager.instance.applySkill(0, 0, 0, GameMap.instance.pixelWidth, GameMap.instance.pixelHeight, 0);

							for (int i = 0; i < MonsterManager.instance.aliveCount; ++i) {
								GameObject obj = MonsterManager.instance.monsters[MonsterManager.instance.monOrder[i]];
								obj.status = 0;
							}
						} else if (GameEngine.instance.battleMode == 0) {
							GameEngine.instance.flagMask = 0;
							GameEngine.instance.costs[1] = 0;
						}
					}
					break;
				case 16:
					// Opcode 16: dialogue panel. Operands: actor, panel slot, pose, side and a
					// string. Layout happens while the panel's maxY is 0, that is before drawSlots
					// has reported any progress.
					this.state = (SceneState) this.data;
					types[0] = 4;
					types[1] = 4;
					types[2] = 4;
					types[3] = 4;
					types[4] = 4;
					types[5] = 3;
					this.scriptPos = this.readParams(this.scriptPos, types, 6);
					if (this.canExecute()) {
						if (this.isSkipping(true)) {
							continue;
						}

						if (this.state.panels[this.scriptParams[1]].maxY == 0) {
							TextPager.instance.color = SkinRenderer.instance.whiteColor;
							this.state.panels[this.scriptParams[1]].frameCount = SkinRenderer.instance.whiteColor;
							int actor = this.scriptParams[0];
							int slot = this.scriptParams[1];
							int side = this.scriptParams[3];
							int pose = this.scriptParams[2];
							int length = this.scriptParams[5];
							int offset = this.stringOffset;
							// Animation ids come in pairs: pose 2 gives 4 for side 1 and 5 for
							// side 0.
							int animId = pose << 1;
							int top = SkinRenderer.instance.height - 62;
							int width = SkinRenderer.instance.width;
							int portraitX = 0;
							int nameX = 0;
							int portraitWidth = 34;
							// Portraits from a levelD resource are wider, 50 pixels instead of 34.
							if (GameMap.instance.objectDefs[actor].levelD >= 0) {
								portraitWidth = 50;
							}

							// Slot 0 is the lower box, 62 pixels above the bottom; slot 1 starts
							// at y 68.
							switch (slot) {
							case 0:
								top = SkinRenderer.instance.height - 62;
								break;
							case 1:
								top = 68;
							}

							// Side 0 puts the portrait at the right edge and right-aligns the
							// name; a 240-pixel screen, 50-pixel portrait and 40-pixel name give
							// nameX 145. Side 1 puts the portrait at x 4 and the name right after
							// it.
							switch (side) {
							case 0:
								++animId;
								portraitX = SkinRenderer.instance.width;
								nameX = width - portraitWidth - GfxUtil.measureText(GameMap.instance.objectDefs[actor].name) - 5;
								break;
							case 1:
								portraitX = 4;
								nameX = portraitWidth;
							}

							this.state = (SceneState) GameMode.currentState.data;
							SpriteData2 panel = this.state.panels[slot];
							// Panel fields as drawSlots reads them: height is the box top, originY
							// the box width, originX its height of 63, offsetX and offsetY the
							// text origin, frameWidth the text width, frameHeight passed as the
							// page size, speedX the actor, speedY the first line shown.
							panel.width = 0;
							panel.height = (short) top;
							panel.originY = (short) width;
							panel.originX = 63;
							panel.offsetX = 6;
							panel.offsetY = (short) (top + 20 + 18);
							panel.frameWidth = (short) (width - 18 + 11);
							panel.frameHeight = 2;
							panel.speedX = (short) actor;
							panel.speedY = 0;
							String raw = null;

							try {
								raw = new String(this.scriptData, offset, length, "UTF-8").trim();
								System.out.println("temp_str ===================== " + raw);
							} catch (UnsupportedEncodingException e) {
								;
							}

							// Strip colour and formatting markup before counting the lines
							String shown = NumUtil.removeAll(raw, GameText.instance.getText(504));
							shown = NumUtil.removeAll(shown, GameText.instance.getText(505));
							shown = NumUtil.removeAll(shown, GameText.instance.getText(506));
							shown = NumUtil.removeAll(shown, GameText.instance.getText(507));
							shown = NumUtil.removeAll(shown, GameText.instance.getText(508));
							shown = NumUtil.removeAll(shown, "$노랑$");
							shown = NumUtil.removeAll(shown, "$흰색$");
							shown = NumUtil.removeAll(shown, "$주황$");
							shown = NumUtil.removeAll(shown, "$빨강$");
							shown = NumUtil.removeAll(shown, "$그린$");
							shown = NumUtil.removeAll(shown, "$-");
							shown = NumUtil.removeAll(shown, "$+");
							shown = NumUtil.removeAll(shown, "$1");
							shown = NumUtil.removeAll(shown, "$3");
							shown = NumUtil.removeAll(shown, "$)");
							shown = NumUtil.removeAll(shown, "$:");
							shown = NumUtil.removeAll(shown, "$(");
							shown = NumUtil.removeAll(shown, "$@");
							shown = NumUtil.removeAll(shown, "$*");
							shown = NumUtil.removeAll(shown, "$ ");
							// The stripped text is wrapped only to count its lines; drawSlots
							// decodes and draws the raw text, markup included.
							TextPager.instance.wordCount = GameText.wrapText(shown, panel.frameWidth, TextPager.instance.words, 0);
							System.out.println("temp_str ===================== " + shown);
							// maxX holds the byte length minus one and minY the string's absolute
							// offset; minX, the wrapped line count, is the end test below.
							panel.maxX = (short) (length - 1);
							panel.minX = (short) TextPager.instance.wordCount;
							panel.minY = (short) offset;
							panel.maxY = 0;
							panel.pivotX = (short) portraitX;
							panel.pivotY = (short) nameX;
							if (GameMap.instance.objectDefs[actor].levelD >= 0) {
								// Portraits are cached per actor, so a second line by the same
								// actor reuses its slot instead of loading resource 27000 + levelD
								// again.
								if (this.labelMap[actor] >= 0) {
									panel.pixelData = this.spriteData[this.labelMap[actor]];
									panel.bitmaps = this.spriteFrames[this.labelMap[actor]];
								} else {
									this.labelMap[actor] = (byte) this.spriteCount;
									SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[3]);
									this.spriteData[this.spriteCount] = ImageLoader
											.loadResourceBytes(27000 + GameMap.instance.objectDefs[actor].levelD);
									this.spriteFrames[this.spriteCount] = MapRenderer
											.loadTileArray(this.spriteData[this.spriteCount]);
									this.state = (SceneState) this.data;
									panel = this.state.panels[slot];
									panel.pixelData = this.spriteData[this.spriteCount];
									panel.bitmaps = this.spriteFrames[this.spriteCount];
									++this.spriteCount;
								}
							} else {
								// Without a portrait resource the NPC's own map sprite data is
								// shown.
								Npc npc = GameMap.instance.activeBodies[GameMap.instance.objectSlots[actor]];
								panel.pixelData = npc.dataBytes;
								panel.bitmaps = npc.frames;
							}

							panel.visible = true;
							MapRenderer.initAnimation(panel.pixelData, panel.tileMap, animId, true);
							this.state.panels[this.scriptParams[1]].visible = true;
							this.state.done = true;
						}

						// The opcode always yields. Once drawSlots reports progress at or past the
						// line count and the player has confirmed, the panel closes and the script
						// continues this frame; a confirm before that starts the next page at the
						// current progress and carries the current text colour over, and the
						// confirm is used up.
						proceed = 0;
						if (this.state.panels[this.scriptParams[1]].maxY >= this.state.panels[this.scriptParams[1]].minX) {
							completed = this.state.visible;
							if (completed) {
								this.state.panels[this.scriptParams[1]].speedY = 0;
								this.state.panels[this.scriptParams[1]].maxY = 0;
								this.state.panels[this.scriptParams[1]].visible = false;
								this.state.done = false;
								this.state.visible = false;
								proceed = 1;
								System.out.println(
										"nDirectMapnDirectMap==================================" + scriptId);
								if (scriptId == 28000) {
								}
							}
						} else {
							if (this.state.visible) {
								this.state.panels[this.scriptParams[1]].speedY = this.state.panels[this.scriptParams[1]].maxY;
								this.state.panels[this.scriptParams[1]].frameCount = this.state.panels[this.scriptParams[1]].frameIndex;
								this.state.visible = false;
							}

							completed = false;
						}
					}
					break;
				case 17:
					// Opcode 17: places the player (0), an NPC (1) or a monster (2) with a pose,
					// then centres the scroll on the player.
					types[0] = 4;
					types[1] = 4;
					types[2] = 0;
					types[3] = 0;
					types[4] = 4;
					types[5] = 0;
					this.scriptPos = this.readParams(this.scriptPos, types, 6);
					if (this.canExecute()) {
						int target = this.scriptParams[0];
						int index = this.scriptParams[1];
						int tileX = this.scriptParams[2];
						int tileY = this.scriptParams[3];
						int placement = this.scriptParams[4];
						int pose = this.scriptParams[5];
						switch (target) {
						case 0:
							// Tile to pixel: x = tileX * 16 + 8 and y = (tileY + 1) * 16 +
							// groundOffset - 1, since + binds tighter than <<; tile (3, 4) gives x
							// 56 and y 79 + groundOffset.
							GameEngine.instance.count = (tileX << 4) + 8;
							GameEngine.instance.posY = (tileY + 1 << 4) + GameMap.instance.groundOffset - 1;
							// The low bit of the pose is the facing; the rest is the action passed
							// to startAction.
							GameEngine.instance.facing = pose & 1;
							GameEngine.instance.startAction(pose - GameEngine.instance.facing, true);
							GameEngine.instance.homeX = GameEngine.instance.count;
							GameEngine.instance.homeY = GameEngine.instance.posY + GameEngine.instance.cameraOffset.top;
							break;
						case 1:
							Npc npc = GameMap.instance.activeBodies[GameMap.instance.objectSlots[index]];
							switch (placement) {
							case 0:
							case 2:
								npc.tileX = (short) ((tileX << 4) + 8);
								npc.tileY = (short) ((tileY + 1 << 4) + GameMap.instance.groundOffset);
								break;
							case 1:
								// Placement 1 reads the operands as offsets from the screen
								// centre, converted to map pixels through freshly computed camera
								// offsets.
								GameEngine.instance.offsetX = SkinRenderer.instance.bufWidth - GameMap.instance.viewX;
								GameEngine.instance.offsetY = SkinRenderer.instance.bufHeight - GameMap.instance.viewY;
								npc.tileX = (short) (SkinRenderer.instance.bufWidth / 2 + tileX - GameEngine.instance.offsetX);
								npc.tileY = (short) (SkinRenderer.instance.bufHeight / 2 + tileY - GameEngine.instance.offsetY);
							}

							MapRenderer.initAnimation(npc.dataBytes, npc.scene, pose, true);
							break;
						case 2:
							GameObject obj = MonsterManager.instance.monsters[MonsterManager.instance.monOrder[index]];
							obj.facing = pose & 1;
							obj.mode = pose - obj.facing;
							MapRenderer.initAnimation(obj.tileData, obj.anim, pose, true);
						}

						completed = true;
						GameMode.scrollCenterX = GameEngine.instance.count;
						GameMode.scrollCenterY = GameEngine.instance.posY;
					}
					break;
				case 18:
					// Opcode 18: fades or hides a target through setTarget; a skip applies the
					// immediate form, fade & 1, so the end state is reached at once.
					types[0] = 4;
					types[1] = 4;
					types[2] = 0;
					this.scriptPos = this.readParams(this.scriptPos, types, 3);
					if (this.canExecute()) {
						if (this.isSkipping(true)) {
							this.setTarget(this.scriptParams[0], this.scriptParams[1], this.scriptParams[2] & 1);
							continue;
						}

						completed = this.setTarget(this.scriptParams[0], this.scriptParams[1], this.scriptParams[2]);
						if (!completed) {
							proceed = 0;
						}
					}
					break;
				case 19:
					// Opcode 19: hands control to the player (operand 0 as mode) until a condition
					// holds: 0 no monster alive, 1 or 4 a popup plus a count of actions, 2 battle
					// mode off. Each frame it is not met, the opcode is rewound and rerun,
					// resetting mode to operand 0.
					types[0] = 4;
					types[1] = 4;
					types[2] = 1;
					types[3] = 3;
					this.scriptPos = this.readParams(this.scriptPos, types, 4);
					if (this.canExecute()) {
						if (this.isSkipping(true)) {
							continue;
						}

						completed = false;
						proceed = 0;
						this.mode = this.scriptParams[0];
						this.waiting = false;
						switch (this.scriptParams[1]) {
						case 0:
							if (MonsterManager.instance.aliveCount == 0) {
								this.waiting = true;
								this.mode = 0;
								completed = true;
							}
							break;
						case 1:
						case 4:
							// The first run opens the popup with the string operand and loads the
							// countdown with operand 1.
							if (this.textPending < 0) {
								this.textPending = this.scriptParams[1];
								try {
									this.text = new String(this.scriptData, this.stringOffset, this.stringLength,
											"UTF-8").trim();
								} catch (UnsupportedEncodingException e) {
									;
								}

								PopupManager.open(PlayMode.menuManager, 0, this.text, 0, 0);
								PopupManager.layoutPosition(PlayMode.menuManager, 1, 0);
								this.state.paused = true;
							}

							// A frame counts when the engine's mode2 equals operand 2 with its low
							// bit cleared: operand 1 of 4 and operand 2 of 5 need four frames in
							// action 4, then completion once mode2 returns to 0.
							if (this.textPending > 0
									&& GameEngine.instance.mode2 == this.scriptParams[2] - (this.scriptParams[2] & 1)) {
								--this.textPending;
							}

							if (this.textPending == 0 && GameEngine.instance.mode2 == 0) {
								this.waiting = true;
								this.textPending = -1;
								PopupManager.deactivate(PlayMode.menuManager, false);
								this.state.paused = false;
								this.mode = 0;
								completed = true;
								proceed = 1;
							}
							break;
						case 2:
							if (GameEngine.instance.battleMode == 0) {
								this.waiting = true;
								this.mode = 0;
								completed = true;
							}
						}

						// While the player has control, the camera focus follows the player.
						if (this.mode == 1) {
							GameMap.instance.setFocus(GameEngine.instance.count, GameEngine.instance.posY);
						}
					}
					break;
				case 20:
					// Opcode 20 opens a parallel block starting after its operand; loopCount -1
					// lets this opcode's own bookkeeping step number the first block instruction
					// 0.
					types[0] = 0;
					this.scriptPos = this.readParams(this.scriptPos, types, 1);
					if (this.isSkipping(true)) {
						continue;
					}

					this.inLoop = true;
					this.loopCount = -1;

					for (int i = 0; i < 30; ++i) {
						this.visitedFlags[i] = false;
					}

					this.loopStart = this.scriptPos;
					break;
				case 21:
					// Opcode 21 closes the block. If any of its loopCount instructions is still
					// unflagged, the block restarts from loopStart next frame; otherwise the block
					// state is cleared and execution resumes after this opcode next frame.
					types[0] = 0;
					this.scriptPos = this.readParams(this.scriptPos, types, 1);
					if (this.isSkipping(true)) {
						continue;
					}

					this.inLoop = false;

					for (int i = 0; i < this.loopCount; ++i) {
						if (!this.visitedFlags[i]) {
							this.inLoop = true;
							break;
						}
					}

					if (this.inLoop) {
						this.loopCount = 0;
						this.scriptPos = this.loopStart;
						return true;
					}

					this.loopCount = -1;

					for (int i = 0; i < 30; ++i) {
						this.visitedFlags[i] = false;
					}

					return true;
				case 22:
					// Opcodes 22 and 23 bracket a skippable stretch: 22 enables the skip key, 23
					// ends skipping and waiting.
					types[0] = 0;
					this.scriptPos = this.readParams(this.scriptPos, types, 1);
					if (this.canExecute()) {
						this.waiting = true;
					}
					break;
				case 23:
					types[0] = 0;
					this.scriptPos = this.readParams(this.scriptPos, types, 1);
					if (this.canExecute()) {
						this.skipping = false;
						this.waiting = false;
					}
					break;
				case 25:
					// Opcode 25: writes a value into engine flag table 1 or 2, cast to byte so
					// values above 127 become negative. It does not check canExecute or skipping.
					types[0] = 4;
					types[1] = 1;
					types[2] = 4;
					this.scriptPos = this.readParams(this.scriptPos, types, 3);
					int table = this.scriptParams[0];
					int entry = this.scriptParams[1];
					int entryValue = this.scriptParams[2];
					switch (table) {
					case 1:
						GameEngine.instance.flagBytes[entry] = (byte) entryValue;
						break;
					case 2:
						GameEngine.instance.itemFlags[entry] = (byte) entryValue;
					}

					completed = true;
					break;
				case 26:
					// Opcode 26: runs an engine action or removes an item entry through
					// runCommand, also without checking canExecute.
					types[0] = 4;
					types[1] = 4;
					types[2] = 4;
					types[3] = 0;
					this.scriptPos = this.readParams(this.scriptPos, types, 4);
					completed = runCommand(this.scriptParams[0], this.scriptParams[1], this.scriptParams[2],
							this.scriptParams[3]);
					break;
				case 27:
					// Opcode 27: shows a popup from the string operand and yields until
					// PopupManager reports it closed.
					this.state = (SceneState) this.data;
					types[0] = 4;
					types[1] = 0;
					types[2] = 0;
					types[3] = 3;
					this.scriptPos = this.readParams(this.scriptPos, types, 4);
					if (this.canExecute()) {
						if (this.isSkipping(true)) {
							continue;
						}

						completed = false;
						proceed = 0;
						if (!this.state.paused) {
							try {
								this.text = new String(this.scriptData, this.stringOffset, this.stringLength,
										"UTF-8").trim();
								System.out.println("ppStrpopup===================" + this.text);
							} catch (UnsupportedEncodingException e) {
								;
							}

							PopupManager.open(PlayMode.menuManager, this.scriptParams[0], this.text,
									this.scriptParams[1], this.scriptParams[2]);
							this.state.paused = true;
						} else if (!PopupManager.isActive(PlayMode.menuManager)) {
							this.state.paused = false;
							completed = true;
						}
					}
					break;
				case 29:
					// Opcode 29: scrolls the view to a tile and yields each frame; a skip centres
					// on it at once.
					types[0] = 1;
					types[1] = 1;
					this.scriptPos = this.readParams(this.scriptPos, types, 2);
					if (this.canExecute()) {
						if (this.isSkipping(true)) {
							GameMap.instance.centerOn(this.scriptParams[0] << 4, this.scriptParams[1] << 4);
							continue;
						}

						completed = this.scrollCamera(this.scriptParams[0], this.scriptParams[1]);
						proceed = 0;
					}
					break;
				case 30:
					// Opcode 30: walks the player to a tile column through moveCamera, one step
					// per frame.
					types[0] = 1;
					types[1] = 4;
					this.scriptPos = this.readParams(this.scriptPos, types, 2);
					if (this.canExecute()) {
						if (this.isSkipping(true)) {
							continue;
						}

						completed = moveCamera(this.scriptParams[0], this.scriptParams[1]);
						proceed = 0;
					}
					break;
				case 31:
					// Opcode 31: plays an animation on the player (0), an NPC (1), a monster (2)
					// or stage runner sprites (3), and yields until it is done.
					types[0] = 4;
					types[1] = 4;
					types[2] = 0;
					types[3] = 4;
					types[4] = 0;
					this.scriptPos = this.readParams(this.scriptPos, types, 5);
					if (this.canExecute()) {
						if (this.isSkipping(true)) {
							continue;
						}

						int target = this.scriptParams[0];
						int index = this.scriptParams[1];
						int pose = this.scriptParams[2];
						int instant = this.scriptParams[4];
						boolean result;
						switch (target) {
						case 0:
							GameEngine.instance.facing = pose & 1;
							GameEngine.instance.startAction(pose - GameEngine.instance.facing, instant > 0);
							result = true;
							break;
						case 1: {
							byte npcSlot = GameMap.instance.objectSlots[index];
							Npc npc = GameMap.instance.activeBodies[npcSlot];
							AnimState anim = npc.scene;
							// npc.stepY is the countdown, negative when idle; setTarget uses the
							// same field. With frameCount 4 it is set to 3 and the opcode
							// completes on the fourth call; instant completes on the first.
							if (npc.stepY < 0) {
								MapRenderer.initAnimation(npc.dataBytes, npc.scene, pose, instant > 0);
								if (instant > 0) {
									result = true;
									break;
								}

								npc.stepY = anim.frameCount - 1;
							}

							--npc.stepY;
							if (npc.stepY < 0) {
								result = true;
								break;
							}

							result = false;
							break;
						}
						case 2: {
							GameObject obj = MonsterManager.instance.monsters[index];
							AnimState anim = obj.anim;
							obj.facing = pose & 1;
							obj.mode = pose - obj.facing;
							// For monsters the countdown is delay, which ends at <= 0: frameCount
							// 4 completes on the third call.
							if (obj.delay <= 0) {
								obj.drawMode = 1;
								MapRenderer.initAnimation(obj.tileData, obj.anim, obj.mode + obj.facing, instant > 0);
								if (instant > 0) {
									result = true;
									break;
								}

								obj.delay = anim.frameCount - 1;
							}

							--obj.delay;
							if (obj.delay <= 0) {
								result = true;
								break;
							}

							result = false;
							break;
						}
						case 3:
							// Stage runner indexes 27 to 30 pick which sprites change state; any
							// other index does nothing but still completes.
							switch (index) {
							case 27:
								StageRunner.instance.setState(pose, instant > 0);
								break;
							case 28:
								StageRunner.instance.setPairStates(pose, 1, instant > 0);
								StageRunner.instance.setPairStates(pose, 2, instant > 0);
								break;
							case 29:
								StageRunner.instance.setStateAll(pose, instant > 0);
								break;
							case 30:
								StageRunner.instance.setStatePair(pose, 0, instant > 0);
								StageRunner.instance.setStatePair(pose, 1, instant > 0);
								break;
							default:
								break;
							}
							result = true;
							break;
						default:
							result = false;
						}

						completed = result;
						proceed = 0;
					}
					break;
				case 32:
					// Opcode 32: ramps counters[1] through selectOption; a skip writes the final
					// values straight away.
					types[0] = 4;
					types[1] = 4;
					this.scriptPos = this.readParams(this.scriptPos, types, 2);
					if (this.canExecute()) {
						if (this.isSkipping(true)) {
							this.targetTime = SkinRenderer.instance.colors[this.scriptParams[1]];
							if (this.scriptParams[0] == 0) {
								this.selection = 0;
								GameEngine.instance.counters[1] = 18;
							} else if (this.scriptParams[0] == 1) {
								this.selection = -1;
								GameEngine.instance.counters[1] = 0;
							}
							continue;
						}

						completed = this.selectOption(this.scriptParams[0], this.scriptParams[1]);
						proceed = 0;
					}
					break;
				case 33:
					// Opcode 33: waits a number of frames through waitTicks; inside a parallel
					// block an unfinished wait restarts the block.
					types[0] = 0;
					this.scriptPos = this.readParams(this.scriptPos, types, 1);
					if (this.canExecute()) {
						if (this.isSkipping(true)) {
							continue;
						}

						completed = this.waitTicks(this.scriptParams[0]);
						proceed = 0;
					}
					break;
				case 34:
					// Opcode 34: holds or flashes the overlay for a number of frames through
					// holdFrames; a skip only stores the colour.
					types[0] = 4;
					types[1] = 4;
					types[2] = 0;
					this.scriptPos = this.readParams(this.scriptPos, types, 3);
					if (this.canExecute()) {
						if (this.isSkipping(true)) {
							this.timer = SkinRenderer.instance.colors[this.scriptParams[1]];
							continue;
						}

						completed = this.holdFrames(this.scriptParams[0], this.scriptParams[1], this.scriptParams[2]);
						proceed = 0;
					}
					break;
				case 35:
					// Opcodes 35 and 36 set draw levels at once, so a skip has the same effect as
					// a normal run.
					types[0] = 4;
					types[1] = 4;
					this.scriptPos = this.readParams(this.scriptPos, types, 2);
					if (this.canExecute()) {
						if (this.isSkipping(true)) {
							this.setTargetFlag(this.scriptParams[0], this.scriptParams[1]);
							continue;
						}

						completed = this.setTargetFlag(this.scriptParams[0], this.scriptParams[1]);
					}
					break;
				case 36:
					types[0] = 4;
					types[1] = 4;
					types[2] = 4;
					types[3] = 4;
					this.scriptPos = this.readParams(this.scriptPos, types, 4);
					if (this.canExecute()) {
						if (this.isSkipping(true)) {
							setFlag(this.scriptParams[0], this.scriptParams[1], this.scriptParams[2]);
							continue;
						}

						completed = setFlag(this.scriptParams[0], this.scriptParams[1], this.scriptParams[2]);
					}
					break;
				case 37:
					// Opcode 37: swaps to another map and centres both the view and the focus on
					// the given tile.
					types[0] = 1;
					types[1] = 1;
					types[2] = 1;
					this.scriptPos = this.readParams(this.scriptPos, types, 3);
					if (this.canExecute()) {
						int map = this.scriptParams[0];
						int tileX = this.scriptParams[1];
						int tileY = this.scriptParams[2];
						GameMap.instance.releaseTilesets();
						GameMap.instance.loadMap(map);
						GameMode.scrollCenterX = (tileX << 4) + 8;
						GameMode.scrollCenterY = tileY << 4;
						GameEngine.instance.reset2();
						GameMap.instance.centerOn(GameMode.scrollCenterX, GameMode.scrollCenterY);
						GameMap.instance.setFocus(GameMap.instance.viewX - GameEngine.instance.frameIndex,
								GameMap.instance.viewY - GameEngine.instance.rowHeight);
						completed = true;
					}
					break;
				case 38:
					// Opcode 38 chooses what follows and ends the script: the kind goes into
					// nextMode; kind 0 reads the value as stage index and looks up its map id,
					// kind 2 as map id, kind 4 as script id. Clearing found makes the next frame
					// move to step 2, which acts on nextMode.
					types[0] = 1;
					types[1] = 0;
					this.scriptPos = this.readParams(this.scriptPos, types, 2);
					if (this.canExecute()) {
						int value = this.scriptParams[0];
						int kind = this.scriptParams[1];
						nextMode = kind;
						switch (kind) {
						case 0:
							GameMode.stageCounter = value;
							mapId = GameEngine.instance.packEntries[GameMode.stageCounter].offset;
							break;
						case 2:
							mapId = value;
							break;
						case 4:
							scriptId = value;
						}

						completed = true;
						System.out.println("nparamdata[0]===================" + this.scriptParams[0]);
						System.out.println("nparamdata[1]===================" + this.scriptParams[1]);
						// Value 137 while extraUnlocked is still false also resets the engine once
						// and sets that flag.
						if (!GameEngine.instance.extraUnlocked && this.scriptParams[0] == 137) {
							GameEngine.instance.reset();
							GameEngine.instance.extraUnlocked = true;
						}

						this.found = false;
						proceed = 0;
					}
					break;
				case 39:
					// Opcode 39: swaps the player's sprite sheet and places the player on a tile;
					// the old sheet is released first, and resource 25000 is built as a tile set
					// instead of a tile array.
					types[0] = 1;
					types[1] = 1;
					types[2] = 1;
					types[3] = 4;
					this.scriptPos = this.readParams(this.scriptPos, types, 4);
					if (this.canExecute()) {
						int spriteId = this.scriptParams[0];
						int tileX = this.scriptParams[1];
						int tileY = this.scriptParams[2];
						int facing = this.scriptParams[3];
						SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[0]);
						if (spriteId == 24999) {
							GameEngine.instance.coinCount = 0;
							GameEngine.instance.loadBank(0, 7);
							SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[3]);
						} else if (GameEngine.instance.pairBuffer[0] == 7) {
							GameEngine.instance.loadBank(0,
									GameEngine.instance.animDefs[GameEngine.instance.equipIds[0]].stepX);
							SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[0]);
						}

						if (GameEngine.instance.animData != null) {
							MapRenderer.releaseTiles(GameEngine.instance.animData, GameEngine.instance.animFrames);
							GameEngine.instance.animData = null;
							GameEngine.instance.animFrames = null;
						}

						GameEngine.instance.animData = ImageLoader.loadResourceBytes(spriteId);
						if (spriteId == 25000) {
							GameEngine.instance.animFrames = MapRenderer.buildTileSet(GameEngine.instance.animData);
						} else {
							GameEngine.instance.animFrames = MapRenderer.loadTileArray(GameEngine.instance.animData);
						}

						GameEngine.instance.facing = facing;
						GameEngine.instance.startAction(0, true);
						GameEngine.instance.count = (tileX << 4) + 8;
						GameEngine.instance.posY = (tileY + 1 << 4) + GameMap.instance.groundOffset - 1;
						completed = true;
					}
					break;
				case 40:
					// Opcode 40: walks an NPC to a tile column, yielding until moveActor reports
					// arrival.
					types[0] = 4;
					types[1] = 1;
					types[2] = 0;
					types[3] = 0;
					types[4] = 4;
					this.scriptPos = this.readParams(this.scriptPos, types, 5);
					if (this.canExecute()) {
						if (this.isSkipping(true)) {
							continue;
						}

						completed = moveActor(this.scriptParams[0], this.scriptParams[1], this.scriptParams[2],
								this.scriptParams[3], this.scriptParams[4]);
						proceed = 0;
					}
					break;
				case 41:
				// Opcodes 41 and 42 show floating text in aoe slot 0 or 1 (opcode minus 41),
				// yielding until its duration runs out.
				case 42:
					types[0] = 0;
					types[1] = 1;
					types[2] = 1;
					types[3] = 1;
					types[4] = 1;
					types[5] = 0;
					types[6] = 3;
					this.scriptPos = this.readParams(this.scriptPos, types, 7);
					if (this.canExecute()) {
						if (this.isSkipping(true)) {
							continue;
						}

						completed = this.showText(this.stringOffset, this.scriptParams[1], this.scriptParams[2],
								this.scriptParams[3], this.scriptParams[4], this.scriptParams[5], opcode - 41,
								this.scriptParams[0]);
						proceed = 0;
					}
					break;
				case 43:
					// Opcode 43: spawns an engine effect 38 pixels above the player or 42 above an
					// NPC.
					types[0] = 4;
					types[1] = 4;
					types[2] = 0;
					this.scriptPos = this.readParams(this.scriptPos, types, 3);
					if (this.canExecute()) {
						if (this.isSkipping(true)) {
							continue;
						}

						int target = this.scriptParams[0];
						int index = this.scriptParams[1];
						int effect = this.scriptParams[2];
						switch (target) {
						case 0:
							GameEngine.instance.addEffect(-1, effect, GameEngine.instance.count,
									GameEngine.instance.posY - 38, GameEngine.instance.boardData,
									GameEngine.instance.boards, (byte) 0, false);
							break;
						case 1:
							byte npcSlot = GameMap.instance.objectSlots[index];
							Npc npc = GameMap.instance.activeBodies[npcSlot];
							GameEngine.instance.addEffect(-1, effect, npc.tileX, npc.tileY - 42,
									GameEngine.instance.boardData, GameEngine.instance.boards, (byte) 0, false);
						}

						completed = true;
					}
					break;
				case 44:
					types[0] = 4;
					types[1] = 4;
					this.scriptPos = this.readParams(this.scriptPos, types, 2);
					if (this.canExecute()) {
						if (this.isSkipping(true)) {
							this.timer = SkinRenderer.instance.colors[this.scriptParams[1]];
							if (this.scriptParams[0] == 0) {
								direction = 0;
								delayTimer = 6;
							} else if (this.scriptParams[0] == 1) {
								direction = -1;
								delayTimer = 20;
							}
							continue;
						}

						completed = this.transition(this.scriptParams[0], this.scriptParams[1]);
						proceed = 0;
					}
					break;
				case 45:
					// Opcodes 45 to 49 and 51 pass their operands straight to the engine, map or
					// monster manager.
					types[0] = 0;
					types[1] = 0;
					types[2] = 1;
					this.scriptPos = this.readParams(this.scriptPos, types, 3);
					if (this.canExecute()) {
						MonsterManager.instance.setPendingIndex(this.scriptParams[0], this.scriptParams[2]);
					}
					break;
				case 46:
					types[0] = 0;
					types[1] = 1;
					types[2] = 4;
					types[3] = 0;
					types[4] = 1;
					this.scriptPos = this.readParams(this.scriptPos, types, 5);
					if (this.canExecute()) {
						GameMap.instance.setSpriteState(this.scriptParams[0], this.scriptParams[1], this.scriptParams[2],
								this.scriptParams[3], this.scriptParams[4]);
					}
					break;
				case 47:
					types[0] = 0;
					types[1] = 0;
					types[2] = 0;
					this.scriptPos = this.readParams(this.scriptPos, types, 3);
					if (this.canExecute()) {
						if (this.isSkipping(true)) {
							continue;
						}

						GameMap.instance.redrawObject(this.scriptParams[0], this.scriptParams[1],
								this.scriptParams[2] > 0);
						proceed = 0;
					}
					break;
				case 48:
					types[0] = 1;
					types[1] = 1;
					types[2] = 0;
					types[3] = 0;
					this.scriptPos = this.readParams(this.scriptPos, types, 4);
					if (this.canExecute()) {
						MonsterManager.instance.wakeMonsters(this.scriptParams[0], this.scriptParams[1],
								this.scriptParams[2], this.scriptParams[3]);

						for (int i = 0; i < MonsterManager.instance.aliveCount; ++i) {
							GameObject obj = MonsterManager.instance.monsters[MonsterManager.instance.monOrder[i]];
							obj.status = 0;
						}
					}
					break;
				case 49:
					types[0] = 0;
					this.scriptPos = this.readParams(this.scriptPos, types, 1);
					if (this.canExecute()) {
						GameMap.instance.cursor = this.scriptParams[0];
					}
					break;
				case 50:
					// Opcode 50: releases one subsystem; for 4, objects parked by setTarget are
					// restored to objectCount first.
					types[0] = 4;
					this.scriptPos = this.readParams(this.scriptPos, types, 1);
					if (this.canExecute()) {
						switch (this.scriptParams[0]) {
						case 1:
							GameMap.instance.releaseBodies();
							break;
						case 2:
							MonsterManager.instance.clearMonsters();
							MonsterManager.instance.flushPending();
							MonsterManager.instance.resetCounters();
							break;
						case 3:
							StageRunner.instance.unload();
							break;
						case 4:
							SceneState current = (SceneState) GameMode.currentState.data;
							if (current.timer > 0) {
								GameMap.instance.objectCount = current.timer;
								current.timer = 0;
							}

							GameMap.instance.releaseObjects();
						}

						completed = true;
					}
					break;
				case 51:
					types[0] = 0;
					this.scriptPos = this.readParams(this.scriptPos, types, 1);
					if (this.canExecute()) {
						GameMap.instance.unused = this.scriptParams[0];
					}
					break;
				case 52:
					// Opcode 52: centres the view on a tile and yields one frame.
					types[0] = 1;
					types[1] = 1;
					this.scriptPos = this.readParams(this.scriptPos, types, 2);
					if (this.canExecute()) {
						if (this.isSkipping(true)) {
							continue;
						}

						GameMap.instance.centerOn(this.scriptParams[0] << 4, this.scriptParams[1] << 4);
						proceed = 0;
					}
					break;
				case 53:
					// Opcode 53 sets the engine frame index even while skipping; only the yield is
					// skipped.
					types[0] = 0;
					this.scriptPos = this.readParams(this.scriptPos, types, 1);
					if (this.canExecute()) {
						GameEngine.instance.setFrameIndex(this.scriptParams[0]);
						if (this.isSkipping(true)) {
							continue;
						}

						proceed = 0;
					}
					break;
				case 54:
					types[0] = 4;
					types[1] = 4;
					types[2] = 0;
					types[3] = 1;
					this.scriptPos = this.readParams(this.scriptPos, types, 4);
					if (this.canExecute()) {
						if (this.isSkipping(true)) {
							continue;
						}

						MapRenderer.handleEvent(this.scriptParams[0], this.scriptParams[1],
								this.scriptParams[2], this.scriptParams[3]);
					}
					break;
				case 55:
					// Opcode 55 only consumes its operand.
					types[0] = 4;
					this.scriptPos = this.readParams(this.scriptPos, types, 1);
					if (this.canExecute() && this.isSkipping(true)) {
						continue;
					}
					break;
				case 56:
				// Opcodes 56, 57 and unknown ones consume no operands, so the next byte is read as
				// an opcode.
				case 57:
				default:
					break;
				case 58:
					// Opcode 58: conditional branch. Sources: 0 quest state, 1 flag byte, 2 item
					// flag, 4 hour of day; source 3 compares with 0. Tests: 0 equal, 1 less, 2
					// greater, 3 not equal, 4 within [index, index + 2].
					types[0] = 0;
					types[1] = 4;
					types[2] = 0;
					types[3] = 4;
					types[4] = 4;
					types[5] = 1;
					types[6] = 1;
					this.scriptPos = this.readParams(this.scriptPos, types, 7);
					if (this.canExecute()) {
						int source = this.scriptParams[1];
						int index = this.scriptParams[2];
						int value = this.scriptParams[3];
						int compare = this.scriptParams[4];
						int elseTarget = this.scriptParams[5];
						int target = this.scriptParams[6];
						int matched = 0;
						int current = 0;
						switch (source) {
						case 0:
							current = GameEngine.instance.questStates[index];
							break;
						case 1:
							current = GameEngine.instance.flagBytes[index];
							break;
						case 2:
							current = GameEngine.instance.itemFlags[index];
						case 3:
						default:
							break;
						case 4:
							// Field 11 is Calendar.HOUR_OF_DAY, 0 to 23.
							current = Calendar.getInstance().get(11);
						}

						switch (compare) {
						case 0:
							if (current == value) {
								matched = 1;
							}
							break;
						case 1:
							if (current < value) {
								matched = 1;
							}
							break;
						case 2:
							if (current > value) {
								matched = 1;
							}
							break;
						case 3:
							if (current != value) {
								matched = 1;
							}
							break;
						case 4:
							// Test 4 compares with the index operand, not the value: index 20 with
							// source 4 matches 20 to 22 o'clock.
							if (current >= index && current <= index + 2) {
								matched = 1;
							}
						}

						// A match runs the following bytes and pushes target as the return point
						// for 59 or 60; a miss with elseTarget > 0 jumps there and pushes the same
						// target; a miss without one jumps straight to target. Targets are
						// positions relative to the label start.
						if (matched != 0) {
							++this.stackDepth;
							this.callStack[this.stackDepth] = target;
						} else {
							if (elseTarget > 0) {
								this.scriptPos = elseTarget;
								++this.stackDepth;
								this.callStack[this.stackDepth] = target;
							} else {
								this.scriptPos = target;
							}
						}
					}
					break;
				case 59:
					// Opcodes 59 and 60 pop the top return target into the position.
					types[0] = 0;
					this.scriptPos = this.readParams(this.scriptPos, types, 1);
					if (this.canExecute()) {
						this.scriptPos = this.callStack[this.stackDepth];
						--this.stackDepth;
					}
					break;
				case 60:
					types[0] = 0;
					this.scriptPos = this.readParams(this.scriptPos, types, 1);
					if (this.canExecute()) {
						this.scriptPos = this.callStack[this.stackDepth];
						--this.stackDepth;
					}
					break;
				}

				// Inside a parallel block nothing is rewound: an unfinished instruction keeps its
				// flag clear and is retried next pass, and every block instruction runs each frame
				// until opcode 21. Only an unfinished wait (opcode 33) restarts the block at once
				// and yields.
				if (this.inLoop) {
					if (completed && this.loopCount >= 0) {
						this.visitedFlags[this.loopCount] = true;
					}

					++this.loopCount;
					if (!completed && opcode == 33) {
						this.loopCount = 0;
						this.scriptPos = this.loopStart;
						return true;
					}

					proceed = 1;
				} else {
					// Outside a block, an unfinished instruction is rewound to its opcode, and
					// proceed 0 ends the frame.
					if (!completed) {
						this.scriptPos = this.lastPos;
					}

					if (proceed == 0) {
						return true;
					}
				}
			}

			return true;
		}
	}

	private boolean canExecute() {
		// Always true outside a parallel block; inside, false for instructions that have already
		// completed on an earlier pass.
		return !this.inLoop || !this.visitedFlags[this.loopCount];
	}

	// Type codes: 0 and 4 read one byte, 1 a short, 2 an int, 3 a length-prefixed string
	private int readParams(int pos, byte[] types, int count) {
		// Reads count operands from label-relative pos and returns the new position. Types {4, 1}
		// at pos 10 read a byte at counter + 10 and a short at counter + 11, returning 13. A
		// string stores its length byte as the operand and its location in stringOffset and
		// stringLength; an unknown type code leaves that operand unchanged and consumes nothing.
		for (int i = 0; i < count; ++i) {
			if (types[i] != 0 && types[i] != 4) {
				if (types[i] == 3) {
					this.scriptParams[i] = SkinRenderer.readUnsignedByte(this.scriptData, this.currentLabel.counter + pos);
					++pos;
					// Reading any string operand stops the loading thread if it runs.
					if (LoadingThread.running) {
						LoadingThread.stop();
					}

					System.out.println("nparamdata[i]  ================= " + this.scriptParams[i]);
					this.stringOffset = this.currentLabel.counter + pos;
					this.stringLength = this.scriptParams[i];
					pos += this.stringLength;
				} else if (types[i] == 1) {
					this.scriptParams[i] = SkinRenderer.readShort(this.scriptData, this.currentLabel.counter + pos);
					pos += 2;
				} else if (types[i] == 2) {
					this.scriptParams[i] = SkinRenderer.readInt(this.scriptData, this.currentLabel.counter + pos);
					pos += 4;
				}
			} else {
				this.scriptParams[i] = SkinRenderer.readUnsignedByte(this.scriptData, this.currentLabel.counter + pos);
				++pos;
			}
		}

		return pos;
	}

	private void applyNextMode() {
		// Bit 16 first restores the previous game state and counterIndex 0, then the low bits pick
		// the follow-up: nextMode 24 leaves this state and hands 8 to PlayMode.pendingMode. Values
		// 3, 5, 6, 7 and above 8 do nothing more, and nextMode is always reset to -1.
		if (nextMode >= 0) {
			if ((nextMode & 16) > 0) {
				GameEngine.instance.counterIndex = 0;
				this.releaseData();
				GameMode.currentState = GameMode.previousState;
				nextMode &= 15;
			}

			switch (nextMode) {
			case 1:
				this.resetState();
				this.setMode(0);
				setScriptArgs(0, 0, 0);
				break;
			case 2:
				this.resetState();
				this.setMode(2);
				// Entering sub-mode 2 from here always uses keys 86, 2, 3.
				setScriptArgs(86, 2, 3);
				break;
			case 3:
			case 5:
			case 6:
			case 7:
			default:
				break;
			case 4:
				this.resetState();
				this.setMode(4);
				setScriptArgs(0, 0, 0);
				break;
			case 8:
				PlayMode.pendingMode = nextMode;
			}

			nextMode = -1;
		}

	}

	static void setScriptArgs(int first, int second, int third) {
		// Values are truncated to bytes; findLabel reads them back unsigned, so 255 and -1 give
		// the same key.
		scriptArgs[0] = (byte) first;
		scriptArgs[1] = (byte) second;
		scriptArgs[2] = (byte) third;
	}

	/**
	 * Draws each visible dialogue panel: box, corners, title strip, portrait, actor name and the
	 * current page of text.
	 */
	private void drawSlots() {
		this.state = (SceneState) GameMode.currentState.data;

		for (int i = 0; i < 2; ++i) {
			if (this.state.panels[i].visible) {
				TextPager.instance.color = SkinRenderer.instance.whiteColor;
				int portraitOffset = 0;
				this.state = (SceneState) GameMode.currentState.data;
				SpriteData2 panel = this.state.panels[i];
				SkinRenderer.instance.setColor(0, 0, 0);
				// Box geometry from the panel: black frame at (0, top) of width originY - 1 and
				// height 62, inner fill inset by one pixel, a grey strip 17 high at top + 3, and a
				// black text area 42 high from top + 20.
				SkinRenderer.instance.fillClippedRect(SkinRenderer.instance.screen, 0, panel.height, panel.originY - 1,
						panel.originX - 1);
				SkinRenderer.instance.setColor(199, 212, 205);
				SkinRenderer.instance.fillClippedRect(SkinRenderer.instance.screen, 1, panel.height + 1,
						panel.originY - 3, panel.originX - 3);
				SkinRenderer.instance.fillClippedRect(3, panel.height + 3, panel.originY - 6, 17,
						SkinRenderer.instance.mapColor(80, 80, 80), 5);
				SkinRenderer.instance.fillClippedRect(2, panel.height + 20, panel.originY - 4, 42, 0, 5);
				// The four corner cells sit at source x 0, 7, 14 and 21 and are drawn 2 pixels
				// inside each box corner.
				ImageEntry corners = this.panelFrames[0];
				SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.screen, 0, 0, 7, 7, corners.image, 2,
						panel.height + 2, 0);
				SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.screen, 7, 0, 7, 7, corners.image, 0
						+ panel.originY - 9, panel.height + 2, 0);
				SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.screen, 14, 0, 7, 7, corners.image, 2,
						panel.height + panel.originX - 9, 0);
				SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.screen, 21, 0, 7, 7, corners.image, 0
						+ panel.originY - 9, panel.height + panel.originX - 9, 0);
				ImageEntry title = this.panelFrames[1];
				SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.screen, 0, 0, title.width, title.height,
						title.image, (SkinRenderer.instance.width - title.width) / 2, panel.height + 19, 1);
				// NPC portraits (levelD -1) are drawn 18 pixels lower.
				if (GameMap.instance.objectDefs[panel.speedX].levelD == -1) {
					portraitOffset = 18;
				}

				MapRenderer.instance.advanceFrame(panel.pixelData, panel.tileMap);
				MapRenderer.drawSpriteScaled(panel.pixelData, panel.bitmaps,
						panel.tileMap.itemId, panel.pivotX, panel.height + portraitOffset, 0);
				TextPager.instance.bgColor = 4;
				TextPager.instance.drawPagedText(SkinRenderer.instance.screen, GameMap.instance.objectDefs[panel.speedX].name,
						GameMap.instance.objectDefs[panel.speedX].name.length() + 2, panel.pivotY, panel.height + 5, 100, 12, 0, 0);
				TextPager.instance.bgColor = 0;

				try {
					// The text is decoded again every frame from the panel's stored offset and
					// length.
					GameEngine.instance.textBuffer = new String(this.scriptData, this.state.panels[i].minY,
							this.state.panels[i].maxX, "UTF-8").trim();
				} catch (UnsupportedEncodingException e) {
					;
				}

				TextPager.instance.color = this.state.panels[i].frameCount;
				// The drawing result is stored in maxY, which opcode 16 compares with the wrapped
				// line count; the colour left after drawing goes to frameIndex so a page jump can
				// carry it over.
				this.state.panels[i].maxY = (short) TextPager.instance.drawPagedText(SkinRenderer.instance.screen,
						GameEngine.instance.textBuffer, this.state.panels[i].offsetX, this.state.panels[i].offsetY,
						this.state.panels[i].frameWidth, this.state.panels[i].frameHeight, this.state.panels[i].speedY, 0);
				this.state.panels[i].frameIndex = TextPager.instance.color;
			}
		}

	}

	/**
	 * Draws each active floating text from its aoe slot: startX and startY hold the string's
	 * offset and length, endX and endY the position, curY the colour, speed the background and
	 * timer the anchor.
	 */
	private void drawTexts() {
		this.state = (SceneState) GameMode.currentState.data;

		for (int i = 0; i < 2; ++i) {
			if (this.state.aoe[i].curX >= 0) {
				try {
					GameEngine.instance.textBuffer = new String(this.scriptData, this.state.aoe[i].startX,
							this.state.aoe[i].startY, "UTF-8").trim();
				} catch (UnsupportedEncodingException e) {
					;
				}

				TextPager.instance.color = this.state.aoe[i].curY;
				TextPager.instance.bgColor = this.state.aoe[i].speed;
				TextPager.instance.drawTextBlock(SkinRenderer.instance.screen, GameEngine.instance.textBuffer,
						GameEngine.instance.textBuffer.length(), this.state.aoe[i].endX, this.state.aoe[i].endY,
						SkinRenderer.instance.bufWidth, this.state.aoe[i].timer);
			}
		}

	}

	private boolean isSkipping(boolean unused) {
		// The argument does not affect the result.
		if (this.skipping) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Per-frame fade for one target; returns true when finished. Fades 0 and 1 set the end state
	 * at once: 0 gives level 20, 1 gives 0. The timed fades run five calls from a start level:
	 * player fade 2 goes 7 to 3 and ends at 20, fade 4 goes 16 to 12 and ends at 20, fade 3 goes 2
	 * to 6 and ends at 0, fade 5 goes 11 to 15 and ends at 7.
	 */
	private boolean setTarget(int target, int index, int fade) {
		switch (target) {
		case 0:
			switch (fade) {
			case 0:
			case 1:
				GameEngine.instance.flagMask = 3 - fade * 3;
				GameEngine.instance.costs[3] = fade == 0 ? 20 : 0;
				return true;
			case 2:
			case 4:
				if (this.fadeTimer < 0) {
					this.fadeTimer = 4;
					GameEngine.instance.flagMask = 3;
					GameEngine.instance.costs[3] = 7 + (fade - 2) * 9;
				}

				--GameEngine.instance.costs[3];
				--this.fadeTimer;
				if (this.fadeTimer < 0) {
					GameEngine.instance.costs[3] = 20;
					return true;
				}
				break;
			case 3:
			case 5:
				if (this.fadeTimer < 0) {
					this.fadeTimer = 4;
					GameEngine.instance.flagMask = 3;
					GameEngine.instance.costs[3] = 2 + (fade - 3) * 9;
				}

				++GameEngine.instance.costs[3];
				--this.fadeTimer;
				if (this.fadeTimer < 0) {
					GameEngine.instance.flagMask = 0;
					GameEngine.instance.costs[3] = 0 + (fade - 3) * 7;
					return true;
				}
			}
			break;
		case 1:
			byte npcSlot = GameMap.instance.objectSlots[index];
			Npc npc = GameMap.instance.activeBodies[npcSlot];
			switch (fade) {
			case 0:
			case 1:
				npc.stepX = fade == 0 ? 20 : 0;
				return true;
			case 2:
			case 4:
				// NPC fades share npc.stepY with opcode 31's countdown and expect it negative when
				// idle.
				if (npc.stepY < 0) {
					npc.stepY = 4;
					npc.stepX = 7 + (fade - 2) * 9;
				}

				--npc.stepX;
				--npc.stepY;
				if (npc.stepY < 0) {
					npc.stepX = 20;
					return true;
				}
				break;
			case 3:
			case 5:
				if (npc.stepY < 0) {
					npc.stepY = 4;
					npc.stepX = 2 + (fade - 3) * 9;
				}

				++npc.stepX;
				--npc.stepY;
				if (npc.stepY < 0) {
					npc.stepX = 0 + (fade - 3) * 7;
					return true;
				}
			}
			break;
		case 3:
			// The stage runner's shared EffectState timer counts the fade, so one timed fade
			// covers all its sprites.
			EffectState effectState = StageRunner.instance.level;
			if (fade < 2) {
				int level = fade == 0 ? 20 : 0;

				for (int i = 0; i < StageRunner.instance.count; ++i) {
					StageRunner.instance.sprites[i].lastKey = 3;
					StageRunner.instance.sprites[i].history[3] = level;
				}

				return true;
			}

			if (fade == 2) {
				if (effectState.timer < 0) {
					effectState.timer = 4;

					for (int i = 0; i < StageRunner.instance.count; ++i) {
						StageRunner.instance.sprites[i].lastKey = 3;
						StageRunner.instance.sprites[i].history[3] = 7;
					}
				}

				for (int i = 0; i < StageRunner.instance.count; ++i) {
					--StageRunner.instance.sprites[i].history[3];
				}

				--effectState.timer;
				if (effectState.timer < 0) {
					for (int i = 0; i < StageRunner.instance.count; ++i) {
						StageRunner.instance.sprites[i].lastKey = 3;
						StageRunner.instance.sprites[i].history[3] = 20;
					}

					return true;
				}
			} else if (fade == 3) {
				if (effectState.timer < 0) {
					effectState.timer = 4;

					for (int i = 0; i < StageRunner.instance.count; ++i) {
						StageRunner.instance.sprites[i].lastKey = 3;
						StageRunner.instance.sprites[i].history[3] = 2;
					}
				}

				for (int i = 0; i < StageRunner.instance.count; ++i) {
					++StageRunner.instance.sprites[i].history[3];
				}

				--effectState.timer;
				if (effectState.timer < 0) {
					for (int i = 0; i < StageRunner.instance.count; ++i) {
						StageRunner.instance.sprites[i].lastKey = 3;
						StageRunner.instance.sprites[i].history[3] = 0;
					}

					return true;
				}
			}
			break;
		case 4:
			// Target 4 hides map objects by parking objectCount in the scene's timer; fade 1
			// restores it.
			SceneState current = (SceneState) GameMode.currentState.data;
			if (fade == 0) {
				current.timer = GameMap.instance.objectCount;
				GameMap.instance.objectCount = 0;
			} else if (fade == 1) {
				GameMap.instance.objectCount = current.timer;
				current.timer = 0;
			}

			return true;
		case 5:
			// Target 5 sets the player, every body and the map objects at once: fade 0 hides, 1
			// shows.
			int level = fade == 0 ? 20 : 0;
			GameEngine.instance.costs[3] = level;

			for (int i = 0; i < GameMap.instance.bodyCount; ++i) {
				GameMap.instance.activeBodies[i].stepX = level;
			}

			if (fade == 0) {
				this.state.timer = GameMap.instance.objectCount;
				GameMap.instance.objectCount = 0;
			} else if (fade == 1) {
				GameMap.instance.objectCount = this.state.timer;
				this.state.timer = 0;
			}

			return true;
		}

		return false;
	}

	private boolean setTargetFlag(int level, int paletteIndex) {
		// Sets the back-effect counter and every map object's timer to one level, plus the colour
		// kept in targetTime; always completes at once.
		this.targetTime = SkinRenderer.instance.colors[paletteIndex];
		GameEngine.instance.counters[1] = level;

		for (int i = 0; i < GameMap.instance.objectCount; ++i) {
			GameMap.instance.objects[GameMap.instance.objectOrder[i]].timer = level;
		}

		return true;
	}

	private static boolean setFlag(int target, int index, int level) {
		// Draw mode 3 for any non-zero level, 0 for level 0; the player and monsters get both,
		// NPCs only the level.
		int drawMode = 3;
		if (level == 0) {
			drawMode = 0;
		}

		switch (target) {
		case 0:
			GameEngine.instance.flagMask = drawMode;
			GameEngine.instance.costs[3] = level;
			break;
		case 1:
			byte npcSlot = GameMap.instance.objectSlots[index];
			Npc npc = GameMap.instance.activeBodies[npcSlot];
			npc.stepX = level;
			break;
		case 2:
			GameObject obj = MonsterManager.instance.monsters[index];
			obj.drawMode = drawMode;
			obj.drawValues[3] = level;
			break;
		case 3:
			for (int i = 0; i < StageRunner.instance.count; ++i) {
				StageRunner.instance.sprites[i].lastKey = drawMode;
				StageRunner.instance.sprites[i].history[3] = level;
			}
		}

		return true;
	}

	/**
	 * Walks an NPC toward tile column tileX (pixel tileX * 16 + 8) by 4 << speedShift pixels per
	 * call, clamped so it never overshoots, switching to walkAnim when another animation plays.
	 * The call after arrival plays endAnim and returns true: from x 40 to tile 3 at shift 1 the x
	 * goes 48, 56, then completes.
	 */
	private static boolean moveActor(int index, int tileX, int walkAnim, int endAnim,
			int speedShift) {
		byte npcSlot = GameMap.instance.objectSlots[index];
		Npc npc = GameMap.instance.activeBodies[npcSlot];
		AnimState anim = npc.scene;
		int targetX = (tileX << 4) + 8;
		int step = 4 << speedShift;
		if (npc.tileX < targetX) {
			if (npc.tileX + step > targetX) {
				step = targetX - npc.tileX;
			}

			npc.tileX += step;
		} else {
			if (npc.tileX <= targetX) {
				MapRenderer.initAnimation(npc.dataBytes, npc.scene, endAnim, true);
				return true;
			}

			if (npc.tileX - step < targetX) {
				step = npc.tileX - targetX;
			}

			npc.tileX -= step;
		}

		if (walkAnim != anim.animIndex) {
			MapRenderer.initAnimation(npc.dataBytes, npc.scene, walkAnim, true);
		}

		return false;
	}

	/**
	 * Floating text countdown: the first call places it by anchor (0 top-left, 1 top-right, 2
	 * bottom-left, 3 bottom-right, 4 centre) and sets curX to the duration. Each call moves it by
	 * dx, dy and decrements curX; the background value drops to 0 and rises again in the last
	 * frames. Duration 5 completes on the sixth call.
	 */
	private boolean showText(int offset, int x, int y, int dx, int dy,
			int duration, int slot, int anchor) {
		SceneState current = (SceneState) GameMode.currentState.data;
		CounterData bounds = current.aoe[slot];
		if (bounds.curX < 0) {
			try {
				System.out.println("nstrOffset ============ " + offset);
				System.out.println("nstring_len ======== " + this.stringLength);
				GameEngine.instance.textBuffer = new String(this.scriptData, offset, this.stringLength, "UTF-8").trim();
				System.out.println("Assassin.r.ppstrBuffer===================" + GameEngine.instance.textBuffer);
			} catch (UnsupportedEncodingException e) {
				;
			}

			switch (anchor) {
			case 0:
				bounds.endX = x + 10;
				bounds.endY = y + 10;
				break;
			case 1:
				bounds.endX = SkinRenderer.instance.bufWidth - 10 + x;
				bounds.endY = y + 10;
				break;
			case 2:
				bounds.endX = x + 10;
				bounds.endY = SkinRenderer.instance.bufHeight - 10 - 10 + y;
				break;
			case 3:
				bounds.endX = SkinRenderer.instance.bufWidth - 10 + x;
				bounds.endY = SkinRenderer.instance.bufHeight - 10 - 10 + y;
				break;
			case 4:
				bounds.endX = x + SkinRenderer.instance.bufWidth / 2;
				bounds.endY = y + SkinRenderer.instance.bufHeight / 2 - 5;
			}

			bounds.timer = anchor;
			bounds.startX = offset;
			bounds.startY = this.stringLength;
			bounds.curX = duration;
			bounds.curY = SkinRenderer.instance.whiteColor;
			bounds.speed = 4;
		}

		bounds.endX += dx;
		bounds.endY += dy;
		--bounds.curX;
		if (bounds.curX < 3) {
			++bounds.speed;
		} else if (bounds.speed > 0) {
			--bounds.speed;
		}

		if (bounds.curX < 0) {
			TextPager.instance.bgColor = 0;
			return true;
		} else {
			return false;
		}
	}

	private static boolean runCommand(int kind, int first, int second, int third) {
		// Always returns true, whatever the kind.
		switch (kind) {
		case 0:
			GameEngine.instance.fillAction(GameEngine.instance.drawBuffer, first, second, third);
			GameEngine.instance.applyAction(GameEngine.instance.drawBuffer);
			break;
		case 1:
			GameEngine.instance.removeItemEntry(-1, first, second, third);
		}

		return true;
	}

	/**
	 * Walks the player, not the view, toward tile column tileX, stepping 4 << speedShift pixels
	 * and playing action 2 << speedShift. Shift 1 gives step 8 and action 4: from 40 to tile 3
	 * (56) the x goes 48, 56, and the next call starts action 0 and returns true.
	 */
	private static boolean moveCamera(int tileX, int speedShift) {
		int targetX = (tileX << 4) + 8;
		int step = 4 << speedShift;
		int action = 2 << speedShift;
		if (GameEngine.instance.count < targetX) {
			if (GameEngine.instance.count + step > targetX) {
				step = targetX - GameEngine.instance.count;
			}

			GameEngine.instance.count += step;
			GameEngine.instance.facing = 0;
		} else {
			if (GameEngine.instance.count <= targetX) {
				GameEngine.instance.startAction(0, true);
				return true;
			}

			if (GameEngine.instance.count - step < targetX) {
				step = GameEngine.instance.count - targetX;
			}

			GameEngine.instance.count -= step;
			GameEngine.instance.facing = 1;
		}

		if (GameEngine.instance.mode2 != action) {
			GameEngine.instance.startAction(action, true);
		}

		return false;
	}

	private boolean scrollCamera(int tileX, int tileY) {
		// The focus is set once per scroll: the tile centre clamped so focus stays within
		// [bufWidth - frameIndex, pixelWidth - frameIndex] and the matching vertical range. With
		// bufWidth 120, frameIndex 0 and pixelWidth 640, tile 2 (40) is raised to 120 and tile 50
		// (808) lowered to 640.
		if (!this.cameraLocked) {
			int targetX = (tileX << 4) + 8;
			int targetY = tileY << 4;
			if (SkinRenderer.instance.bufWidth - GameEngine.instance.frameIndex > targetX) {
				targetX = SkinRenderer.instance.bufWidth - GameEngine.instance.frameIndex;
			}

			if (GameMap.instance.pixelWidth - GameEngine.instance.frameIndex < targetX) {
				targetX = GameMap.instance.pixelWidth - GameEngine.instance.frameIndex;
			}

			if (SkinRenderer.instance.bufHeight - GameEngine.instance.rowHeight > targetY) {
				targetY = SkinRenderer.instance.bufHeight - GameEngine.instance.rowHeight;
			}

			if (GameMap.instance.pixelHeight - GameEngine.instance.rowHeight < targetY) {
				targetY = GameMap.instance.pixelHeight - GameEngine.instance.rowHeight;
			}

			GameMap.instance.setFocus(targetX, targetY);
			this.cameraLocked = true;
		}

		// Done when the view minus its offsets equals the focus; the lock is released for the next
		// scroll.
		if (GameMap.instance.viewX - GameEngine.instance.frameIndex == GameMap.instance.focusX
				&& GameMap.instance.viewY - GameEngine.instance.rowHeight == GameMap.instance.focusY) {
			this.cameraLocked = false;
			return true;
		} else {
			return false;
		}
	}

	private boolean waitTicks(int ticks) {
		// Completes on the call after the count runs out: 2 ticks return false, false, then true,
		// leaving pauseTimer at -1 for the next wait.
		if (this.pauseTimer < 0) {
			this.pauseTimer = ticks;
		}

		--this.pauseTimer;
		if (this.pauseTimer < 0) {
			return true;
		} else {
			return false;
		}
	}

	private boolean selectOption(int option, int paletteIndex) {
		// Ramps counters[1] over five calls: option 0 goes 15, 16, 17, 18 and ends at 18 with
		// selection 0; option 1 starts at 19, goes 18 down to 15 and ends at 0 with selection -1.
		if (this.moveTimer < 0) {
			this.moveTimer = 4;
			this.selection = option;
			this.targetTime = SkinRenderer.instance.colors[paletteIndex];
			GameEngine.instance.counters[1] = 14 + this.selection * 5;
		}

		--this.moveTimer;
		if (this.moveTimer < 0) {
			if (this.selection == 0) {
				this.selection = 0;
				GameEngine.instance.counters[1] = 18;
			} else if (this.selection == 1) {
				this.selection = -1;
				GameEngine.instance.counters[1] = 0;
			}

			return true;
		} else {
			if (this.selection == 0) {
				++GameEngine.instance.counters[1];
			} else if (this.selection == 1) {
				--GameEngine.instance.counters[1];
			}

			return false;
		}
	}

	private boolean holdFrames(int kind, int paletteIndex, int frames) {
		// Runs frames * 2 + 1 calls: 3 frames give 7. Kind 0 sets scrolled on odd counts; kind 1
		// shows the overlay with delayTimer switching between 4 and 6. At the end, kinds 1 and 2
		// hide the overlay, and kinds 3 to 6 keep it with delayTimer equal to the kind.
		if (this.moveTimer < 0) {
			this.moveTimer = frames << 1;
			this.timer = SkinRenderer.instance.colors[paletteIndex];
		}

		--this.moveTimer;
		if (this.moveTimer < 0) {
			switch (kind) {
			case 1:
			case 2:
				direction = -1;
				delayTimer = 20;
				break;
			case 3:
			case 4:
			case 5:
			case 6:
				direction = 0;
				delayTimer = kind;
			}

			return true;
		} else {
			if (kind == 0) {
				if ((this.moveTimer & 1) > 0) {
					SkinRenderer.instance.scrolled = 1;
				}
			} else if (kind == 1) {
				direction = 0;
				delayTimer = 6 - ((this.moveTimer & 1) << 1);
			}

			return false;
		}
	}
}
