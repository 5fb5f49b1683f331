/*
 * Runs a bytecode script attached to a map or event. A byte resource is loaded, the label whose
 * type and three argument bytes match scriptArgs is looked up, and its commands are interpreted a
 * frame at a time from update, while render draws the world, dialogue windows, captions and a
 * transition overlay. The owner BattleState holds the mode (turn) and step (phase): enterMode
 * picks a mode, and setStep runs each step's entry work (load the script, find the label, then
 * tear down). A command that must wait rewinds to itself and runs again next frame. focusIndex
 * records where to go afterwards, and applyPendingMode acts on it.
 */
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import javax.microedition.lcdui.Image;

/**
 * Script engine: loads a script resource, looks up the label that matches the
 * current mode and arguments, and runs its commands.
 */
public final class ScriptRunner extends Scene {
    private byte[] stepFlags;
    private byte[][] scriptBuffers;
    private ImageFrame[][] spriteGrid;
    /**
     * Two tile groups loaded by reset: element 0 is a strip of four 7x7 corner pieces and element
     * 1 is a divider, both drawn by drawSayWindow.
     */
    private ImageFrame[] spriteSets;
    private int frameIndex;
    /**
     * Whole script resource: the int at offset 4 is the label count, the label table starts at
     * offset 8 with 12-byte entries, and command bytes for the matched label start at
     * currentLabel.index.
     */
    private byte[] scriptData;
    private int labelCount;
    /**
     * Table index of the label found by findLabel; reset sets it to -1, and findLabel treats -1 as
     * no match.
     */
    private int matchedLabel;
    /**
     * Copy of the matched label entry; its index is the absolute base that scriptPos and every
     * operand read are added to.
     */
    private EntityInfo currentLabel;
    /**
     * Set by key -7 while pendingWait is true; while set, isPaused returns true, so waiting
     * commands are skipped or jumped to their end state. Cleared by command 23 and by reset.
     */
    private boolean inputLocked;
    /**
     * Enables key -7 and the backdrop image in render; when inputLocked is also set, runCommands
     * plays a covering transition before the next command.
     */
    private boolean pendingWait;
    /**
     * Return positions for commands 58, 59 and 60; stackTop starts at 0 and a push increments
     * before storing, so slot 0 is never written and at most four targets fit.
     */
    private int[] callStack;
    private int stackTop;
    /**
     * Operand values decoded by readOperands for the current command; every command overwrites the
     * leading entries it uses.
     */
    private int[] operands;
    /**
     * Read position relative to currentLabel.index.
     */
    private int scriptPos;
    /**
     * Start of the command now executing; runCommands rewinds scriptPos to it when the command is
     * not done, so the same command runs again next frame.
     */
    private int savedPos;
    /**
     * Absolute offset into scriptData and byte length of the last string operand read; only one
     * string per command is kept.
     */
    private int stringOffset;
    private int stringLength;
    /**
     * One done flag per command inside a choice block, indexed by choiceIndex, so a block can hold
     * at most 30 commands.
     */
    private boolean[] choiceDone;
    private boolean inChoice;
    private int choiceStart;
    private int choiceIndex;
    /**
     * Three-byte key compared by findLabel against each label's values; setArgs writes it.
     */
    static byte[] scriptArgs = new byte[3];
    /**
     * True while a matched label is running; clearing it makes the next runCommands call end the
     * script through setStep(2).
     */
    private boolean labelFound;
    private BattleState battleState;
    /**
     * Frame number passed to display.tick for the transition overlay; stepToward and countDown
     * step it.
     */
    static int animFrame;
    /**
     * Overlay state: 0 means the overlay covers the world, 1 means it is being removed, and -1
     * means it is gone; render draws the overlay and text over the world while it is 0 or more.
     */
    static int moveDir;
    /**
     * Frame countdowns: moveTimer for stepToward, stepTimer shared by command 32 and countDown,
     * and pendingTimer for player fades in setPose. A value of -1 means idle, and each one ends
     * back at -1 when its effect completes.
     */
    private int moveTimer;
    private int swapIndex;
    private int stepTimer;
    private int pendingTimer;
    /**
     * True while command 29 is panning the view, so the focus is computed only once per pan.
     */
    private boolean mapFollowing;
    /**
     * Countdown for command 33; it ends at -1 so the next wait starts afresh.
     */
    private int popCounter;
    /**
     * 0 means keys drive dialogue and popups; any other value forwards keys to the player. Command
     * 19 sets it.
     */
    private int mode;
    /**
     * Map whose script is loaded in modes 0 and 2 as resource currentMapId + 1000.
     */
    static int currentMapId;
    /**
     * Resource id loaded directly as the script in mode 4.
     */
    static int nextScriptId;
    /**
     * Remaining count for a command 19 popup wait; -1 when no popup is pending.
     */
    private int popupIndex;
    /**
     * Pending transition: bit 16 means return to the previous scene, and the low bits 1, 2, 4 or 8
     * choose what follows; -1 means nothing is pending.
     */
    static int focusIndex;
    /**
     * Colour-table values written to display.activeState: targetX each frame of modes 2 and 4, and
     * targetY by render while the overlay is shown.
     */
    private int targetX;
    private int targetY;
    /**
     * Decoded popup text shared by commands 19 and 27.
     */
    private String text;
    private Image backdropImage;
    /**
     * Allocates the fixed-size interpreter buffers; reset later replaces currentLabel and clears
     * the rest without reallocating.
     */
    public ScriptRunner(Object obj) {
        super(obj);
        scriptBuffers = new byte[8][];
        spriteGrid = new ImageFrame[8][];
        spriteSets = new ImageFrame[2];
        EntityInfo label = new EntityInfo();
        currentLabel = label;
        callStack = new int[5];
        operands = new int[18];
        choiceDone = new boolean[30];
    }
    /**
     * Entry hook; delegates to reset and so always returns true.
     */
    final boolean enter() {
        return this.reset();
    }
    /**
     * Routes a key press; the owner is re-read each call because the scene may have changed owner
     * since the last frame.
     */
    final void queuePress(int key) {
        this.battleState = (BattleState)super.owner;
        // In mode 0 the keys only advance dialogue, close popups or start the skip.
        if (this.mode == 0) {
            switch (key) {
                case -5: 
                case 103: {
                    // paused is read by command 16, which turns the page or closes the window when
                    // it is set.
                    if (this.battleState.finished) {
                        this.battleState.paused = true;
                    }
                    // Dismissing the popup lets command 27 see isActive return false and finish.
                    if (this.battleState.ready) {
                        PopupController.dismiss(GameScene.currentScene2, false);
                    }
                    break;
                }
                case -7: {
                    // Only honoured while pendingWait is set; it closes both say windows (anchorY
                    // 0), hides both captions (curX -1), clears choice progress and sets
                    // inputLocked so the script skips ahead.
                    if (!this.pendingWait) break;
                    this.targetY = 0;
                    this.battleState.finished = false;
                    this.battleState.slots[0].anchorY = 0;
                    this.battleState.slots[1].anchorY = 0;
                    this.battleState.slotStats[0].curX = -1;
                    this.battleState.slotStats[1].curX = -1;
                    this.inChoice = false;
                    this.choiceIndex = -1;
                    int i = 0;
                    while (i < 30) {
                        this.choiceDone[i] = false;
                        ++i;
                    }
                    this.inputLocked = true;
                    break;
                }
            }
        } else if (key != -6 && key != -7) {
            switch (key) {
                case -7: {
                    return;
                }
                // Looks for a sprite on the tile under the player's feet, two pixels below
                // playerY: playerX 37 and playerY 62 give tile (2, 4).
                case -2: 
                case 98: {
                    int i = 0;
                    while (i < MapRenderer.INSTANCE.spriteCount) {
                        ObjectDef s = MapRenderer.INSTANCE.sprites[i];
                        if (s.tileX == Player.instance.playerX / 16 && s.tileY == (Player.instance.playerY + 2) / 16 && s.scriptId >= 0) {
                            // The sprite's ids become the pending transition; clearing labelFound
                            // makes the next runCommands end this script, and setStep(2) then acts
                            // on focusIndex.
                            ScriptRunner.focusIndex = s.scriptId;
                            ScriptRunner.nextScriptId = s.mapId;
                            this.mode = 0;
                            this.labelFound = false;
                            return;
                        }
                        ++i;
                    }
                    break;
                }
            }
            Player.instance.keyPressed(key);
        }
    }
    /**
     * Only mode 1 clears held player input on release.
     */
    final void queueRelease(int key) {
        if (this.mode == 1) {
            Player.instance.clearInput();
        }
    }
    /**
     * Per-frame logic, chosen by mode (turn) and step (phase); phase 0 leads into 1 and phase 2
     * ends the scene.
     */
    final void update() {
        this.battleState = (BattleState)super.owner;
        switch (this.battleState.turn) {
            case 0: {
                switch (this.battleState.phase) {
                    case 0: {
                        // Waits for the covering transition before phase 1, so the heavy loading
                        // in setStep(1) happens behind the overlay.
                        if (!this.stepToward(0, 0)) break;
                        this.setStep(1);
                        break;
                    }
                    case 1: {
                        // Mode 0 runs only the script; the world is not simulated in this step.
                        this.runCommands();
                        // Camera offset converts world coordinates to buffer coordinates for
                        // render.
                        Player.instance.cameraOffsetX = ScreenRenderer.display.bufferWidth - MapRenderer.INSTANCE.viewX;
                        Player.instance.cameraOffsetY = ScreenRenderer.display.bufferHeight - MapRenderer.INSTANCE.viewY;
                        break;
                    }
                    case 2: {
                        // The previous scene keeps running under the uncovering transition;
                        // applyPendingMode runs only once stepToward reports completion.
                        Scene.previousScene.update();
                        if (!this.stepToward(1, 0)) break;
                        this.applyPendingMode();
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (this.battleState.phase) {
                    case 0: {
                        // Mode 2 enters phase 1 on its first frame, without a transition.
                        this.setStep(1);
                        break;
                    }
                    case 1: {
                        // After the script step, the player, camera, NPCs, objects and scrolling
                        // advance, then the camera offset is recomputed from the new view.
                        this.runCommands();
                        Player.instance.resetTurnFlags();
                        Player.instance.updateCamera();
                        MapRenderer.INSTANCE.updateNpcs();
                        MapRenderer.INSTANCE.processObjects();
                        MapRenderer.INSTANCE.scrollHorizontal();
                        MapRenderer.INSTANCE.scrollVertical();
                        // targetX, set by commands 32 and 35, is applied every frame of this step.
                        ScreenRenderer.display.activeState = this.targetX;
                        Player.instance.cameraOffsetX = ScreenRenderer.display.bufferWidth - MapRenderer.INSTANCE.viewX;
                        Player.instance.cameraOffsetY = ScreenRenderer.display.bufferHeight - MapRenderer.INSTANCE.viewY;
                        break;
                    }
                }
                break;
            }
            case 4: {
                switch (this.battleState.phase) {
                    case 0: {
                        if (!this.stepToward(0, 0)) break;
                        this.setStep(1);
                        break;
                    }
                    case 1: {
                        this.runCommands();
                        // Mode 4 also simulates monsters and their effects before the world
                        // update.
                        MonsterManager.instance.updateMonsters();
                        MonsterManager.instance.updateEffects();
                        Player.instance.resetTurnFlags();
                        Player.instance.updateCamera();
                        MapRenderer.INSTANCE.updateNpcs();
                        MapRenderer.INSTANCE.processObjects();
                        MapRenderer.INSTANCE.scrollHorizontal();
                        MapRenderer.INSTANCE.scrollVertical();
                        ScreenRenderer.display.activeState = this.targetX;
                        Player.instance.cameraOffsetX = ScreenRenderer.display.bufferWidth - MapRenderer.INSTANCE.viewX;
                        Player.instance.cameraOffsetY = ScreenRenderer.display.bufferHeight - MapRenderer.INSTANCE.viewY;
                    }
                }
            }
        }
    }
    /**
     * Draws the current phase; phases 0 and 2 show the previous scene under the overlay.
     */
    final void render() {
        this.battleState = (BattleState)super.owner;
        switch (this.battleState.phase) {
            case 0: {
                Scene.previousScene.render();
                ScreenRenderer.display.tick(ScriptRunner.animFrame);
                break;
            }
            case 1: {
                // reset sets poseIndex to 1, so the value animated in poseTable[1] by commands 32
                // and 35 is what is passed here.
                ScreenRenderer.display.drawScreen(Player.instance.poseTable[Player.instance.poseIndex]);
                MapRenderer.INSTANCE.drawBackground();
                MonsterManager.instance.drawMonsters();
                // The layer is drawn only while the player stands on ground and poseValues[3] is
                // 0.
                if (Player.instance.onGround && Player.instance.poseValues[3] == 0) {
                    LevelLoader.drawLayer(Player.instance.hudBytes, Player.instance.hudFrames, 5, Player.instance.playerX + Player.instance.cameraOffsetX, Player.instance.playerY + Player.instance.cameraOffsetY, 4);
                }
                Player.instance.drawSpriteLayers(Player.instance.gameDataBytes, Player.instance.bodyFrames, Player.instance.header.flags + Player.instance.level, Player.instance.playerX + Player.instance.cameraOffsetX, Player.instance.playerY + Player.instance.cameraOffsetY);
                Player.instance.updateEffects();
                Player.instance.drawProjectiles();
                MonsterManager.instance.drawEffects();
                MapRenderer.INSTANCE.drawTileSets();
                // Command 51 controls scratchR and command 49 controls lastFlag; enterMode clears
                // both.
                if (MapRenderer.INSTANCE.scratchR > 0) {
                    MapRenderer.INSTANCE.drawNpcs();
                }
                if (MapRenderer.INSTANCE.lastFlag > 0) {
                    MapRenderer.INSTANCE.buildLocationLabel();
                }
                MonsterManager.instance.drawFloatingTexts();
                Player.instance.drawOverlay();
                // While the overlay is up, targetY selects the display state and the overlay frame
                // is drawn over the world, with a centred text line on top.
                if (ScriptRunner.moveDir >= 0) {
                    ScreenRenderer.display.activeState = this.targetY;
                    ScreenRenderer.display.tick(ScriptRunner.animFrame);
                    GraphicsUtil.setColor(Util.graphics, 255, 255, 255);
                    String loading = "\u8f7d\u5165\u4e2d";
                    GraphicsUtil.drawAlignedText(Util.graphics, loading, Util.screenWidth / 2 - ScreenRenderer.display.screenGraphics.getFont().stringWidth(loading) / 2, Util.screenHeight / 2 - ScreenRenderer.display.screenGraphics.getFont().getHeight() / 2, 0);
                }
                // Say windows and captions are drawn only in modes 2 and 4; windows need finished,
                // which command 16 sets.
                if (this.battleState.turn > 0) {
                    this.battleState = (BattleState)Scene.currentScene.owner;
                    if (this.battleState.finished) {
                        this.drawWindows();
                    }
                    this.drawTexts();
                }
                // The backdrop image sits 73 pixels in from the right edge, 2 pixels down, while
                // pendingWait is set.
                if (this.pendingWait) {
                    GraphicsUtil.graphics.drawImage(this.backdropImage, ScreenRenderer.display.screenWidth - 73, 2, 0);
                }
                if (this.battleState.ready) {
                    PopupController.shared.draw(GameScene.currentScene2);
                }
                break;
            }
            case 2: {
                Scene.previousScene.render();
                ScreenRenderer.display.tick(ScriptRunner.animFrame);
            }
        }
    }
    /**
     * Clears all interpreter state, reloads the say-window graphics and backdrop, and always
     * returns true.
     */
    private boolean reset() {
        this.battleState = (BattleState)super.owner;
        this.battleState.ready = false;
        this.scriptData = null;
        this.labelCount = 0;
        this.matchedLabel = -1;
        this.currentLabel = null;
        this.currentLabel = new EntityInfo();
        this.stackTop = 0;
        int i;
        for (i = 0; i < 5; ++i) {
            this.callStack[i] = 0;
        }
        for (i = 0; i < 18; ++i) {
            this.operands[i] = 0;
        }
        this.scriptPos = 0;
        this.savedPos = 0;
        for (i = 0; i < 30; ++i) {
            this.choiceDone[i] = false;
        }
        this.inChoice = false;
        this.choiceStart = 0;
        this.choiceIndex = 0;
        this.pendingWait = false;
        this.inputLocked = false;
        // The script map comes from the map entry at Scene.tileCols.
        ScriptRunner.currentMapId = Player.instance.mapEntries[Scene.tileCols].mapId;
        this.labelFound = false;
        System.out.println("nLoadMap===========================" + ScriptRunner.currentMapId);
        Player.instance.poseIndex = 1;
        this.mapFollowing = false;
        ScriptRunner.focusIndex = -1;
        this.mode = 0;
        this.popupIndex = -1;
        MapRenderer.INSTANCE.setScrollSpeed(Player.instance.statCurrent[74]);
        this.text = "";
        ScreenRenderer.display.setPalette(ScreenRenderer.display.palettes[5]);
        // Loaded on every reset, because drawSayWindow reads these groups.
        this.spriteSets[0] = ResourceLoader.loadTileGroup(19520);
        this.spriteSets[1] = ResourceLoader.loadTileGroup(19521);
        try {
            // If loading fails, the exception is ignored and backdropImage keeps its previous
            // value, which is null on first use.
            this.backdropImage = Image.createImage("/195200.png");
        }
        catch (IOException ex) {
        }
        return true;
    }
    /**
     * Selects a mode and starts it at step 0; a mode other than 0, 2 or 4 only records the turn
     * and clears the two map flags.
     */
    final void enterMode(int mode) {
        this.battleState = (BattleState)super.owner;
        this.battleState.turn = mode;
        // Both draw flags are cleared here; mode 0 then turns NPC drawing back on.
        MapRenderer.INSTANCE.scratchR = 0;
        MapRenderer.INSTANCE.lastFlag = 0;
        switch (this.battleState.turn) {
            case 0: {
                MapRenderer.INSTANCE.scratchR = 1;
                this.battleState.finished = false;
                this.setStep(0);
                return;
            }
            case 2: 
            case 4: {
                // Each say-window slot gets a new AnimSequence as its texture.
                AnimSequence[] sequences = new AnimSequence[2];
                MapRenderer.INSTANCE.setScrollSpeed(Player.instance.statCurrent[74]);
                sequences[0] = new AnimSequence();
                sequences[1] = new AnimSequence();
                this.battleState.selected = 0;
                this.battleState.finished = false;
                this.battleState.paused = false;
                // Both windows are closed and both captions hidden, because curX -1 is what
                // drawTexts and drawCaption test.
                this.battleState.slots[0].loop = false;
                this.battleState.slots[1].loop = false;
                this.battleState.slots[0].texture = sequences[0];
                this.battleState.slots[1].texture = sequences[1];
                this.battleState.slots[0].anchorY = 0;
                this.battleState.slots[1].anchorY = 0;
                this.battleState.slotStats[0].curX = -1;
                this.battleState.slotStats[1].curX = -1;
                this.stepFlags = new byte[87];
                int i = 0;
                while (i < 87) {
                    this.stepFlags[i] = -1;
                    ++i;
                }
                this.frameIndex = 0;
                this.setStep(0);
            }
        }
    }
    /**
     * Records the new step in the owner and runs its entry work; it calls itself with step 2 when
     * no label matches.
     */
    final void setStep(int step) {
        this.battleState = (BattleState)super.owner;
        this.battleState.phase = step;
        System.out.println("StateScript.Script_setState() pscrData.nScrMode : " + this.battleState.turn);
        System.out.println("StateScript.Script_setState() pscrData.nScrStep : " + this.battleState.phase);
        switch (this.battleState.turn) {
            case 0: {
                switch (this.battleState.phase) {
                    case 0: {
                        System.out.println("nLoadMapnLoadMapnLoadMapnLoadMapnLoadMapnLoadMap========================================" + ScriptRunner.currentMapId);
                        // For this one map id, only the silent flag is set and the loading thread
                        // stopped; no script is loaded and no timers are reset.
                        if (ScriptRunner.currentMapId == 4080) {
                            GameCanvas.silent = true;
                            if (LoadingThread.running) {
                                LoadingThread.stop();
                            }
                            return;
                        }
                        Player.instance.releaseResources();
                        // Script resource id is the map id plus 1000, so map 12 loads resource
                        // 1012.
                        this.loadScript((short)(ScriptRunner.currentMapId + 1000));
                        // Timers go back to idle so the next transition and step animation start
                        // afresh.
                        this.moveTimer = -1;
                        this.stepTimer = -1;
                        return;
                    }
                    case 1: {
                        // Tears down every map, NPC and monster resource before the new map loads,
                        // while the overlay still covers the screen.
                        Player.instance.resetMapState();
                        MapRenderer.INSTANCE.releaseTiles();
                        Player.instance.clearQuestData();
                        MapRenderer.INSTANCE.clearNpcsAndIndex();
                        MapRenderer.INSTANCE.releaseSprites();
                        MapRenderer.INSTANCE.releaseSpriteSet();
                        MonsterManager.instance.clearMonsters();
                        MonsterManager.instance.releaseSprites();
                        MonsterManager.instance.resetCounters();
                        MapRenderer.INSTANCE.loadMap(ScriptRunner.currentMapId);
                        // Scene.tileRows follows tileCols only for these map index combinations.
                        if (MapRenderer.INSTANCE.mapIndexY == 1) {
                            if (MapRenderer.INSTANCE.mapIndexX == 0 && MapRenderer.INSTANCE.subIndex == 7) {
                                Scene.tileRows = Scene.tileCols;
                            }
                        } else if (MapRenderer.INSTANCE.mapIndexX == 0 && MapRenderer.INSTANCE.subIndex < 6) {
                            Scene.tileRows = Scene.tileCols;
                        }
                        // Looks for a type-0 label keyed by scriptArgs; with none, the step jumps
                        // straight to 2 and the scene ends.
                        if (this.findLabel((byte)0, ScriptRunner.scriptArgs)) break;
                        this.setStep(2);
                        return;
                    }
                    case 2: {
                        System.out.println("StateScript.Script_setState() nNextScriptMode : " + ScriptRunner.focusIndex);
                        this.prepareMode();
                        // Focus 4 switches to mode 4 at once instead of placing the player.
                        if (ScriptRunner.focusIndex == 4) {
                            ScriptRunner.focusIndex = 4;
                            this.applyPendingMode();
                            return;
                        }
                        Tile entry = Player.instance.mapEntries[Scene.tileCols];
                        // Entry cell to pixels: cell (3, 5) with tileHeightOffset 0 gives view
                        // (56, 79).
                        Scene.viewX = (entry.cellX << 4) + 8;
                        Scene.viewY = (entry.cellY << 4) - 1 + MapRenderer.INSTANCE.tileHeightOffset;
                        Player.instance.initPlayerState();
                        Player.instance.loadSaveSlot(ScriptRunner.currentMapId);
                        MapRenderer.INSTANCE.setViewCenter(Player.instance.playerX, Player.instance.playerY);
                        // Bit 8 of eventFlags resets monster stats over the whole map.
                        if ((Player.instance.eventFlags & 8) > 0) {
                            MonsterManager.instance.resetMonsterStats(0, 0, 0, MapRenderer.INSTANCE.pixelWidth, MapRenderer.INSTANCE.pixelHeight, 0);
                        }
                        // A pending 2 is kept so that update's phase 2 restarts in mode 2 once
                        // uncovered; any other value becomes 16, which returns to the previous
                        // scene.
                        if (ScriptRunner.focusIndex == 2) {
                            ScriptRunner.focusIndex = 2;
                        } else {
                            ScriptRunner.focusIndex = 16;
                        }
                        MapRenderer.INSTANCE.prepareView();
                        System.out.println("nLoadMap===========================" + ScriptRunner.currentMapId);
                        break;
                    }
                }
                return;
            }
            case 2: {
                switch (this.battleState.phase) {
                    case 0: {
                        // Mode 2 turns NPC drawing on and clears the swap and overlay state before
                        // its script loads.
                        MapRenderer.INSTANCE.scratchR = 1;
                        this.swapIndex = -1;
                        ScriptRunner.moveDir = -1;
                        TextLayout.textRenderer.colorValue = ScreenRenderer.display.whiteIndex;
                        this.loadScript((short)(ScriptRunner.currentMapId + 1000));
                        return;
                    }
                    case 1: {
                        // Mode 2 labels have type 2.
                        if (this.findLabel((byte)2, ScriptRunner.scriptArgs)) break;
                        this.setStep(2);
                        return;
                    }
                    case 2: {
                        this.prepareMode();
                        if (ScriptRunner.focusIndex == 4) {
                            ScriptRunner.focusIndex = 4;
                            this.applyPendingMode();
                            return;
                        }
                        if (ScriptRunner.focusIndex == 2) {
                            ScriptRunner.focusIndex = 2;
                            this.applyPendingMode();
                            return;
                        }
                        // scriptArgs[0] is translated through objectIndex to an NPC slot before
                        // the NPC is read.
                        ScriptRunner.scriptArgs[0] = MapRenderer.INSTANCE.objectIndex[ScriptRunner.scriptArgs[0]];
                        PlayerData npc = MapRenderer.INSTANCE.npcObjects[ScriptRunner.scriptArgs[0]];
                        // 16 exits to the previous scene; adding 8 when the NPC has exp and
                        // scriptArgs[1] is 0 makes applyPendingMode then set GameScene.currentMode
                        // to 8.
                        ScriptRunner.focusIndex = 16;
                        if (npc.exp > 0 && ScriptRunner.scriptArgs[1] == 0) {
                            ScriptRunner.focusIndex |= 8;
                        }
                        this.applyPendingMode();
                        break;
                    }
                }
                break;
            }
            case 4: {
                switch (this.battleState.phase) {
                    case 0: {
                        // Mode 4 loads the resource id itself, with no offset added.
                        this.loadScript((short)ScriptRunner.nextScriptId);
                        this.labelCount = ScreenRenderer.readInt(this.scriptData, 4);
                        // All step counters go idle, so the new script's waits start fresh.
                        this.popCounter = -1;
                        this.stepTimer = -1;
                        this.swapIndex = -1;
                        this.moveTimer = -1;
                        this.pendingTimer = -1;
                        return;
                    }
                    case 1: {
                        Player.instance.resetMapState();
                        Player.instance.clearQuestData();
                        MapRenderer.INSTANCE.clearNpcsAndIndex();
                        MapRenderer.INSTANCE.releaseSprites();
                        MapRenderer.INSTANCE.releaseSpriteSet();
                        MonsterManager.instance.clearMonsters();
                        MonsterManager.instance.releaseSprites();
                        MonsterManager.instance.resetCounters();
                        // Mode 4 labels have type 4 and keep the loaded map tiles.
                        if (this.findLabel((byte)4, ScriptRunner.scriptArgs)) break;
                        this.setStep(2);
                        return;
                    }
                    case 2: {
                        this.prepareMode();
                        if (ScriptRunner.focusIndex == 4) {
                            ScriptRunner.focusIndex = 4;
                            this.applyPendingMode();
                            return;
                        }
                        // Focus 1 restarts mode 0 with zero arguments once this scene has been
                        // left.
                        ScriptRunner.focusIndex = 1;
                        this.applyPendingMode();
                        this.targetX = 0;
                        break;
                    }
                }
            }
        }
    }
    /**
     * Runs a five-call overlay transition and returns true when it has finished. Sign 0 covers:
     * animFrame goes 2, then 3, 4, 5, 6, and the fifth call returns true with moveDir 0. Sign 1
     * uncovers: 7, then 6, 5, 4, 3, and the fifth call ends with moveDir -1 and frame 20. mapIdx
     * picks the colour-table value stored in targetY.
     */
    private boolean stepToward(int sign, int mapIdx) {
        if (this.moveTimer < 0) {
            this.targetY = ScreenRenderer.display.colorTable[mapIdx];
            // Asking for the state already reached returns true at once without animating.
            if (sign == 0 && ScriptRunner.moveDir == 0 || sign == 1 && ScriptRunner.moveDir == -1) {
                return true;
            }
            ScriptRunner.moveDir = sign;
            this.moveTimer = 4;
            ScriptRunner.animFrame = 2 + ScriptRunner.moveDir * 5;
        }
        --this.moveTimer;
        // When the countdown passes zero, the end state is fixed, so frame and direction do not
        // depend on how many steps ran.
        if (this.moveTimer < 0) {
            if (ScriptRunner.moveDir == 0) {
                ScriptRunner.moveDir = 0;
                ScriptRunner.animFrame = 6;
            } else if (ScriptRunner.moveDir == 1) {
                ScriptRunner.moveDir = -1;
                ScriptRunner.animFrame = 20;
            }
            return true;
        }
        if (ScriptRunner.moveDir == 0) {
            ++ScriptRunner.animFrame;
        } else if (ScriptRunner.moveDir == 1) {
            --ScriptRunner.animFrame;
        }
        return false;
    }
    /**
     * Loads the script bytes and reads the label count from the header int at offset 4.
     */
    private void loadScript(int scriptID) {
        this.scriptData = ResourceLoader.loadResourceBytes(scriptID);
        System.out.println("ResMgr.r.LoadResourceID(scriptID)========================== " + scriptID + " =======================");
        this.labelCount = ScreenRenderer.readInt(this.scriptData, 4);
    }
    /**
     * Scans the label table for an entry whose type equals nModel and whose three values equal
     * scrParam. On a match it copies the entry into currentLabel, records the index and sets
     * labelFound. It returns whether a label was found.
     */
    private boolean findLabel(byte nModel, byte[] scrParam) {
        short[] wanted = new short[3];
        int i = 0;
        while (i < 3) {
            // unsignedByte makes bytes 128 to 255 compare as positive values, as the label values
            // are read the same way.
            wanted[i] = (short)Util.unsignedByte(scrParam[i]);
            ++i;
        }
        i = 0;
        while (i < this.labelCount) {
            System.out.println("nlabelCnt====================" + this.labelCount);
            System.out.println("i==========================" + i);
            byte[] data = this.scriptData;
            // Entry i starts at 8 + 12i, so entry 2 is at offset 32: one type byte, three value
            // bytes, a 4-byte command offset and a 4-byte time.
            int pos = 8 + i * 12;
            EntityInfo label = new EntityInfo();
            label.type = (short)Util.unsignedByte(data[pos++]);
            label.values[0] = (short)Util.unsignedByte(data[pos++]);
            label.values[1] = (short)Util.unsignedByte(data[pos++]);
            label.values[2] = (short)Util.unsignedByte(data[pos++]);
            label.index = Util.readInt(data, pos);
            pos += 4;
            label.time = Util.readInt(data, pos);
            // The first matching entry wins; later duplicates are never seen.
            if (label.type == nModel && wanted[0] == label.values[0] && wanted[1] == label.values[1] && wanted[2] == label.values[2]) {
                this.matchedLabel = i;
                EntityInfo copy = new EntityInfo();
                copy.type = label.type;
                copy.values[0] = label.values[0];
                copy.values[1] = label.values[1];
                copy.values[2] = label.values[2];
                copy.index = label.index;
                copy.time = label.time;
                this.currentLabel = copy;
                break;
            }
            ++i;
        }
        // matchedLabel starts at -1 from reset.
        if (this.matchedLabel == -1) {
            this.labelFound = false;
            System.out.println("StateScript.StateStart() _e FALSE ");
            return false;
        }
        this.labelFound = true;
        System.out.println("StateScript.StateStart() _e TRUE ");
        return this.labelFound;
    }
    /**
     * Modes 2 and 4 put back any objectCount stashed in selected (pose 0 of setPose target 4 or 5
     * stashes it) and rewind frameIndex; mode 0 needs nothing.
     */
    private void prepareMode() {
        this.battleState = (BattleState)super.owner;
        switch (this.battleState.turn) {
            case 0: {
                return;
            }
            case 2: 
            case 4: {
                if (this.battleState.selected > 0) {
                    MapRenderer.INSTANCE.objectCount = this.battleState.selected;
                    this.battleState.selected = 0;
                }
                this.frameIndex = 0;
                break;
            }
        }
    }
    /**
     * Interprets commands until one asks to yield for the frame. done tells whether the current
     * command finished; if not, the position is rewound so it runs again next frame. running tells
     * whether to go on to the next command this frame. A paused skip uses continue with running
     * still 1, which skips the rewind and choice bookkeeping, so the command is consumed. It
     * returns false only when no label is active, after ending the script through setStep(2).
     */
    private boolean runCommands() {
        int running = 1;
        byte[] types = new byte[18];
        // A script that has ended, or one that never matched, finishes the scene here on the next
        // frame.
        if (!this.labelFound) {
            this.setStep(2);
            return false;
        }
        // A continue re-tests this condition, so a continue with running 0 ends the frame and one
        // with running 1 moves on to the next command.
        while (running != 0) {
            running = 1;
            boolean done = true;
            this.savedPos = this.scriptPos;
            // While skipping, the screen is covered first, over as many frames as stepToward
            // needs, before any further command runs.
            if (this.inputLocked && this.pendingWait) {
                if (!(done = this.stepToward(0, 21))) {
                    running = 0;
                    continue;
                }
                this.pendingWait = false;
            }
            // Unknown opcodes consume no operands and count as done, so they act as one-byte
            // no-ops.
            byte cmdType = this.scriptData[this.currentLabel.index + this.scriptPos++];
            switch (cmdType) {
                // End-of-script opcodes; the next frame's call sees labelFound false and moves to
                // step 2.
                case 1: 
                case 3: 
                case 5: {
                    this.labelFound = false;
                    return true;
                }
                case 6: {
                    // Each command sets the operand types first; readOperands then advances
                    // scriptPos past the operands even when canExecute rejects the command, so
                    // finished choice slots are stepped over.
                    types[0] = 1;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 1);
                    if (!this.canExecute()) break;
                    MapRenderer.INSTANCE.triggerEvent(this.operands[0]);
                    break;
                }
                case 7: {
                    // Operands are read and nothing else is done.
                    types[0] = 4;
                    types[1] = 0;
                    types[2] = 0;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 3);
                    break;
                }
                case 9: {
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
                    this.scriptPos = this.readOperands(this.scriptPos, types, 17);
                    if (!this.canExecute()) break;
                    // The sixth operand is passed to spawnMonster increased by one.
                    MonsterManager.instance.spawnMonster(this.operands[0], this.operands[1], this.operands[2], this.operands[3], this.operands[4], this.operands[5] + 1, this.operands[6], this.operands[7], this.operands[8], this.operands[9], this.operands[10], this.operands[11], this.operands[12], this.operands[13], this.operands[14], this.operands[15], this.operands[16]);
                    break;
                }
                case 10: {
                    types[0] = 4;
                    types[1] = 0;
                    types[2] = 0;
                    types[3] = 0;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 4);
                    if (!this.canExecute()) break;
                    MapRenderer.INSTANCE.addNpc(this.operands[0], this.operands[1], this.operands[2], this.operands[3]);
                    break;
                }
                case 11: {
                    types[0] = 4;
                    types[1] = 0;
                    types[2] = 0;
                    types[3] = 0;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 4);
                    if (!this.canExecute()) break;
                    MapRenderer.INSTANCE.loadObjectType(this.operands[0]);
                    break;
                }
                case 13: {
                    types[0] = 0;
                    types[1] = 0;
                    types[2] = 0;
                    types[3] = 1;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 4);
                    if (!this.canExecute()) break;
                    MapRenderer.INSTANCE.addSpriteAt(this.operands[0], this.operands[1], this.operands[2], this.operands[3]);
                    break;
                }
                case 15: {
                    types[0] = 0;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 1);
                    if (!this.canExecute()) break;
                    if (this.isPaused(true)) continue;
                    // Values 1 and 0 also change the player's pose state; any other value is only
                    // stored. Command 19 with wait kind 2 waits for it to return to 0.
                    Player.instance.pendingEvent = this.operands[0];
                    if (Player.instance.pendingEvent == 1) {
                        Player.instance.poseMode = 1;
                        Player.instance.poseFlag = 1;
                        Player.instance.poseValues[1] = 4;
                        MonsterManager.instance.resetMonsterStats(0, 0, 0, MapRenderer.INSTANCE.pixelWidth, MapRenderer.INSTANCE.pixelHeight, 0);
                        int i = 0;
                        while (i < MonsterManager.instance.activeCount) {
                            Entity monster = MonsterManager.instance.monsters[MonsterManager.instance.activeIndex[i]];
                            monster.drawState = 0;
                            ++i;
                        }
                        break;
                    }
                    if (Player.instance.pendingEvent != 0) break;
                    Player.instance.poseMode = 0;
                    Player.instance.poseValues[1] = 0;
                    break;
                }
                case 16: {
                    // Say command: operand 0 is the speaker, 1 the window slot (0 bottom, 1 top),
                    // 3 the name side, and 5 the text length followed by the text.
                    this.battleState = (BattleState)this.owner;
                    types[0] = 4;
                    types[1] = 4;
                    types[2] = 4;
                    types[3] = 4;
                    types[4] = 4;
                    types[5] = 3;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 6);
                    if (!this.canExecute()) break;
                    if (this.isPaused(true)) continue;
                    // anchorY 0 means the window is not shown yet, so it is opened and marked for
                    // drawing.
                    if (this.battleState.slots[this.operands[1]].anchorY == 0) {
                        TextLayout.textRenderer.colorValue = ScreenRenderer.display.whiteIndex;
                        this.battleState.slots[this.operands[1]].curX = ScreenRenderer.display.whiteIndex;
                        this.startSayWindow(this.operands[0], this.operands[1], this.operands[3], this.operands[5], this.stringOffset);
                        this.battleState.slots[this.operands[1]].loop = true;
                        this.battleState.finished = true;
                    }
                    // Dialogue always yields for the frame so render can draw the window and
                    // update anchorY.
                    running = 0;
                    // anchorY is the value drawPagedText returned during the last render and
                    // offsetX is the wrapped line count; once the first reaches the second, the
                    // window waits for the advance key and then closes, letting the script carry
                    // on in the same frame.
                    if (this.battleState.slots[this.operands[1]].anchorY >= this.battleState.slots[this.operands[1]].offsetX) {
                        if (done = this.battleState.paused) {
                            this.battleState.slots[this.operands[1]].startTime = 0;
                            this.battleState.slots[this.operands[1]].anchorY = 0;
                            this.battleState.slots[this.operands[1]].loop = false;
                            this.battleState.finished = false;
                            this.battleState.paused = false;
                            running = 1;
                        }
                        break;
                    }
                    // An advance before the end turns the page: drawing restarts at the reached
                    // position and keeps the colour saved at the end of the last draw.
                    if (this.battleState.paused) {
                        this.battleState.slots[this.operands[1]].startTime = this.battleState.slots[this.operands[1]].anchorY;
                        this.battleState.slots[this.operands[1]].curX = this.battleState.slots[this.operands[1]].savedColor;
                        this.battleState.paused = false;
                    }
                    done = false;
                    break;
                }
                case 17: {
                    types[0] = 4;
                    types[1] = 4;
                    types[2] = 0;
                    types[3] = 0;
                    types[4] = 4;
                    types[5] = 0;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 6);
                    if (!this.canExecute()) break;
                    this.setMapPos(this.operands[0], this.operands[1], this.operands[2], this.operands[3], this.operands[4], this.operands[5]);
                    // Placement completes at once, and the scene view is moved to the player's new
                    // position.
                    done = true;
                    Scene.viewX = Player.instance.playerX;
                    Scene.viewY = Player.instance.playerY;
                    break;
                }
                case 18: {
                    types[0] = 4;
                    types[1] = 4;
                    types[2] = 0;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 3);
                    if (!this.canExecute()) break;
                    // When skipping, only poses 0 and 1 are applied, as they finish at once.
                    if (this.isPaused(true)) {
                        this.setPose(this.operands[0], this.operands[1], this.operands[2] & 1);
                        continue;
                    }
                    done = this.setPose(this.operands[0], this.operands[1], this.operands[2]);
                    if (done) break;
                    running = 0;
                    break;
                }
                case 19: {
                    types[0] = 4;
                    types[1] = 4;
                    types[2] = 1;
                    types[3] = 3;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 4);
                    if (!this.canExecute()) break;
                    if (this.isPaused(true)) continue;
                    done = false;
                    running = 0;
                    // Wait command: operand 0 becomes the input mode and operand 1 picks the
                    // condition, 0 for no active monsters, 1 or 4 for a popup, 2 for pendingEvent
                    // clear. Each completion sets pendingWait and returns to mode 0.
                    this.mode = this.operands[0];
                    this.pendingWait = false;
                    switch (this.operands[1]) {
                        case 0: {
                            if (MonsterManager.instance.activeCount != 0) break;
                            this.pendingWait = true;
                            this.mode = 0;
                            done = true;
                            break;
                        }
                        case 1: 
                        case 4: {
                            // The popup is built once; popupIndex starts at operand 1 and counts
                            // down on calls that find the player in the state given by operand 2
                            // rounded down to even.
                            if (this.popupIndex < 0) {
                                this.popupIndex = this.operands[1];
                                try {
                                    this.text = new String(this.scriptData, this.stringOffset, this.stringLength, "UTF-8").trim();
                                }
                                catch (UnsupportedEncodingException ex) {
                                }
                                PopupController.configure(GameScene.currentScene2, 0, this.text, 0, 0);
                                PopupController.layout(GameScene.currentScene2, 1, 0);
                                this.battleState.ready = true;
                            }
                            // With operand 1 equal to 4 and operand 2 equal to 7, four calls that
                            // find the player in state 6 bring the count to 0; the wait then ends
                            // on the first call where the player is in state 0.
                            if (this.popupIndex > 0 && Player.instance.stateId == this.operands[2] - (this.operands[2] & 1)) {
                                --this.popupIndex;
                            }
                            if (this.popupIndex != 0 || Player.instance.stateId != 0) break;
                            this.pendingWait = true;
                            this.popupIndex = -1;
                            PopupController.dismiss(GameScene.currentScene2, false);
                            this.battleState.ready = false;
                            this.mode = 0;
                            done = true;
                            running = 1;
                            break;
                        }
                        case 2: {
                            if (Player.instance.pendingEvent != 0) break;
                            this.pendingWait = true;
                            this.mode = 0;
                            done = true;
                            break;
                        }
                    }
                    // Handing control to the player moves the camera focus to the player.
                    if (this.mode != 1) break;
                    MapRenderer.INSTANCE.setFocus(Player.instance.playerX, Player.instance.playerY);
                    break;
                }
                case 20: {
                    types[0] = 0;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 1);
                    if (this.isPaused(true)) continue;
                    // Opens a choice block: every command up to command 21 runs each frame as its
                    // own slot, and each slot is marked done in choiceDone when it finishes.
                    this.inChoice = true;
                    this.choiceIndex = -1;
                    int i = 0;
                    while (i < 30) {
                        this.choiceDone[i] = false;
                        ++i;
                    }
                    // choiceStart points just past this command's operand, so a restart re-enters
                    // the block without clearing the flags again.
                    this.choiceStart = this.scriptPos;
                    break;
                }
                case 21: {
                    types[0] = 0;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 1);
                    if (this.isPaused(true)) continue;
                    // At the block end choiceIndex equals the number of slots; any unfinished slot
                    // restarts the block from choiceStart next frame.
                    this.inChoice = false;
                    int i = 0;
                    while (i < this.choiceIndex) {
                        if (!this.choiceDone[i]) {
                            this.inChoice = true;
                            break;
                        }
                        ++i;
                    }
                    if (this.inChoice) {
                        this.choiceIndex = 0;
                        this.scriptPos = this.choiceStart;
                        return true;
                    }
                    // All slots finished: the flags are cleared and the frame ends with scriptPos
                    // already past the block.
                    this.choiceIndex = -1;
                    i = 0;
                    while (i < 30) {
                        this.choiceDone[i] = false;
                        ++i;
                    }
                    return true;
                }
                case 22: {
                    types[0] = 0;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 1);
                    if (!this.canExecute()) break;
                    // Sets pendingWait so that the skip key is accepted and the backdrop shown;
                    // command 23 clears it along with inputLocked.
                    this.pendingWait = true;
                    break;
                }
                case 23: {
                    types[0] = 0;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 1);
                    if (!this.canExecute()) break;
                    this.inputLocked = false;
                    this.pendingWait = false;
                    break;
                }
                case 25: {
                    types[0] = 4;
                    types[1] = 1;
                    types[2] = 4;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 3);
                    // Writes a byte into player flag storage: kind 1 targets flagStates and kind 2
                    // itemFlags. It has no canExecute check, so it also runs in finished choice
                    // slots.
                    int kind = this.operands[0];
                    int index = this.operands[1];
                    int value = this.operands[2];
                    switch (kind) {
                        case 1: {
                            Player.instance.flagStates[index] = (byte)value;
                            break;
                        }
                        case 2: {
                            Player.instance.itemFlags[index] = (byte)value;
                        }
                    }
                    done = true;
                    break;
                }
                case 26: {
                    // Operands are read and nothing else is done.
                    types[0] = 4;
                    types[1] = 4;
                    types[2] = 4;
                    types[3] = 0;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 4);
                    break;
                }
                case 27: {
                    // Popup command: operands 0 to 2 configure the popup and operand 3 gives the
                    // text length. The command rewinds every frame until the popup reports
                    // inactive.
                    this.battleState = (BattleState)this.owner;
                    types[0] = 4;
                    types[1] = 0;
                    types[2] = 0;
                    types[3] = 3;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 4);
                    if (!this.canExecute()) break;
                    if (this.isPaused(true)) continue;
                    done = false;
                    running = 0;
                    // ready is set when the popup opens; the key handler dismisses it, and this
                    // branch then clears ready and completes.
                    if (this.battleState.ready) {
                        boolean active = PopupController.isActive(GameScene.currentScene2);
                        if (active) break;
                        this.battleState.ready = false;
                        done = true;
                        break;
                    }
                    try {
                        this.text = new String(this.scriptData, this.stringOffset, this.stringLength, "UTF-8").trim();
                        System.out.println("ppStrpopup===================" + this.text);
                    }
                    catch (UnsupportedEncodingException ex) {
                    }
                    PopupController.configure(GameScene.currentScene2, this.operands[0], this.text, this.operands[1], this.operands[2]);
                    this.battleState.ready = true;
                    break;
                }
                case 29: {
                    types[0] = 1;
                    types[1] = 1;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 2);
                    if (!this.canExecute()) break;
                    // When skipping, the view jumps straight to the tile.
                    if (this.isPaused(true)) {
                        MapRenderer.INSTANCE.setViewCenter(this.operands[0] << 4, this.operands[1] << 4);
                        continue;
                    }
                    int tileX = this.operands[0];
                    int tileY = this.operands[1];
                    // The target is computed once: tile to pixels (tile (10, 5) gives 168, 80),
                    // then clamped so the half-screen window around it stays within the buffer
                    // start and the map's pixel size.
                    if (!this.mapFollowing) {
                        int focusX = (tileX << 4) + 8;
                        int focusY = tileY << 4;
                        focusX = ScreenRenderer.display.bufferWidth - Player.instance.screenHalfW > focusX ? ScreenRenderer.display.bufferWidth - Player.instance.screenHalfW : focusX;
                        focusX = MapRenderer.INSTANCE.pixelWidth - Player.instance.screenHalfW < focusX ? MapRenderer.INSTANCE.pixelWidth - Player.instance.screenHalfW : focusX;
                        focusY = ScreenRenderer.display.bufferHeight - Player.instance.screenHalfH > focusY ? ScreenRenderer.display.bufferHeight - Player.instance.screenHalfH : focusY;
                        focusY = MapRenderer.INSTANCE.pixelHeight - Player.instance.screenHalfH < focusY ? MapRenderer.INSTANCE.pixelHeight - Player.instance.screenHalfH : focusY;
                        MapRenderer.INSTANCE.setFocus(focusX, focusY);
                        this.mapFollowing = true;
                    }
                    // The pan has arrived when the view, less half a screen, equals the focus; the
                    // flag is cleared so the next pan computes a new target.
                    boolean arrived = MapRenderer.INSTANCE.viewX - Player.instance.screenHalfW == MapRenderer.INSTANCE.focusX && MapRenderer.INSTANCE.viewY - Player.instance.screenHalfH == MapRenderer.INSTANCE.focusY;
                    if (arrived) {
                        this.mapFollowing = false;
                    }
                    done = arrived;
                    running = 0;
                    break;
                }
                case 30: {
                    types[0] = 1;
                    types[1] = 4;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 2);
                    if (!this.canExecute()) break;
                    if (this.isPaused(true)) continue;
                    running = 0;
                    // Walks the player horizontally to the centre of tileX: the step is 4 << speed
                    // pixels and the walk state is 2 << speed. From x 100 to tile 7 (x 120) at
                    // speed 0, five calls add 4 each and the sixth sets state 0 and completes.
                    int tileX = this.operands[0];
                    int speed = this.operands[1];
                    int target = (tileX << 4) + 8;
                    int step = 4 << speed;
                    int walkState = 2 << speed;
                    if (Player.instance.playerX < target) {
                        // The last step is shortened so the player stops exactly on the target.
                        if (Player.instance.playerX + step > target) {
                            step = target - Player.instance.playerX;
                        }
                        Player.instance.playerX += step;
                        Player.instance.sectionIndex = 0;
                    } else if (Player.instance.playerX > target) {
                        if (Player.instance.playerX - step < target) {
                            step = Player.instance.playerX - target;
                        }
                        Player.instance.playerX -= step;
                        Player.instance.sectionIndex = 1;
                    } else {
                        Player.instance.setState(0, true);
                        done = true;
                        break;
                    }
                    // The walk state is set only when it changes, so the animation is not
                    // restarted every frame.
                    if (Player.instance.stateId != walkState) {
                        Player.instance.setState(walkState, true);
                    }
                    done = false;
                    break;
                }
                case 31: {
                    types[0] = 4;
                    types[1] = 4;
                    types[2] = 0;
                    types[3] = 4;
                    types[4] = 0;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 5);
                    if (!this.canExecute()) break;
                    if (this.isPaused(true)) continue;
                    // Plays a pose: kind 0 is the player, 1 an NPC, 2 a monster; the low bit of
                    // pose is the facing. A non-zero instant operand finishes at once.
                    int kind = this.operands[0];
                    int id = this.operands[1];
                    int pose = this.operands[2];
                    int instant = this.operands[4];
                    boolean finished = false;
                    running = 0;
                    switch (kind) {
                        case 0: {
                            Player.instance.sectionIndex = pose & 1;
                            Player.instance.setState(pose - Player.instance.sectionIndex, instant > 0);
                            finished = true;
                            break;
                        }
                        case 1: {
                            PlayerData npc = MapRenderer.INSTANCE.npcObjects[MapRenderer.INSTANCE.objectIndex[id]];
                            AnimSequence seq = npc.seq;
                            // steps -1 means idle; starting sets it to frameCount - 1 and it is
                            // decremented on the same call, so a 3-frame sequence completes on the
                            // third call and steps ends at -1.
                            if (npc.steps < 0) {
                                LevelLoader.initPlayer(npc.data, npc.seq, pose, instant > 0);
                                if (instant > 0) {
                                    finished = true;
                                    break;
                                }
                                npc.steps = seq.frameCount - 1;
                            }
                            --npc.steps;
                            if (npc.steps < 0) {
                                finished = true;
                                break;
                            }
                            finished = false;
                            break;
                        }
                        case 2: {
                            Entity monster = MonsterManager.instance.monsters[id];
                            AnimSequence seq = monster.sequence;
                            monster.flip = pose & 1;
                            monster.frame = pose - monster.flip;
                            // A monster uses delay instead, and completes when it reaches 0: a
                            // 3-frame sequence finishes on the second call.
                            if (monster.delay <= 0) {
                                monster.animMode = 1;
                                LevelLoader.initPlayer(monster.dataBytes, monster.sequence, monster.frame + monster.flip, instant > 0);
                                if (instant > 0) {
                                    finished = true;
                                    break;
                                }
                                monster.delay = seq.frameCount - 1;
                            }
                            --monster.delay;
                            if (monster.delay <= 0) {
                                finished = true;
                                break;
                            }
                            finished = false;
                        }
                    }
                    done = finished;
                    break;
                }
                case 32: {
                    types[0] = 4;
                    types[1] = 4;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 2);
                    if (!this.canExecute()) break;
                    // When skipping, the final pose value is written at once: 18 for direction 0
                    // and 0 for direction 1.
                    if (this.isPaused(true)) {
                        this.targetX = ScreenRenderer.display.colorTable[this.operands[1]];
                        if (this.operands[0] == 0) {
                            this.swapIndex = 0;
                            Player.instance.poseTable[1] = 18;
                            continue;
                        }
                        if (this.operands[0] != 1) continue;
                        this.swapIndex = -1;
                        Player.instance.poseTable[1] = 0;
                        continue;
                    }
                    int direction = this.operands[0];
                    int colorIdx = this.operands[1];
                    // Steps poseTable[1] over five calls: direction 0 runs 14 to 18 and ends at
                    // 18, while direction 1 runs 19 down to 15 and ends at 0 with swapIndex -1.
                    // stepTimer is shared with countDown.
                    if (this.stepTimer < 0) {
                        this.stepTimer = 4;
                        this.swapIndex = direction;
                        this.targetX = ScreenRenderer.display.colorTable[colorIdx];
                        Player.instance.poseTable[1] = 14 + this.swapIndex * 5;
                    }
                    running = 0;
                    --this.stepTimer;
                    if (this.stepTimer < 0) {
                        if (this.swapIndex == 0) {
                            this.swapIndex = 0;
                            Player.instance.poseTable[1] = 18;
                        } else if (this.swapIndex == 1) {
                            this.swapIndex = -1;
                            Player.instance.poseTable[1] = 0;
                        }
                        done = true;
                        break;
                    }
                    if (this.swapIndex == 0) {
                        ++Player.instance.poseTable[1];
                    } else if (this.swapIndex == 1) {
                        --Player.instance.poseTable[1];
                    }
                    done = false;
                    break;
                }
                case 33: {
                    types[0] = 0;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 1);
                    if (!this.canExecute()) break;
                    if (this.isPaused(true)) continue;
                    // Waits count + 1 calls: count 2 takes popCounter through 1, 0 and -1. Inside
                    // a choice block an unfinished wait restarts the block, so later slots do not
                    // run that frame.
                    int count = this.operands[0];
                    if (this.popCounter < 0) {
                        this.popCounter = count;
                    }
                    --this.popCounter;
                    done = this.popCounter < 0;
                    running = 0;
                    break;
                }
                case 34: {
                    types[0] = 4;
                    types[1] = 4;
                    types[2] = 0;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 3);
                    if (!this.canExecute()) break;
                    // When skipping, only the colour target is set; the overlay state is left as
                    // it is.
                    if (this.isPaused(true)) {
                        this.targetY = ScreenRenderer.display.colorTable[this.operands[1]];
                        continue;
                    }
                    done = this.countDown(this.operands[0], this.operands[1], this.operands[2]);
                    running = 0;
                    break;
                }
                case 35: {
                    types[0] = 4;
                    types[1] = 4;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 2);
                    if (!this.canExecute()) break;
                    // Both commands finish at once; the skip path runs the same setter and moves
                    // on without the done bookkeeping.
                    if (this.isPaused(true)) {
                        this.setAim(this.operands[0], this.operands[1]);
                        continue;
                    }
                    done = this.setAim(this.operands[0], this.operands[1]);
                    break;
                }
                case 36: {
                    types[0] = 4;
                    types[1] = 4;
                    types[2] = 4;
                    types[3] = 4;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 4);
                    if (!this.canExecute()) break;
                    if (this.isPaused(true)) {
                        ScriptRunner.setSlot(this.operands[0], this.operands[1], this.operands[2]);
                        continue;
                    }
                    done = ScriptRunner.setSlot(this.operands[0], this.operands[1], this.operands[2]);
                    break;
                }
                case 37: {
                    types[0] = 1;
                    types[1] = 1;
                    types[2] = 1;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 3);
                    if (!this.canExecute()) break;
                    // Loads another map into the current scene and centres the view on the tile
                    // centre; the focus is set to the resulting view so no pan follows.
                    int mapId = this.operands[0];
                    int tileX = this.operands[1];
                    int tileY = this.operands[2];
                    MapRenderer.INSTANCE.releaseTiles();
                    MapRenderer.INSTANCE.loadMap(mapId);
                    Scene.viewX = (tileX << 4) + 8;
                    Scene.viewY = tileY << 4;
                    Player.instance.initPlayerState();
                    MapRenderer.INSTANCE.setViewCenter(Scene.viewX, Scene.viewY);
                    MapRenderer.INSTANCE.setFocus(MapRenderer.INSTANCE.viewX - Player.instance.screenHalfW, MapRenderer.INSTANCE.viewY - Player.instance.screenHalfH);
                    done = true;
                    break;
                }
                case 38: {
                    types[0] = 1;
                    types[1] = 0;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 2);
                    if (!this.canExecute()) break;
                    // Schedules a transition: kind 0 picks a map entry, kind 2 a map id and kind 4
                    // a script id, and the kind becomes focusIndex. Clearing labelFound ends the
                    // script on the next frame, and setStep(2) then acts on the kind.
                    int target = this.operands[0];
                    int kind = this.operands[1];
                    ScriptRunner.focusIndex = kind;
                    switch (kind) {
                        case 0: {
                            Scene.tileCols = target;
                            ScriptRunner.currentMapId = Player.instance.mapEntries[Scene.tileCols].mapId;
                            break;
                        }
                        case 2: {
                            ScriptRunner.currentMapId = target;
                            break;
                        }
                        case 4: {
                            ScriptRunner.nextScriptId = target;
                        }
                    }
                    done = true;
                    // One fixed target triggers the new-game reset the first time it is seen.
                    if (!Player.instance.newGameStarted && this.operands[0] == 137) {
                        Player.instance.resetNewGame();
                        Player.instance.newGameStarted = true;
                    }
                    this.labelFound = false;
                    running = 0;
                    break;
                }
                case 39: {
                    types[0] = 1;
                    types[1] = 1;
                    types[2] = 1;
                    types[3] = 4;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 4);
                    if (!this.canExecute()) break;
                    // Reloads the player's character graphics and places the player on a tile.
                    // charId 24999 also resets level, equipment and palette, and charId 25000
                    // loads block images instead of tile images.
                    int charId = this.operands[0];
                    int tileX = this.operands[1];
                    int tileY = this.operands[2];
                    int facing = this.operands[3];
                    ScreenRenderer.display.setPalette(ScreenRenderer.display.palettes[0]);
                    if (charId == 24999) {
                        Player.instance.level = 0;
                        Player.instance.loadEquipment(0, 7);
                        ScreenRenderer.display.setPalette(ScreenRenderer.display.palettes[3]);
                    } else if (Player.instance.equipIndex[0] == 7) {
                        Player.instance.loadEquipment(0, Player.instance.itemTable[Player.instance.equipIds[0]].effectValue);
                        ScreenRenderer.display.setPalette(ScreenRenderer.display.palettes[0]);
                    }
                    // The old data and frames are dropped before the new resource is loaded.
                    if (Player.instance.gameDataBytes != null) {
                        Player.instance.gameDataBytes = null;
                        Player.instance.bodyFrames = null;
                    }
                    Player.instance.gameDataBytes = ResourceLoader.loadResourceBytes(charId);
                    System.out.println("ResMgr.r.LoadResourceID(nCharNum);========================== " + charId + " =======================");
                    if (charId == 25000) {
                        Player.instance.bodyFrames = LevelLoader.loadBlockImages(Player.instance.gameDataBytes);
                    } else {
                        Player.instance.bodyFrames = LevelLoader.loadTileImages(Player.instance.gameDataBytes);
                    }
                    Player.instance.sectionIndex = facing;
                    Player.instance.setState(0, true);
                    Player.instance.playerX = (tileX << 4) + 8;
                    // The player stands on the bottom edge of the tile row: tile row 6 with
                    // tileHeightOffset 0 gives y 111.
                    Player.instance.playerY = (tileY + 1 << 4) + MapRenderer.INSTANCE.tileHeightOffset - 1;
                    done = true;
                    break;
                }
                case 40: {
                    types[0] = 4;
                    types[1] = 1;
                    types[2] = 0;
                    types[3] = 0;
                    types[4] = 4;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 5);
                    if (!this.canExecute()) break;
                    if (this.isPaused(true)) continue;
                    // Walks an NPC horizontally the same way command 30 walks the player;
                    // npc.maxHp holds the NPC's pixel x, as setMapPos writes it.
                    int id = this.operands[0];
                    int tileX = this.operands[1];
                    int walkPose = this.operands[2];
                    int stopPose = this.operands[3];
                    int speed = this.operands[4];
                    PlayerData npc = MapRenderer.INSTANCE.npcObjects[MapRenderer.INSTANCE.objectIndex[id]];
                    AnimSequence seq = npc.seq;
                    int target = (tileX << 4) + 8;
                    int step = 4 << speed;
                    running = 0;
                    if (npc.maxHp < target) {
                        if (npc.maxHp + step > target) {
                            step = target - npc.maxHp;
                        }
                        npc.maxHp += step;
                    } else if (npc.maxHp > target) {
                        if (npc.maxHp - step < target) {
                            step = npc.maxHp - target;
                        }
                        npc.maxHp -= step;
                    } else {
                        LevelLoader.initPlayer(npc.data, npc.seq, stopPose, true);
                        done = true;
                        break;
                    }
                    // The walk pose is reapplied only if the sequence does not already start with
                    // it; stopPose is set on arrival.
                    if (walkPose != seq.startFrame) {
                        LevelLoader.initPlayer(npc.data, npc.seq, walkPose, true);
                    }
                    done = false;
                    break;
                }
                case 41: 
                case 42: {
                    types[0] = 0;
                    types[1] = 1;
                    types[2] = 1;
                    types[3] = 1;
                    types[4] = 1;
                    types[5] = 0;
                    types[6] = 3;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 7);
                    if (!this.canExecute()) break;
                    if (this.isPaused(true)) continue;
                    // Opcode 41 uses caption slot 0 and 42 slot 1; operand 0 is the anchor, 1 to 4
                    // the position and per-frame drift, 5 the duration, and 6 the text length.
                    done = this.drawCaption(this.stringOffset, this.operands[1], this.operands[2], this.operands[3], this.operands[4], this.operands[5], cmdType - 41, this.operands[0]);
                    running = 0;
                    break;
                }
                case 43: {
                    types[0] = 4;
                    types[1] = 4;
                    types[2] = 0;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 3);
                    if (!this.canExecute()) break;
                    if (this.isPaused(true)) continue;
                    int kind = this.operands[0];
                    int id = this.operands[1];
                    int effect = this.operands[2];
                    // Kind 0 spawns the effect above the player and kind 1 above an NPC at its
                    // stored pixel position; the call completes at once.
                    switch (kind) {
                        case 0: {
                            Player.instance.spawnEffect(-1, effect, Player.instance.playerX, Player.instance.playerY - 38, Player.instance.effectWidth, Player.instance.effectHeight, (byte)0, false);
                            break;
                        }
                        case 1: {
                            PlayerData npc = MapRenderer.INSTANCE.npcObjects[MapRenderer.INSTANCE.objectIndex[id]];
                            Player.instance.spawnEffect(-1, effect, npc.maxHp, npc.curHp - 42, Player.instance.effectWidth, Player.instance.effectHeight, (byte)0, false);
                        }
                    }
                    done = true;
                    break;
                }
                case 44: {
                    types[0] = 4;
                    types[1] = 4;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 2);
                    if (!this.canExecute()) break;
                    // When skipping, the overlay is put straight into its covering or removed
                    // state.
                    if (this.isPaused(true)) {
                        this.targetY = ScreenRenderer.display.colorTable[this.operands[1]];
                        if (this.operands[0] == 0) {
                            ScriptRunner.moveDir = 0;
                            ScriptRunner.animFrame = 6;
                            continue;
                        }
                        if (this.operands[0] != 1) continue;
                        ScriptRunner.moveDir = -1;
                        ScriptRunner.animFrame = 20;
                        continue;
                    }
                    done = this.stepToward(this.operands[0], this.operands[1]);
                    running = 0;
                    break;
                }
                case 45: {
                    types[0] = 0;
                    types[1] = 0;
                    types[2] = 1;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 3);
                    if (!this.canExecute()) break;
                    // The middle operand is read and not used.
                    MonsterManager.instance.setMonsterValue(this.operands[0], this.operands[2]);
                    break;
                }
                case 46: {
                    types[0] = 0;
                    types[1] = 1;
                    types[2] = 4;
                    types[3] = 0;
                    types[4] = 1;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 5);
                    if (!this.canExecute()) break;
                    MapRenderer.INSTANCE.setSpriteState(this.operands[0], this.operands[1], this.operands[2], this.operands[3], this.operands[4]);
                    break;
                }
                case 47: {
                    types[0] = 0;
                    types[1] = 0;
                    types[2] = 0;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 3);
                    if (!this.canExecute()) break;
                    if (this.isPaused(true)) continue;
                    // Yields for one frame: running is 0 but done stays true, so the next frame
                    // starts at the following command.
                    running = 0;
                    break;
                }
                case 48: {
                    types[0] = 1;
                    types[1] = 1;
                    types[2] = 0;
                    types[3] = 0;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 4);
                    if (!this.canExecute()) break;
                    MonsterManager.instance.placeMonsters(this.operands[0], this.operands[1], this.operands[2], this.operands[3]);
                    int i = 0;
                    // Freshly placed monsters have their drawState set back to 0.
                    while (i < MonsterManager.instance.activeCount) {
                        Entity monster = MonsterManager.instance.monsters[MonsterManager.instance.activeIndex[i]];
                        monster.drawState = 0;
                        ++i;
                    }
                    break;
                }
                case 49: {
                    types[0] = 0;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 1);
                    if (!this.canExecute()) break;
                    // render builds the location label while lastFlag is above 0.
                    MapRenderer.INSTANCE.lastFlag = this.operands[0];
                    break;
                }
                case 50: {
                    types[0] = 4;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 1);
                    if (!this.canExecute()) break;
                    // Clears by kind: 1 NPCs, 2 monsters, 4 restores any stashed objectCount and
                    // releases map sprites.
                    switch (this.operands[0]) {
                        case 1: {
                            MapRenderer.INSTANCE.clearNpcsAndIndex();
                            break;
                        }
                        case 2: {
                            MonsterManager.instance.clearMonsters();
                            MonsterManager.instance.releaseSprites();
                            MonsterManager.instance.resetCounters();
                            break;
                        }
                        case 4: {
                            BattleState state = (BattleState)Scene.currentScene.owner;
                            if (state.selected > 0) {
                                MapRenderer.INSTANCE.objectCount = state.selected;
                                state.selected = 0;
                            }
                            MapRenderer.INSTANCE.releaseSprites();
                        }
                    }
                    done = true;
                    break;
                }
                case 51: {
                    types[0] = 0;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 1);
                    if (!this.canExecute()) break;
                    // render draws NPCs only while scratchR is above 0.
                    MapRenderer.INSTANCE.scratchR = this.operands[0];
                    break;
                }
                case 52: {
                    types[0] = 1;
                    types[1] = 1;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 2);
                    if (!this.canExecute()) break;
                    if (this.isPaused(true)) continue;
                    // Centres the view on the tile corner and yields a frame.
                    MapRenderer.INSTANCE.setViewCenter(this.operands[0] << 4, this.operands[1] << 4);
                    running = 0;
                    break;
                }
                case 53: {
                    types[0] = 0;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 1);
                    if (!this.canExecute()) break;
                    // The rank is applied even when skipping; only the frame yield is skipped.
                    Player.instance.setRank(this.operands[0]);
                    if (this.isPaused(true)) continue;
                    running = 0;
                    break;
                }
                case 54: {
                    // Operands are read; apart from the skip check, nothing else is done.
                    types[0] = 4;
                    types[1] = 4;
                    types[2] = 0;
                    types[3] = 1;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 4);
                    if (!this.canExecute()) break;
                    if (this.isPaused(true)) continue;
                    break;
                }
                case 55: {
                    types[0] = 4;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 1);
                    if (!this.canExecute()) break;
                    if (this.isPaused(true)) continue;
                    break;
                }
                case 58: {
                    types[0] = 0;
                    types[1] = 4;
                    types[2] = 0;
                    types[3] = 4;
                    types[4] = 4;
                    types[5] = 1;
                    types[6] = 1;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 7);
                    if (!this.canExecute()) break;
                    // Conditional branch: a value is read from quest states, flag states, item
                    // flags, or the hour of day from Calendar field 11. It is compared with
                    // operand 3 using equal, less, greater or not-equal. Positions are relative to
                    // the label base.
                    int source = this.operands[1];
                    int index = this.operands[2];
                    int value = this.operands[3];
                    int compare = this.operands[4];
                    int elseJump = this.operands[5];
                    int target = this.operands[6];
                    boolean matched = false;
                    int current = 0;
                    switch (source) {
                        case 0: {
                            current = Player.instance.questStates[index];
                            break;
                        }
                        case 1: {
                            current = Player.instance.flagStates[index];
                            break;
                        }
                        case 2: {
                            current = Player.instance.itemFlags[index];
                            break;
                        }
                        case 4: {
                            Calendar now = Calendar.getInstance();
                            current = now.get(11);
                        }
                    }
                    switch (compare) {
                        case 0: {
                            matched = current == value;
                            break;
                        }
                        case 1: {
                            matched = current < value;
                            break;
                        }
                        case 2: {
                            matched = current > value;
                            break;
                        }
                        case 3: {
                            matched = current != value;
                            break;
                        }
                        case 4: {
                            matched = current >= index && current <= index + 2;
                            break;
                        }
                    }
                    // Match: target is pushed and the then-block that follows runs; its command 59
                    // or 60 later jumps to target.
                    if (matched) {
                        this.callStack[++this.stackTop] = target;
                        break;
                    }
                    // No match with an else position: the else-block runs and target is pushed so
                    // the block can return to the join point.
                    if (elseJump > 0) {
                        this.scriptPos = elseJump;
                        this.callStack[++this.stackTop] = target;
                        break;
                    }
                    // No match and no else-block: execution jumps straight to target without
                    // pushing.
                    this.scriptPos = target;
                    break;
                }
                case 59: {
                    types[0] = 0;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 1);
                    if (!this.canExecute()) break;
                    // Pops the join point pushed by command 58 and continues there; commands 59
                    // and 60 behave the same.
                    int returnPos = this.callStack[this.stackTop];
                    this.scriptPos = returnPos;
                    --this.stackTop;
                    break;
                }
                case 60: {
                    types[0] = 0;
                    this.scriptPos = this.readOperands(this.scriptPos, types, 1);
                    if (!this.canExecute()) break;
                    int returnPos = this.callStack[this.stackTop];
                    this.scriptPos = returnPos;
                    --this.stackTop;
                    break;
                }
            }
            // Inside a choice block, the slot is marked if done and the next slot index is taken.
            // The block keeps going unless an unfinished command 33 restarts it; an unfinished
            // command other than 33 is not rewound and runs again on the next pass.
            if (this.inChoice) {
                if (done && this.choiceIndex >= 0) {
                    this.choiceDone[this.choiceIndex] = true;
                }
                ++this.choiceIndex;
                if (done || cmdType != 33) {
                    running = 1;
                    continue;
                }
                this.choiceIndex = 0;
                this.scriptPos = this.choiceStart;
                return true;
            }
            // Outside a block, an unfinished command is rewound so it runs again next frame.
            if (!done) {
                this.scriptPos = this.savedPos;
            }
            if (running == 0) break;
        }
        return true;
    }
    /**
     * Lays out say window slot: slot 0 sits 62 pixels above the bottom and slot 1 at y 68. Side 0
     * right-aligns the name and side 1 puts it at the inset. The text location is stored for
     * drawSayWindow and the wrapped line count for command 16.
     */
    private void startSayWindow(int speaker, int slot, int side, int length, int offset) {
        int top = ScreenRenderer.display.screenHeight - 62;
        int width = ScreenRenderer.display.screenWidth;
        int nameX = 0;
        // the name sits further in when the speaker has a portrait
        int nameInset = 34;
        if (MapRenderer.INSTANCE.actors[speaker].portrait >= 0) {
            nameInset = 50;
        }
        switch (slot) {
            case 0: {
                top = ScreenRenderer.display.screenHeight - 62;
                break;
            }
            case 1: {
                top = 68;
                break;
            }
        }
        switch (side) {
            case 0: {
                // Right-aligned name: on a 240-pixel screen with inset 34 and a 40-pixel name, x
                // is 240 - 34 - 40 - 5 = 161.
                nameX = width - nameInset - GraphicsUtil.textWidth(MapRenderer.INSTANCE.actors[speaker].name) - 5;
                break;
            }
            case 1: {
                nameX = nameInset;
                break;
            }
        }
        this.battleState = (BattleState)Scene.currentScene.owner;
        SayWindow window = this.battleState.slots[slot];
        window.kind = 0;
        window.top = (short)top;
        window.width = (short)width;
        window.height = 63;
        window.maxLines = 6;
        window.textY = (short)(top + 20 + 18);
        window.textWidth = (short)(width - 18 + 11);
        window.lineGap = 2;
        window.speaker = (short)speaker;
        window.startTime = 0;
        String raw = null;
        try {
            raw = new String(this.scriptData, offset, length, "UTF-8").trim();
            System.out.println("temp_str ===================== " + raw);
        }
        catch (UnsupportedEncodingException ex) {
        }
        // Two-character control sequences beginning with $ are removed only for line counting; the
        // window still stores the raw bytes' offset.
        String cleaned = Util.strip(Util.strip(Util.strip(Util.strip(Util.strip(Util.strip(Util.strip(Util.strip(Util.strip(Util.strip(raw, "$-"), "$+"), "$1"), "$3"), "$)"), "$:"), "$("), "$@"), "$*"), "$ ");
        TextLayout.textRenderer.lineCount = TextWrapper.countLines(cleaned, window.textWidth, TextLayout.textRenderer.font, 0);
        System.out.println("temp_str ===================== " + cleaned);
        // Stored one byte shorter than the operand length; drawSayWindow decodes exactly this many
        // bytes.
        window.textLength = (short)(length - 1);
        // offsetX holds the line count that command 16 compares with anchorY to know the text has
        // been shown.
        window.offsetX = (short)TextLayout.textRenderer.lineCount;
        window.textOffset = (short)offset;
        // anchorY 0 marks the window as just opened, which command 16 tests.
        window.anchorY = 0;
        window.nameX = (short)nameX;
    }
    /**
     * Places an actor: kind 0 the player, 1 an NPC, 2 a monster; pose's low bit is the facing. One
     * id value is ignored entirely.
     */
    private void setMapPos(int kind, int id, int x, int y, int how, int pose) {
        if (id == 72) {
            return;
        }
        switch (kind) {
            case 0: {
                // Tile to feet position: tile (4, 6) with tileHeightOffset 0 gives (72, 111).
                Player.instance.playerX = (x << 4) + 8;
                Player.instance.playerY = (y + 1 << 4) + MapRenderer.INSTANCE.tileHeightOffset - 1;
                Player.instance.sectionIndex = pose & 1;
                Player.instance.setState(pose - Player.instance.sectionIndex, true);
                break;
            }
            case 1: {
                PlayerData npc = MapRenderer.INSTANCE.npcObjects[MapRenderer.INSTANCE.objectIndex[id]];
                // how 0 or 2 places the NPC on a tile; how 1 treats x and y as offsets from the
                // buffer centre, converted to world coordinates through a freshly computed camera
                // offset.
                switch (how) {
                    case 0: 
                    case 2: {
                        npc.maxHp = (short)((x << 4) + 8);
                        npc.curHp = (short)((y + 1 << 4) + MapRenderer.INSTANCE.tileHeightOffset);
                        break;
                    }
                    case 1: {
                        Player.instance.cameraOffsetX = ScreenRenderer.display.bufferWidth - MapRenderer.INSTANCE.viewX;
                        Player.instance.cameraOffsetY = ScreenRenderer.display.bufferHeight - MapRenderer.INSTANCE.viewY;
                        npc.maxHp = (short)(ScreenRenderer.display.bufferWidth / 2 + x - Player.instance.cameraOffsetX);
                        npc.curHp = (short)(ScreenRenderer.display.bufferHeight / 2 + y - Player.instance.cameraOffsetY);
                        break;
                    }
                }
                LevelLoader.initPlayer(npc.data, npc.seq, pose, true);
                break;
            }
            case 2: {
                // Here id is mapped through activeIndex to reach the monster.
                Entity monster = MonsterManager.instance.monsters[MonsterManager.instance.activeIndex[id]];
                monster.flip = pose & 1;
                monster.frame = pose - monster.flip;
                LevelLoader.initPlayer(monster.dataBytes, monster.sequence, pose, true);
                break;
            }
        }
    }
    /**
     * Rejects only commands in choice slots already marked done.
     */
    private boolean canExecute() {
        if (this.inChoice && this.choiceDone[this.choiceIndex]) {
            return false;
        }
        return true;
    }
    /**
     * Decodes count operands from scriptPos by type: 0 and 4 are one byte, 1 a short, 2 an int,
     * and 3 a length byte followed by that many text bytes. For types 4,4,4,4,4,3 at position p
     * with length L, it returns p + 6 + L.
     */
    private int readOperands(int pos, byte[] types, int count) {
        int i = 0;
        while (i < count) {
            if (types[i] == 0 || types[i] == 4) {
                this.operands[i] = ScreenRenderer.readByte(this.scriptData, this.currentLabel.index + pos);
                ++pos;
            } else if (types[i] == 3) {
                this.operands[i] = ScreenRenderer.readByte(this.scriptData, this.currentLabel.index + pos);
                ++pos;
                if (LoadingThread.running) {
                    LoadingThread.stop();
                }
                this.stringOffset = this.currentLabel.index + pos;
                this.stringLength = this.operands[i];
                pos += this.stringLength;
            } else if (types[i] == 1) {
                this.operands[i] = ScreenRenderer.readShort(this.scriptData, this.currentLabel.index + pos);
                pos += 2;
            } else if (types[i] == 2) {
                this.operands[i] = ScreenRenderer.readInt(this.scriptData, this.currentLabel.index + pos);
                pos += 4;
            }
            ++i;
        }
        return pos;
    }
    /**
     * Acts on focusIndex once and then clears it to -1. Bit 16 first leaves this scene for the
     * previous one; the low bits then choose a restart in mode 0, 2 or 4, or with 8 set
     * GameScene.currentMode. For 24 the scene is left and currentMode becomes 8.
     */
    private void applyPendingMode() {
        if (ScriptRunner.focusIndex >= 0) {
            if ((ScriptRunner.focusIndex & 16) > 0) {
                Player.instance.poseIndex = 0;
                this.exit();
                Scene.currentScene = Scene.previousScene;
                ScriptRunner.focusIndex &= 15;
            }
            switch (ScriptRunner.focusIndex) {
                case 1: {
                    // reset runs first because it overwrites interpreter state and currentMapId;
                    // the arguments are set after enterMode but before phase 1, where findLabel
                    // reads them.
                    this.reset();
                    this.enterMode(0);
                    ScriptRunner.setArgs(0, 0, 0);
                    break;
                }
                case 2: {
                    this.reset();
                    this.enterMode(2);
                    ScriptRunner.setArgs(86, 2, 3);
                    break;
                }
                case 4: {
                    this.reset();
                    this.enterMode(4);
                    ScriptRunner.setArgs(0, 0, 0);
                    break;
                }
                case 8: {
                    GameScene.currentMode = ScriptRunner.focusIndex;
                }
            }
            ScriptRunner.focusIndex = -1;
        }
    }
    static void setArgs(int mapIndex, int entrance, int x) {
        ScriptRunner.scriptArgs[0] = (byte)mapIndex;
        ScriptRunner.scriptArgs[1] = (byte)entrance;
        ScriptRunner.scriptArgs[2] = (byte)x;
    }
    /**
     * Draws the say window of each slot that command 16 marked with loop.
     */
    private void drawWindows() {
        this.battleState = (BattleState)Scene.currentScene.owner;
        int i = 0;
        while (i < 2) {
            if (this.battleState.slots[i].loop) {
                this.textRenderer_colorValue_set();
                this.drawSayWindow(i);
            }
            ++i;
        }
    }
    private void textRenderer_colorValue_set() {
        TextLayout.textRenderer.colorValue = ScreenRenderer.display.whiteIndex;
    }
    /**
     * Draws one say window: black border, light panel, grey header bar, body bar, four corners
     * from the 28-pixel strip (top-left, top-right, bottom-left, bottom-right), and a centred
     * divider. The speaker name goes in the header, then the paged text from startTime.
     */
    private void drawSayWindow(int slot) {
        this.battleState = (BattleState)Scene.currentScene.owner;
        SayWindow window = this.battleState.slots[slot];
        ScreenRenderer.display.setRgb(0, 0, 0);
        ScreenRenderer.display.fillPanel(ScreenRenderer.display.screenGraphics, 0, window.top, window.width - 1, window.height - 1);
        ScreenRenderer.display.setRgb(199, 212, 205);
        ScreenRenderer.display.fillPanel(ScreenRenderer.display.screenGraphics, 1, window.top + 1, window.width - 3, window.height - 3);
        ScreenRenderer.display.drawBar(2, window.top + 2, window.width - 5, 18, ScreenRenderer.display.rgb(80, 80, 80), 5);
        ScreenRenderer.display.drawBar(2, window.top + 20, window.width - 4, 41, 0, 5);
        ImageFrame corners = this.spriteSets[0];
        ScreenRenderer.display.drawClip(0, ScreenRenderer.display.offscreen, 0, 0, 7, 7, corners.image, 2, window.top + 2, 0);
        ScreenRenderer.display.drawClip(0, ScreenRenderer.display.offscreen, 7, 0, 7, 7, corners.image, window.width - 9, window.top + 2, 0);
        ScreenRenderer.display.drawClip(0, ScreenRenderer.display.offscreen, 14, 0, 7, 7, corners.image, 2, window.top + window.height - 9, 0);
        ScreenRenderer.display.drawClip(0, ScreenRenderer.display.offscreen, 21, 0, 7, 7, corners.image, window.width - 9, window.top + window.height - 9, 0);
        ImageFrame divider = this.spriteSets[1];
        ScreenRenderer.display.drawClip(0, ScreenRenderer.display.offscreen, 0, 0, divider.width, divider.height, divider.image, (ScreenRenderer.display.screenWidth - divider.width) / 2, window.top + 19, 1);
        TextLayout.textRenderer.color = 4;
        TextLayout.textRenderer.drawTextBox(ScreenRenderer.display.screenGraphics, MapRenderer.INSTANCE.actors[window.speaker].name, MapRenderer.INSTANCE.actors[window.speaker].name.length() + 2, window.nameX, window.top + 7, 100, 12, 0, 0);
        TextLayout.textRenderer.color = 0;
        try {
            Player.instance.displayText = new String(this.scriptData, this.battleState.slots[slot].textOffset, this.battleState.slots[slot].textLength, "UTF-8").trim();
        }
        catch (UnsupportedEncodingException ex) {
        }
        TextLayout.textRenderer.colorValue = this.battleState.slots[slot].curX;
        // The returned progress goes into anchorY and the final colour into savedColor; command 16
        // reads both to decide on completion and to carry the colour over on a page turn.
        this.battleState.slots[slot].anchorY = (short)TextLayout.textRenderer.drawPagedText(ScreenRenderer.display.screenGraphics, Player.instance.displayText, this.battleState.slots[slot].maxLines, this.battleState.slots[slot].textY, this.battleState.slots[slot].textWidth, this.battleState.slots[slot].lineGap, this.battleState.slots[slot].startTime, 0);
        this.battleState.slots[slot].savedColor = TextLayout.textRenderer.colorValue;
    }
    /**
     * Draws each caption slot whose curX is not negative, using the text offset, length, colour,
     * size and position drawCaption stored.
     */
    private void drawTexts() {
        this.battleState = (BattleState)Scene.currentScene.owner;
        int i = 0;
        while (i < 2) {
            if (this.battleState.slotStats[i].curX >= 0) {
                try {
                    Player.instance.displayText = new String(this.scriptData, this.battleState.slotStats[i].startX, this.battleState.slotStats[i].startY, "UTF-8").trim();
                }
                catch (UnsupportedEncodingException ex) {
                }
                TextLayout.textRenderer.colorValue = this.battleState.slotStats[i].curY;
                TextLayout.textRenderer.color = this.battleState.slotStats[i].speed;
                TextLayout.textRenderer.drawTextLines(ScreenRenderer.display.screenGraphics, Player.instance.displayText, Player.instance.displayText.length(), this.battleState.slotStats[i].endX, this.battleState.slotStats[i].endY, ScreenRenderer.display.bufferWidth, this.battleState.slotStats[i].timer);
            }
            ++i;
        }
    }
    private boolean isPaused(boolean copy) {
        if (this.inputLocked) {
            return true;
        }
        return false;
    }
    /**
     * Sets a fade value: target 0 is the player's poseValues[3], 1 an NPC's gold, 4 stashes or
     * restores objectCount, and 5 sets everything at once. Poses 0 and 1 apply instantly. Poses 2
     * to 5 run five calls on a timer: pose 2 counts 6 down to 2 and ends at 20, pose 3 counts 3 up
     * to 7 and ends at 0. Only these paths and target 4 return true.
     */
    private boolean setPose(int target, int id, int pose) {
        switch (target) {
            case 0: {
                switch (pose) {
                    case 0: 
                    case 1: {
                        // pose 0 gives poseMode 3 and value 20; pose 1 gives mode 0 and value 0.
                        Player.instance.poseMode = 3 - pose * 3;
                        Player.instance.poseValues[3] = pose == 0 ? 20 : 0;
                        return true;
                    }
                    case 2: 
                    case 4: {
                        if (this.pendingTimer < 0) {
                            this.pendingTimer = 4;
                            Player.instance.poseMode = 3;
                            // Pose 2 starts at 7 and pose 4 at 16; each call lowers the value by
                            // one until the timer passes zero.
                            Player.instance.poseValues[3] = 7 + (pose - 2) * 9;
                        }
                        --Player.instance.poseValues[3];
                        --this.pendingTimer;
                        if (this.pendingTimer < 0) {
                            Player.instance.poseValues[3] = 20;
                            return true;
                        }
                        break;
                    }
                    case 3: 
                    case 5: {
                        if (this.pendingTimer < 0) {
                            this.pendingTimer = 4;
                            Player.instance.poseMode = 3;
                            // Pose 3 starts at 2 and pose 5 at 11; at the end they settle at 0 and
                            // 14 with poseMode back to 0.
                            Player.instance.poseValues[3] = 2 + (pose - 3) * 9;
                        }
                        ++Player.instance.poseValues[3];
                        --this.pendingTimer;
                        if (this.pendingTimer < 0) {
                            Player.instance.poseMode = 0;
                            Player.instance.poseValues[3] = 0 + (pose - 3) * 7;
                            return true;
                        }
                        break;
                    }
                }
                break;
            }
            case 1: {
                PlayerData npc = MapRenderer.INSTANCE.npcObjects[MapRenderer.INSTANCE.objectIndex[id]];
                switch (pose) {
                    case 0: 
                    case 1: {
                        npc.gold = pose == 0 ? 20 : 0;
                        return true;
                    }
                    case 2: 
                    case 4: {
                        // NPCs use their own steps field as the timer, so several NPCs can fade
                        // independently.
                        if (npc.steps < 0) {
                            npc.steps = 4;
                            npc.gold = 7 + (pose - 2) * 9;
                        }
                        --npc.gold;
                        --npc.steps;
                        if (npc.steps < 0) {
                            npc.gold = 20;
                            return true;
                        }
                        break;
                    }
                    case 3: 
                    case 5: {
                        if (npc.steps < 0) {
                            npc.steps = 4;
                            npc.gold = 2 + (pose - 3) * 9;
                        }
                        ++npc.gold;
                        --npc.steps;
                        if (npc.steps < 0) {
                            npc.gold = 0 + (pose - 3) * 7;
                            return true;
                        }
                        break;
                    }
                }
                break;
            }
            case 4: {
                BattleState state = (BattleState)Scene.currentScene.owner;
                // Pose 0 stashes objectCount in selected and zeroes it; pose 1 puts it back.
                // prepareMode and command 50 kind 4 also restore it.
                if (pose == 0) {
                    state.selected = MapRenderer.INSTANCE.objectCount;
                    MapRenderer.INSTANCE.objectCount = 0;
                } else if (pose == 1) {
                    MapRenderer.INSTANCE.objectCount = state.selected;
                    state.selected = 0;
                }
                return true;
            }
            case 5: {
                // Pose 0 sets the player and every NPC to 20 and stashes objectCount; pose 1 sets
                // 0 and restores it.
                int value = pose == 0 ? 20 : 0;
                Player.instance.poseValues[3] = value;
                int i = 0;
                while (i < MapRenderer.INSTANCE.npcCount) {
                    MapRenderer.INSTANCE.npcObjects[i].gold = value;
                    ++i;
                }
                if (pose == 0) {
                    this.battleState.selected = MapRenderer.INSTANCE.objectCount;
                    MapRenderer.INSTANCE.objectCount = 0;
                    break;
                }
                if (pose == 1) {
                    MapRenderer.INSTANCE.objectCount = this.battleState.selected;
                    this.battleState.selected = 0;
                }
                break;
            }
        }
        return false;
    }
    /**
     * Sets the colour target and the pose value passed to drawScreen; always finishes at once.
     */
    private boolean setAim(int pose, int colorIdx) {
        this.targetX = ScreenRenderer.display.colorTable[colorIdx];
        Player.instance.poseTable[1] = pose;
        return true;
    }
    /**
     * Writes value directly into the fade field of the player, an NPC or a monster (monster id
     * indexes monsters directly); a non-zero value also sets animation mode 3 and zero sets mode
     * 0. Always finishes at once.
     */
    private static boolean setSlot(int target, int id, int value) {
        int animMode = 3;
        if (value == 0) {
            animMode = 0;
        }
        switch (target) {
            case 0: {
                Player.instance.poseMode = animMode;
                Player.instance.poseValues[3] = value;
                break;
            }
            case 1: {
                PlayerData npc = MapRenderer.INSTANCE.npcObjects[MapRenderer.INSTANCE.objectIndex[id]];
                npc.gold = value;
                break;
            }
            case 2: {
                Entity monster = MonsterManager.instance.monsters[id];
                monster.animMode = animMode;
                monster.params[3] = value;
                break;
            }
        }
        return true;
    }
    /**
     * Runs one caption frame: the first call (curX negative) anchors the text by align, stores its
     * location and sets curX to the duration and speed to 4. Each call drifts by (ox, oy), counts
     * curX down, and moves speed down to 0 and back up over the last three frames. Duration 10
     * gives speed 3, 2, 1, 0, 0, 0, 0, 1, 2, 3, 4 and finishes on the eleventh call.
     */
    private boolean drawCaption(int offset, int x, int y, int ox, int oy, int duration, int index, int align) {
        BattleState state = (BattleState)Scene.currentScene.owner;
        CounterData caption = state.slotStats[index];
        if (caption.curX < 0) {
            try {
                System.out.println("nstrOffset ============ " + offset);
                System.out.println("nstring_len ======== " + this.stringLength);
                Player.instance.displayText = new String(this.scriptData, offset, this.stringLength, "UTF-8").trim();
                System.out.println("Assassin.r.ppstrBuffer===================" + Player.instance.displayText);
            }
            catch (UnsupportedEncodingException ex) {
            }
            // Anchors are 0 top-left, 1 top-right, 2 bottom-left and 3 bottom-right, each 10
            // pixels in; 4 is the buffer centre, 5 pixels up.
            switch (align) {
                case 0: {
                    caption.endX = x + 10;
                    caption.endY = y + 10;
                    break;
                }
                case 1: {
                    caption.endX = ScreenRenderer.display.bufferWidth - 10 + x;
                    caption.endY = y + 10;
                    break;
                }
                case 2: {
                    caption.endX = x + 10;
                    caption.endY = ScreenRenderer.display.bufferHeight - 10 - 10 + y;
                    break;
                }
                case 3: {
                    caption.endX = ScreenRenderer.display.bufferWidth - 10 + x;
                    caption.endY = ScreenRenderer.display.bufferHeight - 10 - 10 + y;
                    break;
                }
                case 4: {
                    caption.endX = x + ScreenRenderer.display.bufferWidth / 2;
                    caption.endY = y + ScreenRenderer.display.bufferHeight / 2 - 5;
                }
            }
            // align is kept in timer and passed by drawTexts as the drawing flag.
            caption.timer = align;
            caption.startX = offset;
            caption.startY = this.stringLength;
            caption.curX = duration;
            caption.curY = ScreenRenderer.display.whiteIndex;
            caption.speed = 4;
        }
        caption.endX += ox;
        caption.endY += oy;
        --caption.curX;
        if (caption.curX < 3) {
            ++caption.speed;
        } else if (caption.speed > 0) {
            --caption.speed;
        }
        // At curX -1 drawTexts stops drawing the caption and the next call sets it up again.
        if (caption.curX < 0) {
            TextLayout.textRenderer.color = 0;
            return true;
        }
        return false;
    }
    /**
     * Waits 2 * to + 1 calls on stepTimer, which is shared with command 32: to 2 gives five calls.
     * Direction 0 sets dirtyFlag on odd counts and direction 1 alternates the overlay between
     * frames 4 and 6. At the end, directions 1 and 2 remove the overlay and 3 to 6 leave it
     * covering, at the frame equal to direction.
     */
    private boolean countDown(int direction, int from, int to) {
        if (this.stepTimer < 0) {
            this.stepTimer = to << 1;
            this.targetY = ScreenRenderer.display.colorTable[from];
        }
        --this.stepTimer;
        if (this.stepTimer < 0) {
            switch (direction) {
                case 1: 
                case 2: {
                    ScriptRunner.moveDir = -1;
                    ScriptRunner.animFrame = 20;
                    break;
                }
                case 3: 
                case 4: 
                case 5: 
                case 6: {
                    ScriptRunner.moveDir = 0;
                    ScriptRunner.animFrame = direction;
                    break;
                }
            }
            return true;
        }
        if (direction == 0) {
            if ((this.stepTimer & 1) > 0) {
                ScreenRenderer.display.dirtyFlag = 1;
            }
        } else if (direction == 1) {
            ScriptRunner.moveDir = 0;
            // Odd counts give frame 4 and even counts frame 6.
            ScriptRunner.animFrame = 6 - ((this.stepTimer & 1) << 1);
        }
        return false;
    }
}
