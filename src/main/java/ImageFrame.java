/*
 * Pairs an LCDUI image with a frame index and drawing offset.
 */
import javax.microedition.lcdui.Image;

final class ImageFrame {
    int frameIndex;
    Image image;
    int offsetX;
    int offsetY;
}
