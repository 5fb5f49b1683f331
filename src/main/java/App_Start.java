import javax.microedition.midlet.MIDlet;

public class App_Start
  extends MIDlet
{

  public static App_Start instance;
  private boolean started = false;

  public App_Start()
  {
    instance = this;
  }

  public void startApp()
  {
    System.out.println("startApp () _s");

    System.out.println("tester _s");

    System.out.println("tester _1");
    System.out.println("tester _2");

    // 只在首次启动时创建并开启主线程
    if (!started) {
      // startApp runs again on every resume from pause, and this flag keeps it to a single runner
      // thread.
      started = true;
      AppRunner.create();
      AppRunner.instance.restart();
    }
  }

  public void pauseApp()
  {
    // MicroEmulator pauses the MIDlet on minimise without hiding the canvas, so the canvas's own
    // pause (hideNotify) is run here.
    GameCanvas.instance.hideNotify();
  }

  public void destroyApp( boolean unconditional )
  {
  }

}
