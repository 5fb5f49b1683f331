/**
 * Game mode for talking to an NPC: a tabbed panel whose tabs are menu ids held in counters[0 ..
 * levelIndex - 1]. Several WorldData fields carry meanings their names do not suggest. energy is
 * the selected NPC's index in activeBodies, kills picks the panel set, levelIndex is the tab count
 * and mana is the menu id of the current tab. timer holds the last key, and slotCoords[depth]
 * keeps a (visible cell, absolute index) pair for each menu depth.
 * depth, mapHeight the list length, mapWidth and stageIndex the visible and total cell counts,
 * phase the NPC's object type, gold the current price, checksum the refine success rate, score
 * and lives the text and panel colours, turn a frame counter, xpTotal and xpLevel the page and
 * page count of the text version (paged through flagTable), author the info line, header the
 * picked refine/socket/fuse indices, mapLayers and actorTypes the item and equipment lists shown,
 * and itemDefs the shop cursors.
 * Equipment records (CharData, GameEngine.animDefs) are read as: frameX type, frameWidth index,
 * frameY grade, frameHeight level, flags owner (-1 when not equipped), hitY refine, hitW refine
 * limit, hitH socket count, anchorX and anchorY the sockets, offsets the four stats, codes the
 * options, layer the special and speed the icon. Item and material records (FrameRect,
 * GameEngine.enemyRecords and partyRecords) as: left type, top index, right count, alpha quick
 * slot and flags icon.
 */
public final class NpcState extends GameMode
{
    /**
     * Recipe records parsed from the resource loaded in tryEnter when panel set 1 opens, and null
     * for every other panel set. Only menus 3 to 6 read it, and those tab ids are placed in
     * counters only by panel set 1 (menu 3 always, 4 to 6 through stats[12]), so the other sets
     * never touch it.
     */
    private Buffer[] recipes;
    /**
     * Five start indices copied from bytes 1 to 5 of the recipe data. Recipe group t (t = menu id
     * minus 3) spans recipes[recipeOffsets[t]] up to recipes[recipeOffsets[t + 1] - 1], so four
     * groups need five bounds.
     */
    private byte[] recipeOffsets = new byte[5];
    /**
     * Scratch record shared by tryCraft, the recipe text built in handleKey and the icon loop of
     * drawListMenu. Each of them reloads it from recipes before use, and the drawing loop
     * overwrites it once per visible cell every frame.
     */
    private Buffer currentRecipe;
    /**
     * Popup slot created in tryEnter and released on exit. Its result flag, done flag, counter,
     * selected index and quantity value carry every confirm, list and quantity popup across
     * separate key presses.
     */
    private SaveSlot dialogState;
    /**
     * Message handed to the next popup; the checks in handleKey overwrite it in turn, so the last
     * failing check decides what the player reads.
     */
    private String pendingText;

    /**
     * Only passes the context on to GameMode; all state is set up in tryEnter, which must run
     * before any key or render callback.
     */
    public NpcState(Object pContext)
    {
        super(pContext);
    }

    /**
     * Resets the shared WorldData fields, loads tile data and the sprite sets the panel needs,
     * fills the tab ids in counters from the panel set in kills, appends the quest tab when quests
     * exist, then opens the first menu. Always returns true. The order matters: kills must be
     * known before sprites are loaded, and levelIndex must be final before the quest tab is
     * appended at its end.
     */
    final boolean tryEnter()
    {
        WorldData npcDataRef = (WorldData) data;
        // dirty and locked are the key latches written by onPress and onRelease; clearing them
        // drops any key left over from the previous mode.
        npcDataRef.dirty = false;
        npcDataRef.locked = false;
        // difficulty and the two bonuses feed the socket icons in drawTextBox, so zeroing them
        // hides icons until an equipment description sets them again.
        npcDataRef.difficulty = 0;
        npcDataRef.bonuses[0] = 0;
        npcDataRef.bonuses[1] = 0;
        // Palette 2 is active while the tile data and the four UI frames are created; palette 8 is
        // selected afterwards for the panel-set sprites.
        SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[2]);

        String npcDescText = "";
        String gfxRef = "";
        String questDescText = "";
        // Page start table for TextPager.countPages; each description view reads
        // flagTable[xpTotal] as the offset of the page on screen, so at most 20 page starts are
        // kept.
        short[] relationshipList = new short[20];
        // Hero index list for tab 10, filled in the kills == 3 branch below with scriptPos as its
        // length.
        byte[] tierList = new byte[37];
        SaveSlot saveSlotRef = PopupManager.create();
        String strCpyMatrix = "";
        // Fifty-six cursors, matching the 56-entry capacity the buy checks test; setupMenu fills
        // the first scriptPos of them with the goods of a shop.
        Cursor[] mainCursor = new Cursor[56];
        for (int i = 0; i < 56; i++)
        {
            mainCursor[i] = new Cursor();
        }
        // The NPC index arrives through the script arguments, so whatever opened this mode must
        // set scriptArgs[0] first; handleKey reads the same slot again when leaving with nextMode
        // 2.
        npcDataRef.energy = StateScript.scriptArgs[0];
        Npc rawNPC = GameMap.instance.activeBodies[npcDataRef.energy];
        // score holds the white text colour and lives the panel fill colour used by onRender.
        npcDataRef.score = SkinRenderer.instance.mapColor(255, 255, 255);
        npcDataRef.lives = SkinRenderer.instance.mapColor(53, 97, 205);
        npcDataRef.turn = 0;
        // mana is the menu id of the shown tab and quality the depth inside it; both start at zero
        // and are set again from counters at the end of this method.
        npcDataRef.mana = 0;
        npcDataRef.quality = 0;
        // A 4 by 4 window is only the default; every menu that shows a grid or list overwrites
        // mapWidth and stageIndex when it opens.
        npcDataRef.mapWidth = 4;
        npcDataRef.stageIndex = 4;
        // The NPC's object type picks both the panel set (through typeA of its definition) and,
        // for recruiting, which hero ranges are offered.
        npcDataRef.phase = rawNPC.kindA;
        npcDataRef.kills = GameMap.instance.objectDefs[rawNPC.kindA].typeA;
        // Zeroing every (visible cell, absolute index) pair puts each depth's cursor on its first
        // element, which the tab row relies on below when it reads slotCoords[0].
        for (int idx1 = 0; idx1 < npcDataRef.slotCoords.length; idx1++)
        {
            for (int idx2 = 0; idx2 < npcDataRef.slotCoords[idx1].length; idx2++)
            {
                npcDataRef.slotCoords[idx1][idx2] = 0;
            }
        }
        // Default lists for the sell grid; setupMenu and enterMenu swap these references whenever
        // a sub-tab changes.
        npcDataRef.mapLayers = GameEngine.instance.enemyRecords;
        npcDataRef.actorTypes = GameEngine.instance.animDefs;
        // With bClr 0 this sets header[0..3] to -1 and checksum to 0, so no refine, socket or fuse
        // pick survives from an earlier visit.
        computeTradeTotal(0, 0);
        npcDataRef.author = npcDescText;
        npcDataRef.title = gfxRef;
        npcDataRef.version = questDescText;
        npcDataRef.flagTable = relationshipList;
        npcDataRef.xpTotal = 0;
        npcDataRef.xpLevel = 0;
        npcDataRef.script = tierList;
        // The cursors are stored in itemDefs so that setupMenu and the buy grid index them by
        // absolute cell number.
        for (int idx3 = 0; idx3 < 56; idx3++)
        {
            npcDataRef.itemDefs[idx3] = mainCursor[idx3];
        }
        dialogState = saveSlotRef;
        pendingText = strCpyMatrix;

        // Tile data and its sprite array are loaded together and released together by releaseTiles
        // in releaseResources; drawSprite calls throughout the panel index into tileSprites.
        npcDataRef.mapData = MapRenderer.loadBytes(27500);
        npcDataRef.tileSprites = MapRenderer.loadTileArray(npcDataRef.mapData);
        for (int i = 0; i < 4; i++)
        {
            npcDataRef.uiSprites[i] = ImageLoader.createFrame(i + 19500);
        }
        SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[8]);
        // Panel set 3 (recruiting) only needs the ten effect frames used as hero icons; every
        // other set needs the 27 npcSprites and 13 itemSprites. releaseResources frees by the same
        // test, so kills must not change while the mode is open.
        if (npcDataRef.kills == 3)
        {
            for (int i = 0; i < 10; i++)
            {
                npcDataRef.effectSprites[i] = ImageLoader.createFrame(i + 19600);
            }
        }
        else
        {
            for (int i = 0; i < 27; i++)
            {
                npcDataRef.npcSprites[i] = ImageLoader.createFrame(i + 19610);
            }
            for (int i = 0; i < 13; i++)
            {
                npcDataRef.itemSprites[i] = ImageLoader.createFrame(i + 19640);
            }
        }
        // Loads the quest table for this NPC type; questContents.length decides below whether the
        // quest tab is appended.
        GameEngine.instance.loadNpcQuests(rawNPC.kindA);

        // levelIndex is the tab count; each case writes counters[0 .. levelIndex - 1] and the
        // quest tab is added after them.
        npcDataRef.levelIndex = 0;
        switch (npcDataRef.kills)
        {
            // Tabs 0 and 1: menu 0 lists the NPC's goods and spends stats[7], menu 1 lists the
            // player's goods and adds to stats[7].
            case 0:
                npcDataRef.counters[0] = 0;
                npcDataRef.counters[1] = 1;
                npcDataRef.levelIndex = 2;
                npcDataRef.gold = 0;
                break;
            case 1:
            {
                npcDataRef.counters[0] = 3;
                npcDataRef.levelIndex = 1;
                // A non-negative stats[12] is a stored choice, mapped to tab 4, 5 or 6 (for
                // example 1 gives 5). With no choice yet, tab 13 lets the player make one, but
                // only when extraBytesB[10] is 1; otherwise the set has a single tab.
                if (GameEngine.instance.stats[12] >= 0)
                {
                    npcDataRef.counters[1] = 4 + GameEngine.instance.stats[12];
                    npcDataRef.levelIndex++;
                }
                else if (GameEngine.instance.extraBytesB[10] == 1)
                {
                    npcDataRef.counters[1] = 13;
                    npcDataRef.levelIndex++;
                }
                byte[] recipRaw = ImageLoader.loadResourceBytes(30022);
                // Bytes 1 to 5 of the raw data are the group start indices; note that the record
                // loop below still starts its first record at byte 0.
                System.arraycopy(recipRaw, 1, recipeOffsets, 0, 5);
                // Each recipe record is 20 bytes long
                recipes = new Buffer[recipRaw.length / 20];
                for (int i = 0; i < recipes.length; i++)
                {
                    // Record i starts at byte i * 20; its first two bytes are skipped, then come
                    // the material count, result type and result index, then the material triples.
                    int rp = i * 20;
                    Buffer recipe = new Buffer();
                    rp++;
                    rp++;
                    recipe.head = recipRaw[rp++];
                    recipe.tail = recipRaw[rp++];
                    recipe.count = recipRaw[rp++];
                    // slots receives as many bytes as the Buffer type declares; tryCraft and the
                    // text builder read slots[3k], [3k + 1] and [3k + 2] for each of the head
                    // materials.
                    for (int j = 0; j < recipe.slots.length; j++)
                    {
                        recipe.slots[j] = recipRaw[rp++];
                    }
                    recipes[i] = recipe;
                }
                // A valid default record so currentRecipe is never null before the player opens a
                // recipe list.
                currentRecipe = recipes[1];
                break;
            }
            case 2:
                // Tabs 7, 8 and 9 are the refine, socket and fuse menus; gold is cleared because
                // these menus show stats[7] instead of a price.
                npcDataRef.counters[0] = 7;
                npcDataRef.counters[1] = 8;
                npcDataRef.counters[2] = 9;
                npcDataRef.levelIndex = 3;
                npcDataRef.gold = 0;
                npcDataRef.version = GameText.instance.getText(278);
                break;
            case 3:
            {
                // Bit k of the filter enables hero range k, bounded by levelCounts[2k] and
                // levelCounts[2k + 2]. Type 22 gives 17 (range 0), or 19 (ranges 0 and 1) when
                // stats[10] is above 0; type 23 with stats[10] 2 gives 20 (range 2); type 24 with
                // stats[10] 3 gives 24 (range 3).
                int aCardFilter = 0;
                npcDataRef.counters[0] = 10;
                npcDataRef.levelIndex = 1;
                // scriptPos counts the heroes appended to script and later becomes the recruit
                // list length.
                npcDataRef.scriptPos = 0;
                if (npcDataRef.phase == 22)
                {
                    aCardFilter = 17;
                    if (GameEngine.instance.stats[10] > 0)
                    {
                        aCardFilter = 19;
                    }
                }
                else if (npcDataRef.phase == 23)
                {
                    if (GameEngine.instance.stats[10] == 2)
                    {
                        aCardFilter = 20;
                    }
                }
                else if (npcDataRef.phase == 24 && GameEngine.instance.stats[10] == 3)
                {
                    aCardFilter = 24;
                }
                // Each bit of the filter enables one range of heroes
                if ((aCardFilter & 1) > 0)
                {
                    for (int iRst = GameEngine.instance.levelCounts[0]; iRst < GameEngine.instance.levelCounts[2]; iRst++)
                    {
                        // Only units whose armor field is 0 are listed; each one is stored as a
                        // byte index into GameEngine.units.
                        if (GameEngine.instance.units[iRst].armor == 0)
                        {
                            npcDataRef.script[npcDataRef.scriptPos] = (byte) iRst;
                            npcDataRef.scriptPos++;
                        }
                    }
                }
                if ((aCardFilter & 2) > 0)
                {
                    for (int iRst = GameEngine.instance.levelCounts[2]; iRst < GameEngine.instance.levelCounts[4]; iRst++)
                    {
                        if (GameEngine.instance.units[iRst].armor == 0)
                        {
                            npcDataRef.script[npcDataRef.scriptPos] = (byte) iRst;
                            npcDataRef.scriptPos++;
                        }
                    }
                }
                if ((aCardFilter & 4) > 0)
                {
                    for (int iRst = GameEngine.instance.levelCounts[4]; iRst < GameEngine.instance.levelCounts[6]; iRst++)
                    {
                        if (GameEngine.instance.units[iRst].armor == 0)
                        {
                            npcDataRef.script[npcDataRef.scriptPos] = (byte) iRst;
                            npcDataRef.scriptPos++;
                        }
                    }
                }
                if ((aCardFilter & 8) > 0)
                {
                    for (int iRst = GameEngine.instance.levelCounts[6]; iRst < GameEngine.instance.levelCounts[8]; iRst++)
                    {
                        if (GameEngine.instance.units[iRst].armor == 0)
                        {
                            npcDataRef.script[npcDataRef.scriptPos] = (byte) iRst;
                            npcDataRef.scriptPos++;
                        }
                    }
                }
                // The range from levelCounts[8] to levelCounts[10] has no filter bit and is
                // scanned for every NPC in this panel set, even when the filter is 0.
                for (int iRst = GameEngine.instance.levelCounts[8]; iRst < GameEngine.instance.levelCounts[10]; iRst++)
                {
                    if (GameEngine.instance.units[iRst].armor == 0)
                    {
                        npcDataRef.script[npcDataRef.scriptPos] = (byte) iRst;
                        npcDataRef.scriptPos++;
                    }
                }
                break;
            }
            default:
                break;
        }
        // The quest tab (menu 2) is appended after the set's own tabs, so its position equals the
        // tab count reached above; for set 0 it becomes tab index 2.
        if (GameEngine.instance.questContents.length > 0)
        {
            System.out.println("snData.nMenuListCount================" + npcDataRef.levelIndex);
            npcDataRef.counters[npcDataRef.levelIndex] = 2;
            npcDataRef.levelIndex++;
            // When the NPC has quests listed (dir above 0), both cursor values of the tab row are
            // moved to the quest tab so the panel opens on it.
            if (GameMap.instance.activeBodies[npcDataRef.energy].dir > 0)
            {
                npcDataRef.slotCoords[0][0] = npcDataRef.levelIndex - 1;
                npcDataRef.slotCoords[0][1] = npcDataRef.slotCoords[0][0];
            }
        }
        // Builds the list for the opening tab; slotCoords[0][1] is 0 unless the quest tab was
        // chosen just above.
        enterMenu(npcDataRef.counters[npcDataRef.slotCoords[0][1]], 0);
        // mana must match the tab opened by enterMenu, since onRender and handleKey both dispatch
        // on it.
        npcDataRef.mana = npcDataRef.counters[npcDataRef.slotCoords[0][0]];
        return true;
    }

    /**
     * Latches only the first press: later presses are ignored until onProcess clears dirty, so one
     * key is handled per processing step.
     */
    final void onPress(int pKeyValue)
    {
        WorldData last = (WorldData) data;
        if (!last.dirty)
        {
            last.dirty = true;
            last.timer = pKeyValue;
        }
    }

    /**
     * Stores a release key the same way, but within this class locked is cleared only in tryEnter,
     * and onProcess reads only dirty.
     */
    final void onRelease(int pKeyValue)
    {
        WorldData last = (WorldData) data;
        if (!last.locked)
        {
            last.locked = true;
            last.timer = pKeyValue;
        }
    }

    /**
     * Runs once per step: the latched key goes first to the popup and, if the popup does not
     * consume it, to handleKey; a closing popup is turned into the back key -7.
     */
    final void onProcess()
    {
        WorldData last = (WorldData) data;
        System.out.println("Npc_onProcess()");
        if (last.dirty)
        {
            last.dirty = false;
            // A true result means the popup consumed the key. A pending frame value is then handed
            // to sendCommand 11, but only when equipIds[10] is -1, and frame is reset to -1 in
            // either case so the command is not sent twice.
            if (PopupManager.instance.handleKey(dialogState, last.timer))
            {
                if (GameEngine.instance.frame >= 0)
                {
                    if (GameEngine.instance.equipIds[10] == -1)
                    {
                        GameEngine.instance.sendCommand(11, GameEngine.instance.frame);
                    }
                    GameEngine.instance.frame = -1;
                }
                return;
            }
            // A non-zero popup counter replaces the key with -7. A counter of 2 or more also
            // forces depth 0, so handleKey takes the -7 branch of the tab row and leaves the mode.
            if (PopupManager.getCounter(dialogState) > 0)
            {
                if (PopupManager.getCounter(dialogState) == 1)
                {
                    last.timer = -7;
                }
                else
                {
                    last.quality = 0;
                    last.timer = -7;
                }
                // Result, counter and done flag are all reset so the next select starts the
                // two-step popup protocol from scratch.
                PopupManager.setResult(dialogState, 0);
                PopupManager.resetCounter(dialogState, 0);
                PopupManager.clearDone(dialogState, false);
            }
            handleKey();
        }
    }

    /**
     * Draws the mode over the previous state: the 170 by 186 panel is centred on the screen, the
     * tab row sits in its top 20 pixels and drawPanel fills the body for the menu id in mana.
     */
    final void onRender()
    {
        WorldData last = (WorldData) data;
        // Centring example: a 240 by 320 screen gives bx = 35 and by = 67.
        int bx = (SkinRenderer.instance.width - 170) / 2;
        int by = (SkinRenderer.instance.height - 186) / 2;
        // The previous state is drawn first each frame so the panel overlays the scene that opened
        // it.
        GameMode.previousState.onRender();
        GfxUtil.setNameArrays(GameText.instance.getText(2), null);
        int boxX = bx + 2;
        int tabY = by + 2;
        int boxY = by + 20;
        ImageEntry tabImage = last.uiSprites[1];
        // Body fill of 166 by 164 starting 20 pixels below the top, leaving the tab strip above
        // it.
        SkinRenderer.instance.fillClippedRect(boxX, boxY, 166, 164, last.lives, 4);
        // The selected tab gets the same fill on a 44 pixel pitch so it merges with the body.
        SkinRenderer.instance.fillClippedRect(boxX + 44 * last.slotCoords[0][1], tabY, 41, 18, last.lives, 4);
        for (int menuIndex = 0; menuIndex < last.levelIndex; menuIndex++)
        {
            int textOffsetY;
            // The selected tab uses the 45 by 20 region at x 45 of the tab frame and sits 4 pixels
            // higher than the others, which use the 45 by 16 region at x 0; its text offset is
            // therefore 5 instead of 7.
            if (last.slotCoords[0][1] == menuIndex)
            {
                textOffsetY = 5;
                SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.drawTarget, 45, 0, 45, 20, tabImage.image,
                        bx + menuIndex * 44, by, 0);
            }
            else
            {
                textOffsetY = 7;
                SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.drawTarget, 0, 0, 45, 16, tabImage.image,
                        bx + menuIndex * 44, by + 4, 0);
            }
            // Tab labels are localized strings numbered 163 plus the menu id, so tab 7 uses string
            // 170.
            String temp_str = GameEngine.getLocalizedString(163 + last.counters[menuIndex], 0);
            System.out.println("temp_str=======================" + temp_str);
            TextPager.instance.drawPagedText(SkinRenderer.instance.screen, temp_str, temp_str.length(),
                    bx + menuIndex * 44, by + textOffsetY, 45, 20, 0, 1);
        }
        // White outline around the panel, leaving a gap for the tabs
        SkinRenderer.instance.setColor(255, 255, 255);
        // The top edge is drawn only to the right of the tabs: it starts at boxX + 44n - 1 and
        // always ends at boxX + 166. With n = 2 tabs it starts at boxX + 87 and is 79 pixels long;
        // with 3 tabs it starts at boxX + 131 and is 35 long.
        SkinRenderer.instance.drawHLine(SkinRenderer.instance.screen, boxX + 131 - 44 * (3 - last.levelIndex), boxY - 1,
                35 + 44 * (3 - last.levelIndex));
        SkinRenderer.instance.drawHLine(SkinRenderer.instance.screen, boxX, by + 186 - 2, 166);
        SkinRenderer.instance.drawVLine(SkinRenderer.instance.screen, boxX - 1, boxY - 1, 166);
        SkinRenderer.instance.drawVLine(SkinRenderer.instance.screen, boxX + 166, boxY - 1, 166);
        // Black border one pixel outside the white one
        SkinRenderer.instance.setColor(0, 0, 0);
        // The black line is one pixel longer on each side and one pixel higher, tracing the white
        // one from outside.
        SkinRenderer.instance.drawHLine(SkinRenderer.instance.screen, boxX - 1 + 131 - 44 * (3 - last.levelIndex), boxY - 2,
                37 + 44 * (3 - last.levelIndex));
        SkinRenderer.instance.drawHLine(SkinRenderer.instance.screen, boxX - 1, by + 186 - 1, 168);
        SkinRenderer.instance.drawVLine(SkinRenderer.instance.screen, boxX - 2, boxY - 2, 168);
        SkinRenderer.instance.drawVLine(SkinRenderer.instance.screen, boxX + 166 + 1, boxY - 2, 168);
        // The body starts 5 pixels inside the box, and the menu id doubles as the panel type.
        drawPanel(boxX + 5, boxY + 5, last.mana);
        // The popup is drawn last so it stays above the panel.
        PopupManager.instance.draw(dialogState);
        // Frame counter, incremented once per render.
        last.turn++;
    }

    /**
     * Undoes what tryEnter loaded. A pending item is applied first, then the tile data, the sprite
     * set chosen by kills, the four UI frames, the popup slot and the quest table are released.
     */
    private void releaseResources()
    {
        System.out.println("22222222222222222");
        if (GameEngine.instance.pendingItem != null)
        {
            GameEngine.instance.applyAction(GameEngine.instance.pendingItem);
        }
        WorldData last = (WorldData) data;
        MapRenderer.releaseTiles(last.mapData, last.tileSprites);
        // Must match the branch in tryEnter: panel set 3 loaded only effect frames, the others
        // loaded npc and item frames.
        if (last.kills == 3)
        {
            for (int i = 0; i < 10; i++)
            {
                ImageLoader.clearImage(last.effectSprites[i]);
            }
        }
        else
        {
            for (int i = 0; i < 27; i++)
            {
                ImageLoader.clearImage(last.npcSprites[i]);
            }
            for (int i = 0; i < 13; i++)
            {
                ImageLoader.clearImage(last.itemSprites[i]);
            }
        }
        for (int i = 0; i < 4; i++)
        {
            ImageLoader.clearImage(last.uiSprites[i]);
        }
        PopupManager.release(dialogState);
        GameEngine.instance.clearQuestContents();
    }

    /**
     * Handles one latched key. At depth 0 it moves between tabs or leaves the mode; then it
     * dispatches on the menu id in mana and on the depth in quality, where depth 1 is usually a
     * sub-tab row, depth 2 a grid and higher depths info or confirm views. The two flags below
     * tell the tail of each menu to rebuild text or lists.
     */
    private void handleKey()
    {
        WorldData last = (WorldData) data;
        int key = last.timer;
        // counter is set when the cursor or depth changed and the text for the element under the
        // cursor must be rebuilt; refresh is set when the list itself must be rebuilt through
        // enterMenu.
        int counter = 0;
        int refresh = 0;
        // Number pad keys act like the matching direction and select keys
        switch (key)
        {
            case 50:
                key = -1;
                break;
            case 52:
                key = -3;
                break;
            case 53:
                key = -5;
                break;
            case 54:
                key = -4;
                break;
            case 56:
                key = -2;
                break;
            default:
                break;
        }
        // The tab row only reacts at depth 0; at deeper levels the same keys move cursors inside
        // the menu instead.
        if (last.quality == 0)
        {
            switch (key)
            {
                case -7:
                    // releaseResources still reads mapData, the sprite arrays and kills through
                    // data, so it runs before releaseData.
                    releaseResources();
                    releaseData();
                    // Returns to the state that was drawn beneath the panel in onRender.
                    GameMode.currentState = GameMode.previousState;
                    // A mode requested by a script while this panel was open is started now, after
                    // the panel is gone; nextMode is cleared afterwards so it starts only once.
                    if (StateScript.nextMode >= 0)
                    {
                        switch (StateScript.nextMode)
                        {
                            case 2:
                                // previousState takes the state just restored and a title state
                                // created by SceneFactory becomes current; tryEnter runs before
                                // setMode on it.
                                GameMode.previousState = GameMode.currentState;
                                (GameMode.currentState = SceneFactory.createTitle()).tryEnter();
                                ((StateScript) GameMode.currentState).setMode(2);
                                // scriptArgs[0] still holds the NPC index read in tryEnter, so
                                // this passes that NPC's object type, scriptParam and 3.
                                StateScript.setScriptArgs(GameMap.instance.activeBodies[StateScript.scriptArgs[0]].kindA,
                                        GameEngine.instance.scriptParam, 3);
                                break;
                            case 4:
                                GameMode.previousState = GameMode.currentState;
                                (GameMode.currentState = SceneFactory.createTitle()).tryEnter();
                                ((StateScript) GameMode.currentState).setMode(4);
                                StateScript.setScriptArgs(0, 0, 0);
                                break;
                            default:
                                break;
                        }
                        StateScript.nextMode = -1;
                    }
                    return;
                case -4:
                    // The tab cursor stops at the last tab; counter marks that the tab changed.
                    if (last.slotCoords[0][1] < last.levelIndex - 1)
                    {
                        last.slotCoords[0][1]++;
                        counter = 1;
                    }
                    break;
                case -3:
                    if (last.slotCoords[0][1] > 0)
                    {
                        last.slotCoords[0][1]--;
                        counter = 1;
                    }
                    break;
                default:
                    break;
            }
            // mana is refreshed from the tab cursor on every key at depth 0, not only when the tab
            // moved.
            last.mana = last.counters[last.slotCoords[0][1]];
            // Only a real tab change reinitialises the new menu: lists are rebuilt and the prompt
            // text replaced.
            if (counter != 0)
            {
                switch (last.mana)
                {
                    case 0:
                        enterMenu(0, 0);
                        break;
                    case 1:
                        enterMenu(1, 0);
                        break;
                    case 2:
                        // The quest tab shows the NPC's name as its header until a quest is
                        // opened.
                        last.title = GameMap.instance.objectDefs[last.phase].name;
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        enterMenu(last.mana, 0);
                        break;
                    case 7:
                        // Switching to refine, socket or fuse drops any picks and resets the
                        // success rate before the list is built.
                        computeTradeTotal(0, 0);
                        enterMenu(7, 0);
                        last.version = GameText.instance.getText(154);
                        break;
                    case 8:
                        computeTradeTotal(0, 0);
                        enterMenu(8, 0);
                        last.version = GameText.instance.getText(155);
                        break;
                    case 9:
                        computeTradeTotal(0, 0);
                        enterMenu(9, 0);
                        last.version = GameText.instance.getText(156);
                        break;
                    case 10:
                        // Recruiting picks one of two header formats by object type; both insert
                        // localized string 51 plus the type, so type 22 inserts string 73.
                        if (last.phase == 22)
                        {
                            last.title = DrawUtil.format(GameText.instance.getText(157),
                                    GameEngine.getLocalizedString(last.phase + 51, 0), null, null, null, null);
                        }
                        else
                        {
                            last.title = DrawUtil.format(GameText.instance.getText(158),
                                    GameEngine.getLocalizedString(last.phase + 51, 0), null, null, null, null);
                        }
                        break;
                    default:
                        break;
                }
                // Cleared so the menu code below does not mistake the tab change for a cursor move
                // and rebuild the text a second time.
                counter = 0;
            }
        }

        // The label lets deeply nested cases leave the whole menu dispatch with break menu.
        menu:
        switch (last.mana)
        {
            case 0:
                switch (last.quality)
                {
                    case 0:
                        // Select enters the goods grid at depth 1; counter makes the tail describe
                        // the first cell at once.
                        if (key == -5)
                        {
                            counter = 1;
                            last.quality++;
                        }
                        break;
                    case 1:
                        switch (key)
                        {
                            case -7:
                                // Back to the tab row: the prompt returns, price and socket icons
                                // are cleared and the grid cursor goes to its first cell.
                                last.version = GameText.instance.getText(169);
                                last.gold = 0;
                                last.difficulty = 0;
                                last.slotCoords[1][1] = 0;
                                last.slotCoords[1][0] = 0;
                                last.quality--;
                                break;
                            // Buying takes several selects. With result 0 the first select opens
                            // the action list (list 47); when that list is done, choice 0 opens a
                            // yes/no popup for equipment or a quantity popup for items and sets
                            // result to 1, and choice 1 opens the info view. With result 1 a
                            // finished popup completes the purchase.
                            case -5:
                            {
                                // Cells past the end of the goods list hold nothing to buy, so the
                                // key is ignored.
                                if (last.mapHeight <= last.slotCoords[1][1])
                                {
                                    return;
                                }
                                // x in the cursor is 0 for equipment (path holds a CharData) and 1
                                // for stacked items (tracker holds a FrameRect).
                                Cursor itmLoc = last.itemDefs[last.slotCoords[1][1]];
                                if (PopupManager.getResult(dialogState) == 0)
                                {
                                    if (PopupManager.isDone(dialogState))
                                    {
                                        int selItem = PopupManager.getSelectedIndex(dialogState);
                                        PopupManager.setResult(dialogState, 1);
                                        switch (selItem)
                                        {
                                            case 0:
                                                if (itmLoc.x == 0)
                                                {
                                                    pendingText = GameText.instance.getText(159);
                                                    PopupManager.open(dialogState, 2, pendingText, 2, 1);
                                                    break;
                                                }
                                                if (itmLoc.x == 1)
                                                {
                                                    // An item already held 99 times only gets a message
                                                    // popup, and the result goes back to 0 so the next
                                                    // select starts over.
                                                    if (GameEngine.instance.getValue(itmLoc.tracker.left, itmLoc.tracker.top) >= 99)
                                                    {
                                                        pendingText = GameText.instance.getText(160);
                                                        PopupManager.setResult(dialogState, 0);
                                                        PopupManager.open(dialogState, 1, pendingText, 1, 0);
                                                    }
                                                    else
                                                    {
                                                        pendingText = GameText.instance.getText(161);
                                                        // The quantity popup is capped at what still fits
                                                        // under 99; holding 40 allows up to 59.
                                                        PopupManager.setMaxValue(dialogState,
                                                                99 - GameEngine.instance.getValue(itmLoc.tracker.left, itmLoc.tracker.top));
                                                        PopupManager.open(dialogState, 3, pendingText, 2, 1);
                                                    }
                                                }
                                                break;
                                            case 1:
                                                // Choice 1 switches to the description pages at
                                                // depth 2 instead of buying; counter builds the long
                                                // text there.
                                                PopupManager.setResult(dialogState, 0);
                                                PopupManager.clearDone(dialogState, false);
                                                counter = 1;
                                                last.quality++;
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    else if (last.slotCoords[1][1] < last.mapHeight)
                                    {
                                        PopupManager.openList(dialogState, 2, 47, SkinRenderer.instance.width / 2,
                                                SkinRenderer.instance.height / 2);
                                    }
                                }
                                else if (PopupManager.getResult(dialogState) == 1 && PopupManager.isDone(dialogState))
                                {
                                    // Every failed check clears item_ok and overwrites
                                    // pendingText, so with several failures the last check's
                                    // message is shown.
                                    int item_ok = 1;
                                    switch (PopupManager.getSelectedIndex(dialogState))
                                    {
                                        case 0:
                                            if (itmLoc.x == 0)
                                            {
                                                // 56 is the capacity tested for each inventory list;
                                                // a full equipment list blocks the purchase.
                                                if (GameEngine.instance.bitCount >= 56)
                                                {
                                                    pendingText = GameText.instance.getText(162);
                                                    item_ok = 0;
                                                }
                                                // Equipment costs one unit of gold, taken from
                                                // stats[7].
                                                if (GameEngine.instance.stats[7] < last.gold)
                                                {
                                                    pendingText = GameText.instance.getText(163);
                                                    item_ok = 0;
                                                }
                                            }
                                            else if (itmLoc.x == 1)
                                            {
                                                // The item type picks the inventory that receives
                                                // it: below 33 it is counted by enemyCount, 33 to 37
                                                // by partyCount, 38 and 39 by armorCount.
                                                if (itmLoc.tracker.left < 33)
                                                {
                                                    if (GameEngine.instance.enemyCount >= 56)
                                                    {
                                                        pendingText = GameText.instance.getText(164);
                                                        item_ok = 0;
                                                    }
                                                }
                                                else if (itmLoc.tracker.left < 38)
                                                {
                                                    if (GameEngine.instance.partyCount >= 56)
                                                    {
                                                        pendingText = GameText.instance.getText(165);
                                                        item_ok = 0;
                                                    }
                                                }
                                                else if (itmLoc.tracker.left < 40 && GameEngine.instance.armorCount >= 56)
                                                {
                                                    pendingText = GameText.instance.getText(166);
                                                    item_ok = 0;
                                                }
                                                // Items cost the unit price times the chosen
                                                // quantity; with gold 15 and a quantity of 4,
                                                // stats[7] must be at least 60.
                                                if (GameEngine.instance.stats[7] < last.gold * PopupManager.getValue(dialogState))
                                                {
                                                    pendingText = GameText.instance.getText(167);
                                                    item_ok = 0;
                                                }
                                            }
                                            if (item_ok == 1)
                                            {
                                                pendingText = GameText.instance.getText(168);
                                                // Money is taken before the record is applied; the
                                                // chosen quantity is written into the record's count
                                                // so applyAction receives it.
                                                GameEngine.instance.stats[7] -= last.gold * PopupManager.getValue(dialogState);
                                                last.itemDefs[last.slotCoords[1][1]].tracker.right = (short) PopupManager.getValue(dialogState);
                                                GameEngine.instance.applyAction(last.itemDefs[last.slotCoords[1][1]]);
                                            }
                                            // After success or failure the protocol returns to
                                            // result 0, and a one-button popup shows the outcome.
                                            PopupManager.setResult(dialogState, 0);
                                            PopupManager.open(dialogState, 1, pendingText, 1, 0);
                                            break;
                                        case 1:
                                            PopupManager.setResult(dialogState, 0);
                                            PopupManager.clearDone(dialogState, false);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            }
                            case -4:
                                // Moving right advances the absolute index and the visible cell
                                // together. Past cell 20 of the 3 by 7 window the visible cell
                                // drops back a row, scrolling the grid: absolute 20 at visible 20
                                // becomes absolute 21 at visible 14, so the first shown element is
                                // 7.
                                if (last.slotCoords[1][1] < last.stageIndex - 1)
                                {
                                    last.slotCoords[1][1]++;
                                    last.slotCoords[1][0]++;
                                    if (last.slotCoords[1][0] > last.mapWidth - 1)
                                    {
                                        last.slotCoords[1][0] -= 7;
                                    }
                                    counter = 1;
                                }
                                break;
                            case -3:
                                // Moving left is the mirror image; below visible 0 the cell wraps
                                // to the last row, scrolling the window up.
                                if (last.slotCoords[1][1] > 0)
                                {
                                    last.slotCoords[1][1]--;
                                    last.slotCoords[1][0]--;
                                    if (last.slotCoords[1][0] < 0)
                                    {
                                        last.slotCoords[1][0] += 7;
                                    }
                                    counter = 1;
                                }
                                break;
                            case -2:
                                // A row down needs 7 more cells inside the padded total
                                // stageIndex. The visible cell only moves down while it is not
                                // already in the last row, otherwise the window scrolls; with 21
                                // visible cells that means below cell 14.
                                if (last.slotCoords[1][1] < last.stageIndex - 7)
                                {
                                    last.slotCoords[1][1] += 7;
                                    if (last.slotCoords[1][0] < last.mapWidth - 7)
                                    {
                                        last.slotCoords[1][0] += 7;
                                    }
                                    counter = 1;
                                }
                                break;
                            case -1:
                                // A row up needs an absolute index of at least 7; the visible cell
                                // moves up only if it is not in the first row.
                                if (last.slotCoords[1][1] > 6)
                                {
                                    last.slotCoords[1][1] -= 7;
                                    if (last.slotCoords[1][0] > 6)
                                    {
                                        last.slotCoords[1][0] -= 7;
                                    }
                                    counter = 1;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        // In the description view only the up and down keys act: they move xpTotal
                        // between 0 and xpLevel - 1. Select or back returns to the grid at depth 1
                        // with counter set so the short text is restored.
                        if (key != -5 && key != -7)
                        {
                            if (key == -1)
                            {
                                last.xpTotal--;
                                if (last.xpTotal < 0)
                                {
                                    last.xpTotal = 0;
                                    break;
                                }
                                if (last.xpTotal > last.xpLevel - 1)
                                {
                                    last.xpTotal = last.xpLevel - 1;
                                }
                                break;
                            }
                            if (key == -2)
                            {
                                last.xpTotal++;
                                if (last.xpTotal < 0)
                                {
                                    last.xpTotal = 0;
                                    break;
                                }
                                if (last.xpTotal > last.xpLevel - 1)
                                {
                                    last.xpTotal = last.xpLevel - 1;
                                }
                            }
                            break;
                        }
                        counter = 1;
                        last.quality--;
                        break;
                    default:
                        break;
                }
                // Runs after any cursor or depth change in the buy menu. Depth 1 asks explainItem
                // for the short form (depth 0) and depth 2 for the long one; the page count uses a
                // 135 by 120 area and stores page starts in flagTable, and paging restarts at the
                // first page.
                if (counter != 0)
                {
                    if (last.slotCoords[1][1] < last.mapHeight)
                    {
                        last.gold = GameEngine.instance.getEntryCost(last.itemDefs[last.slotCoords[1][1]], 0, 0);
                        explainItem(last.itemDefs[last.slotCoords[1][1]], last.quality - 1);
                        last.xpLevel = TextPager.instance.countPages(new String(last.version), 135, 120, last.flagTable);
                        last.xpTotal = 0;
                        return;
                    }
                    // An empty cell has no price and no sockets, so a placeholder text is shown.
                    last.gold = 0;
                    last.difficulty = 0;
                    last.version = GameText.instance.getText(170);
                    return;
                }
                break;
            case 1:
                switch (last.quality)
                {
                    case 0:
                        if (key == -5)
                        {
                            // The sell menu first shows three sub-tabs, equipment and the two
                            // record lists, so the row cursor ranges over 0 to 2.
                            last.stageIndex = 3;
                            last.slotCoords[1][1] = 0;
                            last.quality++;
                        }
                        break;
                    case 1:
                        switch (key)
                        {
                            case -7:
                                // Back to the tab row resets the sub-tab to 0, and refresh reloads
                                // the equipment list so the tab row shows it.
                                last.slotCoords[1][1] = 0;
                                refresh = 1;
                                last.quality--;
                                break;
                            case -5:
                                // The grid holds 21 visible cells over 56 in total, eight rows,
                                // which is also the fixed page count of the tick bar drawn by
                                // drawPanel type 1.
                                last.mapWidth = 21;
                                last.stageIndex = 56;
                                counter = 1;
                                last.quality++;
                                break;
                            case -4:
                                if (last.slotCoords[1][1] < 2)
                                {
                                    last.slotCoords[1][1]++;
                                    refresh = 1;
                                }
                                break;
                            case -3:
                                if (last.slotCoords[1][1] > 0)
                                {
                                    last.slotCoords[1][1]--;
                                    refresh = 1;
                                }
                                break;
                            default:
                                break;
                        }
                        // Every sub-tab change reloads mapHeight and the list reference for that
                        // sub-tab through setupMenu.
                        if (refresh != 0)
                        {
                            enterMenu(1, last.slotCoords[1][1]);
                        }
                        break;
                    case 2:
                        switch (key)
                        {
                            case -7:
                                // Back to the sub-tab row: the grid cursor, price and socket icons
                                // are cleared, and stageIndex becomes 3 again because it bounds
                                // the sub-tab row.
                                last.version = GameText.instance.getText(176);
                                last.gold = 0;
                                last.difficulty = 0;
                                last.stageIndex = 3;
                                last.slotCoords[2][1] = 0;
                                last.slotCoords[2][0] = 0;
                                last.quality--;
                                break;
                            // Selling follows the same result and done protocol as buying, with
                            // list 49 as the action list.
                            case -5:
                                if (last.mapHeight <= last.slotCoords[2][1])
                                {
                                    return;
                                }
                                if (PopupManager.getResult(dialogState) == 0)
                                {
                                    if (PopupManager.isDone(dialogState))
                                    {
                                        switch (PopupManager.getSelectedIndex(dialogState))
                                        {
                                            case 0:
                                                PopupManager.setResult(dialogState, 1);
                                                // Stacked records cannot be sold while assigned to a
                                                // quick slot (alpha of 0 or more); otherwise a
                                                // quantity popup allows up to the stack's count.
                                                if (last.slotCoords[1][1] > 0)
                                                {
                                                    if (last.mapLayers[GameEngine.instance.shopByIndex[last.slotCoords[2][1]]].alpha >= 0)
                                                    {
                                                        pendingText = GameText.instance.getText(171);
                                                        PopupManager.setResult(dialogState, 0);
                                                        PopupManager.open(dialogState, 1, pendingText, 1, 0);
                                                        break;
                                                    }
                                                    pendingText = GameText.instance.getText(172);
                                                    PopupManager.setMaxValue(dialogState,
                                                            last.mapLayers[GameEngine.instance.shopByIndex[last.slotCoords[2][1]]].right);
                                                    PopupManager.open(dialogState, 3, pendingText, 2, 1);
                                                    break;
                                                }
                                                // Equipment with an owner (flags of 0 or more) is
                                                // refused; an unequipped piece gets a plain yes/no
                                                // popup.
                                                if (last.actorTypes[GameEngine.instance.itemFlags[last.slotCoords[2][1]]].flags >= 0)
                                                {
                                                    pendingText = GameText.instance.getText(173);
                                                    PopupManager.setResult(dialogState, 0);
                                                    PopupManager.open(dialogState, 1, pendingText, 1, 0);
                                                    break;
                                                }
                                                pendingText = GameText.instance.getText(174);
                                                PopupManager.open(dialogState, 2, pendingText, 2, 1);
                                                break;
                                            case 1:
                                                PopupManager.clearDone(dialogState, false);
                                                counter = 1;
                                                // Choice 1 jumps straight to the description view at
                                                // depth 4, skipping depth 3.
                                                last.quality += 2;
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    else if (last.mapHeight > last.slotCoords[2][1])
                                    {
                                        PopupManager.openList(dialogState, 2, 49, SkinRenderer.instance.width / 2,
                                                SkinRenderer.instance.height / 2);
                                    }
                                }
                                else if (PopupManager.getResult(dialogState) == 1 && PopupManager.isDone(dialogState))
                                {
                                    switch (PopupManager.getSelectedIndex(dialogState))
                                    {
                                        case 0:
                                            // Selling equipment removes one entry, re-sorts the
                                            // list and reads its new length, then pays the price
                                            // once.
                                            if (last.slotCoords[1][1] == 0)
                                            {
                                                CharData pj_select = last.actorTypes[GameEngine.instance.itemFlags[last.slotCoords[2][1]]];
                                                GameEngine.instance.removeItemEntry(GameEngine.instance.itemFlags[last.slotCoords[2][1]],
                                                        pj_select.frameX, pj_select.frameWidth, 1);
                                                GameEngine.instance.rebuildSortIndex(0, -1);
                                                last.mapHeight = GameEngine.instance.bitCount;
                                                GameEngine.instance.stats[7] += last.gold;
                                            }
                                            else
                                            {
                                                FrameRect item_select = last.mapLayers[GameEngine.instance.shopByIndex[last.slotCoords[2][1]]];
                                                // A stack loses the chosen quantity, the sub-tab
                                                // list is rebuilt, and the price is paid per unit;
                                                // the price was set when the cursor last moved.
                                                GameEngine.instance.removeItemEntry(GameEngine.instance.shopByIndex[last.slotCoords[2][1]],
                                                        item_select.left, item_select.top, PopupManager.getValue(dialogState));
                                                enterMenu(1, last.slotCoords[1][1]);
                                                GameEngine.instance.stats[7] += last.gold * PopupManager.getValue(dialogState);
                                            }
                                            // The element under the cursor changed, so counter
                                            // rebuilds price and text for whatever now sits there.
                                            counter = 1;
                                            pendingText = GameText.instance.getText(175);
                                            PopupManager.setResult(dialogState, 0);
                                            PopupManager.open(dialogState, 1, pendingText, 1, 0);
                                            break;
                                        case 1:
                                            PopupManager.setResult(dialogState, 0);
                                            PopupManager.clearDone(dialogState, false);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            case -4:
                                if (last.slotCoords[2][1] < last.stageIndex - 1)
                                {
                                    last.slotCoords[2][1]++;
                                    last.slotCoords[2][0]++;
                                    if (last.slotCoords[2][0] > last.mapWidth - 1)
                                    {
                                        last.slotCoords[2][0] -= 7;
                                    }
                                    counter = 1;
                                }
                                break;
                            case -3:
                                if (last.slotCoords[2][1] > 0)
                                {
                                    last.slotCoords[2][1]--;
                                    last.slotCoords[2][0]--;
                                    if (last.slotCoords[2][0] < 0)
                                    {
                                        last.slotCoords[2][0] += 7;
                                    }
                                    counter = 1;
                                }
                                break;
                            case -2:
                                if (last.slotCoords[2][1] < last.stageIndex - 7)
                                {
                                    last.slotCoords[2][1] += 7;
                                    if (last.slotCoords[2][0] < last.mapWidth - 7)
                                    {
                                        last.slotCoords[2][0] += 7;
                                    }
                                    counter = 1;
                                }
                                break;
                            case -1:
                                if (last.slotCoords[2][1] > 6)
                                {
                                    last.slotCoords[2][1] -= 7;
                                    if (last.slotCoords[2][0] > 6)
                                    {
                                        last.slotCoords[2][0] -= 7;
                                    }
                                    counter = 1;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 4:
                        // The sell description view pages like the buy one; select or back returns
                        // two levels, to the grid at depth 2.
                        if (key != -5 && key != -7)
                        {
                            if (key == -1)
                            {
                                last.xpTotal--;
                                if (last.xpTotal < 0)
                                {
                                    last.xpTotal = 0;
                                    break;
                                }
                                if (last.xpTotal > last.xpLevel - 1)
                                {
                                    last.xpTotal = last.xpLevel - 1;
                                }
                                break;
                            }
                            if (key == -2)
                            {
                                last.xpTotal++;
                                if (last.xpTotal < 0)
                                {
                                    last.xpTotal = 0;
                                    break;
                                }
                                if (last.xpTotal > last.xpLevel - 1)
                                {
                                    last.xpTotal = last.xpLevel - 1;
                                }
                            }
                            break;
                        }
                        counter = 1;
                        last.quality -= 2;
                        break;
                    default:
                        break;
                }
                // Rebuilds the sell view. The sale price is a tenth of getEntryCost, so a cost of
                // 250 sells for 25. Equipment uses text states quality - 2 and items quality - 1,
                // giving the short states 0 and 1 at depth 2 and the long states 2 and 3 at depth
                // 4.
                if (counter != 0)
                {
                    if (last.mapHeight > last.slotCoords[2][1])
                    {
                        if (last.slotCoords[1][1] == 0)
                        {
                            CharData pj_select = last.actorTypes[GameEngine.instance.itemFlags[last.slotCoords[2][1]]];
                            last.gold = GameEngine.instance.getEntryCost(null, pj_select.frameX, pj_select.frameWidth) / 10;
                            String explainText = last.title;
                            new String(last.version);
                            // buildExplainText runs before pickText because for items it sets
                            // GameEngine.stage, whose label pickText reads in state 3.
                            last.version = buildExplainText(explainText, pj_select, last.quality - 2);
                            last.title = pickText(last.title, pj_select, last.quality - 2);
                        }
                        else
                        {
                            FrameRect item_select = last.mapLayers[GameEngine.instance.shopByIndex[last.slotCoords[2][1]]];
                            last.gold = GameEngine.instance.getEntryCost(null, item_select.left, item_select.top) / 10;
                            String explainText = last.title;
                            new String(last.version);
                            last.version = buildExplainText(explainText, item_select, last.quality - 1);
                            last.title = pickText(last.title, item_select, last.quality - 1);
                        }
                        last.xpLevel = TextPager.instance.countPages(new String(last.version), 135, 120, last.flagTable);
                        last.xpTotal = 0;
                        break;
                    }
                    // An empty cell clears price and socket icons and shows a placeholder.
                    last.gold = 0;
                    last.difficulty = 0;
                    last.version = GameText.instance.getText(177);
                    return;
                }
                break;
            case 2:
                System.out.println("StateNpcState.Npc_onKeyPress() snData.nMenuDepth : " + last.quality);
                switch (last.quality)
                {
                    case 0:
                        if (key == -5)
                        {
                            Npc rawNPCObject = GameMap.instance.activeBodies[last.energy];
                            // The quest list shows a window of 4 rows over the NPC's dir quests;
                            // an NPC with none stays at depth 0.
                            last.mapWidth = 4;
                            last.stageIndex = rawNPCObject.dir;
                            if (last.stageIndex > 0)
                            {
                                last.quality++;
                                return;
                            }
                        }
                        break menu;
                    case 1:
                        switch (key)
                        {
                            case -7:
                                // Back to the tab row restores the NPC's name as header and the
                                // list cursor.
                                last.title = GameMap.instance.objectDefs[last.phase].name.substring(0);
                                last.slotCoords[1][1] = 0;
                                last.slotCoords[1][0] = 0;
                                last.quality--;
                                break;
                            case -5:
                                if (last.stageIndex > last.slotCoords[1][1])
                                {
                                    // The NPC stores quest numbers in animFrames; each quest fills
                                    // 13 rows of questContents, starting at row number times 13.
                                    int nsQuestToDisplay = GameMap.instance.activeBodies[last.energy].animFrames[last.slotCoords[1][1]];
                                    System.out.println("StateNpcState.Npc_onKeyPress() 1 PrecompiledHeader.KEY_SELECT nsQuest : "
                                            + nsQuestToDisplay);
                                    Config configObject = Config.parseConfigRow(GameEngine.instance.questContents, nsQuestToDisplay * 13);
                                    // idValue is the index into questStates that tracks this
                                    // quest's progress.
                                    int mCnt = configObject.idValue;
                                    System.out.println("StateNpcState.Npc_onKeyPress() 2 PrecompiledHeader.KEY_SELECT mCnt : " + mCnt);
                                    FrameData.parse(GameEngine.instance.questContents, nsQuestToDisplay * 13);
                                    last.version = null;
                                    // Each quest takes 13 rows; row 12 holds its description
                                    last.version = GameEngine.instance.questContents[nsQuestToDisplay * 13 + 12][0];
                                    // Description pages are counted for a 138 by 102 area,
                                    // matching the detail view drawn by drawMenu.
                                    last.xpLevel = TextPager.instance.countPages(last.version, 138, 102, last.flagTable);
                                    last.xpTotal = 0;
                                    // The quest state sets how many buttons the detail view
                                    // offers: state 1 gives (5 - 1) / 2 = 2 buttons, state 3 gives
                                    // 1. stageIndex then bounds the button cursor.
                                    last.mapWidth = (5 - GameEngine.instance.questStates[mCnt]) / 2;
                                    last.stageIndex = last.mapWidth;
                                    last.quality++;
                                    return;
                                }
                                break menu;
                            case -2:
                                // Moving down advances the absolute index; the visible row only
                                // moves inside the window of mapWidth rows, otherwise the list
                                // scrolls and control falls out through break menu.
                                if (last.slotCoords[1][1] < last.stageIndex - 1)
                                {
                                    last.slotCoords[1][1]++;
                                    if (last.slotCoords[1][0] < last.mapWidth - 1)
                                    {
                                        last.slotCoords[1][0]++;
                                        return;
                                    }
                                }
                                break menu;
                            case -1:
                                // Moving up mirrors this: at the top visible row the list scrolls
                                // instead.
                                if (last.slotCoords[1][1] > 0)
                                {
                                    last.slotCoords[1][1]--;
                                    if (last.slotCoords[1][0] > 0)
                                    {
                                        last.slotCoords[1][0]--;
                                        return;
                                    }
                                }
                                break menu;
                            default:
                                break;
                        }
                        return;
                    case 2:
                    {
                        System.out.println("StateNpcState.Npc_onKeyPress() snData.nSelectNpc : " + last.energy);
                        Npc rawNPCObject = GameMap.instance.activeBodies[last.energy];
                        System.out.println("StateNpcState.Npc_onKeyPress() nKeyValue : " + key);
                        switch (key)
                        {
                            case -7:
                                // Back to the quest list restores the 4-row window and the NPC's
                                // quest count as its length, and resets the button cursor.
                                last.mapWidth = 4;
                                last.stageIndex = rawNPCObject.dir;
                                last.slotCoords[2][1] = 0;
                                last.quality = 1;
                                return;
                            case -5:
                            {
                                System.out.println("StateNpcState.Npc_onKeyPress() pNObject.nQuestList[snData.nMenuCursor[1][gh2Graphics.CURSOR_VALUE]] : "
                                        + rawNPCObject.animFrames[last.slotCoords[1][1]]);
                                // The quest number is read as text from the first row of the
                                // quest's block; its absolute state value picks the action below.
                                int mSelectQuest = Integer.parseInt(GameEngine.instance.questContents[rawNPCObject.animFrames[last.slotCoords[1][1]] * 13][0]);
                                System.out.println("pNObject.nQuestList[snData.nMenuCursor[1][gh2Graphics.CURSOR_VALUE]========================="
                                        + rawNPCObject.animFrames[last.slotCoords[1][1]]);
                                System.out.println("StateNpcState.Npc_onKeyPress() mSelectQuest : " + mSelectQuest);
                                int nQuestProcess = NumUtil.abs(GameEngine.instance.questStates[mSelectQuest]);
                                System.out.println("StateNpcState.Npc_onKeyPress() nQuestProcess : " + nQuestProcess);
                                switch (nQuestProcess)
                                {
                                    case 1:
                                        // State 1 offers acceptance, but only through button 0.
                                        if (last.slotCoords[2][1] == 0)
                                        {
                                            // Accepting is refused once activeCount reaches 14.
                                            if (GameEngine.instance.activeCount >= 14)
                                            {
                                                pendingText = GameText.instance.getText(509);
                                                PopupManager.open(dialogState, 1, pendingText, 1, 0);
                                                break;
                                            }
                                            // The first select opens a yes/no popup and returns
                                            // with the depth unchanged, so the next select arrives
                                            // here again and reads the answer.
                                            if (PopupManager.isDone(dialogState))
                                            {
                                                switch (PopupManager.getSelectedIndex(dialogState))
                                                {
                                                    case 0:
                                                        GameEngine.instance.handleQuestAction(last.energy, last.slotCoords[1][1], 0, null);
                                                        pendingText = GameText.instance.getText(178);
                                                        PopupManager.open(dialogState, 1, pendingText, 1, 0);
                                                        break;
                                                    case 1:
                                                        PopupManager.clearDone(dialogState, false);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                break;
                                            }
                                            pendingText = GameText.instance.getText(179);
                                            PopupManager.open(dialogState, 2, pendingText, 2, 1);
                                            return;
                                        }
                                        break;
                                    case 3:
                                        // State 3 hands the quest to handleQuestAction in mode 1,
                                        // which returns the message to show.
                                        pendingText = GameEngine.instance.handleQuestAction(last.energy, last.slotCoords[1][1], 1, pendingText);
                                        PopupManager.open(dialogState, 1, pendingText, 1, 0);
                                        break;
                                    default:
                                        break;
                                }
                                // After acting, the list window is rebuilt from the NPC's current
                                // quest count. With no quests left the panel returns to the tab
                                // row, otherwise to the list at depth 1.
                                last.mapWidth = 4;
                                last.slotCoords[2][1] = 0;
                                last.stageIndex = rawNPCObject.dir;
                                System.out.println("StateNpcState.Npc_onKeyPress() snData.nValueCnt : " + last.stageIndex);
                                if (last.stageIndex == 0)
                                {
                                    last.slotCoords[1][1] = 0;
                                    last.slotCoords[1][0] = 0;
                                    last.quality = 0;
                                    return;
                                }
                                last.quality = 1;
                                return;
                            }
                            case -4:
                                // The second button exists only when the quest offers two.
                                if (last.stageIndex > 1)
                                {
                                    last.slotCoords[2][1] = 1;
                                    return;
                                }
                                break;
                            case -3:
                                last.slotCoords[2][1] = 0;
                                return;
                            case -2:
                                // Up and down page through the quest description between 0 and
                                // xpLevel - 1.
                                last.xpTotal++;
                                if (last.xpTotal < 0)
                                {
                                    last.xpTotal = 0;
                                    return;
                                }
                                if (last.xpTotal > last.xpLevel - 1)
                                {
                                    last.xpTotal = last.xpLevel - 1;
                                    return;
                                }
                                break;
                            case -1:
                                last.xpTotal--;
                                if (last.xpTotal < 0)
                                {
                                    last.xpTotal = 0;
                                    return;
                                }
                                if (last.xpTotal > last.xpLevel - 1)
                                {
                                    last.xpTotal = last.xpLevel - 1;
                                    return;
                                }
                                break;
                            default:
                                return;
                        }
                        break menu;
                    }
                    default:
                        break;
                }
                return;
            case 3:
            case 4:
            case 5:
            case 6:
                switch (last.quality)
                {
                    case 0:
                        // Recipe menus 3 to 6 start on sub-tab 0, the known recipes; sub-tab 1
                        // lists recipe items that can still be learned.
                        if (key == -5)
                        {
                            last.slotCoords[1][1] = 0;
                            last.quality++;
                        }
                        break;
                    case 1:
                        switch (key)
                        {
                            case -7:
                                // Back to the tab row resets the sub-tab, and refresh reloads the
                                // known-recipe list.
                                refresh = 1;
                                last.slotCoords[1][1] = 0;
                                last.quality--;
                                break;
                            case -5:
                                // Select enters the grid at its first cell, and counter describes
                                // that cell.
                                counter = 1;
                                last.slotCoords[2][1] = 0;
                                last.slotCoords[2][0] = 0;
                                last.quality++;
                                break;
                            case -4:
                                // There are only two sub-tabs, so moving right always lands on 1
                                // and moving left on 0.
                                if (last.slotCoords[1][1] <= 0)
                                {
                                    last.slotCoords[1][1] = 1;
                                    refresh = 1;
                                }
                                break;
                            case -3:
                                if (last.slotCoords[1][1] > 0)
                                {
                                    last.slotCoords[1][1] = 0;
                                    refresh = 1;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (key)
                        {
                            case -7:
                                refresh = 1;
                                last.quality--;
                                break;
                            case -5:
                                // On sub-tab 0 the first select over a filled cell opens a yes/no
                                // popup; the next select reads the answer and crafts.
                                if (last.slotCoords[1][1] == 0)
                                {
                                    if (PopupManager.isDone(dialogState))
                                    {
                                        switch (PopupManager.getSelectedIndex(dialogState))
                                        {
                                            case 0:
                                            {
                                                // tryCraft returns 2 on success, 0 when a material
                                                // is short and 1 when the receiving inventory is
                                                // full; each picks its own message.
                                                int combineResult = tryCraft(last.mana - 3,
                                                        GameEngine.instance.shopByIndex[last.slotCoords[2][1]]);
                                                if (combineResult == 2)
                                                {
                                                    pendingText = GameText.instance.getText(180);
                                                }
                                                else if (combineResult == 0)
                                                {
                                                    pendingText = GameText.instance.getText(181);
                                                }
                                                else if (combineResult == 1)
                                                {
                                                    pendingText = GameText.instance.getText(182);
                                                }
                                                PopupManager.open(dialogState, 1, pendingText, 1, 0);
                                                break;
                                            }
                                            case 1:
                                                PopupManager.clearDone(dialogState, false);
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    }
                                    if (last.mapHeight > last.slotCoords[2][1])
                                    {
                                        pendingText = GameText.instance.getText(183);
                                        PopupManager.open(dialogState, 2, pendingText, 2, 1);
                                    }
                                    break;
                                }
                                if (PopupManager.isDone(dialogState))
                                {
                                    switch (PopupManager.getSelectedIndex(dialogState))
                                    {
                                        case 0:
                                        {
                                            // Learning reads the recipe position stored in the
                                            // item record's index field and marks that recipe as
                                            // known.
                                            int iType = last.mana - 3;
                                            short sCloist = GameEngine.instance.enemyRecords[GameEngine.instance.shopByIndex[last.slotCoords[2][1]]].top;
                                            int successFalse = claimSlot(iType, sCloist, GameEngine.instance.shopByIndex[last.slotCoords[2][1]]);
                                            if (successFalse == 0)
                                            {
                                                // Adding 28 gives the item type the recipe item
                                                // belongs to, the same type claimSlot consumed. When
                                                // none remain, the entry is removed from shopByIndex
                                                // by shifting the rest left: with mapHeight 5 and
                                                // the cursor at 1, mapHeight becomes 4 and entries 2
                                                // to 4 move to 1 to 3.
                                                iType += 28;
                                                if (GameEngine.instance.getValue(iType, sCloist) == 0)
                                                {
                                                    last.mapHeight--;
                                                    int process = last.mapHeight - last.slotCoords[2][1];
                                                    if (process > 0)
                                                    {
                                                        System.arraycopy(GameEngine.instance.shopByIndex, last.slotCoords[2][1] + 1,
                                                                GameEngine.instance.shopByIndex, last.slotCoords[2][1], process);
                                                    }
                                                }
                                                pendingText = GameText.instance.getText(184);
                                            }
                                            else
                                            {
                                                pendingText = GameText.instance.getText(185);
                                            }
                                            // counter rebuilds the text for the element that moved
                                            // under the cursor.
                                            counter = 1;
                                            PopupManager.open(dialogState, 1, pendingText, 1, 0);
                                            break;
                                        }
                                        case 1:
                                            PopupManager.clearDone(dialogState, false);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                }
                                if (last.mapHeight > last.slotCoords[2][1])
                                {
                                    pendingText = GameText.instance.getText(186);
                                    PopupManager.open(dialogState, 2, pendingText, 2, 1);
                                }
                                break;
                            case -4:
                                if (last.slotCoords[2][1] < last.stageIndex - 1)
                                {
                                    last.slotCoords[2][1]++;
                                    last.slotCoords[2][0]++;
                                    if (last.slotCoords[2][0] > last.mapWidth - 1)
                                    {
                                        last.slotCoords[2][0] -= 7;
                                    }
                                    counter = 1;
                                }
                                break;
                            case -3:
                                if (last.slotCoords[2][1] > 0)
                                {
                                    last.slotCoords[2][1]--;
                                    last.slotCoords[2][0]--;
                                    if (last.slotCoords[2][0] < 0)
                                    {
                                        last.slotCoords[2][0] += 7;
                                    }
                                    counter = 1;
                                }
                                break;
                            case -2:
                                if (last.slotCoords[2][1] < last.stageIndex - 7)
                                {
                                    last.slotCoords[2][1] += 7;
                                    if (last.slotCoords[2][0] < last.mapWidth - 7)
                                    {
                                        last.slotCoords[2][0] += 7;
                                    }
                                    counter = 1;
                                }
                                break;
                            case -1:
                                if (last.slotCoords[2][1] > 6)
                                {
                                    last.slotCoords[2][1] -= 7;
                                    if (last.slotCoords[2][0] > 6)
                                    {
                                        last.slotCoords[2][0] -= 7;
                                    }
                                    counter = 1;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                // Reloads the list for the chosen sub-tab before any text is built from it.
                if (refresh != 0)
                {
                    enterMenu(last.mana, last.slotCoords[1][1]);
                }
                if (counter != 0)
                {
                    // The text for a known recipe is the result's name followed by each material
                    // with amount above 0 as name(amount).
                    if (last.slotCoords[1][1] == 0)
                    {
                        if (last.mapHeight > last.slotCoords[2][1])
                        {
                            // The recipe's index is its group start plus its position within the
                            // group, both from shopByIndex and recipeOffsets.
                            currentRecipe = recipes[recipeOffsets[last.mana - 3] + GameEngine.instance.shopByIndex[last.slotCoords[2][1]]];
                            last.version = GameEngine.instance.describeSlot(currentRecipe.tail, currentRecipe.count);
                            // Each material takes three bytes: type, index and amount
                            for (int i = 0; i < currentRecipe.head; i++)
                            {
                                System.out.println("StateNpcState.Npc_onKeyPress() pFileMixture.nMaterials[" + i + "*3] : "
                                        + currentRecipe.slots[i * 3]);
                                System.out.println("StateNpcState.Npc_onKeyPress() pFileMixture.nMaterials[" + i + "*3+1] : "
                                        + currentRecipe.slots[i * 3 + 1]);
                                System.out.println("StateNpcState.Npc_onKeyPress() pFileMixture.nMaterials[" + i + "*3+2] : "
                                        + currentRecipe.slots[i * 3 + 2]);
                                if (currentRecipe.slots[i * 3 + 2] > 0)
                                {
                                    String s = last.version;
                                    last.version = s + DrawUtil.format("%s(%d)",
                                            GameEngine.instance.describeSlot(currentRecipe.slots[i * 3], currentRecipe.slots[i * 3 + 1]),
                                            new Integer(currentRecipe.slots[i * 3 + 2]), null, null, null);
                                }
                            }
                            break;
                        }
                        last.version = GameText.instance.getText(187);
                        break;
                    }
                    if (last.mapHeight > last.slotCoords[2][1])
                    {
                        new String(last.version);
                        // A recipe item is described in state 1, which shows only its label.
                        last.version = buildExplainText(null, last.mapLayers[GameEngine.instance.shopByIndex[last.slotCoords[2][1]]], 1);
                        break;
                    }
                    last.version = GameText.instance.getText(188);
                    return;
                }
                break;
            case 7:
                switch (last.quality)
                {
                    case 0:
                        if (key == -5)
                        {
                            last.slotCoords[1][1] = 0;
                            last.slotCoords[1][0] = 0;
                            last.quality++;
                            refresh = 1;
                        }
                        break;
                    case 1:
                        switch (key)
                        {
                            case -7:
                                // Back to the tab row drops all picks, resets the rate and shows
                                // the prompt again.
                                if (last.slotCoords[1][1] > 0)
                                {
                                    last.slotCoords[1][1] = 0;
                                    last.slotCoords[1][0] = 0;
                                    refresh = 1;
                                }
                                last.version = GameText.instance.getText(191);
                                computeTradeTotal(0, 0);
                                last.quality--;
                                break;
                            case -5:
                                last.slotCoords[2][1] = 0;
                                last.slotCoords[2][0] = 0;
                                last.quality++;
                                counter = 1;
                                break;
                            case -4:
                                // Moving right from slot 2 reaches the confirm button, which is
                                // depth 3 rather than a fourth slot.
                                if (last.slotCoords[1][1] < 3)
                                {
                                    last.slotCoords[1][1]++;
                                    if (last.slotCoords[1][1] < 3)
                                    {
                                        refresh = 1;
                                    }
                                    else
                                    {
                                        last.quality = 3;
                                        last.version = GameText.instance.getText(190);
                                    }
                                }
                                break;
                            case -3:
                                if (last.slotCoords[1][1] > 0)
                                {
                                    last.slotCoords[1][1]--;
                                    refresh = 1;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (key)
                        {
                            case -7:
                                refresh = 1;
                                last.slotCoords[2][1] = 0;
                                last.slotCoords[2][0] = 0;
                                last.quality--;
                                break;
                            case -5:
                                if (last.slotCoords[1][1] < 3 && last.mapHeight > last.slotCoords[2][1])
                                {
                                    // A piece with an owner cannot be picked.
                                    if (GameEngine.instance.animDefs[GameEngine.instance.itemFlags[last.slotCoords[2][1]]].flags >= 0)
                                    {
                                        pendingText = GameText.instance.getText(192);
                                        PopupManager.open(dialogState, 1, pendingText, 1, 0);
                                        return;
                                    }
                                    // A piece whose refine count (hitY) already equals its limit
                                    // (hitW) cannot be refined further; performCraft sets the
                                    // limit to the count after a failure, so a failed piece is
                                    // refused here later.
                                    if (GameEngine.instance.animDefs[GameEngine.instance.itemFlags[last.slotCoords[2][1]]].hitY
                                            == GameEngine.instance.animDefs[GameEngine.instance.itemFlags[last.slotCoords[2][1]]].hitW)
                                    {
                                        pendingText = GameText.instance.getText(193);
                                        PopupManager.open(dialogState, 1, pendingText, 1, 0);
                                        return;
                                    }
                                    // The pick goes into the current slot and the cursor moves on;
                                    // after the third pick the panel moves to the confirm button.
                                    last.header[last.slotCoords[1][1]] = GameEngine.instance.itemFlags[last.slotCoords[2][1]];
                                    last.slotCoords[1][1]++;
                                    if (last.slotCoords[1][1] < 3)
                                    {
                                        refresh = 1;
                                        last.quality = 1;
                                    }
                                    else
                                    {
                                        last.quality = 3;
                                        last.version = GameText.instance.getText(194);
                                    }
                                    // With bClr 1 the success rate is recomputed from the picks so
                                    // far, and drawListMenu shows it.
                                    computeTradeTotal(0, 1);
                                }
                                break;
                            case -4:
                                if (last.slotCoords[2][1] < last.stageIndex - 1)
                                {
                                    last.slotCoords[2][1]++;
                                    last.slotCoords[2][0]++;
                                    if (last.slotCoords[2][0] > last.mapWidth - 1)
                                    {
                                        last.slotCoords[2][0] -= 7;
                                    }
                                    counter = 1;
                                }
                                break;
                            case -3:
                                if (last.slotCoords[2][1] > 0)
                                {
                                    last.slotCoords[2][1]--;
                                    last.slotCoords[2][0]--;
                                    if (last.slotCoords[2][0] < 0)
                                    {
                                        last.slotCoords[2][0] += 7;
                                    }
                                    counter = 1;
                                }
                                break;
                            case -2:
                                if (last.slotCoords[2][1] < last.stageIndex - 7)
                                {
                                    last.slotCoords[2][1] += 7;
                                    if (last.slotCoords[2][0] < last.mapWidth - 7)
                                    {
                                        last.slotCoords[2][0] += 7;
                                    }
                                    counter = 1;
                                }
                                break;
                            case -1:
                                if (last.slotCoords[2][1] > 6)
                                {
                                    last.slotCoords[2][1] -= 7;
                                    if (last.slotCoords[2][0] > 6)
                                    {
                                        last.slotCoords[2][0] -= 7;
                                    }
                                    counter = 1;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        switch (key)
                        {
                            // Back from the confirm button drops all picks and returns to slot 0.
                            case -7:
                                last.slotCoords[1][1] = 0;
                                computeTradeTotal(0, 0);
                                refresh = 1;
                                last.quality = 1;
                                break;
                            case -5:
                                // The first select checks the picks: no main piece, or no material
                                // in slot 1, each only give a message; with both present a yes/no
                                // popup opens and the next select refines.
                                if (PopupManager.isDone(dialogState))
                                {
                                    switch (PopupManager.getSelectedIndex(dialogState))
                                    {
                                        case 0:
                                            // Refining consumes the picks either way, so they are
                                            // cleared, and the panel returns to the tab row with
                                            // the list reloaded.
                                            if (performCraft())
                                            {
                                                pendingText = GameText.instance.getText(195);
                                            }
                                            else
                                            {
                                                pendingText = GameText.instance.getText(196);
                                            }
                                            PopupManager.open(dialogState, 1, pendingText, 1, 0);
                                            computeTradeTotal(0, 0);
                                            last.slotCoords[1][1] = 0;
                                            last.quality = 0;
                                            refresh = 1;
                                            break;
                                        case 1:
                                            PopupManager.clearDone(dialogState, false);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                }
                                if (last.header[0] == -1)
                                {
                                    pendingText = GameText.instance.getText(197);
                                }
                                else
                                {
                                    if (last.header[1] != -1)
                                    {
                                        pendingText = GameText.instance.getText(199);
                                        PopupManager.open(dialogState, 2, pendingText, 2, 1);
                                        return;
                                    }
                                    pendingText = GameText.instance.getText(198);
                                }
                                PopupManager.open(dialogState, 1, pendingText, 1, 0);
                                break;
                            case -3:
                                // Moving left from the confirm button returns to slot 2.
                                last.slotCoords[1][1] = 2;
                                last.quality = 1;
                                refresh = 1;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                if (refresh != 0)
                {
                    // Each slot has its own list (equipment for slot 0, two different item groups
                    // for slots 1 and 2) and its own prompt; difficulty 0 hides socket icons.
                    enterMenu(7, last.slotCoords[1][1]);
                    if (last.slotCoords[1][1] == 0)
                    {
                        last.version = GameText.instance.getText(200);
                    }
                    else if (last.slotCoords[1][1] == 1)
                    {
                        last.version = GameText.instance.getText(201);
                    }
                    else if (last.slotCoords[1][1] == 2)
                    {
                        last.version = GameText.instance.getText(202);
                    }
                    last.difficulty = 0;
                }
                if (counter != 0)
                {
                    // The equipment under the grid cursor is described in the short state 0.
                    if (last.mapHeight > last.slotCoords[2][1])
                    {
                        String explainText = last.title;
                        new String(last.version);
                        last.version = buildExplainText(explainText, last.actorTypes[GameEngine.instance.itemFlags[last.slotCoords[2][1]]], 0);
                        last.title = pickText(last.title, last.actorTypes[GameEngine.instance.itemFlags[last.slotCoords[2][1]]], 0);
                        break;
                    }
                    last.version = GameText.instance.getText(203);
                    return;
                }
                break;
            case 8:
                switch (last.quality)
                {
                    case 0:
                        if (key == -5)
                        {
                            // Socketing has two pick slots, a piece and a gem, plus a confirm
                            // button at position 2.
                            refresh = 1;
                            last.slotCoords[1][1] = 0;
                            last.slotCoords[1][0] = 0;
                            last.quality++;
                        }
                        break;
                    case 1:
                        switch (key)
                        {
                            case -7:
                                // Back to the tab row drops the picks and resets the rate.
                                last.version = GameText.instance.getText(205);
                                computeTradeTotal(0, 0);
                                last.quality--;
                                break;
                            case -5:
                                counter = 1;
                                last.slotCoords[2][1] = 0;
                                last.slotCoords[2][0] = 0;
                                last.quality++;
                                break;
                            case -4:
                                // Moving right from slot 1 reaches the confirm button at depth 3.
                                if (last.slotCoords[1][1] < 2)
                                {
                                    last.slotCoords[1][1]++;
                                    if (last.slotCoords[1][1] < 2)
                                    {
                                        refresh = 1;
                                    }
                                    else
                                    {
                                        last.quality = 3;
                                        last.version = GameText.instance.getText(204);
                                    }
                                }
                                break;
                            case -3:
                                if (last.slotCoords[1][1] > 0)
                                {
                                    last.slotCoords[1][1]--;
                                    refresh = 1;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (key)
                        {
                            case -7:
                                refresh = 1;
                                last.slotCoords[2][1] = 0;
                                last.slotCoords[2][0] = 0;
                                last.difficulty = 0;
                                last.quality--;
                                break;
                            case -5:
                            {
                                byte chosen;
                                if (last.slotCoords[1][1] == 0)
                                {
                                    // The piece in slot 0 must be unequipped and have at least one
                                    // socket (hitH). One socket is full when anchorX is above 0;
                                    // two are full when both anchors are above 0, since their
                                    // product is then positive.
                                    chosen = GameEngine.instance.itemFlags[last.slotCoords[2][1]];
                                    if (GameEngine.instance.animDefs[chosen].flags >= 0)
                                    {
                                        pendingText = GameText.instance.getText(206);
                                        PopupManager.open(dialogState, 1, pendingText, 1, 0);
                                        return;
                                    }
                                    if (GameEngine.instance.animDefs[chosen].hitH == 0)
                                    {
                                        pendingText = GameText.instance.getText(207);
                                        PopupManager.open(dialogState, 1, pendingText, 1, 0);
                                        return;
                                    }
                                    if (GameEngine.instance.animDefs[chosen].hitH == 1)
                                    {
                                        if (GameEngine.instance.animDefs[chosen].anchorX > 0)
                                        {
                                            pendingText = GameText.instance.getText(208);
                                            PopupManager.open(dialogState, 1, pendingText, 1, 0);
                                            return;
                                        }
                                    }
                                    else if (GameEngine.instance.animDefs[chosen].hitH == 2
                                            && GameEngine.instance.animDefs[chosen].anchorX * GameEngine.instance.animDefs[chosen].anchorY > 0)
                                    {
                                        pendingText = GameText.instance.getText(209);
                                        PopupManager.open(dialogState, 1, pendingText, 1, 0);
                                        return;
                                    }
                                }
                                else
                                {
                                    // The gem slot takes its entry from the gem list built by
                                    // enterMenu(8, 1).
                                    chosen = GameEngine.instance.shopByIndex[last.slotCoords[2][1]];
                                }
                                // A pick only counts on a filled cell; after both picks the
                                // confirm button becomes active.
                                if (last.slotCoords[1][1] < 2 && last.mapHeight > last.slotCoords[2][1])
                                {
                                    last.header[last.slotCoords[1][1]] = chosen;
                                    last.slotCoords[1][1]++;
                                    if (last.slotCoords[1][1] < 2)
                                    {
                                        refresh = 1;
                                        last.difficulty = 0;
                                        last.quality = 1;
                                    }
                                    else
                                    {
                                        last.quality = 3;
                                        last.version = GameText.instance.getText(210);
                                    }
                                }
                                break;
                            }
                            case -4:
                                if (last.slotCoords[2][1] < last.stageIndex - 1)
                                {
                                    last.slotCoords[2][1]++;
                                    last.slotCoords[2][0]++;
                                    if (last.slotCoords[2][0] > last.mapWidth - 1)
                                    {
                                        last.slotCoords[2][0] -= 7;
                                    }
                                    counter = 1;
                                }
                                break;
                            case -3:
                                if (last.slotCoords[2][1] > 0)
                                {
                                    last.slotCoords[2][1]--;
                                    last.slotCoords[2][0]--;
                                    if (last.slotCoords[2][0] < 0)
                                    {
                                        last.slotCoords[2][0] += 7;
                                    }
                                    counter = 1;
                                }
                                break;
                            case -2:
                                if (last.slotCoords[2][1] < last.stageIndex - 7)
                                {
                                    last.slotCoords[2][1] += 7;
                                    if (last.slotCoords[2][0] < last.mapWidth - 7)
                                    {
                                        last.slotCoords[2][0] += 7;
                                    }
                                    counter = 1;
                                }
                                break;
                            case -1:
                                if (last.slotCoords[2][1] > 6)
                                {
                                    last.slotCoords[2][1] -= 7;
                                    if (last.slotCoords[2][0] > 6)
                                    {
                                        last.slotCoords[2][0] -= 7;
                                    }
                                    counter = 1;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        switch (key)
                        {
                            case -7:
                                refresh = 1;
                                last.slotCoords[1][1] = 0;
                                computeTradeTotal(0, 0);
                                last.quality = 1;
                                break;
                            case -5:
                                // The first select checks both picks; with both present a yes/no
                                // popup opens and the next select socketing the pair through
                                // upgradeItem, then the panel returns to the tab row.
                                if (PopupManager.isDone(dialogState))
                                {
                                    switch (PopupManager.getSelectedIndex(dialogState))
                                    {
                                        case 0:
                                            pendingText = GameText.instance.getText(211);
                                            PopupManager.open(dialogState, 1, pendingText, 1, 0);
                                            GameEngine.instance.upgradeItem(last.header[0], last.header[1]);
                                            computeTradeTotal(0, 0);
                                            last.slotCoords[1][1] = 0;
                                            enterMenu(8, 0);
                                            last.quality = 0;
                                            refresh = 1;
                                            break;
                                        case 1:
                                            PopupManager.clearDone(dialogState, false);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                }
                                if (last.header[0] == -1)
                                {
                                    pendingText = GameText.instance.getText(212);
                                }
                                else
                                {
                                    if (last.header[1] != -1)
                                    {
                                        pendingText = GameText.instance.getText(214);
                                        PopupManager.open(dialogState, 2, pendingText, 2, 1);
                                        return;
                                    }
                                    pendingText = GameText.instance.getText(213);
                                }
                                PopupManager.open(dialogState, 1, pendingText, 1, 0);
                                break;
                            case -3:
                                refresh = 1;
                                last.slotCoords[1][1] = 1;
                                last.quality = 1;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                if (refresh != 0)
                {
                    // The two slots have separate prompts and lists; enterMenu(8, n) reloads the
                    // one for the current slot.
                    if (last.slotCoords[1][1] == 0)
                    {
                        last.version = GameText.instance.getText(215);
                    }
                    else if (last.slotCoords[1][1] == 1)
                    {
                        last.version = GameText.instance.getText(216);
                    }
                    enterMenu(8, last.slotCoords[1][1]);
                }
                if (counter != 0)
                {
                    if (last.mapHeight > last.slotCoords[2][1])
                    {
                        // Slot 0 describes equipment (state 0), slot 1 the gem records (state 1).
                        if (last.slotCoords[1][1] == 0)
                        {
                            String explainText = last.title;
                            new String(last.version);
                            last.version = buildExplainText(explainText, last.actorTypes[GameEngine.instance.itemFlags[last.slotCoords[2][1]]], 0);
                            last.title = pickText(last.title, last.actorTypes[GameEngine.instance.itemFlags[last.slotCoords[2][1]]], 0);
                            break;
                        }
                        if (last.slotCoords[1][1] == 1)
                        {
                            String explainText = last.title;
                            new String(last.version);
                            last.version = buildExplainText(explainText, last.mapLayers[GameEngine.instance.shopByIndex[last.slotCoords[2][1]]], 1);
                            last.title = pickText(last.title, last.mapLayers[GameEngine.instance.shopByIndex[last.slotCoords[2][1]]], 1);
                            break;
                        }
                    }
                    else
                    {
                        last.version = GameText.instance.getText(217);
                    }
                    return;
                }
                break;
            case 9:
                switch (last.quality)
                {
                    case 0:
                        if (key == -5)
                        {
                            last.slotCoords[1][0] = 0;
                            last.slotCoords[1][1] = 0;
                            last.quality++;
                            refresh = 1;
                        }
                        break;
                    case 1:
                        switch (key)
                        {
                            case -7:
                                if (last.slotCoords[1][1] > 0)
                                {
                                    last.slotCoords[1][1] = 0;
                                    last.slotCoords[1][0] = 0;
                                    refresh = 1;
                                }
                                last.version = GameText.instance.getText(219);
                                computeTradeTotal(0, 0);
                                last.quality--;
                                break;
                            case -5:
                                counter = 1;
                                last.slotCoords[2][1] = 0;
                                last.slotCoords[2][0] = 0;
                                last.quality++;
                                break;
                            case -4:
                                if (last.slotCoords[1][1] < 2)
                                {
                                    last.slotCoords[1][1]++;
                                    if (last.slotCoords[1][1] < 2)
                                    {
                                        refresh = 1;
                                    }
                                    else
                                    {
                                        last.quality = 3;
                                        last.version = GameText.instance.getText(218);
                                    }
                                }
                                break;
                            case -3:
                                if (last.slotCoords[1][1] > 0)
                                {
                                    last.slotCoords[1][1]--;
                                    refresh = 1;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (key)
                        {
                            case -7:
                                refresh = 1;
                                last.slotCoords[2][1] = 0;
                                last.slotCoords[2][0] = 0;
                                last.quality--;
                                break;
                            case -5:
                                // Both fusion picks are record indices from shopByIndex, which
                                // enterMenu(9, n) filled.
                                if (last.slotCoords[1][1] < 2 && last.mapHeight > last.slotCoords[2][1])
                                {
                                    last.header[last.slotCoords[1][1]] = GameEngine.instance.shopByIndex[last.slotCoords[2][1]];
                                    last.slotCoords[1][1]++;
                                    if (last.slotCoords[1][1] < 2)
                                    {
                                        refresh = 1;
                                        last.quality = 1;
                                    }
                                    else
                                    {
                                        last.version = GameText.instance.getText(220);
                                        last.quality = 3;
                                    }
                                }
                                break;
                            case -4:
                                if (last.slotCoords[2][1] < last.stageIndex - 1)
                                {
                                    last.slotCoords[2][1]++;
                                    last.slotCoords[2][0]++;
                                    if (last.slotCoords[2][0] > last.mapWidth - 1)
                                    {
                                        last.slotCoords[2][0] -= 7;
                                    }
                                    counter = 1;
                                }
                                break;
                            case -3:
                                if (last.slotCoords[2][1] > 0)
                                {
                                    last.slotCoords[2][1]--;
                                    last.slotCoords[2][0]--;
                                    if (last.slotCoords[2][0] < 0)
                                    {
                                        last.slotCoords[2][0] += 7;
                                    }
                                    counter = 1;
                                }
                                break;
                            case -2:
                                if (last.slotCoords[2][1] < last.stageIndex - 7)
                                {
                                    last.slotCoords[2][1] += 7;
                                    if (last.slotCoords[2][0] < last.mapWidth - 7)
                                    {
                                        last.slotCoords[2][0] += 7;
                                    }
                                    counter = 1;
                                }
                                break;
                            case -1:
                                if (last.slotCoords[2][1] > 6)
                                {
                                    last.slotCoords[2][1] -= 7;
                                    if (last.slotCoords[2][0] > 6)
                                    {
                                        last.slotCoords[2][0] -= 7;
                                    }
                                    counter = 1;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        switch (key)
                        {
                            case -7:
                                refresh = 1;
                                last.slotCoords[1][1] = 0;
                                computeTradeTotal(0, 0);
                                last.quality = 1;
                                break;
                            case -5:
                                if (PopupManager.isDone(dialogState))
                                {
                                    switch (PopupManager.getSelectedIndex(dialogState))
                                    {
                                        case 0:
                                            // fuseGems consumes both gems whether or not a new one
                                            // is created; afterwards picks are cleared and the
                                            // lists rebuilt.
                                            if (fuseGems(last.header[0], last.header[1]))
                                            {
                                                pendingText = GameText.instance.getText(221);
                                            }
                                            else
                                            {
                                                pendingText = GameText.instance.getText(222);
                                            }
                                            PopupManager.open(dialogState, 1, pendingText, 1, 0);
                                            computeTradeTotal(0, 0);
                                            last.slotCoords[1][1] = 0;
                                            enterMenu(9, 0);
                                            last.quality = 0;
                                            refresh = 1;
                                            break;
                                        case 1:
                                            PopupManager.clearDone(dialogState, false);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                }
                                if (last.header[0] == -1)
                                {
                                    pendingText = GameText.instance.getText(223);
                                }
                                else if (last.header[1] == -1)
                                {
                                    pendingText = GameText.instance.getText(224);
                                }
                                else
                                {
                                    // Fusing needs room in the equipment list, which receives the
                                    // result; at 56 entries only a message is shown.
                                    if (GameEngine.instance.bitCount < 56)
                                    {
                                        pendingText = GameText.instance.getText(226);
                                        PopupManager.open(dialogState, 2, pendingText, 2, 1);
                                        return;
                                    }
                                    pendingText = GameText.instance.getText(225);
                                }
                                PopupManager.open(dialogState, 1, pendingText, 1, 0);
                                break;
                            case -3:
                                refresh = 1;
                                last.slotCoords[1][1] = 1;
                                last.quality = 1;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                if (refresh != 0)
                {
                    // Each fusion slot has its own prompt, and enterMenu(9, n) rebuilds its list.
                    if (last.slotCoords[1][1] == 0)
                    {
                        last.version = GameText.instance.getText(227);
                    }
                    else if (last.slotCoords[1][1] == 1)
                    {
                        last.version = GameText.instance.getText(228);
                    }
                    enterMenu(9, last.slotCoords[1][1]);
                }
                if (counter != 0)
                {
                    if (last.mapHeight > last.slotCoords[2][1])
                    {
                        String explainText = last.title;
                        new String(last.version);
                        last.version = buildExplainText(explainText, last.mapLayers[GameEngine.instance.shopByIndex[last.slotCoords[2][1]]], 1);
                        last.title = pickText(last.title, last.mapLayers[GameEngine.instance.shopByIndex[last.slotCoords[2][1]]], 1);
                        break;
                    }
                    last.version = GameText.instance.getText(229);
                    return;
                }
                break;
            case 10:
                switch (last.quality)
                {
                    case 0:
                        // Recruiting is only entered when the hero list is non-empty; the window
                        // shows 5 rows and slotCoords[4][1] holds the button under the list (0
                        // recruit, 1 info).
                        if (key == -5 && last.scriptPos > 0)
                        {
                            last.mapWidth = 5;
                            last.stageIndex = last.scriptPos;
                            last.slotCoords[4][1] = 0;
                            counter = 1;
                            last.quality++;
                        }
                        break;
                    case 1:
                        switch (key)
                        {
                            case -7:
                                // Back to the tab row restores the header that was set when the
                                // tab opened.
                                if (last.phase == 22)
                                {
                                    last.title = DrawUtil.format(GameText.instance.getText(234),
                                            GameEngine.getLocalizedString(last.phase + 51, 0), null, null, null, null);
                                }
                                else
                                {
                                    last.title = DrawUtil.format(GameText.instance.getText(235),
                                            GameEngine.getLocalizedString(last.phase + 51, 0), null, null, null, null);
                                }
                                last.slotCoords[1][1] = 0;
                                last.slotCoords[1][0] = 0;
                                last.slotCoords[4][1] = 0;
                                last.quality--;
                                break;
                            case -5:
                                // A cursor past the hero list does nothing.
                                if (last.slotCoords[1][1] >= last.scriptPos)
                                {
                                    return;
                                }
                                if (last.slotCoords[4][1] == 0)
                                {
                                    if (PopupManager.isDone(dialogState))
                                    {
                                        if (PopupManager.getSelectedIndex(dialogState) == 0)
                                        {
                                            // trainUnit returns 0 when the hero joined. The hero
                                            // is then removed from script by shifting the rest
                                            // left, in the same way as for learned recipes, and
                                            // the list length shrinks with it.
                                            int canRecruit = GameEngine.instance.trainUnit(last.script[last.slotCoords[1][1]]);
                                            if (canRecruit == 0)
                                            {
                                                last.scriptPos--;
                                                int process = last.scriptPos - last.slotCoords[1][1];
                                                if (process > 0)
                                                {
                                                    System.arraycopy(last.script, last.slotCoords[1][1] + 1, last.script,
                                                            last.slotCoords[1][1], process);
                                                }
                                                pendingText = GameText.instance.getText(230);
                                                PopupManager.open(dialogState, 1, pendingText, 1, 0);
                                                last.stageIndex = last.scriptPos;
                                            }
                                            else if (canRecruit == 1)
                                            {
                                                pendingText = GameText.instance.getText(231);
                                                PopupManager.open(dialogState, 1, pendingText, 1, 0);
                                            }
                                            else if (canRecruit == 2)
                                            {
                                                pendingText = GameText.instance.getText(232);
                                            }
                                            else if (canRecruit == 3)
                                            {
                                                pendingText = GameText.instance.getText(510);
                                            }
                                            PopupManager.open(dialogState, 1, pendingText, 1, 0);
                                            break;
                                        }
                                        PopupManager.clearDone(dialogState, false);
                                        break;
                                    }
                                    pendingText = GameText.instance.getText(233);
                                    PopupManager.open(dialogState, 2, pendingText, 2, 1);
                                    break;
                                }
                                // Button 1 builds the hero's info text below and moves to depth 2.
                                refresh = 1;
                                break;
                            case -4:
                                last.slotCoords[4][1] = 1;
                                break;
                            case -3:
                                last.slotCoords[4][1] = 0;
                                break;
                            case -2:
                                if (last.slotCoords[1][1] < last.stageIndex - 1)
                                {
                                    last.slotCoords[1][1]++;
                                    if (last.slotCoords[1][0] < last.mapWidth - 1)
                                    {
                                        last.slotCoords[1][0]++;
                                    }
                                    counter = 1;
                                }
                                break;
                            case -1:
                                if (last.slotCoords[1][1] > 0)
                                {
                                    last.slotCoords[1][1]--;
                                    if (last.slotCoords[1][0] > 0)
                                    {
                                        last.slotCoords[1][0]--;
                                    }
                                    counter = 1;
                                }
                                break;
                            default:
                                break;
                        }
                        if (refresh != 0)
                        {
                            // The info text is built by chaining formats: each call passes the
                            // text so far as its first argument. The optional lines for def, helm
                            // and shield are added only when above 0.
                            ActorData pHeroData = GameEngine.instance.units[last.script[last.slotCoords[1][1]]];
                            last.title = pHeroData.name.substring(0);
                            last.version = DrawUtil.format(GameText.instance.getText(236),
                                    GameEngine.getLocalizedString(72 + pHeroData.mp / 2, 0), null, null, null, null);
                            last.version = DrawUtil.format(GameText.instance.getText(237), last.version,
                                    GameEngine.getLocalizedString(70 + pHeroData.atk, 0), null, null, null);
                            last.version = DrawUtil.format(GameText.instance.getText(238), last.version,
                                    new Integer(pHeroData.exp), null, null, null);
                            if (pHeroData.def > 0)
                            {
                                last.version = DrawUtil.format(GameText.instance.getText(239), last.version,
                                        new Integer(pHeroData.def), null, null, null);
                            }
                            if (pHeroData.helm > 0)
                            {
                                last.version = DrawUtil.format(GameText.instance.getText(240), last.version,
                                        new Integer(pHeroData.helm), null, null, null);
                            }
                            if (pHeroData.shield > 0)
                            {
                                last.version = DrawUtil.format(GameText.instance.getText(241), last.version,
                                        new Integer(pHeroData.shield), null, null, null);
                            }
                            last.version = last.version + GameEngine.getLocalizedString(68 + pHeroData.hp, 2);
                            last.quality++;
                        }
                        break;
                    case 2:
                        // The info view ignores everything but select and back, which return to
                        // the list with counter set.
                        if (key != -5 && key != -7)
                        {
                            break;
                        }
                        counter = 1;
                        last.quality--;
                        break;
                    default:
                        break;
                }
                if (counter != 0)
                {
                    // The header shows the hero under the cursor in two localized parts, one from
                    // its mp and one from its atk, or text 242 when the cursor is past the list.
                    if (last.slotCoords[1][1] >= last.stageIndex)
                    {
                        last.title = GameText.instance.getText(242);
                        return;
                    }
                    ActorData pHeroData = GameEngine.instance.units[last.script[last.slotCoords[1][1]]];
                    last.title = DrawUtil.format(GameText.instance.getText(243),
                            GameEngine.getLocalizedString(72 + pHeroData.mp / 2, 0),
                            GameEngine.getLocalizedString(70 + pHeroData.atk, 0), null, null, null);
                }
                break;
            case 13:
                switch (last.quality)
                {
                    case 0:
                        if (key == -5)
                        {
                            // Menu 13 asks for a choice among three options, stored later as
                            // stats[12].
                            last.slotCoords[1][1] = 0;
                            last.quality++;
                            return;
                        }
                        break menu;
                    case 1:
                        switch (key)
                        {
                            case -7:
                                last.quality--;
                                break;
                            case -5:
                                if (PopupManager.isDone(dialogState))
                                {
                                    switch (PopupManager.getSelectedIndex(dialogState))
                                    {
                                        case 0:
                                            // The choice replaces tab 13 by recipe menu 4, 5 or 6
                                            // (choice + 4), and the new menu opens at once. Depth
                                            // stays 1, which is the sub-tab row of the recipe
                                            // menus.
                                            GameEngine.instance.stats[12] = last.slotCoords[1][1];
                                            last.slotCoords[1][1] = 0;
                                            last.counters[1] = GameEngine.instance.stats[12] + 4;
                                            last.mana = last.counters[last.slotCoords[0][1]];
                                            enterMenu(last.counters[1], 0);
                                            break;
                                        default:
                                            break;
                                    }
                                    PopupManager.clearDone(dialogState, false);
                                    break;
                                }
                                // The confirmation names the option with localized string 21 plus
                                // the choice.
                                pendingText = DrawUtil.format(GameText.instance.getText(189),
                                        GameEngine.getLocalizedString(last.slotCoords[1][1] + 21, 0), null, null, null, null);
                                PopupManager.open(dialogState, 2, pendingText, 2, 1);
                                break;
                            case -4:
                                if (last.slotCoords[1][1] < 2)
                                {
                                    last.slotCoords[1][1]++;
                                    refresh = 1;
                                }
                                break;
                            case -3:
                                if (last.slotCoords[1][1] > 0)
                                {
                                    last.slotCoords[1][1]--;
                                    refresh = 1;
                                }
                                break;
                            default:
                                break;
                        }
                        if (refresh != 0)
                        {
                            break;
                        }
                        break menu;
                    default:
                        break;
                }
                return;
            default:
                break;
        }
    }

    /**
     * Builds the list for menus 0 to 7 (nMenu2 is the sub-tab) and stores its length in mapHeight.
     * The grid menus then size stageIndex to whole rows of 7, with at least the 21 cells of the
     * visible window.
     */
    private void setupMenu(int nMenu1, int nMenu2)
    {
        WorldData last = (WorldData) data;
        switch (nMenu1)
        {
            case 0:
            {
                ItemInfo nObject = GameMap.instance.objectDefs[last.phase];
                last.scriptPos = 0;
                int selPos;
                // The goods row depends on progress: with levelD 1 and stats[10] above 1 the row
                // is typeB + stats[10] - 2 (typeB 10 and stats[10] 3 give row 11); with levelD 3
                // and a stored stats[12] it is typeB + stats[12] + 1.
                if (nObject.levelD == 1)
                {
                    if (GameEngine.instance.stats[10] > 1)
                    {
                        selPos = nObject.typeB + GameEngine.instance.stats[10] - 2;
                    }
                    else
                    {
                        selPos = nObject.typeB;
                    }
                }
                else if (nObject.levelD == 3)
                {
                    if (GameEngine.instance.stats[12] >= 0)
                    {
                        selPos = nObject.typeB + GameEngine.instance.stats[12] + 1;
                    }
                    else
                    {
                        selPos = nObject.typeB;
                    }
                }
                else
                {
                    selPos = nObject.typeB;
                }
                // The shop table starts with an offset list; each entry holds a type/index pair
                int buy = NumUtil.readShortLE(GameEngine.instance.mapInfo, selPos << 1);
                last.scriptPos = NumUtil.readShortLE(GameEngine.instance.mapInfo, selPos + 1 << 1)
                        - NumUtil.readShortLE(GameEngine.instance.mapInfo, selPos << 1) >> 1;
                for (int i = 0; i < last.scriptPos; i++)
                {
                    // Each good is a type byte followed by an index byte; fillAction turns the
                    // pair into cursor i.
                    GameEngine.instance.fillAction(last.itemDefs[i], GameEngine.instance.mapInfo[buy + (i << 1)],
                            GameEngine.instance.mapInfo[buy + (i << 1) + 1], 1);
                }
                last.version = GameText.instance.getText(279);
                last.mapHeight = last.scriptPos;
                last.mapWidth = 21;
                // Rounds the list up to whole rows: 23 goods give 23 / 7 = 3 plus 1 for the
                // remainder, so 4 rows and stageIndex 28. Up to 21 goods keep the full 21-cell
                // window.
                if (last.mapHeight > last.mapWidth)
                {
                    last.stageIndex = last.mapHeight / 7 + (last.mapHeight % 7 > 0 ? 1 : 0);
                    last.stageIndex *= 7;
                    return;
                }
                last.stageIndex = 21;
                return;
            }
            case 1:
                switch (nMenu2)
                {
                    case 0:
                        // Sub-tab 0 lists equipment, sub-tab 1 the records counted by enemyCount,
                        // sub-tab 2 those counted by partyCount; the grid later indexes mapLayers
                        // or actorTypes to match.
                        GameEngine.instance.rebuildSortIndex(0, -1);
                        last.actorTypes = GameEngine.instance.animDefs;
                        last.mapHeight = GameEngine.instance.bitCount;
                        break;
                    case 1:
                        GameEngine.instance.rebuildSortIndex(1, -1);
                        last.mapLayers = GameEngine.instance.enemyRecords;
                        last.mapHeight = GameEngine.instance.enemyCount;
                        break;
                    case 2:
                        GameEngine.instance.rebuildSortIndex(2, -1);
                        last.mapLayers = GameEngine.instance.partyRecords;
                        last.mapHeight = GameEngine.instance.partyCount;
                        break;
                    default:
                        break;
                }
                last.version = GameText.instance.getText(280);
                return;
            case 2:
                // A copy of the NPC's name becomes the quest tab header.
                last.title = GameMap.instance.objectDefs[last.phase].name.substring(0);
                return;
            case 3:
            case 4:
            case 5:
            case 6:
            {
                int k = 0;
                if (nMenu2 == 0)
                {
                    // Sub-tab 0 collects the known recipes of this group. Positions are stored
                    // relative to the group start: with offsets 0 and 12, recipes 0 to 11 are
                    // checked and known ones stored as 0 to 11.
                    int range = recipeOffsets[nMenu1 - 2] - recipeOffsets[nMenu1 - 3];
                    for (int i = 0; i < range; i++)
                    {
                        if (GameEngine.instance.knownRecipes[i + recipeOffsets[nMenu1 - 3]] == 1)
                        {
                            GameEngine.instance.shopByIndex[k] = (byte) i;
                            k++;
                        }
                    }
                    last.mapHeight = k;
                    if (nMenu1 == 3)
                    {
                        last.version = GameText.instance.getText(281);
                    }
                    else if (nMenu1 == 4)
                    {
                        last.version = GameText.instance.getText(282);
                    }
                    else if (nMenu1 == 5)
                    {
                        last.version = GameText.instance.getText(283);
                    }
                    else if (nMenu1 == 6)
                    {
                        last.version = GameText.instance.getText(284);
                    }
                }
                else
                {
                    // Sub-tab 1 lists items of type nMenu1 + 25, which is the type + 28 that
                    // claimSlot consumes.
                    GameEngine.instance.rebuildSortIndex(7, nMenu1 + 25);
                    last.mapHeight = GameEngine.instance.flagBytes[nMenu1 + 25];
                    if (nMenu1 == 3)
                    {
                        last.version = GameText.instance.getText(285);
                    }
                    else if (nMenu1 == 4)
                    {
                        last.version = GameText.instance.getText(286);
                    }
                    else if (nMenu1 == 5)
                    {
                        last.version = GameText.instance.getText(287);
                    }
                    else if (nMenu1 == 6)
                    {
                        last.version = GameText.instance.getText(288);
                    }
                }
                last.mapWidth = 21;
                if (last.mapHeight > last.mapWidth)
                {
                    last.stageIndex = last.mapHeight / 7 + (last.mapHeight % 7 > 0 ? 1 : 0);
                    last.stageIndex *= 7;
                    return;
                }
                last.stageIndex = 21;
                return;
            }
            case 7:
                switch (nMenu2)
                {
                    case 0:
                        // Each refine slot has its own list: equipment, then item groups 9 and 8,
                        // with their lengths from itemIndex and flagBytes.
                        GameEngine.instance.rebuildSortIndex(5, -1);
                        last.mapHeight = GameEngine.instance.itemIndex[6];
                        break;
                    case 1:
                        GameEngine.instance.rebuildSortIndex(6, 9);
                        last.mapHeight = GameEngine.instance.flagBytes[9];
                        break;
                    case 2:
                        GameEngine.instance.rebuildSortIndex(6, 8);
                        last.mapHeight = GameEngine.instance.flagBytes[8];
                        break;
                    default:
                        break;
                }
                last.mapWidth = 21;
                if (last.mapHeight > last.mapWidth)
                {
                    last.stageIndex = last.mapHeight / 7 + (last.mapHeight % 7 > 0 ? 1 : 0);
                    last.stageIndex *= 7;
                    return;
                }
                last.stageIndex = 21;
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches menu setup: ids 0 to 7 go to setupMenu, the socket and fuse lists (8 and 9) are
     * built here, and id 10 only sets the recruiting header. Other ids, 2 among them, leave the
     * lists unchanged.
     */
    private void enterMenu(int nMenu1, int nMenu2)
    {
        WorldData last = (WorldData) data;
        switch (nMenu1)
        {
            case 0:
                setupMenu(nMenu1, nMenu2);
                return;
            case 1:
                setupMenu(nMenu1, nMenu2);
                return;
            case 2:
                setupMenu(nMenu1, nMenu2);
                return;
            case 3:
            case 4:
            case 5:
            case 6:
                setupMenu(nMenu1, nMenu2);
                return;
            case 7:
                setupMenu(nMenu1, nMenu2);
                return;
            case 8:
                switch (nMenu2)
                {
                    case 0:
                        // Slot 0 lists socketable equipment; slot 1 lists the records of group 34
                        // from partyRecords.
                        GameEngine.instance.rebuildSortIndex(4, -1);
                        last.mapHeight = GameEngine.instance.itemIndex[2];
                        break;
                    case 1:
                        GameEngine.instance.rebuildSortIndex(8, 34);
                        last.mapLayers = GameEngine.instance.partyRecords;
                        last.mapHeight = GameEngine.instance.flagBytes[34];
                        break;
                    default:
                        break;
                }
                last.mapWidth = 21;
                if (last.mapHeight > last.mapWidth)
                {
                    last.stageIndex = last.mapHeight / 7 + (last.mapHeight % 7 > 0 ? 1 : 0);
                    last.stageIndex *= 7;
                    return;
                }
                last.stageIndex = 21;
                return;
            case 9:
                last.mapHeight = 0;
                switch (nMenu2)
                {
                    case 0:
                        // Fusion slot 0 collects every gem (type 35) of grade 2 or more.
                        for (int i = 0; i < GameEngine.instance.partyCount; i++)
                        {
                            if (GameEngine.instance.partyRecords[GameEngine.instance.partyStats[i]].left == 35
                                    && GameEngine.instance.partyRecords[GameEngine.instance.partyStats[i]].top > 1)
                            {
                                GameEngine.instance.shopByIndex[last.mapHeight] = (byte) GameEngine.instance.partyStats[i];
                                last.mapHeight++;
                            }
                        }
                        break;
                    case 1:
                        // Fusion slot 1 takes only the first gem of grade 0 and stops, so this
                        // list has at most one entry.
                        for (int i = 0; i < GameEngine.instance.partyCount; i++)
                        {
                            if (GameEngine.instance.partyRecords[GameEngine.instance.partyStats[i]].left == 35
                                    && GameEngine.instance.partyRecords[GameEngine.instance.partyStats[i]].top == 0)
                            {
                                GameEngine.instance.shopByIndex[last.mapHeight] = (byte) GameEngine.instance.partyStats[i];
                                last.mapHeight++;
                                break;
                            }
                        }
                        break;
                    default:
                        break;
                }
                last.mapLayers = GameEngine.instance.partyRecords;
                last.mapWidth = 21;
                if (last.mapHeight > last.mapWidth)
                {
                    last.stageIndex = last.mapHeight / 7 + (last.mapHeight % 7 > 0 ? 1 : 0);
                    last.stageIndex *= 7;
                    return;
                }
                last.stageIndex = 21;
                return;
            case 10:
                // The recruiting header depends on the NPC type and names it with localized string
                // 51 plus the type.
                if (last.phase == 22)
                {
                    last.title = DrawUtil.format(GameText.instance.getText(289),
                            GameEngine.getLocalizedString(last.phase + 51, 0), null, null, null, null);
                    return;
                }
                last.title = DrawUtil.format(GameText.instance.getText(290),
                        GameEngine.getLocalizedString(last.phase + 51, 0), null, null, null, null);
                break;
            default:
                break;
        }
    }

    /**
     * Draws the quest list and detail (type 2), the socket panel (type 8) and the recruit panel
     * (type 10); other types go to drawListMenu.
     */
    private void drawMenu(int x, int y, int type)
    {
        WorldData last = (WorldData) data;
        TextPager.instance.bgColor = 4;
        if (type == 2)
        {
            Npc selNPC = GameMap.instance.activeBodies[last.energy];
            TextPager.instance.setColorPacked(16777215);
            // Depths 0 and 1 show the header and the list of the NPC's quests.
            if (last.quality < 2)
            {
                SkinRenderer.instance.drawPanelFrame(last.uiSprites[3], x, y, 156, 22, 0);
                TextPager.instance.drawPagedText(SkinRenderer.instance.screen, last.title, last.title.length(), x, y + 6, 156, 22, 0, 1);
                int listY = y + 25;
                SkinRenderer.instance.drawPanelFrame(last.uiSprites[3], x, listY, 156, 90, 0);
                int rowX = x + 6;
                int rowY = listY + 9;
                if (last.quality > 0)
                {
                    // The highlight follows the visible row of the current depth at 19 pixels per
                    // row.
                    SkinRenderer.instance.drawOutline(rowX + 16, rowY + last.slotCoords[last.quality][0] * 19, 82, 16);
                }
                int rows = 4;
                // The first shown quest is the absolute index minus the visible row; rows are
                // capped at 4 or the quests left. With 6 quests, absolute 5 and visible 3, the
                // first is 2 and 4 rows are drawn.
                int itemsTraversed = last.slotCoords[1][1] - last.slotCoords[1][0];
                if (selNPC.dir - itemsTraversed < 4)
                {
                    rows = selNPC.dir - itemsTraversed;
                }
                for (int item = 0; item < rows; item++)
                {
                    int nTag = selNPC.animFrames[item + itemsTraversed];
                    Config config = Config.parseConfigRow(GameEngine.instance.questContents, nTag * 13);
                    // The quest's state, offset by 7, picks the status label on the right of the
                    // row.
                    int num = GameEngine.instance.questStates[config.idValue] + 7;
                    MapRenderer.drawSprite(last.mapData, last.tileSprites, 12 + config.intValue, rowX, rowY + item * 19, 0);
                    FrameData.parse(GameEngine.instance.questContents, nTag * 13);
                    String questName = GameEngine.instance.questContents[nTag * 13 + 11][0];
                    String pTemp;
                    // Names wider than 73 pixels are cut to five characters plus an ellipsis.
                    if (GfxUtil.measureText(questName) > 73)
                    {
                        pTemp = questName.substring(0, 5) + "...";
                    }
                    else
                    {
                        pTemp = new String(questName);
                    }
                    TextPager.instance.drawPagedText(SkinRenderer.instance.screen, pTemp, pTemp.length(),
                            rowX + 16 + 1, rowY + 3 + item * 19, 90, 16, 0, 0);
                    String stateText = NumUtil.getStringA(num);
                    TextPager.instance.drawPagedText(SkinRenderer.instance.screen, stateText, stateText.length(),
                            rowX + 100, rowY + 3 + item * 19, 44, 16, 0, 0);
                }
                SkinRenderer.instance.drawTickBar(x + 144, listY + 4, 82, last.slotCoords[1][1], selNPC.dir);
                return;
            }
            // Depth 2 shows one quest: icon and name, then its description while the state is
            // below 3, otherwise the name again, followed by the buttons.
            if (last.quality == 2)
            {
                int temp = 0;
                int iRst = selNPC.animFrames[last.slotCoords[1][1]];
                Config pConfig = Config.parseConfigRow(GameEngine.instance.questContents, iRst * 13);
                FrameData.parse(GameEngine.instance.questContents, iRst * 13);
                int boxX = x - 5;
                SkinRenderer.instance.drawPanelFrame(last.uiSprites[3], boxX, y, 166, 22, 0);
                MapRenderer.drawSprite(last.mapData, last.tileSprites, 12 + pConfig.intValue, boxX + 4, y + 3, 0);
                String tmp = GameEngine.instance.questContents[iRst * 13 + 11][0];
                TextPager.instance.drawPagedText(SkinRenderer.instance.screen, tmp, tmp.length(), boxX, y + 6, 166, 22, 0, 1);
                int textY = y + 25;
                SkinRenderer.instance.drawPanelFrame(last.uiSprites[3], boxX, textY, 166, 112, 1);
                if (GameEngine.instance.questStates[pConfig.idValue] < 3)
                {
                    tmp = GameEngine.instance.questContents[iRst * 13 + 12][0];
                }
                // The text starts at the page offset stored in flagTable for the current page.
                TextPager.instance.drawPagedText(SkinRenderer.instance.screen, tmp, tmp.length(), boxX + 5, textY + 5, 148, 102,
                        last.flagTable[last.xpTotal], 0);
                int barX = boxX + 166 - 12;
                int barY = textY + 4;
                if (last.xpLevel > 1)
                {
                    SkinRenderer.instance.drawTickBar(barX, barY, 104, last.xpTotal, last.xpLevel);
                }
                textY += 116;
                int rowNudge;
                // With two buttons the labels are strings 39 and 40. With one button, temp shifts
                // the label to 40 and rowNudge centres it by 20 pixels.
                if (last.stageIndex == 2)
                {
                    rowNudge = 0;
                    temp = 1;
                }
                else
                {
                    rowNudge = 20;
                }
                SkinRenderer.instance.drawOutline(x + 37 + last.slotCoords[last.quality][1] * 50 + rowNudge, textY - 2, 42, 15);
                for (int item = 0; item < last.stageIndex; item++)
                {
                    TextPager.instance.setColorPacked(16777215);
                    String temp_str = GameEngine.getLocalizedString(item + temp + 39, 0);
                    TextPager.instance.drawPagedText(SkinRenderer.instance.screen, temp_str, temp_str.length(),
                            x + 37 + item * 50 + rowNudge, textY + 1, 42, 0, 0, 1);
                }
                return;
            }
        }
        else
        {
            // The socket panel: two sub-tabs, money, the 3 by 7 grid, the two pick slots with the
            // confirm button, then the text box.
            if (type == 8)
            {
                String[] str = {GameText.instance.getText(340), GameText.instance.getText(341)};
                int baseX = x;
                int tabY = y + 8;
                int tabX = x + 1;
                for (int i = 0; i < 2; i++)
                {
                    if (last.quality > 0 && last.quality < 3 && last.slotCoords[1][1] == i)
                    {
                        SkinRenderer.instance.drawOutline(tabX + i * 32, tabY, 29, 16);
                    }
                    TextPager.instance.drawPagedText(SkinRenderer.instance.screen, str[i], str[i].length(),
                            tabX + i * 32 - 4, tabY + 3, 40, 20, 0, 1);
                }
                MapRenderer.drawSprite(last.mapData, last.tileSprites, 22, tabX + 96, tabY + 2, 0);
                SkinRenderer.instance.drawDigits(last.uiSprites[2], GameEngine.instance.stats[7], tabX + 112, tabY + 6, 0);
                int gridX = x;
                SkinRenderer.instance.drawPanelFrame(last.uiSprites[3], baseX, tabY + 20, 156, 68, 0);
                gridX += 5;
                int gridY = tabY + 27;
                for (int row = 0; row < 3; row++)
                {
                    for (int col = 0; col < 7; col++)
                    {
                        MapRenderer.drawSprite(last.mapData, last.tileSprites, 6, gridX + col * 20, gridY + row * 19, 4);
                    }
                }
                gridX++;
                int iconY = tabY + 28;
                int shown = 21;
                // The first shown element is the absolute index minus the visible cell, and at
                // most 21 cells are drawn.
                int first = last.slotCoords[2][1] - last.slotCoords[2][0];
                if (last.mapHeight - first < 21)
                {
                    shown = last.mapHeight - first;
                }
                for (int i = 0; i < shown; i++)
                {
                    if (last.slotCoords[1][1] == 0)
                    {
                        CharData pj_select = last.actorTypes[GameEngine.instance.itemFlags[i + first]];
                        ImageEntry pTempImg = last.itemSprites[pj_select.frameX];
                        // Each icon strip holds 14 by 14 frames; speed (or flags for records)
                        // chooses the column, so icon 3 starts at x 42.
                        SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.drawTarget, pj_select.speed * 14, 0, 14, 14,
                                pTempImg.image, gridX + i % 7 * 20, iconY + i / 7 * 19, 0);
                        // Equipment with an owner gets an overlay marker from the tile sprites.
                        if (pj_select.flags >= 0)
                        {
                            MapRenderer.drawSprite(last.mapData, last.tileSprites, 16, gridX + i % 7 * 20, iconY + i / 7 * 19, 0);
                        }
                    }
                    else
                    {
                        FrameRect item_select = last.mapLayers[GameEngine.instance.shopByIndex[i + first]];
                        ImageEntry pTempImg = last.npcSprites[item_select.left - 13];
                        SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.drawTarget, item_select.flags * 14, 0, 14, 14,
                                pTempImg.image, gridX + i % 7 * 20, iconY + i / 7 * 19, 0);
                    }
                }
                gridX--;
                int cursorY = tabY + 27;
                SkinRenderer.instance.setColor(255, 255, 255);
                if (last.quality == 2)
                {
                    SkinRenderer.instance.fillClippedRectColored(SkinRenderer.instance.screen,
                            gridX + last.slotCoords[last.quality][0] % 7 * 20,
                            cursorY + last.slotCoords[last.quality][0] / 7 * 19, 16, 16);
                }
                // The scroll bar counts rows of 7: row position against the total rows.
                SkinRenderer.instance.drawTickBar(x + 144, tabY + 26, 56, last.slotCoords[2][1] / 7, last.stageIndex / 7);
                int slotX = x + 4;
                int slotY = tabY + 91;
                for (int i = 0; i < 2; i++)
                {
                    SkinRenderer.instance.drawBarEdges(slotX + i * 20, slotY, 16, 16, 0, 5);
                    // Picked entries are drawn in their slot; slot 0 holds equipment, slot 1 a
                    // record.
                    if (last.header[i] >= 0)
                    {
                        if (i == 0)
                        {
                            CharData pj_select = last.actorTypes[last.header[i]];
                            ImageEntry pTempImg = last.itemSprites[pj_select.frameX];
                            SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.drawTarget, pj_select.speed * 14, 0, 14, 14,
                                    pTempImg.image, slotX + i % 7 * 20, slotY + i / 7 * 19, 0);
                        }
                        else
                        {
                            FrameRect item_select = last.mapLayers[last.header[i]];
                            ImageEntry pTempImg = last.npcSprites[item_select.left - 13];
                            SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.drawTarget, item_select.flags * 14, 0, 14, 14,
                                    pTempImg.image, slotX + i % 7 * 20, slotY + i / 7 * 19, 0);
                        }
                    }
                    if (last.quality == 1 && last.slotCoords[1][1] == i)
                    {
                        SkinRenderer.instance.fillClippedRectColored(SkinRenderer.instance.screen, slotX + 20 * last.slotCoords[1][1], slotY, 16, 16);
                    }
                }
                TextPager.instance.drawPagedText(SkinRenderer.instance.screen, GameText.instance.getText(342),
                        GameText.instance.getText(342).length(), slotX + 40 - 4, slotY + 2, 40, 20, 0, 1);
                // From depth 3 the confirm button is outlined and the text box keeps the slot
                // offset; otherwise it starts at the panel edge.
                if (last.quality > 2)
                {
                    SkinRenderer.instance.drawOutline(slotX + 40, slotY, 33, 16);
                }
                else
                {
                    slotX = x;
                }
                int textY = tabY + 110;
                new String(last.version);
                drawTextBox(slotX - 4, textY, 156, 36);
                return;
            }
            if (type == 10)
            {
                String[] str = {GameText.instance.getText(344), GameText.instance.getText(345)};
                // Depth 2 of recruiting shows the chosen hero's header and info text.
                if (last.quality == 2)
                {
                    ActorData pHeroData = GameEngine.instance.units[last.script[last.slotCoords[1][1]]];
                    SkinRenderer.instance.drawPanelFrame(last.uiSprites[3], x, y, 156, 20, 0);
                    TextPager.instance.drawPagedText(SkinRenderer.instance.screen, last.title, last.title.length(), x, y + 5, 156, 20, 0, 1);
                    ImageEntry pTempImg = last.effectSprites[pHeroData.mp];
                    // The icon frame column is hp minus levelCounts[mp], the unit's position
                    // within its range; with levelCounts[2] 12 and hp 15 the frame starts at x 42.
                    SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.drawTarget,
                            (pHeroData.hp - GameEngine.instance.levelCounts[pHeroData.mp]) * 14, 0, 14, 14,
                            pTempImg.image, x + 4, y + 3, 0);
                    int textY = y + 22;
                    SkinRenderer.instance.drawPanelFrame(last.uiSprites[3], x, textY, 156, 132, 1);
                    String s = new String(last.version);
                    TextPager.instance.drawPagedText(SkinRenderer.instance.screen, s, s.length(), x + 8, textY + 6, 138, 182, 0, 0);
                    SkinRenderer.instance.drawTickBar(x + 144, textY + 4, 124, 0, 0);
                    return;
                }
                SkinRenderer.instance.drawPanelFrame(last.uiSprites[3], x, y, 156, 22, 0);
                TextPager.instance.drawPagedText(SkinRenderer.instance.screen, last.title, last.title.length(), x, y + 6, 156, 22, 0, 1);
                int listY = y + 25;
                SkinRenderer.instance.drawPanelFrame(last.uiSprites[3], x, listY, 156, 112, 1);
                int rowX = x + 8;
                int rowY = listY + 9;
                if (last.quality > 0)
                {
                    SkinRenderer.instance.drawOutline(rowX + 20, rowY + last.slotCoords[last.quality][0] * 19, 112, 16);
                }
                // Rows are capped at 5, at the list length and at the heroes left after the first
                // shown one.
                int rows = 5;
                if (5 > last.scriptPos)
                {
                    rows = last.scriptPos;
                }
                int first = last.slotCoords[1][1] - last.slotCoords[1][0];
                if (last.scriptPos - first < rows)
                {
                    rows = last.scriptPos - first;
                }
                for (int i = 0; i < rows; i++)
                {
                    byte heroIndex = last.script[i + first];
                    ActorData pHeroData = GameEngine.instance.units[heroIndex];
                    ImageEntry pTempImg = last.effectSprites[pHeroData.mp];
                    SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.drawTarget,
                            14 * (pHeroData.hp - GameEngine.instance.levelCounts[pHeroData.mp]), 0, 14, 14,
                            pTempImg.image, rowX, rowY + i * 19, 0);
                    TextPager.instance.drawPagedText(SkinRenderer.instance.screen, pHeroData.name, pHeroData.name.length(),
                            rowX + 24 - 3, rowY + 3 + i * 19 - 1, 68, 16, 0, 0);
                    String s = DrawUtil.format("(Lv%d)", new Integer(pHeroData.exp), null, null, null, null);
                    TextPager.instance.drawPagedText(SkinRenderer.instance.screen, s, s.length(),
                            rowX + 66 + 15 + 5 + 8, rowY + 3 + i * 19, 44, 16, 0, 0);
                }
                SkinRenderer.instance.drawTickBar(x + 144, listY + 4, 104, last.slotCoords[1][1], last.scriptPos);
                int buttonX = x + 24;
                int buttonY = listY + 116;
                for (int i = 0; i < 2; i++)
                {
                    // buttonX accumulates i * 64, so the second label lands 64 pixels right of the
                    // first.
                    buttonX += i * 64;
                    TextPager.instance.drawPagedText(SkinRenderer.instance.screen, str[i], str[i].length(),
                            buttonX, buttonY + 3, 48, 20, 0, 1);
                }
                return;
            }
            drawListMenu(x, y, type);
        }
    }

    /**
     * Draws the refine (7), fuse (9) and recipe (3 to 6) panels and the option chooser (13); other
     * types draw nothing.
     */
    private void drawListMenu(int x, int y, int type)
    {
        WorldData last = (WorldData) data;
        TextPager.instance.bgColor = 4;
        if (type == 7)
        {
            String[] str = {GameText.instance.getText(346), GameText.instance.getText(347), GameText.instance.getText(348)};
            int baseX = x;
            int tabY = y + 8;
            int tabX = x + 1;
            for (int i = 0; i < 3; i++)
            {
                if (last.quality > 0 && last.quality < 3 && last.slotCoords[1][1] == i)
                {
                    SkinRenderer.instance.drawOutline(tabX + i * 32, tabY, 29, 16);
                }
                TextPager.instance.drawPagedText(SkinRenderer.instance.screen, str[i], str[i].length(),
                        tabX + i * 32 - 4, tabY + 3, 40, 20, 0, 1);
            }
            MapRenderer.drawSprite(last.mapData, last.tileSprites, 22, tabX + 96, tabY + 3, 0);
            SkinRenderer.instance.drawDigits(last.uiSprites[2], GameEngine.instance.stats[7], tabX + 112, tabY + 6, 0);
            int gridX = x;
            SkinRenderer.instance.drawPanelFrame(last.uiSprites[3], baseX, tabY + 20, 156, 68, 0);
            gridX += 5;
            int gridY = tabY + 27;
            for (int row = 0; row < 3; row++)
            {
                for (int col = 0; col < 7; col++)
                {
                    MapRenderer.drawSprite(last.mapData, last.tileSprites, 6, gridX + col * 20, gridY + row * 19, 4);
                }
            }
            gridX++;
            int iconY = tabY + 28;
            int shown = 21;
            int first = last.slotCoords[2][1] - last.slotCoords[2][0];
            if (last.mapHeight - first < 21)
            {
                shown = last.mapHeight - first;
            }
            // Refine grids only ever list equipment, so every cell reads actorTypes through
            // itemFlags.
            for (int i = 0; i < shown; i++)
            {
                CharData pj_select = last.actorTypes[GameEngine.instance.itemFlags[i + first]];
                ImageEntry pTempImg = last.itemSprites[pj_select.frameX];
                SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.drawTarget, pj_select.speed * 14, 0, 14, 14,
                        pTempImg.image, gridX + i % 7 * 20, iconY + i / 7 * 19, 0);
                if (pj_select.flags >= 0)
                {
                    MapRenderer.drawSprite(last.mapData, last.tileSprites, 16, gridX + i % 7 * 20, iconY + i / 7 * 19, 0);
                }
            }
            gridX -= 2;
            int cursorY = tabY + 26;
            SkinRenderer.instance.setColor(255, 255, 255);
            if (last.quality == 2)
            {
                SkinRenderer.instance.fillClippedRectColored(SkinRenderer.instance.screen,
                        gridX + last.slotCoords[last.quality][1] % 7 * 20,
                        cursorY + last.slotCoords[last.quality][0] / 7 * 19, 16, 16);
            }
            SkinRenderer.instance.drawTickBar(x + 144, cursorY, 56, last.slotCoords[2][1] / 7, last.stageIndex / 7);
            int slotX = x + 4;
            int slotY = tabY + 91;
            // Empty refine slots are drawn as frames; filled ones show the picked piece's icon.
            for (int i = 0; i < 3; i++)
            {
                if (last.header[i] >= 0)
                {
                    CharData pj_select = last.actorTypes[last.header[i]];
                    ImageEntry pTempImg = last.itemSprites[pj_select.frameX];
                    SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.drawTarget, pj_select.speed * 14, 0, 14, 14,
                            pTempImg.image, slotX + i % 7 * 20, slotY + i / 7 * 19, 0);
                }
                else
                {
                    SkinRenderer.instance.drawBarEdges(slotX + i * 20, slotY, 16, 16, 0, 5);
                }
                if (last.quality == 1 && last.slotCoords[1][1] == i)
                {
                    SkinRenderer.instance.fillClippedRectColored(SkinRenderer.instance.screen, slotX + 20 * last.slotCoords[1][1], slotY, 16, 16);
                }
            }
            String s = GameText.instance.getText(349);
            TextPager.instance.drawPagedText(SkinRenderer.instance.screen, s, s.length(), slotX + 60 - 4, slotY + 3, 40, 20, 0, 1);
            // The rate line is rebuilt every frame from checksum, so it always matches the last
            // computeTradeTotal.
            last.author = DrawUtil.format(GameText.instance.getText(351), new Integer(last.checksum), null, null, null, null);
            TextPager.instance.drawPagedText(SkinRenderer.instance.screen, last.author, last.author.length(),
                    slotX + 96, slotY + 4, 60, 20, 0, 1);
            if (last.quality > 2)
            {
                SkinRenderer.instance.drawOutline(slotX + 60, slotY, 33, 16);
            }
            else
            {
                slotX = x;
            }
            int textY = tabY + 110;
            new String(last.version);
            drawTextBox(slotX, textY, 156, 36);
            return;
        }
        if (type == 9)
        {
            String[] str = {GameText.instance.getText(352), GameText.instance.getText(353)};
            int baseX = x;
            int tabY = y + 8;
            int tabWidth = GfxUtil.measureText(str[0]) + 5;
            int tabX = x + 1;
            for (int i = 0; i < 2; i++)
            {
                if (last.quality > 0 && last.quality < 3 && last.slotCoords[1][1] == i)
                {
                    SkinRenderer.instance.drawOutline(tabX + (tabWidth + 2) * i, tabY, tabWidth, 16);
                }
                TextPager.instance.drawPagedText(SkinRenderer.instance.screen, str[i], str[i].length(),
                        tabX + (tabWidth + 2) * i, tabY + 3, 45, 20, 0, 1);
            }
            MapRenderer.drawSprite(last.mapData, last.tileSprites, 22, tabX + 96, tabY + 3, 0);
            SkinRenderer.instance.drawDigits(last.uiSprites[2], GameEngine.instance.stats[7], tabX + 112, tabY + 6, 0);
            int gridX = x;
            SkinRenderer.instance.drawPanelFrame(last.uiSprites[3], baseX, tabY + 20, 156, 68, 0);
            gridX += 5;
            int gridY = tabY + 27;
            for (int row = 0; row < 3; row++)
            {
                for (int col = 0; col < 7; col++)
                {
                    MapRenderer.drawSprite(last.mapData, last.tileSprites, 6, gridX + col * 20, gridY + row * 19, 4);
                }
            }
            gridX++;
            int iconY = tabY + 28;
            // The fuse grid draws entries 0 to mapHeight - 1 directly, without the scroll offset
            // the other grids use.
            for (int i = 0; i < last.mapHeight; i++)
            {
                FrameRect item_select = last.mapLayers[GameEngine.instance.shopByIndex[i]];
                ImageEntry pTempImg = last.npcSprites[item_select.left - 13];
                SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.drawTarget, item_select.flags * 14, 0, 14, 14,
                        pTempImg.image, gridX + i % 7 * 20, iconY + i / 7 * 19, 0);
            }
            gridX--;
            int cursorY = tabY + 27;
            SkinRenderer.instance.setColor(255, 255, 255);
            if (last.quality == 2)
            {
                SkinRenderer.instance.fillClippedRectColored(SkinRenderer.instance.screen,
                        gridX + last.slotCoords[last.quality][0] % 7 * 20,
                        cursorY + last.slotCoords[last.quality][0] / 7 * 19, 16, 16);
            }
            SkinRenderer.instance.drawTickBar(x + 144, tabY + 26, 56, last.slotCoords[2][1] / 7, last.stageIndex / 7);
            int slotX = x + 4;
            int slotY = tabY + 91;
            for (int i = 0; i < 2; i++)
            {
                SkinRenderer.instance.drawBarEdges(slotX + i * 20, slotY, 16, 16, 0, 5);
                if (last.header[i] >= 0)
                {
                    FrameRect item_select = last.mapLayers[last.header[i]];
                    ImageEntry pTempImg = last.npcSprites[item_select.left - 13];
                    SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.drawTarget, item_select.flags * 14, 0, 14, 14,
                            pTempImg.image, slotX + i % 7 * 20 + 1, slotY + i / 7 * 19 + 1, 0);
                }
                if (last.quality == 1 && last.slotCoords[1][1] == i)
                {
                    SkinRenderer.instance.fillClippedRectColored(SkinRenderer.instance.screen, slotX + 20 * last.slotCoords[1][1], slotY, 16, 16);
                }
            }
            String s = GameText.instance.getText(354);
            TextPager.instance.drawPagedText(SkinRenderer.instance.screen, s, s.length(), slotX + 40 - 4, slotY + 3, 40, 20, 0, 1);
            if (last.quality > 2)
            {
                SkinRenderer.instance.drawOutline(slotX + 40, slotY, 33, 16);
            }
            else
            {
                slotX = x;
            }
            int textY = tabY + 110;
            new String(last.version);
            drawTextBox(slotX, textY, 156, 36);
            return;
        }
        if (type != 3 && type != 4 && type != 5 && type != 6)
        {
            if (type == 13)
            {
                // Three option labels under a text panel; the outline marks the cursor once depth
                // 1 is reached.
                String[] str = {GameText.instance.getText(364), GameText.instance.getText(365), GameText.instance.getText(366)};
                String s = GameText.instance.getText(367);
                SkinRenderer.instance.drawPanelFrame(last.uiSprites[3], x, y, 156, 132, 0);
                TextPager.instance.drawPagedText(SkinRenderer.instance.screen, s, s.length(), x + 6, y + 4, 144, 128, 0, 0);
                int buttonX = x + 12;
                int buttonY = y + 132 + 6;
                for (int i = 0; i < 3; i++)
                {
                    if (i == last.slotCoords[1][1] && last.quality > 0)
                    {
                        SkinRenderer.instance.drawOutline(buttonX + i * 46, buttonY, 40, 15);
                    }
                    TextPager.instance.drawPagedText(SkinRenderer.instance.screen, str[i], str[i].length(),
                            buttonX + i * 46 + 5, buttonY + 3, 40, 40, 0, 0);
                }
                return;
            }
            return;
        }
        // Two sub-tab labels per recipe menu, picked by type - 3.
        String[][] str = {{GameText.instance.getText(356), GameText.instance.getText(357)},
                {GameText.instance.getText(358), GameText.instance.getText(359)},
                {GameText.instance.getText(360), GameText.instance.getText(361)},
                {GameText.instance.getText(362), GameText.instance.getText(363)}};
        int baseX = x;
        int tabY = y + 8;
        int tabX = x + 1;
        for (int i = 0; i < 2; i++)
        {
            if (last.quality > 0 && last.slotCoords[1][1] == i)
            {
                SkinRenderer.instance.drawOutline(tabX + i * 32, tabY, 29, 16);
            }
            TextPager.instance.drawPagedText(SkinRenderer.instance.screen, str[type - 3][i], str[type - 3][i].length(),
                    tabX + i * 32 - 4, tabY + 3, 40, 20, 0, 1);
        }
        MapRenderer.drawSprite(last.mapData, last.tileSprites, 22, tabX + 96, tabY + 3, 0);
        SkinRenderer.instance.drawDigits(last.uiSprites[2], GameEngine.instance.stats[7], tabX + 112, tabY + 6, 0);
        int gridX = x;
        SkinRenderer.instance.drawPanelFrame(last.uiSprites[3], baseX, tabY + 20, 156, 68, 0);
        gridX += 5;
        int gridY = tabY + 27;
        for (int row = 0; row < 3; row++)
        {
            for (int col = 0; col < 7; col++)
            {
                MapRenderer.drawSprite(last.mapData, last.tileSprites, 6, gridX + col * 20, gridY + row * 19, 4);
            }
        }
        gridX++;
        int iconY = tabY + 28;
        int shown = 21;
        int first = last.slotCoords[2][1] - last.slotCoords[2][0];
        if (last.mapHeight - first < 21)
        {
            shown = last.mapHeight - first;
        }
        if (last.slotCoords[1][1] == 0)
        {
            for (int i = 0; i < shown; i++)
            {
                // The icon comes from the recipe's result, so currentRecipe is reloaded for every
                // visible cell.
                currentRecipe = recipes[recipeOffsets[type - 3] + GameEngine.instance.shopByIndex[i + first]];
                ImageEntry pTempImg;
                int nRecipeIcon;
                // Types below 13 are equipment, the rest come from the item definitions
                if (currentRecipe.tail < 13)
                {
                    pTempImg = last.itemSprites[currentRecipe.tail];
                    nRecipeIcon = currentRecipe.count;
                }
                else
                {
                    // As a side effect this sets GameEngine.stage, which the text builders also
                    // use; the icon column comes from its x field.
                    GameEngine.instance.stage = GameEngine.instance.itemInfos[GameEngine.instance.itemTable.tileIdsC[currentRecipe.tail - 13]
                            + currentRecipe.count];
                    pTempImg = last.npcSprites[currentRecipe.tail - 13];
                    nRecipeIcon = GameEngine.instance.stage.x;
                }
                SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.drawTarget, nRecipeIcon * 14, 0, 14, 14,
                        pTempImg.image, gridX + i % 7 * 20, iconY + i / 7 * 19, 0);
            }
        }
        else
        {
            for (int i = 0; i < shown; i++)
            {
                // Every cell of sub-tab 1 shows the same icon, sprite type + 12 (type 3 gives
                // sprite 15).
                ImageEntry pTempImg = last.npcSprites[type + 25 - 13];
                SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.drawTarget, 0, 0, 14, 14,
                        pTempImg.image, gridX + i % 7 * 20, iconY + i / 7 * 19, 0);
            }
        }
        SkinRenderer.instance.setColor(255, 255, 255);
        gridX -= 2;
        int cursorY = tabY + 27;
        if (last.quality == 2)
        {
            SkinRenderer.instance.fillClippedRectColored(SkinRenderer.instance.screen,
                    gridX + last.slotCoords[last.quality][0] % 7 * 20,
                    cursorY + last.slotCoords[last.quality][0] / 7 * 19, 16, 16);
        }
        SkinRenderer.instance.drawTickBar(x + 144, tabY + 26, 56, last.slotCoords[2][1] / 7, last.stageIndex / 7);
        int textY = tabY + 92;
        String s = new String(last.version);
        TextPager.instance.drawPagedText(SkinRenderer.instance.screen, s, baseX + 5, textY + 6, 146, 42, 0, 0);
    }

    /**
     * Draws the buy (type 0) and sell (type 1) panels; other types go to drawMenu.
     */
    private void drawPanel(int x, int y, int type)
    {
        WorldData last = (WorldData) data;
        TextPager.instance.bgColor = 4;
        if (type == 0)
        {
            int baseX = x;
            int tabY = y + 8;
            int tabX = x + 1;
            // Depth 2 is the description view of the item under the buy cursor; depths 0 and 1
            // show the grid.
            if (last.quality == 2)
            {
                int boxX = x - 5;
                Cursor itmCap = last.itemDefs[last.slotCoords[1][1]];
                SkinRenderer.instance.drawPanelFrame(last.uiSprites[3], boxX, y, 166, 20, 0);
                TextPager.instance.drawPagedText(SkinRenderer.instance.screen, last.title, last.title.length(), boxX, y + 5, 166, 20, 0, 1);
                ImageEntry pTempImg;
                short nSpriteIcon;
                if (itmCap.x == 0)
                {
                    pTempImg = last.itemSprites[itmCap.path.frameX];
                    nSpriteIcon = itmCap.path.speed;
                }
                else
                {
                    pTempImg = last.npcSprites[itmCap.tracker.left - 13];
                    nSpriteIcon = itmCap.tracker.flags;
                }
                SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.drawTarget, nSpriteIcon * 14, 0, 14, 14,
                        pTempImg.image, boxX + 4, y + 3, 0);
                int textY = y + 22;
                SkinRenderer.instance.drawPanelFrame(last.uiSprites[3], boxX, textY, 166, 132, 1);
                String s = new String(last.version);
                TextPager.instance.drawPagedText(SkinRenderer.instance.screen, s, s.length(), boxX + 6, textY + 6, 148, 120,
                        last.flagTable[last.xpTotal], 0);
                int barX = boxX + 144;
                int barY = textY + 4;
                if (last.xpLevel > 1)
                {
                    SkinRenderer.instance.drawTickBar(barX, barY, 124, last.xpTotal, last.xpLevel);
                }
                return;
            }
            MapRenderer.drawSprite(last.mapData, last.tileSprites, 22, tabX + 96, tabY + 3, 0);
            TextPager.instance.drawPagedText(SkinRenderer.instance.screen, GameText.instance.getText(368),
                    GameText.instance.getText(368).length(), tabX + 52 - 10, tabY + 4 - 3, 50, 0, 0, 0);
            // The top row shows the unit price of the cell under the cursor, the bottom row the
            // player's money.
            SkinRenderer.instance.drawDigits(last.uiSprites[2], last.gold, tabX + 112, tabY + 6, 0);
            int gridX = x;
            SkinRenderer.instance.drawPanelFrame(last.uiSprites[3], baseX, tabY + 20, 156, 68, 0);
            gridX += 5;
            int gridY = tabY + 27;
            for (int row = 0; row < 3; row++)
            {
                for (int col = 0; col < 7; col++)
                {
                    MapRenderer.drawSprite(last.mapData, last.tileSprites, 6, gridX + col * 20, gridY + row * 19, 4);
                }
            }
            int iconX = x + 6;
            int iconY = tabY + 28;
            int shown = 21;
            // The first shown good is the absolute index minus the visible cell; when fewer than
            // 21 goods remain from there, the count drawn comes from scriptPos, the goods count
            // setupMenu stored.
            int first = last.slotCoords[1][1] - last.slotCoords[1][0];
            if (last.mapHeight - first < 21)
            {
                shown = last.scriptPos - first;
            }
            for (int i = 0; i < shown; i++)
            {
                Cursor playerCursor = last.itemDefs[i + first];
                ImageEntry newSprite;
                short nSpriteIcon;
                if (playerCursor.x == 0)
                {
                    newSprite = last.itemSprites[playerCursor.path.frameX];
                    nSpriteIcon = playerCursor.path.speed;
                }
                else
                {
                    newSprite = last.npcSprites[playerCursor.tracker.left - 13];
                    nSpriteIcon = playerCursor.tracker.flags;
                }
                SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.drawTarget, nSpriteIcon * 14, 0, 14, 14,
                        newSprite.image, iconX + i % 7 * 20, iconY + i / 7 * 19, 0);
            }
            SkinRenderer.instance.setColor(255, 255, 255);
            int cursorX = x + 5;
            int cursorY = tabY + 27;
            // The cursor appears from depth 1 on and uses the cell pair of the current depth.
            if (last.quality > 0)
            {
                SkinRenderer.instance.fillClippedRectColored(SkinRenderer.instance.screen,
                        cursorX + last.slotCoords[last.quality][0] % 7 * 20,
                        cursorY + last.slotCoords[last.quality][0] / 7 * 19, 16, 16);
            }
            SkinRenderer.instance.drawTickBar(x + 144, tabY + 26, 56, last.slotCoords[1][1] / 7, last.stageIndex / 7);
            int goldX = x + 1;
            int goldY = tabY + 91;
            MapRenderer.drawSprite(last.mapData, last.tileSprites, 22, goldX + 96, goldY + 3, 0);
            TextPager.instance.drawPagedText(SkinRenderer.instance.screen, GameText.instance.getText(370),
                    GameText.instance.getText(370).length(), goldX + 52 - 10, goldY + 4 - 2, 50, 0, 0, 0);
            SkinRenderer.instance.drawDigits(last.uiSprites[2], GameEngine.instance.stats[7], goldX + 112, goldY + 6, 0);
            int textY = tabY + 110;
            new String(last.version);
            drawTextBox(baseX - 4, textY, 159, 36);
            return;
        }
        if (type == 1)
        {
            String[] str = {GameText.instance.getText(372), GameText.instance.getText(373), GameText.instance.getText(374)};
            // Depth 4 is the sell description view, reached through choice 1 of the action list.
            if (last.quality == 4)
            {
                SkinRenderer.instance.drawPanelFrame(last.uiSprites[3], x, y, 156, 20, 0);
                TextPager.instance.drawPagedText(SkinRenderer.instance.screen, last.title, last.title.length(), x, y + 5, 156, 20, 0, 1);
                ImageEntry pTempImg;
                short nSpriteIcon;
                if (last.slotCoords[1][1] == 0)
                {
                    CharData pj_select = last.actorTypes[GameEngine.instance.itemFlags[last.slotCoords[2][1]]];
                    pTempImg = last.itemSprites[pj_select.frameX];
                    nSpriteIcon = pj_select.speed;
                }
                else
                {
                    FrameRect item_select = last.mapLayers[GameEngine.instance.shopByIndex[last.slotCoords[2][1]]];
                    pTempImg = last.npcSprites[item_select.left - 13];
                    nSpriteIcon = item_select.flags;
                }
                SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.drawTarget, nSpriteIcon * 14, 0, 14, 14,
                        pTempImg.image, x + 4, y + 3, 0);
                int textY = y + 22;
                SkinRenderer.instance.drawPanelFrame(last.uiSprites[3], x, textY, 156, 132, 1);
                String s = new String(last.version);
                TextPager.instance.drawPagedText(SkinRenderer.instance.screen, s, s.length(), x + 8, textY + 6, 138, 120,
                        last.flagTable[last.xpTotal], 0);
                int barX = x + 144;
                int barY = textY + 4;
                if (last.xpLevel > 1)
                {
                    SkinRenderer.instance.drawTickBar(barX, barY, 124, last.xpTotal, last.xpLevel);
                }
                return;
            }
            int baseX = x;
            int tabY = y + 8;
            int tabX = x + 1;
            for (int i = 0; i < 3; i++)
            {
                if (last.quality > 0 && last.slotCoords[1][1] == i)
                {
                    SkinRenderer.instance.drawOutline(tabX + i * 32, tabY, 29, 16);
                }
                TextPager.instance.drawPagedText(SkinRenderer.instance.screen, str[i], str[i].length(),
                        tabX + i * 32 - 4, tabY + 3, 40, 20, 0, 1);
            }
            MapRenderer.drawSprite(last.mapData, last.tileSprites, 22, tabX + 96, tabY + 3, 0);
            // The top row shows the sale price of the cell under the cursor.
            SkinRenderer.instance.drawDigits(last.uiSprites[2], last.gold, tabX + 112, tabY + 6, 0);
            int gridX = x;
            SkinRenderer.instance.drawPanelFrame(last.uiSprites[3], baseX, tabY + 20, 156, 68, 0);
            gridX += 5;
            int gridY = tabY + 27;
            for (int row = 0; row < 3; row++)
            {
                for (int col = 0; col < 7; col++)
                {
                    MapRenderer.drawSprite(last.mapData, last.tileSprites, 6, gridX + col * 20, gridY + row * 19, 4);
                }
            }
            SkinRenderer.instance.setColor(0, 0, 0);
            int iconX = x + 6;
            int iconY = tabY + 28;
            int shown = 21;
            int first = last.slotCoords[2][1] - last.slotCoords[2][0];
            if (last.mapHeight - first < 21)
            {
                shown = last.mapHeight - first;
            }
            if (last.slotCoords[1][1] == 0)
            {
                for (int i = 0; i < shown; i++)
                {
                    CharData pj_select = last.actorTypes[GameEngine.instance.itemFlags[i + first]];
                    ImageEntry pTempImg = last.itemSprites[pj_select.frameX];
                    SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.drawTarget, pj_select.speed * 14, 0, 14, 14,
                            pTempImg.image, iconX + i % 7 * 20, iconY + i / 7 * 19, 0);
                    if (pj_select.flags >= 0)
                    {
                        MapRenderer.drawSprite(last.mapData, last.tileSprites, 16, iconX + i % 7 * 20, iconY + i / 7 * 19, 0);
                    }
                }
            }
            else
            {
                for (int i = 0; i < shown; i++)
                {
                    FrameRect item_select = last.mapLayers[GameEngine.instance.shopByIndex[i + first]];
                    ImageEntry pTempImg = last.npcSprites[item_select.left - 13];
                    SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.drawTarget, item_select.flags * 14, 0, 14, 14,
                            pTempImg.image, iconX + i % 7 * 20, iconY + i / 7 * 19, 0);
                    // Item count in the corner of the icon
                    SkinRenderer.instance.fillClippedRect(SkinRenderer.instance.screen, iconX + i % 7 * 20 + 7, iconY + i / 7 * 19 + 9, 9, 7);
                    // The stack count is printed with two digits, so 7 appears as 07.
                    String s = DrawUtil.format("%02d", new Integer(item_select.right), null, null, null, null);
                    SkinRenderer.instance.drawText(last.uiSprites[2], s, iconX + i % 7 * 20 + 16, iconY + i / 7 * 19 + 10, 1, 0);
                    // A record assigned to a quick slot gets the marker 14 plus its slot.
                    if (item_select.alpha >= 0)
                    {
                        MapRenderer.drawSprite(last.mapData, last.tileSprites, item_select.alpha + 14,
                                iconX + i % 7 * 20, iconY + i / 7 * 19, 5);
                    }
                }
            }
            SkinRenderer.instance.setColor(255, 255, 255);
            int cursorX = x + 5;
            int cursorY = tabY + 27;
            if (last.quality > 1)
            {
                SkinRenderer.instance.fillClippedRectColored(SkinRenderer.instance.screen,
                        cursorX + last.slotCoords[2][0] % 7 * 20,
                        cursorY + last.slotCoords[2][0] / 7 * 19, 16, 16);
            }
            // The scroll bar always counts 8 rows, matching the 56 cells set when the sell grid is
            // entered.
            SkinRenderer.instance.drawTickBar(x + 144, tabY + 26, 56, last.slotCoords[2][1] / 7, 8);
            int goldX = x + 1;
            int goldY = tabY + 91;
            MapRenderer.drawSprite(last.mapData, last.tileSprites, 22, goldX + 96, goldY + 3, 0);
            TextPager.instance.drawPagedText(SkinRenderer.instance.screen, GameText.instance.getText(375),
                    GameText.instance.getText(375).length(), goldX + 52 - 10, goldY + 4 - 2, 50, 0, 0, 0);
            SkinRenderer.instance.drawDigits(last.uiSprites[2], GameEngine.instance.stats[7], goldX + 112, goldY + 6, 0);
            int textY = tabY + 110;
            new String(last.version);
            drawTextBox(baseX - 4, textY, 158, 36);
            return;
        }
        drawMenu(x, y, type);
    }

    /**
     * Learns recipe pos_Slot of group index: returns 1 when it is already known; otherwise marks
     * it, consumes one item of type index + 28 and returns 0.
     */
    private int claimSlot(int index, int pos_Slot, int item)
    {
        if (GameEngine.instance.knownRecipes[recipeOffsets[index] + pos_Slot] == 1)
        {
            return 1;
        }
        GameEngine.instance.knownRecipes[recipeOffsets[index] + pos_Slot] = 1;
        GameEngine.instance.removeItemEntry(item, index + 28, pos_Slot, 1);
        return 0;
    }

    /**
     * Crafts recipe nSelect of group nRecipeType. It returns 0 when any material is short, 1 when
     * the inventory for the result holds 56 entries, and 2 after taking the materials and adding
     * the result. No material is removed unless both checks pass.
     */
    private int tryCraft(int nRecipeType, int nSelect)
    {
        currentRecipe = recipes[recipeOffsets[nRecipeType] + nSelect];
        // Check that every material is available in the required amount
        for (int i = 0; i < currentRecipe.head; i++)
        {
            // Each material is a triple of type, index and amount; held 2 of an amount 3 fails.
            if (currentRecipe.slots[i * 3 + 2] > GameEngine.instance.getValue(currentRecipe.slots[i * 3], currentRecipe.slots[i * 3 + 1]))
            {
                GameEngine.instance.persistSlot(GameEngine.instance.savedStage, 0);
                return 0;
            }
        }
        // Check that the target inventory still has room
        if (currentRecipe.tail < 13)
        {
            if (GameEngine.instance.bitCount == 56)
            {
                return 1;
            }
        }
        else if (currentRecipe.tail < 33)
        {
            if (GameEngine.instance.enemyCount == 56)
            {
                return 1;
            }
        }
        else if (currentRecipe.tail < 38)
        {
            if (GameEngine.instance.partyCount == 56)
            {
                return 1;
            }
        }
        else if (GameEngine.instance.armorCount == 56)
        {
            return 1;
        }
        for (int i = 0; i < currentRecipe.head; i++)
        {
            GameEngine.instance.removeItemEntry(-1, currentRecipe.slots[i * 3], currentRecipe.slots[i * 3 + 1], currentRecipe.slots[i * 3 + 2]);
        }
        // The result is built in the shared drawBuffer with quantity 1 and applied, then the save
        // slot is written.
        GameEngine.instance.fillAction(GameEngine.instance.drawBuffer, currentRecipe.tail, currentRecipe.count, 1);
        GameEngine.instance.applyAction(GameEngine.instance.drawBuffer);
        GameEngine.instance.persistSlot(GameEngine.instance.savedStage, 0);
        return 2;
    }

    /**
     * With bClr 0 clears all four picks and the rate. Otherwise, once slots 0 and 1 are both
     * picked, it finds the alchemy row for the pair, stores its index in header[3] for
     * performCraft, and computes the success rate in checksum.
     */
    private void computeTradeTotal(int nCloist, int bClr)
    {
        WorldData last = (WorldData) data;
        MatrixData.parse(GameEngine.instance.extraTable, 0);
        if (bClr == 0)
        {
            for (int i = 0; i < 4; i++)
            {
                last.header[i] = -1;
            }
            last.checksum = 0;
            return;
        }
        if (last.header[0] != -1 && last.header[1] != -1)
        {
            // The table row is the refine count of the main piece in steps of 5: counts 0 to 4 use
            // row 0, 5 to 9 row 1.
            int row = GameEngine.instance.animDefs[last.header[0]].hitY / 5;
            // Index example: a material with frameWidth 1 and a main piece with frameX 6 give 4 +
            // 3 + 1 = 8, so the record sits at byte 8 << 4 = 128.
            last.header[3] = (byte) ((GameEngine.instance.animDefs[last.header[1]].frameWidth << 2)
                    + GameEngine.instance.animDefs[last.header[0]].frameX / 2
                    + GameEngine.instance.animDefs[last.header[0]].frameX / 5);
            MatrixData pAlchemyEvent = MatrixData.parse(GameEngine.instance.extraTable, last.header[3] << 4);
            // The rate is a base plus a bonus scaled by the material's hitY in percent, multiplied
            // before dividing: 40 + 20 * 50 / 100 = 50.
            last.checksum = pAlchemyEvent.matrix[row][0]
                    + pAlchemyEvent.matrix[row][1] * GameEngine.instance.animDefs[last.header[1]].hitY / 100;
            // A third pick adds the row's third value, plus 5 more when its frameWidth equals the
            // row's fourth value.
            if (last.header[2] >= 0)
            {
                last.checksum += pAlchemyEvent.matrix[row][2];
                if (pAlchemyEvent.matrix[row][3] == GameEngine.instance.animDefs[last.header[2]].frameWidth)
                {
                    last.checksum += 5;
                }
            }
        }
    }

    /**
     * Rolls against checksum. On success the four stats gain the alchemy vector and the refine
     * count rises by one; on failure the refine limit is set to the current count. Both materials
     * are consumed either way, and the save slot is written.
     */
    private boolean performCraft()
    {
        WorldData last = (WorldData) data;
        MatrixData pAlchemyEvent = MatrixData.parse(GameEngine.instance.extraTable, last.header[3] << 4);
        boolean success = false;
        int roll = SkinRenderer.instance.nextRandom(0, 99);
        short kind = GameEngine.instance.animDefs[last.header[0]].frameX;
        // With checksum 50, rolls below 50 succeed.
        if (roll < last.checksum)
        {
            for (int i = 0; i < 4; i++)
            {
                // Kind 0 skips stat 1 and kind 1 skips stat 0; every other kind receives all four
                // increases.
                if ((kind != 0 || i != 1) && (kind != 1 || i != 0))
                {
                    GameEngine.instance.animDefs[last.header[0]].offsets[i] += pAlchemyEvent.vector[i];
                }
            }
            GameEngine.instance.animDefs[last.header[0]].hitY++;
            success = true;
        }
        else
        {
            // Making the limit equal the count blocks this piece from any later pick, through the
            // check in the refine grid.
            GameEngine.instance.animDefs[last.header[0]].hitW = GameEngine.instance.animDefs[last.header[0]].hitY;
        }
        GameEngine.instance.removeItemEntry(last.header[1], 0, 0, 1);
        if (last.header[2] >= 0)
        {
            GameEngine.instance.removeItemEntry(last.header[2], 0, 0, 1);
        }
        GameEngine.instance.persistSlot(GameEngine.instance.savedStage, 0);
        return success;
    }

    /**
     * Fuses two gems: thresholds are read into a grid of 2 grades by 4 columns by 8 values, the
     * first gem's grade and a random column pick one row of 8, and the first threshold above the
     * roll gives the result. Both gems are always consumed; a new piece is added only when a
     * threshold matched.
     */
    private static boolean fuseGems(int first, int second)
    {
        boolean success = false;
        int result = -1;
        int roll = SkinRenderer.instance.nextRandom(0, 99);
        byte[] table = GameEngine.instance.extraTable;
        // The chance table starts at offset 320 of the alchemy data
        int pos = 320;
        TileFlagGrid chanceTable = new TileFlagGrid();
        for (int grade = 0; grade < 2; grade++)
        {
            for (int column = 0; column < 4; column++)
            {
                for (int i = 0; i < 8; i++)
                {
                    chanceTable.tileFlags[grade][column][i] = table[pos++];
                }
            }
        }
        // Only gems of grade 2 and above are offered for slot 0, so grade - 2 starts at 0.
        int grade = GameEngine.instance.partyRecords[first].top - 2;
        // Dividing by 6 groups the random value: 13 falls in column 2.
        int column = SkinRenderer.instance.nextRandom(0, 24) / 6;
        for (int i = 0; i < 8; i++)
        {
            if (chanceTable.tileFlags[grade][column][i] > roll)
            {
                // The result encodes grade and position: grade 1 at position 2 gives (1 << 3) + 2
                // = 10, created as type 8 below.
                result = (grade << 3) + i;
                break;
            }
        }
        GameEngine.instance.removeItemEntry(first, GameEngine.instance.partyRecords[first].left, GameEngine.instance.partyRecords[first].top, 1);
        GameEngine.instance.removeItemEntry(second, GameEngine.instance.partyRecords[second].left, GameEngine.instance.partyRecords[second].top, 1);
        if (result >= 0)
        {
            GameEngine.instance.fillAction(GameEngine.instance.drawBuffer, 8, result, 0);
            GameEngine.instance.applyAction(GameEngine.instance.drawBuffer);
            success = true;
        }
        GameEngine.instance.persistSlot(GameEngine.instance.savedStage, 0);
        return success;
    }

    /**
     * Writes the buy-grid text for a cursor into version, and for the long form (depth 1) also the
     * header into title. Equipment also sets the socket icons; x -1 gives a fixed text and other x
     * values leave version null.
     */
    private void explainItem(Cursor pExplainItem, int nMenuDepth)
    {
        WorldData last = (WorldData) data;
        // Stat names start at localized string 25, or 28 for equipment whose frameX is above 3.
        int statBase = 25;
        int kind = 0;
        last.version = null;
        int statsLeft = 2;
        last.difficulty = 0;
        System.out.println("StateNpcState.TEMPsetItemExplain() pExplainItem.nSelect : " + pExplainItem.x);
        switch (pExplainItem.x)
        {
            case -1:
                last.version = GameText.instance.getText(379);
                break;
            case 0:
            {
                CharData pj_select = pExplainItem.path;
                if (pj_select.frameX > 3)
                {
                    statBase = 28;
                }
                // The short form is a single line: name and grade, level, the refine percent for
                // frameX 9, then at most two stats above 0.
                if (nMenuDepth == 0)
                {
                    last.difficulty = pj_select.hitH;
                    last.bonuses[0] = pj_select.anchorX;
                    last.bonuses[1] = pj_select.anchorY;
                    last.version = pj_select.name + "(" + GameEngine.getLocalizedString(pj_select.frameY + 33, 0) + ")  ";
                    if (pj_select.frameHeight > 0)
                    {
                        last.version = last.version + " Lv" + pj_select.frameHeight + "| ";
                    }
                    if (pj_select.frameX == 9)
                    {
                        last.version = last.version + GameText.instance.getText(500) + pj_select.hitY + "%| ";
                    }
                    // Show at most two stats in the short form
                    for (int i = 0; i < 4; i++)
                    {
                        if (pj_select.offsets[i] > 0)
                        {
                            last.version = last.version + GameEngine.getLocalizedString(statBase + i, 0) + pj_select.offsets[i];
                            statsLeft--;
                        }
                        if (statsLeft == 0)
                        {
                            return;
                        }
                    }
                    return;
                }
                // The long form puts each fact on its own |-separated line: level and grade,
                // refine count and limit for frameX below 6 or percent for 9, every positive stat,
                // each option and the special.
                last.title = "";
                last.title = pj_select.name + "|";
                if (pj_select.frameHeight > 0)
                {
                    last.version = DrawUtil.format("Lv%d(%s)|", new Integer(pj_select.frameHeight),
                            GameEngine.getLocalizedString(pj_select.frameY + 33, 0), null, null, null);
                }
                if (pj_select.frameX < 6)
                {
                    String temp = DrawUtil.format("%s(%d/%d)|", GameEngine.getLocalizedString(32, 0),
                            new Integer(pj_select.hitY), new Integer(pj_select.hitW), null, null);
                    // version is still null here when the level line was skipped, so each part
                    // starts or appends accordingly.
                    if (last.version == null)
                    {
                        last.version = temp;
                    }
                    else
                    {
                        last.version = last.version + temp;
                    }
                }
                else if (pj_select.frameX == 9)
                {
                    String temp = DrawUtil.format(GameText.instance.getText(380), new Integer(pj_select.hitY), null, null, null, null);
                    if (last.version == null)
                    {
                        last.version = temp;
                    }
                    else
                    {
                        last.version = last.version + temp;
                    }
                }
                for (int i = 0; i < 4; i++)
                {
                    if (pj_select.offsets[i] > 0)
                    {
                        String temp = DrawUtil.format("%s: %d|", GameEngine.getLocalizedString(statBase + i, 0),
                                new Integer(pj_select.offsets[i]), null, null, null);
                        if (last.version == null)
                        {
                            last.version = temp;
                        }
                        else
                        {
                            last.version = last.version + temp;
                        }
                    }
                }
                for (int i = 0; i < 3; i++)
                {
                    if (pj_select.codes[i] >= 0)
                    {
                        String temp = DrawUtil.format("%s|", GameEngine.getLocalizedString(pj_select.codes[i], 6), null, null, null, null);
                        if (last.version == null)
                        {
                            last.version = temp;
                        }
                        else
                        {
                            last.version = last.version + temp;
                        }
                    }
                }
                if (pj_select.layer >= 0)
                {
                    String temp = DrawUtil.format("%s|", GameEngine.getLocalizedString(pj_select.layer + 35, 6), null, null, null, null);
                    if (last.version == null)
                    {
                        last.version = temp;
                        return;
                    }
                    last.version = last.version + temp;
                    return;
                }
                break;
            }
            case 1:
            {
                FrameRect d = pExplainItem.tracker;
                TileTables aI = GameEngine.instance.itemTable;
                // Item text is looked up through the type's base in tileIdsC plus the index; 13 is
                // subtracted because types below 13 are equipment.
                GameEngine.instance.stage = GameEngine.instance.itemInfos[aI.tileIdsC[d.left - 13] + d.top];
                GameEngine.instance.statPrimary = GameEngine.instance.statsTable[aI.tileIdsC[d.left - 13] + d.top];
                if (nMenuDepth == 0)
                {
                    last.version = GameEngine.instance.stage.label.substring(0);
                    return;
                }
                String temp = "";
                last.title = GameEngine.instance.stage.label.substring(0);
                // mp 2 sets kind 32, any other positive mp sets 16; the low bits come from
                // defense. Example: mp 1 and defense 2 give 18, a number followed by a localized
                // string.
                if (GameEngine.instance.statPrimary.mp > 0)
                {
                    if (GameEngine.instance.statPrimary.mp == 2)
                    {
                        kind = 32;
                    }
                    else
                    {
                        kind = 16;
                    }
                }
                // High bits select the first parameter type, low bits the second one
                switch ((byte) (kind | GameEngine.instance.statPrimary.defense))
                {
                    case 0:
                        temp = GameEngine.getLocalizedString(GameEngine.instance.statPrimary.hp, 2);
                        break;
                    case 16:
                        temp = DrawUtil.format(GameEngine.getLocalizedString(GameEngine.instance.statPrimary.hp, 2),
                                new Integer(GameEngine.instance.statPrimary.attack), null, null, null, null);
                        break;
                    case 17:
                        temp = DrawUtil.format(GameEngine.getLocalizedString(GameEngine.instance.statPrimary.hp, 2),
                                new Integer(GameEngine.instance.statPrimary.attack),
                                new Integer(GameEngine.instance.statPrimary.exp), null, null, null);
                        break;
                    case 18:
                        temp = DrawUtil.format(GameEngine.getLocalizedString(GameEngine.instance.statPrimary.hp, 2),
                                new Integer(GameEngine.instance.statPrimary.attack),
                                GameEngine.getLocalizedString(GameEngine.instance.statPrimary.exp, 3), null, null, null);
                        break;
                    case 32:
                        temp = DrawUtil.format(GameEngine.getLocalizedString(GameEngine.instance.statPrimary.hp, 2),
                                GameEngine.getLocalizedString(GameEngine.instance.statPrimary.attack, 3), null, null, null, null);
                        break;
                    case 33:
                        temp = DrawUtil.format(GameEngine.getLocalizedString(GameEngine.instance.statPrimary.hp, 2),
                                GameEngine.getLocalizedString(GameEngine.instance.statPrimary.attack, 3),
                                new Integer(GameEngine.instance.statPrimary.exp), null, null, null);
                        break;
                    case 34:
                        temp = DrawUtil.format(GameEngine.getLocalizedString(GameEngine.instance.statPrimary.hp, 2),
                                GameEngine.getLocalizedString(GameEngine.instance.statPrimary.attack, 3),
                                GameEngine.getLocalizedString(GameEngine.instance.statPrimary.exp, 3), null, null, null);
                        break;
                    default:
                        break;
                }
                if (last.version == null)
                {
                    last.version = temp;
                    return;
                }
                last.version = last.version + "|" + temp;
                return;
            }
            default:
                break;
        }
    }

    /**
     * Returns a header for the long states and the given text otherwise: state 2 gives the
     * equipment's name, state 3 the label of GameEngine.stage, which buildExplainText must have
     * set first. A null s is returned unchanged.
     */
    private static String pickText(String s, Object p, int nState)
    {
        CharData pHeroStatus = null;
        if ((nState & 1) == 0)
        {
            pHeroStatus = (CharData) p;
        }
        if (nState == 2 && s != null)
        {
            s = pHeroStatus.name.substring(0);
        }
        if (nState == 3 && s != null)
        {
            s = GameEngine.instance.stage.label.substring(0);
        }
        return s;
    }

    /**
     * Builds the description used by the sell, refine, socket and fuse grids. Even states describe
     * equipment (state 0 short, 2 long) and also set the socket icons; odd states describe items
     * (state 1 the label, 3 the effect line) after setting GameEngine.stage and statPrimary. s
     * only matters in the long states.
     */
    private String buildExplainText(String s, Object p, int nState)
    {
        WorldData last = (WorldData) data;
        int statsLeft = 2;
        int statBase = 25;
        CharData pHeroStatus = null;
        int kind = 0;
        String pszRetMsg = null;
        last.difficulty = 0;
        // Even states describe equipment, odd states describe items
        if ((nState & 1) == 0)
        {
            pHeroStatus = (CharData) p;
            if (pHeroStatus.frameX > 3)
            {
                statBase = 28;
            }
            last.difficulty = pHeroStatus.hitH;
            last.bonuses[0] = pHeroStatus.anchorX;
            last.bonuses[1] = pHeroStatus.anchorY;
        }
        else
        {
            FrameRect pFileEffect = (FrameRect) p;
            TileTables aI = GameEngine.instance.itemTable;
            GameEngine.instance.stage = GameEngine.instance.itemInfos[aI.tileIdsC[pFileEffect.left - 13] + pFileEffect.top];
            GameEngine.instance.statPrimary = GameEngine.instance.statsTable[aI.tileIdsC[pFileEffect.left - 13] + pFileEffect.top];
        }
        // State 0 stops after two positive stats, like the short buy text.
        if (nState == 0)
        {
            pszRetMsg = DrawUtil.format("%s(%s)|", pHeroStatus.name, GameEngine.getLocalizedString(pHeroStatus.frameY + 33, 0),
                    null, null, null);
            if (pHeroStatus.frameHeight > 0)
            {
                String temp = DrawUtil.format(" Lv%d|", new Integer(pHeroStatus.frameHeight), null, null, null, null);
                if (pszRetMsg == null)
                {
                    pszRetMsg = temp;
                }
                else
                {
                    pszRetMsg = pszRetMsg + temp;
                }
            }
            if (pHeroStatus.frameX == 9)
            {
                pszRetMsg = DrawUtil.format(GameText.instance.getText(378), pszRetMsg, new Integer(pHeroStatus.hitY), null, null, null);
            }
            for (int i = 0; i < 4; i++)
            {
                if (pHeroStatus.offsets[i] > 0)
                {
                    String temp = DrawUtil.format(" %s %d", GameEngine.getLocalizedString(statBase + i, 0),
                            new Integer(pHeroStatus.offsets[i]), null, null, null);
                    if (pszRetMsg == null)
                    {
                        pszRetMsg = temp;
                    }
                    else
                    {
                        pszRetMsg = pszRetMsg + temp;
                    }
                    statsLeft--;
                }
                if (statsLeft == 0)
                {
                    return pszRetMsg;
                }
            }
            return pszRetMsg;
        }
        // State 2 mirrors the long equipment form of explainItem with one line per fact.
        if (nState == 2)
        {
            if (s != null)
            {
                pHeroStatus.name.substring(0);
            }
            if (pHeroStatus.frameHeight > 0)
            {
                pszRetMsg = DrawUtil.format(" Lv%d(%s)|", new Integer(pHeroStatus.frameHeight),
                        GameEngine.getLocalizedString(pHeroStatus.frameY + 33, 0), null, null, null);
            }
            if (pHeroStatus.frameX < 6)
            {
                String temp = DrawUtil.format("%s(%d/%d)|", GameEngine.getLocalizedString(32, 0),
                        new Integer(pHeroStatus.hitY), new Integer(pHeroStatus.hitW), null, null);
                if (pszRetMsg == null)
                {
                    pszRetMsg = temp;
                }
                else
                {
                    pszRetMsg = pszRetMsg + temp;
                }
            }
            else if (pHeroStatus.frameX == 9)
            {
                String temp = DrawUtil.format(GameText.instance.getText(380), new Integer(pHeroStatus.hitY), null, null, null, null);
                if (pszRetMsg == null)
                {
                    pszRetMsg = temp;
                }
                else
                {
                    pszRetMsg = pszRetMsg + temp;
                }
            }
            for (int i = 0; i < 4; i++)
            {
                if (pHeroStatus.offsets[i] > 0)
                {
                    String temp = DrawUtil.format("%s:%d|", GameEngine.getLocalizedString(statBase + i, 0),
                            new Integer(pHeroStatus.offsets[i]), null, null, null);
                    if (pszRetMsg == null)
                    {
                        pszRetMsg = temp;
                    }
                    else
                    {
                        pszRetMsg = pszRetMsg + temp;
                    }
                }
            }
            for (int i = 0; i < 3; i++)
            {
                if (pHeroStatus.codes[i] >= 0)
                {
                    String temp = GameEngine.getLocalizedString(pHeroStatus.codes[i], 6);
                    if (pszRetMsg == null)
                    {
                        pszRetMsg = temp + "|";
                    }
                    else
                    {
                        pszRetMsg = pszRetMsg + temp + "|";
                    }
                }
            }
            if (pHeroStatus.layer >= 0)
            {
                String temp = GameEngine.getLocalizedString(pHeroStatus.layer + 35, 6);
                if (pszRetMsg == null)
                {
                    return temp + "|";
                }
                pszRetMsg = pszRetMsg + temp + "|";
            }
            return pszRetMsg;
        }
        // State 1 gives only the item's label.
        if (nState == 1)
        {
            pszRetMsg = GameEngine.instance.stage.label.substring(0);
        }
        else if (nState == 3)
        {
            String temp = "";
            if (s != null)
            {
                GameEngine.instance.stage.label.substring(0);
            }
            if (GameEngine.instance.statPrimary.mp > 0)
            {
                if (GameEngine.instance.statPrimary.mp == 2)
                {
                    kind = 32;
                }
                else
                {
                    kind = 16;
                }
            }
            // Same type table as in explainItem: the high bits come from mp and the low bits from
            // defense.
            switch ((byte) (kind | GameEngine.instance.statPrimary.defense))
            {
                case 0:
                    temp = GameEngine.getLocalizedString(GameEngine.instance.statPrimary.hp, 2);
                    break;
                case 16:
                    temp = DrawUtil.format(GameEngine.getLocalizedString(GameEngine.instance.statPrimary.hp, 2),
                            new Integer(GameEngine.instance.statPrimary.attack), null, null, null, null);
                    break;
                case 17:
                    temp = DrawUtil.format(GameEngine.getLocalizedString(GameEngine.instance.statPrimary.hp, 2),
                            new Integer(GameEngine.instance.statPrimary.attack),
                            new Integer(GameEngine.instance.statPrimary.exp), null, null, null);
                    break;
                case 18:
                    temp = DrawUtil.format(GameEngine.getLocalizedString(GameEngine.instance.statPrimary.hp, 2),
                            new Integer(GameEngine.instance.statPrimary.attack),
                            GameEngine.getLocalizedString(GameEngine.instance.statPrimary.exp, 3), null, null, null);
                    break;
                case 32:
                    temp = DrawUtil.format(GameEngine.getLocalizedString(GameEngine.instance.statPrimary.hp, 2),
                            GameEngine.getLocalizedString(GameEngine.instance.statPrimary.attack, 3), null, null, null, null);
                    break;
                case 33:
                    temp = DrawUtil.format(GameEngine.getLocalizedString(GameEngine.instance.statPrimary.hp, 2),
                            GameEngine.getLocalizedString(GameEngine.instance.statPrimary.attack, 3),
                            new Integer(GameEngine.instance.statPrimary.exp), null, null, null);
                    break;
                case 34:
                    temp = DrawUtil.format(GameEngine.getLocalizedString(GameEngine.instance.statPrimary.hp, 2),
                            GameEngine.getLocalizedString(GameEngine.instance.statPrimary.attack, 3),
                            GameEngine.getLocalizedString(GameEngine.instance.statPrimary.exp, 3), null, null, null);
                    break;
                default:
                    break;
            }
            pszRetMsg = temp;
        }
        return pszRetMsg;
    }

    /**
     * Draws version in the box at the bottom of a panel. When socket icons are set, they are drawn
     * first and the text moves right by their width.
     */
    private void drawTextBox(int x, int y, int w, int h)
    {
        WorldData last = (WorldData) data;
        int textX = x + 5;
        int width = w - 10;
        int textY = y + 17;
        // Socket icons are drawn in front of the text
        if (last.difficulty > 0)
        {
            // Each socket icon takes 9 pixels, and bonuses[i] chooses the sprite 25 plus its
            // value.
            for (int i = 0; i < last.difficulty; i++)
            {
                MapRenderer.drawSprite(last.mapData, last.tileSprites, 25 + last.bonuses[i], textX + i * 9, textY - 5, 0);
            }
            // Two sockets shift the text by 2 * 9 + 4 = 22 pixels and narrow it by the same
            // amount.
            textX += last.difficulty * 9 + 4;
            width -= last.difficulty * 9 + 4;
        }
        TextPager.instance.drawPagedText(SkinRenderer.instance.screen, last.version, textX + 3, textY, width, 2, 0, 0);
    }
}
