/*
 * Full-screen canvas that turns device input into game key events and paints each frame. Keys pass
 * through pause and ending handling before reaching GfxUtil as press or release flags. Taps are
 * hit-tested against the TouchOverlay's on-screen button images and replayed as those keys. paint
 * installs the overlay's transformed Graphics into GfxUtil, NumUtil and BitmapFont, draws the
 * frame, blacks out the margins around the 240x320 game area and draws the buttons. The pressed
 * button rectangle passes from input to paint through TouchOverlay.scratch.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {
    private int counter = 0;
    static GameCanvas instance = null;

    /**
     * Built in the constructor; its timer gates the resume sound here and the frame pacing in
     * AppRunner.
     */
    static SplashScreen engine;

    /**
     * Key code produced by the last tap, replayed as a release when the pointer lifts.
     */
    private int lastPointerKey;
    /**
     * Set by hideNotify and cleared only by the confirm key; while it is set, paint shows only the
     * resume prompt.
     */
    private static boolean paused;


    // 엔딩
    static boolean showingEnding;

    // Set by ConnectionThread when its request starts.
    static boolean networkBusy;

    /**
     * Lazily builds the single canvas; the first call also loads the splash images through the
     * constructor.
     */
    public static GameCanvas getInstance() {
        if (instance == null) {
            instance = new GameCanvas();
        }

        return instance;
    }

    public GameCanvas() {
        System.out.println("App_Paint.App_Paint()");
        this.setFullScreenMode(true);
        NumUtil.screenWidth = 240;
        NumUtil.screenHeight = 320;
        engine = new SplashScreen(this);
        engine.loadImages();
    }

    /**
     * Forwards a virtual button event to GameMain with a zero third argument and always reports it
     * as handled.
     */
    protected static boolean handleTouch(int buttonIdx, int action) {
        GameMain.instance.onKeyEvent(buttonIdx, action, 0);
        return true;
    }


    final void onStart() {
    }

    public final void requestRepaint() {
        this.repaint();
    }

    protected final void keyPressed(int keyCode) {
        // 1. 일시정지 처리 (-5: 확인 키)
        if (paused) {
            if (keyCode == -5) {
                paused = false;
                // On resume, GameMode.frameCounter is played as a sound only once the splash timer
                // has reached 95, the same threshold AppRunner uses for frame pacing.
                if (engine.timer >= 95) {
                    SoundPlayer.instance.play(GameMode.frameCounter, 2);
                }
            }
            return;
        }

        // 2. 엔딩 씬 처리
        if (showingEnding) {
            if (keyCode == -5) {
                // On confirm the ending gives way to a fresh MainMenu scene from createBattle,
                // which is entered and switched to state 5; the cast holds because createBattle
                // always builds a MainMenu.
                System.gc();
                showingEnding = false;
                GameMode.currentState = SceneFactory.createBattle();
                GameMode.currentState.tryEnter();
                ((MainMenu) GameMode.currentState).setState(5);
                SoundPlayer.instance.play(31001, 2);
            }
            return;
        }

        // 3. 일반 키 입력
        GfxUtil.setLoadFlag(1, keyCode);
    }

    protected final void keyReleased(int keyCode) {
        GfxUtil.setLoadFlag(2, keyCode);
    }

    /**
     * Hit-testing happens only when the overlay fits and the screen is not exactly 240x320. Each
     * button rectangle is an int array: [0..3] hold x, y, width and height relative to its image
     * (paint uses them as the clip), [4] the key code, [5] a held flag and [6] a frame counter. A
     * hit stores that array in touch.scratch, marks it held and resets its counter.
     */
    protected final void pointerPressed(int x, int y) {
        int hitResult = 0;
        TouchOverlay touch = AppRunner.gameWorld;
        // 눌린 가상 버튼의 키 코드 찾기
        findKey: {
            if (touch.layoutFits && (TouchOverlay.screenWidth != 240 || TouchOverlay.screenHeight != 320)) {
                // Portrait: the buttons sit in the bottom image, grouped by popupRects; each
                // group's [4] is how many consecutive touchRects entries it owns.
                if (TouchOverlay.screenWidth < TouchOverlay.screenHeight) {
                    int localX = x - touch.bottomX;
                    int localY = y - touch.bottomY;
                    int buttonBase = 0;
                    for (int group = 0; group < touch.popupRects.length; group++) {
                        if (TouchOverlay.pointInBounds(localX, localY, touch.popupRects[group])) {
                            for (int k = 0; k < touch.popupRects[group][4]; k++) {
                                if (TouchOverlay.pointInBounds(localX, localY, touch.touchRects[k + buttonBase])) {
                                    touch.scratch = touch.touchRects[k + buttonBase];
                                    touch.scratch[5] = 1;
                                    touch.scratch[6] = 0;
                                    hitResult = touch.touchRects[k + buttonBase][4];
                                    break findKey;
                                }
                            }
                        }
                        // buttonBase is the index of the next group's first button; with counts 3
                        // and 4, the second group covers touchRects[3..6].
                        buttonBase += touch.popupRects[group][4];
                    }
                } else if (TouchOverlay.screenWidth > TouchOverlay.screenHeight) {
                    if (TouchOverlay.pointInRect(x, y, 0, touch.leftY, touch.leftImage.getWidth(), touch.leftImage.getHeight())) {
                        int localX = x;
                        int localY = y - touch.leftY;
                        for (int k = 0; k < touch.menuRects.length; k++) {
                            if (TouchOverlay.pointInBounds(localX, localY, touch.menuRects[k])) {
                                touch.scratch = touch.menuRects[k];
                                touch.scratch[5] = 1;
                                touch.scratch[6] = 0;
                                touch.pointerX = 0;
                                touch.pointerY = touch.leftY;
                                hitResult = touch.menuRects[k][4];
                                break findKey;
                            }
                        }
                    } else if (TouchOverlay.pointInRect(x, y, touch.rightX, touch.rightY, touch.rightImage.getWidth(), touch.rightImage.getHeight())) {
                        int localX = x - touch.rightX;
                        int localY = y - touch.rightY;
                        for (int k = 0; k < touch.keyRects.length; k++) {
                            if (TouchOverlay.pointInBounds(localX, localY, touch.keyRects[k])) {
                                touch.scratch = touch.keyRects[k];
                                touch.scratch[5] = 1;
                                touch.scratch[6] = 0;
                                touch.pointerX = touch.rightX;
                                touch.pointerY = touch.rightY;
                                hitResult = touch.keyRects[k][4];
                                break findKey;
                            }
                        }
                    }
                }
            }
        }
        // Zero means no button was hit, so the tap does nothing and lastPointerKey keeps its
        // value.
        int keyCode = hitResult;
        if (keyCode != 0) {
            // Routing taps through keyPressed makes the pause and ending handling apply to them as
            // well.
            keyPressed(keyCode);
            lastPointerKey = keyCode;
            return;
        }
    }

    protected final void pointerReleased(int x, int y) {
        TouchOverlay touch = AppRunner.gameWorld;
        // Clearing the held flag lets paint drop the highlight once enough frames have passed; the
        // release is sent even when lastPointerKey is 0.
        if (touch.scratch != null) {
            touch.scratch[5] = 0;
        }
        keyReleased(lastPointerKey);
        lastPointerKey = 0;
    }

    public final void paint(Graphics graphics) {
        // On the first call, paint only binds the transformed Graphics and sets the clip, then
        // returns without drawing; later frames rebind the Graphics returned by
        // applyScreenTransform before drawing.
        if (GfxUtil.graphics == null) {
            NumUtil.canvas = this;
            BitmapFont utils = BitmapFont.instance;
            Graphics screen = AppRunner.gameWorld.applyScreenTransform(this, graphics);
            GfxUtil.graphics = screen;
            NumUtil.graphics = screen;
            utils.graphics = screen;
            GfxUtil.setClipRect(NumUtil.graphics, 0, 0, NumUtil.screenWidth, NumUtil.screenHeight);
            return;
        } else {
            BitmapFont utils = BitmapFont.instance;
            Graphics screen = AppRunner.gameWorld.applyScreenTransform(this, graphics);
            GfxUtil.graphics = screen;
            NumUtil.graphics = screen;
            utils.graphics = screen;
        }

        if (paused) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, NumUtil.screenWidth, NumUtil.screenHeight);
            graphics.setColor(255, 255, 255);
            // Centering takes half the width minus half the text width, so a 96-pixel string on
            // the 240-pixel screen starts at x 72.
            GfxUtil.drawAlignedText(graphics, "按确认键继续", NumUtil.screenWidth / 2 - BitmapFont.measure("按确认键继续") / 2,
                    NumUtil.screenHeight / 2 - 6, 0);
        } else if (showingEnding) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, NumUtil.screenWidth, NumUtil.screenHeight);

            graphics.setColor(255, 255, 255); // white text
            // Three centered lines are drawn 24, 12 and 0 pixels above the vertical middle.
            GfxUtil.drawAlignedText(graphics, "晨希踏上了寻找东郭的旅途，",
                    NumUtil.screenWidth / 2 - BitmapFont.measure("晨希踏上了寻找东郭的旅途，") / 2,
                    NumUtil.screenHeight / 2 - 24, 0);
            GfxUtil.drawAlignedText(graphics, "预知晨希命运如何，敬请期待。",
                    NumUtil.screenWidth / 2 - BitmapFont.measure("预知晨希命运如何，敬请期待。") / 2,
                    NumUtil.screenHeight / 2 - 12, 0);
            GfxUtil.drawAlignedText(graphics, "按确认键返回主菜单",
                    NumUtil.screenWidth / 2 - BitmapFont.measure("按确认键返回主菜单") / 2,
                    NumUtil.screenHeight / 2, 0);
        } else {
            GameMain ui = GameMain.instance;
            // Normal frames hand both logic and drawing to GameMain.
            ui.update();
        }

        TouchOverlay wrapper = AppRunner.gameWorld;
        Graphics g = graphics;

        if (TouchOverlay.screenWidth != 240 || TouchOverlay.screenHeight != 320) {
            // Moves the origin by minus the game-area offset, because the fills below give
            // positions measured from the screen corner with offsetX and offsetY added.
            g.translate(-TouchOverlay.offsetX, -TouchOverlay.offsetY);
        }

        TouchOverlay touch = wrapper;

        // Four black fills cover the strip left of the game area, above it, right of it and below
        // it. On a 320-wide screen with offsetX 40, the right strip starts at 280 and is 40 wide.
        g.setClip(0, 0, TouchOverlay.offsetX, TouchOverlay.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, TouchOverlay.offsetX, TouchOverlay.screenHeight);

        g.setClip(TouchOverlay.offsetX, 0, TouchOverlay.screenWidth - TouchOverlay.offsetX, TouchOverlay.offsetY);
        g.setColor(0);
        g.fillRect(TouchOverlay.offsetX, 0, TouchOverlay.screenWidth - TouchOverlay.offsetX, TouchOverlay.offsetY);

        g.setClip(TouchOverlay.offsetX + 240, TouchOverlay.offsetY, TouchOverlay.screenWidth - (TouchOverlay.offsetX + 240), TouchOverlay.screenHeight - TouchOverlay.offsetY);
        g.setColor(0);
        g.fillRect(TouchOverlay.offsetX + 240, TouchOverlay.offsetY, TouchOverlay.screenWidth - (TouchOverlay.offsetX + 240), TouchOverlay.screenHeight - TouchOverlay.offsetY);

        g.setClip(TouchOverlay.offsetX, TouchOverlay.offsetY + 320, 240, TouchOverlay.screenHeight - (TouchOverlay.offsetY + 320));
        g.setColor(0);
        g.fillRect(TouchOverlay.offsetX, TouchOverlay.offsetY + 320, 240, TouchOverlay.screenHeight - (TouchOverlay.offsetY + 320));

        g.setClip(0, 0, TouchOverlay.screenWidth, TouchOverlay.screenHeight);

        if (touch.windowsEnabled) {
            // The window image is centered on the middle of the game area, at half of 240 by 320.
            g.drawImage(touch.windowsImage, TouchOverlay.offsetX + 120, TouchOverlay.offsetY + 160, Graphics.HCENTER | Graphics.VCENTER);
        }

        // Buttons are drawn only under the same condition pointerPressed requires before it
        // hit-tests.
        if (!touch.layoutFits || (TouchOverlay.screenWidth == 240 && TouchOverlay.screenHeight == 320)) {
            return;
        }

        if (TouchOverlay.screenWidth < TouchOverlay.screenHeight) {
            g.drawImage(touch.bottomImage, touch.bottomX, touch.bottomY, Graphics.LEFT | Graphics.TOP);
            if (touch.scratch != null) {
                // Clipping to the pressed rectangle lets only that button's part of the down image
                // cover the normal image.
                g.setClip(
                        touch.bottomX + touch.scratch[0],
                        touch.bottomY + touch.scratch[1],
                        touch.scratch[2],
                        touch.scratch[3]
                );
                g.drawImage(touch.bottomDownImage, touch.bottomX, touch.bottomY, Graphics.LEFT | Graphics.TOP);
                // A press resets [6] to 0 and each frame adds 1. The highlight therefore lasts at
                // least four frames and is dropped on the first later frame once the pointer is
                // released.
                touch.scratch[6]++;
                if (touch.scratch[6] > 3 && touch.scratch[5] == 0) {
                    touch.scratch = null;
                }
            }
            g.setClip(0, 0, TouchOverlay.screenWidth, TouchOverlay.screenHeight);
        } else if (TouchOverlay.screenWidth > TouchOverlay.screenHeight) {
            g.setClip(0, 0, TouchOverlay.screenWidth, TouchOverlay.screenHeight);
            g.drawImage(touch.leftImage, 0, touch.leftY, Graphics.LEFT | Graphics.TOP);
            g.drawImage(touch.rightImage, touch.rightX, touch.rightY, Graphics.LEFT | Graphics.TOP);

            if (touch.scratch != null) {
                g.setClip(
                        touch.pointerX + touch.scratch[0],
                        touch.pointerY + touch.scratch[1],
                        touch.scratch[2],
                        touch.scratch[3]
                );
                if (touch.pointerX == 0) {
                    g.drawImage(touch.leftDownImage, 0, touch.leftY, Graphics.LEFT | Graphics.TOP);
                } else {
                    g.drawImage(touch.rightDownImage, touch.rightX, touch.rightY, Graphics.LEFT | Graphics.TOP);
                }
                // 4프레임 후 제거
                touch.scratch[6]++;
                if (touch.scratch[6] > 3 && touch.scratch[5] == 0) {
                    touch.scratch = null;
                }
            }

            g.setClip(0, 0, TouchOverlay.screenWidth, TouchOverlay.screenHeight);
        }
    }

    /**
     * Stops all sound and pauses; showNotify does nothing, so play resumes only through the
     * confirm key.
     */
    protected final void hideNotify() {
        SoundPlayer.instance.stopAll();
        paused = true;
    }

    protected final void showNotify() {
    }

    /**
     * Turns null arrays into empty strings and replaces the two labels only when either one
     * differs; GfxUtil.labels entries must be non-null for the equals calls.
     */
    public static void setTextArrays(char[] sourceA, char[] sourceB) {
        String textA = sourceA != null ? new String(sourceA) : "";
        String textB = sourceB != null ? new String(sourceB) : "";

        if (!GfxUtil.labels[0].equals(textA) || !GfxUtil.labels[1].equals(textB)) {
            GfxUtil.labels[0] = textA;
            GfxUtil.labels[1] = textB;
        }
    }
}
