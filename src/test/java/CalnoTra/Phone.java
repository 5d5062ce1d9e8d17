package CalnoTra;

import static org.junit.Assert.assertEquals;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the built suite in MicroEmulator's headless host, as the emulator starts it, then stops its timer and
 * drives the canvas frame by frame, with keys sent as the emulator sends them. The game's classes live in the emulator's MIDlet class loader, so their
 * static state is reached by name.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, KEY5 = 53;

    final MIDlet midlet;
    private final ClassLoader loader;
    private final Canvas canvas;
    private final DisplayAccess display;

    Phone(String... options) throws Throwable {
        String[] args = new String[options.length + 1];
        System.arraycopy(options, 0, args, 0, options.length);
        args[options.length] = System.getProperty("suite.jar");
        Headless.main(args);
        midlet = MIDletBridge.getCurrentMIDlet();
        loader = midlet.getClass().getClassLoader();
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        canvas = (Canvas) get("BaseCanvas", "canvas");
        call("stopRepaint");
    }

    Object get(String className, String field) throws Throwable {
        return loader.loadClass("CalnoTra." + className).getField(field).get(null);
    }

    int num(String className, String field) throws Throwable {
        return ((Number) get(className, field)).intValue();
    }

    void set(String className, String field, Object value) throws Throwable {
        loader.loadClass("CalnoTra." + className).getField(field).set(null, value);
    }

    int screen() throws Throwable {
        return num("MainCanvas", "currentScreen");
    }

    String string(int id) throws Throwable {
        Method getString = loader.loadClass("CalnoTra.MainCanvas").getMethod("getString", int.class);
        return (String) MethodHandles.publicLookup().unreflect(getString).invoke(id);
    }

    // through method handles: reflection's generated accessors can't be defined in the MIDlet class loader
    private void call(String method, Object... args) throws Throwable {
        for (Method m : canvas.getClass().getMethods())
            if (m.getName().equals(method) && m.getParameterCount() == args.length)
                MethodHandles.publicLookup().unreflect(m).bindTo(canvas).invokeWithArguments(args);
    }

    // frames are painted, and keys handled, in the emulator's event thread, one after another, while the game runs
    void frames(int count) throws Throwable {
        for (int i = 0; i < count && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            int before = num("MainCanvas", "idleTicks");
            for (int tries = 0; tries < 100 && num("MainCanvas", "idleTicks") == before; tries++) {
                canvas.repaint();
                canvas.serviceRepaints();
            }
        }
    }

    // a key held for one frame, as a player presses it
    void press(int key) throws Throwable {
        display.keyPressed(key);
        frames(1);
        display.keyReleased(key);
    }

    void until(int screen, int maxFrames) throws Throwable {
        for (int i = 0; i < maxFrames && screen() != screen; i++)
            frames(1);
        assertEquals("screen", screen, screen());
    }

    // waits for the open menu's items to arrive, moves down to an item and selects it
    void choose(int item) throws Throwable {
        for (int i = 0; i < 60 && !(Boolean) get("GameMenu", "itemsArrived"); i++)
            frames(1);
        for (int i = 0; i < item; i++)
            press(DOWN);
        press(FIRE);
        frames(40);
    }

    // the first start: logo, loading, language menu (English), sound menu (on), title, main menu
    void toMainMenu() throws Throwable {
        until(6, 100);
        choose(0);
        until(7, 10);
        choose(0);
        until(5, 10);
        frames(30);
        press(KEY5);
        until(4, 5);
    }
}
