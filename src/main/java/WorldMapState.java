/**
 * A world-map overlay drawn over the previous game mode, keeping its working values in the
 * MapSession held as this mode's data. Entering loads map resource 27506 and derives a map id from
 * GameMap's cell position. It then finds the matching record, centres a clamped scroll offset on
 * it, and sizes a minimap at three pixels per tile, centred on screen. Each render draws the
 * previous mode first, then the minimap with its markers, a legend, a title and the popup.
 * onProcess handles one buffered key per call, and key -7 frees the map's resources and returns to
 * previousState.
 */
public final class WorldMapState extends GameMode
{
	public WorldMapState(Object data)
	{
		super(data);
	}

	/**
	 * Requires self.data to be a MapSession. mode is set to 1 before the switch, so the case 1
	 * branch always runs and the method returns true.
	 */
	final boolean tryEnter()
	{
		GameMode self = this;
		SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[6]);

		byte[] mapData = MapRenderer.loadBytes(27506);
		ImageEntry[] tiles = MapRenderer.loadTileArray(mapData);
		SaveSlot popup = PopupManager.create();
		String text = "";

		MapSession session = (MapSession) self.data;
		session.mapData = mapData;
		session.tiles = tiles;
		session.mode = 1;
		session.popup = popup;
		session.label = text;

		// Same object as session, cast again.
		MapSession worldData = (MapSession) self.data;
		// Packs the cell position as 4000 + cellY*500 + cellX*10 + cellIndex; for example, cellY
		// 1, cellX 3 and cellIndex 2 give 4532.
		int mapId = 4000 + GameMap.instance.cellY * 500 + GameMap.instance.cellX * 10
				+ GameMap.instance.cellIndex;

		switch (worldData.mode)
		{
		case 1:
		{
			// Several ids are redirected to one representative map before the search; for example,
			// 4630 to 4679 all use 4630, and 4200 to 4203 use 4503.
			if ((mapId >= 4630) && (mapId <= 4679))
			{
				mapId = 4630;
			}
			else if (mapId == 4118)
			{
				mapId = 4117;
			}
			else if (mapId == 4101)
			{
				mapId = 4100;
			}
			else if ((mapId >= 4190) && (mapId <= 4194))
			{
				mapId = 4001;
			}
			else if ((mapId >= 4200) && (mapId <= 4203))
			{
				mapId = 4503;
			}
			else if ((mapId >= 4210) && (mapId <= 4212))
			{
				mapId = 4005;
			}
			else if ((mapId >= 4220) && (mapId <= 4222))
			{
				mapId = 4506;
			}
			// Splits the id into the two codes the records carry: for 4532, group is 53 and sub is
			// 2.
			int group = (mapId % 1000) / 10;
			int sub = mapId % 10;

			// Reset first, so if no record matches, the view starts at offset 0 before clamping.
			worldData.scrollX = 0;
			worldData.scrollY = 0;
			worldData.focusX = 0;
			worldData.focusY = 0;

			// 在两组记录中查找与当前地图编号匹配的记录
			for (int layer = 0; layer < 2; layer++)
			{
				// Each of the two layers has a header at header.top + layer*20. The loop uses its
				// startX as the record count and reads records 8 bytes apart starting at
				// dataOffset.
				RecordHeader header = RecordHeader.parse(worldData.mapData, 0);
				MapHeader mapHeader = MapHeader.parseHeader(worldData.mapData, header.top + layer * 20);
				for (int i = 0; i < mapHeader.startX; i++)
				{
					DataRecord record = DataRecord.readRecord(worldData.mapData,
							mapHeader.dataOffset + (i << 3));
					// Only matches with recordId up to 17 are used, and break leaves only the
					// record loop, so the second layer is still searched.
					if ((record.typeCode == group) && (record.subCode == sub))
					{
						if (record.recordId <= 17)
						{
							RecordHeader recordHeader = RecordHeader.parse(worldData.mapData, 0);
							// The area entry sits in an 8-byte-stride table at recordHeader.left.
							// Its recordOffset and recordLength are halved and added to the
							// record's sx and sy to give the focus point.
							RecordHeader3 area = RecordHeader3.parseRecord(worldData.mapData,
									recordHeader.left + (record.recordId << 3));

							// 计算目标区域中心
							worldData.focusX = record.sx + area.recordOffset / 2;
							worldData.focusY = record.sy + area.recordLength / 2;
							// 将目标中心设为屏幕中心算出偏移
							worldData.scrollX -= worldData.focusX - SkinRenderer.instance.width / 2;
							worldData.scrollY -= worldData.focusY - SkinRenderer.instance.height / 2;
							break;
						}
					}
				}
			}

			// 计算地图尺寸并限制滚动范围
			RecordHeader rootHeader = RecordHeader.parse(worldData.mapData, 0);
			// The map size comes from the first layer's header, plus a margin of 16.
			MapHeader mapFinal = MapHeader.parseHeader(worldData.mapData, rootHeader.top);
			worldData.mapWidth = mapFinal.tileWidth + 16;
			worldData.mapHeight = mapFinal.tileHeight + 16;
			// Scroll is kept between (view size - map size) and 0. Because the lower bound is
			// applied last, a map narrower than bufWidth ends with a positive offset; for example,
			// width 100 in 176 gives 76.
			if (worldData.scrollX > 0)
			{
				worldData.scrollX = 0;
			}
			if (worldData.scrollX < SkinRenderer.instance.bufWidth - worldData.mapWidth)
			{
				worldData.scrollX = SkinRenderer.instance.bufWidth - worldData.mapWidth;
			}
			if (worldData.scrollY > 0)
			{
				worldData.scrollY = 0;
			}
			if (worldData.scrollY < SkinRenderer.instance.height - worldData.mapHeight)
			{
				worldData.scrollY = SkinRenderer.instance.height - worldData.mapHeight;
			}
			// Each tile becomes a 3x3 block. For example, 40 columns take 120 pixels, giving
			// originX (176-120)/2 = 28 on a 176-wide screen; the map is then raised 6 pixels from
			// the vertical centre.
			worldData.pixelWidth = GameMap.instance.columns * 3;
			worldData.pixelHeight = GameMap.instance.rows * 3;
			worldData.originX = (SkinRenderer.instance.width - worldData.pixelWidth) / 2;
			worldData.originY = (SkinRenderer.instance.height - worldData.pixelHeight) / 2 - 6;
		}
		break;
		}
		return true;
	}

	/**
	 * Only the first key is buffered until onProcess consumes it; presses that arrive in between
	 * are dropped.
	 */
	final void onPress(int key)
	{
		MapSession abyss = (MapSession) this.data;
		if (!abyss.hasPendingKey)
		{
			abyss.pendingKey = key;
			abyss.hasPendingKey = true;
		}
	}

	final void onRelease(int deltaY)
	{
	}

	/**
	 * Requires previousState to be set; it is drawn first, so the map appears over that mode's
	 * frame.
	 */
	final void onRender()
	{
		GameMode self = this;
		GameMode.previousState.onRender();
		MapSession worldData = (MapSession) self.data;
		switch (worldData.mode)
		{
		case 1:
		{
			// 绘制背景
			SkinRenderer.instance.fillClippedRect(0, 0, SkinRenderer.instance.bufWidth,
					SkinRenderer.instance.height, 0, 5);
		}
		break;
		}

		System.out.println("worldData.nMapStep ===" + worldData.mode);
		switch (worldData.mode)
		{
		case 1:
		{
			// A black rectangle two pixels outside the minimap, then a white one starting one
			// pixel outside, leave a one-pixel black outline around a white backing.
			SkinRenderer.instance.setColor(0, 0, 0);
			SkinRenderer.instance.fillClippedRectColored(SkinRenderer.instance.screen,
					worldData.originX - 2, worldData.originY - 2, worldData.pixelWidth + 3,
					worldData.pixelHeight + 3);
			SkinRenderer.instance.setColor(255, 255, 255);
			SkinRenderer.instance.fillClippedRectColored(SkinRenderer.instance.screen,
					worldData.originX - 1, worldData.originY - 1, worldData.pixelWidth + 1,
					worldData.pixelHeight + 1);
			for (int i = 0; i < GameMap.instance.rows; i++)
			{
				for (int j = 0; j < GameMap.instance.columns; j++)
				{
					int flag = NumUtil.unsignedByte(GameMap.instance.tileLayers[GameMap.instance.layerCount][i
							* GameMap.instance.columns + j]);
					// Operator precedence makes this (bit7 + 1) & 1: a tile with 0x80 set uses
					// colors[0], and a clear one uses colors[1].
					int colorIndex = ((flag & 0x80) >> 7) + 1 & 1;
					SkinRenderer.instance.fillClippedRect(worldData.originX + j * 3,
							worldData.originY + i * 3, 3, 3, SkinRenderer.instance.colors[colorIndex], 4);
				}
			}
			// The player marker alternates between colors[1] and colors[3] on tickCount parity, which
			// GameMain bumps every update.
			SkinRenderer.instance.fillClippedRect(
					worldData.originX + (GameEngine.instance.count >> 4) * 3,
					worldData.originY + ((GameEngine.instance.posY / 16) - 2) * 3, 3, 6,
					SkinRenderer.instance.colors[1 + ((GameMode.tickCount & 1) << 1)], 0);
			for (int i = 0; i < GameMap.instance.bodyCount; i++)
			{
				// Only NPCs with a tile coordinate of 33 or more get a marker. x is shifted right
				// by 4, and y is reduced by 2, divided by 16 and lifted by one row plus
				// groundOffset/8 rows.
				Npc npc = GameMap.instance.activeBodies[i];
				if ((npc.tileX >= 33) || (npc.tileY >= 33))
				{
					SkinRenderer.instance.fillClippedRect(worldData.originX + (npc.tileX >> 4) * 3,
							worldData.originY
									+ (((npc.tileY - 2) / 16) - 1 - GameMap.instance.groundOffset / 8) * 3
									+ 2,
							3, 4, SkinRenderer.instance.colors[18], 0);
				}
			}

			for (int i = 0; i < GameMap.instance.objectCount; i++)
			{
				// Objects are visited in objectOrder and marked only when velY is positive, using
				// their width and height fields as the position.
				ActorState object = GameMap.instance.objects[GameMap.instance.objectOrder[i]];
				if (object.velY > 0)
				{
					SkinRenderer.instance.fillClippedRect(worldData.originX + (object.width >> 4) * 3,
							worldData.originY
									+ (((object.height - 2) / 16) - GameMap.instance.groundOffset / 8) * 3,
							3, 3, SkinRenderer.instance.colors[2], 0);
				}
			}

			for (int i = 0; i < GameMap.instance.spriteCount; i++)
			{
				// Every sprite gets a colors[4] marker, with its y taken as posY minus 4 before
				// dividing by 16.
				Monster sprite = GameMap.instance.sprites[i];
				SkinRenderer.instance.fillClippedRect(worldData.originX + (sprite.posX >> 4) * 3,
						worldData.originY
								+ (((sprite.posY - 4) / 16) - GameMap.instance.groundOffset / 8) * 3,
						3, 3, SkinRenderer.instance.colors[4], 0);
			}

			// The legend below the map pairs 6x6 swatches with labels matching the marker colours:
			// the blinking player colour with text 449, colors[4] with 451, colors[18] with the
			// literal NPC, and colors[2] with 453.
			SkinRenderer.instance.fillClippedRect(worldData.originX + 3,
					worldData.originY + worldData.pixelHeight + 3 + 10, 6, 6,
					SkinRenderer.instance.colors[1 + ((GameMode.tickCount & 1) << 1)], 0);
			TextPager.instance.drawPagedText(SkinRenderer.instance.screen, GameText.instance.getText(449),
					GameText.instance.getText(449).length(), worldData.originX + 3 + 15,
					worldData.originY + worldData.pixelHeight + 10, 100, 0, 0, 0);
			SkinRenderer.instance.fillClippedRect(worldData.originX + 3 + 15 + 50,
					worldData.originY + worldData.pixelHeight + 3 + 10, 6, 6,
					SkinRenderer.instance.colors[4], 0);
			TextPager.instance.drawPagedText(SkinRenderer.instance.screen, GameText.instance.getText(451),
					GameText.instance.getText(451).length(), worldData.originX + 3 + 15 + 60,
					worldData.originY + worldData.pixelHeight + 10, 100, 0, 0, 0);
			String str = "NPC";
			SkinRenderer.instance.fillClippedRect(worldData.originX + 3,
					worldData.originY + worldData.pixelHeight + 3 + 20 + 2, 6, 6,
					SkinRenderer.instance.colors[18], 0);
			TextPager.instance.drawPagedText(SkinRenderer.instance.screen, str, str.length(),
					worldData.originX + 3 + 15,
					(worldData.originY + worldData.pixelHeight + 20) + 2, 100, 0, 0, 0);

			SkinRenderer.instance.fillClippedRect(worldData.originX + 3 + 15 + 50,
					worldData.originY + worldData.pixelHeight + 3 + 20 + 2, 6, 6,
					SkinRenderer.instance.colors[2], 0);
			TextPager.instance.drawPagedText(SkinRenderer.instance.screen, GameText.instance.getText(453),
					GameText.instance.getText(453).length(), worldData.originX + 3 + 15 + 60,
					(worldData.originY + worldData.pixelHeight + 20) + 2, 100, 0, 0, 0);

			// Title text 457 is drawn in yellow across the whole screen width, starting 18 pixels
			// above the minimap.
			TextPager.instance.setColorRgb(255, 255, 0);
			String text = GameText.instance.getText(457);
			TextPager.instance.drawPagedText(SkinRenderer.instance.screen, text, text.length(), 0,
					worldData.originY - 3 - 15, SkinRenderer.instance.width, 0, 0, 1);
		}
		break;
		}

		// The popup created on entry is drawn last, so it sits above the map.
		PopupManager.instance.draw(worldData.popup);
		GfxUtil.setNameArrays(GameText.instance.getText(2), null);
	}

	/**
	 * Consumes the buffered key once. The popup sees it first, and the map's own handling runs
	 * only when handleKey returns false.
	 */
	final void onProcess()
	{
		GameMode self = this;
		MapSession worldData = (MapSession) this.data;
		System.out.println("WorldMap_onProcess()");
		if (worldData.hasPendingKey)
		{
			worldData.hasPendingKey = false;
			if (!PopupManager.instance.handleKey(worldData.popup, worldData.pendingKey))
			{
				int key = worldData.pendingKey;
				int nTmp = 1;
				GameMode selfAlias = self;
				GameMode selfAlias2 = selfAlias;
				MapSession stepData = (MapSession) self.data;
				int flag = 0;
				switch (stepData.mode)
				{
				case 1:
				{
					switch (key)
					{
					// In mode 1, -7 is the only key handled: it resets the archive fields and
					// flags an exit.
					case -7:
						ArchiveData.archiveDifficulty = 0;
						ArchiveData.archiveCount = 0;
						ArchiveData.archiveMode = 0;
						ArchiveData.archiveSlot = 0;
						ArchiveData.archiveFlags = 4;
						ArchiveData.archiveTimer = 4;
						flag = 1;
						break;
					}
				}
					break;
				}

				// Exit order: a sound plays only when coins are positive and frameCounter is
				// non-negative. The popup and tiles are then released, mapData is nulled, and this
				// mode's data is released. Finally previousState becomes current again, so the
				// next update resumes the underlying mode.
				if (flag != 0)
				{
					nTmp = 0;
					selfAlias = selfAlias2;
					if (GameEngine.instance.coins > 0)
					{
						if (GameMode.frameCounter >= 0)
						{
							SoundPlayer.instance.play(GameMode.frameCounter, 2);
						}
					}
					PopupManager.release(((MapSession) selfAlias.data).popup);
					MapRenderer.releaseTiles(((MapSession) selfAlias.data).mapData,
							((MapSession) selfAlias.data).tiles);
					((MapSession) selfAlias.data).mapData = null;
					// Requests a collection once the map bytes and tiles are no longer referenced
					// from the session.
					System.gc();
					selfAlias.releaseData();
					GameMode.currentState = GameMode.previousState;
				}
			}
		}
	}
}
