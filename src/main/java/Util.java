/*
 * Shared static state and helpers: the active Graphics and canvas, screen sizes, text buffers and
 * a loading thread, plus byte-order-aware readers of shorts and ints from byte arrays, sign
 * conversions, lookups into GameDataTables string tables and repeated substring removal.
 */
import javax.microedition.lcdui.Graphics;

public final class Util {
public static Graphics graphics;
public static GameCanvas canvas;
    static int screenWidth;
    static int screenHeight;
    static int centerX;
    static boolean flag;
    static char textBufferA[];
    static char textBufferB[];
    private static int endian;
    static LoadingThread loadingThread;

    static {
        flag = false;
        // endian is private and this is its only assignment, so readShort and readInt take the
        // little-endian branch.
        endian = 2;
        loadingThread = new LoadingThread();
    }

    /**
     * Zero and negatives are negated; Integer.MIN_VALUE overflows and comes back unchanged.
     */
    static int abs(int i) {
        if(i > 0)
            return i;
        else
            return -i;
    }

    /**
     * Maps a signed byte onto 0..255, so -1 becomes 255.
     */
    static int unsignedByte(byte b) {
        if(b >= 0)
            return b;
        else
            return b + 256;
    }

    static int unsignedShort(short s) {
        if(s >= 0)
            return s;
        else
            return s + 65536;
    }

    /**
     * Both bytes are masked, so the result is 0..65535; little-endian {0x34, 0x12} gives 0x1234.
     */
    static int readShort(byte buf[], int off) {
        if(endian == 1)
            return (buf[off] & 0xff) << 8 | buf[off + 1] & 0xff;
        else
            return buf[off] & 0xff | (buf[off + 1] & 0xff) << 8;
    }

    /**
     * Bit 31 comes from the most significant byte, so the result can be negative.
     */
    static int readInt(byte buf[], int off) {
        if(endian == 1)
            return (buf[off] & 0xff) << 24 | (buf[off + 1] & 0xff) << 16 | (buf[off + 2] & 0xff) << 8 | buf[off + 3] & 0xff;
        else
            return buf[off] & 0xff | (buf[off + 1] & 0xff) << 8 | (buf[off + 2] & 0xff) << 16 | (buf[off + 3] & 0xff) << 24;
    }

    static String getStringById(int id) {
        System.out.println((new StringBuffer()).append("Get_gh2BArrayString retString===").append(id).toString());
        String retString = GameDataTables.stateLabels[id];
        return retString;
    }

    static String getStringByIndex(int id) {
        String retString = GameDataTables.menuText[4][id];
        System.out.println((new StringBuffer()).append("Get_gh2BArrayString2 retString===").append(retString).toString());
        return retString;
    }

    /**
     * Deletes the first match until none remain, so a match formed by a removal also goes:
     * removing "ab" from "aabb" gives "ab", then "". str1 must be non-empty, since an empty match
     * is found at 0 and substring(0) leaves str2 unchanged.
     */
    static String removeAll(String str, String str1) {
        String str2 = str;
        int i = str1.length();
        str2.indexOf(str1);
        int idx;
        while((idx = str2.indexOf(str1)) >= 0)
            if(idx == 0) {
                str2 = str2.substring(i);
            } else {
                String str3 = str2.substring(0, idx);
                String str4 = str2.substring(idx + i);
                str2 = (new StringBuffer()).append(str3).append(str4).toString();
            }
        return str2;
    }

}
