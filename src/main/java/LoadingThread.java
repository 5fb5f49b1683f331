/**
 * Runs a background loop that keeps asking the canvas to repaint while loading. start2 sets state
 * 2, raises the volatile running flag and starts a new thread on this object. stop clears the flag
 * and sets state 1, so the loop ends at its next check and the thread reference is dropped.
 */
final class LoadingThread implements Runnable {
    static volatile boolean running = false;
    private static int state = 0;
    private static Thread thread;
    private static int countdown = 5;

    public final void start2() {
        state = 2;
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    public static void stop() {
        System.out.println("Loading_Thread.Stop_Loading()");

        running = false;
        state = 1;
    }

    public final void run() {
        while (running)
            try {
                NumUtil.canvas.requestRepaint();
                // sleep(0) only yields, so the loop requests repaints as fast as the thread is
                // scheduled.
                Thread.sleep(0);
                if (state == 2) {
                    // While in state 2 the countdown is held at 5 on every pass.
                    countdown = 5;
                    Thread.sleep(0);
                    continue;
                }
                if (state == 1) {
                    countdown--;
                    if (countdown < 0) {
                        state = 0;
                        running = false;
                    }
                    Thread.sleep(0);
                }
            } catch (InterruptedException interruptedException) {
            }

        // Cleared on exit so the finished thread is not kept referenced.
        thread = null;
    }


}
