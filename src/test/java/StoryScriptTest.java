import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.Test;

/**
 * StateScript from a new game: the first map's load script (/5000) places the hero and the signposts,
 * talking to the NPC opens its dialogue, whose choice (DOWN on a signpost while the hero has control)
 * plays scene /28001 (a wait, the NPC walks, a flag is set), and the warps lead through map 4001 to
 * map 4183, whose ending returns to the main menu on OK.
 */
public class StoryScriptTest {

private static Object state() throws Exception {
        return Emulator.get("GameMode", "currentState");
    }

private static boolean flag(Object o, String name) throws Exception {
        return ((Boolean) Emulator.get(o, name)).booleanValue();
    }

    private static int menuInt(String name) throws Exception {
        return Emulator.intOf(Emulator.get(state(), "data"), name);
    }

    /** From the title (or wherever the main menu is), starts a new game on map 1. */
    /** Moves the hero to the centre of tile column x and lets the field see it. */
    private static void heroTo(Object engine, int x) throws Exception {
        Emulator.set(engine, "count", x * 16 + 8);
        Emulator.frames(3);
    }

    @Test
    public void newGameRunsTheMapScriptTalkChoiceSceneAndEnding() throws Exception {
        Emulator.newGame();
        Object engine = Emulator.get("GameEngine", "instance");
        Object map = Emulator.get("GameMap", "instance");
        assertEquals(4000, ((Integer) Emulator.get("StateScript", "mapId")).intValue());
        assertEquals(3 * 16 + 8, Emulator.intOf(engine, "count"));
        assertEquals(3, Emulator.intOf(map, "spriteCount")); // the warp and the two signposts

        // Talk: the dialogue panel opens; OK pages through it, then the hero gets control (choice).
        heroTo(engine, 10);
        assertTrue(Emulator.intOf(map, "hitIndex") >= 0);
        Emulator.press(-5);
        assertTrue(Emulator.waitFor("StateScript", 10));
        Object script = state();
        Object data = Emulator.get(script, "data");
        Object bottom = Array.get(Emulator.get(data, "panels"), 0);
        for (int i = 0; i < 20 && !flag(data, "done"); i++) {
            Emulator.frames(1);
        }
        assertTrue(flag(bottom, "visible"));
        for (int i = 0; i < 10 && Emulator.intOf(script, "mode") != 1; i++) {
            Emulator.press(-5);
        }
        assertEquals(1, Emulator.intOf(script, "mode"));
        assertFalse(flag(bottom, "visible"));

        // DOWN on the left signpost chooses the story: scene 28001, in which the NPC walks to tile 7.
        heroTo(engine, 8);
        Emulator.press(-2);
        assertEquals(4, Emulator.intOf(data, "index"));
        assertEquals(28001, ((Integer) Emulator.get("StateScript", "scriptId")).intValue());
        int npcX = -1;
        for (int i = 0; i < 100 && "StateScript".equals(Emulator.stateName()); i++) {
            if (flag(data, "done")) {
                if (Emulator.intOf(data, "index") == 4 && flag(bottom, "visible")) {
                    byte slot = ((byte[]) Emulator.get(map, "objectSlots"))[12];
                    npcX = Emulator.intOf(Array.get(Emulator.get(map, "activeBodies"), slot), "tileX");
                }
                Emulator.press(-5);
            }
            Emulator.frames(2);
        }
        assertEquals(7 * 16 + 8, npcX);
        assertEquals("PlayMode", Emulator.stateName());
        assertEquals(1, ((byte[]) Emulator.get(engine, "flagBytes"))[35]);

        // Warps: map 1 -> map 2 -> map 4183, the ending; OK there returns to the main menu.
        heroTo(engine, 35);
        Emulator.press(-2);
        for (int i = 0; i < 100 && !("PlayMode".equals(Emulator.stateName())
                && ((Integer) Emulator.get("StateScript", "mapId")).intValue() == 4001); i++) {
            Emulator.frames(1);
        }
        assertEquals(4001, ((Integer) Emulator.get("StateScript", "mapId")).intValue());
        assertTrue(Emulator.waitFor("PlayMode", 100));
        heroTo(engine, 20);
        Emulator.press(-2);
        for (int i = 0; i < 100 && !((Boolean) Emulator.get("GameCanvas", "showingEnding")).booleanValue(); i++) {
            Emulator.frames(1);
        }
        assertTrue(((Boolean) Emulator.get("GameCanvas", "showingEnding")).booleanValue());
        Emulator.press(-5);
        assertFalse(((Boolean) Emulator.get("GameCanvas", "showingEnding")).booleanValue());
        assertTrue(Emulator.waitFor("MainMenu", 10));
    }
}
