/**
 * Reads animation and sprite data from a byte array whose header, parsed by RecordHeader at offset
 * 0, holds the table offsets each method follows. Tile arrays are filled in pairs: the even slot
 * is loaded and the odd slot aliases it, and the release and draw methods rely on that pairing.
 * initAnimation prepares an AnimState, and each advanceFrame call then applies one frame record to
 * it. The draw methods blit every part of a sprite through SkinRenderer's shared instance.
 */
public final class MapRenderer {
    static MapRenderer instance = new MapRenderer();

    static ImageEntry[] buildTileSet(byte[] data) {
        // order[0] stays 0 from array initialisation, so the first pass reads equipIds slot 0.
        byte[] order = new byte[6];
        // Loop index i reads equipIds slots 0, 1, 2, 3, 6 and 7 in turn.
        order[1] = 1;
        order[2] = 2;
        order[3] = 3;
        order[4] = 6;
        order[5] = 7;
        byte[] orderCopy = order;
// 从RecordHeader中获取
        ImageEntry[] frames = new ImageEntry[RecordHeader.parse(data, 0).id];

        for (int i = 0; i < 6; ++i) {
            byte animSlot;
            int tile;
            // A negative slot means none and falls back to costumeIds[i], or to costumeIds[8] when i is 2.
            // Otherwise the tile is shifted by the animation's tileOffset plus 1.
            if ((animSlot = GameEngine.instance.equipIds[orderCopy[i]]) >= 0) {
                // Example: costumeIds[i] of 100 and a frameWidth of 4 give tile 105.
                tile = GameEngine.instance.costumeIds[i] + GameEngine.instance.animDefs[animSlot].frameWidth + 1;
            } else if (i == 2) {
                tile = GameEngine.instance.costumeIds[8];
            } else {
                tile = GameEngine.instance.costumeIds[i];
            }

            // Each pass fills an even slot and its odd twin with the same ImageEntry; for example,
            // i of 3 fills slots 6 and 7.
            frames[i << 1] = ImageLoader.instance.getFrame(tile);
            frames[(i << 1) + 1] = frames[i << 1];
        }

        frames[12] = ImageLoader.instance.getFrame(GameEngine.instance.costumeIds[6]);
        frames[13] = frames[12];
        // extraA shifts the tile for slots 14 and 15 by the hitY of the animation equipped in slot
        // 0, divided by 5 with integer division, so a hitY of 12 gives 2; it stays 0 when nothing
        // is equipped there.
        int extraA = 0;
        if (GameEngine.instance.equipIds[0] >= 0) {
            extraA = GameEngine.instance.animDefs[GameEngine.instance.equipIds[0]].hitY / 5;
        }

        // Palette 5 is selected after slots 0 to 13 are loaded and before both frames that are
        // taken from costumeIds[7].
        SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[5]);
        frames[14] = ImageLoader.instance.getFrame(GameEngine.instance.costumeIds[7] + extraA);
        frames[15] = frames[14];
        int extraB = 0;
        if (GameEngine.instance.equipIds[1] >= 0) {
            extraB = GameEngine.instance.animDefs[GameEngine.instance.equipIds[1]].hitY / 5;
        }

        frames[16] = ImageLoader.instance.getFrame(GameEngine.instance.costumeIds[7] + extraB);
        frames[17] = frames[16];
        return frames;
    }

    static byte[] loadBytes(int resId) {
        return ImageLoader.loadResourceBytes(resId);
    }

    /**
     * Finds the frame record in two steps: the header's right offset plus animIndex times 8 gives
     * an 8-byte FileEntry, and that entry's size field is the base of 8-byte Packet records
     * indexed by frame. Example: a right of 40 and an animIndex of 2 read the entry at 56; with a
     * size of 200 and a frame of 3, the Packet sits at 224.
     */
    static void applyRecord(byte[] data, AnimState anim) {
        AnimState anim1 = anim;
        Packet record = Packet.parse(data, FileEntry.parse(data, RecordHeader.parse(data, 0).right + (anim1.animIndex << 3)).size + (anim1.frame << 3));
        anim1.itemId = record.id;
        anim1.kind = record.type;
        anim1.count = record.subtype;
        anim1.level = record.major;
        anim1.column = record.minor;
        anim1.row = record.extraA;
        anim1.flags = record.extraB;
    }

    static ImageEntry[] loadTileArray(byte[] data) {
        RecordHeader recordHeader;
        ImageEntry[] frames = new ImageEntry[(recordHeader = RecordHeader.parse(data, 0)).id];

        for (int i = 0; i < recordHeader.id; ++i) {
            if ((i & 1) == 0) {
                // Even slot i reads the unsigned short at flags plus 2i, so slot 4 reads at flags
                // plus 8; odd slots reuse the previous entry, so the shorts at odd positions are
                // never read.
                frames[i] = ImageLoader.instance.getFrame(SkinRenderer.readUnsignedShort(data, recordHeader.flags + (i << 1)));
            } else {
                frames[i] = frames[i - 1];
            }
        }

        return frames;
    }

    /**
     * Resets an AnimState to frame 0 of animation animIndex and takes frameCount from that
     * animation's FileEntry type field; applyRecord and advanceFrame both depend on the animIndex
     * set here.
     */
    static void initAnimation(byte[] data, AnimState anim, int animIndex, boolean looping) {
        AnimState anim1 = anim;
        RecordHeader recordHeader = RecordHeader.parse(data, 0);

        anim1.looping = looping;
        anim1.animIndex = animIndex;
        FileEntry entry = FileEntry.parse(data, recordHeader.right + (anim1.animIndex << 3));
        anim1.frameCount = entry.type;
        anim1.frame = 0;
        if (entry.flag >= 0) {
            System.out.println("33333333333333333333333");
        }
    }

    static void releaseTiles(byte[] data, ImageEntry[] frames) {
        RecordHeader recordHeader = RecordHeader.parse(data, 0);

        for (int i = 0; i < recordHeader.id; ++i) {
            // Only even slots are cleared, because each odd slot shares the same ImageEntry; the
            // image reference is dropped before the collection request below.
            if ((i & 1) == 0 && frames[i] != null) {
                frames[i].image = null;
            }
        }

        System.gc();
    }

    static void clearFlags(AnimState anim) {
        // Keeps bits 0 to 5 and clears the rest, so 0xC5 becomes 0x05.
        anim.flags &= 0x3f;
    }

    static void loadPreviousFrame(byte[] data, AnimState anim) {
        // advanceFrame increments frame after it applies a record, so frame minus 1 reads back the
        // item id of the last applied record; the subtraction binds before the shift.
        anim.itemId = Packet.parse(data, FileEntry.parse(data, RecordHeader.parse(data, 0).right + (anim.animIndex << 3)).size + (anim.frame - 1 << 3)).id;
    }

    /**
     * The MapHeader at the header's top offset plus index times 20 supplies the part count in
     * startX and the start of the 8-byte DataRecords; each part's recordId then selects an 8-byte
     * RecordHeader3 that holds the frame slot and the source region.
     */
    static void drawSprite(byte[] data, ImageEntry[] frames, int index, int baseX, int baseY, int value) {
        int[] values = new int[2];
        int selector = 1;
        RecordHeader recordHeader = RecordHeader.parse(data, 0);
        MapHeader mapHeader = MapHeader.parseHeader(data, recordHeader.top + index * 20);
        values[0] = value;
        // A positive value replaces every part's own typeCode as the last draw argument; a zero or
        // negative value keeps selector 1, so each part passes its own typeCode.
        if (values[0] > 0) {
            selector = 0;
        }

        for (int j = 0; j < mapHeader.startX; ++j) {
            DataRecord rec;
            int recordId = (rec = DataRecord.readRecord(data, mapHeader.dataOffset + (j << 3))).recordId;
            values[1] = rec.typeCode;
            RecordHeader3 record3 = RecordHeader3.parseRecord(data, recordHeader.left + (recordId << 3));
            // Id 536 draws the whole image at its own width and height, id 535 is skipped, and any
            // other id draws the record's region.
            if (frames[record3.recordFlag].id == 536) {
                SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.drawTarget, record3.recordType, record3.recordSize, frames[record3.recordFlag].image.getWidth(), frames[record3.recordFlag].image.getHeight(), frames[record3.recordFlag].image, rec.sx + baseX, rec.sy + baseY, values[selector]);
            } else if (frames[record3.recordFlag].id != 535) {
                SkinRenderer.instance.drawImageMode(0, SkinRenderer.instance.drawTarget, record3.recordType, record3.recordSize, record3.recordOffset, record3.recordLength, frames[record3.recordFlag].image, rec.sx + baseX, rec.sy + baseY, values[selector]);
            }
        }

    }

    static void drawSpriteScaled(byte[] data, ImageEntry[] frames, int index, int baseX, int baseY, int value) {
        int selector = 1;
        int[] values = new int[2];
        RecordHeader recordHeader = RecordHeader.parse(data, 0);
        MapHeader mapHeader = MapHeader.parseHeader(data, recordHeader.top + index * 20);
        values[1] = value;
        // Unlike drawSprite, only a zero value falls back to each part's typeCode here; any
        // non-zero value, negative ones included, is passed instead.
        if (values[1] == 0) {
            selector = 0;
        }

        for (int j = 0; j < mapHeader.startX; ++j) {
            DataRecord rec;
            int recordId = (rec = DataRecord.readRecord(data, mapHeader.dataOffset + (j << 3))).recordId;
            RecordHeader3 record3 = RecordHeader3.parseRecord(data, recordHeader.left + (recordId << 3));
            values[0] = rec.typeCode;
            // Even slots draw in mode 2 and odd slots in mode 3, so the two slots of a pair use
            // different modes on one shared image; part offsets are scaled by dirtyFlag, so an sx
            // of 5, a dirtyFlag of 2 and a baseX of 100 give 110.
            SkinRenderer.instance.drawImageMode(2 + (record3.recordFlag & 1), SkinRenderer.instance.drawTarget, record3.recordType, record3.recordSize, record3.recordOffset, record3.recordLength, frames[record3.recordFlag].image, rec.sx * SkinRenderer.instance.dirtyFlag + baseX, rec.sy * SkinRenderer.instance.dirtyFlag + baseY, values[selector]);
        }

    }

    static void drawSpriteChecked(byte[] data, ImageEntry[] frames, int index, int baseX, int baseY, int value) {
        int selector = 1;
        int[] values = new int[2];
        RecordHeader recordHeader = RecordHeader.parse(data, 0);
        MapHeader mapHeader = MapHeader.parseHeader(data, recordHeader.top + index * 20);
        values[1] = value;
        if (values[1] == 0) {
            selector = 0;
        }

        for (int j = 0; j < mapHeader.startX; ++j) {
            DataRecord rec;
            int recordId = (rec = DataRecord.readRecord(data, mapHeader.dataOffset + (j << 3))).recordId;
            RecordHeader3 record3 = RecordHeader3.parseRecord(data, recordHeader.left + (recordId << 3));
            values[0] = rec.typeCode;
            if (frames[record3.recordFlag] != null) {
                SkinRenderer.instance.drawImageMode(2 + (record3.recordFlag & 1), SkinRenderer.instance.drawTarget, record3.recordType, record3.recordSize, record3.recordOffset, record3.recordLength, frames[record3.recordFlag].image, rec.sx * SkinRenderer.instance.dirtyFlag + baseX, rec.sy * SkinRenderer.instance.dirtyFlag + baseY, values[selector]);
            }
        }

    }

    final void advanceFrame(byte[] data, AnimState anim) {
        AnimState anim1 = anim;
        // When looping, frame is wrapped before the read, so a frameCount of 4 turns frame 4 back
        // into 0; this needs frameCount above zero. Without looping, frame keeps growing and the
        // caller decides when to stop.
        if (anim.looping) {
            anim1.frame %= anim1.frameCount;
        }

        applyRecord(data, anim);
        ++anim1.frame;
    }

    static boolean handleEvent(int type, int code, int param, int soundId) {
        switch(type) {
        case 0:
            // Only type 0 with code 0 plays a sound, with 2 as the second argument; soundId 31044
            // returns false without playing, and every other path falls through to return true.
            if (code == 0) {
                if (soundId == 31044) {
                    return false;
                }

                SoundPlayer.instance.play(soundId, 2);
            }
        default:
            return true;
        }
    }
}
