/*
 * Draws and handles a movable on-screen key pad that turns taps into key codes for a GameCanvas.
 * Touching the grab strip at its top starts a drag. drag moves the pad by the finger's offset, and
 * release commits that offset into its position. A release with little movement toggles pressed,
 * which switches the image and enables the button areas that pressAt maps to keyPressed codes.
 * While visible is false, paint draws nothing and the input methods return false.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TouchPad {

    boolean visible;
    boolean enabled;
    private int pressX;
    private int pressY;
    private boolean pressed;
    private boolean dragging;
    private int padX;
    private int padY;
    private int dragDx;
    private int dragDy;
    private GameCanvas listener;
    private Image normalImage;
    private Image pressedImage;

    public TouchPad(int width, int height, GameCanvas listener) {
        TouchPad self = this;

        try {
            self.normalImage = Image.createImage("/touchkey0.png");
            self.pressedImage = Image.createImage("/touchkey1.png");
        } catch (IOException e) {
        }

        // Initial top-left corner of the pad. enabled starts true, while visible starts false, so
        // the pad stays hidden until it is set.
        this.padX = 110;
        this.padY = 40;
        this.enabled = true;
        this.listener = listener;
    }

    public final void paint(Graphics g) {
        if (!this.visible) {
            return;
        }
        if (this.pressed) {
            // The drag offset is added so the pad follows the finger before release commits it.
            g.drawImage(this.pressedImage, this.padX + this.dragDx, this.padY + this.dragDy, 0);
        } else {
            g.drawImage(this.normalImage, this.padX + this.dragDx, this.padY + this.dragDy, 0);
        }

    }

    public final boolean pressAt(int x, int y) {
        if (!this.visible) {
            return false;
        } else if (hitTest(x, y, this.padX + 60, this.padY, 20, 15)) {
            this.dragging = true;
            this.pressX = x;
            this.pressY = y;
            return true;
        } else {
            // Button areas are active only while pressed; otherwise any touch outside the strip
            // returns false.
            if (this.pressed) {
                if (hitTest(x, y, this.padX + 26, this.padY + 16, 28, 21)) {
                    this.listener.keyPressed(-1);
                    return true;
                }

                if (hitTest(x, y, this.padX + 27, this.padY + 58, 25, 17)) {
                    this.listener.keyPressed(-2);
                    return true;
                }

                if (hitTest(x, y, this.padX + 48, this.padY + 38, 17, 26)) {
                    this.listener.keyPressed(-4);
                    return true;
                }

                if (hitTest(x, y, this.padX + 10, this.padY + 37, 17, 28)) {
                    this.listener.keyPressed(-3);
                    return true;
                }

                if (hitTest(x, y, this.padX + 26, this.padY + 38, 22, 21)) {
                    this.listener.keyPressed(-5);
                    return true;
                }

                if (hitTest(x, y, this.padX + 10, this.padY + 16, 15, 21)) {
                    this.listener.keyPressed(49);
                    return true;
                }

                if (hitTest(x, y, this.padX + 53, this.padY + 16, 17, 21)) {
                    this.listener.keyPressed(51);
                    return true;
                }
            }
            return false;
        }
    }

    public final boolean release() {
        if (!this.visible) {
            return false;
        } else {
            if (this.dragging) {
                this.dragging = false;
                // Toggles when either axis moved under 2 pixels, so dx 5 with dy 1 still toggles.
                if (Math.abs(this.dragDx) < 2 || Math.abs(this.dragDy) < 2) {
                    this.pressed = !this.pressed;
                }

                this.padX += this.dragDx;
                this.padY += this.dragDy;
                this.dragDx = 0;
                this.dragDy = 0;
            }

            // keyReleased(0) is sent on every visible release, even after a drag or a tap outside
            // any button.
            this.listener.keyReleased(0);
            return true;
        }
    }

    public final boolean drag(int x, int y) {
        if (!this.visible) {
            return false;
        } else if (!this.dragging) {
            return false;
        } else {
            this.dragDx = x - this.pressX;
            this.dragDy = y - this.pressY;
            return true;
        }
    }

    private static boolean hitTest(int px, int py, int x, int y, int w, int h) {
        // Bounds are exclusive on all four sides, so a point on the rectangle's edge is a miss.
        return px <= x || px >= x + w || py <= y || py >= y + h ? false : true;
    }
}
