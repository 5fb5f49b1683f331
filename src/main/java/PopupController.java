/*
 * Runs modal popups whose state lives in NpcEntity objects. createPopup builds a hidden popup,
 * open sets its text, type, size and centred position, draw renders it each frame, and handleKey
 * and hitTest change its selection, value, visibility and closed flag from input. Callers read the
 * outcome through isClosed, getSelected and getCounter, and clearClosed resets the flag for the
 * next round. The type passed to open decides what draw shows and how keys act: a single confirm
 * button, a choice among options, a numeric value, a timed auto-close, or a vertical list.
 */
import javax.microedition.lcdui.Graphics;

public final class PopupController {
    static PopupController instance = new PopupController();
    /**
     * Result of the last hitTest call: -5 when a touch confirms the current choice, otherwise 0.
     */
    private int hitCode;

    /**
     * Loads asset entry 2 before reading the background image. The popup is returned hidden with
     * no text, so draw skips it until open is called.
     */
    static NpcEntity createPopup() {
        Game.instance.loadAsset(Game.instance.assets[2]);
        NpcEntity popup = new NpcEntity();
        popup.background = ImageLoader.loadImage(0x4c2f);
        popup.text = null;
        popup.visible = false;
        popup.autoClose = false;
        return popup;
    }

    /**
     * Draws nothing while hidden. Type 5 takes its own list path. Other types draw the frame and
     * paged text, advance the auto-close timer once per call, then draw the value or option row
     * starting at contentY.
     */
    final void draw(NpcEntity popup) {
        if (!popup.visible) {
            return;
        }
        ImageUtil.setLabels(null, null);
        // Type 5 is a list with a movable selection bar
        if (popup.type == 5) {
            Game.instance.drawFrame(popup.background, popup.x, popup.y, popup.width, popup.height, 4);
            // Rows are 17 pixels apart, so selected 2 puts the top of the bar at y + 3 + 34.
            Game.instance.fillSelection(popup.x + 2, popup.y + 3 + 17 * popup.selected, popup.width - 4, 17);
            for (int i = 0; i < popup.optionCount; i++) {
                String s = GameState.getLabel(6, 0);
                TextPager.shared.drawText(Game.instance.graphics, s, s.length(), popup.x + 2, popup.y + 7 + i * 17, popup.width, 15, 0, 1);
            }
            ImageUtil.setLabels(StringTable.INSTANCE.getString(8), null);
            return;
        }
        // contentY is already in screen coordinates, because open added popup.y to it.
        int textY = popup.contentY;
        Game.instance.drawFrame(popup.background, popup.x, popup.y, popup.width, popup.height, popup.frameStyle);
        TextPager pager = TextPager.shared;
        Graphics graphics = Game.instance.graphics;
        String text = popup.text;
        popup.text.length();
        pager.drawPage(graphics, text, popup.x + 8, popup.y + 6 + 4, popup.width - 16, popup.height, 0, 0);
        // The timer drops by one per draw call, so a type 4 popup counts 30 drawn frames. It sets
        // closed on the tick that reaches zero, and visible stays true.
        if (popup.autoClose && popup.timer > 0) {
            popup.timer--;
            if (popup.timer == 0) {
                popup.closed = true;
            }
        }
        if (popup.showValue) {
            String s = Formatter.format("<  %d  >", new Integer(popup.value), null, null, null, null);
            TextPager.shared.drawText(Game.instance.graphics, s, s.length(), popup.x + (popup.width - 64) / 2 + 1, textY + 6, 64, 0, 0, 1);
            // Moves the option row down below the value line.
            textY += 12;
        }
        if (popup.showOptions) {
            // Options are 38 pixels apart, and a row 38 * n - 4 wide is centred in the popup. With
            // width 180 and two options it starts at x + 54, and the 44-wide bar for selected 1
            // starts at x + 92.
            Game.instance.fillSelection(popup.x + (popup.width - (38 * popup.optionCount - 4)) / 2 + 38 * popup.selected, textY - 4, 44, 16);
            if (popup.optionCount == 1) {
                String s = GameState.getLabel(6, 0);
                TextPager.shared.drawText(Game.instance.graphics, s, s.length(), popup.x + (popup.width - (38 * popup.optionCount - 4)) / 2, textY, 44, 0, 0, 1);
                return;
            }
            for (int i = 0; i < popup.optionCount; i++) {
                // Option i uses label i + 4, so two options show labels 4 and 5.
                String s = GameState.getLabel(i + 4, 0);
                TextPager.shared.drawText(Game.instance.graphics, s, s.length(), popup.x + (popup.width - (38 * popup.optionCount - 4)) / 2 + i * 38, textY, 44, 0, 0, 1);
            }
            return;
        }
    }

    /**
     * Resets closed so the next close can be detected.
     */
    static void clearClosed(NpcEntity popup, boolean unused) {
        popup.closed = false;
    }

    static boolean isClosed(NpcEntity popup) {
        return popup.closed;
    }

    static int getSelected(NpcEntity popup) {
        return popup.selected;
    }

    static void hide(NpcEntity popup, boolean unused) {
        popup.visible = false;
    }

    static boolean isVisible(NpcEntity popup) {
        return popup.visible;
    }

    static void resetCounter(NpcEntity popup, int unused) {
        popup.counter = 0;
    }

    static int getCounter(NpcEntity popup) {
        return popup.counter;
    }

    /**
     * Resets every state field and sizes the popup to its wrapped text. The height is 20 plus 15
     * per line, so three lines give 65. contentY starts 6 above that bottom, which puts the value
     * or option row just under the text once the type's extra height is added.
     */
    static void open(NpcEntity popup, int type, String text, int count, int extra) {
        popup.text = text;
        popup.type = type;
        popup.selected = 0;
        popup.value = 1;
        popup.optionCount = count;
        popup.closed = false;
        popup.showValue = false;
        popup.showOptions = false;
        popup.visible = true;
        popup.locked = false;
        popup.autoClose = false;
        popup.frameStyle = 4;
        popup.counter = 0;
        popup.width = 180;
        popup.height = 20 + TextPager.layoutLines(new String(popup.text), popup.width - 16, 100, null) * 15;
        popup.contentY = popup.height - 6;
        System.out.println(new StringBuffer("upData.nPopupType==================").append(popup.type).toString());
        // Type 1 forces a single option whatever count was passed. Types 0 and 5 get no extras.
        switch (popup.type) {
        case 1:
            popup.showOptions = true;
            popup.optionCount = 1;
            popup.height += 10;
            break;

        case 2:
            popup.showOptions = true;
            popup.height += 10;
            break;

        case 3:
            popup.showValue = true;
            popup.height += 12;
            break;

        case 4:
            popup.autoClose = true;
            popup.timer = 30;
            popup.height += 10;
            break;

        default:
            break;
        }
        // Centres the popup; with width 180, a 240-pixel-wide screen gives x = 30.
        popup.x = (Game.instance.screenWidth - popup.width) / 2;
        popup.y = (Game.instance.screenHeight - popup.height) / 2;
        // Turns contentY into screen coordinates now that y is known.
        popup.contentY += popup.y;
    }

    /**
     * Places the popup at one tenth of the free vertical space instead of centring it, and
     * switches to frame style 0.
     */
    static void layout(NpcEntity popup, int x, int y) {
        popup.y = (Game.instance.screenHeight - popup.height) / 10;
        popup.frameStyle = 0;
    }

    /**
     * Returns false when the popup is hidden or when a confirm sets closed. Returns true in every
     * other case, even when the popup was only hidden.
     */
    final boolean handleKey(NpcEntity popup, int key) {
        int code = key;
        if (!popup.visible) {
            return false;
        }
        // Map numeric keypad keys to directional codes
        switch (key) {
        default:
            break;

        case 50: // '2'
            code = -1;
            break;

        case 56: // '8'
            code = -2;
            break;

        case 52: // '4'
            code = -3;
            break;

        case 54: // '6'
            code = -4;
            break;

        case 53: // '5'
            code = -5;
            break;
        }
        switch (popup.type) {
        case 0:
        case 1:
            // For types 0 and 1, confirm always hides the popup. It marks closed and returns false
            // only when counter is above zero.
            if (code == -5) {
                popup.visible = false;
                if (popup.counter > 0) {
                    popup.closed = true;
                    return false;
                }
            }
            break;

        case 2:
            switch (code) {
            case -7:
                popup.visible = false;
                break;

            case -5:
                popup.closed = true;
                popup.visible = false;
                return false;

            case -4:
                // Wraps around: with two options, selected 1 moves to 0.
                popup.selected = (popup.selected + 1) % popup.optionCount;
                break;

            case -3:
                // Adding optionCount keeps the left operand non-negative. With two options,
                // selected 0 becomes (0 + 1) % 2 = 1.
                popup.selected = (popup.selected + popup.optionCount - 1) % popup.optionCount;
                break;

            default:
                break;
            }
            break;

        case 3:
            switch (code) {
            case -7:
                popup.visible = false;
                break;

            case -5:
                popup.closed = true;
                popup.visible = false;
                return false;

            case -4:
                popup.value++;
                if (popup.value > 0) {
                    popup.value = 0;
                }
                break;

            case -3:
                popup.value--;
                if (popup.value <= 0) {
                    popup.value = 1;
                }
                break;

            case -2:
                popup.value -= 10;
                if (popup.value <= 0) {
                    popup.value = 1;
                }
                break;

            case -1:
                popup.value += 10;
                if (popup.value > 0) {
                    popup.value = 0;
                }
                break;

            default:
                break;
            }
            break;

        // Types 4 and unknown types ignore keys; type 4 closes only through the timer in draw.
        case 4:
        default:
            break;

        case 5:
            switch (code) {
            case -7:
                popup.visible = false;
                break;

            case -5:
                popup.closed = true;
                popup.visible = false;
                return false;

            case -2:
                // The list selection stops at both ends instead of wrapping.
                if (popup.selected < popup.optionCount - 1) {
                    popup.selected++;
                }
                break;

            case -1:
                if (popup.selected > 0) {
                    popup.selected--;
                }
                break;

            default:
                break;
            }
            break;
        }
        return true;
    }

    /**
     * Uses fixed screen rectangles that do not depend on popup.x or popup.y. For type 2, touching
     * an unselected button selects it, and touching the selected one returns -5, the same code as
     * key 5. Every other case returns 0.
     */
    final int hitTest(NpcEntity popup, int x, int y) {
        hitCode = 0;
        switch (popup.type) {
        case 2:
            // The left button covers 82 < x < 121 and the right button 121 < x < 167, both with
            // 168 < y < 186. A touch at exactly x = 121 hits neither.
            if (x > 82 && x < 121 && y > 168 && y < 186) {
                if (popup.selected != 0) {
                    popup.selected = 0;
                } else {
                    hitCode = -5;
                }
            } else if (x > 121 && x < 167 && y > 168 && y < 186) {
                if (popup.selected == 1) {
                    hitCode = -5;
                } else {
                    popup.selected = 1;
                }
            }
            break;

        case 1:
            // Type 1 has one button area, and any touch inside it confirms.
            if (x > 100 && x < 148 && y > 160 && y < 180) {
                hitCode = -5;
            }
            break;
        }
        return hitCode;
    }
}
