/**
 * Reads a binary record whose header at offset 0 holds an image count and the offsets of tile,
 * animation, sprite and frame tables, and uses it to build image arrays, step animations and draw
 * sprite layers. Image arrays keep each tile at an even index and repeat the same ImageFrame at
 * the next odd index. Callers set up a sequence with initPlayer, then call advanceFrame, which
 * reads the current frame's packet through applyPosition before moving on. The drawing methods
 * walk a sprite's placement records, look up each frame and pass the matching image to
 * ScreenRenderer.
 */
public final class LevelLoader {
	static LevelLoader INSTANCE = new LevelLoader();

	/**
	 * Fills indices 0 to 17, so the header's imageCount must be at least 18.
	 */
	static ImageFrame[] loadBlockImages(byte[] data) {
		byte[] table = new byte[] { 0, 1, 2, 3, 6, 7 };
		final byte[] tableRef = table;
		ImageFrame[] images = new ImageFrame[RecordHeader.read(data, 0).imageCount];
		for (int i = 0; i < 6; i++) {
			byte equip;
			int slot;
			// A negative id means nothing is equipped. Slot i reads equipIds through the table
			// (i=4 reads equipIds[6]) but reads costumeIds at i itself. With costumeIds[i]=40 and
			// tileOffset=3, the tile is 44.
			if ((equip = GameState.instance.equipIds[tableRef[i]]) >= 0) {
				slot = GameState.instance.costumeIds[i] + GameState.instance.itemTable[equip].tileOffset + 1;
			} else if (i == 2) {
				slot = GameState.instance.costumeIds[8];
			} else {
				slot = GameState.instance.costumeIds[i];
			}

			images[i << 1] = ResourceLoader.INSTANCE.getTile(slot);
			images[(i << 1) + 1] = images[i << 1];
		}

		images[12] = ResourceLoader.INSTANCE.getTile(GameState.instance.costumeIds[6]);
		images[13] = images[12];
		int bonus = 0;
		if (GameState.instance.equipIds[0] >= 0) {
			// Integer division, so a bonusStat of 12 gives 2: images[14] uses costumeIds[7]+2
			// while images[16] keeps the base tile.
			bonus = GameState.instance.itemTable[GameState.instance.equipIds[0]].bonusStat / 5;
		}

		ScreenRenderer.instance.setPalette(ScreenRenderer.instance.paletteBuffer[5]);
		images[14] = ResourceLoader.INSTANCE.getTile(GameState.instance.costumeIds[7] + bonus);
		images[15] = images[14];
		images[16] = ResourceLoader.INSTANCE.getTile(GameState.instance.costumeIds[7]);
		images[17] = images[16];
		return images;
	}

	static byte[] readChunk(int i) {
		return ResourceLoader.loadResourceBytes(i);

	}

	/**
	 * Animation entries are 8 bytes and packets are 8 bytes, so frame 3 of sequence 2 reads the
	 * entry at animTableOffset+16, then the packet at frameOffset+24. Frame is not checked against
	 * frameCount here.
	 */
	static void applyPosition(final byte[] data, final AnimSequence seq) {
		AnimSequence anim = seq;
		Packet packet = Packet.parse(data,
				ValueRecord.read(data, RecordHeader.read(data, 0).animTableOffset + (anim.sequenceIndex << 3)).frameOffset
						+ (anim.frame << 3));
		anim.frameId = packet.id;
		anim.frameType = packet.type;
		anim.frameSubtype = packet.subtype;
		anim.frameMajor = packet.major;
		anim.frameExtraA = packet.extraA;
		anim.frameExtraB = packet.extraB;
	}

	static ImageFrame[] loadTileImages(final byte[] data) {
		RecordHeader header;
		ImageFrame[] images = new ImageFrame[(header = RecordHeader.read(data, 0)).imageCount];
		for (int i = 0; i < header.imageCount; i++) {
			// Even slots read unsigned 16-bit tile ids at tileTableOffset + i*2 (i=4 reads offset
			// 8), so the table entries for odd slots are never read.
			if ((i & 1) == 0) {
				images[i] = ResourceLoader.INSTANCE
						.getTile(ScreenRenderer.readUnsignedShort(data, header.tileTableOffset + (i << 1)));
			} else {
				images[i] = images[i - 1];
			}
		}

		return images;
	}

	/**
	 * Must run before advanceFrame, because a looping sequence whose frameCount is still 0 would
	 * make the modulo there throw ArithmeticException.
	 */
	static void initPlayer(final byte[] data, final AnimSequence seq, final int index, final boolean looping) {
		AnimSequence anim = seq;
		RecordHeader header = RecordHeader.read(data, 0);
		anim.looping = looping;
		anim.sequenceIndex = index;
		ValueRecord value = ValueRecord.read(data, header.animTableOffset + (anim.sequenceIndex << 3));
		anim.frameCount = value.frameCount;
		anim.frame = 0;
		value.getClass();
	}

	static void drawLayer(final byte[] data, final ImageFrame[] images, final int index, final int offX, final int offY,
			final int tint) {
		final RecordHeader header = RecordHeader.read(data, 0);
		// Sprite entries are 20 bytes, and originX counts the 8-byte placement records that start
		// at dataOffset.
		SpriteHeader sprite = SpriteHeader.read(data, header.spriteTableOffset + index * 20);
		int sel = 1;
		final int[] ints = new int[2];
		ints[0] = tint;
		// A positive tint is passed on for every record. A tint of 0 or less selects ints[1], so
		// each record's own kind is used instead.
		if (ints[0] > 0) {
			sel = 0;
		}

		for (int n = 0; n < sprite.originX; n++) {
			NetRecord rec;
			int value = (rec = NetRecord.read(data, sprite.dataOffset + (n << 3))).value;
			ints[1] = rec.kind;
			final SpriteFrame frame = SpriteFrame.read(data, header.frameTableOffset + (value << 3));
			// A null image ends the loop, so the records after it are not drawn.
			if (images[frame.flag] == null) {
				break;
			}

			// frame 536 draws the whole image at the record position, 535 centres it near the bottom edge
			if (images[frame.flag].frameIndex == 536) {
				ScreenRenderer.instance.drawScaledImage(0, ScreenRenderer.instance.activeGraphics, frame.widthHint,
						frame.heightHint, images[frame.flag].image.getWidth(), images[frame.flag].image.getHeight(),
						images[frame.flag].image, rec.x + offX, rec.y + offY, ints[sel]);
			} else if (images[frame.flag].frameIndex == 535) {
				// With a 240x320 buffer and a 100x50 image, the image lands at (70, 266).
				ScreenRenderer.instance.drawScaledImage(0, ScreenRenderer.instance.activeGraphics, frame.widthHint,
						frame.heightHint, images[frame.flag].image.getWidth(), images[frame.flag].image.getHeight(),
						images[frame.flag].image, (ScreenRenderer.instance.bufferWidth - images[frame.flag].image.getWidth())
								/ 2, ScreenRenderer.instance.bufferHeight - images[frame.flag].image.getHeight() - 4,
								ints[sel]);
			} else {
				// Other images pass the frame's tickCount and delay where the special cases pass
				// the image's width and height.
				ScreenRenderer.instance.drawScaledImage(0, ScreenRenderer.instance.activeGraphics, frame.widthHint,
						frame.heightHint, frame.tickCount, frame.delay, images[frame.flag].image, rec.x + offX,
						rec.y + offY, ints[sel]);
			}
		}
	}

	static void drawOverlay(final byte[] data, final ImageFrame[] images, final int index, final int offX, final int offY,
			final int tint) {
		final RecordHeader header = RecordHeader.read(data, 0);
		SpriteHeader sprite = SpriteHeader.read(data, header.spriteTableOffset + index * 20);
		int sel = 1;
		final int[] ints = new int[2];
		ints[1] = tint;
		// Here only a tint of exactly 0 falls back to the record kind. Any other tint, negative
		// ones included, is used directly.
		if (ints[1] == 0) {
			sel = 0;
		}

		for (int n = 0; n < sprite.originX; n++) {
			NetRecord rec;
			int value = (rec = NetRecord.read(data, sprite.dataOffset + (n << 3))).value;
			SpriteFrame frame = SpriteFrame.read(data, header.frameTableOffset + (value << 3));
			ints[0] = rec.kind;
			// Null images are skipped rather than ending the loop.
			if (images[frame.flag] != null) {
				// The first argument is 2 or 3, set by the low bit of flag. Positions are scaled
				// by drawMode, so x=10 with drawMode 2 and offX 5 gives 25.
				ScreenRenderer.instance.drawScaledImage(2 + (frame.flag & 1),
						ScreenRenderer.instance.activeGraphics, frame.widthHint, frame.heightHint, frame.tickCount,
						frame.delay, images[frame.flag].image, rec.x * ScreenRenderer.instance.drawMode + offX,
						rec.y * ScreenRenderer.instance.drawMode + offY, ints[sel]);
			}
		}
	}

	final void advanceFrame(final byte[] data, final AnimSequence seq) {
		AnimSequence anim = seq;
		if (seq.looping) {
			// With frameCount 4, frame 4 wraps to 0. Non-looping sequences are not wrapped, so
			// callers stop them before frame passes the last packet.
			anim.frame %= anim.frameCount;
		} else {
			anim.getClass();
			anim.getClass();
		}

		applyPosition(data, seq);
		// Incremented after reading, so frame always names the next frame to show.
		anim.frame++;
	}

	static void releaseImages(final byte[] data, final ImageFrame[] images) {
		RecordHeader header = RecordHeader.read(data, 0);
		for (int i = 0; i < header.imageCount; i++) {
			// Odd slots share their even neighbour's ImageFrame, so clearing the even slot
			// releases both. The first null even slot ends the loop.
			if ((i & 1) == 0) {
				if (images[i] == null) {
					break;
				}

				images[i].image = null;
			}
		}

	}
}
