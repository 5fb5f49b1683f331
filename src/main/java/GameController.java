/**
 * Drives the running game engine. init builds the first engine and sets frame pacing. handleKey
 * and dispatchEvent pass key and pointer input to the current engine, and update runs one frame.
 * All of them act on the shared static GameEngine.current, and handleKey calls it without a null
 * check, so init must have succeeded first.
 */
public final class GameController {

    static GameController INSTANCE = new GameController();
    private boolean skipToggle = false;

    static void init() {
        GameEngine engine;
        // If the factory yields no engine, GameEngine.current and the frame settings are left
        // untouched.
        if ((engine = StateFactory.createAnalysisState()) == null) {
            System.out.println("app start error!!");
        } else {
            GameEngine.current = engine;
            engine.onInit();
            GameEngine.frameRate = 50;
            GameEngine.frameSkip = 10;
        }
    }

    final void handleKey(int pressed, int keyCode, int extra) {
        switch (pressed) {
            case 1:
                GameEngine.current.onKeyDown(keyCode);
                GameEngine.lastKey = keyCode;
                break;
            case 2:
                GameEngine.current.onKeyUp(keyCode);
                GameEngine.lastKey = keyCode;
                break;
        }

        // Only key 48 on key down goes further: it flips skipToggle. Other keys and key-ups stop
        // here.
        switch (pressed) {
            case 1:
                switch (keyCode) {
                    case 48:
                        if (skipToggle) {
                            skipToggle = false;
                        } else {
                            skipToggle = true;
                        }
                        return;
                }
                return;
        }
    }

    static void dispatchEvent(int x, int y) {
        if (GameEngine.current != null) {
            GameEngine.current.onPointerDown(x, y);
        }
    }

    final void update() {
        if (ImageUtil.hasPress()) {
            GameCanvas.onTouch(1, ImageUtil.pressedCode());
        } else if (ImageUtil.hasRelease()) {
            GameCanvas.onTouch(2, ImageUtil.pressedCode());
        }
        // Cleared before processing, so only a dialog requested during this frame's process or
        // render shows its strings; otherwise the strings are reset to null.
        DialogState.pending = false;
        if (GameEngine.current != null) {
            GameEngine.current.onProcess();
        }
        if (!Config.suspended && GameEngine.current != null) {
            GameEngine.current.render();
        }
        if (DialogState.pending) {
            GameCanvas.setStrings(DialogState.x, DialogState.y);
        } else {
            GameCanvas.setStrings(null, null);
        }
        GameEngine.tickCount++;
    }
}
