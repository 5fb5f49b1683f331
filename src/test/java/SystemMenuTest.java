import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.Test;

/**
 * The system menu (StateUnitState, AppRunner.currentScene) opened with -6 from a new game: its tabs
 * draw, a stat point raises the stat, the system tab saves into the slot and opens the world map
 * (WorldMapState), whose -7 goes back to the field; an item of the items tab restores HP; help shows
 * a topic's text.
 */
public class SystemMenuTest {

private static int score() throws Exception {
        return ((Integer) Emulator.get("GameMode", "tickCount")).intValue();
    }

    /** The current state still draws whole frames (a throwing onRender stops tickCount). */
    private static void assertDraws() throws Exception {
        int before = score();
        Emulator.frames(3);
        assertTrue(score() >= before + 3);
    }

    private static Object engine() throws Exception {
        return Emulator.get("GameEngine", "instance");
    }

    private static int at(String array, int i) throws Exception {
        return Array.getInt(Emulator.get(engine(), array), i);
    }

    private static int menuInt(String name) throws Exception {
        return ((Integer) Emulator.get(Emulator.get(Emulator.get("GameMode", "currentState"), "data"), name)).intValue();
    }

    private static int archive(String name) throws Exception {
        return ((Integer) Emulator.get("ArchiveData", name)).intValue();
    }

    /** From wherever the game is, reaches the field of a new game (or stays in it). */
    private static void toField() throws Exception {
        Emulator.start();
        for (int i = 0; i < 4 && "StateUnitState".equals(Emulator.stateName()); i++) {
            Emulator.press(-7);
        }
        if ("PlayMode".equals(Emulator.stateName())) {
            return;
        }
        Emulator.newGame();
    }

    private static void openMenu() throws Exception {
        Emulator.press(-6);
        assertEquals("StateUnitState", Emulator.stateName());
        assertSame(Emulator.get("AppRunner", "currentScene"), Emulator.get("GameMode", "currentState"));
        assertDraws();
    }

    @Test
    public void statusSaveAndWorldMapFromANewGame() throws Exception {
        toField();
        openMenu();

        // Status: -5 selects the first attribute, -5 again spends a point on it.
        Emulator.press(-5);
        int points = at("stats", 0);
        int strength = at("statCurrent", 0);
        Emulator.press(-5);
        assertEquals(points - 1, at("stats", 0));
        assertEquals(strength + 1, at("statCurrent", 0));
        Emulator.press(-7);

        for (int tab = 1; tab < 6; tab++) {
            Emulator.press(-4);
            assertEquals(tab, archive("archiveMode"));
            assertDraws();
        }

        // System tab, entry 0: save after the yes/no prompt fills the slot's summary and the store.
        Emulator.press(-5);
        int slot = ((Integer) Emulator.get(engine(), "savedStage")).intValue();
        Object summary = Array.get(Emulator.get("GameMode", "slots"), slot);
        Emulator.set(summary, "flagA", (byte) 0);
        Emulator.press(-5);
        Emulator.press(-5);
        assertEquals(1, ((Byte) Emulator.get(summary, "flagA")).intValue());
        assertEquals(at("stats", 9), ((Short) Emulator.get(summary, "valueB")).intValue());
        Emulator.set(summary, "flagA", (byte) 0);
        Emulator.call(Emulator.type("GfxUtil"), "loadPlayerRecord", "initset1");
        assertEquals(1, ((Byte) Emulator.get(summary, "flagA")).intValue());
        Emulator.press(-5); // closes the message

        // Entry 2: the world map over the field; its -7 resets the menu and returns to the field.
        Emulator.press(-2);
        Emulator.press(-2);
        Emulator.press(-5);
        assertEquals("WorldMapState", Emulator.stateName());
        assertDraws();
        Emulator.press(-7);
        assertEquals("PlayMode", Emulator.stateName());
        assertEquals(0, archive("archiveMode"));

        openMenu();
        Emulator.press(-7);
        assertEquals("PlayMode", Emulator.stateName());
    }

    /** Items tab: the starting potion (record 0, use kind 4) restores 100 HP and is used up by one. */
    @Test
    public void potionFromTheItemsTabRestoresHp() throws Exception {
        toField();
        Array.setInt(Emulator.get(engine(), "statCurrent"), 17, 100);
        Object potion = Array.get(Emulator.get(engine(), "enemyRecords"), 0);
        int count = ((Short) Emulator.get(potion, "right")).intValue();
        openMenu();
        Emulator.press(-4);
        Emulator.press(-4);
        Emulator.press(-5); // category
        Emulator.press(-5); // list
        Emulator.press(-5); // use / quick slot / details / drop
        Emulator.press(-5);
        assertEquals(200, at("statCurrent", 17));
        assertEquals(count - 1, ((Short) Emulator.get(potion, "right")).intValue());
        assertDraws();
        Emulator.press(-7);
        Emulator.press(-7);
        Emulator.press(-7);
        assertEquals("PlayMode", Emulator.stateName());
    }

    /** System tab, help: the second category's second topic shows its text. */
    @Test
    public void helpShowsTheChosenTopicsText() throws Exception {
        toField();
        openMenu();
        Emulator.press(-3);
        Emulator.press(-5);
        Emulator.press(-1); // entry 3, help
        Emulator.press(-1);
        Emulator.press(-5);
        Emulator.press(-2); // second category
        Emulator.press(-5);
        Emulator.press(-2); // second topic
        Emulator.press(-5);
        assertDraws();
        String text = (String) Emulator.get(Emulator.get(Emulator.get("GameMode", "currentState"), "data"), "archiveVersion");
        assertEquals(Array.get(Array.get(Emulator.get("GameDataTables", "menuTexts"), 4), 5), text);
        Emulator.press(-7);
        Emulator.press(-7);
        Emulator.press(-7);
        Emulator.press(-7);
        Emulator.press(-7);
        assertEquals("PlayMode", Emulator.stateName());
    }
}
