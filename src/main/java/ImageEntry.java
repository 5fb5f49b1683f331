import javax.microedition.lcdui.Image;

/**
 * Pairs a loaded image with its id and its pixel width and height.
 */
final class ImageEntry
{
	int id;
	Image image;
	int width;
	int height;
}
