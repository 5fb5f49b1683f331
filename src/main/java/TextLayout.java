/*
 * Wraps and draws text with TextManager.splitLines and Painter after stripping inline
 * dollar-marked codes. layoutLines and countPages only measure, giving a line total and the
 * starting line of each page. drawPageLines draws one page from a given line and returns where the
 * next page starts, while drawLines draws every line of a block in the current style. setColor and
 * setColorRgb set the color that both drawing methods apply.
 */
import javax.microedition.lcdui.Graphics;

public final class TextLayout {
    static TextLayout instance = new TextLayout();
    FontData fontData = new FontData();
    /**
     * Line buffer for drawLines; wrappedLines below serves drawPageLines, and splitLines fills
     * whichever one it is given.
     */
    private String[] pageLines = new String[70];
    private int lineCount = 0;
    int style;
    int color;
    String[] wrappedLines = new String[100];
    /**
     * Line where the next page begins, updated by drawPageLines.
     */
    private int firstLine = 0;
    int lineTotal = 0;
    /**
     * maxWidth is the wrap width and maxRows the number of lines per page, which must be positive.
     * The start line of each page goes into outTotal, so 23 lines with 10 rows write 0, 10 and 20
     * and return 23.
     */
    static int layoutLines(String text, int maxWidth, int maxRows, short[] outTotal) {
        String processedText = text;

        // 제어 코드 제거
        processedText = GameUtil.replaceAll(processedText, TextManager.instance.getText(504));
        processedText = GameUtil.replaceAll(processedText, TextManager.instance.getText(505));
        processedText = GameUtil.replaceAll(processedText, TextManager.instance.getText(506));
        processedText = GameUtil.replaceAll(processedText, TextManager.instance.getText(507));
        processedText = GameUtil.replaceAll(processedText, TextManager.instance.getText(508));
        processedText = GameUtil.replaceAll(processedText, "$\ub178\ub791$");
        processedText = GameUtil.replaceAll(processedText, "$\ud770\uc0c9$");
        processedText = GameUtil.replaceAll(processedText, "$\uc8fc\ud669$");
        processedText = GameUtil.replaceAll(processedText, "$\ube68\uac15$");
        processedText = GameUtil.replaceAll(processedText, "$\uadf8\ub9b0$");
        processedText = GameUtil.replaceAll(processedText, "$-");
        processedText = GameUtil.replaceAll(processedText, "$+");
        processedText = GameUtil.replaceAll(processedText, "$1");
        processedText = GameUtil.replaceAll(processedText, "$3");
        processedText = GameUtil.replaceAll(processedText, "$)");
        processedText = GameUtil.replaceAll(processedText, "$:");
        processedText = GameUtil.replaceAll(processedText, "$(");
        processedText = GameUtil.replaceAll(processedText, "$@");
        processedText = GameUtil.replaceAll(processedText, "$*");
        // The bare dollar is stripped last; removing it earlier would break the longer codes and
        // leave their trailing characters, turning $1 into 1.
        processedText = GameUtil.replaceAll(processedText, "$");

        int lines = TextManager.splitLines(processedText, maxWidth, TextManager.lineBuffer, 0);
        int total = lines;

        if (outTotal == null) {
            outTotal = new short[20];
        }

        int pages = (total / maxRows) + (total % maxRows > 0 ? 1 : 0);
        for (int i = 0; i < pages; i++) {
            outTotal[i] = (short) (i * maxRows);
        }

        return total;
    }


    final void setColorRgb(int r, int g, int b) {
        color = ColorUtil.toColor(r, g, b);
    }
    /**
     * Splits 0xRRGGBB into channels, so 0xFF8000 gives 255, 128 and 0; any top byte is dropped.
     */
    final void setColor(int rgb) {
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        color = ColorUtil.toColor(r, g, b);
    }

    final int drawTextPage(Graphics g, String text, int width, int x, int y, int startLine, int endLine, int loop, int align) {
        return drawPageLines(g, text, x, y, startLine, endLine, loop, align);
    }

    /**
     * targetWidth is both the wrap width and the alignment width, and linesPerPage acts as a pixel
     * height measured from topMargin.
     */
    final int drawPageLines(Graphics g, String text, int leftMargin, int topMargin, int targetWidth,
                            int linesPerPage, int currentOffset, int align) {

        // 제어 코드 제거
        String s = GameUtil.replaceAll(text, TextManager.instance.getText(504));
        s = GameUtil.replaceAll(s, TextManager.instance.getText(505));
        s = GameUtil.replaceAll(s, TextManager.instance.getText(506));
        s = GameUtil.replaceAll(s, TextManager.instance.getText(507));
        s = GameUtil.replaceAll(s, TextManager.instance.getText(508));
        s = GameUtil.replaceAll(s, "$\ub178\ub791$");
        s = GameUtil.replaceAll(s, "$\ud770\uc0c9$");
        s = GameUtil.replaceAll(s, "$\uc8fc\ud669$");
        s = GameUtil.replaceAll(s, "$\ube68\uac15$");
        s = GameUtil.replaceAll(s, "$\uadf8\ub9b0$");
        s = GameUtil.replaceAll(s, "$-");
        s = GameUtil.replaceAll(s, "$+");
        s = GameUtil.replaceAll(s, "$1");
        s = GameUtil.replaceAll(s, "$3");
        s = GameUtil.replaceAll(s, "$)");
        s = GameUtil.replaceAll(s, "$:");
        s = GameUtil.replaceAll(s, "$(");
        s = GameUtil.replaceAll(s, "$@");
        s = GameUtil.replaceAll(s, "$*");
        s = GameUtil.replaceAll(s, "$ ");

        lineTotal = TextManager.splitLines(s, targetWidth, wrappedLines, 0);

        firstLine = currentOffset;

        Painter.setColor(g, color);

        int y = topMargin;
        int i = firstLine;

        // Draws from the stored offset until the next line would cross the page bottom. With
        // height 60, line step 14 and line height 12, lines start at 0, 14, 28 and 42; then 56 - 2
        // + 12 = 66 reaches 60 and the loop stops.
        while (i < lineTotal) {
            int lineX;

            // Bit 8 right-aligns and bit 1 centers; bit 8 wins when both are set.
            if ((align & 8) > 0) {
                // 오른쪽 정렬
                lineX = targetWidth - Painter.stringWidth(wrappedLines[i]);
            } else if ((align & 1) > 0) {
                // 중앙 정렬
                lineX = leftMargin + (targetWidth - Painter.stringWidth(wrappedLines[i])) / 2;
            } else {
                lineX = leftMargin;
            }

            // Anchor 20 is Graphics.TOP | LEFT, and each line is drawn one pixel above its slot.
            Painter.drawString(g, wrappedLines[i], lineX, y - 1, 20);
            y += fontData.nextLineHeight;

            if (topMargin + linesPerPage <= (y - 2) + fontData.lineHeight) {
                break;
            }
            ++i;
        }

        // Returns the line after the last one drawn; when all remaining lines fit, the loop ends
        // at lineTotal and the result is lineTotal + 1.
        firstLine = i + 1;

        return firstLine;
    }

    final int countPages(String text, int startIndex, int linesPerPage, short[] outTotal) {
        // Lines per page are the area height minus 2, divided by the line step, so 100 and 14 give
        // 7. startIndex is passed on as the wrap width, and 23 lines then make 4 pages.
        int perPage = (linesPerPage - 2) / this.fontData.nextLineHeight;
        System.out.println("MjoyFont.GetStrArray() areaHeight : " + linesPerPage);
        System.out.println("MjoyFont.GetStrArray() m_pDefaultFontData.NEXT_LINE_HEIGHT : " + this.fontData.nextLineHeight);
        System.out.println("MjoyFont.GetStrArray() nCountPerPage : " + perPage);
        System.out.println("MjoyFont.GetStrArray() pStr.length() : " + text.length());

        int totalLines = layoutLines(text, startIndex, perPage, outTotal);
        return totalLines / perPage + (totalLines % perPage > 0 ? 1 : 0);
    }

    final int drawLines(Graphics g, String text, int mode, int x, int y, int width, int textStyle) {
        // 문자열 분할
        lineCount = TextManager.splitLines(text, width, pageLines, 0);

        // 특정 스타일일 경우 첫 줄 폭 측정
        if (mode == 0) {
            switch (textStyle) {
                case 1:
                case 3:
                    Painter.stringWidth(pageLines[0]);
                    break;
                case 4:
                    Painter.stringWidth(pageLines[0]);
                    break;
            }
        }

        // 색상 적용
        Painter.setColor(g, color);


        // The style is applied only around the loop and reset to style 0 afterwards.
        TextStyler.instance.apply(g, style);
        for (int i = 0; i < lineCount; i++) {
            Painter.drawString(g, pageLines[i], x, y + i * fontData.lineHeight, Graphics.HCENTER);
        }
        TextStyler.instance.apply(g, 0);

        // Returns the character count of the input, not the line count.
        return text.length();
    }
}
