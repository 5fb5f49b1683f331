/*
 * Draws the user interface onto MIDP Graphics through one shared instance holding the screen
 * Graphics, a screen-sized back buffer, the current paint color, a clip rectangle, palettes and a
 * random seed. init must run before any drawing: it creates the buffer and paint holder and
 * derives the channel masks and mapped color table other calls read. Drawing methods trim each
 * rectangle against the clip rectangle, the screen or the buffer, then hand the rest to DrawUtil
 * or GfxUtil. Effect ids 15 to 18, where taken, first flood the target with backIndex, and the
 * back buffer reaches the screen as four wrapped quadrants following the GameMap view.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SkinRenderer
{
	/**
	 * Single shared renderer, created when the class loads; apart from the palette and color
	 * arrays, its drawing state is only set up by init.
	 */
	static SkinRenderer instance = new SkinRenderer();

	int focusIndex;
	int whiteColor;

	int maskRedIndex;
	int maskGreenIndex;
	int maskBlueIndex;

	private int maskBitsR;
	private int maskBitsG;
	private int maskBitsB;

	private int maskOffsetR;
	private int maskOffsetG;
	private int maskOffsetB;

	private int shiftR;
	private int shiftG;
	private int shiftB;

	private byte red;
	private byte green;
	private byte blue;

	/**
	 * Current paint color passed to every DrawUtil line, fill and blit here; setColor and setRgb
	 * overwrite it, so later draws use the last color set.
	 */
	private Holder paint;

	/**
	 * Clip rectangle held as edges: right and bottom are coordinates, not sizes, so a span
	 * overruns when x + w > clipRight.
	 */
	private int clipLeft;
	private int clipTop;
	private int clipBottom;
	private int clipRight;

	Graphics screen;
	Graphics bufferGraphics;

	/**
	 * State for nextRandom, seeded from the clock in init and masked to 31 bits there.
	 */
	private long seed;

	/**
	 * Scratch bit position shared by the scan loops in computeMaskBits.
	 */
	private int bitIndex;

	private int[] palette;
	/**
	 * Twelve palette slots of 256 colors; init loads slots 0-8 and 10 from resources, makes slot 9
	 * an empty 256-entry table and leaves slot 11 null.
	 */
	int[][] palettes = new int[12][];
	/**
	 * Fill color for effects 15-18 and drawBackground; init sets it to -1.
	 */
	int backIndex;

	/**
	 * Color table built by init, indexed by a fixed color number 0-27.
	 */
	int[] colors = new int[28];

	int width;
	int height;

	/**
	 * Back buffer size; init makes it equal to the screen size, and the wrapped blits and slider
	 * clipping use it.
	 */
	int bufWidth;

	int bufHeight;

	int reserved = 0;

	/**
	 * Percentage read by effect 12 in mapOpacity and drawImageMode.
	 */
	int alphaPercent;

	int dirtyFlag;

	/**
	 * Off-screen image drawn into through bufferGraphics and copied to the screen by
	 * drawBackEffect and drawScrollingTiles.
	 */
	private Image backBuffer;

	/**
	 * When positive, the next back-buffer blit draws two pixels lower and shortens the lower band;
	 * the blit then resets it, so it lasts one frame.
	 */
	byte scrolled;
	/**
	 * Graphics that effect fills, text, digits and images draw into; init points it at the screen.
	 */
	Graphics drawTarget;

	// Copies a horizontally clipped strip of the source image to the top row of the target image.
	final void drawImageToImage(ImageEntry target, int srcX, int imgId, int srcW, int height, Image source, int ui2, int x, int y, int anchor)
	{
		// Clips against the target image's size: a negative x moves the source start right and
		// narrows the strip, e.g. x = -5 with srcW 20 reads from srcX + 5 and copies 15 pixels to
		// x 0. The destination row is always 0.
		int oldx = x;
		int oldy = 0;
		int newx = srcX;
		int newy = 0;
		int newwidth = srcW;
		int newheight = height;

		if( oldx < 0 )
		{
			newx -= oldx;
			newwidth += oldx;
			oldx = 0;
		}
		if( oldy < 0 )
		{
			newy -= oldy;
			newheight += oldy;
			oldy = 0;
		}
		if( oldx + newwidth > target.width )
		{
			newwidth = target.width - oldx;
		}
		if( oldy + newheight > target.height )
		{
			newheight = target.height - oldy;
		}
		if( newwidth <= 0 || newheight <= 0 )
			return;

		// MIDP's getGraphics throws IllegalStateException on an immutable image, so target.image
		// must be mutable.
		Graphics graphics = target.image.getGraphics();

		drawStateOverlay( graphics, 0 );
		System.out.println( "void DrawImageToImage" );
		GfxUtil.drawImageAligned( graphics, oldx, oldy, source, newx, newy, newwidth, newheight, 20 );
		drawStateOverlay( graphics, 0 );
	}

	final void drawClippedImage(Graphics g, int srcX, int srcY, int srcW, int srcH, Image img, int x, int y)
	{
		// Moves the source origin by the same amount the destination moves, so the visible part
		// still lines up after trimming to the clip rectangle.
		if( x < clipLeft )
		{
			srcX -= x - clipLeft;
			srcW = 16 + (x - clipLeft);
			x = clipLeft;
		}
		if( y < clipTop )
		{
			srcY -= y - clipTop;
			srcH += y - clipTop;
			y = clipTop;
		}
		if( x + srcW > clipRight )
			srcW = clipRight - x;
		if( y + srcH > clipBottom )
			srcH = clipBottom - y;
		if( srcW > 0 && srcH > 0 )
			GfxUtil.drawImageAligned( g, x, y, img, srcX, srcY, srcW, srcH, 20 );
	}

	final void init()
	{
		// Drawing goes straight to the Graphics from NumUtil until drawTarget is pointed
		// elsewhere.
		screen = drawTarget = NumUtil.graphics;

		width = NumUtil.screenWidth;
		height = NumUtil.screenHeight;

		bufWidth = width;
		bufHeight = height;

		// Image.createImage(w, h) gives a mutable image, which is what lets bufferGraphics draw
		// into it.
		backBuffer = Image.createImage( bufWidth, bufHeight );
		bufferGraphics = backBuffer.getGraphics();

		paint = new Holder();
		paint.value = DrawUtil.rgb( 255, 255, 255 );
		DrawUtil.fillRegion( bufferGraphics, 0, 0, bufWidth, bufHeight, paint );
		DrawUtil.fillRegion( screen, 0, 0, width, height, paint );

		// The mask keeps the seed non-negative before nextRandom starts stepping it.
		seed = System.currentTimeMillis() & 0x7fffffff;

		red = 0;
		green = 0;
		blue = 0;

		dirtyFlag = 1;
		backIndex = -1;

		setClip( 0, 0, width, height );
		// Resource ids map to slots out of order, so slot numbers, not load order, decide which
		// palette is which.
		palettes[1] = loadPalette( 30071 );
		palettes[2] = loadPalette( 30070 );
		palettes[3] = loadPalette( 30072 );
		palettes[0] = loadPalette( 30073 );
		palettes[4] = loadPalette( 30074 );
		palettes[5] = loadPalette( 30075 );
		palettes[6] = loadPalette( 30076 );
		palettes[7] = loadPalette( 30077 );
		palettes[8] = loadPalette( 30078 );
		palettes[10] = loadPalette( 30079 );
		palettes[9] = new int[256];

		palette = palettes[2];

		focusIndex = 0;

		whiteColor = GfxUtil.getWhiteColor( 255, 255, 255 );
		// Each channel mask is an entry of palette 2; computeMaskBits finds its offset and width,
		// and shift = 8 - width keeps the top bits of an 8-bit component. All three must be in
		// place before the mapColor calls below build the table.
		maskRedIndex = palette[3];
		maskGreenIndex = palette[5];
		maskBlueIndex = palette[6];
		computeMaskBits( maskRedIndex );
		computeMaskBits( maskGreenIndex );
		computeMaskBits( maskBlueIndex );
		shiftR = 8 - maskBitsR;
		shiftG = 8 - maskBitsG;
		shiftB = 8 - maskBitsB;
		setClip( 0, 0, width, height );

		// Entries 0 and 21 are zero, 1 is the platform white, 2-4 are the raw channel masks and
		// the rest are fixed RGB triples run through mapColor.
		colors[0] = 0;
		colors[1] = whiteColor;
		colors[2] = maskRedIndex;
		colors[3] = maskGreenIndex;
		colors[4] = maskBlueIndex;
		colors[5] = mapColor( 255, 150, 0 );
		colors[6] = mapColor( 0, 100, 0 );
		colors[7] = mapColor( 0, 20, 150 );
		colors[8] = mapColor( 0, 30, 200 );
		colors[9] = mapColor( 100, 0, 100 );
		colors[10] = mapColor( 150, 0, 150 );
		colors[11] = mapColor( 100, 0, 0 );
		colors[12] = mapColor( 150, 0, 0 );
		colors[13] = mapColor( 50, 50, 0 );
		colors[14] = mapColor( 80, 80, 0 );
		colors[15] = mapColor( 0, 0, 100 );
		colors[16] = mapColor( 0, 0, 200 );
		colors[17] = mapColor( 0, 70, 0 );
		colors[18] = mapColor( 255, 255, 0 );
		colors[19] = mapColor( 50, 50, 50 );
		colors[20] = mapColor( 180, 180, 180 );
		colors[21] = 0;
		colors[22] = mapColor( 100, 100, 255 );
		colors[23] = mapColor( 0, 100, 255 );
		colors[24] = mapColor( 255, 100, 0 );
		colors[25] = mapColor( 10, 255, 20 );
		colors[26] = mapColor( 120, 120, 250 );
		colors[27] = mapColor( 200, 0, 100 );
		// Ends by filling the whole back buffer with black inside the full-screen clip, over the
		// white fill made above.
		setColor( 0, 0, 0 );
		setClip( 0, 0, width, height );
		fillClippedRect( bufferGraphics, 0, 0, bufWidth, bufHeight );
	}

	/**
	 * Right and bottom are edge coordinates, e.g. setClip(0, 0, width, height) admits the whole
	 * screen.
	 */
	final void setClip( int _left, int _top, int _right, int _bottom )
	{
		clipLeft = _left;
		clipTop = _top;
		clipRight = _right;
		clipBottom = _bottom;
	}

	final void setPalette( int[] _palette )
	{
		palette = _palette;
	}

	// Finds the lowest set bit of a channel mask and counts its contiguous set bits.
	private void computeMaskBits( int key )
	{
		// Scans upward from bit 0 for the first set bit, then counts the run of set bits into the
		// width of whichever channel key equals, checked red, green, blue in that order. Example:
		// key 0xF800 gives offset 11 and width 5. A key of zero, or one whose only set bit is 31,
		// matches nothing and leaves that channel unchanged; if two masks are equal, only the
		// first matching channel is updated.
		bitIndex = 0;
		do
		{
			if( bitIndex >= 31 )
			{
				break;
			}
			if( (key & 1 << bitIndex) > 0 )
			{
				if( key == maskRedIndex )
				{
					maskOffsetR = bitIndex;
					for( maskBitsR = 0; (key & 1 << bitIndex) > 0; bitIndex++ )
					{
						if( bitIndex >= 32 )
						{
							return;
						}
						maskBitsR++;
					}

					return;
				}
				if( key == maskGreenIndex )
				{
					maskOffsetG = bitIndex;
					for( maskBitsG = 0; (key & 1 << bitIndex) > 0; bitIndex++ )
					{
						if( bitIndex >= 32 )
						{
							return;
						}
						maskBitsG++;
					}

					return;
				}
				if( key == maskBlueIndex )
				{
					maskOffsetB = bitIndex;
					for( maskBitsB = 0; (key & 1 << bitIndex) > 0; bitIndex++ )
					{
						if( bitIndex >= 32 )
						{
							return;
						}
						maskBitsB++;
					}

					return;
				}
				return;
			}
			bitIndex++;
		}
		while( true );
	}

	static int readUnsignedShort( byte[] datas, int i )
	{
		int i1;
		// A negative 16-bit value is moved into 0-65535 by adding 65536, e.g. -1 becomes 65535.
		if( (i1 = NumUtil.readShortLE( datas, i )) < 0 )
			i1 += 65536;
		return i1;

	}

	// Linear congruential generator returning a value in [min, max].
	final int nextRandom( int min, int max )
	{
		// Multiplies by a 64-bit constant and adds 1, wrapping on overflow; bits 32-47 of the new
		// state give a value 0-65535 reduced modulo the span. Example: nextRandom(3, 8) takes that
		// value mod 6 and adds 3, giving 3-8. max - min + 1 must not be zero, or the modulo throws
		// ArithmeticException.
		seed = seed * 6364136223846793005L + 1L;
		return (int)((seed >> 32) & 0x0000FFFFL) % (max - min + 1) + min;
	}

	static int packRgb( int red, int green, int blue )
	{
		// Packs components as 0xRRGGBB, e.g. (255, 150, 0) gives 0xFF9600; the parts are added,
		// not masked, so a component over 255 spills into the next one.
		return (red << 16) + (green << 8) + blue;
	}

	final int mapColor( int r, int g, int b )
	{
		// Keeps the top bits of each 8-bit component and moves them to the channel's offset; for a
		// channel of width 5 at offset 11, r = 255 becomes 31 << 11. Meaningful only after init
		// has run computeMaskBits.
		return ((r >> shiftR) << maskOffsetR) | ((g >> shiftG) << maskOffsetG) | ((b >> shiftB) << maskOffsetB);
	}

	final void setColor( int r, int g, int b )
	{
		paint.value = DrawUtil.rgb( r, g, b );
	}

	final void fillClippedRect( Graphics g, int x, int y, int w, int h )
	{
		// Fills with the current paint color; left and top overruns shrink the size by the amount
		// the origin moves, e.g. x = -3, w = 10 with clipLeft 0 becomes x = 0, w = 7.
		if( x < clipLeft )
		{
			w += x - clipLeft;
			x = clipLeft;
		}
		if( y < clipTop )
		{
			h += y - clipTop;
			y = clipTop;
		}
		if( x + w > clipRight )
		{
			w -= x + w - clipRight - 2;
		}
		if( y + h > clipBottom )
		{
			h -= y + h - clipBottom - 2;
		}
		if( w > 0 && h > 0 )
		{
			DrawUtil.fillRegion( g, x, y, w, h - 1, paint );
		}
	}

	static int[] loadPalette( int resId )
	{
		// The resource must hold at least 768 bytes, three per entry in red, green, blue order; a
		// shorter array throws ArrayIndexOutOfBoundsException.
		byte[] data = ImageLoader.loadResourceBytes( resId );
		int[] result = new int[256];
		for( int i = 0; i < 256; i++ )
		{
			int r = NumUtil.unsignedByte( data[i * 3] );
			int g = NumUtil.unsignedByte( data[i * 3 + 1] );
			int b = NumUtil.unsignedByte( data[i * 3 + 2] );
			result[i] = DrawUtil.rgb( r, g, b );
		}
		return result;
	}

	static int readUnsignedByte( byte[] data, int offset )
	{
		return NumUtil.unsignedByte( data[offset] );
	}

	static short readShort( byte[] data, int offset )
	{
		// Keeps the low 16 bits as a signed short, so 0xFFFF reads as -1.
		return (short)NumUtil.readShortLE( data, offset );
	}

	static int readInt( byte[] data, int offset )
	{
		return NumUtil.readIntLE( data, offset );
	}

	static Rect readRect( byte[] data, int offset )
	{
		return Rect.readRect( data, offset );
	}

	final void fillClippedRect( int _x, int _y, int _width, int _height, int color, int effect )
	{
		// Same left and top clipping as the Graphics overload, but draws on drawTarget in the
		// given color instead of the paint.
		if( _x < clipLeft )
		{
			_width += _x - clipLeft;
			_x = clipLeft;
		}
		if( _y < clipTop )
		{
			_height += _y - clipTop;
			_y = clipTop;
		}
		if( _x + _width > clipRight )
		{
			_width -= _x + _width - clipRight - 2;
		}
		if( _y + _height > clipBottom )
		{
			_height -= _y + _height - clipBottom - 2;
		}
		if( _width > 0 && _height > 0 )
		{
			// For effects 15 to 18, mapOpacity first floods the whole draw target with backIndex,
			// so the rectangle lands on a cleared area.
			mapOpacity( drawTarget, effect );
			GfxUtil.setColorRgb( drawTarget, color );
			GfxUtil.fillRectColor( drawTarget, _x, _y, _width, _height, color );
			drawStateOverlay( drawTarget, 0 );
		}
	}

	final void fillClippedRectColored( Graphics g, int x, int y, int w, int h )
	{
		if( x < clipLeft )
		{
			w += x - clipLeft;
			x = clipLeft;
		}
		if( y < clipTop )
		{
			h += y - clipTop;
			y = clipTop;
		}
		if( x + w > clipRight )
		{
			w -= x + w - clipRight - 2;
		}
		if( y + h > clipBottom )
		{
			h -= y + h - clipBottom - 2;
		}
		if( w > 0 && h > 0 )
		{
			// Outlines rather than fills, in the current paint color, after the same clipping as
			// fillClippedRect.
			GfxUtil.setColorRgb( g, paint.value );
			GfxUtil.drawRectOutline( g, x, y, w, h );
		}
	}

	// Fills a rectangle with its corners cut off.
	final void drawFramedRect( int x, int y, int w, int h, int color )
	{
		// Sets the paint first because all three draws read it; the top and bottom rows run from x
		// + 1 to x + w - 2, and the body between them fills h - 2 rows.
		setRgb( color );
		drawLineRect( screen, x + 1, y, x + w - 2, y );
		fillClippedRect( screen, x, y + 1, w, h - 2 );
		drawLineRect( screen, x + 1, y + h - 1, x + w - 2, y + h - 1 );
	}

	final void setRgb( int rgb )
	{
		// Splits 0xRRGGBB into its three bytes before storing the color in paint.
		red = (byte)(rgb >> 16);
		green = (byte)(rgb >> 8);
		blue = (byte)rgb;
		paint.value = DrawUtil.rgb( red, green, blue );
	}

	final void drawOutline( int x, int y, int w, int h )
	{
		// Draws a one-pixel white ring at effect 4 (opacity 127 in mapOpacity): edges stop one
		// pixel short of each corner, and four single pixels one in from each corner round it off.
		// Example: x = 0, w = 10 gives a top edge from x 1 to 8 and corner pixels at x 1 and 8.
		fillClippedRect( x + 1, y, w - 2, 1, 16777215, 4 );
		fillClippedRect( x + 1, y + h - 1, w - 2, 1, 16777215, 4 );
		fillClippedRect( x, y + 1, 1, h - 2, 16777215, 4 );
		fillClippedRect( x + w - 1, y + 1, 1, h - 2, 16777215, 4 );
		fillClippedRect( x + 1, y + 1, 1, 1, 16777215, 4 );
		fillClippedRect( x + 1, y + h - 2, 1, 1, 16777215, 4 );
		fillClippedRect( x + w - 2, y + 1, 1, 1, 16777215, 4 );
		fillClippedRect( x + w - 2, y + h - 2, 1, 1, 16777215, 4 );
	}

	final void drawPanelFrame( ImageEntry image, int x, int y, int w, int h, int alpha )
	{
		// The interior fill is inset two pixels on each side and happens only for alpha 4, in
		// black at effect 0.
		int l = x + 2;
		int t = y + 2;
		int r = w - 4;
		int b = h - 4;
		switch( alpha )
		{
			case 0:
			case 1:
			case 2:
			case 3:
			default:
				break;

			case 4:
				fillClippedRect( l, t, r, b, 0, 0 );
				break;
		}

		// Corners are 7 x 7 cells from sheet column 68, rows 0, 7, 14 and 21 for top-left,
		// top-right, bottom-left and bottom-right, drawn on drawTarget.
		drawImageMode( 0, drawTarget, 68, 0, 7, 7, image.image, x, y, 0 );
		drawImageMode( 0, drawTarget, 68, 7, 7, 7, image.image, (x + w) - 7, y, 0 );
		drawImageMode( 0, drawTarget, 68, 14, 7, 7, image.image, x, (y + h) - 7, 0 );
		drawImageMode( 0, drawTarget, 68, 21, 7, 7, image.image, (x + w) - 7, (y + h) - 7, 0 );
		// Edges run between the corner cells, so each is w - 14 or h - 14 long and is skipped when
		// the panel is 14 pixels or smaller; a dark outer and a light inner line give the bevel.
		// These lines go to screen, not drawTarget.
		setColor( 48, 48, 48 );
		drawHLine( screen, x + 7, y, w - 14 );
		drawHLine( screen, x + 7, y + h - 1, w - 14 );
		drawVLine( screen, x, y + 7, h - 14 );
		drawVLine( screen, x + w - 1, y + 7, h - 14 );
		setColor( 192, 192, 192 );
		drawHLine( screen, x + 7, y + 1, w - 14 );
		drawHLine( screen, x + 7, y + h - 2, w - 14 );
		drawVLine( screen, x + 1, y + 7, h - 14 );
		drawVLine( screen, x + w - 2, y + 7, h - 14 );
	}

	final void drawLineRect( Graphics g, int x0, int y0, int x1, int y1 )
	{
		DrawUtil.drawRegion( g, x0, y0, x1, y1, paint );
	}

	final void drawHLine( Graphics g, int x, int y, int length )
	{
		// Length 0 or less draws nothing; the end passed is x + length - 1, so length 5 from x
		// ends at x + 4.
		if( length > 0 )
			DrawUtil.drawRegion( g, x, y, x + length - 1, y, paint );
	}

	final void drawVLine( Graphics g, int x, int y, int length )
	{
		if( length > 0 )
			DrawUtil.drawRegion( g, x, y, x, y + length - 1, paint );
	}

	final void drawImageMode( int mode, Graphics g, int x, int y, int width, int height, Image img, int destx, int desty, int transform )
	{
		// Clips the destination to the screen size held in width and height, not the clip
		// rectangle, moving the source origin by the same amount; nothing is drawn when no area
		// remains.
		if( destx < 0 )
		{
			x -= destx;
			width += destx;
			destx = 0;
		}
		if( desty < 0 )
		{
			y -= desty;
			height += desty;
			desty = 0;
		}
		if( destx + width > this.width )
			width = this.width - destx;
		if( desty + height > this.height )
			height = this.height - desty;
		if( width <= 0 || height <= 0 )
			return;

		Image tmpImg = img;
		// transform only chooses the image: 19 and 20 draw nothing, 12 draws nothing when
		// alphaPercent / 100 * 255 equals 255, several ids use GfxUtil.identityImage(img), and the
		// rest use img as is.
		switch( transform )
		{
			case 0:
				tmpImg = img;
			break;

			case 1:
				tmpImg = img;
			break;

			case 2:
				tmpImg = img;
			break;

			case 3:
				tmpImg = GfxUtil.identityImage( img );
			break;

			case 4:
				tmpImg = GfxUtil.identityImage( img );
			break;

			case 5:
				tmpImg = GfxUtil.identityImage( img );
			break;

			case 6:
				tmpImg = img;
			break;

			case 7:
				tmpImg = GfxUtil.identityImage( img );
			break;

			case 8:
				tmpImg = GfxUtil.identityImage( img );
			break;

			case 9:
				tmpImg = GfxUtil.identityImage( img );
			break;

			case 10:
				tmpImg = img;
			break;

			case 11:
				tmpImg = img;
			break;

			case 12:
				if( alphaPercent / 100 * 255 == 255 )
				{
					tmpImg = null;
				}
				else
				{
					tmpImg = GfxUtil.identityImage( img );
				}

			break;

			case 13:
				tmpImg = img;
			break;

			case 14:
				tmpImg = img;
			break;

			case 19:
				tmpImg = null;
			break;

			case 20:
				tmpImg = null;
			break;

			case 21:
				tmpImg = img;
			break;

			case 22:
				tmpImg = img;
			break;

			case 23:
				tmpImg = img;
			break;

			default:
				tmpImg = img;
			break;
		}

		if( tmpImg == null )
			return;
		// mode picks the source region: 1, 3 and 5 mirror the source x about the image's right
		// edge (width 100, x 10, region width 20 reads from x 70) with flag 1 for modes 1 and 3
		// and 2 for mode 5; mode 4 reads from x 0 with flag 2; others copy directly.
		switch( mode )
		{
			case 0:
				GfxUtil.drawImageAligned( g, destx, desty, tmpImg, x, y, width, height, 20 );
			break;

			case 1:
				GfxUtil.drawImageRegion( g, destx, desty, tmpImg, img.getWidth() - x - width, y, width, height, 1, 20 );
			break;

			case 2:
				GfxUtil.drawImageAligned( g, destx, desty, tmpImg, x, y, width, height, 20 );
			break;

			case 3:
				GfxUtil.drawImageRegion( g, destx, desty, tmpImg, img.getWidth() - x - width, y, width, height, 1, 20 );
			break;

			case 4:
				GfxUtil.drawImageRegion( g, destx, desty, tmpImg, 0, y, width, height, 2, 20 );
			break;

			case 5:
				GfxUtil.drawImageRegion( g, destx, desty, tmpImg, img.getWidth() - x - width, y, width, height, 2, 20 );
			break;

			default:
				GfxUtil.drawImageAligned( g, destx, desty, tmpImg, x, y, width, height, 20 );
			break;
		}
		drawStateOverlay( g, 0 );
	}

	// Maps an effect id to an opacity level; effects 15-18 also clear the draw target.
	private int mapOpacity( Graphics g, int nLevelId )
	{
		// Ids 0-23 map to one of 0, 50, 127, 178 or 255, with 12 derived from alphaPercent; any
		// other id comes back unchanged. The 15-18 fill sets the color on g but fills drawTarget,
		// and every caller here passes drawTarget as g.
		switch( nLevelId )
		{
			case 0:
				nLevelId = 0;
				break;

			case 1:
				nLevelId = 255;
				break;

			case 2:
				nLevelId = 0;
				break;

			case 3:
				nLevelId = 178;
				break;

			case 4:
				nLevelId = 127;
				break;

			case 5:
				nLevelId = 50;
				break;

			case 6:
				nLevelId = 0;
				break;

			case 7:
				nLevelId = 178;
				break;

			case 8:
				nLevelId = 127;
				break;

			case 9:
				nLevelId = 50;
				break;

			case 10:
				nLevelId = 0;
				break;

			case 11:
				nLevelId = 255;
				break;

			case 12:
				nLevelId = (alphaPercent / 100) * 255;
				break;

			case 13:
				nLevelId = 255;
				break;

			case 14:
				nLevelId = 0;
				break;

			case 15:
				nLevelId = 178;
				GfxUtil.setColorRgb( g, backIndex );
				GfxUtil.fillRectColor( drawTarget, 0, 0, bufWidth, bufHeight, backIndex );
				break;

			case 16:
				nLevelId = 127;
				GfxUtil.setColorRgb( g, backIndex );
				GfxUtil.fillRectColor( drawTarget, 0, 0, bufWidth, bufHeight, backIndex );
				break;

			case 17:
				nLevelId = 50;
				GfxUtil.setColorRgb( g, backIndex );
				GfxUtil.fillRectColor( drawTarget, 0, 0, bufWidth, bufHeight, backIndex );
				break;

			case 18:
				nLevelId = 0;
				GfxUtil.setColorRgb( g, backIndex );
				GfxUtil.fillRectColor( drawTarget, 0, 0, bufWidth, bufHeight, backIndex );
				break;

			case 19:
				nLevelId = 255;
				break;

			case 20:
				nLevelId = 255;
				break;

			case 21:
				nLevelId = 0;
				break;

			case 22:
				nLevelId = 0;
				break;

			case 23:
				nLevelId = 0;
				break;
		}
		return nLevelId;
	}

	final void drawStateOverlay( Graphics g, int nLevelId )
	{
		// Only levels 15 to 18 draw, flooding a buffer-sized area from the origin with backIndex
		// on g; every other level leaves g untouched.
		switch( nLevelId )
		{
			case 15:
				GfxUtil.setColorRgb( g, backIndex );
				GfxUtil.fillRectBox( g, 0, 0, bufWidth, bufHeight );
				break;

			case 16:
				GfxUtil.setColorRgb( g, backIndex );
				GfxUtil.fillRectBox( g, 0, 0, bufWidth, bufHeight );
				break;

			case 17:
				GfxUtil.setColorRgb( g, backIndex );
				GfxUtil.fillRectBox( g, 0, 0, bufWidth, bufHeight );
				break;

			case 18:
				GfxUtil.setColorRgb( g, backIndex );
				GfxUtil.fillRectBox( g, 0, 0, bufWidth, bufHeight );
				break;

			default:
				break;
		}
	}

	final void drawText( ImageEntry image, String str, int x, int y, int nY, int align )
	{
		int len = str.length();
		// align picks a six-pixel glyph row in the sheet, and nY == 1 right-aligns by moving left
		// four pixels per character.
		int nValue = align * 6;
		if( nY == 1 )
		{
			x -= len * 4;
		}
		// A string containing '/' or '+' draws only that one glyph, from sheet x 16 or 0, and no
		// digits.
		if( str.indexOf( "/" ) >= 0 )
		{
			drawImageMode( 0, drawTarget, 16, nValue, 4, 6, image.image, x, y, 0 );
			return;
		}
		else if( str.indexOf( "+" ) >= 0 )
		{
			drawImageMode( 0, drawTarget, 0, nValue, 4, 6, image.image, x, y, 0 );
			return;
		}
		// The number to draw is the text after the last space.
		int start = 0;
		String s = "";
		for( int i = 0; i < len; i++ )
		{
			int pos;
			if( (pos = str.indexOf( " ", start )) >= 0 )
			{
				start = pos + 1;
				continue;
			}
			s = str.substring( start );
		}

		// The tail must parse as an int, or parseInt throws NumberFormatException; a string ending
		// in a space leaves an empty tail.
		int nStr = Integer.parseInt( s );
		// Draws one digit per character of the whole string, leading zeros included, with digit d
		// from sheet x 20 + 4d. Example: "a 42" has length 4, so it draws 0, 0, 4, 2 at x, x + 4,
		// x + 8 and x + 12.
		for( int ii = len; ii > 0; ii-- )
		{
			int v = 1;
			for( int iii = 1; iii < ii; iii++ )
			{
				v *= 10;
			}
			int i = nStr / v;
			nStr = nStr % v;
			drawImageMode( 0, drawTarget, 20 + (i << 2), nValue, 4, 6, image.image, x + 4 * (len - ii), y, 0 );
		}
	}

	final void drawBackground( int layout )
	{
		// For layouts 15-18, mapOpacity first floods a buffer-sized area; then the whole screen
		// size is filled with backIndex on drawTarget.
		mapOpacity( drawTarget, layout );
		GfxUtil.setColorRgb( drawTarget, backIndex );

		GfxUtil.fillRectColor( drawTarget, 0, 0, width, height, backIndex );

		drawStateOverlay( drawTarget, 0 );
	}

	// Draws the wrapping back buffer to the screen as four quadrants offset by the map view.
	final void drawBackEffect( int layout )
	{
		// Treats the back buffer as wrapping in both directions, with pxW and pxH the view
		// position inside it. Example: bufWidth 240 and viewX 250 give pxW 10 and leftWidth 230,
		// so buffer columns 10-239 go to screen x 0 and columns 0-9 to screen x 230; rows split
		// the same way.
		int pxW = GameMap.instance.viewX % bufWidth;
		int pxH = GameMap.instance.viewY % bufHeight;
		int pxW2 = bufWidth;
		int pxH2 = bufHeight;
		int bottomHeight = pxH;
		int leftWidth = pxW2 - pxW;
		int topHeight = pxH2 - pxH;
		int shiftY = 0;
		// A pending scroll shifts the picture down two pixels for this frame and trims the lower
		// band by two, and the upper band too when it spans the whole buffer; the flag is cleared
		// here.
		if( scrolled > 0 )
		{
			shiftY = 2;
			bottomHeight--;
			bottomHeight--;
			if( bufHeight == topHeight )
			{
				topHeight--;
				topHeight--;
			}
			scrolled = 0;
		}
		// A non-zero layout first runs the overlay on the screen; layouts 15-18 then stop, leaving
		// only the backIndex flood for this frame.
		if( layout != 0 )
		{
			drawStateOverlay( screen, layout );
			System.out.println( "backEffectbackEffect=================================" + layout );
			if( layout >= 15 && layout <= 18 )
			{
				return;
			}
		}
		DrawUtil.drawImageRegion( screen, leftWidth, shiftY, pxW, topHeight, backBuffer, 0, pxH, paint );
		DrawUtil.drawImageRegion( screen, 0, shiftY, leftWidth, topHeight, backBuffer, pxW, pxH, paint );
		DrawUtil.drawImageRegion( screen, 0, shiftY + topHeight, leftWidth, bottomHeight, backBuffer, pxW, 0, paint );
		DrawUtil.drawImageRegion( screen, leftWidth, shiftY + topHeight, pxW, bottomHeight, backBuffer, 0, 0, paint );
	}

	final void drawScrollingTiles( int numScroll )
	{
		// Same wrapped four-quadrant copy and one-frame scroll handling as drawBackEffect, without
		// the layout overlay.
		int pxW = GameMap.instance.viewX % bufWidth;
		int pxH = GameMap.instance.viewY % bufHeight;
		int pxW2 = bufWidth;
		int pxH2 = bufHeight;
		int bottomHeight = pxH;
		int leftWidth = pxW2 - pxW;
		int topHeight = pxH2 - pxH;
		int shiftY = 0;
		if( scrolled > 0 )
		{
			shiftY = 2;
			bottomHeight--;
			bottomHeight--;
			if( bufHeight == topHeight )
			{
				topHeight--;
				topHeight--;
			}
			scrolled = 0;
		}
		DrawUtil.drawImageRegion( screen, leftWidth, shiftY, pxW, topHeight, backBuffer, 0, pxH, paint );
		DrawUtil.drawImageRegion( screen, 0, shiftY, leftWidth, topHeight, backBuffer, pxW, pxH, paint );
		DrawUtil.drawImageRegion( screen, 0, shiftY + topHeight, leftWidth, bottomHeight, backBuffer, pxW, 0, paint );
		DrawUtil.drawImageRegion( screen, leftWidth, shiftY + topHeight, pxW, bottomHeight, backBuffer, 0, 0, paint );
	}

	final void drawSlider( int x, int y, int w, int h, int color)
	{
		int x1 = x;
		int y1 = y;
		int dw = w;
		int dh = h;

		// Clips against the back buffer size, not the clip rectangle.
		if( x1 < 0 )
		{
			dw += x1;
			x1 = 0;
		}
		if( y1 < 0 )
		{
			dh += y1;
			y1 = 0;
		}
		if( x1 + dw > bufWidth )
			dw = dw - (x1 + dw - bufWidth - 2);
		if( y1 + dh > bufHeight )
			dh = dh - (y1 + dh - bufHeight - 2);

		// Height is capped at twice the width, and the fill is dh / 2 wide against the right edge
		// of the clipped area. Example: w 10, h 30 caps dh at 20 and fills 10 x 20 at x1.
		if( dw * 2 < dh )
			dh = dw * 2;

		if( dw <= 0 || dh <= 0 )
			return;

		mapOpacity( drawTarget, 4 );
		GfxUtil.setColorRgb( drawTarget, color );
		GfxUtil.fillRectColor( drawTarget, x1 + dw - (dh / 2), y1, dh / 2, dh, color );
		drawStateOverlay( drawTarget, 0 );
	}

	final void drawBarEdges( int l, int t, int w, int h, int color, int pad )
	{
		// Draws a filled block at effect 5 with its four corner pixels left out: the top and
		// bottom rows are inset one pixel at each end.
		fillClippedRect( l + 1, t, w - 2, 1, color, 5 );
		fillClippedRect( l, t + 1, w, h - 2, color, 5 );
		fillClippedRect( l + 1, t + h - 1, w - 2, 1, color, 5 );
	}

	final void drawTickBar( int x, int y, int h, int selected, int total)
	{
		int selectionHeight = 0;

		// The thumb travels h - 15 pixels, a 2-pixel margin each end plus 11 for the thumb;
		// selected 0 puts it at the top and total - 1 at the bottom. Example: h 55, total 5,
		// selected 2 gives 40 * 2 / 4 = 20. With total 1 or less it stays at the top.
		if( total > 1 )
			selectionHeight = ((h - 4 - 11) * selected) / (total - 1);

		// A black track eight pixels wide at effect 4, its outer columns shortened by two and one
		// pixel at each end to taper the ends.
		fillClippedRect( x, y + 2, 1, h - 4, 0, 4 );
		fillClippedRect( x + 1, y + 1, 1, h - 2, 0, 4 );
		fillClippedRect( x + 2, y, 4, h, 0, 4 );
		fillClippedRect( x + 6, y + 1, 1, h - 2, 0, 4 );
		fillClippedRect( x + 7, y + 2, 1, h - 4, 0, 4 );

		drawBarEdges( x + 2, y + 2 + selectionHeight, 4, 11, 16777215, 5 );
	}

	// Draws a nine-digit number with separators before the sixth and third digit from the right.
	final void drawDigits( ImageEntry numImage, int num, int l, int t, int select)
	{
		// Always draws all nine digits, leading zeros included, each 4 pixels wide from sheet x 20
		// + 4d; the separator from sheet x 12 advances only 2 pixels, so the number spans 40
		// pixels. Example: 1234567 reads 001, 234, 567.
		int dest_dx = 0;
		for( int i = 9; i > 0; i-- )
		{
			int divisor = 1;
			for( int j = 1; j < i; j++ )
			{
				divisor *= 10;
			}

			int digit;
			// Once num reaches zero every remaining digit is 0, the same as the division would
			// give.
			if( num == 0 )
			{
				digit = 0;
			}
			else
			{
				digit = num / divisor;
				num = num % divisor;
			}

			if( i == 6 || i == 3 )
			{
				drawImageMode( 0, drawTarget, 12, 0, 4, 6, numImage.image, l + dest_dx, t, 0 );
				dest_dx += 2;
			}
			drawImageMode( 0, drawTarget, 20 + (digit << 2), 0, 4, 6, numImage.image, l + dest_dx, t, 0 );
			dest_dx += 4;
		}
	}

}
