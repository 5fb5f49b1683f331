/*
 * Starts the emulator once and follows the splash timer: it stays below 40 while the sound prompt
 * waits, reaches the forties after -7 answers it, and reads 95 after 70 more frames, when the menu
 * shows depth 3 or 4.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The start: App_Start runs the splash, whose sound prompt and intro hand over to the title of MainMenu. */
public class StartTest {
    @Test
    public void splashSoundPromptAndIntroReachTheTitle() throws Exception {
        Emulator.start();
        assertTrue(Emulator.waitFor("MainMenu", 50));
        Object splash = Emulator.get("GameCanvas", "engine");
        assertTrue(((Integer) Emulator.get(splash, "timer")).intValue() < 40);
        Emulator.press(-7);
        // Dividing by 10 then multiplying drops the units digit, so any timer from 40 to 49
        // passes; 43 becomes 40.
        assertEquals(40, ((Integer) Emulator.get(splash, "timer")).intValue() / 10 * 10);
        Emulator.frames(70);
        assertEquals(95, ((Integer) Emulator.get(splash, "timer")).intValue());
        Object menu = Emulator.get(Emulator.get("GameMode", "currentState"), "data");
        int depth = ((Integer) Emulator.get(menu, "menuDepth")).intValue();
        assertTrue("title or its key hint", depth == 3 || depth == 4);
    }
}
