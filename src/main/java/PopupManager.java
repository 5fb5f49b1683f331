/*
 * Runs modal popups whose whole state lives in a SaveSlot. create builds a slot with its panel
 * image, and open or openList then sets the type, text, size and position and marks the slot
 * active. While the slot is active, draw renders it and handleKey applies input to it. Callers
 * read the outcome through isDone, getSelectedIndex, getValue and getResult. Type 1 shows one
 * choice in a row, type 2 a row of several choices, type 3 a number to adjust, type 4 a
 * self-finishing progress bar and type 5 a vertical list.
 */
import javax.microedition.lcdui.Graphics;

public final class PopupManager {
    static PopupManager instance = new PopupManager();

    static SaveSlot create() {
        // Palette 2 is selected before the panel image is created.
        SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[2]);
        SaveSlot slot = new SaveSlot();
        slot.image = ImageLoader.createFrame(19503);
        slot.text = null;
        slot.active = false;
        slot.showProgress = false;
        slot.result = 0;
        return slot;
    }

    // 绘制弹窗
    final void draw(SaveSlot slot) {
        SaveSlot slot1 = slot;
        if (!slot.active)
            return;
        GfxUtil.setNameArrays(null, null);
        // Lists use their own layout, with rows 17 pixels apart and the outline on the selected
        // row; before returning, they set the name arrays from GameText text 2.
        if (slot1.type == 5) {
            SaveSlot slot2 = slot;
            SkinRenderer.instance.drawPanelFrame(slot2.image, slot2.x, slot2.y, slot2.width, slot2.height, 4);
            SkinRenderer.instance.drawOutline(slot2.x + 2, slot2.y + 3 + 17 * slot2.selected, slot2.width - 4, 17);

            for (int i = 0; i < slot2.itemCount; i++) {
                String s = GameEngine.getLocalizedString(slot2.firstItem + i, 0);
                TextPager.instance.drawPagedText(SkinRenderer.instance.screen, s, s.length(), slot2.x, slot2.y + 6 + i * 17, slot2.width, 15, 0, 1);
            }

            GfxUtil.setNameArrays(GameText.instance.getText(2), null);
            return;
        }
        // open set titleY to y plus the base text height minus 6, so textY places the controls
        // below the message text.
        int textY = slot1.titleY;

        SkinRenderer.instance.drawPanelFrame(slot1.image, slot1.x, slot1.y, slot1.width, slot1.height + 3, slot1.timer);

        TextPager pager = TextPager.instance;
        Graphics graphics = SkinRenderer.instance.screen;
        String text = slot1.text;
        slot1.text.length();
        pager.drawPagedText(graphics, text, slot1.x + 8, slot1.y + 6 + 4, slot1.width - 16, slot1.height, 0, 0);

        if (slot1.showProgress) {
            // countdown drops by one on each draw call, so the bar fills over 30 draws after open,
            // and done is set on the draw that reaches 0.
            if (slot1.countdown > 0) {
                slot1.countdown--;
                if (slot1.countdown == 0) {
                    slot1.done = true;
                }
            }

            // The track is one pixel wider on each side than the fill; a width of 180 gives a
            // 156-pixel fill that is half full, at 78, when countdown is 15.
            SkinRenderer.instance.fillClippedRect(slot1.x + 12 - 1, textY + 8 - 1, slot1.width - 24 + 2, 8, SkinRenderer.instance.colors[20], 0);
            // 进度条按倒计时（初始为30）填充
            SkinRenderer.instance.fillClippedRect(slot1.x + 12, textY + 8, (slot1.width - 24) * (30 - slot1.countdown) / 30, 6, SkinRenderer.instance.maskRedIndex, 0);
        }

        if (slot1.showValue) {
            String s = DrawUtil.format("<  %d  >", new Integer(slot1.value), null, null, null, null);
            // The value sits in a 64-pixel field centred in the popup, and textY then moves down
            // 12 so the choice row lands beneath it.
            TextPager.instance.drawPagedText(SkinRenderer.instance.screen, s, s.length(), slot1.x + (slot1.width - 64) / 2 + 1, textY + 6, 64, 0, 0, 1);
            textY += 12;
        }

        if (slot1.showItems) {
            // Choices sit in 38-pixel steps whose total width, 38 times count minus 4, is centred;
            // with a count of 2 and a width of 180 they start 54 pixels in, and selecting item 1
            // puts the 44-pixel outline at 92.
            SkinRenderer.instance.drawOutline(slot1.x + (slot1.width - (38 * slot1.itemCount - 4)) / 2 + 38 * slot1.selected, textY - 2, 44, 17);

            for (int i = 0; i < slot1.itemCount; i++) {
                String s = GameEngine.getLocalizedString(slot1.firstItem + i, 0);
                TextPager.instance.drawPagedText(SkinRenderer.instance.screen, s, s.length(), slot1.x + (slot1.width - (38 * slot1.itemCount - 4)) / 2 + i * 38, textY + 2, 44, 0, 0, 1);
            }
        }
    }

    // 释放弹窗图片
    static void release(SaveSlot slot) {
        ImageLoader.clearImage(slot.image);
    }

    // 清除完成标志
    static void clearDone(SaveSlot slot, boolean v) {
        slot.done = false;
    }

    // 弹窗是否完成
    static boolean isDone(SaveSlot slot) {
        return slot.done;
    }

    // 获取当前选中项
    static int getSelectedIndex(SaveSlot slot) {
        return slot.selected;
    }

    // 获取当前数值
    static int getValue(SaveSlot slot) {
        return slot.value;
    }

    // 设置最大值
    static void setMaxValue(SaveSlot slot, int max) {
        slot.maxValue = max;
    }

    // 关闭弹窗
    static void deactivate(SaveSlot slot, boolean v) {
        slot.active = false;
    }

    // 弹窗是否激活
    static boolean isActive(SaveSlot slot) {
        return slot.active;
    }

    // 设置返回结果
    static void setResult(SaveSlot slot, int result) {
        slot.result = result;
    }

    // 获取返回结果
    static int getResult(SaveSlot slot) {
        return slot.result;
    }

    // 重置计数
    static void resetCounter(SaveSlot slot, int v) {
        slot.counter = 0;
    }

    // 获取计数
    static int getCounter(SaveSlot slot) {
        return slot.counter;
    }

    // 打开弹窗
    static void open(SaveSlot slot, int type, String text, int count, int firstItem) {
        SaveSlot slot1 = slot;
        slot.text = text;
        slot1.type = type;
        slot1.selected = 0;
        slot1.value = 1;
        slot1.itemCount = count;
        // Item ids are stored 39 past firstItem here, while openList stores firstItem unchanged.
        slot1.firstItem = firstItem + 39;
        slot1.done = false;
        slot1.showValue = false;
        slot1.showItems = false;
        slot1.active = true;
        slot1.flagV = false;
        slot1.showProgress = false;
        slot1.timer = 4;

        slot1.counter = 0;
        slot1.width = 180;
        // Height is 20 plus 13 for each wrapped line at width minus 16, so two lines give 46;
        // titleY is taken before the type extras below are added.
        slot1.height = 20 + TextPager.splitLines(new String(slot1.text), slot1.width - 16, 100, null) * 13;
        slot1.titleY = slot1.height - 6;
        System.out.println("upData.nPopupType==================" + slot1.type);
        switch (slot1.type) {
            case 1:
                slot1.showItems = true;
                // Type 1 forces a single choice whatever count was given.
                slot1.itemCount = 1;
                slot1.height += 10;
                break;
            case 2:
                slot1.showItems = true;
                slot1.height += 10;
                break;
            case 3:
                slot1.showValue = true;
                slot1.height += 12;
                break;
            case 4:
                slot1.showProgress = true;
                // handleKey has no case for type 4, so only draw can finish this popup.
                slot1.countdown = 30;
                slot1.height += 10;
                break;
        }

        // The popup is centred in bufWidth and the screen height, and titleY is then shifted into
        // screen coordinates.
        slot1.x = (SkinRenderer.instance.bufWidth - slot1.width) / 2;
        slot1.y = (SkinRenderer.instance.height - slot1.height) / 2;
        slot1.titleY += slot1.y;
    }

    // 向上弹出
    static void layoutPosition(SaveSlot slot, int jy, int v) {
        // Moves the popup to one tenth of the free vertical space, so a screen of 320 and a popup
        // of 60 give a y of 26; the panel frame is then drawn with a timer of 0.
        slot.y = (SkinRenderer.instance.height - slot.height) / 10;
        slot.timer = 0;
    }

    // 处理输入
    final boolean handleKey(SaveSlot slot, int key) {
        SaveSlot slot1 = slot;
        int action = key;
        if (!slot1.active)
            return false;

        // Keypad digits 2, 6, 8, 4 and 5 (character codes 50 to 56) are folded into -1, -4, -2, -3
        // and -5, so both key sets share the cases below; any other key passes through unchanged.
        switch (key) {
            case 50:
                action = -1;
                break;
            case 54:
                action = -4;
                break;
            case 56:
                action = -2;
                break;
            case 52:
                action = -3;
                break;
            case 53:
                action = -5;
                break;
        }

        switch (slot1.type) {
            case 0:
            case 1: /* Message */
                // Confirm closes a message; done is set and false returned only when counter is
                // above zero, and open and resetCounter both set counter to 0.
                if (action == -5) {
                    int v = 0;
                    SaveSlot slot2 = slot;
                    slot.active = false;
                    if (slot1.counter > 0) {
                        slot1.done = true;
                        return false;
                    }
                }
                break;

            case 2: /* Select */
                switch (action) {
                    // In choice, value and list popups, -5 sets done, closes the popup and returns
                    // false, while -7 sets result 0 and closes it but returns true.
                    case -5:
                        slot1.done = true;
                        {
                            int v = 0;
                            SaveSlot slot2 = slot;
                            slot.active = false;
                        }
                        return false;

                    case -7:
                        slot1.result = 0;
                        {
                            int v = 0;
                            SaveSlot slot2 = slot;
                            slot.active = false;
                        }
                        break;

                    case -4:
                        // Choices wrap both ways: with 3 items, -3 from 0 gives (0 + 3 - 1) % 3 =
                        // 2.
                        slot1.selected = (slot1.selected + 1) % slot1.itemCount;
                        break;

                    case -3:
                        slot1.selected = (slot1.selected + slot1.itemCount - 1) % slot1.itemCount;
                        break;
                }
                break;

            case 3: /* Value */
                // The value stays between 1 and the maxValue given to setMaxValue, moving by 1 on
                // -3/-4 and by 10 on -2/-1; 5 with a max of 8 becomes 15 on -1 and is clamped to
                // 8.
                switch (action) {
                    case -3:
                        slot1.value--;
                        if (slot1.value <= 0)
                            slot1.value = 1;
                        break;

                    case -4:
                        slot1.value++;
                        if (slot1.value > slot1.maxValue)
                            slot1.value = slot1.maxValue;
                        break;

                    case -7:
                        slot1.result = 0;
                        {
                            int v = 0;
                            SaveSlot slot2 = slot;
                            slot.active = false;
                        }
                        break;

                    case -5:
                        slot1.done = true;
                        {
                            int v = 0;
                            SaveSlot slot2 = slot;
                            slot.active = false;
                        }
                        return false;

                    case -2:
                        slot1.value -= 10;
                        if (slot1.value <= 0)
                            slot1.value = 1;
                        break;

                    case -1:
                        slot1.value += 10;
                        if (slot1.value > slot1.maxValue)
                            slot1.value = slot1.maxValue;
                        break;
                }
                break;

            case 5: /* List */
                switch (action) {
                    case -5:
                        slot1.done = true;
                        {
                            int v = 0;
                            SaveSlot slot2 = slot;
                            slot.active = false;
                        }
                        return false;

                    case -7:
                        slot1.result = 0;
                        {
                            int v = 0;
                            SaveSlot slot2 = slot;
                            slot.active = false;
                        }
                        break;

                    case -1:
                        // The list selection stops at either end instead of wrapping.
                        if (slot1.selected > 0)
                            slot1.selected--;
                        break;

                    case -2:
                        if (slot1.selected < slot1.itemCount - 1)
                            slot1.selected++;
                        break;
                }
                break;
        }
        // true is returned after every key except the confirms that set done, so a cancel and a
        // message closed with counter 0 also return true.
        return true;
    }

    // 打开列表
    static void openList(SaveSlot slot, int count, int firstItem, int x, int y) {
        slot.type = 5;
        slot.selected = 0;
        slot.itemCount = count;
        slot.firstItem = firstItem;
        slot.done = false;
        slot.showValue = false;
        slot.showItems = false;
        slot.active = true;
        // Rows are 15 pixels high with 2-pixel gaps plus 8 pixels of padding, so 3 items give 57.
        slot.height = 8 + count * 15 + 2 * (count - 1);
        slot.width = 80;
        slot.x = x;
        slot.y = y;
        // The final y centres the list in the screen height less 12 and then adds 10, so 320 and
        // 57 give 135.
        slot.y = (SkinRenderer.instance.height - slot.height - 12) / 2 + 10;
    }
}
