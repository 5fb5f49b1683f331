public final class GameEngine {
	static GameEngine instance = new GameEngine();
	int count;
	int posY;
	int facing;
	int attackPhase;
	private int pendingDx;
	private int pendingDy;
	Rect bounds = new Rect();
	private int moveCounter;
	private int animTimer;
	private boolean canMove;
	boolean dirty;
	private boolean slopeHit;
	private boolean edgeSeen;
	int auxState;
	int mode2;
	int[] auxValues = new int[13];
	int[] stats2 = new int[78];
	int frame;
	int state;
	int pendingCount;
	int effectIndex2;
	private long lastTime;
	int lastAction;
	boolean busy;
	boolean active;
	boolean dirty2;
	byte[] animData;
	ImageEntry[] animFrames;
	AnimState activeSprite;
	int anim;
	AnimState animState2;
	DrawState[] effects = new DrawState[70];
	int flagMask;
	int mode;
	int[] costs = new int[4];
	int[] counters = new int[2];
	byte flags;
	int coinCount;
	SpriteFrame[] slots = new SpriteFrame[5];
	short[] costs2 = new short[10];
	byte[] costs22 = new byte[13];
	private Effect[] effectQueue = new Effect[20];
	private int effectCount;
	private int[] effectOrder = new int[20];
	IntTriple menu = new IntTriple();
	private IntTriple extraEffect = new IntTriple();
	private ExtendedShapeData[] effects2 = new ExtendedShapeData[20];
	private int effectCount2;
	private int[] effectIds = new int[20];
	private int[] effectSlot = new int[9];
	FrameRect[] enemyRecords = new FrameRect[56];
	private byte[] saveBuffer;
	private int[] animOffsets = new int[60];
	private int[] drawQueue = new int[12];
	private int drawCount;
	private int[] delays = new int[2];
	private int activeStateId;
	int tintColor;
	byte mask;
	private int[] table = { 2, 2, 4 };
	private int countA;
	private int countB;
	private int countC;
	private Rect obj;
	int cooldownTimer = 0;

	final void sendCommand(int code, int value) {
		SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[0]);
		// value + 10600 must fit in a short, as it is stored in costs2[6].
		costs2[6] = (short) (value + 10600);
		ImageLoader.instance.loadFrameSet(animFrames, 6, costs2[6]);
	}

	final void handleKey(int key) {
		int mapped = key;

		// swapped left/right controls
		if (stats2[76] > 0) {
			if (key == -3 || key == 52) {
				mapped = -4;
			} else if (key == -4 || key == 54) {
				mapped = -3;
			} else if (key == 49) {
				mapped = 51;
			} else if (key == 51) {
				mapped = 49;
			}
		}
		// During an active 16 or 18 attack this only records the request; advanceAnimation chains
		// into mode2 + 2 when the current animation ends.
		if (GameMode.coinCount == -5 || GameMode.coinCount == 53) {
			if (active) {
				dirty2 = true;

				return;
			}
		}
		if (busy) {
			return;
		}
		// a repeated key within a short interval counts as a double press
		int timing = GameMode.score2 - lastTime > 4L ? 100 : mapped;
		lastTime = GameMode.score2;
		switch (mapped) {
		case -7:
			if (pendingCount == -1) {
				// Toggles coinCount between 0 and 100, which advanceAnimation adds to the frame
				// index to switch frame sets; flags ^= 6 flips bits 1 and 2 with it.
				coinCount += 100;
				coinCount %= 200;
				flags ^= 6;
				break;
			}
			if (mode2 == 0) {
				if (registerState(13, 0)) {
					startAction(28, true);
				}
			}
			break;
		case -5:
		case 53:
			// The 100 set costs 3 of stats2[18] per attack and the 0 set is free; both start at
			// 16, or 20 from mode 4.
			if (coinCount == 100 && costs22[1] >= 0) {
				if (stats2[18] > 2) {
					stats2[18] -= 3;
					if (mode2 == 4) {
						startAction(20, false);
					} else {
						startAction(16, false);
					}
				}
			} else if (coinCount == 0 && costs22[0] >= 0) {
				if (mode2 == 4) {
					startAction(20, false);
				} else {
					startAction(16, false);
				}
			}
			break;
		case -4:
		case 54:
			attackPhase = 0;
			facing = 0;
			if (timing == lastAction) {
				// Run speed is twice stats2[74] plus stats2[51]; with 3 and 1 that is 7.
				// advanceAnimation compares scrollSpeed with this same sum to resume running.
				GameMap.instance.setSpeed((stats2[74] * 2) + stats2[51]);
				startAction(4, true);
			} else {
				GameMap.instance.setSpeed(stats2[74]);
				startAction(2, true);
			}
			break;
		case -3:
		case 52:
			attackPhase = 1;
			facing = 1;

			if (timing == lastAction) {
				GameMap.instance.setSpeed((stats2[74] * 2) + stats2[51]);
				startAction(4, true);
			} else {
				GameMap.instance.setSpeed(stats2[74]);
				startAction(2, true);
			}
			break;
		case -1:
		case 50:
			if (mode2 == 12) {
				return;
			}
			if (dirty) {
				dirty = false;
				slopeHit = false;
				canMove = true;
				startAction(6, true);
			}
			break;

		case 49:
			if (mode2 == 12) {
				return;
			}
			if (dirty) {
				attackPhase = 1;
				facing = 1;
				startAction(mode2, true);
				if (mode2 == 4) {
					GameMap.instance.setSpeed((stats2[74] * 2) + stats2[51]);
				} else {
					GameMap.instance.setSpeed(stats2[74]);
				}
				dirty = false;
				slopeHit = false;
				canMove = true;
				startAction(6, true);
			}
			break;
		case 51:
			if (mode2 == 12) {
				return;
			}
			if (dirty) {
				attackPhase = 0;
				facing = 0;
				startAction(mode2, true);
				if (mode2 == 4) {
					GameMap.instance.setSpeed((stats2[74] * 2) + stats2[51]);
				} else {
					GameMap.instance.setSpeed(stats2[74]);
				}
				dirty = false;
				slopeHit = false;
				canMove = true;
				startAction(6, true);
			}
			break;
		case 42:
			if (slots[1].tileId == 0) {
				if (activateSlot(1) == 0) {
					attackPhase = 4;
					startAction(slots[1].flipMode, false);
				}
			}
			break;
		case 48:
			if (slots[2].tileId == 0) {
				if (activateSlot(2) == 0) {
					attackPhase = 4;
					startAction(slots[2].flipMode, false);
				}
			}
			break;
		case 55:
			if (slots[0].tileId == 0) {
				if (activateSlot(0) == 0) {
					attackPhase = 4;
					startAction(slots[0].flipMode, false);
				}
			}
			break;
		case 57:
			if (slots[3].tileId == 1) {
				FrameRect rect = enemyRecords[slots[3].frameX];
				if (rect.left == 21 && StageRunner.loaded) {
					break;
				}
				this.removeItemEntry(slots[3].frameX, rect.left, rect.top, 1);
				this.applyOpcode(rect.left, rect.top);
				if (StateScript.nextMode > 0) {
					// Hands the script's requested mode over once and clears it so it is not
					// applied again.
					PlayMode.pendingMode = StateScript.nextMode;
					StateScript.nextMode = 0;
				}
			}
			break;
		case 35:
			if (slots[4].tileId == 1) {
				FrameRect rect = enemyRecords[slots[4].frameX];
				if (rect.left == 21 && StageRunner.loaded) {
					break;
				}
				this.removeItemEntry(slots[4].frameX, rect.left, rect.top, 1);
				this.applyOpcode(rect.left, rect.top);
				if (StateScript.nextMode > 0) {
					PlayMode.pendingMode = StateScript.nextMode;
					StateScript.nextMode = 0;
				}
			}
			break;
		}
		// Reached only when no early return ran, so keys dropped while busy or in mode 12 don't
		// count toward a double press.
		lastAction = mapped;
	}

	final void checkIdle() {
		if (mode2 == 2) {
			attackPhase = 4;
			startAction(0, true);
		}
		if (GameMode.coinCount == -2 || GameMode.coinCount == 56) {
			if (GameMode.score2 - lastTime > 2) {
				if (dirty && (busy == false) && mode2 != 12) {
					startAction(8, false);
				}

			} else {
				if (dirty) {
					if (!slopeHit) {
						if (mode2 != 12) {
							startAction(10, false);
						}
					}
				}
			}
		}
	}

	final void update() {
		if (LoadingThread.running) {
			return;
		}
		advanceScroll();
		advanceAnimation();

		GameMap.instance.scrollAmount = scrollHorizontal(attackPhase);

		updateEffects2();

		for (int i = 0; i < effectCount; ++i) {
			int j = effectOrder[i];
			// Removed entries are followed by i-- and continue, so the same index is read again
			// and the removed entry skips its draw code and phase increment.
			switch (effectQueue[j].kind) {
			case 6:
				// Fires when phase reaches GameMode.nextPhase; setting phase to -1 lets the
				// increment below restart it at 0.
				if (effectQueue[j].phase == GameMode.nextPhase) {
					if (effectQueue[j].subKind == -1) {
						// 更新属性
						stats2[effectQueue[j].targetSlot] += stats2[effectQueue[j].amount];
						// The slot named by amount was added above as an index, not a value. Tens
						// carry into the slot two above: a target of 12 gives slot+2 one more and
						// keeps 2.
						stats2[effectQueue[j].targetSlot + 2] += stats2[effectQueue[j].targetSlot] / 10;
						stats2[effectQueue[j].targetSlot] %= 10;
					} else if (effectQueue[j].subKind == 2) {
						if (stats2[effectQueue[j].targetSlot] < effectQueue[j].amount
								|| state == 0) {
							// Clears bit 3 of flags. The drain stops when the slot can't pay
							// amount or state is already 0.
							flags &= (1 << 3) ^ -1;
							state = 0;
							costs[1] = 0;
							MonsterManager.instance.applySkill(1, 0, 0,
									GameMap.instance.pixelWidth,
									GameMap.instance.pixelHeight, 0);
							effectCount = removeAndSwap(i, effectCount,
									effectOrder);
							i--;
							continue;
						} else {
							state = 1;
							stats2[17] += stats2[54];
							stats2[18] += stats2[55];
							// Cost per period is amount minus stats2[41]; amount 10 with
							// stats2[41] at 3 takes 7.
							stats2[effectQueue[j].targetSlot] -= effectQueue[j].amount
									- stats2[41];

						}
					}
					effectQueue[j].phase = -1;
				}
				break;
			case 7:
				// Kind 7 fires once when phase reaches duration, then leaves the queue.
				if (effectQueue[j].duration == effectQueue[j].phase) {
					if (effectQueue[j].subKind == 5) {
						if (menu.third == 1) {
							DrawState drawState = effects[menu.second];
							menu.third = 0;
							flags &= (1 << 4) ^ -1;
							MapRenderer.initAnimation(drawState.pixelData,
									drawState.tileMap, 10, false);
							MapRenderer.applyRecord(drawState.pixelData,
									drawState.tileMap);

						}
					} else if (effectQueue[j].subKind == 11) {
						if (extraEffect.third == 1) {
							DrawState drawState = effects[extraEffect.second];
							extraEffect.third = 0;
							MapRenderer.initAnimation(drawState.pixelData,
									drawState.tileMap,
									6 + (extraEffect.first & 1), false);
							MapRenderer.applyRecord(drawState.pixelData,
									drawState.tileMap);

						}
					} else if (effectQueue[j].subKind == 13) {
						busy = false;
						activeStateId = -1;
						mask &= (1 << 2) ^ -1;
						if (pendingCount >= 0) {
							ActorState actor = GameMap.instance.objects[pendingCount];
							startAction(0, true);
							// Actor ids above 0x10 map to seen flags counted from 0; id 0x11 sets
							// flag 0.
							if (actor.velY > 0x10) {
								GameMap.updateSeenFlag(
										GameMap.instance.cellX,
										GameMap.instance.cellIndex,
										GameMap.instance.cellY, actor.id
												- 0x11, 4);
							}
							applyState(actor.aiState);
							MapRenderer.initAnimation(
									GameMap.instance.imageData[actor.id],
									actor.sprite, 4 + actor.posX, false);
							pendingCount = -1;
						}

					} else {
						// Undoes a timed boost; run speed is reapplied in case the slot feeds it.
						stats2[effectQueue[j].targetSlot] -= effectQueue[j].amount;
						if (mode2 == 4) {
							GameMap.instance
									.setSpeed((stats2[74] * 2) + stats2[51]);
						}
					}
					effectCount = removeAndSwap(i, effectCount, effectOrder);
					i--;
					continue;
				}
				break;
			case 8:
				switch (effectQueue[j].subKind) {
				case 14:
				case 15:
				case 16:
				case 19:
					tintColor = delays[GameMode.score2 & 1];
					mode = 1;
					costs[1] = 11;
					if (effectQueue[j].duration == effectQueue[j].phase) {
						// Restores an absolute value rather than subtracting.
						stats2[effectQueue[j].targetSlot] = effectQueue[j].amount;
						costs[1] = 0;
						if (mode2 == 4) {
							GameMap.instance
									.setSpeed((stats2[74] * 2) + stats2[51]);
						}
						effectCount = removeAndSwap(i, effectCount, effectOrder);
						i--;
						continue;
					}
					break;
				case 17:
				case 18:
					tintColor = delays[GameMode.score2 & 1];
					mode = 1;
					costs[1] = 11;
					if (effectQueue[j].phase == GameMode.nextPhase) {
						stats2[effectQueue[j].targetSlot] -= effectQueue[j].amount;
						MonsterManager.instance.addDamageText(
								effectQueue[j].amount, 2, count, bounds.top);
						effectQueue[j].phase = -1;
						// Each hit spends nextPhase of the duration: duration 30 with nextPhase 10
						// gives three hits.
						effectQueue[j].duration -= GameMode.nextPhase;
						if (stats2[effectQueue[j].targetSlot] <= 0) {
							// The stat is floored at 1 so this damage never reaches 0; the effect
							// ends once the stat is below 2.
							stats2[effectQueue[j].targetSlot] = 1;
						}

						if (effectQueue[j].duration <= 0
								|| (stats2[effectQueue[j].targetSlot] < 2)) {

							costs[1] = 0;
							effectCount = removeAndSwap(i, effectCount,
									effectOrder);
							i--;
							continue;
						}
					}
					break;
				}
				break;
			}
			if (effectQueue[j].drawCode >= 0) {
				drawQueue[drawCount++] = effectQueue[j].drawCode;
			}
			effectQueue[j].phase++;
		}

		clampStat(17, 0);
		clampStat(18, 0);

		for (int i = 0; i < effectCount2; ++i) {
			ExtendedShapeData data = effects2[effectIds[i]];
			// Fires once extra exceeds nextPhase; extra is reset to 0 and raised to 1 below.
			if (data.extra > GameMode.nextPhase) {
				--data.count;
				data.extra = 0;
				switch (data.offset) {
				case 1:
					if (data.count == 0) {
						for (int j = 0; j < data.size; j++) {
							stats2[data.valuesA[j]] -= data.valuesB[j];
						}
						if (data.kind == 1) {
							updateSlots();
						}

						// code must lie in 13..21 to index effectSlot's 9 entries.
						effectSlot[data.code - 13] = -1;
						effectCount2 = removeAndSwap(i, effectCount2,
								effectIds);
						i--;

					}
					break;
				case 2:
					for (int j = 0; j < data.size; j++) {
						stats2[data.valuesA[j]] += data.valuesB[j];
						// Each stat's cap is kept 4 slots lower: stats2[17] is capped by
						// stats2[13].
						if (stats2[data.valuesA[j]] > stats2[data.valuesA[j] - 4]) {
							stats2[data.valuesA[j]] = stats2[data.valuesA[j] - 4];
						}
					}
					if (data.count == 0) {
						effectSlot[data.code - 13] = -1;
						effectCount2 = removeAndSwap(i, effectCount2,
								effectIds);
						i--;
						continue;

					}
					break;
				default:
					break;
				}
			}
			if (data.layer >= 0) {
				drawQueue[drawCount++] = data.layer;
			}

			data.extra++;

		}

		// The box corner sits 7 left of count and 28 above posY.
		bounds.left = (short) (count - 7);
		bounds.top = (short) (posY - 28);

	}

	final void startAction(int target, boolean animate) {
		int action = target;
		// Leaving mode 28 cancels its state before mode2 changes.
		if (mode2 == 28) {
			cancelActiveState();
		}
		mode2 = action;
		switch (mode2) {
		case 16:
		case 18:
			// Falls through: 16 and 18 set both active and busy.
			active = true;
		case 8:
		case 10:
		case 20:
		case 30:
		case 32:
			busy = true;
			break;
		}
		if (mode2 > 29) {
			busy = true;
		}
		if (mode2 > 15 && state == 1) {
			state = 0;
		}
		AnimState animState;
		(animState = this.activeSprite).loop = animate;
		// facing 0 or 1 is added to the action, so each action owns two adjacent entries of 8
		// bytes after the table at right; animIndex 17 sits at right + 136.
		animState.animIndex = mode2 + facing;
		FileEntry entry = FileEntry.parse(animData, RecordHeader
				.parse(animData, 0).right + (animState.animIndex << 3));
		animState.frameLimit = entry.type;
		animState.frameCounter = 0;
		if (entry.flag >= 0) {
			System.out.println("22222222222222222222222222222222222222222");
		}
		// With stats2[21] set, attack animations end one frame sooner.
		if (stats2[21] > 0 && (mode2 == 16 || mode2 == 18 || mode2 == 20)) {
			animState.frameLimit -= 1;
		}

	}

	final void advanceAnimation() {
		AnimState animState;
		if ((animState = this.activeSprite).frameCounter == animState.frameLimit) {
			if (animState.loop) {
				animState.frameCounter = 0;
			} else {
				active = false;
				busy = false;
				switch (mode2) {
				case 8:
					animTimer = -1 * 5;
					dirty = false;
					slopeHit = false;
					canMove = true;
					startAction(6, true);
					break;
				case 10:
					startAction(12, true);
					if (moveCounter == 0) {
						if (!slopeHit) {
							edgeSeen = false;
						}
					}
					break;
				case 14:
					// Resume running only if the scroll speed is still the run speed.
					if (GameMap.instance.scrollSpeed == ((stats2[74] * 2) + stats2[51])) {
						startAction(4, true);
					} else {
						startAction(0, true);
						attackPhase = 4;
					}
					break;
				case 16:
				case 18:
					if (dirty2 && stats2[18] > 2) {
						// The chained attack spends stats2[18] only in the 100 set, though
						// stats2[18] > 2 is required in both.
						if (coinCount == 100) {
							stats2[18] -= 3;
						}
						startAction(mode2 + 2, false);
					} else {
						startAction(0, true);
					}
					dirty2 = false;
					attackPhase = 4;
					break;
				case 20:
					startAction(0, true);
					dirty2 = false;
					attackPhase = 4;
					break;
				case 32:
					startAction(34, true);
					break;
				default:
					startAction(0, true);
					attackPhase = 4;
					break;
				}

			}
		}

		MapRenderer.applyRecord(animData, this.activeSprite);

		pendingDx = animState.deltaX;
		pendingDy = animState.deltaY;

		if (animState.deltaY != 0) {
			pendingDy -= moveCounter;
			slopeHit = false;
		}
		// Modes above 26 scroll by the animation's deltaX: positive gives phase 0, negative phase
		// 1, zero stops with 4.
		if (mode2 > 26) {
			if (pendingDx > 0) {
				GameMap.instance.setSpeed(MathUtil.abs(pendingDx));
				attackPhase = 0;
			} else if (pendingDx < 0) {
				GameMap.instance.setSpeed(MathUtil.abs(pendingDx));
				attackPhase = 1;
			} else {
				attackPhase = 4;
			}
		}
		posY += pendingDy;
		counters[0] = animState.counterValue;
		SkinRenderer.instance.backIndex = SkinRenderer.instance.colors[animState.paletteIndex];
		// blink while the cooldown runs
		if (cooldownTimer > 0) {
			mode = 1;
			tintColor = SkinRenderer.instance.whiteColor;
			// Even ticks draw with costs[1] 13, odd ticks untinted, which makes the blink.
			if ((cooldownTimer & 1) == 0) {
				costs[1] = 4 + 9;
			} else {
				mode = 0;

				costs[1] = 0;
			}
			cooldownTimer--;
		} else {
			mode = 0;
		}
		// state sets costs[1] to 4, and a frame effectId then overrides both.
		if (state > 0) {
			mode = 1;
			costs[1] = 4;
		}
		if (animState.effectId != 0) {
			costs[1] = animState.effectId;
			mode = 1;
			tintColor = SkinRenderer.instance.whiteColor;
		}
		// drawSprites indexes costs with mode, so flagMask must keep mode below 4.
		mode |= flagMask;

		byte[] data = this.animData;
		int frameIndex = animState.frameOffset + coinCount;
		MapHeader header = MapHeader.parseHeader(data,
				RecordHeader.parse(data, 0).top + frameIndex * 20);
		countA = header.startY;
		countB = header.endX;
		countC = header.endY;
		if (countA > 0) {
			SkinRenderer.readRect(data, header.dataLength);
		}
		if (countB > 0) {
			obj = SkinRenderer.readRect(data, header.indexOffset);
		}
		if (countC > 0) {
			SkinRenderer.readRect(data, header.indexLength);
		}

		animState.frameCounter++;

		if ((mode2 != 16 && mode2 != 18 && mode2 != 20)) {

			return;
		}
		if (coinCount == 0) {
			// A frame with countB set moves the sprite at table[(mode2 - 16) >> 1]: 2, 2 and 4 for
			// 16, 18 and 20. In the 100 set it stops instead.
			if (countB > 0) {
				GameMap.instance.setSpeed(table[(mode2 - 16) >> 1]);
				attackPhase = facing;
				spawnEntry(0, mode2 - 16, 0, mode2 - 16);
			} else {
				attackPhase = 4;
			}
		} else {
			if (countB > 0) {
				GameMap.instance.setSpeed(0);
				attackPhase = 4;
				spawnEntry(1, 0, 0, mode2 - 16);
			}
		}
	}

	final void drawSprites(byte[] data, ImageEntry[] images, int index,
			int offsetX, int offsetY) {
		RecordHeader header = RecordHeader.parse(data, 0);
		MapHeader mapHeader = MapHeader.parseHeader(data, header.top
				+ index * 20);
		for (int i = 0; i < mapHeader.startX; i++) {
			DataRecord rec = DataRecord.readRecord(data, mapHeader.dataOffset
					+ (i << 3));
			int recordId = rec.recordId;
			RecordHeader3 rh = RecordHeader3.parseRecord(data, header.left
					+ (recordId << 3));
			// costs[0] carries the record's own code, used when mode is 0.
			costs[0] = rec.typeCode;
			SkinRenderer.instance.drawImageMode(rh.recordFlag & 1,
					SkinRenderer.instance.drawTarget, rh.recordType,
					rh.recordSize, rh.recordOffset, rh.recordLength,
					images[rh.recordFlag].image, rec.sx + offsetX, rec.sy
							+ offsetY, costs[mode]);
		}
	}
}
