public final class StringTable {
	public static StringTable INSTANCE = new StringTable();
	private String[] strings = {"$)*\u4efb\u52a1\u5b8c\u6210\u3002||",
		"%s$+\u7ecf\u9a8c\u503c $)%d|",
		
		"",
		
		
		// [red][white][yellow][orange][green]
		"$\u7ea2$", "$\u767d$",
		"$\u9ec4\u8272$",
		"$\u6a59\u8272$", "$\u7eff\u8272$",
		"\u8fd4\u56de", "\u83dc\u5355", "\u53d8\u66f4\u6b66\u5668", "\u6536\u96c6",
		"\u9009\u62e9\u590d\u6d3b\u65b9\u6cd5", "\u56de\u5230\u9644\u8fd1\u6751\u5b50\u3002",
		"\u7acb\u5373\u590d\u6d3b", "\u56de\u5230\u83dc\u5355\u3002",
		"\u5f00\u59cb\u6e38\u620f",
		"\u7ee7\u7eed\u6e38\u620f", "\u66f4\u591a\u6e38\u620f", "\u6e38\u620f\u8bbe\u5b9a", "\u6e38\u620f\u5e2e\u52a9",
		"\u5173\u4e8e", "\u7ed3\u675f\u6e38\u620f", "\u901f\u5ea6", "\u58f0\u97f3",
		"\u64cd\u4f5c\u952e", "\u7a0b\u5e8f",
		
		"\u5df2\u63a5\u53d7\u4efb\u52a1\u4e86\u3002",
		"\u8981\u63a5\u53d7\u4efb\u52a1\u5417\uff1f",
		"\u4efb\u52a1%d/15    \u540d\u58f0%d",

		 "", "", "",
		"\u4efb\u52a1%d/15    \u540d\u58f0%d",

		"\u4fdd\u5b58\u5b8c\u6210\u3002",
		"\u8981\u4fdd\u5b58\u5417\uff1f\u5df2\u6709\u7684\u5b58\u6863\u4f1a\u88ab\u8986\u76d6",
		"\u4fdd\u5b58", "\u73af\u5883\u8bbe\u5b9a",
		"\u5e2e\u52a9", "\u4e3b\u83dc\u5355"

	};

	public final String getString(int index) {
		return this.strings[index];
	}

	static String[] cache = new String[50];

	static int splitLines(String text, int maxWidth, String[] output, int startIndex) {
		int lineCount = startIndex;
		if (text == null) {
			return startIndex;
		}

		text = text.replace('|', '\n');

		int offset = 0;
		String line;
		while (true) {
			int idx = text.indexOf("\n", offset);
			if (idx >= 0) {
				line = new String(text.toCharArray(), offset, idx - offset);
				if (ImageUtil.stringWidth(line) > maxWidth) {
					int nBreakPos = findBreak(text, offset, maxWidth);
					line = new String(text.toCharArray(), offset, nBreakPos - offset);
					output[lineCount++] = line;

					offset = nBreakPos;
					continue;
				}

				line = new String(text.toCharArray(), offset, idx - offset);
				output[lineCount++] = line;
				offset = idx;
				offset++;

				continue;
			}

			line = new String(text.toCharArray(), offset, text.toCharArray().length - offset);
			if (ImageUtil.stringWidth(line) > maxWidth) {
				int nBreakPos = findBreak(text, offset, maxWidth);
				line = new String(text.toCharArray(), offset, nBreakPos - offset);
				output[lineCount++] = line;

				offset = nBreakPos;
				continue;
			}
			if (text.toCharArray().length > offset) { // 处于\n之后，并不是末尾

				char char1 = text.substring(offset).toCharArray()[0];
				if (char1 != '\u0000') {
					line = new String(text.toCharArray(), offset, text.toCharArray().length - offset);

					output[lineCount++] = line;

				}
			}
			return lineCount;
		}

	}

	private static int findBreak(String string, int offset, int maxWidth) {
		String str = string.substring(offset);
		int nAllLen = str.length();
		int breakPos = offset + nAllLen - 1;
		for (int i = 1; i < nAllLen; i++) {
			String str1 = str.substring(0, i);
			int j = ImageUtil.stringWidth(str1);
			if (j > maxWidth) {
				breakPos = offset + i - 1;
				break;
			}
		}
		return breakPos;
	}

}
