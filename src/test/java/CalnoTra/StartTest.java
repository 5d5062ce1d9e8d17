/*
 * Drives the game through Phone to check the screen order on first start, and that answering yes
 * on the exit menu ends the MIDlet.
 */
package CalnoTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {

    @Test
    public void firstStartGoesFromLogoThroughLoadingToLanguageMenu() throws Throwable {
        Phone phone = new Phone();
        phone.until(0, 5);
        phone.until(6, 100);
        assertEquals(7, phone.num("GameMenu", "currentMenu"));
    }

    @Test
    public void exitThenYesEndsTheMidlet() throws Throwable {
        Phone phone = new Phone();
        phone.toMainMenu();
        phone.choose(5);
        assertEquals(4, phone.num("GameMenu", "currentMenu"));
        phone.choose(0);
        // After the exit, the bridge should no longer report this phone's midlet as the current
        // one.
        assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
