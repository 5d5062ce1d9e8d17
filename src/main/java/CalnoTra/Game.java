/*
 * Runs the play screens: the caller opens a screen, paints it every frame and asks it for a
 * choice, which is the next screen number or -1 to stay. All state is static and shared between
 * the screens. newClient draws a random wish and a random starting look, dress edits the look from
 * MainCanvas.pendingCommand, and judge scores it. The verdict, or countLook in the boutique, then
 * writes the result into MainCanvas's progress arrays and saves them. init must run before any
 * screen, because every layout is centred on the stored width and height, and openLevelCard needs
 * textPanel to be set.
 */
package CalnoTra;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * The play: a client wishes a look of five garments (hat, top, skirt, shoes, bag), each in one of the level's
 * colours, and the player dresses the model to match.
 * Screens: 10 level card, 2 dressing, 9 verdict, 20 records (normal and variant mode); 8 the boutique (second mode).
 */
public final class Game
{
    /**
     * Set true on the frame the look is presented and cleared again at the end of openVerdict.
     */
    public static boolean busy;
    /**
     * True while the level card, verdict or records are open; false in the dressing and the
     * boutique.
     */
    public static boolean running;
    /**
     * The boutique's own sub-screen: 0, 2, 1 or 10, as the comment above openBoutique lists.
     */
    public static int state;
    /**
     * 0 shows the mode's rules text on screen 10 and 1 shows the level card; levelCardChoice moves
     * it from 0 to 1. It is a different field from MainCanvas.stage.
     */
    public static int stage;
    public static boolean variantMode;
    public static boolean secondMode;
    public static Panel textPanel;
    public static short[] soundIds;
    public static byte[][] soundData;
    // per level: points needed, colours offered, seconds allowed (variant mode), coins earned
    public static int[] levelData;

    /**
     * Eight RGB values indexed by wish and look entries, so a level's colour count in levelData
     * must not exceed 8.
     */
    private static final int[] COLORS = {0xe02020, 0x2050e0, 0x20b040, 0xf0d020, 0xf0f0f0, 0x202020, 0xf080c0, 0xa050e0};
    // the model's garments as blocks: widths of hat, top, skirt, shoes, bag
    private static final int[] GARMENT_WIDTHS = {30, 56, 64, 44, 24};

    /**
     * Five colour indices each, in garment order, each in 0 to the level's colour count minus one.
     */
    public static int[] wish = new int[5];
    public static int[] look = new int[5];
    /**
     * The selected garment, 0 to 4, marked by the white frame.
     */
    public static int garment;
    public static int level;
    /**
     * Variant mode fixes the collection when the rules card opens; client then counts looks served
     * in it, up to 6.
     */
    public static int collection;
    public static int client;
    public static int total;
    /**
     * How many of the five garments matched, 0 to 5, set by judge.
     */
    public static int right;
    public static int points;
    public static boolean passed;
    // variant mode: frames left, one frame every GameMidlet.FRAME_MS
    public static int timeLeft;

    private static int width, height;
    /**
     * One cursor shared by readByte and readShort, so resetReader must come before reading a new
     * array.
     */
    private static int readPos;
    private static Random random = new Random();

    public static void init(int w, int h)
    {
        width = w;
        height = h;
        // Asks MainCanvas to load levelData, with argument 0, before any screen reads its rows of
        // four.
        MainCanvas.loadLevelData(0);
    }

    public static void resetReader()
    {
        readPos = 0;
    }

    public static int readByte(byte[] data)
    {
        // Returns the byte sign-extended, -128 to 127, and moves the cursor by one.
        return data[readPos++];
    }

    public static int readShort(byte[] data)
    {
        // Big-endian, with a signed high byte: bytes 0x01, 0x02 give 258, and 0xFF, 0xFE give -2.
        int value = (data[readPos] << 8) | (data[readPos + 1] & 0xFF);
        readPos += 2;
        return value;
    }

    // screen 10: the mode's rules when stage is 0, then the level card

    public static void openLevelCard()
    {
        running = true;
        if (stage == 0)
        {
            // Taken from MainCanvas.stage once, on the rules card, and kept for all six looks of
            // the collection.
            collection = MainCanvas.stage;
            client = 0;
            total = 0;
            BitmapFont.clearLines();
            // On a 240 by 320 screen the panel is 216 by 296, placed at (12, 8).
            textPanel.setSize(width * 90 / 100, height - 24);
            textPanel.setPosition(width * 5 / 100, 8);
            textPanel.visible = true;
            // Wraps the variant mode's rules (string 143) or the normal rules (142) to the panel
            // width, into BitmapFont's lines.
            MainCanvas.font.wrapLines(MainCanvas.strings[variantMode ? 143 : 142].toCharArray(), width * 90 / 100);
        }
        // Variant mode walks the collection's six levels by client, so collection 2 and client 3
        // give level 15. Normal mode uses the saved progress.
        level = variantMode ? collection * 6 + client : MainCanvas.progress;
    }

    public static void closeLevelCard()
    {
        textPanel.visible = false;
        BitmapFont.clearLines();
    }

    public static void paintLevelCard(Graphics g)
    {
        clear(g);
        if (stage == 0)
        {
            textPanel.draw(g, false, true);
            return;
        }
        int y = height / 5;
        int lh = MainCanvas.font.lineHeight;
        // The collection's name: level 15 shows string 158 + 2 = 160.
        text(g, 158 + level / 6, null, y);
        // Position in the collection: level 15 shows " 4/6".
        text(g, 198, " " + (level % 6 + 1) + "/6", y + 2 * lh);
        if (variantMode)
        {
            // Variant mode shows the seconds allowed (column 2) and the running total. Normal mode
            // shows the points needed (column 0) and the coins earned (column 3).
            text(g, 201, ": " + levelData[level * 4 + 2], y + 3 * lh);
            text(g, 206, ": " + total, y + 4 * lh);
        }
        else
        {
            text(g, 199, ": " + levelData[level * 4], y + 3 * lh);
            text(g, 200, ": " + levelData[level * 4 + 3], y + 4 * lh);
        }
        MainCanvas.font.drawPrompt(g, 0, height - 3 * lh);
    }

    public static int levelCardChoice()
    {
        // On the rules card, the first Fire only switches to the level card and stays on screen
        // 10; a second Fire opens the dressing, and cancel leads to screen 4.
        if (fire())
        {
            if (stage == 0)
            {
                stage = 1;
                closeLevelCard();
                return -1;
            }
            return 2;
        }
        if (MainCanvas.isCancelPending())
            return 4;
        return -1;
    }

    // screen 2: the dressing

    public static void openMain()
    {
        running = false;
        busy = false;
        newClient();
        // A budget in frames rather than seconds: 30 seconds with a FRAME_MS of 50 gives 30 * 1000
        // / 50 = 600 frames.
        timeLeft = levelData[level * 4 + 2] * 1000 / GameMidlet.FRAME_MS;
    }

    public static void closeMain()
    {
    }

    public static int paintMain(Graphics g)
    {
        // back from the pause menu: the screen goes on as it was
        MainCanvas.transitioning = false;
        // Drawn before the input is handled, so the frame that presents the look still shows it.
        drawDressing(g);
        // The timer only counts painted frames, and only in variant mode. Because of the short
        // circuit, the frame on which the look is presented does not use up a frame.
        if (dress() || (variantMode && --timeLeft <= 0))
        {
            MainCanvas.playClick();
            busy = true;
            return 9;
        }
        return -1;
    }

    // screen 9: the verdict

    public static void openVerdict()
    {
        running = true;
        // judge uses whatever timeLeft remains, so a time-out scores the garments alone.
        judge();
        if (variantMode)
        {
            total += points;
            client++;
            // After the sixth look, the collection's total becomes its last record and, if higher,
            // its best. MainCanvas.stage moves to the next collection, wrapping from 4 to 0.
            if (client == 6)
            {
                MainCanvas.stageRecords[collection] = total;
                if (total > MainCanvas.stageScores[collection])
                    MainCanvas.stageScores[collection] = total;
                MainCanvas.stage = (collection + 1) % 5;
                MainCanvas.saveProgress();
            }
        }
        else if (passed)
        {
            // Only a pass is stored: the best points for the level, a flag when all five match,
            // the level's coins, and progress wrapping from 29 to 0.
            MainCanvas.cellDone[level] = true;
            if (points > MainCanvas.cellValues[level])
                MainCanvas.cellValues[level] = points;
            if (right == 5)
                MainCanvas.cellFlags[level] = true;
            MainCanvas.coins += levelData[level * 4 + 3];
            MainCanvas.progress = (level + 1) % 30;
            MainCanvas.saveProgress();
        }
        // Sound 3 on a pass and 4 on a fail. In variant mode passed is still compared with column
        // 0.
        SoundBank.playOrLoop(passed ? 3 : 4, 1);
        busy = false;
    }

    public static void closeVerdict()
    {
    }

    public static void paintVerdict(Graphics g)
    {
        drawVerdict(g);
    }

    public static int verdictChoice()
    {
        if (!fire())
            return -1;
        // The records follow the sixth look of a variant collection, or a pass on a collection's
        // last level (level % 6 == 5); anything else returns to the level card.
        if (variantMode)
            return client == 6 ? 20 : 10;
        return passed && level % 6 == 5 ? 20 : 10;
    }

    // screen 20: the collection's records

    public static void openRecords()
    {
        running = true;
    }

    public static void closeRecords()
    {
    }

    public static void paintRecords(Graphics g)
    {
        clear(g);
        int lh = MainCanvas.font.lineHeight;
        // In normal mode level is still the level just passed, so level / 6 is its collection.
        int c = variantMode ? collection : level / 6;
        text(g, 158 + c, null, lh);
        if (variantMode)
        {
            text(g, 206, ": " + MainCanvas.stageRecords[c], 3 * lh);
            text(g, 207, ": " + MainCanvas.stageScores[c], 4 * lh);
            return;
        }
        // Six lines of best points for the collection, taken from cellValues[c * 6] to
        // cellValues[c * 6 + 5].
        for (int i = 0; i < 6; i++)
            text(g, 198, " " + (i + 1) + ": " + MainCanvas.cellValues[c * 6 + i], (3 + i) * lh);
    }

    // screen 8: the boutique; state 0 a client's wish, 2 dressing, 1 the verdict, 10 the closing summary

    public static void openBoutique()
    {
        running = false;
        state = 0;
        // The boutique always uses row 0 of levelData, which sets its colour count.
        level = 0;
        client = 0;
        total = 0;
        newClient();
    }

    public static void closeBoutique()
    {
    }

    public static void paintBoutique(Graphics g)
    {
        MainCanvas.transitioning = false;
        int lh = MainCanvas.font.lineHeight;
        switch (state)
        {
            case 0:
                clear(g);
                text(g, 198, " " + (client + 1), height / 5);
                drawWish(g, height / 5 + 2 * lh);
                MainCanvas.font.drawPrompt(g, 0, height - 3 * lh);
                break;

            case 2:
                drawDressing(g);
                break;

            case 1:
                drawVerdict(g);
                break;

            case 10:
                clear(g);
                text(g, 30, ": " + client, height / 5);
                text(g, 203, ": " + total, height / 5 + 2 * lh);
                MainCanvas.font.drawPrompt(g, 0, height - 3 * lh);
                break;
        }
    }

    public static int boutiqueChoice()
    {
        // In state 0, Fire starts dressing and cancel ends the session. In state 2, presenting
        // judges and counts the look. In state 1, Fire brings the next client and cancel ends the
        // session. In state 10, Fire leaves for screen 4. The method returns -1 otherwise.
        switch (state)
        {
            case 0:
                if (fire())
                    state = 2;
                else if (MainCanvas.isCancelPending())
                    showSummary();
                break;

            case 1:
                if (fire())
                {
                    newClient();
                    state = 0;
                }
                else if (MainCanvas.isCancelPending())
                    showSummary();
                break;

            case 2:
                if (dress())
                {
                    MainCanvas.playClick();
                    judge();
                    countLook();
                    state = 1;
                }
                break;

            case 10:
                if (fire())
                    return 4;
                break;
        }
        return -1;
    }

    // the play's rules

    private static void newClient()
    {
        // Random.nextInt throws IllegalArgumentException for a count of 0, so each level used
        // needs at least one colour.
        int colors = levelData[level * 4 + 1];
        for (int i = 0; i < 5; i++)
        {
            wish[i] = random.nextInt(colors);
            // The starting look is random too, so some garments may already match.
            look[i] = random.nextInt(colors);
        }
        garment = 0;
    }

    // Up/Down choose the garment, Left/Right change its colour; true when Fire or 5 presents the look
    private static boolean dress()
    {
        int colors = levelData[level * 4 + 1];
        switch (MainCanvas.pendingCommand)
        {
            case 1:
                // Adding 4 steps back with wrap-around: garment 0 moves up to 4.
                garment = (garment + 4) % 5;
                break;

            case 6:
                garment = (garment + 1) % 5;
                break;

            case 2:
                // Adding colors before subtracting keeps the index non-negative: with 5 colours,
                // Left on 0 gives (0 + 5 - 1) % 5 = 4.
                look[garment] = (look[garment] + colors - 1) % colors;
                break;

            case 5:
                look[garment] = (look[garment] + 1) % colors;
                break;

            case 8:
            case 53:
                // The pending command is read here but not cleared.
                return true;
        }
        return false;
    }

    // 100 points a garment that matches the wish; in the variant mode 10 more a second left
    private static void judge()
    {
        right = 0;
        for (int i = 0; i < 5; i++)
            if (look[i] == wish[i])
                right++;
        points = right * 100;
        if (variantMode)
            points += 10 * (timeLeft * GameMidlet.FRAME_MS / 1000);
        // passed is compared with column 0 in every mode.
        passed = points >= levelData[level * 4];
    }

    // second mode: clients served, looks with 3, 4 and 5 garments right, right garments for each garment
    private static void countLook()
    {
        MainCanvas.statCounts[0]++;
        // Three right goes to index 1, four to index 2 and five to index 3; indices 4 to 8 count
        // the garments one by one.
        if (right >= 3)
            MainCanvas.statCounts[right - 2]++;
        for (int i = 0; i < 5; i++)
            if (look[i] == wish[i])
                MainCanvas.statCounts[4 + i]++;
        client++;
        total += points;
        // Saves after every look, so the session's statistics persist even if it is never closed.
        MainCanvas.saveProgress();
        SoundBank.playOrLoop(right >= 3 ? 3 : 4, 1);
    }

    private static void showSummary()
    {
        state = 10;
        SoundBank.playOrLoop(5, 1);
    }

    private static boolean fire()
    {
        // Command 8 or 53 (the key code of 5) counts as confirming.
        return MainCanvas.pendingCommand == 8 || MainCanvas.pendingCommand == 53;
    }

    // drawing

    private static void clear(Graphics g)
    {
        Draw.setColor(g, 0x590159);
        Draw.fillRect(g, 0, 0, width, height);
    }

    // a string of the table, with a tail written in the font's characters, centred across the screen
    private static void text(Graphics g, int id, String tail, int y)
    {
        char[] line = BitmapFont.idToChars(id);
        if (tail != null)
            line = BitmapFont.concat(line, MainCanvas.font.toCharCodes(tail));
        // Centred across the full width, starting from x 0.
        MainCanvas.font.drawCentered(g, line, 0, y, width, false);
    }

    private static void drawWish(Graphics g, int y)
    {
        // Five 28-pixel cells, centred: on 240 pixels the row starts at x 50, each block 20 by 16
        // and inset by 4.
        int x = (width - 5 * 28) / 2;
        for (int i = 0; i < 5; i++)
        {
            Draw.setColor(g, COLORS[wish[i]]);
            Draw.fillRect(g, x + i * 28 + 4, y, 20, 16);
        }
    }

    private static void drawDressing(Graphics g)
    {
        clear(g);
        int lh = MainCanvas.font.lineHeight;
        text(g, 208, null, 2);
        drawWish(g, lh + 4);
        text(g, 209, null, lh + 24);
        // The garments start below the two headings and the wish row, each 22 pixels below the
        // previous one and 18 tall. The five rows end 106 pixels down, so the garment's name sits
        // at y + 112.
        int y = 2 * lh + 28;
        for (int i = 0; i < 5; i++)
        {
            int w = GARMENT_WIDTHS[i];
            int x = (width - w) / 2;
            Draw.setColor(g, COLORS[look[i]]);
            Draw.fillRect(g, x, y + i * 22, w, 18);
            if (i == garment)
            {
                Draw.setColor(g, 0xffffff);
                // The frame reaches 3 pixels beyond the block on each side: from x - 3 to x + w +
                // 2, and from y - 3 down to y + 20.
                g.drawRect(x - 3, y + i * 22 - 3, w + 5, 23);
            }
        }
        // Strings 210 to 214 name the selected garment.
        text(g, 210 + garment, null, y + 112);
        if (variantMode)
            text(g, 201, ": " + (timeLeft * GameMidlet.FRAME_MS + 999) / 1000, y + 112 + lh);
    }

    private static void drawVerdict(Graphics g)
    {
        clear(g);
        int y = height / 5;
        int lh = MainCanvas.font.lineHeight;
        text(g, 202, ": " + right + "/5", y);
        text(g, 203, ": " + points, y + lh);
        // Variant mode adds the running total and normal mode the pass or fail line; the boutique
        // shows only matches and points.
        if (variantMode)
            text(g, 206, ": " + total, y + 3 * lh);
        else if (!secondMode)
            text(g, passed ? 204 : 205, null, y + 3 * lh);
        MainCanvas.font.drawPrompt(g, 0, height - 3 * lh);
    }
}
