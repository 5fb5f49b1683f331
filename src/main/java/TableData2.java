/**
 * Holds fixed-size short tables decoded from one byte array. The constructor sizes every table,
 * and parseTables fills them in declaration order, row by row, two bytes per entry through
 * NumUtil.readShortLE. statBase and levelTable are private and have no reader here.
 */
final class TableData2 {

	short[][] hpTable;
	short[][] bonusTable;
	short[][] dropTable;
	short[] shopTable;
	short[][] skillTable;
	private short[] statBase;
	private short[] levelTable;
	short[][] monsterTable;
	short[] itemTable;
	short[][] trapTable;
	short[][] mapTable;

	TableData2() {
		hpTable = new short[6][12];
		bonusTable = new short[2][2];
		dropTable = new short[2][2];
		shopTable = new short[5];
		skillTable = new short[5][2];
		statBase = new short[5];
		levelTable = new short[12];
		monsterTable = new short[36][2];
		itemTable = new short[48];
		trapTable = new short[34][3];
		mapTable = new short[4][8];
	}

	/**
	 * Parses tables from byte stream.
	 */
	static TableData2 parseTables(byte[] data, int pos) {
		// Reads 366 entries, 732 bytes from pos, so data must hold that many; the loop order is
		// the data layout, and changing any size or order shifts every later table. Example:
		// monsterTable starts at pos + 224 after 112 entries, itemTable at pos + 368. pos is
		// local, so a caller reading further must advance by 732 itself.
		TableData2 table = new TableData2();

		for (int row = 0; row < 6; row++) {
			for (int col = 0; col < 12; col++) {
				// The cast keeps the low 16 bits of each value read.
				table.hpTable[row][col] = (short) NumUtil.readShortLE(data, pos);
				pos += 2;
			}
		}

		for (int row = 0; row < 2; row++) {
			for (int col = 0; col < 2; col++) {
				table.bonusTable[row][col] = (short) NumUtil.readShortLE(data, pos);
				pos += 2;
			}
		}

		for (int row = 0; row < 2; row++) {
			for (int col = 0; col < 2; col++) {
				table.dropTable[row][col] = (short) NumUtil.readShortLE(data, pos);
				pos += 2;
			}
		}

		for (int row = 0; row < 5; row++) {
			table.shopTable[row] = (short) NumUtil.readShortLE(data, pos);
			pos += 2;
		}

		for (int row = 0; row < 5; row++) {
			for (int col = 0; col < 2; col++) {
				table.skillTable[row][col] = (short) NumUtil.readShortLE(data, pos);
				pos += 2;
			}
		}

		for (int row = 0; row < 5; row++) {
			table.statBase[row] = (short) NumUtil.readShortLE(data, pos);
			pos += 2;
		}

		for (int row = 0; row < 12; row++) {
			table.levelTable[row] = (short) NumUtil.readShortLE(data, pos);
			pos += 2;
		}

		for (int row = 0; row < 36; row++) {
			for (int col = 0; col < 2; col++) {
				table.monsterTable[row][col] = (short) NumUtil.readShortLE(data, pos);
				pos += 2;
			}
		}

		for (int row = 0; row < 48; row++) {
			table.itemTable[row] = (short) NumUtil.readShortLE(data, pos);
			pos += 2;
		}

		for (int row = 0; row < 34; row++) {
			for (int col = 0; col < 3; col++) {
				table.trapTable[row][col] = (short) NumUtil.readShortLE(data, pos);
				pos += 2;
			}
		}

		for (int row = 0; row < 4; row++) {
			for (int col = 0; col < 8; col++) {
				table.mapTable[row][col] = (short) NumUtil.readShortLE(data, pos);
				pos += 2;
			}
		}

		return table;
	}
}
