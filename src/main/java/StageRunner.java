// Scripted set-piece manager
public final class StageRunner {
  /**
   * Selects the script that update() runs: 0 goes to updateMovement and 1 to 3 to the boss
   * scripts. init stores stageNr here and derives stage as state + 27, so state 1 pairs with stage
   * 28, state 2 with stage 29 and state 3 with stage 30.
   */
  int state;
  /**
   * Number of sprites that the update, hit and render loops walk. init takes it from a per-stage
   * table. A finished sequence of type 11 sets it to 0, which stops every sprite loop and all
   * sprite drawing until the next init.
   */
  int count;
  /**
   * Copy of count taken at the end of init and read back in unload.
   */
  private int savedCount;
  /**
   * Static flag: init sets it and unload clears it. render and unload return at once while it is
   * false.
   */
  static boolean loaded;
  /**
   * Incremented once at the end of each script tick, including ticks that end a script early
   * through sequence type 11.
   */
  private int tickCount;
  /**
   * Scripted actors, one GameState each. In these scripts cursorY is the x position and score the
   * y position. stage and turn hold the home x and y that the set-state helpers snap back to.
   * cursorX is a per-sprite base frame number and lives is the frame last passed to setFrame, so
   * lives - cursorX gives the sequence number that the switches test.
   */
  GameState sprites[];
  /**
   * Script state shared by the sprites and pool objects of the current stage: phase, subState, the
   * timer and its expired flag, the counters, the boss stats and the position tables. init creates
   * it and unload sets it to null. update returns early while it is null.
   */
  EffectState level;
  /**
   * Fixed pool of 60 animations used for projectiles and effects, rebuilt in init.
   */
  private Animation objects[] = new Animation[60];
  /**
   * Number of live pool entries. The first activeCount values of objectIndex name the objects that
   * updateObjects moves and render draws.
   */
  private int activeCount;
  /**
   * Permutation of pool slots, filled with 0 to 59 in init. spawnObject claims
   * objects[objectIndex[activeCount]], and removals go through GameEngine.removeAndSwap on this
   * array.
   */
  private int objectIndex[] = new int[60];
  /**
   * Stage resource bytes loaded in init. Every sprite and pool object reads its frames from this
   * one buffer, and setFrame initialises from it.
   */
  private byte tileData[];
  /**
   * Image table built from tileData. Sprites and objects look up the image for a part by its
   * recordFlag.
   */
  private ImageEntry palettes[];
  /**
   * Stage number, 27 to 30. It is the switch key in init and becomes level.stageId. updateObjects
   * also uses stage - 27 as the index of the sprite that pool objects can strike.
   */
  private int stage;

  /**
   * Single shared runner.
   */
  static StageRunner instance = new StageRunner();

  /**
   * Maps a direction index to a sign: even indexes give +1 and odd ones -1. Both cameraX values 0
   * or 1 and GameEngine facing are turned into a horizontal direction through it.
   */
  private int dirSigns[] = { 1, -1, 1, -1 };

  /**
   * Runs one tick of the current script. Each boss script works in three steps. First comes the
   * phase and subState logic driven by level's timer. Then a pass over the sprites ends finished
   * sequences, applies frame records and tests hitboxes against the player. Last, updateObjects
   * handles the pool.
   */
  void update() {
    switch (state) {
      case 0:
        updateMovement();
        return;
      // Script for stage 28. Its three sprites bounce vertically together between positions[3] and
      // positions[2], both set in init.
      case 1:
        if (level == null)
          return;

        // Boss script for stage type 1.
        EffectState effState = this.level;

        // Phases 1 and 2 run the bounce and the attack schedule. Any other phase only moves the
        // sprites by their animation deltas.
        switch (effState.phase) {
          case 1:
          case 2:

            GameState plState;
            // Bounce sprite 1 between the vertical bounds and move all sprites with it
            if (sprites[1].score + sprites[1].cameraY < effState.positions[3]
                || sprites[1].score + sprites[1].cameraY > effState.positions[2])
              sprites[1].cameraY = -sprites[1].cameraY;
            // Sprite 1's cameraY is the shared vertical speed, 4 from init, and its sign flips
            // when the next y would leave the bounds. Example on a 480-pixel-high map with bounds
            // 88 and 372: y 90 with speed -4 gives 86, below 88, so the speed becomes +4.
            int coordDelta = sprites[1].cameraY;
            for (int i = 0; i < count; i++) {
              GameState slot = sprites[i];
              AnimState costume = slot.scene;
              // score and turn move together, so the home y travels with the bounce. A later
              // setStateAll, which snaps score back to turn, therefore does not make the sprite
              // jump.
              slot.score += coordDelta;
              slot.turn += coordDelta;
              slot.cursorY += costume.kind;
              slot.score += costume.count;
            }

            // Sprite 0's scrollMax acts as a contact switch. It is cleared here every tick, and
            // the contact test below runs only if subState 2 or 3 sets it back to 1 in the same
            // tick. loadCell writes the frame value into it again later, but only after the test.
            plState = sprites[0];
            plState.scrollMax = 0;

            // Timer pattern shared by each script. A positive timer counts down by one per tick.
            // expired turns true on the tick the timer reaches 0 and stays true until a transition
            // clears it.
            if (effState.timer > 0) {
              effState.timer--;
              if (effState.timer <= 0)
                effState.expired = true;
            }

            // subState cycles 0 to 3 and back to 0. It runs a timed phase 7, then the monster
            // wave, then a wait for the wave to be cleared that ends with three pool objects, then
            // sprite 1 counting up to sprite 0's flagShort.
            switch (effState.subState) {
              case 0:
                if (effState.expired) {
                  setStateAll(7, false);
                  effState.expired = false;
                  effState.timer = GameMode.nextPhase * 3;
                  effState.counter++;
                  // Without repeat, the first expiry moves on to subState 1. repeat is set once hp
                  // falls below half of maxHp. With it set, the first expiry only restarts the
                  // timer with counter 1, and the second expiry, with counter 2, moves on.
                  if (effState.repeat && effState.counter > 1 || !effState.repeat) {
                    effState.subState = 1;
                    effState.counter = 0;
                  }
                }
                break;
              case 1:
                if (effState.expired) {
                  setStateAll(9, false);
                  for (int i = 0; i < 3; i++) {
                    // Places the first three monsters in monOrder. x is random within the range
                    // stored in actors[i][0] and actors[i][1], and y is actors[i][2]. init copied
                    // these values from the monsters' own limits and floor.
                    GameObject object = MonsterManager.instance.monsters[MonsterManager.instance.monOrder[i]];
                    object.posX = SkinRenderer.instance.nextRandom(effState.actors[i][0], effState.actors[i][1]);
                    object.posY = effState.actors[i][2];
                    object.animTimer = 0;
                  }
                  MonsterManager.instance.wakeMonsters(-1, 36, 0, 1);
                  effState.expired = false;
                  effState.timer = GameMode.nextPhase << 1;
                  effState.subState = 2;
                }
                break;
              case 2:
                // Once the wave is cleared, three kind-0 objects start at a random x between 128
                // and 192 and at y 168, 216 and 264. Pool object positions are pixels times 100.
                if (MonsterManager.instance.aliveCount == 0) {
                  spawnObject(0, 0, 93, SkinRenderer.instance.nextRandom(128, 192) * 100, 16800, 0, 0, false);
                  spawnObject(0, 0, 93, SkinRenderer.instance.nextRandom(128, 192) * 100, 21600, 0, 0, false);
                  spawnObject(0, 0, 93, SkinRenderer.instance.nextRandom(128, 192) * 100, 26400, 0, 0, false);
                  effState.expired = false;
                  effState.timer = GameMode.nextPhase * 3;
                  effState.subState = 3;
                }
                // With repeat set, an expired timer during this wait turns on the contact test for
                // sprite 0 each tick until the wave is cleared.
                if (effState.repeat && effState.expired)
                  plState.scrollMax = 1;
                break;
              case 3:
                // boss.flagShort counts ticks in this subState. Once it passes sprite 0's
                // flagShort, which init sets to nextPhase * 10, the cycle restarts at subState 0
                // with phase 13 and a timer of four units. Example: with nextPhase 10 this takes
                // 101 ticks.
                GameState boss = sprites[1];
                boss.flagShort++;
                if (plState.flagShort < boss.flagShort) {
                  boss.flagShort = 0;
                  effState.subState = 0;
                  effState.timer = GameMode.nextPhase << 2;
                  effState.expired = false;
                  setStateAll(13, false);
                  break;
                }
                // If the timer set on entry runs out first, the contact test stays on until the
                // count finishes.
                if (effState.expired)
                  plState.scrollMax = 1;
                break;
              default:
            }

            // Player bounds against sprite 0's area
            if (plState.scrollMax > 0) {
              // Contact test between the player bounds and sprite 0's pointB box. The box comes
              // from the frame header and is placed at the sprite's position. A touch sets phase 6
              // for all sprites and restarts the timer, but subState is kept.
              boolean flag = rectsOverlap(GameEngine.instance.bounds.left, GameEngine.instance.bounds.top,
                  GameEngine.instance.bounds.left + GameEngine.instance.bounds.width,
                  GameEngine.instance.bounds.top + GameEngine.instance.bounds.height,
                  plState.cursorY + plState.pointB.left, plState.score + plState.pointB.top,
                  plState.cursorY + plState.pointB.left + plState.pointB.width,
                  plState.score + plState.pointB.top + plState.pointB.height);
              if (flag) {
                setStateAll(6, false);
                effState.timer = GameMode.nextPhase * 3;
                effState.expired = false;
              }
            }
            break;
          default:
            // Outside phases 1 and 2 the sprites still move by their frames' deltas, kind on x and
            // count on y.
            for (int i = 0; i < count; i++) {
              GameState slot = sprites[i];
              AnimState costume = slot.scene;
              slot.cursorY += costume.kind;
              slot.score += costume.count;
            }
        }

        // Advance each sprite's animation and handle finished sequences
        for (int i = 0; i < count; i++) {
          GameState slot = sprites[i];
          AnimState costume = slot.scene;

          // A sequence ends when frame reaches frameCount. Looping sequences wrap to 0. Otherwise
          // lives - cursorX decides what comes next. Example: cursorX 45 and lives 52 give 7, so
          // frame 46 starts looping and phase returns to 1.
          if (costume.frame == costume.frameCount) {
            if (costume.looping) {
              costume.frame = 0;
            } else {
              switch (slot.lives - slot.cursorX) {
                case 6:
                case 7:
                case 9:
                  setFrame(i, slot.cursorX + 1, true);
                  effState.phase = 1;
                  break;
                case 10:
                  // Example: maxHp 1000 shifts to 500, so hp 499 sets repeat. From then on
                  // subState 0 waits for two expiries.
                  if ((effState.maxHp >> 1) > effState.hp)
                    effState.repeat = true;
                  setFrame(i, slot.cursorX + 1, true);
                  effState.phase = 1;
                  break;
                case 11:
                  // Ends the script. With count at 0 no sprite is updated or drawn again, and a
                  // positive nextScript queues pendingMode 2 with that script id. The return skips
                  // updateObjects for this tick.
                  count = 0;
                  if (level.nextScript > 0) {
                    PlayMode.pendingMode = 2;
                    StateScript.scriptId = level.nextScript;
                  }
                  tickCount++;
                  return;
                case 12:
                  setFrame(i, slot.cursorX + 1, true);
                  effState.phase = 1;
                  break;
                case 13:
                  // Sequence 13 swaps sides. cameraX toggles between 0 and 1, the sprite moves to
                  // x positions[0] or positions[1], and its base frame becomes i * 15 + cameraX *
                  // 45. Example: sprite 2 moving to side 1 gets cursorX 75 and plays frame 87
                  // once, without looping.
                  int tmp = slot.cameraX + 1 & 1;
                  slot.cameraX = tmp;
                  slot.stage = effState.positions[tmp];
                  slot.cursorY = effState.positions[tmp];
                  slot.cursorX = i * 15 + tmp * 15 * 3;
                  setFrame(i, slot.cursorX + 12, false);
                  break;
                case 14:
                  // Sequence 14 returns to the base frame, looping, and sets phase 0.
                  setFrame(i, slot.cursorX + 0, true);
                  effState.phase = 0;
                  break;
                default:
                  setFrame(i, slot.cursorX + 1, true);
                  effState.phase = 1;
              }
            }
          }

          // Frame flags drive drawing. A flags value of 0 sets lastKey 0. Otherwise the low five
          // bits go to history[1], bits 5 and 6 pick one of four colours into pendingKey, and bit
          // 7 is ORed into scrolled. Example: flags 163 gives history[1] 3, colour 1 and scrolled
          // bit 128.
          MapRenderer.applyRecord(slot.mapBytes, costume);
          slot.history[1] = costume.flags;
          if (slot.history[1] == 0) {
            slot.lastKey = 0;
          } else {
            slot.lastKey = 1;
            slot.history[1] = costume.flags & 31;
            slot.pendingKey = SkinRenderer.instance.colors[(costume.flags & 96) >> 5];
            SkinRenderer.instance.scrolled |= costume.flags & 128;
          }
          // hasPendingKey is ORed into lastKey. render then uses lastKey as the index into history
          // for the draw value.
          slot.lastKey |= slot.hasPendingKey;
          // Refreshes sprite i's counter, scrollLimit, scrollMax and boxes from the current frame.
          loadCell(tileData, costume.itemId, i);

          // Frame headers are 20-byte entries that start at the root header's top offset and are
          // indexed by itemId.
          MapHeader frameHeader = MapHeader.parseHeader(slot.mapBytes,
              RecordHeader.parse(slot.mapBytes, 0).top + costume.itemId * 20);

          // A frame with a level value launches a kind-3 object from the sprite's position plus
          // the rect offset, scaled by 100. spawnObject picks the target of kind 3 below the
          // player.
          if (costume.level > 0) {
            Rect rect = Rect.readRect(slot.mapBytes, frameHeader.indexOffset);
            spawnObject(i, 3, costume.level, (slot.cursorY + rect.left) * 100,
                (slot.score + rect.top) * 100, 0, 0, false);
          }

          // A frame whose header has startY set carries a hitbox at dataLength. If it touches the
          // player bounds, triggerEvent applies the damage and its own cooldown.
          if (frameHeader.startY > 0) {
            Rect rect = SkinRenderer.readRect(slot.mapBytes, frameHeader.dataLength);
            boolean flag = rectsOverlap(slot.cursorY + rect.left, slot.score + rect.top,
                slot.cursorY + rect.left + rect.width, slot.score + rect.top + rect.height,
                GameEngine.instance.bounds.left, GameEngine.instance.bounds.top,
                GameEngine.instance.bounds.left + GameEngine.instance.bounds.width,
                GameEngine.instance.bounds.top + GameEngine.instance.bounds.height);
            if (flag)
              triggerEvent();
          }

          // frame is incremented after processing, so a frame equal to frameCount is seen at the
          // start of the next tick.
          costume.frame++;
        }
        // Pool objects move after the sprites, so they test against this tick's sprite positions
        // and boxes.
        updateObjects();

        tickCount++;
        break;
      // Script for stage 29. Sprite 1 is the boss, and its own flagShort serves as a tick counter
      // in subState 4.
      case 2:
        if (level == null)
          return;

        // Same structure as mode 1 with a different sequence
        effState = this.level;

        switch (effState.phase) {
          case 1:
          case 2:

            GameState plState = sprites[1];

            if (effState.timer > 0) {
              effState.timer--;
              if (effState.timer <= 0)
                effState.expired = true;
            }

            // subState runs 0 to 5: phase 6, phase 7, the monster wave, a wait for the wave with
            // phase 8, a burst of six objects, then phase 12 on each expiry. The end of sequences
            // 10 and 12 then opens phase 4.
            switch (effState.subState) {
              case 0:
                if (effState.expired) {
                  setState(6, false);
                  effState.expired = false;
                  effState.timer = GameMode.nextPhase * 3;
                  effState.counter = 0;
                  effState.subState = 1;
                }
                break;
              case 1:
                if (effState.expired) {
                  setState(7, false);
                  effState.expired = false;
                  effState.timer = GameMode.nextPhase * 6;
                  effState.counter = 0;
                  effState.subState = 2;
                }
                break;
              case 2:
                if (effState.expired) {
                  setState(9, false);
                  for (int i = 0; i < 3; i++) {
                    GameObject object = MonsterManager.instance.monsters[MonsterManager.instance.monOrder[i]];
                    object.posX = SkinRenderer.instance.nextRandom(effState.actors[i][0], effState.actors[i][1]);
                    object.posY = effState.actors[i][2];
                  }

                  MonsterManager.instance.wakeMonsters(-1, 36, 0, 1);
                  effState.expired = false;
                  effState.timer = GameMode.nextPhase << 1;
                  effState.counter = 0;
                  effState.subState = 3;
                }
                break;
              case 3:
                if (MonsterManager.instance.aliveCount == 0) {
                  setState(8, false);
                  effState.expired = false;
                  effState.timer = GameMode.nextPhase;
                  effState.counter = 0;
                  effState.subState = 4;
                }
                break;
              case 4:
                if (effState.expired) {
                  // After expiry, one kind-0 object is launched every fourth tick from the table
                  // row chosen by flagShort >> 2. Example: at flagShort 0, 4 and so on up to 20,
                  // rows 0 to 5 go out. At 20, counter reaches 6, so the burst ends before a
                  // seventh row is needed, flagShort resets and the timer restarts with one unit.
                  if ((plState.flagShort & 3) == 0) {
                    int tmp[][] = { { 21600, 29600 }, { 18400, 29600 }, { 15200, 26400 },
                        { 12000, 29600 }, { 7200, 26400 }, { 2400, 29600 } };

                    spawnObject(1, 0, 47, tmp[plState.flagShort >> 2][0], tmp[plState.flagShort >> 2][1], 0, 0, false);
                    effState.counter++;
                  }

                  plState.flagShort++;

                  if (effState.counter > 5) {
                    plState.flagShort = 0;
                    effState.counter = 0;
                    effState.expired = false;
                    effState.timer = GameMode.nextPhase;
                    effState.subState = 5;
                  }
                }
                break;
              case 5:
                if (effState.expired) {
                  setState(12, false);
                  // subState stays 5, so phase 12 is set again on each expiry of this ten-unit
                  // timer.
                  effState.timer = GameMode.nextPhase * 10;
                  effState.expired = false;
                }
                break;
              default:
            }
            break;
          // Phase 4 is the window in which checkHit can reach the boss on stage 29. When its timer
          // runs out, phase 13 starts and subState returns to 0. The end of sequence 13 then
          // brings back phase 1.
          case 4:
            if (effState.timer > 0) {
              effState.timer--;
              if (effState.timer <= 0)
                effState.expired = true;
            }
            if (effState.expired) {
              setState(13, false);
              effState.timer = GameMode.nextPhase << 1;
              effState.expired = false;
              effState.subState = 0;
            }
        }

        for (int i = 0; i < count; i++) {
          GameState slot = sprites[i];
          AnimState costume = slot.scene;

          // Looping sequences wrap with a modulo here rather than at the exact end.
          if (costume.looping) {
            costume.frame %= costume.frameCount;
          } else if (costume.frame == costume.frameCount) {
            switch (slot.lives - slot.cursorX) {
              case 6:
              case 7:
              case 8:
              case 9:
              case 13:
                setFrame(i, slot.cursorX + 1, true);
                effState.phase = 1;
                break;
              // Sequences 10 and 12 open phase 4 while hp is above 0. With hp at 0 nothing is set
              // here; the defeat path in checkHit sets sequence 11 instead.
              case 10:
              case 12:
                if (effState.hp > 0) {
                  setFrame(i, slot.cursorX + 4, true);
                  effState.phase = 4;
                }
                break;
              case 11:
                count = 0;
                if (effState.nextScript > 0) {
                  PlayMode.pendingMode = 2;
                  StateScript.scriptId = effState.nextScript;
                }
                tickCount++;
                return;
              case 14:
                setFrame(i, slot.cursorX + 0, true);
                effState.phase = 0;
                break;
              default:
                setFrame(i, slot.cursorX + 1, true);
                effState.phase = 1;
            }
          }

          MapRenderer.applyRecord(slot.mapBytes, costume);
          slot.history[1] = costume.flags;
          if (slot.history[1] == 0) {
            slot.lastKey = 0;
          } else {
            slot.lastKey = 1;
            slot.history[1] = costume.flags & 31;
            slot.pendingKey = SkinRenderer.instance.colors[(costume.flags & 96) >> 5];
            SkinRenderer.instance.scrolled |= costume.flags & 128;
          }
          slot.lastKey |= slot.hasPendingKey;
          MapHeader frameHeader = MapHeader.parseHeader(slot.mapBytes,
              RecordHeader.parse(slot.mapBytes, 0).top + costume.itemId * 20);

          // Moves the sprite by this frame's deltas, kind on x and count on y.
          slot.cursorY += costume.kind;
          slot.score += costume.count;

          if (costume.level > 0) {
            Rect rect = Rect.readRect(slot.mapBytes, frameHeader.indexOffset);
            // These objects use kind costume.row with destination values -30 and ((counter * 2 +
            // 13) * 16) + 8, which kind 4 scales by 100. Example: counter 0 gives 216, counter 1
            // gives 248 and counter 2 gives 280, so each object in a volley gets a larger y.
            // spawnObject reads level.counter before the increment below.
            spawnObject(i, costume.row, costume.level, (slot.cursorY + rect.left) * 100,
                (slot.score + rect.top) * 100, -30, ((effState.counter << 1) + 13 << 4) + 8, false);
            effState.counter++;
          }

          if (frameHeader.startY > 0) {
            // Only sprite 1 copies startY into counter and the hitbox into pointA, because this
            // script does not call loadCell. checkHit for stage 29 tests sprite 1's pointA.
            if (1 == i) {
              slot.counter = frameHeader.startY;
              slot.pointA = SkinRenderer.readRect(slot.mapBytes, frameHeader.dataLength);
            }
            Rect rect = SkinRenderer.readRect(slot.mapBytes, frameHeader.dataLength);
            boolean flag = rectsOverlap(slot.cursorY + rect.left, slot.score + rect.top,
                slot.cursorY + rect.left + rect.width, slot.score + rect.top + rect.height,
                GameEngine.instance.bounds.left, GameEngine.instance.bounds.top,
                GameEngine.instance.bounds.left + GameEngine.instance.bounds.width,
                GameEngine.instance.bounds.top + GameEngine.instance.bounds.height);
            if (flag)
              triggerEvent();
          }

          costume.frame++;
        }
        updateObjects();

        tickCount++;
        break;
      // Script for stage 30 with four sprites. Sprites 0 and 1 lead, and sprites 2 and 3 are their
      // partners; setStatePair pairs them as i and i + 2.
      case 3:
        if (level == null)
          return;

        EffectState baseState = this.level;

        if (baseState.timer > 0) {
          baseState.timer--;
          if (baseState.timer <= 0)
            baseState.expired = true;
        }

        // Only the leaders run the phase logic. flagShort is a per-leader cooldown: while it is
        // positive, the leader counts it down and skips its logic for that tick.
        for (int i = 0; i < 2; i++) {
          GameState slot = sprites[i];

          if (slot.flagShort > 0) {
            slot.flagShort--;
            continue;
          }

          // Sequence 1 is the leaders' idle state, driven by the shared subState. Sequence 2 is
          // their firing state.
          switch (slot.lives - slot.cursorX) {
            case 1:
              switch (baseState.subState) {
                case 0:
                  // While idle, a leader whose frame has a pointB box (scrollMax set) reacts to
                  // the player. It plays phase 6 with its partner on contact and phase 7
                  // otherwise, and either way a five-unit cooldown follows.
                  if (slot.flagShort == 0 && slot.scrollMax > 0) {
                    boolean hit = rectsOverlap(GameEngine.instance.bounds.left, GameEngine.instance.bounds.top,
                        GameEngine.instance.bounds.left + GameEngine.instance.bounds.width,
                        GameEngine.instance.bounds.top + GameEngine.instance.bounds.height,
                        slot.cursorY + slot.pointB.left, slot.score + slot.pointB.top,
                        slot.cursorY + slot.pointB.left + slot.pointB.width,
                        slot.score + slot.pointB.top + slot.pointB.height);
                    if (hit && slot.flagShort == 0) {
                      setStatePair(6, i, false);
                      slot.flagShort = (short) (GameMode.nextPhase * 5);
                    } else if (!hit && slot.flagShort == 0) {
                      setStatePair(7, i, false);
                      slot.flagShort = (short) (GameMode.nextPhase * 5);
                    }
                  }
                  if (baseState.expired) {
                    baseState.timer = GameMode.nextPhase << 2;
                    baseState.expired = false;
                    baseState.counter = 0;
                    baseState.subState = 1;
                  }
                  break;
                case 1:
                  // When neither leader is on cooldown, both act on the same expiry in one tick.
                  // Leader 0 raises counter to 1 and advances rotation, which cycles 0 to 3.
                  // Leader 1 then raises counter to 2, restarts the timer and moves to subState 2,
                  // so rotation advances once per cycle.
                  if (baseState.expired) {
                    setFrame(i, slot.cursorX + 13, false);
                    baseState.counter++;
                    if (baseState.counter == 1) {
                      baseState.rotation = baseState.rotation + 1 & 3;
                      break;
                    }
                    if (baseState.counter == 2) {
                      baseState.timer = GameMode.nextPhase << 2;
                      baseState.expired = false;
                      baseState.subState = 2;
                      baseState.counter = 0;
                    }
                  }
                  break;
                case 2:
                  // Same two-step count: the second leader to see the expiry places and wakes the
                  // monster wave and moves to subState 3.
                  if (baseState.expired) {
                    setFrame(i, slot.cursorX + 9, false);
                    baseState.counter++;
                    if (baseState.counter == 2) {
                      for (int i1 = 0; i1 < 3; i1++) {
                        GameObject object = MonsterManager.instance.monsters[MonsterManager.instance.monOrder[i1]];
                        object.posX = SkinRenderer.instance.nextRandom(baseState.actors[i1][0],
                            baseState.actors[i1][1]);
                        object.posY = baseState.actors[i1][2];
                      }

                      MonsterManager.instance.wakeMonsters(-1, 36, 0, 1);
                      baseState.counter = 0;
                      baseState.subState = 3;
                    }
                  }
                  break;
                case 3:
                  // When the wave is cleared, each leader snaps home and starts phase 2, while its
                  // partner plays frame base + 12 once. The leader then gets a cooldown of i + 2
                  // units. Once both leaders are counted, the timer gets ten units.
                  if (MonsterManager.instance.aliveCount == 0) {
                    slot.flagShort = (short) (GameMode.nextPhase * (4 + i * 3));
                    slot.cursorY = slot.stage;
                    slot.score = slot.turn;
                    setFrame(i, slot.cursorX + 2, true);
                    setFrame(i + 2, sprites[i + 2].cursorX + 12, false);
                    slot.flagShort = (short) (GameMode.nextPhase * (i + 2));
                    baseState.counter++;
                    if (baseState.counter == 2) {
                      baseState.expired = false;
                      baseState.timer = GameMode.nextPhase * 10;
                      baseState.counter = 0;
                    }
                  }
                  break;
                case 4:
                  // subState 4 returns the leaders home to phase 1 with cooldowns of 4 and 7 units
                  // for leaders 0 and 1. It then restarts subState 0 with a fifteen-unit timer.
                  if (baseState.expired) {
                    slot.cursorY = slot.stage;
                    slot.score = slot.turn;
                    setFrame(i, slot.cursorX + 1, true);
                    slot.flagShort = (short) (GameMode.nextPhase * (4 + i * 3));
                    baseState.counter++;
                    if (baseState.counter == 2) {
                      baseState.expired = false;
                      baseState.counter = 0;
                      baseState.timer = GameMode.nextPhase * 15;
                      baseState.subState = 0;
                    }
                  }
                  break;
              }
              break;
            case 2:
              // In phase 2, a leader off cooldown fires. It plays phase 8 with its partner, resets
              // cameraW so the velocity table below starts at row 0, and takes a cooldown of 7 or
              // 8 units. The end of phase 8 leads back to phase 2, so firing repeats until the
              // timer expires.
              if (slot.flagShort == 0) {
                setStatePair(8, i, false);
                slot.cameraW = 0;
                slot.flagShort = (short) (GameMode.nextPhase * (i + 7));
              }
              // On expiry, both leaders and their partners play frame base + 13 once. As in
              // subState 1, the first leader advances rotation and the second moves to subState 4.
              if (baseState.expired) {
                setFrame(i, slot.cursorX + 13, false);
                setFrame(i + 2, sprites[i + 2].cursorX + 13, false);
                baseState.counter++;
                if (baseState.counter == 1) {
                  baseState.rotation = baseState.rotation + 1 & 3;
                  break;
                }
                if (baseState.counter == 2) {
                  baseState.timer = GameMode.nextPhase << 2;
                  baseState.expired = false;
                  baseState.subState = 4;
                  baseState.counter = 0;
                }
              }
          }
        }

        for (int i = 0; i < count; i++) {
          GameState slot = sprites[i];
          AnimState costume = slot.scene;
          // Leaders and partners use different tables at a sequence end, since partners only
          // mirror their leader's phases.
          if (costume.frame == costume.frameCount) {
            if (costume.looping) {
              costume.frame = 0;
            } else if (i < 2) {
              switch (slot.lives - slot.cursorX) {
                case 6:
                case 7:
                case 12:
                  setFrame(i, slot.cursorX + 1, true);
                  break;
                case 8:
                case 10:
                  // Sequences 8 and 10 end by snapping home and returning to sequence 2.
                  slot.cursorY = slot.stage;
                  slot.score = slot.turn;
                  setFrame(i, slot.cursorX + 2, true);
                  break;
                case 11:
                  count = 0;
                  if (baseState.nextScript > 0) {
                    PlayMode.pendingMode = 2;
                    StateScript.scriptId = baseState.nextScript;
                  }
                  tickCount++;
                  return;
                case 13:
                  // Sequence 13 moves the pair to new heights from positions, offset by rotation.
                  // (i + 1 >> 1 << 1) is 0 for leader 0 and 2 for leader 1, and the partner term
                  // is 2 for sprite 2 and 4 for sprite 3. Example: rotation 2 with positions 64,
                  // 128, 192 and 256 puts sprite 0 at 192, sprite 2 at 64, sprite 1 at 64 and
                  // sprite 3 at 192.
                  slot.score = baseState.positions[baseState.rotation + (i + 1 >> 1 << 1) & 3];
                  slot.turn = slot.score;

                  sprites[i + 2].score = baseState.positions[baseState.rotation + (i + 3 >> 1 << 1) & 3];
                  sprites[i + 2].turn = baseState.positions[baseState.rotation + (i + 3 >> 1 << 1) & 3];

                  setFrame(i, slot.cursorX + 12, false);
                  break;
                case 14:
                  setFrame(i, slot.cursorX + 0, true);
                  break;
                default:
                  setFrame(i, slot.cursorX + 1, true);
              }
            } else
              switch (slot.lives - slot.cursorX) {
                // Partners return home and to sequence 2 after sequences 8, 10 and 12.
                case 8:
                case 10:
                case 12:
                  slot.cursorY = slot.stage;
                  slot.score = slot.turn;
                  setFrame(i, slot.cursorX + 2, true);
                  break;
                default:
                  setFrame(i, slot.cursorX + 1, true);
              }
          }

          MapRenderer.applyRecord(slot.mapBytes, costume);
          slot.history[1] = costume.flags;
          if (slot.history[1] == 0) {
            slot.lastKey = 0;
          } else {
            slot.lastKey = 1;
            slot.history[1] = costume.flags & 31;
            slot.pendingKey = SkinRenderer.instance.colors[(costume.flags & 96) >> 5];
            SkinRenderer.instance.scrolled |= costume.flags & 128;
          }
          slot.lastKey |= slot.hasPendingKey;
          loadCell(tileData, costume.itemId, i);
          MapHeader frameHeader = MapHeader.parseHeader(slot.mapBytes,
              RecordHeader.parse(slot.mapBytes, 0).top + costume.itemId * 20);

          slot.cursorY += costume.kind;
          slot.score += costume.count;

          if (costume.level > 0) {
            // Velocity table for spawned objects. Row cameraW is used for each spawn and cameraW
            // then advances, so successive objects in a volley take successive rows. The x value
            // is signed by dirSigns[cameraX]. Example: a sprite with cameraX 1 and cameraW 0
            // passes -130 and -380. The owner passed is i + 2.
            int tmp[][] = { { 130, -380 }, { 240, -320 }, { 320, -240 }, { 380, -130 }, { 400, 0 },
                { 380, 130 }, { 320, 240 }, { 240, 320 }, { 130, 380 } };
            Rect rect = Rect.readRect(slot.mapBytes, frameHeader.indexOffset);
            spawnObject(i + 2, costume.row, costume.level, (slot.cursorY + rect.left) * 100,
                (slot.score + rect.top) * 100, tmp[slot.cameraW][0] * dirSigns[slot.cameraX],
                tmp[slot.cameraW][1], false);

            slot.cameraW++;
          }

          if (frameHeader.startY > 0) {
            Rect rect = SkinRenderer.readRect(slot.mapBytes, frameHeader.dataLength);
            boolean hit = rectsOverlap(slot.cursorY + rect.left, slot.score + rect.top,
                slot.cursorY + rect.left + rect.width, slot.score + rect.top + rect.height,
                GameEngine.instance.bounds.left, GameEngine.instance.bounds.top,
                GameEngine.instance.bounds.left + GameEngine.instance.bounds.width,
                GameEngine.instance.bounds.top + GameEngine.instance.bounds.height);
            if (hit)
              triggerEvent();
          }

          costume.frame++;
        }
        updateObjects();

        tickCount++;
        break;
    }
  }

  /**
   * Tests a player attack box from x0,y0 to x1,y1 against the current stage's targets and returns
   * whether anything was hit. id is passed on to resolveDamage, or stored in an object for a later
   * hit.
   */
  boolean checkHit(int x0, int y0, int x1, int y1, int id) {
    boolean hit = false;
    int coords[] = new int[4];

    EffectState pri = this.level;

    coords[0] = x0;
    coords[1] = y0;
    coords[2] = x1;
    coords[3] = y1;

    switch (pri.stageId) {
      // Stage 27: finds the first active kind-1 object whose 16-by-16 box, centred on its x and
      // ending at its y, meets the attack. That object is activated with its frame's column as the
      // new kind, a zero destination and the player's facing as direction.
      case 27:
        for (int i = 0; i < activeCount; i++) {
          Animation object = objects[objectIndex[i]];
          AnimState costume = object.state;
          if (object.frameW != 1)
            continue;
          if (!rectsOverlap(coords[0], coords[1], coords[2], coords[3], object.offsetX / 100 - 8, object.offsetY / 100 - 16,
              object.offsetX / 100 + 8, object.offsetY / 100)) {
            continue;
          }
          activateObject(objectIndex[i], costume.column, 0, 0, dirSigns[GameEngine.instance.facing], id);
          hit = true;
          break;
        }
        break;
      // Stage 28: the box is 16 wide and 30 tall. The object is sent to the side opposite the
      // facing index, 32 pixels further in the facing direction, and keeps its current y. Example:
      // facing 1 gives positions[0] 48 minus 32, which is x 16.
      case 28:
        for (int i = 0; i < activeCount; i++) {
          Animation object = objects[objectIndex[i]];
          AnimState costume = object.state;
          if (object.frameW != 1)
            continue;

          if (!MonsterManager.rectOverlaps(coords[0], coords[1], coords[2], coords[3], object.offsetX / 100 - 8,
              object.offsetY / 100 - 30, object.offsetX / 100 + 8, object.offsetY / 100)) {
            continue;
          }
          int i1 = GameEngine.instance.facing + 1 & 1;
          int k1 = pri.positions[i1] + 32 * dirSigns[GameEngine.instance.facing];
          activateObject(objectIndex[i], costume.column, k1 * 100, object.offsetY, dirSigns[GameEngine.instance.facing], id);
          hit = true;
          break;
        }
        break;
      case 29:
        // Stage 29: a hit can land only in phase 4, against sprite 1's pointA. A normal hit starts
        // phase 10 and a defeat starts phase 11. An evade or no-damage result still reports a hit.
        if (pri.phase != 4)
          break;
        GameState slot = sprites[1];
        if (!rectsOverlap(coords[0], coords[1], coords[2], coords[3], slot.cursorY + slot.pointA.left,
            slot.score + slot.pointA.top, slot.cursorY + slot.pointA.left + slot.pointA.width,
            slot.score + slot.pointA.top + slot.pointA.height)) {
          break;
        }
        int kind;
        if ((kind = resolveDamage(id)) == 0)
          setState(10, false);
        else if (kind == 1)
          setState(11, false);
        hit = true;
        break;
      case 30:
        // Stage 30: each partner with an active hitbox is tested, and the loop does not stop at
        // the first, so one attack can damage both. A hit plays 10 on the partner's pair, index i
        // - 2, and a defeat plays 11 on both pairs.
        for (int i = 2; i < count; i++) {
          GameState member = sprites[i];
          if (member.counter <= 0)
            continue;
          if (!rectsOverlap(coords[0], coords[1], coords[2], coords[3], member.cursorY + member.pointA.left,
              member.score + member.pointA.top, member.cursorY + member.pointA.left + member.pointA.width,
              member.score + member.pointA.top + member.pointA.height)) {
            continue;
          }
          int result = resolveDamage(id);
          if (result == 0) {
            setStatePair(10, i - 2, false);
          } else if (result == 1) {
            setStatePair(11, 0, false);
            setStatePair(11, 1, false);
          }
          hit = true;
        }
    }

    return hit;
  }

  /**
   * Edges are inclusive, so boxes that only touch count as overlapping. Example: x ranges 0 to 10
   * and 10 to 20 overlap, because neither 10 < 10 nor 10 > 10 holds.
   */
  private static boolean rectsOverlap(int x0, int y0, int x1, int y1, int x2, int y2, int x3, int y3) {
    if (y1 < y2)
      return false;
    if (y0 > y3)
      return false;
    if (x1 < x2)
      return false;
    if (x0 > x3)
      return false;
    return true;
  }

  /**
   * Turns an existing pool object into kind id and stores id2 in loopStart for a later
   * resolveDamage. It then restarts the animation from loopEnd, the row saved at spawn, looping.
   * Kind 1 keeps its motion. Kind 3 gets destination dx, dy and a horizontal speed of prio * 1000.
   * Kind 5 is aimed back at its owner sprite.
   */
  private void activateObject(int index, int id, int dx, int dy, int prio, int id2) {
    Animation object = objects[index];
    AnimState curCostume = object.state;
    GameState slot = sprites[object.frameH];

    object.frameW = id;
    object.loopStart = (short) id2;

    switch (id) {
      case 1:
        break;
      case 3:
        object.startX = dx;
        object.startY = dy;
        object.delay = prio * 1000;
        object.spacing = 0;
        break;
      case 5:
        object.startX = slot.cursorY * 100;
        object.startY = slot.score * 100;
        int diffX = object.offsetX - object.startX;
        int diffY = object.offsetY - object.startY;
        // Speed 800 is split between the axes in the ratio of the distances, and the larger axis
        // gets close to 800. Example: distances 7000 on x and 3000 on y give spacing 2400000 /
        // 7000 = 342 and delay 7000 * 342 / 3000 = 798.
        int absX = MathUtil.abs(diffX);
        int absY = MathUtil.abs(diffY);
        int speed = 800;
        if (absY == 0) {
          object.delay = speed;
          object.spacing = 0;
        } else if (absX == 0) {
          object.delay = 0;
          object.spacing = speed;
        } else if (absY > absX) {
          object.delay = speed * absX / absY;
          object.spacing = object.delay * absY / absX;
        } else {
          object.spacing = speed * absY / absX;
          object.delay = absX * object.spacing / absY;
        }
        // The signs make each step move offset toward start.
        if (object.startX < object.offsetX)
          object.delay = -object.delay;
        if (object.startY < object.offsetY)
          object.spacing = -object.spacing;
    }

    MapRenderer.initAnimation(object.data, object.state, object.loopEnd, true);
    MapRenderer.applyRecord(object.data, object.state);
    // loopEnd is updated only after the restart that read it.
    object.loopEnd = (short) curCostume.row;
  }

  // Returns 0 on a hit, 1 when the boss is defeated, 2 when evaded, 3 when no damage applies
  private int resolveDamage(int diceRoll) {
    EffectState pri = this.level;
    int roll = SkinRenderer.instance.nextRandom(0, 999);
    int totalDamage = pri.power;
    // delta compares the player's stats[9] with the boss level, and delta2 compares the boss power
    // with statCurrent[6]. The evasion bonus below shrinks as delta grows.
    int delta = GameEngine.instance.stats[9] - pri.level;
    int delta2 = pri.power - GameEngine.instance.statCurrent[6];
    // A negative id, such as the -1 that spawnObject stores in loopStart, returns 3 before any
    // damage is applied. So does a boss with no hp left.
    if (pri.hp <= 0 || diceRoll < 0)
      return 3;
    // Evasion is only possible when the boss's power exceeds statCurrent[6]. The chance is totalDamage
    // in 1000. For example, power 300 with a level gap of -7 adds 100, so rolls below 400 evade. A
    // gap of 11 or more adds nothing.
    if (delta2 > 0) {
      if (delta < -10) {
        totalDamage += 150;
      } else if (delta < -5) {
        totalDamage += 100;
      } else if (delta < 6) {
        totalDamage += 50;
      } else if (delta < 11) {
        totalDamage += 30;
      }
      if (totalDamage > roll)
        return 2;
    }
    int offset;
    if (diceRoll == 0)
      offset = GameEngine.instance.statCurrent[4] + GameEngine.instance.statCurrent[37];
    else
      offset = GameEngine.instance.statCurrent[8] + GameEngine.instance.statCurrent[37];
    // Before the defence is taken off, the base damage runs from offset up to offset *
    // statCurrent[diceRoll + 10] / 100. diceRoll 0 uses statCurrent[4] as its base and any other value uses
    // statCurrent[8].
    int damage = SkinRenderer.instance.nextRandom(offset,
        offset * GameEngine.instance.statCurrent[diceRoll + 10] / 100) - pri.defence;
    if (damage > 0) {
      // Damage is scaled by a percentage from hitTable. The row of 7 is chosen by
      // pairBuffer[diceRoll], and the column by the boss kind set in init.
      damage = GameEngine.instance.hitTable[GameEngine.instance.pairBuffer[diceRoll] * 7
          + pri.kind] * damage / 100;
      // The critical check reuses the evasion roll. A critical lifts damage to between twice its
      // value and statCurrent[12] percent of it.
      if (GameEngine.instance.statCurrent[9] > roll) {
        GameEngine.instance.statCurrent[18] += GameEngine.instance.statCurrent[40]
            * GameEngine.instance.statCurrent[14] / 1000;
        damage = SkinRenderer.instance.nextRandom(damage << 1,
            damage * GameEngine.instance.statCurrent[12] / 100);
        SkinRenderer.instance.scrolled = 1;
      }
    }
    // A result of 0 or below, whether from defence or from the table, becomes a random 1 to 5, so
    // a call that gets this far removes at least 1 hp.
    if (damage <= 0)
      damage = SkinRenderer.instance.nextRandom(1, 5);
    pri.hp -= damage;

    // Refreshes the status bar after the hp change.
    MonsterManager.instance.prepareStatusBar();

    // HP is held at 0 on defeat. The reward is scaled by statCurrent[32] percent, so a reward of 500
    // with 20 gives 600.
    if (pri.hp <= 0) {
      pri.hp = 0;
      GameEngine.instance.stats[4] += pri.reward + pri.reward * GameEngine.instance.statCurrent[32] / 100;
      GameEngine.instance.advanceTick();
      return 1;
    }
    return 0;
  }

  /**
   * Sets phase on level and restarts every sprite at its home position with frame phase + cursorX.
   * z is passed on as the looping flag. Example: phase 7 on a sprite with cursorX 15 plays frame
   * 22, which the scripts later read back as sequence 7.
   */
  void setState(int p, boolean z) {
    EffectState pri = this.level;

    pri.phase = p;

    for (int i = 0; i < count; i++) {
      GameState slot = sprites[i];
      slot.cursorY = slot.stage;
      slot.score = slot.turn;
      setFrame(i, pri.phase + slot.cursorX, z);
    }
  }

  /**
   * lives records the frame so that lives - cursorX can be tested later. The animation itself is
   * rebuilt from tileData.
   */
  private void setFrame(int actor, int frame, boolean flag) {
    GameState slot = sprites[actor];
    slot.lives = frame;
    MapRenderer.initAnimation(tileData, slot.scene, frame, flag);
  }

  /**
   * Applies phase to a leader and its partner, sprites actor and actor + 2, without changing
   * level.phase. Example: actor 1 sets sprites 1 and 3.
   */
  void setStatePair(int phase, int actor, boolean flag) {
    for (int i = 0; i < 2; i++) {
      GameState slot = sprites[actor + (i << 1)];
      slot.cursorY = slot.stage;
      slot.score = slot.turn;
      setFrame(actor + (i << 1), phase + slot.cursorX, flag);
    }
  }

  // Script for stage type 0: sprites patrol and follow the player
  void updateMovement() {
    if (level == null)
      return;
    EffectState pri = level;
    // GameEngine count serves as the player x here; spawnObject divides the same value by 16 to
    // get a tile column.
    int targetX = GameEngine.instance.count;

    if (pri.timer > 0) {
      pri.timer--;
      if (pri.timer <= 0)
        pri.expired = true;
    }

    // Sprite 0 sits in the middle. Its home x moves by its cameraY, which init sets to 0 on this
    // stage, and it then takes the frame delta.
    GameState slot = sprites[0];
    AnimState curCostume = slot.scene;
    slot.stage += slot.cameraY;

    // Slot 0 step: apply the animation delta
    slot.cursorY += curCostume.kind;
    slot.score += curCostume.count;

    // Sprites 1 and 2 patrol their own ranges, pointB.left to pointB.width, set in init. In
    // sequences 1 and 2 they also chase the player or take part in the shared subState sequence.
    for (int i = 1; i < count; i++) {
      slot = sprites[i];
      AnimState costume = slot.scene;
      slot.cursorY += costume.kind;
      slot.score += costume.count;
      if (slot.lives - slot.cursorX == 1 || slot.lives - slot.cursorX == 2) {
        int diff = 0;
        // diff marks the player x as strictly inside this sprite's range, which allows chasing
        // once the timer has expired.
        if (targetX > slot.pointB.left && targetX < slot.pointB.width)
          diff = 1;
        switch (pri.subState) {
          // There are two ways out of idle. Both sprites can finish their flagShort countdowns,
          // each raising counter once, which plays sequence 8. Or the player can come within 9
          // pixels of a sprite, which plays 6 on that sprite. Example: a sprite at x 100 reacts to
          // player x 91 to 109.
          case 0:
            if (slot.flagShort > 0) {
              slot.flagShort--;
              if (slot.flagShort == 0)
                pri.counter++;
            }
            if (pri.counter == 2) {
              setFrame(i, slot.cursorX + 8, false);
              pri.counter = 0;
              pri.subState = 1;
              break;
            }
            if (targetX > slot.cursorY - 10 && targetX < slot.cursorY + 10) {
              setFrame(i, slot.cursorX + 6, false);
              pri.counter = 0;
              pri.subState = 1;
            }
            break;
          case 1:
            // Both sprites are sent to the outer ends of their ranges. Sprite 1 runs first and
            // clears counter, so counter reaches 2 only when both stand on their target in the
            // same tick. Then both play 7, and flagShort 1 keeps any kind-2 object they own alive.
            diff = 1;
            if (i == 1) {
              pri.counter = 0;
              targetX = slot.pointB.left;
            } else if (i == 2)
              targetX = slot.pointB.width;
            if (targetX == slot.cursorY)
              pri.counter++;
            if (pri.counter == 2) {
              setFrame(1, slot.cursorX + 7, false);
              setFrame(2, slot.cursorX + 7, false);
              sprites[1].flagShort = 1;
              sprites[2].flagShort = 1;
              pri.subState = 2;
            }
            break;
          case 2:
            // The reverse run, to the inner ends. When both arrive, flagShort 0 lets kind-2
            // objects owned by them be removed.
            diff = 1;
            if (i == 1) {
              pri.counter = 0;
              targetX = slot.pointB.width;
            } else if (i == 2)
              targetX = slot.pointB.left;
            if (targetX == slot.cursorY)
              pri.counter++;
            if (pri.counter == 2) {
              sprites[1].flagShort = 0;
              sprites[2].flagShort = 0;
              pri.counter = 0;
              pri.subState = 3;
            }
            break;
          case 3:
            // Runs once per tick, while handling sprite 2. Sprite 0 and each side sprite get
            // sequence 9, and the monster wave starts.
            if (i == 2) {
              setPairStates(9, 1, false);
              setPairStates(9, 2, false);
              for (int i1 = 0; i1 < 3; i1++) {
                GameObject object = MonsterManager.instance.monsters[MonsterManager.instance.monOrder[i1]];
                object.posX = SkinRenderer.instance.nextRandom(pri.actors[i1][0], pri.actors[i1][1]);
                object.posY = pri.actors[i1][2];
              }

              MonsterManager.instance.wakeMonsters(-1, 36, 0, 1);
              pri.subState = 4;
            }
            break;
          case 4:
            // After the wave, two looping kind-1 objects appear at x 144 and 336, y 296. They stay
            // for sprite 0's flagShort ticks, and that value also becomes the timer.
            if (MonsterManager.instance.aliveCount == 0 && i == 2) {
              spawnObject(0, 1, 38, 14400, 29600, 0, 0, true);
              spawnObject(0, 1, 38, 33600, 29600, 0, 0, true);
              pri.expired = false;
              pri.timer = sprites[0].flagShort;
              pri.subState = 5;
            }
            break;
          case 5:
            // On expiry, the sprite on the player's half of the map plays 8. Both sprites get a
            // four-unit cooldown, and the cycle returns to subState 0 with a five-unit timer.
            if (pri.expired && i == 2) {
              if (GameEngine.instance.count > GameMap.instance.pixelWidth / 2)
                setFrame(2, slot.cursorX + 8, false);
              else
                setFrame(1, slot.cursorX + 8, false);
              sprites[1].flagShort = (short) (GameMode.nextPhase << 2);
              sprites[2].flagShort = (short) (GameMode.nextPhase << 2);
              pri.expired = false;
              pri.timer = GameMode.nextPhase * 5;
              pri.subState = 0;
            }
          default:
            break;
        }

        int step;
        // When chasing, the sprite moves at most cameraY pixels toward the target, and cameraX
        // records the direction, 1 for left. Otherwise it patrols at cameraY in its cameraX
        // direction and turns back at a range end. Example: at x 41, moving left at 3 with left
        // end 40, the step would reach 38, so cameraX becomes 0 and the step is +3.
        if (diff != 0 && pri.expired) {
          if ((step = MathUtil.abs(targetX - slot.cursorY)) > slot.cameraY)
            step = slot.cameraY;
          if (targetX < slot.cursorY) {
            step = -step;
            slot.cameraX = 1;
          } else
            slot.cameraX = 0;
        } else {
          step = slot.cameraY;
          if (slot.cameraX == 1)
            step = -step;
          if (slot.cursorY + step < slot.pointB.left || slot.cursorY + step > slot.pointB.width) {
            slot.cameraX = slot.cameraX + 1 & 1;
            step = -step;
          }
        }

        // Movement applies only if the sprite is still in sequence 1 or 2 after the subState
        // switch, which may have started another sequence. stage moves too, so later home snaps
        // keep the new x.
        if (slot.lives == 1 + slot.cursorX || slot.lives == 2 + slot.cursorX) {
          slot.cursorY += step;
          slot.stage += step;
        }
      }
    }

    for (int i = 0; i < count; i++) {
      slot = sprites[i];
      AnimState costume = slot.scene;
      if (costume.frame == costume.frameCount) {
        if (costume.looping) {
          costume.frame = 0;
        } else {
          // Sequence ends on this stage: 6, 7 and 8 go back to 1, 11 ends the script and 14
          // returns to the base frame.
          switch (slot.lives - slot.cursorX) {
            case 6:
            case 7:
            case 8:
              setFrame(i, slot.cursorX + 1, true);
              break;
            case 11:
              count = 0;
              if (pri.nextScript > 0) {
                PlayMode.pendingMode = 2;
                StateScript.scriptId = pri.nextScript;
              }
              tickCount++;
              return;
            case 14:
              setFrame(i, slot.cursorX + 0, true);
              break;
            default:
              setFrame(i, slot.cursorX + 1, true);
          }
        }
      }
      MapRenderer.applyRecord(slot.mapBytes, costume);
      slot.history[1] = costume.flags;
      if (slot.history[1] == 0)
        slot.lastKey = 0;
      else {
        slot.lastKey = 1;
        slot.history[1] = costume.flags & 31;
        slot.pendingKey = SkinRenderer.instance.colors[(costume.flags & 96) >> 5];
        SkinRenderer.instance.scrolled |= costume.flags & 128;
      }
      slot.lastKey |= slot.hasPendingKey;

      MapHeader pair = MapHeader.parseHeader(slot.mapBytes,
          RecordHeader.parse(slot.mapBytes, 0).top + costume.itemId * 20);
      slot.cursorY += costume.kind;
      slot.score += costume.count;

      if (costume.level > 0) {
        Rect rect = Rect.readRect(slot.mapBytes, pair.indexOffset);
        spawnObject(i, costume.row, costume.level, (slot.cursorY + rect.left) * 100,
            (slot.score + rect.top) * 100, 0, 0, false);
      }

      costume.frame++;

      if (pair.startY > 0) {
        Rect rect = SkinRenderer.readRect(slot.mapBytes, pair.dataLength);
        boolean hit = rectsOverlap(slot.cursorY + rect.left, slot.score + rect.top,
            slot.cursorY + rect.left + rect.width, slot.score + rect.top + rect.height,
            GameEngine.instance.bounds.left, GameEngine.instance.bounds.top,
            GameEngine.instance.bounds.left + GameEngine.instance.bounds.width,
            GameEngine.instance.bounds.top + GameEngine.instance.bounds.height);
        if (hit)
          triggerEvent();
      }
    }
    updateObjects();

    tickCount++;
  }

  /**
   * Applies contact damage to the player from the boss stats. It is called whenever a sprite or
   * pool object hitbox meets the player bounds.
   */
  private void triggerEvent() {
    EffectState pri = this.level;
    GameEngine gameSystem = GameEngine.instance;

    // The status roll is drawn before any early return.
    int roll = SkinRenderer.instance.nextRandom(0, 999);
    if (PlayMode.pendingMode > 0)
      return;

    // Contact does nothing while the cooldown runs, when statCurrent[17] is already 0, or when mode2 is
    // above 28.
    if (gameSystem.cooldownTimer <= 0 && gameSystem.statCurrent[17] > 0) {
      if (gameSystem.mode2 > 28) {
        return;
      }

      // Damage runs from spanA to spanA * variance / 100, minus statCurrent[5]. Because init adds 300
      // to variance, with column 8 at 0 the range is spanA to 3 * spanA. Anything 0 or below
      // becomes 1 to 5.
      int baseDamage = SkinRenderer.instance.nextRandom(pri.spanA, pri.spanA * pri.variance / 100);
      int realDamage = baseDamage - gameSystem.statCurrent[5];

      if (realDamage <= 0) {
        realDamage = SkinRenderer.instance.nextRandom(1, 5);
      }

      if (gameSystem.state == 1)
        gameSystem.state = 0;
      gameSystem.statCurrent[17] -= realDamage;
      gameSystem.attackPhase = 4;
      // When statCurrent[17] reaches 0 it is held at 0 and pendingMode 16 is queued. Otherwise a hit
      // reaction starts along with a cooldown of three nextPhase units.
      if (gameSystem.statCurrent[17] <= 0) {
        gameSystem.busy = true;
        gameSystem.statCurrent[17] = 0;
        gameSystem.startAction(32, false);
        PlayMode.pendingMode = 16;
      } else {
        gameSystem.startAction(30, false);
        gameSystem.cooldownTimer = GameMode.nextPhase * 3;

        // The chance of a status effect is (200 - statCurrent[kind + 20]) in 1000. For example, 50
        // gives 150 in 1000.
        if (200 - gameSystem.statCurrent[pri.kind + 20] > roll) {
          gameSystem.registerState(pri.kind + 13, 0);
        }
      }

      // Shows the damage number at the player's x and the top of the player bounds, after either
      // outcome.
      MonsterManager.instance.addDamageText(realDamage, 2, gameSystem.count, gameSystem.bounds.top);
      return;
    }
  }

  /**
   * Moves, animates and hit-tests the live pool objects, whose positions are hundredths of a
   * pixel. An object is removed through removeAndSwap, and i is decremented so the same position
   * is examined again before the loop moves on.
   */
  private void updateObjects() {
    for (int i = 0; i < activeCount; i++) {
      Animation object = objects[objectIndex[i]];
      AnimState costume = object.state;
      if (costume.looping) {
        costume.frame %= costume.frameCount;
        switch (object.frameW) {
          // Kind 1 drifts by delay and spacing for count ticks. It then either switches to the
          // non-looping animation named by its frame's level, becoming kind 0, or is removed.
          case 1:
            if (object.count > 0) {
              object.offsetX += object.delay;
              object.offsetY += object.spacing;
              object.count--;
              break;
            }
            if (costume.level > 0) {
              object.frameW = 0;
              MapRenderer.initAnimation(object.data, object.state, costume.level, false);
              MapRenderer.applyRecord(object.data, object.state);
            } else {
              activeCount = GameEngine.removeAndSwap(i, activeCount, objectIndex);
              i--;
              continue;
            }
            break;
          case 2:
            // Kind 2 follows its owner's x and is removed once the owner's flagShort is 0.
            GameState slot = sprites[object.frameH];
            object.offsetX = slot.cursorY * 100;
            if (slot.flagShort == 0) {
              activeCount = GameEngine.removeAndSwap(i, activeCount, objectIndex);
              i--;
              continue;
            }
            break;
          case 3:
          // Kinds 3 and 5 step toward start and are clamped there on each axis. Example: offsetX
          // 10500 with delay -800 and startX 10000 gives 9700, which is clamped to 10000. On
          // arrival, kind 5 applies damage with the id in loopStart. Both kinds then spawn their
          // frame's follow-up aimed at the player and are removed.
          case 5:
            object.offsetX += object.delay;
            object.offsetY += object.spacing;
            if (object.delay < 0) {
              if (object.offsetX < object.startX)
                object.offsetX = object.startX;
            } else if (object.offsetX >= object.startX)
              object.offsetX = object.startX;
            if (object.spacing < 0) {
              if (object.offsetY < object.startY)
                object.offsetY = object.startY;
            } else if (object.offsetY >= object.startY)
              object.offsetY = object.startY;
            if (object.offsetX != object.startX || object.offsetY != object.startY) {
              break;
            }
            if (object.frameW == 5) {
              int kind = resolveDamage(object.loopStart);
              if (kind == 0) {
                // setPairStates with actor 0 restarts only sprite 0.
                setPairStates(10, 0, false);
              } else if (kind == 1) {
                setPairStates(11, 0, false);
                setPairStates(11, 1, false);
                setPairStates(11, 2, false);
              }
            }
            spawnObject(object.frameH, costume.column, costume.row, object.offsetX, object.offsetY,
                GameEngine.instance.count * 100, GameEngine.instance.posY * 100, false);
            activeCount = GameEngine.removeAndSwap(i, activeCount, objectIndex);
            i--;
            continue;
          case 4:
            // Kind 4 falls: spacing drops by 300 a tick with a floor of 200, and x moves by delay.
            // Example: spacing 800 moves y by 500, then by 200 from then on, while x moves -1000 a
            // tick. x stops at startX from above and y at startY from below.
            object.spacing -= 300;
            if (object.spacing < 200)
              object.spacing = 200;
            object.offsetX += object.delay;
            object.offsetY += object.spacing;
            if (object.offsetX < object.startX)
              object.offsetX = object.startX;
            if (object.offsetY > object.startY)
              object.offsetY = object.startY;

            object.count++;

            if (object.offsetX != object.startX || object.offsetY != object.startY) {
              break;
            }
            spawnObject(object.frameH, costume.column, costume.row, object.offsetX, object.offsetY,
                GameEngine.instance.count * 100, GameEngine.instance.posY * 100, false);
            activeCount = GameEngine.removeAndSwap(i, activeCount, objectIndex);
            i--;
            continue;
        }
      } else {
        // A non-looping object spawns its frame's level animation on each tick that it has one. It
        // is removed when its own animation ends.
        if (costume.level > 0)
          spawnObject(object.frameH, costume.column, costume.level, object.offsetX, object.offsetY, 0, 0, false);
        if (costume.frame == costume.frameCount) {
          activeCount = GameEngine.removeAndSwap(i, activeCount, objectIndex);
          i--;
          continue;
        }
      }
      MapRenderer.applyRecord(object.data, object.state);
      MapHeader frameHeader = MapHeader.parseHeader(object.data,
          RecordHeader.parse(object.data, 0).top + costume.itemId * 20);

      // Frame deltas are in pixels, hence the factor of 100.
      object.offsetX += costume.kind * 100;
      object.offsetY += costume.count * 100;

      if (frameHeader.endX > 0) {
        // stage - 27 picks the sprite that pool objects can strike, from sprite 0 on stage 27 up
        // to sprite 3 on stage 30. The test needs that sprite's counter to be set, and it uses the
        // sprite's pointA.
        GameState slot = sprites[this.stage - 27];
        if (slot.counter > 0) {
          Rect rect = SkinRenderer.readRect(object.data, frameHeader.indexOffset);
          boolean flag = rectsOverlap(object.offsetX / 100 + rect.left, object.offsetY / 100 + rect.top,
              object.offsetX / 100 + rect.left + rect.width, object.offsetY / 100 + rect.top + rect.height,
              slot.cursorY + slot.pointA.left, slot.score + slot.pointA.top,
              slot.cursorY + slot.pointA.left + slot.pointA.width, slot.score + slot.pointA.top + slot.pointA.height);
          if (flag) {
            int kind = resolveDamage(object.loopStart);
            if (kind == 0)
              setStateAll(10, false);
            else if (kind == 1) {
              setStateAll(11, false);
            }
            spawnObject(object.frameH, costume.column, costume.row, object.offsetX, object.offsetY,
                GameEngine.instance.count * 100, GameEngine.instance.posY * 100, false);
            activeCount = GameEngine.removeAndSwap(i, activeCount, objectIndex);
            i--;
            continue;
          }
        }
      }
      if (frameHeader.endY > 0) {
        // Each of the endY player-hit boxes lies 8 bytes after the previous one. Each overlapping
        // box calls triggerEvent, whose cooldown limits repeated damage.
        for (int i1 = 0; i1 < frameHeader.endY; i1++) {
          Rect rect = SkinRenderer.readRect(object.data, frameHeader.indexLength + (i1 << 3));
          boolean flag = rectsOverlap(object.offsetX / 100 + rect.left, object.offsetY / 100 + rect.top,
              object.offsetX / 100 + rect.left + rect.width, object.offsetY / 100 + rect.top + rect.height,
              GameEngine.instance.bounds.left, GameEngine.instance.bounds.top,
              GameEngine.instance.bounds.left + GameEngine.instance.bounds.width,
              GameEngine.instance.bounds.top + GameEngine.instance.bounds.height);
          if (flag)
            triggerEvent();
        }
      }
      costume.frame++;
    }
  }

  /**
   * Same effect as setState: sets phase and restarts every sprite at home with frame phase +
   * cursorX.
   */
  void setStateAll(int newState, boolean flag) {
    this.level.phase = newState;

    for (int i = 0; i < count; i++) {
      GameState slot = sprites[i];
      slot.cursorY = slot.stage;
      slot.score = slot.turn;
      setFrame(i, this.level.phase + slot.cursorX, flag);
    }
  }

  /**
   * Claims the next free pool object and starts it; activeCount must be below 60. targetX and
   * targetY become its current position. vx and vy become its destination or its velocity,
   * depending on kind.
   */
  private void spawnObject(int owner, int kind, int frame, int targetX, int targetY, int vx, int vy, boolean repeat) {
    Animation object = objects[objectIndex[activeCount]];
    AnimState curCostume = object.state;

    boolean loopFlag = false;
    object.frameH = owner;
    object.frameW = kind;
    object.offsetX = targetX;
    object.offsetY = targetY;
    object.startX = vx;
    object.startY = vy;
    // -1 makes resolveDamage return 3 until activateObject stores a real id.
    object.loopStart = -1;
    object.data = tileData;
    object.images = palettes;

    switch (kind) {
      case 0:
        object.delay = 0;
        object.spacing = 0;
        break;
      case 1:
        // Kind 1 lives for the owner's flagShort ticks and drifts by vx, vy.
        object.count = sprites[object.frameH].flagShort;
        object.delay = object.startX;
        object.spacing = object.startY;
        loopFlag = true;
        break;
      case 2:
        object.delay = 0;
        object.spacing = 0;
        loopFlag = true;
        break;
      case 3: {
        if (kind == 3) {
          // Kind 3 aims below the player. Starting from the player's tile column and row, it scans
          // downward for the first tile with bit 128 in layer layerCount, then targets that
          // column, 8 pixels down into the row. Example: a player at 200, 150 gives column 12 and
          // row 9. If row 11 is the first marked one, the target is 19200, 18400.
          object.startX = GameEngine.instance.count / 16;
          object.startY = GameEngine.instance.posY / 16;
          for (int j = object.startY; j < GameMap.instance.rows; j++) {
            if ((GameMap.instance.tileLayers[GameMap.instance.layerCount][j
                * GameMap.instance.columns + object.startX] & 128) > 0) {
              object.startY = j;
              object.startX = (object.startX << 4) * 100;
              object.startY = ((object.startY << 4) + 8) * 100;
              break;
            }
          }
        }
        int diffX = targetX - object.startX;
        int diffY = targetY - object.startY;
        int absX = MathUtil.abs(diffX);
        int absY = MathUtil.abs(diffY);
        // Same split of speed 800 between the axes as in activateObject.
        int speed = 800;
        if (absY == 0) {
          object.delay = speed;
          object.spacing = 0;
        } else if (absX == 0) {
          object.delay = 0;
          object.spacing = speed;
        } else if (absY > absX) {
          object.delay = speed * absX / absY;
          object.spacing = object.delay * absY / absX;
        } else {
          object.spacing = speed * absY / absX;
          object.delay = absX * object.spacing / absY;
        }
        if (object.startX < object.offsetX)
          object.delay = -object.delay;
        if (object.startY < object.offsetY)
          object.spacing = -object.spacing;
        loopFlag = true;
        break;
      }
      case 4:
        // Kind 4 targets vx, vy scaled by 100. It starts falling at (8 + counter * 7) * 100, so
        // 800, 1500 and 2200 for counters 0 to 2, and moves left by 1000 a tick.
        object.startX = vx * 100;
        object.startY = vy * 100;
        object.spacing = (8 + level.counter * 7) * 100;
        object.delay = -1000;
        object.count = 0;
        loopFlag = true;
        break;
      case 5: {
        // Kind 5 starts aimed at its owner sprite's position.
        GameState slot = sprites[object.frameH];
        object.startX = slot.cursorY * 100;
        object.startY = slot.score * 100;
        int diffX = targetX - object.startX;
        int diffY = targetY - object.startY;
        int absX = MathUtil.abs(diffX);
        int absY = MathUtil.abs(diffY);
        int speed = 800;
        if (absY == 0) {
          object.delay = speed;
          object.spacing = 0;
        } else if (absX == 0) {
          object.delay = 0;
          object.spacing = speed;
        } else if (absY > absX) {
          object.delay = speed * absX / absY;
          object.spacing = object.delay * absY / absX;
        } else {
          object.spacing = speed * absY / absX;
          object.delay = absX * object.spacing / absY;
        }
        if (object.startX < object.offsetX)
          object.delay = -object.delay;
        if (object.startY < object.offsetY)
          object.spacing = -object.spacing;
        loopFlag = true;
      }
    }

    // loopFlag goes to initAnimation. updateObjects moves looping objects by kind and treats the
    // others as one-shot animations. loopEnd keeps the row for a later restart in activateObject.
    MapRenderer.initAnimation(object.data, object.state, frame, loopFlag);
    MapRenderer.applyRecord(object.data, object.state);
    object.loopEnd = (short) curCostume.row;
    // Incrementing activeCount last commits the slot.
    activeCount++;
  }

  /**
   * Sets phase on level and restarts sprite 0, applying its record at once. Unless actor is 0, it
   * then restarts sprite actor too.
   */
  void setPairStates(int i, int actor, boolean flag) {
    level.phase = i;

    GameState slot = sprites[0];
    slot.cursorY = slot.stage;
    slot.score = slot.turn;
    setFrame(0, level.phase + slot.cursorX, flag);
    MapRenderer.applyRecord(slot.mapBytes, slot.scene);

    if (actor == 0)
      return;
    slot = sprites[actor];
    slot.cursorY = slot.stage;
    slot.score = slot.turn;
    setFrame(actor, level.phase + slot.cursorX, flag);
  }

  /**
   * Copies the frame header's startY, endX and endY into counter, scrollLimit and scrollMax.
   * pointA and pointB are replaced only when their value is positive; otherwise the last box
   * remains.
   */
  private void loadCell(byte mapBytes[], int index, int slot) {
    MapHeader frameHeader = MapHeader.parseHeader(mapBytes,
        RecordHeader.parse(mapBytes, 0).top + index * 20);
    GameState st = sprites[slot];
    st.counter = frameHeader.startY;
    st.scrollLimit = frameHeader.endX;
    st.scrollMax = frameHeader.endY;

    if (st.counter > 0)
      st.pointA = SkinRenderer.readRect(mapBytes, frameHeader.dataLength);
    if (st.scrollLimit > 0)
      SkinRenderer.readRect(mapBytes, frameHeader.indexOffset);
    if (st.scrollMax > 0)
      st.pointB = SkinRenderer.readRect(mapBytes, frameHeader.indexLength);
  }

  /**
   * Does nothing unless loaded. Otherwise it releases the tile data, drops level and empties both
   * the sprite count and the pool count.
   */
  void unload() {
    if (!loaded)
      return;
    count = savedCount;
    activeCount = 0;
    count = 0;
    if (tileData != null) {
      MapRenderer.releaseTiles(tileData, palettes);
    }
    if (level != null)
      level = null;
    loaded = false;
  }

  /**
   * Draws each sprite's parts, then each live pool object's parts. A frame lists startX parts of 8
   * bytes at dataOffset, and each part names an 8-byte RecordHeader3 entry at the root header's
   * left offset.
   */
  void render() {
    if (!loaded) {
      return;
    }

    if (level == null) {
      return;
    }

    for (int i = 0; i < count; i++) {
      GameState slot = sprites[i];
      AnimState costume = slot.scene;
      byte buf[] = slot.mapBytes;
      MapHeader pair = MapHeader.parseHeader(buf,
          RecordHeader.parse(buf, 0).top + costume.itemId * 20);

      for (int j = 0; j < pair.startX; j++) {

        DataRecord particle = DataRecord.readRecord(buf, pair.dataOffset + (j << 3));

        int spriteNr = particle.recordId;
        RecordHeader3 par = RecordHeader3.parseRecord(buf, RecordHeader.parse(buf, 0).left + (spriteNr << 3));

        // history[0] takes the part's typeCode. With lastKey 0 the part's own value is drawn with;
        // with lastKey 1 the frame flags stored in history[1] are used.
        slot.history[0] = particle.typeCode;
        SkinRenderer.instance.drawImageMode(par.recordFlag & 1, SkinRenderer.instance.drawTarget, par.recordType,
            par.recordSize, par.recordOffset, par.recordLength, slot.frames[par.recordFlag].image,
            particle.sx + slot.cursorY + GameEngine.instance.offsetX,
            particle.sy + slot.score + GameEngine.instance.offsetY, slot.history[slot.lastKey]);
      }
    }

    for (int i = 0; i < this.activeCount; i++) {
      Animation object = objects[objectIndex[i]];
      AnimState curCostume = object.state;
      RecordHeader rootHeader = RecordHeader.parse(object.data, 0);

      // Pool positions are in hundredths, so they are divided by 100 for drawing.
      int scrollX = object.offsetX / 100;
      int scrollY = object.offsetY / 100;

      MapHeader indexHeader = MapHeader.parseHeader(object.data,
          rootHeader.top + curCostume.itemId * 20);

      for (int j1 = 0; j1 < indexHeader.startX; j1++) {

        DataRecord particle = DataRecord.readRecord(object.data, indexHeader.dataOffset + (j1 << 3));

        int spriteNr = particle.recordId;
        RecordHeader3 par = RecordHeader3.parseRecord(object.data, rootHeader.left + (spriteNr << 3));

        SkinRenderer.instance.drawImageMode(par.recordFlag & 1, SkinRenderer.instance.drawTarget, par.recordType,
            par.recordSize, par.recordOffset, par.recordLength, object.images[par.recordFlag].image,
            particle.sx + scrollX + GameEngine.instance.offsetX,
            particle.sy + scrollY + GameEngine.instance.offsetY, curCostume.flags & 31);
      }
    }
  }

  /**
   * Sets up the stage for stageNr 0 to 3. It loads resource 26000 + stage, builds the sprites and
   * the pool, places the sprites per stage, copies the monster limits and derives the boss stats.
   */
  void init(int stageNr, int mode) {
    this.state = stageNr;
    this.stage = this.state + 31 - 4;

    SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[1]);

    this.tileData = ImageLoader.loadResourceBytes(26000 + this.stage);

    this.palettes = MapRenderer.loadTileArray(tileData);
    this.level = new EffectState();

    // Stages 27 to 29 use three sprites and stage 30 uses four.
    int actors[] = { 3, 3, 3, 4 };
    this.count = actors[stageNr];
    this.sprites = new GameState[this.count];

    for (int i = 0; i < this.count; i++) {
      this.sprites[i] = new GameState();
      this.sprites[i].lives = 0;
      this.sprites[i].mapBytes = tileData;
      this.sprites[i].frames = palettes;
      this.sprites[i].scene = new AnimState();
    }

    this.activeCount = 0;
    // Resets the pool: index i maps to object i, and all 60 objects are rebuilt.
    for (int i = 0; i < 60; i++) {
      this.objectIndex[i] = i;

      this.objects[i] = new Animation();
      this.objects[i].state = new AnimState();
    }

    // Defaults for boss class and level. The local level shadows the field, which is reached
    // through this.level and pri. Each stage case from 27 to 30 overrides both values.
    int classNr = 2;
    int level = 40;
    EffectState pri = this.level;

    switch (this.stage) {

      case 27:
        // Stage 27: sprite 0 sits in the middle with a 60-pixel range, and sprites 1 and 2 patrol
        // the left and right halves at 3 pixels a tick. Example: a 480-pixel-wide map gives ranges
        // 210 to 270, 40 to 210 and 270 to 440.
        classNr = 7;
        level = 90;
        GameState slot = sprites[0];
        slot.pointB.left = (short) (GameMap.instance.pixelWidth / 2 - 30);
        slot.pointB.width = (short) (GameMap.instance.pixelWidth / 2 + 30);
        slot.cursorY = GameMap.instance.pixelWidth / 2;
        slot.score = 80;
        slot.stage = slot.cursorY;
        slot.turn = slot.score;
        slot.cameraX = 4;
        slot.cameraY = 0;
        slot.cursorX = 0;
        slot.flagShort = (short) (GameMode.nextPhase * 10);
        slot = sprites[1];
        slot.pointB.left = 40;
        slot.pointB.width = (short) (GameMap.instance.pixelWidth / 2 - 30);
        slot.cursorY = slot.pointB.left;
        slot.score = 80;
        slot.stage = slot.cursorY;
        slot.turn = slot.score;
        slot.cameraX = 0;
        slot.cameraY = 3;
        slot.cursorX = 15;
        slot.flagShort = (short) (GameMode.nextPhase << 2);
        slot = sprites[2];
        slot.pointB.left = (short) (GameMap.instance.pixelWidth / 2 + 30);
        slot.pointB.width = (short) (GameMap.instance.pixelWidth - 40);
        slot.cursorY = slot.pointB.width;
        slot.score = 80;
        slot.stage = slot.cursorY;
        slot.turn = slot.score;
        slot.cameraX = 1;
        slot.cameraY = 3;
        slot.cursorX = 15;
        slot.flagShort = (short) (GameMode.nextPhase << 2);
        // Sequence 1, looping, for sprite 0 and each side sprite.
        setPairStates(1, 1, true);
        setPairStates(1, 2, true);
        pri.kind = 4;
        pri.timer = GameMode.nextPhase * 3;
        break;

      case 28:
        // Stage 28: positions[0] and positions[1] are the two x sides, and positions[2] and
        // positions[3] are the y bounce limits. All three sprites start on side 1, so their base
        // frames are 45, 60 and 75, matching the i * 15 + side * 45 used on a side swap.
        classNr = 7;
        level = 50;
        pri.positions[3] = 88;
        pri.positions[2] = GameMap.instance.pixelHeight - 108;
        pri.positions[1] = GameMap.instance.pixelWidth - 48;
        pri.positions[0] = 48;
        slot = sprites[0];
        slot.cursorY = pri.positions[1];
        slot.score = 144;
        slot.stage = slot.cursorY;
        slot.turn = slot.score;
        slot.cameraX = 1;
        slot.cameraY = 4;
        slot.cursorX = 0 + slot.cameraX * 15 * 3;
        slot.flagShort = (short) (GameMode.nextPhase * 10);
        slot = sprites[1];
        slot.cursorY = pri.positions[1];
        slot.score = 144;
        slot.stage = slot.cursorY;
        slot.turn = slot.score;
        slot.cameraX = 1;
        slot.cameraY = 4;
        slot.cursorX = 15 + slot.cameraX * 15 * 3;
        slot.flagShort = 0;
        slot = sprites[2];
        slot.cursorY = pri.positions[1];
        slot.score = 144;
        slot.stage = slot.cursorY;
        slot.turn = slot.score;
        slot.cameraX = 1;
        slot.cameraY = 4;
        slot.cursorX = 30 + slot.cameraX * 15 * 3;
        slot.flagShort = 0;
        setStateAll(1, true);
        pri.kind = 2;
        pri.timer = GameMode.nextPhase * 3;
        break;

      case 29:
        // Stage 29: boss sprite 1 starts at the right edge with base frame 0. Sprites 0 and 2 sit
        // near the bottom right with bases 15 and 30.
        classNr = 7;
        level = 100;
        slot = sprites[1];
        slot.cursorY = (short) GameMap.instance.pixelWidth;
        slot.score = 144;
        slot.stage = slot.cursorY;
        slot.turn = slot.score;
        slot.cameraX = 1;
        slot.cursorX = 0;
        slot.flagShort = 0;
        slot = sprites[0];
        slot.cursorY = GameMap.instance.pixelWidth - 70;
        slot.score = GameMap.instance.pixelHeight - 24;
        slot.stage = slot.cursorY;
        slot.turn = slot.score;
        slot.cursorX = 15;
        slot.cameraX = 1;
        slot.flagShort = 0;
        slot = sprites[2];
        slot.cursorY = GameMap.instance.pixelWidth - 32;
        slot.score = GameMap.instance.pixelHeight - 24;
        slot.stage = slot.cursorY;
        slot.turn = slot.score;
        slot.cursorX = 30;
        slot.cameraX = 1;
        slot.flagShort = 0;
        setState(1, true);
        pri.kind = 3;
        pri.timer = GameMode.nextPhase * 3;
        break;

      case 30:
        // Stage 30: sprites 0 and 2 start at the right edge and sprites 1 and 3 at x 0. rotation 1
        // puts sprite 0 at 128, sprite 2 at 256, sprite 1 at 256 and sprite 3 at 128. The bases
        // are 30, 45, 0 and 15, and leader 1 starts with the longer seven-unit cooldown.
        classNr = 7;
        level = 150;
        pri.rotation = 1;
        pri.positions[0] = 64;
        pri.positions[1] = 128;
        pri.positions[2] = 192;
        pri.positions[3] = 256;
        slot = sprites[0];
        slot.cameraX = 1;
        slot.cursorY = slot.cameraX * GameMap.instance.pixelWidth;
        slot.score = pri.positions[pri.rotation];
        slot.stage = slot.cursorY;
        slot.turn = slot.score;
        slot.cursorX = 30;
        slot.flagShort = (short) (GameMode.nextPhase << 2);
        slot = sprites[2];
        slot.cameraX = 1;
        slot.cursorY = slot.cameraX * GameMap.instance.pixelWidth;
        slot.score = pri.positions[pri.rotation + 2 & 3];
        slot.stage = slot.cursorY;
        slot.turn = slot.score;
        slot.cursorX = 45;
        slot.flagShort = (short) (GameMode.nextPhase << 2);
        slot = sprites[1];
        slot.cameraX = 0;
        slot.cursorY = slot.cameraX * GameMap.instance.pixelWidth;
        slot.score = pri.positions[pri.rotation + 2 & 3];
        slot.stage = slot.cursorY;
        slot.turn = slot.score;
        slot.cursorX = 0;
        slot.flagShort = (short) (GameMode.nextPhase * 7);
        slot = sprites[3];
        slot.cameraX = 0;
        slot.cursorY = slot.cameraX * GameMap.instance.pixelWidth;
        slot.score = pri.positions[pri.rotation + 4 & 3];
        slot.stage = slot.cursorY;
        slot.turn = slot.score;
        slot.cursorX = 15;
        slot.flagShort = (short) (GameMode.nextPhase << 2);
        setStatePair(1, 0, true);
        setStatePair(1, 1, true);
        pri.kind = 5;
        pri.timer = GameMode.nextPhase * 15;
    }

    // Applies each sprite's first frame before the first tick.
    for (int i = 0; i < this.count; i++)
      MapRenderer.applyRecord(this.sprites[i].mapBytes, this.sprites[i].scene);

    // Copies the patrol range and floor of up to three monsters into actors, stopping after index
    // 2. The scripts use these values to place the wave.
    for (int i = 0; i < MonsterManager.instance.monCount; i++) {
      GameObject object = MonsterManager.instance.monsters[MonsterManager.instance.monOrder[i]];
      pri.actors[i][0] = object.leftLimit;
      pri.actors[i][1] = object.rightLimit;
      pri.actors[i][2] = object.floorY;
      if (i > 1)
        break;
    }

    // Derive the boss stats from its class and level
    EffectState pri2 = this.level;
    TableData table = GameEngine.instance.frameTable;
    pri2.stageId = this.stage;
    pri2.level = level;
    // Boss stats are class table columns times level + 5. Example: class 7 at level 90 multiplies
    // by 95. maxHp takes columns 1 and 7 together, and the reward is level * 5, so 450.
    pri2.spanA = table.table9x12[classNr][0] * (pri2.level + 5);
    pri2.maxHp = table.table9x12[classNr][1] * (pri2.level + 5);
    pri2.power = table.table9x12[classNr][4] * (pri2.level + 5);
    pri2.variance = table.table9x12[classNr][5] * (pri2.level + 5);
    pri2.defence = table.table9x12[classNr][6] * (pri2.level + 5);
    pri2.maxHp += table.table9x12[classNr][7] * (pri2.level + 5);
    pri2.variance = table.table9x12[classNr][8] * (pri2.level + 5);
    pri2.hp = pri2.maxHp;
    pri2.reward = pri2.level * 5;
    pri2.variance += 100;
    pri2.variance += 200;
    pri2.targetIndex = -1;

    // nextScript is the script that sequence 11 queues when the stage ends.
    pri2.nextScript = mode;
    pri2.subState = 0;
    pri2.counter = 0;
    pri2.expired = false;
    pri2.repeat = false;
    // count is saved for unload, and loaded lets render and unload proceed.
    this.savedCount = this.count;
    this.loaded = true;
  }
}
