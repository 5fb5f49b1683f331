/*
 * Boots the game and drives its frame loop on its own thread. The first pass of run creates the
 * touch overlay and font, shows the GameCanvas, loads the font, enters the start scene and then
 * starts GameMain. After that it repaints forever, pacing each frame with a sleep. When
 * exitRequested is false, the loop asks the platform to open a fixed request, destroys the MIDlet
 * and sets the flag back. restart sets firstRun again and starts a new thread that repeats the
 * setup.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class AppRunner implements Runnable {
    private Display display;
    private GameCanvas canvas;
    private boolean firstRun = true;
    public static AppRunner instance;

    static TouchOverlay gameWorld ;

    /**
     * A value of false signals a pending exit; run acts on it once and then resets it to true.
     */
    public static boolean exitRequested = true ;

    public static final void create() {
        instance = new AppRunner();
    }

    static GameMode currentScene;


    private AppRunner() {
    }

    public final void run() {
        if (firstRun) {
            System.out.println("AppRun.run () bFirstTime : " + firstRun);
            firstRun = false;

            this.Start_App_Canvas();
            GameMain.startGame();

        }
        while (true) {
            this.canvas.requestRepaint();

            try {
                // Frames sleep 80 ms until the splash timer reaches 95, and GameMode.lifeCount ms
                // after that.
                int tick = GameCanvas.engine.timer;
                int threshold = 95;
                if (tick < threshold) {
                    Thread.sleep(80);
                } else {
                    Thread.sleep(GameMode.lifeCount);
                }
            } catch (InterruptedException e) {
            }
            canvas.onStart();

            if(!exitRequested){
                try
                {
                    ( ( MIDlet ) App_Start.instance ).platformRequest( "http://portal.example/cms/go/link" );
                } catch ( Exception e ){}

                ( ( MIDlet ) App_Start.instance ).notifyDestroyed();
                exitRequested = true ;
            }
        }
    }

    public final void restart() {
        this.firstRun = true;
        (new Thread(this)).start();
    }

    private void Start_App_Canvas() {
        System.out.println("AppRun.Start_App_Canvas() _s");
        // The overlay and BitmapFont must exist before the canvas is shown, because paint reads
        // both.
        gameWorld = new TouchOverlay();
        BitmapFont.instance = new BitmapFont();

        this.canvas = GameCanvas.getInstance();
        this.display = Display.getDisplay(App_Start.instance);
        this.display.setCurrent(this.canvas);
        try {
            BitmapFont.instance.load("123");
        } catch (IOException e) {
        }

        // The start scene is stored and entered before run calls GameMain.startGame.
        currentScene = SceneFactory.createStartScene();
        currentScene.tryEnter();
        System.out.println("AppRun.Start_App_Canvas() _e");
    }
}
