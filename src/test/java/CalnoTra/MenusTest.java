/*
 * Starts the built suite through Phone and walks the main menu's entries. State is checked by
 * reading the game's public static fields through the MIDlet class loader. Every test builds a
 * fresh Phone and reaches the main menu by the first-start path of toMainMenu. Menus are entered
 * with choose, which waits out the transition, and toggles are made with select, which does not.
 */
package CalnoTra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

// the main menu as a player reaches it: Play, Options, Help, Records, About, Exit
public class MenusTest {

    /**
     * The state that SoundPlayer.getSoundState reports for a track; the tests expect 1 for a
     * playing track.
     */
    private static int soundState(Phone phone, int track) throws Throwable {
        return (Integer) phone.invoke("SoundPlayer", "getSoundState", track);
    }

    @Test
    public void optionsSwitchTheSoundOffAndOnAgain() throws Throwable {
        Phone phone = new Phone();
        phone.toMainMenu();
        assertEquals("menu music", 1, soundState(phone, 0));
        // Options first, then its first entry toggles the sound at once.
        phone.choose(1);
        phone.select(0);
        assertFalse((Boolean) phone.get("MainCanvas", "soundEnabled"));
        assertNotEquals(1, soundState(phone, 0));
        phone.select(0);
        assertTrue((Boolean) phone.get("MainCanvas", "soundEnabled"));
        // Turning the sound back on plays track 2.
        assertEquals("sound-on jingle", 1, soundState(phone, 2));
    }

    @Test
    public void optionsLanguageEntryLoadsAnotherStringTable() throws Throwable {
        Phone phone = new Phone();
        phone.toMainMenu();
        phone.choose(1);
        // The second entry of Options opens menu 6, where the second language loads the French
        // table; string 12 then reads "Jouer".
        phone.choose(1);
        assertEquals(6, phone.num("GameMenu", "currentMenu"));
        phone.select(1);
        assertEquals("FR", phone.get("MainCanvas", "languageCode"));
        assertEquals("Jouer", phone.string(12));
    }

    @Test
    public void aboutShowsTheVersionFromTheManifest() throws Throwable {
        Phone phone = new Phone();
        phone.toMainMenu();
        phone.choose(4);
        assertEquals(200, phone.num("GameMenu", "currentScreen"));
        // The about text begins with the game's name and the version passed to the test run as
        // suite.version.
        assertTrue(phone.panelText(), phone.panelText().startsWith("FASHION CENTER V" + System.getProperty("suite.version") + " "));
    }

    @Test
    public void helpTopicShowsItsTextInThePanel() throws Throwable {
        Phone phone = new Phone();
        phone.toMainMenu();
        phone.choose(2);
        phone.choose(1);
        assertEquals(203, phone.num("GameMenu", "currentScreen"));
        // The first help topic shows the same string 142 as the normal mode's rules, compared with
        // its whitespace collapsed.
        assertEquals(phone.string(142).replaceAll("\\s+", " "), phone.panelText());

        // the inner border is inset by two pixels on the right as on the left
        Object panel = phone.get("Game", "textPanel");
        // Draws the panel into a 240 by 320 image and scans row 150 from both ends for the outer
        // 0xc0c0c0 border; the inner 0x404040 border must sit two pixels inside it on each side.
        Image image = Image.createImage(240, 320);
        MethodHandles.publicLookup().findVirtual(panel.getClass(), "draw", MethodType.methodType(void.class, Graphics.class, boolean.class, boolean.class))
            .invoke(panel, image.getGraphics(), false, false);
        int[] row = new int[240];
        image.getRGB(row, 0, 240, 0, 150, 240, 1);
        int left = 0, right = 239;
        while ((row[left] & 0xffffff) != 0xc0c0c0)
            left++;
        while ((row[right] & 0xffffff) != 0xc0c0c0)
            right--;
        assertEquals(0x404040, row[left + 2] & 0xffffff);
        assertEquals(0x404040, row[right - 2] & 0xffffff);
    }

    @Test
    public void eachModesRecordsEntryShowsItsReport() throws Throwable {
        Phone phone = new Phone();
        phone.toMainMenu();
        ((int[]) phone.get("MainCanvas", "cellValues"))[7] = 300;
        ((int[]) phone.get("MainCanvas", "stageScores"))[2] = 1234;
        // Index 7 is the second level of collection 1, so Summer reads "0 300". stageScores[2] is
        // Autumn's best. statCounts give 5 clients, 1 + 1 + 1 = 3 good looks and 2 + 3 + 4 + 5 + 6
        // = 20 right garments.
        System.arraycopy(new int[] {5, 1, 1, 1, 2, 3, 4, 5, 6}, 0, phone.get("MainCanvas", "statCounts"), 0, 9);
        phone.choose(3);
        String[] reports = {
            "Spring 0 0 0 0 0 0 Summer 0 300 0 0 0 0 Autumn 0 0 0 0 0 0 Winter 0 0 0 0 0 0 Gala 0 0 0 0 0 0",
            "Spring 0 Summer 0 Autumn 1234 Winter 0 Gala 0",
            "Clients served 5 Good looks 3 Right garments 20",
        };
        // Each records entry opens report screen 204, and the left soft key returns to records
        // menu 11, so the next mode can be chosen.
        for (int mode = 0; mode < 3; mode++) {
            phone.choose(mode);
            assertEquals(204, phone.num("GameMenu", "currentScreen"));
            assertEquals(reports[mode], phone.panelText());
            phone.press(Phone.LEFT_SOFT);
            phone.frames(40);
            assertEquals(11, phone.num("GameMenu", "currentScreen"));
        }
    }

    @Test
    public void withWapLinkTheMainMenuHasTheLinkEntryAndItsScreenOpens() throws Throwable {
        File jad = File.createTempFile("waplink", ".jad");
        jad.deleteOnExit();
        try (FileWriter out = new FileWriter(jad)) {
            // The jad points at the built jar by file URI and adds a WAP-LINK attribute.
            out.write("MIDlet-1: Fashion Center, , CalnoTra.GameMidlet\nMIDlet-Name: Fashion Center\nMIDlet-Vendor: CalnoTra\n"
                + "MIDlet-Version: 1.0.0\nMIDlet-Jar-URL: " + new File(System.getProperty("suite.jar")).toURI() + "\nWAP-LINK: shop.example\n");
        }
        Phone phone = new Phone(jad.getPath());
        phone.toMainMenu();
        int[][] menus = (int[][]) phone.get("GameMenu", "menus");
        // The link puts entry 7 first in the main menu and leaves every other menu equal to its
        // default.
        assertEquals(7, menus[0][0]);
        for (int i = 1; i < menus.length; i++)
            assertArrayEquals("menu " + i, ((int[][]) phone.get("GameMenu", "defaultMenus"))[i], menus[i]);
        phone.choose(1);
        // The link's screen 202 opens with its image loaded.
        assertEquals(202, phone.num("GameMenu", "currentScreen"));
        assertTrue(phone.get("GameMenu", "linkImage") != null);
    }
}
