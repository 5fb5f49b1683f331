import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet App_Start in MicroEmulator's headless host, loaded by the emulator's own
 * MIDlet class loader (which serves the game's resources), and reaches the game's classes by reflection.
 * The host's own thread paints the canvas, so the game runs at its real pace; tests wait for frames.
 */
final class Emulator {
    static ClassLoader loader;
    static Object canvas;

    static void start() throws Exception {
        start(240, 320);
    }

    /** Starts the game once per test JVM (Surefire forks one for each test class) on a screen of w x h. */
    static synchronized void start(int w, int h) throws Exception {
        if (loader != null) {
            return;
        }
        Headless.main(new String[] {"--resizableDevice", "" + w, "" + h, "--appclasspath", System.getProperty("app.classes", "target/classes"), "App_Start"});
        MIDlet midlet = null;
        for (int i = 0; i < 200 && (midlet = MIDletBridge.getCurrentMIDlet()) == null; i++) {
            Thread.sleep(50);
        }
        loader = midlet.getClass().getClassLoader();
        for (int i = 0; i < 200 && (canvas = get("GameCanvas", "instance")) == null; i++) {
            Thread.sleep(50);
        }
        for (int i = 0; i < 200 && get("GameMode", "currentState") == null; i++) {
            Thread.sleep(50);
        }
    }

    static Class type(String name) throws Exception {
        return Class.forName(name, true, loader);
    }

    static Field field(Class c, String name) throws Exception {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static Object get(String className, String name) throws Exception {
        return field(type(className), name).get(null);
    }

    static Object get(Object target, String name) throws Exception {
        return field(target.getClass(), name).get(target);
    }

    static void set(String className, String name, Object value) throws Exception {
        field(type(className), name).set(null, value);
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target.getClass(), name).set(target, value);
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        Class c = target instanceof Class ? (Class) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target instanceof Class ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Waits for n frames of the game loop (AppRunner asks for a repaint, the canvas paints one frame). */
    static void frames(int n) throws Exception {
        int until = ((Integer) get("GameMode", "tickCount")).intValue() + n;
        for (int i = 0; i < 100 * n + 200 && ((Integer) get("GameMode", "tickCount")).intValue() < until; i++) {
            Thread.sleep(10);
        }
    }

    /** Presses and releases a key on the phone's display, each followed by the frames that read it. */
    static void press(int keyCode) throws Exception {
        hold(keyCode, 2);
    }

    /** Holds a key on the phone's display for the given frames. */
    static void hold(int keyCode, int frames) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        frames(frames);
        display.keyReleased(keyCode);
        frames(2);
    }

    static int intOf(Object target, String name) throws Exception {
        return ((Number) get(target, name)).intValue();
    }

    /** The data object of the current state. */
    static Object data() throws Exception {
        return get(get("GameMode", "currentState"), "data");
    }

    /** From the splash, the title or a page of the main menu, reaches the menu's seven-entry list. */
    static void toMenu() throws Exception {
        start();
        check(waitFor("MainMenu", 50), "the main menu");
        frames(2);
        if (intOf(data(), "menuDepth") == 2) {
            press(-7); // splash: sound off
        }
        for (int i = 0; i < 200 && intOf(data(), "menuDepth") < 3; i++) {
            frames(1);
        }
        for (int i = 0; i < 4 && intOf(data(), "menuDepth") != 5; i++) {
            press(intOf(data(), "menuDepth") == 6 ? -7 : -5); // title, its key hint, or back from a page
        }
        check(intOf(data(), "menuDepth") == 5, "the menu list");
    }

    /** Start game from the main menu, into the first map. */
    static void newGame() throws Exception {
        toMenu();
        for (int i = 0; i < 7 && intOf(data(), "selectedIndex") != 0; i++) {
            press(-1);
        }
        press(-5); // the slot page
        press(-5); // start in the chosen slot
        check(waitFor("PlayMode", 300), "the field");
        frames(10);
    }

    private static void check(boolean reached, String what) {
        if (!reached) {
            throw new AssertionError("did not reach " + what);
        }
    }

    /** Waits up to max frames for the current state to be of the named class. */
    static boolean waitFor(String stateClass, int max) throws Exception {
        for (int i = 0; i < max && !stateClass.equals(stateName()); i++) {
            frames(1);
        }
        return stateClass.equals(stateName());
    }

    static String stateName() throws Exception {
        Object state = get("GameMode", "currentState");
        return state == null ? null : state.getClass().getName();
    }
}
