package CalnoTra;

import static org.junit.Assert.assertEquals;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts the built suite in MicroEmulator's headless host, as the emulator starts it, then stops its timer and
 * drives the canvas frame by frame, with keys as the emulator sends them. The game's classes live in the
 * emulator's MIDlet class loader, so their static state is reached by name.
 */
final class Phone {
    /**
     * Key codes as the emulator sends them: negative codes for the navigation and soft keys, and
     * 53, the character code of '5', for KEY5.
     */
    static final int DOWN = -2, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, KEY5 = 53;

    final MIDlet midlet;
    private final ClassLoader loader;
    private final Canvas canvas;

    Phone() throws Throwable {
        this(System.getProperty("suite.jar"));
    }

    // suite: the jar, or a jad that names it
    Phone(String suite) throws Throwable {
        this(start(suite));
    }

    private static MIDlet start(String suite) {
        Headless.main(new String[] {suite});
        return MIDletBridge.getCurrentMIDlet();
    }

    private Phone(MIDlet started) throws Throwable {
        midlet = started;
        // Game classes must be loaded through this loader. The tests share the CalnoTra package
        // name, so the test class path could resolve another copy with separate static state.
        loader = midlet.getClass().getClassLoader();
        // The canvas is read before any call(), since call() binds to it.
        canvas = (Canvas) get("BaseCanvas", "canvas");
        call("stopRepaint");
    }

    // starts the suite again in the same emulator, as its launcher does: the record stores stay
    Phone startAgain() throws Throwable {
        // getInstance is not callable from here, so it is reached by reflection and made
        // accessible.
        Method getInstance = Common.class.getDeclaredMethod("getInstance");
        getInstance.setAccessible(true);
        ((Common) getInstance.invoke(null)).initMIDlet(true);
        return new Phone(MIDletBridge.getCurrentMIDlet());
    }

    Object get(String className, String field) throws Throwable {
        // Reaches public static fields only: getField needs public, and get(null) needs static.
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

    Object invoke(String className, String method, Object... args) throws Throwable {
        // The first public method with this name and argument count wins. Two overloads of the
        // same arity are not told apart.
        for (Method m : loader.loadClass("CalnoTra." + className).getMethods())
            if (m.getName().equals(method) && m.getParameterCount() == args.length)
                return MethodHandles.publicLookup().unreflect(m).invokeWithArguments(args);
        // Unlike call(), a missing method fails here instead of doing nothing.
        throw new NoSuchMethodException(method);
    }

    // a string of the table in characters: the tables hold indices of the font's glyphs
    String string(int id) throws Throwable {
        Method getString = loader.loadClass("CalnoTra.MainCanvas").getMethod("getString", int.class);
        return decode(((String) MethodHandles.publicLookup().unreflect(getString).invoke(id)).toCharArray());
    }

    // the lines that the text panel shows, one after another
    String panelText() throws Throwable {
        StringBuilder text = new StringBuilder();
        for (char[] line : (char[][]) get("BitmapFont", "lines"))
            text.append(decode(line)).append(' ');
        // Runs of whitespace collapse to one space, so line breaks and padding don't affect
        // comparisons.
        return text.toString().replaceAll("\\s+", " ").trim();
    }

    private String decode(char[] glyphs) throws Throwable {
        Object font = get("MainCanvas", "font");
        String charMap = (String) font.getClass().getField("charMap").get(font);
        StringBuilder text = new StringBuilder();
        for (char glyph : glyphs)
            text.append(charMap.charAt(glyph));
        return text.toString();
    }

    // through method handles: reflection's generated accessors can't be defined in the MIDlet class loader
    private void call(String method, Object... args) throws Throwable {
        for (Method m : canvas.getClass().getMethods())
            if (m.getName().equals(method) && m.getParameterCount() == args.length)
                MethodHandles.publicLookup().unreflect(m).bindTo(canvas).invokeWithArguments(args);
    }

    // frames are painted in the emulator's event thread, one after another, while the game runs
    void frames(int count) throws Throwable {
        // Stops early once the emulator's current MIDlet is no longer this one, as after Exit.
        for (int i = 0; i < count && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            // A frame counts once idleTicks changes. After 100 tries with no change, the loop
            // moves on without failing.
            int before = num("MainCanvas", "idleTicks");
            for (int tries = 0; tries < 100 && num("MainCanvas", "idleTicks") == before; tries++) {
                canvas.repaint();
                canvas.serviceRepaints();
            }
        }
    }

    // a key held for one frame, as a player presses it; handled at once, between two frames
    void press(int key) throws Throwable {
        // The press is handled before the frame and the release after it.
        call("keyPressed", key);
        frames(1);
        call("keyReleased", key);
    }

    void until(int screen, int maxFrames) throws Throwable {
        for (int i = 0; i < maxFrames && screen() != screen; i++)
            frames(1);
        // Asserts even when maxFrames ran out, so a screen that never comes fails here.
        assertEquals("screen", screen, screen());
    }

    // waits for the open menu's items to arrive, moves down to an item and selects it
    void select(int item) throws Throwable {
        // Waits at most 60 frames for the items, then goes on regardless.
        for (int i = 0; i < 60 && !(Boolean) get("GameMenu", "itemsArrived"); i++)
            frames(1);
        for (int i = 0; i < item; i++)
            press(DOWN);
        press(FIRE);
    }

    // selects and lets the menu's transition run out
    void choose(int item) throws Throwable {
        select(item);
        frames(40);
    }

    // the first start: logo, loading, language menu (English), sound menu (on), title, main menu
    void toMainMenu() throws Throwable {
        toMainMenu(0);
    }

    void toMainMenu(int language) throws Throwable {
        // Screens in order: 6 language menu, 7 sound menu, 5 title, 4 main menu.
        until(6, 100);
        choose(language);
        until(7, 10);
        choose(0);
        until(5, 10);
        frames(30);
        press(KEY5);
        until(4, 5);
    }
}
