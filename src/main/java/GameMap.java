/*
 * Holds one loaded tile map and the things placed on it, and paints it through a wrap-around back
 * buffer. loadMap parses a map resource into tileset records and layers; the last layer holds
 * per-tile flag bytes that placement code reads, and the lower layers are painted by
 * drawTileRegion. The view is a ring: a map pixel at x lands at buffer column x % bufWidth, and
 * the same holds for y. centerOn therefore paints the whole buffer in four pieces, and
 * scrollHorizontal and scrollVertical repaint only the strip that has just come into view. Bodies,
 * objects and sprites are added per map, advanced each frame by updateBodies and updateObjects,
 * and drawn with GameEngine's offsetX and offsetY added; reset must run before any body is added,
 * because addBody writes objectSlots.
 */
import javax.microedition.lcdui.Image;

public final class GameMap {
    /**
     * Shared instance; drawBackLayer reads tile data through it rather than through this.
     */
    static GameMap instance = new GameMap();
    /**
     * Up to five tile layers, each columns*rows bytes in row-major order. loadMap fills
     * layerCount+1 of them: indexes below layerCount hold drawable tiles, and index layerCount
     * holds the flag layer read by loadMap and addObject, so layerCount must stay at most 4.
     */
    byte[][] tileLayers = new byte[5][];
    /**
     * Decoded from the map resource id in loadMap and used to build infoText and seen-flag bit
     * numbers.
     */
    int cellX, cellY, cellIndex;
    String infoText;
    /**
     * Number of drawable layers; the flag layer sits at this index, one past the last drawn layer.
     */
    int layerCount;
    private int tileCount;
    /**
     * Map size in pixels, columns and rows times 16, set in loadMap and used as the scroll and
     * placement limits.
     */
    int pixelWidth;
    int pixelHeight;
    /**
     * Number of tileset records read by loadMap, and the bound used when loading and releasing
     * tileset images.
     */
    private int tilesetCount;
    /**
     * Left and top of the view in map pixels, as last set by centerOn and clamped to the map.
     */
    private int scrollX;
    private int scrollY;
    /**
     * Map size in tiles, from header bytes 4 and 5; cell (col, row) is at index row*columns+col in
     * every layer.
     */
    int columns;
    int rows;
    /**
     * Right and bottom edge of the view in map pixels, so the view spans viewX-bufWidth..viewX;
     * scrolling keeps viewX within bufWidth..pixelWidth and viewY within bufHeight..pixelHeight.
     */
    int viewX, viewY;
    /**
     * Step limit for scrolling; scrollAmount is the step actually used, recomputed by each scroll
     * call and set back to scrollSpeed at its end.
     */
    int scrollSpeed;
    int scrollAmount;
    /**
     * Scratch values for a repaint: drawX/drawY are the map-side origin of the new strip,
     * tileStartX/Y the view's top-left, offsetX/Y the ring-buffer position of viewX/viewY, and
     * remainX/Y the distance from that position to the buffer's far edge.
     */
    private int drawX;
    private int drawY;
    private int tileStartX;
    private int tileStartY;
    private int offsetX;
    private int offsetY;
    private int remainX;
    private int remainY;
    /**
     * Target that the scroll methods move the view toward, set by setFocus.
     */
    int focusX, focusY;
    int unused;
    int hoverIndex;
    int selectedIndex;
    int[] slotCounts = new int[9];
    /**
     * Up to four sprites, all drawn from the shared data in imageData[32]; addSprite and
     * addSpriteAt write at spriteCount, so callers keep it below 4 before adding.
     */
    Monster[] sprites = new Monster[4];
    /**
     * Raw image data per object kind: indexes 0..31 are used by addObject and freed by
     * releaseObjects, and index 32 holds the data shared by all sprites.
     */
    byte[][] imageData = new byte[33][];
    /**
     * Tile arrays built from imageData by MapRenderer.loadTileArray, cached per slot so each kind
     * is converted once.
     */
    private ImageEntry[][] imageFrames = new ImageEntry[33][];
    int spriteCount;
    int bodyCount;
    /**
     * Index of the last body whose hit rectangle overlapped the engine bounds in the latest
     * updateBodies, or -1.
     */
    int hitIndex;
    /**
     * Definitions indexed by the n given to addBody; typeA and levelC are read from them.
     */
    ItemInfo[] objectDefs;
    /**
     * Bodies 0..bodyCount-1; addBody appends at bodyCount, so at most 15 fit.
     */
    Npc[] activeBodies = new Npc[15];
    /**
     * Maps an objectDefs index to the body slot addBody gave it, -1 when none; sized 87 by reset
     * and set to null by clearTiles.
     */
    byte[] objectSlots;
    /**
     * Split of drawOrder rebuilt by updateObjects: entries 0..backCount-1 are health-0 objects
     * filled from the front, and entries frontCount..49 are the rest filled from the back.
     */
    private int backCount;
    private int frontCount;
    private int[] drawOrder = new int[50];
    int cursor;
    int objectCount;
    /**
     * Permutation of object slots; its first objectCount entries are the live objects. reset makes
     * it the identity, and addObject puts each new object in the slot that
     * objectOrder[objectCount] names.
     */
    int[] objectOrder = new int[50];
    ActorState[] objects = new ActorState[50];
    ShortRect[] gridRects;
    /**
     * 0 or 8, chosen in loadMap from the flag layer and added to y when things are placed against
     * a tile row.
     */
    int groundOffset;
    private Placeholder[] effects = new Placeholder[10];
    /**
     * Tileset records: count is the image resource id passed to ImageLoader.loadImage, and delay
     * is used as the number of 16-pixel tiles per row in that image.
     */
    private Counter[] tilesets = new Counter[7];
    private Image[] tilesetImages = new Image[7];

    /**
     * Horizontal sign per attackPhase 0..3 for velX-2 objects: phases 0 and 2 give -1, and phases
     * 1 and 3 give +1.
     */
    private int[] dirDeltas = {-1, 1, -1, 1};
    /**
     * Rows of {x, y, value} written by setMarker at MonsterManager's monCount.
     */
    private int[][] markers = new int[50][3];

    /**
     * Pre-allocates sprites, objects, effects and tileset records; activeBodies starts empty, and
     * objectSlots stays null until reset runs.
     */
    public GameMap() {
        int n;
        for (n = 0; n < sprites.length; ++n) {
            this.sprites[n] = new Monster();
        }
        for (n = 0; n < activeBodies.length; ++n) {
            this.activeBodies[n] = null;
        }
        for (n = 0; n < objects.length; ++n) {
            this.objects[n] = new ActorState();
        }
        for (n = 0; n < effects.length; ++n) {
            this.effects[n] = new Placeholder();
        }
        for (n = 0; n < this.tilesets.length; ++n) {
            this.tilesets[n] = new Counter();
        }
    }

    /**
     * Sets both the limit and the current step, so scrollAmount holds a value before the first
     * scroll call.
     */
    final void setSpeed(int n) {
        this.scrollSpeed = n;
        this.scrollAmount = this.scrollSpeed;
    }

    /**
     * Prepares per-map object bookkeeping; it must run before addBody or releaseBodies, which both
     * write objectSlots.
     */
    final void reset() {
        this.hoverIndex = -1;
        this.selectedIndex = -1;
        this.objectSlots = new byte[87];
        int n = 0;
        while (n < 87) {
            this.objectSlots[n] = -1;
            ++n;
        }
        this.objectCount = 0;
        this.backCount = 0;
        // frontCount starts at 50 because the part of drawOrder for non-zero health grows downward
        // from the end.
        this.frontCount = 50;
        this.cursor = 0;
        n = 0;
        // Identity order: slot i is the i-th object until removals reorder the array.
        while (n < 50) {
            this.objectOrder[n] = n;
            ++n;
        }
        this.hitIndex = -1;
    }

    final void clearTiles() {
        // Until reset runs again, addBody and releaseBodies find objectSlots null.
        this.objectSlots = null;
    }

    /**
     * Drops the body references without freeing their tile data, unlike releaseBodies, and leaves
     * objectSlots as it is.
     */
    final void clearActiveBodies() {
        this.bodyCount = 0;
        int n = 0;
        while (n < this.activeBodies.length) {
            this.activeBodies[n] = null;
            ++n;
        }
    }

    /**
     * Stores n as GameMode.stageCounter and asks StateScript for mode 4; no map state changes.
     */
    static void setPhase(int n) {
        GameMode.stageCounter = n;
        StateScript.nextMode = 4;
    }

    /**
     * Builds infoText as localized string n of group 1 followed by "(n3/n4)", so n3=2 and n4=5 end
     * in "(2/5)"; a non-zero n2 picks the same format with "$*" in front. It also ORs 2 into the
     * engine mask and sets retryTimer to three times GameMode.nextPhase, as updateInfoText does.
     */
    final void setProgressText(int n, int n2, int n3, int n4) {
        GameEngine.instance.mask |= 2;
        GameEngine.instance.retryTimer = GameMode.nextPhase * 3;
        this.infoText = "";
        if (n2 == 0) {
            this.infoText = DrawUtil.format("%s(%d/%d)", GameEngine.getLocalizedString(n, 1),
                    new Integer(n3), new Integer(n4), null, null);
        } else {
            this.infoText = DrawUtil.format("$*%s(%d/%d)", GameEngine.getLocalizedString(n, 1),
                    new Integer(n3), new Integer(n4), null, null);
        }
    }

    static boolean updateSeenFlag(int n, int n2, int n3, int n4, int n5) {
        // Bit number for a flag; e.g. n=2, n2=3, n3=1, n4=0 gives 180+20+3 = 203, so byte 25 under
        // mask 1<<3 = 8. addObject passes cellX, cellIndex, cellY and kind-17 in that order.
        int n6 = n4 * 360 + (((n3 * 180) + (n * 10)) + n2);
        int n7 = n6 >> 3;
        byte bit = (byte) (1 << (n6 & 7));
        if (n5 == 3) { // query: true while the bit is still clear
            if ((GameEngine.instance.seenFlags[n7] & bit) == 0) {
                return true;
            }
        } else if (n5 == 4) { // set the bit
            GameEngine.instance.seenFlags[n7] = (byte)(GameEngine.instance.seenFlags[n7] | bit);
            return true;
        } else if (n5 < 3) { // clear the 45-byte block of this type
            int n8 = 0;
            while (n8 < 45) {
                GameEngine.instance.seenFlags[(n5 * 45) + n8] = 0;
                ++n8;
            }
            return true;
        }
        // Modes of 5 and above, and a query on a bit already set, end here with false.
        return false;
    }

    /**
     * Drops the tileset images, the tileset records and all layerCount+1 layers; it uses the
     * counts from the last loadMap, which the next loadMap overwrites.
     */
    final void releaseTilesets() {
        int n = 0;
        while (n < this.tilesetCount) {
            this.tilesetImages[n] = null;
            ++n;
        }
        int n2 = 0;
        while (n2 < this.tilesetCount) {
            if (this.tilesets[n2] != null) {
                this.tilesets[n2] = null;
            }
            ++n2;
        }
        n = 0;
        while (n < this.layerCount + 1) {
            if (this.tileLayers[n] != null) {
                this.tileLayers[n] = null;
            }
            ++n;
        }
    }

    /**
     * Loads one image per tileset, using each record's count as the resource id; it runs at the
     * end of loadMap, after the records are read.
     */
    private void loadTilesetImages() {
        int n = 0;
        while (n < this.tilesetCount) {
            this.tilesetImages[n] = ImageLoader.loadImage(this.tilesets[n].count);
            ++n;
        }
    }

    /**
     * Frees each body's tile data through MapRenderer, then marks every objectSlots entry free and
     * empties the list.
     */
    final void releaseBodies() {
        int n = 0;
        while (n < this.bodyCount) {
            if (this.activeBodies[n] != null) {
                MapRenderer.releaseTiles(this.activeBodies[n].dataBytes, this.activeBodies[n].frames);
                this.activeBodies[n] = null;
            }
            ++n;
        }
        n = 0;
        while (n < 87) {
            this.objectSlots[n] = -1;
            ++n;
        }
        this.bodyCount = 0;
    }

    /**
     * Frees cached data only for slots 0..31; slot 32 belongs to sprites and is freed by
     * releaseSprites. Every object slot becomes null, and addObject creates a fresh ActorState
     * before it uses one; objectOrder keeps its current order.
     */
    final void releaseObjects() {
        int n = 0;
        while (n < 32) {
            if (this.imageFrames[n] != null) {
                MapRenderer.releaseTiles(this.imageData[n], this.imageFrames[n]);
                this.imageFrames[n] = null;
                this.imageData[n] = null;
            }
            ++n;
        }
        int n2 = 0;
        while (n2 < 50) {
            if (this.objects[n2] != null) {
                this.objects[n2] = null;
            }
            ++n2;
        }
        this.objectCount = 0;
        this.backCount = 0;
        this.frontCount = 50;
    }

    /**
     * Frees the shared sprite data when any sprite exists; imageData[32] keeps its reference, and
     * addSprite reloads it once spriteCount is 0 again.
     */
    final void releaseSprites() {
        if (this.spriteCount > 0) {
            MapRenderer.releaseTiles(this.imageData[32], this.imageFrames[32]);
        }
        int n = 0;
        while (n < this.spriteCount) {
            this.sprites[n] = null;
            ++n;
        }
        this.spriteCount = 0;
    }

    /**
     * Parses a map resource: an 8-byte header (columns at byte 4, rows at 5, tileset count at 6,
     * layer count at 7), then 8 bytes per tileset, then layerCount+1 layers of columns*rows bytes.
     * The id also sets the cell fields: for n=4523, (523/10)%50 gives cellX 2, 523/500 gives cellY
     * 1, and 4523%10 gives cellIndex 3.
     */
    final void loadMap(int n) {
        this.cellX = (n - 4000) / 10 % 50;
        this.cellY = (n - 4000) / 500;
        this.cellIndex = n % 10;
        byte[] mapData = ImageLoader.loadResourceBytes(n);
        int n2 = 0;
        byte[] mapBytes = mapData;
        RecordHeader2 retSMapHeader = new RecordHeader2();
        retSMapHeader.buffer[0] = mapBytes[0];
        retSMapHeader.buffer[1] = mapBytes[1];
        retSMapHeader.offset = NumUtil.readShortLE(mapBytes, 2);
        retSMapHeader.kind = mapBytes[4];
        retSMapHeader.state = mapBytes[5];
        retSMapHeader.mode = mapBytes[6];
        retSMapHeader.flagBits = mapBytes[7];
        // These lines only print the header fields to standard output; no state depends on them.
        System.out.println(new StringBuffer("retSMapHeader.m_sHeader[0]==========================================").append(retSMapHeader.buffer[0]).toString());
        System.out.println(new StringBuffer("retSMapHeader.m_sHeader[1]============================================").append(retSMapHeader.buffer[1]).toString());
        System.out.println(new StringBuffer("retSMapHeader.m_wVersion==========================================").append(retSMapHeader.offset).toString());
        System.out.println(new StringBuffer("retSMapHeader.m_nColumn============================================").append(retSMapHeader.kind).toString());
        System.out.println(new StringBuffer("retSMapHeader.m_nRow=========================================").append(retSMapHeader.state).toString());
        System.out.println(new StringBuffer("retSMapHeader.m_nTileset========================================").append(retSMapHeader.mode).toString());
        System.out.println(new StringBuffer("retSMapHeader.m_nLayerCount==================================").append(retSMapHeader.flagBits).toString());
        RecordHeader2 retSMapHeader1 = retSMapHeader;
        this.columns = retSMapHeader1.kind;
        this.rows = retSMapHeader1.state;
        this.tileCount = this.columns * this.rows;
        this.pixelWidth = this.columns << 4;
        this.pixelHeight = this.rows << 4;
        this.tilesetCount = retSMapHeader1.mode;
        this.layerCount = retSMapHeader1.flagBits;
        int n3 = this.layerCount + 1;
        int n4 = 8;
        int n5 = 0;
        // Each tileset record holds the image id as a little-endian int at +0 and the
        // tiles-per-row as a little-endian short at +4; n4 advances 8 per record and ends at the
        // first layer.
        while (n5 < this.tilesetCount) {
            Counter counter = new Counter();
            byte[] src = mapBytes;
            int n6 = n4;
            Counter tileInfo = counter;
            tileInfo.count = NumUtil.readIntLE(src, n6);
            n6 += 4;
            tileInfo.delay = (short) NumUtil.readShortLE(src, n6);
            this.tilesets[n5] = counter;
            n5 = n5 + 1;
            n4 += 8;
        }
        n5 = 0;
        // Layer k starts at n4 + k*tileCount; n2 stays 0 and is the destination offset.
        while (n5 < n3) {
            this.tileLayers[n5] = new byte[this.tileCount];
            System.arraycopy(mapBytes, n4 + this.tileCount * n5, this.tileLayers[n5], n2, this.tileCount);
            ++n5;
        }
        // Scans column 0 of the flag layer from top to bottom for the first value above 192: bit 8
        // or bit 4 set gives 0, otherwise 8. E.g. 200 (0xC8) has bit 8 and gives 0, while 193
        // (0xC1) gives 8; with no such row the offset stays 0.
        this.groundOffset = 0;
        n5 = 0;
        while (n5 < this.rows) {
            byte[] flags = new byte[4];
            int n7 = NumUtil.unsignedByte(this.tileLayers[this.layerCount][n5 * this.columns]);
            if (n7 > 192) {
                flags[0] = (byte) (n7 & 8);
                flags[1] = (byte) (n7 & 4);
                if ((flags[0] | flags[1]) > 0) {
                    this.groundOffset = 0;
                } else {
                    this.groundOffset = 8;
                }
                break;
            }
            ++n5;
        }
        // Tileset records must be read before this, since their count fields are the image ids.
        this.loadTilesetImages();
        // Horizontal bounds for MonsterManager, 9 pixels in from each map edge.
        MonsterManager.minX = 9;
        MonsterManager.maxX = this.pixelWidth - 9;
    }

    /**
     * Adds a body for objectDefs[n] at tile (n2, n3), loading its data from resource 27000 +
     * levelC and starting animation n4 after palette 3 has been selected.
     */
    final void addBody(int n, int n2, int n3, int n4) {
        SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[3]);
        this.activeBodies[this.bodyCount] = new Npc();
        AnimState anim = new AnimState();
        this.activeBodies[this.bodyCount].kindA = (byte) n;
        this.activeBodies[this.bodyCount].kindB = this.objectDefs[n].typeA;
        // x is the tile's centre and y the tile's bottom plus groundOffset; e.g. n2=3, n3=5 gives
        // x=56 and y=96+groundOffset.
        this.activeBodies[this.bodyCount].tileX = (short) (n2 * 16 + 8);
        this.activeBodies[this.bodyCount].tileY = (short) ((n3 + 1) * 16 + this.groundOffset);
        this.activeBodies[this.bodyCount].scene = anim;
        this.activeBodies[this.bodyCount].dataBytes = ImageLoader.loadResourceBytes(27000 + this.objectDefs[n].levelC);
        this.activeBodies[this.bodyCount].frames = MapRenderer.loadTileArray(this.activeBodies[this.bodyCount].dataBytes);
        this.activeBodies[this.bodyCount].stepX = 0;
        this.activeBodies[this.bodyCount].stepY = -1;
        this.activeBodies[this.bodyCount].w = -1;
        // Records which body slot belongs to definition n; objectSlots must come from reset.
        this.objectSlots[n] = (byte) this.bodyCount;
        MapRenderer.initAnimation(this.activeBodies[this.bodyCount].dataBytes, this.activeBodies[this.bodyCount].scene, n4, true);
        RecordHeader retSPatternHeader = RecordHeader.parse(this.activeBodies[this.bodyCount].dataBytes, 0);
        MapHeader retSPatternArray = MapHeader.parseHeader(this.activeBodies[this.bodyCount].dataBytes, retSPatternHeader.top);
        // h is tileY minus the first pattern record's tileHeight minus 12.
        this.activeBodies[this.bodyCount].h = (short) (this.activeBodies[this.bodyCount].tileY - retSPatternArray.tileHeight - 12);
        ++this.bodyCount;
    }

    /**
     * Writes the marker for tile (n, n2) at row monCount: x = n*16+1, y = (n2+1)*16+1, plus n3.
     * monCount is not advanced here, so calls made while it is unchanged overwrite the same row.
     */
    final void setMarker(int n, int n2, int n3) {
        this.markers[MonsterManager.instance.monCount][0] = n * 16 + 1;
        this.markers[MonsterManager.instance.monCount][1] = (n2 + 1) * 16 + 1;
        this.markers[MonsterManager.instance.monCount][2] = n3;
    }

    /**
     * Advances every body by one frame. A finished animation restarts at frame 0 when looping and
     * otherwise switches to animation 2. The body moves by the frame's kind in x, and while the
     * pattern has startY > 0 and the engine is dirty, its hit rectangle is tested against the
     * engine bounds. Each overlap overwrites hitIndex, so the last overlapping body wins, and ORs
     * 8 into the mask.
     */
    final void updateBodies() {
        this.hitIndex = -1;
        int n = 0;
        while (n < this.bodyCount) {
            Npc obj_MapBody;
            AnimState anim;
            obj_MapBody = this.activeBodies[n];
            if ((anim = obj_MapBody.scene).frame == anim.frameCount) {
                if (anim.looping) {
                    anim.frame = 0;
                } else {
                    MapRenderer.initAnimation(obj_MapBody.dataBytes, obj_MapBody.scene, 2, true);
                }
            }
            MapRenderer.applyRecord(obj_MapBody.dataBytes, obj_MapBody.scene);
            obj_MapBody.tileX += anim.kind;
            RecordHeader retSPatternHeader = RecordHeader.parse(obj_MapBody.dataBytes, 0);
            // Pattern records are 20 bytes each, starting at the header's top offset and indexed
            // by the frame's itemId.
            MapHeader retSPatternArray = MapHeader.parseHeader(obj_MapBody.dataBytes, retSPatternHeader.top + anim.itemId * 20);
            if (retSPatternArray.startY > 0 && GameEngine.instance.dirty) {
                Rect retSInfo = SkinRenderer.readRect(obj_MapBody.dataBytes, retSPatternArray.dataLength);
                if (MonsterManager.rectOverlaps(obj_MapBody.tileX + retSInfo.left, obj_MapBody.tileY + retSInfo.top,
                        obj_MapBody.tileX + retSInfo.left + retSInfo.width, obj_MapBody.tileY + retSInfo.top + retSInfo.height,
                        GameEngine.instance.bounds.left, GameEngine.instance.bounds.top, GameEngine.instance.bounds.left + GameEngine.instance.bounds.width,
                        GameEngine.instance.bounds.top + GameEngine.instance.bounds.height)) {
                    this.hitIndex = n;
                    GameEngine.instance.mask = (byte) (GameEngine.instance.mask | 0x8);
                }
            }
            // The frame is advanced after use, so the end check above sees frame == frameCount on
            // the next call.
            ++anim.frame;
            ++n;
        }
    }

    /**
     * Per-frame pass over the live objects in objectOrder: it restarts, chains or removes finished
     * animations, moves each object by its velX mode, rebuilds drawOrder, and hit-tests until the
     * first overlap with the engine bounds. n, n2 and n3 hold the first hit's slot, animation
     * column and animation row; n4 and n5 only record the current stage and value for the printout
     * in the catch block.
     */
    final void updateObjects() {
        int n = -1;
        int n2 = -1;
        int n3 = 0;
        int n4 = -1;
        int n5 = -1;
        this.backCount = 0;
        this.frontCount = 50;
        // Any exception ends the pass after printing; drawOrder and the counts then hold whatever
        // was built up to that point.
        try {
            n4 = 0;
            int n6 = 0;
            while (n6 < this.objectCount) {
                n4 = 1;
                n5 = this.objectOrder[n6];
                ActorState objectState;
                AnimState anim;
                objectState = this.objects[this.objectOrder[n6]];
                if ((anim = objectState.sprite).frame == anim.frameCount) {
                    if (anim.looping) {
                        anim.frame = 0;
                    } else {
                        // A level above 0 chains into that animation; level 0 removes the object.
                        if (anim.level > 0) {
                            MapRenderer.initAnimation(this.imageData[objectState.id], objectState.sprite, anim.level, false);
                        } else {
                            // removeAndSwap returns the new count; the decrement and increment
                            // cancel, so whatever entry now sits at n6 is processed next instead
                            // of being skipped.
                            this.objectCount = GameEngine.removeAndSwap(n6, this.objectCount, this.objectOrder);
                            --n6;
                            ++n6;
                            continue;
                        }
                    }
                }
                MapRenderer.applyRecord(this.imageData[objectState.id], objectState.sprite);
                // timer takes the frame's flags and is passed as the last argument when
                // drawObjects draws this object.
                objectState.timer = anim.flags;
                RecordHeader retSPatternHeader = RecordHeader.parse(this.imageData[objectState.id], 0);
                MapHeader retSPatternArray = MapHeader.parseHeader(this.imageData[objectState.id], retSPatternHeader.top + anim.itemId * 20);
                n4 = 2;
                n5 = objectState.velX;
                // velX chooses the motion; width and height serve as the object's x and y here and
                // in drawObjects.
                switch (objectState.velX) {
                    case 1:
                        // Patrol between the x bounds frame and flags set by addObject. When the
                        // next step would leave them, a looping object flips posX between 0 and 1
                        // and restarts that animation, and a non-looping one stops moving in x.
                        if (objectState.width + anim.kind < objectState.frame || objectState.width + anim.kind > objectState.flags) {
                            if (anim.looping) {
                                objectState.posX = (byte) (objectState.posX + 1 & 1);
                                objectState.posY = objectState.posX;
                                this.redrawObject(n6, objectState.posY, true);
                                break;
                            }
                            anim.kind = 0;
                            break;
                        }
                        objectState.width += anim.kind;
                        objectState.height += anim.count;
                        break;
                    case 2:
                        // Shifts by half the scroll step while the view is strictly between its
                        // limits, signed by dirDeltas; e.g. scrollAmount 8 in phase 1 moves +4,
                        // and attackPhase 4 or more leaves the object in place.
                        if (GameEngine.instance.attackPhase < 4 && this.viewX > SkinRenderer.instance.bufWidth && this.viewX < this.pixelWidth) {
                            objectState.width += (this.scrollAmount >> 1) * this.dirDeltas[GameEngine.instance.attackPhase];
                        }
                        break;
                    case 3:
                        // Cycles x through 0..96, then back to 0.
                        objectState.width++;
                        if (objectState.width > 96) {
                            objectState.width = 0;
                        }
                        break;
                    case 4:
                        objectState.width += anim.kind;
                        objectState.height += anim.count;
                        // Drifts until x passes flags, then restarts at frame with a new y from
                        // nextRandom(30, 40) and the next of four animations, posY 0..3.
                        if (objectState.width > objectState.flags) {
                            objectState.width = objectState.frame;
                            objectState.height = (short) SkinRenderer.instance.nextRandom(30, 40);
                            objectState.posY = (byte) (objectState.posY + 1 & 3);
                            this.redrawObject(n6, objectState.posY, true);
                        }
                        break;
                }
                n4 = 3;
                n5 = objectState.health;
                // Health-0 objects fill the back list from index 0 upward and the rest fill from
                // 49 downward; drawObjects draws only the back list.
                if (objectState.health == 0) {
                    this.drawOrder[this.backCount] = this.objectOrder[n6];
                    ++this.backCount;
                } else {
                    --this.frontCount;
                    this.drawOrder[this.frontCount] = this.objectOrder[n6];
                }
                n4 = 4;
                n5 = n;
                // Only the first overlapping object is recorded, because after that n is no longer
                // -1.
                if (n == -1 && retSPatternArray.startY > 0 && GameEngine.instance.dirty) {
                    Rect retSInfo = SkinRenderer.readRect(this.imageData[objectState.id], retSPatternArray.dataLength);
                    boolean overlaps;
                    if (overlaps = MonsterManager.rectOverlaps(objectState.width + retSInfo.left, objectState.height + retSInfo.top,
                            objectState.width + retSInfo.left + retSInfo.width, objectState.height + retSInfo.top + retSInfo.height,
                            GameEngine.instance.bounds.left, GameEngine.instance.bounds.top, GameEngine.instance.bounds.left + GameEngine.instance.bounds.width,
                            GameEngine.instance.bounds.top + GameEngine.instance.bounds.height)) {
                        n = this.objectOrder[n6];
                        n2 = anim.column;
                        n3 = anim.row;
                    }
                }
                ++anim.frame;
                ++n6;
            }
            n4 = 5;
            n5 = n;
            // On a hit, pendingCount remembers the object, effectIndex2 becomes its column plus
            // tickCount & 7, and the object switches to animation row n3 unless it already shows
            // it.
            if (n >= 0) {
                GameEngine.instance.pendingCount = n;
                n4 = 6;
                n5 = GameEngine.instance.pendingCount;
                ActorState objectState = this.objects[GameEngine.instance.pendingCount];
                AnimState anim = objectState.sprite;
                GameEngine.instance.effectIndex2 = n2 + (GameMode.tickCount & 7);
                if (anim.animIndex != n3) {
                    MapRenderer.initAnimation(this.imageData[objectState.id], objectState.sprite, n3, true);
                }
            } else {
                // Without a hit, the object remembered from an earlier frame goes back to
                // animation posX, and pendingCount is then cleared.
                n4 = 7;
                n5 = GameEngine.instance.pendingCount;
                GameEngine.instance.effectIndex2 = -1;
                if (GameEngine.instance.pendingCount >= 0) {
                    ActorState objectState = this.objects[GameEngine.instance.pendingCount];
                    AnimState anim;
                    if ((anim = objectState.sprite).animIndex != objectState.posX) {
                        MapRenderer.initAnimation(this.imageData[objectState.id], objectState.sprite, objectState.posX, true);
                    }
                }
                GameEngine.instance.pendingCount = -1;
            }
        }
        catch (Exception exception) {
            System.out.println(new StringBuffer("Map.processObject() ERROR nCountObject : ").append(this.objectCount).toString());
            System.out.println(new StringBuffer("Map.processObject() ERROR m_MapObject.length : ").append(this.objects.length).toString());
            System.out.println(new StringBuffer("Map.processObject() ERROR Assassin.r.m_dir : ").append(GameEngine.instance.attackPhase).toString());
            System.out.println(new StringBuffer("Map.processObject() ERROR mapDirChange.length : ").append(this.dirDeltas.length).toString());
            System.out.println(new StringBuffer("Map.processObject() ERROR => err_no : ").append(n4).toString());
            System.out.println(new StringBuffer("Map.processObject() ERROR => err_sub_no : ").append(n5).toString());
            return;
        }
        n4 = 8;
    }

    /**
     * Moves viewX toward focusX, comparing focusX with viewX minus GameEngine.frameIndex, and
     * paints only the newly exposed columns into the ring buffer. Moving right is capped so viewX
     * stays at most pixelWidth, and moving left so it stays at least bufWidth. When the two values
     * are equal, n stays 4 and nothing is painted.
     */
    final void scrollHorizontal() {

        int n = 4;
        int iPlayerX = this.viewX - GameEngine.instance.frameIndex;
        this.scrollAmount = this.scrollSpeed;
        if (iPlayerX < this.focusX) {
            // A gap smaller than the speed is closed exactly; e.g. speed 8 and gap 3 step 3.
            if (this.focusX - iPlayerX < this.scrollSpeed) {
                this.scrollAmount = this.focusX - iPlayerX;
            }
            if (this.scrollAmount + this.viewX > this.pixelWidth) {
                this.scrollAmount = this.pixelWidth - this.viewX;
            }
            n = 0;
        } else if (iPlayerX > this.focusX) {
            if (iPlayerX - this.focusX < this.scrollSpeed) {
                this.scrollAmount = iPlayerX - this.focusX;
            }
            if (this.viewX - this.scrollAmount < SkinRenderer.instance.bufWidth) {
                this.scrollAmount = this.viewX - SkinRenderer.instance.bufWidth;
            }
            n = 1;
        }
        switch (n) {
            case 0: {
                // Moving right: the strip viewX..viewX+step is painted at buffer column viewX %
                // bufWidth, and only then does viewX advance.
                this.drawX = this.viewX;
                this.drawY = this.viewY;
                this.tileStartX = this.viewX - SkinRenderer.instance.bufWidth;
                this.tileStartY = this.viewY - SkinRenderer.instance.bufHeight;
                this.offsetX = this.viewX % SkinRenderer.instance.bufWidth;
                this.offsetY = this.viewY % SkinRenderer.instance.bufHeight;
                this.remainX = SkinRenderer.instance.bufWidth - this.offsetX;
                this.remainY = SkinRenderer.instance.bufHeight - this.offsetY;
                // Each strip is painted in two vertical parts because the buffer also wraps at
                // offsetY: remainY rows at offsetY, then offsetY rows at row 0.
                if (this.offsetX + this.scrollAmount <= SkinRenderer.instance.bufWidth) {
                    this.drawTileRegion(this.drawX, this.tileStartY, this.scrollAmount, this.remainY, this.offsetX, this.offsetY);
                    this.drawTileRegion(this.drawX, this.tileStartY + this.remainY, this.scrollAmount, this.offsetY, this.offsetX, 0);
                } else {
                    // A strip that runs past the buffer's right edge is split into n3 columns up
                    // to the edge and n2 columns from column 0; e.g. bufWidth 176, offsetX 170 and
                    // step 10 give n3 = 6 and n2 = 4.
                    int n2 = this.offsetX + this.scrollAmount - SkinRenderer.instance.bufWidth;
                    int n3 = this.scrollAmount - n2;
                    this.drawTileRegion(this.drawX, this.tileStartY, n3, this.remainY, this.offsetX, this.offsetY);
                    this.drawTileRegion(this.drawX + n3, this.tileStartY, n2, this.remainY, 0, this.offsetY);
                    this.drawTileRegion(this.drawX, this.tileStartY + this.remainY, n3, this.offsetY, this.offsetX, 0);
                    this.drawTileRegion(this.drawX + n3, this.tileStartY + this.remainY, n2, this.offsetY, 0, 0);
                }
                this.viewX = this.viewX + this.scrollAmount;
                break;
            }
            case 1: {
                // Moving left updates viewX first, so the new left edge viewX-bufWidth is the
                // strip's origin, and its buffer column is viewX % bufWidth.
                this.viewX = this.viewX - this.scrollAmount;
                this.drawX = this.viewX - SkinRenderer.instance.bufWidth;
                this.drawY = this.viewY;
                this.tileStartX = this.viewX - SkinRenderer.instance.bufWidth;
                this.tileStartY = this.viewY - SkinRenderer.instance.bufHeight;
                this.offsetX = this.viewX % SkinRenderer.instance.bufWidth;
                this.offsetY = this.viewY % SkinRenderer.instance.bufHeight;
                this.remainX = SkinRenderer.instance.bufWidth - this.offsetX;
                this.remainY = SkinRenderer.instance.bufHeight - this.offsetY;
                if (this.offsetX + this.scrollAmount <= SkinRenderer.instance.bufWidth) {
                    this.drawTileRegion(this.drawX, this.tileStartY, this.scrollAmount, this.remainY, this.offsetX, this.offsetY);
                    this.drawTileRegion(this.drawX, this.tileStartY + this.remainY, this.scrollAmount, this.offsetY, this.offsetX, 0);
                    break;
                }
                int n2 = this.offsetX + this.scrollAmount - SkinRenderer.instance.bufWidth;
                int n3 = this.scrollAmount - n2;
                this.drawTileRegion(this.drawX, this.tileStartY, n3, this.remainY, this.offsetX, this.offsetY);
                this.drawTileRegion(this.drawX + n3, this.tileStartY, n2, this.remainY, 0, this.offsetY);
                this.drawTileRegion(this.drawX, this.tileStartY + this.remainY, n3, this.offsetY, this.offsetX, 0);
                this.drawTileRegion(this.drawX + n3, this.tileStartY + this.remainY, n2, this.offsetY, 0, 0);
                break;
            }
        }
        // Outside a scroll call scrollAmount therefore equals scrollSpeed, which is what
        // updateObjects reads.
        this.scrollAmount = this.scrollSpeed;
    }

    /**
     * Same scheme as scrollHorizontal for rows: viewY minus GameEngine.rowHeight is compared with
     * focusY, and viewY is kept within bufHeight..pixelHeight.
     */
    final void scrollVertical() {
        int n = 4;
        int iPlayerY = this.viewY - GameEngine.instance.rowHeight;
        int n2 = MathUtil.abs(iPlayerY - this.focusY);
        this.scrollAmount = this.scrollSpeed;
        // The step starts as the gap capped at 6, and the branches below replace it with the gap
        // whenever the gap is under scrollSpeed; e.g. speed 4 and gap 10 step 6, while speed 8 and
        // gap 7 step 7.
        if (n2 > 6) {
            this.scrollAmount = 6;
        } else {
            this.scrollAmount = n2;
        }
        if (iPlayerY < this.focusY) {
            if (this.focusY - iPlayerY < this.scrollSpeed) {
                this.scrollAmount = this.focusY - iPlayerY;
            }
            if (this.scrollAmount + this.viewY > this.pixelHeight) {
                this.scrollAmount = this.pixelHeight - this.viewY;
            }
            n = 2;
        } else if (iPlayerY > this.focusY) {
            if (iPlayerY - this.focusY < this.scrollSpeed) {
                this.scrollAmount = iPlayerY - this.focusY;
            }
            if (this.viewY - this.scrollAmount < SkinRenderer.instance.bufHeight) {
                this.scrollAmount = this.viewY - SkinRenderer.instance.bufHeight;
            }
            n = 3;
        }
        switch (n) {
            case 2: {
                this.drawX = this.viewX;
                this.drawY = this.viewY;
                this.tileStartX = this.viewX - SkinRenderer.instance.bufWidth;
                this.tileStartY = this.viewY - SkinRenderer.instance.bufHeight;
                this.offsetX = this.viewX % SkinRenderer.instance.bufWidth;
                this.offsetY = this.viewY % SkinRenderer.instance.bufHeight;
                this.remainX = SkinRenderer.instance.bufWidth - this.offsetX;
                this.remainY = SkinRenderer.instance.bufHeight - this.offsetY;
                // New rows are split at the ring's wrap column, remainX columns at offsetX and
                // then offsetX columns at 0; a vertical wrap adds an n4/n3 split like the
                // horizontal case.
                if (this.offsetY + this.scrollAmount <= SkinRenderer.instance.bufHeight) {
                    this.drawTileRegion(this.tileStartX, this.drawY, this.remainX, this.scrollAmount, this.offsetX, this.offsetY);
                    this.drawTileRegion(this.tileStartX + this.remainX, this.drawY, this.offsetX, this.scrollAmount, 0, this.offsetY);
                } else {
                    int n3 = this.offsetY + this.scrollAmount - SkinRenderer.instance.bufHeight;
                    int n4 = this.scrollAmount - n3;
                    this.drawTileRegion(this.tileStartX, this.drawY, this.remainX, n4, this.offsetX, this.offsetY);
                    this.drawTileRegion(this.tileStartX, this.drawY + n4, this.remainX, n3, this.offsetX, 0);
                    this.drawTileRegion(this.tileStartX + this.remainX, this.drawY, this.offsetX, n4, 0, this.offsetY);
                    this.drawTileRegion(this.tileStartX + this.remainX, this.drawY + n4, this.offsetX, n3, 0, 0);
                }
                this.viewY = this.viewY + this.scrollAmount;
                break;
            }
            case 3: {
                // Moving up updates viewY first, so the strip starts at the new top edge
                // viewY-bufHeight.
                this.viewY = this.viewY - this.scrollAmount;
                this.drawX = this.viewX;
                this.drawY = this.viewY - SkinRenderer.instance.bufHeight;
                this.tileStartX = this.viewX - SkinRenderer.instance.bufWidth;
                this.tileStartY = this.viewY - SkinRenderer.instance.bufHeight;
                this.offsetX = this.viewX % SkinRenderer.instance.bufWidth;
                this.offsetY = this.viewY % SkinRenderer.instance.bufHeight;
                this.remainX = SkinRenderer.instance.bufWidth - this.offsetX;
                this.remainY = SkinRenderer.instance.bufHeight - this.offsetY;
                if (this.offsetY + this.scrollAmount <= SkinRenderer.instance.bufHeight) {
                    this.drawTileRegion(this.tileStartX, this.drawY, this.remainX, this.scrollAmount, this.offsetX, this.offsetY);
                    this.drawTileRegion(this.tileStartX + this.remainX, this.drawY, this.offsetX, this.scrollAmount, 0, this.offsetY);
                    break;
                }
                int n3 = this.offsetY + this.scrollAmount - SkinRenderer.instance.bufHeight;
                int n4 = this.scrollAmount - n3;
                this.drawTileRegion(this.tileStartX, this.drawY, this.remainX, n4, this.offsetX, this.offsetY);
                this.drawTileRegion(this.tileStartX, this.drawY + n4, this.remainX, n3, this.offsetX, 0);
                this.drawTileRegion(this.tileStartX + this.remainX, this.drawY, this.offsetX, n4, 0, this.offsetY);
                this.drawTileRegion(this.tileStartX + this.remainX, this.drawY + n4, this.offsetX, n3, 0, 0);
                break;
            }
        }
        this.scrollAmount = this.scrollSpeed;
    }

    /**
     * Restarts animation n2 for the object at position n of objectOrder; n is a position in the
     * order, not a slot.
     */
    final void redrawObject(int n, int n2, boolean restart) {
        int n3 = this.objectOrder[n];
        ActorState obj_MapObject = this.objects[n3];
        MapRenderer.initAnimation(this.imageData[obj_MapObject.id], obj_MapObject.sprite, n2, restart);
    }

    // Draws the map area (n, n2, n3 x n4) into the back buffer at (n5, n6).
    private void drawTileRegion(int n, int n2, int n3, int n4, int n5, int n6) {

        // The tile range runs from the tile holding n to the tile holding n+n3-1. The first tile
        // is drawn at n5 minus n's offset within its tile so the pixels line up; e.g. n=37 and
        // n3=20 cover tiles 2..3, starting at n5-5.
        int n7 = n + n3;
        int n8 = n2 + n4;
        int n9 = n5 + n3;
        int n10 = n6 + n4;
        int n11 = n >> 4;
        int n12 = n7 - 1 >> 4;
        int n13 = n12 + 1;
        int n14 = n2 >> 4;
        int n15 = n8 - 1 >> 4;
        int n16 = n15 + 1;
        int n17 = n & 15;
        int n18 = n2 & 15;
        int n19 = n5 - n17;
        int n20 = n6 - n18;
        int n21 = 0;
        int n22 = 0;
        if (n11 < 0) {
            n11 = 0;
        }
        if (n14 < 0) {
            n14 = 0;
        }
        if (n16 > this.rows) {
            n16 = this.rows;
        }
        if (n13 > this.columns) {
            n13 = this.columns;
        }
        // The clip uses the destination origin and the far corner n9, n10, so parts of edge tiles
        // outside the region are cut; it is reset to the full screen at the end.
        SkinRenderer.instance.setClip(n5, n6, n9, n10);
        int n23 = n14;
        while (n23 < n16) {
            int n24 = n20 + (n22 << 4);
            int n25 = n11;
            while (n25 < n13) {
                int n26 = n19 + (n21 << 4);
                int n27 = 0;
                // Layers are drawn in index order, so higher layers cover lower ones; the flag
                // layer at layerCount is never drawn.
                while (n27 < this.layerCount) {
                    // The low 5 bits are the tile number, with 31 meaning empty, and the top 3
                    // bits pick the tileset. Tile t is cut at ((t % perRow)*16, (t / perRow)*16);
                    // e.g. 0x45 is tileset 2, tile 5, cut at (80, 0) when perRow is 8.
                    int n28 = NumUtil.unsignedByte(this.tileLayers[n27][n23 * this.columns + n25]);
                    int n29 = n28 & 31;
                    int n30 = (n28 & 224) >> 5;
                    if (n29 != 31) {
                        short s = this.tilesets[n30].delay;
                        SkinRenderer.instance.drawClippedImage(SkinRenderer.instance.bufferGraphics, n29 % s << 4, n29 / s << 4, 16,
                                16, this.tilesetImages[n30], n26, n24);
                    }
                    ++n27;
                }
                ++n21;
                ++n25;
            }
            n21 = 0;
            ++n22;
            ++n23;
        }
        SkinRenderer.instance.setClip(0, 0, SkinRenderer.instance.width, SkinRenderer.instance.height);
    }

    /**
     * Draws only the health-0 entries that updateObjects put at the front of drawOrder, shifted by
     * the engine's map-to-screen offset.
     */
    final void drawObjects() {
        int n = 0;
        while (n < this.backCount) {
            int n2 = this.drawOrder[n];
            ActorState obj_MapObject = this.objects[n2];
            MapRenderer.drawSpriteScaled(this.imageData[obj_MapObject.id], this.imageFrames[obj_MapObject.id], obj_MapObject.sprite.itemId, obj_MapObject.width + GameEngine.instance.offsetX, obj_MapObject.height + GameEngine.instance.offsetY, obj_MapObject.timer);
            ++n;
        }
    }

    /**
     * Draws each body at its tile position plus the engine offset, passing stepX (0 from addBody)
     * as the last argument.
     */
    final void drawBodies() {
        int n = 0;
        while (n < this.bodyCount) {
            Npc obj_MapBody = this.activeBodies[n];
            MapRenderer.drawSpriteChecked(obj_MapBody.dataBytes, obj_MapBody.frames, obj_MapBody.scene.itemId, obj_MapBody.tileX + GameEngine.instance.offsetX, obj_MapBody.tileY + GameEngine.instance.offsetY, obj_MapBody.stepX);
            ++n;
        }
    }

    /**
     * Each call also steps every sprite's animation before drawing it from the shared slot-32
     * data.
     */
    final void drawSprites() {
        int n = 0;
        while (n < this.spriteCount) {
            MapRenderer.instance.advanceFrame(this.imageData[32], sprites[n].scene);
            MapRenderer.drawSprite(this.imageData[32], this.imageFrames[32], this.sprites[n].scene.itemId, this.sprites[n].posX + GameEngine.instance.offsetX, this.sprites[n].posY + GameEngine.instance.offsetY, 1);
            ++n;
        }
    }

    /**
     * Paints only layer layerCount-1, straight to SkinRenderer.screen for the current view and
     * outside the ring buffer. The first tile starts at minus the view's offset within a tile;
     * e.g. a left edge at 37 starts at x = -5.
     */
    final void drawBackLayer() {
        int n = 0;
        int n2 = 0;
        int n3 = this.viewX - SkinRenderer.instance.bufWidth >> 4;
        int n4 = this.viewX - 1 >> 4;
        ++n4;
        int n5 = this.viewY - SkinRenderer.instance.bufHeight >> 4;
        int n6 = this.viewY - 1 >> 4;
        ++n6;
        int n7 = this.viewX - SkinRenderer.instance.bufWidth & 15;
        int n8 = 0 - n7;
        int n9 = this.viewY - SkinRenderer.instance.bufHeight & 15;
        int n10 = 0 - n9;
        if (n3 < 0) {
            n3 = 0;
        }
        if (n5 < 0) {
            n5 = 0;
        }
        if (n6 > this.rows) {
            n6 = this.rows;
        }
        if (n4 > this.columns) {
            n4 = this.columns;
        }
        int n11 = n5;
        while (n11 < n6) {
            int n12;
            n12 = n3;
            while (n12 < n4) {
                int n13 = n8 + (n << 4);
                int n14 = n10 + (n2 << 4);
                int n15 = NumUtil.unsignedByte(GameMap.instance.tileLayers[this.layerCount - 1][n11 * this.columns + n12]);
                int n16 = n15 & 31;
                int n17 = (n15 & 224) >> 5;
                if (n16 != 31) {
                    short s = this.tilesets[n17].delay;
                    SkinRenderer.instance.drawClippedImage(SkinRenderer.instance.screen, n16 % s << 4, n16 / s << 4, 16,
                            16, this.tilesetImages[n17], n13, n14);
                }
                ++n;
                ++n12;
            }
            n = 0;
            ++n2;
            ++n11;
        }
    }

    final void drawGridRects() {
        // One colour for every rectangle, built once per call.
        int n = SkinRenderer.instance.mapColor(72, 80, 120);
        int n2 = 0;
        while (n2 < 22) {
            // Draws 22 entries starting at group (tickCount & 3) * 21. Indexes past the end of
            // gridRects are skipped.
            if ((GameMode.tickCount & 3) * 21 + n2 < this.gridRects.length) {
                SkinRenderer.instance.drawSlider(this.gridRects[(GameMode.tickCount & 3) * 21 + n2].minX, this.gridRects[(GameMode.tickCount & 3) * 21 + n2].minY,
                        this.gridRects[(GameMode.tickCount & 3) * 21 + n2].maxX, this.gridRects[(GameMode.tickCount & 3) * 21 + n2].maxY, n);
            }
            ++n2;
        }
    }

    /**
     * Places the view so its left and top are the given point minus GameEngine.frameIndex and
     * rowHeight, clamped to the map, then repaints the whole ring buffer. The upper clamp runs
     * last, so it decides the result when the map is smaller than the buffer. GameEngine.offsetX
     * and offsetY become minus the scroll position, the offset every draw method adds.
     */
    final void centerOn(int playerX, int playerY) {
        this.scrollX = playerX - GameEngine.instance.frameIndex;
        this.scrollY = playerY - GameEngine.instance.rowHeight;
        if (this.scrollX < 0) {
            this.scrollX = 0;
        }
        if (this.scrollY < 0) {
            this.scrollY = 0;
        }
        if (this.scrollX > this.pixelWidth - SkinRenderer.instance.bufWidth) {
            this.scrollX = this.pixelWidth - SkinRenderer.instance.bufWidth;
        }
        if (this.scrollY > this.pixelHeight - SkinRenderer.instance.bufHeight) {
            this.scrollY = this.pixelHeight - SkinRenderer.instance.bufHeight;
        }
        this.viewX = SkinRenderer.instance.bufWidth + this.scrollX;
        this.viewY = SkinRenderer.instance.bufHeight + this.scrollY;
        GameEngine.instance.offsetX = SkinRenderer.instance.bufWidth - GameMap.instance.viewX;
        GameEngine.instance.offsetY = SkinRenderer.instance.bufHeight - GameMap.instance.viewY;
        int startX = this.viewX;
        int startY = this.viewY;
        this.drawX = startX;
        this.drawY = startY;
        this.tileStartX = startX - SkinRenderer.instance.bufWidth;
        this.tileStartY = startY - SkinRenderer.instance.bufHeight;
        this.offsetX = startX % SkinRenderer.instance.bufWidth;
        this.offsetY = startY % SkinRenderer.instance.bufHeight;
        this.remainX = SkinRenderer.instance.bufWidth - this.offsetX;
        this.remainY = SkinRenderer.instance.bufHeight - this.offsetY;
        // The four calls cover the view as quadrants of the ring. With bufWidth 176 and viewX 276,
        // map x 100..175 goes to buffer 100..175 and map x 176..275 to buffer 0..99, so each map
        // column sits at x % bufWidth; rows follow the same rule.
        this.drawTileRegion(this.tileStartX, this.tileStartY + this.remainY, this.remainX, this.offsetY, this.offsetX, 0);
        this.drawTileRegion(this.tileStartX + this.remainX, this.tileStartY, this.offsetX, this.remainY, 0, this.offsetY);
        this.drawTileRegion(this.tileStartX + this.remainX, this.tileStartY + this.remainY, this.offsetX, this.offsetY, 0, 0);
        this.drawTileRegion(this.tileStartX, this.tileStartY, this.remainX, this.remainY, this.offsetX, this.offsetY);
        return;
    }

    /**
     * Builds the location caption. With cellX 0 it is just string cellIndex of group 5; otherwise
     * it is strings 9+cellX and 32+cellY followed by cellIndex+1 as two digits, so cellIndex 3
     * ends in "04".
     */
    final void updateInfoText() {
        GameEngine.instance.mask |= 2;
        GameEngine.instance.retryTimer = GameMode.nextPhase * 3;
        this.infoText = "";
        if (this.cellX == 0) {
            this.infoText = GameEngine.getLocalizedString(this.cellIndex, 5);
            return;
        }
        this.infoText = DrawUtil.format("%s%s%02d", GameEngine.getLocalizedString(9 + this.cellX, 5),
                GameEngine.getLocalizedString(32 + this.cellY, 5),
                new Integer(this.cellIndex + 1), null, null);
    }

    /**
     * Adds a sprite from pack entry n, loading the shared data from resource 27699 only for the
     * first sprite after palette 2 is selected.
     */
    final void addSprite(int n) {

        SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[2]);
        if (this.spriteCount == 0) {
            this.imageData[32] = MapRenderer.loadBytes(27699);
            this.imageFrames[32] = MapRenderer.loadTileArray(this.imageData[32]);
        }
        this.sprites[this.spriteCount] = new Monster();
        AnimState anim = new AnimState();
        Monster spr = this.sprites[this.spriteCount];
        PackEntry mi = GameEngine.instance.packEntries[n];
        spr.scene = anim;
        // Column and row come from the entry's kind and length.
        spr.id = mi.checksum;
        spr.range = mi.kind;
        spr.speed = mi.length;
        // x is the tile centre and y is row*16 + groundOffset; e.g. column 3 gives x = 56.
        spr.posX = (short) ((spr.range << 4) + 8);
        spr.posY = (short) ((spr.speed << 4) + this.groundOffset);
        spr.level = 0;
        spr.hp = 0;
        spr.maxHp = 1;
        spr.state = -1;
        // The starting animation is (offset-4000)/500 of the pack entry indexed by the sprite's
        // id, the checksum, and not by n; e.g. offset 5023 gives 2.
        MapRenderer.initAnimation(this.imageData[32], spr.scene, (GameEngine.instance.packEntries[spr.id].offset - 4000) / 500, true);
        ++this.spriteCount;
        return;
    }

    /**
     * Overwrites the state fields of sprite n; slots at or above spriteCount may be null after
     * releaseSprites.
     */
    final void setSpriteState(int n, int n2, int n3, int n4, int n5) {
        Monster spr;
        spr = this.sprites[n];
        spr.level = (short) n2;
        spr.hp = (byte) n3;
        spr.maxHp = (byte) n4;
        spr.state = n5;
    }

    /**
     * Like addSprite, but takes column n, row n2, level n3 and id n4 directly, with hp and maxHp 0
     * and animation 0.
     */
    final void addSpriteAt(int n, int n2, int n3, int n4) {

        SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[2]);
        if (this.spriteCount == 0) {
            this.imageData[32] = MapRenderer.loadBytes(27699);
            this.imageFrames[32] = MapRenderer.loadTileArray(this.imageData[32]);
        }
        this.sprites[this.spriteCount] = new Monster();
        AnimState anim = new AnimState();
        Monster spr = this.sprites[this.spriteCount];
        spr.scene = anim;
        spr.id = (short) n4;
        spr.level = (short) n3;
        spr.hp = 0;
        spr.maxHp = 0;
        spr.range = (short) n;
        spr.speed = (short) n2;
        spr.posX = (short) ((spr.range << 4) + 8);
        spr.posY = (short) ((spr.speed << 4) + this.groundOffset);
        MapRenderer.initAnimation(this.imageData[32], spr.scene, 0, true);
        ++this.spriteCount;
    }

    /**
     * Spawns an object of kind n at tile (n2, n3) in slot objectOrder[objectCount].
     * GameEngine.attributes[n] sets how it behaves: charm picks placement, strength the motion
     * mode, agility the AI set-up, vitality the starting animation and luck the health. Kinds with
     * agility 2 are skipped once their seen flag is set. At most 50 objects fit, and n stays below
     * 32 so that releaseObjects frees it.
     */
    final void addObject(int n, int n2, int n3) {

        Attributes attr;
        if ((attr = GameEngine.instance.attributes[n]).agility == 2 && !updateSeenFlag(this.cellX, this.cellIndex, this.cellY, n - 17, 3)) {
            return;
        }
        SkinRenderer.instance.setPalette(SkinRenderer.instance.palettes[attr.intelligence]);
        // Data for a kind is loaded from resource n+27600 once and reused by later objects of the
        // same kind.
        if (this.imageData[n] == null) {
            this.imageData[n] = ImageLoader.loadResourceBytes(n + 27600);
        }
        if (this.imageFrames[n] == null) {
            this.imageFrames[n] = MapRenderer.loadTileArray(this.imageData[n]);
        }
        this.objects[this.objectOrder[this.objectCount]] = new ActorState();
        AnimState anim = new AnimState();
        Cursor aiState = new Cursor();
        Attributes objSetting = GameEngine.instance.attributes[n];
        ActorState osi;
        (osi = this.objects[this.objectOrder[this.objectCount]]).sprite = anim;
        osi.aiState = aiState;
        osi.id = (byte) n;
        osi.velX = objSetting.strength;
        osi.posX = 0;
        // charm 0 places at the tile centre and tile bottom plus groundOffset, 1 at the tile's
        // top-left, 2 at the column centre on the map's bottom edge; other values leave width and
        // height unset here.
        switch (objSetting.charm) {
            case 0: {
                osi.width = (short) (n2 * 16 + 8);
                osi.height = (short) ((n3 + 1) * 16 + this.groundOffset);
                break;
            }
            case 1: {
                osi.width = (short)(n2 * 16);
                osi.height = (short)(n3 * 16);
                break;
            }
            case 2: {
                osi.width = (short)(n2 * 16 + 8);
                osi.height = (short)this.pixelHeight;
                break;
            }
        }
        switch (osi.velX) {
            case 0: {
                osi.frame = 0;
                osi.flags = (short)this.pixelWidth;
                break;
            }
            case 1: {
                // walk left and right along the row below while the tiles carry the 0x8c bits
                int n4 = n3 + 1;
                int n5 = n2;
                // If columns 3..7 of row n3+1 carry the bits and n2 is 5, the loops stop at 2 and
                // 8, giving frame = 56 and flags = 120, the centres of columns 3 and 7.
                while (n5 >= 0 && (this.tileLayers[this.layerCount][n4 * this.columns + n5] & 140) == 140) {
                    --n5;
                }
                osi.frame = (short) ((n5 + 1 << 4) + 8);
                n5 = n2;
                while (n5 < this.columns && (this.tileLayers[this.layerCount][n4 * this.columns + n5] & 140) == 140) {
                    ++n5;
                }
                osi.flags = (short) ((n5 << 4) - 8);
                // Random starting facing, later flipped by the patrol in updateObjects.
                osi.posX = (byte)SkinRenderer.instance.nextRandom(0, 1);
                break;
            }
            case 2: {
                osi.flags = (short)(n2 * 16 + 8);
                break;
            }
            case 3: {
                osi.frame = 0;
                osi.flags = (short)this.pixelWidth;
                break;
            }
            case 4: {
                // Starts 30 pixels left of the map and wraps once x passes 60 pixels beyond the
                // right edge.
                osi.frame = -30;
                osi.flags = (short) (this.pixelWidth + 60);
                osi.width = osi.frame;
                osi.height = (short) SkinRenderer.instance.nextRandom(30, 40);
                break;
            }
        }
        switch (objSetting.agility) {
            case 0: {
                osi.velY = 0;
                // No action is set up; aiState.x of -1 is the only AI state.
                osi.aiState.x = -1;
                break;
            }
            case 1: {
                // The count is statCurrent[69] / 10, plus one when that quotient exceeds tickCount's low
                // bit. For example, 25 gives 2 + 1 = 3, and 0..9 give 0.
                int iCount = GameEngine.instance.statCurrent[69] / 10 + (GameEngine.instance.statCurrent[69] / 10 > (GameMode.tickCount & 1) ? 1 : 0);
                osi.velY = 1;
                GameEngine.instance.fillAction(osi.aiState, 37, n, iCount);
                break;
            }
            case 2: {
                osi.velY = osi.id;
                // The action is chosen from the cell value (cellX<<1)+cellY and kind n-16.
                GameEngine.instance.chooseAction(osi.aiState, (this.cellX << 1) + this.cellY, n - 16, -1);
                break;
            }
        }
        switch (objSetting.vitality) {
            case 0: {
                osi.posY = osi.posX;
                break;
            }
            case 1: {
                osi.posY = osi.posX;
                break;
            }
            case 2: {
                // vitality 2 spreads starting animations over 0..3 by spawn count; 0 and 1 start
                // on the facing posX.
                osi.posY = (byte)(this.objectCount & 3);
                break;
            }
        }
        // health takes luck only when it is 0, 1 or 2, and larger values leave health unset here;
        // non-zero health keeps the object off the list drawObjects draws.
        switch (objSetting.luck) {
            case 0: {
                osi.health = objSetting.luck;
                break;
            }
            case 1: {
                osi.health = objSetting.luck;
                break;
            }
            case 2: {
                osi.health = objSetting.luck;
                break;
            }
        }
        osi.timer = 0;
        // The object starts animation posY and becomes live only when objectCount is incremented.
        MapRenderer.initAnimation(this.imageData[n], osi.sprite, osi.posY, true);
        ++this.objectCount;
        return;
    }

    /**
     * Sets the target used by scrollHorizontal and scrollVertical; nothing scrolls until they run.
     */
    final void setFocus(int x, int y) {
        this.focusX = x;
        this.focusY = y;
    }

}
