/*
 * Fills the GameEngine arrays and records that a save reads with known values, then saves them to
 * slot 0 with persistSlot(0, 0). It then overwrites the same values and loads slot 0 with
 * persistSlot(0, 1). The test passes only if every value written before the save is back after the
 * load. The checks cover plain int and byte arrays, unit 5's record, an animation definition, an
 * enemy record, a skill slot and two GameMode counters.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Array;

import org.junit.Test;

/**
 * Drives GameEngine.persistSlot through the MIDP RecordStore of MicroEmulator: a save (mode 0)
 * followed by a load (mode 1) must bring back the values that were overwritten in between.
 * Only the arrays that initResources would allocate are set up here, so the check needs no game
 * data tables.
 */
public class GameEngineSaveTest {

    /**
     * Builds an object of a game class through the emulator's class loader, using the class's
     * declared no-argument constructor made accessible, so non-public classes can be created.
     */
    private static Object newInstance(String className) throws Exception {
        java.lang.reflect.Constructor c = Emulator.type(className).getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    @Test
    public void persistSlotSavesAndLoadsTheEngineState() throws Exception {
        Emulator.start();
        Object engine = Emulator.get("GameEngine", "instance");
        // Holds the GameEngine class monitor for the whole set-up, save and load, so any game code
        // that synchronizes on the same class waits until the check ends.
        synchronized (Emulator.type("GameEngine")) {
            // Arrays that initResources allocates before any save can happen.
            // All units but unit 5 share one record. Reflective construction is kept to a few
            // calls, as MicroEmulator's class loader cannot load the accessors the JDK generates
            // for a constructor used many times.
            Object units = Emulator.get(engine, "units");
            // One shared record fills every unit slot, so the save writes the same values for each
            // unit.
            Object shared = newInstance("ActorData");
            Emulator.set(shared, "name", "unit");
            for (int i = 0; i < Array.getLength(units); i++) {
                Array.set(units, i, shared);
            }
            // Unit 5 gets its own record, so the changes to its hp and name below touch no other
            // unit.
            Array.set(units, 5, newInstance("ActorData"));
            // Byte arrays of the sizes the save expects; all start at zero, so any value found
            // after the load came from the save.
            Emulator.set(engine, "questStates", new byte[200]);
            Emulator.set(engine, "extraBytesB", new byte[52]);
            Emulator.set(engine, "extraBytesC", new byte[32]);
            Emulator.set(engine, "knownRecipes", new byte[64]);
            Emulator.set(engine, "seenFlags", new byte[136]);
            Emulator.set(engine, "activeCount", 0);
            // Every active quest entry points at this one Snapshot, whose layout FrameData is set
            // as well.
            Object quest = newInstance("Snapshot");
            Emulator.set(quest, "layout", newInstance("FrameData"));
            Object quests = Emulator.get(engine, "activeQuests");
            for (int i = 0; i < Array.getLength(quests); i++) {
                Array.set(quests, i, quest);
            }
            // If GameMode has no slot array yet, one with two PackedData slots is made, and any
            // null slot is filled before persistSlot runs.
            Object slots = Emulator.get("GameMode", "slots");
            if (slots == null) {
                slots = Array.newInstance(Emulator.type("PackedData"), 2);
                Emulator.set("GameMode", "slots", slots);
            }
            for (int i = 0; i < Array.getLength(slots); i++) {
                if (Array.get(slots, i) == null) {
                    Array.set(slots, i, newInstance("PackedData"));
                }
            }

            int[] stats = (int[]) Emulator.get(engine, "stats");
            int[] statCurrent = (int[]) Emulator.get(engine, "statCurrent");
            byte[] equipIds = (byte[]) Emulator.get(engine, "equipIds");
            int[] itemOrder = (int[]) Emulator.get(engine, "itemOrder");
            byte[] questStates = (byte[]) Emulator.get(engine, "questStates");
            Object unit5 = Array.get(units, 5);
            Object charData3 = Array.get(Emulator.get(engine, "animDefs"), 3);
            Object record2 = Array.get(Emulator.get(engine, "enemyRecords"), 2);
            Object slot1 = Array.get(Emulator.get(engine, "slots"), 1);

            // Each value differs from its zero or -1 reset below, so a load that restored nothing
            // fails the matching check.
            stats[4] = 1234;
            statCurrent[17] = 77;
            equipIds[4] = 7;
            itemOrder[3] = 12;
            questStates[10] = 5;
            Emulator.set(unit5, "hp", 42);
            Emulator.set(unit5, "name", "saved");
            Emulator.set(charData3, "frameX", (short) 9);
            Emulator.set(charData3, "name", "cap");
            Emulator.set(record2, "left", (short) 33);
            Emulator.set(slot1, "tileId", 1);
            Emulator.set("GameMode", "stageCounter", 6);
            Emulator.set("GameMode", "levelCounter", 4);

            Emulator.call(engine, "persistSlot", 0, 0);
            // After the save, slot 0 is expected to have flagA set to 1.
            assertEquals((byte) 1, Emulator.get(Array.get(slots, 0), "flagA"));

            // Overwrites every saved value, so the checks below can only pass if the load restores
            // them.
            stats[4] = 0;
            statCurrent[17] = 0;
            equipIds[4] = -1;
            itemOrder[3] = 0;
            questStates[10] = 0;
            Emulator.set(unit5, "hp", 0);
            Emulator.set(unit5, "name", "other");
            Emulator.set(charData3, "frameX", (short) 0);
            Emulator.set(charData3, "name", "none");
            Emulator.set(record2, "left", (short) 0);
            Emulator.set(slot1, "tileId", -1);
            Emulator.set("GameMode", "stageCounter", 0);
            Emulator.set("GameMode", "levelCounter", 0);

            Emulator.call(engine, "persistSlot", 0, 1);

            assertEquals(1234, stats[4]);
            assertEquals(77, statCurrent[17]);
            assertEquals(7, equipIds[4]);
            assertEquals(12, itemOrder[3]);
            assertEquals(5, questStates[10]);
            assertEquals(42, Emulator.get(unit5, "hp"));
            assertEquals("saved", Emulator.get(unit5, "name"));
            assertEquals((short) 9, Emulator.get(charData3, "frameX"));
            assertEquals("cap", Emulator.get(charData3, "name"));
            assertEquals((short) 33, Emulator.get(record2, "left"));
            assertEquals(1, Emulator.get(slot1, "tileId"));
            assertEquals(6, Emulator.get("GameMode", "stageCounter"));
            assertEquals(4, Emulator.get("GameMode", "levelCounter"));
        }
    }
}
