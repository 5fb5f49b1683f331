/*
 * Runs a three-tab menu panel. Tab 0 shows an animated character, two bars and numeric stats. Tab
 * 1 is a scrollable list that opens a paged description. Tab 2 is a four-row menu leading to sound
 * settings, a multi-step text browser and a yes/no confirmation whose yes leaves the screen. The
 * key and touch handlers only latch input onto the shared StageData. onProcess later turns a
 * latched key, or a tap mapped to a key code by screen region, into a handleKeyInput call that
 * moves selections and levels. The static StageData.frameCount holds the current tab and
 * StageData.lastX the nesting level (0 at the tab strip, 1 in a list, 2 in a detail page).
 * onRender reads these fields to choose what to draw, and initScreen must run first because it
 * creates the popup and the buffers the rest dereference.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Every method casts the inherited state object to StageData. Several StageData counters are
 * static, so they outlive this screen and are reset explicitly in initScreen and on both exit
 * paths of handleKeyInput.
 */
public final class ConfirmMenuScreen extends GameEngine {
	
	/**
	 * Position of the last touch-down, stored by onTouchDown and read once by the next onProcess
	 * that sees the paused flag set.
	 */
	private int touchX, touchY;

	/**
	 * Key code made from a tap by onProcess's region tests; 0 means no region was hit, and it is
	 * reset to 0 after every processed tap.
	 */
	private int pendingKey;
	
	/**
	 * Choice in the yes/no confirmation on tab 2: 0 is the left button and 1 the right. Key
	 * handling clamps it to 0..1, and tapping or leaving the dialog resets it.
	 */
	private int confirmSelection = 0;

	public ConfirmMenuScreen(Object param) {
		super(param);
	}

	/**
	 * Resets the shared statics and per-stage fields, loads the sprites and images the render code
	 * needs, then enters the pending screen or the default one. Always returns true.
	 */
	boolean initScreen() {

		StageData stage = (StageData) state;
		String title = "";
		String subtitle = "";
		String text = "";
		// Page start offsets filled by TextPager.getPageCount and read back as codes[rowCount]
		// when a page is drawn, so it caps how many pages are addressable.
		short[] codes = new short[24];
		NpcEntity popup = PopupController.createPopup();
		String label = "";
		// These two fields carry colors here; width is the fill for the panel body and the
		// selected-tab highlight in onRender.
		stage.height = Game.color(100, 100, 100);
		stage.width = Game.color(53, 97, 205); // fillColor
		StageData.score = 0;
		StageData.lives = 0;
		StageData.frameCount = 0;
		StageData.lastX = 0;
		// Both start at 4, the same value handleKeyInput restores when it resets or refreshes the
		// task list. lastX 0 puts the user on the tab strip.
		StageData.lastY = 4;
		StageData.scrollOffset = 4;
		// Zeroing every cellCoords entry resets each level's selected row (column 1) and scroll
		// window position (column 0).
		for (int i = 0; i < stage.cellCoords.length; i++) {
			for (int j = 0; j < stage.cellCoords[i].length; j++)
					stage.cellCoords[i][j] = 0;
		}
		stage.counts[0] = 0;
		stage.counts[1] = 0;
		stage.title = title;
		stage.subtitle = subtitle;
		stage.text = text;
		stage.codes = codes;
		stage.rowCount = 0;
		stage.colCount = 0;
		stage.popup = popup;
		stage.label = label;
		stage.active = false;
		stage.ready = false;

		// The sprite and images are loaded while renderer id 2 is selected, and id 8 is selected
		// afterwards, so this order must stay as it is.
		Game.renderer.select(Game.renderer.ids[2]);
		stage.data = SpriteLoader.load(27500);
		System.out.println("gh2Sprite.r.LoadSprite(27500);========================== 27500 =======================");
		// extras[2] is later used as an icon strip cut into 24-pixel cells by the clipping code in
		// onRender.
		stage.extras = SpriteLoader.loadExtras(stage.data);
		 
		// slots[0] supplies the tab strip art, slots[2] is passed as the font for numbers, and
		// slots[3] is the panel skin for drawPanel.
		for (int i = 0; i < 4; i++)
			stage.slots[i] = ImageLoader.loadImage(19500 + i);
		
		Game.renderer.select(Game.renderer.ids[8]);

		// The game state enters the screen it was told to return to if one is set; otherwise it
		// falls back to its default load.
		if (GameState.current.pendingScreen != null) {
			GameState.current.enter(GameState.current.pendingScreen);
		} else {
			GameState.current.loadDefault();
		}
		return true;
	}
	
	
	/**
	 * Only the first key pressed between two onProcess calls is kept, because the active flag
	 * blocks further presses until onProcess clears it.
	 */
	void onKeyDown(int keyCode) {
		StageData stage = (StageData) state;

		if (stage.active)
			return;
		stage.active = true;
		stage.index = keyCode;
	}


	/**
	 * Latest touch wins: the coordinates are overwritten on every call, while the paused flag just
	 * marks that a tap waits for onProcess.
	 */
	void onTouchDown(int x, int y) {
		int venX = x;
		int venY = y;
		StageData stage = (StageData) state;
		if (!(stage.paused))
			stage.paused = true;
		touchX = venX;
		touchY = venY;
	}

	/**
	 * Latches the code the same way onKeyDown does, using the ready flag; onProcess only clears
	 * this flag and does not act on it.
	 */
	void onKeyUp(int keyCode) {
		StageData stage = (StageData) state;

		if (stage.ready)
			return;
		stage.ready = true;
		stage.index = keyCode;
	}
	
	
	/**
	 * Called once per frame. It handles the latched key first, then any pending tap. A tap is
	 * mapped to a key code and sent through the same popup-then-menu path, so both input kinds
	 * share handleKeyInput's logic.
	 */
	void onProcess() {
		StageData stage = (StageData) state;
		System.out.println("Status_onProcess()");
		if (stage.active) {
			stage.active = false;
			// The popup sees the key first; if it consumes the key, the menu is not touched and
			// any pending tap waits for the next frame.
			if (PopupController.instance.handleKey(stage.popup,
					stage.index)) {
				return;
			}
			// handleKeyInput returns false only after switching away from this screen, so
			// processing stops here and the tap logic below is skipped.
			if (!(handleKeyInput(stage.index)))
				return;
		}
		if (stage.ready) {
			stage.ready = false;
		}

		// Tap handling. Taps on unselected rows change the selection directly. A tap on the
		// already selected row becomes OK (-5), so two taps act like select then confirm.
		if (stage.paused) {

			int x = touchX;
			int y = touchY;

			System.out
					.println("unitData.nMenuDepth========================="
							+ StageData.lastX);
			System.out
					.println("unitData.nMenuStep========================="
							+ StageData.frameCount);

			// translate the touched position into a key code
			if (StageData.lastX == 0) {
				// Each tab produces the key that reaches it in one step of handleKeyInput's
				// wrapping tab logic. For example, with tab 0 current, the third region gives -3,
				// and (0 + 2) % 3 = 2 selects tab 2; tapping the current tab gives OK.
				if (x > 35 && x < 63 && y > 66 && y < 87) {
					if (StageData.frameCount == 0)
						pendingKey = -5;

					else if (StageData.frameCount == 1)
						pendingKey = -3;

					else if (StageData.frameCount == 2)
						pendingKey = -4;
				} else if (x > 64 && x < 92 && y > 66 && y < 87) {
					if (StageData.frameCount == 0)
						pendingKey = -4;

					else if (StageData.frameCount == 1)
						pendingKey = -5;

					else if (StageData.frameCount == 2)
						pendingKey = -3;
				} else if (x > 93 && x < 122 && y > 66 && y < 87) {
					if (StageData.frameCount == 0)
						pendingKey = -3;

					else if (StageData.frameCount == 1)
						pendingKey = -4;

					else if (StageData.frameCount == 2)
						pendingKey = -5;
				}

			} else if (StageData.lastX == 1) {
				if (StageData.frameCount == 0) {

					// Three list rows 17 pixels apart, matching handleKeyInput's 0..2 row range
					// and the cursor spacing in onRender's tab 0 code.
					if (x > 48 && x < 104 && y > 156 && y < 171) {

						if (stage.cellCoords[1][1] != 0) {

							stage.cellCoords[1][1] = 0;

						} else {
							pendingKey = -5;
						}
					} else if (x > 48 && x < 104 && y > 173 && y < 188) {

						if (stage.cellCoords[1][1] != 1) {

							stage.cellCoords[1][1] = 1;

						} else {
							pendingKey = -5;
						}

					}

					if (x > 48 && x < 104 && y > 190 && y < 205) {

						if (stage.cellCoords[1][1] != 2) {

							stage.cellCoords[1][1] = 2;

						} else {
							pendingKey = -5;
						}

					}

				} else if (StageData.frameCount == 1) {

					switch (StageData.lastX) {
					case 1:
						// The second and third rows are accepted only if scrollOffset says the
						// list has that many entries. Setting cellCoords[1][0] equal to the row
						// also moves the scroll window so the first visible entry is index 0.
						if (x > 63 && x < 150 && y > 124 && y < 142) {

							if (stage.cellCoords[1][1] != 0) {

								stage.cellCoords[1][1] = 0;
								stage.cellCoords[1][0] = 0;

							} else {
								pendingKey = -5;
							}
						} else if (x > 63 && x < 150 && y > 142
								&& y < 162 && StageData.scrollOffset > 1) {

							if (stage.cellCoords[1][1] != 1) {

								stage.cellCoords[1][1] = 1;
								stage.cellCoords[1][0] = 1;

							} else {
								pendingKey = -5;
							}

						}

						else if (x > 63 && x < 150 && y > 162
								&& y < 182 && StageData.scrollOffset > 2) {

							if (stage.cellCoords[1][1] != 2) {

								stage.cellCoords[1][1] = 2;
								stage.cellCoords[1][0] = 2;

							} else {
								pendingKey = -5;
							}

						}

						break;
					case 2:

						if (x > 102 && x < 147
								&& y > 230 && y < 250) {
							pendingKey = -5;
						}
						break;
					}

				} else if (StageData.frameCount == 2) {

					// While the popup shows, taps go only to its own hit test, whose result is
					// used as the key code.
					if (stage.popup.visible) {

						pendingKey = PopupController.instance
								.hitTest(stage.popup, x, y);

					} else if (x > 82 && x < 155
							&& y > 120 && y < 138) {

						// Four menu rows 20 pixels apart, matching drawConfirmDialog's default
						// layout and the modulo-4 row wrap in handleKeyInput.
						if (stage.cellCoords[1][1] != 0) {

							stage.cellCoords[1][1] = 0;

						} else {
							pendingKey = -5;
						}

					} else if (x > 82 && x < 155
							&& y > 140 && y < 158) {

						if (stage.cellCoords[1][1] != 1) {

							stage.cellCoords[1][1] = 1;

						} else {
							pendingKey = -5;
						}

					} else if (x > 82 && x < 155
							&& y > 160 && y < 178) {

						if (stage.cellCoords[1][1] != 2) {

							stage.cellCoords[1][1] = 2;

						} else {
							pendingKey = -5;
						}

					} else if (x > 82 && x < 155
							&& y > 180 && y < 198) {

						if (stage.cellCoords[1][1] != 3) {

							stage.cellCoords[1][1] = 3;

						} else {
							pendingKey = -5;
						}

					}
				}
			} else if (StageData.lastX == 2) {
				// The confirm button under the description on tab 1; OK there returns to the list
				// while cellCoords[2][1] is 0.
				if (x > 102 && x < 147 && y > 230
						&& y < 250 && StageData.frameCount == 1) {
					pendingKey = -5;
				}
				if (StageData.frameCount == 2) {

					// Settings page: a tap on a label row selects volume (0) or music (1). A tap
					// on the bar under the selected row sends right (-4), which steps volume or
					// toggles music.
					if (stage.cellCoords[1][1] == 1) {

						if (x > 82 && x < 155
								&& y > 135 && y < 160) {

							stage.cellCoords[2][1] = 0;

						} else if (x > 82 && x < 155
								&& y > 175 && y < 195) {

							stage.cellCoords[2][1] = 1;

						}

						if (stage.cellCoords[2][1] == 0) {

							if (x > 53 && x < 174 && y > 160
									&& y < 175) {
								pendingKey = -4;
							}

						} else if (stage.cellCoords[2][1] == 1) {

							if (x > 53 && x < 174 && y > 195
									&& y < 215) {
								pendingKey = -4;
							}

						}

					} else if (stage.cellCoords[1][1] == 2) {

						// The level field is the text browser's step. Level 0 offers two choices,
						// level 1 a list whose length depends on speed, and level 2 the paged text
						// turned with left and right.
						switch (stage.level) {

						case 0:
							if (x > 93 && x < 150 && y > 146
									&& y < 175) {

								if (stage.cellCoords[2][1] != 0) {

									stage.cellCoords[2][1] = 0;
								} else {
									pendingKey = -5;

								}
							} else if (x > 93 && x < 150
									&& y > 175 && y < 210) {

								if (stage.cellCoords[2][1] != 1) {

									stage.cellCoords[2][1] = 1;

								} else {
									pendingKey = -5;

								}
							}

							break;
						case 1:
							// With speed 0 there is only one entry, so any tap in its box confirms
							// it instead of selecting first.
							if (stage.speed == 0) {
								if (x > 84 && x < 154 && y > 161
										&& y < 197) {
									pendingKey = -5;
								}
							} else if (stage.speed == 1) {

								if (x > 98 && x < 144 && y > 144
										&& y < 176) {

									if (stage.cellCoords[3][1] != 0) {

										stage.cellCoords[3][1] = 0;

									} else {
										pendingKey = -5;
									}
								} else if (x > 98 && x < 144
										&& y > 176 && y < 210) {

									if (stage.cellCoords[3][1] != 1) {

										stage.cellCoords[3][1] = 1;

									} else {
										pendingKey = -5;
									}
								}
							}
							break;
						case 2:

							// Left and right arrow regions under the page, sent as -3 and -4 to
							// page backward and forward.
							if (x > 95 && x < 116 && y > 225
									&& y < 245) {
								pendingKey = -3;
							} else if (x > 123 && x < 145 && y > 225
									&& y < 245) {
								pendingKey = -4;
							}
							break;
						}

					} else if (stage.cellCoords[1][1] == 3) {

						// Yes/no buttons. Their left edges, 89 and 124, enclose the highlight
						// boxes drawConfirmDialog draws at 90 and 126.
						if (x > 89 && x < 115 && y > 178
								&& y < 202) {

							if (confirmSelection != 0) {

								confirmSelection = 0;
							}

							else
								pendingKey = -5;

						} else if (x > 124 && x < 151 && y > 178
								&& y < 202) {

							if (!(confirmSelection == 1))

							{

								confirmSelection = 1;

							} else {
								pendingKey = -5;
							}

						}

					}

				}

			}

			// The tapped key goes through stage.index because handleKeyInput reads its key from
			// there rather than from its parameter. Both are the same value here.
			stage.index = pendingKey;

			if (!(PopupController.instance.handleKey(stage.popup,
					stage.index))) {
				System.out.println("44444444444444444444444");
				handleKeyInput(stage.index);
			}

			System.out
					.println("PressedkeyCodeh========================="
							+ pendingKey);
			// Clearing pendingKey, index and paused ensures a tap is acted on once even if no
			// region matched.
			pendingKey = 0;
			stage.index = 0;
			stage.paused = false;
		}
	}
	

	/**
	 * Draws the panel for the current tab, then the tab label and cursor, and the popup last so it
	 * sits above everything. Each call adds one to StageData.score, which works as a frame
	 * counter.
	 */
	void onRender() {
		StageData stage = (StageData) state;
		int nWidth = 170;
		int nHeight = 186;
		// The 170 by 186 panel is centered; on a 240 by 320 screen that gives an offset of 35, 67.
		int nOffsetX = (Game.renderer.screenWidth - nWidth) / 2;
		int nOffsetY = (Game.renderer.screenHeight - nHeight) / 2;
		int l;
		int sx, sy, frameTop;
		
		GameEngine.menu.render();
		l = StageData.frameCount;
		ImageUtil.loadImage(StringTable.INSTANCE.getString(8), null);

		sx = nOffsetX + 2;
		sy = nOffsetY + 2;
		frameTop = nOffsetY + 20;

		Sprite spBack = stage.slots[0];
		// Fills the body of the panel and a highlight behind the selected tab, which is spaced 28
		// pixels per tab.
		Game.renderer.fillRect(sx, frameTop, 166, 164, stage.width, 4);
		Game.renderer.fillRect(sx + l * 28, sy, 26, 18, stage.width, 4);
		// tab strip: the selected tab, the tabs before it and the tabs after it
		Game.renderer.drawRegion(0, Game.renderer.graphics, 169, 0, 30, 20, spBack.image,
				nOffsetX + l * 28, nOffsetY, 0);
		Game.renderer.drawRegion(0, Game.renderer.graphics, 0, 0, l * 28, 15, spBack.image,
				nOffsetX, nOffsetY + 5, 0);
		// Tabs after the selected one start at source x 1 + 28 * (l + 1). For l = 1 that is x 57
		// with width 28 * 4 = 112, placed just right of the selected tab.
		Game.renderer.drawRegion(0, Game.renderer.graphics, 1 + 28 * (l + 1), 0, 28 * (5 - l), 15,
				spBack.image, sx + 28 * (l + 1), nOffsetY + 5, 0);

		// White then black lines one pixel outside each other give the panel frame a two-tone
		// edge.
		Game.renderer.setColor(255, 255, 255);
		Game.renderer.drawHLine(Game.renderer.buffer, sx, nOffsetY + nHeight - 2, 166);
		Game.renderer.drawVLine(Game.renderer.buffer, sx - 1, frameTop - 1, 166);
		Game.renderer.drawVLine(Game.renderer.buffer, sx + 166, frameTop - 1, 166);
		Game.renderer.setColor(0, 0, 0);
		Game.renderer.drawHLine(Game.renderer.buffer, sx - 1, nOffsetY + nHeight - 1, 168);
		Game.renderer.drawVLine(Game.renderer.buffer, sx - 2, frameTop - 2, 168);
		Game.renderer.drawVLine(Game.renderer.buffer, sx + 166 + 1, frameTop - 2, 168);
		
		int console_x = sx + 5;
		int console_y = frameTop + 5;

		TextPager.shared.fillColor = 4;
		System.out.println("npart ===============" + l);
		if (l == 0) {
			Game.renderer.drawPanel(stage.slots[3], console_x, console_y, 156, 132, 3);

			// The frame index steps through eight frames, 8 apart: with animTick 11, (11 % 8) << 3
			// = 24 is added to the table's start frame.
			Frame fitem = Frame.find(GameState.current.tableId, FrameTable
					.find(GameState.current.tableId, CharacterEntity.find(GameState.current.tableId, 0).frameIndex).start
					+ (GameEngine.animTick % 8 << 3));
			GameState.current.drawLayer(GameState.current.tableId, GameState.current.layer,
					fitem.offsetX + GameState.current.offsetX, console_x + 26, console_y + 44);

			// The clip-and-shift pattern cuts one 24 by 11 cell out of the icon strip. Drawing the
			// image 48 pixels left puts the cell at source x 48 inside the clip, and the clip is
			// reset to the full 240 by 320 after each icon.
			Game.renderer.graphics.setClip(console_x + 38, console_y + 11 - 2, 24, 11);
			Game.renderer.graphics.drawImage(stage.extras[2].image, console_x + 38, console_y + 11 - 2, 0);
			Game.renderer.graphics.setClip(0, 0, 240, 320);
			Game.renderer.graphics.setClip(console_x + 38, console_y + 22, 24, 11);
			Game.renderer.graphics.drawImage(stage.extras[2].image, console_x + 38 - 48, console_y + 22, 0);
			Game.renderer.graphics.setClip(0, 0, 240, 320);

			int barX = console_x + 64;
			int barY = console_y + 11;
			// Both bars share drawProgressBar's right-aligned fill. The first reads stats[17] over
			// stats[13], the second values[4] over values[5].
			drawProgressBar(stage.slots[2], barX, barY, 83, 7, Game.color(255, 0, 0), Game.color(117, 11, 19),
					GameState.current.stats[17], GameState.current.stats[13]);
			barY += 14;
			drawProgressBar(stage.slots[2], barX, barY, 83, 7, Game.color(239, 222, 61), Game.color(141, 106, 20),
					GameState.current.values[4], GameState.current.values[5]);

			int statY = console_y + 60;
			int cursorX = console_x + 7;
			int cursorY = statY + 7;
			// The row cursor appears only when the user has entered the list (lastX above 0). The
			// extra marker beside it is drawn only while values[0] is positive, the same test
			// handleKeyInput uses before useItem.
			if (StageData.lastX > 0) {
				Game.renderer.drawBox(cursorX, cursorY + stage.cellCoords[1][1] * 17 - 2, 55, 14);
				if (GameState.current.values[0] > 0) {
					SpriteLoader.drawFrame(stage.data, stage.extras, 23, cursorX + 56,
							cursorY + stage.cellCoords[1][1] * 17 + 3 - 11, 0);
				}
			}
			Game.renderer.drawPanelBox(console_x + 76, statY + 5 - 15, 74, 75, 0, 4);

			// stat icons, each cut out of the shared icon strip
			Game.renderer.graphics.setClip(console_x + 13, statY + 11 - 5, 24, 11);
			Game.renderer.graphics.drawImage(stage.extras[2].image, console_x + 13 - 72, statY + 11 - 5, 0);
			Game.renderer.graphics.setClip(0, 0, 240, 320);
			Game.renderer.graphics.setClip(console_x + 13, statY + 22 + 1, 24, 11);
			Game.renderer.graphics.drawImage(stage.extras[2].image, console_x + 13 - 96, statY + 22 + 1, 0);
			Game.renderer.graphics.setClip(0, 0, 240, 320);
			Game.renderer.graphics.setClip(console_x + 13, statY + 33 + 7, 24, 11);
			Game.renderer.graphics.drawImage(stage.extras[2].image, console_x + 13 - 120, statY + 33 + 7, 0);
			Game.renderer.graphics.setClip(0, 0, 240, 320);
			Game.renderer.graphics.setClip(console_x + 78, statY + 13 - 19, 24, 11);
			Game.renderer.graphics.drawImage(stage.extras[2].image, console_x + 78 - 216, statY + 13 - 19, 0);
			Game.renderer.graphics.setClip(0, 0, 240, 320);
			Game.renderer.graphics.setClip(console_x + 78, statY + 26 - 20, 24, 11);
			Game.renderer.graphics.drawImage(stage.extras[2].image, console_x + 78 - 240, statY + 26 - 20, 0);
			Game.renderer.graphics.setClip(0, 0, 240, 320);
			Game.renderer.graphics.setClip(console_x + 78, statY + 39 - 21, 24, 11);
			Game.renderer.graphics.drawImage(stage.extras[2].image, console_x + 78 - 264, statY + 39 - 21, 0);
			Game.renderer.graphics.setClip(0, 0, 240, 320);
			Game.renderer.graphics.setClip(console_x + 78, statY + 52 - 22, 24, 11);
			Game.renderer.graphics.drawImage(stage.extras[2].image, console_x + 78 - 288, statY + 52 - 22, 0);
			Game.renderer.graphics.setClip(0, 0, 240, 320);
			Game.renderer.graphics.setClip(console_x + 78, statY + 65 - 23, 24, 11);
			Game.renderer.graphics.drawImage(stage.extras[2].image, console_x + 78 - 336, statY + 65 - 23, 0);
			Game.renderer.graphics.setClip(0, 0, 240, 320);

			int valueX = console_x + 54;
			int valueY = statY + 10;
			// First three stats as four-digit numbers, 17 pixels apart to line up with the cursor
			// rows.
			for (int i = 0; i < 3; i++) {
				String s = Formatter.format("%04d", new Integer(GameState.current.stats[i]), null, null, null, null);
				Game.renderer.drawString(stage.slots[2], s, valueX, valueY + i * 17, 1, 3);
			}

			int attrX = console_x + 122;
			int attrY = statY + 9;
			attrY -= 10;
			// Index 4 is skipped and index 5 is drawn in its slot at (i - 1) * 12, so five values
			// fill five consecutive 12-pixel rows. Each row shows a base value and, after a plus
			// sign, a bonus.
			for (int i = 0; i < 6; i++) {
				if (i != 4) {
					String s = Formatter.format("%04d", new Integer(GameState.current.baseStats[i + 4]), null, null,
							null, null);
					if (i == 5) {
						Game.renderer.drawString(stage.slots[2], s, attrX, attrY + (i - 1) * 12, 1, 3);
						Game.renderer.drawString(stage.slots[2], "+", attrX + 6, attrY + (i - 1) * 12, 1, 2);
					} else {
						Game.renderer.drawString(stage.slots[2], s, attrX, attrY + i * 12, 1, 3);
						Game.renderer.drawString(stage.slots[2], "+", attrX + 6, attrY + i * 12, 1, 2);
					}
					int bonus;
					// The bonus is current minus base, plus stats[66] for row 3 or stats[37] for
					// row 0. For example, 30 - 25 + 3 = 8 for row 0 when stats[37] is 3.
					if (i != 0 && i != 4) {
						if (i == 3) {
							bonus = GameState.current.stats[i + 4] - GameState.current.baseStats[i + 4]
									+ GameState.current.stats[66];
						} else {
							bonus = GameState.current.stats[i + 4] - GameState.current.baseStats[i + 4];
						}
					} else {
						bonus = GameState.current.stats[i + 4] - GameState.current.baseStats[i + 4]
								+ GameState.current.stats[37];
					}
					// A current value below base would give a negative bonus, so it is shown as
					// 0000 instead.
					if (bonus < 0) {
						bonus = 0;
					}
					String bonusStr = Formatter.format("%04d", new Integer(bonus), null, null, null, null);
					if (i == 5) {
						Game.renderer.drawString(stage.slots[2], bonusStr, attrX + 24, attrY + (i - 1) * 12, 1, 2);
					} else {
						Game.renderer.drawString(stage.slots[2], bonusStr, attrX + 24, attrY + i * 12, 1, 2);
					}
				}
			}

			// A panel below the stats shows values[0] as three digits after a plus sign, next to
			// its own icon.
			statY += 74;
			int pointsY = statY + 5;
			int pointsPanelX = console_x + 46;
			Game.renderer.drawPanel(stage.slots[3], pointsPanelX, statY, 75, 20, 2);
			Game.renderer.graphics.setClip(pointsPanelX + 18 - 5, statY + 13 - 8, 24, 11);
			Game.renderer.graphics.drawImage(stage.extras[2].image, pointsPanelX + 18 - 192 - 5, statY + 13 - 8, 0);
			Game.renderer.graphics.setClip(0, 0, 240, 320);
			int pointsX = pointsPanelX + 42;
			Game.renderer.drawPanelBox(pointsX, pointsY, 27, 12, 0, 4);
			Game.renderer.drawString(stage.slots[2], "+", pointsX + 8, pointsY + 3, 1, 1);
			String points = Formatter.format("%03d", new Integer(GameState.current.values[0]), null, null, null, null);
			Game.renderer.drawString(stage.slots[2], points, pointsX + 23, pointsY + 3, 1, 1);
		} else if (l == 1) {
			drawTaskMenu(console_x, console_y, l);
		} else if (l == 2) {
			drawConfirmDialog(console_x, console_y, l);
		}

		// The tab's title art sits in row 15 of the same strip, in 25-pixel cells, drawn over the
		// selected tab's highlight.
		Sprite imgBody = stage.slots[0];
		Game.renderer.drawRegion(0, Game.renderer.graphics, l * 25, 15, 25, 15, imgBody.image,
				sx + 1 + l * 28 + 7, sy + 1, 0);

		ImageUtil.screen.drawImage(ResourceIds.cursorImage, Game.renderer.screenWidth - 25, 305, 0);
		PopupController.instance.draw(stage.popup);
		StageData.score += 1;
	}
	
	/**
	 * Applies one key code to the menu and returns false only when it has switched to another
	 * screen. The top-level block handles tab switching and leaving. The switch that follows
	 * handles the current tab at the current level; both run in turn for the same key.
	 */
	private boolean handleKeyInput(int keyCode) {
		StageData stage = (StageData) state;
		int newKeyCode = stage.index;

		boolean refreshNeeded = false;

		// numeric keypad keys act like the direction and select keys
		if (newKeyCode == 52)
			newKeyCode = -3;

		else if (newKeyCode == 56)
			newKeyCode = -2;

		else if (newKeyCode == 50)
			newKeyCode = -1;

		else if (newKeyCode == 53)
			newKeyCode = -5;

		else if (newKeyCode == 54)
			newKeyCode = -4;

		// At the tab strip, left and right change tabs and RSK (-7) leaves. OK resets the list row
		// here and also falls into the per-tab switch below, where it raises lastX to 1.
		if (StageData.lastX == 0) {
			switch (newKeyCode) {
			case -7: // RSK
				// 16 has bit 0x10 set, so setFlags remembers the current menu and stores state 0;
				// the statics are then reset for the next visit.
				setFlags(16);
				StageData.score = 0;
				StageData.lives = 0;
				StageData.frameCount = 0;
				StageData.lastX = 0;
				StageData.lastY = 0x4;
				StageData.scrollOffset = 0x4;
				MenuState.locked = false;
				return false;

			case -5: // OK
				stage.cellCoords[1][0] = 0;
				stage.cellCoords[1][1] = 0;
				break;

			case -3: // left
				StageData.lives = StageData.frameCount;
				// Adding 2 modulo 3 steps back with wraparound: from tab 0, (0 + 2) % 3 = 2. lives
				// keeps the tab being left.
				StageData.frameCount = (StageData.frameCount + 2) % 3;
				refreshNeeded = true;
				break;

			case -4: // right
				StageData.lives = StageData.frameCount;
				StageData.frameCount = (StageData.frameCount + 1) % 3;
				refreshNeeded = true;
				break;
			}

			// Changing tabs clears every level's row and window. Tab 1 also sets scrollOffset to
			// the list length, unitCount + extraCount, and builds its subtitle from that length
			// and values[8].
			if (refreshNeeded == true) {
				StageData rootData = (StageData) state;
				int i, j;
				for (i = 0; i < rootData.cellCoords.length; i++) {
					for (j = 0; j < rootData.cellCoords[i].length; j++)
						rootData.cellCoords[i][j] = 0;

				}
				switch (StageData.frameCount) {
				case 1:
					StageData.scrollOffset = (GameState.current.unitCount + GameState.current.extraCount);
					rootData.subtitle = Formatter
							.format(StringTable.INSTANCE
									.getString(0x1d),
									new Integer(StageData.scrollOffset), new Integer(
											GameState.current.values[8]), null,
									null, null);
					break;
				default:
				}

			}

			refreshNeeded = false;
			stage = (StageData) state;
		}
		switch (StageData.frameCount) {
		case 0:
			switch (StageData.lastX) {
			case 0:
				if (newKeyCode == -5)
					StageData.lastX += 1;

				break;

			case 1:
				switch (newKeyCode) {
				case -5: // ok
					// Applies the selected row through useItem only while values[0] is positive;
					// otherwise OK does nothing here.
					if (GameState.current.values[0] > 0) {
						GameState.current.useItem(stage.cellCoords[1][1],
								1, 0);
					}
					break;

				case -2: // down
					// Row stays within 0..2, the three rows drawn and hit-tested on tab 0.
					if (stage.cellCoords[1][1] < 2)
						stage.cellCoords[1][1] += 1;

					break;

				case -1: // up
					if (stage.cellCoords[1][1] > 0)
						stage.cellCoords[1][1] -= 1;

					break;

				case -7:
					StageData.lastX -= 1;
					break;
				}
				break;
			}
			break;

		case 1:
			switch (StageData.lastX) {
			case 0:
				// Setting refreshNeeded makes the block after this switch restore lastY to 4 and
				// scrollOffset to the list length.
				if (newKeyCode == -5) {
					refreshNeeded = true;
					StageData.lastX += 1;
				}
				break;

			case 1:
				switch (newKeyCode) {
				case -7:
					StageData.lastX -= 1;
					break;


				case -5: // ok
					// Rows below unitCount are real items, and their subtitle and lastY come from
					// the item's slot. Any other row maps to the fixed entry 14 with lastY 1.
					// Either way the description is loaded and paged before moving to level 2.
					if (stage.cellCoords[1][1] < StageData.scrollOffset) {

						if (stage.cellCoords[1][1] < GameState.current.unitCount) {

							stage.selectedItem = stage.cellCoords[1][1];

							ItemEntry item = GameState.current.items[stage.selectedItem];
							stage.subtitle = GameData.instance.names[item.nameIndex].name.substring(0);
							// lastY here is 4 minus the slot's unitSlot value, and it becomes
							// scrollOffset, the loop count of drawTaskMenu's button loop on the
							// detail view.
							StageData.lastY = (0x4 - GameState.current.unitSlot[item.slot]);
						} else {
							stage.selectedItem = 14;
							stage.subtitle = "\ub124\ud2b8\uc6cd\ud018\uc2a4\ud2b8";
							StageData.lastY = 1;
						}

						stage.text = GameState.current.loadDescription(
								stage.text, stage.selectedItem);
						// Paginated for a 138 by 102 box, the same size drawTaskMenu uses to draw
						// the text.
						stage.colCount = TextPager.shared.getPageCount(
								stage.text, 138,
								102, stage.codes);
						stage.rowCount = 0;
						stage.cellCoords[2][1] = 0;
						stage.cellCoords[2][0] = 0;

						StageData.scrollOffset = StageData.lastY;
						StageData.lastX += 1;

					}
					break;

				case -2: // down
					// Column 0 is the row's position within the four visible lines, capped at 3.
					// With six entries and row 5, the window value 3 makes entries 2..5 visible.
					if (stage.cellCoords[1][1] < (StageData.scrollOffset - 1)) {
						stage.cellCoords[1][1] += 1;

						if (stage.cellCoords[1][0] < 0x3) {
							stage.cellCoords[1][0] += 1;

						}
					}
					break;

				case -1: // up
					if (stage.cellCoords[1][1] > 0) {
						stage.cellCoords[1][1] -= 1;

						if (stage.cellCoords[1][0] > 0) {
							stage.cellCoords[1][0] -= 1;

						}
					}
					break;
				
				}
				break;

			case 2: // description
				switch (newKeyCode) {
				case -7:
					StageData.lastX -= 1;
					refreshNeeded = true;
					break;

				case -1: // up
					if (stage.rowCount > 0)
						stage.rowCount -= 1;

					break;

				case -2: // down
					if (stage.rowCount < stage.colCount - 1)
						stage.rowCount += 1;

					break;

				case -5: // ok
					// cellCoords[2][1] is set to 0 on entry to this level, so OK returns to the
					// list like RSK does.
					if (stage.cellCoords[2][1] == 0) {
						refreshNeeded = true;
						StageData.lastX -= 1;
					}

				}

				// Rebuilds the list subtitle, which entering the description replaced with the
				// item name, whenever this key left the description.
				if (StageData.lastX < 2) {
					stage.subtitle = Formatter
							.format(StringTable.INSTANCE
									.getString(0x21),
									new Integer(GameState.current.unitCount
											+ GameState.current.extraCount),
									new Integer(
											GameState.current.values[8]),
									null, null, null);
				}

				break;
			default:
				break;
			}

			// Restores the list length in scrollOffset, which the description view had set to
			// lastY.
			if (refreshNeeded == true) {
				StageData.lastY = 0x4;

				StageData.scrollOffset = (GameState.current.unitCount + GameState.current.extraCount);

			}
			break;

		case 2:
			switch (StageData.lastX) {
			case 0:
				if (newKeyCode == -5)
					StageData.lastX += 1;
				break;

			case 1:
				switch (newKeyCode) {
				case -7:
					stage.cellCoords[1][1] = 0;
					StageData.lastX -= 1;
					break;

				case -2: // down
					// Four menu rows wrap both ways. Adding 3 modulo 4 steps up, so row 0 goes to
					// 3.
					stage.cellCoords[1][1] = ((stage.cellCoords[1][1] + 1) % 4);
					break;

				case -1: // up
					stage.cellCoords[1][1] = (stage.cellCoords[1][1] + 3) % 4;
					break;
				// Row 2 starts the text browser at level 0 with two choices, rows 1 and 3 open
				// their pages directly, and row 0 drives the popup.
				case -5:
					switch (stage.cellCoords[1][1]) {
					case 2:
						stage.level = 0;
						stage.speed = 0;
						StageData.scrollOffset = 2;
						StageData.lastX += 1;
						break;

					case 3:
						StageData.lastX += 1;
						break;

					case 0:
						// When the popup reports closed, its answer decides: 0 charges gold and
						// opens a second popup with message 0x22, and 1 clears it. Otherwise a
						// popup with message 0x23 is opened.
						if (PopupController.isClosed(stage.popup)) {
							int selected;
							if ((selected = PopupController.getSelected(stage.popup)) == 0) {
								GameState.current.charge(GameState.current.gold, 0);

								stage.label = StringTable.INSTANCE
										.getString(0x22);

								PopupController.open(
										stage.popup, 1, stage.label, 1, 0);
							} else if (selected == 1) {
								PopupController.clearClosed(stage.popup,
										false);

							}
						} else {
							stage.label = StringTable.INSTANCE
									.getString(0x23);

							PopupController.open(stage.popup, 2,
									stage.label, 2, 1);
						}
						break;

					case 1:
						StageData.lastX += 1;
						break;
					default:
					}
					break;

				default:
				}
				break;

			case 2:
				// Yes/no dialog. Left and right move between 0 and 1 without wrapping, and RSK or
				// choosing 1 returns to the menu with the selection reset.
				if (stage.cellCoords[1][1] == 3) {
					switch (newKeyCode) {
					case -7:
						StageData.lastX -= 1;
						stage.cellCoords[2][1] = 0;
						confirmSelection = 0;
						break;

					case -3:
						confirmSelection--;
						if (confirmSelection < 0)
							confirmSelection = 0;
						break;

					case -4:
						confirmSelection++;
						if (confirmSelection > 1)
							confirmSelection = 1;
						break;

					case -5:
						// 0 is OK, 1 is CANCEL
						if (confirmSelection == 0) {
							DialogState.instance.clear();
							// 48 has bit 0x10 set, so setFlags remembers the menu and stores 48 &
							// 0xef = 32. transitionId is set to 48 only for that call and cleared
							// after it.
							ResourceIds.transitionId = 48;
							setFlags(48);
							ResourceIds.transitionId = 0;
							StageData.score = 0;
							StageData.lives = 0;
							StageData.frameCount = 0;
							StageData.lastX = 0;
							StageData.lastY = 4;
							StageData.scrollOffset = 4;
							return false;
						} else if (confirmSelection == 1) {
							StageData.lastX -= 1;
							stage.cellCoords[2][1] = 0;
							confirmSelection = 0;
						}
						break;
					}
				} else if (stage.cellCoords[1][1] == 1) {
					switch (newKeyCode) {
					case 54: // numpad 6
					case -4: // right
						if (stage.cellCoords[2][1] == 0) {
							// Volume moves in steps of 50 within 0..200 and wraps. Right
							// subtracts, so from 0 it goes to 200, while left adds and wraps from
							// 200 to 0. On row 1 either key toggles music.
							volume -= 50;
							if (volume < 0)
								volume = 200;
						} else if (stage.cellCoords[2][1] == 1) {
							if (GameCanvas.instance.musicEnabled == 1) {
								GameCanvas.instance.musicEnabled = 0;
								GameCanvas.instance.stopMusic();
							} else {
								GameCanvas.instance.musicEnabled = 1;
								GameCanvas.instance.playMusic();
							}
						}
						break;

					case 52: // numpad 4
					case -3: // left
						if (stage.cellCoords[2][1] == 0) {
							volume += 50;
							if (volume > 200)
								volume = 0;
						} else if (stage.cellCoords[2][1] == 1) {
							if (GameCanvas.instance.musicEnabled == 1) {
								GameCanvas.instance.musicEnabled = 0;
								GameCanvas.instance.stopMusic();
							} else {
								GameCanvas.instance.musicEnabled = 1;
								GameCanvas.instance.playMusic();
							}
						}
						break;

					case -1: // up
						// With only two rows, up and down both just switch between volume and
						// music.
						stage.cellCoords[2][1] = (stage.cellCoords[2][1] + 1) % 2;
						break;

					case -2: // down
						stage.cellCoords[2][1] = (stage.cellCoords[2][1] + 1) % 2;
						break;

					case -7: // RSK
						// Leaving the settings page calls reset on the game state before going
						// back to the menu.
						GameState.current.reset();
						stage.cellCoords[2][1] = 0;
						StageData.lastX -= 1;
						break;
					}

				}

				else if (stage.cellCoords[1][1] == 2)

				{
					switch (stage.level) {
					case 0:
						// This block switches on the raw keyCode, so it lists the numeric keys 56,
						// 50 and 53 beside the direction codes.
						switch (keyCode) {
						case -2: // down
						case 56: // 8
							stage.cellCoords[2][1] = (stage.cellCoords[2][1] + 1)
									% (StageData.scrollOffset);
							break;

						case -1: // up
						case 50: // 2
							stage.cellCoords[2][1] = ((stage.cellCoords[2][1] + (StageData.scrollOffset - 1)) % (StageData.scrollOffset));
							break;

						case -5: // ok
						case 53: // 5
							// The first choice gives speed 0 and a one-entry list at level 1; the
							// second gives speed 1 and two entries. The list row is reset for the
							// new level.
							if (stage.cellCoords[2][1] == 0) {
								stage.speed = 0;
								StageData.scrollOffset = 1;
							} else if (stage.cellCoords[2][1] == 1) {
								stage.speed = 1;
								StageData.scrollOffset = 2;
							}
							stage.level += 1;
							stage.cellCoords[3][1] = 0;
							break;

						case -7: // RSK
							stage.cellCoords[2][1] = 0;
							StageData.lastX -= 1;
							break;
						}

						break;

					case 1:
						switch (keyCode) {
						case -2: // down
						case 56: // 8
							stage.cellCoords[3][1] = (stage.cellCoords[3][1] + 1)
									% (StageData.scrollOffset);
							break;

						case -1: // up
						case 50: // 2
							stage.cellCoords[3][1] = ((stage.cellCoords[3][1] + (StageData.scrollOffset - 1)) % (StageData.scrollOffset));
							
							break;

						case -5: // ok
						case 53: // 5

							// Turns the choice into a name id: with speed 1 and row 1 it is 3 + 1
							// + 1 = 5, which is formatted and paged in a 148 by 104 box to match
							// drawConfirmDialog.
							stage.speed = 3 + stage.speed
									+ stage.cellCoords[3][1];
							stage.text = GameState.formatName(
									stage.speed, 4);
							stage.colCount = TextPager.shared.getPageCount(
									stage.text, 148, 104, stage.codes);
							stage.rowCount = 0;
							stage.level += 1;
							break;

						case -7: // RSK
							// Going back to level 0 restores its two-option count in scrollOffset.
							stage.cellCoords[3][1] = 0;
							StageData.scrollOffset = 2;

							stage.level -= 1;
							break;
						}

						break;

					case 2:
						switch (keyCode) {
						case -4: // right
						case 56: // 8
							// Page index is clamped to 0..colCount - 1. If colCount is 0 it ends
							// at -1, because the upper clamp is applied after the lower one.
							stage.rowCount++;
							if (stage.rowCount < 0)
								stage.rowCount = 0;
							else if (stage.rowCount > stage.colCount - 1)
								stage.rowCount = stage.colCount - 1;
							break;

						case -3: // left
						case 50: // 2
							stage.rowCount--;
							if (stage.rowCount < 0)
								stage.rowCount = 0;
							else if (stage.rowCount > stage.colCount - 1)
								stage.rowCount = stage.colCount - 1;
							break;

						case -7: // RSK
							// speed was replaced by the name id at level 1, so it and scrollOffset
							// are rebuilt from the level-0 choice before stepping back.
							if (stage.cellCoords[2][1] == 0) {
								stage.speed = 0;
								StageData.scrollOffset = 1;

							} else if (stage.cellCoords[2][1] == 1) {
								stage.speed = 1;
								StageData.scrollOffset = 2;

							}
							stage.level -= 1;
							break;
						}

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
	
	
/**
 * Bit 0x10 means save the current menu as previousMenu and is cleared before storing. For example,
 * 16 stores 0 and 48 stores 32.
 */
private static void setFlags(int state) {

		int state2 = state;

		if ((state & 0x10) > 0) {
			GameEngine.previousMenu = GameEngine.menu;
			state2 = state & 0xef;
		}

		MenuState.state = state2;
	}
	
	
	/**
	 * Draws a fill bar and a current/total label above its right end; only the fixed 83-pixel
	 * layout is used, not the width and height passed in. bs is the main fill color and ms the
	 * offset shade drawn under it.
	 */
	private static void drawProgressBar(Sprite font, int x, int y, int width,
			int height, int bs, int ms, int current, int total) {
		// The fill spans up to 79 pixels and is right-aligned, so for 50 of 100 it is 39 pixels
		// ending at the bar's right edge. total must be non-zero because it is the divisor.
		int len = ((current * 79) / total);

		String txt = "" + current;
		String numstr = "" + total;
		int numLen = numstr.length();
		// The black label box is sized from the digit count of total, 8 pixels per digit plus 9;
		// the slash is placed numLen * 4 + 1 pixels after the start.
		int tw = 9 + numLen * 8;

		Game.renderer.fillSolid(x, y, 83, 7, 0xffffff);

		Game.renderer.setColor(184, 220, 217);
		Game.renderer.drawLine(Game.renderer.buffer, x + 2, y + 1, x + 83 - 4,
				y + 1);
		Game.renderer.drawLine(Game.renderer.buffer, x + 1, y + 2, x + 1, y + 2);

		Game.renderer.setColorValue(ms);
		Game.renderer.fillArea(Game.renderer.buffer, x + 3 + 83 - len - 4, y + 2,
				len, 3);
		Game.renderer.fillArea(Game.renderer.buffer, x + 2 + 83 - len - 4, y + 3,
				len, 3);

		Game.renderer.setColorValue(bs);
		Game.renderer.fillArea(Game.renderer.buffer, x + 2 + 83 - len - 4, y + 1,
				len, 3);
		Game.renderer.fillArea(Game.renderer.buffer, x + 1 + 83 - len - 4, y + 2,
				len, 3);

		Game.renderer.fillSolid(x + 83 - tw - 2, y - 5, tw, 7, 0);
		int warr = x + 83 - tw;
		Game.renderer.drawString(font, txt, warr, y - 4, 0, 0);

		warr = warr + (numLen << 2) + 1;
		Game.renderer.drawString(font, "/", warr, y - 4,
				0, 0);

		warr += 5;
		Game.renderer.drawString(font, numstr, warr, y - 4,
				0, 0);

	}
	
	
	/**
	 * Draws tab 1: the list with header, up to four visible entries, a scroll bar and a footer box
	 * at levels 0 and 1, or the selected item's paged description at level 2.
	 */
	private void drawTaskMenu(int nOffsetX, int nOffsetY, int l) {

		StageData stage = (StageData) state;
		String tmpStr; 
		int x, y, i, j, q, m, id;

		TextPager.shared.fillColor = 4;

		if (l == 1) {
			if (StageData.lastX < 2) {
				String title = "\u4efb\u52a1";
				Game.renderer.drawPanel(stage.slots[3], nOffsetX, nOffsetY, 156, 22, 0);
				TextPager.shared.drawText(Game.renderer.buffer, title, title.length(),
						nOffsetX, nOffsetY + 6, 156, 22, 0, 1);

				m = nOffsetY + 25;
				Game.renderer.drawPanel(stage.slots[3], nOffsetX, m, 156, 90, 0);

				x = nOffsetX + 6;
				y = m + 9;

				TextPager.shared.setColor(0xffffff);

				// selection box
				if (StageData.lastX > 0) {
					Game.renderer.drawBox(x + 16,
							y + stage.cellCoords[StageData.lastX][0] * 19, 84, 16);
				}

				// Shows at most four entries, starting at the selected row minus its window
				// position.
				j = StageData.scrollOffset;
				int first = stage.cellCoords[1][1] - stage.cellCoords[1][0];
				if (j > 4)
					j = 4;

				for (i = 0; i < j; i++) {

					// Indexes past unitCount draw entry 14 instead, matching handleKeyInput
					// mapping those rows to selectedItem 14.
					if ((q = i + first) < GameState.current.unitCount) {
						id = GameState.current.unitSlot[GameState.current.items[q].slot] + 7;
					} else {
						q = 14;
						id = GameState.current.items[14].unit.rank + 7;
					}

					// icon
					SpriteLoader.drawFrame(stage.data,
							stage.extras, 12 + GameState.current.items[q].iconIndex, x, y
									+ i * 19, 0);

					// Names wider than 73 pixels are cut to their first five characters plus an
					// ellipsis, so they fit the 90-pixel column.
					if (ImageUtil.measure(GameState.current.items[q].name) > 73) {
						tmpStr = GameState.current.items[q].name.substring(0, 5)
								+ "...";
					} else {
						tmpStr = new String(GameState.current.items[q].name);
					}

					TextPager.shared.drawText(Game.renderer.buffer, tmpStr, tmpStr.length(),
							x + 16 + 1, y + 3 + i * 19, 90, 16, 0, 0);

					// title is rebuilt for each row from the id and drawn in the right-hand
					// column.
					stage.title = GameState.current.appendItem(stage.title, id, 0, 0);

					TextPager.shared.drawText(Game.renderer.buffer, stage.title, stage.title.length(),
							x + 102, y + 3 + i * 19, 44, 16, 0, 0);

				}

				// Scroll bar across the whole list, from the selected row over the list length in
				// scrollOffset.
				Game.renderer.drawBar(nOffsetX + 144, m + 4, 82,
						stage.cellCoords[1][1], StageData.scrollOffset);

				m += 93;
				Game.renderer.drawPanelBox(nOffsetX, m, 156, 36, 0, 5);
				return;

			}
			// Detail view: item icon and subtitle in the header, the current page of text starting
			// at codes[rowCount], and a centered button.
			if (StageData.lastX == 2) {
				Game.renderer.drawPanel(stage.slots[3], nOffsetX, nOffsetY, 156, 22, 0);

				SpriteLoader.drawFrame(stage.data,
						stage.extras, 12 + GameState.current.items[stage.selectedItem].iconIndex,
						nOffsetX + 4, nOffsetY + 3, 0);

				TextPager.shared.drawText(Game.renderer.buffer, stage.subtitle, stage.subtitle.length(),
						nOffsetX, nOffsetY + 6, 156, 22, 0, 1);

				m = nOffsetY + 25;
				Game.renderer.drawPanel(stage.slots[3], nOffsetX, m, 156, 112, 1);

				// content
				TextPager.shared.drawText(Game.renderer.buffer, stage.text, stage.text.length(),
						nOffsetX + 5, m + 5, 138, 102,
						stage.codes[stage.rowCount], 0);

				x = nOffsetX + 144;
				y = m + 4;

				// The page bar is shown only when the description spans more than one page.
				if (stage.colCount > 1) {
					Game.renderer.drawBar(x, y, 104, stage.rowCount,
							stage.colCount);
				}

				m += 116;

				// The button is centered on the screen by subtracting half the label's font width,
				// then 5 more pixels.
				Game.renderer.drawBox(DialogState.screenWidth / 2
						- Game.renderer.buffer.getFont().stringWidth("\u786e\u8ba4") / 2 - 5, m, 42, 15);

				for (i = 0; i < StageData.scrollOffset; i++) {

					TextPager.shared.setColor(0xffffff);

					String strName = "\u786e\u8ba4";
					TextPager.shared.drawText(Game.renderer.buffer, strName, strName.length(),
							DialogState.screenWidth / 2
									- Game.renderer.buffer.getFont().stringWidth(strName) / 2 - 5,
							m + 2 + 1, 42, 0, 0, 1);

				}
				return;

			}
		}
	}
	
	
	
	
/**
 * Draws tab 2. At level 2 it shows the confirmation, settings or text browser page picked by the
 * menu row; otherwise it draws the four-row menu.
 */
private void drawConfirmDialog(int nOffsetX, int nOffsetY, int l) {

		StageData stage = (StageData) state;
		int x, y, i, j;

		TextPager.shared.fillColor = 4;

		if (l == 2) {
			// The four labels are indexed by the menu row, so cellCoords[1][1] picks a page's
			// title directly.
			String strNames[] = { StringTable.INSTANCE.getString(0x24),
					StringTable.INSTANCE.getString(0x25),
					StringTable.INSTANCE.getString(0x26),
					StringTable.INSTANCE.getString(0x27) };

			if (StageData.lastX == 2
					&& stage.cellCoords[1][1] == 3) {
				Game.renderer.drawPanel(stage.slots[3], nOffsetX, nOffsetY, 156, 154, 0);

				TextPager.shared.setColor(0x222222);

				// The highlight box sits at x 90 or 126 depending on confirmSelection, and its
				// fixed screen position matches the tap regions in onProcess.
				Game.renderer.drawBox(90 + confirmSelection * 36, 180, 25, 20);

				Game.renderer.buffer.setColor(255, 255, 255);
				DataReader.drawer.graphics.setColor(255, 255, 255);

				Graphics g = DataReader.drawer.graphics;
				ImageUtil.drawText(g, "\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355",
						DialogState.screenWidth / 2
								- DataReader.textWidth("\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355") / 2,
						DialogState.screenHeight / 2 - 6, 0);

				g = DataReader.drawer.graphics;
				ImageUtil.drawText(g, "\u662f",
						DialogState.screenWidth / 2 - DataReader.textWidth("\u662f\u5426"),
						DialogState.screenHeight / 2 + 24, 0);

				g = DataReader.drawer.graphics;
				ImageUtil.drawText(g, "\u5426",
						DialogState.screenWidth / 2 + DataReader.textWidth("\u662f"),
						DialogState.screenHeight / 2 + 24, 0);
				return;

			}
			// Settings page: a title, an animated character beside the selected row, and a volume
			// bar plus a music bar.
			if (StageData.lastX == 2 && stage.cellCoords[1][1] == 1) {
				Game.renderer.drawPanel(stage.slots[3], nOffsetX, nOffsetY, 156, 20, 0);

				TextPager.shared.setColorRgb(255, 255, 0);

				TextPager.shared.drawText(Game.renderer.buffer,
						strNames[stage.cellCoords[1][1]], strNames[stage.cellCoords[1][1]]
								.length(), nOffsetX, nOffsetY + 6, 156, 18, 0, 1);
				y = nOffsetY + 22;

				Game.renderer.drawPanel(stage.slots[3], nOffsetX, y, 156, 132, 1);

				// Uses the character's frame table offset by 224 and steps eight frames with
				// animTick & 7. Its y moves 37 pixels per selected row, so it points at the active
				// setting.
				Frame fitem = Frame.find(GameState.current.tableId, FrameTable
						.find(GameState.current.tableId,
								CharacterEntity.find(GameState.current.tableId, 0).frameIndex + 224).start
						+ 8 * (GameEngine.animTick & 7));

				GameState.current.drawLayer(GameState.current.tableId,
						GameState.current.layer, fitem.offsetX + GameState.current.offsetX,
						nOffsetX + 40, y + 47 + 37 * stage.cellCoords[2][1] - 4);

				TextPager.shared.setColorRgb(255, 255, 255);

				// volume
				stage.text = StringTable.INSTANCE.getString(23);
				TextPager.shared.drawText(Game.renderer.buffer, stage.text, stage.text.length(),
						nOffsetX, y + 18 - 11 + 25, 156, 0, 0, 1);

				Game.renderer.fillRect(nOffsetX + 20 - 1, y + 34 - 1 - 10 + 25, 118, 8,
						Game.renderer.rgb(180, 180, 180), 0);
				// Bar length is 116 * (200 - volume) / 200, so volume 50 gives 87 pixels and
				// volume 0 a full 116.
				Game.renderer.fillRect(nOffsetX + 20, y + 34 - 10 + 25, 116 * (200 - volume) / 200, 6,
						Game.renderer.rgb(180, 0, 0), 0);

				// music on/off
				stage.text = StringTable.INSTANCE.getString(24);
				TextPager.shared.drawText(Game.renderer.buffer, stage.text, stage.text.length(),
						nOffsetX, y + 54 - 10 + 25, 156, 0, 0, 1);

				Game.renderer.fillRect(nOffsetX + 20 - 1, y + 70 - 1 - 10 + 25, 118, 8,
						Game.renderer.rgb(180, 180, 180), 0);
				// musicEnabled is 0 or 1 here, so the bar is either empty or full.
				Game.renderer.fillRect(nOffsetX + 20, y + 70 - 10 + 25, 116 * GameCanvas.instance.musicEnabled, 6,
						Game.renderer.rgb(180, 0, 0), 0);
				return;

			}
			if (StageData.lastX == 2 && stage.cellCoords[1][1] == 2) {
				Game.renderer.drawPanel(stage.slots[3], nOffsetX, nOffsetY, 156, 20, 0);

				TextPager.shared.setColorRgb(255, 255, 0);

				TextPager.shared.drawText(Game.renderer.buffer,
						strNames[stage.cellCoords[1][1]], strNames[stage.cellCoords[1][1]]
								.length(), nOffsetX, nOffsetY + 6, 156, 18, 0, 1);

				y = nOffsetY + 22;

				Game.renderer.drawPanel(stage.slots[3], nOffsetX, y, 156, 132, 1);

				y += 8;

				TextPager.shared.setColorRgb(255, 255, 255);

				switch (stage.level) {
				case 0: {
					String[] options = { StringTable.INSTANCE.getString(25),
							StringTable.INSTANCE.getString(26) };

					// Rows are spread evenly over 104 pixels: with two options the spacing is 104
					// / 3 = 34, placing them at y + 34 and y + 68. timer stores that spacing.
					stage.timer = 104 / (StageData.scrollOffset + 1);

					for (i = 0; i < StageData.scrollOffset; i++) {

						if (i == stage.cellCoords[2][1])
							TextPager.shared.setColorRgb(255, 255, 0);
						else
							TextPager.shared.setColorRgb(255, 255, 255);

						TextPager.shared.drawText(Game.renderer.buffer,
								options[i], options[i].length(), nOffsetX,
								y + stage.timer * i + stage.timer,
								156, 0, 0, 1);

					}

					break;
				}

				case 1:
					stage.timer = 104 / (StageData.scrollOffset + 1);

					for (i = 0; i < StageData.scrollOffset; i++) {

						if (i == stage.cellCoords[3][1])
							TextPager.shared.setColorRgb(255, 255, 0);
						else
							TextPager.shared.setColorRgb(255, 255, 255);

						// Each entry names the id that handleKeyInput would compute for it, speed
						// + row, formatted the same way.
						String strTitle = GameState.formatName(stage.speed + i, 4);

						TextPager.shared.drawText(Game.renderer.buffer, strTitle,
								strTitle.length(), nOffsetX, y + stage.timer * i + stage.timer,
								156, 0, 0, 1);

					}

					break;

				case 2:
					if (stage.cellCoords[2][1] == 4
							&& stage.cellCoords[3][1] == 0)
						Game.renderer.fillRect(nOffsetX + 4, y, 148, 106,
								Game.renderer.rgb(51, 153, 51), 0);
					TextPager.shared.drawText(Game.renderer.buffer, stage.text, stage.text.length(),
							nOffsetX + 4, y + 4, 148, 104,
							stage.codes[stage.rowCount], 0);

					break;

				}

				TextPager.shared.setColorRgb(255, 255, 255);

				// Shows the page position as current over total, with the page shown 1-based.
				if (stage.level == 2) {
					stage.title = Formatter.format("<%d/%d>", new Integer(
							(stage.rowCount + 1)), new Integer(stage.colCount),
							null, null, null);

					TextPager.shared.drawText(Game.renderer.buffer, stage.title, stage.title.length(),
							0, y + 124 - 18, Game.renderer.displayWidth, 18, 0, 1);
				}
				return;
			}

			// Four-row menu for tab 2. A row gets the highlight box only after the user has
			// entered the menu (lastX above 0); otherwise every row shows a plain panel box.
			Game.renderer.drawPanel(stage.slots[3], nOffsetX, nOffsetY, 156, 154, 0);

			x = nOffsetX + 41;
			y = nOffsetY + 29;

			for (i = 0; i < 4; i++) {

				TextPager.shared.setColor(0x464646);

				if (stage.cellCoords[StageData.lastX][1] == i
						&& StageData.lastX > 0) {
					TextPager.shared.setColor(0xeeeeee);
					Game.renderer.drawBox(x, y + i * 20, 72, 16);
				} else {
					Game.renderer.drawPanelBox(x, y + i * 20, 72, 16, 0, 5);
				}

				j = y + i * 20 + 4;
				TextPager.shared.drawText(Game.renderer.buffer, strNames[i], strNames[i].length(),
						0, j, Game.renderer.screenWidth, 0, 0, 1);

			}

			TextPager.shared.setColor(0xffffff);
			return;
		}
	}
}
