/*
 * Runs an in-game pause menu with three tabs, drawn over the previous scene: a status page, a
 * quest list with a paged quest text view, and a system page with save, settings, a text browser
 * and return-to-main-menu. queuePress and queueRelease only latch a key into the shared GameState2
 * object. update consumes the latched press once per call and moves a small state machine whose
 * position lives in GameState2's static fields: frameCount is the selected tab and lastTick the
 * depth (0 tab bar, 1 list, 2 detail). The grid array holds cursor and scroll positions per depth,
 * and render reads the same fields to draw the matching panel. enter must run first, since it
 * resets those fields and loads the images render uses.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Scene subclass whose per-screen data lives in this.state, cast to GameState2 in each method;
 * only optionIndex is kept on the instance itself.
 */
public final class TaskMenuScreen extends Scene {
    /**
     * The highlighted choice, 0 or 1, in the return-to-main-menu prompt; update clamps it to that
     * range and resets it to 0 whenever the prompt is left.
     */
    private int optionIndex;

    public TaskMenuScreen(Object ctx) {
        super(ctx);
        this.optionIndex = 0;
    }

    /**
     * Resets the menu to the status tab at depth 0 and installs fresh empty strings, a 24-entry
     * page-offset buffer and a new popup. It then loads the images render draws from and brings
     * the quest states up to date; it always returns true.
     */
    final boolean enter() {
        String title = "";
        String subtitle = "";
        String message = "";
        // TextLayout.countPages fills this with the start offset of each text page; render passes
        // codes[flag] to drawWrappedPage, so flag picks the page shown.
        short[] tempCodes = new short[24];
        MenuScene menuScene = PopupController.createPopup();
        String label = "";

        GameState2 s = (GameState2) this.state;
        // Two packed colours; render fills the content frame and the selected tab cell with
        // cursor.
        s.mode = ScreenRenderer.packRgb(100, 100, 100);
        s.cursor = ScreenRenderer.packRgb(53, 97, 205);
        // Static position shared by update and render: frameCount is the tab, lastTick the depth,
        // score the entry count of the current list, timer a count that is copied into score on
        // opening a quest, and seed counts render calls. This same reset block runs wherever the
        // menu closes, so the next opening starts clean.
        GameState2.seed = 0;
        GameState2.level = 0;
        GameState2.frameCount = 0;
        GameState2.lastTick = 0;
        GameState2.timer = 4;
        GameState2.score = 4;
        // grid rows are indexed by depth: row 1 holds the list state, row 2 the choice inside a
        // detail view, row 3 the entry choice of the text browser. Column 1 is the selected index,
        // and column 0 of row 1 is the cursor's row within the visible window.
        for (int i = 0; i < s.grid.length; i++) {
            for (int j = 0; j < s.grid[i].length; j++) {
                s.grid[i][j] = 0;
            }
        }
        s.range[0] = 0;
        s.range[1] = 0;
        s.title = title;
        s.subtitle = subtitle;
        s.message = message;
        s.codes = tempCodes;
        s.flag = 0;
        s.step = 0;
        s.popup = menuScene;
        s.label = label;
        s.visible = false;
        s.ready = false;

        // The chunk and tile loads below run with palette 2 selected; palette 8 is selected once
        // they finish.
        ScreenRenderer.instance.setPalette(ScreenRenderer.instance.palettes[2]);
        // data and entries feed LevelLoader.drawLayer for icons; render also clips 24x11 labels
        // out of entries[2].image.
        s.data = LevelLoader.readChunk(27500);
        System.out.println("gh2Sprite.r.LoadSprite(27500);========================== 27500 =======================");
        s.entries = LevelLoader.loadTileImages(s.data);
        // Tile groups 19500 to 19503 fill slots 0 to 3: slots[0] supplies the tab strip, slots[2]
        // is passed to drawText for numbers, and slots[3] to drawPanel for backgrounds.
        for (int i = 0; i < 4; i++) {
            s.slots[i] = ResourceLoader.loadTileGroup(i + 19500);
        }
        ScreenRenderer.instance.setPalette(ScreenRenderer.instance.palettes[8]);
        // Quest states are applied from questData when it is present, otherwise recomputed, so the
        // quest tab shows current values.
        if (GameState.instance.questData != null) {
            GameState.instance.applyQuestRecords(GameState.instance.questData);
        } else {
            GameState.instance.refreshQuestStates();
        }
        return true;
    }

    /**
     * Latches one key press: visible marks a press waiting for update, and any later press is
     * dropped until update consumes it.
     */
    final void queuePress(int key) {
        GameState2 s = (GameState2) this.state;
        if (!s.visible) {
            s.visible = true;
            s.index = key;
        }
    }

    /**
     * Latches a release the same way through ready. It shares index with queuePress, so whichever
     * of the two latched last decides the key code that update reads.
     */
    final void queueRelease(int key) {
        GameState2 s = (GameState2) this.state;
        if (!s.ready) {
            s.ready = true;
            s.index = key;
        }
    }

    /**
     * Consumes at most one latched press per call. The popup gets it first; then number keys are
     * mapped to navigation codes, a depth-0 block handles closing and tab switching, and a per-tab
     * switch handles everything else. The ready latch is cleared at the end, but not on the early
     * returns taken when the popup consumes the key or the menu closes.
     */
    final void update() {
        GameState2 s = (GameState2) this.state;
        System.out.println("Status_onProcess()");
        if (s.visible) {
            s.visible = false;
            // When the popup takes the key, the menu ignores it for this call.
            if (PopupController.shared.handleKey(s.popup, s.index)) {
                return;
            }
            // rawKey keeps the unmapped code for the text browser below, which lists both the
            // number keys and the navigation codes explicitly.
            int rawKey = s.index;
            int key = s.index;
            boolean refresh = false;
            // number keys are mapped onto the soft/navigation key codes
            switch (key) {
                // After mapping, -2 moves a selection forward, -1 back, -4 and -3 switch tabs at
                // depth 0 and step options or pages deeper in, and -5 selects; -7 is left unmapped
                // and acts as back.
                case 98:
                    key = -2;
                    break;
                case 102:
                    key = -3;
                    break;
                case 103:
                    key = -5;
                    break;
                case 104:
                    key = -4;
                    break;
                case 116:
                    key = -1;
                    break;
                default:
                    break;
            }
            // Depth 0 is the tab bar: -7 closes the menu and -4/-3 switch tabs. -5 also clears the
            // list cursor here, before the tab's own case below raises the depth.
            if (GameState2.lastTick == 0) {
                switch (key) {
                    case -7:
                        // Flag 16 restores the previous scene and leaves mode 0; the static
                        // position is then reset so the next opening starts on the status tab.
                        applyDrawFlags(16);
                        GameState2.seed = 0;
                        GameState2.level = 0;
                        GameState2.frameCount = 0;
                        GameState2.lastTick = 0;
                        GameState2.timer = 4;
                        GameState2.score = 4;
                        return;
                    case -5:
                    case 103:
                        s.grid[1][0] = 0;
                        s.grid[1][1] = 0;
                        break;
                    case -4:
                    case 104:
                        // level keeps the tab being left; (frameCount + 1) % 3 steps right with
                        // wraparound, so 2 goes to 0.
                        GameState2.level = GameState2.frameCount;
                        GameState2.frameCount = (GameState2.frameCount + 1) % 3;
                        refresh = true;
                        break;
                    case -3:
                    case 102:
                        GameState2.level = GameState2.frameCount;
                        // Adding 2 modulo 3 steps one tab left without going negative: 0 goes to
                        // 2, and 1 goes to 0.
                        GameState2.frameCount = (GameState2.frameCount + 2) % 3;
                        refresh = true;
                        break;
                    default:
                        break;
                }
                // A tab change clears every cursor. The quest tab also needs its entry count, slot
                // quests plus questCount, which bounds its list and the check that allows entering
                // it.
                if (refresh) {
                    GameState2 s2 = (GameState2) this.state;
                    for (int i2 = 0; i2 < s2.grid.length; i2++) {
                        for (int i3 = 0; i3 < s2.grid[i2].length; i3++) {
                            s2.grid[i2][i3] = 0;
                        }
                    }
                    switch (GameState2.frameCount) {
                        case 1:
                            GameState2.score = GameState.instance.questSlotCount + GameState.instance.questCount;
                            s2.subtitle = MenuScreen2.formatString(StringTable.instance.getString(29), new Integer(GameState2.score), new Integer(GameState.instance.statValues[8]), null, null, null);
                            break;
                        default:
                            break;
                    }
                }
                s = (GameState2) this.state;
                refresh = false;
            }
            // Per-tab handling; at depth 0 only -5 does anything here, raising the depth.
            switch (GameState2.frameCount) {
                case 0:
                    // Status tab: depth 1 moves a cursor over three rows, 0 to 2, and -5 applies
                    // an item effect for the selected row.
                    if (GameState2.lastTick == 0) {
                        if (key == -5) {
                            GameState2.lastTick++;
                        }
                        break;
                    }
                    if (GameState2.lastTick == 1) {
                        switch (key) {
                            case -7:
                                GameState2.lastTick--;
                                break;
                            case -5:
                            case 103:
                                // This applies only while statValues[0] is positive; render shows
                                // the item icon beside the cursor under the same condition.
                                if (GameState.instance.statValues[0] > 0) {
                                    GameState.instance.applyItemEffect(s.grid[1][1], 1, 0);
                                }
                                break;
                            case -2:
                            case 98:
                                if (s.grid[1][1] < 2) {
                                    s.grid[1][1]++;
                                }
                                break;
                            case -1:
                            case 116:
                                if (s.grid[1][1] > 0) {
                                    s.grid[1][1]--;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 1:
                    // Quest tab: depth 1 is the scrolling list and depth 2 the paged text of the
                    // chosen quest.
                    switch (GameState2.lastTick) {
                        case 0:
                            // An empty quest list (score 0) cannot be entered; refresh makes the
                            // block after this switch reload timer and score.
                            if (key == -5 && GameState2.score > 0) {
                                refresh = true;
                                GameState2.lastTick++;
                            }
                            break;
                        case 1:
                            switch (key) {
                                case -7:
                                    GameState2.lastTick--;
                                    break;
                                case -5:
                                case 103:
                                    // A selection below questSlotCount maps straight to that quest
                                    // slot. Entries past it use slot 14, with a fixed title and a
                                    // timer of 1.
                                    if (s.grid[1][1] < GameState2.score) {
                                        if (s.grid[1][1] < GameState.instance.questSlotCount) {
                                            s.phase = s.grid[1][1];
                                            s.subtitle = MapRenderer.INSTANCE.npcs[GameState.instance.questSlots[s.phase].level].name.substring(0);
                                            // timer is 4 minus the quest's state and becomes score
                                            // below, which the detail view uses as its count of
                                            // confirm labels; for example, state 3 gives 1.
                                            GameState2.timer = 4 - GameState.instance.questStates[GameState.instance.questSlots[s.phase].slotId];
                                        } else {
                                            s.phase = 14;
                                            s.subtitle = "\ub124\ud2b8\uc6cd\ud018\uc2a4\ud2b8";
                                            GameState2.timer = 1;
                                        }
                                        // The text is laid out into pages of 138x102, the same box
                                        // drawQuestPanel draws it in, so the offsets stored in
                                        // codes match the drawing; flag restarts at page 0.
                                        s.message = GameState.instance.buildQuestText(s.message, s.phase);
                                        s.step = TextLayout.instance.countPages(s.message, 138, 102, s.codes);
                                        s.flag = 0;
                                        s.grid[2][1] = 0;
                                        s.grid[2][0] = 0;
                                        GameState2.score = GameState2.timer;
                                        GameState2.lastTick++;
                                    }
                                    break;
                                case -2:
                                case 98:
                                    // grid[1][1] is the selected entry and grid[1][0] its row in
                                    // the four-row window, kept in 0..3; the first visible entry
                                    // is their difference. For example, with 6 entries, pressing
                                    // -2 five times gives selection 5 and row 3, so entries 2 to 5
                                    // are shown.
                                    if (s.grid[1][1] < GameState2.score - 1) {
                                        s.grid[1][1]++;
                                        if (s.grid[1][0] < 3) {
                                            s.grid[1][0]++;
                                        }
                                    }
                                    break;
                                case -1:
                                case 116:
                                    // Moving up lowers the window row until it reaches 0; after
                                    // that the window itself scrolls.
                                    if (s.grid[1][1] > 0) {
                                        s.grid[1][1]--;
                                        if (s.grid[1][0] > 0) {
                                            s.grid[1][0]--;
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 2:
                            // In the detail view, -7, or -5 while grid[2][1] is 0, returns to the
                            // list; -2 and -1 page through s.step pages without wrapping.
                            switch (key) {
                                case -7:
                                    refresh = true;
                                    GameState2.lastTick--;
                                    break;
                                case -5:
                                case 103:
                                    if (s.grid[2][1] == 0) {
                                        refresh = true;
                                        GameState2.lastTick--;
                                    }
                                    break;
                                case -2:
                                case 98:
                                    if (s.flag < s.step - 1) {
                                        s.flag++;
                                    }
                                    break;
                                case -1:
                                case 116:
                                    if (s.flag > 0) {
                                        s.flag--;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // After leaving the detail view, the subtitle is rebuilt from string
                            // 33 using the total quest count and statValues[8].
                            if (GameState2.lastTick < 2) {
                                s.subtitle = MenuScreen2.formatString(StringTable.instance.getString(33), new Integer(GameState.instance.questSlotCount + GameState.instance.questCount), new Integer(GameState.instance.statValues[8]), null, null, null);
                            }
                            break;
                        default:
                            break;
                    }
                    // Entering or returning to the list restores timer and the full entry count,
                    // because score was overwritten with the quest's timer when the quest was
                    // opened.
                    if (refresh) {
                        GameState2.timer = 4;
                        GameState2.score = GameState.instance.questSlotCount + GameState.instance.questCount;
                    }
                    break;
                case 2:
                    // System tab: grid[1][1] picks one of four items (0 save, 1 settings, 2 text
                    // browser, 3 return to main menu), and depth 2 runs the chosen item.
                    switch (GameState2.lastTick) {
                        case 0:
                            if (key == -5) {
                                GameState2.lastTick++;
                            }
                            break;
                        case 1:
                            switch (key) {
                                case -7:
                                    s.grid[1][1] = 0;
                                    GameState2.lastTick--;
                                    break;
                                case -5:
                                case 103:
                                    // Item 0 never raises the depth; it drives the popup instead.
                                    switch (s.grid[1][1]) {
                                        case 0:
                                            // The first -5 shows a popup with string 35. Once the
                                            // popup reports done, choice 0 saves to the selected
                                            // slot and shows string 34, while choice 1 resets the
                                            // popup's done state.
                                            if (PopupController.isDone(s.popup)) {
                                                int selected = PopupController.getSelected(s.popup);
                                                if (selected == 0) {
                                                    GameState.instance.saveGameData(GameState.instance.selectedSlot, 0);
                                                    s.label = StringTable.instance.getString(34);
                                                    PopupController.configure(s.popup, 1, s.label, 1, 0);
                                                    break;
                                                }
                                                if (selected == 1) {
                                                    PopupController.resetDone(s.popup, false);
                                                }
                                                break;
                                            }
                                            s.label = StringTable.instance.getString(35);
                                            PopupController.configure(s.popup, 2, s.label, 2, 1);
                                            break;
                                        case 1:
                                            GameState2.lastTick++;
                                            break;
                                        // The browser starts at its first level, offering two
                                        // categories (score 2).
                                        case 2:
                                            s.offsetX = 0;
                                            s.offsetY = 0;
                                            GameState2.score = 2;
                                            GameState2.lastTick++;
                                            break;
                                        case 3:
                                            GameState2.lastTick++;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case -2:
                                case 98:
                                    // Selection wraps over the four items: adding 1 mod 4 steps
                                    // forward and adding 3 mod 4 steps back, so 0 goes to 3.
                                    s.grid[1][1] = (s.grid[1][1] + 1) % 4;
                                    break;
                                case -1:
                                case 116:
                                    s.grid[1][1] = (s.grid[1][1] + 3) % 4;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 2:
                            if (s.grid[1][1] == 3) {
                                // return-to-main-menu confirmation
                                switch (key) {
                                    case -7:
                                        GameState2.lastTick--;
                                        s.grid[2][1] = 0;
                                        optionIndex = 0;
                                        break;
                                    case -5:
                                    case 103:
                                        // Option 0 closes the menu, and option 1 goes back like
                                        // -7. Flag 48 includes bit 16, so applyDrawFlags restores
                                        // the previous scene and leaves mode 32; focusIndex is set
                                        // to 48 only around that call.
                                        if (optionIndex == 0) {
                                            Platform.sound.stop();
                                            ScriptRunner.focusIndex = 48;
                                            applyDrawFlags(48);
                                            ScriptRunner.focusIndex = 0;
                                            GameState2.seed = 0;
                                            GameState2.level = 0;
                                            GameState2.frameCount = 0;
                                            GameState2.lastTick = 0;
                                            GameState2.timer = 4;
                                            GameState2.score = 4;
                                            return;
                                        }
                                        if (optionIndex == 1) {
                                            GameState2.lastTick--;
                                            s.grid[2][1] = 0;
                                            optionIndex = 0;
                                        }
                                        break;
                                    case -4:
                                    case 104:
                                        // The two right/left codes move between the two options,
                                        // clamped to 0..1 without wrapping.
                                        optionIndex++;
                                        if (optionIndex > 1) {
                                            optionIndex = 1;
                                        }
                                        break;
                                    case -3:
                                    case 102:
                                        optionIndex--;
                                        if (optionIndex < 0) {
                                            optionIndex = 0;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            } else if (s.grid[1][1] == 1) {
                                // settings: row 0 adjusts the level, row 1 toggles music
                                switch (key) {
                                    case -7:
                                        // Leaving settings stores them through saveSystemData.
                                        GameState.instance.saveSystemData();
                                        s.grid[2][1] = 0;
                                        GameState2.lastTick--;
                                        break;
                                    case -4:
                                    case 104:
                                        // Row 0 steps gamma by 50 within 0..200 and wraps: 0 minus
                                        // 50 becomes 200, and 200 plus 50 becomes 0. Row 1 toggles
                                        // music whichever direction is pressed.
                                        if (s.grid[2][1] == 0) {
                                            Scene.gamma -= 50;
                                            if (Scene.gamma < 0) {
                                                Scene.gamma = 200;
                                            }
                                            break;
                                        }
                                        if (s.grid[2][1] == 1) {
                                            if (GameCanvas.instance.musicEnabled == 1) {
                                                GameCanvas.instance.musicEnabled = 0;
                                                GameCanvas.instance.stopMusic();
                                            } else {
                                                GameCanvas.instance.musicEnabled = 1;
                                                GameCanvas.instance.playMusic();
                                            }
                                        }
                                        break;
                                    case -3:
                                    case 102:
                                        if (s.grid[2][1] == 0) {
                                            Scene.gamma += 50;
                                            if (Scene.gamma > 200) {
                                                Scene.gamma = 0;
                                            }
                                            break;
                                        }
                                        if (s.grid[2][1] == 1) {
                                            if (GameCanvas.instance.musicEnabled == 1) {
                                                GameCanvas.instance.musicEnabled = 0;
                                                GameCanvas.instance.stopMusic();
                                            } else {
                                                GameCanvas.instance.musicEnabled = 1;
                                                GameCanvas.instance.playMusic();
                                            }
                                        }
                                        break;
                                    case -2:
                                    case 98:
                                        // With only two rows, both directions simply toggle
                                        // between them.
                                        s.grid[2][1] = (s.grid[2][1] + 1) % 2;
                                        break;
                                    case -1:
                                    case 116:
                                        s.grid[2][1] = (s.grid[2][1] + 1) % 2;
                                        break;
                                    default:
                                        break;
                                }
                            } else if (s.grid[1][1] == 2) {
                                // Text browser with three levels held in offsetX: 0 chooses a
                                // category, 1 chooses an entry, 2 reads its pages. It switches on
                                // rawKey, so number keys and navigation codes are both listed.
                                switch (s.offsetX) {
                                    case 0:
                                        switch (rawKey) {
                                            case -7:
                                                s.grid[2][1] = 0;
                                                GameState2.lastTick--;
                                                break;
                                            case -5:
                                            case 103:
                                                // Category 0 has one entry with string base 0, and
                                                // category 1 has two entries with base 1; score
                                                // becomes the entry count for the next level.
                                                if (s.grid[2][1] == 0) {
                                                    s.offsetY = 0;
                                                    GameState2.score = 1;
                                                } else if (s.grid[2][1] == 1) {
                                                    s.offsetY = 1;
                                                    GameState2.score = 2;
                                                }
                                                s.offsetX++;
                                                s.grid[3][1] = 0;
                                                break;
                                            case -2:
                                            case 98:
                                                // Wraps within score entries: forward adds 1, back
                                                // adds score - 1. With score 2, both directions move
                                                // between 0 and 1.
                                                s.grid[2][1] = (s.grid[2][1] + 1) % GameState2.score;
                                                break;
                                            case -1:
                                            case 116:
                                                s.grid[2][1] = (s.grid[2][1] + GameState2.score - 1) % GameState2.score;
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case 1:
                                        switch (rawKey) {
                                            case -7:
                                                // Back to the categories: score returns to 2 so both
                                                // are offered again.
                                                s.grid[3][1] = 0;
                                                GameState2.score = 2;
                                                s.offsetX--;
                                                break;
                                            case -5:
                                            case 103:
                                                // offsetY turns from a base into the string id 3 +
                                                // base + entry; for example, category 1 entry 1
                                                // gives 5, and category 0 entry 0 gives 3. Pages are
                                                // counted at 148x104, the box drawSystemPanel uses.
                                                s.offsetY = 3 + s.offsetY + s.grid[3][1];
                                                s.message = GameState.getQuestString(s.offsetY, 4);
                                                s.step = TextLayout.instance.countPages(s.message, 148, 104, s.codes);
                                                s.flag = 0;
                                                s.offsetX++;
                                                break;
                                            case -2:
                                            case 98:
                                                s.grid[3][1] = (s.grid[3][1] + 1) % GameState2.score;
                                                break;
                                            case -1:
                                            case 116:
                                                s.grid[3][1] = (s.grid[3][1] + GameState2.score - 1) % GameState2.score;
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case 2:
                                        switch (rawKey) {
                                            case -7:
                                                // Back to the entry list: offsetY and score are
                                                // rebuilt from the category, because -5 overwrote
                                                // offsetY with the string id.
                                                if (s.grid[2][1] == 0) {
                                                    s.offsetY = 0;
                                                    GameState2.score = 1;
                                                } else if (s.grid[2][1] == 1) {
                                                    s.offsetY = 1;
                                                    GameState2.score = 2;
                                                }
                                                s.offsetX--;
                                                break;
                                            case -4:
                                            case 104:
                                                // Paging clamps flag to 0..step-1 instead of
                                                // wrapping.
                                                s.flag++;
                                                if (s.flag < 0) {
                                                    s.flag = 0;
                                                    break;
                                                }
                                                if (s.flag > s.step - 1) {
                                                    s.flag = s.step - 1;
                                                }
                                                break;
                                            case -3:
                                            case 102:
                                                s.flag--;
                                                if (s.flag < 0) {
                                                    s.flag = 0;
                                                    break;
                                                }
                                                if (s.flag > s.step - 1) {
                                                    s.flag = s.step - 1;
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
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        // The release latch is only cleared here; its key is not otherwise read in update.
        s = (GameState2) this.state;
        if (s.ready) {
            s.ready = false;
        }
    }

    /**
     * Draws the previous scene as a backdrop, then a 170x186 box centred on screen with the tab
     * strip on top and the current tab's panel inside. The selected tab's label and the popup are
     * drawn last, so they cover everything else.
     */
    final void render() {
        GameState2 s = (GameState2) this.state;
        // Despite their names, these are the box's top-left x and y: half the space left after the
        // 170x186 box, so a 240-wide screen gives x 35.
        int width = (ScreenRenderer.instance.screenWidth - 170) / 2;
        int height = (ScreenRenderer.instance.screenHeight - 186) / 2;
        Scene.previousScene.render();
        int i3 = GameState2.frameCount;
        GraphicsUtil.setTextBuffer(StringTable.instance.getString(8), null);
        // Tab cells are 28 px apart; i5 is the tab row, and i6, 18 px lower, is the top of the
        // content frame.
        int i4 = width + 2;
        int i5 = height + 2;
        int i6 = height + 20;
        ImageFrame imageFrame = s.slots[0];
        ScreenRenderer.instance.drawFrameClipped(i4, i6, 166, 164, s.cursor, 4);
        ScreenRenderer.instance.drawFrameClipped(i4 + i3 * 28, i5, 26, 18, s.cursor, 4);
        // The tab strip comes from slots[0]: a 30x20 piece from source x 169 behind the selected
        // tab, then the parts left and right of it. For tab 1 that is 28 px on the left, and a 112
        // px slice from source x 57 on the right.
        ScreenRenderer.instance.drawScaledImage(0, ScreenRenderer.instance.activeGraphics, 169, 0, 30, 20, imageFrame.image, width + i3 * 28, height, 0);
        ScreenRenderer.instance.drawScaledImage(0, ScreenRenderer.instance.activeGraphics, 0, 0, i3 * 28, 15, imageFrame.image, width, height + 5, 0);
        ScreenRenderer.instance.drawScaledImage(0, ScreenRenderer.instance.activeGraphics, 1 + 28 * (i3 + 1), 0, 28 * (5 - i3), 15, imageFrame.image, i4 + 28 * (i3 + 1), height + 5, 0);
        // A white inner edge and a black outer edge, one pixel apart, outline the bottom and sides
        // of the content frame.
        ScreenRenderer.instance.setColor(255, 255, 255);
        ScreenRenderer.instance.drawHLine(ScreenRenderer.instance.screenGraphics, i4, height + 186 - 2, 166);
        ScreenRenderer.instance.drawVLine(ScreenRenderer.instance.screenGraphics, i4 - 1, i6 - 1, 166);
        ScreenRenderer.instance.drawVLine(ScreenRenderer.instance.screenGraphics, i4 + 166, i6 - 1, 166);
        ScreenRenderer.instance.setColor(0, 0, 0);
        ScreenRenderer.instance.drawHLine(ScreenRenderer.instance.screenGraphics, i4 - 1, height + 186 - 1, 168);
        ScreenRenderer.instance.drawVLine(ScreenRenderer.instance.screenGraphics, i4 - 2, i6 - 2, 168);
        ScreenRenderer.instance.drawVLine(ScreenRenderer.instance.screenGraphics, i4 + 166 + 1, i6 - 2, 168);
        // left and top are the content origin, 5 px inside the frame.
        int top = i6 + 5;
        int left = i4 + 5;
        TextLayout.instance.color = 4;
        System.out.println(new StringBuffer("npart ===============").append(i3).toString());
        // Status tab: a character sprite, two bars, stats with bonuses, and the item count.
        if (i3 == 0) {
            ScreenRenderer.instance.drawPanel(s.slots[3], left, top, 156, 132, 3);
            // Picks the animation frame. The record at offset 0 gives dataOffset, whose value is
            // the first frame's offset; frames are 8 bytes apart, and tickCount % 8 << 3 cycles
            // through eight of them, so tick 11 adds 24.
            Packet frame = Packet.parse(GameState.instance.gameDataBytes, ValueRecord.read(GameState.instance.gameDataBytes, RecordHeader.read(GameState.instance.gameDataBytes, 0).dataOffset).value + (Scene.tickCount % 8 << 3));
            GameState.instance.drawSpriteLayers(GameState.instance.gameDataBytes, GameState.instance.bodyFrames, frame.id + GameState.instance.level, left + 26, top + 44);
            // Each label is a 24x11 window into entries[2].image: the image is drawn shifted left
            // so the wanted column shows, for example a shift of 48 shows the column starting at
            // 48. The clip is reset to a fixed 240x320 after each label.
            ScreenRenderer.instance.activeGraphics.setClip(left + 38, top + 11 - 2, 24, 11);
            ScreenRenderer.instance.activeGraphics.drawImage(s.entries[2].image, left + 38, top + 11 - 2, 0);
            ScreenRenderer.instance.activeGraphics.setClip(0, 0, 240, 320);
            ScreenRenderer.instance.activeGraphics.setClip(left + 38, top + 22, 24, 11);
            ScreenRenderer.instance.activeGraphics.drawImage(s.entries[2].image, left + 38 - 48, top + 22, 0);
            ScreenRenderer.instance.activeGraphics.setClip(0, 0, 240, 320);
            int barX = left + 64;
            int barY = top + 11;
            // The first bar shows statCurrent[17] out of statCurrent[13], the second statValues[4]
            // out of statValues[5]. Both maxima must be non-zero, since drawProgressBar divides by
            // them.
            drawProgressBar(s.slots[2], barX, barY, 83, 7, ScreenRenderer.packRgb(255, 0, 0), ScreenRenderer.packRgb(117, 11, 19), GameState.instance.statCurrent[17], GameState.instance.statCurrent[13]);
            barY += 14;
            drawProgressBar(s.slots[2], barX, barY, 83, 7, ScreenRenderer.packRgb(239, 222, 61), ScreenRenderer.packRgb(141, 106, 20), GameState.instance.statValues[4], GameState.instance.statValues[5]);
            int statsY = top + 60;
            int cursorX = left + 7;
            int cursorY = statsY + 7;
            // The cursor box appears only once the tab is entered; rows are 17 px apart, like the
            // values below. The item icon marks the row that -5 would use, and only when
            // statValues[0] is positive.
            if (GameState2.lastTick > 0) {
                ScreenRenderer.instance.drawRectBorder(cursorX, cursorY + s.grid[1][1] * 17 - 2, 55, 14);
                if (GameState.instance.statValues[0] > 0) {
                    LevelLoader.drawLayer(s.data, s.entries, 23, cursorX + 56, cursorY + s.grid[1][1] * 17 + 3 - 11, 0);
                }
            }
            ScreenRenderer.instance.drawVerticalBar(left + 76, statsY + 5 - 15, 74, 75, 0, 4);
            ScreenRenderer.instance.activeGraphics.setClip(left + 13, statsY + 11 - 5, 24, 11);
            ScreenRenderer.instance.activeGraphics.drawImage(s.entries[2].image, left + 13 - 72, statsY + 11 - 5, 0);
            ScreenRenderer.instance.activeGraphics.setClip(0, 0, 240, 320);
            ScreenRenderer.instance.activeGraphics.setClip(left + 13, statsY + 22 + 1, 24, 11);
            ScreenRenderer.instance.activeGraphics.drawImage(s.entries[2].image, left + 13 - 96, statsY + 22 + 1, 0);
            ScreenRenderer.instance.activeGraphics.setClip(0, 0, 240, 320);
            ScreenRenderer.instance.activeGraphics.setClip(left + 13, statsY + 33 + 7, 24, 11);
            ScreenRenderer.instance.activeGraphics.drawImage(s.entries[2].image, left + 13 - 120, statsY + 33 + 7, 0);
            ScreenRenderer.instance.activeGraphics.setClip(0, 0, 240, 320);
            ScreenRenderer.instance.activeGraphics.setClip(left + 78, statsY + 13 - 19, 24, 11);
            ScreenRenderer.instance.activeGraphics.drawImage(s.entries[2].image, left + 78 - 216, statsY + 13 - 19, 0);
            ScreenRenderer.instance.activeGraphics.setClip(0, 0, 240, 320);
            ScreenRenderer.instance.activeGraphics.setClip(left + 78, statsY + 26 - 20, 24, 11);
            ScreenRenderer.instance.activeGraphics.drawImage(s.entries[2].image, left + 78 - 240, statsY + 26 - 20, 0);
            ScreenRenderer.instance.activeGraphics.setClip(0, 0, 240, 320);
            ScreenRenderer.instance.activeGraphics.setClip(left + 78, statsY + 39 - 21, 24, 11);
            ScreenRenderer.instance.activeGraphics.drawImage(s.entries[2].image, left + 78 - 264, statsY + 39 - 21, 0);
            ScreenRenderer.instance.activeGraphics.setClip(0, 0, 240, 320);
            ScreenRenderer.instance.activeGraphics.setClip(left + 78, statsY + 52 - 22, 24, 11);
            ScreenRenderer.instance.activeGraphics.drawImage(s.entries[2].image, left + 78 - 288, statsY + 52 - 22, 0);
            ScreenRenderer.instance.activeGraphics.setClip(0, 0, 240, 320);
            ScreenRenderer.instance.activeGraphics.setClip(left + 78, statsY + 65 - 23, 24, 11);
            ScreenRenderer.instance.activeGraphics.drawImage(s.entries[2].image, left + 78 - 336, statsY + 65 - 23, 0);
            ScreenRenderer.instance.activeGraphics.setClip(0, 0, 240, 320);
            int valueX = left + 54;
            int valueY = statsY + 10;
            // Three stats, statCurrent[0] to [2], zero-padded to four digits.
            for (int row = 0; row < 3; row++) {
                String text = MenuScreen2.formatString("%04d", new Integer(GameState.instance.statCurrent[row]), null, null, null, null);
                ScreenRenderer.instance.drawText(s.slots[2], text, valueX, valueY + row * 17, 1, 3);
            }
            // The right column shows statBase[4] to [9], skipping index 8, as base plus bonus;
            // rows are 12 px apart, starting 1 px above statsY.
            int bonusX = left + 122;
            int bonusY = statsY + 9;
            bonusY -= 10;
            // row 4 is skipped; row 5 is drawn in its place
            for (int row = 0; row < 6; row++) {
                if (row != 4) {
                    String string = MenuScreen2.formatString("%04d", new Integer(GameState.instance.statBase[row + 4]), null, null, null, null);
                    if (row == 5) {
                        ScreenRenderer.instance.drawText(s.slots[2], string, bonusX, bonusY + (row - 1) * 12, 1, 3);
                        ScreenRenderer.instance.drawText(s.slots[2], "+", bonusX + 6, bonusY + (row - 1) * 12, 1, 2);
                    } else {
                        ScreenRenderer.instance.drawText(s.slots[2], string, bonusX, bonusY + row * 12, 1, 3);
                        ScreenRenderer.instance.drawText(s.slots[2], "+", bonusX + 6, bonusY + row * 12, 1, 2);
                    }
                    int bonus;
                    // The bonus is current minus base; row 0 adds statCurrent[37] and row 3 adds
                    // statCurrent[66]. A negative bonus is shown as 0000.
                    if (row != 0 && row != 4) {
                        if (row == 3) {
                            bonus = GameState.instance.statCurrent[row + 4] - GameState.instance.statBase[row + 4] + GameState.instance.statCurrent[66];
                        } else {
                            bonus = GameState.instance.statCurrent[row + 4] - GameState.instance.statBase[row + 4];
                        }
                    } else {
                        bonus = GameState.instance.statCurrent[row + 4] - GameState.instance.statBase[row + 4] + GameState.instance.statCurrent[37];
                    }
                    if (bonus < 0) {
                        bonus = 0;
                    }
                    String bonusText = MenuScreen2.formatString("%04d", new Integer(bonus), null, null, null, null);
                    if (row == 5) {
                        ScreenRenderer.instance.drawText(s.slots[2], bonusText, bonusX + 24, bonusY + (row - 1) * 12, 1, 2);
                    } else {
                        ScreenRenderer.instance.drawText(s.slots[2], bonusText, bonusX + 24, bonusY + row * 12, 1, 2);
                    }
                }
            }
            // Below the stats, a small panel shows the item icon and statValues[0] as three
            // digits.
            statsY += 74;
            int itemY = statsY + 5;
            int itemX = left + 46;
            ScreenRenderer.instance.drawPanel(s.slots[3], itemX, statsY, 75, 20, 2);
            ScreenRenderer.instance.activeGraphics.setClip(itemX + 18 - 5, statsY + 13 - 8, 24, 11);
            ScreenRenderer.instance.activeGraphics.drawImage(s.entries[2].image, itemX + 18 - 192 - 5, statsY + 13 - 8, 0);
            ScreenRenderer.instance.activeGraphics.setClip(0, 0, 240, 320);
            int countX = itemX + 42;
            ScreenRenderer.instance.drawVerticalBar(countX, itemY, 27, 12, 0, 4);
            ScreenRenderer.instance.drawText(s.slots[2], "+", countX + 8, itemY + 3, 1, 1);
            String str = MenuScreen2.formatString("%03d", new Integer(GameState.instance.statValues[0]), null, null, null, null);
            ScreenRenderer.instance.drawText(s.slots[2], str, countX + 23, itemY + 3, 1, 1);
        } else if (i3 == 1) {
            drawQuestPanel(left, top, i3);
        } else if (i3 == 2) {
            drawSystemPanel(left, top, i3);
        }
        // Overlays the selected tab's label: a 25x15 source cell at x i3*25, y 15 in slots[0],
        // placed 7 px into the tab cell.
        GameState2 s3 = (GameState2) this.state;
        ImageFrame imageFrame2 = s3.slots[0];
        ScreenRenderer.instance.drawScaledImage(0, ScreenRenderer.instance.activeGraphics, i3 * 25, 15, 25, 15, imageFrame2.image, i4 + 1 + i3 * 28 + 7, i5 + 1, 0);
        // The popup is drawn after all panels so it stays on top; seed counts render calls since
        // the last reset.
        PopupController.shared.draw(s.popup);
        GameState2.seed++;
    }

    /**
     * Bit 16 means close: the previous scene becomes current, and the bit is removed before the
     * rest is stored in GameScene.currentMode. So 16 leaves mode 0 and 48 leaves 32; without bit
     * 16 the mode is stored unchanged.
     */
    private static void applyDrawFlags(int mode) {
        int flags = mode;
        if ((mode & 0x10) > 0) {
            Scene.currentScene = Scene.previousScene;
            flags = mode & 0xef;
        }
        GameScene.currentMode = flags;
    }

    /**
     * Draws an 83x7 bar whose fill grows from the right, with a current/max label above its right
     * end. The fill width is current*79/max, so 50 of 200 gives 19; a max of 0 throws
     * ArithmeticException from the division.
     */
    private static void drawProgressBar(ImageFrame panel, int x, int y, int width, int height, int progressColor, int backColor, int current, int max) {
        int fillWidth = current * 79 / max;
        String numStr = new StringBuffer().append(current).toString();
        String maxStr = new StringBuffer().append(max).toString();
        int length = maxStr.length();
        // The label box is sized from max's digit count, 9 px plus 8 per digit: 33 for 200.
        int strWidth = 9 + length * 8;
        ScreenRenderer.instance.drawBorderedBox(x, y, 83, 7, 16777215);
        ScreenRenderer.instance.setColor(184, 220, 217);
        ScreenRenderer.instance.drawLine(ScreenRenderer.instance.screenGraphics, x + 2, y + 1, x + 83 - 4, y + 1);
        ScreenRenderer.instance.drawLine(ScreenRenderer.instance.screenGraphics, x + 1, y + 2, x + 1, y + 2);
        ScreenRenderer.instance.setColorRgb(backColor);
        // Two offset fills of each colour, with the back colour one pixel lower, shade the bar.
        // Each fill is right-aligned and ends between x + 80 and x + 82, depending on its
        // one-pixel shift.
        ScreenRenderer.instance.fillClipped(ScreenRenderer.instance.screenGraphics, x + 3 + 83 - fillWidth - 4, y + 2, fillWidth, 3);
        ScreenRenderer.instance.fillClipped(ScreenRenderer.instance.screenGraphics, x + 2 + 83 - fillWidth - 4, y + 3, fillWidth, 3);
        ScreenRenderer.instance.setColorRgb(progressColor);
        ScreenRenderer.instance.fillClipped(ScreenRenderer.instance.screenGraphics, x + 2 + 83 - fillWidth - 4, y + 1, fillWidth, 3);
        ScreenRenderer.instance.fillClipped(ScreenRenderer.instance.screenGraphics, x + 1 + 83 - fillWidth - 4, y + 2, fillWidth, 3);
        ScreenRenderer.instance.drawBorderedBox(x + 83 - strWidth - 2, y - 5, strWidth, 7, 0);
        int textX = x + 83 - strWidth;
        ScreenRenderer.instance.drawText(panel, numStr, textX, y - 4, 0, 0);
        // The slash sits 4 px per digit of max past the label start, and max follows 5 px after
        // that.
        int slashX = textX + (length << 2) + 1;
        ScreenRenderer.instance.drawText(panel, "/", slashX, y - 4, 0, 0);
        slashX += 5;
        ScreenRenderer.instance.drawText(panel, maxStr, slashX, y - 4, 0, 0);
    }

    /**
     * Draws the quest tab when part is 1: the list at depths 0 and 1, or the chosen quest's text
     * at depth 2.
     */
    private void drawQuestPanel(int x, int y, int part) {
        GameState2 s = (GameState2) this.state;
        TextLayout.instance.color = 4;
        if (part == 1) {
            if (GameState2.lastTick < 2) {
                ScreenRenderer.instance.drawPanel(s.slots[3], x, y, 156, 22, 0);
                TextLayout.instance.drawWrappedPage(ScreenRenderer.instance.screenGraphics, "任务", "任务".length(), x, y + 6, 156, 22, 0, 1);
                int listY = y + 25;
                ScreenRenderer.instance.drawPanel(s.slots[3], x, listY, 156, 90, 0);
                int rowX = x + 6;
                int rowY = listY + 9;
                TextLayout.instance.setColorRgb(16777215);
                if (GameState2.lastTick > 0) {
                    // At depth 1 this reads grid[1][0], the cursor's row in the window, so the box
                    // moves only within the four visible rows.
                    ScreenRenderer.instance.drawRectBorder(rowX + 16, rowY + s.grid[GameState2.lastTick][0] * 19, 84, 16);
                }
                // Shows up to four entries, starting at selection minus window row, matching how
                // update scrolls.
                int rows = GameState2.score;
                int first = s.grid[1][1] - s.grid[1][0];
                if (rows > 4) {
                    rows = 4;
                }
                for (int row = 0; row < rows; row++) {
                    int slot = row + first;
                    int textIndex;
                    // List positions past questSlotCount all show slot 14, with a status text
                    // index taken from its owner's xOffset.
                    if (slot < GameState.instance.questSlotCount) {
                        textIndex = GameState.instance.questStates[GameState.instance.questSlots[slot].slotId] + 7;
                    } else {
                        slot = 14;
                        textIndex = GameState.instance.questSlots[14].owner.xOffset + 7;
                    }
                    LevelLoader.drawLayer(s.data, s.entries, 12 + GameState.instance.questSlots[slot].count, rowX, rowY + row * 19, 0);
                    String str;
                    // Names wider than 73 px keep their first five characters plus an ellipsis, so
                    // they fit the 90 px column.
                    if (GraphicsUtil.textWidth(GameState.instance.questSlots[slot].itemName) > 73) {
                        str = new StringBuffer(String.valueOf(GameState.instance.questSlots[slot].itemName.substring(0, 5))).append("...").toString();
                    } else {
                        str = new String(GameState.instance.questSlots[slot].itemName);
                    }
                    TextLayout.instance.drawWrappedPage(ScreenRenderer.instance.screenGraphics, str, str.length(), rowX + 16 + 1, rowY + 3 + row * 19, 90, 16, 0, 0);
                    // title is rebuilt for each row from the status index and drawn in the 44 px
                    // column on the right.
                    s.title = GameState.instance.buildQuestTextAt(s.title, textIndex, 0, 0);
                    TextLayout.instance.drawWrappedPage(ScreenRenderer.instance.screenGraphics, s.title, s.title.length(), rowX + 102, rowY + 3 + row * 19, 44, 16, 0, 0);
                }
                // The scrollbar on the right places the selection out of score entries.
                ScreenRenderer.instance.drawProgressBar(x + 144, listY + 4, 82, s.grid[1][1], GameState2.score);
                listY += 93;
                ScreenRenderer.instance.drawVerticalBar(x, listY, 156, 36, 0, 5);
            } else if (GameState2.lastTick == 2) {
                ScreenRenderer.instance.drawPanel(s.slots[3], x, y, 156, 22, 0);
                LevelLoader.drawLayer(s.data, s.entries, 12 + GameState.instance.questSlots[s.phase].count, x + 4, y + 3, 0);
                TextLayout.instance.drawWrappedPage(ScreenRenderer.instance.screenGraphics, s.subtitle, s.subtitle.length(), x, y + 6, 156, 22, 0, 1);
                int textY = y + 25;
                ScreenRenderer.instance.drawPanel(s.slots[3], x, textY, 156, 112, 1);
                // Only the current page is drawn, starting from codes[flag]; the page bar appears
                // only when there is more than one page.
                TextLayout.instance.drawWrappedPage(ScreenRenderer.instance.screenGraphics, s.message, s.message.length(), x + 5, textY + 5, 138, 102, s.codes[s.flag], 0);
                int barX = x + 144;
                int barY = textY + 4;
                if (s.step > 1) {
                    ScreenRenderer.instance.drawProgressBar(barX, barY, 104, s.flag, s.step);
                }
                textY += 116;
                // The confirm button is centred on the screen width. Its label is drawn score
                // times at the same position, where score is the quest's timer set on entry.
                ScreenRenderer.instance.drawRectBorder(Platform.width / 2 - ScreenRenderer.instance.screenGraphics.getFont().stringWidth("确认") / 2 - 5, textY, 42, 15);
                for (int n = 0; n < GameState2.score; n++) {
                    TextLayout.instance.setColorRgb(16777215);
                    String str2 = "确认";
                    TextLayout.instance.drawWrappedPage(ScreenRenderer.instance.screenGraphics, str2, str2.length(), Platform.width / 2 - ScreenRenderer.instance.screenGraphics.getFont().stringWidth(str2) / 2 - 5, textY + 2 + 1, 42, 0, 0, 1);
                }
            }
        }
    }

    /**
     * Draws the system tab when part is 2. At depth 2 it shows the confirmation prompt, the
     * settings or the text browser, matching the selected item; otherwise it shows the four-item
     * menu.
     */
    private void drawSystemPanel(int x, int y, int part) {
        GameState2 s = (GameState2) this.state;
        TextLayout.instance.color = 4;
        if (part == 2) {
            String[] tempStrings = new String[]{StringTable.instance.getString(36), StringTable.instance.getString(37), StringTable.instance.getString(38), StringTable.instance.getString(39)};
            if (GameState2.lastTick == 2 && s.grid[1][1] == 3) {
                ScreenRenderer.instance.drawPanel(s.slots[3], x, y, 156, 154, 0);
                TextLayout.instance.setColorRgb(2236962);
                // The option box uses fixed screen coordinates, 36 px apart, while the labels are
                // placed from the screen centre.
                ScreenRenderer.instance.drawRectBorder(130 + optionIndex * 36, 140, 25, 20);
                ScreenRenderer.instance.screenGraphics.setColor(255, 255, 255);
                FontRenderer.instance.graphics.setColor(255, 255, 255);
                Graphics graphics = FontRenderer.instance.graphics;
                // The prompt is centred by its measured width. The first option ends where a
                // two-character string would, measured left from the centre; the second starts one
                // character's width right of the centre.
                int promptX = Platform.width / 2 - FontRenderer.measureString("是否返回主菜单") / 2;
                int promptY = Platform.height / 2;
                GraphicsUtil.drawAlignedText(graphics, "是否返回主菜单", promptX, promptY - 6, 0);
                Graphics graphics2 = FontRenderer.instance.graphics;
                int yesX = Platform.width / 2 - FontRenderer.measureString("是否");
                int yesY = Platform.height / 2;
                GraphicsUtil.drawAlignedText(graphics2, "是", yesX, yesY + 24, 0);
                Graphics graphics3 = FontRenderer.instance.graphics;
                int noX = Platform.width / 2 + FontRenderer.measureString("是");
                int noY = Platform.height / 2;
                GraphicsUtil.drawAlignedText(graphics3, "否", noX, noY + 24, 0);
            } else if (GameState2.lastTick == 2 && s.grid[1][1] == 1) {
                ScreenRenderer.instance.drawPanel(s.slots[3], x, y, 156, 20, 0);
                TextLayout.instance.setColor(255, 255, 0);
                TextLayout.instance.drawWrappedPage(ScreenRenderer.instance.screenGraphics, tempStrings[s.grid[1][1]], tempStrings[s.grid[1][1]].length(), x, y + 6, 156, 18, 0, 1);
                int bodyY = y + 22;
                ScreenRenderer.instance.drawPanel(s.slots[3], x, bodyY, 156, 132, 1);
                // Uses the same frame scheme as the status tab, but from a record 224 bytes
                // further on; & 7 equals % 8 for non-negative ticks. The sprite moves 37 px per
                // row to mark the selected setting.
                Packet frame = Packet.parse(GameState.instance.gameDataBytes, ValueRecord.read(GameState.instance.gameDataBytes, RecordHeader.read(GameState.instance.gameDataBytes, 0).dataOffset + 224).value + 8 * (Scene.tickCount & 7));
                GameState.instance.drawSpriteLayers(GameState.instance.gameDataBytes, GameState.instance.bodyFrames, frame.id + GameState.instance.level, x + 40, bodyY + 47 + 37 * s.grid[2][1] - 4);
                TextLayout.instance.setColor(255, 255, 255);
                // s.message is overwritten with the label strings on each draw; the quest view
                // rebuilds it before using it.
                s.message = StringTable.instance.getString(23);
                TextLayout.instance.drawWrappedPage(ScreenRenderer.instance.screenGraphics, s.message, s.message.length(), x, bodyY + 18 - 11 + 25, 156, 0, 0, 1);
                ScreenRenderer.instance.drawFrameClipped(x + 20 - 1, bodyY + 34 - 1 - 10 + 25, 118, 8, ScreenRenderer.instance.toPaletteIndex(180, 180, 180), 0);
                // The gamma bar fills 116*(200-gamma)/200 px: gamma 0 is full, 200 is empty, and
                // 100 gives 58. The music bar below is full when musicEnabled is 1 and empty when
                // it is 0.
                ScreenRenderer.instance.drawFrameClipped(x + 20, bodyY + 34 - 10 + 25, 116 * (200 - Scene.gamma) / 200, 6, ScreenRenderer.instance.toPaletteIndex(180, 0, 0), 0);
                s.message = StringTable.instance.getString(24);
                TextLayout.instance.drawWrappedPage(ScreenRenderer.instance.screenGraphics, s.message, s.message.length(), x, bodyY + 54 - 10 + 25, 156, 0, 0, 1);
                ScreenRenderer.instance.drawFrameClipped(x + 20 - 1, bodyY + 70 - 1 - 10 + 25, 118, 8, ScreenRenderer.instance.toPaletteIndex(180, 180, 180), 0);
                ScreenRenderer.instance.drawFrameClipped(x + 20, bodyY + 70 - 10 + 25, 116 * GameCanvas.instance.musicEnabled, 6, ScreenRenderer.instance.toPaletteIndex(180, 0, 0), 0);
            } else if (GameState2.lastTick == 2 && s.grid[1][1] == 2) {
                ScreenRenderer.instance.drawPanel(s.slots[3], x, y, 156, 20, 0);
                TextLayout.instance.setColor(255, 255, 0);
                TextLayout.instance.drawWrappedPage(ScreenRenderer.instance.screenGraphics, tempStrings[s.grid[1][1]], tempStrings[s.grid[1][1]].length(), x, y + 6, 156, 18, 0, 1);
                int bodyY = y + 22;
                ScreenRenderer.instance.drawPanel(s.slots[3], x, bodyY, 156, 132, 1);
                bodyY += 8;
                TextLayout.instance.setColor(255, 255, 255);
                switch (s.offsetX) {
                    case 0: {
                        String[] tempStrings2 = new String[]{StringTable.instance.getString(25), StringTable.instance.getString(26)};
                        // Rows are spread evenly over 104 px with spacing 104 / (score + 1): 34
                        // for two rows, 52 for one.
                        s.extent = (104 - 0 * GameState2.score) / (GameState2.score + 1);
                        for (int n = 0; n < GameState2.score; n++) {
                            if (n == s.grid[2][1]) {
                                TextLayout.instance.setColor(255, 255, 0);
                            } else {
                                TextLayout.instance.setColor(255, 255, 255);
                            }
                            TextLayout.instance.drawWrappedPage(ScreenRenderer.instance.screenGraphics, tempStrings2[n], tempStrings2[n].length(), x, bodyY + (0 + s.extent) * n + s.extent, 156, 0, 0, 1);
                        }
                        break;
                    }
                    case 1:
                        s.extent = (104 - 0 * GameState2.score) / (GameState2.score + 1);
                        for (int n = 0; n < GameState2.score; n++) {
                            if (n == s.grid[3][1]) {
                                TextLayout.instance.setColor(255, 255, 0);
                            } else {
                                TextLayout.instance.setColor(255, 255, 255);
                            }
                            // Entry titles come from ids base + n, while update opens the text
                            // with id 3 + base + n.
                            String questString = GameState.getQuestString(s.offsetY + n, 4);
                            TextLayout.instance.drawWrappedPage(ScreenRenderer.instance.screenGraphics, questString, questString.length(), x, bodyY + (0 + s.extent) * n + s.extent, 156, 0, 0, 1);
                        }
                        break;
                    case 2:
                        if (s.grid[2][1] == 4 && s.grid[3][1] == 0) {
                            ScreenRenderer.instance.drawFrameClipped(x + 4, bodyY, 148, 106, ScreenRenderer.instance.toPaletteIndex(51, 153, 51), 0);
                        }
                        TextLayout.instance.drawWrappedPage(ScreenRenderer.instance.screenGraphics, s.message, s.message.length(), x + 4, bodyY + 4, 148, 104, s.codes[s.flag], 0);
                        break;
                    default:
                        break;
                }
                TextLayout.instance.setColor(255, 255, 255);
                if (s.offsetX == 2) {
                    // The page counter shows the one-based page over step, such as <2/5>, centred
                    // across the buffer width.
                    s.title = MenuScreen2.formatString("<%d/%d>", new Integer(s.flag + 1), new Integer(s.step), null, null, null);
                    TextLayout.instance.drawWrappedPage(ScreenRenderer.instance.screenGraphics, s.title, s.title.length(), 0, bodyY + 124 - 18, ScreenRenderer.instance.bufferWidth, 18, 0, 1);
                }
            } else {
                ScreenRenderer.instance.drawPanel(s.slots[3], x, y, 156, 154, 0);
                int buttonX = x + 41;
                int buttonY = y + 29;
                for (int n = 0; n < 4; n++) {
                    TextLayout.instance.setColorRgb(4605510);
                    // The highlight follows grid[lastTick][1], which at depth 1 is the item
                    // selection; at depth 0 no button is highlighted.
                    if (s.grid[GameState2.lastTick][1] == n && GameState2.lastTick > 0) {
                        TextLayout.instance.setColorRgb(15658734);
                        ScreenRenderer.instance.drawRectBorder(buttonX, buttonY + n * 20, 72, 16);
                    } else {
                        ScreenRenderer.instance.drawVerticalBar(buttonX, buttonY + n * 20, 72, 16, 0, 5);
                    }
                    // Labels are centred across the full screen width rather than within the
                    // button box.
                    TextLayout.instance.drawWrappedPage(ScreenRenderer.instance.screenGraphics, tempStrings[n], tempStrings[n].length(), 0, buttonY + n * 20 + 4, ScreenRenderer.instance.screenWidth, 0, 0, 1);
                }
                TextLayout.instance.setColorRgb(16777215);
            }
        }
    }
}
