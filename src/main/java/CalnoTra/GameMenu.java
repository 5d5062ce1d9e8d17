/*
 * Runs the menu system of the game: a table-driven list of menus whose items slide in from
 * alternating sides, take key and tap input, and slide out toward a target read from the same
 * table. updateMenu is called once per frame; openMenu resets the per-menu state it reads, and
 * setLinkEnabled must fill menus before the first openMenu. Targets below 100 open another menu
 * and push the current one on a small stack for back navigation. Targets from 100 to 199 are
 * handed back to the caller after a zoom-out. Targets 200 to 204 are text, link or blank screens
 * drawn inside the menu loop, which close back into the menu they came from.
 */
package CalnoTra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenu
{
    /**
     * Working copy of one of the two tables below, filled by setLinkEnabled. It stays null until
     * then, and every row lookup in this class reads it. In each row the target of item i sits at
     * index itemCount + 2 + i; -1 means the item acts in place instead of navigating.
     */
    public static int[][] menus;
    
    // Menu tables: {itemCount, titleId, itemIds..., targetScreens...}
    public static final int[][] defaultMenus = {
        
        {0x06, -0x01, 0x0c, 0x0e, 0x89, 0x91, 0x17, 0x0f, 0x01, 0x03, 0x0a, 0x0b, 0xc8, 0x04},
        {0x03, -0x01, 0x86, 0x87, 0x88, 0x64, 0x65, 0x6e},
        {0x02, -0x01, 0x14, 0x15, 0x64, 0xc9},
        {0x02, -0x01, 0x1c, 0x18, -0x01, 0x06},
        {0x02, 0x13, 0x1b, 0x1a, 0x83, 0x00},
        new int[0],
        {0x05, -0x01, 0x00, 0x01, 0x02, 0x03, 0x04, -0x01, -0x01, -0x01, -0x01, -0x01},
        {0x05, -0x01, 0x00, 0x01, 0x02, 0x03, 0x04, 0x79, 0x79, 0x79, 0x79, 0x79},
        {0x02, -0x01, 0x1c, 0x1d, 0x7a, 0x7a},
        {0x01, -0x01, 0x00, 0x79},
        {0x04, -0x01, 0x8b, 0x86, 0x87, 0x88, 0xcb, 0xcb, 0xcb, 0xcb},
        {0x03, -0x01, 0x86, 0x87, 0x88, 0xcc, 0xcc, 0xcc},
        {0x05, -0x01, 0x95, 0x96, 0x0e, 0x89, 0xc5, 0x85, 0x0d, 0x03, 0xcb, 0x0e},
        {0x02, 0x13, 0x1b, 0x1a, 0x86, 0x0c},
        {0x02, 0x13, 0x1b, 0x1a, 0x00, 0x0c}
    };
    
    // Same menus with an extra link entry in the main menu
    public static final int[][] menusWithLink = {
        {0x07, -0x01, 0x0c, 0x0b, 0x0e, 0x89, 0x91, 0x17, 0x0f, 0x01, 0xca, 0x03, 0x0a, 0x0b, 0xc8, 0x04},
        {0x03, -0x01, 0x86, 0x87, 0x88, 0x64, 0x65, 0x6e},
        {0x02, -0x01, 0x14, 0x15, 0x64, 0xc9},
        {0x02, -0x01, 0x1c, 0x18, -0x01, 0x06},
        {0x02, 0x13, 0x1b, 0x1a, 0x83, 0x00},
        new int[0],
        {0x05, -0x01, 0x00, 0x01, 0x02, 0x03, 0x04, -0x01, -0x01, -0x01, -0x01, -0x01},
        {0x05, -0x01, 0x00, 0x01, 0x02, 0x03, 0x04, 0x79, 0x79, 0x79, 0x79, 0x79},
        {0x02, -0x01, 0x1c, 0x1d, 0x7a, 0x7a},
        {0x01, -0x01, 0x00, 0x79},
        {0x04, -0x01, 0x8b, 0x86, 0x87, 0x88, 0xcb, 0xcb, 0xcb, 0xcb},
        {0x03, -0x01, 0x86, 0x87, 0x88, 0xcc, 0xcc, 0xcc},
        {0x05, -0x01, 0x95, 0x96, 0x0e, 0x89, 0xc5, 0x85, 0x0d, 0x03, 0xcb, 0x0e},
        {0x02, 0x13, 0x1b, 0x1a, 0x86, 0x0c},
        {0x02, 0x13, 0x1b, 0x1a, 0x00, 0x0c}
    };
    
    /**
     * Nothing in this class assigns an image here, yet drawHeader still uses its height as the top
     * band of the header.
     */
    public static Image headerImage = null;
    public static Image titleImage = null;
    public static Image selectImage = null;
    public static Image linkImage = null;
    /**
     * Scale passed to Draw.drawZoom. It grows by 16 per frame up to MainCanvas.maxZoom while a
     * screen opens and shrinks by 16 per frame toward 1 while it closes.
     */
    public static int zoom = 1;

    public static int selectedItem;
    /**
     * Selection saved when a 200+ screen opens; showHelpText and buildReport pick their text from
     * it.
     */
    public static int lastSelection;
    /**
     * Row index into menus; it can differ from currentScreen while a 200+ screen is showing.
     */
    public static int currentMenu;

    /**
     * Set once a target is chosen; the items then accelerate off screen instead of settling.
     */
    public static boolean itemsLeaving;
    /**
     * Set when the items have left, or when back is pressed on a 200+ screen; it switches both
     * updateMenu and drawTransition into their closing branch.
     */
    public static boolean itemsGone;
    /**
     * Set when an item offset reaches 0. Input is ignored until then.
     */
    public static boolean itemsArrived;

    public static int itemCount;
    /**
     * Screen the current animation leads to. After a navigation it still holds the number of the
     * menu that was opened.
     */
    public static int nextScreen;
    public static int currentScreen;
    public static int itemHeight;
    public static int headerHeight;
    /**
     * Horizontal offset of each item's text, so a menu can have at most 10 items.
     */
    public static int[] itemOffsets = new int[10];
    /**
     * Menus to return to on back. pushScreen keeps it to 15 entries.
     */
    public static int[] screenStack = new int[16];
    public static int stackSize = 0;
    // Per item: x, y, width and height at offsets 1..4 of each group of five
    public static int[] itemBounds = new int[50];
    /**
     * Text built by buildReport and kept until clearReport.
     */
    public static char[] reportText;
    
    /**
     * Resets selection and animation flags for the given row of menus and starts its items at one
     * full screen width off screen. Row 0 is treated as the main menu.
     */
    public static void openMenu(int type)
    {
        selectedItem = 0;
        lastSelection = 0;
        itemsLeaving = false;
        itemsGone = false;
        itemsArrived = false;
        currentMenu = type;
        // The row must hold at least one entry, since its first element is read here as the item
        // count.
        itemCount = menus[type][0];
        
        int i = 0;
        do
        {
            if (i >= itemCount)
            {
                break;
            }
            // Even items start off the left edge and odd items off the right, so they arrive from
            // alternating sides.
            if ((i & 1) == 0)
            {
                itemOffsets[i] = -MainCanvas.screenWidth;
            } else
            {
                itemOffsets[i] = MainCanvas.screenWidth;
            }
            i++;
        } while (true);
        currentScreen = type;
        if (type == 0)
        {
            // Reaching the main menu clears the back stack, so back can never return past it.
            popScreenReset();
            MainCanvas.transitioning = false;
            MainCanvas.setCommands(0, -0x01);
            SoundBank.playOrLoop(0, -0x01);
            MainCanvas.inGame = true;
        } else
        if (type == 12)
        {
            MainCanvas.setCommands(0, -0x01);
        } else
        {
            MainCanvas.setCommands(0, 1);
        }
    }
    
    /**
     * Chooses which table the menus use. The link table has a seventh main-menu item whose target
     * is the link screen, 202.
     */
    public static void setLinkEnabled(boolean linkEnabled)
    {
        if (linkEnabled)
        {
            int i, length;
            // Each row is copied into its own array, so later writes to menus leave the static
            // tables untouched.
            menus = new int[length = GameMenu.menusWithLink.length][];
            for (i = 0; i < length; i++)
            {
                int j;
                menus[i] = new int[j = GameMenu.menusWithLink[i].length];
                System.arraycopy(GameMenu.menusWithLink[i], 0, menus[i], 0, j);
            }
        } else
        {
            int i, length;
            menus = new int[length = GameMenu.defaultMenus.length][];
            for (i = 0; i < length; i++)
            {
                int j;
                menus[i] = new int[j = GameMenu.defaultMenus[i].length];
                System.arraycopy(GameMenu.defaultMenus[i], 0, menus[i], 0, j);
            }
        }
    }
    
    /**
     * Prepares a fresh menu session at the given screen: resets the zoom to 1 and sizes the
     * background to the screen.
     */
    public static void startMenu(int screen)
    {
        zoom = 1;
        currentScreen = screen;
        nextScreen = screen;
        // Images are loaded only when absent. releaseImages clears them on exit, so they load
        // again on the next start.
        if (titleImage == null)
        {
            titleImage = MainCanvas.loadImage("/menu_titre.png");
        }
        if (selectImage == null)
        {
            selectImage = MainCanvas.loadImage("/menu_select.png");
        }
        Background.setSize(MainCanvas.screenWidth, MainCanvas.screenHeight);
    }

    private static void releaseImages()
    {
        headerImage = null;
        titleImage = null;
        selectImage = null;
    }
    
    /**
     * Draws one frame of the active menu or 200+ screen, runs the slide and zoom animations and
     * handles input. It returns -1 while the menu system stays active, or a target from 100 to 199
     * once the exit zoom has finished.
     */
    public static int updateMenu(Graphics gfx)
    {
        int menu = -0x01;
        headerHeight = drawHeader(gfx);
        // Splits the space below the header into itemCount + 1 gaps. With a screen height of 320,
        // a header of 80 and 6 items, spacing = 240 / 7 = 34.
        int spacing = (MainCanvas.screenHeight - headerHeight) / (itemCount + 1);
        // A 200+ screen replaces the item list entirely. Its own draw method runs the zoom and
        // closing logic through drawTransition.
        if (currentScreen == 200)
        {
            drawTextScreen(gfx);
            return menu;
        }
        if (currentScreen == 201)
        {
            drawFrame(gfx);
            return menu;
        }
        if (currentScreen == 202)
        {
            drawLinkScreen(gfx);
            return menu;
        }
        if (currentScreen == 203)
        {
            drawHelpText(gfx);
            return menu;
        }
        if (currentScreen == 204)
        {
            drawReportScreen(gfx);
            return menu;
        }
        // A title id other than -1 is drawn just under the header.
        if (menus[currentMenu][1] != -0x01)
        {
            MainCanvas.font.drawStringId(gfx, menus[currentMenu][1], 0, headerHeight, MainCanvas.screenWidth, 1, false);
        }
        int item = 0;
        do
        {
            int toggle = 0;
            if (item >= itemCount)
            {
                break;
            }
            // In row 3 the drawn string id is shifted by the current setting, so consecutive ids
            // hold the alternative labels. Item 0 uses id + 1 when sound is off, item 1 uses id +
            // 1 when vibration is on, and item 2 uses + 1 or + 2 for difficulty 1 or 2.
            if (currentMenu == 3)
            {
                switch( item )
                {
                    case 0:
                    toggle = !MainCanvas.soundEnabled ? 1 : 0;
                    break;
    
                    case 1:
                    toggle = !MainCanvas.vibrationEnabled ? 0 : 1;
                    break;
    
                    case 2:
                    if (MainCanvas.difficulty == 1)
                    {
                        toggle = 1;
                    } else
                    if (MainCanvas.difficulty == 2)
                    {
                        toggle = 2;
                    }
                    break;
    
                    default:
                    break;
                }
            }
            // Items are centred on the gap lines, at header + spacing * (item + 1), raised by half
            // of itemHeight.
            MainCanvas.font.drawStringId(gfx, menus[currentMenu][item + 2] + toggle, itemOffsets[item], headerHeight + spacing * (item + 1) - (itemHeight >> 1), MainCanvas.screenWidth, 1, selectedItem == item);
            // Records where the font actually placed the text, so hitTest can compare a tap
            // against it.
            itemBounds[item * 5 + 1] = MainCanvas.font.textX;
            itemBounds[item * 5 + 2] = MainCanvas.font.textY;
            itemBounds[item * 5 + 3] = MainCanvas.font.textWidth;
            itemBounds[item * 5 + 4] = MainCanvas.font.textHeight;
            int hit;
            // A tap inside an item's text selects it. Activation still needs command 8.
            if ((hit = hitTest(item)) != -0x01)
            {
                selectedItem = hit;
            }
            if (!itemsLeaving)
            {
                if (itemOffsets[item] != 0)
                {
                    // Entering items shrink to 8/20 of their offset per frame, with integer
                    // division toward 0. An offset of 240 goes 96, 38, 15, 6, 2, 0.
                    itemOffsets[item] = (itemOffsets[item] * 0x08) / 0x14;
                } else
                {
                    itemOffsets[item] = 0;
                    itemsArrived = true;
                }
            } else
            if (Draw.easeOffset(itemOffsets[item]) < MainCanvas.screenWidth)
            {
                // Leaving items grow fourfold per frame from ±1, giving 4, 16, 64, 256, until
                // easeOffset reports them past the screen width.
                itemOffsets[item] = (itemOffsets[item] * 0x20) / 0x08;
            } else
            {
                itemsGone = true;
            }
            item++;
        } while (true);
        int n;
        if (!itemsGone)
        {
            // Zoom-in runs for each frame the items are on screen, until it reaches maxZoom.
            if (zoom < MainCanvas.maxZoom)
            {
                Draw.drawZoom(gfx, MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1, zoom, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                zoom += 0x10;
            }
            // Input is read only once the items have settled and none are leaving, so a choice
            // cannot interrupt an animation.
            if (!itemsLeaving && itemsArrived)
            {
                // Both the pending-cancel check and a consumed back event become command 8, the
                // same command that activates the selected item.
                if (MainCanvas.isCancelPending())
                {
                    MainCanvas.pendingCommand = 8;
                }
                if (MainCanvas.consumeBack())
                {
                    MainCanvas.pendingCommand = 8;
                }
                switch (MainCanvas.pendingCommand)
                {
                    default:
                    break;
    
                    case 8:
                    // Looks up the target of the selected item in the second half of the row.
                    nextScreen = menus[currentMenu][itemCount + 2 + selectedItem];
                    if (nextScreen != -1)
                    {
                        itemsLeaving = true;
                        // Each item restarts at ±1, even items positive and odd items negative,
                        // and the leaving branch multiplies it outward.
                        n = 0;
                        while (n < itemCount)
                        {
                            if ((n & 1) == 0)
                            {
                                itemOffsets[n] = 1;
                            } else
                            {
                                itemOffsets[n] = -1;
                            }
                            n++;
                        }
                        // Only real menus are pushed, and the main menu never is, so back returns
                        // to the menu that led here.
                        if (nextScreen < 100 && nextScreen != 0)
                        {
                            pushScreen(currentMenu);
                        }
                        if (currentMenu == 6)
                        {
                            // In row 6 the chosen item's language strings are loaded as soon as it
                            // is activated.
                            MainCanvas.loadStrings(MainCanvas.langTexts[selectedItem]);
                        }
                    } else
                    if (currentMenu == 3)
                    {
                        // Item 0 of row 3 toggles sound in place. Stopping silences everything,
                        // and re-enabling plays a sound at once.
                        switch( selectedItem )
                        {
                            case 0:
                            if (MainCanvas.soundEnabled)
                            {
                                MainCanvas.soundEnabled = false;
                                SoundBank.stopAllSounds();
                            } else
                            {
                                MainCanvas.soundEnabled = true;
                                SoundBank.playOrLoop(2, 1);
                            }
                            break;
    
                            default:
                            break;
                        }
                    } else
                    if (currentMenu == 6)
                    {
                        MainCanvas.loadStrings(MainCanvas.langTexts[selectedItem]);
                    }
                    break;
    
                    case 6:
                    if (selectedItem < itemCount - 1)
                    {
                        // Command 6 moves the selection down and command 1 moves it up, each
                        // stopping at the ends of the list.
                        selectedItem++;
                    }
                    break;
    
                    case 1:
                    if (selectedItem > 0)
                    {
                        selectedItem--;
                    }
                    break;
                }
            }
        } else
        if (nextScreen >= 100)
        {
            // The exit zoom runs first; the screen changes only once zoom is back at 1.
            if (zoom > 1)
            {
                zoom -= 0x10;
                Draw.drawZoom(gfx, MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1, zoom, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            } else
            {
                // Blanks the screen so the next screen starts from black.
                Draw.setColor(gfx, 0);
                Draw.fillRect(gfx, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                // Targets 100 to 199 leave the menu system. Rows 7 and 8 apply their choice first:
                // row 7 loads the chosen language, and row 8 enables sound only for item 0.
                if (nextScreen < 200)
                {
                    if (currentMenu == 7)
                    {
                        MainCanvas.loadStrings(MainCanvas.langTexts[selectedItem]);
                    } else
                    if (currentMenu == 8)
                    {
                        if (selectedItem == 0)
                        {
                            MainCanvas.soundEnabled = true;
                        } else
                        {
                            MainCanvas.soundEnabled = false;
                        }
                    }
                    // The menu images are dropped before returning, and startMenu reloads them.
                    releaseImages();
                    return nextScreen;
                }
                // A 200+ target becomes the current screen. currentMenu is left unchanged so
                // drawTransition can reopen it later.
                currentScreen = nextScreen;
                itemsGone = false;
                lastSelection = selectedItem;
                onScreenEnter(currentScreen);
            }
        } else
        {
            // A menu target below 100 opens straight after its items have gone, with no zoom.
            openMenu(nextScreen);
        }
        if (itemsArrived && !itemsLeaving)
        {
            // Rows 8 and 7 take no action on back, so the user must pick an item.
            if (currentMenu == 8 || currentMenu == 7)
            {
                if (MainCanvas.isBackPending())
                {
                }
            } else
            if (nextScreen != 0 && MainCanvas.isBackPending())
            {
                // Back sends the items out toward the menu on top of the stack, or toward the main
                // menu (0) when the stack is empty.
                nextScreen = popScreen();
                itemsLeaving = true;
                n = 0;
                while (n < itemCount)
                {
                    if ((n & 1) == 0)
                    {
                        itemOffsets[n] = 1;
                    } else
                    {
                        itemOffsets[n] = -1;
                    }
                    n++;
                }
            }
        }
        // Reaching this line means no 100 to 199 target was completed this frame.
        return menu;
    }
    
    /**
     * Sets up the panel, text, image or commands for the 200+ screen that updateMenu has just
     * switched to. Screen 201 needs no setup.
     */
    private static void onScreenEnter(int screen)
    {
        switch (screen)
        {
        case 200:
            showAbout();
            break;

        case 201:
            break;

        case 202:
            showLink();
            break;

        case 203:
            showHelpText();
            break;

        case 204:
            buildReport();
            break;

        default:
            break;
        }
    }
    
    /**
     * Undoes onScreenEnter before drawTransition reopens the menu. Screens 200 and 202 also pop
     * the back stack into nextScreen.
     */
    private static void onScreenExit(int screen)
    {
        switch (screen)
        {
        case 200:
            goBack();
            break;

        case 201:
            break;

        case 202:
            hideLink();
            break;

        case 203:
            clearText();
            break;

        case 204:
            clearReport();
            break;

        default:
            break;
        }
    }
    
    /**
     * Fills the text panel with a fixed title, the version from MainCanvas.getVersion, a blank gap
     * and string 36, wrapped to the panel width.
     */
    private static void showAbout()
    {
        BitmapFont.scrollSpeed = 0;
        BitmapFont.scrollPos = 0;
        // The panel is 90% of the screen wide and centred. On a 240-pixel screen it is 216 wide at
        // x = 12, and it runs from the header to 16 pixels above the bottom.
        int l = (MainCanvas.screenWidth * 90) / 100;
        Game.textPanel.setSize(l, MainCanvas.screenHeight - headerHeight - 16);
        Game.textPanel.setPosition((MainCanvas.screenWidth - l) / 2, headerHeight);
        Game.textPanel.visible = true;
        BitmapFont.clearLines();
        String s = MainCanvas.getVersion();
        char[] text = MainCanvas.font.toCharCodes("FASHION CENTER\nV" + s + "\n\n");
        char[] withCredits = BitmapFont.concat(text, BitmapFont.idToChars(36));
        MainCanvas.font.wrapLines(withCredits, l);
        MainCanvas.setCommands(-0x01, 1);
    }

    private static void goBack()
    {
        BitmapFont.clearLines();
        nextScreen = popScreen();
    }

    private static void drawTextScreen(Graphics gfx)
    {
        Game.textPanel.draw(gfx, false, false);
        drawTransition(gfx);
    }

    /**
     * Shows a help page in the text panel, chosen by the item that opened it.
     */
    private static void showHelpText()
    {
        BitmapFont.scrollSpeed = 0;
        BitmapFont.scrollPos = 0;
        int i = MainCanvas.screenWidth * 90 / 100;
        Game.textPanel.setSize(i, MainCanvas.screenHeight - headerHeight - 16);
        Game.textPanel.setPosition((MainCanvas.screenWidth - i) / 2, headerHeight);
        Game.textPanel.visible = true;
        // Selections 0 to 3 map to strings 141 to 144, and any other selection falls back to 141.
        int k = 141;
        switch( lastSelection )
        {

        default:
            break;

        case 0:
            k = 141;
            break;

        case 1:
            k = 142;
            break;

        case 2:
            k = 143;
            break;

        case 3:
            k = 144;
            break;
        }
        // Row 12 ignores the selection and picks by game mode. secondMode is checked last, so it
        // wins over variantMode.
        if (currentMenu == 12)
        {
            k = 142;
            if (Game.variantMode)
            {
                k = 143;
            }
            if (Game.secondMode)
            {
                k = 144;
            }
        }
        BitmapFont.clearLines();
        char[] text = MainCanvas.strings[k].toCharArray();
        MainCanvas.font.wrapLines(text, i);
        MainCanvas.setCommands(-0x01, 1);
    }

    private static void clearText()
    {
        BitmapFont.clearLines();
    }

    private static void drawHelpText(Graphics gfx)
    {
        Game.textPanel.draw(gfx, false, false);
        drawTransition(gfx);
    }

    private static void drawReportScreen(Graphics gfx)
    {
        Game.textPanel.draw(gfx, false, false);
        drawTransition(gfx);
    }

    private static void drawFrame(Graphics gfx)
    {
        drawTransition(gfx);
    }

    /**
     * Leaves the in-game state, silences sound and loads one of two link images depending on
     * wapMode. Only the second variant sets command 0.
     */
    private static void showLink()
    {
        MainCanvas.inGame = false;
        SoundBank.silenceAll();
        if (MainCanvas.wapMode == 1)
        {
            linkImage = MainCanvas.loadImage("/NoWapLink1.png");
            MainCanvas.setCommands(-0x01, 1);
        } else
        {
            linkImage = MainCanvas.loadImage("/WapLink1.png");
            MainCanvas.setCommands(0, 1);
        }
    }

    /**
     * Clears the link image, pops the back stack into nextScreen and restores the in-game state
     * that showLink cleared.
     */
    private static void hideLink()
    {
        linkImage = null;
        nextScreen = popScreen();
        MainCanvas.inGame = true;
    }

    private static void drawLinkScreen(Graphics gfx)
    {
        Draw.drawCentered(gfx, linkImage, MainCanvas.screenWidth, MainCanvas.screenHeight);
        // With wapMode 2, a pending cancel on this screen opens MainCanvas.wapLinkUrl.
        if (MainCanvas.wapMode == 2 && MainCanvas.isCancelPending())
        {
            MainCanvas.openUrl(MainCanvas.wapLinkUrl);
        }
        drawTransition(gfx);
    }

    /**
     * Builds a report in the text panel from saved progress, choosing its layout by lastSelection.
     * Any selection other than 0 to 2 leaves the panel empty.
     */
    private static void buildReport()
    {
        int i = MainCanvas.screenWidth * 90 / 100;
        int k = MainCanvas.screenHeight - (headerHeight + 16);
        Game.textPanel.setSize(i, k);
        Game.textPanel.setPosition((MainCanvas.screenWidth - i) / 2, headerHeight);
        Game.textPanel.visible = true;
        BitmapFont.scrollSpeed = 0;
        BitmapFont.scrollPos = 0;
        BitmapFont.clearLines();
        int j;
        int l;
        int j1;
        switch( lastSelection )
        {
        // Heading 158 is followed by all 30 cell values, one per line.
        case 0:
            reportText = BitmapFont.idToChars(158);
            reportText = BitmapFont.concat(reportText, MainCanvas.font.toCharCodes("\n\n"));
            l = 0;
             do{
                if(l >= 30)
                    break;
                char[] line = MainCanvas.font.toCharCodes("" + MainCanvas.cellValues[l] + "\n");
                reportText = BitmapFont.concat(reportText, line);
    
                // After cells 5, 11, 17 and 23 a new heading from 159 to 162 is inserted, so each
                // heading covers six cells.
                if(l == 5)
                {
                    reportText = BitmapFont.concat(reportText, MainCanvas.font.toCharCodes("\n\n"));
                    char[] header = BitmapFont.idToChars(159);
                    reportText = BitmapFont.concat(reportText, header);
                    char[] gap = MainCanvas.font.toCharCodes("\n\n");
                    reportText = BitmapFont.concat(reportText, gap);
                } else
                if(l == 11)
                {
                    reportText = BitmapFont.concat(reportText, MainCanvas.font.toCharCodes("\n\n"));
                    char[] header = BitmapFont.idToChars(160);
                    reportText = BitmapFont.concat(reportText, header);
                    char[] gap = MainCanvas.font.toCharCodes("\n\n");
                    reportText = BitmapFont.concat(reportText, gap);
                } else
                if(l == 17)
                {
                    reportText = BitmapFont.concat(reportText, MainCanvas.font.toCharCodes("\n\n"));
                    char[] header = BitmapFont.idToChars(161);
                    reportText = BitmapFont.concat(reportText, header);
                    char[] gap = MainCanvas.font.toCharCodes("\n\n");
                    reportText = BitmapFont.concat(reportText, gap);
                } else
                if(l == 23)
                {
                    reportText = BitmapFont.concat(reportText, MainCanvas.font.toCharCodes("\n\n"));
                    char[] header = BitmapFont.idToChars(162);
                    reportText = BitmapFont.concat(reportText, header);
                    char[] gap = MainCanvas.font.toCharCodes("\n\n");
                    reportText = BitmapFont.concat(reportText, gap);
                }
                l++;
             } while (true);
             MainCanvas.font.wrapLines(reportText, i);
        break;

        case 1:
        // Headings 158 to 162 are paired with stageScores[0] to stageScores[4], one score under
        // each.
        reportText = BitmapFont.idToChars(158);
        reportText = BitmapFont.concat(reportText, MainCanvas.font.toCharCodes("\n" + MainCanvas.stageScores[0]+ "\n\n"));
        char[] header1 = BitmapFont.idToChars(159);
        reportText = BitmapFont.concat(reportText, header1);
        reportText = BitmapFont.concat(reportText, MainCanvas.font.toCharCodes("\n" + MainCanvas.stageScores[1]+ "\n\n"));
        char[] header2 = BitmapFont.idToChars(160);
        reportText = BitmapFont.concat(reportText, header2);
        reportText = BitmapFont.concat(reportText, MainCanvas.font.toCharCodes("\n" + MainCanvas.stageScores[2]+ "\n\n"));
        char[] header3 = BitmapFont.idToChars(161);
        reportText = BitmapFont.concat(reportText, header3);
        reportText = BitmapFont.concat(reportText, MainCanvas.font.toCharCodes("\n" + MainCanvas.stageScores[3]+ "\n\n"));
        char[] header4 = BitmapFont.idToChars(162);
        reportText = BitmapFont.concat(reportText, header4);
        reportText = BitmapFont.concat(reportText, MainCanvas.font.toCharCodes("\n" + MainCanvas.stageScores[4]+ "\n"));
        MainCanvas.font.wrapLines(reportText, i);
        break;

        case 2:
            // Three totals: statCounts[0] alone, the sum of entries 1 to 3, and the sum of entries
            // 4 to 8, each under heading 30, 31 or 32.
            j = 0;
            int k1 = MainCanvas.statCounts[0];
            reportText = BitmapFont.idToChars(30);
            reportText = BitmapFont.concat(reportText, MainCanvas.font.toCharCodes("\n\n" + k1 + "\n\n"));
            j1 = MainCanvas.statCounts[1] + MainCanvas.statCounts[2] + MainCanvas.statCounts[3];
            reportText = BitmapFont.concat(reportText, BitmapFont.idToChars(31));
            reportText = BitmapFont.concat(reportText, MainCanvas.font.toCharCodes("\n\n" + j1 + "\n\n"));
            k1 = MainCanvas.statCounts[4] + MainCanvas.statCounts[5] + MainCanvas.statCounts[6] + MainCanvas.statCounts[7] + MainCanvas.statCounts[8];
            reportText = BitmapFont.concat(reportText, BitmapFont.idToChars(32));
            reportText = BitmapFont.concat(reportText, MainCanvas.font.toCharCodes("\n\n" + k1 + "\n"));
            MainCanvas.font.wrapLines(reportText, i);
            break;

        default:
            break;
        }
        MainCanvas.setCommands(-0x01, 1);
    }

    private static void clearReport()
    {
        BitmapFont.clearLines();
        reportText = null;
    }

    /**
     * Clears the screen to the base colour, draws the background below the header, stacks the
     * header and title images and underlines each with a 2-pixel band. It returns their combined
     * height, which updateMenu uses as headerHeight.
     */
    private static int drawHeader(Graphics gfx)
    {
        int b = Draw.imageHeight(headerImage);
        int c = Draw.imageHeight(titleImage);
        Draw.setColor(gfx, 0x590159);
        Draw.fillRect(gfx, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        Background.draw(gfx, b + c);
        Draw.drawImage(gfx, headerImage, MainCanvas.screenWidth, 0);
        Draw.drawImage(gfx, titleImage, MainCanvas.screenWidth, b);
        Draw.setColor(gfx, 0x490149);
        Draw.fillRect(gfx, 0, b, MainCanvas.screenWidth, 2);
        Draw.fillRect(gfx, 0, b + c, MainCanvas.screenWidth, 2);
        return b + c;
    }

    /**
     * Runs the open and close animation of a 200+ screen: zoom in, wait for back, zoom out, then
     * call onScreenExit and reopen currentMenu from the start.
     */
    private static void drawTransition(Graphics gfx)
    {
        if (!itemsGone)
        {
            if (zoom < MainCanvas.maxZoom)
            {
                Draw.drawZoom(gfx, MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1, zoom, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                zoom += 0x10;
                return;
            }
            // Once fully zoomed in, back marks the screen for closing, and the next frames zoom
            // out.
            if (MainCanvas.isBackPending())
            {
                itemsGone = true;
                return;
            }
        } else
        {
            if (zoom > 1)
            {
                Draw.drawZoom(gfx, MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1, zoom, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                zoom -= 0x10;
                return;
            }
            // Exit handling runs only after the zoom reaches 1, so the screen's text stays visible
            // while it shrinks.
            onScreenExit(currentScreen);
            Draw.setColor(gfx, 0);
            Draw.fillRect(gfx, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            currentScreen = currentMenu;
            openMenu(currentScreen);
            return;
        }
    }

    private static void popScreenReset()
    {
        stackSize = 0;
    }

    private static void pushScreen(int screen)
    {
        // Pushes are silently dropped once 15 entries are stored.
        if (stackSize < 15)
        {
            screenStack[stackSize] = screen;
            stackSize++;
        }
    }

    private static int popScreen()
    {
        // An empty stack yields 0, so back falls through to the main menu.
        if (stackSize >= 1)
        {
            int screen = screenStack[stackSize - 1];
            stackSize--;
            return screen;
        }else
        {
            return 0;
        }
    }

    // Returns the item index when the last tap lies inside its bounds, otherwise -1
    private static int hitTest(int index)
    {
        // Skips the unused first slot of the item's five-slot group. A tap on an edge still
        // counts, since all four comparisons include equality.
        int pos = index * 5 + 1;
        int x = itemBounds[pos++];
        int y = itemBounds[pos++];
        int w = itemBounds[pos++];
        int h = itemBounds[pos];
        if (MainCanvas.tapX >= x && MainCanvas.tapX <= x + w && MainCanvas.tapY >= y && MainCanvas.tapY <= y + h)
        {
            return index;
        } else
        {
            return -0x01;
        }
    }

}
