/*
 * Plays each mode from the main menu with keys, as a player would, and checks the scores and saved
 * progress that Game writes into MainCanvas. play can seed one MainCanvas field before Play is
 * chosen, so a test can start at the last level or in a given collection. dress makes every
 * garment match or miss by pressing Right until the look agrees with the wish or differs from it.
 * The tests then follow screen numbers with until.
 */
package CalnoTra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Each test starts the suite again from its first start, so progress and coins begin at zero.
 */
public class PlayTest {

    // from the main menu: Play, then the mode (0 normal, 1 against the clock, 2 boutique)
    private static Phone play(int mode, String field, int value) throws Throwable {
        Phone phone = new Phone();
        phone.toMainMenu();
        // Set before Play is chosen, for example progress 29 to start at the last level or stage 2
        // to start in the third collection.
        if (field != null)
            phone.set("MainCanvas", field, value);
        phone.choose(0);
        phone.choose(mode);
        return phone;
    }

    // each garment in turn made to match the wish, or not, then the look presented
    private static void dress(Phone phone, boolean match) throws Throwable {
        // These are Game's own arrays, not copies, so the loop sees each change that the key
        // presses make.
        int[] wish = (int[]) phone.get("Game", "wish");
        int[] look = (int[]) phone.get("Game", "look");
        for (int garment = 0; garment < 5; garment++) {
            // Right steps the colour forward, with wrap-around, until the garment matches or
            // differs as asked.
            while ((look[garment] == wish[garment]) != match)
                phone.press(Phone.RIGHT);
            // Down moves on to the next garment; after the fifth the selection wraps back to the
            // first.
            phone.press(Phone.DOWN);
        }
        phone.press(Phone.FIRE);
    }

    private static int cell(Phone phone, String array, int index) throws Throwable {
        return ((int[]) phone.get("MainCanvas", array))[index];
    }

    private static boolean flag(Phone phone, String array, int index) throws Throwable {
        return ((boolean[]) phone.get("MainCanvas", array))[index];
    }

    @Test
    public void normalModeNothingRightFailsAndKeepsTheLevelAMatchingLookPasses() throws Throwable {
        Phone phone = play(0, null, 0);
        phone.until(10, 5);
        // The first 5 leaves the rules card and the second opens the dressing.
        phone.press(Phone.KEY5);
        phone.press(Phone.KEY5);
        phone.until(2, 5);
        dress(phone, false);
        phone.until(9, 5);
        assertEquals(0, phone.num("Game", "points"));
        assertFalse((Boolean) phone.get("Game", "passed"));
        phone.press(Phone.FIRE);
        phone.until(10, 5);
        // A fail leaves progress and level unchanged and marks nothing done.
        assertEquals(0, phone.num("MainCanvas", "progress"));
        assertEquals(0, phone.num("Game", "level"));
        assertFalse(flag(phone, "cellDone", 0));

        // The rules have already been shown, so one Fire on the level card opens the dressing.
        phone.press(Phone.FIRE);
        phone.until(2, 5);
        dress(phone, true);
        phone.until(9, 5);
        assertEquals(500, phone.num("Game", "points"));
        assertTrue(flag(phone, "cellDone", 0));
        assertTrue(flag(phone, "cellFlags", 0));
        assertEquals(500, cell(phone, "cellValues", 0));
        // The coins are level 0's reward added to zero, and progress moves to level 1.
        assertEquals(10, phone.num("MainCanvas", "coins"));
        assertEquals(1, phone.num("MainCanvas", "progress"));
        phone.press(Phone.FIRE);
        phone.until(10, 5);
        assertEquals(1, phone.num("Game", "level"));
    }

    @Test
    public void passingTheLastLevelShowsItsCollectionsRecordsAndStartsAgainAtTheFirst() throws Throwable {
        Phone phone = play(0, "progress", 29);
        phone.press(Phone.KEY5);
        phone.press(Phone.KEY5);
        phone.until(2, 5);
        dress(phone, true);
        phone.until(9, 5);
        // Passing level 29 wraps progress to 0; the 30 coins are that level's reward.
        assertEquals(0, phone.num("MainCanvas", "progress"));
        assertEquals(30, phone.num("MainCanvas", "coins"));
        phone.press(Phone.FIRE);
        phone.until(20, 5);
        // Level 29 is the last of collection 4, so its records follow, and the right soft key goes
        // to screen 4.
        assertEquals(4, phone.num("Game", "level") / 6);
        phone.press(Phone.RIGHT_SOFT);
        phone.until(4, 5);
    }

    @Test
    public void againstTheClockTimeOutPresentsTheLookAndSixLooksSetTheCollectionsTotalAndBest() throws Throwable {
        Phone phone = play(1, "stage", 2);
        // Only the rules card needs this 5; from then on each client's level card needs one press.
        phone.press(Phone.KEY5);
        int total = 0;
        for (int client = 0; client < 6; client++) {
            phone.until(10, 5);
            phone.press(Phone.KEY5);
            phone.until(2, 5);
            if (client == 0) {
                // The first client waits for the time-out. With no time left, the points are the
                // matches alone, 100 each.
                phone.until(9, 30 * 20 + 5);
                assertEquals(100 * phone.num("Game", "right"), phone.num("Game", "points"));
            } else {
                dress(phone, true);
                phone.until(9, 5);
                // A full match plus the bonus for seconds left gives more than 500.
                assertTrue(phone.num("Game", "points") > 500);
            }
            total += phone.num("Game", "points");
            phone.press(Phone.FIRE);
        }
        phone.until(20, 5);
        assertEquals(total, cell(phone, "stageRecords", 2));
        assertEquals(total, cell(phone, "stageScores", 2));
        // After six looks, collection 2's last total and best both equal the summed points, and
        // the next collection becomes 3.
        assertEquals(3, phone.num("MainCanvas", "stage"));
    }

    @Test
    public void boutiqueResumedFromThePauseMenuCountsTheVerdictInStatCountsAndCloses() throws Throwable {
        Phone phone = play(2, null, 0);
        phone.until(8, 5);
        phone.press(Phone.KEY5);
        // 5 on the wish screen starts the dressing, and the left soft key opens the pause screen
        // 4; its first entry resumes the boutique.
        assertEquals(2, phone.num("Game", "state"));
        phone.press(Phone.LEFT_SOFT);
        assertEquals(4, phone.screen());
        phone.choose(0);
        assertEquals(8, phone.screen());
        dress(phone, true);
        assertEquals(1, phone.num("Game", "state"));
        // One client, one look with five right (index 3), and each garment counted once.
        assertArrayEquals(new int[] {1, 0, 0, 1, 1, 1, 1, 1, 1}, (int[]) phone.get("MainCanvas", "statCounts"));
        phone.press(Phone.RIGHT_SOFT);
        // The right soft key on the verdict ends the session with the summary, and 5 there leaves
        // for screen 4.
        assertEquals(10, phone.num("Game", "state"));
        phone.press(Phone.KEY5);
        phone.until(4, 5);
    }

    @Test
    public void pauseMenuResumesTheSameClientRestartsTheModeAndOpensTheMainMenu() throws Throwable {
        Phone phone = play(0, null, 0);
        phone.press(Phone.KEY5);
        phone.press(Phone.KEY5);
        phone.until(2, 5);
        // Cloned so the wish can be compared after resuming.
        int[] wish = ((int[]) phone.get("Game", "wish")).clone();
        phone.press(Phone.LEFT_SOFT);
        assertEquals(4, phone.screen());
        // Menu 12 is the pause menu; its first entry resumes the same client.
        assertEquals(12, phone.num("GameMenu", "currentMenu"));
        phone.choose(0);
        assertEquals(2, phone.screen());
        assertArrayEquals(wish, (int[]) phone.get("Game", "wish"));
        phone.press(Phone.FIRE);
        phone.until(9, 5);

        phone.press(Phone.FIRE);
        phone.until(10, 5);
        phone.press(Phone.KEY5);
        phone.until(2, 5);
        phone.press(Phone.LEFT_SOFT);
        // The second entry of the pause menu, then its first, restart at the level card with the
        // rules skipped (stage 1).
        phone.choose(1);
        phone.choose(0);
        phone.until(10, 5);
        assertEquals(1, phone.num("Game", "stage"));

        phone.press(Phone.KEY5);
        phone.until(2, 5);
        phone.press(Phone.LEFT_SOFT);
        // The fifth entry, then the first, lead to the main menu 0 on screen 4.
        phone.choose(4);
        phone.choose(0);
        assertEquals(4, phone.screen());
        assertEquals(0, phone.num("GameMenu", "currentMenu"));
    }
}
