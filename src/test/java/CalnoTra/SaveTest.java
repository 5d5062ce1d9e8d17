/*
 * Checks through the Phone harness that SaveData.save keeps MainCanvas state across a restart, and
 * that a record cut short makes the next start use default values instead of partial ones. Each
 * test saves, leaves through the same choose(5) then choose(0) exit pair that StartTest checks,
 * and then builds a second phone with startAgain.
 */
package CalnoTra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class SaveTest {

    private static final String[] INTS = {"coins", "stage", "progress"};
    private static final String[] BOOLEANS = {"vibrationEnabled", "soundEnabled"};
    private static final String[] INT_ARRAYS = {"cellValues", "stageScores", "stageRecords", "statCounts", "itemStates"};
    private static final String[] BOOLEAN_ARRAYS = {"cellFlags", "cellDone"};

    @Test
    public void progressSavedIsFoundOnTheNextStartWhichSkipsTheLanguageMenu() throws Throwable {
        Phone phone = new Phone();
        phone.toMainMenu();
        phone.set("MainCanvas", "languageCode", "DE");
        for (int f = 0; f < INTS.length; f++)
            phone.set("MainCanvas", INTS[f], 7 + f);
        for (String name : BOOLEANS)
            phone.set("MainCanvas", name, !(Boolean) phone.get("MainCanvas", name));
        for (String name : INT_ARRAYS) {
            int[] values = (int[]) phone.get("MainCanvas", name);
            for (int i = 0; i < values.length; i++)
                values[i] = 3 * i + name.length();
        }
        for (String name : BOOLEAN_ARRAYS) {
            boolean[] values = (boolean[]) phone.get("MainCanvas", name);
            for (int i = 0; i < values.length; i++)
                values[i] = (i + name.length()) % 3 == 0;
        }
        phone.invoke("SaveData", "save");
        phone.choose(5);
        phone.choose(0);

        Phone next = phone.startAgain();
        next.until(0, 5);
        next.until(7, 100);
        assertEquals("DE", next.get("MainCanvas", "languageCode"));
        assertEquals("Spielen", next.string(12));
        for (String name : INTS)
            assertEquals(name, phone.get("MainCanvas", name), next.get("MainCanvas", name));
        for (String name : BOOLEANS)
            assertEquals(name, phone.get("MainCanvas", name), next.get("MainCanvas", name));
        for (String name : INT_ARRAYS)
            assertArrayEquals(name, (int[]) phone.get("MainCanvas", name), (int[]) next.get("MainCanvas", name));
        for (String name : BOOLEAN_ARRAYS)
            assertArrayEquals(name, (boolean[]) phone.get("MainCanvas", name), (boolean[]) next.get("MainCanvas", name));
    }

    @Test
    public void aRecordCutShortIsNotHalfLoadedTheGameStartsFresh() throws Throwable {
        Phone phone = new Phone();
        phone.toMainMenu();
        phone.set("MainCanvas", "coins", 7);
        phone.invoke("SaveData", "save");
        byte[] record = (byte[]) phone.invoke("RmsStore", "readRecord", "FashionRMS");
        // Only the first half is kept, for example 50 of 101 bytes by integer division.
        phone.invoke("RmsStore", "writeRecord", "FashionRMS", Arrays.copyOf(record, record.length / 2));
        phone.choose(5);
        phone.choose(0);

        Phone next = phone.startAgain();
        next.until(7, 100);
        assertEquals(0, next.num("MainCanvas", "coins"));
        int[] fresh = new int[115];
        Arrays.fill(fresh, -1);
        assertArrayEquals(fresh, (int[]) next.get("MainCanvas", "itemStates"));
    }
}
