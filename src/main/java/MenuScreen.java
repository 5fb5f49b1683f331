/*
 * Drives the title screens and main menu of the game. enter() prepares the save-slot units, the
 * menu page ids and the palette, and then enters mode 2. update() acts on at most one key buffered
 * by queuePress() and advances the timers, and render() paints the current mode. setState()
 * switches between the modes (2 engine-driven, 3 intro, 4 title, 5 main menu, 6 sub-page), and
 * layoutMenu() computes the box geometry, item counts and wrapped text that a sub-page needs, all
 * stored on the shared MenuState owner. Confirming a new or loaded game sets viewportHeight to 2,
 * which makes update() wait a few frames and then switch to the loading scene.
 */
import javax.microedition.lcdui.Image;

/**
 * 标题菜单界面场景（标题界面、片头演示、游戏菜单等）
 */
public final class MenuScreen extends Scene {

	/** 进入载入流程前等待的帧数 */
	private int splashTicks;

	/** 关于信息页索引（0~4，共5页） */
	private int creditsPage = 0;


	/**
	 * Passes data straight to Scene; all menu setup happens in enter(), not here.
	 */
	public MenuScreen(Object data) {
		super(data);
	}


	// 局部数据（仅当前状态使用）
	private Image backgroundImage;	// 标题背景大图（黑色背景）
	/**
	 * The three title images are loaded in setState for modes 3 and 5, and update() sets them to
	 * null when it hands over to the loading scene.
	 */
	private Image cueImage;		// 提示图
	private Image nameImage;		// 游戏名图
	/**
	 * Incremented once per render() in modes 3 and 4; bit 2 of it drives the cue blink.
	 */
	private int frameCounter = 0;	// 帧计数(按图闪烁用)
	/**
	 * Filled by StringTable.wrapText in layoutMenu when a story text opens; it holds at most 50
	 * wrapped lines, and only the first lineCount entries are meaningful.
	 */
	private String[] textLines= new String[50];// 缓存剧情描述文本行
	/**
	 * Index of the first line shown on the story text page; it moves in steps of five (one page)
	 * and is reset to 0 when the text page is left.
	 */
	private int scrollOffset = 0;	// 缓存剧情描述文本行偏移量
	/**
	 * Number of wrapped lines written into textLines; it is both the paging limit and the basis of
	 * the page total (lineCount divided by five, rounded up).
	 */
	private int lineCount = 0;	// 缓存剧情描述文本行数量

	/**
	 * Prepares the menu for first display and returns true. Every units slot gets a fresh Layout
	 * so the hp checks below never read a null slot. The seven menu entries get identity page ids,
	 * Load becomes the default if either of the first two slots has hp above zero, the four
	 * cursors are cleared, and mode 2 is entered through setState.
	 */
	@Override
	final boolean enter() {

		// 加载音乐
		GameCanvas.instance.loadMusic();
        // 指向类型扩展
        MenuState me = (MenuState)owner;

		// 创建PopupController单例对象
		me.popup = PopupController.createPopup();
		PopupController.resetDone(me.popup, false);

		// 输入事件指令集初始化
		me.inputPending = false;
		// Both input flags start cleared, so the first update() only sees keys that arrive after
		// entry.
		me.releasePending = false;

		// 创建Layout数据元素对象存储栈
		for(int i=0; i < units.length; i++) {
			units[i] = new Layout();
		}
		// 读取初始设定
		GraphicsUtil.loadPlayerRecord("initset1");
		// questKillFlag is added to the slot row count in layoutMenu, so zeroing it keeps New/Load
		// at one row unless the second slot holds data.
		GameState.instance.questKillFlag = 0;
		// 加载系统配置信息
		GraphicsUtil.loadProgress("system1.dat");
		// 菜单项的数量和每项ID定义
		for(int i=0;i<7;i++) {
			// Identity mapping: render() and update() pick captions and page handlers through
			// pageIds, so entry i opens page i.
			me.pageIds[i]=i;
		}
		// pageCount is the modulus used to wrap selected, and it also sets the main-menu row gap
		// in setState(5).
		me.pageCount = 7;
		TextLayout.instance.colorValue=0;
		// 设置标题调色板
		ScreenRenderer.instance.setPalette(ScreenRenderer.instance.palettes[10]);
		
		// 创建AnimSequence内存对象
		new AnimSequence();
		// timer and mode start at 0; mode is overwritten by the setState(2) call below.
		me.timer = 0;
		me.mode=0;
		// 设置存档信息，判断是否有存档
		if(!((units[0].hp > 0) ||(units[1].hp > 0))) {
			// 以选最前面那个
			me.selected = 0;
		} else {
			// 有存档时默认选择读档
			me.selected = 1;
		}
		// 子模式
		me.subMode=0;
		// 菜单光标数据
		for(int i=0;i<4;i++) {
			// cursors[0] and cursors[1] drive the sub-page lists; all four are zeroed so no page
			// opens with a stale cursor.
			me.cursors[i] = 0;
		}
		// 进入游戏引擎
		setState(2);
		// 设置图像剪辑区域
        ScreenRenderer.instance.setClip( 0, 0, ScreenRenderer.instance.screenWidth, ScreenRenderer.instance.screenHeight );

		return true;
    }

	/**
	 * 按键事件 - 记录按键
	 *
	 * @param key 按键码
	 */
	final void queuePress(int key) {
		// One-slot key buffer: the first press since the last update() is stored, and later
		// presses are discarded until update() clears inputPending, so each update handles at most
		// one key.
		MenuState me = (MenuState)owner;

		// 如果有未处理的输入事件则忽略当前（不将该事件添加到输入缓存中）
		if(me.inputPending==false) {
			me.pendingKey = key;
			me.inputPending = true;
		}
	}

	/**
	 * 按键松开事件 - 记录按键松开
	 *
	 * @param key 按键码
	 */
	final void queueRelease(int key) {
		// Only raises releasePending; the key code is not kept, and update() merely clears the
		// flag.
		MenuState me = (MenuState)owner;
		me.releasePending = true;
	}


	/**
	 * 更新逻辑
	 */
	final void update() {
	    
		// Runs in three phases. First it handles the buffered key according to mode, and in mode 6
		// according to the open page. Then it clears the release flag. Finally it either advances
		// a pending switch to loading and returns early, or ticks the intro and title timers. The
		// existing comments label -2/98 as down, -1/116 as up and -5/103 as confirm; -7 goes back,
		// and -3/102 and -4/104 step values or pages in opposite directions.
		MenuState me = (MenuState)owner;
		
		if(me.inputPending){
			//获得按键键值
			int key = me.pendingKey;
			// 层处理
			switch(me.mode) {
			// 菜单操作界面动画
			case 2:
			    // 游戏执行引擎处理
			    GameCanvas.gameEngine.queuePress(key);
			    // In mode 2 the key goes to the engine unchanged; the menu keeps no state of its
			    // own for it.
			    break;
			// 游戏Logo界面
			case 3:
				// Any key during the intro skips straight to the title screen.
				ScreenRenderer.instance.setColor(0, 0, 0);
				setState(4);
				break;
			// 游戏Logo界面
			case 4:
				//标题界面处理
				if(key==-5){
					// 切换至主菜单界面
					setState(5);
					//获取一个可用存档文件的对应序号
					if(!((units[0].hp > 0) ||(units[1].hp > 0))) {
						// Load becomes the default only when one of the first two slots holds a
						// save (hp above zero); otherwise New Game stays selected.
						me.selected = 0;
					} else {
						me.selected = 1;
					}
				}
				break;
			// 主菜单界面
			case 5:
				switch(key) {
				case -5:
				case 103:
					//进入选中的页面
					setState(6);
					break;
				case -2:
				case 98:
					//向下移动菜单
					me.selected= (me.selected+1) % me.pageCount;
					break;
				case -1:
				case 116:
					//向上移动菜单
					me.selected=(me.selected+ me.pageCount -1)% me.pageCount;
					break;
				}
				break;
			// 子页面
			case 6:
				// 执行对应键值命令
				switch(me.pageIds[me.selected]) {
				// 开始游戏 -- 新游戏
				case 0:
					switch(key) {
					case -7:
						// Back returns to the main menu with selected unchanged, so the same entry
						// stays highlighted.
						setState(5);
						break;
					case -5:
					case 103:
						// New game: image resources are released, no saved character is flagged,
						// the highlighted slot becomes the target, and viewportHeight 2 starts the
						// countdown handled further down in this method.
						Util.resources.release();
						GameState.instance.hasSavedCharacter =false;
						GameState.instance.selectedSlot =me.cursors[0];
						// 菜单结束，进入游戏流程
						viewportHeight = 2;
						break;
					case -2:
					case 98:
						//光标循环移动
						me.cursors[0]=(me.cursors[0]+1)%me.itemCount;
						break;
					case -1:
					case 116:
						//光标循环移动
						me.cursors[0]=(me.cursors[0]+1)%me.itemCount;
						break;
					}
					break;
				// 读取游戏 -- 读取游戏
				case 1:
					switch(key) {
					case -7:
						setState(5);
						break;
					case -5:
					case 103:
						// Loading an empty slot (hp not above zero) is refused: the key is
						// consumed and nothing changes.
						if(units[me.cursors[0]].hp >0) {
							GameState.instance.hasSavedCharacter =true;
							// 选择中的存档
							GameState.instance.selectedSlot =me.cursors[0];
							// The slot's stored play-time values are copied into GameState before
							// the loading countdown starts.
							GameState.instance.playTime = units[GameState.instance.selectedSlot].time;
							GameState.instance.playTimeExtra = units[GameState.instance.selectedSlot].timeExtra;
							// 菜单结束，进入游戏流程
							viewportHeight = 2;
						}
						break;
					case -2:
					case 98:
						//光标循环移动
						me.cursors[0]=(me.cursors[0]+1)%me.itemCount;
						break;
					case -1:
					case 116:
						//光标循环移动
						me.cursors[0]=(me.cursors[0]+1)%me.itemCount;
						break;
					}
					break;
				// 由游戏引擎处理的页面
				case 2:
					GameCanvas.gameEngine.handlePageKey(key);
					break;
				// 选项 -- 选项
				case 3:
					switch(key) {
					case -7:
						// Leaving Options saves the system settings before returning to the main
						// menu; the other back paths do not save.
						GameState.instance.saveSystemData();
						setState(5);
						break;
					case -4:
					case 104:
						//右移
						if(me.cursors[0]==0) {
							// Row 0 changes saveSlot in steps of 50 within 0..200 and wraps, so 0
							// minus 50 becomes 200. render() draws its bar at (200 - saveSlot)/200
							// of full width, so this key lengthens the bar; for example, 100 to 50
							// goes from half to three quarters.
							if((saveSlot-=50)<0) saveSlot=(50 * 4);
						}else if(me.cursors[0]==1){ //音乐
							// Row 1 toggles music whichever horizontal key is pressed;
							// musicEnabled (0 or 1) also scales the music bar to zero or full
							// width.
							if(GameCanvas.instance.musicEnabled==1){
								//把音乐暂停播放
								GameCanvas.instance.musicEnabled=0;
								GameCanvas.instance.stopMusic();
							}else{
								GameCanvas.instance.musicEnabled=1;
								//播放
								GameCanvas.instance.playMusic();
							}
						}
						break;
					case -3:
					case 102:
						//左移
						if(me.cursors[0]==0) {
							// Mirror of the other direction: saveSlot grows by 50 and wraps from
							// above 200 back to 0, so 200 plus 50 becomes 0, which is a full bar.
							if((saveSlot+=50)>(50 * 4)) saveSlot=0;
						}else if(me.cursors[0]==1){ //音乐
							if(GameCanvas.instance.musicEnabled==1){
								//把音乐暂停播放
								GameCanvas.instance.musicEnabled=0;
								GameCanvas.instance.stopMusic();
							}else{
								GameCanvas.instance.musicEnabled=1;
								//播放
								GameCanvas.instance.playMusic();
							}
						}
						break;
					case -2:
					case 98:
						// Options has itemCount 1 from layoutMenu, so the modulus is 2 and the
						// cursor toggles between row 0 (saveSlot) and row 1 (music).
						me.cursors[0]=(me.cursors[0]+1)%(me.itemCount+1);
						break;
					case -1:
					case 116:
						// Adding itemCount is the same as subtracting one modulo itemCount+1; with
						// two rows it also toggles.
						me.cursors[0]=(me.cursors[0]+me.itemCount)%(me.itemCount+1);
						break;
					}
					break;
				// 剧情介绍 -- 剧情介绍
				case 4:
					switch(me.subMode) {
					// 选择剧情
					case 0:
						switch(key) {
						case -7:
							setState(5);
							break;
						case -5:
						case 103:
							// Opens a story chapter: subMode goes to 1 and layoutMenu rebuilds the
							// level list for cursors[0]. cursors[1] is reset after the layout
							// because layoutMenu does not touch it.
							me.subMode ++;
							layoutMenu();
							me.cursors[1]=0;
							break;
						case -2:
						case 98:
							//向下光标移动
							me.cursors[0]=(me.cursors[0]+1)%me.itemCount;
							break;
						case -1:
						case 116:
							//向上光标移动
							me.cursors[0]=(me.cursors[0]+me.itemCount-1)%me.itemCount;
							break;
						}
						break;
					// 选择对应关卡
					case 1:
						switch(key) {
						case -7:
							// Back from the level list: the subMode 0 layout restores itemCount 2
							// and listIndex 1, and cursors[0] still points at the chapter that was
							// opened.
							me.subMode--;
							layoutMenu();
							break;
						case -5:
						case 103:
							// Confirm opens the text page; layoutMenu in subMode 2 derives the
							// string id from listIndex and cursors[1] and wraps that text into
							// textLines.
							me.subMode ++;
							layoutMenu();
							break;
						case -2:
						case 98:
							//向下移动光标
							me.cursors[1]=(me.cursors[1]+1)%me.itemCount;
							break;
						case -1:
						case 116:
							//向上移动光标
							me.cursors[1]=(me.cursors[1]+me.itemCount-1)%me.itemCount;
							break;
						}
						break;
					// 剧情文字描述
					case 2:
						switch(key) {
						case -7:
							// Both page counters are cleared before layoutMenu in subMode 1
							// recomputes listIndex, so the next text opened starts on its first
							// page.
							me.listIndex = 0;
							scrollOffset = 0;
							me.subMode--;
							layoutMenu();
							break;
						case -3:
						case 102:
							// Pages are five lines each: scrollOffset only moves back if a full
							// page lies before it, and listIndex, the page number shown, moves
							// with it.
							if(scrollOffset - 5  >= 0) {
								scrollOffset -= 5;
								me.listIndex--;
							}
							break;
						case -4:
						case 104:
							// Forward paging stops once the next page would start at or beyond
							// lineCount; with 12 lines scrollOffset goes 0, 5, 10 and then stays,
							// matching the 3 pages counted in layoutMenu.
							if(scrollOffset + 5  < lineCount) {
								scrollOffset += 5;
								me.listIndex++;
							}
							break;
						}
						break;
					}
					break;
				// 关于信息
				case 5:
					switch(key) {
					case -7:
						// creditsPage is reset so the About page reopens at its first page.
						creditsPage = 0;
						setState(5);
						break;
					case -3:
					case 102:
						// The five credit pages (0..4) cycle in both directions: going back from 0
						// wraps to 4, and going forward from 4 wraps to 0.
						if(creditsPage == 0) creditsPage = 4;
						else creditsPage--;
						break;
					case -4:
					case 104:
						if(creditsPage == 4) creditsPage = 0;
						else creditsPage++;
						break;
					}
					break;
				// 由游戏引擎处理的页面
				case 6:
				    //执行通用键处理
					GameCanvas.gameEngine.handleCommand(key);
					break;
				}
				break;
			}
			// Cleared after every mode, including keys no case handles, so the next press can be
			// buffered.
			me.inputPending = false;
		}
		// 未处理按键松开事件
		if(me.releasePending) {
			// Release events have no effect other than being cleared here.
			me.releasePending = false;
		}
		
		// 进入载入流程处理
        if(viewportHeight>0) {
            // viewportHeight serves here as a transition flag: 2 counts frames, 1 performs the
            // switch to the loading scene, and 0 means no transition. While it is non-zero, the
            // mode timers below are skipped.
            switch(viewportHeight) {
            case 1:
                // 释放所有非永久图像资源
                Util.resources.release();
                // 清除上一流程对象
                previousScene = null;
                
                //释放掉title图片
                System.out.println("\u91ca\u653e\u6389title\u56fe\u7247 \u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002");
                // Clearing these references keeps this scene from holding the title images once
                // loading begins.
                backgroundImage=null;
                cueImage=null;
                nameImage=null;
                
                // 清除当前流程对象
                release();

                // 设置载入流程
                currentScene = StateFactory.createLoading();
                // 进入流程
                currentScene.enter();
                // 设置载入步骤
                ((ScriptRunner)currentScene).setStep(1);
                ScriptRunner.moveDir= 0;
                ScriptRunner.animFrame=6;

                // 清除指示
                viewportHeight=0;
                // Returns at once: this scene has been released and the loading scene is now
                // current, so nothing below runs for this scene.
                return;
            case 2:
                // 计数
                splashTicks++;
                // 释放所有非永久图像资源
                Util.resources.release();

                
                // 等待数帧后进入载入流程
                if(splashTicks>3) {
                    // splashTicks counts up from its current value, which is 0 on a new scene, and
                    // the switch is armed once the count exceeds 3. From 0 that happens on the
                    // fourth waiting update, and the fifth update performs the switch. Resources
                    // are released on every waiting frame.
                    viewportHeight=1;
                }
                
                break;
            }
            // During either transition step the mode timers are not advanced.
            return;
        }
        
        
		// 根据演出项执行处理
		switch(me.mode) {
		// 菜单操作界面动画
		case 2:
		    // 游戏执行引擎处理
		    return;
		// 游戏Logo界面
		case 3:
			// setState(3) sets timer to 0, so this first decrement makes it negative and the same
			// update already moves to the title; slideY also moves up one pixel.
			me.slideY -= 1;
			me.timer--;
			// 计时结束后切换至标题界面
			if(me.timer < 0) {
				setState(4);
				return;
			}
			break;
		case 4:
			// The title screen only counts timer upward; the screen changes only on the confirm
			// key handled above.
			me.timer++;
			break;
		}
    }

	/**
	 * 绘画
	 */
	final void render() {

		// Paints the current mode using the MenuState geometry prepared by setState and
		// layoutMenu. Modes 3 and 4 draw the title images with a blinking cue. Mode 5 draws the
		// framed main menu, and mode 6 draws the same frame plus the open page. The engine draws
		// mode 2 and pages 2 and 6. The seven menu captions are string ids 16 to 22, indexed
		// through pageIds.
		MenuScreen me1=this;
		MenuState me = (MenuState)owner;

    	String[] strings = {
    			StringTable.instance.getString(16),
    			StringTable.instance.getString(17),
                StringTable.instance.getString(18),
                StringTable.instance.getString(19),
                StringTable.instance.getString(20),
                StringTable.instance.getString(21),
                StringTable.instance.getString(22)
		};

    	// 根据演出项执行处理
    	switch (me.mode) {
		// 菜单操作界面动画
		case 2:
			// Engine drawing receives Util.graphics rather than the renderer's screen graphics
			// used elsewhere in this method.
			GameCanvas.gameEngine.handleKey(Util.graphics);
		    return;
		case 3:
		case 4:
			// (frameCounter >> 2) & 1 is 1 for counter values 4-7, 12-15 and so on, so the cue
			// shows for four frames and hides for four; the game name is centred on Util.centerX.
			me1.frameCounter++;
			//标题背景大图
			GraphicsUtil.drawImageAligned(ScreenRenderer.instance.activeGraphics, me1.backgroundImage, 0, 0, 0);
			//标题名字
			GraphicsUtil.drawImageAligned(ScreenRenderer.instance.activeGraphics, me1.nameImage, Util.centerX - me1.nameImage.getWidth() / 2, 0, 0);
			//提示图片绘制
			if((me1.frameCounter >> 2 & 1) == 1)
				GraphicsUtil.drawImageAligned(ScreenRenderer.instance.activeGraphics, me1.cueImage, Util.centerX - me1.cueImage.getWidth() / 2, Util.backY - 45, 0);
		    break;
		case 5:
		case 6:
			GraphicsUtil.drawImageAligned(ScreenRenderer.instance.activeGraphics, me1.backgroundImage, 0, 0, 0);
			ScreenRenderer.instance.setColor(255, 255, 255);
	        // A white rectangle starting one pixel above and left of the panel is drawn before the
	        // panel frame.
	        ScreenRenderer.instance.drawClippedRect(ScreenRenderer.instance.screenGraphics,me.panelX - 1, me.panelY - 1, me.panelW + 1, me.panelH + 1);
			ScreenRenderer.instance.drawFrameClipped(me.panelX, me.panelY, me.panelW, me.panelH, 0, 4);
			//绘制主菜单
			if(me.mode == 5) {
				//绘制菜单选项
				for(int i = 0; i < me.pageCount; i++) {
					TextLayout.instance.setColor(0, 0, 0);
					// Each caption is drawn twice: first in black, one pixel right and down, as a
					// shadow, then in its highlight colour at x 0. Rows are rowGap apart; with
					// rowGap 19 the first caption sits at panelY+15.
					TextLayout.instance.drawWrappedPage( ScreenRenderer.instance.screenGraphics,strings[i],strings[i].length(),
							1,
							me.panelY + me.rowGap + i * me.rowGap + 1 - 4,
							ScreenRenderer.instance.bufferWidth,
							18,
							0,
							1);
					// 选项颜色绘制
					if(me.selected == i) {
						// Entry 2 has its own colours, red when selected and green otherwise;
						// every other entry is yellow when selected and white otherwise.
						if(me.selected==2) TextLayout.instance.setColor(0xff,0,0);
						else TextLayout.instance.setColor(255, 255, 0);
					}
					else{
					    if(i==2)TextLayout.instance.setColor(0x33,0xff,0); else
					        TextLayout.instance.setColor(255, 255, 255);
					}

					TextLayout.instance.drawWrappedPage( ScreenRenderer.instance.screenGraphics,strings[me.pageIds[i]],strings[me.pageIds[i]].length(),
							0,
							me.panelY + me.rowGap + i * me.rowGap - 4,
							ScreenRenderer.instance.bufferWidth,
							18,
							0,
							1);
				}
			}
			// 子页面
			if(me.mode == 6) {
				// 重设文本缓存
				GraphicsUtil.setTextBuffer(StringTable.instance.getString(8), null);
				switch(me.pageIds[me.selected]) {
				// 开始游戏 -- 新游戏
				case 0:
				// 读取游戏 -- 读取游戏
				case 1:
					//层标题
					TextLayout.instance.setColor(255, 255, 0);
					TextLayout.instance.drawWrappedPage( ScreenRenderer.instance.screenGraphics,strings[me.pageIds[me.selected]],strings[me.pageIds[me.selected]].length(),
							0,
							me.panelY + 8,
							ScreenRenderer.instance.screenWidth,
							18,
							0,
							1);
					TextLayout.instance.setColor(255, 255, 255);
					//开始游戏-读取游戏绘制的文字
					if(me.pageIds[me.selected]==0) {
						for(int i = 0; i < me.itemCount; i++) {
							String string1 = "";
							// Occupied slots (hp above zero) show their saved date as
							// year/month/day, and empty ones show a fixed no-save label; rows
							// start at slotY and are rowSpacing apart.
							if(units[i].hp>0) {
								string1=MenuScreen2.formatString("%d/%d/%d", new Integer(units[i].year), new Integer(units[i].month), new Integer(units[i].day), null, null);
							}else {
								string1 = "无存档";
							}
							TextLayout.instance.drawWrappedPage(
									ScreenRenderer.instance.screenGraphics,
									string1,
									string1.length(),
									0,
									me.slotY + i * me.rowSpacing,
									ScreenRenderer.instance.screenWidth,
									18,
									0,
									1 );
						}
					}else if(me.pageIds[me.selected]==1){
					    //读取游戏绘制
					    for(int i = 0; i < me.itemCount; i++) {
	                        String string1 = "";
	                        if(units[i].hp>0) {
	                            string1=MenuScreen2.formatString("%d/%d/%d", new Integer(units[i].year), new Integer(units[i].month), new Integer(units[i].day), null, null);
	                        }else {
	                            string1 = "无存档";
	                        }
	                        TextLayout.instance.drawWrappedPage(
	                        		ScreenRenderer.instance.screenGraphics,
	                                string1,
	                                string1.length(),
	                                0,
	                                me.slotY + i * me.rowSpacing,
	                                ScreenRenderer.instance.screenWidth,
	                                18,
	                                0,
	                                1 );
	                    }
					}
					// 绘制中央提示框
	                ScreenRenderer.instance.setColor(150, 150, 150);
	                ScreenRenderer.instance.drawClippedRect(ScreenRenderer.instance.screenGraphics, me.boxX-1, me.boxY-1, me.boxW-1, me.boxH-1);
	                ScreenRenderer.instance.drawFrameClipped(me.boxX, me.boxY, me.boxW, me.boxH, 0, 4);
	                // 选项颜色设置
	                TextLayout.instance.setColor(180, 0, 0);
	                // 是否需要绘制档次区域
	                if(me.pageIds[me.selected]==0) {
	                    // 显示档次信息
	                    String string1 = MenuScreen2.formatString(StringTable.instance.getString(16),
	                            new Integer(me.cursors[0]), null,
	                            null, null,
	                            null);
	                    // For New Game, the highlighted row index is formatted into caption string
	                    // 16 and drawn at the box's vertical midpoint.
	                    TextLayout.instance.drawWrappedPage(
	                    		ScreenRenderer.instance.screenGraphics,
	                            string1,
	                            string1.length(),
	                            0,me.boxY + me.boxH / 2,
	                            ScreenRenderer.instance.bufferWidth,
	                            18,
	                            0,
	                            1 );
	                }else if(me.pageIds[me.selected]==1){
	                    // 显示存档等级
	                    String string1 = MenuScreen2.formatString("等级%d %s",
	                    		new Integer(units[me.cursors[0]].level),
	                    		"",null,
	                            null,null );
	                    // For Load, the level of the highlighted slot is drawn at the box's
	                    // vertical midpoint.
	                    TextLayout.instance.drawWrappedPage(
	                    		ScreenRenderer.instance.screenGraphics,
	                            string1,
	                            string1.length(),
	                            0,me.boxY + me.boxH / 2,
	                            ScreenRenderer.instance.bufferWidth,
	                            54,
	                            0,
	                            1 );
	                }
	                // 恢复文字颜色
	                TextLayout.instance.setColor(255,255,255);
				    break;
				// 由游戏引擎绘制的页面
				case 2:
					GameCanvas.gameEngine.renderPage(Util.graphics);
					break;
				// 选项 -- 选项
				case 3:
					// 层标题
					TextLayout.instance.setColor(255, 255, 0);
					TextLayout.instance.drawWrappedPage( ScreenRenderer.instance.screenGraphics,strings[me.pageIds[me.selected]],strings[me.pageIds[me.selected]].length(),
							0,
							me.panelY + 8,
							ScreenRenderer.instance.screenWidth,
							18,
							0,
							1);
					// 边框设置
					ScreenRenderer.instance.setColor(150, 150, 150);
					ScreenRenderer.instance.drawClippedRect(ScreenRenderer.instance.screenGraphics,
							me.boxX - 1, me.boxY - 1, me.boxW + 1, me.boxH + 1);
					ScreenRenderer.instance.drawFrameClipped(
	                        me.boxX, me.boxY,
	                        me.boxW, me.boxH,
	                        0,
	                        4);
				    // 选项的颜色
				    if(me.cursors[0]==0) TextLayout.instance.setColor(255, 255, 0);
				    else TextLayout.instance.setColor(255, 255, 255);
					// 第一项设置
				    String string = StringTable.instance.getString(23);
				    // Row 0 is placed relative to rowY from the Options layout: the label is 35
				    // pixels above rowY, the grey track 16 pixels above, and the red fill one
				    // pixel inside the track, with width scaled by (200 - saveSlot)/200.
				    TextLayout.instance.drawWrappedPage( ScreenRenderer.instance.screenGraphics,string,string.length(),
				    		me.boxX,
							me.rowY+(0+(0<<1)-25-10),
							me.boxW,
							0,
							0,
							1 );
				    //背景条的绘制
					ScreenRenderer.instance.drawFrameClipped(
					        me.boxX+20-1, me.rowY+(20-1)+(0<<1)-35,
							(me.boxW-(20<<1)+2), 6,
							ScreenRenderer.instance.toPaletteIndex(180, 180, 180),
							0);
					//绘制实际操作进度
				    ScreenRenderer.instance.drawFrameClipped(
				    		me.boxX+20, me.rowY+20+(0<<1)-35,
							(me.boxW-(20<<1))*(200-MenuScreen.saveSlot)/200, 4,
							ScreenRenderer.instance.toPaletteIndex(180, 0, 0),
							0);
					//=== 以下绘制背景音乐设置 ===
				    // 音乐设置
					String string2 = StringTable.instance.getString(24);
					// 音乐文字条
					if(me.cursors[0]==0) TextLayout.instance.setColor(255, 255, 255);
					else TextLayout.instance.setColor(255, 255, 0);
					// The music row repeats the same layout one rowGap lower and a further 15
					// pixels up; its fill is the full track width times musicEnabled, so it is
					// either empty or full. Its label is yellow when cursors[0] is 1.
					TextLayout.instance.drawWrappedPage( ScreenRenderer.instance.screenGraphics,string2,string2.length(),
							me.boxX,
							me.rowY+(me.rowGap<<0)-10-40,
							me.boxW,
							0,
							0,
							1 );
					//背景条的绘制
					ScreenRenderer.instance.drawFrameClipped(
					        me.boxX+20-1, me.rowY+me.rowGap+(20-1)+(0<<1)-40-10,
							(me.boxW-(20<<1)+2), 6,
							ScreenRenderer.instance.toPaletteIndex(180, 180, 180),
							0);
					//绘制实际操作进度
				    ScreenRenderer.instance.drawFrameClipped(
				    		me.boxX+20, me.rowY+me.rowGap+20+(0<<1)-40-10,
							((me.boxW-(20<<1))*GameCanvas.instance.musicEnabled), 4,
							ScreenRenderer.instance.toPaletteIndex(180, 0, 0),
							0);
				    // The selection outline moves 46 pixels per cursor row, from rowY-39 for row 0
				    // to rowY+7 for row 1.
				    ScreenRenderer.instance.drawRectBorder(
							me.boxX + 11 * 5, me.rowY + me.cursors[0] * 46 - 24 - 15, 11 * 5, 18);
				    break;
				// 剧情介绍 -- 剧情介绍
				case 4:
				    TextLayout.instance.setColor(255, 255, 0);
					TextLayout.instance.drawWrappedPage( ScreenRenderer.instance.screenGraphics,strings[me.pageIds[me.selected]],strings[me.pageIds[me.selected]].length(),
							0,
							me.panelY + 8,
							ScreenRenderer.instance.screenWidth,
							18,
							0,
							1 );
					ScreenRenderer.instance.setColor(150, 150, 150);
					ScreenRenderer.instance.drawClippedRect(ScreenRenderer.instance.screenGraphics,
							me.boxX - 1, me.boxY - 1, me.boxW + 1, me.boxH + 1);
					ScreenRenderer.instance.drawFrameClipped(
	                        me.boxX, me.boxY,
	                        me.boxW, me.boxH,
	                        0,
	                        4);

					TextLayout.instance.setColor(255, 255, 255);
					switch(me.subMode) {
					// 选择剧情
					case 0:
					    int i;
						// subMode 0 lists two fixed chapter captions, string ids 25 and 26;
						// layoutMenu sets itemCount to 2 so the loop reads only these.
						String buffer[] = {
								StringTable.instance.getString(25),
								StringTable.instance.getString(26)
						};
						for(i = 0; i < me.itemCount; i++) {
						    String string1 = buffer[i];
							if(i == me.cursors[0]) TextLayout.instance.setColor(255, 255, 0);
							else TextLayout.instance.setColor(255, 255, 255);
							TextLayout.instance.drawWrappedPage( ScreenRenderer.instance.screenGraphics,string1,string1.length(),
									me.boxX + 4,
									me.rowY + i * me.rowGap,
									me.boxW - 8,
									me.boxH - 8,
									0,
									1);
						}
						break;
					// 选择对应关卡
					case 1:
						for(i = 0; i < me.itemCount; i++) {
						    // Level rows are string ids listIndex, listIndex+1 and so on, where
						    // listIndex and itemCount were set for the chosen chapter in
						    // layoutMenu subMode 1.
						    String string1 = Util.getStringByIndex(me.listIndex + i);
							if(i == me.cursors[1]) TextLayout.instance.setColor(255, 255, 0);
							else TextLayout.instance.setColor(255, 255, 255);
							TextLayout.instance.drawWrappedPage( ScreenRenderer.instance.screenGraphics,string1,string1.length(),
									me.boxX + 4,
									me.rowY + i * me.rowGap,
									me.boxW - 8,
									me.boxH - 8,
									0,
									1);
						}
						break;
					// 剧情文字描述
					case 2:
					    // 设置描述条子颜色
						if(me.cursors[0]==4&&me.cursors[1]==3) {
						    int y;
						    ScreenRenderer.instance.drawFrameClipped(
				                    me.boxX, me.boxY,
				                    me.boxW-2, me.boxH-2,
				                    ScreenRenderer.instance.toPaletteIndex(0x33, 0x99, 0x33),
				                    0);
							y = me.boxY + 2;
							//Apply colors and draw the strip lines

							ScreenRenderer.instance.setColor( 240,240,240 );
							ScreenRenderer.instance.drawClippedRect(ScreenRenderer.instance.screenGraphics,me.boxX,  y, 54, 16);
							ScreenRenderer.instance.drawClippedRect(ScreenRenderer.instance.screenGraphics,me.boxX,  y, me.boxW-4,2);
							y += 2;
							ScreenRenderer.instance.drawClippedRect(ScreenRenderer.instance.screenGraphics,me.boxX,  y, me.boxW-4,2);
                            y += 2;
                            ScreenRenderer.instance.drawClippedRect(ScreenRenderer.instance.screenGraphics,me.boxX,  y, me.boxW-4,2);
							y += 2;
							ScreenRenderer.instance.drawClippedRect(ScreenRenderer.instance.screenGraphics,me.boxX,  y,me.boxW-4, 1*4);
							y += 1*4;
							ScreenRenderer.instance.drawClippedRect(ScreenRenderer.instance.screenGraphics,me.boxX,  y,me.boxW-4, 2);
							y += 2;
							ScreenRenderer.instance.drawClippedRect(ScreenRenderer.instance.screenGraphics,me.boxX,  y,me.boxW-4, 1*4);
				        } else {
				            // 绘制当前页的剧情文本行（每页最多5行）
				            int y = me.boxY + 4;
				            int bottom = y + (me.boxH - 8);
				            // Draws at most five lines from scrollOffset and stops once y reaches
				            // the inner bottom (boxY+4 plus boxH-8), so a tall font can show fewer
				            // than five lines.
				            for(int line = scrollOffset; line < scrollOffset + 5 && line < lineCount; line++) {
				                GraphicsUtil.setFont(ScreenRenderer.instance.screenGraphics, TextLayout.instance.font);
				                GraphicsUtil.drawString(ScreenRenderer.instance.screenGraphics, textLines[line], me.boxX + 4, y);
				                if((y += TextLayout.instance.fontInfo.height) >= bottom) {
				                    break;
				                }
				            }
				        }
                        // 绘制背景框
                        if(me.cursors[0] == 4) {
                            // For chapter 4, level 0 a green frame is drawn after the text lines,
                            // over the text area.
                            if(me.cursors[1]==0) {
                                ScreenRenderer.instance.drawFrameClipped(
        		                        me.boxX, me.boxY,
        		                        me.boxW-2, me.boxH-2,
        		                        ScreenRenderer.instance.toPaletteIndex(0x33, 0x99, 0x33),
        		                        0);
                            }
                        }
						break;
					}
					TextLayout.instance.setColor(255, 255, 255);
					// 绘制页码
					if(me.subMode==2) {
                        // Page indicator: listIndex is the zero-based page moved by the paging
                        // keys, and itemCount is the page total from layoutMenu, so with 12 lines
                        // the second page reads <2/3>.
                        String string1 =MenuScreen2.formatString("<%d/%d>",
                        		new Integer(me.listIndex + 1), new Integer(me.itemCount),
                                 null,
                                 null, null);
						TextLayout.instance.drawWrappedPage( ScreenRenderer.instance.screenGraphics,
								string1,
								string1.length(),
								0,
								me.boxY + me.boxH - 15,
								ScreenRenderer.instance.bufferWidth,
								18,
								0,
								1 );
					}
					break;
				// 关于信息
				case 5:
                    //边框
				    ScreenRenderer.instance.setColor(150, 150, 150);
	                ScreenRenderer.instance.drawClippedRect(ScreenRenderer.instance.screenGraphics, me.boxX-1, me.boxY-1, me.boxW+1, me.boxH+1);
	                ScreenRenderer.instance.drawFrameClipped(me.boxX, me.boxY, me.boxW, me.boxH, 0, 4);
	                TextLayout.instance.setColor(255, 255, 255);
                    //关于信息文字（每页4行）
                    String[] credits = {"游戏名称:",
                            "十二妖坛2-武姬篇", "版权提供:",
                            "示例软件", "开发工作室",
                            "出品", "国内授权:",
                            "样例授权",
                            "代理机构", "客服电话:",
                            "000-000-0000", "邮箱:", "support@publisher.example",
                            "中国大陆地区由",
                            "示例发行商", "(SAMPLE PUBLISHER)",
                            "发行", "", "", "", ""};
                    //页面标题
                    TextLayout.instance.setColor(255, 255, 0);
                    TextLayout.instance.drawWrappedPage( ScreenRenderer.instance.screenGraphics,strings[me.pageIds[me.selected]],strings[me.pageIds[me.selected]].length(),
                            0,
                            me.panelY + 8,
                            ScreenRenderer.instance.screenWidth,
                            18,
                            0,
                            1 );
                    TextLayout.instance.setColor(255, 255, 255);
                    int i;
                    int i2 = me.rowGap;
                    // Page p shows credits entries 4p to 4p+3, since creditsPage<<2 is 4p.
                    // Subtracting rowGap*4p from each y keeps every page's first line at rowY-10,
                    // with the following lines rowGap apart.
                    for(i = 0 + (creditsPage <<2);
                                i<4+(creditsPage<<2); i++) {
                        TextLayout.instance.setColor(255, 255, 255);
                        TextLayout.instance.drawWrappedPage( ScreenRenderer.instance.screenGraphics,credits[i],credits[i].length(),
                                me.boxX + 4,
                                me.rowY + i2 * i - i2*(creditsPage<<2)-10,
                                me.boxW - 8,
                                me.boxH - 8,
                                0,
                                1 );
                        }
                    // After the loop i equals 4p+4, so i/4 is the one-based page number and page 0
                    // shows <1/5>. The length passed is that of a five-character literal, which
                    // matches the built string for pages 1 to 5.
                    TextLayout.instance.drawWrappedPage( ScreenRenderer.instance.screenGraphics,new StringBuffer("<").append(i / 4).append("/5>").toString(),"<0/5>".length(),
                            me.boxX + 4,
                            me.rowY + i * me.rowGap-i2*(creditsPage<<2)-10,
                            me.boxW - 8,
                            me.boxH - 8,
                            0,
                            1 );
                    // 绘制弹窗
                    PopupController.shared.draw(me.popup);
					break;
				// 由游戏引擎绘制的页面
				case 6:
				    GameCanvas.gameEngine.renderCommand(Util.graphics);
					break;
				}
                // 检测是否需要绘制返回区域
                if(me.mode==6) {
                    // 绘制"返回"标识
				    if(me.pageIds[me.selected] != 2 &&
				            me.pageIds[me.selected] != 6) {
				        //重设颜色设置
			            GraphicsUtil.setColor(ScreenRenderer.instance.screenGraphics, 0xff,0xff,0xff);
	                    // Every sub-page except the engine-drawn pages 2 and 6 gets the back label
	                    // at Util.backX and Util.backY.
	                    GraphicsUtil.drawAlignedText( ScreenRenderer.instance.screenGraphics,
                                "返回",
                                Util.backX, Util.backY,40);
                    }
                }
			}
			break;
		}
    }

	/**
	 * 切换菜单状态
	 *
	 * @param objectMode 状态
	 */
	final void setState(int objectMode) {
    	// Stores the new mode and runs that mode's entry work: modes 3 and 5 load the three title
    	// images (mode 5 only if they are absent), mode 5 lays out the main panel, and mode 6
    	// resets the sub-page and calls layoutMenu. Changing me.mode directly would skip this
    	// setup.
    	MenuState me = (MenuState)owner;
		// 设置当前状态
		me.mode = objectMode;
		switch (me.mode) {
		// 菜单操作界面动画
		case 2:
			// In mode 2 the first call only raises active and returns; later calls do nothing
			// more.
			if(active==false) {
				active = true;
				return;
			}
		    break;
		case 3:
			me.selected = 0;
			// slideY starts just below the vertical centre (half the screen height plus 2), and
			// update() moves it up.
			me.slideY = ScreenRenderer.instance.screenHeight / 2 + 2;
			me.timer=0;
			GameCanvas.instance.playMusic();
			backgroundImage= GraphicsUtil.loadImage("/title_black.png");
			nameImage=GraphicsUtil.loadImage("/title_name.png");
	        cueImage=GraphicsUtil.loadImage("/title_cue.png");

			break;
		case 4:
			break;
		case 5:
		    // 加载标题相关资源
		    if(backgroundImage==null) {
		        backgroundImage=GraphicsUtil.loadImage("/title_black.png");
		        nameImage=GraphicsUtil.loadImage("/title_name.png");
		        cueImage=GraphicsUtil.loadImage("/title_cue.png");
		    }
		    me.slideY = ScreenRenderer.instance.screenHeight / 2 + 2;
			me.timer=-1;
			// 设置菜单界面的尺寸和起始座标
            me.panelW = 45*4;
            me.panelH = 156;
            me.panelX = (ScreenRenderer.instance.screenWidth - me.panelW) / 2;
            me.panelY = (ScreenRenderer.instance.screenHeight - me.panelH) / 2;
            // 每个选项的间隔
            me.rowGap = (me.panelH - 0 * me.pageCount) / (me.pageCount + 1);
		    break;
		case 6:
		    // 重置子模式与光标
		    me.subMode =0;
		    // Because subMode was just set to 0, this clears cursors[0]; cursors[1] keeps its old
		    // value until a story chapter resets it.
		    me.cursors[me.subMode] = 0;
			layoutMenu();
		    break;
		}
	}
	
	/**
	 * 设置布局数据
	 */
	private void layoutMenu() {
    	// Sets the box geometry, row spacing and item count for the open page (pageIds[selected]),
    	// and for the story page also per subMode. It reads panelX/Y/W/H from setState(5), so the
    	// main panel must be laid out first. Pages 2 and 6 only call the engine's release().
    	MenuState me = (MenuState)owner;

		// 设置布局信息
		switch(me.pageIds[me.selected]) {
		// 开始游戏 -- 新游戏
		case 0:
		// 读取游戏 -- 读取游戏
		case 1:
			//重设区域信息
			me.itemCount = 1;
			// One row plus questKillFlag is shown; data in the second slot forces exactly two
			// rows.
			me.itemCount += GameState.instance.questKillFlag;
			// 第二个存档有数据时显示两项
			if(units[1].hp>0) {
				me.itemCount = 2;
			}
			// With the 180x156 panel: boxW 168, boxH 156/7*3 = 66 (integer division gives 22*3),
			// boxY panelY+82, rowGap 16, rowSpacing (82-8)/3 = 24 and slotY panelY+32.
			me.boxW = me.panelW - 12;
			me.boxX = me.panelX + 6;
			me.boxH = me.panelH / 7 * 3;
			me.boxY = me.panelY + me.panelH - me.boxH - 8;
		    // 每个选项的间隔
			me.rowGap = me.boxH / 4;
			// 选择第一项对应的Y坐标
			me.rowY = me.boxY + me.rowGap;
			//文字描述位置
			me.rowSpacing = (me.boxY - me.panelY - 8) / 3;
			//第一个单位的新旧记录高度Y坐标
			me.slotY = me.panelY + 8 + me.rowSpacing;
		    break;
		case 2:
			GameCanvas.gameEngine.release();
			break;
		// 选项
		case 3:
			me.itemCount = 1;
			me.boxW = me.panelW - 12;
			me.boxX = me.panelX + 6;
			me.boxH = me.panelH / 7 * 5;
			me.boxY = me.panelY + me.panelH - me.boxH - 8;
			// Options geometry: boxH 110 and boxY panelY+38. rowGap (110-12)/2 = 49 puts rowY at
			// boxY+55, and rowGap then becomes 61, the spacing render() uses between the two rows.
			me.rowGap = (me.boxH - 12 * me.itemCount) / (me.itemCount + 1);
			me.rowY = me.boxY + me.rowGap + 6;
			me.rowGap += 12;
			me.rowSpacing = (me.boxY - me.panelY - 8) / me.itemCount;
			me.slotY = me.panelY + 8 + me.rowSpacing;
			break;
		// 剧情介绍
		case 4:
			System.out.println("menuData.m_MenuCursorPoint ================"+me.subMode);
			switch(me.subMode) {
			case 0:
				//重设区域信息
				me.boxW = me.panelW - 12;
				me.boxX = me.panelX + 6;
				me.boxH = me.panelH / 7 * 5;
				me.boxY = me.panelY + me.panelH - me.boxH - 8;
				me.listIndex = 1;
				// For the chapter list, boxH 110 gives rowGap 110/3 = 36, so the two captions have
				// equal gaps above, between and below them.
				me.itemCount = 2;
				// 选择剧情
				me.subMode = 0;
				// 每个选项的间隔
				me.rowGap = me.boxH / (me.itemCount+1);
				// 选择第一项对应的Y坐标
				me.rowY = me.boxY + me.rowGap;
			    //第一个单位的新旧记录高度Y坐标
				me.rowSpacing = (me.boxY - me.panelY - 8) / 3;
				//第一个单位的新旧记录高度Y坐标
				me.slotY = me.panelY + 8 + me.rowSpacing;
				break;
			case 1:
				// Chapter 0 offers one level at string id 0; chapters 1 to 4 offer two levels
				// starting at string id 1. Any other cursors[0] value leaves the previous
				// listIndex, itemCount and rowGap in place.
				if(me.cursors[0] == 0) {
					//重设区域信息
					me.listIndex = 0;
					me.itemCount = 1;
					// 每个选项的间隔
					me.rowGap = (me.boxH - 0 * me.itemCount) / (me.itemCount + 1);
					// 选择第一项对应的Y坐标
					me.rowY = me.boxY + me.rowGap;
				} else if(me.cursors[0] == 1) {
					//重设区域信息
					me.listIndex = 1;
					me.itemCount = 2;
					// 每个选项的间隔
					me.rowGap = (me.boxH - 0 * me.itemCount) / (me.itemCount + 1);
					// 选择第一项对应的Y坐标
					me.rowY = me.boxY + me.rowGap;
				} else if(me.cursors[0] == 2) {
					//重设区域信息
					me.listIndex = 1;
					me.itemCount = 2;
					// 每个选项的间隔
					me.rowGap = (me.boxH - 0 * me.itemCount) / (me.itemCount + 1);
					// 选择第一项对应的Y坐标
					me.rowY = me.boxY + me.rowGap;
				} else if(me.cursors[0] == 3) {
					//重设区域信息
					me.listIndex = 1;
					me.itemCount = 2;
					// 每个选项的间隔
					me.rowGap = (me.boxH - 0 * me.itemCount) / (me.itemCount + 1);
					// 选择第一项对应的Y坐标
					me.rowY = me.boxY + me.rowGap;
				} else if(me.cursors[0] == 4) {
					//重设区域信息
					me.listIndex = 1;
					me.itemCount = 2;
					// 每个选项的间隔
					me.rowGap = (me.boxH - 0 * me.itemCount) / (me.itemCount + 1);
					// 选择第一项对应的Y坐标
					me.rowY = me.boxY + me.rowGap;
				}
				break;
			// listIndex still holds the level list's first string id, so the text id is 3 plus
			// that plus cursors[1]; for chapter 1, level 1 that is 3 + 1 + 1 = 5.
			case 2:
				//重设区域信息
				me.listIndex = 3 + me.listIndex + me.cursors[1];
			    // 选择第一项对应的Y坐标
			    me.rowGap = 4;
			    me.rowY = me.boxY + me.rowGap;
			    // 去除文本中的控制符后按宽度拆分成行
			    String buffer1 = Util.getStringByIndex(me.listIndex);
			    // Ten kinds of two-character sequences starting with $ are removed in turn, so
			    // they do not appear in the wrapped lines.
			    String buffer2 = Util.removeAll(buffer1,"$-");
			    String buffer3 = Util.removeAll(buffer2,"$+");
			    String buffer4 = Util.removeAll(buffer3,"$1");
			    String buffer5 = Util.removeAll(buffer4,"$3");
			    String buffer6 = Util.removeAll(buffer5,"$)");
			    String buffer7 = Util.removeAll(buffer6,"$:");
			    String buffer8 = Util.removeAll(buffer7,"$(");
			    String buffer9 = Util.removeAll(buffer8,"$@");
			    String buffer10= Util.removeAll(buffer9,"$*");
			    String buffer11= Util.removeAll(buffer10,"$ ");
			    // wrapText fills textLines for a width of boxW-8, the same inset render() uses,
			    // and returns the line count; textLines holds 50 lines.
			    lineCount = StringTable.wrapText(buffer11,
			                          me.boxW - 8,
			                          textLines,
			                          scrollOffset);
			    // 总页数
				me.itemCount =(lineCount) / (5) + ((lineCount) % (5) > 0 ? 1 : 0);
			    // itemCount above is lineCount divided by five, rounded up (12 lines give 2 + 1 =
			    // 3 pages); listIndex is then reused as the zero-based page shown in the
			    // indicator.
			    me.listIndex = 0;
				break;
			}
			break;
		// 关于信息
		case 5:
			//重设区域信息
			me.boxW = me.panelW - 12;
			me.boxX = me.panelX + 6;
			me.boxH = me.panelH / 7 * 5;
			me.boxY = me.panelY + me.panelH - me.boxH - 8;
			me.listIndex = 0;
			// itemCount 4 makes rowGap 110/5 = 22, the spacing of the four credit lines per page;
			// the About page pages through creditsPage and does not read cursors[0].
			me.itemCount = 4;
			me.subMode = 0;
			me.cursors[0] = 6;
			// 每个选项的间隔
			me.rowGap = (me.boxH - 0 * me.itemCount) / (me.itemCount + 1);
			// 选择第一项对应的Y坐标
			me.rowY = me.boxY + me.rowGap;
			me.rowSpacing = (me.boxY - me.panelY - 8) / me.itemCount;
			me.slotY = me.panelY + 8 + me.rowSpacing;
			break;
		case 6:
			GameCanvas.gameEngine.release();
			break;
		}
	}

}
