/*
 * Static helpers shared across the game: unsigned widening of bytes and shorts, 16-bit and 32-bit
 * decoding from byte arrays, text lookups in TextTables that also log the result, and removal of
 * every occurrence of a substring.
 */
import javax.microedition.lcdui.Graphics;

public final class GameUtil {
    public static Graphics graphics;
    public static GameCanvas canvas;

    static int screenWidth;
    static int screenHeight;

    static boolean loaded = false;

    static char[] gh2BArrayA;
    static char[] gh2BArrayB;

    // 1: 빅 엔디언, 그 외: 리틀 엔디언
    private static int byteOrder = 2;

    static LoadingThread dataReader = new LoadingThread();



    /**
     * Integer.MIN_VALUE stays negative because its negation overflows.
     */
    static int abs(int value) {
        return value > 0 ? value : -value;
    }

    /**
     * Adds 256 to negative bytes, so -1 becomes 255.
     */
    static int unsignedByte(byte b) {
        return b >= 0 ? (int) b : (int) b + 256;
    }

    static int unsignedShort(short s) {
        return s >= 0 ? (int) s : (int) s + 65536;
    }

    /**
     * Masking each byte keeps the result in 0..65535; the bytes 0x34, 0x12 give 0x1234. offset+1
     * must lie inside the array.
     */
    static int readShort(byte[] data, int offset) {
        if (byteOrder == 1) {
            return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
        } else {
            return (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8);
        }
    }

    /**
     * All four bytes are used, so the result can be negative: 01 00 00 80 gives 0x80000001.
     */
    static int readInt(byte[] data, int offset) {
        if (byteOrder == 1) {
            return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16) | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
        } else {
            return (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8) | ((data[offset + 2] & 0xFF) << 16) | ((data[offset + 3] & 0xFF) << 24);
        }
    }

    static String getTextA(int index) {
        String ret = TextTables.labelTexts[index];
        System.out.println("Get_gh2BArrayString retString===" + ret);
        return ret;
    }
    static String getTextB(int index) {
        // Works like getTextA but reads table 0; getTextC reads table 4.
        String ret = TextTables.tables[0][index];
        System.out.println("Get_gh2BArrayString retString===" + ret);
        return ret;
    }
    static String getTextC(int index) {
        String ret = TextTables.tables[4][index];
        System.out.println("Get_gh2BArrayString retString===" + ret);
        return ret;
    }

    // text에서 target을 모두 제거
    static String replaceAll(String text, String target) {
        String result = text;
        int targetLength = target.length();
        result.indexOf(target);
        int index;
        // Each pass searches from the start again, so a match formed by joining head and tail is
        // removed too: removing ab from aabb leaves ab, then an empty string.
        while ((index = result.indexOf(target)) >= 0) {
            if (index == 0) {
                result = result.substring(targetLength);
                continue;
            }
            String head = result.substring(0, index);
            String tail = result.substring(index + targetLength);
            result = new StringBuffer(String.valueOf(head)).append(tail).toString();
        }

        return result;
    }

}
