/*
 * Lays out wrapped text inside a box on a Graphics. drawPagedText strips markup tags, wraps
 * through GameText.wrapText into words, draws from the scroll line down until the box bottom and
 * returns the line to start from next. splitLines and countPages repeat the stripping and wrap
 * into GameText.buffer to count lines and pages and fill page start offsets. drawTextBlock wraps
 * the unstripped text into lineBuffer and draws every line. color, set through either setter, is
 * applied before drawing; paged lines step by font.speed, block lines by font.baseValue.
 */
import javax.microedition.lcdui.Graphics;

public final class TextPager
{
    static TextPager instance = new TextPager();
    
	SessionInfo font = new SessionInfo();

	private String lineBuffer[] = new String[70];
    
    private int lineCount=0;
   
	int bgColor;
	
	int color;
    
    /**
     * Line storage for drawPagedText; wordCount holds what the last wrapText call returned for it.
     */
    String[] words = new String[100];
    
    private int firstLine = 0;
    int wordCount = 0;

	final void setColorRgb(int r, int g, int b)
	{
		this.color = DrawUtil.rgb(r, g, b);
	}

	final void setColorPacked(int c)
	{
        // Example: 0x336699 gives r 0x33, g 0x66, b 0x99; bits above 23 are dropped.
        int r = (c >> 16) & 0xFF;
		int g = (c >> 8) & 0xFF;
		int b = (c) & 0xFF;
        
		this.color = DrawUtil.rgb(r, g, b);
        
	}

	/**
	 * Delegates to the overload below, which takes its first line from scroll.
	 */
	final int drawPagedText(Graphics g, String text, int startPage, int x, int y, int width, int height, int scroll, int align)
	{
		return drawPagedText(g, text, x, y, width, height, scroll, align);
	}
	
	final int drawPagedText(Graphics g, String pstrText, int nStartX, int nStartY, int nWidth, int nHeight, int nScrollPos, int dwStyle)
	{
        
        // Texts 504 to 508 from GameText, then literal $-delimited tags and $-prefixed codes, are
        // cut before wrapping, so widths are measured on visible text only.
        pstrText = NumUtil.removeAll(pstrText, GameText.instance.getText(504));
        pstrText = NumUtil.removeAll(pstrText, GameText.instance.getText(505));
        pstrText = NumUtil.removeAll(pstrText, GameText.instance.getText(506));
        pstrText = NumUtil.removeAll(pstrText, GameText.instance.getText(507));
        pstrText = NumUtil.removeAll(pstrText, GameText.instance.getText(508));
        
        pstrText = NumUtil.removeAll(pstrText, "$노랑$");
	
    	pstrText = NumUtil.removeAll(pstrText, "$흰색$");
		
		pstrText = NumUtil.removeAll(pstrText, "$주황$");
		
		pstrText = NumUtil.removeAll(pstrText, "$빨강$");
		
		pstrText = NumUtil.removeAll(pstrText, "$그린$");
		
		pstrText = NumUtil.removeAll(pstrText, "$" + "-");
		
		pstrText = NumUtil.removeAll(pstrText, "$" + "+");
		
		pstrText = NumUtil.removeAll(pstrText, "$" + "1");
		
		pstrText = NumUtil.removeAll(pstrText, "$" + "3");
		
		pstrText = NumUtil.removeAll(pstrText, "$" + ")");
		
		pstrText = NumUtil.removeAll(pstrText, "$" + ":");
		
		pstrText = NumUtil.removeAll(pstrText, "$" + "(");

		pstrText = NumUtil.removeAll(pstrText, "$" + "@");
		
        pstrText = NumUtil.removeAll(pstrText, "$" + "*");
		
        // "$ " is the last pattern here; unlike splitLines, any other $ stays in the text.
        pstrText = NumUtil.removeAll(pstrText, "$" + " ");
        
        wordCount = GameText.wrapText(pstrText, nWidth, words, 0);
		
        firstLine = nScrollPos;
		
        GfxUtil.setColorRgb(g, color);
		
        int _y = nStartY;
		int _temp = firstLine;
		// _temp tracks the line index to resume from; it ends at wordCount when every line fits.
		for (int i = firstLine; i < wordCount; i++)
		{
			int _x = nStartX;

            // Bit 8 right-aligns and wins over bit 1, which centers. Example: box width 100, line
            // width 40, centered, gives x = start + 30.
            if ((dwStyle & 8) > 0)
			{
				_x = nStartX + nWidth - GfxUtil.measureText(words[i]);
			}
            else if((dwStyle & 1) > 0) 
			{
				_x = nStartX + (nWidth - GfxUtil.measureText(words[i])) / 2;
			}

			GfxUtil.drawAlignedText(g, words[i], _x, _y-1, 20);
           
           
            // The line just drawn is tested after this step, so it is always drawn even when it
            // crosses the bottom.
            _y += font.speed;
			
            // 超出显示区域时停止，记录下一页的起始行
            if (nStartY + nHeight <= _y - 1- 1 + font.baseValue)
			{
			    // On overflow the resume point stays on the line just drawn rather than the one
			    // after it.
			    _temp = i ;
				break;
			}
            _temp = i + 1;
		}
        firstLine = _temp + 1;
        
		return  firstLine;
	}

	final int countPages(String pStr, int nWidth, int nHeight, short[] pOffsets)
	{
		// Example: height 100 with speed 14 gives 7 lines per page; a speed of 0 throws on this
		// division.
		int nCountPerPage = (nHeight-2) / font.speed;
		System.out.println("MjoyFont.GetStrArray() areaHeight : " + nHeight);
		System.out.println("MjoyFont.GetStrArray() m_pDefaultFontData.NEXT_LINE_HEIGHT : " + font.speed);
		System.out.println("MjoyFont.GetStrArray() nCountPerPage : " + nCountPerPage);
		System.out.println("MjoyFont.GetStrArray() pStr.length() : " + pStr.length());
		
        int nLine = splitLines(pStr, nWidth, nCountPerPage, pOffsets);
		// Pages round up: 15 lines at 7 per page give 3. pOffsets needs a slot per page, or null.
		int nTotalPage = nLine / nCountPerPage + ((nLine % nCountPerPage > 0) ? 1 : 0);
		return nTotalPage;
	}

	/**
	 * Wraps input into GameText.buffer and writes each page's first line index into pageOffsets,
	 * then returns the line count. A null pageOffsets gets a local array sized to the pages, so only the
	 * count reaches the caller. A non-null array needs a slot for every page.
	 */
	static int splitLines(String input, int maxWidth, int linesPerPage, short[] pageOffsets)
	{
        input = NumUtil.removeAll(input, GameText.instance.getText(504));
        input = NumUtil.removeAll(input, GameText.instance.getText(505));
        input = NumUtil.removeAll(input, GameText.instance.getText(506));
        input = NumUtil.removeAll(input, GameText.instance.getText(507));
        input = NumUtil.removeAll(input, GameText.instance.getText(508));
        
        input = NumUtil.removeAll(input, "$노랑$");
		
        input = NumUtil.removeAll(input, "$흰색$");
		
        input = NumUtil.removeAll(input, "$주황$");
		
        input = NumUtil.removeAll(input, "$빨강$");
		
        input = NumUtil.removeAll(input, "$그린$");
		
		input = NumUtil.removeAll(input, "$" + "-");
		
		input = NumUtil.removeAll(input, "$" + "+");
		
		input = NumUtil.removeAll(input, "$" + "1");
		
		input = NumUtil.removeAll(input, "$" + "3");
		
		input = NumUtil.removeAll(input, "$" + ")");
		
		input = NumUtil.removeAll(input, "$" + ":");
	
		input = NumUtil.removeAll(input, "$" + "(");

		input = NumUtil.removeAll(input, "$" + "@");
		
        input = NumUtil.removeAll(input, "$" + "*");
		
        // Every remaining $ is removed here, which drawPagedText does not do.
        input = NumUtil.removeAll(input, "$");

        int lineCount = GameText.wrapText(input, maxWidth, GameText.buffer, 0);

		if (pageOffsets == null)
		{
			// lineCount / linesPerPage + 1 is at least the rounded-up page count; 14 lines at 7
			// per page gives 3 slots for 2 pages.
			pageOffsets = new short[lineCount / linesPerPage + 1];
		}

		// Zero lines give zero pages, leaving pageOffsets untouched.
		int pageCount = (lineCount / linesPerPage) + ((lineCount % linesPerPage) > 0 ? 1 : 0);

		for (int i = 0; i < pageCount; i++)
		{
			// Page i starts at line i * linesPerPage: at 7 per page, 0, 7, 14.
			pageOffsets[i] = (short) (i * linesPerPage);
		}
		return lineCount;
	}
    
    final int drawTextBlock(Graphics g, String pstrText, int nStartPos, int nStartX, 
                            int nStartY, int nWidth, int dwStyle)
    {
        int nextX = nStartX; 
        
        int nextY = nStartY; 
        
        // No tags are stripped here, unlike the paged methods.
        lineCount = GameText.wrapText(pstrText, nWidth, lineBuffer, 0);
    
        // 首行宽度被测量，但结果不参与定位
        if (nStartPos == 0)
        {
            if (dwStyle != 1 && dwStyle != 3)
            {
                if (dwStyle == 4)
                {
                    GfxUtil.measureText(lineBuffer[0]);
                }
            }
            else
            {
                GfxUtil.measureText(lineBuffer[0]);
            }
        }
       
        GfxUtil.setColorRgb(g, color);
        
        // The lines are drawn between a drawStateOverlay call with bgColor and one with 0.
        SkinRenderer.instance.drawStateOverlay(g, bgColor);
        
        int i = 0;
        for (i = 0; i < lineCount; i++)
        {
            // Every line shares nStartX and anchor 1, moving down by font.baseValue each time.
            GfxUtil.drawAlignedText(g, lineBuffer[i], nextX, nextY + i * font.baseValue, 1);
        }
    
        SkinRenderer.instance.drawStateOverlay(g, 0);
        // The return value is the whole text length, whatever nStartPos is.
        i = pstrText.length();
     
        return i;
    }

}
