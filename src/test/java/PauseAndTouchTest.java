import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** GameCanvas on a 640x360 phone: the game is centred between the touch pads, and hiding pauses it. */
public class PauseAndTouchTest {
    @Test
    public void padButtonActsAsItsKeyAndHidingPausesUntilOk() throws Exception {
        Emulator.start(640, 360);
        assertTrue(Emulator.waitFor("MainMenu", 50));
        Object pads = Emulator.get("AppRunner", "gameWorld");
        assertTrue(((Boolean) Emulator.get(pads, "layoutFits")).booleanValue());

        // The left pad holds the left soft key: touching it answers the splash's sound prompt as -6 does.
        int[] soft = null;
        for (int[] button : (int[][]) Emulator.get(pads, "menuRects")) {
            if (button[4] == -6) {
                soft = button;
            }
        }
        int y = ((Integer) Emulator.get(pads, "leftY")).intValue() + soft[1] + soft[3] / 2;
        Emulator.call(Emulator.canvas, "pointerPressed", soft[0] + soft[2] / 2, y);
        Emulator.frames(2);
        Emulator.call(Emulator.canvas, "pointerReleased", soft[0] + soft[2] / 2, y);
        Emulator.frames(2);
        Object splash = Emulator.get("GameCanvas", "engine");
        assertTrue(((Integer) Emulator.get(splash, "timer")).intValue() >= 40);

        // The host pauses the MIDlet: only OK resumes.
        Emulator.call(MIDletBridge.getCurrentMIDlet(), "pauseApp");
        assertTrue(((Boolean) Emulator.get("GameCanvas", "paused")).booleanValue());
        int score = ((Integer) Emulator.get("GameMode", "tickCount")).intValue();
        Emulator.call(Emulator.canvas, "keyPressed", -6);
        Thread.sleep(300);
        assertTrue(((Boolean) Emulator.get("GameCanvas", "paused")).booleanValue());
        assertEquals(score, ((Integer) Emulator.get("GameMode", "tickCount")).intValue());
        Emulator.call(Emulator.canvas, "keyPressed", -5);
        assertFalse(((Boolean) Emulator.get("GameCanvas", "paused")).booleanValue());
    }
}
