/*
 * Loads a 12x12 one-bit bitmap font from a .mcd resource and draws strings pixel by pixel through
 * the graphics field. load reads a glyph count, that many character codes into charset, then
 * twelve row masks per glyph into DrawUtil objects in glyphs. The position of a character in
 * charset is its glyph's index in glyphs, which is how drawString finds the bitmap. drawAligned
 * turns an anchor into a top-left point and calls drawString, whose pen advance matches measure.
 * graphics must be assigned before any drawing call.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// 12x12 点阵字体
public final class BitmapFont
{
    
    Graphics graphics;
    Vector glyphs;
    /**
     * Characters in glyph order; load appends to it, so indexOf here gives the matching glyphs
     * index.
     */
    String charset = "";
    public static BitmapFont instance;
    
   
    // 从 .mcd 资源加载字符表与点阵数据
    public final void load(String fileName) throws IOException
    {
        glyphs = new Vector();
        
        InputStream stream = this.getClass().getResourceAsStream("/" + fileName + ".mcd");
        
        // Four bytes read most significant first form the glyph count.
        int glyphCount = (stream.read() << 24) | (stream.read() << 16) | (stream.read() << 8) | stream.read();

        for (int i = 0; i < glyphCount; i++)
        {
            // Each character code is two bytes, high byte first.
            int ch = (stream.read() << 8) | stream.read();
            charset += (char)ch;
        }
        
        for (int i = 0; i < glyphCount; i++)
        {
            DrawUtil dataBuf = new DrawUtil(this);
            dataBuf.colors = new int[12];
            
            for(int j = 0; j < 12; j++)
            {
                // One 16-bit row mask per pixel row; bit 11 is the leftmost column and bit 0 the
                // twelfth.
                int temp = (stream.read() << 8) | stream.read();
                dataBuf.colors[j] = temp;
            }
            
            glyphs.addElement(dataBuf);
        }
        stream.close();
    }
    
    // 按锚点方式对齐绘制文字
    public final void drawAligned(String text, int x, int y, int align)
    {
        // Anchor values are MIDP Graphics bit sums: 3, 17 and 33 center on x by half the measured
        // width; 10, 24 and 40 right-align; 6, 20 and 36 keep x. Rows of 3/6/10 lift y by 6, half
        // the glyph height; 17/20/24 keep y as the top; 33/36/40 lift it by 12. Example: "AB" at x
        // 100 with 17 measures 12, so drawing starts at x 94.
        switch (align)
        {   
            case 3:
                drawString(text, x-(measure(text)>>1), y-6);
                break;
        
            case 6:
                drawString(text, x, y-6);
                break;
        
            case 10:
                drawString(text, x-measure(text), y-6);
                break;
                
            case 17:
                drawString(text, x-(measure(text)>>1), y);
                break;
                
            case 20:
                drawString(text, x, y);
                break;
        
            case 24:
                drawString(text, x-measure(text), y);
                break;
            case 33:
                drawString(text, x-(measure(text)>>1), y-12);
                break;
            case 36:
                drawString(text, x, y-12);
                break;
            
            case 40:
                drawString(text, x-measure(text), y-12);
                break;
               
            // Any other anchor draws with x, y as the top-left corner.
            default:
                drawString(text, x, y);
                break;
        } 
    }
    
    // 测量文字宽度：半角 6，全角 12
    public static int measure(String text)
    {
        int width = 0;
        // An empty string measures 0; a null text throws.
        if (text.equals(""))
        {
            return 0;
        }
        
        char[] chars = text.toCharArray();
      
        for (int i = 0; i < chars.length; i++)
        {
            // Codes below 127 count 6 pixels and all others, 127 included, count 12; "a" plus one
            // Hangul syllable measures 18.
            if (chars[i] < 127)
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
    
    // 逐点绘制字符串，字库中没有的字符画成实心方块
    private void drawString(String text, int x, int y)
    {
        
        int dataBuf[] = null;
        int pos = 0;
        char[] chars = text.toCharArray();
        
        int w;
        DrawUtil myDraw;
        boolean outOfBound;
        
        for (int i = 0; i < chars.length; i++)
        {
            // NUL characters draw nothing and do not move the pen.
            if (chars[i] == '\0')
            {
                
                continue;
            }
            
            w = charset.indexOf(chars[i]);
            // A character missing from charset is drawn as a solid 12x12 block but still advances
            // by its width class.
            outOfBound = w == -1;
            if (w != -1)
            {
                myDraw = (DrawUtil)(glyphs.elementAt(w));
                dataBuf = myDraw.colors;
            }
            int j0;
            
            for (int j = 0; j < 12 * 12; j++)
            {
                // j walks the 144 pixels row by row: row j / 12, column j % 12, tested against bit
                // 11 - column. Example: j 13 is row 1, column 1, bit 10.
                j0 = outOfBound ? 0 : dataBuf[j / 12] & (1 << 12 - 1 - j % 12);
                if (outOfBound)
                {
                    // Each set pixel is drawn as a one-point line.
                    graphics.drawLine(x + pos + j % 12, y + j / 12, 
                                        x + pos + j % 12, y + j / 12);
                }
                else if (j0 != 0)
                {
                    graphics.drawLine(x + pos + j % 12, y + j / 12, 
                                        x + pos + j % 12, y + j / 12);
                }
            }
            
            // Same widths as measure, so centered and right-aligned text lines up; all 12 columns
            // are scanned even when the pen moves only 6.
            if (chars[i] < 127)
            {
                pos += 6;
            }
            else
            {
                pos += 12;
            }
        }
    }
}
