/*
 * Static helpers shared by the other classes: sign and unsigned conversions, 16- and 32-bit reads
 * from byte arrays, text lookups in GameDataTables and substring removal. The byte order of both
 * reads is chosen by byteOrder, which is 2, so they read little-endian; FileEntry and RecordHeader
 * decode through them. The class also holds static graphics, canvas and screen-size fields and a
 * LoadingThread built when the class loads.
 */
import javax.microedition.lcdui.Graphics;

public final class NumUtil
{

    public static Graphics graphics;
    public static GameCanvas canvas;//Canvas的子类
    
	static int screenWidth;
	static int screenHeight;
    static boolean initialized = false;
    
	static char charBufferA[];
	static char charBufferB[];
	// 1 为大端方式，其他值为小端方式
	private static int byteOrder = 2;
	
	static LoadingThread settings = new LoadingThread();

	static int abs(int value)
	{
		// Zero and negatives map to their negation; Integer.MIN_VALUE stays negative because its
		// negation overflows.
		return value <= 0 ? -value : value;
	}

	static int unsignedByte(byte value)
	{
		// Example: -1 becomes 255 and -128 becomes 128.
		return value < 0 ? value + 256 : value;
	}

	static int unsignedShort(short value)
	{
		return value < 0 ? value + '\uffff' + 1 : value;
	}
	
	static int readShortLE(byte array[], int pos)
	{
		// Bytes 0x34, 0x12 read as 0x1234 in little-endian; the big-endian branch would give
		// 0x3412. The result is always 0 to 65535.
		if (byteOrder == 1)
        {
			return (
                    (array[pos++] & 0xff) << 8
                    | array[pos] & 0xff);
		}
        else return (
                     array[pos++] & 0xff
                     | (array[pos] & 0xff) << 8);
	}
	
    static int readIntLE(byte array[], int pos)
    {
        if (byteOrder == 1)
        {
            return (
            // big_endian
                    (array[pos++] & 0xff) << 24 
                    | (array[pos++] & 0xff) << 16 
                    | (array[pos++] & 0xff) << 8 
                    | array[pos] & 0xff);
        }
        else
        {
            // The last byte lands in the sign bit, so bytes FF FF FF FF give -1.
            return (
            // small_endian
                      array[pos++] & 0xff
                    | (array[pos++] & 0xff) << 8
                    | (array[pos++] & 0xff) << 16
                    | (array[pos] & 0xff) << 24);
        }
    }
    
	static String getStringA(int index)
	{
        // Each of the three getters also prints the result; getStringB reads row 0 of menuTexts
        // and getStringC row 4.
        String retString=GameDataTables.buttonLabels[index];
		System.out.println("Get_gh2BArrayString retString==="+retString);
		return retString;
	}

	
    static String getStringB(int index)
    {
        String retString=GameDataTables.menuTexts[0][index];
        System.out.println("Get_gh2BArrayString retString==="+retString);
        return retString;
    }
    
    static String getStringC(int index)
    {
        String retString=GameDataTables.menuTexts[4][index];
        System.out.println("Get_gh2BArrayString retString==="+retString);
        return retString;
    }

	// 删除字符串中所有出现的目标子串
	static String removeAll(String input, String target)
	{
		String result = input;
		int targetLen = target.length();

		int pos = result.indexOf(target);
		// The search restarts from the front after each cut, so a match formed by joining the text
		// around a removed one is also removed: taking "ab" out of "aabb" gives "ab", then "".
		while ((pos = result.indexOf(target)) >= 0)
        {
			if (pos == 0)
            {
				result = result.substring(targetLen);
			}
            else
            {
				String before = result.substring(0, pos);
				String after = result.substring(pos+targetLen);
				result = (new StringBuffer(String.valueOf(before))).append(after).toString();
			}
		}
		return result;
	}
	
}
