import javax.microedition.lcdui.Image;

/**
 * Loads raw resources and PNG images by numeric id, using a path made of a slash and the id, plus
 * .png for images. Image ids are first folded by range so that many ids share one file.
 * createFrame applies the widest set of ranges, while loadImage and loadImageBytes apply only a
 * few. createFrame and createFrameFromBytes wrap the decoded image in an ImageEntry that records
 * its size and id, and loadFrameSet fills two adjacent slots of a frame array.
 */
public final class ImageLoader
{
	static ImageLoader instance = new ImageLoader();

	/**
	 * Reads the resource at slash plus id, with no extension and no id folding.
	 */
	static byte[] loadResourceBytes(int id)
	{
		String path = "/" + id;
		System.out.println("MC_knlGetResourceID==" + path);
		byte[] bytes = GfxUtil.loadResource(path);
		return bytes;
	}

	/**
	 * Applies only the 104xx, 105xx and 107xx folds, not createFrame's other ranges, so for
	 * example 10007 here looks for /10007.png rather than /10004.png.
	 */
	static Image loadImage(int id)
	{
		if ((id >= 10401) && (id <= 10411))
		{
			id = 10400;
		}
		if ((id >= 10501) && (id <= 10505))
		{
			id = 10500;
		}
		if ((id >= 10701) && (id <= 10702))
		{
			id = 10700;
		}
		System.out.println("LoadImageIndex==" + id);
		String path = "/" + id + ".png";
		System.out.println("imageName==" + path);
		Image image = GfxUtil.loadImage(path);
		return image;
	}

	/**
	 * Delegates to createFrame, so it returns null when the resource is missing.
	 */
	final ImageEntry getFrame(int id)
	{
		ImageEntry image = createFrame(id);
		return image;
	}

	/**
	 * Slot index maps to array positions 2*index and 2*index+1; for example, index 3 fills 6 and
	 * 7, each with its own load of the same image. It returns false, with the second slot
	 * untouched, if the first load finds nothing.
	 */
	final boolean loadFrameSet(ImageEntry[] frames, int index, int imageId)
	{
		// The old entry is dropped before loading, so this slot no longer holds the previous image
		// while the new one is decoded.
		if (frames[index << 1] != null)
		{
			frames[index << 1] = null;
		}
		frames[index << 1] = createFrame(imageId);
		if (frames[index << 1] == null)
		{
			return false;
		}
		if (frames[(index << 1) + 1] != null)
		{
			frames[(index << 1) + 1] = null;
		}
		frames[(index << 1) + 1] = createFrame(imageId);
		return true;
	}

	/**
	 * At most one range of this else-if chain applies, and some ranges map to their last or a
	 * middle member. For example, 10117 becomes 10119 and 10111 becomes 10112.
	 */
	static ImageEntry createFrame(int id)
	{
		ImageEntry entry = new ImageEntry();
		if ((id >= 10005) && (id <= 10010))
		{
			id = 10004;
		}
		else if ((id >= 10012) && (id <= 10014))
		{
			id = 10011;
		}
		else if ((id >= 10016) && (id <= 10019))
		{
			id = 10015;
		}
		else if ((id >= 10105) && (id <= 10109))
		{
			id = 10104;
		}
		else if ((id >= 10110) && (id <= 10115))
		{
			id = 10112;
		}
		else if ((id >= 10116) && (id <= 10119))
		{
			id = 10119;
		}
		else if ((id >= 10204) && (id <= 10208))
		{
			id = 10204;
		}
		else if ((id >= 10209) && (id <= 10213))
		{
			id = 10209;
		}
		else if ((id >= 10214) && (id <= 10219))
		{
			id = 10219;
		}
		else if ((id >= 10303) && (id <= 10308))
		{
			id = 10303;
		}
		else if ((id >= 10309) && (id <= 10315))
		{
			id = 10315;
		}
		else if ((id >= 10316) && (id <= 10319))
		{
			id = 10319;
		}
		else if ((id >= 10600) && (id <= 10611))
		{
			id = 10600;
		}
		// These three checks use ranges that overlap neither the chain above nor its results, so
		// in total at most one rewrite takes effect.
		if ((id >= 10401) && (id <= 10411))
		{
			id = 10400;
		}
		if ((id >= 10501) && (id <= 10505))
		{
			id = 10500;
		}
		if ((id >= 10701) && (id <= 10702))
		{
			id = 10700;
		}
		String path = "/" + id + ".png";
		System.out.println("LoadImageIndex==" + path);
		byte[] data = GfxUtil.loadResource(path);
		// A missing resource yields null instead of an entry without an image.
		if (data == null)
		{
			return null;
		}
		entry.image = GfxUtil.createImageFromBytes(data);
		entry.width = entry.image.getWidth();
		entry.height = entry.image.getHeight();
		// The stored id is the folded one, so a request for 10008 returns an entry whose id is
		// 10004.
		entry.id = id;
		return entry;
	}

	/**
	 * Folds 10600-10611 as well as the three shared ranges, then returns undecoded PNG bytes that
	 * can later be passed to createFrameFromBytes.
	 */
	static byte[] loadImageBytes(int id)
	{
		if ((id >= 10600) && (id <= 10611))
		{
			id = 10600;
		}
		if ((id >= 10401) && (id <= 10411))
		{
			id = 10400;
		}
		if ((id >= 10501) && (id <= 10505))
		{
			id = 10500;
		}
		if ((id >= 10701) && (id <= 10702))
		{
			id = 10700;
		}
		String path = "/" + id + ".png";
		System.out.println("Load_ImageData==" + path);
		byte[] data = GfxUtil.loadResource(path);
		return data;
	}

	/**
	 * Unlike createFrame, this stores the id exactly as given, without folding; null bytes give
	 * null.
	 */
	static ImageEntry createFrameFromBytes(byte[] data, int id)
	{
		if (data == null)
		{
			return null;
		}
		ImageEntry entry = new ImageEntry();
		entry.image = GfxUtil.createImageFromBytes(data);
		entry.width = entry.image.getWidth();
		entry.height = entry.image.getHeight();
		entry.id = id;
		return entry;
	}

	/**
	 * The entry's id stays at its default of 0.
	 */
	static ImageEntry createBlankFrame(int width, int height)
	{
		ImageEntry entry = new ImageEntry();
		entry.width = width;
		entry.height = height;
		entry.image = GfxUtil.createBlankImage(width, height);
		return entry;
	}

	/**
	 * Only the image reference is dropped; width, height and id keep their values.
	 */
	static void clearImage(ImageEntry entry)
	{
		entry.image = null;
	}

	/**
	 * Same as clearImage: only the image reference is cleared.
	 */
	static void clearImage2(ImageEntry entry)
	{
		entry.image = null;
	}
}
