/*
 * Maps integer ids to resource paths of the form "/id" or "/id.png" and loads them through
 * GraphicsUtil as raw bytes, images or ImageFrame records. An ImageFrame holds the decoded image,
 * its width and height, and an index. Each loader prints the path or id it uses to standard
 * output. loadImageData and createImageFrame can be used together: the first fetches the bytes and
 * the second decodes them into a frame.
 */
import javax.microedition.lcdui.Image;

public final class ResourceLoader
{

    public ResourceLoader()
    {
    }

    /**
     * Adds no extension, so id 42 gives "/42", and returns whatever GraphicsUtil.loadResource
     * returns for that path.
     */
    static byte[] loadResourceBytes(int id)
    {
        String s = "";
        s = (new StringBuffer()).append("/").append(id).toString();
        System.out.println((new StringBuffer()).append("MC_knlGetResourceID==").append(s).toString());
        byte data[] = null;
        return data = GraphicsUtil.loadResource(s);
    }

    static Image loadImage(int id)
    {
        Image image = null;
        System.out.println((new StringBuffer()).append("LoadImageIndex==").append(id).toString());
        // For example, id 7 gives "/7.png".
        String s = (new StringBuffer()).append("/").append(id).append(".png").toString();
        System.out.println((new StringBuffer()).append("imageName==").append(s).toString());
        return image = GraphicsUtil.loadImage(s);
    }

    /**
     * Instance-level wrapper that returns the static tile loader's result, including null.
     */
    final ImageFrame getTile(int id)
    {
        ImageFrame frame = null;
        return frame = loadTileGroup(id);
    }

    /**
     * Remaps the id before loading, so 10012 becomes 10010. The lower bounds are exclusive, so
     * 10005 keeps its own id.
     */
    static ImageFrame loadTileGroup(int id)
    {
        ImageFrame frame = new ImageFrame();
        byte data[] = null;
        String s = "";
        // Ids in these ranges share one image
        if(id > 10005 && id <= 10019)
            id = 10010;
        else
        if(id > 10105 && id <= 10119)
            id = 10110;
        else
        if(id > 10205 && id <= 10219)
            id = 10210;
        else
        if(id > 10305 && id <= 10319)
            id = 10310;
        s = (new StringBuffer()).append("/").append(id).append(".png").toString();
        System.out.println((new StringBuffer()).append("LoadImageIndex==").append(s).toString());
        // A missing resource yields null rather than a frame with no image.
        if((data = GraphicsUtil.loadResource(s)) == null)
        {
            return null;
        } else
        {
            frame.image = GraphicsUtil.createImageFromBytes(data);
            frame.width = frame.image.getWidth();
            frame.height = frame.image.getHeight();
            // Stores the remapped id, so a request for 10012 gives a frameIndex of 10010.
            frame.frameIndex = id;
            return frame;
        }
    }

    static byte[] loadImageData(int id)
    {
        byte data[] = null;
        String s = "";
        s = (new StringBuffer()).append("/").append(id).append(".png").toString();
        System.out.println((new StringBuffer()).append("Load_ImageData==").append(s).toString());
        return data = GraphicsUtil.loadResource(s);
    }

    static ImageFrame createImageFrame(byte data[], int id)
    {
        ImageFrame frame = null;
        if(data == null)
        {
            return null;
        } else
        {
            frame = new ImageFrame();
            frame.image = GraphicsUtil.createImageFromBytes(data);
            frame.width = frame.image.getWidth();
            frame.height = frame.image.getHeight();
            frame.frameIndex = id;
            return frame;
        }
    }

    /**
     * Width and height come from the arguments, not from the created image.
     */
    static ImageFrame createBlankImage(int width, int height)
    {
        ImageFrame frame = null;
        frame = new ImageFrame();
        frame.width = width;
        frame.height = height;
        frame.image = GraphicsUtil.createBlankImage(width, height);
        return frame;
    }

    /**
     * Only the image reference is dropped; the other fields are kept. The frame must not be null.
     */
    static void clearImage(ImageFrame frame)
    {
        frame.image = null;
    }

    static ResourceLoader INSTANCE = new ResourceLoader();

}
