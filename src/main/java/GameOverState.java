/**
 * Shows a game over panel over the previous scene and lets the player pick one of two options with
 * the keyboard. enter lays out the panel and button in the owner's GameOverData, and queuePress
 * stores a single pending key there. update runs a four-step intro, then offers the key to the
 * popup first and to the option menu after that, while the world behind the panel keeps advancing.
 * Confirming writes a transition code into Scene.viewportHeight. The same update then acts on that
 * code, either resuming the previous scene or building the main menu.
 */
public final class GameOverState extends Scene {

    public GameOverState(Object owner) {
        super(owner);
    }

    final boolean enter() {
        GameOverState state = this;
        
        // Load palette and game over panel image (resource group 548)
        ScreenRenderer.instance.loadPalette(ScreenRenderer.instance.palettes[10]);
        ImageFrame image = ResourceLoader.loadTileGroup(548);
        // The popup is kept in the owner data so render can draw it and update can give it first
        // claim on each key.
        MenuScene popup = PopupController.createPopup();

        // All layout and input state lives in the owner object, cast to GameOverData; the scene
        // itself keeps no fields of its own.
        GameOverData data = (GameOverData) state.owner;
        data.panelImage = image;
        data.panelWidth = 136;
        data.panelHeight = 146;
        // Centers the 136x146 panel, e.g. on a 240-wide screen panelX = (240 - 136) / 2 = 52; an
        // odd difference rounds down.
        data.panelX = (ScreenRenderer.instance.screenWidth - data.panelWidth) / 2;
        data.panelY = (ScreenRenderer.instance.screenHeight - data.panelHeight) / 2;
        // The 123x45 button sits inside the panel, spanning panelX+7 to panelX+130 across and
        // panelY+94 to panelY+139 down, which leaves a 6 to 7 pixel margin.
        data.buttonX = data.panelX + 7;
        data.buttonY = data.panelY + 94;
        data.buttonWidth = 123;
        data.buttonHeight = 45;
        data.spare = 0;
        data.selection = 0;
        // frame counts intro steps from 0; render applies drawScreen with screenStep once per
        // step, and the panel appears only when frame reaches 4.
        data.screenStep = 3;
        data.frame = 0;
        data.popup = popup;
        return true;
    }

    final void queuePress(int key) {
        int keyCode = key;
        GameOverState state = this;
        GameOverData data = (GameOverData) state.owner;

        // Only the first press between two updates is kept; later presses are dropped until update
        // clears keyPressed.
        if (!data.keyPressed) {
            data.keyPressed = true;
            data.pendingKey = keyCode;
        }
    }

    final void queueRelease(int key) {
        // No-op for this state
    }

    final void render() {
        GameOverState state = this;
        GameOverData data = (GameOverData) state.owner;
        // The previous scene is drawn first so the panel overlays the world that update keeps
        // advancing.
        Scene.previousScene.render();

        int i;
        // Render background screen step
        for (i = 0; i < data.frame; i++) {
            ScreenRenderer.instance.drawScreen(data.screenStep);
        }

        // update only increments frame while it is below 4, so frame stops at 4; from then on
        // drawScreen runs four times and the panel is drawn on every frame.
        if (data.frame >= 4) {
            // Draw game over panel background
            ScreenRenderer.instance.setColor(255, 255, 255);
            ScreenRenderer.instance.drawClippedRect(ScreenRenderer.instance.screenGraphics, data.panelX, data.panelY, data.panelWidth, data.panelHeight);

            // Draw title
            TextLayout.instance.setColor(255, 255, 0);
            // The title is string 12 in yellow, laid out across the full screen width 10 px below
            // the panel top.
            TextLayout.instance.drawWrappedPage(ScreenRenderer.instance.screenGraphics, StringTable.instance.getString(12), 
                StringTable.instance.getString(12).length(), 0, data.panelY + 10, ScreenRenderer.instance.screenWidth, 0, 0, 1);

            // Draw menu options
            TextLayout.instance.setColor(255, 255, 255);
            // The selected option is drawn in yellow and the other in white; both rows start at
            // screenWidth/2 - panelWidth/4 (34 px left of center), and the second row is 16 px
            // lower.
            if (data.selection == 0) {
                String returnVillage = "返回村庄";
                TextLayout.instance.setColor(255, 255, 0);
                TextLayout.instance.drawWrappedPage(ScreenRenderer.instance.screenGraphics, returnVillage, returnVillage.length(), 
                    ScreenRenderer.instance.screenWidth / 2 - data.panelWidth / 4, data.panelY + 34, 
                    ScreenRenderer.instance.screenWidth - (ScreenRenderer.instance.screenWidth / 2 - data.panelWidth / 4), 0, 0, 0);

                String mainMenu = "主菜单";
                TextLayout.instance.setColor(255, 255, 255);
                TextLayout.instance.drawWrappedPage(ScreenRenderer.instance.screenGraphics, mainMenu, mainMenu.length(), 
                    ScreenRenderer.instance.screenWidth / 2 - data.panelWidth / 4, data.panelY + 34 + 16, 
                    ScreenRenderer.instance.screenWidth - (ScreenRenderer.instance.screenWidth / 2 - data.panelWidth / 4), 0, 0, 0);
            } else if (data.selection == 1) {
                String returnVillage = "返回村庄";
                TextLayout.instance.setColor(255, 255, 255);
                TextLayout.instance.drawWrappedPage(ScreenRenderer.instance.screenGraphics, returnVillage, returnVillage.length(), 
                    ScreenRenderer.instance.screenWidth / 2 - data.panelWidth / 4, data.panelY + 34, 
                    ScreenRenderer.instance.screenWidth - (ScreenRenderer.instance.screenWidth / 2 - data.panelWidth / 4), 0, 0, 0);

                String mainMenu = "主菜单";
                TextLayout.instance.setColor(255, 255, 0);
                TextLayout.instance.drawWrappedPage(ScreenRenderer.instance.screenGraphics, mainMenu, mainMenu.length(), 
                    ScreenRenderer.instance.screenWidth / 2 - data.panelWidth / 4, data.panelY + 34 + 16, 
                    ScreenRenderer.instance.screenWidth - (ScreenRenderer.instance.screenWidth / 2 - data.panelWidth / 4), 0, 0, 0);
            }

            // Draw button background
            ScreenRenderer.instance.setColor(150, 150, 150);
            ScreenRenderer.instance.drawClippedRect(ScreenRenderer.instance.screenGraphics, data.buttonX, data.buttonY, data.buttonWidth, data.buttonHeight);

            // Draw button text based on selection
            TextLayout.instance.setColor(252, 0, 0);
            // The button text follows the current choice: string 13 for selection 0 and string 15
            // for selection 1.
            switch (data.selection) {
                case 0:
                    TextLayout.instance.drawWrappedPage(ScreenRenderer.instance.screenGraphics, StringTable.instance.getString(13), 
                        StringTable.instance.getString(13).length(), data.buttonX + 4, data.buttonY + 4, 
                        data.buttonWidth - 8, data.buttonHeight - 8, 0, 0);
                    break;
                case 1:
                    TextLayout.instance.drawWrappedPage(ScreenRenderer.instance.screenGraphics, StringTable.instance.getString(15), 
                        StringTable.instance.getString(15).length(), data.buttonX + 4, data.buttonY + 4, 
                        data.buttonWidth - 8, data.buttonHeight - 8, 0, 0);
                    break;
                case 2:
                    TextLayout.instance.drawWrappedPage(ScreenRenderer.instance.screenGraphics, StringTable.instance.getString(14), 
                        StringTable.instance.getString(14).length(), data.buttonX + 4, data.buttonY + 4, 
                        data.buttonWidth - 8, data.buttonHeight - 8, 0, 0);
                    break;
            }

            TextLayout.instance.setColor(255, 255, 255);
            // The popup is drawn last so it sits on top of the panel and button.
            PopupController.shared.draw(data.popup);
        }
    }

    final void update() {
        Scene scene = this;
        GameOverData data = (GameOverData) scene.owner;
        System.out.println("GameOver_onProcess()");

        // Animate intro screen
        if (data.frame < 4) {
            data.frame++;
            // Clearing keyPressed here throws away presses made during the intro, so input is only
            // read once the panel is visible.
            data.keyPressed = false;
            return;
        }

        // Handle key input
        if (data.keyPressed) {
            data.keyPressed = false;
            // If the popup consumes the key, update returns at once, so the world systems below
            // skip this frame.
            if (PopupController.shared.handleKey(data.popup, data.pendingKey)) return;
            
            int key = data.pendingKey;
            GameOverState state = (GameOverState) scene;
            GameOverData ownerData = (GameOverData) scene.owner;
            
            // Map character keys to game key codes
            int action = key;
            // Letter keys are remapped to the negative codes the menu checks; any other code
            // passes through unchanged, so -1, -2 and -5 also work directly.
            switch (key) {
                case 98:  // 'b'
                    action = -2;
                    break;
                case 102: // 'f'
                    action = -3;
                    break;
                case 103: // 'g'
                    action = -5;
                    break;
                case 104: // 'h'
                    action = -4;
                    break;
                case 116: // 't'
                    action = -1;
                    break;
            }

            // Menu input is only applied while viewportHeight is 0 or less, i.e. while no
            // transition code is pending.
            if (Scene.viewportHeight <= 0) {
                switch (action) {
                    case -2:  // Down key
                        // Selection wraps between the two options: down from 1 gives (1 + 1) % 2 =
                        // 0, and up from 0 goes to -1, which is reset to 1.
                        ownerData.selection = (ownerData.selection + 1) % 2;
                        break;
                    case -1:  // Up key
                        ownerData.selection--;
                        if (ownerData.selection < 0) {
                            ownerData.selection = 1;
                        }
                        break;
                    case -5:  // Confirm key
                        // Confirm stores transition code 1 for selection 0 and code 3 for
                        // selection 1; the code is acted on later in this same update, after the
                        // world step.
                        if (ownerData.selection == 0) {
                            Scene.viewportHeight = 1;
                        } else if (ownerData.selection == 1) {
                            Scene.viewportHeight = 3;
                        } else if (ownerData.selection == 2) {
                            Scene.viewportHeight = 2;
                        }
                        break;
                }
            }
        }

        // Update game systems
        MonsterManager.instance.updateMonsters();
        MonsterManager.instance.updateEffects();
        GameState.instance.updateMovement();
        GameState.instance.updateAnimation();
        
        // Scroll map along direction vector
        MapRenderer.INSTANCE.scrollStep = GameState.instance.slideAlongTiles(GameState.instance.moveDir);
        
        // Update player hitbox
        GameState.instance.hitBox.left = (short) (GameState.instance.playerX - 7);
        GameState.instance.hitBox.top = (short) (GameState.instance.playerY - 28);

        // Update game state
        GameState.instance.updateProjectiles();
        MapRenderer.INSTANCE.updateNpcs();
        MapRenderer.INSTANCE.processObjects();
        MapRenderer.INSTANCE.setFocus(GameState.instance.playerX, GameState.instance.playerY);
        MapRenderer.INSTANCE.scrollHorizontal();
        MapRenderer.INSTANCE.scrollVertical();
        // Screen offsets are the buffer size minus the view position, e.g. bufferWidth 400 and
        // viewX 100 give 300.
        GameState.instance.screenOffsetX = ScreenRenderer.instance.bufferWidth - MapRenderer.INSTANCE.viewX;
        GameState.instance.screenOffsetY = ScreenRenderer.instance.bufferHeight - MapRenderer.INSTANCE.viewY;

        // Handle mode transitions
        if (Scene.viewportHeight > 0) {
            // Reset player flags
            GameState.instance.airborne = false;
            GameState.instance.attackedFlag = false;
            GameState.instance.hitFlag = false;
            GameState.instance.lastStateId = -2;

            // Each case sets viewportHeight back to 0, so a transition runs only once.
            switch (Scene.viewportHeight) {
                case 1:
                    // Restore stats and resume the previous scene in mode 4
                    GameState.instance.statCurrent[17] = GameState.instance.statCurrent[13];
                    MapRenderer.INSTANCE.setScrollSpeed(GameState.instance.statCurrent[74]);
                    GameState.instance.setState(0, true);
                    scene.release();
                    // pendingAnimCount becomes three times Scene.viewportWidth, e.g. 30 when
                    // viewportWidth is 10.
                    GameState.instance.pendingAnimCount = Scene.viewportWidth * 3;
                    Scene.currentScene = Scene.previousScene;
                    // Unlike case 2, this case also copies tileRows into tileCols and sets
                    // GameScene.currentMode to 4.
                    Scene.tileCols = Scene.tileRows;
                    GameScene.currentMode = 4;
                    Scene.viewportHeight = 0;
                    break;

                case 2:
                    // Restore stats and resume the previous scene
                    GameState.instance.statCurrent[17] = GameState.instance.statCurrent[13];
                    MapRenderer.INSTANCE.setScrollSpeed(GameState.instance.statCurrent[74]);
                    GameState.instance.setState(0, true);
                    scene.release();
                    GameState.instance.pendingAnimCount = Scene.viewportWidth * 3;
                    Scene.currentScene = Scene.previousScene;
                    Scene.viewportHeight = 0;
                    break;

                case 3:
                    // Return to main menu
                    scene.release();
                    // previousScene becomes current before releaseGameData runs; the new main menu
                    // scene then replaces it.
                    Scene.currentScene = Scene.previousScene;
                    GameScene.releaseGameData();
                    scene.release();
                    // The main menu is created, entered and set to state 5; clearing previousScene
                    // leaves no older scene behind it.
                    Scene.currentScene = StateFactory.createMain();
                    Scene.currentScene.enter();
                    ((MenuScreen) Scene.currentScene).setState(5);
                    Scene.previousScene = null;
                    Scene.viewportHeight = 0;
                    break;
            }
        }
    }
}
