import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The NPC panel of map 1 from a new game: talking to an NPC (PlayMode 64 → StateScript talk →
 * PlayMode 8 → SceneFactory.createShop) opens NpcState. The shop NPC (entity row 12) sells and
 * buys and offers quest 60; the crafting NPC (row 16) teaches recipes and crafts.
 */
public class NpcPanelTest {

private static void keys(int... codes) throws Exception {
        for (int k : codes) {
            Emulator.press(k);
        }
    }

    private static int i(Object o, String f) throws Exception {
        return ((Number) Emulator.get(o, f)).intValue();
    }

    private static Object engine() throws Exception {
        return Emulator.get("GameEngine", "instance");
    }

    private static Object panel() throws Exception {
        return Emulator.get(Emulator.get("GameMode", "currentState"), "data");
    }

    private static String popupText() throws Exception {
        return (String) Emulator.get(Emulator.get(Emulator.get("GameMode", "currentState"), "dialogState"), "text");
    }

    private static String text(int id) throws Exception {
        return (String) Emulator.call(Emulator.get("GameText", "instance"), "getText", id);
    }

    /** From the title, a new game; from the field (or a panel, left with -7), talks to NPC row def. */
    private static void talkTo(int def) throws Exception {
        Emulator.start();
        for (int k = 0; k < 8 && "NpcState".equals(Emulator.stateName()); k++) {
            boolean popup = ((Boolean) Emulator.get(Emulator.get(Emulator.get("GameMode", "currentState"), "dialogState"), "active")).booleanValue();
            Emulator.press(popup ? -5 : -7);
        }
        if (!"PlayMode".equals(Emulator.stateName())) {
            Emulator.newGame();
            Emulator.frames(10);
        }
        // The hero steps onto the NPC and talks; the shop NPC's talk ends on the right signpost.
        Object map = Emulator.get("GameMap", "instance");
        Object npc = java.lang.reflect.Array.get(Emulator.get(map, "activeBodies"), ((byte[]) Emulator.get(map, "objectSlots"))[def]);
        Emulator.set(engine(), "count", i(npc, "tileX"));
        Emulator.frames(3);
        Emulator.press(-5);
        for (int k = 0; k < 10 && !"NpcState".equals(Emulator.stateName()); k++) {
            Emulator.frames(20);
            Emulator.press(-5);
            if (k > 1 && def == 12) {
                Emulator.set(engine(), "count", 12 * 16 + 8);
                Emulator.frames(3);
                Emulator.press(-2);
            }
        }
        assertTrue(Emulator.waitFor("NpcState", 100));
    }

    /** Moves the tab cursor to the tab of the menu. */
    private static void tab(int menu) throws Exception {
        for (int k = 0; k < 3 && i(panel(), "mana") != menu; k++) {
            Emulator.press(-3);
        }
        assertEquals(menu, i(panel(), "mana"));
    }

    @Test
    public void shopSellsAndBuys() throws Exception {
        talkTo(12);
        tab(0);
        Object panel = panel();
        int[] stats = (int[]) Emulator.get(engine(), "stats");

        // First cell, "buy", "yes": with no money the message is "not enough money".
        stats[7] = 0;
        int pieces = i(engine(), "bitCount");
        keys(-5, -5, -5, -5);
        assertEquals(text(163), popupText());
        assertEquals(pieces, i(engine(), "bitCount"));
        Emulator.press(-5);
        stats[7] = 100;
        int price = i(panel, "gold");
        assertTrue(price > 0);
        keys(-5, -5, -5);
        assertEquals(100 - price, stats[7]);
        assertEquals(pieces + 1, i(engine(), "bitCount"));

        // Sell tab, items, third cell (the first two sit in quick slots), "sell", quantity 1.
        keys(-5, -7, -4, -5, -4, -5, -4, -4);
        int refund = i(panel, "gold");
        assertTrue(refund > 0);
        keys(-5, -5, -5);
        assertEquals(text(175), popupText());
        assertEquals(100 - price + refund, stats[7]);

        // An empty cell is described by text 379 alone.
        Object cursor = Emulator.get(engine(), "drawBuffer");
        Emulator.set(cursor, "x", -1);
        Emulator.call(Emulator.get("GameMode", "currentState"), "explainItem", cursor, 0);
        assertEquals(text(379), Emulator.get(panel, "version"));
    }

    /** Accepting refreshes the quest states from the map's quest records, so a met quest pays at once. */
    @Test
    public void questIsTakenAndRewarded() throws Exception {
        talkTo(12);
        tab(2);
        int[] stats = (int[]) Emulator.get(engine(), "stats");
        int money = stats[7];
        int pieces = i(engine(), "bitCount");
        keys(-5, -5, -5, -5); // list, quest, accept, yes
        assertEquals(text(178), popupText());
        byte[] states = (byte[]) Emulator.get(engine(), "questStates");
        assertEquals(3, states[60]); // the hero owns the item asked for
        keys(-5, -5, -5); // close, quest, collect
        assertEquals(5, states[60]);
        assertEquals(money + 50, stats[7]);
        assertEquals(pieces + 1, i(engine(), "bitCount"));
    }

    /** A recipe item teaches the recipe; crafting takes its materials, adds the piece and saves. */
    @Test
    public void recipeIsLearnedAndCraftingConsumesMaterials() throws Exception {
        talkTo(16);
        Object engine = engine();
        Object cursor = Emulator.get(engine, "drawBuffer");
        Emulator.call(engine, "fillAction", cursor, 28, 0, 1); // recipe item of menu 3
        Emulator.call(engine, "applyAction", cursor);
        Emulator.call(engine, "fillAction", cursor, 33, 0, 3); // the recipe's material, 2 needed
        Emulator.call(engine, "applyAction", cursor);
        byte[] known = (byte[]) Emulator.get(engine, "knownRecipes");
        known[1] = 0;
        keys(-5, -4, -5, -5, -5, -5); // learn tab, first recipe item, yes
        assertEquals(text(184), popupText());
        assertEquals(1, known[1]);
        int pieces = i(engine, "bitCount");
        keys(-5, -7, -3, -5, -5, -5); // craft tab, first recipe, yes
        assertEquals(text(180), popupText());
        assertEquals(1, ((Integer) Emulator.call(engine, "getValue", 33, 0)).intValue());
        assertEquals(pieces + 1, i(engine, "bitCount"));
        known[1] = 0;
        Emulator.call(engine, "persistSlot", i(engine, "savedStage"), 1);
        assertEquals(1, ((byte[]) Emulator.get(engine, "knownRecipes"))[1]);
    }
}
