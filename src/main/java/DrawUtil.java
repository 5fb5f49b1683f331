/*
 * Static drawing and string helpers: rgb packs three colour channels into one int, the region
 * methods set a colour from a Holder and hand the rectangle to GfxUtil for a fill, a line call or
 * an image copy, and format expands a small printf-style pattern. The static methods touch no
 * instance state, so they can be called in any order.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DrawUtil {
   int[] colors;

   public DrawUtil() {
   }

   /**
    * Each channel is masked to its low 8 bits before shifting, so out-of-range input wraps instead
    * of spilling into a neighbour: rgb(255, 128, 0) gives 0xFF8000, and rgb(256, 0, 1) gives
    * 0x000001.
    */
   public static int rgb(int r, int g, int b) {
      return (r & 255) << 16 | (g & 255) << 8 | b & 255;
   }

   /**
    * Sets g's colour from the Holder's value before filling; drawRegion follows the same two steps
    * with a line call instead of a fill.
    */
   public static final void fillRegion(Graphics g, int x, int y, int width, int height, Holder rgb) {
      GfxUtil.setColorRgb(g, rgb.value);
      GfxUtil.fillRectBox(g, x, y, width, height);
   }

   public static final void drawRegion(Graphics g, int x, int y, int width, int height, Holder rgb) {
      GfxUtil.setColorRgb(g, rgb.value);
      GfxUtil.drawLineSeg(g, x, y, width, height);
   }

   public static final void drawImageRegion(Graphics g, int x, int y, int width, int height, Image image, int srcX, int srcY, Holder paint) {
      // Nothing is drawn unless both width and height are positive.
      if(width > 0 && height > 0) {
         GfxUtil.drawImageAligned(g, x, y, image, srcX, srcY, width, height, 0);
      }

   }

   /**
    * Expands pattern left to right, copying the text between percent signs and giving each
    * conversion the next argument in order. %c and %s take a String, %d takes an Integer and %%
    * emits a percent sign, and each may carry a one- or two-character width such as 5 or -5.
    * Example: "%s(%d)" with "L" and 3 yields "L(3)".
    */
   public static String format(String pattern, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
      int start = 0;
      String result = "";
      String pad = "";
      int next = 0;
      // only the first three arguments are used
      Object[] args = new Object[]{arg1, arg2, arg3, null, null};

      while(true) {
         int i = pattern.indexOf("%", start);
         // indexOf never returns less than start, so i is 0 only when the pattern opens with a
         // percent sign on the first pass; -1 means no conversions remain, so the rest of the
         // pattern is appended and returned.
         if(i > 0) {
            result = new StringBuffer(String.valueOf(result)).append(pattern.substring(start, i)).toString();
            start = i + 1;
         } else {
            if(i != 0) {
               return new StringBuffer(String.valueOf(result)).append(pattern.substring(start)).toString();
            }

            start = i + 1;
         }

         boolean match = false;
         pad = "";

         // Tries the four conversions in order and stops at the first one that matches at start.
         // If none matches, only the percent sign is dropped and the next pass copies what follows
         // as plain text: "%x" yields "x", and a trailing percent sign vanishes.
         for(int kind = 0; kind < 4; ++kind) {
            int end;
            switch(kind) {
            case 0:
               if(pattern.indexOf("%", start) == start) {
                  result = new StringBuffer(String.valueOf(result)).append("%").toString();
                  ++start;
                  match = true;
               }
               break;
            case 1:
               end = pattern.indexOf("c", start);
               if(end == start) {
                  result = new StringBuffer(String.valueOf(result)).append((String)args[next++]).toString();
                  start = end + 1;
                  match = true;
               } else if(end > start && end <= start + 2) {
                  // The one or two characters before the letter are the width: for "%-5s" with
                  // "ab", width is -5 and padCount is 5 - 2 = 3, so three spaces are added; a
                  // value as long as the width or longer gets no padding and is never cut.
                  int width = Integer.parseInt(pattern.substring(start, end));
                  String value = (String)args[next++];
                  int padCount = NumUtil.abs(width) - value.length();
                  if(padCount > 0) {
                     for(int j = 0; j < padCount; ++j) {
                        pad = new StringBuffer(String.valueOf(pad)).append(" ").toString();
                     }
                  }

                  // A negative width puts the padding after the value, a positive one before it:
                  // "%3d" with 7 gives "  7".
                  if(width < 0) {
                     result = new StringBuffer(String.valueOf(result)).append(value).append(pad).toString();
                  } else {
                     result = new StringBuffer(String.valueOf(result)).append(pad).append(value).toString();
                  }

                  start = end + 1;
                  match = true;
               }
               break;
            case 2:
               end = pattern.indexOf("d", start);
               if(end == start) {
                  result = new StringBuffer(String.valueOf(result)).append(((Integer)args[next++]).toString()).toString();
                  start = end + 1;
                  match = true;
               } else if(end > start && end <= start + 2) {
                  int width = Integer.parseInt(pattern.substring(start, end));
                  String value = ((Integer)args[next++]).toString();
                  int padCount = NumUtil.abs(width) - value.length();
                  if(padCount > 0) {
                     for(int j = 0; j < padCount; ++j) {
                        pad = new StringBuffer(String.valueOf(pad)).append(" ").toString();
                     }
                  }

                  if(width < 0) {
                     result = new StringBuffer(String.valueOf(result)).append(value).append(pad).toString();
                  } else {
                     result = new StringBuffer(String.valueOf(result)).append(pad).append(value).toString();
                  }

                  start = end + 1;
                  match = true;
               }
               break;
            case 3:
               end = pattern.indexOf("s", start);
               if(end == start) {
                  result = new StringBuffer(String.valueOf(result)).append((String)args[next++]).toString();
                  start = end + 1;
                  match = true;
               } else if(end > start && end <= start + 2) {
                  int width = Integer.parseInt(pattern.substring(start, end));
                  String value = (String)args[next++];
                  int padCount = NumUtil.abs(width) - value.length();
                  if(padCount > 0) {
                     for(int j = 0; j < padCount; ++j) {
                        pad = new StringBuffer(String.valueOf(pad)).append(" ").toString();
                     }
                  }

                  if(width < 0) {
                     result = new StringBuffer(String.valueOf(result)).append(value).append(pad).toString();
                  } else {
                     result = new StringBuffer(String.valueOf(result)).append(pad).append(value).toString();
                  }

                  start = end + 1;
                  match = true;
               }
            }

            if(match) {
               break;
            }
         }
      }
   }

   DrawUtil(BitmapFont font) {
   }
}
