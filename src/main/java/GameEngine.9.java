public final class GameEngine {
  
  int count;
  
  int posY;
  
  int facing;
  
  Rect bounds = new Rect();
  
  boolean dirty;
  
  int frameIndex;
  
  int mode2;

  int[] points = new int[13];

  int[] baseStats = new int[19];

  int[] stats = new int[78];

  private int[][] extraStats = new int[2][3];

  private int[] bonusStats = new int[15];

  int scrollX;

  int scrollY;

  int cursorX;

  int cursorY;
  
  byte[] resourceData;

  Rect viewRect = new Rect();

  Camera camera;

  private byte[][] slotImages = new byte[5][];

  private ImageEntry[][] slotTiles = new ImageEntry[5][];

  DrawState[] effects = new DrawState[70];

  private int[] actionOrder = new int[70];

  private int actionCount;

  byte flags;

  byte[] levelCounts = new byte[11];

  byte[] skillFlags = new byte[10];

  byte[][] skillData = new byte[10][13];

  ActorData[] units = new ActorData[69];

  SlotState[] slots = new SlotState[5];

  byte[] party = new byte[13];

  private Effect[] effectQueue = new Effect[20];

  private int effectCount;

  private int[] effectOrder = new int[20];

  EffectLink menu = new EffectLink();

  private EffectLink extraEffect = new EffectLink();

  private TimedEffect[] timedEffects = new TimedEffect[20];

  private int timedEffectCount;

  private int[] timedEffectOrder = new int[20];

  private int[] timedEffectSlots = new int[9];

  byte[] tileIds;

  private byte[] setBonusIds = new byte[5];

  int enemyCount;

  CharData[] animDefs = new CharData[56];

  private int[] layoutIndex = new int[21];

  int allyCount;

  Target target = new Target();

  private SkillDef[] skillDefs;

  TableIndex tableIndex;

  private byte[] setBonusData;

  private BonusSet bonuses;

  ItemDef[] itemDefs;

  private Marker[] markers = new Marker[60];

  private ImageEntry selectedImage;

  private byte[] effectData;

  HistoryEntry[] history = new HistoryEntry[40];

  long lastLoadTime;

  final void useItem(int category, int index) {
    // Effect records are 32 bytes each.
    int offset = this.tableIndex.itemOffsets[category - 13] + index << 5;
    byte[] data = this.effectData;
    EffectRecord record = new EffectRecord();
    record.id = (short) ByteUtil.readShort(data, offset);
    // The header is 8 bytes: id, refresh, category, kind, count, param.
    offset += 2;
    record.refresh = data[offset++];
    record.category = data[offset++];
    // Kind and count are read unsigned (0 to 255). Count must not exceed the length of
    // statIndices.
    record.kind = ByteUtil.toUnsigned(data[offset++]);
    record.count = ByteUtil.toUnsigned(data[offset++]);
    record.param = (short) ByteUtil.readShort(data, offset);
    offset += 2;
    for (int i = 0; i < record.statIndices.length; i++) {
      record.statIndices[i] = (short) ByteUtil.readShort(data, offset);
      offset += 2;
    }
    // Amounts follow all the indices and are filled to the length of statIndices, so amounts must
    // be at least that long.
    for (int i = 0; i < record.statIndices.length; i++) {
      record.amounts[i] = (short) ByteUtil.readShort(data, offset);
      offset += 2;
    }
    switch (record.kind) {
      case 0:
        // The cap of each stat is stored four entries below it.
        for (int i = 0; i < record.count; i++) {
          this.stats[record.statIndices[i]] += record.amounts[i];
          if (this.stats[record.statIndices[i]] > this.stats[record.statIndices[i] - 4]) {
            this.stats[record.statIndices[i]] = this.stats[record.statIndices[i] - 4];
          }
        }
        return;
      case 1:
      case 2: {
        int slot;
        // One timed effect per category (13 to 21). A kind 1 effect already in that category has
        // its stat changes undone here, so replacing it never stacks amounts.
        if (this.timedEffectSlots[category - 13] >= 0) {
          slot = this.timedEffectSlots[category - 13];
          if (this.timedEffects[slot].kind == 1) {
            for (int i = 0; i < this.timedEffects[slot].count; i++) {
              this.stats[this.timedEffects[slot].statIndices[i]] -= this.timedEffects[slot].amounts[i];
            }
          }
        } else {
          // A category with no slot takes the next free index from the pool. It keeps that index
          // on later uses.
          slot = this.timedEffectOrder[this.timedEffectCount];
          this.timedEffectSlots[category - 13] = slot;
          this.timedEffectCount++;
        }
        // Kind 2 is stored and timed but changes no stats now.
        if (record.kind == 1) {
          if (record.category == 21) {
            for (int i = 0; i < record.count; i++) {
              this.stats[record.statIndices[i]] += record.amounts[i];
            }
          } else {
            for (int i = 0; i < record.count; i++) {
              this.stats[record.statIndices[i]] += record.amounts[i];
            }
          }
          if (record.refresh == 1) {
            this.recalculateStats();
          }
        }
        TimedEffect effect = new TimedEffect();
        effect.id = record.id;
        effect.refresh = record.refresh;
        effect.category = record.category;
        effect.kind = record.kind;
        effect.count = record.count;
        effect.param = record.param;
        for (int i = 0; i < effect.statIndices.length; i++) {
          effect.statIndices[i] = record.statIndices[i];
        }
        for (int i = 0; i < effect.amounts.length; i++) {
          effect.amounts[i] = record.amounts[i];
        }
        this.timedEffects[slot] = effect;
        // A replaced effect restarts its timer from zero.
        this.timedEffects[slot].elapsed = 0;
        return;
      }
      case 3:
        for (int i = 0; i < record.count; i++) {
          // Adds a percentage of the cap. A cap of 250 and an amount of 20 gives +50, with integer
          // division truncating, then clamps to the cap.
          this.stats[record.statIndices[i]] += this.stats[record.statIndices[i] - 4] * record.amounts[i] / 100;
          if (this.stats[record.statIndices[i]] > this.stats[record.statIndices[i] - 4]) {
            this.stats[record.statIndices[i]] = this.stats[record.statIndices[i] - 4];
          }
        }
        return;
      case 4:
        switch (category) {
          case 19:
            this.triggerEvent(record.param);
            return;
          case 21:
            ScriptRunner.run(record.param);
            return;
          default:
            return;
        }
      default:
        break;
    }
  }

  /**
   * Returns 0 on success and 1 or 2 when the command is refused.
   */
  final int executeCommand(int command, int charIndex) {
    switch (command) {
      case 1:
        for (int i = 0; i < 69; i++) {
          if (this.units[i].armor > 0) {
            if (this.units[i].atk == 0) {
              // With atk 0, the effect tied to the current level is removed before the level
              // changes and reapplied after. The applied effect then always matches agi.
              this.applyEffect(this.units[i].hp, this.units[i].agi, -1);
              this.units[i].exp = 1;
              this.updateUnitLevel(i);
              this.applyEffect(this.units[i].hp, this.units[i].agi, 1);
            } else {
              this.units[i].exp = 1;
              this.updateUnitLevel(i);
            }
          }
        }
        this.points[2] = this.points[3];
        break;
      case 2:
        this.stats[0] -= this.bonusStats[0];
        this.stats[4] -= this.bonusStats[4];
        this.stats[13] -= this.bonusStats[13];
        this.stats[1] -= this.bonusStats[1];
        this.stats[6] -= this.bonusStats[6];
        this.stats[9] -= this.bonusStats[9];
        this.stats[7] -= this.bonusStats[7];
        this.stats[2] -= this.bonusStats[2];
        this.stats[5] -= this.bonusStats[5];
        this.stats[3] -= this.bonusStats[3];
        this.stats[8] -= this.bonusStats[8];
        this.stats[14] -= this.bonusStats[14];
        this.baseStats[0] -= this.bonusStats[0];
        this.baseStats[4] -= this.bonusStats[4];
        this.baseStats[13] -= this.bonusStats[13];
        this.baseStats[1] -= this.bonusStats[1];
        this.baseStats[6] -= this.bonusStats[6];
        this.baseStats[9] -= this.bonusStats[9];
        this.baseStats[7] -= this.bonusStats[7];
        this.baseStats[2] -= this.bonusStats[2];
        this.baseStats[5] -= this.bonusStats[5];
        this.baseStats[3] -= this.bonusStats[3];
        this.baseStats[8] -= this.bonusStats[8];
        this.baseStats[14] -= this.bonusStats[14];
        // bonusStats 11, 10 and 12 map to extraStats columns 0, 1 and 2 in that order.
        this.extraStats[0][0] -= this.bonusStats[11];
        this.extraStats[0][1] -= this.bonusStats[10];
        this.extraStats[0][2] -= this.bonusStats[12];
        // Each tenth truncates on its own: 35 and 20 give 100 + 3 + 2 = 105.
        this.stats[11] = 100 + this.extraStats[0][0] / 10 + this.extraStats[1][0] / 10;
        this.baseStats[11] = this.extraStats[0][0] / 10;
        this.stats[10] = 100 + this.extraStats[0][1] / 10 + this.extraStats[1][1] / 10;
        this.baseStats[10] = this.extraStats[0][1] / 10;
        this.stats[12] = 200 + this.extraStats[0][2] / 10 + this.extraStats[1][2] / 10;
        this.baseStats[12] = this.extraStats[0][2] / 10;
        this.points[0] = this.points[1];
        for (int i = 0; i < 15; i++) {
          this.bonusStats[i] = 0;
        }
        this.refreshStat(17, 0);
        this.refreshStat(18, 0);
        break;
      case 3:
        if (this.animDefs[charIndex].ownerIndex >= 0) {
          return 1;
        }
        if (this.animDefs[charIndex].rank > 1) {
          return 2;
        }
        this.animDefs[charIndex].buffAttack = 0;
        this.animDefs[charIndex].buffDefense = 0;
        this.animDefs[charIndex].buffSpeed = 0;
        break;
      case 4:
        if (this.animDefs[charIndex].boostCount == 2) {
          return 2;
        }
        if (this.animDefs[charIndex].rank > 1) {
          return 2;
        }
        this.animDefs[charIndex].boostCount++;
        break;
      case 7:
        // 56 is the size of animDefs. The command is refused once either count reaches it.
        if (this.enemyCount != 56 && this.allyCount != 56) {
          this.prepareTarget(this.target, 46, 5, -1);
          this.resolveTarget(this.target);
          if (this.target.kind == 0) {
            // Text 473 is shown for a skill (kind 0), 474 for an item.
            MessageBox.show(TextTable.instance.get(473), this.getEntryName(this.target.skill.group, this.target.skill.index), null, null, null, null);
            break;
          }
          MessageBox.show(TextTable.instance.get(474), this.getEntryName(this.target.item.group, this.target.item.index), null, null, null, null);
          break;
        }
        return 2;
      case 8:
        this.points[2] += 3;
        this.points[3] += 3;
        break;
      case 9:
        this.points[2] += 5;
        this.points[3] += 5;
        break;
      case 10:
        if (this.animDefs[charIndex].rank > 5) {
          return 2;
        }
        if (this.animDefs[charIndex].status == 12) {
          return 2;
        }
        this.animDefs[charIndex].status = 12;
        break;
      case 11:
        // Wait time drops by 3 but never below 1: 3 becomes 1, 7 becomes 4. Returns 2 when it is
        // already 1 or less.
        if (this.animDefs[charIndex].waitTime > 1) {
          if (this.animDefs[charIndex].waitTime < 4) {
            this.animDefs[charIndex].waitTime = 1;
            break;
          }
          this.animDefs[charIndex].waitTime -= 3;
          break;
        }
        return 2;
      case 12:
        if (this.animDefs[charIndex].waitTime > 1) {
          if (this.animDefs[charIndex].waitTime < 6) {
            this.animDefs[charIndex].waitTime = 1;
            break;
          }
          this.animDefs[charIndex].waitTime -= 5;
          break;
        }
        return 2;
      default:
        break;
    }
    return 0;
  }

  private void applySetBonus(int bonusId, int sign) {
    int[] values = new int[3];
    SetBonusTable table = SetBonusTable.parse(this.setBonusData, 0);
    values[0] = table.bonusEffects[bonusId][0];
    // Sign is +1 to apply an entry and -1 to remove it, so the same table entry reverses cleanly.
    // The type in column 0 is never negated.
    values[1] = table.bonusEffects[bonusId][1] * sign;
    values[2] = table.bonusEffects[bonusId][2] * sign;
    switch (values[0]) {
      case 0:
        this.stats[21] += values[1];
        return;
      case 1:
        this.bonuses.expBonus += values[1];
        return;
      case 2:
        // Column 1 is used unsigned here as the itemBonus index. Only the amount in column 2
        // carries the sign.
        this.bonuses.itemBonus[table.bonusEffects[bonusId][1]] += values[2];
        return;
      case 3:
        this.bonuses.goldBonus += values[1];
        return;
      case 4:
        this.stats[29] += values[1];
        return;
      case 5: {
        int direction = 1;
        int previous = this.stats[31];
        this.stats[31] += values[1];
        int delta;
        // Delta is the actual change in stats[31], so stats 0 to 3 move by magnitude in the given
        // direction. No change means nothing to adjust.
        if ((delta = this.stats[31] - previous) < 0) {
          delta = -delta;
          direction = -1;
        } else if (delta == 0) {
          return;
        }
        this.adjustStat(0, delta, direction);
        this.adjustStat(1, delta, direction);
        this.adjustStat(2, delta, direction);
        this.adjustStat(3, delta, direction);
        return;
      }
      case 6:
        this.stats[34] += values[1];
        return;
      case 7:
        this.stats[28] += values[1];
        return;
      case 8:
        this.stats[32] += values[1];
        return;
      case 9:
        this.stats[33] += values[1];
        return;
      case 10:
        this.bonuses.attackBonus += values[1];
        return;
      case 11:
        this.bonuses.defenseBonus += values[1];
        return;
      case 12:
        this.bonuses.speedBonus += values[1];
        return;
      case 13:
        this.bonuses.critChance += values[1];
        this.bonuses.critPower += values[2];
        return;
      case 14:
        this.bonuses.dodgeChance += values[1];
        this.bonuses.dodgePower += values[2];
        break;
      default:
        break;
    }
  }

  final void updateSetBonuses() {
    int bonusCount = 0;
    int[] groupCounts = new int[4];
    SetBonusTable table = SetBonusTable.parse(this.setBonusData, 0);
    for (int i = 0; i < 4; i++) {
      groupCounts[i] = 0;
    }
    for (int i = 0; i < 6; i++) {
      // Only the first six party entries count, and setGroup must be 0 to 3.
      if (this.party[i] >= 0 && this.animDefs[this.party[i]].setGroup >= 0) {
        groupCounts[this.animDefs[this.party[i]].setGroup]++;
      }
    }
    for (int i = 0; i < 5; i++) {
      // Bonuses already applied are undone with sign -1 before the ids are cleared. Otherwise a
      // changed party would leave old bonuses stacked in the stats.
      if (this.setBonusIds[i] >= 0) {
        this.applySetBonus(this.setBonusIds[i], -1);
      }
      this.setBonusIds[i] = -1;
    }
    // Only the first group with more than three members grants bonuses. Any other qualifying group
    // is ignored.
    for (int i = 0; i < 4; i++) {
      if (groupCounts[i] > 3) {
        // Four members give 2 bonuses, five give 3, six give 5. Six is the most the loop above can
        // count, and 5 is the size of setBonusIds.
        bonusCount = groupCounts[i] - 2 + groupCounts[i] / 6;
        System.arraycopy(table.setMembers[i], 0, this.setBonusIds, 0, bonusCount);
        break;
      }
    }
    for (int i = 0; i < bonusCount; i++) {
      this.applySetBonus(this.setBonusIds[i], 1);
    }
  }

  final int getEntryCost(Target entry, int group, int index) {
    int tableGroup = group;
    int tableEntry = index;
    if (entry != null) {
      // Kinds other than 0 and 1, or a null entry, use the group and index passed in.
      if (entry.kind == 0) {
        tableGroup = entry.skill.group;
        tableEntry = entry.skill.index;
      } else if (entry.kind == 1) {
        tableGroup = entry.item.group;
        tableEntry = entry.item.index;
      }
    }
    TableIndex tableIndex = this.tableIndex;
    // Groups below 13 are skills, the rest are items.
    if (tableGroup < 13) {
      return this.skillDefs[tableIndex.skillOffsets[tableGroup] + tableEntry].cost;
    }
    return this.itemDefs[tableIndex.itemOffsets[tableGroup - 13] + tableEntry].cost;
  }

  static void resetAudio() {
    SkinRenderer.instance.setPalette(SkinRenderer.instance.paletteAlt[6]);
  }

  final void assignSlot(int unitIndex, int slotIndex) {
    int resourceId = 25100 + this.units[unitIndex].hp;

    int i;
    for (i = 0; i < 5; i++) {
      // Slots with tileId 0 hold a unit. Any other slot showing the same unit is freed first, so a
      // unit occupies at most one slot.
      if (this.slots[i].tileId == 0 && i != slotIndex && this.slots[i].frameY == this.units[unitIndex].hp) {
        this.units[this.slots[i].frameY].weapon = -1;
        this.slots[i].frameY = -1;
        this.slots[i].delay = 0;
        this.slots[i].tileId = -1;
        this.clearSlot(i);
      }
    }

    // The target slot's old tiles are released before new ones load into it.
    if (this.slots[slotIndex].tileId == 0) {
      this.units[this.slots[slotIndex].frameY].weapon = -1;
      this.slots[slotIndex].frameY = -1;
      this.slots[slotIndex].delay = 0;
      this.slots[slotIndex].tileId = -1;
      this.clearSlot(slotIndex);
    } else if (this.slots[slotIndex].tileId == 1) {
      this.slots[slotIndex].tileId = -1;
    }

    SkinRenderer.instance.setPalette(SkinRenderer.instance.paletteAlt[6]);
    this.slots[slotIndex].tileId = 0;
    this.slots[slotIndex].frameX = this.units[unitIndex].mp;
    this.slots[slotIndex].frameY = this.units[unitIndex].hp;
    this.slots[slotIndex].delay = this.units[unitIndex].level;
    // Unit 3 gives 34.
    this.slots[slotIndex].flipMode = (short)(28 + (unitIndex << 1));
    this.slots[slotIndex].rotation = (byte)this.units[unitIndex].def;
    // Back-link from unit to slot, reset to -1 whenever the slot is freed.
    this.units[unitIndex].weapon = (byte)slotIndex;
    this.slotImages[slotIndex] = MapRenderer.loadBytes(resourceId);
    this.slotTiles[slotIndex] = MapRenderer.loadTileArray(this.slotImages[slotIndex]);
  }

  private void clearSlot(int slotIndex) {
    if (this.slotImages[slotIndex] != null) {
      MapRenderer.releaseTiles(this.slotImages[slotIndex], this.slotTiles[slotIndex]);
      // Both references are nulled, so a second call does nothing.
      this.slotTiles[slotIndex] = null;
      this.slotImages[slotIndex] = null;
    }
  }

  private void resetSlots() {
    for (int i = 0; i < 5; i++) {
      if (this.slots[i].tileId == 0) {
        this.slots[i].tileId = -1;
        this.clearSlot(i);
      }
    }

    for (int i = 0; i < 70; i++) {
      // Restores the pool order to identity so actions are handed out from index 0 again.
      this.actionOrder[i] = i;
      if (this.effects[i] != null) {
        this.effects[i] = null;
      }
    }

    this.actionCount = 0;
  }

  final int trainUnit(int unitIndex) {
    ItemRecord[] records = new ItemRecord[69];

    // Only the record for unitIndex is parsed. Values outside byte range wrap when cast.
    for (int i = unitIndex; i < unitIndex + 1; i++) {
      ItemRecord record = records[i] = new ItemRecord();
      record.type = (byte)Integer.parseInt(LevelData.table[i][0]);
      record.level = (byte)Integer.parseInt(LevelData.table[i][1]);
      record.hp = (byte)Integer.parseInt(LevelData.table[i][2]);
      record.attack = (byte)Integer.parseInt(LevelData.table[i][3]);
      record.defense = (byte)Integer.parseInt(LevelData.table[i][4]);
      record.speed = (byte)Integer.parseInt(LevelData.table[i][5]);
      record.exp = (byte)Integer.parseInt(LevelData.table[i][6]);
      record.name = LevelData.table[i][7];
    }

    // The item group is 22 + type / 2. The entry is relative to levelCounts[(type / 2) * 2]: type
    // 5 uses group 24 and levelCounts[4].
    int available = this.getValue(22 + records[unitIndex].type / 2, unitIndex - this.levelCounts[(records[unitIndex].type / 2) << 1]);
    if (available == 0) {
      // Returns 1 with none in stock, 2 when hp exceeds points[9], 3 when eight units of this type
      // are recorded.
      return 1;
    } else if (records[unitIndex].hp > this.points[9]) {
      return 2;
    } else if (this.skillFlags[records[unitIndex].type] >= 8) {
      return 3;
    } else {
      this.removeItemEntry(-1, 22 + records[unitIndex].type / 2, unitIndex - this.levelCounts[(records[unitIndex].type / 2) << 1], 1);
      this.units[unitIndex].armor = 1;
      this.units[unitIndex].agi++;
      this.units[unitIndex].exp = this.units[unitIndex].agi;
      this.updateUnitLevel(unitIndex);
      if (this.units[unitIndex].atk == 0) {
        this.applyEffect(this.units[unitIndex].hp, this.units[unitIndex].agi, 1);
      }

      this.skillData[records[unitIndex].type][this.skillFlags[records[unitIndex].type]] = (byte)unitIndex;
      this.skillFlags[records[unitIndex].type]++;
      return 0;
    }
  }

  private void addEffect(Effect effect) {
    for (int i = 0; i < this.effectCount; i++) {
      // An active action-7 effect of the same kind has its stat change undone and is removed. Such
      // effects replace rather than stack.
      if (this.effectQueue[this.effectOrder[i]].kind == effect.kind && this.effectQueue[this.effectOrder[i]].action == 7) {
        this.stats[this.effectQueue[this.effectOrder[i]].stat] -= this.effectQueue[this.effectOrder[i]].amount;
        this.effectCount = removeAndSwap(i, this.effectCount, this.effectOrder);
        break;
      }
    }

    // A copy is stored so the caller may reuse its object.
    Effect copy = new Effect();
    copy.id = effect.id;
    copy.kind = effect.kind;
    copy.source = effect.source;
    copy.target = effect.target;
    copy.duration = effect.duration;
    copy.timer = effect.timer;
    copy.posX = effect.posX;
    copy.posY = effect.posY;
    copy.level = effect.level;
    copy.stat = effect.stat;
    copy.amount = effect.amount;
    copy.action = effect.action;
    copy.range = effect.range;
    copy.delay = effect.delay;
    copy.state = effect.state;
    this.effectQueue[this.effectOrder[this.effectCount]] = copy;
    this.effectCount++;
  }

  private int activateSlot(int slotIndex) {
    int unitIndex = this.slots[slotIndex].frameY;
    // Returns 1 while cooling down, 3 when alpha is 0, and 2 when stats[18] cannot pay the rank
    // cost.
    if (this.slots[slotIndex].delay > 0) {
      return 1;
    } else if (this.slots[slotIndex].alpha == 0) {
      return 3;
    } else {
      // The unit is initialised before its rank is read for the cost check.
      this.initUnit(unitIndex, this.units[unitIndex].agi);
      if (this.stats[18] < this.units[unitIndex].rank) {
        return 2;
      } else {
        this.stats[18] -= this.units[unitIndex].rank;
        this.slots[slotIndex].delay = this.units[unitIndex].level;
        if (this.units[unitIndex].shield == 5) {
          if (this.menu.third == 1) {
            DrawState state = this.effects[this.menu.second];
            MapRenderer.initAnimation(state.pixelData, state.tileMap, 10, false);
            MapRenderer.applyRecord(state.pixelData, state.tileMap);
            this.menu.third = 0;
            // 239 clears bit 0x10 and keeps every other flag.
            this.flags &= 239;
          }
        } else if (this.units[unitIndex].shield == 11 && this.extraEffect.third == 1) {
          DrawState state = this.effects[this.extraEffect.second];
          // The low bit of first selects animation 6 or 7.
          MapRenderer.initAnimation(state.pixelData, state.tileMap, 6 + (this.extraEffect.first & 1), false);
          MapRenderer.applyRecord(state.pixelData, state.tileMap);
          this.extraEffect.third = 0;
        }

        this.queueAction(slotIndex, unitIndex, this.facing, this.units[unitIndex].helm, this.units[unitIndex].shield, 0, -1, this.count, this.posY, false);
        if (this.menu.third == 1 && this.slots[slotIndex].frameY == 35) {
          DrawState state = this.effects[this.menu.second];
          this.menu.third = 0;
          this.flags &= 239;
          state.clipX = this.slots[slotIndex].frameY;
          MapRenderer.initAnimation(state.pixelData, state.tileMap, 12 + (this.menu.first & 1), false);
        }

        return 0;
      }
    }
  }

  private void queueAction(int slotIndex, int unitIndex, int animation, int width, int height, int clipY, int clipWidth, int x, int y, boolean loop) {
    // Once all 70 draw states are in use, the action is dropped silently.
    if (this.actionCount <= 69) {
      DrawState state = this.effects[this.actionOrder[this.actionCount]];
      // clipHeight carries the slot index and clipX the unit index, not geometry.
      state.clipHeight = slotIndex;
      state.pixelData = this.slotImages[slotIndex];
      state.bitmaps = this.slotTiles[slotIndex];
      state.drawX = x;
      state.drawY = y;
      state.clipY = clipY;
      state.clipWidth = clipWidth;
      state.drawWidth = width;
      state.drawHeight = height;
      state.clipX = unitIndex;
      MapRenderer.initAnimation(state.pixelData, state.tileMap, animation, loop);
      this.actionCount++;
    }
  }

  final boolean advanceUnit(int unitIndex) {
    // Returns false once exp has reached spd. Nothing is spent then.
    if (this.units[unitIndex].exp == this.units[unitIndex].spd) {
      return false;
    } else {
      // Only a unit whose agi is above 0 spends a point.
      if (this.units[unitIndex].agi > 0) {
        this.points[2]--;
      }

      if (this.units[unitIndex].atk == 0) {
        this.applyEffect(this.units[unitIndex].hp, this.units[unitIndex].agi, -1);
        this.units[unitIndex].exp++;
        this.updateUnitLevel(unitIndex);
        this.applyEffect(this.units[unitIndex].hp, this.units[unitIndex].agi, 1);
      } else {
        this.units[unitIndex].exp++;
        this.updateUnitLevel(unitIndex);
      }

      return true;
    }
  }

  private void updateUnitLevel(int unitIndex) {
    if (this.units[unitIndex].armor != 0) {
      // Only units with armor set are updated. The result is capped at 30.
      this.units[unitIndex].agi = (byte)(this.units[unitIndex].exp + this.stats[29]);
      if (this.units[unitIndex].agi > 30) {
        this.units[unitIndex].agi = 30;
      }
    }
  }

  // Swaps the entry at index with the last active one and returns the new active count.
  static int removeAndSwap(int index, int size, int[] order) {
    // Order is not preserved. [4,7,9] with index 0 and size 3 becomes [9,7,4] and returns 2,
    // leaving 4 ready for reuse.
    size--;
    int temp = order[index];
    order[index] = order[size];
    order[size] = temp;
    return size;
  }

  final void loadMap(int mapId) {
    int resourceId = mapId + 2000;
    if (tileIds != null) {
      tileIds = null;
    }

    tileIds = ImageLoader.loadResourceBytes(resourceId);
    // Quest records are applied only when the resource loaded. Otherwise tileIds stays null.
    if (tileIds != null) {
      applyQuestRecords(tileIds);
    }
    else {
      tileIds = null;
    }
  }
}
