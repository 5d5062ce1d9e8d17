/*
 * Checks the string tables and the bitmap font that MainCanvas loads. Each language picked at
 * first start must load all 215 strings, and font parsing must survive short stream reads and
 * characters missing from its map.
 */
package CalnoTra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StringsTest {

    @Test
    public void eachLanguageOfTheFirstStartMenuLoadsItsFullTable() throws Throwable {
        String[] codes = {"EN", "FR", "DE", "ES", "IT"};
        String[] play = {"Play", "Jouer", "Spielen", "Jugar", "Gioca"};
        String[] bag = {"Bag", "Sac", "Tasche", "Bolso", "Borsa"};
        // Index 12 and the last index, 214, are compared with the expected text for each language,
        // so a table that is cut short or in the wrong language fails.
        for (int language = 0; language < 5; language++) {
            Phone phone = new Phone();
            phone.toMainMenu(language);
            assertEquals(codes[language], phone.get("MainCanvas", "languageCode"));
            assertEquals(215, ((String[]) phone.get("MainCanvas", "strings")).length);
            assertEquals(play[language], phone.string(12));
            assertEquals(bag[language], phone.string(214));
        }
    }

    @Test
    public void fontReadAByteAtATimeIsWholeAndACharacterMissingFromItsMapSkipsOnlyItself() throws Throwable {
        Phone phone = new Phone();
        phone.until(6, 100);
        Object font = phone.get("MainCanvas", "font");
        Class<?> type = font.getClass();
        // privateLookupIn gives access to the font class's private constructor, method and fields,
        // and it needs Java 9 or later.
        MethodHandles.Lookup lookup = MethodHandles.privateLookupIn(type, MethodHandles.lookup());
        Object read = lookup.findConstructor(type, MethodType.methodType(void.class)).invoke();
        // Returning at most one byte per call makes any parse that assumes a single read fills its
        // buffer end up with different glyphs.
        FilterInputStream byteAtATime = new FilterInputStream(type.getResourceAsStream("/font.bin")) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 1));
            }
        };
        lookup.findVirtual(type, "readFontData", MethodType.methodType(void.class, DataInputStream.class))
            .invoke(read, new DataInputStream(byteAtATime));
        MethodHandle glyphs = lookup.findGetter(type, "glyphs", byte[][].class);
        // The glyphs parsed this way must equal those of the font the game loaded itself.
        assertArrayEquals((byte[][]) glyphs.invoke(font), (byte[][]) glyphs.invoke(read));
        assertNotNull(lookup.findGetter(type, "fontImage", Image.class).invoke(read));

        // The test expects the middle character to be missing from the map, so equal codes for
        // both A's show that the lookup stays aligned after it.
        char[] codes = (char[]) lookup.findVirtual(type, "toCharCodes", MethodType.methodType(char[].class, String.class)).invoke(font, "A\u2603A");
        assertEquals(codes[0], codes[2]);
    }
}
