/*
 * Draws text pixel by pixel from 12-row glyph bitmaps, looked up by each character's position in
 * charset, and measures text with the same width rule. drawString needs graphics, glyphs and
 * charset set first. glyphs must hold one MathHelper per charset character, in the same order, and
 * its values array gives one int per glyph row.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Simple bitmap font renderer.
public final class FontRenderer
{
	Graphics graphics;
	Vector glyphs;
	String charset = "";

	public static FontRenderer instance;

	public FontRenderer()
	{
	}

	// Renders a string using a 12-wide, 12-high glyph grid extracted from charset.
	public final void drawString(String text, int baseX, int baseY, int anchor)
	{
		FontRenderer font = this;
		int penX = 0;
		String str = text;
		char[] chars = str.toCharArray();
		int[] currentGlyph = null;

		for(int ci = 0; ci < chars.length; ++ci)
		{
			if(chars[ci] != 0)
			{
				boolean fallback = true;
				int index;
				// A character missing from charset keeps fallback set and is drawn as a solid
				// 12x12 block.
				if((index = font.charset.indexOf(chars[ci])) != -1)
				{
					MathHelper glyph = (MathHelper) font.glyphs.elementAt(index);
					currentGlyph = glyph.values;
					fallback = false;
				}

				for(int px = 0; px < 12 * 12; ++px)
				{
					// Bit 11 is the leftmost column: px 13 is row 1, column 1, so it tests bit 10
					// of row 1.
					int bits = fallback ? 0 : currentGlyph[px / 12] & 1 << 11 - px % 12;
					if(fallback)
					{
						font.graphics.drawLine(baseX + penX + px % 12, baseY + px / 12, baseX + penX + px % 12, baseY + px / 12);
					}
					else if(bits != 0)
					{
						font.graphics.drawLine(baseX + penX + px % 12, baseY + px / 12, baseX + penX + px % 12, baseY + px / 12);
					}
				}

				// Characters below 127 advance 6 pixels and others advance 12; measureString uses
				// the same rule, so the two must change together.
				if(chars[ci] < 127)
				{
					penX += 6;
				}
				else
				{
					penX += 12;
				}
			}
		}
	}

	// Measures a string by summing per-character widths.
	public static int measureString(String text)
	{
		int width = 0;
		// An empty string returns 0 early; for example, "Ab" plus one character at or above 127
		// measures 6+6+12 = 24.
		if(text.equals(""))
		{
			return 0;
		}

		char[] chars = text.toCharArray();
		for(int ci = 0; ci < chars.length; ++ci)
		{
			if(chars[ci] < 127)
			{
				width += 6;
			}
			else
			{
				width += 12;
			}
		}

		return width;
	}
}
