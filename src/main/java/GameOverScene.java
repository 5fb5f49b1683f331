/**
 * Runs the game-over overlay on top of the previous state: tryEnter fills the shared GameOverData,
 * onPress latches one key, onProcess consumes that key and advances the world, and onRender draws
 * the result. For the first four ticks onProcess only counts frames, so the overlay builds up
 * while input is dropped. After that it offers two options, or three when the value read at entry
 * is positive. Picking one sets retryCount, and in that same tick onProcess clears engine flags
 * and switches currentState to the chosen exit.
 */
public final class GameOverScene extends GameMode {
   public GameOverScene(Object context) {
      super(context);
   }

   /**
    * Always returns true. The 136x146 box is centred, so on a 240-wide screen x = (240 - 136) / 2
    * = 52; the hint box inside it spans x+7 to x+130 and y+94 to y+139.
    */
   final boolean tryEnter() {
      SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[10]);
      ImageEntry image = ImageLoader.createFrame(548);
      SaveSlot slot = PopupManager.create();
      GameOverData state = (GameOverData)this.data;
      state.image = image;
      state.width = 136;
      state.height = 146;
      state.x = (SkinRenderer.instance.width - state.width) / 2;
      state.y = (SkinRenderer.instance.height - state.height) / 2;
      state.cursorX = state.x + 7;
      state.cursorY = state.y + 94;
      state.cursorWidth = 123;
      state.cursorHeight = 45;
      state.lastChoice = 0;
      state.cursor = 0;
      state.bgIndex = 3;
      state.frameCount = 0;
      state.slot = slot;
      // Read only here; onRender and onProcess both test value > 0 to decide whether the third
      // option exists, and onRender prints it in that option's label.
      state.value = GameEngine.instance.getValue(18, 0);
      return true;
   }

   /**
    * Only the first press since onProcess last ran is kept and later presses are dropped, so at
    * most one key is acted on per processing tick.
    */
   final void onPress(int key) {
      GameOverData state = (GameOverData)this.data;
      if(!state.pendingAction) {
         state.pendingAction = true;
         state.pendingKey = key;
      }
   }

   final void onRelease(int key) {
   }

   final void onRender() {
      GameOverData state = (GameOverData)this.data;
      int arrowHeight = 6;
      String[] labels = new String[]{GameText.instance.getText(49), GameText.instance.getText(51), GameText.instance.getText(50)};
      // The previous state is drawn first, so everything below lands on top of it.
      previousState.onRender();

      // One overlay layer is drawn per counted frame; frameCount stops at 4, so the layers build
      // up over four ticks and then stay at four.
      for(int i = 0; i < state.frameCount; ++i) {
         SkinRenderer.instance.drawBackground(state.bgIndex);
      }

      if(state.frameCount >= 4) {
         SkinRenderer.instance.setColor(255, 255, 255);
         SkinRenderer.instance.fillClippedRectColored(SkinRenderer.instance.screen, state.x, state.y, state.width, state.height);
         TextPager.instance.setColorRgb(255, 255, 0);
         TextPager.instance.drawPagedText(SkinRenderer.instance.screen, GameText.instance.getText(52), GameText.instance.getText(52).length(), 0, state.y + 10, SkinRenderer.instance.width, 0, 0, 1);
         TextPager.instance.setColorRgb(255, 255, 255);

         int optionCount = 3;
         // This count has to match maxOption in onProcess, or the cursor could rest on a row that
         // is not drawn.
         if(state.value <= 0) {
            optionCount = 2;
         }

         for(int i = 0; i < optionCount; ++i) {
            String text;
            if(i == 2) {
               text = DrawUtil.format("%s(%d)", labels[i], new Integer(state.value), (Object)null, (Object)null, (Object)null);
            } else {
               text = labels[i].substring(0);
            }

            // Rows are 16 px apart, starting 34 px below the box top (row 2 at y + 66). The arrow
            // uses the same formula with the cursor, so it lines up with the selected row.
            TextPager.instance.drawPagedText(SkinRenderer.instance.screen, text, text.length(), SkinRenderer.instance.width / 2 - state.width / 4, state.y + 34 + (i << 4), SkinRenderer.instance.width - (SkinRenderer.instance.width / 2 - state.width / 4), 0, 0, 0);
         }

         // animated cursor frame
         int arrowFrame;
         // tickCount & 3 gives 0 to 3. Values 1, 2 and 3 become offsets 6, 9 and 12 with a 4 px
         // height, while 0 keeps offset 0 and 6 px.
         if((arrowFrame = tickCount & 3) > 0) {
            arrowFrame = arrowFrame * 3 + 3;
            arrowHeight = 4;
         }

         SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.drawTarget, 0, arrowFrame, 22, arrowHeight, state.image.image, state.x + 6, state.y + 34 + (state.cursor << 4), 0);
         SkinRenderer.instance.setColor(150, 150, 150);
         SkinRenderer.instance.fillClippedRectColored(SkinRenderer.instance.screen, state.cursorX, state.cursorY, state.cursorWidth, state.cursorHeight);
         TextPager.instance.setColorRgb(252, 0, 0);
         switch(state.cursor) {
         case 0:
            TextPager.instance.drawPagedText(SkinRenderer.instance.screen, GameText.instance.getText(54), GameText.instance.getText(54).length(), state.cursorX + 4, state.cursorY + 4, state.cursorWidth - 8, state.cursorHeight - 8, 0, 0);
            break;
         case 1:
            TextPager.instance.drawPagedText(SkinRenderer.instance.screen, GameText.instance.getText(58), GameText.instance.getText(58).length(), state.cursorX + 4, state.cursorY + 4, state.cursorWidth - 8, state.cursorHeight - 8, 0, 0);
            break;
         case 2:
            TextPager.instance.drawPagedText(SkinRenderer.instance.screen, GameText.instance.getText(56), GameText.instance.getText(56).length(), state.cursorX + 4, state.cursorY + 4, state.cursorWidth - 8, state.cursorHeight - 8, 0, 0);
         }

         TextPager.instance.setColorRgb(255, 255, 255);
         // The popup is drawn last so it covers the menu.
         PopupManager.instance.draw(state.slot);
      }
   }

   /**
    * Each tick counts frames during the buildup; after that it offers the latched key to the popup
    * and then to the menu, advances the world, and carries out any chosen exit.
    */
   final void onProcess() {
      GameOverData state = (GameOverData)this.data;
      System.out.println("GameOver_onProcess()");
      if(state.frameCount < 4) {
         ++state.frameCount;
         // Clearing the latch here drops presses made while the overlay is still building.
         state.pendingAction = false;
      } else {
         if(state.pendingAction) {
            state.pendingAction = false;
            if(PopupManager.instance.handleKey(state.slot, state.pendingKey)) {
               // A key the popup consumes ends the tick early, skipping the menu, the world update
               // and the exit check.
               return;
            }

            int keycode = state.pendingKey;
            int maxOption = 2;
            if(state.value > 0) {
               maxOption = 3;
            }

            // number keys act as directional keys
            switch(keycode) {
            // 50, 52, 53, 54 and 56 are the character codes of '2', '4', '5', '6' and '8'. Below,
            // -2 moves forward, -1 moves back and -5 selects, while -3 and -4 change nothing.
            case 50:
               keycode = -1;
               break;
            case 52:
               keycode = -3;
               break;
            case 53:
               keycode = -5;
               break;
            case 54:
               keycode = -4;
               break;
            case 56:
               keycode = -2;
            }

            // A nonzero retryCount means an exit is already chosen, so no more input is taken. Its
            // value picks the exit: cursor 0 sets 1, cursor 1 sets 3 and cursor 2 sets 2.
            if(retryCount <= 0) {
               switch(keycode) {
               case -2:
                  // The cursor wraps both ways: with three options, 2 moves to (2 + 1) % 3 = 0,
                  // and moving back from 0 gives maxOption - 1 = 2.
                  state.cursor = (state.cursor + 1) % maxOption;
                  break;
               case -1:
                  --state.cursor;
                  if(state.cursor < 0) {
                     state.cursor = maxOption - 1;
                  }
                  break;
               case -5:
                  if(state.cursor == 0) {
                     retryCount = 1;
                  } else if(state.cursor == 1) {
                     retryCount = 3;
                  } else if(state.cursor == 2) {
                     GameEngine.instance.removeItemEntry(-1, 18, 0, 1);
                     retryCount = 2;
                  }
               }
            }
         }

         // The world keeps running behind the overlay on every tick after the buildup, whether or
         // not a key arrived. The camera focus is set from the updated position before both
         // scrolls, and the draw offsets come from the resulting view.
         StageRunner.instance.update();
         MonsterManager.instance.updateMonsters();
         MonsterManager.instance.updateEffects();
         GameEngine.instance.advanceScroll();
         GameEngine.instance.advanceAnimation();
         GameMap.instance.scrollAmount = GameEngine.instance.scrollHorizontal(GameEngine.instance.attackPhase);
         GameEngine.instance.updateEffects2();
         GameEngine.instance.bounds.left = (short)(GameEngine.instance.count - 7);
         GameEngine.instance.bounds.top = (short)(GameEngine.instance.posY - 28);
         GameEngine.instance.updateSprites();
         GameMap.instance.updateBodies();
         GameMap.instance.updateObjects();
         GameMap.instance.setFocus(GameEngine.instance.count, GameEngine.instance.posY);
         GameMap.instance.scrollHorizontal();
         GameMap.instance.scrollVertical();
         GameEngine.instance.offsetX = SkinRenderer.instance.bufWidth - GameMap.instance.viewX;
         GameEngine.instance.offsetY = SkinRenderer.instance.bufHeight - GameMap.instance.viewY;
         if(retryCount > 0) {
            GameEngine.instance.busy = false;
            GameEngine.instance.active = false;
            GameEngine.instance.dirty2 = false;
            GameEngine.instance.lastAction = -2;
            switch(retryCount) {
            case 1:
               GameEngine.instance.removeState(20);
               GameEngine.instance.statCurrent[17] = GameEngine.instance.statCurrent[13];
               GameEngine.instance.statCurrent[18] = GameEngine.instance.statCurrent[14];
               // Integer division: a stats[4] of 100 drops by 33 to 67, and a stats[7] of 100
               // drops by 10 to 90; case 2 skips both reductions.
               GameEngine.instance.stats[4] -= GameEngine.instance.stats[4] / 3;
               GameEngine.instance.stats[7] -= GameEngine.instance.stats[7] / 10;
               GameMap.instance.setSpeed(GameEngine.instance.statCurrent[74]);
               GameEngine.instance.startAction(0, true);
               // resetGame reads this.data, so it runs before releaseData.
               this.resetGame();
               this.releaseData();
               GameEngine.instance.cooldownTimer = nextPhase * 3;
               currentState = previousState;
               // Only this exit also copies levelCounter into stageCounter and sets
               // PlayMode.pendingMode to 4.
               stageCounter = levelCounter;
               PlayMode.pendingMode = 4;
               retryCount = 0;
               break;
            case 2:
               GameEngine.instance.removeState(20);
               GameEngine.instance.statCurrent[17] = GameEngine.instance.statCurrent[13];
               GameEngine.instance.statCurrent[18] = GameEngine.instance.statCurrent[14];
               GameMap.instance.setSpeed(GameEngine.instance.statCurrent[74]);
               GameEngine.instance.startAction(0, true);
               this.resetGame();
               this.releaseData();
               GameEngine.instance.cooldownTimer = nextPhase * 3;
               currentState = previousState;
               retryCount = 0;
               break;
            case 3:
               // This exit leaves the previous state for a newly created scene, which is entered
               // and set to state 5; previousState is cleared so nothing stays beneath it.
               this.resetGame();
               this.releaseData();
               currentState = previousState;
               PlayMode.resetGame();
               this.releaseData();
               (currentState = SceneFactory.createBattle()).tryEnter();
               ((MainMenu)currentState).setState(5);
               SoundPlayer.instance.play(31001, 2);
               previousState = null;
               retryCount = 0;
            }
         }

      }
   }

   /**
    * Frees the image and popup slot that tryEnter created, then asks the VM to collect garbage.
    */
   private void resetGame() {
      ImageLoader.clearImage(((GameOverData)this.data).image);
      PopupManager.release(((GameOverData)this.data).slot);
      System.gc();
   }
}
