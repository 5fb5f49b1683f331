import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Game over from a new game: the monster's hits take the hero's HP (GameEngine.receiveAttack), PlayMode's mode 16
 * opens GameOverScene; revive at the checkpoint (penalty, map reload, HP), revive in place (spends one
 * of the counted entries), the in-place row offered only while entries remain, and back to the main menu.
 */
public class GameOverTest {

private static Object engine() throws Exception {
        return Emulator.get("GameEngine", "instance");
    }

    private static int menuDepth() throws Exception {
        return Emulator.intOf(Emulator.get(Emulator.get("GameMode", "currentState"), "data"), "menuDepth");
    }

    /**
     * Monster 0 hits the hero once per frame, as its contact does (GameEngine.receiveAttack): one hit, then, his HP
     * down to 1, the fatal one once the hit cooldown has run out; the game-over menu opens.
     */
    private static Object die() throws Exception {
        Object engine = engine();
        int[] statCurrent = (int[]) Emulator.get(engine, "statCurrent");
        int hp = statCurrent[17];
        int head = 0;
        for (int i = 0; i < 100 && statCurrent[17] == hp; i++) {
            Emulator.call(engine, "receiveAttack", 0, 0);
            head = Emulator.intOf(engine, "posY") - 28;
            Emulator.frames(1);
        }
        assertTrue(statCurrent[17] < hp);
        // The hit is labelled at the hero's head, 0 to 3 px higher for each label already shown.
        Object manager = Emulator.get("MonsterManager", "instance");
        Object[] labels = (Object[]) Emulator.get(manager, "damageTexts");
        int[] order = (int[]) Emulator.get(manager, "textOrder");
        boolean labelled = false;
        for (int i = 0; i < Emulator.intOf(manager, "textCount"); i++) {
            int top = Emulator.intOf(labels[order[i]], "top");
            labelled |= top <= head && top > head - 4;
        }
        assertTrue(labelled);
        statCurrent[17] = 1;
        for (int i = 0; i < 100 && statCurrent[17] > 0; i++) {
            Emulator.call(engine, "receiveAttack", 0, 0);
            Emulator.frames(1);
        }
        assertTrue(Emulator.waitFor("GameOverScene", 50));
        Emulator.frames(6); // the four intro ticks drop keys
        return Emulator.get(Emulator.get("GameMode", "currentState"), "data");
    }

    @Test
    public void reviveAtCheckpointInPlaceAndBackToTheMenu() throws Exception {
        Emulator.newGame();
        Object engine = engine();
        int[] stats = (int[]) Emulator.get(engine, "stats");
        int[] statCurrent = (int[]) Emulator.get(engine, "statCurrent");
        stats[7] = 100;
        int exp = stats[4];
        int start = Emulator.intOf(engine, "count");

        // Revive at the checkpoint: stats[4] loses a third, stats[7] a tenth, the map reloads, HP is full.
        Emulator.set(engine, "count", start + 200);
        Object data = die();
        assertEquals(0, statCurrent[17]);
        assertTrue(Emulator.intOf(data, "value") > 0);
        Emulator.press(-5);
        assertTrue(Emulator.waitFor("StateScript", 20));
        assertTrue(Emulator.waitFor("PlayMode", 200));
        assertEquals(statCurrent[13], statCurrent[17]);
        assertEquals(exp - exp / 3, stats[4]);
        assertEquals(90, stats[7]);
        assertTrue(Math.abs(Emulator.intOf(engine, "count") - start) < 50);
        assertEquals(Emulator.get("GameMode", "levelCounter"), Emulator.get("GameMode", "stageCounter"));

        // Revive in place: the hero stays where he fell and one entry is spent.
        Emulator.set(engine, "count", start + 200);
        int entries = Emulator.intOf(die(), "value");
        int x = Emulator.intOf(engine, "count");
        Emulator.press(-1); // up from row 0 wraps to row 2
        Emulator.press(-5);
        assertTrue(Emulator.waitFor("PlayMode", 20));
        assertEquals(statCurrent[13], statCurrent[17]);
        assertEquals(x, Emulator.intOf(engine, "count"));
        assertEquals(entries - 1, ((Integer) Emulator.call(engine(), "getValue", 18, 0)).intValue());

        // With no entries left the in-place row is not offered: up from row 0 wraps to row 1, the main menu.
        Emulator.call(engine(), "removeItemEntry", -1, 18, 0, entries - 1);
        data = die();
        assertEquals(0, Emulator.intOf(data, "value"));
        Emulator.press(-1);
        assertEquals(1, Emulator.intOf(data, "cursor"));
        Emulator.press(-5);
        assertTrue(Emulator.waitFor("MainMenu", 20));
        assertEquals(5, menuDepth());

        // A new game from there starts with full HP on the first map.
        Emulator.newGame();
        statCurrent = (int[]) Emulator.get(engine(), "statCurrent");
        assertEquals(statCurrent[13], statCurrent[17]);
        assertEquals(0, ((Integer) Emulator.get("PlayMode", "pendingMode")).intValue());
    }
}
