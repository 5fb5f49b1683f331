/*
 * Runs the title and main-menu mode. tryEnter loads the player record and save file, resets engine
 * counters, loads the menu's tile and animation resource and sets depth 2. onPress and onRelease
 * only latch keys into the shared MenuData. onProcess reads the latched key once per frame and
 * routes it by menuDepth: 2 goes to the engine, 3 is the intro, 4 the press-key screen, 5 the item
 * list and 6 a sub page. setState switches depth and sets each depth's geometry, and layoutMenu
 * sizes the sub page for the chosen item. A start or load sets retryCount to 2, which runs a short
 * loading phase and then tears the menu down and enters the state from SceneFactory.createMenu().
 */
import javax.microedition.lcdui.Graphics;

public final class MainMenu extends GameMode {
  /**
   * Counts frames spent in the retryCount 2 loading phase. Once it exceeds 1, onProcess moves on
   * to the teardown phase.
   */
  private int loadStep; //设置读取进度
  /**
   * Current credits page, kept between 0 and 3 by the left and right handlers. Each page shows
   * five entries of the credits list.
   */
  private int scrollPage=0; //设置页数
  /**
   * Wrapped lines of the current rating text, filled by GameText.wrapText in layoutMenu. Lines
   * from index 0 up to lineCount are valid.
   */
  private String[] lines = new String[50]; //分行后的文本
  /**
   * Index of the first wrapped line on screen. It moves in steps of five, so a page shows lines
   * scrollOffset to scrollOffset+4.
   */
  private int scrollOffset=0; //文本的滚动行
  /**
   * Line count returned by wrapText. It bounds both the paging keys and the draw loop.
   */
  private int lineCount=0; //文本的行数

  public MainMenu(Object o) {
    super(o);
  }

  //进入主菜单，初始化菜单数据
  final boolean tryEnter() {
    // The mode's data object is a MenuData, and every handler casts super.data the same way.
    MenuData data = (MenuData) super.data;
    byte[] talkArray;
    ImageEntry[] imageEntryArray;
    AnimState aniState;

    // The popup handle lives until the teardown branch of onProcess, which passes it to
    // PopupManager.release.
    data.popupHandle = PopupManager.create(); //创建菜单的一条新的POP（选项）数据
    PopupManager.clearDone(data.popupHandle, false);
    // Both key latches are cleared so the first frame starts with no pending press or release.
    data.actionPending = false;
    data.releasePending = false;
    // Each save slot gets a new PackedData before the save file is read. The menu treats a slot
    // with flagA <= 0 as empty.
    for ( int i = 0; i< GameMode.slots.length;i++)
      GameMode.slots[i]= new PackedData(); //存储游戏使用过的数据
    GfxUtil.loadPlayerRecord("initset1");
    GameEngine.instance.lives = 0;
    GameEngine.instance.stageFlag = 0;
    GameEngine.instance.stageCount = 0;
    // coins carries the sound level here: it is set to 4 before system1.dat is read, and the value
    // it holds afterwards is passed to setCurrentLevel.
    GameEngine.instance.coins = 4;//声音设置
    GameEngine.instance.kills = 0;
    GfxUtil.loadGameSave("system1.dat"); //游戏保存
    SoundPlayer.setCurrentLevel(GameEngine.instance.coins);//重新设置当前声音
    // Identity order: list row i shows item i. menuOrder maps a list row to the item id that the
    // depth-6 switches dispatch on.
    for (int index0 = 0; index0 < 7; index0++)
      data.menuOrder[index0] = index0;//初始化主菜单数据项
    data.itemCount = 7;
    TextPager.instance.bgColor = 0;
    GameMode.frameCounter = -1;
    SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[10]);
    aniState = new AnimState();
    // One resource gives both the record bytes, kept as mapData for animation and drawing, and the
    // tile images decoded from them.
    imageEntryArray = MapRenderer.loadTileArray(talkArray = ImageLoader.loadResourceBytes(0x6b73));
    data.animState = aniState;
    data.mapData = talkArray;
    data.tiles = imageEntryArray;
    data.ticks = 0;
    // Screen centre, used by onRender to place the character sprite and the key hint.
    data.sceneX = SkinRenderer.instance.width/2;
    data.sceneY = SkinRenderer.instance.height/2;
    data.menuDepth = 0;
    // Default cursor: row 0 when neither of the first two slots holds a save, otherwise row 1. The
    // depth-4 key handler applies the same rule again.
    if (GameMode.slots[0].flagA<=0&&GameMode.slots[1].flagA<=0){
      data.selectedIndex = 0;
    }else{
      data.selectedIndex = 1;
    }
    data.subState = 0;
    int index1 = 0;
    // Clears the four per-page selection indices.
    while (index1 < 4) {
      data.selections[index1] = 0;
      index1++;
    }
    // Depth 2 hands keys and painting to GameCanvas.engine. setState(2) only stores the depth.
    setState(2);
    // Record 0 plays first. When a non-looping animation ends, onProcess switches to record 2.
    MapRenderer.initAnimation(data.mapData, data.animState, 0, false);
    SkinRenderer.instance.setClip(0, 0, SkinRenderer.instance.width, SkinRenderer.instance.height);
    return true;
  }

  //初始化按下某键，设置按键为挂起状态
  final void onPress(int key) {
    MenuData data;
    // Only the first press before the next onProcess is kept; further presses in the same frame
    // are dropped.
    if (!(data = (MenuData) super.data).actionPending) {
      data.pendingAction = key;
      data.actionPending = true;
    }
  }

  //松开按键
  final void onRelease(int key) {
    // A release only sets a flag, and onProcess clears it without acting on it.
    MenuData data;
    (data = (MenuData) super.data).releasePending = true;
  }

  /** 主菜单执行方法 */
  final void onProcess() {
    MenuData data = (MenuData) super.data;
    int x;
    MenuData data1;
    System.out.println("MainMenu_onProcess()");
    // A latched key is handled once here and then unlatched after the switch, so the next press
    // can be accepted.
    if (data.actionPending) {
      x = data.pendingAction;
      data1 = (MenuData) super.data;
      switch (data1.menuDepth) {
        case 2: {
          GameCanvas.engine.onKey(x);
          break;
        }

        // Depth 3: key -7 raises the sound level by one step and copies it into coins. Any other
        // key ends the intro and goes to depth 4.
        case 3: {
          if (x == -7) {
            SoundPlayer.instance.adjustVolume(1);
            GameEngine.instance.coins = SoundPlayer.getCurrentLevel();
            break;
          }
          SkinRenderer.instance.setColor(0, 0, 0);
          setState(4);
          break;
        }

        // Depth 4: only -5 opens the item list, and the default cursor rule from tryEnter is
        // applied again.
        case 4: {
          if (x == -5) {
            setState(5);
            if (GameMode.slots[0].flagA<=0&&GameMode.slots[1].flagA<=0) {
              data1.selectedIndex = 0;
            }else{
              data1.selectedIndex = 1;
            }
          }
          break;
        }

        // Depth 5 moves the cursor over itemCount rows. Selecting with -5 or 5 opens the page for
        // the item at the cursor.
        case 5: {
          switch (x) {
            case -5: //确定键
              setState(6);
              break;
            case -1:    //上键
            case 50:    //2
              // Moving up adds itemCount-1 instead of subtracting 1, so the modulo stays
              // non-negative. With 7 items, row 0 goes to (0+6)%7 = 6, and moving down from row 6
              // gives (6+1)%7 = 0.
              data1.selectedIndex = (data1.selectedIndex+(data1.itemCount-1)) % data1.itemCount;
              break;
            case -2:    //下键
            case 56: //8
              data1.selectedIndex = (data1.selectedIndex+1) % data1.itemCount;
              break;
            case 53: //5
              setState(6);
              break;
            default:
              break;
          }
          break;
        }

        // The page is chosen by the item id at the cursor (menuOrder), not by the raw row number.
        case 6: {
          switch (data1.menuOrder[data1.selectedIndex]) {
            case 0: { //开始游戏
              switch (x) {
                // Start stores the chosen slot in savedStage with restoring false. Setting
                // retryCount to 2 starts the loading sequence further down in this method.
                case -5:    //确定键
                case 53: //5
                  GameEngine.instance.restoring = false;
                  GameEngine.instance.savedStage = data1.selections[0];
                  GameMode.retryCount = 2;
                  break;
                case -1:    //上键
                case 50:    //2
                case -2:    //下键
                case 56: //8
                  // Up and down both advance and wrap over visibleCount, which layoutMenu sets to
                  // 1 or 2, so with two slots either key toggles between them.
                  data1.selections[0] = (data1.selections[0]+1) % data1.visibleCount;
                  break;
                case -7: //返回
                  setState(5);
                  break;
              }
              break;
            }

            // Load acts only when the chosen slot holds a save (flagA > 0). It copies that slot's
            // timeB and timeA into the engine before starting the same loading sequence.
            case 1: { //读取存档
              switch (x) {
                case -5:    //确定键
                case 53: //5
                  int temp = data1.selections[0];
                  if (GameMode.slots[temp].flagA > 0) {
                    GameEngine.instance.restoring = true;
                    GameEngine.instance.savedStage = data1.selections[0];
                    GameEngine.instance.lastSaveTime = GameMode.slots[GameEngine.instance.savedStage].timeB;
                    GameEngine.instance.lastLoadTime = GameMode.slots[GameEngine.instance.savedStage].timeA;
                    GameMode.retryCount = 2;
                  }
                  break;
                case -1:    //上键
                case 50:    //2
                case -2:    //下键
                case 56: //8
                  data1.selections[0] = (data1.selections[0]+1) % data1.visibleCount;
                  break;
                case -7: //返回
                  setState(5);
                  break;
              }
              break;
            }

            case 2: { //交给GameCanvas处理
              GameCanvas.engine.onKeyOther(x);
              break;
            }

            // On this page visibleCount is 3, so the cursor cycles over visibleCount-1 = 2 rows.
            // Moving up adds visibleCount-2 = 1, which on two rows is the same as stepping back
            // one.
            case 3: { //音量设置
              switch (x) {
                case 56: //8
                case -2:    //下键
                  data1.selections[0] = (data1.selections[0]+1) % (data1.visibleCount-1);
                  break;
                case 50:    //2
                case -1:    //上键
                  data1.selections[0] = (data1.selections[0]+(data1.visibleCount-2)) % (data1.visibleCount-1);
                  break;
                case -4: //右键
                case 54: //6
                  // Row 0 changes lifeCount in steps of 50 within 0..200, and right subtracts with
                  // wrap: 0 → -50 → 200. onRender draws this bar with a width proportional to 200
                  // - lifeCount, so right lengthens it.
                  if (data1.selections[0] == 0) {
                    if ((GameMode.lifeCount -= 50) < 0) {
                      GameMode.lifeCount = 200;
                    }
                  }else if (data1.selections[0] == 1) {
                    // Row 1 changes the sound level by one step. coins becomes 0 when the level is
                    // 0; otherwise ensureReady runs before the level is copied into coins.
                    SoundPlayer.instance.adjustVolume(1);
                    if (SoundPlayer.getCurrentLevel() == 0) {
                      GameEngine.instance.coins = 0;
                    } else {
                      SoundPlayer.ensureReady();
                      GameEngine.instance.coins = SoundPlayer.getCurrentLevel();
                    }
                    if (GameEngine.instance.coins > 0) {}
                  }
                  break;
                case -3:    //左键
                case 52: //4
                  if (data1.selections[0] == 0) {
                    // Left adds 50 and wraps from above 200 back to 0, shortening the bar.
                    if ((GameMode.lifeCount += 50) > 200) {
                      GameMode.lifeCount = 0;
                    }
                  } else if (data1.selections[0] == 1) {
                    SoundPlayer.instance.adjustVolume(-1);
                    if (SoundPlayer.getCurrentLevel() == 0) {
                      GameEngine.instance.coins = 0;
                    } else {
                      SoundPlayer.ensureReady();
                      GameEngine.instance.coins = SoundPlayer.getCurrentLevel();
                    }
                    if (GameEngine.instance.coins > 0) {}
                  }
                  break;
                // Back saves the engine state and enables sound only when the level is non-zero.
                // layoutMenu disabled sound on entering this page. Sound 31001 then plays and the
                // list reopens.
                case -7: //返回
                  GameEngine.instance.saveState();//保存声音
                  if (SoundPlayer.getCurrentLevel() == 0) {
                    SoundPlayer.enabled = false;
                  } else {
                    SoundPlayer.enabled = true;
                  }
                  SoundPlayer.instance.play(31001, 2);
                  setState(5);
                  break;
              }
              break;
            }

            // The rating page has three sub-states: 0 picks a category, 1 picks an entry in it,
            // and 2 shows the wrapped text. Select goes one level down and back one level up, and
            // each move is followed by layoutMenu to recompute counts and geometry.
            case 4: { //分级文本页面
              int key = x;
              MenuData data2 = (MenuData) super.data;
              switch (data2.subState) {
                case 0:
                  switch (key) {
                    case -1:
                    case 50:
                      // Same wrap-safe step as the main list: adding visibleCount-1 moves up one
                      // row.
                      data2.selections[0] = (data2.selections[0] + data2.visibleCount - 1) % data2.visibleCount;
                      break;
                    case -2:
                    case 56:
                      data2.selections[0] = (data2.selections[0] + 1) % data2.visibleCount;
                      break;
                    case -5:
                    case 53:
                      data2.subState++;
                      layoutMenu();
                      // The entry cursor in the newly chosen category starts at its first row.
                      data2.selections[1] = 0;
                      break;
                    case -7:
                      setState(5);
                      break;
                  }
                  break;
                case 1:
                  switch (key) {
                    case -1:
                    case 50:
                      data2.selections[1] = (data2.selections[1] + data2.visibleCount - 1) % data2.visibleCount;
                      break;
                    case -2:
                    case 56:
                      data2.selections[1] = (data2.selections[1] + 1) % data2.visibleCount;
                      break;
                    case -5:
                    case 53:
                      data2.subState++;
                      layoutMenu();
                      break;
                    case -7:
                      data2.subState--;
                      layoutMenu();
                      break;
                  }
                  break;
                // Right and left move by five lines, one page, and keep listOffset as the page
                // index shown by onRender. Right needs at least one line past the current page:
                // with 12 lines, offsets 0, 5 and 10 can be reached.
                case 2:
                  switch (key) {
                    case -4:
                    case 54:
                      if (scrollOffset + 5 < lineCount) {
                        scrollOffset += 5;
                        data2.listOffset++;
                      }
                      break;
                    case -3:
                    case 52:
                      if (scrollOffset - 5 >= 0) {
                        scrollOffset -= 5;
                        data2.listOffset--;
                      }
                      break;
                    // Back returns to the first page before sub-state 1 is laid out again. That
                    // layout resets listOffset to the category start.
                    case -7:
                      data2.listOffset = 0;
                      scrollOffset = 0;
                      data2.subState--;
                      layoutMenu();
                      break;
                    default:
                      break;
                  }
                  break;
                default:
                  break;
              }
              break;
            }

            // Right and left move the credits page within 0..3. At either limit the assignment
            // keeps the page unchanged.
            case 5: { //制作信息
              switch (x) {
                case -4: //右键
                  if (MainMenu.this.scrollPage==3){
                    MainMenu.this.scrollPage=3;
                  }else{
                    MainMenu.this.scrollPage++;
                  }
                  break;

                case -3: //左键
                  if (MainMenu.this.scrollPage==0){
                    MainMenu.this.scrollPage=0;
                  }else{
                    MainMenu.this.scrollPage--;
                  }
                  break;

                case -7: //返回
                  setState(5);
                  break;
              }
              break;
            }

            case 6: { //交给GameCanvas处理
              GameCanvas.engine.onSoftKey(x);
              break;
            }
          }
          break;
        }
      }
      data.actionPending = false;
    }
    // The release latch is only cleared; no depth reacts to key releases.
    if (data.releasePending) {
      data.releasePending = false;
    }
    // Loading sequence. At 2, NumUtil.settings.start2() runs each frame, and after loadStep passes
    // 1 the count drops to 1. At 1, the menu's popup, caches, tiles and animation are released and
    // a new current state is entered. While retryCount > 0, the depth updates and animation below
    // are skipped.
    if (GameMode.retryCount > 0) {
      switch (GameMode.retryCount) {
        case 1:
          // The popup is released through currentState's data, then this mode's caches and tiles
          // are dropped. System.gc is requested after that and again once the new state is set up.
          GameMode.previousState = null;
          MenuData data3 = (MenuData) GameMode.currentState.data;
          PopupManager.release(data3.popupHandle);
          MenuData data4 = (MenuData) super.data;
          data4.cacheA = null;
          data4.cacheB = null;
          MapRenderer.releaseTiles(data4.mapData, data4.tiles);
          data4.animState = null;
          this.releaseData();
          System.gc();
          (GameMode.currentState = SceneFactory.createMenu()).tryEnter();
          ((StateScript) GameMode.currentState).setStep(1);
          StateScript.direction = 0;
          StateScript.delayTimer = 6;
          GameMode.retryCount = 0;
          System.gc();
          // Returning here is needed: animState is now null, so the animation code below would
          // fail on it.
          return;
        case 2:
          loadStep ++;
          NumUtil.settings.start2();
          if (loadStep > 1) {
            GameMode.retryCount = 1;
          }
          break;
      }
      return;
    }
    // Depth 3 scrolls the background up one pixel per frame and counts ticks down. setState(3)
    // sets ticks to 0, so the first frame makes it -1 and switches to depth 4.
    switch (data.menuDepth) {
      case 3:
        data.backgroundY--;
        data.ticks--;
        if (data.ticks < 0) {
          setState(4);
        }
        break;
      case 4:
        data.ticks++;
        break;
    }
    // When the frame index reaches frameCount, a looping animation restarts at frame 0. A
    // non-looping one is replaced by record 2 with looping on. The record is then applied and the
    // frame advanced.
    if (data.animState.frame == data.animState.frameCount) {
      if (data.animState.looping) {
        data.animState.frame = 0;
      } else {
        MapRenderer.initAnimation(data.mapData, data.animState, 2, true);
      }
    }
    MapRenderer.applyRecord(data.mapData, data.animState);
    data.animState.frame++;
  }

  final void onRender() {
    MenuData data = (MenuData) super.data;

    // Seven item labels from text ids 60..66, indexed by item id, so menuItems[menuOrder[row]] is
    // the label for a list row.
    String[] menuItems = new String[]{
      GameText.instance.getText(60),
      GameText.instance.getText(61),
      GameText.instance.getText(62),
      GameText.instance.getText(63),
      GameText.instance.getText(64),
      GameText.instance.getText(65),
      GameText.instance.getText(66)};

    System.out.println("menuData.m_MenuDepth===" + data.menuDepth);
    switch (data.menuDepth) {
      // Depth 2 lets the engine paint onto NumUtil.graphics, and nothing else is drawn.
      case 2: {
        GameCanvas.engine.paint(NumUtil.graphics);
        return;
      }

      // Depths 3 and 4 draw a black 40-pixel strip at the top, background sprite 0 at
      // backgroundX/Y, and the character at x 40, 40 pixels above sceneY. Depth 4 also centres
      // tile 14 horizontally, 60 pixels above the buffer bottom.
      case 3:
      case 4: {
        SkinRenderer.instance.fillClippedRect(0, 0, SkinRenderer.instance.width, 40, 0, 0);//黑色上框
        // 绘制背景
        MapRenderer.drawSprite(data.mapData, data.tiles, 0, data.backgroundX, data.backgroundY, 0);
        // 绘制人物
        MapRenderer.drawSprite(data.mapData, data.tiles, data.animState.itemId, 40, data.sceneY - 40, 0);
        if (data.menuDepth == 4) {
          SkinRenderer.instance.drawTarget.drawImage(data.tiles[14].image,
              data.sceneX
              - (data.tiles[14].image.getWidth() >> 1),
              SkinRenderer.instance.bufHeight - 60, 0);// 绘制按键提示
          return;
        }
        break;
      }
      // List and sub pages both draw the background with flag 7, then a gray frame one pixel
      // around the menu box, then the box fill.
      case 5:
      case 6: {//背景
        MapRenderer.drawSprite(data.mapData, data.tiles, 0, data.backgroundX, data.backgroundY, 7);
        SkinRenderer.instance.setColor(150, 150, 150);
        SkinRenderer.instance.fillClippedRectColored(SkinRenderer.instance.screen, data.menuX - 1, data.menuY - 1, data.menuWidth + 1, data.menuHeight + 1);
        SkinRenderer.instance.fillClippedRect(data.menuX, data.menuY, data.menuWidth, data.menuHeight, 0, 4);
        int _y;
        // Each row is drawn twice: a black copy offset one pixel in x and y, then the coloured
        // label. The shadow uses menuItems[row] and the front uses menuItems[menuOrder[row]];
        // these match while menuOrder is the identity set in tryEnter.
        if (data.menuDepth == 5) {//主菜单
          _y = 0;
          while (_y < data.itemCount) {
            TextPager.instance.setColorRgb(0, 0, 0);
            TextPager.instance.drawPagedText(SkinRenderer.instance.screen, menuItems[_y], menuItems[_y].length(), 1, data.menuY + data.itemStep + _y * data.itemStep + 1, SkinRenderer.instance.bufWidth, 18, 0, 1);
            // Row 2 is green when unselected and red when selected. Every other row is white, or
            // yellow when selected. Rows sit at menuY + itemStep*(row+1): with itemStep 19 that is
            // menuY+19, +38, up to +133.
            if (data.selectedIndex != _y) {
              if (_y == 2) {
                TextPager.instance.setColorRgb(51, 255, 0);
              } else TextPager.instance.setColorRgb(255, 255, 255);
            } else if (data.selectedIndex == 2) {
              TextPager.instance.setColorRgb(255, 0, 0);
            } else TextPager.instance.setColorRgb(255, 255, 0);//黄色
            TextPager.instance.drawPagedText(SkinRenderer.instance.screen, menuItems[data.menuOrder[_y]], menuItems[data.menuOrder[_y]].length(), 0, data.menuY + data.itemStep + _y * data.itemStep, SkinRenderer.instance.bufWidth, 18, 0, 1);
            _y++;
          }
          // The cursor frame cycles 20..23 through tickCount & 3.
          MapRenderer.drawSprite(data.mapData, data.tiles, 20 + (GameMode.tickCount & 3), (SkinRenderer.instance.bufWidth >> 1) - 40, data.menuY + data.itemStep + data.selectedIndex * data.itemStep, 0);
        }
        // Depth 6 draws the page for the item id at the cursor over the same menu box.
        if (data.menuDepth == 6) {//子菜单页面
          String text;
          GfxUtil.setNameArrays(GameText.instance.getText(2), null);
          switch (data.menuOrder[data.selectedIndex]) {
            case 0://开始游戏
            case 1://读取存档
              TextPager.instance.setColorRgb(255, 255, 0);
              TextPager.instance.drawPagedText(SkinRenderer.instance.screen, menuItems[data.menuOrder[data.selectedIndex]], menuItems[data.menuOrder[data.selectedIndex]].length(), 0, data.menuY + 8, SkinRenderer.instance.width, 18, 0, 1);
              TextPager.instance.setColorRgb(255, 255, 255);
              // Each slot row shows valueA/flagC/flagD when the slot holds a save, and a
              // placeholder when it does not.
              if (data.menuOrder[data.selectedIndex] == 0) {
                _y = 0;
                while (_y < data.visibleCount) {
                  text = "?/?/?";
                  if (GameMode.slots[_y].flagA> 0)
                    text = DrawUtil.format("%d/%d/%d", new Integer(GameMode.slots[_y].valueA), new Integer(GameMode.slots[_y].flagC), new Integer(GameMode.slots[_y].flagD), null, null);
                  TextPager.instance.drawPagedText(SkinRenderer.instance.screen, text, text.length(), 0, data.rowY + _y * data.rowStep, SkinRenderer.instance.width, 18, 0, 1);
                  _y++;
                }
              } else if (data.menuOrder[data.selectedIndex] == 1) {
                _y = 0;
                while (_y < data.visibleCount) {
                  text = "?/?/?";
                  if (GameMode.slots[_y].flagA> 0)
                    text = DrawUtil.format("%d/%d/%d", new Integer(GameMode.slots[_y].valueA), new Integer(GameMode.slots[_y].flagC), new Integer(GameMode.slots[_y].flagD), null, null);
                  TextPager.instance.drawPagedText(SkinRenderer.instance.screen, text, text.length(), 0, data.rowY + _y * data.rowStep, SkinRenderer.instance.width, 18, 0, 1);
                  _y++;
                }
              }
              // The cursor sits beside the chosen slot row at rowY + selections[0]*rowStep. Those
              // values come from layoutMenu.
              MapRenderer.drawSprite(data.mapData, data.tiles, 20 + (GameMode.tickCount & 3), (SkinRenderer.instance.bufWidth >> 1) - 35, data.rowY + data.selections[0] * data.rowStep, 0);
              SkinRenderer.instance.setColor(150, 150, 150);
              // The lower panel shows, for start, text 104 formatted with the chosen slot index;
              // for load, that slot's level valueB and the string picked by 72 + flagB.
              SkinRenderer.instance.fillClippedRectColored(SkinRenderer.instance.screen, data.panelX - 1, data.panelY - 1, data.panelWidth + 1, data.panelHeight + 1);
              SkinRenderer.instance.fillClippedRect(data.panelX, data.panelY, data.panelWidth, data.panelHeight, 0, 4);
              TextPager.instance.setColorRgb(180, 0, 0);
              String str = null;
              if (data.menuOrder[data.selectedIndex] == 0) {
                str = DrawUtil.format(GameText.instance.getText(104), new Integer(data.selections[0]), null, null, null, null);
                TextPager.instance.drawPagedText(SkinRenderer.instance.screen, str, str.length(), 0, data.panelY + (data.panelHeight >> 1), SkinRenderer.instance.bufWidth, 18, 0, 1);
              } else if (data.menuOrder[data.selectedIndex] == 1) {
                str = NumUtil.getStringB(72 + GameMode.slots[data.selections[0]].flagB);
                String tiao = DrawUtil.format("等级%d %s", new Integer(GameMode.slots[data.selections[0]].valueB), str, null, null, null);
                TextPager.instance.drawPagedText(SkinRenderer.instance.screen, tiao, tiao.length(), 0, data.panelY + (data.panelHeight >> 1), SkinRenderer.instance.bufWidth, 54, 0, 1);
              }
              TextPager.instance.setColorRgb(255, 255, 255);
              break;
            case 2: {
              GameCanvas.engine.paintExit(NumUtil.graphics);
              break;
            }
            // The settings page draws two bars, each a gray 6-pixel outline and a red 4-pixel fill
            // inset 20 pixels per side. With panelWidth 168 and lifeCount 50, bar 0 is 128*150/200
            // = 96 pixels. Bar 1 is 128*level/maxLevel. All rows are drawn 20 pixels above itemY.
            case 3: { //音量设置
              TextPager.instance.setColorRgb(255, 255, 0);
              TextPager.instance.drawPagedText(SkinRenderer.instance.screen, menuItems[data.menuOrder[data.selectedIndex]], menuItems[data.menuOrder[data.selectedIndex]].length(), 0, data.menuY + 8, SkinRenderer.instance.width, 18, 0, 1);
              SkinRenderer.instance.setColor(150, 150, 150);
              SkinRenderer.instance.fillClippedRectColored(SkinRenderer.instance.screen, data.panelX - 1, data.panelY - 1, data.panelWidth + 1, data.panelHeight + 1);
              SkinRenderer.instance.fillClippedRect(data.panelX, data.panelY, data.panelWidth, data.panelHeight, 0, 4);
              TextPager.instance.setColorRgb(255, 255, 255);
              MapRenderer.drawSprite(data.mapData, data.tiles, 20 + (GameMode.tickCount & 3), (SkinRenderer.instance.bufWidth >> 1) - 32, data.itemY + data.selections[0] * data.itemStep + 3 - 20, 0);//选中框
              String liId = GameText.instance.getText(105);
              TextPager.instance.drawPagedText(SkinRenderer.instance.screen, liId, liId.length(), data.panelX, data.itemY - 20, data.panelWidth, 0, 0, 1);
              SkinRenderer.instance.fillClippedRect(data.panelX + 20 - 1, data.itemY + 20 - 1 - 20, data.panelWidth - 40 + 2, 6, SkinRenderer.instance.mapColor(180, 180, 180), 0);
              SkinRenderer.instance.fillClippedRect(data.panelX + 20, data.itemY + 20 - 20, (data.panelWidth - 40) * (200 - GameMode.lifeCount) / 200, 4, SkinRenderer.instance.mapColor(180, 0, 0), 0);
              String soundId = GameText.instance.getText(108);
              TextPager.instance.drawPagedText(SkinRenderer.instance.screen, soundId, soundId.length(), data.panelX, data.itemY + data.itemStep - 20, data.panelWidth, 0, 0, 1);
              SkinRenderer.instance.fillClippedRect(data.panelX + 20 - 1, data.itemY + data.itemStep + 20 - 1 - 20, data.panelWidth - 40 + 2, 6, SkinRenderer.instance.mapColor(180, 180, 180), 0);
              SkinRenderer.instance.fillClippedRect(data.panelX + 20, data.itemY + data.itemStep + 20 - 20, (data.panelWidth - 40) * SoundPlayer.getCurrentLevel() / SoundPlayer.getMaxLevel(), 4, SkinRenderer.instance.mapColor(180, 0, 0), 0);
              break;
            }
            case 4: { //分级文本页面
              TextPager.instance.setColorRgb(255, 255, 0);
              TextPager.instance.drawPagedText(SkinRenderer.instance.screen, menuItems[data.menuOrder[data.selectedIndex]], menuItems[data.menuOrder[data.selectedIndex]].length(), 0, data.menuY + 8, SkinRenderer.instance.width, 18, 0, 1);
              SkinRenderer.instance.setColor(150, 150, 150);
              SkinRenderer.instance.fillClippedRectColored(SkinRenderer.instance.screen, data.panelX - 1, data.panelY - 1, data.panelWidth + 1, data.panelHeight + 1); //填充颜色
              SkinRenderer.instance.fillClippedRect(data.panelX, data.panelY, data.panelWidth, data.panelHeight, 0, 4);
              TextPager.instance.setColorRgb(255, 255, 255);
              String stateAry2[];
              switch (data.subState) {
                // Sub-state 0 shows the two category labels (text 112 and 113). The chosen row is
                // yellow, and the cursor sits at panelX+26.
                case 0: {
                  stateAry2 = new String[]{GameText.instance.getText(112), GameText.instance.getText(113)};
                  _y = 0;
                  while (_y < data.visibleCount) {
                    String stateStr = stateAry2[_y];
                    if (_y == data.selections[0]) {
                      TextPager.instance.setColorRgb(255, 255, 0);
                    } else {
                      TextPager.instance.setColorRgb(255, 255, 255);
                    }
                    TextPager.instance.drawPagedText(SkinRenderer.instance.screen, stateStr, stateStr.length(), data.panelX + 4, data.itemY + _y * data.itemStep, data.panelWidth - 8, data.panelHeight - 8, 0, 1);
                    _y++;
                  }
                  MapRenderer.drawSprite(data.mapData, data.tiles, 20 + (GameMode.tickCount & 3), data.panelX + 26, data.itemY + data.selections[0] * data.itemStep + 3, 0);
                  break;
                }
                // Sub-state 1 rows are getStringC(listOffset+row), where listOffset is the
                // category start set in layoutMenu.
                case 1: {
                  _y = 0;
                  while (_y < data.visibleCount) {
                    String cutScner = NumUtil.getStringC(data.listOffset + _y);
                    if (_y == data.selections[1]) {
                      TextPager.instance.setColorRgb(255, 255, 0);
                    } else {
                      TextPager.instance.setColorRgb(255, 255, 255);
                    }
                    TextPager.instance.drawPagedText(SkinRenderer.instance.screen, cutScner, cutScner.length(), data.panelX + 4, data.itemY + _y * data.itemStep, data.panelWidth - 8, data.panelHeight - 8, 0, 1);
                    _y++;
                  }
                  MapRenderer.drawSprite(data.mapData, data.tiles, 20 + (GameMode.tickCount & 3), data.panelX + 26, data.itemY + data.selections[1] * data.itemStep + 3, 0);
                  break;
                }
                case 2: {
                  // Category 4, entry 3 shows a fixed table of seven label/value pairs on green
                  // instead of wrapped text. Pair 4 is blank and skipped, and the filled strips
                  // are drawn after the text.
                  if (data.selections[0] == 4 && data.selections[1] == 3) {   //分级信息表
                    String[] arraySb = new String[]{GameText.instance.getText(117), "(주)예시소프트", "전체이용가", "MO-090710|-003", "", "2009.7.10", "제2007-|000019호"};
                    String[] arrayEn1 = new String[]{"제명", "상호", "이용등급", "등급분류|번호", "", "제작년월일", "신고번호"};
                    SkinRenderer.instance.fillClippedRect(data.panelX, data.panelY, data.panelWidth - 2, data.panelHeight - 2, SkinRenderer.instance.mapColor(51, 153, 51), 0);
                    SkinRenderer.instance.setColor(240, 240, 240);
                    int itemCount = 0;
                    while (itemCount < 7) {
                      if (itemCount != 4) {
                        TextPager.instance.drawPagedText(SkinRenderer.instance.screen, arrayEn1[itemCount], arrayEn1[itemCount].length(), data.panelX + 2, data.panelY + 4 + itemCount * 2, data.panelWidth - 8, data.panelHeight - 8, 0, 0);
                        TextPager.instance.drawPagedText(SkinRenderer.instance.screen, arraySb[itemCount], arraySb[itemCount].length(), data.panelX + 56, data.panelY + 4 + itemCount * 2, data.panelWidth - 8, data.panelHeight - 8, 0, 0);
                      }
                      itemCount++;
                    }
                    SkinRenderer.instance.fillClippedRectColored(SkinRenderer.instance.screen, data.panelX, data.panelY + 2, 54, 16);
                    SkinRenderer.instance.fillClippedRectColored(SkinRenderer.instance.screen, data.panelX, data.panelY + 2, data.panelWidth - 4, 2);
                    SkinRenderer.instance.fillClippedRectColored(SkinRenderer.instance.screen, data.panelX, data.panelY + 2 + 2, data.panelWidth - 4, 2);
                    SkinRenderer.instance.fillClippedRectColored(SkinRenderer.instance.screen, data.panelX, data.panelY + 2 + 4, data.panelWidth - 4, 2);
                    SkinRenderer.instance.fillClippedRectColored(SkinRenderer.instance.screen, data.panelX, data.panelY + 2 + 6, data.panelWidth - 4, 4);
                    SkinRenderer.instance.fillClippedRectColored(SkinRenderer.instance.screen, data.panelX, data.panelY + 2 + 10, data.panelWidth - 4, 2);
                    SkinRenderer.instance.fillClippedRectColored(SkinRenderer.instance.screen, data.panelX, data.panelY + 2 + 12, data.panelWidth - 4, 4);
                    break;
                  }
                  // Other entries draw up to five wrapped lines starting at scrollOffset. y
                  // advances by the font's baseValue, and drawing stops once y reaches the panel
                  // bottom minus 4.
                  int itemY = data.panelY + 4;
                  int subHeight = (itemY + (data.panelHeight - 8));
                  int index = scrollOffset;
                  while (index < 5 + scrollOffset && index < lineCount) {
                    GfxUtil.setColorRgb(SkinRenderer.instance.screen, TextPager.instance.color);
                    GfxUtil.drawText(SkinRenderer.instance.screen, lines[index], data.panelX + 4, itemY);
                    if ((itemY += TextPager.instance.font.baseValue) >= subHeight)
                      break;
                    index++;
                  }
                  // Category 4, entry 0 covers the drawn lines with a solid green fill.
                  if (data.selections[0] == 4 && data.selections[1] == 0) {
                    SkinRenderer.instance.fillClippedRect(data.panelX, data.panelY, data.panelWidth - 2, data.panelHeight - 2, SkinRenderer.instance.mapColor(51, 153, 51), 0);
                    break;
                  }
                }
              }
              TextPager.instance.setColorRgb(255, 255, 255);
              // The page indicator pairs listOffset+1 with the page count that layoutMenu put in
              // visibleCount. For 12 lines, the first page shows <1/3>.
              if (data.subState == 2) {
                String pageSb = DrawUtil.format("<%d/%d>", new Integer(data.listOffset + 1), new Integer(data.visibleCount), null, null, null);
                TextPager.instance.drawPagedText(SkinRenderer.instance.screen, pageSb, pageSb.length(), 0, data.panelY + data.panelHeight - 15, SkinRenderer.instance.bufWidth, 18, 0, 1);
              }
              break;
            }
            case 5: { //制作信息
              SkinRenderer.instance.setColor(150, 150, 150);
              SkinRenderer.instance.fillClippedRectColored(SkinRenderer.instance.screen, data.panelX - 1, data.panelY - 1, data.panelWidth + 1, data.panelHeight + 1);
              SkinRenderer.instance.fillClippedRect(data.panelX, data.panelY, data.panelWidth, data.panelHeight, 0, 4);
              TextPager.instance.setColorRgb(255, 255, 255);
              // The credits list has 21 entries. Pages 0..3 read indices 0..19.
              String[] game = new String[]{
                "游戏名称:",
                "十二妖坛2-武姬篇",
                "版权提供:",
                "示例数码",
                "科技(示例)",
                "有限公司",
                "国内授权:",
                "示例信息咨询",
                "服务有限公司",
                "客服电话:",
                "400-000-0000",
                "邮箱:",
                "support@publisher.example",
                "中国大陆地区由",
                "示例发行公司",
                "(EXAMPLE CO)",
                "发行",
                "",
                "",
                "",
                ""};
              TextPager.instance.setColorRgb(255, 255, 0);
              TextPager.instance.drawPagedText(SkinRenderer.instance.screen, menuItems[data.menuOrder[data.selectedIndex]], menuItems[data.menuOrder[data.selectedIndex]].length(), 0, data.menuY + 8, SkinRenderer.instance.width, 18, 0, 1);
              TextPager.instance.setColorRgb(255, 255, 255);
              // Page p draws entries 5p..5p+4, each shifted up by 5p*itemStep, so the first entry
              // of every page sits at itemY-10.
              int index_1 = 0 + scrollPage*5;
              while (index_1 < 5+ scrollPage*5) {
                TextPager.instance.setColorRgb(255, 255, 255);
                TextPager.instance.drawPagedText(SkinRenderer.instance.screen, game[index_1], game[index_1].length(), data.panelX + 4, data.itemY + index_1 * data.itemStep - scrollPage*5*data.itemStep-10, data.panelWidth - 8, data.panelHeight - 8,0,1);
                index_1++;
              }
              // After the loop index_1 is 5p+5, so index_1/5 gives p+1: page 0 shows <1/4>. The
              // length argument comes from a fixed five-character pattern, which matches for
              // single-digit pages.
              String pagStr = ("<" + (index_1 / 5) + "/4>");
              TextPager.instance.drawPagedText(SkinRenderer.instance.screen, pagStr, "<0/4>".length(), 0, data.panelY + data.panelHeight - 15, SkinRenderer.instance.bufWidth, 18, 0, 1); //选择页数的页码
              PopupManager.instance.draw(data.popupHandle);
              break;
            }
            case 6: {
              GameCanvas.engine.paintConfirm(NumUtil.graphics);
              break;
            }
            case 7: {
              String waitStr = GameText.instance.getText(140);
              TextPager.instance.drawPagedText(SkinRenderer.instance.screen, waitStr, waitStr.length(), 50, 40 + (SkinRenderer.instance.bufHeight >> 1), SkinRenderer.instance.bufWidth - 100, SkinRenderer.instance.bufHeight - 100, 0, 1);
            }
          }
          // The back label is drawn on every sub page except items 2 and 6, which the engine
          // paints itself.
          if (data.menuDepth == 6 && data.menuOrder[data.selectedIndex] != 2 && data.menuOrder[data.selectedIndex] != 6) {
            BitmapFont.instance.graphics.setColor(255, 255, 255);
            Graphics jiankuang = BitmapFont.instance.graphics;
            int mm = NumUtil.screenWidth;
            int nn = NumUtil.screenHeight;
            GfxUtil.drawAlignedText(jiankuang, "返回", mm, nn, 40);
          }
        }
      }
    }
  }

  //设置主菜单
  final void setState(int state) {
    MenuData data;
    (data = (MenuData) super.data).menuDepth = state;
    switch (data.menuDepth) {
      case 2:
        return;

      // The intro resets the cursor, places the background 2 pixels below centre, zeroes ticks,
      // starts animation record 1 and plays sound 31001.
      case 3: {
        data.selectedIndex = 0;
        data.backgroundX = SkinRenderer.instance.width/2;
        data.backgroundY = SkinRenderer.instance.height/2+2;
        data.ticks = 0;
        MapRenderer.initAnimation(data.mapData, data.animState, 1, false);
        SoundPlayer.instance.play(31001, 2);
        return;
      }

      // The press-key screen keeps ticks counting and starts record 2 with looping on.
      case 4: {
        data.backgroundX = SkinRenderer.instance.width/2;
        data.backgroundY = SkinRenderer.instance.height/2+2;
        MapRenderer.initAnimation(data.mapData, data.animState, 2, true);
        return;
      }
      // The item list uses a fixed 180x156 box centred on screen. itemStep splits its height into
      // itemCount+1 gaps: 156/8 = 19 for 7 items. The 0*itemCount term adds nothing.
      case 5: {
        data.backgroundX = SkinRenderer.instance.width/2;
        data.backgroundY = SkinRenderer.instance.height/2+2;
        data.ticks = -1;
        data.menuWidth = 180; //宽度
        data.menuHeight = 156; //高度
        data.menuX = (SkinRenderer.instance.width-data.menuWidth)/2;//坐标
        data.menuY = (SkinRenderer.instance.height-data.menuHeight)/2;//坐标
        data.itemStep = (data.menuHeight - 0 * data.itemCount) / (data.itemCount + 1);//项目步长
        return;
      }
      // Entering a sub page resets subState and its first selection before layoutMenu sizes the
      // page.
      case 6: {
        data.subState = 0;
        data.selections[data.subState] = 0;
        layoutMenu();
        break;
      }
    }
  }

  //设置页面根据不同选择，设置不同页面
  private void layoutMenu() {
    MenuData data = (MenuData) super.data;
    System.out.println("menuData.m_MenuDList[" + data.selectedIndex + "]=========================" + data.menuOrder[data.selectedIndex]);
    switch (data.menuOrder[data.selectedIndex]) {
      // Slot pages show 1 + stageFlag rows, forced to 2 when slot 1 holds a save. The panel is
      // (156/7)*3 = 66 high, ending 8 pixels above the menu bottom, so panelY = menuY+82 and
      // itemStep = 66/4 = 16. Rows above it use rowStep (82-8)/3 = 24, starting at menuY+32. This
      // relies on setState(5) having set the menu box.
      case 0:
      case 1: {
        data.visibleCount = 1; //选项中有几个
        data.visibleCount += GameEngine.instance.stageFlag;
        if (GameMode.slots[1].flagA> 0) {
          data.visibleCount = 2;
        }
        data.panelWidth = data.menuWidth - 12;
        data.panelX = data.menuX + 6;
        data.panelHeight = (data.menuHeight / 7) * 3;
        data.panelY = data.menuY + data.menuHeight - data.panelHeight - 8;
        data.itemStep = data.panelHeight / (2 + 2);
        data.itemY = data.panelY + data.itemStep;
        data.rowStep = (data.panelY - data.menuY - 8) / 3;
        data.rowY = data.menuY + 8 + data.rowStep;
        return;
      }
      // The exit page only has the engine load its images; the engine then draws and handles it.
      case 2: {
        GameCanvas.engine.loadExitImages();
        return;
      }
      // Settings panel: height (156/7)*5 = 110 and itemStep (110-36)/4 = 18, so itemY = panelY+24.
      // itemStep then becomes the 30-pixel row pitch. Sound stays disabled until back is pressed
      // on this page.
      case 3: { //音量设置

        data.visibleCount = 3;//几个选项
        data.panelWidth = data.menuWidth - 12;
        data.panelX = data.menuX + 6;
        data.panelHeight = (data.menuHeight / 7) * 5;
        data.panelY = data.menuY + data.menuHeight - data.panelHeight - 8;
        data.itemStep = (data.panelHeight - 12 * data.visibleCount) / (data.visibleCount + 1);
        data.itemY = data.panelY + data.itemStep + 6;
        data.itemStep += 12;//项目步长
        data.rowStep = (data.panelY - data.menuY - 8) / data.visibleCount;
        data.rowY = data.menuY + 8 + data.rowStep;
        SoundPlayer.enabled = false;
        SoundPlayer.instance.stopAll();
        return;
      }

      case 4: { //分级文本页面
        switch (data.subState) {
          // Category list: two rows with itemStep 110/3 = 36. listOffset starts at 0.
          case 0: {
            data.panelWidth = data.menuWidth - 12;
            data.panelX = data.menuX + 6;
            data.panelHeight = (data.menuHeight / 7) * 5;
            data.panelY = data.menuY + data.menuHeight - data.panelHeight - 8;
            data.itemStep = data.panelHeight / (2 + 1);
            data.itemY = data.panelY + data.itemStep;
            data.rowStep = (data.panelY - data.menuY - 8) / 3;
            data.rowY = data.menuY + 8 + data.rowStep;
            data.listOffset = 0;
            data.visibleCount = 2;
            data.subState = 0;
            return;
          }
          case 1: {
            // Each category maps to a contiguous run of getStringC entries: 0 → 0, 1 → 1..2, 2 →
            // 5..8, 3 → 9..11, 4 → 12..15. Rows are drawn from getStringC(listOffset + row).
            if (data.selections[0] == 0) {
              data.listOffset = 0;
              data.visibleCount = 1;
              // itemStep splits the panel into visibleCount+1 gaps: 110/2 = 55 for one row, 110/5
              // = 22 for four.
              data.itemStep = (data.panelHeight - 0 * data.visibleCount) / (data.visibleCount + 1);
              data.itemY = data.panelY + data.itemStep;
            } else if (data.selections[0] == 1) {
              data.listOffset = 1;
              data.visibleCount = 2;
              data.itemStep = (data.panelHeight - 0 * data.visibleCount) / (data.visibleCount + 1);
              data.itemY = data.panelY + data.itemStep;
            } else if (data.selections[0] == 2) {
              data.listOffset = 5;
              data.visibleCount = 4;
              data.itemStep = (data.panelHeight - 0 * data.visibleCount) / (data.visibleCount + 1);
              data.itemY = data.panelY + data.itemStep;
            } else if (data.selections[0] == 3) {
              data.listOffset = 9;
              data.visibleCount = 3;
              data.itemStep = (data.panelHeight - 0 * data.visibleCount) / (data.visibleCount + 1);
              data.itemY = data.panelY + data.itemStep;
            } else if (data.selections[0] == 4) {
              data.listOffset = 12;
              data.visibleCount = 4;
              data.itemStep = (data.panelHeight - 0 * data.visibleCount) / (data.visibleCount + 1);
              data.itemY = data.panelY + data.itemStep;
            }
            return;
          }
          case 2: {
            // Text index is 3 plus the category's first entry plus the chosen row. For example,
            // category start 1 and row 1 give 5. This must be read before listOffset is reset
            // below.
            data.listOffset = 3 + data.listOffset + data.selections[1];
            data.itemStep = 4;
            data.itemY = data.panelY + data.itemStep;
            // 去掉文本中的格式标记后再分行
            String text = NumUtil.getStringC(data.listOffset);
            // Each marker removal feeds its result to the next. Only the text left after the last
            // one is wrapped.
            text = NumUtil.removeAll(text, GameText.instance.getText(504));
            text = NumUtil.removeAll(text, GameText.instance.getText(505));
            text = NumUtil.removeAll(text, GameText.instance.getText(506));
            text = NumUtil.removeAll(text, GameText.instance.getText(507));
            text = NumUtil.removeAll(text, GameText.instance.getText(508));
            text = NumUtil.removeAll(text, "$노랑$");
            text = NumUtil.removeAll(text, "$흰색$");
            text = NumUtil.removeAll(text, "$주황$");
            text = NumUtil.removeAll(text, "$빨강$");
            text = NumUtil.removeAll(text, "$그린$");
            text = NumUtil.removeAll(text, "$-");
            text = NumUtil.removeAll(text, "$+");
            text = NumUtil.removeAll(text, "$1");
            text = NumUtil.removeAll(text, "$3");
            text = NumUtil.removeAll(text, "$)");
            text = NumUtil.removeAll(text, "$:");
            text = NumUtil.removeAll(text, "$(");
            text = NumUtil.removeAll(text, "$@");
            text = NumUtil.removeAll(text, "$*");
            String widthStr = NumUtil.removeAll(text, "$ ");
            // wrapText fills lines for the panel width minus 8 and returns the line count.
            // scrollOffset is 0 here after a back press.
            lineCount = GameText.wrapText(widthStr, data.panelWidth - 8, lines, scrollOffset);
            // The page count rounds up: 12 lines give 2 + 1 = 3 pages, and 10 lines give 2.
            data.visibleCount = lineCount / 5 + (lineCount % 5 > 0 ? 1 : 0);
            // listOffset is reused from here on as the current page index, starting at the first
            // page.
            data.listOffset = 0;
            return;
          }
        }
        return;
      }
      // Credits panel: height 110, itemStep 110/8 = 13, and rowStep (38-8)/7 = 4, since the panel
      // top is menuY+38. selections[0] is set to 6.
      case 5: { //制作信息
        data.panelWidth = data.menuWidth - 12;
        data.panelX = data.menuX + 6;
        data.panelHeight = (data.menuHeight / 7) * 5;
        data.panelY = data.menuY + data.menuHeight - data.panelHeight - 8;
        data.listOffset = 0;
        data.visibleCount = 7;
        data.subState = 0;
        data.selections[0] = 6;
        data.itemStep = (data.panelHeight - 0 * data.visibleCount) / (data.visibleCount + 1);
        data.itemY = data.panelY + data.itemStep;
        data.rowStep = (data.panelY - data.menuY - 8) / data.visibleCount;
        data.rowY = data.menuY + 8 + data.rowStep;
        return;
      }
      // Item 6 loads the same exit images as item 2 and is then handled by the engine's soft-key
      // and confirm paths.
      case 6: {
        GameCanvas.engine.loadExitImages();
        return;
      }
    }
  }
}
