/*
 * Runs a phone game's screen state machine on top of BaseCanvas, holding the game's shared state
 * in static fields. Each draw call first applies any queued screen change (start the new screen,
 * then reset the key state), draws the current screen and queues the screen number it returns (-1
 * means stay). It then releases the old screen, checks for the pause overlay, advances the
 * counters, draws the softkeys and clears the touch state. handleKey latches one key per ready
 * cycle into command fields that the screen code reads during the next draw. At startup it shows
 * screen 1, then 0, then 6 or 7, then 7, 5 and 4.
 */
package CalnoTra;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The static fields are shared with Game, GameMenu, SaveData and the other screens. Most are reset
 * in the constructor and again by resetAll.
 */
public final class MainCanvas extends BaseCanvas {

    public static String  languageCode;
    public static int     coins;
    public static int     stage;
    public static boolean vibrationEnabled;
    public static boolean exitRequested;
    public static int     progress;
    public static int     frameCount;
    /**
     * The sizes 30, 5, 9 and 115 set in the constructor must match the loop bounds in resetAll.
     */
    public static int[]     cellValues;
    public static boolean[] cellFlags;
    public static boolean[] cellDone;
    public static int[]     stageScores;
    public static int[]     stageRecords;
    public static int[]     statCounts;
    public static int[]     itemStates;
    public static boolean soundEnabled;
    public static int     imageCount;
    /**
     * Screen ids used by draw, applyScreenChange and releaseScreen are 0 to 10 and 20. Id 3 has a
     * draw case but no start case.
     */
    public static int     currentScreen;
    /**
     * Holds -1 when no change is queued. Any other value is started by applyScreenChange at the
     * top of the next draw, unless transitioning is set.
     */
    public static int     nextScreen;
    public static int     previousScreen;
    public static int     screenWidth;
    public static int     screenHeight;
    public static int     halfWidth;
    public static int     halfHeight;
    /**
     * Key codes 48 to 57 are the MIDP digit keys '0' to '9'. pendingCommand and activeCommand get
     * the command from handleKey and are zeroed by draw every frame, so a key is visible to screen
     * code for one frame.
     */
    public static int     cmdRow;
    public static int     commandCode;
    public static int     lastCommand;
    public static int     activeCommand;
    public static int     pendingCommand;
    /**
     * commandReady lets handleKey accept one key and is cleared by that key. commandPending
     * enables the second mapping switch, and a key latched there clears it.
     */
    public static boolean commandReady;
    public static boolean commandPending;
    public static int     maxZoom;
    public static int     difficulty;
    /**
     * Counts frames since the last screen that resets it. introNext uses it to wait 56 frames.
     */
    public static int     animTicks = 0;
    public static int     idleTicks;
    /**
     * Frames left before collectGarbage checks memory again.
     */
    public int            gcCooldown;
    public static Image softkeyImage = null;
    public static Image titleImage = null;
    public static Image logoImage = null;
    public static BitmapFont font;
    public static boolean fullScreen;
    /**
     * Softkey icon indices, or -1 for no icon. drawSoftkeys draws cmdLeft at the right edge of the
     * screen and cmdRight at the left edge.
     */
    public static int     cmdLeft;
    public static int     cmdRight;
    /**
     * Copies made by saveCommands when the pause menu opens, so restoreCommands can put the icons
     * back on resume.
     */
    public static int     savedLeft;
    public static int     savedRight;
    /**
     * Set by readWapLink: 0 when the WAP-LINK property is absent, 1 when it is "no" in any case, 2
     * when it holds a link.
     */
    public static int     wapMode;
    public static String  wapLinkUrl;
    public static boolean gameLoaded;
    /**
     * Set by onHide and requestRedraw when Game.busy is false. On screen 2, and on screen 8 in
     * some game states, draw takes it as a request to open the pause menu.
     */
    public static boolean needsRedraw;
    /**
     * While true, applyScreenChange and releaseScreen do nothing, so screens are switched by
     * setting currentScreen directly, with no start or release step.
     */
    public static boolean transitioning;
    public static GameMidlet midlet;
    public static boolean inGame;
    /**
     * When set, fireCommand runs selectAction once at the end of the next draw and clears the
     * flag.
     */
    public static boolean pendingSelect;
    public static int     selectAction;
    public static int     selectedIndex;
    public static int     tapX = 0;
    public static int     tapY = 0;
    /**
     * Cleared at the end of every draw, so a tap counts for one frame.
     */
    public static int     tapState = 0;
    public static boolean backRequested = false;
    public long totalMem = 0;
    public long freeMem = 0;

    /**
     * Used only as an object whose getClass() gives loadStrings a way to reach jar resources from
     * static code.
     */
    public static String anchor = "";
    public static String[] strings;
    public static Vector   langLines;
    /**
     * Number of lines read from /lang.ini. It is forced to 1 if reading fails.
     */
    public static int      langCount;
    public static String[] langTexts;

    /**
     * Construction order matters here. DataPack is opened first, updateSize must run before
     * halfWidth and maxZoom are derived, and the arrays must exist before resetAll or SaveData
     * touch them. The final applyScreenChange starts screen 1 right away because nextScreen is 1.
     */
    public MainCanvas(GameMidlet midlet) {
        super(midlet);
        MainCanvas.midlet = midlet;
        DataPack.open(0);
        inGame = false;
        gcCooldown = 0;
        Draw.init();
        needsRedraw = false;
        transitioning = false;
        canvas.setFullScreenMode(true);
        fullScreen = true;
        updateSize();
        setCommands(-1, -1);
        languageCode = "EN";
        coins = 0;
        stage = 0;
        progress = 0;
        frameCount = 0;
        vibrationEnabled = false;
        exitRequested = false;
        cellValues = new int[30];
        cellFlags = new boolean[30];
        cellDone = new boolean[30];
        stageScores = new int[5];
        stageRecords = new int[5];
        statCounts = new int[9];
        itemStates = new int[115];
        soundEnabled = false;
        gameLoaded = false;
        halfWidth = screenWidth >> 1;
        halfHeight = screenHeight >> 1;
        // Takes 1.5 times half of the longer side, which is 0.75 of it. For example, a 240x320
        // screen fails the width test and gives 160 + 80 = 240.
        maxZoom =
            (screenWidth > screenHeight)
                ? halfWidth + (halfWidth >> 1)
                : halfHeight + (halfHeight >> 1);
        commandCode = 0;
        lastCommand = 0;
        pendingCommand = 0;
        activeCommand = 0;
        commandPending = false;
        commandReady = false;
        nextScreen = 1;
        animTicks = 0;
        applyScreenChange();
    }

    public static void playClick() {
        canvas.playEffect(70, 1);
    }

    /**
     * Stops the current effect and, unless the game is busy, flags needsRedraw so the next draw
     * can open the pause menu.
     */
    public static void requestRedraw() {
        canvas.stopEffect();
        if (!Game.busy) {
            needsRedraw = true;
        }
    }

    public static void saveProgress() {
        SaveData.save();
        canvas.stopEffect();
    }

    /**
     * Must run before anything that uses screenWidth or screenHeight, since both are read straight
     * from the canvas here.
     */
    public final void updateSize() {
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
    }

    /**
     * Returns the jar property WAP-LINK, or null when it is missing or the lookup throws.
     */
    private static String getWapLink() {
        try {
            return midlet.getAppProperty("WAP-LINK");
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Falls back to "00.00.00" when the MIDlet-Version property cannot be read.
     */
    public static String getVersion() {
        try {
            return midlet.getAppProperty("MIDlet-Version");
        } catch (Exception ex) {
        }
        return "00.00.00";
    }

    public static boolean openUrl(String string) {
        try {
            midlet.platformRequest("http://" + string);
            return true;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Does nothing unless commandReady is set, and clears it, so only the first key after
     * clearInput or a screen change is taken. The first switch maps the codes -1 to -4 and -6/-7
     * to commands. The second switch runs only while commandPending is set and returns after
     * latching, except for -7, which clears the flag and then falls out. For example, key 52 with
     * both flags set gives pendingCommand 2. Key -3 sets 2 in the first switch and then nothing in
     * the second.
     */
    public final void handleKey(int key) {
        if (commandReady) {
            commandReady = false;
            lastCommand = key;
            switch (key) {
                case -7: {  // RIGHT CMD => CANCEL
                    commandCode = -7;
                    break;
                }
                case -6: {  // LEFT CMD => MAIN MENU
                    commandCode = -6;
                    break;
                }
                case -4: {
                    pendingCommand = 5;
                    activeCommand = 5;
                    commandCode = 5;
                    break;
                }
                case -3: {
                    pendingCommand = 2;
                    activeCommand = 2;
                    commandCode = 2;
                    break;
                }
                case -2: {
                    pendingCommand = 6;
                    activeCommand = 6;
                    commandCode = 6;
                    break;
                }
                case -1: {
                    pendingCommand = 1;
                    activeCommand = 1;
                    commandCode = 1;
                    break;
                }
            }

            // digit keys 2, 4, 6 and 8 act as directions, the others keep their key code
            switch (key) {
                case -7: {
                    if (commandPending) {
                        pendingCommand = -7;
                        activeCommand = -7;
                        commandPending = false;
                    }
                    break;
                }
                case -6: {
                    if (commandPending) {
                        pendingCommand = -6;
                        activeCommand = -6;
                        commandPending = false;
                        return;
                    }
                    break;
                }
                // Code -5 becomes command 8.
                case -5: {
                    if (commandPending) {
                        pendingCommand = 8;
                        activeCommand = 8;
                        commandPending = false;
                        return;
                    }
                    break;
                }
                case 48: {
                    if (commandPending) {
                        pendingCommand = 48;
                        activeCommand = 48;
                        commandPending = false;
                        return;
                    }
                    break;
                }
                case 49: {
                    if (commandPending) {
                        pendingCommand = 49;
                        activeCommand = 49;
                        commandPending = false;
                        return;
                    }
                    break;
                }
                case 50: {
                    if (commandPending) {
                        pendingCommand = 1;
                        activeCommand = 1;
                        commandPending = false;
                        return;
                    }
                    break;
                }
                case 51: {
                    if (commandPending) {
                        pendingCommand = 51;
                        activeCommand = 51;
                        commandPending = false;
                        return;
                    }
                    break;
                }
                case 52: {
                    if (commandPending) {
                        pendingCommand = 2;
                        activeCommand = 2;
                        commandPending = false;
                        return;
                    }
                    break;
                }
                case 53: {
                    if (commandPending) {
                        pendingCommand = 53;
                        activeCommand = 53;
                        commandPending = false;
                        return;
                    }
                    break;
                }
                case 54: {
                    if (commandPending) {
                        pendingCommand = 5;
                        activeCommand = 5;
                        commandPending = false;
                        return;
                    }
                    break;
                }
                case 55: {
                    if (commandPending) {
                        pendingCommand = 55;
                        activeCommand = 55;
                        commandPending = false;
                        return;
                    }
                    break;
                }
                case 56: {
                    if (commandPending) {
                        pendingCommand = 6;
                        activeCommand = 6;
                        commandPending = false;
                        return;
                    }
                    break;
                }
                case 57: {
                    if (commandPending) {
                        pendingCommand = 57;
                        activeCommand = 57;
                        commandPending = false;
                        return;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Re-arms key input for one more key: both flags go true and the previous key and code are
     * forgotten.
     */
    public final void clearInput() {
        lastCommand = 0;
        commandCode = 0;
        commandReady = true;
        commandPending = true;
    }

    /**
     * When the canvas reappears on screen 4 during play, it queues selectAction with index 0. With
     * selectAction 0, fireCommand replays sound 0 looped, the same call startMenus makes.
     */
    public final void onShow() {
        if (currentScreen == 4 && inGame) {
            pendingSelect = true;
            selectedIndex = 0;
        }
    }

    /**
     * Stops all sounds and, unless the game is busy, sets needsRedraw so that returning to screen
     * 2 or 8 shows the pause menu.
     */
    public final void onHide() {
        SoundBank.stopAllSounds();
        if (!Game.busy) {
            needsRedraw = true;
        }
    }

    /**
     * Per-frame driver. The queued screen change is applied before drawing, and the result of the
     * current screen is queued afterwards. releaseScreen then frees the current screen's resources
     * while currentScreen still names it, and the next frame starts the new one.
     */
    public final void draw(Graphics graphics) {
        applyScreenChange();
        int nextScr = -1;
        switch (currentScreen) {
            case 0: {
                nextScr = introNext();
                break;
            }
            case 1: {
                nextScr = drawLogo(graphics);
                break;
            }
            case 2: {
                nextScr = drawMain(graphics);
                break;
            }
            case 3: {
                nextScr = getSplashNext();
                break;
            }
            case 4: {
                nextScr = drawMenus(graphics);
                break;
            }
            case 5: {
                nextScr = drawMenuTitle(graphics);
                break;
            }
            case 6: {
                nextScr = drawLanguageMenu(graphics);
                break;
            }
            case 7: {
                nextScr = drawSoundMenu(graphics);
                break;
            }
            case 8: {
                nextScr = drawBoutique(graphics);
                break;
            }
            case 9: {
                nextScr = drawVerdict(graphics);
                break;
            }
            case 10: {
                nextScr = drawLevelCard(graphics);
                break;
            }
            case 20: {
                nextScr = drawRecords(graphics);
                break;
            }
        }
        // Each frame overwrites nextScreen with the screen's answer, so a -1 result cancels any
        // earlier queued value.
        queueScreen(nextScr);
        releaseScreen();

        // During play, a back press reopens menu 0 and switches to screen 4 directly, without the
        // usual release and start steps.
        if (Game.running && isBackPending()) {
            GameMenu.startMenu(0);
            GameMenu.openMenu(0);
            currentScreen = 4;
        }

        // Game states 0, 1 and 10 are excluded from pausing on screen 8.
        boolean notSoft =
            Game.state != 0
            && Game.state != 1
            && Game.state != 10;
        // Opening the pause menu saves the softkeys and remembers the screen for the resume case
        // 133 in drawMenus. Setting nextScreen to -1 drops whatever the screen just returned, and
        // transitioning keeps the paused screen from being released.
        if ((currentScreen == 2
            || (currentScreen == 8 && notSoft))
            && (isBackPending() || needsRedraw)) {
            saveCommands();
            previousScreen = currentScreen;
            nextScreen = -1;
            currentScreen = 4;
            GameMenu.openMenu(12);
            GameMenu.startMenu(12);
            transitioning = true;
            SoundBank.stopAllSounds();
            needsRedraw = false;
        }
        animTicks++;
        idleTicks++;
        // The percentage is of total memory. See collectGarbage.
        collectGarbage(30);
        // Commands are cleared before softkeys are drawn, so a key read by a screen is not seen
        // again next frame.
        pendingCommand = 0;
        activeCommand = 0;
        drawSoftkeys(graphics);
        fireCommand();
        tapState = 0;
        tapX = 0;
        tapY = 0;
    }

    /**
     * Runs the deferred action set by onShow. Only action 0 is handled, which plays or loops sound
     * selectedIndex with -1 as the second argument.
     */
    private static void fireCommand() {
        if (pendingSelect) {
            pendingSelect = false;
            switch (selectAction) {
                case 0: {
                    SoundBank.playOrLoop(selectedIndex, -1);
                    break;
                }
            }
        }
    }

    /**
     * Draws one icon per softkey from a strip image five icons wide. Icon indices 0, 1 and 2 pick
     * the same column on both sides. Index 4 picks column 4 for cmdLeft and column 3 for cmdRight.
     * Any other index draws nothing. For example, a 100 px strip gives 20 px icons, and on a 240
     * px screen the cmdLeft icon is drawn at x = 218.
     */
    private static void drawSoftkeys(Graphics graphics) {
        if (cmdLeft == -1 && cmdRight == -1) {
            return;
        }
        // the softkey strip holds five icons side by side
        int iconWidth = Draw.imageWidth(softkeyImage) / 5;
        int iconHeight = Draw.imageHeight(softkeyImage);
        int destY = screenHeight - iconHeight;
        int srcLeft = -1;
        int srcRight = -1;
        switch (cmdLeft) {
            case 0: {
                srcLeft = 0 * iconWidth;
                break;
            }
            case 1: {
                srcLeft = 1 * iconWidth;
                break;
            }
            case 2: {
                srcLeft = 2 * iconWidth;
                break;
            }
            case 4: {
                srcLeft = 4 * iconWidth;
                break;
            }
        }
        switch (cmdRight) {
            case 0: {
                srcRight = 0 * iconWidth;
                break;
            }
            case 1: {
                srcRight = 1 * iconWidth;
                break;
            }
            case 2: {
                srcRight = 2 * iconWidth;
                break;
            }
            case 4: {
                srcRight = 3 * iconWidth;
                break;
            }
        }

        // Both icons sit 2 px above the bottom edge and 2 px in from their side.
        int destY2 = destY - 2;
        int destX = screenWidth - iconWidth - 2;
        if (srcLeft != -1) {
            Draw.drawRegion(graphics, softkeyImage, destX, destY2, srcLeft, 0, iconWidth, iconHeight);
        }
        destX = 2;
        if (srcRight != -1) {
            Draw.drawRegion(graphics, softkeyImage, destX, destY2, srcRight, 0, iconWidth, iconHeight);
        }
    }

    /**
     * Starts the queued screen, makes it current and clears the queue. It also resets the command
     * state so a key pressed on the old screen does not reach the new one. Skipped while
     * transitioning or when nothing is queued.
     */
    private void applyScreenChange() {
        if (transitioning) {
            return;
        }
        if (nextScreen == -1) {
            return;
        }

        switch (nextScreen) {
            case 0: {
                startIntro();
                break;
            }
            case 1: {
                loadLogo();
                break;
            }
            case 2: {
                startMain();
                break;
            }
            case 4: {
                startMenus();
                break;
            }
            case 5: {
                loadMenuTitle();
                break;
            }
            case 6: {
                startLanguageMenu();
                break;
            }
            case 7: {
                startSoundMenu();
                break;
            }
            case 8: {
                startBoutique();
                break;
            }
            case 9: {
                startVerdict();
                break;
            }
            case 10: {
                startLevelCard();
                break;
            }
            case 20: {
                startRecords();
                break;
            }
        }
        currentScreen = nextScreen;
        nextScreen = -1;

        lastCommand = 0;
        pendingCommand = 0;
        activeCommand = 0;
        commandPending = true;
        commandReady = true;
    }

    /**
     * Frees resources of the screen being left, using currentScreen before applyScreenChange
     * replaces it. Screen 0 releases the logo image loaded for screen 1. Screens 1 and 3 have
     * nothing to free.
     */
    private void releaseScreen() {
        if (nextScreen == -1) {
            return;
        }
        if (transitioning) {
            return;
        }
        switch (currentScreen) {
            case 0: {
                releaseLogo();
                break;
            }
            case 1: {
                break;
            }
            case 2: {
                releaseMain();
                break;
            }
            case 3: {
                break;
            }
            case 4: {
                releaseMenus();
                break;
            }
            case 5: {
                releaseMenuTitle();
                break;
            }
            case 6: {
                releaseLanguageMenu();
                break;
            }
            case 7: {
                releaseSoundMenu();
                break;
            }
            case 8: {
                releaseBoutique();
                break;
            }
            case 9: {
                releaseVerdict();
                break;
            }
            case 10: {
                releaseLevelCard();
                break;
            }
            case 20: {
                releaseRecords();
                break;
            }
        }
    }

    private static void queueScreen(int screen) {
        nextScreen = screen;
    }

    /**
     * Checks memory once every 101 calls: 100 calls only count down, then the 101st measures and
     * resets the cooldown. For example, with 2,000,000 bytes total and pct 30 the threshold is
     * 600,000, so a GC is requested when free memory is below that.
     */
    private void collectGarbage(int pct) {
        if (gcCooldown > 0) {
            gcCooldown--;
            return;
        }
        gcCooldown = 100;

        totalMem = Runtime.getRuntime().totalMemory();
        freeMem = Runtime.getRuntime().freeMemory();

        long threshold = (totalMem * pct) / 100;

        if (freeMem < threshold) {
            System.gc();
        }
    }

    /**
     * Tests a raw key code, as drawRecords does with lastCommand.
     */
    public static boolean isCancel(int btn) {
        if (btn == -7) {
            return true;
        }
        return false;
    }

    public static boolean isCancelPending() {
        if (activeCommand == -7) {
            return true;
        }
        return false;
    }

    /**
     * A latched -6 counts as back only when a right softkey icon is set, so screens with cmdRight
     * -1 ignore it.
     */
    public static boolean isBackPending() {
        if (activeCommand == -6 && cmdRight != -1) {
            return true;
        }
        return false;
    }

    /**
     * Returns the flag once and clears it, so each back request is seen by one caller.
     */
    public static boolean consumeBack() {
        if (backRequested) {
            backRequested = false;
            return true;
        }
        return false;
    }

    /**
     * Loads the title image and starts a full-screen Transition. animTicks restarts from zero.
     */
    private static void loadMenuTitle() {
        titleImage = loadImage("/menu_titre.png");
        Transition.init(
            screenWidth,
            screenHeight,
            0,
            0);
        animTicks = 0;
    }

    private static void releaseMenuTitle() {
        titleImage = null;
    }

    /**
     * Draws the title over a black fill. While Transition runs, keys are ignored. After it
     * finishes, the prompt is drawn on the bottom text line, and digit key 5 (code 53) moves on to
     * screen 4.
     */
    private int drawMenuTitle(Graphics graphics) {
        drawBackgroundFill(graphics, 0x000000);
        Draw.drawCentered(graphics, titleImage, screenWidth, screenHeight);
        boolean animDone = Transition.isDone();
        if (!animDone) {
            Transition.update();
            Transition.paint(graphics);
        } else {
            int textY = screenHeight - font.lineHeight;
            font.drawPrompt(graphics, 0, textY);
            if (pendingCommand == 53) {
                return 4;
            }
        }
        return -1;
    }

    /**
     * Shows menu 7 with a left icon and no right icon.
     */
    private static void startLanguageMenu() {
        GameMenu.startMenu(7);
        GameMenu.openMenu(7);
        setCommands(0, -1);
    }

    /**
     * Saves on leaving, so the chosen language is stored.
     */
    private static void releaseLanguageMenu() {
        SaveData.save();
    }

    /**
     * Any result from the language menu leads to the sound menu, screen 7.
     */
    private static int drawLanguageMenu(Graphics graphics) {
        int nextScreen = GameMenu.updateMenu(graphics);
        if (nextScreen != -1) {
            return 7;
        }
        return -1;
    }

    private static void startSoundMenu() {
        GameMenu.startMenu(8);
        GameMenu.openMenu(8);
        setCommands(0, -1);
    }

    private static void releaseSoundMenu() {
        setCommands(-1, -1);
    }

    /**
     * Any result from the sound menu leads to the title, screen 5.
     */
    private static int drawSoundMenu(Graphics graphics) {
        int nextScreen = GameMenu.updateMenu(graphics);
        if (nextScreen != -1) {
            return 5;
        }
        return -1;
    }

    /**
     * Marks play as started, shows main menu 0 and plays sound 0 looped. releaseMenus stops that
     * sound.
     */
    private static void startMenus() {
        inGame = true;
        GameMenu.startMenu(0);
        GameMenu.openMenu(0);
        SoundBank.playOrLoop(0, -1);
    }

    private static void releaseMenus() {
        SoundBank.stopSoundById(0);
    }

    /**
     * Turns GameMenu results into screens. 100 starts normal mode and 101 starts the variant mode,
     * both at stage 0 on the level card (10). 110 goes to the boutique (8). 131 quits. 133 resumes
     * the screen saved when the pause menu opened. 134 continues in the current mode. Any other
     * value goes to screen 2. After 131, or after 133 with a previous screen other than 2 or 8,
     * the result is -1.
     */
    private static int drawMenus(Graphics graphics) {
        int nextScreen = GameMenu.updateMenu(graphics);
        if (nextScreen != -1) {
            needsRedraw = false;
            switch (nextScreen) {
                case 100: {
                    Game.stage = 0;
                    Game.variantMode = false;
                    Game.secondMode = false;
                    return 10;
                }
                case 101: {
                    Game.variantMode = true;
                    Game.secondMode = false;
                    Game.stage = 0;
                    return 10;
                }
                // Game.stage is left unchanged here.
                case 110: {
                    Game.secondMode = true;
                    Game.variantMode = false;
                    return 8;
                }
                case 131: {
                    SoundBank.release();
                    midlet.quit();
                    break;
                }
                // transitioning stays set on resume, so the paused screen is reused as is and not
                // restarted.
                case 133: {
                    transitioning = true;
                    if (previousScreen == 2) {
                        MainCanvas.nextScreen = 2;
                        currentScreen = 2;
                        restoreCommands();
                        return 2;
                    }
                    if (previousScreen == 8) {
                        MainCanvas.nextScreen = 8;
                        currentScreen = 8;
                        restoreCommands();
                        return 8;
                    }
                    break;
                }
                // Clears the busy flag and transitioning, then picks the level card or boutique
                // from the mode flags. Normal mode continues at stage 1.
                case 134: {
                    Game.busy = false;
                    if (Game.variantMode) {
                        transitioning = false;
                        Game.stage = 0;
                        return 10;
                    } else if (Game.secondMode) {
                        transitioning = false;
                        return 8;
                    } else {
                        transitioning = false;
                        Game.stage = 1;
                        return 10;
                    }
                } //134
                default: {
                    return 2;
                }
            } //switch (nextScreen)
        } //if (nextScreen != -1)
        return -1;
    }

    /**
     * Restores the save if one exists, otherwise resets to defaults. It then loads sounds, game
     * data, the WAP link, the language list and the strings for languageCode, which the load may
     * have changed. The softkey image, font and text panel are shared by later screens.
     */
    private void startIntro() {
        if (SaveData.hasSave()) {
            SaveData.load();
            gameLoaded = true;
        } else {
            resetAll();
        }
        SoundBank.initSounds();
        Game.init(screenWidth, screenHeight);
        readWapLink();
        GameMenu.setLinkEnabled(wapMode > 0);
        loadLanguageList();
        loadStrings(languageCode);
        softkeyImage = loadImage("/softkey.png");
        font = new BitmapFont();
        font.loadFont("/font.bin");
        Game.textPanel = new Panel();
        Game.textPanel.initPanel();
        Game.textPanel.visible = false;
        animTicks = 0;
    }

    private static void releaseLogo() {
        logoImage = null;
    }

    /**
     * Waits 56 frames, then goes to the sound menu when a save was loaded, or to the language menu
     * otherwise.
     */
    private static int introNext() {
        if (animTicks >= 56) {
            if (gameLoaded) {
                return 7;
            }
            return 6;
        }
        return -1;
    }

    private static void loadLogo() {
        logoImage = loadImage("/logo.png");
        animTicks = 0;
    }

    /**
     * Draws the logo centred on a solid fill and returns 0 on the first frame, so screen 0 starts
     * on the next draw.
     */
    private static int drawLogo(Graphics graphics) {
        Draw.setColor(graphics, 0x590159);
        Draw.fillRect(
            graphics,
            0,
            0,
            screenWidth,
            screenHeight);
        Draw.drawCentered(graphics, logoImage, screenWidth, screenHeight);
        return 0;
    }

    /**
     * Shows only a right icon (index 2), which makes isBackPending usable on this screen.
     */
    private static void startMain() {
        inGame = false;
        setCommands(-1, 2);
        Game.openMain();
        needsRedraw = false;
    }

    private static void releaseMain() {
        Game.closeMain();
    }

    /**
     * The game's paint call decides the next screen.
     */
    private static int drawMain(Graphics graphics) {
        return Game.paintMain(graphics);
    }

    private static int getSplashNext() {
        return 1;
    }

    /**
     * Returns null when the image cannot be created, so callers must cope with a missing image.
     */
    public static Image loadImage(String filename) {
        try {
            return Image.createImage(filename);
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Reads a count byte, then that many unsigned 16-bit ids, then for each entry a length byte
     * and that many bytes. It relies on Game's shared read cursor, reset first. Any error leaves
     * the arrays partly filled.
     */
    public static void loadSoundData(int fileId) {
        try {
            byte[] data = DataPack.readEntry(fileId, 6);
            Game.resetReader();
            int count = Game.readByte(data) & 0xFF;
            Game.soundIds = new short[count];
            Game.soundData = new byte[count][];
            for (int i = 0; i < count; i++) {
                Game.soundIds[i] = (short) (Game.readShort(data) & 0xFFFF);
            }
            for (int i = 0; i < count; i++) {
                int noteLen = Game.readByte(data) & 0xFF;
                Game.soundData[i] = new byte[noteLen];
                for (int j = 0; j < noteLen; j++) {
                    Game.soundData[i][j] = (byte) (Game.readByte(data) & 0xFF);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Reads two unsigned 16-bit counts (levels, images), then 5 bytes per level: a 16-bit value
     * kept without the 0xFFFF mask, then three unsigned bytes. Levels are packed 4 ints apart, so
     * 3 levels give 12 ints with level i starting at 4*i.
     */
    public static void loadLevelData(int fileId) {
        try {
            byte[] data = DataPack.readEntry(fileId, 6);
            Game.resetReader();
            int levelCount = Game.readShort(data) & 0xFFFF;
            imageCount = Game.readShort(data) & 0xFFFF;
            Game.levelData = new int[levelCount * 4];
            int pos = 0;
            for (int i = 0; i < levelCount; i++) {
                Game.levelData[pos++] = Game.readShort(data);
                Game.levelData[pos++] = Game.readByte(data) & 0xFF;
                Game.levelData[pos++] = Game.readByte(data) & 0xFF;
                Game.levelData[pos++] = Game.readByte(data) & 0xFF;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Skips the first 16-bit value and returns the second, the same field loadLevelData stores in
     * imageCount. Returns -1 on any error.
     */
    public static int readRecordCount(int fileId) {
        try {
            byte[] data = DataPack.readEntry(fileId, 6);
            Game.resetReader();
            Game.readShort(data);
            int count = Game.readShort(data) & 0xFFFF;
            return count;
        } catch (Exception ex) {
        }
        return -1;
    }

    public static void setCommands(int left, int right) {
        cmdLeft = left;
        cmdRight = right;
    }

    public static void saveCommands() {
        savedLeft = cmdLeft;
        savedRight = cmdRight;
    }

    public static void restoreCommands() {
        cmdLeft = savedLeft;
        cmdRight = savedRight;
    }

    /**
     * Drops the old table before reading /LG_ plus the language code. The file holds a big-endian
     * 16-bit count, then strings each stored as a 16-bit length and that many bytes. For example,
     * bytes 0x01 0x02 give 258 strings. languageCode changes only after a full read. A failure
     * leaves strings null or partly filled.
     */
    public static void loadStrings(String lang) {
        if (strings != null) {
            int n = strings.length;
            for (int i = 0; i < n; i++) {
                strings[i] = null;
            }
            strings = null;
        }
        try {
            InputStream is = anchor.getClass().getResourceAsStream("/LG_" + lang);
            DataInputStream dis = new DataInputStream(is);
            int count = dis.read();
            count = ((count & 0xFF) << 8);
            count += (dis.read() & 0xFF);
            strings = new String[count];
            for (int i = 0; i < count; i++) {
                strings[i] = readLangString(dis);
            }
            dis.close();
            languageCode = lang;
        } catch (Exception e) {
        }
    }

    /**
     * Each byte becomes one char in the range 0 to 255, with no multibyte decoding. Returns "" if
     * reading throws.
     */
    private static String readLangString(DataInputStream dis) {
        try {
            StringBuffer sb = new StringBuffer(256);
            int len = dis.read();
            len = ((len & 0xFF) << 8);
            len += (dis.read() & 0xFF);
            for (int j = 0; j < len; j++) {
                char c = (char) dis.read();
                sb.append(c);
            }
            return sb.toString();
        } catch (Exception ee) {
        }
        return "";
    }

    /**
     * An index out of range, or a table that failed to load, yields ".?." in place of an
     * exception.
     */
    public static String getString(int id) {
        try {
            return strings[id];
        } catch (Exception e) {
        }
        return (".?.");
    }

    /**
     * Splits /lang.ini into non-empty lines on CR or LF, stopping at end of stream or at a zero
     * byte. For example, "EN\r\nFR\n" gives two entries, EN and FR. On failure langCount is set to
     * 1, but langTexts is not rebuilt.
     */
    private void loadLanguageList() {
        try {
            langLines = new Vector();
            int ch;
            InputStream is = getClass().getResourceAsStream("/lang.ini");
            StringBuffer sb = new StringBuffer();
            while ((ch = is.read()) > 0) {
                if ((ch == '\r') || (ch == '\n')) {
                    if (sb.length() != 0) {
                        langLines.addElement(sb.toString());
                        sb.delete(0, sb.length());
                    }
                } else {
                    sb.append((char) ch);
                }
            }
            if (sb.length() != 0) {
                langLines.addElement(sb.toString());
            }
            is.close();
            langCount = langLines.size();
            langTexts = new String[langCount];
            int i;
            for (i = 0; i < langCount; i++) {
                langTexts[i] = (String) langLines.elementAt(i);
            }
        } catch (Exception e) {
            langCount = 1;
        }
    }

    private void readWapLink() {
        wapMode = 0;
        wapLinkUrl = new String("http://");
        String S = null;
        try {
            System.gc();
            S = getWapLink();
        } catch (Exception e) {
        }
        if (S != null) {
            String Lcase = S.toLowerCase();
            if (Lcase.equals("no")) {
                wapMode = 1;
                wapLinkUrl = new String("http://");
            } else {
                wapMode = 2;
                wapLinkUrl = new String(S);
            }
        }
    }

    /**
     * Opens the game's boutique screen in second mode with left icon 0 and right icon 1.
     */
    private static void startBoutique() {
        inGame = false;
        Game.openBoutique();
        Game.variantMode = false;
        Game.secondMode = true;
        setCommands(0, 1);
        needsRedraw = false;
    }

    private static void releaseBoutique() {
        Game.closeBoutique();
    }

    /**
     * Paints first, then takes the screen choice for this frame from Game.
     */
    private static int drawBoutique(Graphics graphics) {
        Game.paintBoutique(graphics);
        return Game.boutiqueChoice();
    }

    /**
     * Shows only a left icon while the verdict is open.
     */
    private static void startVerdict() {
        Game.openVerdict();
        setCommands(0, -1);
    }

    private static void releaseVerdict() {
        SoundBank.stopSoundById(1);
        Game.closeVerdict();
    }

    private static int drawVerdict(Graphics graphics) {
        Game.paintVerdict(graphics);
        return Game.verdictChoice();
    }

    /**
     * Stops all sounds before playing sound 1 with argument 1. releaseLevelCard stops sound 1
     * again.
     */
    private static void startLevelCard() {
        setCommands(0, 1);
        Game.openLevelCard();
        inGame = false;
        SoundBank.stopAllSounds();
        SoundBank.playOrLoop(1, 1);
    }

    private static void releaseLevelCard() {
        SoundBank.stopSoundById(1);
        Game.closeLevelCard();
    }

    private static int drawLevelCard(Graphics graphics) {
        Game.paintLevelCard(graphics);
        return Game.levelCardChoice();
    }

    /**
     * Sets inGame, so showing the canvas again on screen 4 after this replays the menu sound
     * through onShow.
     */
    private static void startRecords() {
        inGame = true;
        SoundBank.stopAllSounds();
        Game.openRecords();
        SoundBank.playOrLoop(1, 1);
        setCommands(0, -1);
    }

    private static void releaseRecords() {
        Game.closeRecords();
        SoundBank.stopAllSounds();
    }

    /**
     * Returns to the menus when the last raw key was -7.
     */
    private static int drawRecords(Graphics graphics) {
        Game.paintRecords(graphics);
        if (isCancel(lastCommand)) {
            return 4;
        }
        return -1;
    }

    /**
     * Restores new-game defaults in the arrays created by the constructor, so it must not run
     * before them. Item states reset to -1, while all other slots reset to 0 or false.
     */
    static void resetAll() {
        coins = 0;
        stage = 0;
        languageCode = "EN";
        vibrationEnabled = false;
        exitRequested = false;
        for (int i = 0; i < 30; i++) {
            cellValues[i] = 0;
            cellFlags[i] = false;
            cellDone[i] = false;
        }
        for (int i = 0; i < 5; i++) {
            stageScores[i] = 0;
            stageRecords[i] = 0;
        }
        for (int i = 0; i < 9; i++) {
            statCounts[i] = 0;
        }
        for (int i = 0; i < 115; i++) {
            itemStates[i] = -1;
        }
    }

    /**
     * Fills the whole screen with the given 0xRRGGBB colour.
     */
    private static void drawBackgroundFill(Graphics graphics, int rgb) {
        Draw.setColor(graphics, rgb);
        Draw.fillRect(
            graphics,
            0,
            0,
            screenWidth,
            screenHeight);
    }
}
