/*
 * Runs the title sequence and front-end menu as a state machine on the shared AiData in stateData.
 * menuStep selects the stage: world rendering (2), a one-tick intro (3), a blinking press-to-start
 * screen (4), the main list (5) and the chosen entry's screen (6). Keys and taps only set pending
 * flags; update later turns them into key codes for handleKeyPress, which moves cursors and calls
 * setState. setState and layoutMenu compute the geometry that paint reads every frame. Picking a
 * slot sets GameEngine.transitionState, and update then hands control to the quest state.
 */
import javax.microedition.lcdui.Image;

public final class TitleScreen extends GameEngine {

	public TitleScreen(Object data) {
		super(data);

	}

	// key code produced by the last touch, handled in update()
	private int touchKey;

	/**
	 * Y coordinate of the last tap, written by onPointerPressed and hit-tested in update.
	 */
	private int holdKey;
	/**
	 * X coordinate of the last tap.
	 */
	private int holdKey2;

	/**
	 * Credits page on show, kept in 0..4 by the left and right keys; page p shows the four credit
	 * lines starting at index 4p.
	 */
	private int creditPage = 0;
	
	
	/**
	 * Sets up music, the popup, fresh save slots and loaded data, fills menuItems with 0..6 so row
	 * i shows entry i, and starts in step 2. The main cursor starts on entry 1 when either of the
	 * first two save slots holds a save, otherwise on entry 0.
	 */
	final boolean initialize() {
			
		AiData menu;
		int index;


		GameCanvas.instance.loadMusic();

		((AiData)this.stateData).popup = PopupController.createPopup();
		// Created and closed straight away; paint only draws it on the credits screen.
		PopupController.closePopup(((AiData)this.stateData).popup, false);
		
		((AiData)this.stateData).touchPending = false;
		((AiData)this.stateData).keyPending = false;
		// Every slot is replaced before the loads below; later code reads saveFlag, date, level,
		// stage and scene from these objects.
		for (index = 0; index < saveSlots.length; index++)
		{
			saveSlots[index] = new SaveSlot();
		}
	
		ImageUtil.loadRecord("initset1");
		// With zero extra slots, layoutMenu gives the load and new-game screens one row, or two
		// once slot 1 holds a save.
		GameState.current.extraSlots = 0;
		ImageUtil.loadData("system1.dat");

		menu = (AiData)this.stateData;
		
		for (index = 0; index < 7; ++index) {
			menu.menuItems[index] = index;
		}
		menu.menuCount = 7;

		TextPager.shared.scroll = 0;
		Game.instance.select(Game.instance.presets[10]);
		new ResourceLoader();

		menu = (AiData)this.stateData;
		menu.tickCount = 0;
		menu.menuStep = 0;
		if (saveSlots[0].saveFlag > 0 || saveSlots[1].saveFlag > 0) {
		
			menu.mainCursor = 1;
		} else {
		
			menu.mainCursor = 0;
		}
		menu.menuCursorPoint = 0;
		for (index = 0; index < 4; ++index) {
			menu.subCursors[index] = 0;
		}

		// Step 2 hands drawing and keys to GameCanvas.world until setState is called with another
		// step.
		this.setState(2);
	
		Game.instance.setClip(0, 0, Game.instance.width, Game.instance.height);

		return true;
	}

	/**
	 * Queues one key for the next update; while a key is still pending, later keys are dropped, so
	 * each update handles at most one queued key.
	 */
	final void scheduleAction(int command) {
		System.out.println("222222222222222222222222222");
		AiData menu = (AiData)this.stateData;
		if(!menu.keyPending)
		{
			menu.pendingKey = command;
			menu.keyPending = true;
		}
	}
	
	/**
	 * Flags a tap for the next update. The touch branch of update works only from holdKey and
	 * holdKey2, so the copy of touchKey into pendingKey is not what it acts on.
	 */
	final void onPointerPressed(int x, int y) {
		if(!((AiData) this.stateData).touchPending)
		{
			((AiData) this.stateData).pendingKey = touchKey;
			((AiData) this.stateData).touchPending = true;
		}
		// Coordinates are stored even when a tap is already pending, so the latest position is the
		// one that gets tested.
		holdKey = y;
		holdKey2 = x;
	}

	/**
	 * Releases are ignored; all handling happens on press.
	 */
	final void onKeyReleased(int key) {
	}

	/**
	 * Runs once per tick in a fixed order: a queued key, then a queued tap, then either the
	 * pending switch to the quest state or the automatic intro steps.
	 */
	final void update() {
		if (((AiData) this.stateData).keyPending) {
			handleKeyPress(((AiData) this.stateData).pendingKey);
			((AiData) this.stateData).keyPending = false;
		}

		// The tap is turned into a key code in touchKey from the current step and entry: -5
		// confirms, -4 and -3 are the right and left actions. It then goes through handleKeyPress
		// exactly like a key.
		if (((AiData) this.stateData).touchPending) {  //touch pressed
			switch (((AiData) this.stateData).menuStep) {
			case 1:
			case 2:
			default:
				break;
			case 3:
				break;
			case 4:
				// Any tap on the press-to-start screen counts as confirm.
				touchKey = -5;
				break;
			// Seven rows from x 80 to 160, about 20 pixels tall, covering y 90 to 227. A tap on a
			// row that is not selected moves mainCursor there; a tap on the selected row confirms.
			// Bounds are exclusive, so a tap at exactly y 110 hits no row.
			case 5: //main menu
				// On a 320-pixel-high screen, setState(5) gives menuY 82 and lineSpacing 19. paint
				// then puts row 0 at 82+19-4 = 97, inside this first band.
				if (holdKey2 > 80 && holdKey2 < 160 && holdKey > 90
						&& holdKey < 110) {
					if (((AiData) this.stateData).mainCursor != 0) {
						((AiData) this.stateData).mainCursor = 0;
					} else {
						touchKey = -5;
					}

				} else if (holdKey2 > 80 && holdKey2 < 160 && holdKey > 110
						&& holdKey < 130) {
					if (((AiData) this.stateData).mainCursor != 1) {
						((AiData) this.stateData).mainCursor = 1;
					} else {
						touchKey = -5;
					}

				} else if (holdKey2 > 80 && holdKey2 < 160 && holdKey > 130
						&& holdKey < 150) {
					if (((AiData) this.stateData).mainCursor != 2) {
						((AiData) this.stateData).mainCursor = 2;
					} else {
						touchKey = -5;
					}

				} else if (holdKey2 > 80 && holdKey2 < 160 && holdKey > 150
						&& holdKey < 167) {
					if (((AiData) this.stateData).mainCursor != 3) {
						((AiData) this.stateData).mainCursor = 3;
					} else {
						touchKey = -5;
					}

				} else if (holdKey2 > 80 && holdKey2 < 160 && holdKey > 167
						&& holdKey < 187) {
					if (((AiData) this.stateData).mainCursor != 4) {
						((AiData) this.stateData).mainCursor = 4;
					} else {
						touchKey = -5;
					}

				} else if (holdKey2 > 80 && holdKey2 < 160 && holdKey > 187
						&& holdKey < 207) {
					if (((AiData) this.stateData).mainCursor != 5) {
						((AiData) this.stateData).mainCursor = 5;
					} else {
						touchKey = -5;
					}

				} else if (holdKey2 > 80 && holdKey2 < 160 && holdKey > 207
						&& holdKey < 227) {
					if (((AiData) this.stateData).mainCursor != 6) {
						((AiData) this.stateData).mainCursor = 6;
					} else {
						touchKey = -5;
					}
				}
				break;
			// Screen of the chosen entry. menuItems maps the cursor to an entry id, and initialize
			// fills it in order, so the id equals the cursor.
			case 6: //sub menu of the selected item
				switch (((AiData) this.stateData).menuItems[((AiData) this.stateData).mainCursor]) {
				case 0:
				case 1:
					// Any tap inside the framed panel, which paint draws from (34,59) to
					// (206,261), confirms the current slot.
					if (holdKey2 > 34 && holdKey2 < 206 && holdKey > 59
							&& holdKey < 262) {
						touchKey = -5;
					}
					break;
				case 2:
					break;
				case 3:
					// Settings: taps on the label rows at y 135-155 and 180-200 pick volume (0) or
					// music (1). A tap on the bar band just below a row sends -4, which steps the
					// volume or toggles music.
					if (holdKey2 > 90 && holdKey2 < 147 && holdKey > 135
							&& holdKey < 155) {
						((AiData) this.stateData).subCursors[0] = 0;
					} else if (holdKey2 > 90 && holdKey2 < 147 && holdKey > 180
							&& holdKey < 200) {
						((AiData) this.stateData).subCursors[0] = 1;
					}

					// The bar bands are tested against the row already selected, so tapping the
					// bar of the other row does nothing.
					if (((AiData) this.stateData).subCursors[0] == 0) {
						if (holdKey2 > 53 && holdKey2 < 147 && holdKey > 155
								&& holdKey < 172) {
							touchKey = -4;
						}
					} else if (((AiData) this.stateData).subCursors[0] == 1) {
						if (holdKey2 > 53 && holdKey2 < 147 && holdKey > 200
								&& holdKey < 220) {
							touchKey = -4;
						}

					}
					break;
				// Help screen, hit-tested by its level in menuCursorPoint.
				case 4:
					switch (((AiData) this.stateData).menuCursorPoint) {
					case 0:
						// Level 0 has two option rows; the first tap selects a row, a second tap
						// on it confirms.
						if (holdKey2 > 95 && holdKey2 < 145 && holdKey > 145
								&& holdKey < 175) {
							if (((AiData) this.stateData).subCursors[0] != 0) {
								((AiData) this.stateData).subCursors[0] = 0;
							} else {
								touchKey = -5;
							}
						} else if (holdKey2 > 95 && holdKey2 < 145
								&& holdKey > 180 && holdKey < 210) {
							if (((AiData) this.stateData).subCursors[0] != 1) {
								((AiData) this.stateData).subCursors[0] = 1;

							} else {
								touchKey = -5;
							}

						}
						break;
					case 1:
						// The hit area depends on the row count layoutMenu gave the list. A single
						// entry has one confirm box; two entries behave like level 0 but on
						// subCursors[1].
						if (((AiData) this.stateData).itemCount == 1) {
							if (holdKey2 > 88 && holdKey2 < 154 && holdKey > 163
									&& holdKey < 195) {
								touchKey = -5;
							}
						} else if (((AiData) this.stateData).itemCount == 2) {
							if (holdKey2 > 95 && holdKey2 < 145 && holdKey > 143
									&& holdKey < 177) {
								if (((AiData) this.stateData).subCursors[1] != 0) {
									((AiData) this.stateData).subCursors[1] = 0;
								} else {
									touchKey = -5;
								}
							} else if (holdKey2 > 95 && holdKey2 < 145
									&& holdKey > 180 && holdKey < 212) {
								if (((AiData) this.stateData).subCursors[1] != 1) {
									((AiData) this.stateData).subCursors[1] = 1;
								} else {
									touchKey = -5;
								}
							}
						}
						break;
					case 2:
						// Level 2 paging buttons: the left one sends -3 for the previous page, the
						// right one -4 for the next page.
						if (holdKey2 > 95 && holdKey2 < 116 && holdKey > 205
								&& holdKey < 230) {
							touchKey = -3;
						} else if (holdKey2 > 123 && holdKey2 < 145
								&& holdKey > 205 && holdKey < 230) {
							touchKey = -4;
						}
						break;
					}
					break;
				case 5:
					// Credits use the same two paging buttons.
					if (holdKey2 > 95 && holdKey2 < 116 && holdKey > 205
							&& holdKey < 230) {
						touchKey = -3;
					} else if (holdKey2 > 123 && holdKey2 < 145 && holdKey > 205
							&& holdKey < 230) {
						touchKey = -4;
					}
					break;
				case 6:
					break;
				}
				break;
			}

			// touchKey is cleared after use, so a tap that matched nothing sends 0. Steps 5 and 6
			// ignore 0, but it still ends step 3 and reaches world.keyPressed in step 2.
			handleKeyPress(touchKey);
			touchKey = 0;
			((AiData) this.stateData).touchPending = false;
		}

		// A nonzero transitionState suspends the menu. State 2 waits a few ticks; state 1 releases
		// the title images and starts the quest state.
		if (transitionState > 0) {
			switch (transitionState) {
			case 1:
				DialogState.instance.reset();
				previousScreen = null;
				System.out.println("\u91ca\u653e\u6389title\u56fe\u7247 \u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002");
				this.blackBackground = null;
				this.cueImage = null;
				this.titleLogo = null;
				this.playMusic();
				(currentScreen = StateFactory.createQuestState()).initialize();
				((ResourceIds)currentScreen).enter(1);
				ResourceIds.cursor = 0;
				ResourceIds.step = 6;
				transitionState = 0;
				return;
			case 2:
				// From 0, the fourth tick here makes transitionTicks 4, which is above 3, so the
				// following tick runs state 1.
				++this.transitionTicks;
				DialogState.instance.reset();
				if(this.transitionTicks > 3)
				{
					transitionState = 1;
					break;
				}
				break;
			default:
				return;
			}
			return;
		} else {
			// With no transition under way, only steps 3 and 4 advance on their own.
			switch (((AiData) this.stateData).menuStep) {
			case 2:
				return;
			case 3:
				// setState(3) sets tickCount to 0, so the first decrement gives -1 and step 3
				// moves to step 4 on its first tick.
				--((AiData) this.stateData).scrollY;
				--((AiData) this.stateData).tickCount;
				if (((AiData) this.stateData).tickCount < 0) {
					this.setState(4);
					return;
				}
				break;
			case 4:
				// Counts ticks on the start screen; falls into the empty cases below, which do
				// nothing.
				++((AiData) this.stateData).tickCount;
			case 0:
			case 1:
			case 5:
			case 6:
			}

		}
	}

	/**
	 * Tick counter for transitionState 2.
	 */
	private int transitionTicks;

	/**
	 * Title images, loaded by setState(3) or setState(5) and released when the quest state starts.
	 * paint calls getWidth on them in steps 3 to 6, so they must be loaded before those steps are
	 * drawn.
	 */
	private Image blackBackground;
	private Image cueImage;

	private Image titleLogo;
	/**
	 * Frame counter for the blinking start cue.
	 */
	private int blinkFrame = 0;

	/**
	 * Wrapped lines of the current help text, filled by StringTable.splitLines in layoutMenu; room
	 * for 50 lines.
	 */
	private String[] textLines = new String[50];
	/**
	 * Index of the first help line on the current page; moves in steps of 5.
	 */
	private int firstLine = 0;
	
	/**
	 * Number of lines splitLines returned for the current help text.
	 */
	private int lineCount = 0;
	
	/**
	 * Draws the current step: the world in step 2, the title with a blinking cue in steps 3 and 4,
	 * and in steps 5 and 6 a framed panel holding either the main list or the chosen entry's
	 * screen. It reads AiData and the fields above, and blinkFrame is the only field it changes.
	 */
	final void paint() {
		AiData menu = (AiData)this.stateData;

		// Entry titles indexed by entry id, taken from string ids 16 to 22.
		String[] titles = new String[] {
				StringTable.INSTANCE.getString(16), StringTable.INSTANCE.getString(17),
				StringTable.INSTANCE.getString(18), StringTable.INSTANCE.getString(19), StringTable.INSTANCE.getString(20),
				StringTable.INSTANCE.getString(21), StringTable.INSTANCE.getString(22) };
		switch (menu.menuStep) {
		case 2:
			GameCanvas.world.render(DialogState.context);
			return;

		case 3:
		case 4:
			
			blinkFrame++;
	
			ImageUtil.drawImage(Game.instance.screenGraphics,blackBackground,0,0,0);
			ImageUtil.drawImage(Game.instance.screenGraphics,titleLogo,DialogState.centerX - titleLogo.getWidth()/2 , 30 ,0);

			// Bit 2 of the counter flips every four frames. The cue shows on frames 4-7 and 12-15
			// and is hidden on 0-3 and 8-11.
			if ((blinkFrame >> 2 & 1) == 1)
				ImageUtil.drawImage(Game.instance.screenGraphics,cueImage,DialogState.centerX - cueImage.getWidth()/2 , DialogState.screenHeight - 45,0);
			break;
			
		case 5:
		case 6:
			
		
			
			ImageUtil.drawImage(Game.instance.screenGraphics,blackBackground,0,0,0);
			
			ImageUtil.drawImage(Game.instance.screenGraphics,titleLogo,DialogState.centerX - titleLogo.getWidth()/2 , 30 ,0);
			ImageUtil.setColor(Game.instance.screenGraphics,0xFFFFFF);
			// The white rectangle is one pixel larger on each side than the black one drawn over
			// it, leaving a one-pixel white frame from (34,59) to (206,261).
			ImageUtil.fillRect(Game.instance.screenGraphics,  34, 59,172,202);
			ImageUtil.setColor(Game.instance.screenGraphics, 0);
			ImageUtil.fillRect(Game.instance.screenGraphics,   35,60,170,200);
			int index;
			
			if (menu.menuStep == 5) {
				for (index = 0; index < menu.menuCount; ++index) {
					
					TextPager.shared.setColor(0, 0, 0);
					
					// Each title is drawn twice: first in black, shifted one pixel right and down
					// as a shadow, then in its own colour on top.
					TextPager.shared.drawText(Game.instance.graphics, titles[index], titles[index].length(),1,menu.menuY + menu.lineSpacing + index * menu.lineSpacing + 1 -4 ,Game.instance.contentWidth,16|2,0,1);
					// The selected row is yellow, or red when it is entry 2. Entry 2 is green when
					// not selected, and every other row is white.
					if (menu.mainCursor == index) {
                        if(menu.mainCursor == 2)
                        {
                        	TextPager.shared.setColor(255, 0, 0);
                        }
                        else
                            TextPager.shared.setColor(255, 255, 0);
					} else if (index == 2) {
						TextPager.shared.setColor(51, 255, 0);
					} else {
						TextPager.shared.setColor(255, 255, 255);
					}
					
					TextPager.shared.drawText(Game.instance.graphics, titles[menu.menuItems[index]],
							titles[menu.menuItems[index]].length(), 0, menu.menuY + menu.lineSpacing + index
									* menu.lineSpacing - 4 , Game.instance.contentWidth, 16|2, 0,1);
				}
			}

			if (menu.menuStep == 6) {
				
				ImageUtil.drawCaption( StringTable.INSTANCE.getString(8) , null);
				
				switch (menu.menuItems[menu.mainCursor]) {
				case 0:
				case 1:
				
					TextPager.shared.setColor( 255,255, 0);
					TextPager.shared.drawText(Game.instance.graphics, titles[menu.menuItems[menu.mainCursor]],
							titles[menu.menuItems[menu.mainCursor]].length(), 0, menu.menuY + 8, Game.instance.width, 16|2, 0,1);
					String text = "";

					TextPager.shared.setColor(255, 255, 255);
					// Both slot lists show one row per slot at rowTop + index*rowSpacing. A row
					// shows the saved date as year/month/day when saveFlag is positive, otherwise
					// a fixed empty-slot label.
					if (menu.menuItems[menu.mainCursor] == 0) {
						for (index = 0; index < menu.itemCount; ++index) {
							if (GameEngine.saveSlots[index].saveFlag > 0) {
								text = Formatter.format("%d/%d/%d",
												new Integer(saveSlots[index].year),
												new Integer(saveSlots[index].month),
												new Integer(saveSlots[index].day), null,
												null);
							} else {
								text = "无存档";
							}

							TextPager.shared.drawText(Game.instance.graphics, text,
									text.length(), 0, menu.rowTop + index
											* menu.rowSpacing, Game.instance.width, 16|2, 0,1);
						}
					} else if (menu.menuItems[menu.mainCursor] == 1) {
						for (index = 0; index < menu.itemCount; ++index) {
							if (saveSlots[index].saveFlag > 0) {
								text = Formatter.format("%d/%d/%d",
										new Integer(GameEngine.saveSlots[index].year),
										new Integer(GameEngine.saveSlots[index].month),
										new Integer(GameEngine.saveSlots[index].day),
										null, null);
							} else {
								text = "无存档";
							}
							TextPager.shared.drawText(Game.instance.graphics, text,
									text.length(), 0, menu.rowTop + index
											* menu.rowSpacing, Game.instance.width, 16|2, 0,1);
						}
					}

					Game.instance.setColor( 150, 150, 150);
					Game.instance.drawRect(Game.instance.graphics, menu.boxX - 1,
							menu.boxY - 1,
							menu.boxWidth - 1 , menu.boxHeight - 1);
					Game.instance.fillBox(menu.boxX,
							menu.boxY, menu.boxWidth ,
							menu.boxHeight , 0,4 );
					TextPager.shared.setColor(180, 0, 0);
					if (menu.menuItems[menu.mainCursor] == 0) {
						// New game shows string 16 formatted with the selected slot index; load
						// shows the selected slot's level.
						text = Formatter.format( StringTable.INSTANCE.getString(16),
								new Integer(menu.subCursors[0]), null, null, null,
								null);
						TextPager.shared.drawText(Game.instance.graphics, text,
								text.length(), 0, menu.boxY + menu.boxHeight / 2 ,
								Game.instance.contentWidth, 16|2, 0,1);
					} else if (menu.menuItems[menu.mainCursor] == 1) {
						text = Formatter.format("等级%d %s",
								new Integer(GameEngine.saveSlots[menu.subCursors[0]].level), "",
								null, null, null);
						TextPager.shared.drawText(Game.instance.graphics, text,
								text.length(), 0, menu.boxY + menu.boxHeight / 2 ,
								Game.instance.contentWidth, 16|2|32|4, 0,1);
					}

					TextPager.shared.setColor(255, 255, 255);
					break;
					
				case 2:
					GameCanvas.world.renderPanel(DialogState.context);
					break;
					
				// Settings: row 0 is the volume bar and row 1 the music bar; the yellow label
				// follows subCursors[0].
				case 3:
					

					TextPager.shared.setColor( 255,255, 0);
					TextPager.shared.drawText(Game.instance.graphics, titles[menu.menuItems[menu.mainCursor]],
							titles[menu.menuItems[menu.mainCursor]].length(), 0, menu.menuY + 8, Game.instance.width, 16|2, 0,1);
					Game.instance.setColor(   150, 150, 150);
					Game.instance.drawRect(Game.instance.graphics, menu.boxX - 1,
							menu.boxY - 1,
							menu.boxWidth + 1 , menu.boxHeight + 1);
					Game.instance.fillBox(menu.boxX,
							menu.boxY, menu.boxWidth ,
							menu.boxHeight , 0,4 );
							
					if (menu.subCursors[0] == 0) {
						TextPager.shared.setColor(  255,255, 0);
					} else {
						TextPager.shared.setColor(255, 255, 255);
					}

					text = StringTable.INSTANCE.getString(23);
					
					TextPager.shared.drawText(Game.instance.graphics, text, text.length(),menu.boxX,menu.listY - 35, menu.boxWidth, 0, 0,1 );
					
					Game.instance.fillBox(menu.boxX + 20 - 1 ,  menu.listY + 20 - 1 - 35, menu.boxWidth - 40 + 2, 6 , Game.instance.rgb(180,180,180) ,0  );

					
					// The bar shrinks as volume rises. With boxWidth 168 the track is 128 wide, so
					// volume 50 gives 128*150/200 = 96 and volume 200 gives 0.
					Game.instance.fillBox( menu.boxX + 20,
							menu.listY + 20 - 35,
							(menu.boxWidth - 40) * (200 - volume) / 200,
							4 , Game.instance.rgb(180,0,0) , 0 );
					text = StringTable.INSTANCE.getString(24);
					if (menu.subCursors[0] == 0) {
						TextPager.shared.setColor(255, 255, 255);
					} else {
						TextPager.shared.setColor(  255,255, 0);
					}

					TextPager.shared.drawText(Game.instance.graphics, text, text.length(),menu.boxX,menu.listY + menu.lineSpacing - 50, menu.boxWidth, 0, 0,1 );
					
					
					Game.instance.fillBox( menu.boxX + 20 - 1 ,  menu.listY + 20 - 1 + menu.lineSpacing - 50, menu.boxWidth - 40 + 2, 6 , Game.instance.rgb(180,180,180) ,0  );
					// Music has no levels: musicEnabled 1 fills the whole track and 0 leaves it
					// empty.
					Game.instance.fillBox( menu.boxX + 20,
							menu.listY + 20 + menu.lineSpacing - 50,
							(menu.boxWidth - 40) * GameCanvas.instance.musicEnabled,
							4 , Game.instance.rgb(180,0,0) , 0 );
					// The cursor box moves 46 pixels per row, from listY-39 on the volume row to
					// listY+7 on the music row.
					Game.instance.drawCursor(		menu.boxX + 55, menu.listY
							+ menu.subCursors[0] * 46 - 39, 55,
							18 );
					
					break;
				// Help screen, drawn by level: option names, then entry titles from DialogState,
				// then a page of wrapped text.
				case 4:
					TextPager.shared.setColor( 255,255, 0);
					TextPager.shared.drawText(Game.instance.graphics, titles[menu.menuItems[menu.mainCursor]],
							titles[menu.menuItems[menu.mainCursor]].length(), 0, menu.menuY + 8, Game.instance.width, 16|2, 0,1);
							
					Game.instance.setColor(  150, 150, 150);
					Game.instance.drawRect(Game.instance.graphics, menu.boxX - 1,
							menu.boxY - 1,
							menu.boxWidth + 1 , menu.boxHeight + 1);
					
					Game.instance.fillBox(menu.boxX,
							menu.boxY, menu.boxWidth ,
							menu.boxHeight , 0,4 );
					TextPager.shared.setColor(255, 255, 255);
					
					switch (menu.menuCursorPoint) {
					case 0:
						String[] options = new String[] {
								StringTable.INSTANCE.getString(25),
								StringTable.INSTANCE.getString(26) } ;

						for (int row = 0; row < menu.itemCount; ++row) {
							String option = options[row];
							if (row == menu.subCursors[0]) {
								TextPager.shared.setColor(255, 255, 0);
							} else {
								TextPager.shared.setColor(255, 255, 255);
							}
							TextPager.shared.drawText(Game.instance.graphics, option,
									option.length(), menu.boxX + 4, menu.listY + row
											* menu.lineSpacing, menu.boxWidth - 8,
									menu.boxHeight - 8, 0,1);
						}
						break;
					case 1:
						for (int row = 0; row < menu.itemCount; ++row) {
							// Entry titles are the DialogState texts at itemOffset+row, where
							// layoutMenu sets the offset from the level-0 choice.
							String label = DialogState.getText(menu.itemOffset
									+ row);
							if (row == menu.subCursors[1]) {
								TextPager.shared.setColor(255, 255, 0);
							} else {
								TextPager.shared.setColor(255, 255, 255);
							}

							TextPager.shared.drawText(Game.instance.graphics, label,
									label.length(), menu.boxX + 4, menu.listY + row
											* menu.lineSpacing, menu.boxWidth - 8,
									menu.boxHeight - 8, 0,1);
						}
						break;
					case 2:
						// For option 4 with entry 3, a drawn figure takes the place of the text.
						if (menu.subCursors[0] == 4 && menu.subCursors[1] == 3) {
							Game.instance.fillBox(menu.boxX, menu.boxY , menu.boxWidth -2 ,menu.boxHeight-2 , Game.instance.rgb(51,153,51),0 );
							Game.instance.setColor(  240,240, 240);
							Game.instance.drawRect(Game.instance.graphics, menu.boxX ,menu.boxY + 2,54 ,16 );
							Game.instance.drawRect(Game.instance.graphics,menu.boxX ,menu.boxY + 2 ,menu.boxWidth - 4,2 );
							Game.instance.drawRect(Game.instance.graphics,menu.boxX ,menu.boxY + 2+2,menu.boxWidth -4,2 );
							Game.instance.drawRect(Game.instance.graphics,menu.boxX ,menu.boxY + 2+4,menu.boxWidth -4,2 );
							Game.instance.drawRect(Game.instance.graphics,menu.boxX ,menu.boxY + 2+6,menu.boxWidth -4,4 );
							Game.instance.drawRect(Game.instance.graphics,menu.boxX ,menu.boxY + 2+10,menu.boxWidth -4,2 );
							Game.instance.drawRect(Game.instance.graphics,menu.boxX ,menu.boxY + 2+12,menu.boxWidth -4,4 );
						} else {
							// Draws up to five lines from firstLine, one font line apart, while
							// they stay inside the box.
							int lineY = menu.boxY + 4;
							int bottom = lineY + (menu.boxHeight - 8);
							for(int helpIndex = firstLine; helpIndex < firstLine + 5 && helpIndex < lineCount; helpIndex++)
							{
								ImageUtil.setColor(Game.instance.graphics, TextPager.shared.textColor);

								ImageUtil.drawString(Game.instance.graphics, textLines[helpIndex], menu.boxX + 4, lineY );
								// stop once the next line would leave the box
								if ((lineY += TextPager.shared.font.lineHeight) >= bottom) {
									break;
								}
							}
						}

						if (menu.subCursors[0] == 4 && menu.subCursors[1] == 0) {
							Game.instance.fillBox(menu.boxX, menu.boxY , menu.boxWidth -2 ,menu.boxHeight-2 , Game.instance.rgb(51,153,51),0 );
						}
						break;
					}
					TextPager.shared.setColor(255, 255, 255);
					if(menu.menuCursorPoint == 2)
					{
						// itemOffset counts pages from 0 and itemCount holds the page total, so
						// with 12 lines the first page reads <1/3>.
						String pageText = Formatter.format("<%d/%d>", new Integer(
								menu.itemOffset + 1), new Integer(menu.itemCount), null, null, null);
						TextPager.shared.drawText(Game.instance.graphics, pageText, pageText.length(), 0, menu.boxY + menu.boxHeight - 15 ,
								Game.instance.contentWidth, 16|2, 0,1);
					}
					break;
				case 5:
					Game.instance.setColor( 150, 150, 150);
					Game.instance.drawRect(Game.instance.graphics, menu.boxX - 1,
							menu.boxY - 1,
							menu.boxWidth + 1 , menu.boxHeight + 1);
					Game.instance.fillBox(menu.boxX, menu.boxY, menu.boxWidth,
							menu.boxHeight, 0, 4);
					TextPager.shared.setColor(255, 255, 255);
					String[] credits = {
							"游戏名称:",
							"十二妖坛2-武姬篇",
							"版权提供:",
							"示例互动",
							"娱乐(某市)",
							"工作室",
							"国内授权:",
							"示例授权代理",
							"事务所",
							"客服电话:",
							"400-000-0000",
							"邮箱:",
							"support@publisher.example",
							"中国大陆地区由",
							"示例发行商",
							"(SAMPLE PUB)",
							"发行", "", "", "", "" };
					TextPager.shared.setColor(255, 255, 0);
					TextPager.shared.drawText(Game.instance.graphics, titles[menu.menuItems[menu.mainCursor]],
							titles[menu.menuItems[menu.mainCursor]].length(), 0, menu.menuY + 8, Game.instance.width, 16|2, 0,1);
					TextPager.shared.setColor(255, 255, 255);
					// Page p shows credits[4p..4p+3]. Each row is shifted up by 4p line spacings,
					// so every page starts at listY-10. With p at most 4, the highest index read
					// is 19 of the 21 entries.
					int start = 0 + (creditPage << 2);
					for (index = start; index < 4 + (creditPage << 2); ++index) {
						TextPager.shared.setColor(255, 255, 255);
						TextPager.shared.drawText(Game.instance.graphics, credits[index], credits[index].length(), menu.boxX + 4,  menu.listY + index * menu.lineSpacing - (creditPage <<2) * menu.lineSpacing - 10,menu.boxWidth -8 , menu.boxHeight - 8, 0,1);
					}
					// After the loop index is 4p+4, so the label reads <p+1/5> and sits one row
					// below the last credit line.
					String pageLabel = "<" +  (index / 4) + "/5>";
					TextPager.shared.drawText(Game.instance.graphics, pageLabel, pageLabel.length(), menu.boxX + 4,  menu.listY + index * menu.lineSpacing - (creditPage <<2) * menu.lineSpacing - 10,menu.boxWidth -8 , menu.boxHeight - 8, 0,1);
							
					
					PopupController.instance.draw(menu.popup);					
					break;
				case 6:
					GameCanvas.world.renderOverlay(DialogState.context);
					break;
				}

				// Every chosen screen except entries 2 and 6, which the world draws, gets a fixed
				// corner label; key -7 is the back key on these screens.
				if (menu.menuStep == 6 && menu.menuItems[menu.mainCursor] != 2 && menu.menuItems[menu.mainCursor] != 6) {
					
					
					ImageUtil.setRgb(Game.instance.graphics ,255,255,255);
					ImageUtil.drawAnchoredString(Game.instance.graphics, "返回", DialogState.screenWidth, DialogState.screenHeight,
							40);

				}

			}

			return;
		}
	}

	/**
	 * Applies one key code to the current step, whether it came from a key or a tap. The codes are
	 * -1/50 up, -2/56 down, -3/52 left, -4/54 right, -5/53 confirm and -7 back. The values 50 to
	 * 56 are the character codes of digit keys '2' to '8'.
	 */
	private void handleKeyPress(int key) {
		switch (((AiData) this.stateData).menuStep) {
		case 2:
			GameCanvas.world.keyPressed(key);
			break;
		case 3:
			// Any key ends step 3.
			Game.instance.setColor( 0,0, 0);
			this.setState(4);
			break;

		case 4:
			// Only confirm leaves the start screen; the cursor is then placed by the same rule as
			// in initialize.
			if (key == -5) {
				this.setState(5);
				if (saveSlots[0].saveFlag > 0
						|| saveSlots[1].saveFlag > 0) {
					((AiData) this.stateData).mainCursor = 1;
				} else {
					((AiData) this.stateData).mainCursor = 0;
				}
			}
			break;
		// 处理主界面
		case 5:
			switch (key) {
			default:
				break;
			case -2:
			case 56:
				((AiData) this.stateData).mainCursor = (((AiData) this.stateData).mainCursor + 1)
						% ((AiData) this.stateData).menuCount;
				break;
			case -1:
			case 50:
				((AiData) this.stateData).mainCursor = (((AiData) this.stateData).mainCursor + (((AiData) this.stateData).menuCount - 1))
						% ((AiData) this.stateData).menuCount;
				break;
			case -5:
			case 53:
				this.setState(6);
				break;
			}
			break;
		case 6:
			switch (((AiData) this.stateData).menuItems[((AiData) this.stateData).mainCursor]) {
			case 0:
			case 1:
				if (((AiData) this.stateData).menuItems[((AiData) this.stateData).mainCursor] == 0) {
					switch (key) {
					default:
						break;
					case -7:
						this.setState(5);
						break;
					case -5:
					// Starts a new game in the selected slot without checking saveFlag. Setting
					// transitionState to 2 makes update switch to the quest state a few ticks
					// later.
					case 53: {

						DialogState.instance.reset();
						GameState.current.loadingSave = false;
						GameState.current.slotIndex = ((AiData) this.stateData).subCursors[0];
						GameEngine.transitionState = 2;

					}
					break;
					// Up and down share one branch and both step forward; with two rows the result
					// is the same either way.
					case -2:
					case 56:

					case -1:
					case 50:
						((AiData) this.stateData).subCursors[0] = (((AiData) this.stateData).subCursors[0] + 1)
								% ((AiData) this.stateData).itemCount;
						break;
					}
				} else {
					switch (key) {
					default:
						break;
					case -7:
						this.setState(5);
						break;
					case -5:
					case 53: {
						// Loading happens only for a saved slot; that slot's stage and scene are
						// copied into GameState before the transition starts.
						if (saveSlots[((AiData) this.stateData).subCursors[0]].saveFlag > 0) {
							GameState.current.loadingSave = true;
							GameState.current.slotIndex = ((AiData) this.stateData).subCursors[0];
							GameState.current.stage = GameEngine.saveSlots[GameState.current.slotIndex].stage;
							GameState.current.scene = saveSlots[GameState.current.slotIndex].scene;
		
							GameEngine.transitionState = 2;
						}
					}
					break;
					case -2:
					case 56:

					case -1:
					case 50:
						((AiData) this.stateData).subCursors[0] = (((AiData) this.stateData).subCursors[0] + 1)
								% ((AiData) this.stateData).itemCount;
						break;
					}
				}
				break;
			case 2:
				GameCanvas.world.panelKeyPressed(key);
				break;
			case 3:
				switch (key) {
				default:
					break;
				case -7:
					// Leaving settings saves them first.
					GameState.current.saveSettings();
					this.setState(5);
					break;
				case -5:
				case 53:
				
					break;
				case -4:
				case 54:
					// Right lowers volume by 50 and wraps from below 0 to 200. Left raises it by
					// 50 and wraps from above 200 to 0, so volume stays one of 0, 50, 100, 150 or
					// 200. On the music row both keys toggle musicEnabled and start or stop the
					// music.
					if (((AiData) this.stateData).subCursors[0] == 0) {
						GameEngine.volume -= 50;
						if (GameEngine.volume < 0) {
							GameEngine.volume = 200;
						}
					} else if (((AiData) this.stateData).subCursors[0] == 1) {
						
						if(GameCanvas.instance.musicEnabled == 1)
						{
							GameCanvas.instance.musicEnabled = 0;
							GameCanvas.instance.stopMusic();
						}
						else
						{
							GameCanvas.instance.musicEnabled = 1;
							GameCanvas.instance.playMusic();
						}
						
					}
					break;
				case -3:
				case 52:
					if (((AiData) this.stateData).subCursors[0] == 0) {
						GameEngine.volume += 50;
						if (GameEngine.volume > 200) {
							GameEngine.volume = 0;
						}
					} else if (((AiData) this.stateData).subCursors[0] == 1)
						
					{
						if(GameCanvas.instance.musicEnabled == 1)
						{
							GameCanvas.instance.musicEnabled = 0;
							GameCanvas.instance.stopMusic();
						}
						else
						{
							GameCanvas.instance.musicEnabled = 1;
							GameCanvas.instance.playMusic();
						}
					}
					break;
				case -2:
				case 56:
					((AiData) this.stateData).subCursors[0] = (((AiData) this.stateData).subCursors[0] + 1)
							% (((AiData) this.stateData).itemCount + 1);
					break;
				case -1:
				case 50:
					((AiData) this.stateData).subCursors[0] = (((AiData) this.stateData).subCursors[0] + ((AiData) this.stateData).itemCount)
							% (((AiData) this.stateData).itemCount + 1);
					break;
				}
				break;
			case 4:
				AiData menu = (AiData) this.stateData;
				switch (menu.menuCursorPoint) {
				default: {
					return;
				}
				case 0: {
					reselect2EquipLabel:
						switch (key) {
						case -2:
						case 56:
							menu.subCursors[0] = (menu.subCursors[0] + 1) % menu.itemCount;
							break reselect2EquipLabel;
						case -1:
						case 50:
							menu.subCursors[0] = (menu.subCursors[0] + menu.itemCount - 1) % menu.itemCount;
							break reselect2EquipLabel;
						case -5:
						case 53:
							// The level is raised before layoutMenu runs, so it builds level 1
							// from the option in subCursors[0]. subCursors[1] is then reset to the
							// first entry.
							++menu.menuCursorPoint;
							this.layoutMenu();
							menu.subCursors[1] = 0;
							break reselect2EquipLabel;
						case -7:
							this.setState(5);
						}
					break;
				}
				case 1: {
					switch (key) {
					case -2:
					case 56:
						menu.subCursors[1] = (menu.subCursors[1] + 1) % menu.itemCount;
						break;
					case -1:
					case 50:
						menu.subCursors[1] = (menu.subCursors[1] + menu.itemCount - 1) % menu.itemCount;
						break;
					case -5:
					case 53:
						// layoutMenu at level 2 adds subCursors[1] to the itemOffset left by level
						// 1 to pick the text. For example, option 1 (offset 1) with entry 1 gives
						// text 3+1+1 = 5.
						++menu.menuCursorPoint;
						this.layoutMenu();
						break;
					case -7:
						// Going back re-runs the level-1 layout, which restores itemOffset and
						// itemCount for the list.
						--menu.menuCursorPoint;
						this.layoutMenu();
					}
					break;

				}
				case 2: {
					int target;
					switch (key) {
					case -4:
					case 54:
						// A next page exists only when a line is left at firstLine+5; with 12
						// lines firstLine goes 0, 5, 10 and then stops.
						if ((target = this.firstLine + 5) < this.lineCount) {
							this.firstLine = target;
							++menu.itemOffset;
						}
						break;
					case -3:
					case 52:
						if ((target = this.firstLine - 5) >= 0) {
							this.firstLine = target;
							--menu.itemOffset;
						}
						break;
					case -5:
					case 53:
						break;
					case -7:
						// The page is reset before leaving, so the next text opens on its first
						// line.
						menu.itemOffset = 0;
						this.firstLine = 0;
						--menu.menuCursorPoint;
						this.layoutMenu();
					}
				}
				}
				break;
			case 5:
				switch (key) {
				case -7:
					// Back returns to the main list, and credits reopen on page 0.
					creditPage = 0;
					setState(5);
					break;
				case -3:
					// Pages wrap within 0..4 in both directions.
					if (creditPage == 0) {
						creditPage = 4;
					} else {
						creditPage--;
					}
					break;

				case -4:
					if (creditPage == 4) {
						creditPage = 0;
					} else {
						creditPage++;
					}

					break;

				}
				break;
			case 6:
				GameCanvas.world.overlayKeyPressed(key);
				break;
			}
		}
	}

	/**
	 * Stores the new menuStep and sets the values that step needs; update, paint and
	 * handleKeyPress all branch on menuStep afterwards.
	 */
	final void setState(int step) {
		AiData menu;
		(menu = (AiData)this.stateData).menuStep = step;
		switch (menu.menuStep) {
		case 2:
			if (!menuEntered) {
				menuEntered = true;
			}
			break;
		case 3:

			menu.mainCursor = 0;
			menu.scrollY = Game.instance.height / 2 + 2;
			menu.tickCount = 0;
			GameCanvas.instance.playMusic();
			
			
			// These images are what paint draws in steps 3 to 6.
			blackBackground = ImageUtil.loadImage("/title_black.png");
			titleLogo = ImageUtil.loadImage("/title_name.png");
			cueImage = ImageUtil.loadImage("/title_cue.png");

			
			break;
		case 4:
			break;
		case 5:
			// Reloads the title images when they are missing, because paint in steps 5 and 6 calls
			// getWidth on titleLogo.
			if(blackBackground == null)
			{
				blackBackground = ImageUtil.loadImage("/title_black.png");
				titleLogo = ImageUtil.loadImage("/title_name.png");
				cueImage = ImageUtil.loadImage("/title_cue.png");
			}
			
			menu.scrollY = Game.instance.height / 2 + 2;
			menu.tickCount = -1;
			// A fixed 180x156 panel, centred on screen. lineSpacing splits its height into
			// menuCount+1 parts: on a 240x320 screen with seven entries, menuX is 30, menuY 82 and
			// lineSpacing 156/8 = 19.
			menu.menuWidth = 180;
			menu.menuHeight = 156;
			menu.menuX = (Game.instance.width - menu.menuWidth) / 2;
			menu.menuY = (Game.instance.height - menu.menuHeight) / 2;
			menu.lineSpacing = (menu.menuHeight - 0 * menu.menuCount) / (menu.menuCount + 1);
				
			break;
		case 6:
			// An entry always opens at level 0 with its first row selected; layoutMenu then fills
			// in the geometry.
			menu.menuCursorPoint = 0;
			menu.subCursors[menu.menuCursorPoint] = 0;
			this.layoutMenu();
		}
	}

	/**
	 * Derives box position, row spacing and row count for the chosen entry from menuX, menuY,
	 * menuWidth and menuHeight, so setState(5) must have set those first. For the help entry it
	 * works per level and also loads and wraps the help text.
	 */
	private void layoutMenu() {
		AiData ai = (AiData) this.stateData;
		switch (ai.menuItems[ai.mainCursor]) {
		case 0:
		case 1:
			// One row plus any extra slots, but exactly two once slot 1 holds a save.
			ai.itemCount = 1;
			ai.itemCount += GameState.current.extraSlots;
			if (saveSlots[1].saveFlag > 0) {
				ai.itemCount = 2;
			}
			ai.boxWidth = ai.menuWidth - 12;
			ai.boxX = ai.menuX + 6;
			// With menuHeight 156: boxHeight is 22*3 = 66, boxY is menuY+82, lineSpacing 16, and
			// rowSpacing (82-8)/3 = 24.
			ai.boxHeight = ai.menuHeight / 7 * 3;
			ai.boxY = ai.menuY + ai.menuHeight - ai.boxHeight - 8;
			ai.lineSpacing = ai.boxHeight / 4;
			ai.listY = ai.boxY + ai.lineSpacing;
			ai.rowSpacing = (ai.boxY - ai.menuY - 8) / 3;
			ai.rowTop = ai.menuY + 8 + ai.rowSpacing;
			return;
		case 2:
			GameCanvas.world.resetPanel();
			return;
		case 3:
			ai.itemCount = 1;
			ai.boxWidth = ai.menuWidth - 12;
			ai.boxX = ai.menuX + 6;
			// With menuHeight 156: boxHeight is 110 and boxY is menuY+38. lineSpacing starts at
			// (110-12)/2 = 49, so listY is boxY+55, then lineSpacing becomes 61.
			ai.boxHeight = ai.menuHeight / 7 * 5;
			ai.boxY = ai.menuY + ai.menuHeight - ai.boxHeight - 8;
			ai.lineSpacing = (ai.boxHeight - 12 * ai.itemCount) / (ai.itemCount + 1);
			ai.listY = ai.boxY + ai.lineSpacing + 6;
			ai.lineSpacing += 12;
			ai.rowSpacing = (ai.boxY - ai.menuY - 8) / ai.itemCount;
			ai.rowTop = ai.menuY + 8 + ai.rowSpacing;
			break;
		case 4:
			System.out.println("menuData.m_MenuCursorPoint ================" + ai.menuCursorPoint);
			switch (ai.menuCursorPoint) {
			default:
				return;
			case 0:
				ai.boxWidth = ai.menuWidth - 12;
				ai.boxX = ai.menuX + 6;
				ai.boxHeight = ai.menuHeight / 7 * 5;
				ai.boxY = ai.menuY + ai.menuHeight - ai.boxHeight - 8;
				ai.lineSpacing = ai.boxHeight / 3;
				ai.listY = ai.boxY + ai.lineSpacing;
				ai.rowSpacing = (ai.boxY - ai.menuY - 8) / 3;
				ai.rowTop = ai.menuY + 8 + ai.rowSpacing;

				// Level 0 shows two option rows and sets itemOffset to 1.
				ai.itemOffset = 1;
				ai.itemCount = 2;
				ai.menuCursorPoint = 0;
				return;
			case 1:
				// Option 0 lists one entry starting at DialogState text 0; options 1 to 4 list two
				// entries starting at text 1. lineSpacing splits the box into itemCount+1 parts.
				if (ai.subCursors[0] == 0) {
					ai.itemOffset = 0;
					ai.itemCount = 1;
					ai.lineSpacing = (ai.boxHeight - 0 * ai.itemCount) / (ai.itemCount + 1);
					ai.listY = ai.boxY + ai.lineSpacing;
				} else if (ai.subCursors[0] == 1) {
					ai.itemOffset = 1;
					ai.itemCount = 2;
					ai.lineSpacing = (ai.boxHeight - 0 * ai.itemCount) / (ai.itemCount + 1);
					ai.listY = ai.boxY + ai.lineSpacing;
				} else if (ai.subCursors[0] == 2) {
					ai.itemOffset = 1;
					ai.itemCount = 2;
					ai.lineSpacing = (ai.boxHeight - 0 * ai.itemCount) / (ai.itemCount + 1);
					ai.listY = ai.boxY + ai.lineSpacing;
				} else if (ai.subCursors[0] == 3) {
					ai.itemOffset = 1;
					ai.itemCount = 2;
					ai.lineSpacing = (ai.boxHeight - 0 * ai.itemCount) / (ai.itemCount + 1);
					ai.listY = ai.boxY + ai.lineSpacing;
				} else if (ai.subCursors[0] == 4) {
					ai.itemOffset = 1;
					ai.itemCount = 2;
					ai.lineSpacing = (ai.boxHeight - 0 * ai.itemCount) / (ai.itemCount + 1);
					ai.listY = ai.boxY + ai.lineSpacing;
				} else {
					return;
				}

				return;
			case 2:
				// The text index is 3 plus the list offset plus the entry, so option 1 (offset 1)
				// with entry 1 gives index 5.
				ai.itemOffset = 3 + ai.itemOffset + ai.subCursors[1];
				ai.lineSpacing = 4;
				ai.listY = ai.boxY + ai.lineSpacing;

				String text = DialogState.getText(ai.itemOffset);
				// The text goes through stripTag once per marker sequence before wrapping, so the
				// markers are not counted when lines are split.
				text = DialogState.stripTag(text, "$-");
				text = DialogState.stripTag(text, "$+");
				text = DialogState.stripTag(text, "$1");
				text = DialogState.stripTag(text, "$3");
				text = DialogState.stripTag(text, "$)");
				text = DialogState.stripTag(text, "$:");
				text = DialogState.stripTag(text, "$(");
				text = DialogState.stripTag(text, "$@");
				text = DialogState.stripTag(text, "$*");
				text = DialogState.stripTag(text, "$ ");
				// Lines are wrapped into textLines at the box width minus 8 pixels of margin.
				lineCount = StringTable.splitLines(text, (ai.boxWidth - 8),textLines, firstLine);
				// The page count rounds up: 12 lines give 12/5 + 1 = 3 pages. itemOffset then
				// becomes the page index, starting at 0.
				ai.itemCount = lineCount / 5 + (lineCount % 5 > 0 ? 1 : 0);
				ai.itemOffset = 0;
			}
			return;

		case 5:
			// Credits get four rows per page; with menuHeight 156 the box is 110 high and
			// lineSpacing is 110/5 = 22.
			ai.boxWidth = ai.menuWidth - 12;
			ai.boxX = ai.menuX + 6;
			ai.boxHeight = ai.menuHeight / 7 * 5;
			ai.boxY = ai.menuY + ai.menuHeight - ai.boxHeight - 8;
			ai.itemOffset = 0;
			ai.itemCount = 4;
			ai.menuCursorPoint = 0;
			ai.subCursors[0] = 6;
			ai.lineSpacing = (ai.boxHeight - 0 * ai.itemCount) / (ai.itemCount + 1); 
			ai.listY = ai.boxY + ai.lineSpacing;
			ai.rowSpacing = (ai.boxY - ai.menuY - 8) / ai.itemCount;
			ai.rowTop = ai.menuY + 8 + ai.rowSpacing;
			break;
		case 6:
			GameCanvas.world.resetPanel();
			return;
		}
	}

}
