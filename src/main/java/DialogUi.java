/**
 * Runs modal popups whose state lives in a PopupState. createPopup takes a frame from the pool,
 * and initPopup or initListPopup fill in the type, text, size and position and mark the popup
 * active. Each frame, drawPopup renders the popup and handleKey moves the selection or value;
 * confirming sets closeRequested and clears active. Callers then read the outcome through the
 * getters and hand the frame back with releasePopup. A number-input popup clamps against maxValue,
 * which initPopup never sets, so setMaxValue has to be called for it.
 */
public final class DialogUi {

    /** Shared instance. */
    static DialogUi instance = new DialogUi();

    /**
     * Creates an inactive popup with a frame taken from the pool.
     */
    static PopupState createPopup() {
        Game.instance.applyPreset(Game.instance.presets[2]);

        PopupState popup = new PopupState();
        // The pooled frame is held until releasePopup returns it, so each created popup should be
        // released once.
        popup.frame = PopupPool.create(19503);

        popup.text = null;
        popup.active = false;
        popup.showProgress = false;
        // Zero is also the result that a cancel key writes in handleKey.
        popup.result = 0;

        return popup;
    }

    /**
     * Draws the popup if it is active.
     */
    final void drawPopup(PopupState popup) {

        // Inactive popups draw nothing and leave the soft-key labels as they were.
        if (!popup.active) return;

        // Both soft-key labels are cleared first; only the list branch sets a label again.
        PopupController.setCommands(null, null);

        // List rows are 17 px apart: the highlight sits at y + 3 + 17 * selectedIndex (index 2
        // gives y + 37) and row k's text at y + 6 + 17 * k.
        if (popup.type == 5) {
            // ---- List popup ----
            Game.instance.drawFrame(popup.frame, popup.x, popup.y, popup.width, popup.height, 4);

            // Highlight behind selected item
            Game.instance.drawHighlight(popup.x + 2, popup.y + 3 + 17 * popup.selectedIndex,
                    popup.width - 4, 17);

            for (int k = 0; k < popup.itemCount; k++) {
                // Text ids are firstItemId + k exactly as initListPopup stored them, with no
                // offset added.
                String itemText = TextTable.getText(popup.firstItemId + k, 0);
                TextLayout.instance.drawTextPage(Game.instance.graphics, itemText,
                        itemText.length(), popup.x,
                        popup.y + 6 + k * 17, popup.width, 0x0F, 0, 1);
            }

            // Returning here keeps the message, counter and choice sections from drawing over the
            // list.
            PopupController.setCommands(StringTable.instance.get(2), null);
            return;
        }

        // contentY is already an absolute screen y, because initPopup added popup.y to it. The
        // local copy lets the counter push the choice row down for this draw only.
        int contentY = popup.contentY;

        // The frame is drawn 3 px taller than height, with frameStyle 4 after initPopup or 0 after
        // layoutPopup.
        Game.instance.drawFrame(popup.frame, popup.x, popup.y, popup.width,
                popup.height + 3, popup.frameStyle);


        String text = popup.text;
        text.length();
        // The text is inset 8 px on each side, a width of width - 16 that matches the width
        // initPopup laid it out at, and starts 10 px below the top.
        TextLayout.instance.drawPageLines(
                Game.instance.graphics,
                text,
                popup.x + 8,
                popup.y + 6 + 4,
                popup.width - 0x10,
                popup.height,
                0, 0);

        // Progress bar
        if (popup.showProgress) {
            // The timer drops by one per draw and stops at zero, so a type 4 popup (timer 30)
            // requests close on its 30th draw.
            if (popup.timer > 0) {
                popup.timer -= 1;
                if (popup.timer == 0) {
                    popup.closeRequested = true; // timer expired
                }
            }
            // Border and fill
            Game.instance.fillRect(popup.x + 12 - 1, contentY + 8 - 1, popup.width - 24 + 2, 8, Game.instance.palette[0x14], 0);
            Game.instance.fillRect(popup.x + 12, contentY + 8,
                    (popup.width - 24) * (popup.timer - popup.timer) / popup.timer, 6, Game.instance.accentColor, 0);
        }

        // Numeric counter
        if (popup.showValue) {
            // The value is drawn between angle brackets in a 64 px cell centred horizontally in
            // the popup.
            String valueText = MessageFormatter.format("<  %d  >",
                    new Integer(popup.value), null, null, null, null);
            TextLayout.instance.drawTextPage(Game.instance.graphics, valueText, valueText.length(),
                    popup.x + (popup.width - 64) / 2 + 1,
                    contentY + 6, 64, 0, 0, 1);
            // Shifting by 12 keeps a choice row drawn in the same call below the counter.
            contentY += 12;
        }

        // Choice row
        if (popup.showChoices) {

            // Highlight cells are 44 px wide but spaced 38 px apart, and the whole row of 38 *
            // itemCount - 4 px is centred. With width 180 and 2 items the row is 72 px, so the
            // cells start at x + 54 and x + 92.
            int cellWidth = 0x2C;

            // highlight the selected choice
            Game.instance.drawHighlight(popup.x + ((popup.width - (38 * popup.itemCount - 4)) / 2)
                    + 38 * popup.selectedIndex, contentY - 2, cellWidth, 17);
            for (int k = 0; k < popup.itemCount; k++) {

                String choiceText = TextTable.getText(popup.firstItemId + k, 0);

                TextLayout.instance.drawTextPage(Game.instance.graphics, choiceText, choiceText.length(),
                        popup.x + (popup.width - (38 * popup.itemCount - 4)) / 2 + 38 * k,
                        contentY + 2, cellWidth, 0, 0, 1);

            }

            return;
        }
    }

    /**
     * Returns the popup's frame to the pool.
     */
    static void releasePopup(PopupState popup) {

        // Only the frame is returned; the popup's other fields keep their values.
        PopupPool.release(popup.frame);
    }

    static void clearCloseRequest(PopupState popup, boolean requested) {

        popup.closeRequested = false;
    }

    static boolean isCloseRequested(PopupState popup) {

        return popup.closeRequested;
    }

    static int getSelectedIndex(PopupState popup) {

        return popup.selectedIndex;
    }

    static int getValue(PopupState popup) {

        return popup.value;
    }

    static void setMaxValue(PopupState popup, int maxValue) {

        popup.maxValue = maxValue;
    }

    static void deactivate(PopupState popup, boolean active) {

        popup.active = false;
    }

    static boolean isActive(PopupState popup) {

        return popup.active;
    }

    static void setResult(PopupState popup, int result) {

        popup.result = result;
    }

    static int getResult(PopupState popup) {

        return popup.result;
    }

    static void resetCounter(PopupState popup, int value) {

        popup.counter = 0;
    }

    static int getCounter(PopupState popup) {

        return popup.counter;
    }

    /**
     * Sets up a message popup and centers it on screen.
     *
     * Popup types:
     *   1 = single choice
     *   2 = choice row
     *   3 = number input
     *   4 = progress bar
     */
    static void initPopup(PopupState popup, int type, String text, int itemCount,
                          int firstItemId) {
        // Every flag is reset, so a PopupState can be reused for a new message without leftover
        // state.
        popup.text = text;
        popup.type = type;
        popup.selectedIndex = 0;
        popup.value = 1;
        popup.itemCount = itemCount;
        // Choice texts are looked up at firstItemId + 39 + k, unlike list popups, which use the id
        // as given.
        popup.firstItemId = firstItemId + 39;
        popup.closeRequested = false;
        popup.showValue = false;
        popup.showChoices = false;
        popup.active = true;
        popup.marked = false;
        popup.showProgress = false;
        popup.frameStyle = 4;
        popup.counter = 0;
        popup.width = 180;
        // Height is 20 px plus 13 per laid-out line at width 164; three lines give 59.
        popup.height = 20 + TextLayout.layoutLines(
                new String(popup.text),
                popup.width - 16,
                100,
                null) * 13;

        popup.contentY = popup.height - 6;
        System.out.println("upData.nPopupType==================" +
                popup.type);
        // Type 1 forces a single choice. Type 0 and unknown types add no extra row and keep their
        // base height.
        switch (popup.type) {
            case 1:
                popup.showChoices = true;
                popup.itemCount = 1;
                popup.height += 10;
                break;
            case 2:
                popup.showChoices = true;
                popup.height += 10;
                break;
            case 3:
                popup.showValue = true;
                popup.height += 12;
                break;
            case 4:
                popup.showProgress = true;
                popup.timer = 30;
                popup.height += 10;
        }
        // The popup is centred, so a 240 px wide screen gives x = 30.
        popup.x = (Game.instance.screenWidth - popup.width) / 2;
        popup.y = (Game.instance.screenHeight - popup.height) / 2;
        popup.contentY += popup.y;
    }

    /**
     * Moves the popup towards the top of the screen.
     */
    static void layoutPopup(PopupState popup,
                            int x, int y) {
        // Only y and the frame style change: y becomes a tenth of the free vertical space (screen
        // 320, height 79 gives 24), and x stays centred.
        popup.y = (Game.instance.screenHeight - popup.height) / 10;
        popup.frameStyle = 0;
    }

    /**
     * Handles a key press for the active popup. The number keys
     * 2, 4, 5, 6 and 8 act like the direction and fire keys.
     *
     * Key codes:
     *   -7 = right soft key (cancel)
     *   -5 = fire (confirm)
     *   -4 = right
     *   -3 = left
     *   -2 = down
     *   -1 = up
     */
    final boolean handleKey(PopupState popup,
                            int keyCode) {
        // Returns false when nothing is active or when confirming in types 2, 3 and 5 closes the
        // popup. Cancels, moves and ignored keys return true.
        if (!popup.active) return false;

        // Map number keys to direction and fire keys
        if (keyCode == 52) keyCode = -3; // 4 -> left
        if (keyCode == 54) keyCode = -4; // 6 -> right
        if (keyCode == 50) keyCode = -1; // 2 -> up
        if (keyCode == 56) keyCode = -2; // 8 -> down
        if (keyCode == 53) keyCode = -5; // 5 -> fire

        switch (popup.type) {
            case 0:
            case 1:
                if (keyCode == -5) {
                    popup.active = false;
                    // For types 0 and 1, confirm always deactivates the popup, but closeRequested
                    // is set only when counter is positive, and that is also the only false return
                    // for them.
                    if (popup.counter > 0) {
                        popup.closeRequested = true;
                        return false;
                    }
                }
                break;

            case 2:
                switch (keyCode) {
                    case -4:
                        // The selection wraps, so with 3 items index 2 goes to 0. itemCount must
                        // be positive or the modulo throws.
                        popup.selectedIndex = (popup.selectedIndex + 1) % popup.itemCount;
                        break;

                    case -3:
                        // itemCount is added before subtracting so that index 0 wraps to itemCount
                        // - 1 instead of going negative.
                        popup.selectedIndex = ((popup.selectedIndex + popup.itemCount) - 1) %
                                popup.itemCount;

                        break;

                    case -5:
                        popup.closeRequested = true;
                        popup.active = false;
                        return false;
                    case -7:
                        // Cancel leaves closeRequested false, which is how callers can tell it
                        // apart from a confirm.
                        popup.result = 0;
                        popup.active = false;
                        break;
                }
                break;
            case 3:
                switch (keyCode) {
                    case -4:
                        popup.value++;
                        // Right adds 1 and is capped at maxValue.
                        if (popup.value > popup.maxValue)
                            popup.value = popup.maxValue;
                        break;
                    case -3:
                        popup.value--;
                        if (popup.value <= 0)
                            popup.value = 1;
                        break;
                    case -2:
                        // Down subtracts 10 with a floor of 1, so a value of 5 becomes 1.
                        popup.value -= 10;
                        if (popup.value <= 0)
                            popup.value = 1;
                        break;
                    case -1:
                        // Up adds 10 and is capped at maxValue: 95 with a maximum of 100 gives
                        // 100.
                        popup.value += 10;
                        if (popup.value > popup.maxValue) {
                            popup.value = popup.maxValue;
                        }
                        break;
                    case -5:
                        popup.closeRequested = true;
                        popup.active = false;
                        return false;


                    case -7:
                        popup.result = 0;
                        popup.active = false;
                        break;
                }
                break;
            case 5:
                switch (keyCode) {

                    case -7:
                        popup.result = 0;
                        popup.active = false;
                        break;

                    case -5:
                        popup.closeRequested = true;
                        popup.active = false;
                        return false;
                    case -1:
                        // Unlike the choice row, list selection stops at either end instead of
                        // wrapping.
                        if (popup.selectedIndex > 0)
                            popup.selectedIndex--;
                        break;
                    case -2:
                        if (popup.selectedIndex < popup.itemCount - 1)
                            popup.selectedIndex++;
                        break;
                }
                break;
            // Type 4 (progress) and unknown types ignore every key but still return true.
            default:
                break;
        }
        return true;
    }

    /**
     * Sets up a list popup with the given number of items.
     */
    static void initListPopup(PopupState popup, int itemCount,
                              int firstItemId, int x, int y) {
        // Text, progress, counter, result and frameStyle are not reset here; the list branch of
        // drawPopup does not read them.
        popup.type = 5;
        popup.selectedIndex = 0;
        popup.itemCount = itemCount;
        popup.firstItemId = firstItemId;
        popup.closeRequested = false;
        popup.showValue = false;
        popup.showChoices = false;
        popup.active = true;
        popup.width = 80;
        // Each item takes 15 px plus a 2 px gap between items, which matches the 17 px row pitch
        // used in drawPopup. Four items give 74.
        popup.height = 8 + itemCount * 15 + 2 * (itemCount - 1);
        popup.x = x;
        popup.y = y;
        // The y argument is replaced with a centred position lowered by 10 px: screen height 320
        // and height 74 give 127.
        popup.y = (Game.instance.screenHeight - popup.height - 12) / 2 +
                10;
    }



}
