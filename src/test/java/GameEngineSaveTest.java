import static org.junit.Assert.assertEquals;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Drives GameEngine.persistSlot through the MIDP RecordStore of MicroEmulator: a save (mode 0)
 * followed by a load (mode 1) must bring back the values that were overwritten in between.
 * Only the arrays that initResources would allocate are set up here, so the check needs no game
 * data tables.
 */
public class GameEngineSaveTest {

    private static ClassLoader loader;

    /** Starts App_Start headless; the game's classes are reached through its MIDlet class loader. */
    private static synchronized Object engine() throws Exception {
        if (loader == null) {
            Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclasspath", "target/classes", "App_Start"});
            MIDlet midlet = null;
            for (int i = 0; i < 200 && (midlet = MIDletBridge.getCurrentMIDlet()) == null; i++) {
                Thread.sleep(50);
            }
            loader = midlet.getClass().getClassLoader();
        }
        return get("GameEngine", "instance");
    }

    private static Class type(String name) throws Exception {
        return Class.forName(name, true, loader);
    }

    private static Field field(Class c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object get(String className, String name) throws Exception {
        return field(type(className), name).get(null);
    }

    private static Object get(Object target, String name) throws Exception {
        return field(target.getClass(), name).get(target);
    }

    private static void set(String className, String name, Object value) throws Exception {
        field(type(className), name).set(null, value);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        field(target.getClass(), name).set(target, value);
    }

    private static void call(Object target, String name, Object... args) throws Exception {
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                m.invoke(target, args);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Object newInstance(String className) throws Exception {
        java.lang.reflect.Constructor c = type(className).getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    @Test
    public void persistSlotSavesAndLoadsTheEngineState() throws Exception {
        Object engine = engine();
        synchronized (type("GameEngine")) {
            // Arrays that initResources allocates before any save can happen.
            // All units but unit 5 share one record. Reflective construction is kept to a few
            // calls, as MicroEmulator's class loader cannot load the accessors the JDK generates
            // for a constructor used many times.
            Object units = get(engine, "units");
            Object shared = newInstance("ActorData");
            set(shared, "name", "unit");
            for (int i = 0; i < Array.getLength(units); i++) {
                Array.set(units, i, shared);
            }
            Array.set(units, 5, newInstance("ActorData"));
            set(engine, "extraBytesA", new byte[200]);
            set(engine, "extraBytesB", new byte[52]);
            set(engine, "extraBytesC", new byte[32]);
            set(engine, "extraBytesD", new byte[64]);
            set(engine, "extraBytesE", new byte[136]);
            set(engine, "activeCount", 0);
            Object quest = newInstance("Snapshot");
            set(quest, "layout", newInstance("FrameData"));
            Object quests = get(engine, "activeQuests");
            for (int i = 0; i < Array.getLength(quests); i++) {
                Array.set(quests, i, quest);
            }
            Object slots = get("GameMode", "slots");
            if (slots == null) {
                slots = Array.newInstance(type("PackedData"), 2);
                set("GameMode", "slots", slots);
            }
            for (int i = 0; i < Array.getLength(slots); i++) {
                if (Array.get(slots, i) == null) {
                    Array.set(slots, i, newInstance("PackedData"));
                }
            }

            int[] stats = (int[]) get(engine, "stats");
            int[] stats2 = (int[]) get(engine, "stats2");
            byte[] costs22 = (byte[]) get(engine, "costs22");
            int[] itemOrder = (int[]) get(engine, "itemOrder");
            byte[] extraBytesA = (byte[]) get(engine, "extraBytesA");
            Object unit5 = Array.get(units, 5);
            Object charData3 = Array.get(get(engine, "animDefs"), 3);
            Object record2 = Array.get(get(engine, "enemyRecords"), 2);
            Object slot1 = Array.get(get(engine, "slots"), 1);

            stats[4] = 1234;
            stats2[17] = 77;
            costs22[4] = 7;
            itemOrder[3] = 12;
            extraBytesA[10] = 5;
            set(unit5, "hp", 42);
            set(unit5, "name", "saved");
            set(charData3, "frameX", (short) 9);
            set(charData3, "name", "cap");
            set(record2, "left", (short) 33);
            set(slot1, "tileId", 1);
            set("GameMode", "stageCounter", 6);
            set("GameMode", "levelCounter", 4);

            call(engine, "persistSlot", 0, 0);
            assertEquals((byte) 1, get(Array.get(slots, 0), "flagA"));

            stats[4] = 0;
            stats2[17] = 0;
            costs22[4] = -1;
            itemOrder[3] = 0;
            extraBytesA[10] = 0;
            set(unit5, "hp", 0);
            set(unit5, "name", "other");
            set(charData3, "frameX", (short) 0);
            set(charData3, "name", "none");
            set(record2, "left", (short) 0);
            set(slot1, "tileId", -1);
            set("GameMode", "stageCounter", 0);
            set("GameMode", "levelCounter", 0);

            call(engine, "persistSlot", 0, 1);

            assertEquals(1234, stats[4]);
            assertEquals(77, stats2[17]);
            assertEquals(7, costs22[4]);
            assertEquals(12, itemOrder[3]);
            assertEquals(5, extraBytesA[10]);
            assertEquals(42, get(unit5, "hp"));
            assertEquals("saved", get(unit5, "name"));
            assertEquals((short) 9, get(charData3, "frameX"));
            assertEquals("cap", get(charData3, "name"));
            assertEquals((short) 33, get(record2, "left"));
            assertEquals(1, get(slot1, "tileId"));
            assertEquals(6, get("GameMode", "stageCounter"));
            assertEquals(4, get("GameMode", "levelCounter"));
        }
    }
}
