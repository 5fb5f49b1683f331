/*
 * Static helpers for drawing on MIDP Graphics: anchor-based positioning, text through the shared
 * FontRenderer, colors, image creation and clipped drawing. It also latches one pending click with
 * a value and one pending release. It loads raw resource bytes from the classpath and reads saved
 * progress and a player layout record from record 1 of a RecordStore into Scene and GameState
 * fields. screenWidth and screenHeight, set by setScreenSize, are the clip that drawClipped
 * restores.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// Utility class: graphics and misc helpers
public final class GraphicsUtil
{
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	public static Graphics graphics;
	private static boolean clickPending = false;
	private static boolean releasePending = false;
	private static int pendingValue = 0;

	public static String[] labels = {"", ""};
	private static int counter = 0;

	public GraphicsUtil()
	{
	}

	public static void setScreenSize(int width, int height)
	{
		screenWidth = width;
		screenHeight = height;
	}

	public static void drawImageAligned(Graphics graphics, Image image, int x, int y, int align)
	{
		// The align argument is not passed on; alignX and alignY get 0, so the image's top-left
		// lands at x, y.
		graphics.drawImage(image, alignX(x, image.getWidth(), 0), alignY(y, image.getHeight(), 0), 20);
	}

	/**
	 * Bit 4 (LEFT) keeps x, bit 1 (HCENTER) centres and bit 8 (RIGHT) right-aligns, checked in
	 * that order; for example, x 100, width 40 and align 1 give 80.
	 */
	private static int alignX(int x, int width, int align)
	{
		if((align & 4) != 0)
			return x;

		if((align & 1) != 0)
			return x - width / 2;

		if((align & 8) != 0)
			return x - width;

		return x;
	}

	/**
	 * Vertical counterpart: 16 (TOP), 2 (VCENTER), 32 (BOTTOM); for example, y 50, height 12 and
	 * align 32 give 38.
	 */
	private static int alignY(int y, int height, int align)
	{
		if((align & 16) != 0)
			return y;

		if((align & 2) != 0)
			return y - height / 2;

		if((align & 32) != 0)
			return y - height;

		return y;
	}

	public static void drawAlignedText(Graphics graphics, String text, int x, int y, int align)
	{
		// Points the shared FontRenderer at this Graphics; the text is then offset by its measured
		// width and the fixed 12-pixel height, and empty text only logs.
		FontRenderer.instance.graphics = graphics;
		FontRenderer.instance.graphics.getFont();
		String label = text;
		// Align both axes based on string width/height
		int drawX = alignX(x, FontRenderer.measureString(text), align);
		int drawY = alignY(y, 12, align);
		if(text.length() > 0)
		{
			FontRenderer.instance.drawString(text, drawX, drawY, 20);
		}
		else
		{
			System.out.println(" Stirng == null");
		}
	}

	public static void drawText(Graphics graphics, String text, int x, int y)
	{
		FontRenderer.instance.graphics = graphics;
		FontRenderer.instance.graphics.getFont();
		FontRenderer.instance.drawString(text, x, y, 20);
	}

	public static int textWidth(String text)
	{
		return FontRenderer.measureString(text);
	}

	public static int fontHeight()
	{
		return 12;
	}

	public static void drawLine(Graphics graphics, int x1, int y1, int x2, int y2)
	{
		graphics.drawLine(x1, y1, x2, y2);
	}

	public static void drawRectOutline(Graphics graphics, int x, int y, int width, int height)
	{
		if(width < 0 || height < 0)
		{
			return;
		}
		graphics.drawRect(x, y, width, height);
	}

	public static void fillRectSafe(Graphics graphics, int x, int y, int width, int height)
	{
		if(width < 0 || height < 0)
		{
			// Skip rectangles with negative size
			return;
		}
		// Fills height + 1 rows, so a height of 0 still fills one row.
		graphics.fillRect(x, y, width, height + 1);
	}

	public static void setColorRgb(Graphics graphics, int rgb)
	{
		// Splits 0xRRGGBB into channels; for example, 0x10FF20 gives 16, 255, 32.
		int red = (rgb >> 16) & 255;
		int green = (rgb >> 8) & 255;
		int blue = rgb & 255;
		graphics.setColor(red, green, blue);
	}

	public static void setColor(Graphics graphics, int red, int green, int blue)
	{
		graphics.setColor(red, green, blue);
	}

	public static int whiteColor(int red, int green, int blue)
	{
		// Returns white (0xFFFFFF) whatever the arguments.
		return 16777215;
	}

	public static Image loadImage(String name)
	{
		// Returns null after logging when the image cannot be created, so callers must check for
		// null.
		Image image = null;

		try
		{
			image = Image.createImage(name);
		}
		catch (Exception exception)
		{
			System.out.println(new StringBuffer().append("CreateImage Fail: Filename = ").append(name).toString());
		}

		return image;
	}

	public static Image createImageFromBytes(byte[] data)
	{
		// Any failure, including a null array, yields null without logging.
		Image image = null;

		try
		{
			image = Image.createImage(data, 0, data.length);
		}
		catch (Exception exception)
		{
		}

		return image;
	}

	public static Image createBlankImage(int width, int height)
	{
		Image image = null;

		try
		{
			// The new mutable image is filled entirely with one color; a failure is logged and
			// returns null.
			image = Image.createImage(width, height);
			Graphics graphics = image.getGraphics();

			setColorRgb(graphics, 16711935);
			fillRectSafe(graphics, 0, 0, width, height);
		}
		catch (Exception exception)
		{
			System.out.println(new StringBuffer().append("Create Image Fail: ").append(exception).toString());
		}

		return image;
	}

	public static void setPending(int kind, int value)
	{
		// Kind 1 latches the first click and its value until takeClick clears it; kind 2 latches a
		// release without a value; other kinds are ignored.
		switch(kind)
		{
		case 1:
			if(!clickPending)
			{
				clickPending = true;
				pendingValue = value;
			}
			break;

		case 2:
			if(!releasePending)
			{
				releasePending = true;
			}
			break;
		}
	}

	public static boolean takeClick()
	{
		// Returns and clears the click flag; getPendingValue still returns the last latched value
		// afterwards.
		boolean pending = clickPending;

		if(clickPending)
			pending = true;

		clickPending = false;
		return pending;
	}

	public static boolean takeRelease()
	{
		boolean pending = releasePending;

		if(releasePending)
			pending = true;

		releasePending = false;
		return pending;
	}

	public static int getPendingValue()
	{
		int value = pendingValue;
		return value;
	}

	public static byte[] loadResource(String name)
	{
		InputStream input = null;
		byte[] data = null;

		try
		{
			name.indexOf("logo");
			input = name.getClass().getResourceAsStream(name);

			if(input == null)
			{
				System.out.println(new StringBuffer().append("0 loadResource ERR : name : ").append(name).toString());
				return null;
			}

			// Reads the whole stream into a buffer sized by available(), in a single read call. A
			// missing resource, an exception or a failed close in finally returns null.
			byte[] buffer = new byte[input.available()];
			input.read(buffer);
			input.close();
			data = buffer;
		}
		catch (Exception exception)
		{
			System.out.println(new StringBuffer().append("1 loadResource ERR : name : ").append(name).toString());
			return null;
		}
		finally
		{
			try
			{
				if(input != null)
					input.close();
			}
			catch (Exception exception)
			{
				System.out.println(new StringBuffer().append("2 loadResource ERR : name : ").append(name).toString());
				return null;
			}
		}

		System.out.println(new StringBuffer().append("loadResource name : ").append(name).toString());
		return data;
	}

	public static void fillRectColor(Graphics graphics, int x, int y, int width, int height, int color)
	{
		// Adding Integer.MIN_VALUE flips the top bit of color; setColor ignores the high byte, so
		// the fill uses the RGB part of color.
		int pixel = color + Integer.MIN_VALUE;
		int[] pixels = new int[width * height];

		for(int index = 0; index < pixels.length; ++index)
		{
			pixels[index] = pixel;
		}

		graphics.setColor(pixel);
		graphics.fillRect(x, y, width, height);
	}

	public static Image asImage(Image image)
	{
		return image;
	}

	public static void loadProgress(String recordStoreName)
	{
		try
		{
			// Opening creates the store if it is absent; two ints, saveSlot then questKillFlag,
			// are read from record 1 only when records exist, and errors are printed.
			RecordStore store = RecordStore.openRecordStore(recordStoreName, true);
			if(store.getNumRecords() > 0)
			{
				ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(1));
				DataInputStream dis = new DataInputStream(bais);

				Scene.saveSlot = dis.readInt();
				GameState.instance.questKillFlag = dis.readInt();

				dis.close();
				bais.close();
			}
			store.closeRecordStore();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void loadPlayerRecord(String recordStoreName)
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(recordStoreName, true);

			if(store.getNumRecords() > 0)
			{
				// Record 1 has a fixed layout of two bytes, two shorts, two bytes and two longs,
				// read in this order into the Layout at GameState.unitIndex.
				ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(1));
				DataInputStream dis = new DataInputStream(bais);

				Scene.units[GameState.instance.unitIndex].x = dis.readByte();
				Scene.units[GameState.instance.unitIndex].y = dis.readByte();
				Scene.units[GameState.instance.unitIndex].width = dis.readShort();
				Scene.units[GameState.instance.unitIndex].height = dis.readShort();
				Scene.units[GameState.instance.unitIndex].cols = dis.readByte();
				Scene.units[GameState.instance.unitIndex].rows = dis.readByte();
				Scene.units[GameState.instance.unitIndex].startTime = dis.readLong();
				Scene.units[GameState.instance.unitIndex].endTime = dis.readLong();

				dis.close();
				bais.close();
			}

			store.closeRecordStore();
		}
		catch(Exception e)
		{
			System.out.println(new StringBuffer().append("load_file error :: filename - ").append(recordStoreName).toString());
		}
	}

	public static void drawRegionAligned(Graphics graphics, int x, int y, Image image, int srcX, int srcY, int width, int height, int flipX, int anchor)
	{
		// Anchor 20 (TOP|LEFT) leaves the position unchanged; flipX 2 selects transform 3
		// (Sprite.TRANS_ROT180), and any other value selects 2 (TRANS_MIRROR).
		int alignedX = alignX(x, width, 20);
		int alignedY = alignY(y, height, 20);

		if(flipX == 2)
		{
			graphics.drawRegion(image, srcX, srcY, width, height, 3, alignedX, alignedY, 0);
		}
		else
		{
			graphics.drawRegion(image, srcX, srcY, width, height, 2, alignedX, alignedY, 0);
		}
	}

	public static void drawClipped(Graphics graphics, int x, int y, Image image, int offsetX, int offsetY, int width, int height, int anchor)
	{
		if(image == null)
		{
			return;
		}

		// Clips to the aligned width by height rectangle, trimmed at the top and left edges, so
		// the image shows from offsetX, offsetY. For example, alignedX -10 with width 30 clips to
		// x 0, width 20, and a rectangle fully off the left gets an empty clip. The clip is reset
		// to the full screen afterwards.
		int alignedX = alignX(x, width, anchor);
		int alignedY = alignY(y, height, anchor);
		int clipHeight = height + (alignedY < 0 ? alignedY : 0);
		int clipWidth = width;
		int clipY = alignedY < 0 ? 0 : alignedY;
		int clipX = alignedX;

		try
		{
			if(clipX < 0)
			{
				if(clipX + clipWidth > 0)
				{
					graphics.setClip(0, clipY, clipX + clipWidth, clipHeight);
				}
				else
				{
					graphics.setClip(0, 0, 0, 0);
				}
			}
			else
			{
				graphics.setClip(clipX, clipY, clipWidth, clipHeight);
			}
		}
		catch (Exception exception)
		{
			System.out.println(new StringBuffer().append("Clip Exception: ").append(exception).toString());
		}

		graphics.drawImage(image, alignedX - offsetX, alignedY - offsetY, 20);
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	public static final void setTextBuffer(String line1, String line2)
	{
		// Marks the text for a rebuild by setting textDirty and dropping textCache; only line1 is
		// stored.
		Util.textDirty = true;
		if(line1 == null)
		{
			Util.textChars = null;
		}
		else
		{
			Util.textChars = line1.toCharArray();
		}
		Util.textCache = null;
	}
}
