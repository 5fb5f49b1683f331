import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen and off-screen buffer manager with palette handling and
 * clipped drawing helpers.
 */
public final class ScreenRenderer {

    /**
     * Created when the class loads; init() must run before any drawing, because paint, the
     * graphics contexts and the sizes are set only there.
     */
    static ScreenRenderer instance = new ScreenRenderer();

    // ---- graphics contexts --------------------------------------------------

    Graphics screenGraphics;
    Graphics bufferGraphics;
    private Image bufferImage;
    Graphics activeGraphics;
    private ValueHolder paint;
    private long randomSeed;

    // ---- palettes -----------------------------------------------------------

    int[][] palettes = new int[12][];
    private int[] palette;
    int paletteIndex;
    int whiteIndex;

    int colorIndexA;    // from palette slot 3
    int colorIndexB;    // from palette slot 5
    int colorIndexC;    // from palette slot 6

    private int redShift;
    private int greenShift;
    private int blueShift;

    private int redPos;
    private int greenPos;
    private int bluePos;

    private int redBits;
    private int greenBits;
    private int blueBits;

    /**
     * Scratch cursor for computeColorBits; it holds the bit position where the last scan stopped.
     */
    private int bitIndex;

    // current active color as RGB components (set by setColorRgb)
    private byte curRed;
    private byte curGreen;
    private byte curBlue;

    // ---- clip region --------------------------------------------------------

    private int clipX;
    private int clipY;
    /**
     * clipRight and clipBottom hold edge coordinates, not sizes: init passes the screen width and
     * height here.
     */
    private int clipRight;
    private int clipBottom;

    // ---- fill state ---------------------------------------------------------

    int drawMode;

    int activeState;
    int[] colorTable = new int[28];

    // ---- screen dimensions --------------------------------------------------

    int screenWidth;
    int screenHeight;
    int bufferWidth;
    int bufferHeight;

    int alphaPercent;       // alpha percentage used in effect mode 12

    /**
     * When positive, the next drawScrollingBackground draws 2 pixels lower and then resets this to
     * 0, so the shift lasts for one frame.
     */
    byte dirtyFlag;

    int counter;
    {
        counter = 0;
    }

    // ========================================================================
    // Initialization -- called once at startup
    // ========================================================================

    final void init() {
        screenGraphics = Util.graphics;
        activeGraphics = screenGraphics;
        screenWidth = Util.width;
        screenHeight = Util.height;
        bufferWidth = screenWidth;
        bufferHeight = screenHeight;

        bufferImage = Image.createImage(bufferWidth, bufferHeight);
        bufferGraphics = bufferImage.getGraphics();

        // initialize paint object with white fill
        paint = new ValueHolder();
        paint.count = MenuScreen2.packRgb(0xFF, 0xFF, 0xFF);
        // The buffer and the screen both start white; init later paints the buffer black.
        MenuScreen2.drawFilledRect(bufferGraphics, 0, 0, bufferWidth, bufferHeight, paint);
        MenuScreen2.drawFilledRect(screenGraphics, 0, 0, screenWidth, screenHeight, paint);

        // The mask keeps the starting seed non-negative within 31 bits.
        randomSeed = System.currentTimeMillis() & 0x7FFFFFFF;

        curRed = 0;
        curGreen = 0;
        curBlue = 0;
        drawMode = 1;
        activeState = -1;

        setClip(0, 0, screenWidth, screenHeight);

        // load palettes
        palettes[1] = loadPalette(30071);
        palettes[2] = loadPalette(30070);
        palettes[9] = new int[256];

        setPalette(palettes[2]);
        paletteIndex = 0;

        whiteIndex = GraphicsUtil.whiteColor(0xFF, 0xFF, 0xFF);

        // computeColorBits decides which channel it is measuring by comparing its argument with
        // these three fields, so they must be assigned before it runs.
        colorIndexA = this.palette[3];
        colorIndexB = this.palette[5];
        colorIndexC = this.palette[6];

        // compute bit positions and widths for fast color quantization
        computeColorBits(colorIndexA);
        computeColorBits(colorIndexB);
        computeColorBits(colorIndexC);

        // Channels are at most 8 bits wide here. For example, 5 red bits give a shift of 3, so 255
        // >> 3 = 31 fills the 5-bit field.
        redShift = 8 - redBits;
        greenShift = 8 - greenBits;
        blueShift = 8 - blueBits;

        setClip(0, 0, screenWidth, screenHeight);

        // fill color lookup table
        colorTable[0]  = 0;
        colorTable[1]  = whiteIndex;
        colorTable[2]  = colorIndexA;
        colorTable[3]  = colorIndexB;
        colorTable[4]  = colorIndexC;
        // These entries depend on the positions and shifts computed above. Built any earlier, they
        // would use the default zero positions and shifts.
        colorTable[5]  = toPaletteIndex(255, 150, 0);
        colorTable[6]  = toPaletteIndex(0, 100, 0);
        colorTable[7]  = toPaletteIndex(0, 20, 150);
        colorTable[8]  = toPaletteIndex(0, 30, 200);
        colorTable[9]  = toPaletteIndex(100, 0, 100);
        colorTable[10] = toPaletteIndex(150, 0, 150);
        colorTable[11] = toPaletteIndex(100, 0, 0);
        colorTable[12] = toPaletteIndex(150, 0, 0);
        colorTable[13] = toPaletteIndex(50, 50, 0);
        colorTable[14] = toPaletteIndex(80, 80, 0);
        colorTable[15] = toPaletteIndex(0, 0, 100);
        colorTable[16] = toPaletteIndex(0, 0, 200);
        colorTable[17] = toPaletteIndex(0, 70, 0);
        colorTable[18] = toPaletteIndex(255, 255, 0);
        colorTable[19] = toPaletteIndex(50, 50, 50);
        colorTable[20] = toPaletteIndex(180, 180, 180);
        colorTable[21] = 0;
        colorTable[22] = toPaletteIndex(100, 100, 255);
        colorTable[23] = toPaletteIndex(0, 100, 255);
        colorTable[24] = toPaletteIndex(255, 100, 0);
        colorTable[25] = toPaletteIndex(10, 255, 20);
        colorTable[26] = toPaletteIndex(120, 120, 250);
        colorTable[27] = toPaletteIndex(200, 0, 100);

        // The colour must be set before fillClipped, which draws with paint; this leaves the
        // buffer black.
        setColor(0, 0, 0);
        setClip(0, 0, screenWidth, screenHeight);
        fillClipped(bufferGraphics, 0, 0, bufferWidth, bufferHeight);
    }

    // ========================================================================
    // Clip region management
    // ========================================================================

    final void setClip(int left, int top, int right, int bottom) {
        clipX = left;
        clipY = top;
        clipRight = right;
        clipBottom = bottom;
    }

    // ========================================================================
    // Palette management
    // ========================================================================

    final void setPalette(int[] pal) {
        palette = pal;
    }

    // ========================================================================
    // Color bit analysis -- extracts bit positions from palette entries
    // ========================================================================

    private void computeColorBits(int colorIndex) {
        // Finds the lowest set bit below bit 31 and counts the run of set bits that starts there.
        // Only that first run is recorded. For example, 0x07E0 as colorIndexB gives greenPos 5 and
        // greenBits 6. If no bit below 31 is set, nothing is recorded.
        bitIndex = 0;

        while (bitIndex < 31) {
            // seek to next bit set in colorIndex
            while ((colorIndex & (1 << bitIndex)) <= 0) {
                bitIndex++;
                if (bitIndex >= 31) {
                    return;
                }
            }

            // The first matching field wins. If two of A, B and C hold the same value, the later
            // channels keep their previous position and width.
            if (colorIndex == colorIndexA) {
                redPos = bitIndex;
                redBits = 0;
                // Bit 31 never counts as part of a run, because 1 << 31 is negative and the > 0
                // test fails.
                while ((colorIndex & (1 << bitIndex)) > 0) {
                    redBits++;
                    bitIndex++;
                    if (bitIndex >= 32) {
                        return;
                    }
                }
            } else if (colorIndex == colorIndexB) {
                greenPos = bitIndex;
                greenBits = 0;
                while ((colorIndex & (1 << bitIndex)) > 0) {
                    greenBits++;
                    bitIndex++;
                    if (bitIndex >= 32) {
                        return;
                    }
                }
            } else if (colorIndex == colorIndexC) {
                bluePos = bitIndex;
                blueBits = 0;
                while ((colorIndex & (1 << bitIndex)) > 0) {
                    blueBits++;
                    bitIndex++;
                    if (bitIndex >= 32) {
                        return;
                    }
                }
            }
            return;
        }
    }

    // ========================================================================
    // Static helpers
    // ========================================================================

    static int readUnsignedShort(byte[] data, int offset) {
        // Adds 65536 to a negative result to map it into 0..65535; for example, -1 becomes 65535.
        int val = Util.readShort(data, offset);
        if (val < 0) {
            val += 65536;
        }
        return val;
    }

    /**
     * Returns a value in min..max inclusive. If max is exactly min - 1, the range is 0 and the %
     * throws ArithmeticException.
     */
    final int randomInRange(int min, int max) {
        // LCG: seed = seed * multiplier + 1; use upper 16 bits
        randomSeed = randomSeed * 6364136223846793005L + 1L;
        // Long arithmetic wraps modulo 2^64. This takes bits 32 to 47 of the seed, so upper is
        // always 0..65535 and never negative.
        int upper = (int) ((randomSeed >> 32) & 0xFFFF);
        // Because upper is non-negative, the remainder is too. For min 1 and max 6 the result is
        // upper % 6 + 1.
        return (upper % (max - min + 1)) + min;
    }

    /**
     * Components are expected in 0..255; larger values spill into the neighbouring channel.
     */
    static int packRgb(int r, int g, int b) {
        return (r << 16) + (g << 8) + b;
    }

    /**
     * For example, with masks 0xF800, 0x07E0 and 0x001F, (255, 150, 0) gives (31 << 11) | (37 <<
     * 5) | 0 = 64672.
     */
    final int toPaletteIndex(int r, int g, int b) {
        // quantize R, G, B down to the palette's bit configuration
        return ((r >> redShift) << redPos)
             | ((g >> greenShift) << greenPos)
             | ((b >> blueShift) << bluePos);
    }

    // ========================================================================
    // Fill rectangle with current color (clipped)
    // ========================================================================

    /**
     * Set the drawing color to the given RGB.
     */
    final void setColor(int r, int g, int b) {
        paint.count = MenuScreen2.packRgb(r, g, b);
    }

    /**
     * Clips against the clip rectangle and then fills with paint. Empty or fully clipped
     * rectangles draw nothing.
     */
    final void fillClipped(Graphics g, int x, int y, int width, int height) {
        if (x < clipX) {
            // x - clipX is negative here, so the width shrinks by exactly the part cut off on the
            // left.
            width += (x - clipX);
            x = clipX;
        }
        if (y < clipY) {
            height += (y - clipY);
            y = clipY;
        }
        if (x + width > clipRight) {
            // The right and bottom trims keep 2 pixels beyond the edge. With clipRight 100, x 90
            // and width 20, the width becomes 12 and ends at 102.
            width -= (x + width - clipRight - 2);
        }
        if (y + height > clipBottom) {
            height -= (y + height - clipBottom - 2);
        }
        if (width > 0 && height > 0) {
            // The height passed on is one less than the clipped height.
            MenuScreen2.drawFilledRect(g, x, y, width, height - 1, paint);
        }
    }

    // ========================================================================
    // Load palette from resource
    // ========================================================================

    static int[] loadPalette(int resId) {
        byte[] data = ResourceLoader.loadResourceBytes(resId);
        System.out.println("ResMgr.r.LoadResourceID(nPalette);========================== " + resId + " =======================");

        // The resource must hold at least 768 bytes, three per entry in R, G, B order; a shorter
        // array throws ArrayIndexOutOfBoundsException.
        int[] pal = new int[256];
        for (int i = 0; i < 256; i++) {
            pal[i] = MenuScreen2.packRgb(
                Util.unsignedByte(data[i * 3]),
                Util.unsignedByte(data[i * 3 + 1]),
                Util.unsignedByte(data[i * 3 + 2]));
        }
        return pal;
    }

    // ========================================================================
    // Binary resource reading helpers
    // ========================================================================

    static int readByte(byte[] data, int offset) {
        return Util.unsignedByte(data[offset]);
    }

    static short readShort(byte[] data, int offset) {
        return (short) Util.readShort(data, offset);
    }

    static int readInt(byte[] data, int offset) {
        return Util.readInt(data, offset);
    }

    /**
     * Reads 8 bytes starting at offset, as four 16-bit values in left, top, right, bottom order.
     */
    static Rect2 readRect(byte[] data, int offset) {
        Rect2 rect = new Rect2();
        rect.left = (short) Util.readShort(data, offset);
        offset += 2;
        rect.top = (short) Util.readShort(data, offset);
        offset += 2;
        rect.right = (short) Util.readShort(data, offset);
        offset += 2;
        rect.bottom = (short) Util.readShort(data, offset);
        return rect;
    }

    // ========================================================================
    // Lines with the current color
    // ========================================================================

    /**
     * Draw a line from (x,y) to (x2,y2) using the current color.
     */
    final void drawLine(Graphics g, int x, int y, int x2, int y2) {
        MenuScreen2.drawRectBorder(g, x, y, x2, y2, paint);
    }

    /**
     * Draw a horizontal line at row y, starting at x, spanning width pixels.
     */
    final void drawHLine(Graphics g, int x, int y, int width) {
        if (width > 0) {
            // The end point is inclusive, so x + width - 1 draws exactly width pixels.
            MenuScreen2.drawRectBorder(g, x, y, x + width - 1, y, paint);
        }
    }

    /**
     * Draw a vertical line at column x, starting at y, spanning height pixels.
     */
    final void drawVLine(Graphics g, int x, int y, int height) {
        if (height > 0) {
            MenuScreen2.drawRectBorder(g, x, y, x, y + height - 1, paint);
        }
    }

    // ========================================================================
    // Draw clipped rect outline on an arbitrary graphics context
    // ========================================================================

    final void drawClippedRect(Graphics g, int x, int y, int width, int height) {
        // Uses the same trimming as fillClipped, including the 2-pixel slack on the right and
        // bottom.
        if (x < clipX) {
            width += (x - clipX);
            x = clipX;
        }
        if (y < clipY) {
            height += (y - clipY);
            y = clipY;
        }
        if (x + width > clipRight) {
            width -= (x + width - clipRight - 2);
        }
        if (y + height > clipBottom) {
            height -= (y + height - clipBottom - 2);
        }
        if (width > 0 && height > 0) {
            // outline in the current paint color
            ValueHolder color = paint;
            GraphicsUtil.setColorRgb(g, color.count);
            GraphicsUtil.drawRectOutline(g, x, y, width, height);
        }
    }

    // ========================================================================
    // Draw clipped image region
    // ========================================================================

    final void drawClippedImagePart(Graphics g, int srcX, int srcY, int width, int height, Image src, int destX, int destY) {
        // left/top clipping assumes a 16-pixel tile
        if (destX < clipX) {
            // destX - clipX is negative, so srcX moves right by the number of columns cut off.
            srcX -= (destX - clipX);
            width = 16 + (destX - clipX);
            destX = clipX;
        }
        if (destY < clipY) {
            srcY -= (destY - clipY);
            height = 16 + (destY - clipY);
            destY = clipY;
        }
        if (destX + width > clipRight) {
            // Unlike fillClipped, the right and bottom trims here stop exactly at the clip edge.
            width = clipRight - destX;
        }
        if (destY + height > clipBottom) {
            height = clipBottom - destY;
        }
        if (width > 0 && height > 0) {
            // 20 matches Graphics.TOP | Graphics.LEFT.
            GraphicsUtil.drawClipped(g, destX, destY, src, srcX, srcY, width, height, 20);
        }
    }

    // ========================================================================
    // Draw a fixed 4x22 region of a sheet (source 36,0) onto a surface
    // ========================================================================

    final void drawClippedImage(ImageSurface targetCanvas, int destX, int destY, int frameWidth, int frameHeight, Image sheet, int sheetCol, int x, int c2, int regionOffset) {
        // The source region is always the 4x22 block at (36, 0) of the sheet. It is clipped to the
        // target surface's size, not to the clip rectangle.
        int sx = 36, sy = 0;
        int y = 0;
        int w = 4, h = 22;

        // clip left
        if (x < 0) {
            // For example, x = -3 reads from column 39 and leaves a width of 1.
            sx -= x;
            w += x;
            x = 0;
        }
        // clip top
        if (y < 0) {
            sy -= y;
            h += y;
            y = 0;
        }
        // clip right
        if (x + w > targetCanvas.width) {
            w = targetCanvas.width - x;
        }
        // clip bottom
        if (y + h > targetCanvas.height) {
            h = targetCanvas.height - y;
        }
        if (w <= 0 || h <= 0) {
            return;
        }

        // Each Image.getGraphics call returns a new Graphics object for the same mutable image.
        applyMode(targetCanvas.image.getGraphics(), 0);
        GraphicsUtil.drawClipped(targetCanvas.image.getGraphics(), x, y, sheet, sx, sy, w, h, 20);
        applyMode(targetCanvas.image.getGraphics(), 0);
    }

    // ========================================================================
    // Fill a clipped rectangle in a given color
    // ========================================================================

    final void drawFrameClipped(int x, int y, int width, int height, int color, int alphaMode) {
        // Fills in the given colour on activeGraphics, not on a passed-in context, using the same
        // trimming as fillClipped.
        if (x < clipX) {
            width += (x - clipX);
            x = clipX;
        }
        if (y < clipY) {
            height += (y - clipY);
            y = clipY;
        }
        if (x + width > clipRight) {
            width -= (x + width - clipRight - 2);
        }
        if (y + height > clipBottom) {
            height -= (y + height - clipBottom - 2);
        }
        if (width > 0 && height > 0) {
            // Called for its side effect only. Shades 15 to 18 first flood the buffer area with
            // activeState, and the returned alpha is discarded.
            resolveShade(activeGraphics, alphaMode);
            GraphicsUtil.setColorRgb(activeGraphics, color);
            GraphicsUtil.fillRectColor(activeGraphics, x, y, width, height, color);
            applyMode(activeGraphics, 0);
        }
    }

    /**
     * Fill a rectangle with clipped corners on the screen graphics:
     * a top line, a filled body and a bottom line.
     */
    final void fillRoundRect(int x, int y, int width, int height, int color) {
        // Leaves out the four corner pixels: the top and bottom lines start one pixel in, and the
        // body skips the first and last rows.
        setColorRgb(color);
        drawLine(screenGraphics, x + 1, y, x + width - 2, y);
        fillClipped(screenGraphics, x, y + 1, width, height - 2);
        drawLine(screenGraphics, x + 1, y + height - 1, x + width - 2, y + height - 1);
    }

    /**
     * Set the current paint color from a packed 0xRRGGBB value.
     */
    final void setColorRgb(int rgb) {
        // Only the low 8 bits of each component are kept; values of 128 and above are stored as
        // negative bytes, for example 0xC0 as -64.
        curRed = (byte) (rgb >> 16);
        curGreen = (byte) (rgb >> 8);
        curBlue = (byte) rgb;
        paint.count = MenuScreen2.packRgb(curRed, curGreen, curBlue);
    }

    /**
     * Draw a 1-pixel white rectangle border at the given position.
     */
    final void drawRectBorder(int x, int y, int width, int height) {
        // top edge
        drawFrameClipped(x + 1, y, width - 2, 1, 0xFFFFFF, 4);
        // bottom edge
        drawFrameClipped(x + 1, y + height - 1, width - 2, 1, 0xFFFFFF, 4);
        // left edge
        drawFrameClipped(x, y + 1, 1, height - 2, 0xFFFFFF, 4);
        // right edge
        drawFrameClipped(x + width - 1, y + 1, 1, height - 2, 0xFFFFFF, 4);
        // corners
        drawFrameClipped(x + 1, y + 1, 1, 1, 0xFFFFFF, 4);
        // The corner dots sit one pixel inside the corners. If width or height is below 3, the
        // matching edges have a non-positive size and are skipped.
        drawFrameClipped(x + 1, y + height - 2, 1, 1, 0xFFFFFF, 4);
        drawFrameClipped(x + width - 2, y + 1, 1, 1, 0xFFFFFF, 4);
        drawFrameClipped(x + width - 2, y + height - 2, 1, 1, 0xFFFFFF, 4);
    }

    /**
     * Draw a panel: an inner area inset by 2px whose style depends on
     * {@code type}, followed by a 1px outline around the full rect.
     */
    final void drawPanel(ImageSurface canvas, int x, int y, int width, int height, int type) {
        System.out.println("ntype ===========" + type);

        // inner fill area with 2px inset
        int ix = x + 2;
        // Insets 2 pixels on every side, so the inner size is 4 less than the full size.
        int iy = y + 2;
        int iw = width - 2 * 2;
        int ih = height - 2 * 2;

        // Types outside 0 to 4 draw no inner area, only the outline.
        if (type == 0) {
            drawFrameClipped(ix, iy, iw, ih, 0x000000, 4);
        } else if (type == 1) {
            drawScaledImage(0, activeGraphics, 0, 0, 29, 31, canvas.image, ix, iy, 4);
            drawFrameClipped(ix, iy, iw - 29, 31, 0x000000, 4);
            drawFrameClipped(ix, iy, iw, ih, 0x000000, 4);
        } else if (type == 2) {
            drawScaledImage(0, activeGraphics, 56, 0, 12, 12, canvas.image, ix, iy, 4);
            drawFrameClipped(ix, iy, iw, 12, 0x000000, 4);
            drawFrameClipped(ix, iy, iw, ih, 0x000000, 4);
        } else if (type == 3) {
            drawScaledImage(0, activeGraphics, 0, 0, 29, 31, canvas.image, ix, iy, 4);
            drawScaledImage(0, activeGraphics, 29, 0, 29, 31, canvas.image,
                ix + iw - 29, iy + ih - 31, 4);
            drawFrameClipped(ix, iy, 29, ih, 0x000000, 4);
            drawFrameClipped(ix + iw - 29, iy, 29, ih, 0x000000, 4);
            drawFrameClipped(ix, iy, iw - 29, ih, 0x000000, 4);
        } else if (type == 4) {
            drawFrameClipped(ix, iy, iw, ih, 0x000000, 0);
        }

        // outline in dark grey
        setColor(0x30, 0x30, 0x30);
        drawHLine(screenGraphics, x, y, width);
        // The bottom line is one pixel wider so it reaches column x + width and closes the corner
        // with the right edge drawn there.
        drawHLine(screenGraphics, x, y + height, width + 1);
        drawVLine(screenGraphics, x, y, height);
        drawVLine(screenGraphics, x + width, y, height);

        // outline again in light grey
        setColor(0xC0, 0xC0, 0xC0);
        drawHLine(screenGraphics, x, y, width);
        drawHLine(screenGraphics, x, y + height, width + 1);
        drawVLine(screenGraphics, x, y, height);
        drawVLine(screenGraphics, x + width, y, height);
    }

    // ========================================================================
    // Draw an image region with clipping to the screen
    // ========================================================================

    /**
     * Draw an image region to the given graphics context at the specified
     * screen position. {@code mirrorMode} selects the drawing transform and
     * {@code applyMode} selects how the source image is prepared.
     */
    final void drawScaledImage(int mirrorMode, Graphics g, int srcX, int srcY, int width, int height, Image image, int destX, int destY, int applyMode) {
        // clip source region to screen
        if (destX < 0) {
            // Clips to the full screen size, not to the clip rectangle; srcX moves right by the
            // number of columns cut off.
            srcX -= destX;
            width += destX;
            destX = 0;
        }
        if (destY < 0) {
            srcY -= destY;
            height += destY;
            destY = 0;
        }
        if (destX + width > screenWidth) {
            width = screenWidth - destX;
        }
        if (destY + height > screenHeight) {
            height = screenHeight - destY;
        }
        if (width > 0 && height > 0) {
            Image source = image;
            // Modes not listed here draw the image exactly as passed in.
            switch (applyMode) {
                case 3:
                case 4:
                case 5:
                case 7:
                case 8:
                case 9:
                    source = GraphicsUtil.asImage(image);
                    break;
                case 12:
                    // This uses integer division, so it equals 255 only for alphaPercent 100 to
                    // 199, which then draws nothing. A value such as 50 gives 0 and the image is
                    // still drawn.
                    if (alphaPercent / 100 * 255 == 255) {
                        source = null;
                    } else {
                        source = GraphicsUtil.asImage(image);
                    }
                    break;
                // modes 19 and 20 draw nothing
                case 19:
                case 20:
                    source = null;
                    break;
                default:
                    break;
            }
            if (source == null) {
                return;
            }
            // Modes 1, 3 and 5 take the source column from the right edge. For a 64-wide image
            // with srcX 10 and width 16, that column is 38. Mode 4 always starts at column 0.
            switch (mirrorMode) {
                case 0:
                    GraphicsUtil.drawClipped(g, destX, destY, source, srcX, srcY, width, height, 20);
                    break;
                case 1:
                    GraphicsUtil.drawRegionAligned(g, destX, destY, source,
                        image.getWidth() - srcX - width, srcY, width, height, 1, 20);
                    break;
                case 2:
                    GraphicsUtil.drawClipped(g, destX, destY, source, srcX, srcY, width, height, 20);
                    break;
                case 3:
                    GraphicsUtil.drawRegionAligned(g, destX, destY, source,
                        image.getWidth() - srcX - width, srcY, width, height, 1, 20);
                    break;
                case 4:
                    GraphicsUtil.drawRegionAligned(g, destX, destY, source, 0, srcY, width, height, 2, 20);
                    break;
                case 5:
                    GraphicsUtil.drawRegionAligned(g, destX, destY, source,
                        image.getWidth() - srcX - width, srcY, width, height, 2, 20);
                    break;
                default:
                    GraphicsUtil.drawClipped(g, destX, destY, source, srcX, srcY, width, height, 20);
            }
            // The int parameter named applyMode does not hide the method of the same name, so this
            // still calls the method; mode 0 draws nothing.
            applyMode(g, 0);
        }
    }

    // ========================================================================
    // Resolve alpha shade -- maps shade parameter to 0-255 alpha value
    // ========================================================================

    /**
     * Convert a shade parameter to a 0-255 alpha value. Shades 15-18 also
     * fill the buffer area of the active graphics with the active color.
     *
     * @param g graphics context
     * @param shade shade parameter
     * @return resolved alpha value; unknown shades are returned unchanged
     */
    private int resolveShade(Graphics g, int shade) {
        // Maps a shade to an alpha value. Shades 15 to 18 also flood the buffer-sized area of
        // activeGraphics with activeState before returning.
        switch (shade) {
        case 0:
            return 0;
        case 1:
            return 255;
        case 2:
            return 0;
        case 3:
            return 178;
        case 4:
            return 127;
        case 5:
            return 50;
        case 6:
            return 0;
        case 7:
            return 178;
        case 8:
            return 127;
        case 9:
            return 50;
        case 10:
            return 0;
        case 11:
            return 255;
        case 12:
            // Integer division: an alphaPercent below 100 gives 0, and 100 to 199 gives 255.
            return (alphaPercent / 100) * 255;
        case 13:
            return 255;
        case 14:
            return 0;
        case 15:
            GraphicsUtil.setColorRgb(g, activeState);
            GraphicsUtil.fillRectColor(activeGraphics, 0, 0, bufferWidth, bufferHeight, activeState);
            return 178;
        case 16:
            GraphicsUtil.setColorRgb(g, activeState);
            GraphicsUtil.fillRectColor(activeGraphics, 0, 0, bufferWidth, bufferHeight, activeState);
            return 127;
        case 17:
            GraphicsUtil.setColorRgb(g, activeState);
            GraphicsUtil.fillRectColor(activeGraphics, 0, 0, bufferWidth, bufferHeight, activeState);
            return 50;
        case 18:
            GraphicsUtil.setColorRgb(g, activeState);
            GraphicsUtil.fillRectColor(activeGraphics, 0, 0, bufferWidth, bufferHeight, activeState);
            return 0;
        case 19:
        case 20:
            return 255;
        case 21:
        case 22:
        case 23:
            return 0;
        default:
            // Unknown shades pass through unchanged; for example, 40 returns 40.
            return shade;
        }
    }

    // ========================================================================
    // Apply screen compositing mode
    // ========================================================================

    /**
     * Modes 15-18 fill the buffer area with the active color; all other
     * modes do nothing.
     *
     * @param g graphics context
     * @param modeIndex mode selector
     */
    final void applyMode(Graphics g, int modeIndex) {
        // Only modes 15 to 18 draw. They fill the buffer-sized area of g with activeState, and
        // every other mode leaves g untouched.
        switch (modeIndex) {
        case 15:
            GraphicsUtil.setColorRgb(g, activeState);
            GraphicsUtil.fillRectSafe(g, 0, 0, bufferWidth, bufferHeight);
            break;
        case 16:
        case 17:
            GraphicsUtil.setColorRgb(g, activeState);
            GraphicsUtil.fillRectSafe(g, 0, 0, bufferWidth, bufferHeight);
            break;
        case 18:
            GraphicsUtil.setColorRgb(g, activeState);
            GraphicsUtil.fillRectSafe(g, 0, 0, bufferWidth, bufferHeight);
            break;
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 19:
        default:
            break;
        }
    }

    /**
     * Draw a number (or a '/' or '+' glyph) from a 4x6 glyph strip of the
     * surface image. Only the last space-separated token is parsed.
     *
     * @param align 1 = right-aligned at x
     * @param row glyph row in the strip
     */
    final void drawNumber(ImageSurface canvas, String text, int x, int y, int align, int row) {
        // The glyph strip is 4 pixels per glyph and 6 pixels per row: '+' is at column 0, '/' at
        // column 16, and digit d at column 20 + 4d.
        int length = text.length();
        int glyphY = row * 6;
        if (align == 1) {
            // Right alignment counts every character of text, including spaces and any prefix, not
            // just the digits drawn.
            x -= length * 4;
        }
        // Any '/' in the text draws that single glyph and nothing else; the '+' check runs only
        // when there is no '/'.
        if (text.indexOf("/") >= 0) {
            drawScaledImage(0, activeGraphics, 16, glyphY, 4, 6, canvas.image, x, y, 0);
            return;
        }
        if (text.indexOf("+") >= 0) {
            drawScaledImage(0, activeGraphics, 0, glyphY, 4, 6, canvas.image, x, y, 0);
            return;
        }
        int start = 0;
        String token = "";
        // Runs once per character. Each pass either moves past the next space or takes the
        // remaining text, so token ends up as the text after the last space.
        for (int n = 0; n < length; n++) {
            int space;
            if ((space = text.indexOf(" ", start)) >= 0) {
                start = space + 1;
            } else {
                token = text.substring(start);
            }
        }
        // Throws NumberFormatException when token is empty, for example for an empty text or one
        // ending in a space such as "12 ".
        int value = Integer.parseInt(token);
        // Draws one digit per character of the whole text, padding with leading zeros. For "HP
        // 42", five places give the digits 0, 0, 0, 4, 2.
        for (int place = length; place > 0; place--) {
            int divisor = 1;
            for (int n = 1; n < place; n++) {
                divisor *= 10;
            }
            int digit = value / divisor;
            value %= divisor;
            drawScaledImage(0, activeGraphics, 20 + (digit << 2), glyphY, 4, 6, canvas.image, x + 4 * (length - place), y, 0);
        }
    }

    /**
     * Fill the whole screen area of the active graphics with the active color.
     */
    final void fillScreen(int shade) {
        // Only shades 15 to 18 have an effect here, flooding the buffer area before the
        // screen-sized fill.
        resolveShade(activeGraphics, shade);
        GraphicsUtil.setColorRgb(activeGraphics, activeState);
        GraphicsUtil.fillRectColor(activeGraphics, 0, 0, screenWidth, screenHeight, activeState);
        applyMode(activeGraphics, 0);
    }

    /**
     * Redraw the scrolling background; the argument is ignored.
     */
    final void tick(int pollCounter) {
        drawScrollingBackground();
    }

    /**
     * Draw the buffer image to the screen as four wrapped pieces, offset by
     * the map view position modulo the buffer size.
     * <p>
     * When dirtyFlag > 0, drawing starts 2 pixels lower and the flag is
     * cleared.
     */
    final void drawScrollingBackground() {
        // modulo gives the offset within one repetition of the background image
        int offsetX = MapRenderer.INSTANCE.viewX % bufferWidth;
        // Java's % keeps the sign of the left operand, so a negative view position gives a
        // negative offset; for example, -10 % 240 is -10.
        int offsetY = MapRenderer.INSTANCE.viewY % bufferHeight;
        int topSliceHeight = offsetY;
        // For example, with a 240x320 buffer and view (250, 340), offsetX is 10 and offsetY is 20.
        // That gives a right part 230 wide, a band 300 high and a top slice 20 high.
        int rightHalfWidth = bufferWidth - offsetX;
        int leftHalfWidth = bufferHeight - offsetY; // height of the band below offsetY
        int inset = 0;

        if (dirtyFlag > 0) {
            inset = 2;
            topSliceHeight -= inset;
            // The band is shortened only when offsetY is 0, that is, when it spans the whole
            // buffer height.
            if (this.bufferHeight == leftHalfWidth) {
                leftHalfWidth -= inset;
            }
            dirtyFlag = 0;
        }

        // The four calls together tile the whole screen from the buffer, wrapped at the offset
        // point.
        MenuScreen2.drawImageClipped(screenGraphics, rightHalfWidth, inset, offsetX, leftHalfWidth, bufferImage, 0, offsetY, paint);
        MenuScreen2.drawImageClipped(screenGraphics, 0, inset, rightHalfWidth, leftHalfWidth, bufferImage, offsetX, offsetY, paint);
        MenuScreen2.drawImageClipped(screenGraphics, 0, inset + leftHalfWidth, rightHalfWidth, topSliceHeight, bufferImage, offsetX, 0, paint);
        MenuScreen2.drawImageClipped(screenGraphics, rightHalfWidth, inset + leftHalfWidth, offsetX, topSliceHeight, bufferImage, 0, 0, paint);
    }

    /**
     * Fill a shape clipped to the buffer, with its height limited to twice
     * its width.
     *
     * @param x left (pixels)
     * @param y top (pixels)
     * @param width total width
     * @param height total height
     * @param color fill color
     */
    final void drawSlider(int x, int y, int width, int height, int color) {
        // Clips to the buffer size, not to the clip rectangle, with the same 2-pixel slack on the
        // right and bottom as fillClipped.
        if (x < 0) {
            width += x;
            x = 0;
        }
        if (y < 0) {
            height += y;
            y = 0;
        }
        if (x + width > bufferWidth) {
            width -= (x + width - bufferWidth - 2);
        }
        if (y + height > bufferHeight) {
            height -= (y + height - bufferHeight - 2);
        }
        // The height is capped at twice the width.
        if (width << 1 < height) {
            height = width << 1;
        }
        if (width > 0 && height > 0) {
            resolveShade(activeGraphics, 4);
            GraphicsUtil.setColorRgb(activeGraphics, color);
            // For example, x 10, width 20 and height 50 cap the height at 40, giving triX 30 and
            // triRight 10.
            int triX = x + width;
            int triRight = triX - height / 2;
            GraphicsUtil.fillRectColor(activeGraphics, triX, y, triRight, y + height, color);
            applyMode(activeGraphics, 0);
        }
    }

    /**
     * Draw a bar with clipped corners: top cap (1px), body, bottom cap (1px).
     *
     * @param x left
     * @param y top
     * @param width total width
     * @param height total height
     * @param color fill color RGB
     * @param alphaMode blend mode
     */
    final void drawVerticalBar(int x, int y, int width, int height, int color, int alphaMode) {
        // top cap
        drawFrameClipped(x + 1, y, width - 2, 1, color, alphaMode);
        // body
        drawFrameClipped(x, y + 1, width, height - 2, color, alphaMode);
        // bottom cap
        drawFrameClipped(x + 1, y + height - 1, width - 2, 1, color, alphaMode);
    }

    /**
     * Draw a vertical scroll indicator whose knob moves down as progress
     * increases.
     *
     * @param x left position
     * @param y top position
     * @param height overall height
     * @param progress current progress (0..range-1)
     * @param maxRange total range
     */
    final void drawProgressBar(int x, int y, int height, int progress, int maxRange) {
        // The knob is 11 pixels tall and moves within the track's inner height minus 11.
        int sliderMove = 0;
        // When maxRange is 1 or less, the knob stays at the top and there is no division by zero.
        if (maxRange > 1) {
            // For example, height 55, maxRange 5 and progress 2 move the knob (55 - 15) * 2 / 4 =
            // 20 pixels down.
            sliderMove = (height - 4 - 11) * progress / (maxRange - 1);
        }

        // track
        drawFrameClipped(x, y + 2, 1, height - 4, 0x0, 4);
        // The five columns step in at each end, columns x and x + 7 by 2 pixels and x + 1 and x +
        // 6 by 1, which rounds the track's ends.
        drawFrameClipped(x + 1, y + 1, 1, height - 2, 0x0, 4);
        drawFrameClipped(x + 2, y, 4, height, 0x0, 4);
        drawFrameClipped(x + 6, y + 1, 1, height - 2, 0x0, 4);
        drawFrameClipped(x + 7, y + 2, 1, height - 4, 0x0, 4);

        // knob with slide offset
        drawVerticalBar(x + 2, y + 2 + sliderMove, 4, 11, 0xFFFFFF, 5);
    }
}
