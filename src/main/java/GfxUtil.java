/*
 * Static helpers for drawing, image creation, resource loading and record-store reading. Text is
 * measured and drawn through BitmapFont after alignX and alignY turn a MIDP anchor into a top-left
 * corner, with text height fixed at 12. Image and resource loaders print a message and return null
 * on failure instead of throwing. setLoadFlag raises latch flags that consumeFlagOne and
 * consumeFlagTwo report once and clear. The two record loaders read record 1 of a store straight
 * into SoundPlayer, GameMode and GameEngine fields, so GameEngine.instance, and for player records
 * the GameMode.slots entry, must exist first.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

public final class GfxUtil {

    public static Graphics graphics = null;

    /**
     * Latches raised by setLoadFlag and cleared only by the matching consume method.
     */
    private static boolean flagOne;
    private static boolean flagTwo;
    /**
     * Value captured with the first type-1 flag; consuming the flag does not clear it.
     */
    private static int storedValue;
    public static String[] labels;

    static {
        flagOne = false;
        flagTwo = false;
        storedValue = 0;
        labels = new String[]{"", ""};
    }

    /**
     * Turns an anchor into a left edge: LEFT (4) keeps x, HCENTER (1) subtracts half the width,
     * RIGHT (8) subtracts the whole width, tested in that order so LEFT wins if several bits are
     * set; no horizontal bit also keeps x. Example: x=100, size=41, HCENTER gives 100 - 20 = 80.
     */
    private static int alignX(int x, int size, int anchor) {
        if ((anchor & 4) != 0) {
            return x;
        }
        if ((anchor & 1) != 0) {
            return x - (size / 2);
        }
        if ((anchor & 8) != 0) {
            return x - size;
        }
        return x;
    }

    /**
     * Vertical twin of alignX: TOP (16) keeps y, VCENTER (2) subtracts half the height, BOTTOM
     * (32) the full height. Example: y=50, size=12, BOTTOM gives 38.
     */
    private static int alignY(int y, int size, int anchor) {
        if ((anchor & 16) != 0) {
            return y;
        }
        if ((anchor & 2) != 0) {
            return y - (size / 2);
        }
        if ((anchor & 32) != 0) {
            return y - size;
        }
        return y;
    }

    /**
     * Points BitmapFont at g, measures the string and assumes a height of 12 to place the top-left
     * corner. Example: a 30-pixel-wide string at (120,10) with HCENTER|TOP is drawn at (105,10).
     */
    public static void drawAlignedText(Graphics g, String text, int x, int y, int align) {
        BitmapFont.instance.graphics = g;
        BitmapFont.instance.graphics.getFont();
        String textStr = text;
        int adjX = alignX(x, BitmapFont.measure(textStr), align);
        int adjY = alignY(y, 12, align);

        if (textStr.length() > 0) {
            // Always draw with TOP | LEFT (20) so alignment is already baked into the draw coords
            BitmapFont.instance.drawAligned(textStr, adjX, adjY, Graphics.TOP | Graphics.LEFT);
        } else {
            // An empty string draws nothing and only prints a message.
            System.out.println(" Stirng == null");
        }
    }

    /**
     * x and y are used directly as the top-left corner, with no alignment.
     */
    public static void drawText(Graphics g, String text, int x, int y) {
        BitmapFont.instance.graphics = g;
        BitmapFont.instance.graphics.getFont();
        BitmapFont.instance.drawAligned(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static int measureText(String text) {
        return BitmapFont.measure(text);
    }

    /**
     * The same fixed height that drawAlignedText uses for vertical alignment.
     */
    public static int getFontHeight() {
        return 12;
    }

    /**
     * A negative x moves the clip's left edge to 0 and narrows it by the overshoot, e.g. x=-10,
     * w=30 gives a clip 20 wide at x 0; when nothing is left the clip becomes empty so later
     * drawing shows nothing. A negative y is not adjusted here.
     */
    public static void setClipRect(Graphics g, int x, int y, int w, int h) {
        try {
            if (x < 0) {
                int effectiveW = w + x;
                if (effectiveW > 0) {
                    g.setClip(0, y, effectiveW, h);
                } else {
                    g.setClip(0, 0, 0, 0);
                }
            } else {
                g.setClip(x, y, w, h);
            }
        } catch (Exception e) {
            // Any exception from setClip is printed and otherwise ignored.
            System.out.println(new StringBuffer().append("Clip Exception: ").append(e).toString());
        }
    }

    public static void drawLineSeg(Graphics g, int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    /**
     * A negative width or height draws nothing.
     */
    public static void drawRectOutline(Graphics g, int x, int y, int w, int h) {
        if (w < 0 || h < 0) {
            return;
        }
        g.drawRect(x, y, w, h);
    }

    /**
     * Fills h+1 rows but only w columns; a negative size fills nothing.
     */
    public static void fillRectBox(Graphics g, int x, int y, int w, int h) {
        if (w < 0 || h < 0) {
            return;
        }
        g.fillRect(x, y, w, h + 1);
    }

    /**
     * Splits 0xRRGGBB into its three bytes and ignores the top byte, e.g. 0x00FF00FF gives red
     * 255, green 0, blue 255.
     */
    public static void setColorRgb(Graphics g, int rgb) {
        int r = (rgb >> 16) & 0xFF;
        int gr = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        int gf = gr;
        int rf = r;
        Graphics gg = g;
        g.setColor(rf, gf, b);
    }

    public static void setColorComponents(Graphics g, int r, int gr, int b) {
        g.setColor(r, gr, b);
    }

    /**
     * Always returns white (0xFFFFFF); the colour components are ignored.
     */
    public static int getWhiteColor(int r, int gr, int b) {
        return 0x00FFFFFF;
    }

    /**
     * Returns null, after printing the name, when Image.createImage cannot load the resource.
     */
    public static Image loadImage(String name) {
        Image img = null;
        try {
            img = Image.createImage(name);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("CreateImage Fail: Filename = ").append(name).toString());
        }
        return img;
    }

    /**
     * Returns null on decode failure; a null array fails inside the try as well and is reported
     * the same way.
     */
    public static Image createImageFromBytes(byte[] data) {
        Image img = null;
        try {
            img = Image.createImage(data, 0, data.length);
            System.out.println(new StringBuffer().append("arrData.length==================").append(data.length).toString());
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("CreateImage Fail: byte[] 1 ").append(e).toString());
        }
        return img;
    }

    /**
     * Creates a mutable w by h image pre-filled with 0xFF00FF; returns null if creation fails, for
     * instance for a width or height of zero or less.
     */
    public static Image createBlankImage(int w, int h) {
        Image img = null;
        try {
            Image img2 = Image.createImage(w, h);
            img = img2;
            Graphics g = img2.getGraphics();
            setColorRgb(g, 0x00FF00FF);
            fillRectBox(g, 0, 0, w, h);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Create Image Fail: ").append(e).toString());
        }
        return img;
    }

    /**
     * Type 1 raises flagOne and stores value only while flagOne is clear, so a second call before
     * consumeFlagOne keeps the first value; type 2 raises flagTwo; any other type does nothing.
     */
    public static void setLoadFlag(int flagType, int value) {
        if (flagType == 1) {
            if (!flagOne) {
                GfxUtil.flagOne = true;
                GfxUtil.storedValue = value;
            }
            return;
        }
        if (flagType == 2 && !flagTwo) {
            GfxUtil.flagTwo = true;
        }
    }

    /**
     * Reports whether the flag was raised and clears it, so each raise is seen once.
     */
    public static boolean consumeFlagOne() {
        boolean result = flagOne;
        if (GfxUtil.flagOne) {
            result = true;
        }
        GfxUtil.flagOne = false;
        return result;
    }

    public static boolean consumeFlagTwo() {
        boolean result = flagTwo;
        if (GfxUtil.flagTwo) {
            result = true;
        }
        GfxUtil.flagTwo = false;
        return result;
    }

    public static int getStoredValue() {
        int ret;
        ret = storedValue;
        return ret;
    }

    /**
     * Reads a whole resource, looked up through String's class, so a name without a leading '/' is
     * resolved relative to that class's package. Returns null when the resource is missing or
     * reading fails.
     */
    public static byte[] loadResource(String filename) {
        byte[] buf;
        try {
            filename.indexOf("logo");
            InputStream is = filename.getClass().getResourceAsStream(filename);
            if (is == null) {
                System.out.println(new StringBuffer().append("0 loadResource ERR : name : ").append(filename).toString());
                return null;
            }
            // The stream is read until its end.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 1024-byte chunks; the output buffer grows as needed.
            byte[] chunk = new byte[1024];
            int n;
            while ((n = is.read(chunk)) != -1) {
                out.write(chunk, 0, n);
            }
            is.close();
            buf = out.toByteArray();
            System.out.println(new StringBuffer().append("loadResource name : ").append(filename).toString());
            return buf;
        } catch (Exception e) {
            buf = null;
            System.out.println(new StringBuffer().append("1 loadResource ERR : name : ").append(filename).toString());
        }
        return buf;
    }

    /**
     * Graphics.setColor(int) ignores the top byte, so adding Integer.MIN_VALUE, which only toggles
     * bit 31, leaves the fill in color's low 24 bits.
     */
    public static void fillRectColor(Graphics g, int x, int y, int w, int h, int color) {
        int argb = color + Integer.MIN_VALUE;
        int height = h;
        int width = w;
        int fy = y;
        int fx = x;
        int fcolor = argb;
        Graphics gfx = g;
        int[] arr = new int[width * height];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = fcolor;
        }
        gfx.setColor(fcolor);
        gfx.fillRect(fx, fy, width, height);
    }

    /**
     * Returns the same reference unchanged.
     */
    public static Image identityImage(Image image) {
        return image;
    }

    /**
     * A null store is ignored and close errors are swallowed, so the loaders' catch paths can call
     * this whatever state the store is in.
     */
    static void closeStore(RecordStore rs) {
        if (rs == null) {
            return;
        }
        try {
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Opens the store, creating it if absent, and when it holds a record reads record 1 in a fixed
     * order: an int sound id, a boolean music flag, then six ints into lifeCount, coins, lives,
     * stageFlag, stageCount and kills. The order must match the writer's. An empty store leaves
     * every field unchanged; on failure fields already read keep their new values.
     */
    public static void loadGameSave(String recordName) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(recordName, true);
            if (rs.getNumRecords() > 0) {
                ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
                DataInputStream dis = new DataInputStream(bais);
                SoundPlayer.lastSoundId = dis.readInt();
                SoundPlayer.musicOn = dis.readBoolean();
                GameMode.lifeCount = dis.readInt();
                GameEngine.instance.coins = dis.readInt();
                GameEngine.instance.lives = dis.readInt();
                GameEngine.instance.stageFlag = dis.readInt();
                GameEngine.instance.stageCount = dis.readInt();
                GameEngine.instance.kills = dis.readInt();
                dis.close();
                bais.close();
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
            closeStore(rs);
        }
    }

    /**
     * Reads record 1 into the slot at savedStage in the order byte flagA, byte flagB, short
     * valueB, short valueA, byte flagC, byte flagD, long timeA, long timeB, 24 bytes in all.
     * Because slots has two entries, savedStage must be 0 or 1 and that slot non-null; otherwise
     * the exception is caught, an error printed and the store closed.
     */
    public static void loadPlayerRecord(String recordName) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(recordName, true);
            if (rs.getNumRecords() > 0) {
                ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
                DataInputStream dis = new DataInputStream(bais);
                GameMode.slots[GameEngine.instance.savedStage].flagA = dis.readByte();
                System.out.println("222222222222222222222");
                GameMode.slots[GameEngine.instance.savedStage].flagB = dis.readByte();
                GameMode.slots[GameEngine.instance.savedStage].valueB = dis.readShort();
                GameMode.slots[GameEngine.instance.savedStage].valueA = dis.readShort();
                GameMode.slots[GameEngine.instance.savedStage].flagC = dis.readByte();
                GameMode.slots[GameEngine.instance.savedStage].flagD = dis.readByte();
                GameMode.slots[GameEngine.instance.savedStage].timeA = dis.readLong();
                GameMode.slots[GameEngine.instance.savedStage].timeB = dis.readLong();
                dis.close();
                bais.close();
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("load_file error :: filename - ").append(recordName).toString());
            closeStore(rs);
        }
    }

    public static void drawImageRegion(Graphics g, int x, int y, Image img, int srcX, int srcY, int w, int h, int flip, int anchor) {
        // anchor parameter is ignored: the position is always taken as the top-left corner
        int bx = alignX(x, w, Graphics.TOP | Graphics.LEFT);
        int cy = alignY(y, h, Graphics.TOP | Graphics.LEFT);
        // A flip of 2 draws the region rotated 180 degrees; every other value draws it mirrored,
        // so this method has no untransformed path.
        if (flip == 2) {
            // TRANS_ROT180 (3)
            g.drawRegion(img, srcX, srcY, w, h, Sprite.TRANS_ROT180, bx, cy, 0);
        } else {
            // TRANS_MIRROR (2)
            g.drawRegion(img, srcX, srcY, w, h, Sprite.TRANS_MIRROR, bx, cy, 0);
        }
    }

    /**
     * Draws the w by h window at (srcX,srcY) of a larger image by clipping to the aligned box and
     * offsetting the whole image so the window lands inside it. A null image draws nothing.
     */
    public static void drawImageAligned(Graphics g, int x, int y, Image img, int srcX, int srcY, int w, int h, int anchor) {
        if (img == null) {
            return;
        }
        int bx = alignX(x, w, anchor);
        int cy = alignY(y, h, anchor);
        // A box above the top edge is clipped from y 0 with a reduced height, e.g. cy=-5, h=20
        // gives a clip 15 high; setClipRect handles a negative x.
        int clipY = cy < 0 ? 0 : cy;
        setClipRect(g, bx, clipY, w, h + (cy < 0 ? cy : 0));
        g.drawImage(img, bx - srcX, cy - srcY, Graphics.TOP | Graphics.LEFT);
        // Resets the clip to the full 240x320 area, discarding any clip the caller had set.
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Marks NumUtil as initialized and stores each name as a char array, or null for a null name;
     * PlayMode.onRender calls this during rendering.
     */
    public static final void setNameArrays(String nameA, String nameB) {
        NumUtil.initialized = true;
        if (nameA == null) {
            NumUtil.charBufferA = null;
        } else {
            NumUtil.charBufferA = nameA.toCharArray();
        }
        if (nameB == null) {
            NumUtil.charBufferB = null;
        } else {
            NumUtil.charBufferB = nameB.toCharArray();
        }
    }

}
