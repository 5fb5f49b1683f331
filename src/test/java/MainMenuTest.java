import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The main menu from the title: the settings page changes the game speed (GameMode.lifeCount,
 * 0..200 in steps of 50, wrapping) and the sound level, and its back key saves both in system1.dat,
 * from which the next start loads them; load on an empty slot leaves the page as it is.
 */
public class MainMenuTest {

    private static Object menu() throws Exception {
        return Emulator.get(Emulator.get("GameMode", "currentState"), "data");
    }

    private static int menuInt(String name) throws Exception {
        return ((Integer) Emulator.get(menu(), name)).intValue();
    }

    private static int lifeCount() throws Exception {
        return ((Integer) Emulator.get("GameMode", "lifeCount")).intValue();
    }

    /** From the menu list, moves the cursor down to the entry and opens its page. */
    private static void open(int entry) throws Exception {
        for (int i = 0; i < 7 && menuInt("selectedIndex") != entry; i++) {
            Emulator.press(-2);
        }
        Emulator.press(-5);
        assertEquals(6, menuInt("menuDepth"));
    }

    @Test
    public void settingsAreSavedAndLoadOnAnEmptySlotStays() throws Exception {
        Emulator.toMenu();

        Emulator.set("GameMode", "lifeCount", 0);
        open(3);
        Emulator.press(-3);
        assertEquals(50, lifeCount());
        Emulator.press(-4);
        Emulator.press(-4);
        assertEquals(200, lifeCount());
        Emulator.press(-3);
        assertEquals(0, lifeCount());
        Emulator.press(-3);
        Emulator.press(-2); // sound row
        Emulator.press(-4);
        Object engine = Emulator.get("GameEngine", "instance");
        int level = ((Integer) Emulator.get(engine, "coins")).intValue();
        assertEquals(1, level);
        Emulator.press(-7); // back saves
        assertEquals(5, menuInt("menuDepth"));

        Emulator.set("GameMode", "lifeCount", 0);
        Emulator.set(engine, "coins", 0);
        Emulator.call(Emulator.type("GfxUtil"), "loadGameSave", "system1.dat");
        assertEquals(50, lifeCount());
        assertEquals(level, ((Integer) Emulator.get(engine, "coins")).intValue());

        open(1);
        Object slot = java.lang.reflect.Array.get(Emulator.get("GameMode", "slots"), 0);
        Emulator.set(slot, "flagA", (byte) 0);
        Emulator.press(-5);
        assertEquals(0, ((Integer) Emulator.get("GameMode", "retryCount")).intValue());
        assertEquals("MainMenu", Emulator.stateName());
        assertEquals(6, menuInt("menuDepth"));
        Emulator.press(-7);
        assertEquals(5, menuInt("menuDepth"));
    }

    /** Help: category, topic, then the topic's text, paged with 6 and 4. */
    @Test
    public void helpShowsTheTextOfTheChosenTopic() throws Exception {
        Emulator.toMenu();
        Emulator.set("GameMode", "lifeCount", 0);
        open(4);
        Emulator.press(-5);
        Emulator.press(-5);
        Object help = Emulator.get("GameMode", "currentState");
        assertEquals(2, menuInt("subState"));
        assertTrue(((Integer) Emulator.get(help, "lineCount")).intValue() > 5);
        Emulator.press(54);
        assertEquals(5, ((Integer) Emulator.get(help, "scrollOffset")).intValue());
        Emulator.press(52);
        assertEquals(0, ((Integer) Emulator.get(help, "scrollOffset")).intValue());
        Emulator.press(-7);
        Emulator.press(-7);
        Emulator.press(-7);
        assertEquals(5, menuInt("menuDepth"));
    }
}
