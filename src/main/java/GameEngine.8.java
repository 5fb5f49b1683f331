public final class GameEngine {
    int bgPhase;
    int bgX;
    int bgY;
    Rect bbox = new Rect();
    boolean spriteSelect;
    int spriteIndex;
    /**
     * resources[7] holds the money added by action kind 3.
     */
    int[] resources = new int[13];
    int[] stats = new int[78];
    int storyFlags;
    int gameFlags;
    boolean scrolling;
    ActorData[] actorTable = new ActorData[69];
    SpriteFrame[] sprites = new SpriteFrame[5];
    /**
     * Holds a charDefs index per equipment slot, with -1 for an empty slot.
     */
    byte[] equipSlots = new byte[13];
    static long rng;
    byte[][] extraCounts = new byte[3][28];
    /**
     * Number of entries per category id, covering character categories 0-12 and stackable ids
     * 13-39.
     */
    byte[] protoByArea = new byte[40];
    /**
     * Maps a stack slot (category offset plus subtype) to its array index, with -1 when the stack
     * is absent.
     */
    private byte[] unitLabels = new byte[340];
    /**
     * Number of character entries per category and subtype, indexed by the category offset plus
     * subType.
     */
    private byte[] statusCondIdx = new byte[188];
    byte[] itemCounts = new byte[56];
    int[] itemIndex = new int[14];
    int protoCount;
    /**
     * The first protoCount positions hold the array indices in use. Position protoCount holds the
     * index the next entry will use.
     */
    private int[] itemOrder = new int[56];
    CharData[] charDefs = new CharData[56];
    byte[] shopByIndex = new byte[56];
    private int[] shopByArea = new int[21];
    int weaponCount;
    private int[] weaponOrder = new int[56];
    EntityDef[] weapons = new EntityDef[56];
    int supplyCount;
    int[] supplyOrder = new int[56];
    EntityDef[] supplies = new EntityDef[56];
    int keyItemCount;
    private int[] keyItemOrder = new int[56];
    EntityDef[] keyItems = new EntityDef[56];
    TileTables itemTable;
    private byte[] stateBytes;
    byte[] socketBonusTable;
    private WorldState[] npcStates2 = new WorldState[60];
    String hintText;

    /**
     * Category ranges: below 13 reads the per-subtype count of character entries, 13-32 weapons,
     * 33-37 supplies, 38-39 key items, 40-42 always 0, and 43 and up read extraCounts[category -
     * 43]. A stack with no label (negative) counts as 0.
     */
    final int getValue(int category, int index) {
        short counter = 0;
        if (category < 13) {
            counter = this.statusCondIdx[this.itemTable.tileExtra[category] + index];
        } else if (category < 33) {
            byte order = this.unitLabels[this.itemTable.xOffsetC[category - 13] + index];
            if (order >= 0) {
                counter = this.weapons[order].count;
            }
        } else if (category < 38) {
            byte order = this.unitLabels[this.itemTable.xOffsetC[category - 13] + index];
            if (order >= 0) {
                counter = this.supplies[order].count;
            }
        } else if (category < 40) {
            byte order = this.unitLabels[this.itemTable.xOffsetC[category - 13] + index];
            if (order >= 0) {
                counter = this.keyItems[order].count;
            }
        } else if (category > 42) {
            counter = this.extraCounts[category - 43][index];
        }
        return counter;
    }

    // Adds a stackable entry: a new stack takes the next free index, an existing one grows up to 99.
    private int placeSkill(EntityDef d, EntityDef[] arr, byte[] cnts, int[] items, int cnt) {
        short labelIdx = d.slot;
        byte slot = cnts[labelIdx];
        if (labelIdx == -1) {
            slot = -1;
        }
        if (slot == -1) {
            if (cnt >= 56) {
                this.hintText = GameText.instance.getText(462);
                this.startScrollIn();
                return cnt;
            }
            // The array index stored at position cnt of the order list becomes the home of the new
            // stack, and its label points there from now on.
            cnts[labelIdx] = (byte) items[cnt];
            slot = cnts[labelIdx];
            // A copy is stored so that later changes to the stack's count don't touch the caller's
            // definition.
            EntityDef copy = new EntityDef();
            copy.id = d.id;
            copy.damage = d.damage;
            copy.count = d.count;
            copy.slot = d.slot;
            copy.rate = d.rate;
            copy.extra = d.extra;
            arr[slot] = copy;
            ++this.protoByArea[arr[slot].id];
            ++cnt;
        } else {
            // Merging may exceed 99 here. The excess is dropped, unlike canApplyAction, which
            // rejects such a merge outright.
            arr[slot].count += d.count;
            if (arr[slot].count > 99) {
                arr[slot].count = 99;
                this.hintText = GameText.instance.getText(463);
                this.startScrollIn();
                return cnt;
            }
        }
        this.hintText = this.describeSlot(arr[slot].id, arr[slot].damage);
        this.startScrollIn();
        return cnt;
    }

    final int applyAction(Cursor action) {
        TileTables tt = this.itemTable;
        // On this map every action is turned into a money reward of random size, whatever it held.
        if (StateScript.mapId == 4008) {
            action.major = 3;
        }
        if (action.major == 0) {
            // Returns 2 only when the character list is full, and 1 in every other case.
            if (this.protoCount == 56) {
                this.hintText = GameText.instance.getText(464);
                this.startScrollIn();
                return 2;
            }
            short base = tt.tileExtra[action.charDef.category];
            this.statusCondIdx[base + action.charDef.subType]++;
            CharData src = action.charDef;
            CharData copy = new CharData();
            copy.category = src.category;
            copy.variant = src.variant;
            copy.subType = src.subType;
            copy.quality = src.quality;
            copy.name = src.name.substring(0);
            for (int i = 0; i < 4; i++) {
                copy.bonuses[i] = src.bonuses[i];
            }
            copy.equipped = src.equipped;
            for (int i = 0; i < 3; i++) {
                copy.effectStats[i] = src.effectStats[i];
            }
            for (int i = 0; i < 3; i++) {
                copy.effectValues[i] = src.effectValues[i];
            }
            copy.rarity = src.rarity;
            copy.effectId = src.effectId;
            copy.durability = src.durability;
            copy.mastery = src.mastery;
            copy.upgradeLevel = src.upgradeLevel;
            copy.price = src.price;
            copy.socket1 = src.socket1;
            copy.socket2 = src.socket2;
            copy.socketBonus = src.socketBonus;
            copy.sellPrice = src.sellPrice;
            copy.power = src.power;
            copy.iconId = src.iconId;
            this.charDefs[this.itemOrder[this.protoCount]] = copy;
            this.hintText = action.charDef.name.substring(0);
            this.startScrollIn();
            ++this.protoByArea[action.charDef.category];
            ++this.protoCount;
            return 1;
        }
        if (action.major == 1) {
            EntityDef def = action.def;
            // This also writes the stack slot back into the caller's definition: the category
            // offset plus damage, which acts as the subtype.
            def.slot = (short) (tt.xOffsetC[def.id - 13] + def.damage);
            if (def.id < 33) {
                this.weaponCount = this.placeSkill(def, this.weapons, this.unitLabels, this.weaponOrder, this.weaponCount);
            } else if (def.id < 38) {
                this.supplyCount = this.placeSkill(def, this.supplies, this.unitLabels, this.supplyOrder, this.supplyCount);
            } else if (def.id < 40) {
                this.keyItemCount = this.placeSkill(def, this.keyItems, this.unitLabels, this.keyItemOrder, this.keyItemCount);
            }
            return 1;
        }
        if (action.major == -1) return 1;
        if (action.major == 3) {
            if (StateScript.mapId == 4008) {
                action.minor = SkinRenderer.instance.getRand(100, 100000);
            }
            this.resources[7] += action.minor;
            if (action.minor > 0) {
                this.hintText = DrawUtil.format(GameText.instance.getText(466), new Integer(action.minor), null, null, null, null);
                this.startScrollIn();
            }
            return 1;
        }
        if (action.major != 2) return 1;
        // Mastery grows by 8 - subType per use, so lower subtypes grow faster. The < 100 guard
        // makes the +5 power bonus apply only once. For example, subType 3 at mastery 96 reaches
        // 101, which is capped to 100 with power +5.
        if (this.equipSlots[9] >= 0 && this.charDefs[this.equipSlots[9]].mastery < 100) {
            this.charDefs[this.equipSlots[9]].mastery += 8 - this.charDefs[this.equipSlots[9]].subType;
            if (this.charDefs[this.equipSlots[9]].mastery > 99) {
                this.charDefs[this.equipSlots[9]].power += 5;
                this.charDefs[this.equipSlots[9]].mastery = 100;
            }
        }
        if (this.equipSlots[9] == -1) {
            return 1;
        } else {
            this.hintText = DrawUtil.format(GameText.instance.getText(467), new Integer(this.charDefs[this.equipSlots[9]].mastery), new Integer(100), null, null, null);
            this.startScrollIn();
            return 1;
        }
    }

    /**
     * Has the same capacity rules as applyAction but no side effects. Kinds other than 0 and 1 are
     * always accepted.
     */
    final boolean canApplyAction(Cursor action) {
        if (action.major == 0) {
            if (this.protoCount == 56) {
                return false;
            }
        } else if (action.major == 1) {
            int index = this.itemTable.xOffsetC[action.def.id - 13] + action.def.damage;
            if (action.def.id < 33) {
                if (this.unitLabels[index] == -1) {
                    if (this.weaponCount >= 56) {
                        return false;
                    }
                } else if (action.def.count + this.weapons[this.unitLabels[index]].count > 99) {
                    return false;
                }
            } else if (action.def.id < 38) {
                if (this.unitLabels[index] == -1) {
                    if (this.supplyCount >= 56) {
                        return false;
                    }
                } else if (action.def.count + this.supplies[this.unitLabels[index]].count > 99) {
                    return false;
                }
            } else if (action.def.id < 40) {
                if (this.unitLabels[index] == -1) {
                    if (this.keyItemCount >= 56) {
                        return false;
                    }
                } else if (action.def.count + this.keyItems[this.unitLabels[index]].count > 99) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * variableIndex is an array index, or -1 to look the entry up by category and index. The
     * result is always 1.
     */
    final int removeItemEntry(int variableIndex, int category, int index, int removeCount) {
        int order = variableIndex;
        TileTables tt = this.itemTable;
        int idx;
        if (category < 13) {
            idx = tt.tileExtra[category] + index;
        } else {
            idx = tt.xOffsetC[category - 13] + index;
            if (variableIndex == -1) {
                order = this.unitLabels[idx];
            }
        }
        if (category < 13) {
            // A specific character entry is removed even if it is equipped. Its category becomes
            // -1 to mark the array slot unused.
            if (order >= 0) {
                short id = this.charDefs[order].category;
                for (int i = 0; i < this.protoCount; ++i) {
                    if (this.itemOrder[i] == order) {
                        this.protoCount = this.removeAndSwap(i, this.protoCount, this.itemOrder);
                        --this.protoByArea[id];
                        --this.statusCondIdx[idx];
                        this.charDefs[order].category = -1;
                        return 1;
                    }
                }
                return 1;
            }
            byte equip = -1;
            short equipCategory = -1;
            short equipType = -1;
            boolean lastEquipped = false;
            byte count = this.statusCondIdx[idx];
            // The category doubles as the equipment slot number here.
            if (this.equipSlots[category] >= 0) {
                equip = this.equipSlots[category];
                equipCategory = this.charDefs[equip].category;
                equipType = this.charDefs[equip].subType;
            }
            // The equipped copy is removed only when it is the last one of its type. In that case
            // it is unequipped first, so its bonuses are taken back off the stats.
            if (count == 1 && category == equipCategory && index == equipType) {
                lastEquipped = true;
            }
            for (int i = 0; i < this.protoCount; ++i) {
                if (category != this.charDefs[this.itemOrder[i]].category || index != this.charDefs[this.itemOrder[i]].subType) continue;
                if (lastEquipped) {
                    this.equipItem(equip, this.charDefs[equip].category, false);
                    this.refreshSlot(this.charDefs[equip].category);
                } else if (equip == this.itemOrder[i]) continue;
                --this.protoByArea[category];
                --this.statusCondIdx[idx];
                this.charDefs[this.itemOrder[i]].category = -1;
                this.protoCount = this.removeAndSwap(i, this.protoCount, this.itemOrder);
                return 1;
            }
            return 1;
        }
        if (category < 33) {
            if (this.unitLabels[idx] >= 0) {
                // The stack is dropped only when its count reaches exactly 0. The label then
                // becomes -1, so getValue reports 0 for it.
                this.weapons[order].count -= removeCount;
                if (this.weapons[order].count == 0) {
                    for (int i = 0; i < this.weaponCount; ++i) {
                        if (this.weaponOrder[i] != order) continue;
                        this.weaponCount = this.removeAndSwap(i, this.weaponCount, this.weaponOrder);
                        --this.protoByArea[category];
                        this.unitLabels[idx] = -1;
                        // rate holds the sprite slot the weapon is assigned to. That slot is
                        // cleared so it no longer refers to a removed weapon.
                        if (this.weapons[order].rate >= 0) {
                            this.sprites[this.weapons[order].rate].tileId = -1;
                            this.sprites[this.weapons[order].rate].tileX = -1;
                            this.sprites[this.weapons[order].rate].tileY = -1;
                            this.sprites[this.weapons[order].rate].colX = 0;
                            this.weapons[order].rate = -1;
                            this.weapons[order].slot = -1;
                        }
                        return 1;
                    }
                    return 1;
                }
            }
        } else if (category < 38) {
            if (this.unitLabels[idx] >= 0) {
                this.supplies[order].count -= removeCount;
                if (this.supplies[order].count == 0) {
                    for (int i = 0; i < this.supplyCount; ++i) {
                        if (this.supplyOrder[i] != order) continue;
                        this.supplyCount = this.removeAndSwap(i, this.supplyCount, this.supplyOrder);
                        --this.protoByArea[category];
                        this.unitLabels[idx] = -1;
                        return 1;
                    }
                    return 1;
                }
            }
        } else if (category < 40 && this.unitLabels[idx] >= 0) {
            this.keyItems[order].count -= removeCount;
            if (this.keyItems[order].count == 0) {
                for (int i = 0; i < this.keyItemCount; ++i) {
                    if (this.keyItemOrder[i] != order) continue;
                    this.keyItemCount = this.removeAndSwap(i, this.keyItemCount, this.keyItemOrder);
                    --this.protoByArea[category];
                    this.unitLabels[idx] = -1;
                    return 1;
                }
                return 1;
            }
        }
        return 1;
    }

    // Slot 7 - sprIdx is the paired slot; a weapon may sit in only one of the two.
    final int equipToSlot(int wpIdx, int sprIdx) {
        int pair = 7 - sprIdx;
        // The paired slot is cleared first, so when a weapon moves between the two slots its rate
        // is reset and then set again below.
        if (this.sprites[pair].tileId == 1 && this.sprites[pair].tileY == wpIdx) {
            this.weapons[this.sprites[pair].tileY].rate = -1;
            this.sprites[pair].tileId = -1;
            this.sprites[pair].tileX = -1;
            this.sprites[pair].tileY = -1;
        }
        // Whatever weapon already sits in the target slot loses its slot assignment.
        if (this.sprites[sprIdx].tileId == 1) {
            this.weapons[this.sprites[sprIdx].tileY].rate = -1;
            this.sprites[sprIdx].tileId = -1;
            this.sprites[sprIdx].tileX = -1;
            this.sprites[sprIdx].tileY = -1;
        }
        this.weapons[wpIdx].rate = (byte) sprIdx;
        this.sprites[sprIdx].tileId = 1;
        this.sprites[sprIdx].tileX = this.weapons[wpIdx].id;
        this.sprites[sprIdx].tileY = wpIdx;
        return 0;
    }

    final int equipItem(int itemIdx, int slot, boolean equip) {
        int i;
        byte current;
        // Removing the current item must undo exactly what equipping added. Slots 0-3 use stats 4,
        // 8 and 5 directly, slots 4-8 go through addStats, and slots 9 and up get no base bonuses.
        if ((current = this.equipSlots[slot]) >= 0) {
            if (slot < 4) {
                this.stats[4] -= this.charDefs[current].bonuses[0];
                this.stats[8] -= this.charDefs[current].bonuses[1];
                this.stats[5] -= this.charDefs[current].bonuses[2];
            } else if (slot < 9) {
                this.addStats(0, this.charDefs[current].bonuses[0], -1);
                this.addStats(1, this.charDefs[current].bonuses[1], -1);
                this.addStats(2, this.charDefs[current].bonuses[2], -1);
                this.addStats(3, this.charDefs[current].bonuses[3], -1);
            }
            for (i = 0; i < 3; ++i) {
                // A negative effect stat marks an unused effect entry.
                if (this.charDefs[current].effectStats[i] < 0) continue;
                this.stats[this.charDefs[current].effectStats[i]] -= this.charDefs[current].effectValues[i];
            }
            if (this.charDefs[current].effectId >= 0) {
                this.applyEffect(this.charDefs[current].effectId, -1);
            }
            this.charDefs[current].equipped = -1;
            this.equipSlots[slot] = -1;
        }
        if (!equip) {
            for (i = 0; i < 69; ++i) {
                // Actors with id 0 and count 1 have their effect removed, their level updated and
                // the effect reapplied, so the effect follows the new stats. Other id 0 actors are
                // skipped.
                if (this.actorTable[i].id == 0) {
                    if (this.actorTable[i].count != 1) continue;
                    this.applyActorEffect(this.actorTable[i].damage, this.actorTable[i].rate, -1);
                    this.updateUnitLevel(i);
                    this.applyActorEffect(this.actorTable[i].damage, this.actorTable[i].rate, 1);
                    continue;
                }
                this.updateUnitLevel(i);
            }
            this.clampStat(17, 0);
            this.clampStat(18, 0);
            return 0;
        }
        byte paired;
        // Slots 6 and 7 exclude each other (13 - 6 = 7). The other slot's item is unequipped
        // without being re-added anywhere.
        if ((slot == 6 || slot == 7) && (paired = this.equipSlots[13 - slot]) >= 0) {
            this.addStats(0, this.charDefs[paired].bonuses[0], -1);
            this.addStats(1, this.charDefs[paired].bonuses[1], -1);
            this.addStats(2, this.charDefs[paired].bonuses[2], -1);
            this.addStats(3, this.charDefs[paired].bonuses[3], -1);
            for (i = 0; i < 3; ++i) {
                if (this.charDefs[paired].effectStats[i] < 0) continue;
                this.stats[this.charDefs[paired].effectStats[i]] -= this.charDefs[paired].effectValues[i];
            }
            if (this.charDefs[paired].effectId >= 0) {
                this.applyEffect(this.charDefs[paired].effectId, -1);
            }
            this.charDefs[paired].equipped = -1;
            this.equipSlots[13 - slot] = -1;
        }
        this.equipSlots[slot] = (byte) itemIdx;
        this.charDefs[itemIdx].equipped = 1;
        if (slot < 4) {
            this.stats[4] += this.charDefs[itemIdx].bonuses[0];
            this.stats[8] += this.charDefs[itemIdx].bonuses[1];
            this.stats[5] += this.charDefs[itemIdx].bonuses[2];
        } else if (slot < 9) {
            this.addStats(0, this.charDefs[itemIdx].bonuses[0], 1);
            this.addStats(1, this.charDefs[itemIdx].bonuses[1], 1);
            this.addStats(2, this.charDefs[itemIdx].bonuses[2], 1);
            this.addStats(3, this.charDefs[itemIdx].bonuses[3], 1);
        }
        for (i = 0; i < 3; ++i) {
            if (this.charDefs[itemIdx].effectStats[i] < 0) continue;
            this.stats[this.charDefs[itemIdx].effectStats[i]] += this.charDefs[itemIdx].effectValues[i];
        }
        if (this.charDefs[itemIdx].effectId >= 0) {
            this.applyEffect(this.charDefs[itemIdx].effectId, 1);
        }
        for (i = 0; i < 69; ++i) {
            if (this.actorTable[i].id == 0) {
                if (this.actorTable[i].count != 1) continue;
                this.applyActorEffect(this.actorTable[i].damage, this.actorTable[i].rate, -1);
                this.updateUnitLevel(i);
                this.applyActorEffect(this.actorTable[i].damage, this.actorTable[i].rate, 1);
                continue;
            }
            this.updateUnitLevel(i);
        }
        this.clampStat(17, 0);
        this.clampStat(18, 0);
        return 0;
    }

    final int upgradeItem(int itemIdx, int supplyIdx) {
        // Sockets store the supply damage plus 1, so 0 means empty. socket1 fills first, and once
        // it is set every later upgrade overwrites socket2.
        if (this.charDefs[itemIdx].socket1 == 0) {
            this.charDefs[itemIdx].socket1 = (short) (this.supplies[supplyIdx].damage + 1);
        } else {
            this.charDefs[itemIdx].socket2 = (short) (this.supplies[supplyIdx].damage + 1);
        }
        // With socket1 = 2 and socket2 = 0, idx is 14 and the bonus comes from entry 70.
        int idx = this.charDefs[itemIdx].socket1 * 7 + this.charDefs[itemIdx].socket2;
        this.charDefs[itemIdx].socketBonus = this.socketBonusTable[idx + 56];
        // The socketed supply is used up last. Its id and damage are the category and index for
        // the lookup.
        this.removeItemEntry(supplyIdx, this.supplies[supplyIdx].id, this.supplies[supplyIdx].damage, 1);
        return 0;
    }

    // Modes 0-5 group entries by category using prefix sums of the per-category counts;
    // modes 6-8 list the entries of a single category.
    final void rebuildSortIndex(int mode, int category) {
        int i;
        int j;
        int[] flag = new int[21];
        switch (mode) {
            case 0: {
                this.itemIndex[0] = 0;
                for (i = 0; i < 21; ++i) {
                    flag[i] = 0;
                }
                for (i = 0; i < 13; ++i) {
                    // itemIndex[c] is the start of category c. Counts 2, 0, 3 for categories 0-2
                    // give starts 0, 2, 2, 5.
                    this.itemIndex[i + 1] = this.protoByArea[i] + this.itemIndex[i];
                }
                for (i = 0; i < this.protoCount; ++i) {
                    j = this.charDefs[this.itemOrder[i]].category;
                    // flag[j] is the number of category j entries placed so far, so list order is
                    // kept inside each group.
                    this.itemCounts[this.itemIndex[j] + flag[j]] = (byte) this.itemOrder[i];
                    flag[j]++;
                }
                break;
            }
            case 1: {
                this.shopByArea[0] = 0;
                for (i = 0; i < 21; ++i) {
                    flag[i] = 0;
                }
                for (i = 0; i < 20; ++i) {
                    // Weapon categories 13-32 map to groups 0-19.
                    this.shopByArea[i + 1] = this.protoByArea[i + 13] + this.shopByArea[i];
                }
                for (i = 0; i < this.weaponCount; ++i) {
                    j = this.weapons[this.weaponOrder[i]].id - 13;
                    this.shopByIndex[this.shopByArea[j] + flag[j]] = (byte) this.weaponOrder[i];
                    flag[j]++;
                }
                break;
            }
            case 2: {
                this.shopByArea[0] = 0;
                for (i = 0; i < 21; ++i) {
                    flag[i] = 0;
                }
                for (i = 0; i < 5; ++i) {
                    // Supply categories 33-37 map to groups 0-4.
                    this.shopByArea[i + 1] = this.protoByArea[i + 13 + 20] + this.shopByArea[i];
                }
                for (i = 0; i < this.supplyCount; ++i) {
                    j = this.supplies[this.supplyOrder[i]].id - 13 - 20;
                    this.shopByIndex[this.shopByArea[j] + flag[j]] = (byte) this.supplyOrder[i];
                    flag[j]++;
                }
                break;
            }
            case 3: {
                this.shopByArea[0] = 0;
                for (i = 0; i < 21; ++i) {
                    flag[i] = 0;
                }
                for (i = 0; i < 2; ++i) {
                    // Key item categories 38-39 map to groups 0-1.
                    this.shopByArea[i + 1] = this.protoByArea[i + 13 + 20 + 5] + this.shopByArea[i];
                }
                for (i = 0; i < this.keyItemCount; ++i) {
                    j = this.keyItems[this.keyItemOrder[i]].id - 13 - 20 - 5;
                    this.shopByIndex[this.shopByArea[j] + flag[j]] = (byte) this.keyItemOrder[i];
                    flag[j]++;
                }
                break;
            }
            case 4: {
                this.itemIndex[0] = 0;
                for (i = 0; i < 21; ++i) {
                    flag[i] = 0;
                }
                for (i = 0; i < 2; ++i) {
                    this.itemIndex[i + 1] = this.protoByArea[i] + this.itemIndex[i];
                }
                for (i = 0; i < this.protoCount; ++i) {
                    j = this.charDefs[this.itemOrder[i]].category;
                    // Only categories 0 and 1 are listed. Entries past the written ones keep stale
                    // values.
                    if (j >= 2) continue;
                    this.itemCounts[this.itemIndex[j] + flag[j]] = (byte) this.itemOrder[i];
                    flag[j]++;
                }
                break;
            }
            case 5: {
                this.itemIndex[0] = 0;
                for (i = 0; i < 21; ++i) {
                    flag[i] = 0;
                }
                for (i = 0; i < 6; ++i) {
                    this.itemIndex[i + 1] = this.protoByArea[i] + this.itemIndex[i];
                }
                for (i = 0; i < this.protoCount; ++i) {
                    j = this.charDefs[this.itemOrder[i]].category;
                    if (j >= 6) continue;
                    this.itemCounts[this.itemIndex[j] + flag[j]] = (byte) this.itemOrder[i];
                    flag[j]++;
                }
                break;
            }
            case 6: {
                // Lists only entries of the given category, in list order, from position 0.
                int i2 = 0;
                for (i = 0; i < this.protoCount; ++i) {
                    if (this.charDefs[this.itemOrder[i]].category != category) continue;
                    this.itemCounts[i2] = (byte) this.itemOrder[i];
                    ++i2;
                }
                break;
            }
            case 7: {
                int i3 = 0;
                for (i = 0; i < this.weaponCount; ++i) {
                    if (this.weapons[this.weaponOrder[i]].id != category) continue;
                    this.shopByIndex[i3] = (byte) this.weaponOrder[i];
                    ++i3;
                }
                break;
            }
            case 8: {
                int i4 = 0;
                for (i = 0; i < this.supplyCount; ++i) {
                    if (this.supplies[this.supplyOrder[i]].id != category) continue;
                    this.shopByIndex[i4] = (byte) this.supplyOrder[i];
                    ++i4;
                }
                break;
            }
            default:
                break;
        }
    }

}
