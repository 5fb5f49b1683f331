import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Places on-screen touch panels around a fixed 240×320 game area and maps screen rectangles to key
 * codes. The constructor fills four tables of rectangles and loads the panel images. Each call to
 * applyScreenTransform reads the canvas size and stores static offsets that centre the game area.
 * It translates the Graphics by those offsets and positions the bottom panel for portrait or the
 * side panels for landscape, recording in layoutFits whether they fit. pointInRect and
 * pointInBounds test a point against one rectangle with strict edges.
 */
public final class TouchOverlay {

    /**
     * Canvas size from the last applyScreenTransform call; static, so it is shared by every
     * instance.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Translation applied to the Graphics to centre the 240×320 area; it is negative on smaller
     * screens.
     */
    public static int offsetX;
    public static int offsetY;

    Image bottomImage;
    Image bottomDownImage;
    Image leftImage;
    Image leftDownImage;
    Image rightImage;
    Image rightDownImage;
    Image windowsImage;

    int bottomX;
    int bottomY;
    private int leftX;
    int leftY;
    int rightX;
    int rightY;

    /**
     * When true, the constructor also loads the windows image.
     */
    boolean windowsEnabled = true;
    /**
     * False when the screen has no room for the panels beside or below the game area, or is
     * square.
     */
    boolean layoutFits = true;

    /**
     * 19 rows in four columns at x 0, 86, 172 and 258, each 78 px wide, with rows starting at y 0,
     * 54, 108, 162 and 212.
     */
    int[][] touchRects;
    /**
     * Four full-height columns; each row holds x, y, width, height and a fifth value of 5 or 4.
     */
    int[][] popupRects;
    /**
     * Six areas laid out like a direction pad around a fire key, with a soft key above them.
     */
    int[][] menuRects;
    /**
     * A 3-column keypad of digits (48 to 57) plus 42 and 35, the MIDP star and pound codes, under
     * a soft-key area.
     */
    int[][] keyRects;

    int[] scratch;
    int pointerX;
    int pointerY;
    private int pressedKey;

    public TouchOverlay() {
        // Each row: x, y, width, height, key code, then two spare slots
        this.touchRects = new int[][]{
                new int[]{0, 0, 78, 44, -6, 0, 0},
                new int[]{0, 54, 78, 44, -3, 0, 0},
                new int[]{0, 108, 78, 44, 49, 0, 0},
                new int[]{0, 162, 78, 44, 52, 0, 0},
                new int[]{0, 212, 78, 44, 55, 0, 0},
                new int[]{86, 0, 78, 44, -1, 0, 0},
                new int[]{86, 54, 78, 44, -2, 0, 0},
                new int[]{86, 108, 78, 44, 50, 0, 0},
                new int[]{86, 162, 78, 44, 53, 0, 0},
                new int[]{86, 212, 78, 44, 56, 0, 0},
                new int[]{172, 0, 78, 44, -7, 0, 0},
                new int[]{172, 54, 78, 44, -4, 0, 0},
                new int[]{172, 108, 78, 44, 51, 0, 0},
                new int[]{172, 162, 78, 44, 54, 0, 0},
                new int[]{172, 212, 78, 44, 57, 0, 0},
                new int[]{258, 0, 78, 98, -5, 0, 0},
                new int[]{258, 108, 78, 44, 42, 0, 0},
                new int[]{258, 162, 78, 44, 48, 0, 0},
                new int[]{258, 212, 78, 44, 35, 0, 0}
        };

        this.popupRects = new int[][]{
                new int[]{0, 0, 81, 260, 5},
                new int[]{84, 0, 83, 260, 5},
                new int[]{170, 0, 83, 260, 5},
                new int[]{256, 0, 80, 260, 4}};
        this.menuRects = new int[][]{
                new int[]{10, 10, 150, 44, -6, 0, 0},
                new int[]{48, 61, 76, 46, -1, 0, 0},
                new int[]{4, 113, 78, 45, -3, 0, 0},
                new int[]{90, 113, 78, 45, -4, 0, 0},
                new int[]{45, 163, 78, 45, -2, 0, 0},
                new int[]{24, 228, 120, 65, -5, 0, 0}};
        this.keyRects = new int[][]{
                new int[]{13, 10, 146, 42, -7, 0, 0},
                new int[]{7, 56, 43, 55, 49, 0, 0},
                new int[]{63, 55, 43, 55, 50, 0, 0},
                new int[]{120, 55, 43, 55, 51, 0, 0},
                new int[]{7, 128, 43, 55, 52, 0, 0},
                new int[]{56, 115, 59, 81, 53, 0, 0},
                new int[]{120, 128, 43, 55, 54, 0, 0},
                new int[]{7, 202, 43, 55, 55, 0, 0},
                new int[]{63, 202, 43, 55, 56, 0, 0},
                new int[]{120, 202, 43, 55, 57, 0, 0},
                new int[]{7, 261, 43, 55, 42, 0, 0},
                new int[]{63, 261, 43, 55, 48, 0, 0},
                new int[]{120, 261, 43, 55, 35, 0, 0}};

        this.pressedKey = 0;

        // If one image load throws, that image and every one after it stay null.
        try {
            this.bottomImage = Image.createImage("/n97_touch/Touch_Bottom.png");
            bottomDownImage = Image.createImage("/n97_touch/Touch_Bottom_Down.png");
            leftImage = Image.createImage("/n97_touch/Touch_Left.png");
            leftDownImage = Image.createImage("/n97_touch/Touch_Left_Down.png");
            rightImage = Image.createImage("/n97_touch/Touch_Right.png");
            rightDownImage = Image.createImage("/n97_touch/Touch_Right_Down.png");
            // Returning here skips only the windows image.
            if (!windowsEnabled) {return;}
            windowsImage = Image.createImage("/n97_touch/Touch_windows.png");
        } catch (IOException ex) {
        }
        return;
    }

    public final Graphics applyScreenTransform(GameCanvas canvas, Graphics graphics) {
        // The size is read again on every call, so rotation or resizing is picked up on the next
        // paint.
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
        // On an exact 240×320 screen there is no clip and no translation, and the static offsets
        // keep their previous values.
        if (screenWidth != 240 || screenHeight != 320) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            if (screenWidth < screenHeight) {
                // Portrait needs room for 320 px plus the bottom image in height, and a screen
                // strictly wider than that image.
                int uiHeight = (screenHeight - (320 + this.bottomImage.getHeight() - 0));
                int uiWidth = (screenWidth - this.bottomImage.getWidth() - 0);
                if (uiHeight < 0 || uiWidth <= 0) {
                    // When it does not fit, the area is simply centred; a 176×208 screen gives
                    // offsets of -32 and -56.
                    offsetX = 0 + (screenWidth - 240) / 2;
                    offsetY = 0 + (screenHeight - 320) / 2;
                    layoutFits = false;
                } else {
                    offsetX = 0 + (screenWidth - 240) / 2;
                    // For example, a 360×640 screen with a 300×100 bottom image gives offsetX 60,
                    // offsetY 110, bottomX 30 and bottomY 540.
                    offsetY = 0 + (screenHeight - this.bottomImage.getHeight() - 320) / 2;
                    this.bottomX = (screenWidth - this.bottomImage.getWidth()) / 2;
                    this.bottomY = screenHeight - this.bottomImage.getHeight();
                    layoutFits = true;
                }
                graphics.translate(offsetX, offsetY);
            } else {
                if (screenWidth > screenHeight) {
                    // Landscape fits only if the width is strictly larger than 240 plus both side
                    // images. A 640 px screen with two 80 px images leaves 240, so it fits.
                    int uWidth = screenWidth - (240 + this.leftImage.getWidth() + this.rightImage.getWidth());
                    if (uWidth <= 0) {
                        layoutFits = false;
                    } else {
                        layoutFits = true;
                        this.leftX = 0;
                        this.leftY = (screenHeight - this.leftImage.getHeight()) / 2;
                        this.rightX = screenWidth - this.rightImage.getWidth();
                        this.rightY = (screenHeight - this.leftImage.getHeight()) / 2;
                    }

                    // The game area is centred whether or not the side panels fit.
                    offsetX = 0 + (screenWidth - 240) / 2;
                    offsetY = 0 + (screenHeight - 320) / 2;
                    graphics.translate(offsetX, offsetY);
                } else {
                    // Square screens are centred and never count as fitting.
                    if (screenWidth == screenHeight) {
                        offsetX = 0 + (screenWidth - 240) / 2;
                        offsetY = 0 + (screenHeight - 320) / 2;
                        layoutFits = false;
                        graphics.translate(offsetX, offsetY);
                    }
                }
            }
        }
        // The same Graphics object is returned, now translated.
        return graphics;
    }

    /**
     * Returns true if point (ptx, pty) is inside rectangle
     * [x=x1, y=y1, w=w, h=h] (strict bounds).
     */
    static boolean pointInRect(int ptx, int pty, int x1, int y1, int w, int h) {
        // Edges are excluded: for a rectangle at 0,0 that is 78 wide, x = 0 and x = 78 miss and x
        // = 1 hits.
        if (x1 < ptx && x1 + w > ptx && y1 < pty && y1 + h > pty) {return true;}
        return false;
    }

    /**
     * Same as {@link #pointInRect} but rect is packed as
     * {x, y, w, h} in arr[0..3].
     */
    static boolean pointInBounds(int ptx, int pty, int[] arr) {
        // Only entries 0 to 3 are read, so a table row with a key code after them can be passed in
        // directly.
        if (arr[0] < ptx && arr[0] + arr[2] > ptx && arr[1] < pty && arr[1] + arr[3] > pty) {return true;}
        return false;
    }
}
