public final class StateUnitState extends GameMode {
    private static final int MENU_MAP = 0;
    private static final int MENU_ITEMS = 1;
    private static final int MENU_NPCS = 2;
    private static final int MENU_SKILL = 3;
    private static final int MENU_QUEST = 4;
    private static final int MENU_SETTINGS = 5;

    private int confirmIndex = 0;

    public StateUnitState(Object owner) {
        super(owner);
        String[] soundLabels = new String[]{"音效：背景音", "音效：效果音"};
    }

    final boolean tryEnter() {
        String title = "";
        String author = "";
        String version = "";
        short[] pageTable = new short[24];
        SaveSlot handler = PopupManager.create();
        String note = "";

        ArchiveData data = (ArchiveData) this.data;
        data.normalColor = SkinRenderer.packRgb(100, 100, 100);
        data.selectedColor = SkinRenderer.packRgb(255, 255, 255);
        data.altCounters = data.normalColor;
        data.altFlags = SkinRenderer.packRgb(53, 97, 205);
        ArchiveData.archiveDifficulty = 0;
        ArchiveData.archiveCount = 0;
        ArchiveData.archiveMode = 0;
        ArchiveData.archiveSlot = 0;
        ArchiveData.archiveFlags = 4;
        ArchiveData.archiveTimer = 4;

        for (int row = 0; row < ArchiveData.archiveTable.length; ++row) {
            for (int col = 0; col < ArchiveData.archiveTable[row].length; ++col) {
                ArchiveData.archiveTable[row][col] = 0;
            }
        }

        data.altActorTypes = GameEngine.instance.enemyRecords;
        data.archiveIndex = 0;
        data.archiveBonuses[0] = 0;
        data.archiveBonuses[1] = 0;
        data.archiveTitle = title;
        data.archiveAuthor = author;
        data.archiveVersion = version;
        data.archiveFlagTable = pageTable;
        data.archiveXp = 0;
        data.archiveLevel = 0;
        data.archiveHandler = handler;
        data.archiveNote = note;
        data.archiveLocked = false;
        data.archiveReady = false;
        SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[2]);
        data.altMapData = MapRenderer.loadBytes(27500);
        data.altMapLayers = MapRenderer.loadTileArray(data.altMapData);

        for (int i = 0; i < 4; ++i) {
            data.altUiSprites[i] = ImageLoader.createFrame(i + 19500);
        }

        SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[8]);

        for (int i = 0; i < 10; ++i) {
            data.altEffectSprites[i] = ImageLoader.createFrame(i + 19600);
        }

        for (int i = 0; i < 27; ++i) {
            data.altNpcSprites[i] = ImageLoader.createFrame(i + 19610);
        }

        for (int i = 0; i < 13; ++i) {
            data.altItemSprites[i] = ImageLoader.createFrame(i + 19640);
        }

        if (GameEngine.instance.mapData != null) {
            GameEngine.instance.applyQuestRecords(GameEngine.instance.mapData);
        } else {
            GameEngine.instance.refreshQuestStates();
        }

        return true;
    }

    final void onPress(int key) {
        ArchiveData data;
        if (!(data = (ArchiveData) this.data).archiveLocked) {
            data.archiveLocked = true;
            data.archiveDirty = key;
        }
    }

    final void onRelease(int key) {
        ArchiveData data;
        if (!(data = (ArchiveData) this.data).archiveReady) {
            data.archiveReady = true;
            data.archiveDirty = key;
        }
    }

    final void onProcess() {
        ArchiveData data = (ArchiveData) this.data;
        System.out.println("Status_onProcess()");
        if (data.archiveLocked) {
            data.archiveLocked = false;
            if (PopupManager.instance.handleKey(data.archiveHandler, data.archiveDirty) || !this.handleCommand(data.archiveDirty)) {
                return;
            }
        }

        ArchiveData current;
        if ((current = (ArchiveData) this.data).archiveReady) {
            current.archiveReady = false;
        }
    }

    final void onRender() {
        ArchiveData data = (ArchiveData) this.data;
        int StartPanelX_Head = (SkinRenderer.instance.width - 170) / 2;
        int StartPanelY_Head = (SkinRenderer.instance.height - 186) / 2;
        GameMode.previousState.onRender();
        int tabIndex = ArchiveData.archiveMode;
        GfxUtil.setNameArrays(GameText.instance.getText(2), null);
        int innerX = StartPanelX_Head + 2;
        int tabY = StartPanelY_Head + 2;
        int bodyY = StartPanelY_Head + 20;
        ImageEntry tabImg = data.altUiSprites[0];
        SkinRenderer.instance.fillClippedRect(innerX, bodyY, 166, 164, data.altFlags, 4);
        // selected tab background
        SkinRenderer.instance.fillClippedRect(innerX + tabIndex * 28, tabY, 26, 18, data.altFlags, 4);
        SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.drawTarget, 169, 0, 30, 20, tabImg.image, StartPanelX_Head + tabIndex * 28, StartPanelY_Head, 0);
        // remaining tab strip
        SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.drawTarget, 0, 0, tabIndex * 28, 15, tabImg.image, StartPanelX_Head, StartPanelY_Head + 5, 0);
        SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.drawTarget, 1 + 28 * (tabIndex + 1), 0, 28 * (5 - tabIndex), 15, tabImg.image, innerX + 28 * (tabIndex + 1), StartPanelY_Head + 5, 0);

        SkinRenderer.instance.setColor(255, 255, 255);
        SkinRenderer.instance.drawHLine(SkinRenderer.instance.screen, innerX, StartPanelY_Head + 186 - 2, 166);
        SkinRenderer.instance.drawVLine(SkinRenderer.instance.screen, innerX - 1, bodyY - 1, 166);
        SkinRenderer.instance.drawVLine(SkinRenderer.instance.screen, innerX + 166, bodyY - 1, 166);

        SkinRenderer.instance.setColor(0, 0, 0);
        SkinRenderer.instance.drawHLine(SkinRenderer.instance.screen, innerX - 1, StartPanelY_Head + 186 - 1, 168);
        SkinRenderer.instance.drawVLine(SkinRenderer.instance.screen, innerX - 2, bodyY - 2, 168);
        SkinRenderer.instance.drawVLine(SkinRenderer.instance.screen, innerX + 166 + 1, bodyY - 2, 168);

        int StartPanelY = bodyY + 5;
        int StartPanelX = innerX + 5;
        TextPager.instance.bgColor = 4;
        if (tabIndex == MENU_MAP) {
            SkinRenderer.instance.drawPanelFrame(data.altUiSprites[3], StartPanelX, StartPanelY, 156, 132, 3);
            Packet frame = Packet.parse(GameEngine.instance.animData, FileEntry.parse(GameEngine.instance.animData, RecordHeader.parse(GameEngine.instance.animData, 0).right).size + (GameMode.tickCount % 8 << 3));
            GameEngine.instance.drawSprites(GameEngine.instance.animData, GameEngine.instance.animFrames, frame.id + GameEngine.instance.coinCount, StartPanelX + 26, StartPanelY + 44);
            // gauge labels
            SkinRenderer.instance.drawTarget.setClip(StartPanelX + 38, StartPanelY + 11 - 2, 24, 11);
            SkinRenderer.instance.drawTarget.drawImage(data.altMapLayers[2].image, StartPanelX + 38, StartPanelY + 11 - 2, 0);
            SkinRenderer.instance.drawTarget.setClip(0, 0, 240, 320);
            SkinRenderer.instance.drawTarget.setClip(StartPanelX + 38, StartPanelY + 22, 24, 11);
            SkinRenderer.instance.drawTarget.drawImage(data.altMapLayers[2].image, StartPanelX + 38 - 24, StartPanelY + 22, 0);
            SkinRenderer.instance.drawTarget.setClip(0, 0, 240, 320);
            SkinRenderer.instance.drawTarget.setClip(StartPanelX + 38, StartPanelY + 33 + 3, 24, 11);
            SkinRenderer.instance.drawTarget.drawImage(data.altMapLayers[2].image, StartPanelX + 38 - 48, StartPanelY + 33 + 3, 0);
            SkinRenderer.instance.drawTarget.setClip(0, 0, 240, 320);
            // HP, MP, experience
            int gauge_sum_width = StartPanelX + 64;
            int gauge_sum_height = StartPanelY + 11;
            drawGauge(data.altUiSprites[2], gauge_sum_width, gauge_sum_height, 83, 7, SkinRenderer.packRgb(255, 0, 0), SkinRenderer.packRgb(117, 11, 19), GameEngine.instance.statCurrent[17], GameEngine.instance.statCurrent[13]);
            gauge_sum_height += 14;
            drawGauge(data.altUiSprites[2], gauge_sum_width, gauge_sum_height, 83, 7, SkinRenderer.packRgb(42, 140, 230), SkinRenderer.packRgb(8, 85, 158), GameEngine.instance.statCurrent[18], GameEngine.instance.statCurrent[14]);
            gauge_sum_height += 14;
            drawGauge(data.altUiSprites[2], gauge_sum_width, gauge_sum_height, 83, 7, SkinRenderer.packRgb(239, 222, 61), SkinRenderer.packRgb(141, 106, 20), GameEngine.instance.stats[4], GameEngine.instance.stats[5]);

            // character attributes
            int attribute_top = StartPanelY + 60;
            int attribute_start = StartPanelX + 7;
            int attribute_row = attribute_top + 7;
            if (ArchiveData.archiveSlot > 0) {
                SkinRenderer.instance.drawOutline(attribute_start, attribute_row + ArchiveData.archiveTable[1][1] * 17 - 11, 55, 12);
                // attribute points left to spend
                if (GameEngine.instance.stats[0] > 0) {
                    MapRenderer.drawSprite(data.altMapData, data.altMapLayers, 23, attribute_start + 54, attribute_row + ArchiveData.archiveTable[1][1] * 17 + 3 - 11, 0);
                }
            }

            SkinRenderer.instance.drawTarget.setClip(StartPanelX + 13, attribute_top + 11 - 15, 24, 11);
            SkinRenderer.instance.drawTarget.drawImage(data.altMapLayers[2].image, StartPanelX + 13 - 72, attribute_top + 11 - 15, 0);
            SkinRenderer.instance.drawTarget.setClip(0, 0, 240, 320);
            SkinRenderer.instance.drawTarget.setClip(StartPanelX + 13, attribute_top + 22 - 9, 24, 11);
            SkinRenderer.instance.drawTarget.drawImage(data.altMapLayers[2].image, StartPanelX + 13 - 96, attribute_top + 22 - 9, 0);
            SkinRenderer.instance.drawTarget.setClip(0, 0, 240, 320);
            SkinRenderer.instance.drawTarget.setClip(StartPanelX + 13, attribute_top + 33 - 3, 24, 11);
            SkinRenderer.instance.drawTarget.drawImage(data.altMapLayers[2].image, StartPanelX + 13 - 120, attribute_top + 33 - 3, 0);
            SkinRenderer.instance.drawTarget.setClip(0, 0, 240, 320);
            SkinRenderer.instance.drawTarget.setClip(StartPanelX + 13, attribute_top + 44 + 3, 24, 11);
            SkinRenderer.instance.drawTarget.drawImage(data.altMapLayers[2].image, StartPanelX + 13 - 144, attribute_top + 44 + 3, 0);
            SkinRenderer.instance.drawTarget.setClip(0, 0, 240, 320);

            // attribute value labels
            SkinRenderer.instance.drawTarget.setClip(StartPanelX + 78, attribute_top + 13 - 22, 24, 11);
            SkinRenderer.instance.drawTarget.drawImage(data.altMapLayers[2].image, StartPanelX + 78 - 216, attribute_top + 13 - 22, 0);
            SkinRenderer.instance.drawTarget.setClip(0, 0, 240, 320);
            SkinRenderer.instance.drawTarget.setClip(StartPanelX + 78, attribute_top + 26 - 23, 24, 11);
            SkinRenderer.instance.drawTarget.drawImage(data.altMapLayers[2].image, StartPanelX + 78 - 240, attribute_top + 26 - 23, 0);
            SkinRenderer.instance.drawTarget.setClip(0, 0, 240, 320);
            SkinRenderer.instance.drawTarget.setClip(StartPanelX + 78, attribute_top + 39 - 24, 24, 11);
            SkinRenderer.instance.drawTarget.drawImage(data.altMapLayers[2].image, StartPanelX + 78 - 264, attribute_top + 39 - 24, 0);
            SkinRenderer.instance.drawTarget.setClip(0, 0, 240, 320);
            SkinRenderer.instance.drawTarget.setClip(StartPanelX + 78, attribute_top + 52 - 25, 24, 11);
            SkinRenderer.instance.drawTarget.drawImage(data.altMapLayers[2].image, StartPanelX + 78 - 288, attribute_top + 52 - 25, 0);
            SkinRenderer.instance.drawTarget.setClip(0, 0, 240, 320);
            SkinRenderer.instance.drawTarget.setClip(StartPanelX + 78, attribute_top + 65 - 26, 24, 11);
            SkinRenderer.instance.drawTarget.drawImage(data.altMapLayers[2].image, StartPanelX + 78 - 312, attribute_top + 65 - 26, 0);
            SkinRenderer.instance.drawTarget.setClip(0, 0, 240, 320);
            SkinRenderer.instance.drawTarget.setClip(StartPanelX + 78, attribute_top + 78 - 27, 24, 11);
            SkinRenderer.instance.drawTarget.drawImage(data.altMapLayers[2].image, StartPanelX + 78 - 336, attribute_top + 78 - 27, 0);
            SkinRenderer.instance.drawTarget.setClip(0, 0, 240, 320);

            int value_x = StartPanelX + 54;
            int value_y = attribute_top + 10;
            for (int value = 0; value < 4; ++value) {
                String format = DrawUtil.format("%04d", new Integer(GameEngine.instance.statCurrent[value]), null, null, null, null);
                SkinRenderer.instance.drawText(data.altUiSprites[2], format, value_x, value_y + value * 17 - 10, 1, 3);
            }

            // base attributes plus bonus
            int bonus_x = StartPanelX + 122;
            int bonus_y = attribute_top + 9;
            bonus_y -= 13;
            for (int row = 0; row < 6; ++row) {
                String format = DrawUtil.format("%04d", new Integer(GameEngine.instance.assBasic[row + 4]), null, null, null, null);
                SkinRenderer.instance.drawText(data.altUiSprites[2], format, bonus_x, bonus_y + row * 12, 1, 3);
                SkinRenderer.instance.drawText(data.altUiSprites[2], "+", bonus_x + 6, bonus_y + row * 12, 1, 2);
                int bonus;
                if (row != 0 && row != 4) {
                    if (row == 3) {
                        bonus = GameEngine.instance.statCurrent[row + 4] - GameEngine.instance.assBasic[row + 4] + GameEngine.instance.statCurrent[66];
                    } else {
                        bonus = GameEngine.instance.statCurrent[row + 4] - GameEngine.instance.assBasic[row + 4];
                    }
                } else {
                    bonus = GameEngine.instance.statCurrent[row + 4] - GameEngine.instance.assBasic[row + 4] + GameEngine.instance.statCurrent[37];
                }
                if (bonus < 0) {
                    bonus = 0;
                }
                String bonus_value = DrawUtil.format("%04d", new Integer(bonus), null, null, null, null);
                SkinRenderer.instance.drawText(data.altUiSprites[2], bonus_value, bonus_x + 24, bonus_y + row * 12, 1, 2);
            }

            attribute_top += 74;
            SkinRenderer.instance.drawPanelFrame(data.altUiSprites[3], StartPanelX, attribute_top, 75, 20, 2);
            SkinRenderer.instance.drawTarget.setClip(StartPanelX + 12, attribute_top + 13 - 8, 24, 11);
            SkinRenderer.instance.drawTarget.drawImage(data.altMapLayers[2].image, StartPanelX + 12 - 168, attribute_top + 13 - 8, 0);
            SkinRenderer.instance.drawTarget.setClip(0, 0, 240, 320);
            int rank_value_x = StartPanelX + 42;
            int rank_value_y = attribute_top + 5;
            String rank = GameEngine.getLocalizedString(72 + GameEngine.instance.stats[10], 0);
            TextPager.instance.drawPagedText(SkinRenderer.instance.screen, rank, rank.length(), rank_value_x, rank_value_y, 27, 12, 0, 1);

            int points_x = StartPanelX + 81;
            SkinRenderer.instance.drawPanelFrame(data.altUiSprites[3], points_x, attribute_top, 75, 20, 2);
            SkinRenderer.instance.drawTarget.setClip(points_x + 18 - 5, attribute_top + 13 - 8, 24, 11);
            SkinRenderer.instance.drawTarget.drawImage(data.altMapLayers[2].image, points_x + 18 - 192 - 5, attribute_top + 13 - 8, 0);
            SkinRenderer.instance.drawTarget.setClip(0, 0, 240, 320);
            int points_text_x = points_x + 42;
            SkinRenderer.instance.drawText(data.altUiSprites[2], "+", points_text_x + 8, rank_value_y + 3, 1, 1);
            String points = DrawUtil.format("%03d", new Integer(GameEngine.instance.stats[0]), null, null, null, null);
            SkinRenderer.instance.drawText(data.altUiSprites[2], points, points_text_x + 23, rank_value_y + 3, 1, 1);
        } else if (tabIndex == MENU_ITEMS) {
            int[][] start_locateion = {{10, 8}, {29, 8}, {10, 28}, {29, 28}, {110, 28}, {91, 28}, {91, 8}, {91, 8}, {110, 8},
                    {129, 28}, {129, 8}};

            // equipped items
            if (ArchiveData.archiveSlot != 2) {
                SkinRenderer.instance.drawPanelFrame(data.altUiSprites[3], StartPanelX, StartPanelY, 156, 48, 1);
                MapRenderer.drawSprite(data.altMapData, data.altMapLayers, 5, StartPanelX, StartPanelY, 4);
                for (int eq_index = 0; eq_index < 11; ++eq_index) {
                    if (GameEngine.instance.equipIds[eq_index] >= 0) {
                        ImageEntry eq_sprites = data.altItemSprites[data.altTileSprites[GameEngine.instance.equipIds[eq_index]].frameX];
                        SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.drawTarget, data.altTileSprites[GameEngine.instance.equipIds[eq_index]].speed * 14, 0, 14, 14, eq_sprites.image, StartPanelX + start_locateion[eq_index][0],
                                StartPanelY + start_locateion[eq_index][1], 0);
                    }
                }
                if (ArchiveData.archiveSlot > 0 && ArchiveData.archiveTable[1][1] < data.altMapHeight) {
                    short eq_slot = data.altTileSprites[GameEngine.instance.itemFlags[ArchiveData.archiveTable[1][1]]].frameX;
                    SkinRenderer.instance.fillClippedRectColored(SkinRenderer.instance.screen, StartPanelX + start_locateion[eq_slot][0] - 1, StartPanelY + start_locateion[eq_slot][1] - 1, 15, 15);
                }

                Packet frame = Packet.parse(GameEngine.instance.animData, FileEntry.parse(GameEngine.instance.animData, RecordHeader.parse(GameEngine.instance.animData, 0).right).size + ((GameMode.tickCount & 7) << 3));
                GameEngine.instance.drawSprites(GameEngine.instance.animData, GameEngine.instance.animFrames,
                        frame.id + GameEngine.instance.coinCount,
                        StartPanelX + 71, StartPanelY + 40);

                if (GameEngine.instance.equipIds[9] >= 0 && GameEngine.instance.animDefs[GameEngine.instance.equipIds[9]].hitY < 100) {
                    SkinRenderer.instance.setColor(0, 0, 0);
                    String vac_value = DrawUtil.format("%02d", new Integer(GameEngine.instance.animDefs[GameEngine.instance.equipIds[9]].hitY), null, null, null, null);
                    SkinRenderer.instance.fillClippedRect(SkinRenderer.instance.screen, StartPanelX + start_locateion[9][0] + 10, StartPanelY + start_locateion[9][1] + 9, 9, 7);
                    SkinRenderer.instance.drawText(data.altUiSprites[2], vac_value, StartPanelX + start_locateion[9][0] + 11, StartPanelY + start_locateion[9][1] + 10, 0, 0);
                }
                // inventory
                int list_y = StartPanelY + 51;
                SkinRenderer.instance.drawPanelFrame(data.altUiSprites[3], StartPanelX, list_y, 156, 64, 0);
                int content_start_x = StartPanelX + 5;
                int content_start_y = list_y + 5;
                for (int bg_index_r = 0; bg_index_r < 3; ++bg_index_r) {
                    for (int bg_index_c = 0; bg_index_c < 7; ++bg_index_c) {
                        MapRenderer.drawSprite(data.altMapData, data.altMapLayers, 6, content_start_x + bg_index_c * 20, content_start_y + bg_index_r * 19, 4);
                    }
                }

                SkinRenderer.instance.setColor(0, 0, 0);
                int item_render_pos_x = StartPanelX + 6;
                int item_render_pos_y = list_y + 6;
                int items_in_screen = 21;
                int scorlls = ArchiveData.archiveTable[1][1] - ArchiveData.archiveTable[1][0];
                if (data.altMapHeight - scorlls < 21) {
                    items_in_screen = data.altMapHeight - scorlls;
                }
                for (int item_index_inrun = 0; item_index_inrun < items_in_screen; item_index_inrun++) {
                    byte wp_idx = GameEngine.instance.itemFlags[item_index_inrun + scorlls];
                    if (data.altTileSprites[wp_idx].frameX != -1) {
                        ImageEntry item_sprites = data.altItemSprites[data.altTileSprites[wp_idx].frameX];
                        SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.drawTarget, data.altTileSprites[wp_idx].speed * 14, 0, 14, 14, item_sprites.image, item_render_pos_x + item_index_inrun % 7 * 20, item_render_pos_y + item_index_inrun / 7 * 19, 0);
                        if (data.altTileSprites[wp_idx].flags >= 0) {
                            MapRenderer.drawSprite(data.altMapData, data.altMapLayers, 16, item_render_pos_x + item_index_inrun % 7 * 20, item_render_pos_y + item_index_inrun / 7 * 19, 0);
                        }
                    }
                }
                SkinRenderer.instance.setColor(255, 255, 255);
                int cursor_x = StartPanelX + 5;
                int cursor_y = list_y + 5;
                if (ArchiveData.archiveSlot > 0) {
                    SkinRenderer.instance.fillClippedRectColored(SkinRenderer.instance.screen, cursor_x + ArchiveData.archiveTable[ArchiveData.archiveSlot][0] % 7 * 20, cursor_y + ArchiveData.archiveTable[ArchiveData.archiveSlot][0] / 7 * 19, 15, 15);
                }
                SkinRenderer.instance.drawTickBar(StartPanelX + 144, list_y + 4, 56, ArchiveData.archiveTable[1][1] / 7, 8);

                list_y += 67;
                // description of the selected item
                this.drawTextBox(StartPanelX, list_y, 156, 36);
            } else {
                System.out.println("StateUnitState.drawPartFrame() MENU_EQUIP 1");
                SkinRenderer.instance.drawPanelFrame(data.altUiSprites[3], StartPanelX, StartPanelY, 156, 20, 0);
                TextPager.instance.drawPagedText(SkinRenderer.instance.screen, data.archiveAuthor, data.archiveAuthor.length(), StartPanelX, StartPanelY + 5, 156, 20, 0, 1);
                System.out.println("StateUnitState.drawPartFrame() MENU_EQUIP 2");
                byte wp_idx = GameEngine.instance.itemFlags[ArchiveData.archiveTable[1][1]];
                ImageEntry item_sprites = data.altItemSprites[data.altTileSprites[wp_idx].frameX];
                SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.drawTarget, data.altTileSprites[wp_idx].speed * 14, 0, 14, 14, item_sprites.image, StartPanelX + 4, StartPanelY + 3, 0);
                System.out.println("StateUnitState.drawPartFrame() MENU_EQUIP 3");
                int desc_y = StartPanelY + 22;
                SkinRenderer.instance.drawPanelFrame(data.altUiSprites[3], StartPanelX, desc_y, 156, 132, 1);
                TextPager.instance.drawPagedText(SkinRenderer.instance.screen, data.archiveVersion, data.archiveVersion.length(), StartPanelX + 8, desc_y + 6, 138, 120, data.archiveFlagTable[data.archiveXp], 0);
                System.out.println("StateUnitState.drawPartFrame() MENU_EQUIP 4");
                int bar_x = StartPanelX + 144;
                int bar_y = desc_y + 4;
                if (data.archiveLevel > 1) {
                    SkinRenderer.instance.drawTickBar(bar_x, bar_y, 124, data.archiveXp, data.archiveLevel);
                }
            }
        } else if (tabIndex == MENU_NPCS) {
            String[] NavigatorStr = new String[]{GameText.instance.getText(414), GameText.instance.getText(415), GameText.instance.getText(416)};
            if (ArchiveData.archiveSlot != 3) {
                int slot_x = StartPanelX;
                SkinRenderer.instance.drawPanelFrame(data.altUiSprites[3], StartPanelX, StartPanelY, 156, 37, 1);
                MapRenderer.drawSprite(data.altMapData, data.altMapLayers, 7, StartPanelX, StartPanelY, 0);
                for (int slot_index = 3; slot_index < 5; ++slot_index) {
                    if (GameEngine.instance.slots[slot_index].tileId == 1) {
                        ImageEntry npc_sprites = data.altNpcSprites[GameEngine.instance.slots[slot_index].frameX - 13];
                        SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.drawTarget, GameEngine.instance.enemyRecords[GameEngine.instance.slots[slot_index].frameY].flags * 14, 0, 14, 14, npc_sprites.image,
                                StartPanelX + 47 + (slot_index - 3) * 20, StartPanelY + 12, 0);
                    }
                }
                SkinRenderer.instance.drawDigits(data.altUiSprites[2], GameEngine.instance.stats[7], StartPanelX + 109, StartPanelY + 14, 0);

                int slot_y = StartPanelY + 38;
                for (int navigator_index = 0; navigator_index < 3; ++navigator_index) {
                    if (ArchiveData.archiveSlot > 0 && ArchiveData.archiveTable[1][0] == navigator_index) {
                        data.altCounters = data.selectedColor;
                    } else {
                        data.altCounters = data.normalColor;
                    }
                    TextPager.instance.setColorPacked(data.altCounters);
                    TextPager.instance.drawPagedText(SkinRenderer.instance.screen, NavigatorStr[navigator_index], NavigatorStr[navigator_index].length(), slot_x, slot_y + 2, 50, 100, 0, 1);
                    slot_x += 52;
                }
                TextPager.instance.setColorPacked(SkinRenderer.instance.whiteColor);

                slot_y += 13;
                SkinRenderer.instance.drawPanelFrame(data.altUiSprites[3], StartPanelX, slot_y, 156, 64, 0);
                int content_start_x = StartPanelX + 5;
                int content_start_y = slot_y + 5;
                for (int bg_index_r = 0; bg_index_r < 3; ++bg_index_r) {
                    for (int bg_index_c = 0; bg_index_c < 7; ++bg_index_c) {
                        MapRenderer.drawSprite(data.altMapData, data.altMapLayers, 6, content_start_x + bg_index_c * 20, content_start_y + bg_index_r * 19, 4);
                    }
                }

                SkinRenderer.instance.setColor(0, 0, 0);
                int item_render_pos_x = StartPanelX + 6;
                int item_render_pos_y = slot_y + 6;
                if (ArchiveData.archiveSlot == 4) {
                    int items_in_screen = 21;
                    int scorlls = ArchiveData.archiveTable[4][1] - ArchiveData.archiveTable[4][0];
                    if (data.altMapHeight - scorlls < 21) {
                        items_in_screen = data.altMapHeight - scorlls;
                    }
                    for (int item_index_inrun = 0; item_index_inrun < items_in_screen; ++item_index_inrun) {
                        CharData item = data.altTileSprites[GameEngine.instance.itemFlags[item_index_inrun + scorlls]];
                        ImageEntry item_sprites = data.altItemSprites[item.frameX];
                        SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.drawTarget, item.speed * 14, 0, 14, 14, item_sprites.image, item_render_pos_x + item_index_inrun % 7 * 20, item_render_pos_y + item_index_inrun / 7 * 19, 0);
                        if (item.flags >= 0) {
                            MapRenderer.drawSprite(data.altMapData, data.altMapLayers, 16, item_render_pos_x + item_index_inrun % 7 * 20, item_render_pos_y + item_index_inrun / 7 * 19, 0);
                        }
                    }
                } else {
                    int items_in_screen = 21;
                    int scorlls = ArchiveData.archiveTable[2][1] - ArchiveData.archiveTable[2][0];
                    if (data.altMapHeight - scorlls < 21) {
                        items_in_screen = data.altMapHeight - scorlls;
                    }
                    for (int item_index_inrun = 0; item_index_inrun < items_in_screen; ++item_index_inrun) {
                        FrameRect record = data.altActorTypes[GameEngine.instance.shopByIndex[item_index_inrun + scorlls]];
                        ImageEntry npc_sprites = data.altNpcSprites[record.left - 13];
                        SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.drawTarget, record.flags * 14, 0, 14, 14, npc_sprites.image, item_render_pos_x + item_index_inrun % 7 * 20, item_render_pos_y + item_index_inrun / 7 * 19, 0);
                        SkinRenderer.instance.fillClippedRect(SkinRenderer.instance.screen, item_render_pos_x + item_index_inrun % 7 * 20 + 7, item_render_pos_y + item_index_inrun / 7 * 19 + 9, 9, 7);
                        String count = DrawUtil.format("%02d", new Integer(record.right), null, null, null, null);
                        SkinRenderer.instance.drawText(data.altUiSprites[2], count, item_render_pos_x + item_index_inrun % 7 * 20 + 16, item_render_pos_y + item_index_inrun / 7 * 19 + 10, 1, 0);
                        if (record.alpha >= 0) {
                            MapRenderer.drawSprite(data.altMapData, data.altMapLayers, record.alpha + 14, item_render_pos_x + item_index_inrun % 7 * 20, item_render_pos_y + item_index_inrun / 7 * 19, 5);
                        }
                    }
                }
                SkinRenderer.instance.setColor(255, 255, 255);
                int cursor_x = StartPanelX + 5;
                int cursor_y = slot_y + 5;
                if (ArchiveData.archiveSlot > 1) {
                    SkinRenderer.instance.fillClippedRectColored(SkinRenderer.instance.screen, cursor_x + ArchiveData.archiveTable[ArchiveData.archiveSlot][0] % 7 * 20, cursor_y + ArchiveData.archiveTable[ArchiveData.archiveSlot][0] / 7 * 19, 15, 15);
                }
                int scroll_bar_x = StartPanelX + 144;
                int scroll_bar_y = slot_y + 4;
                if (ArchiveData.archiveSlot == 4) {
                    SkinRenderer.instance.drawTickBar(scroll_bar_x, scroll_bar_y, 56, ArchiveData.archiveTable[4][1] / 7, 8);
                } else {
                    SkinRenderer.instance.drawTickBar(scroll_bar_x, scroll_bar_y, 56, ArchiveData.archiveTable[2][1] / 7, 8);
                }

                slot_y += 67;
                // description of the selected item
                this.drawTextBox(StartPanelX, slot_y, 156, 36);
            } else {
                FrameRect record = data.altActorTypes[GameEngine.instance.shopByIndex[ArchiveData.archiveTable[2][1]]];
                SkinRenderer.instance.drawPanelFrame(data.altUiSprites[3], StartPanelX, StartPanelY, 156, 20, 0);
                TextPager.instance.drawPagedText(SkinRenderer.instance.screen, data.archiveAuthor, data.archiveAuthor.length(), StartPanelX - 2, StartPanelY + 5, 156, 20, 0, 1);
                ImageEntry npc_sprites = data.altNpcSprites[record.left - 13];
                SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.drawTarget, record.flags * 14, 0, 14, 14, npc_sprites.image, StartPanelX + 4, StartPanelY + 3, 0);
                int desc_y = StartPanelY + 22;
                SkinRenderer.instance.drawPanelFrame(data.altUiSprites[3], StartPanelX, desc_y, 156, 132, 1);
                TextPager.instance.drawPagedText(SkinRenderer.instance.screen, data.archiveVersion, data.archiveVersion.length(), StartPanelX + 8, desc_y + 6, 138, 120, data.archiveFlagTable[data.archiveXp], 0);
                int bar_x = StartPanelX + 144;
                int bar_y = desc_y + 4;
                if (data.archiveLevel > 1) {
                    SkinRenderer.instance.drawTickBar(bar_x, bar_y, 124, data.archiveXp, data.archiveLevel);
                }
            }
        } else if (tabIndex == MENU_SKILL) {
            String[] NavigatorStr = new String[]{GameText.instance.getText(417), GameText.instance.getText(418), GameText.instance.getText(419), GameText.instance.getText(420), GameText.instance.getText(421)};
            if (ArchiveData.archiveSlot != 4) {
                int left_x = StartPanelX - 4;
                SkinRenderer.instance.drawPanelFrame(data.altUiSprites[3], left_x, StartPanelY, 164, 22, 0);
                int tab_y = StartPanelY + 4;
                for (int tab_index = 0; tab_index < 4; ++tab_index) {
                    int tab_x = left_x + 9 + tab_index * 33;
                    if (ArchiveData.archiveSlot > 0 && ArchiveData.archiveTable[1][0] == tab_index) {
                        data.altCounters = data.selectedColor;
                    } else {
                        data.altCounters = data.normalColor;
                    }
                    if (data.archiveHeader[tab_index] >= 0) {
                        TextPager.instance.setColorPacked(data.altCounters);
                        data.archiveTitle = NavigatorStr[data.archiveHeader[tab_index]].substring(0);
                        TextPager.instance.drawPagedText(SkinRenderer.instance.screen, data.archiveTitle, tab_x - 2, tab_y + 2, 30, 100, 0, 0);
                    } else {
                        MapRenderer.drawSprite(data.altMapData, data.altMapLayers, 8, tab_x, tab_y, 0);
                    }
                }

                int points_x = left_x + 129 + 7;
                SkinRenderer.instance.drawTarget.setClip(left_x + 138, StartPanelY + 7 - 5, 22, 12);
                SkinRenderer.instance.drawTarget.drawImage(data.altMapLayers[2].image, left_x + 138 - 198 + 5, StartPanelY + 7 - 5, 0);
                SkinRenderer.instance.drawTarget.setClip(0, 0, 240, 320);
                tab_y += 9;
                SkinRenderer.instance.drawText(data.altUiSprites[2], "+", points_x + 6, tab_y + 1, 1, 1);
                String points = DrawUtil.format("%03d", new Integer(GameEngine.instance.stats[2]), null, null, null, null);
                SkinRenderer.instance.drawText(data.altUiSprites[2], points, points_x + 21, tab_y + 1, 1, 1);

                int type_y = StartPanelY + 27;
                for (int type_index = 0; type_index < 2; ++type_index) {
                    String[] navigatorContext = new String[]{GameText.instance.getText(422), GameText.instance.getText(423)};
                    left_x += type_index * 33;
                    if (ArchiveData.archiveSlot > 1 && ArchiveData.archiveTable[2][0] == type_index) {
                        SkinRenderer.instance.drawOutline(left_x + 2, type_y, 30, 16);
                        data.altCounters = data.selectedColor;
                    } else {
                        data.altCounters = data.normalColor;
                    }
                    TextPager.instance.setColorPacked(data.altCounters);
                    TextPager.instance.drawPagedText(SkinRenderer.instance.screen, navigatorContext[type_index], navigatorContext[type_index].length(), left_x + 6, type_y + 3, 30, 100, 0, 0);
                }

                left_x += 34;
                type_y -= 3;
                SkinRenderer.instance.drawPanelFrame(data.altUiSprites[3], left_x, type_y, 86, 22, 0);
                MapRenderer.drawSprite(data.altMapData, data.altMapLayers, 11, left_x, type_y, 0);
                for (int skill_index = 0; skill_index < 3; ++skill_index) {
                    if (GameEngine.instance.slots[skill_index].tileId == 0) {
                        ImageEntry effect_sprites = data.altEffectSprites[GameEngine.instance.slots[skill_index].frameX];
                        SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.drawTarget, (GameEngine.instance.slots[skill_index].frameY - GameEngine.instance.levelCounts[GameEngine.instance.slots[skill_index].frameX]) * 14, 0, 14, 14, effect_sprites.image,
                                left_x + 6 + skill_index * 17, type_y + 4, 0);
                    }
                }

                // skill list
                int list_x = StartPanelX - 4;
                type_y += 24;
                SkinRenderer.instance.drawPanelFrame(data.altUiSprites[3], list_x, type_y, 164, 106, 0);
                int row_x = list_x + 10;
                int row_y = type_y + 7;
                int items_in_screen = 5;
                int scorlls = ArchiveData.archiveTable[3][1] - ArchiveData.archiveTable[3][0];
                if (data.altMapHeight < 5) {
                    items_in_screen = data.altMapHeight;
                }
                for (int item_index_inrun = 0; item_index_inrun < items_in_screen; ++item_index_inrun) {
                    byte skill = GameEngine.instance.skillData[data.altStageIndex][item_index_inrun + scorlls];
                    int skill_frame = GameEngine.instance.units[skill].hp - GameEngine.instance.levelCounts[data.altStageIndex];
                    ImageEntry effect_sprites = data.altEffectSprites[data.altStageIndex];
                    // skill background box
                    MapRenderer.drawSprite(data.altMapData, data.altMapLayers, 10, row_x, row_y + item_index_inrun * 19, 4);
                    // skill icon
                    SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.drawTarget, skill_frame * 14, 0, 14, 14, effect_sprites.image, row_x + 1, row_y + item_index_inrun * 19 + 1, 0);
                    String amount = DrawUtil.format("%02d", new Integer(GameEngine.instance.units[skill].exp), null, null, null, null);
                    SkinRenderer.instance.drawText(data.altUiSprites[2], amount, row_x + 97 + 18, row_y + 2 + item_index_inrun * 19 + 3, 0, 0);
                    if (GameEngine.instance.units[skill].weapon >= 0) {
                        MapRenderer.drawSprite(data.altMapData, data.altMapLayers, GameEngine.instance.units[skill].weapon + 19, row_x, row_y + item_index_inrun * 19, 5);
                    }
                    if (ArchiveData.archiveSlot > 2 && ArchiveData.archiveTable[3][0] == item_index_inrun) {
                        SkinRenderer.instance.drawOutline(row_x + 22, row_y + item_index_inrun * 19, 68, 16);
                        if (GameEngine.instance.stats[2] > 0) {
                            MapRenderer.drawSprite(data.altMapData, data.altMapLayers, 23, row_x + 125, row_y + item_index_inrun * 19 + 6, 0);
                        }
                    }
                    TextPager.instance.setColorPacked(data.selectedColor);
                    TextPager.instance.drawPagedText(SkinRenderer.instance.screen, GameEngine.instance.units[skill].name, GameEngine.instance.units[skill].name.length(), row_x + 22 + 9, row_y + item_index_inrun * 19 + 3, 100, 100, 0,
                            0);
                }
                SkinRenderer.instance.drawTickBar(list_x + 143, row_y, 92, ArchiveData.archiveTable[3][1], ArchiveData.archiveTimer);
            } else {
                byte skill = GameEngine.instance.skillData[data.altStageIndex][ArchiveData.archiveTable[3][1]];
                int skill_frame = GameEngine.instance.units[skill].hp - GameEngine.instance.levelCounts[data.altStageIndex];
                SkinRenderer.instance.drawPanelFrame(data.altUiSprites[3], StartPanelX, StartPanelY, 156, 20, 0);
                TextPager.instance.drawPagedText(SkinRenderer.instance.screen, data.archiveAuthor, data.archiveAuthor.length(), StartPanelX, StartPanelY + 5, 156, 20, 0, 1);
                ImageEntry effect_sprites = data.altEffectSprites[data.altStageIndex];
                SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.drawTarget, skill_frame * 14, 0, 14, 14, effect_sprites.image, StartPanelX + 4, StartPanelY + 3, 0);
                int desc_y = StartPanelY + 22;
                SkinRenderer.instance.drawPanelFrame(data.altUiSprites[3], StartPanelX, desc_y, 156, 132, 1);
                TextPager.instance.drawPagedText(SkinRenderer.instance.screen, data.archiveVersion, data.archiveVersion.length(), StartPanelX + 8, desc_y + 6, 138, 182, 0, 0);
                SkinRenderer.instance.drawTickBar(StartPanelX + 144, desc_y + 4, 124, 0, 0);
            }
        } else if (tabIndex == MENU_QUEST) {
            this.drawPanel(StartPanelX, StartPanelY, tabIndex);
        } else if (tabIndex == MENU_SETTINGS) {
            this.drawDialog(StartPanelX, StartPanelY, tabIndex);
        }

        tabImg = ((ArchiveData) this.data).altUiSprites[0];
        SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.drawTarget, tabIndex * 25, 15, 25, 15, tabImg.image, innerX + 1 + tabIndex * 28, tabY + 1, 0);
        PopupManager.instance.draw(data.archiveHandler);
        ArchiveData.archiveDifficulty++;
    }

    static void drawIconCopy(ImageEntry originalImgEntry, ImageEntry copyImgEntry, int origin_index, int target_index) {
        if (originalImgEntry == null) {
            System.out.println("StateUnitState.drawIconCopy() originalID==null ");
        }
        if (copyImgEntry == null) {
            System.out.println("StateUnitState.drawIconCopy() copyOjbect==null ");
        }
        int middle_squre_width = 14;
        int middle_squre_height = 14;
        SkinRenderer.instance.drawImageToImage(copyImgEntry, origin_index * middle_squre_width, 0, middle_squre_width, middle_squre_height, originalImgEntry.image, originalImgEntry.width, target_index * middle_squre_width, 0, 0);
    }

    private boolean handleCommand(int key) {
        ArchiveData data;
        int action = (data = (ArchiveData) this.data).archiveDirty;
        int changed = 0;
        int listChanged = 0;
        // map number keys onto the direction and fire keys
        switch (action) {
            case 50:
                action = -1;
                break;
            case 52:
                action = -3;
                break;
            case 53:
                action = -5;
                break;
            case 54:
                action = -4;
                break;
            case 56:
                action = -2;
                break;
            default:
                break;
        }

        if (ArchiveData.archiveSlot == 0) {
            switch (action) {
                case -7:
                    setRenderFlags(16);
                    ArchiveData.archiveDifficulty = 0;
                    ArchiveData.archiveCount = 0;
                    ArchiveData.archiveMode = 0;
                    ArchiveData.archiveSlot = 0;
                    ArchiveData.archiveFlags = 4;
                    ArchiveData.archiveTimer = 4;
                    return false;
                case -5:
                    ArchiveData.archiveTable[1][0] = 0;
                    ArchiveData.archiveTable[1][1] = 0;
                    break;
                case -4:
                    ArchiveData.archiveCount = ArchiveData.archiveMode;
                    ArchiveData.archiveMode = (ArchiveData.archiveMode + 1) % 6;
                    changed = 1;
                    break;
                case -3:
                    ArchiveData.archiveCount = ArchiveData.archiveMode;
                    ArchiveData.archiveMode = (ArchiveData.archiveMode + 5) % 6;
                    changed = 1;
                    break;
                default:
                    break;
            }

            if (changed != 0) {
                ArchiveData current = (ArchiveData) this.data;
                for (int row = 0; row < ArchiveData.archiveTable.length; ++row) {
                    for (int col = 0; col < ArchiveData.archiveTable[row].length; ++col) {
                        ArchiveData.archiveTable[row][col] = 0;
                    }
                }

                switch (ArchiveData.archiveMode) {
                    case 1:
                        current.altMapHeight = GameEngine.instance.bitCount;
                        current.altTileSprites = GameEngine.instance.animDefs;
                        ArchiveData.archiveFlags = 21;
                        ArchiveData.archiveTimer = 56;
                        GameEngine.instance.rebuildSortIndex(0, -1);
                        current.archiveVersion = GameText.instance.getText(386);
                        break;
                    case 2:
                        current.altMapHeight = GameEngine.instance.enemyCount;
                        current.altActorTypes = GameEngine.instance.enemyRecords;
                        ArchiveData.archiveFlags = 21;
                        ArchiveData.archiveTimer = 56;
                        GameEngine.instance.rebuildSortIndex(1, -1);
                        current.archiveVersion = GameText.instance.getText(387);
                        break;
                    case 3:
                        current.altStageIndex = 1;
                        current.altMapHeight = GameEngine.instance.skillFlags[current.altStageIndex];
                        current.archiveHeader[0] = 0;
                        current.archiveHeader[3] = 4;
                        if (GameEngine.instance.stats[10] > 0) {
                            current.archiveHeader[1] = 1;
                        } else {
                            current.archiveHeader[1] = -1;
                        }
                        if (GameEngine.instance.stats[10] > 1) {
                            current.archiveHeader[2] = (byte) GameEngine.instance.stats[10];
                            break;
                        }
                        current.archiveHeader[2] = -1;
                        break;
                    case 4:
                        ArchiveData.archiveTimer = GameEngine.instance.activeCount + GameEngine.instance.level;
                        current.archiveAuthor = DrawUtil.format(GameText.instance.getText(388), new Integer(ArchiveData.archiveTimer), new Integer(GameEngine.instance.stats[8]), null, null, null);
                        current.archiveVersion = GameText.instance.getText(389);
                        break;
                    default:
                        break;
                }
            }
            data = (ArchiveData) this.data;
            changed = 0;
        }

        switch (ArchiveData.archiveMode) {
            case 0:
                if (ArchiveData.archiveSlot == 0) {
                    if (action == -5) {
                        ArchiveData.archiveSlot++;
                    }
                    break;
                }
                if (ArchiveData.archiveSlot == 1) {
                    switch (action) {
                        case -7:
                            ArchiveData.archiveSlot--;
                            break;
                        case -5:
                            if (GameEngine.instance.stats[0] > 0) {
                                GameEngine.instance.addStats(ArchiveData.archiveTable[1][1], 1, 0);
                            }
                            break;
                        case -2:
                            if (ArchiveData.archiveTable[1][1] < 3) {
                                ArchiveData.archiveTable[1][1]++;
                            }
                            break;
                        case -1:
                            if (ArchiveData.archiveTable[1][1] > 0) {
                                ArchiveData.archiveTable[1][1]--;
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 1:
                switch (ArchiveData.archiveSlot) {
                    case 0:
                        if (action == -5) {
                            changed = 1;
                            ArchiveData.archiveSlot++;
                        }
                        break;
                    case 1:
                        switch (action) {
                            case -7:
                                data.archiveVersion = GameText.instance.getText(393);
                                data.archiveIndex = 0;
                                ArchiveData.archiveSlot--;
                                break;
                            case -5: {
                                byte itemIndex = GameEngine.instance.itemFlags[ArchiveData.archiveTable[1][1]];
                                if (PopupManager.isDone(data.archiveHandler)) {
                                    int choice = PopupManager.getSelectedIndex(data.archiveHandler);
                                    if (GameEngine.instance.animDefs[itemIndex].flags >= 0) {
                                        if (choice == 0) {
                                            if (!GameEngine.instance.isSlotFree(GameEngine.instance.animDefs[itemIndex].frameX, 0)) {
                                                data.archiveNote = GameText.instance.getText(390);
                                                PopupManager.open(data.archiveHandler, 1, data.archiveNote, 1, 0);
                                                return true;
                                            }
                                            GameEngine.instance.equipItem(itemIndex, GameEngine.instance.animDefs[itemIndex].frameX, false);
                                            GameEngine.instance.updateSetBonuses();
                                            GameEngine.instance.refreshSlot(GameEngine.instance.animDefs[itemIndex].frameX);
                                        } else if (choice == 1) {
                                            choice = 4;
                                            ArchiveData.archiveSlot++;
                                        }
                                    } else if (choice == 0) {
                                        if (!GameEngine.instance.isSlotFree(GameEngine.instance.animDefs[itemIndex].frameX, 0)) {
                                            data.archiveNote = GameText.instance.getText(391);
                                            PopupManager.open(data.archiveHandler, 1, data.archiveNote, 1, 0);
                                            return true;
                                        }
                                        if (GameEngine.instance.animDefs[itemIndex].frameHeight > GameEngine.instance.stats[9]) {
                                            data.archiveNote = GameText.instance.getText(392);
                                            PopupManager.open(data.archiveHandler, 1, data.archiveNote, 1, 0);
                                        } else {
                                            GameEngine.instance.equipItem(itemIndex, GameEngine.instance.animDefs[itemIndex].frameX, true);
                                            GameEngine.instance.updateSetBonuses();
                                            GameEngine.instance.refreshSlot(GameEngine.instance.animDefs[itemIndex].frameX);
                                        }
                                    } else if (choice == 1) {
                                        choice = 4;
                                        ArchiveData.archiveSlot++;
                                    } else if (choice == 2) {
                                        GameEngine.instance.removeItemEntry(itemIndex, GameEngine.instance.animDefs[itemIndex].frameX, GameEngine.instance.animDefs[itemIndex].frameWidth, 1);
                                        data.altMapHeight = GameEngine.instance.bitCount;
                                        GameEngine.instance.rebuildSortIndex(0, -1);
                                        changed = 1;
                                    }
                                    PopupManager.clearDone((data = (ArchiveData) this.data).archiveHandler, false);
                                    if (choice == 4) {
                                        data.archiveAuthor = new String(GameEngine.instance.animDefs[itemIndex].name);
                                        data.archiveVersion = buildItemText(null, data.archiveVersion, GameEngine.instance.animDefs[itemIndex], 2);
                                        data.archiveLevel = TextPager.instance.countPages(data.archiveVersion, 138, 120, data.archiveFlagTable);
                                        data.archiveXp = 0;
                                    }
                                    break;
                                }
                                if (data.altMapHeight > ArchiveData.archiveTable[1][1]) {
                                    if (GameEngine.instance.animDefs[itemIndex].flags >= 0) {
                                        PopupManager.openList(data.archiveHandler, 2, 54, SkinRenderer.instance.bufWidth / 2, SkinRenderer.instance.bufHeight / 2);
                                    } else {
                                        PopupManager.openList(data.archiveHandler, 3, 51, SkinRenderer.instance.bufWidth / 2, SkinRenderer.instance.bufHeight / 2);
                                    }
                                }
                                break;
                            }
                            case -4:
                                if (ArchiveData.archiveTable[1][1] < ArchiveData.archiveTimer - 1) {
                                    ArchiveData.archiveTable[1][1]++;
                                    ArchiveData.archiveTable[1][0]++;
                                    if (ArchiveData.archiveTable[1][0] > ArchiveData.archiveFlags - 1) {
                                        ArchiveData.archiveTable[1][0] -= 7;
                                    }
                                    changed = 1;
                                }
                                break;
                            case -3:
                                if (ArchiveData.archiveTable[1][1] > 0) {
                                    ArchiveData.archiveTable[1][1]--;
                                    ArchiveData.archiveTable[1][0]--;
                                    if (ArchiveData.archiveTable[1][0] < 0) {
                                        ArchiveData.archiveTable[1][0] += 7;
                                    }
                                    changed = 1;
                                }
                                break;
                            case -2:
                                if (ArchiveData.archiveTable[1][1] < ArchiveData.archiveTimer - 7) {
                                    ArchiveData.archiveTable[1][1] += 7;
                                    if (ArchiveData.archiveTable[1][0] < ArchiveData.archiveFlags - 7) {
                                        ArchiveData.archiveTable[1][0] += 7;
                                    }
                                    changed = 1;
                                }
                                break;
                            case -1:
                                if (ArchiveData.archiveTable[1][1] > 6) {
                                    ArchiveData.archiveTable[1][1] -= 7;
                                    if (ArchiveData.archiveTable[1][0] > 6) {
                                        ArchiveData.archiveTable[1][0] -= 7;
                                    }
                                    changed = 1;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        if (action != -5 && action != -7) {
                            if (action == -1) {
                                data.archiveXp--;
                                if (data.archiveXp < 0) {
                                    data.archiveXp = 0;
                                    break;
                                }
                                if (data.archiveXp > data.archiveLevel - 1) {
                                    data.archiveXp = data.archiveLevel - 1;
                                }
                                break;
                            }
                            if (action == -2) {
                                data.archiveXp++;
                                if (data.archiveXp < 0) {
                                    data.archiveXp = 0;
                                    break;
                                }
                                if (data.archiveXp > data.archiveLevel - 1) {
                                    data.archiveXp = data.archiveLevel - 1;
                                }
                            }
                            break;
                        }
                        changed = 1;
                        ArchiveData.archiveSlot--;
                        break;
                    default:
                        break;
                }
                if (changed != 0 && ArchiveData.archiveSlot > 0) {
                    if (data.altMapHeight > ArchiveData.archiveTable[1][1]) {
                        data.archiveVersion = buildItemText(null, data.archiveVersion, GameEngine.instance.animDefs[GameEngine.instance.itemFlags[ArchiveData.archiveTable[1][1]]], 0);
                        break;
                    }
                    data.archiveIndex = 0;
                    data.archiveVersion = GameText.instance.getText(394);
                }
                break;
            case 2:
                switch (ArchiveData.archiveSlot) {
                    case 0:
                        if (action == -5) {
                            ArchiveData.archiveSlot++;
                        }
                        break;
                    case 1:
                        switch (action) {
                            case -7:
                                if (ArchiveData.archiveTable[1][1] > 0) {
                                    ArchiveData.archiveTable[1][1] = 0;
                                    listChanged = 1;
                                }
                                ArchiveData.archiveSlot--;
                                break;
                            case -5:
                                changed = 1;
                                ArchiveData.archiveSlot++;
                                break;
                            case -4:
                                if (ArchiveData.archiveTable[1][1] < 2) {
                                    ArchiveData.archiveTable[1][1]++;
                                    ArchiveData.archiveTable[1][0]++;
                                    listChanged = 1;
                                }
                                break;
                            case -3:
                                if (ArchiveData.archiveTable[1][1] > 0) {
                                    ArchiveData.archiveTable[1][1]--;
                                    ArchiveData.archiveTable[1][0]--;
                                    listChanged = 1;
                                }
                                break;
                            default:
                                break;
                        }
                        if (listChanged != 0) {
                            ArchiveData.archiveTable[2][1] = 0;
                            ArchiveData.archiveTable[2][0] = 0;
                            if (ArchiveData.archiveTable[1][1] == 0) {
                                data.altMapHeight = GameEngine.instance.enemyCount;
                                data.altActorTypes = GameEngine.instance.enemyRecords;
                            } else if (ArchiveData.archiveTable[1][1] == 1) {
                                data.altMapHeight = GameEngine.instance.partyCount;
                                data.altActorTypes = GameEngine.instance.partyRecords;
                            } else if (ArchiveData.archiveTable[1][1] == 2) {
                                data.altMapHeight = GameEngine.instance.armorCount;
                                data.altActorTypes = GameEngine.instance.armors;
                            }
                            GameEngine.instance.rebuildSortIndex(ArchiveData.archiveTable[1][1] + 1, -1);
                            data.archiveVersion = GameText.instance.getText(395);
                            data.archiveIndex = 0;
                            listChanged = 0;
                        }
                        break;
                    case 2:
                        switch (action) {
                            case -7:
                                data.archiveVersion = GameText.instance.getText(398);
                                ArchiveData.archiveSlot--;
                                break;
                            case -5: {
                                byte recordIndex = GameEngine.instance.shopByIndex[ArchiveData.archiveTable[2][1]];
                                FrameRect record;
                                if ((record = data.altActorTypes[recordIndex]).bottom == -1) {
                                    return false;
                                }
                                NamedEntry info = GameEngine.instance.itemInfos[record.bottom];
                                if (PopupManager.getResult(data.archiveHandler) == 0) {
                                    if (PopupManager.isDone(data.archiveHandler)) {
                                        int choice = PopupManager.getSelectedIndex(data.archiveHandler);
                                        switch (info.y) {
                                            case 1:
                                                choice = 4;
                                                ArchiveData.archiveSlot++;
                                                break;
                                            case 2:
                                                if (choice == 0) {
                                                    choice = 4;
                                                    ArchiveData.archiveSlot++;
                                                    break;
                                                }
                                                if (choice == 1) {
                                                    choice = 5;
                                                }
                                                break;
                                            case 3:
                                                if (choice == 0) {
                                                    if (GameEngine.instance.executeCommand(record.top, 0) == 0) {
                                                        GameEngine.instance.removeItemEntry(recordIndex, record.left, record.top, 1);
                                                        if (record.top == 7) {
                                                            GameEngine.instance.persistSlot(GameEngine.instance.savedStage, 0);
                                                            data = (ArchiveData) this.data;
                                                            recordIndex = GameEngine.instance.shopByIndex[ArchiveData.archiveTable[2][1]];
                                                            record = data.altActorTypes[recordIndex];
                                                        }
                                                    }
                                                    if (record.right == 0) {
                                                        changed = 1;
                                                        data.altMapHeight--;
                                                        GameEngine.instance.rebuildSortIndex(1, -1);
                                                    }
                                                    PopupManager.open(data.archiveHandler, 1, data.archiveNote, 1, 0);
                                                    break;
                                                }
                                                if (choice == 1) {
                                                    choice = 4;
                                                    ArchiveData.archiveSlot++;
                                                    break;
                                                }
                                                if (choice == 2) {
                                                    choice = 5;
                                                }
                                                break;
                                            case 4:
                                                if (StageRunner.loaded && record.left == 21 && choice == 0) {
                                                    choice = 6;
                                                }
                                                if (choice == 0) {
                                                    GameEngine.instance.removeItemEntry(recordIndex, record.left, record.top, 1);
                                                    GameEngine.instance.useItem(record.left, record.top);
                                                    if (StateScript.nextMode > 0) {
                                                        changed = 1;
                                                        data.altMapHeight--;
                                                        GameEngine.instance.rebuildSortIndex(1, -1);
                                                        setRenderFlags(StateScript.nextMode |= 0x10);
                                                        StateScript.nextMode = 0;
                                                    }
                                                    if (record.right == 0) {
                                                        changed = 1;
                                                        data.altMapHeight--;
                                                        GameEngine.instance.rebuildSortIndex(1, -1);
                                                    }
                                                    break;
                                                }
                                                if (choice == 1) {
                                                    PopupManager.setResult(data.archiveHandler, 1);
                                                    PopupManager.openList(data.archiveHandler, 2, 68, SkinRenderer.instance.bufWidth / 2, SkinRenderer.instance.bufHeight / 2);
                                                    break;
                                                }
                                                if (choice == 2) {
                                                    choice = 4;
                                                    ArchiveData.archiveSlot++;
                                                    break;
                                                }
                                                if (choice == 3) {
                                                    choice = 5;
                                                }
                                                break;
                                            case 5:
                                                if (choice == 0) {
                                                    data.altLives = record.top;
                                                    ArchiveData.archiveSlot = 4;
                                                    data.altMapHeight = GameEngine.instance.bitCount;
                                                    data.altTileSprites = GameEngine.instance.animDefs;
                                                    ArchiveData.archiveFlags = 21;
                                                    ArchiveData.archiveTimer = 56;
                                                    GameEngine.instance.rebuildSortIndex(0, -1);
                                                    listChanged = 1;
                                                    data.archiveNote = GameText.instance.getText(396);
                                                    PopupManager.open(data.archiveHandler, 1, data.archiveNote, 1, 0);
                                                    break;
                                                }
                                                if (choice == 1) {
                                                    choice = 4;
                                                    ArchiveData.archiveSlot++;
                                                    break;
                                                }
                                                if (choice == 2) {
                                                    choice = 5;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        if (choice == 4) {
                                            data.archiveVersion = buildItemText(null, data.archiveVersion, data.altActorTypes[recordIndex], 3);
                                            data.archiveLevel = TextPager.instance.countPages(data.archiveVersion, 138, 120, data.archiveFlagTable);
                                            data.archiveXp = 0;
                                        } else if (choice == 5) {
                                            GameEngine.instance.removeItemEntry(recordIndex, record.left, record.top, record.right);
                                            data.altMapHeight--;
                                            GameEngine.instance.rebuildSortIndex(ArchiveData.archiveTable[1][1] + 1, -1);
                                            changed = 1;
                                        } else if (choice == 6) {
                                            PopupManager.setResult(data.archiveHandler, 0);
                                            data.archiveNote = GameText.instance.getText(397);
                                            PopupManager.open(data.archiveHandler, 1, data.archiveNote, 1, 0);
                                        }
                                        PopupManager.clearDone(data.archiveHandler, false);
                                        break;
                                    }
                                    if (data.altMapHeight > ArchiveData.archiveTable[2][1]) {
                                        switch (info.y) {
                                            case 1:
                                                PopupManager.openList(data.archiveHandler, 1, 58, SkinRenderer.instance.bufWidth / 2, SkinRenderer.instance.bufHeight / 2);
                                                break;
                                            case 2:
                                                PopupManager.openList(data.archiveHandler, 2, 58, SkinRenderer.instance.bufWidth / 2, SkinRenderer.instance.bufHeight / 2);
                                                break;
                                            case 3:
                                            case 5:
                                                PopupManager.openList(data.archiveHandler, 3, 42, SkinRenderer.instance.bufWidth / 2, SkinRenderer.instance.bufHeight / 2);
                                                break;
                                            case 4:
                                                PopupManager.openList(data.archiveHandler, 4, 56, SkinRenderer.instance.bufWidth / 2, SkinRenderer.instance.bufHeight / 2);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    break;
                                }
                                if (PopupManager.getResult(data.archiveHandler) == 1 && PopupManager.isDone(data.archiveHandler)) {
                                    int choice = PopupManager.getSelectedIndex(data.archiveHandler);
                                    PopupManager.setResult(data.archiveHandler, 0);
                                    PopupManager.clearDone(data.archiveHandler, false);
                                    choice += 3;
                                    GameEngine.instance.equipToSlot(recordIndex, choice);
                                    drawIconCopy(data.altNpcSprites[GameEngine.instance.slots[choice].frameX - 13], GameEngine.instance.iconTile, data.altActorTypes[recordIndex].flags, choice);
                                    data = (ArchiveData) this.data;
                                }
                                break;
                            }
                            case -4:
                                if (ArchiveData.archiveTable[2][1] < ArchiveData.archiveTimer - 1) {
                                    ArchiveData.archiveTable[2][1]++;
                                    ArchiveData.archiveTable[2][0]++;
                                    if (ArchiveData.archiveTable[2][0] > ArchiveData.archiveFlags - 1) {
                                        ArchiveData.archiveTable[2][0] -= 7;
                                    }
                                    changed = 1;
                                }
                                break;
                            case -3:
                                if (ArchiveData.archiveTable[2][1] > 0) {
                                    ArchiveData.archiveTable[2][1]--;
                                    ArchiveData.archiveTable[2][0]--;
                                    if (ArchiveData.archiveTable[2][0] < 0) {
                                        ArchiveData.archiveTable[2][0] += 7;
                                    }
                                    changed = 1;
                                }
                                break;
                            case -2:
                                if (ArchiveData.archiveTable[2][1] < ArchiveData.archiveTimer - 7) {
                                    ArchiveData.archiveTable[2][1] += 7;
                                    if (ArchiveData.archiveTable[2][0] < ArchiveData.archiveFlags - 7) {
                                        ArchiveData.archiveTable[2][0] += 7;
                                    }
                                    changed = 1;
                                }
                                break;
                            case -1:
                                if (ArchiveData.archiveTable[2][1] > 6) {
                                    ArchiveData.archiveTable[2][1] -= 7;
                                    if (ArchiveData.archiveTable[2][0] > 6) {
                                        ArchiveData.archiveTable[2][0] -= 7;
                                    }
                                    changed = 1;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        if (action != -5 && action != -7) {
                            if (action == -1) {
                                data.archiveXp--;
                                if (data.archiveXp < 0) {
                                    data.archiveXp = 0;
                                    break;
                                }
                                if (data.archiveXp > data.archiveLevel - 1) {
                                    data.archiveXp = data.archiveLevel - 1;
                                }
                                break;
                            }
                            if (action == -2) {
                                data.archiveXp++;
                                if (data.archiveXp < 0) {
                                    data.archiveXp = 0;
                                    break;
                                }
                                if (data.archiveXp > data.archiveLevel - 1) {
                                    data.archiveXp = data.archiveLevel - 1;
                                }
                            }
                            break;
                        }
                        changed = 1;
                        ArchiveData.archiveSlot--;
                        break;
                    case 4:
                        switch (action) {
                            case -7:
                                data.altMapHeight = GameEngine.instance.enemyCount;
                                ArchiveData.archiveTable[4][0] = 0;
                                ArchiveData.archiveTable[4][1] = 0;
                                ArchiveData.archiveSlot = 2;
                                changed = 1;
                                break;
                            case -5: {
                                int outcome;
                                switch (outcome = GameEngine.instance.executeCommand(data.altLives, GameEngine.instance.itemFlags[ArchiveData.archiveTable[4][1]])) {
                                    case 0: {
                                        byte recordIndex = GameEngine.instance.shopByIndex[ArchiveData.archiveTable[2][1]];
                                        FrameRect record = data.altActorTypes[recordIndex];
                                        GameEngine.instance.removeItemEntry(recordIndex, record.left, record.top, 1);
                                        if (record.right == 0) {
                                            data.altMapHeight--;
                                            GameEngine.instance.rebuildSortIndex(1, -1);
                                        }
                                        PopupManager.open(data.archiveHandler, 1, data.archiveNote, 1, 0);
                                        break;
                                    }
                                    case 1:
                                        data.archiveNote = GameText.instance.getText(399);
                                        PopupManager.open(data.archiveHandler, 1, data.archiveNote, 1, 0);
                                        break;
                                    case 2:
                                        data.archiveNote = GameText.instance.getText(400);
                                        PopupManager.open(data.archiveHandler, 1, data.archiveNote, 1, 0);
                                        break;
                                    default:
                                        break;
                                }
                                data.altMapHeight = GameEngine.instance.enemyCount;
                                ArchiveData.archiveTable[4][0] = 0;
                                ArchiveData.archiveTable[4][1] = 0;
                                ArchiveData.archiveSlot = 2;
                                changed = 1;
                                break;
                            }
                            case -4:
                                if (ArchiveData.archiveTable[4][1] < ArchiveData.archiveTimer - 1) {
                                    ArchiveData.archiveTable[4][1]++;
                                    ArchiveData.archiveTable[4][0]++;
                                    if (ArchiveData.archiveTable[4][0] > ArchiveData.archiveFlags - 1) {
                                        ArchiveData.archiveTable[4][0] -= 7;
                                    }
                                    listChanged = 1;
                                }
                                break;
                            case -3:
                                if (ArchiveData.archiveTable[4][1] > 0) {
                                    ArchiveData.archiveTable[4][1]--;
                                    ArchiveData.archiveTable[4][0]--;
                                    if (ArchiveData.archiveTable[4][0] < 0) {
                                        ArchiveData.archiveTable[4][0] += 7;
                                    }
                                    listChanged = 1;
                                }
                                break;
                            case -2:
                                if (ArchiveData.archiveTable[4][1] < ArchiveData.archiveTimer - 7) {
                                    ArchiveData.archiveTable[4][1] += 7;
                                    if (ArchiveData.archiveTable[4][0] < ArchiveData.archiveFlags - 7) {
                                        ArchiveData.archiveTable[4][0] += 7;
                                    }
                                    listChanged = 1;
                                }
                                break;
                            case -1:
                                if (ArchiveData.archiveTable[4][1] > 6) {
                                    ArchiveData.archiveTable[4][1] -= 7;
                                    if (ArchiveData.archiveTable[4][0] > 6) {
                                        ArchiveData.archiveTable[4][0] -= 7;
                                    }
                                    listChanged = 1;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                if (listChanged != 0) {
                    if (data.altMapHeight > ArchiveData.archiveTable[4][1]) {
                        data.archiveVersion = buildItemText(null, data.archiveVersion, GameEngine.instance.animDefs[GameEngine.instance.itemFlags[ArchiveData.archiveTable[4][1]]], 0);
                    } else {
                        data.archiveIndex = 0;
                        data.archiveVersion = "";
                    }
                }
                if (changed != 0) {
                    if (data.altMapHeight > ArchiveData.archiveTable[2][1]) {
                        data.archiveAuthor = GameEngine.instance.describeSlot(data.altActorTypes[GameEngine.instance.shopByIndex[ArchiveData.archiveTable[2][1]]].left, data.altActorTypes[GameEngine.instance.shopByIndex[ArchiveData.archiveTable[2][1]]].top);
                        data.archiveVersion = buildItemText(null, data.archiveVersion, data.altActorTypes[GameEngine.instance.shopByIndex[ArchiveData.archiveTable[2][1]]], 1);
                        break;
                    }
                    data.archiveVersion = "";
                }
                break;
            case 3:
                switch (ArchiveData.archiveSlot) {
                    case 0:
                        if (action == -5) {
                            ArchiveData.archiveSlot++;
                        }
                        break;
                    case 1:
                        switch (action) {
                            case -7:
                                changed = 1;
                                ArchiveData.archiveTable[1][1] = 0;
                                ArchiveData.archiveTable[1][0] = 0;
                                ArchiveData.archiveSlot--;
                                break;
                            case -5:
                                if (data.archiveHeader[ArchiveData.archiveTable[1][1]] >= 0) {
                                    ArchiveData.archiveTable[2][1] = 0;
                                    ArchiveData.archiveTable[2][0] = 0;
                                    ArchiveData.archiveSlot++;
                                }
                                break;
                            case -4:
                                if (ArchiveData.archiveTable[1][1] < 3) {
                                    changed = 1;
                                    ArchiveData.archiveTable[1][1]++;
                                    ArchiveData.archiveTable[1][0]++;
                                }
                                break;
                            case -3:
                                if (ArchiveData.archiveTable[1][1] > 0) {
                                    changed = 1;
                                    ArchiveData.archiveTable[1][1]--;
                                    ArchiveData.archiveTable[1][0]--;
                                }
                                break;
                            default:
                                break;
                        }
                        if (changed != 0) {
                            if (data.archiveHeader[ArchiveData.archiveTable[1][1]] == -1) {
                                data.altStageIndex = ArchiveData.archiveTable[1][1];
                                data.altMapHeight = 0;
                            } else {
                                data.altStageIndex = (data.archiveHeader[ArchiveData.archiveTable[1][1]] << 1) + 1;
                                data.altMapHeight = GameEngine.instance.skillFlags[data.altStageIndex];
                            }
                        }
                        break;
                    case 2:
                        switch (action) {
                            case -7:
                                changed = 1;
                                ArchiveData.archiveTable[2][1] = 0;
                                ArchiveData.archiveTable[2][0] = 0;
                                ArchiveData.archiveSlot--;
                                break;
                            case -5:
                                if (data.altMapHeight > 0) {
                                    ArchiveData.archiveFlags = 5;
                                    ArchiveData.archiveTimer = data.altMapHeight;
                                    ArchiveData.archiveSlot++;
                                }
                                break;
                            case -4:
                                ArchiveData.archiveTable[2][1] = 1;
                                ArchiveData.archiveTable[2][0] = 1;
                                changed = 1;
                                break;
                            case -3:
                                ArchiveData.archiveTable[2][1] = 0;
                                ArchiveData.archiveTable[2][0] = 0;
                                changed = 1;
                                break;
                            default:
                                break;
                        }
                        if (changed != 0) {
                            if (data.archiveHeader[ArchiveData.archiveTable[1][1]] == -1) {
                                data.altStageIndex = ArchiveData.archiveTable[1][1];
                                data.altMapHeight = 0;
                            } else {
                                data.altStageIndex = (data.archiveHeader[ArchiveData.archiveTable[1][1]] << 1) + (ArchiveData.archiveTable[2][1] + 1 & 1);
                                data.altMapHeight = GameEngine.instance.skillFlags[data.altStageIndex];
                            }
                        }
                        break;
                    case 3:
                        switch (action) {
                            case -7:
                                ArchiveData.archiveTable[3][1] = 0;
                                ArchiveData.archiveTable[3][0] = 0;
                                ArchiveData.archiveSlot--;
                                break;
                            case -5: {
                                byte skill = GameEngine.instance.skillData[(data.archiveHeader[ArchiveData.archiveTable[1][1]] << 1) + (ArchiveData.archiveTable[2][1] + 1 & 1)][ArchiveData.archiveTable[3][1]];
                                int menuId = 64;
                                int[] options = new int[3];
                                int optionCount = 0;
                                if (PopupManager.getResult(data.archiveHandler) == 0) {
                                    if (GameEngine.instance.stats[2] > 0) {
                                        menuId--;
                                        optionCount++;
                                        options[0] = 0;
                                    }
                                    if (ArchiveData.archiveTable[2][1] == 0) {
                                        menuId -= 3;
                                        options[optionCount++] = 1;
                                    }
                                    options[optionCount++] = 2;
                                    if (PopupManager.isDone(data.archiveHandler)) {
                                        int choice = PopupManager.getSelectedIndex(data.archiveHandler);
                                        if (options[choice] == 0) {
                                            if (GameEngine.instance.stats[2] > 0) {
                                                GameEngine.instance.advanceUnit(skill);
                                            }
                                        } else if (options[choice] == 1) {
                                            PopupManager.setResult(data.archiveHandler, 1);
                                            PopupManager.openList(data.archiveHandler, 3, 65, SkinRenderer.instance.bufWidth / 2, SkinRenderer.instance.bufHeight / 2);
                                        } else if (options[choice] == 2) {
                                            data.archiveAuthor = GameEngine.instance.units[skill].name;
                                            data.archiveVersion = NumUtil.getStringA(skill + 225);
                                            ArchiveData.archiveSlot++;
                                        }
                                        PopupManager.clearDone(data.archiveHandler, false);
                                        break;
                                    }
                                    PopupManager.openList(data.archiveHandler, optionCount, menuId, SkinRenderer.instance.bufWidth / 2, SkinRenderer.instance.bufHeight / 2);
                                    break;
                                }
                                if (PopupManager.getResult(data.archiveHandler) == 1 && PopupManager.isDone(data.archiveHandler)) {
                                    int choice = PopupManager.getSelectedIndex(data.archiveHandler);
                                    if (!GameEngine.instance.isSlotFree(skill, GameEngine.instance.slots[choice].frameY)) {
                                        PopupManager.setResult(data.archiveHandler, 0);
                                        data.archiveNote = GameText.instance.getText(401);
                                        PopupManager.open(data.archiveHandler, 1, data.archiveNote, 1, 0);
                                        return true;
                                    }
                                    PopupManager.setResult(data.archiveHandler, 0);
                                    PopupManager.clearDone(data.archiveHandler, false);
                                    GameEngine.instance.assignSlot(skill, choice);
                                    drawIconCopy(((ArchiveData) this.data).altEffectSprites[GameEngine.instance.slots[choice].frameX], GameEngine.instance.iconTile,
                                            skill - GameEngine.instance.levelCounts[GameEngine.instance.slots[choice].frameX], choice);
                                }
                                break;
                            }
                            case -2:
                                if (ArchiveData.archiveTable[3][1] < ArchiveData.archiveTimer - 1) {
                                    ArchiveData.archiveTable[3][1]++;
                                    if (ArchiveData.archiveTable[3][0] < 4) {
                                        ArchiveData.archiveTable[3][0]++;
                                    }
                                }
                                break;
                            case -1:
                                if (ArchiveData.archiveTable[3][1] > 0) {
                                    ArchiveData.archiveTable[3][1]--;
                                    if (ArchiveData.archiveTable[3][0] > 0) {
                                        ArchiveData.archiveTable[3][0]--;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 4:
                        if (action != -5 && action != -7) {
                            break;
                        }
                        ArchiveData.archiveSlot--;
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                switch (ArchiveData.archiveSlot) {
                    case 0:
                        if (action == -5) {
                            changed = 1;
                            ArchiveData.archiveSlot++;
                        }
                        break;
                    case 1:
                        switch (action) {
                            case -7:
                                ArchiveData.archiveSlot--;
                                break;
                            case -5:
                                if (ArchiveData.archiveTable[1][1] < ArchiveData.archiveTimer) {
                                    if (ArchiveData.archiveTable[1][1] < GameEngine.instance.activeCount) {
                                        data.altLives = ArchiveData.archiveTable[1][1];
                                        Snapshot quest = GameEngine.instance.activeQuests[data.altLives];
                                        data.archiveAuthor = GameMap.instance.objectDefs[quest.flags].name.substring(0);
                                        ArchiveData.archiveFlags = 4 - GameEngine.instance.questStates[quest.x];
                                    } else {
                                        data.altLives = 14;
                                        data.archiveAuthor = "\ub124\ud2b8\uc6cd\ud018\uc2a4\ud2b8";
                                        ArchiveData.archiveFlags = 1;
                                    }
                                    data.archiveVersion = GameEngine.instance.buildItemTooltip(data.archiveVersion, data.altLives);
                                    data.archiveLevel = TextPager.instance.countPages(data.archiveVersion, 138, 102, data.archiveFlagTable);
                                    data.archiveXp = 0;
                                    ArchiveData.archiveTable[2][1] = 0;
                                    ArchiveData.archiveTable[2][0] = 0;
                                    ArchiveData.archiveTimer = ArchiveData.archiveFlags;
                                    ArchiveData.archiveSlot++;
                                }
                                break;
                            case -2:
                                if (ArchiveData.archiveTable[1][1] < ArchiveData.archiveTimer - 1) {
                                    ArchiveData.archiveTable[1][1]++;
                                    if (ArchiveData.archiveTable[1][0] < 3) {
                                        ArchiveData.archiveTable[1][0]++;
                                    }
                                }
                                break;
                            case -1:
                                if (ArchiveData.archiveTable[1][1] > 0) {
                                    ArchiveData.archiveTable[1][1]--;
                                    if (ArchiveData.archiveTable[1][0] > 0) {
                                        ArchiveData.archiveTable[1][0]--;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (action) {
                            case -5:
                                if (ArchiveData.archiveTable[2][1] != 0) {
                                    Snapshot quest;
                                    FrameData layout = (quest = GameEngine.instance.activeQuests[ArchiveData.archiveTable[1][1]]).layout;
                                    if (quest.y == 0) {
                                        data.archiveNote = GameText.instance.getText(403);
                                        PopupManager.open(data.archiveHandler, 1, data.archiveNote, 1, 0);
                                        return true;
                                    }
                                    if (PopupManager.isDone(data.archiveHandler)) {
                                        if (PopupManager.getSelectedIndex(data.archiveHandler) == 0) {
                                            data.archiveNote = GameText.instance.getText(404);
                                            PopupManager.open(data.archiveHandler, 1, data.archiveNote, 1, 3);
                                            GameEngine.instance.questStates[quest.x] = 0;
                                            for (int part_index = 0; part_index < layout.bExKeyCount; part_index++) {
                                                SnapshotData part;
                                                if ((part = layout.oShapeArrayInfo[part_index]).flagA > 42) {
                                                    GameEngine.instance.itemCounts[part.flagA - 43][part.flagB] = -1;
                                                    GameEngine.instance.itemDurability[part.flagA - 43][part.flagB] = -1;
                                                }
                                            }
                                            int remaining;
                                            if ((remaining = GameEngine.instance.activeCount - ArchiveData.archiveTable[1][1]) > 0) {
                                                for (int quest_index = ArchiveData.archiveTable[1][1]; quest_index < GameEngine.instance.activeCount - 1; quest_index++) {
                                                    GameEngine.instance.activeQuests[quest_index] = GameEngine.instance.activeQuests[quest_index + 1].copy();
                                                }
                                            }
                                            GameEngine.instance.activeCount--;
                                            if (GameEngine.instance.mapData != null) {
                                                GameEngine.instance.applyQuestRecords(GameEngine.instance.mapData);
                                            }
                                            if (ArchiveData.archiveTable[1][1] > ArchiveData.archiveTable[1][0]) {
                                                ArchiveData.archiveTable[1][1]--;
                                            }
                                            changed = 1;
                                            ArchiveData.archiveSlot--;
                                            break;
                                        }
                                        PopupManager.clearDone(data.archiveHandler, false);
                                        return true;
                                    }
                                    data.archiveNote = GameText.instance.getText(405);
                                    PopupManager.open(data.archiveHandler, 2, data.archiveNote, 2, 1);
                                    return true;
                                }
                                // falls through: confirming the first button goes back
                            case -7:
                                changed = 1;
                                ArchiveData.archiveSlot--;
                                break;
                            case -4:
                                if (ArchiveData.archiveTimer > 1) {
                                    ArchiveData.archiveTable[2][1] = 1;
                                    ArchiveData.archiveTable[2][0] = 1;
                                }
                                break;
                            case -3:
                                ArchiveData.archiveTable[2][1] = 0;
                                ArchiveData.archiveTable[2][0] = 0;
                                break;
                            case -2:
                                if (data.archiveXp < data.archiveLevel - 1) {
                                    data.archiveXp++;
                                }
                                break;
                            case -1:
                                if (data.archiveXp > 0) {
                                    data.archiveXp--;
                                }
                                break;
                            default:
                                break;
                        }
                        if (ArchiveData.archiveSlot < 2) {
                            data.archiveAuthor = DrawUtil.format(GameText.instance.getText(406), new Integer(GameEngine.instance.activeCount + GameEngine.instance.level), new Integer(GameEngine.instance.stats[8]), null,
                                    null, null);
                        }
                        break;
                    default:
                        break;
                }
                if (changed != 0) {
                    ArchiveData.archiveFlags = 4;
                    ArchiveData.archiveTimer = GameEngine.instance.activeCount + GameEngine.instance.level;
                }
                break;
            case 5:
                switch (ArchiveData.archiveSlot) {
                    case 0:
                        if (action == -5) {
                            ArchiveData.archiveSlot++;
                        }
                        break;
                    case 1:
                        switch (action) {
                            case -7:
                                ArchiveData.archiveTable[1][1] = 0;
                                ArchiveData.archiveSlot--;
                                break;
                            case -5:
                                switch (ArchiveData.archiveTable[1][1]) {
                                    case 0:
                                        if (PopupManager.isDone(data.archiveHandler)) {
                                            int choice = PopupManager.getSelectedIndex(data.archiveHandler);
                                            PopupManager.setResult(data.archiveHandler, 0);
                                            if (choice == 0) {
                                                if (StageRunner.loaded) {
                                                    data.archiveNote = GameText.instance.getText(407);
                                                    PopupManager.open(data.archiveHandler, 1, data.archiveNote, 1, 0);
                                                    return true;
                                                }
                                                GameEngine.instance.persistSlot(GameEngine.instance.savedStage, 0);
                                                data.archiveNote = GameText.instance.getText(408);
                                                PopupManager.open(data.archiveHandler, 1, data.archiveNote, 1, 0);
                                                break;
                                            }
                                            if (choice == 1) {
                                                PopupManager.clearDone(data.archiveHandler, false);
                                            }
                                            break;
                                        }
                                        data.archiveNote = GameText.instance.getText(409);
                                        PopupManager.open(data.archiveHandler, 2, data.archiveNote, 2, 1);
                                        break;
                                    case 1:
                                        SoundPlayer.enabled = false;
                                        SoundPlayer.instance.stopAll();
                                        ArchiveData.archiveSlot++;
                                        break;
                                    case 2:
                                        (GameMode.currentState = SceneFactory.createEvent()).tryEnter();
                                        break;
                                    case 3:
                                        data.archiveQuality = 0;
                                        data.archiveChecksum = 0;
                                        ArchiveData.archiveTimer = 2;
                                        ArchiveData.archiveSlot++;
                                        break;
                                    case 4:
                                        ArchiveData.archiveSlot++;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case -2:
                                ArchiveData.archiveTable[1][1] = (ArchiveData.archiveTable[1][1] + 1) % 5;
                                break;
                            case -1:
                                ArchiveData.archiveTable[1][1] = (ArchiveData.archiveTable[1][1] + 4) % 5;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        if (ArchiveData.archiveTable[1][1] == 4) {
                            switch (action) {
                                case -7:
                                    ArchiveData.archiveSlot--;
                                    ArchiveData.archiveTable[2][1] = 0;
                                    this.confirmIndex = 0;
                                    break;
                                case -5:
                                    if (this.confirmIndex == 0) {
                                        LoadingThread.stop();
                                        StateScript.nextMode = 48;
                                        setRenderFlags(48);
                                        StateScript.nextMode = 0;
                                        ArchiveData.archiveDifficulty = 0;
                                        ArchiveData.archiveCount = 0;
                                        ArchiveData.archiveMode = 0;
                                        ArchiveData.archiveSlot = 0;
                                        ArchiveData.archiveFlags = 4;
                                        ArchiveData.archiveTimer = 4;
                                        break;
                                    }
                                    if (this.confirmIndex == 1) {
                                        ArchiveData.archiveSlot--;
                                        ArchiveData.archiveTable[2][1] = 0;
                                        this.confirmIndex = 0;
                                    }
                                    break;
                                case -4:
                                    this.confirmIndex++;
                                    if (this.confirmIndex > 1) {
                                        this.confirmIndex = 1;
                                    }
                                    break;
                                case -3:
                                    this.confirmIndex--;
                                    if (this.confirmIndex < 0) {
                                        this.confirmIndex = 0;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        if (ArchiveData.archiveTable[1][1] == 1) {
                            switch (action) {
                                case -7:
                                    GameEngine.instance.saveState();
                                    if (SoundPlayer.getCurrentLevel() == 0) {
                                        SoundPlayer.enabled = false;
                                    } else {
                                        SoundPlayer.enabled = true;
                                        System.out.println("2222222222222222222222222222222");
                                    }
                                    // resume the background music of the current map
                                    switch (StateScript.mapId) {
                                        case 4000:
                                        case 4001:
                                        case 4009:
                                            GameMode.frameCounter = 31002;
                                            SoundPlayer.instance.play(31002, 2);
                                            break;
                                        case 4002:
                                            GameMode.frameCounter = 31005;
                                            SoundPlayer.instance.play(31005, 2);
                                            break;
                                        case 4003:
                                            GameMode.frameCounter = 31002;
                                            SoundPlayer.instance.play(31002, 2);
                                            break;
                                        case 4004:
                                        case 4005:
                                            GameMode.frameCounter = 31003;
                                            SoundPlayer.instance.play(31003, 2);
                                            break;
                                        case 4006:
                                            GameMode.frameCounter = 31007;
                                            SoundPlayer.instance.play(31007, 2);
                                            break;
                                        case 4007:
                                            GameMode.frameCounter = 31006;
                                            SoundPlayer.instance.play(31006, 2);
                                            break;
                                        case 4008:
                                            GameMode.frameCounter = 31004;
                                            SoundPlayer.instance.play(31004, 2);
                                            break;
                                        default:
                                            GameMode.frameCounter = 31008;
                                            SoundPlayer.instance.play(31008, 2);
                                            break;
                                    }
                                    ArchiveData.archiveTable[2][1] = 0;
                                    ArchiveData.archiveSlot--;
                                    break;
                                case -4:
                                    if (ArchiveData.archiveTable[2][1] == 0) {
                                        if ((GameMode.lifeCount -= 50) < 0) {
                                            GameMode.lifeCount = 200;
                                        }
                                        break;
                                    }
                                    if (ArchiveData.archiveTable[2][1] == 1) {
                                        SoundPlayer.instance.adjustVolume(1);
                                        if (SoundPlayer.getCurrentLevel() == 0) {
                                            GameEngine.instance.coins = 0;
                                        } else {
                                            SoundPlayer.ensureReady();
                                            GameEngine.instance.coins = SoundPlayer.getCurrentLevel();
                                        }
                                        if (GameEngine.instance.coins > 0) {
                                        }
                                    }
                                    break;
                                case -3:
                                    if (ArchiveData.archiveTable[2][1] == 0) {
                                        if ((GameMode.lifeCount += 50) > 200) {
                                            GameMode.lifeCount = 0;
                                        }
                                        break;
                                    }
                                    if (ArchiveData.archiveTable[2][1] == 1) {
                                        SoundPlayer.instance.adjustVolume(-1);
                                        if (SoundPlayer.getCurrentLevel() == 0) {
                                            GameEngine.instance.coins = 0;
                                        } else {
                                            SoundPlayer.ensureReady();
                                            GameEngine.instance.coins = SoundPlayer.getCurrentLevel();
                                        }
                                        if (GameEngine.instance.coins > 0) {
                                        }
                                    }
                                    break;
                                case -2:
                                    ArchiveData.archiveTable[2][1] = (ArchiveData.archiveTable[2][1] + 1) % 2;
                                    break;
                                case -1:
                                    ArchiveData.archiveTable[2][1] = (ArchiveData.archiveTable[2][1] + 1) % 2;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        if (ArchiveData.archiveTable[1][1] == 3) {
                            switch (data.archiveQuality) {
                                case 0:
                                    switch (key) {
                                        case -7:
                                            ArchiveData.archiveTable[2][1] = 0;
                                            ArchiveData.archiveSlot--;
                                            break;
                                        case -5:
                                        case 53:
                                            if (ArchiveData.archiveTable[2][1] == 0) {
                                                data.archiveChecksum = 0;
                                                ArchiveData.archiveTimer = 1;
                                            } else if (ArchiveData.archiveTable[2][1] == 1) {
                                                data.archiveChecksum = 1;
                                                ArchiveData.archiveTimer = 2;
                                            } else if (ArchiveData.archiveTable[2][1] == 2) {
                                                data.archiveChecksum = 5;
                                                ArchiveData.archiveTimer = 4;
                                            } else if (ArchiveData.archiveTable[2][1] == 3) {
                                                data.archiveChecksum = 9;
                                                ArchiveData.archiveTimer = 3;
                                            } else if (ArchiveData.archiveTable[2][1] == 4) {
                                                data.archiveChecksum = 12;
                                                ArchiveData.archiveTimer = 4;
                                            }
                                            data.archiveQuality++;
                                            ArchiveData.archiveTable[3][1] = 0;
                                            break;
                                        case -2:
                                        case 56:
                                            ArchiveData.archiveTable[2][1] = (ArchiveData.archiveTable[2][1] + 1) % ArchiveData.archiveTimer;
                                            break;
                                        case -1:
                                        case 50:
                                            ArchiveData.archiveTable[2][1] = (ArchiveData.archiveTable[2][1] + ArchiveData.archiveTimer - 1) % ArchiveData.archiveTimer;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 1:
                                    switch (key) {
                                        case -7:
                                            ArchiveData.archiveTable[3][1] = 0;
                                            ArchiveData.archiveTimer = 2;
                                            data.archiveQuality--;
                                            break;
                                        case -5:
                                        case 53:
                                            // Group 4 holds three topic names, then their texts (as MainMenu reads them).
                                            data.archiveChecksum = 3 + data.archiveChecksum + ArchiveData.archiveTable[3][1];
                                            data.archiveVersion = GameEngine.getLocalizedString(data.archiveChecksum, 4);
                                            data.archiveLevel = TextPager.instance.countPages(data.archiveVersion, 148, 104, data.archiveFlagTable);
                                            data.archiveXp = 0;
                                            data.archiveQuality++;
                                            break;
                                        case -2:
                                        case 56:
                                            ArchiveData.archiveTable[3][1] = (ArchiveData.archiveTable[3][1] + 1) % ArchiveData.archiveTimer;
                                            break;
                                        case -1:
                                        case 50:
                                            ArchiveData.archiveTable[3][1] = (ArchiveData.archiveTable[3][1] + ArchiveData.archiveTimer - 1) % ArchiveData.archiveTimer;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 2:
                                    switch (key) {
                                        case -7:
                                            if (ArchiveData.archiveTable[2][1] == 0) {
                                                data.archiveChecksum = 0;
                                                ArchiveData.archiveTimer = 1;
                                            } else if (ArchiveData.archiveTable[2][1] == 1) {
                                                data.archiveChecksum = 1;
                                                ArchiveData.archiveTimer = 2;
                                            } else if (ArchiveData.archiveTable[2][1] == 2) {
                                                data.archiveChecksum = 5;
                                                ArchiveData.archiveTimer = 4;
                                            } else if (ArchiveData.archiveTable[2][1] == 3) {
                                                data.archiveChecksum = 9;
                                                ArchiveData.archiveTimer = 3;
                                            } else if (ArchiveData.archiveTable[2][1] == 4) {
                                                data.archiveChecksum = 12;
                                                ArchiveData.archiveTimer = 4;
                                            }
                                            data.archiveQuality--;
                                            break;
                                        case -4:
                                        case 56:
                                            data.archiveXp++;
                                            if (data.archiveXp < 0) {
                                                data.archiveXp = 0;
                                                break;
                                            }
                                            if (data.archiveXp > data.archiveLevel - 1) {
                                                data.archiveXp = data.archiveLevel - 1;
                                            }
                                            break;
                                        case -3:
                                        case 50:
                                            data.archiveXp--;
                                            if (data.archiveXp < 0) {
                                                data.archiveXp = 0;
                                                break;
                                            }
                                            if (data.archiveXp > data.archiveLevel - 1) {
                                                data.archiveXp = data.archiveLevel - 1;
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
        return true;
    }

    private static void setRenderFlags(int flags) {
        int mode = flags;
        if ((flags & 0x10) > 0) {
            GameMode.currentState = GameMode.previousState;
            mode = flags & 0xef;
        }
        PlayMode.pendingMode = mode;
    }

    private static void drawGauge(ImageEntry origin,
                                  int start_x,
                                  int start_y,
                                  int full_width,
                                  int full_height,
                                  int lighty_color,
                                  int darky_color,
                                  int current_value,
                                  int max_value) {
        int actual_gauge_cWidth = current_value * 79 / max_value;
        String current_vlaue_label = new StringBuffer().append(current_value).toString();
        String max_vlaue_label;
        int max_label_length = (max_vlaue_label = new StringBuffer().append(max_value).toString()).length();
        int space_for_value_text_width = 9 + max_label_length * 8;
        SkinRenderer.instance.drawFramedRect(start_x, start_y, 83, 7, 16777215);
        // highlight edge
        SkinRenderer.instance.setColor(184, 220, 217);
        SkinRenderer.instance.drawLineRect(SkinRenderer.instance.screen, start_x + 2, start_y + 1, start_x + 83 - 4, start_y + 1);
        SkinRenderer.instance.drawLineRect(SkinRenderer.instance.screen, start_x + 1, start_y + 2, start_x + 1, start_y + 2);

        SkinRenderer.instance.setRgb(darky_color);
        SkinRenderer.instance.fillClippedRect(SkinRenderer.instance.screen, start_x + 3 + 83 - actual_gauge_cWidth - 4, start_y + 2, actual_gauge_cWidth, 3);
        SkinRenderer.instance.fillClippedRect(SkinRenderer.instance.screen, start_x + 2 + 83 - actual_gauge_cWidth - 4, start_y + 3, actual_gauge_cWidth, 3);
        SkinRenderer.instance.setRgb(lighty_color);
        SkinRenderer.instance.fillClippedRect(SkinRenderer.instance.screen, start_x + 2 + 83 - actual_gauge_cWidth - 4, start_y + 1, actual_gauge_cWidth, 3);
        SkinRenderer.instance.fillClippedRect(SkinRenderer.instance.screen, start_x + 1 + 83 - actual_gauge_cWidth - 4, start_y + 2, actual_gauge_cWidth, 3);

        // value box
        SkinRenderer.instance.drawFramedRect(start_x + 83 - space_for_value_text_width - 2, start_y - 5, space_for_value_text_width, 7, 0);

        int unit_label_position_x = start_x + 83 - space_for_value_text_width;
        SkinRenderer.instance.drawText(origin, current_vlaue_label, unit_label_position_x, start_y - 4, 0, 0);
        unit_label_position_x = unit_label_position_x + (max_label_length << 2) + 1;
        SkinRenderer.instance.drawText(origin, "/", unit_label_position_x, start_y - 4, 0, 0);
        unit_label_position_x += 5;
        SkinRenderer.instance.drawText(origin, max_vlaue_label, unit_label_position_x, start_y - 4, 0, 0);
    }

    private void drawPanel(int StartPanelX, int StartPanelY, int type) {
        ArchiveData currentData = (ArchiveData) this.data;
        TextPager.instance.bgColor = 4;
        if (type == 4) {
            if (ArchiveData.archiveSlot < 2) {
                SkinRenderer.instance.drawPanelFrame(currentData.altUiSprites[3], StartPanelX, StartPanelY, 156, 22, 0);
                TextPager.instance.drawPagedText(SkinRenderer.instance.screen, currentData.archiveAuthor, currentData.archiveAuthor.length(), StartPanelX, StartPanelY + 6, 156, 22, 0, 1);
                int list_y = StartPanelY + 25;
                SkinRenderer.instance.drawPanelFrame(currentData.altUiSprites[3], StartPanelX, list_y, 156, 90, 0);
                int row_x = StartPanelX + 6;
                int row_y = list_y + 9;
                TextPager.instance.setColorPacked(16777215);
                if (ArchiveData.archiveSlot > 0) {
                    SkinRenderer.instance.drawOutline(row_x + 16, row_y + ArchiveData.archiveTable[ArchiveData.archiveSlot][0] * 19, 84, 16);
                }
                int listSize = ArchiveData.archiveTimer;
                int first = ArchiveData.archiveTable[1][1] - ArchiveData.archiveTable[1][0];
                if (listSize > 4) {
                    listSize = 4;
                }
                for (int ii = 0; ii < listSize; ++ii) {
                    int questIndex;
                    int timeTextId;
                    if ((questIndex = ii + first) < GameEngine.instance.activeCount) {
                        timeTextId = GameEngine.instance.questStates[GameEngine.instance.activeQuests[questIndex].x] + 7;
                    } else {
                        questIndex = 14;
                        timeTextId = GameEngine.instance.activeQuests[14].layout.bSoundCount + 7;
                    }
                    MapRenderer.drawSprite(currentData.altMapData, currentData.altMapLayers, 12 + GameEngine.instance.activeQuests[questIndex].y, row_x, row_y + ii * 19, 0);
                    String questName;
                    // shorten names too wide for the list
                    if (GfxUtil.measureText(GameEngine.instance.activeQuests[questIndex].textA) > 73) {
                        questName = new StringBuffer(String.valueOf(GameEngine.instance.activeQuests[questIndex].textA.substring(0, 5))).append("...").toString();
                    } else {
                        questName = new String(GameEngine.instance.activeQuests[questIndex].textA);
                    }
                    TextPager.instance.drawPagedText(SkinRenderer.instance.screen, questName, questName.length(), row_x + 16 + 1, row_y + 3 + ii * 19, 90, 16, 0, 0);
                    currentData.archiveTitle = GameEngine.instance.lookupString(currentData.archiveTitle, timeTextId, 0, 0);
                    TextPager.instance.drawPagedText(SkinRenderer.instance.screen, currentData.archiveTitle, currentData.archiveTitle.length(), row_x + 102, row_y + 3 + ii * 19, 44, 16, 0, 0);
                }
                SkinRenderer.instance.drawTickBar(StartPanelX + 144, list_y + 4, 82, ArchiveData.archiveTable[1][1], ArchiveData.archiveTimer);
                return;
            }
            if (ArchiveData.archiveSlot == 2) {
                int buttonStep = 0;
                SkinRenderer.instance.drawPanelFrame(currentData.altUiSprites[3], StartPanelX, StartPanelY, 156, 22, 0);
                MapRenderer.drawSprite(currentData.altMapData, currentData.altMapLayers, 12 + GameEngine.instance.activeQuests[currentData.altLives].y, StartPanelX + 4, StartPanelY + 3, 0);
                TextPager.instance.drawPagedText(SkinRenderer.instance.screen, currentData.archiveAuthor, currentData.archiveAuthor.length(), StartPanelX, StartPanelY + 6, 156, 22, 0, 1);
                int desc_y = StartPanelY + 25;
                SkinRenderer.instance.drawPanelFrame(currentData.altUiSprites[3], StartPanelX, desc_y, 156, 112, 1);
                TextPager.instance.drawPagedText(SkinRenderer.instance.screen, currentData.archiveVersion, currentData.archiveVersion.length(), StartPanelX + 5, desc_y + 5, 138, 102, currentData.archiveFlagTable[currentData.archiveXp], 0);
                int bar_x = StartPanelX + 144;
                int bar_y = desc_y + 4;
                if (currentData.archiveLevel > 1) {
                    SkinRenderer.instance.drawTickBar(bar_x, bar_y, 104, currentData.archiveXp, currentData.archiveLevel);
                }
                desc_y += 116;
                int buttonOffset;
                if (ArchiveData.archiveTimer == 2) {
                    buttonOffset = 0;
                    buttonStep = 37;
                } else {
                    buttonOffset = 20;
                }
                SkinRenderer.instance.drawOutline(StartPanelX + 37 + ArchiveData.archiveTable[ArchiveData.archiveSlot][0] * 50 + buttonOffset, desc_y, 42, 15);
                for (int v = 0; v < ArchiveData.archiveTimer; ++v) {
                    TextPager.instance.setColorPacked(16777215);
                    String buttonLabel = NumUtil.getStringA(v * buttonStep);
                    TextPager.instance.drawPagedText(SkinRenderer.instance.screen, buttonLabel, buttonLabel.length(), StartPanelX + 37 + v * 50 + buttonOffset, desc_y + 2 + 1, 42, 0, 0, 1);
                }
                return;
            }
        }
    }

    private void drawDialog(int StartPanelX, int StartPanelY, int type) {
        ArchiveData currentData = (ArchiveData) this.data;
        TextPager.instance.bgColor = 4;
        if (type == 5) {
            String[] systemOptions = new String[]{GameText.instance.getText(424), GameText.instance.getText(425), GameText.instance.getText(445), GameText.instance.getText(427), GameText.instance.getText(428)};
            if (ArchiveData.archiveSlot == 2 && ArchiveData.archiveTable[1][1] == 4) {
                SkinRenderer.instance.drawPanelFrame(currentData.altUiSprites[3], StartPanelX, StartPanelY, 156, 154, 0);
                TextPager.instance.setColorPacked(2236962);
                SkinRenderer.instance.drawOutline(90 + confirmIndex * 36, 180, 25, 20);
                BitmapFont.instance.graphics.setColor(255, 255, 255);
                GfxUtil.drawAlignedText(BitmapFont.instance.graphics, "是否返回主菜单", NumUtil.screenWidth / 2 - BitmapFont.measure("是否返回主菜单") / 2, NumUtil.screenHeight / 2 - 6, 0);
                GfxUtil.drawAlignedText(BitmapFont.instance.graphics, "是", NumUtil.screenWidth / 2 - BitmapFont.measure("是否"), NumUtil.screenHeight / 2 + 24, 0);
                GfxUtil.drawAlignedText(BitmapFont.instance.graphics, "否", NumUtil.screenWidth / 2 + BitmapFont.measure("是"), NumUtil.screenHeight / 2 + 24, 0);
                return;
            }
            if (ArchiveData.archiveSlot == 2 && ArchiveData.archiveTable[1][1] == 1) {
                SkinRenderer.instance.drawPanelFrame(currentData.altUiSprites[3], StartPanelX, StartPanelY, 156, 20, 0);
                TextPager.instance.setColorRgb(255, 255, 0);
                TextPager.instance.drawPagedText(SkinRenderer.instance.screen, systemOptions[ArchiveData.archiveTable[1][1]], systemOptions[ArchiveData.archiveTable[1][1]].length(), StartPanelX, StartPanelY + 4, 156, 18, 0, 1);
                int body_y = StartPanelY + 22;
                SkinRenderer.instance.drawPanelFrame(currentData.altUiSprites[3], StartPanelX, body_y, 156, 132, 1);
                Packet objectRecord = Packet.parse(GameEngine.instance.animData, FileEntry.parse(GameEngine.instance.animData, RecordHeader.parse(GameEngine.instance.animData, 0).right + 224).size + 8 * (GameMode.tickCount & 7));
                GameEngine.instance.drawSprites(GameEngine.instance.animData, GameEngine.instance.animFrames, objectRecord.id + GameEngine.instance.coinCount, StartPanelX + 40, body_y + 28 + 34 * ArchiveData.archiveTable[2][1] - 4);
                TextPager.instance.setColorRgb(255, 255, 255);
                currentData.archiveVersion = GameText.instance.getText(429);
                TextPager.instance.drawPagedText(SkinRenderer.instance.screen, currentData.archiveVersion, currentData.archiveVersion.length(), StartPanelX, body_y + 18 - 10, 156, 0, 0, 1);
                SkinRenderer.instance.fillClippedRect(StartPanelX + 20 - 1, body_y + 34 - 1 - 10, 118, 8, SkinRenderer.instance.mapColor(180, 180, 180), 0);
                SkinRenderer.instance.fillClippedRect(StartPanelX + 20, body_y + 34 - 10, 116 * (200 - GameMode.lifeCount) / 200, 6, SkinRenderer.instance.mapColor(180, 0, 0), 0);
                currentData.archiveVersion = GameText.instance.getText(432);
                TextPager.instance.drawPagedText(SkinRenderer.instance.screen, currentData.archiveVersion, currentData.archiveVersion.length(), StartPanelX, body_y + 54 - 10, 156, 0, 0, 1);
                SkinRenderer.instance.fillClippedRect(StartPanelX + 20 - 1, body_y + 70 - 1 - 10, 118, 8, SkinRenderer.instance.mapColor(180, 180, 180), 0);
                SkinRenderer.instance.fillClippedRect(StartPanelX + 20, body_y + 70 - 10, 116 * SoundPlayer.getCurrentLevel() / SoundPlayer.getMaxLevel(), 6, SkinRenderer.instance.mapColor(180, 0, 0), 0);
                return;
            }
            if (ArchiveData.archiveSlot == 2 && ArchiveData.archiveTable[1][1] == 3) {
                SkinRenderer.instance.drawPanelFrame(currentData.altUiSprites[3], StartPanelX, StartPanelY, 156, 20, 0);
                TextPager.instance.setColorRgb(255, 255, 0);
                TextPager.instance.drawPagedText(SkinRenderer.instance.screen, systemOptions[ArchiveData.archiveTable[1][1]], systemOptions[ArchiveData.archiveTable[1][1]].length(), StartPanelX, StartPanelY + 4, 156, 18, 0, 1);
                int body_y = StartPanelY + 22;
                SkinRenderer.instance.drawPanelFrame(currentData.altUiSprites[3], StartPanelX, body_y, 156, 132, 1);
                body_y += 8;
                TextPager.instance.setColorRgb(255, 255, 255);
                switch (currentData.archiveQuality) {
                    case 0: {
                        String[] categories = new String[]{GameText.instance.getText(435), GameText.instance.getText(436)};
                        currentData.archiveExtra = (104 - 0 * ArchiveData.archiveTimer) / (ArchiveData.archiveTimer + 1);
                        for (int mon = 0; mon < ArchiveData.archiveTimer; ++mon) {
                            if (mon == ArchiveData.archiveTable[2][1]) {
                                TextPager.instance.setColorRgb(255, 255, 0);
                            } else {
                                TextPager.instance.setColorRgb(255, 255, 255);
                            }
                            TextPager.instance.drawPagedText(SkinRenderer.instance.screen, categories[mon], categories[mon].length(), StartPanelX, body_y + (0 + currentData.archiveExtra) * mon + currentData.archiveExtra, 156, 0, 0, 1);
                        }
                        break;
                    }
                    case 1:
                        currentData.archiveExtra = (104 - 0 * ArchiveData.archiveTimer) / (ArchiveData.archiveTimer + 1);
                        for (int mon = 0; mon < ArchiveData.archiveTimer; ++mon) {
                            if (mon == ArchiveData.archiveTable[3][1]) {
                                TextPager.instance.setColorRgb(255, 255, 0);
                            } else {
                                TextPager.instance.setColorRgb(255, 255, 255);
                            }
                            String topic = GameEngine.getLocalizedString(currentData.archiveChecksum + mon, 4);
                            TextPager.instance.drawPagedText(SkinRenderer.instance.screen, topic, topic.length(), StartPanelX, body_y + (0 + currentData.archiveExtra) * mon + currentData.archiveExtra, 156, 0, 0, 1);
                        }
                        break;
                    case 2:
                        if (ArchiveData.archiveTable[2][1] == 4 && ArchiveData.archiveTable[3][1] == 0) {
                            SkinRenderer.instance.fillClippedRect(StartPanelX + 4, body_y, 148, 106, SkinRenderer.instance.mapColor(51, 153, 51), 0);
                        }
                        TextPager.instance.drawPagedText(SkinRenderer.instance.screen, currentData.archiveVersion, currentData.archiveVersion.length(), StartPanelX + 4, body_y + 4, 148, 104, currentData.archiveFlagTable[currentData.archiveXp], 0);
                        break;
                    default:
                        break;
                }
                TextPager.instance.setColorRgb(255, 255, 255);
                if (currentData.archiveQuality == 2) {
                    currentData.archiveTitle = DrawUtil.format("<%d/%d>", new Integer(currentData.archiveXp + 1), new Integer(currentData.archiveLevel), null, null, null);
                    TextPager.instance.drawPagedText(SkinRenderer.instance.screen, currentData.archiveTitle, currentData.archiveTitle.length(), 0, body_y + 124 - 18, SkinRenderer.instance.bufWidth, 18, 0, 1);
                }
                return;
            }
            SkinRenderer.instance.drawPanelFrame(currentData.altUiSprites[3], StartPanelX, StartPanelY, 156, 154, 0);
            int menu_x = StartPanelX + 41;
            int menu_y = StartPanelY + 29;
            for (int i = 0; i < 5; ++i) {
                TextPager.instance.setColorPacked(4605510);
                if (ArchiveData.archiveTable[ArchiveData.archiveSlot][1] == i && ArchiveData.archiveSlot > 0) {
                    TextPager.instance.setColorPacked(15658734);
                    SkinRenderer.instance.drawOutline(menu_x, menu_y + i * 20, 72, 16);
                }
                TextPager.instance.drawPagedText(SkinRenderer.instance.screen, systemOptions[i], systemOptions[i].length(), 0, menu_y + i * 20 + 3, SkinRenderer.instance.width, 0, 0, 1);
            }
            TextPager.instance.setColorPacked(16777215);
            return;
        }
    }

    private String buildItemText(String prefix, String previous, Object entry, int mode) {
        ArchiveData currentData = (ArchiveData) this.data;
        previous.substring(0);
        int statsLeft = 2;
        int statNameBase = 25;
        CharData item = null;
        int effectKind = 0;
        String text = null;
        currentData.archiveIndex = 0;
        if ((mode & 1) == 0) {
            if ((item = (CharData) entry).frameX > 3) {
                statNameBase = 28;
            }
            currentData.archiveIndex = item.hitH;
            currentData.archiveBonuses[0] = item.anchorX;
            currentData.archiveBonuses[1] = item.anchorY;
        } else {
            FrameRect record = (FrameRect) entry;
            TileTables table = GameEngine.instance.itemTable;
            GameEngine.instance.stage = GameEngine.instance.itemInfos[table.tileIdsC[record.left - 13] + record.top];
            GameEngine.instance.statPrimary = GameEngine.instance.statsTable[table.tileIdsC[record.left - 13] + record.top];
        }
        if (mode == 0) {
            text = DrawUtil.format("%s(%s)|", item.name, GameEngine.getLocalizedString(item.frameY + 33, 0), null, null, null);
            if (item.frameHeight > 0) {
                text = new StringBuffer(String.valueOf(text))
                        .append(DrawUtil.format(" Lv%d|", new Integer(item.frameHeight), null, null, null, null)).toString();
            }
            if (item.frameX == 9) {
                text = new StringBuffer(String.valueOf(text))
                        .append(DrawUtil.format(" \uadc0\ub825\ud63c:%d%%|", new Integer(item.hitY), null, null, null, null)).toString();
            }
            for (int stat = 0; stat < 4; stat++) {
                if (item.offsets[stat] > 0) {
                    String statName = GameEngine.getLocalizedString(statNameBase + stat, 0);
                    text = new StringBuffer(String.valueOf(text))
                            .append(DrawUtil.format(" %s %d", statName, new Integer(item.offsets[stat]), null, null, null)).toString();
                    statsLeft--;
                }
                if (statsLeft == 0) {
                    break;
                }
            }
        } else if (mode == 2) {
            if (item.frameHeight > 0) {
                String part = DrawUtil.format(" Lv%d(%s)|", new Integer(item.frameHeight), GameEngine.getLocalizedString(item.frameY + 33, 0), null, null, null);
                text = new String(part);
            }
            if (item.frameX < 6) {
                String part = DrawUtil.format("%s(%d/%d)|", GameEngine.getLocalizedString(32, 0), new Integer(item.hitY), new Integer(item.hitW), null, null);
                if (text != null) {
                    text = new StringBuffer(String.valueOf(text)).append(part).toString();
                } else {
                    text = new String(part);
                }
            } else if (item.frameX == 9) {
                String part = DrawUtil.format(GameText.instance.getText(440), text, new Integer(item.hitY), null, null, null);
                text = new String(part);
            }
            for (int stat = 0; stat < 4; stat++) {
                if (item.offsets[stat] > 0) {
                    String part = DrawUtil.format("%s:%d|", GameEngine.getLocalizedString(statNameBase + stat, 0), new Integer(item.offsets[stat]), null, null, null);
                    if (text != null) {
                        text = new StringBuffer(String.valueOf(text)).append(part).toString();
                    } else {
                        text = new String(part);
                    }
                }
            }
            for (int code = 0; code < 3; code++) {
                if (item.codes[code] >= 0) {
                    String part = GameEngine.getLocalizedString(item.codes[code], 6);
                    if (text != null) {
                        text = new StringBuffer(String.valueOf(text)).append(part).append("|").toString();
                    } else {
                        text = new StringBuffer(String.valueOf(part)).append("|").toString();
                    }
                }
            }
            if (item.layer >= 0) {
                String part = GameEngine.getLocalizedString(item.layer + 35, 6);
                if (text != null) {
                    text = new StringBuffer(String.valueOf(text)).append(part).append("|").toString();
                } else {
                    text = new StringBuffer(String.valueOf(part)).append("|").toString();
                }
            }
        } else if (mode == 1) {
            text = GameEngine.instance.stage.label.substring(0);
        } else if (mode == 3) {
            String detail = "";
            if (GameEngine.instance.statPrimary.mp > 0) {
                if (GameEngine.instance.statPrimary.mp == 2) {
                    effectKind = 32;
                } else {
                    effectKind = 16;
                }
            }
            // low bits: argument layout, high bits: kind of effect
            switch ((byte) (effectKind | GameEngine.instance.statPrimary.defense)) {
                case 0:
                    text = GameEngine.getLocalizedString(GameEngine.instance.statPrimary.hp, 2);
                    break;
                case 3:
                    text = GameEngine.getLocalizedString(GameEngine.instance.statPrimary.hp, 7);
                    break;
                case 16:
                    detail = DrawUtil.format(GameEngine.getLocalizedString(GameEngine.instance.statPrimary.hp, 2), new Integer(GameEngine.instance.statPrimary.attack), null, null, null, null);
                    break;
                case 17:
                    detail = DrawUtil.format(GameEngine.getLocalizedString(GameEngine.instance.statPrimary.hp, 2), new Integer(GameEngine.instance.statPrimary.attack), new Integer(GameEngine.instance.statPrimary.exp), null, null, null);
                    break;
                case 18:
                    detail = DrawUtil.format(GameEngine.getLocalizedString(GameEngine.instance.statPrimary.hp, 2), new Integer(GameEngine.instance.statPrimary.attack), GameEngine.getLocalizedString(GameEngine.instance.statPrimary.exp, 3), null, null, null);
                    break;
                case 32:
                    detail = DrawUtil.format(GameEngine.getLocalizedString(GameEngine.instance.statPrimary.hp, 2), GameEngine.getLocalizedString(GameEngine.instance.statPrimary.attack, 3), null, null, null, null);
                    break;
                case 33:
                    detail = DrawUtil.format(GameEngine.getLocalizedString(GameEngine.instance.statPrimary.hp, 2), GameEngine.getLocalizedString(GameEngine.instance.statPrimary.attack, 3), new Integer(GameEngine.instance.statPrimary.exp), null, null, null);
                    break;
                case 34:
                    detail = DrawUtil.format(GameEngine.getLocalizedString(GameEngine.instance.statPrimary.hp, 2), GameEngine.getLocalizedString(GameEngine.instance.statPrimary.attack, 3), GameEngine.getLocalizedString(GameEngine.instance.statPrimary.exp, 3), null, null, null);
                    break;
                default:
                    break;
            }
            if (text != null) {
                text = new StringBuffer(String.valueOf(text)).append("|").append(detail).toString();
            } else {
                text = detail;
            }
        }
        // the text pager expects a terminating NUL character
        char[] chars = new char[text.toCharArray().length + 1];
        System.arraycopy(text.toCharArray(), 0, chars, 0, text.toCharArray().length);
        chars[text.toCharArray().length] = '\u0000';
        return new String(chars);
    }

    private void drawTextBox(int StartPanelX, int StartPanelY, int MixWidth, int MixHight) {
        ArchiveData currentData = (ArchiveData) this.data;
        int bar_box_space = 5;
        int bao_remain_width = 146;
        int total_icon_width = 9;
        int pick_up_box_X = StartPanelX + bar_box_space;
        int pick_up_box_Y = StartPanelY + 17;
        if (currentData.archiveIndex > 0) {
            for (int icon_idx = 0; icon_idx < currentData.archiveIndex; ++icon_idx) {
                MapRenderer.drawSprite(currentData.altMapData, currentData.altMapLayers, 25 + currentData.archiveBonuses[icon_idx], pick_up_box_X + icon_idx * total_icon_width, pick_up_box_Y - 5, 0);
            }
            pick_up_box_X += currentData.archiveIndex * total_icon_width + 4;
            bao_remain_width = 146 - (currentData.archiveIndex * total_icon_width + 4);
        }
        TextPager.instance.drawPagedText(SkinRenderer.instance.screen, currentData.archiveVersion, pick_up_box_X, pick_up_box_Y, bao_remain_width, 2, 0, 0);
    }
}
