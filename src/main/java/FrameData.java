/**
 * Holds one frame record read from a table of string rows: header counts, five SnapshotData
 * entries, a row of seven position and count values, two check entries and five offsets. parse
 * fills a fresh instance row by row, and copy builds a new instance whose SnapshotData entries
 * come from their own copy method rather than being shared.
 */
final class FrameData
{
	byte bExKeyCount;

	byte bAttackKeyCount;

	short wShapeCount;

	SnapshotData oShapeArrayInfo[] = new SnapshotData[(byte) 5];

	int dwPosX;

	int dwPosY;

	int dwMinLeft;

	byte bTrapCheckType;

	byte bCheckCount;

	byte bTransformCount;

	byte bSoundCount;

	SnapshotData oCheckShapeInfo[] = new SnapshotData[(byte) 2];

	short wOffsetArray[] = new short[(byte) 5];

	/**
	 * Both SnapshotData arrays are filled with fresh objects so parse can set fields on every
	 * entry without null checks.
	 */
	FrameData()
	{
		for (int i = 0; i < oShapeArrayInfo.length; i++)
			oShapeArrayInfo[i] 	= new SnapshotData();

		for(int i=0;i<oCheckShapeInfo.length;i++)
			oCheckShapeInfo[i]	= new SnapshotData();
	}

	/**
	 * Scalars are copied directly; each SnapshotData entry is replaced with what its copy method
	 * returns.
	 */
	final FrameData copy()
	{
		FrameData clone = new FrameData();
		clone.bExKeyCount = this.bExKeyCount;
		clone.bAttackKeyCount = this.bAttackKeyCount;
		clone.wShapeCount = this.wShapeCount;
		for(int i=0;i<oShapeArrayInfo.length;i++)
			clone.oShapeArrayInfo[i] = oShapeArrayInfo[i].copy();
		clone.dwPosX = this.dwPosX;
		clone.dwPosY = this.dwPosY;
		clone.dwMinLeft = this.dwMinLeft;
		clone.bTrapCheckType = this.bTrapCheckType;
		clone.bCheckCount = this.bCheckCount;
		clone.bTransformCount = this.bTransformCount;
		clone.bSoundCount = this.bSoundCount;
		for(int i=0;i<oCheckShapeInfo.length;i++)
			clone.oCheckShapeInfo[i] = oCheckShapeInfo[i].copy();
		// only the first four offsets are copied
		for(int i=0;i<wOffsetArray.length-1;i++)
			clone.wOffsetArray[i] = wOffsetArray[i];
		return clone;

	}

	/**
	 * Reads a frame from the rows that follow the given offset.
	 */
	static FrameData parse(String[][] dataArray, int offset)
	{
		int i 			= 0;
		FrameData frame = new FrameData();
		// Data begins on the row after offset and ten rows are read, so offset 0 consumes rows 1
		// through 10.
		i             	= offset + 1;

		frame.bExKeyCount= (byte) Integer.parseInt(dataArray[i][0]);

		frame.bAttackKeyCount= (byte) Integer.parseInt(dataArray[i][1]);

		frame.wShapeCount= (short)	  Integer.parseInt(dataArray[i][2]);
		i++;

		// Each of the next five rows supplies one entry in columns 0 to 2; casts narrow the
		// values, so 300 read into a byte becomes 44.
		for (int j = 0; j < 5; j++) {
			frame.oShapeArrayInfo[j].flagA	= (byte) Integer.parseInt(dataArray[i][0]);

			frame.oShapeArrayInfo[j].flagB= (byte) Integer.parseInt(dataArray[i][1]);

			frame.oShapeArrayInfo[j].count 	= (short) Integer.parseInt(dataArray[i][2]);

			i++;
		}

		// This single row must have seven columns, 0 through 6.
		frame.dwPosX			= Integer.parseInt(dataArray[i][0]);

		frame.dwPosY			= Integer.parseInt(dataArray[i][1]);

		frame.dwMinLeft			= Integer.parseInt(dataArray[i][2]);

		frame.bTrapCheckType	= (byte) Integer.parseInt(dataArray[i][3]);//byte 有符号类型

		frame.bCheckCount		= (byte) Integer.parseInt(dataArray[i][4]);

		frame.bTransformCount	= (byte) Integer.parseInt(dataArray[i][5]);

		frame.bSoundCount		= (byte) Integer.parseInt(dataArray[i][6]);

		i++;
		for(int j = 0;j<2;j++)
		{
			frame.oCheckShapeInfo[j].flagA		= (byte) Integer.parseInt(dataArray[i][0]);

			frame.oCheckShapeInfo[j].flagB	= (byte) Integer.parseInt(dataArray[i][1]);

			frame.oCheckShapeInfo[j].count 		= (short) Integer.parseInt(dataArray[i][2]);

			i++;
		}

		// The final row needs five columns; the first four are read in the loop and the fifth
		// separately.
		for (int j = 0; j < 4; j++)
			frame.wOffsetArray[j] = (short) Integer.parseInt(dataArray[i][j]);

		frame.wOffsetArray[4] = (short) Integer.parseInt(dataArray[i][4]);

		return frame;
	}
}
