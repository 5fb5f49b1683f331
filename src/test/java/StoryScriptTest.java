import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** StateScript from a new game: the first map's load script, a talk with the NPC, and the ending. */
public class StoryScriptTest {

    private static void press(int keyCode) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        Emulator.frames(2);
        display.keyReleased(keyCode);
        Emulator.frames(2);
    }

    private static int menuInt(String name) throws Exception {
        return ((Integer) Emulator.get(Emulator.get(Emulator.get("GameMode", "currentState"), "data"), name)).intValue();
    }

    private static int intOf(Object o, String name) throws Exception {
        return ((Number) Emulator.get(o, name)).intValue();
    }

    @Test
    public void explore() throws Exception {
        Emulator.start();
        assertTrue(Emulator.waitFor("MainMenu", 50));
        Emulator.frames(2);
        if (menuInt("menuDepth") == 2) {
            press(-7);
        }
        for (int i = 0; i < 200 && menuInt("menuDepth") < 3; i++) {
            Emulator.frames(1);
        }
        for (int i = 0; i < 4 && menuInt("menuDepth") != 5; i++) {
            press(menuInt("menuDepth") == 6 ? -7 : -5);
        }
        assertEquals(5, menuInt("menuDepth"));
        press(-5);
        System.out.println("DEPTH " + menuInt("menuDepth") + " " + Emulator.stateName());
        press(-5);
        for (int i = 0; i < 60; i++) {
            System.out.println("STATE " + Emulator.stateName());
            Emulator.frames(2);
        }
        Object engine = Emulator.get("GameEngine", "instance");
        System.out.println("HERO " + intOf(engine, "count") + "," + intOf(engine, "posY"));
        Object map = Emulator.get("GameMap", "instance");
        Emulator.set(engine, "count", 10 * 16 + 8);
        Emulator.frames(3);
        System.out.println("HIT " + intOf(map, "hitIndex"));
        press(-5);
        for (int i = 0; i < 80; i++) {
            Object cs = Emulator.get("GameMode", "currentState");
            Object d = Emulator.get(cs, "data");
            boolean script = d.getClass().getName().equals("SceneState");
            System.out.println("S " + Emulator.stateName() + (script ? " idx " + Emulator.get(d, "index") + " step " + Emulator.get(d, "step") + " pos " + Emulator.get(cs, "scriptPos") + " done " + Emulator.get(d, "done") + " mode " + Emulator.get(cs, "mode") : ""));
            if (script && ((Boolean) Emulator.get(d, "done")).booleanValue()) {
                press(-5);
            }
            if (script && ((Integer) Emulator.get(cs, "mode")).intValue() == 1) {
                Emulator.set(engine, "count", 8 * 16 + 8);
                Emulator.frames(2);
                System.out.println("DOWN at " + intOf(engine, "count") + "," + intOf(engine, "posY"));
                press(-2);
            }
            Emulator.frames(3);
        }
        System.out.println("FLAG " + ((byte[]) Emulator.get(engine, "flagBytes"))[35]);
        Emulator.set(engine, "count", 10 * 16 + 8);
        Emulator.frames(3);
        press(-5);
        for (int i = 0; i < 20; i++) {
            Object cs = Emulator.get("GameMode", "currentState");
            Object d = Emulator.get(cs, "data");
            boolean script = d.getClass().getName().equals("SceneState");
            String tb = (String) Emulator.get(Emulator.get("GameEngine", "instance"), "textBuffer");
            String cs2 = (String) Emulator.get(Emulator.get("BitmapFont", "instance"), "charset");
            StringBuffer miss = new StringBuffer();
            for (int k = 0; tb != null && k < tb.length(); k++) if (cs2.indexOf(tb.charAt(k)) < 0) miss.append((int) tb.charAt(k)).append(' ');
            String[] words = (String[]) Emulator.get(Emulator.get("TextPager", "instance"), "words");
            System.out.println("TB [" + tb + "] miss " + miss + " w0 [" + words[0] + "] w1 [" + words[1] + "]");
            System.out.println("E " + Emulator.stateName() + (script ? " idx " + Emulator.get(d, "index") + " step " + Emulator.get(d, "step") + " pos " + Emulator.get(cs, "scriptPos") + " done " + Emulator.get(d, "done") + " mode " + Emulator.get(cs, "mode") : ""));
            if (script && ((Boolean) Emulator.get(d, "done")).booleanValue()) {
                press(-5);
            }
            Emulator.frames(3);
        }
        Emulator.set(engine, "count", 35 * 16 + 8);
        Emulator.frames(3);
        press(-2);
        for (int i = 0; i < 30 && !"PlayMode".equals(Emulator.stateName()) || i < 3; i++) {
            Emulator.frames(3);
        }
        System.out.println("MAP " + Emulator.get("StateScript", "mapId") + " " + Emulator.stateName());
        Emulator.set(engine, "count", 20 * 16 + 8);
        Emulator.frames(3);
        press(-2);
        Emulator.frames(20);
        System.out.println("END " + Emulator.get("StateScript", "mapId") + " " + Emulator.stateName() + " " + Emulator.get("GameCanvas", "showingEnding"));
        press(-5);
        Emulator.frames(10);
        System.out.println("MENU " + Emulator.stateName() + " " + Emulator.get("GameCanvas", "showingEnding"));
    }
}
