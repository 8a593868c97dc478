/*
 * Runs a menu system on a 176x220 canvas: it loads the menu strings from a bundled resource,
 * builds a table of numbered screens, draws the current screen and moves between screens on key
 * input. init calls loadTexts first, because the screen labels and every later draw read the
 * loaded text groups. keyPressed and keyReleased only record held flags and press counters. update
 * turns those into cursor moves, screen changes, option changes and purchases on the shared
 * Profile data, then raises dirty. paint works out which soft-key buttons apply, draws them over
 * the background while dirty is set, then draws the current screen's content and clears dirty.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every per-screen array below is indexed by a screen id from 0 to 54. The id in screen picks
 * which layout paint draws and which branch of update handles keys. Ids 49 to 54 are dialog pages
 * and 40 to 42 are upgrade pages. Ids 25 and 36 never stay current, because update forwards them
 * at once.
 */
public final class MenuCanvas {
    /**
     * dirty makes paint draw the background and soft-key buttons and recompute which buttons are
     * shown; paint clears it when done. changed is raised while update handles input and is turned
     * into dirty at the end of update. Each *Held flag is true from keyPressed until the matching
     * keyReleased.
     */
    public boolean needRedraw, dirty, changed, leftHeld, rightHeld, upHeld, downHeld, fireHeld, selectHeld, backHeld;
    /**
     * A press counter is 0 when idle, 1 after keyPressed, 2 once update has acted and higher after
     * each auto-repeat. repeatDelays holds the first and later repeat gaps in milliseconds. A held
     * key acts at once, again after more than 250 ms, then each time more than 50 ms have passed.
     */
    public int leftPressFrames, rightPressFrames, upPressFrames, downPressFrames, firePressFrames, selectPressFrames, backPressFrames, repeatDelays[] = { 250, 50 };
    /**
     * Time of each direction's last action, compared with now; update reads now from the system
     * clock at the start of each call.
     */
    public long leftTime, rightTime, upTime, downTime, now;
    /**
     * Id of the screen that paint draws and update handles; init starts it at 27.
     */
    public int screen;
    public String labels[];
    /**
     * labels is the text a menu shows for a screen, and screenIds holds each defined id at its own
     * index. backScreens is where the back key leads and menuItems lists a menu's child ids.
     * leftIconIndex and rightIconIndex are 1-based buttonImages indexes, with 0 meaning no button;
     * update also treats a right value of 2 as permission to confirm.
     */
    public int screenIds[], backScreens[], menuItems[][], cursorRow[], cursorCol[], maxCursorCol[], leftIconIndex[], rightIconIndex[];
    public char chars[];
    public String texts[][];
    /**
     * upgradeLevels gives the reward unlocked at each progress step. carPrices is prize money by
     * [car][finish type], carCosts is the price of cars 0 to 3, and upgradeCosts is the price by
     * [upgrade type][level].
     */
    public int upgradeLevels[][], carPrices[][], carCosts[], upgradeCosts[][];
    public String carNames[], levelNames[], dialogLines[][], soundOptions[][];
    /**
     * Working copy of the two on/off options edited on screen 4. Only indexes 0 and 1 are read or
     * written here, each holding 0 or 1, and they reach Profile.options only when screen 4 is
     * confirmed.
     */
    public int optionValues[];
    public String nameChars[][];
    public String playerName;
    /**
     * savedLeftIcon and savedRightIcon keep screen 7's buttons as defined in init, so paint can
     * restore them while the typed name is empty. displayedCarId is the car whose image sits in
     * carImage, or -1 when none is loaded.
     */
    public int savedLeftIcon, savedRightIcon, displayedCarId;
    public Image arrowImages[], fontImages[], background, nameBackground, stripe, digitImages[], buttonImages[], carImage, statIcons[], scaleImage;
    /**
     * Each size is the {width, height} of the matching image. backgroundSize adds a third entry,
     * half the name-panel height, which splits the panel into an upper picture half and a lower
     * text half.
     */
    public int arrowSizes[][], fontSizes[][], backgroundSize[], stripeSize[], buttonSizes[][], carSize[], statIconSizes[][], scaleSize[];
    /**
     * Highest progress among all saved profiles, computed when quick play starts; it limits which
     * cars screen 18 and which choice screen 19 will confirm.
     */
    public int maxLevel;
    /**
     * A glyph at row r, column k of either fontTextChars table is the 11x12 cell at (11k, 12r) of
     * a fontImages sheet. Entries of commonSymbols map the same way onto a digitImages sheet.
     */
    public char fontTextChars[][][], commonSymbols[][];
    public int symbolWidths[][][];

    /**
     * Fills only the fixed price, symbol and reward tables; everything read from resources waits
     * for init.
     */
    public MenuCanvas() {
        // Each row is a car index and each column a finish type 0 to 2. Screen 47 shows
        // carPrices[progress / 3][progress % 3], and screen 46 sums the first nine cells in row
        // order.
        carPrices = new int[][] { { 1000, 2000, 5000 }, { 5000, 7000, 10000 }, { 10000, 12000, 15000 }, { 10000, 12000, 15000 } };
        // Indexed by car 0 to 3; the first-car purchase, the trade-in and the confirm checks on
        // screens 43 and 44 read it.
        carCosts = new int[] { 8000, 9000, 10000, 50000 };
        upgradeCosts = new int[][] { { 1500, 4000, 4000 }, { 1000, 3000, 3000 }, { 2000, 5500, 5500 } };
        optionValues = new int[5];
        playerName = "";
        // -1 matches no cursor value, so the first car screen drawn loads an image.
        displayedCarId = -1;
        // Two rows of eleven character codes, laid out like the cells of the digit sheets;
        // getTextWidth and drawText look characters up here after the two font tables.
        commonSymbols = new char[][] { { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 33 }, { 58, 44, 92, 47, 45, 63, 35, 46, 95, 36, 42 } };
        // symbolWidths[0] is indexed like fontTextChars, symbolWidths[1] like commonSymbols; each
        // width is the glyph's pixel width before the one-pixel overlap.
        symbolWidths = (new int[][][] { { { 7, 7, 7, 7, 9, 7, 7, 10, 7, 7, 7 }, { 7, 7, 10, 7, 7, 7, 7, 7, 8, 7, 10 }, { 7, 8, 7, 10, 11, 8, 10, 7, 7, 10, 7 } }, { { 7, 5, 7, 7, 7, 7, 7, 7, 7, 7, 10 }, { 3, 4, 7, 7, 5, 7, 11, 3, 7, 7, 8 } } });
        // reward per progress step: { upgrade type or -1, level }
        upgradeLevels = (new int[][] { { 1, 0 }, { 0, 0 }, { -1, 1 }, { 2, 0 }, { 1, 1 }, { -1, 2 }, { 0, 1 }, { 2, 1 }, { -1, 3 }, { 1, 2 }, { 0, 2 }, { 2, 2 }, { 0, 0 } });
    }

    // texts.bin: group count, then per group a line count and byte-length-prefixed lines
    public final void loadTexts() {
        // Opens the resource through String.class.getResourceAsStream with an absolute path. A
        // failed read of the group count leaves size 0, which gives an empty texts array.
        DataInputStream dis = new DataInputStream("/images/texts.bin".getClass().getResourceAsStream("/images/texts.bin"));
        int size = 0;
        try {
            size = dis.readUnsignedByte();
        } catch (IOException e) {
            e.printStackTrace();
        }
        texts = new String[size][];
        try {
            for (int i = 0; i < texts.length; i++) {
                int lineCount = 0;
                try {
                    lineCount = dis.readUnsignedByte();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                texts[i] = new String[lineCount];
                for (int k = 0; k < texts[i].length; k++) {
                    int lineLength;
                    try {
                        lineLength = dis.readUnsignedByte();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // An unreadable length byte makes this line an empty string, and the loop
                        // goes on.
                        lineLength = 0;
                    }
                    byte c[] = new byte[lineLength];
                    for (int p = 0; p < lineLength; p++) {
                        c[p] = dis.readByte();
                    }
                    // The bytes are decoded with the platform's default character encoding, so the
                    // resource has to be written in that encoding.
                    texts[i][k] = new String(c);
                }
            }
            dis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Fixed group roles: 0 holds car names and 1 level names. Groups 21 to 26 are the six
        // dialog pages for screens 49 to 54, group 3 the value texts of both sound options, 13 the
        // name-entry grid and 27 and 28 the two font tables. Other groups are read by index in
        // paint.
        carNames = texts[0];
        levelNames = texts[1];
        dialogLines = (new String[][] { texts[7 + 14], texts[8 + 14], texts[9 + 14], texts[10 + 14], texts[11 + 14], texts[12 + 14] });
        soundOptions = (new String[][] { texts[3], texts[3] });
        // Splits each line of group 13 into one-character strings, one grid row per line. Every
        // row is given the length of the first line, so all lines are expected to be that long.
        nameChars = new String[texts[13].length][texts[13][0].length()];
        for (int i = 0; i < texts[13].length; i++) {
            for (int k = 0; k < texts[13][i].length(); k++) {
                nameChars[i][k] = String.valueOf(texts[13][i].charAt(k));
            }
        }
        // Both tables take their size from group 27, using its line count and the length of its
        // first line, so group 28 has to fit within those bounds. The two characters found at the
        // same [r][k] share one glyph cell and one width.
        fontTextChars = new char[2][texts[13 + 14].length][texts[13 + 14][0].length()];
        for (int i = 0; i < 2; i++) {
            for (int k = 0; k < texts[13 + 14 + i].length; k++) {
                for (int t = 0; t < texts[13 + 14 + i][k].length(); t++)
                    fontTextChars[i][k][t] = texts[13 + 14 + i][k].charAt(t);
            }
        }
    }

    /**
     * Loads texts, then fills the 55-slot screen table. In each nested call the inner defineScreen
     * calls run first and return their ids, which become the parent's item list, so one expression
     * builds a whole submenu. Text group 14 must hold at least 19 lines.
     */
    public final void init() {
        loadTexts();
        // Starting with every redraw flag set makes the first paint draw the background and
        // buttons.
        needRedraw = dirty = changed = true;
        labels = new String[40 + 15];
        screenIds = new int[40 + 15];
        backScreens = new int[40 + 15];
        menuItems = new int[40 + 15][];
        cursorRow = new int[40 + 15];
        cursorCol = new int[40 + 15];
        maxCursorCol = new int[40 + 15];
        leftIconIndex = new int[40 + 15];
        rightIconIndex = new int[40 + 15];
        defineScreen(texts[14][0], 1);
        defineScreen(texts[14][1], 2);
        // Screen 3 lists ids 31 to 35 with no labels yet; update fills them with profile names, or
        // blanks for unused slots, before opening it.
        defineMenuScreen(texts[14][2], new int[] { defineScreen(null, 31), defineScreen(null, 32), defineScreen(null, 33), defineScreen(null, 34), defineScreen(null, 35) }, 1, 4, 3);
        defineMenuScreen(texts[14][3], new int[] { defineScreen(texts[14][5], 13), defineScreen(texts[14][6], 15) }, 1, 2, 4);
        defineScreen(texts[14][4], 7, 8, 6);
        // Screen 27, the starting menu, offers items 1, 2, 3, 4, 49 and 6. update gives items 1 to
        // 4 their own branches and opens the others generically, with the menu itself as their
        // back target.
        defineMenuScreen(null, new int[] { 1, 2, 3, 4, 40 + 9, 6 }, 0, 2, 27);
        defineMenuScreen(null, new int[] { defineScreen(null, 8), defineScreen(null, 9), defineScreen(null, 10), defineScreen(null, 11), defineScreen(null, 12) }, 1, 6, 23);
        // Defining screen 7 with buttons 1 and 3 also copies them into savedLeftIcon and
        // savedRightIcon.
        defineScreen(null, 1, 3, 7);
        defineScreen(null, 1, 2, 18);
        defineScreen(null, 1, 2, 19);
        defineScreen(null, 1, 5, 20);
        defineScreen(null, 36);
        defineScreen(null, 25);
        defineMenuScreen(texts[14][7], new int[] { defineScreen(texts[14][8], 29), defineScreen(texts[14][9], 30) }, 0, 2, 28);
        // Starting screen; the definitions that follow leave screen unchanged.
        screen = 27;
        // Screen 39 picks one of the upgrade pages 40, 41 and 42. On each page the upgrade type
        // used with upgradeCosts, upgradeLevels and levels is the page id minus 40.
        defineMenuScreen(texts[14][10], new int[] { defineScreen(texts[14][11], 1, 2, 40), defineScreen(texts[14][12], 1, 2, 41), defineScreen(texts[14][13], 1, 2, 42) }, 1, 2, 39);
        defineScreen(null, 0, 2, 43);
        defineScreen(texts[14][14], 1, 2, 44);
        // Screen 26 offers 47, then 45 (itself a menu of 39 and 44), then 46. Screen 47's label is
        // set by the next call, and labels are read only at draw time, so this order does no harm.
        defineMenuScreen(null, new int[] { 47, defineMenuScreen(texts[14][15], new int[] { 39, 44 }, 1, 2, 45), defineScreen(texts[14][16], 1, 0, 46) }, 1, 2, 26);
        defineScreen(texts[14][17], 1, 5, 47);
        defineScreen(null, 1, 0, 48);
        // Builds the chain 49 to 54 from the inside out. Each page is a one-item menu pointing at
        // the next, and 54 points back to 27, so select walks through the pages in order. Only 49
        // gets a label, which is the text menu 27 shows for that item.
        defineMenuScreen(texts[14][18], new int[] { defineMenuScreen(null, new int[] { defineMenuScreen(null, new int[] { defineMenuScreen(null, new int[] { defineMenuScreen(null, new int[] { defineMenuScreen(null, new int[] { 27 }, 1, 10, 40 + 14) }, 1, 10, 40 + 13) }, 1, 10, 40 + 12) }, 1, 10, 40 + 11) }, 1, 10, 40 + 10) }, 1, 10, 40 + 9);
    }

    /**
     * Registers or re-registers a screen: it resets the screen's cursor, stores its id and label,
     * and returns the id so calls can nest as item lists.
     */
    public final int defineScreen(String label, int screenId) {
        cursorRow[screenId] = cursorCol[screenId] = maxCursorCol[screenId] = 0;
        screenIds[screenId] = screenId;
        labels[screenId] = label;
        // For screen 7 the four-argument overload has already written the icons, so they are
        // copied here for paint to restore. For screen 18 the cached car image is dropped, so the
        // next car screen loads its own.
        if (screenId == 7) {
            savedLeftIcon = leftIconIndex[screenId];
            savedRightIcon = rightIconIndex[screenId];
        } else if (screenId == 18) {
            displayedCarId = -1;
            carImage = null;
        }
        return screenId;
    }

    /**
     * Stores the button indexes before delegating, so that defineScreen sees them when it copies
     * screen 7's icons.
     */
    public final int defineScreen(String label, int leftIcon, int rightIcon, int screenId) {
        leftIconIndex[screenId] = leftIcon;
        rightIconIndex[screenId] = rightIcon;
        defineScreen(label, screenId);
        return screenId;
    }

    /**
     * Stores the given array itself as the item list, then sets the buttons and label.
     */
    public final int defineMenuScreen(String label, int items[], int leftIcon, int rightIcon, int screenId) {
        menuItems[screenId] = items;
        defineScreen(label, leftIcon, rightIcon, screenId);
        return screenId;
    }

    /**
     * Measures text in pixels the same way drawText advances its pen. Each glyph found adds its
     * width minus one and a space adds 7. A character in no table adds nothing, and null gives 0.
     * For two glyphs of widths 10 and 7 the result is 9 + 6 = 15.
     */
    public final int getTextWidth(String text) {
        if (text == null)
            return 0;
        int width = 0;
        chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] != ' ') {
                for (int r = 0; r < fontTextChars[0].length; r++) {
                    for (int k = 0; k < fontTextChars[0][r].length; k++) {
                        // The two font tables share glyph cells, so a character listed in either
                        // table at [r][k] uses symbolWidths[0][r][k].
                        if (chars[i] == fontTextChars[0][r][k] || chars[i] == fontTextChars[1][r][k]) {
                            width += symbolWidths[0][r][k] - 1;
                        }
                    }
                }
                for (int r = 0; r < commonSymbols.length; r++) {
                    for (int k = 0; k < commonSymbols[r].length; k++) {
                        if (chars[i] == commonSymbols[r][k]) {
                            width += symbolWidths[1][r][k] - 1;
                        }
                    }
                }
            } else {
                width += 7;
            }
        }
        return width;
    }

    public final void drawText(String text, int color, int x, int y, Graphics g) {
        drawText(text, color, x, y, g, Graphics.TOP | Graphics.LEFT);
    }

    // BOTTOM shifts horizontally and RIGHT vertically
    public final void drawText(String text, int color, int x, int y, Graphics g, int anchor) {
        // HCENTER shifts the text left by half its measured width, so its middle lands on x.
        if ((anchor & Graphics.HCENTER) != 0)
            x -= getTextWidth(text) / 2;
        if ((anchor & Graphics.BOTTOM) != 0)
            x -= getTextWidth(text);
        // 6 is half the 12-pixel glyph height, which centres the line on y.
        if ((anchor & Graphics.VCENTER) != 0)
            y -= 6;
        if ((anchor & Graphics.RIGHT) != 0)
            y -= 12;
        int curOffset = 0;
        // chars is a shared field that getTextWidth also overwrites, so it is filled only after
        // the anchor adjustments above have measured the text.
        chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] != ' ') {
                for (int r = 0; r < fontTextChars[0].length; r++) {
                    for (int k = 0; k < fontTextChars[0][r].length; k++) {
                        if (chars[i] == fontTextChars[0][r][k] || chars[i] == fontTextChars[1][r][k]) {
                            // Clips to the glyph's cell and draws the whole sheet shifted by 11k
                            // and 12r, so only that cell shows at the pen. For r = 1 and k = 3 the
                            // sheet is drawn 33 pixels left of the pen and 12 pixels up.
                            g.setClip(x + curOffset, y + 0, symbolWidths[0][r][k], 12);
                            g.drawImage(fontImages[color], x + curOffset - 11 * k, y + 0 - 12 * r, Graphics.TOP | Graphics.LEFT);
                            curOffset += symbolWidths[0][r][k] - 1;
                        }
                    }
                }
                for (int r = 0; r < commonSymbols.length; r++) {
                    for (int k = 0; k < commonSymbols[r].length; k++) {
                        if (chars[i] == commonSymbols[r][k]) {
                            g.setClip(x + curOffset, y + 0, symbolWidths[1][r][k], 12);
                            g.drawImage(digitImages[color], x + curOffset - 11 * k, y + 0 - 12 * r, Graphics.TOP | Graphics.LEFT);
                            curOffset += symbolWidths[1][r][k] - 1;
                        }
                    }
                }
            } else {
                // A space advances by the width of the first glyph, 7 in the current table, which
                // is the same amount getTextWidth counts.
                curOffset += symbolWidths[0][0][0];
            }
        }
        // Restores the full-screen clip so later drawing is not cut to the last glyph's cell.
        g.setClip(0, 0, 176, 220);
    }

    /**
     * Draws the current screen and loads all shared images on the first call. While dirty is set
     * it draws the background, sets rightIconIndex (and both buttons on screen 7) from the profile
     * state, and draws the buttons. Screen content is drawn on every call. update reads
     * rightIconIndex to decide whether select confirms, so a confirm acts on what paint last
     * computed.
     */
    public final void paint(Graphics g) {
        g.setClip(0, 0, 176, 220);
        // Images load on the first paint. A failure before background is assigned leaves it null,
        // so the next paint tries the whole load again.
        if (background == null) {
            try {
                // Button images follow the 1-based icon indexes: index n draws buttonImages[n -
                // 1].
                buttonImages = (new Image[] { Image.createImage("/images/nadpis/nazad.png"), Image.createImage("/images/nadpis/vibor.png"), Image.createImage("/images/nadpis/prinyat.png"), Image.createImage("/images/nadpis/zagryzit.png"), Image.createImage("/images/nadpis/igrat.png"), Image.createImage("/images/nadpis/ydalit.png"), Image.createImage("/images/nadpis/da.png"), Image.createImage("/images/nadpis/net.png"), Image.createImage("/images/nadpis/exit.png"), Image.createImage("/images/nadpis/dalee.png") });
                background = Image.createImage("/images/podlogka.png");
                nameBackground = Image.createImage("/images/podlogka-imya.png");
                stripe = Image.createImage("/images/polosa.png");
                digitImages = (new Image[] { Image.createImage("/images/cifri.png"), Image.createImage("/images/cifri-red.png") });
                fontImages = (new Image[] { Image.createImage("/images/alfavit.png"), Image.createImage("/images/alfavit-red.png"), });
                arrowImages = (new Image[] { Image.createImage("/images/strelki/big-aktiv.png"), Image.createImage("/images/strelki/big-neaktiv.png"), Image.createImage("/images/strelki/decl-aktiv.png"), Image.createImage("/images/strelki/decl-neaktiv.png") });
                statIcons = (new Image[] { Image.createImage("/images/skorost.png"), Image.createImage("/images/ypr.png"), Image.createImage("/images/yskorenie.png") });
                scaleImage = Image.createImage("/images/shkala.png");
                arrowSizes = new int[arrowImages.length][];
                for (int i = 0; i < arrowImages.length; i++) {
                    arrowSizes[i] = new int[] { arrowImages[i].getWidth(), arrowImages[i].getHeight() };
                }
                fontSizes = new int[fontImages.length][];
                for (int i = 0; i < fontImages.length; i++) {
                    fontSizes[i] = new int[] { fontImages[i].getWidth(), fontImages[i].getHeight() };
                }
                int squareSize[] = new int[] { background.getWidth(), background.getHeight() };
                // Name-panel width and height, plus half its height as the line between the
                // picture area and the text area. The panel itself is drawn at (12, 89).
                backgroundSize = new int[] { nameBackground.getWidth(), nameBackground.getHeight(), nameBackground.getHeight() };
                backgroundSize[2] /= 2;
                // Hands the host canvas a y position derived from the panel height: 89 plus the
                // height, minus 11.
                LyricsCanvas.instance.barY = 89 + backgroundSize[1] - 11;
                stripeSize = new int[] { stripe.getWidth(), stripe.getHeight() };
                int digitSize[] = new int[] { digitImages[0].getWidth(), digitImages[0].getHeight() };
                buttonSizes = new int[buttonImages.length][];
                for (int i = 0; i < buttonImages.length; i++) {
                    buttonSizes[i] = new int[] { buttonImages[i].getWidth(), buttonImages[i].getHeight() };
                }
                scaleSize = new int[] { scaleImage.getWidth(), scaleImage.getHeight() };
                statIconSizes = new int[statIcons.length][];
                for (int i = 0; i < statIcons.length; i++) {
                    statIconSizes[i] = new int[] { statIcons[i].getWidth(), statIcons[i].getHeight() };
                }
            } catch (Exception e) {
                // A failed load sets the host canvas's debugMode and prints a message; images not
                // yet assigned stay null.
                LyricsCanvas.instance.debugMode = true;
                System.err.println("kartinki1");
            }
            System.gc();
        }
        if (dirty) {
            if (background != null)
                g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
            // While a name is typed on screen 7, the left button becomes button 6 and the right
            // button is shown. update pairs this with back deleting a character while the left
            // button is 6, and select creating the profile only while the right button is shown.
            if (screen == 7) {
                if (playerName.length() > 0) {
                    leftIconIndex[screen] = 6;
                    rightIconIndex[screen] = savedRightIcon;
                } else {
                    leftIconIndex[screen] = savedLeftIcon;
                    rightIconIndex[screen] = 0;
                }
            }
            if (screen == 39) {
                // Scores never reach levelNames.length, so confirm always shows: a slot at its last
                // level still opens, clamped to that level, where buying is refused.
                if (Profile.selected.levels[cursorCol[screen]] >= levelNames.length) {
                    rightIconIndex[screen] = 0;
                } else {
                    rightIconIndex[screen] = 2;
                }
            } else if (screen == 40 || screen == 41 || screen == 42) {
                // On an upgrade page, level 2 can be chosen only from progress 9, and from then on
                // the cursor is pinned to it.
                boolean perk = false;
                if (Profile.selected.progress < 9 && cursorCol[screen] == 2) {
                    cursorCol[screen] = 1;
                }
                if (Profile.selected.progress >= 9) {
                    cursorCol[screen] = 2;
                }
                // perk is true when one of the reward steps already reached, upgradeLevels[0] to
                // upgradeLevels[progress - 1], unlocks this upgrade type at the cursor's level.
                for (int i = 0; i < Profile.selected.progress; i++) {
                    if (upgradeLevels[i][0] == screen - 39 - 1 && upgradeLevels[i][1] == cursorCol[screen]) {
                        perk = true;
                    }
                }
                // Confirm needs a level above the owned one, enough money and the unlock. With
                // progress 2 the reached steps are {1,0} and {0,0}. So on screen 40, level 0 is
                // confirmable when the stored level is below 0 and money is at least 1500.
                if (!(Profile.selected.levels[screen - 39 - 1] < cursorCol[screen] && upgradeCosts[screen - 39 - 1][cursorCol[screen]] <= Profile.selected.money && perk)) {
                    rightIconIndex[screen] = 0;
                } else {
                    rightIconIndex[screen] = 2;
                }
            } else if (screen == 18) {
                // On the quick-play car screen, car c is confirmable when c <= maxLevel / 3. With
                // maxLevel 7 that means cars 0 to 2.
                if (cursorCol[screen] > maxLevel / 3) {
                    rightIconIndex[screen] = 0;
                } else {
                    rightIconIndex[screen] = 2;
                }
            } else if (screen == 19) {
                // Choice 3 needs a maxLevel of at least 12; the other choices are always
                // confirmable.
                if (cursorCol[screen] != 3 || maxLevel >= 12) {
                    rightIconIndex[screen] = 2;
                } else {
                    rightIconIndex[screen] = 0;
                }
            } else if (screen == 43) {
                // Only car 0 can be taken as a profile's first car.
                if (cursorCol[screen] != 0) {
                    rightIconIndex[screen] = 0;
                } else {
                    rightIconIndex[screen] = 2;
                }
            } else if (screen == 44) {
                // A trade-in needs three things: the car for the current progress step (progress /
                // 3), a price covered by the owned car's cost plus money, and a car not already
                // owned. With progress 3 and car 0 owned, car 1 costs 9000 against 8000, so money
                // of at least 1000 is needed.
                if (cursorCol[screen] != Profile.selected.progress / 3 || !(carCosts[cursorCol[screen]] <= carCosts[Profile.selected.carIndex] + Profile.selected.money) || Profile.selected.carIndex == cursorCol[screen]) {
                    rightIconIndex[screen] = 0;
                } else {
                    rightIconIndex[screen] = 2;
                }
            }
            // After the final reward step, button 9 replaces the confirm button.
            if (screen == 38) {
                if (Profile.selected.progress - 1 == 12) {
                    rightIconIndex[screen] = 9;
                } else {
                    rightIconIndex[screen] = 2;
                }
            }
            // Buttons sit 10 pixels in from the left or right edge and 4 pixels above the bottom;
            // an index of 0 hides the button.
            if (leftIconIndex[screen] != 0 && buttonImages[leftIconIndex[screen] - 1] != null) {
                g.drawImage(buttonImages[leftIconIndex[screen] - 1], 10, 220 - (4 + buttonSizes[leftIconIndex[screen] - 1][1]), Graphics.TOP | Graphics.LEFT);
            }
            if (rightIconIndex[screen] != 0 && buttonImages[rightIconIndex[screen] - 1] != null) {
                g.drawImage(buttonImages[rightIconIndex[screen] - 1], 176 - (10 + buttonSizes[rightIconIndex[screen] - 1][0]), 220 - (4 + buttonSizes[rightIconIndex[screen] - 1][1]), Graphics.TOP | Graphics.LEFT);
            }
        }
        // Menu layouts: rows start at y 92 and step by the stripe height plus 2, so a 16-pixel
        // stripe puts them at 92, 110 and 128. In this block labelStartX holds a y coordinate.
        if (screen == 27 || screen == 26 || screen == 4 || screen == 3 || screen == 23 || screen == 28 || screen == 45) {
            int curOffset = 0;
            if (menuItems[screen] != null) {
                int labelStartX = 0;
                for (int i = 0; i < menuItems[screen].length; i++) {
                    labelStartX = 92 + (1 + stripeSize[1] + 1) * i;
                    // Screens 38 and 28 draw their own label as a title on the first row and push
                    // every item down two rows.
                    if (screen == 38 || screen == 28) {
                        if (i == 0) {
                            drawText(labels[screen], 0, 12 + stripeSize[0] / 2, labelStartX, g, Graphics.TOP | Graphics.HCENTER);
                        }
                        labelStartX += (1 + stripeSize[1] + 1) * 2;
                    }
                    g.drawImage(stripe, 12 + 0, labelStartX, Graphics.TOP | Graphics.LEFT);
                    labelStartX += 2;
                    // Centred menus offset the text by half the stripe width minus half the label
                    // width.
                    if (screen == 27 || screen == 26 || screen == 38 || screen == 28 || screen == 45) {
                        curOffset = stripeSize[0] / 2 - getTextWidth(labels[menuItems[screen][i]]) / 2;
                    }
                    if (screen == 4) {
                        curOffset = 5 + 2;
                    }
                    // Profile lists indent the text and put a number in colour 1 before each
                    // non-empty name. update keeps the cursor below profileCount, so empty slots
                    // cannot be highlighted.
                    if (screen == 3 || screen == 23) {
                        curOffset = 5 + 2;
                        if (labels[menuItems[screen][i]].compareTo("") != 0)
                            drawText("" + Integer.toString(i + 1) + ".", 1, 12 + 2 + 5, labelStartX, g, Graphics.TOP | Graphics.LEFT);
                        curOffset += 11;
                    }
                    // The highlighted row uses colour 1, the second sheet of each font; all other
                    // rows use colour 0.
                    if (i == cursorRow[screen]) {
                        drawText(labels[menuItems[screen][i]], 1, 12 + curOffset, labelStartX, g, Graphics.TOP | Graphics.LEFT);
                    } else {
                        drawText(labels[menuItems[screen][i]], 0, 12 + curOffset, labelStartX, g, Graphics.TOP | Graphics.LEFT);
                    }
                    // Option rows centre the value text at x 127 between two arrows taken from
                    // images 2 and 3. Each arrow is clipped to half its sprite: the left arrow
                    // shows the left half of arrowImages[3 - value], and the right arrow the right
                    // half of arrowImages[2 + value]. Changing the value from 0 to 1 therefore
                    // swaps the two images.
                    if (screen == 4) {
                        drawText(soundOptions[i][optionValues[i]], 0, 127, labelStartX, g, Graphics.TOP | Graphics.HCENTER);
                        g.setClip(0 + 12, labelStartX, stripeSize[0], stripeSize[1]);
                        g.clipRect(0 + 12 + 86 - arrowSizes[2][0] / 2, labelStartX + 0 + 1, arrowSizes[2][0] / 2, arrowSizes[2][1]);
                        g.drawImage(arrowImages[2 + 1 - optionValues[i]], 0 + 12 + 86 - arrowSizes[2][0] / 2, labelStartX + 0 + 1, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0 + 12, labelStartX, stripeSize[0], stripeSize[1]);
                        g.clipRect(0 + 12 + 144 - 0, labelStartX + 0 + 1, arrowSizes[2][0] / 2, arrowSizes[2][1]);
                        g.drawImage(arrowImages[2 + optionValues[i]], 0 + 12 + 144 - arrowSizes[2][0] / 2, labelStartX + 0 + 1, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, 176, 220);
                    }
                    if (screen == 3 || screen == 23) {
                        drawText("", 0, 127, labelStartX, g, Graphics.TOP | Graphics.HCENTER);
                    }
                }
            }
        } else if (screen >= 40 + 9 && screen <= 40 + 14) {
            // Dialog pages 49 to 54 centre their block of 11-pixel dialogLines on the middle of
            // the panel.
            int labelStartX = 89 + backgroundSize[1] / 2 - dialogLines[screen - 40 - 9].length * 11 / 2;
            for (int i = 0; i < dialogLines[screen - 40 - 9].length; i++) {
                drawText(dialogLines[screen - 40 - 9][i], 0, 176 / 2, labelStartX + 11 * i, g, Graphics.TOP | Graphics.HCENTER);
            }
        } else if (screen == 6) {
            drawText(texts[15][0], 0, 176 / 2, 89 + backgroundSize[1] / 2 - 5, g, Graphics.TOP | Graphics.HCENTER);
        } else if (screen == 7) {
            if (nameBackground != null)
                g.drawImage(nameBackground, 12, 89, Graphics.TOP | Graphics.LEFT);
            // The typed name, with a trailing underscore, is centred in the upper half of the
            // panel.
            drawText(playerName + "_", 0, 176 / 2, 89 + backgroundSize[2] / 2 - 6, g, Graphics.TOP | Graphics.HCENTER);
            // Grid rows are 10 pixels apart and centred in the lower half of the panel.
            int labelStartX = 89 + backgroundSize[2] + (backgroundSize[1] - backgroundSize[2] - nameChars.length * 10) / 2;
            int curOffset = 0;
            for (int i = 0; i < nameChars.length; i++) {
                // Each row is centred as if it had one extra cell. Cells step 12 pixels, and each
                // glyph is centred in an 11-pixel box. A row of 9 cells starts at x = 88 - 55 =
                // 33.
                curOffset = 176 / 2 - (nameChars[i].length + 1) * 11 / 2 - 0;
                for (int k = 0; k < nameChars[i].length; k++) {
                    String ch;
                    // The last cell of the last row is drawn as an underscore, whatever the grid
                    // holds there.
                    if (i == nameChars.length - 1 && k == nameChars[i].length - 1) {
                        ch = "_";
                    } else {
                        ch = nameChars[i][k];
                    }
                    if (i == cursorRow[screen] && k == cursorCol[screen]) {
                        drawText(ch, 1, curOffset + (11 - getTextWidth(ch)) / 2, labelStartX, g);
                    } else {
                        drawText(ch, 0, curOffset + (11 - getTextWidth(ch)) / 2, labelStartX, g);
                    }
                    curOffset += 12;
                }
                labelStartX += 10;
            }
        } else if (screen == 18 || screen == 43 || screen == 44) {
            if (nameBackground != null)
                g.drawImage(nameBackground, 12, 89, Graphics.TOP | Graphics.LEFT);
            // The car image is reloaded only when the cursor moves to another car, and System.gc
            // runs after each load attempt.
            if (carImage == null || displayedCarId != cursorCol[screen]) {
                displayedCarId = cursorCol[screen];
                try {
                    carImage = Image.createImage("/images/data/image/cars/player/car" + cursorCol[screen] + ".png");
                    carSize = new int[] { carImage.getWidth(), carImage.getHeight() };
                } catch (Exception e) {
                    System.err.println("kartinki1");
                }
                System.gc();
            }
            if (carImage != null)
                g.drawImage(carImage, 176 / 2 - carSize[0] / 2, 89 + backgroundSize[2] / 2 - carSize[1] / 2, Graphics.TOP | Graphics.LEFT);
            // The text block has as many lines as texts[5 + car] and is centred in the lower half
            // of the panel. Screen 18 prefixes each of those lines with the matching line of group
            // 4.
            int startPosY = 89 + backgroundSize[2] + (backgroundSize[1] - backgroundSize[2] - (texts[4 + cursorCol[screen] + 1].length - 0) * 11) / 2;
            if (screen == 18) {
                for (int i = 0; i < texts[4 + cursorCol[screen] + 1].length; i++) {
                    drawText(texts[4][i] + texts[4 + cursorCol[screen] + 1][i], 0, 176 / 2, startPosY, g, Graphics.TOP | Graphics.HCENTER);
                    startPosY += 11;
                }
            } else if (screen == 43) {
                drawText(texts[4 + cursorCol[screen] + 1][0], 0, 176 / 2, startPosY, g, Graphics.TOP | Graphics.HCENTER);
                startPosY += 11;
                drawText(texts[16][0] + carCosts[cursorCol[screen]] + " $", 0, 88, startPosY, g, Graphics.TOP | Graphics.HCENTER);
                startPosY += 11;
                startPosY += 11;
                drawText(texts[16][2] + Profile.selected.money + " $", 0, 88, startPosY, g, Graphics.TOP | Graphics.HCENTER);
            } else if (screen == 44) {
                drawText(texts[4 + cursorCol[screen] + 1][0], 0, 176 / 2, startPosY, g, Graphics.TOP | Graphics.HCENTER);
                startPosY += 11;
                drawText(texts[16][0] + carCosts[cursorCol[screen]] + " $", 0, 88, startPosY, g, Graphics.TOP | Graphics.HCENTER);
                startPosY += 11;
                // Shows the owned car's cost minus the new car's cost, which is negative when the
                // new car costs more; update adds this same amount to money on confirm.
                drawText(texts[16][1] + (carCosts[Profile.selected.carIndex] - carCosts[cursorCol[screen]]) + " $", 0, 88, startPosY, g, Graphics.TOP | Graphics.HCENTER);
                startPosY += 11;
                drawText(texts[16][2] + Profile.selected.money + " $", 0, 88, startPosY, g, Graphics.TOP | Graphics.HCENTER);
            }
            // Arrows come from images 0 and 1, each clipped to the left or right half of the
            // sprite. Image 0 marks a side that still has cars within 0 to 3, and image 1 marks
            // the end.
            g.setClip(12 + 6, 89 + backgroundSize[2] / 2 - arrowSizes[0][1] / 2, arrowSizes[0][0] / 2, arrowSizes[0][1]);
            g.drawImage(arrowImages[cursorCol[screen] > 0 ? 0 : 1], 12 + 6, 89 + backgroundSize[2] / 2 - arrowSizes[0][1] / 2, Graphics.TOP | Graphics.LEFT);
            g.setClip(12 + backgroundSize[0] - 6 - arrowSizes[0][0] / 2, 89 + backgroundSize[2] / 2 - arrowSizes[0][1] / 2, arrowSizes[0][0] / 2, arrowSizes[0][1]);
            g.drawImage(arrowImages[cursorCol[screen] < 3 ? 0 : 1], 12 + backgroundSize[0] - 6 - arrowSizes[0][0], 89 + backgroundSize[2] / 2 - arrowSizes[0][1] / 2, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, 176, 220);
        } else if (screen == 19) {
            int labelStartX = 89 + backgroundSize[2] / 2 - 5;
            // Screen 19 shows two lines of the group 9 + cursor, so choice 0 reads texts[9] and
            // choice 3 reads texts[12].
            drawText(texts[9 + cursorCol[screen]][0], 0, 176 / 2, labelStartX, g, Graphics.TOP | Graphics.HCENTER);
            labelStartX = 89 + backgroundSize[2] + (backgroundSize[1] - backgroundSize[2] - 4 * 11) / 2;
            labelStartX += 11;
            drawText(texts[9 + cursorCol[screen]][1], 0, 176 / 2, labelStartX, g, Graphics.TOP | Graphics.HCENTER);
            g.setClip(12 + 6, 89 + backgroundSize[2] / 2 - arrowSizes[0][1] / 2, arrowSizes[0][0] / 2, arrowSizes[0][1]);
            g.drawImage(arrowImages[cursorCol[screen] > 0 ? 0 : 1], 12 + 6, 89 + backgroundSize[2] / 2 - arrowSizes[0][1] / 2, Graphics.TOP | Graphics.LEFT);
            g.setClip(12 + backgroundSize[0] - 6 - arrowSizes[0][0] / 2, 89 + backgroundSize[2] / 2 - arrowSizes[0][1] / 2, arrowSizes[0][0] / 2, arrowSizes[0][1]);
            g.drawImage(arrowImages[cursorCol[screen] < 3 ? 0 : 1], 12 + backgroundSize[0] - 6 - arrowSizes[0][0], 89 + backgroundSize[2] / 2 - arrowSizes[0][1] / 2, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, 176, 220);
        } else if (screen == 39 || screen == 40 || screen == 41 || screen == 42) {
            int labelStartX = 89;
            if (screen != 39) {
                drawText(labels[screen], 0, 176 / 2, labelStartX, g, Graphics.TOP | Graphics.HCENTER);
            } else {
                // Screen 39 titles itself with the label of the upgrade page under its column
                // cursor.
                drawText(labels[menuItems[screen][cursorCol[screen]]], 0, 176 / 2, labelStartX + 6, g, Graphics.TOP | Graphics.HCENTER);
            }
            labelStartX += 12;
            if (screen != 39) {
                drawText(levelNames[cursorCol[screen]], 0, 176 / 2, labelStartX, g, Graphics.TOP | Graphics.HCENTER);
                labelStartX += 12;
            }
            // On pages 40 to 42 the arrows appear only before progress 9, since the cursor is
            // pinned after that. Screen 39 always shows them.
            if (Profile.selected.progress < 9 || screen == 39) {
                g.setClip(12 + 6, labelStartX - arrowSizes[0][1] / 2, arrowSizes[0][0] / 2, arrowSizes[0][1]);
                g.drawImage(arrowImages[cursorCol[screen] > 0 ? 0 : 1], 12 + 6, labelStartX - arrowSizes[0][1] / 2, Graphics.TOP | Graphics.LEFT);
                g.setClip(12 + backgroundSize[0] - 6 - arrowSizes[0][0] / 2, labelStartX - arrowSizes[0][1] / 2, arrowSizes[0][0] / 2, arrowSizes[0][1]);
                if (screen == 39) {
                    g.drawImage(arrowImages[cursorCol[screen] < Profile.selected.levels.length - 1 ? 0 : 1], 12 + backgroundSize[0] - 6 - arrowSizes[0][0], labelStartX - arrowSizes[0][1] / 2, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(arrowImages[cursorCol[screen] < levelNames.length - 2 ? 0 : 1], 12 + backgroundSize[0] - 6 - arrowSizes[0][0], labelStartX - arrowSizes[0][1] / 2, Graphics.TOP | Graphics.LEFT);
                }
            }
            g.setClip(0, 0, 176, 220);
            if (screen == 39) {
                labelStartX += 12;
            } else {
                // Upgrade pages add the cost of the level under the cursor.
                drawText(texts[18][1] + upgradeCosts[screen - 39 - 1][cursorCol[screen]] + " $", 0, 88, labelStartX, g, Graphics.TOP | Graphics.HCENTER);
            }
            labelStartX += 12;
            int upgradesStartY = labelStartX;
            // Splits the panel height left below the headings into six steps. Each of the three
            // stats takes one step for its icon, then one step plus 2 pixels for its scale.
            int statIconOffsetY = (backgroundSize[1] - (labelStartX - 89) - 12) / 6;
            for (int i = 0; i < 3; i++) {
                g.setClip(0, 0, 176, 220);
                if (statIcons[i] != null) {
                    g.drawImage(statIcons[i], 12 + backgroundSize[0] / 2 + (backgroundSize[0] / 2 - scaleSize[0]) / 2, upgradesStartY, Graphics.TOP | Graphics.LEFT);
                }
                upgradesStartY += statIconOffsetY;
                if (scaleImage != null) {
                    g.drawImage(scaleImage, 12 + backgroundSize[0] / 2 + (backgroundSize[0] / 2 - scaleSize[0]) / 2, upgradesStartY, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0xffffff);
                    // Covers the rest of the scale in white, so the visible width is scaleW *
                    // (level + 2) / 3. With a 60-pixel scale, level -1 shows 20 pixels, level 0
                    // shows 40 and level 1 shows all 60.
                    g.fillRect(12 + backgroundSize[0] / 2 + (backgroundSize[0] / 2 - scaleSize[0]) / 2 + scaleSize[0] * (Profile.selected.levels[i] + 2) / 3 - 1, upgradesStartY, scaleSize[0] - scaleSize[0] * (Profile.selected.levels[i] + 2) / 3, scaleSize[1]);
                }
                upgradesStartY += statIconOffsetY + 2;
            }
            g.setClip(0, 0, 176, 220);
            // This image is the profile's own car, reloaded only when displayedCarId no longer
            // matches it.
            if (carImage == null || displayedCarId != Profile.selected.carIndex) {
                displayedCarId = Profile.selected.carIndex;
                try {
                    carImage = Image.createImage("/images/data/image/cars/player/car" + Profile.selected.carIndex + ".png");
                    carSize = new int[] { carImage.getWidth(), carImage.getHeight() };
                } catch (Exception e) {
                    System.err.println("kartinki1");
                }
                System.gc();
            }
            // Space left below the headings after the car image. The car is drawn half of it in
            // from the top and left, and the money line goes at the bottom of the space.
            int carInterval = backgroundSize[1] - (labelStartX - 89) - 12 - carSize[1];
            if (carImage != null)
                g.drawImage(carImage, 12 + carInterval / 2, labelStartX + carInterval / 2, Graphics.TOP | Graphics.LEFT);
            drawText(texts[18][0] + Profile.selected.money + " $", 0, 88, labelStartX + carSize[1] + carInterval, g, Graphics.TOP | Graphics.HCENTER);
        } else if (screen == 38) {
            // The reward text starts 30 pixels above the middle of the panel and steps 12 pixels
            // per line.
            int labelStartX = 89 + backgroundSize[1] / 2 - 5 * 6;
            drawText(texts[19][0], 0, 88, labelStartX, g, Graphics.TOP | Graphics.HCENTER);
            labelStartX += 12;
            // progress - 1 indexes the reward step just reached in upgradeLevels. A type of 0 to 2
            // names the upgrade and, before progress 9, its level counted from 1; a type of -1
            // names the car awarded. With progress 5 the step {1,1} shows texts[19][3], then "2"
            // followed by texts[19][5].
            if (Profile.selected.progress - 1 < 12) {
                drawText(texts[19][1], 0, 88, labelStartX, g, Graphics.TOP | Graphics.HCENTER);
                labelStartX += 12;
                if (upgradeLevels[Profile.selected.progress - 1][0] >= 0) {
                    if (upgradeLevels[Profile.selected.progress - 1][0] == 0) {
                        drawText(texts[19][2], 0, 88, labelStartX, g, Graphics.TOP | Graphics.HCENTER);
                    } else if (upgradeLevels[Profile.selected.progress - 1][0] == 1) {
                        drawText(texts[19][3], 0, 88, labelStartX, g, Graphics.TOP | Graphics.HCENTER);
                    } else if (upgradeLevels[Profile.selected.progress - 1][0] == 2) {
                        drawText(texts[19][4], 0, 88, labelStartX, g, Graphics.TOP | Graphics.HCENTER);
                    }
                    labelStartX += 12;
                    if (Profile.selected.progress < 9) {
                        drawText((upgradeLevels[Profile.selected.progress - 1][1] + 1) + texts[19][5], 0, 88, labelStartX, g, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        drawText(texts[19][6], 0, 88, labelStartX, g, Graphics.TOP | Graphics.HCENTER);
                    }
                    // Reaching step 11 adds one more line.
                    if (Profile.selected.progress - 1 == 11) {
                        labelStartX += 12;
                        drawText(texts[19][7], 0, 88, labelStartX, g, Graphics.TOP | Graphics.HCENTER);
                    }
                } else {
                    drawText(texts[19][8], 0, 88, labelStartX, g, Graphics.TOP | Graphics.HCENTER);
                    labelStartX += 12;
                    // For a car reward the level field picks the car's text group, so step {-1,1}
                    // at progress 3 shows texts[6][0].
                    drawText(texts[5 + upgradeLevels[Profile.selected.progress - 1][1]][0], 0, 88, labelStartX, g, Graphics.TOP | Graphics.HCENTER);
                }
            } else if (Profile.selected.progress - 1 == 12) {
                drawText(texts[19][9], 0, 88, labelStartX, g, Graphics.TOP | Graphics.HCENTER);
                labelStartX += 12;
                drawText(texts[19][10], 0, 88, labelStartX, g, Graphics.TOP | Graphics.HCENTER);
                labelStartX += 12;
                drawText(texts[19][11], 0, 88, labelStartX, g, Graphics.TOP | Graphics.HCENTER);
            }
        } else if (screen == 46) {
            int labelStartX = 89;
            drawText(labels[screen], 0, 176 / 2, labelStartX, g, Graphics.TOP | Graphics.HCENTER);
            labelStartX += 24;
            drawText(texts[20][0], 0, 19, labelStartX, g, Graphics.TOP);
            // Values are centred in the part of the panel to the right of the label texts[20][2],
            // less 7 pixels, and all three rows use that column.
            drawText("" + Profile.selected.races, 0, 19 + getTextWidth(texts[20][2]) + (backgroundSize[0] - getTextWidth(texts[20][2]) - 7) / 2, labelStartX, g, Graphics.TOP | Graphics.HCENTER);
            labelStartX += 12;
            drawText(texts[20][1], 0, 19, labelStartX, g, Graphics.TOP);
            drawText("" + Profile.selected.progress, 0, 19 + getTextWidth(texts[20][2]) + (backgroundSize[0] - getTextWidth(texts[20][2]) - 7) / 2, labelStartX, g, Graphics.TOP | Graphics.HCENTER);
            labelStartX += 12;
            drawText(texts[20][2], 0, 19, labelStartX, g, Graphics.TOP);
            int fullPrice = 0;
            // Sums the prize of each reached step, up to nine steps, at row i / 3 and column i %
            // 3. Progress 4 gives 1000 + 2000 + 5000 + 5000 = 13000, and any progress from 9 up
            // gives 67000.
            for (int i = 0; i < Profile.selected.progress; i++) {
                if (i < 9)
                    fullPrice += carPrices[i / 3][i % 3];
            }
            drawText("" + fullPrice, 0, 19 + getTextWidth(texts[20][2]) + (backgroundSize[0] - getTextWidth(texts[20][2]) - 7) / 2, labelStartX, g, Graphics.TOP | Graphics.HCENTER);
        } else if (screen == 47) {
            int finishType = 0;
            // The finish type is progress % 3, or 3 from progress 12. Progress 4 gives type 1, car
            // 1 and a prize of carPrices[1][1] = 7000.
            if (Profile.selected.progress >= 12) {
                finishType = 3;
            } else {
                finishType = Profile.selected.progress % 3;
            }
            // Centres a block of six 11-pixel lines in the panel.
            int labelStartX = 89 + (backgroundSize[1] - 66) / 2;
            drawText(texts[9 + finishType][0], 0, 176 / 2, labelStartX, g, Graphics.TOP | Graphics.HCENTER);
            labelStartX += 11;
            drawText(texts[9 + finishType][1], 0, 176 / 2, labelStartX, g, Graphics.TOP | Graphics.HCENTER);
            labelStartX += 11 * 2;
            if (Profile.selected.progress < 12) {
                drawText(carNames[Profile.selected.progress / 3], 0, 176 / 2, labelStartX, g, Graphics.TOP | Graphics.HCENTER);
                labelStartX += 11 * 2;
                drawText(texts[17][0] + carPrices[Profile.selected.progress / 3][finishType] + " $", 0, 176 / 2, labelStartX, g, Graphics.TOP | Graphics.HCENTER);
            } else {
                drawText(carNames[3], 0, 176 / 2, labelStartX, g, Graphics.TOP | Graphics.HCENTER);
            }
        } else if (screen == 48) {
            // Lists group 2, then one more line naming the car for the current step, which is car
            // 3 from progress 12.
            int labelStartX = 89 + backgroundSize[1] / 2 - texts[2].length * 11 / 2;
            for (int i = 0; i < texts[2].length + 1; i++) {
                if (i < texts[2].length) {
                    drawText(texts[2][i], 0, 176 / 2, labelStartX + 11 * i, g, Graphics.TOP | Graphics.HCENTER);
                } else {
                    drawText(texts[5 + (Profile.selected.progress >= 12 ? 3 : Profile.selected.progress / 3)][0], 0, 176 / 2, labelStartX + 11 * i, g, Graphics.TOP | Graphics.HCENTER);
                }
            }
        }
        // Cleared whether or not the background was drawn, so the background and buttons repaint
        // only after the next change raises dirty.
        dirty = false;
    }

    public final void resetInput() {
        leftHeld = rightHeld = upHeld = downHeld = fireHeld = selectHeld = backHeld = false;
        leftPressFrames = rightPressFrames = upPressFrames = downPressFrames = firePressFrames = selectPressFrames = backPressFrames = 0;
    }

    /**
     * Turns the recorded key state into actions. Directions auto-repeat while held, while back and
     * select act once per press because their blocks end with resetInput. Screens 36 and 25 are
     * resolved near the end, and changed becomes dirty last so that the next paint redraws.
     */
    public final void update() {
        now = System.currentTimeMillis();
        // A direction acts while it is held and its opposite is not. It also acts once for a press
        // already released before this call, because its counter is still 1. Pressing the opposite
        // direction zeroes this counter in keyPressed.
        if ((upHeld && !downHeld) || upPressFrames == 1 && downPressFrames == 0) {
            if (upPressFrames == 1) {
                upTime = now;
            }
            // Counter 1 acts at once, counter 2 waits more than repeatDelays[0] ms, and higher
            // counters wait more than repeatDelays[1] ms. Each action bumps the counter and
            // restarts the timer.
            if ((repeatDelays[0] < now - upTime && upPressFrames == 2) || (repeatDelays[1] < now - upTime && upPressFrames > 2) || upPressFrames == 1) {
                if (screen == 7) {
                    // On the name grid the cursor moves up only when the row above has a cell at
                    // the current column.
                    if (cursorRow[screen] - 1 >= 0 && cursorCol[screen] < nameChars[cursorRow[screen] - 1].length) {
                        cursorRow[screen]--;
                    }
                } else {
                    if (cursorRow[screen] - 1 >= 0) {
                        cursorRow[screen]--;
                        needRedraw = true;
                    }
                }
                changed = true;
                upPressFrames++;
                upTime = now;
            }
        }
        if ((downHeld && !upHeld) || downPressFrames == 1 && upPressFrames == 0) {
            if (downPressFrames == 1) {
                downTime = now;
            }
            if ((repeatDelays[0] < now - downTime && downPressFrames == 2) || (repeatDelays[1] < now - downTime && downPressFrames > 2) || downPressFrames == 1) {
                // Profile lists stop at profileCount, so empty slots cannot be reached.
                if (screen == 3 || screen == 23) {
                    if (cursorRow[screen] + 1 < Profile.profileCount) {
                        cursorRow[screen]++;
                    }
                } else if (screen == 7) {
                    if (cursorRow[screen] + 1 < nameChars.length && cursorCol[screen] < nameChars[cursorRow[screen] + 1].length) {
                        cursorRow[screen]++;
                    }
                } else {
                    if (menuItems[screen] != null && cursorRow[screen] + 1 < menuItems[screen].length) {
                        cursorRow[screen]++;
                        needRedraw = true;
                    }
                }
                changed = true;
                downPressFrames++;
                downTime = now;
            }
        }
        if ((leftHeld && !rightHeld) || leftPressFrames == 1 && rightPressFrames == 0) {
            if (leftPressFrames == 1) {
                leftTime = now;
            }
            if ((repeatDelays[0] < now - leftTime && leftPressFrames == 2) || (repeatDelays[1] < now - leftTime && leftPressFrames > 2) || leftPressFrames == 1) {
                // On the options screen, left sets the highlighted value to 0 and right sets it to
                // 1.
                if (screen == 4) {
                    if (optionValues[cursorRow[screen]] == 1) {
                        optionValues[cursorRow[screen]] = 0;
                        needRedraw = true;
                    }
                    // resetInput clears every key, and the -1 becomes 0 after the increment below.
                    // The press is consumed, so holding the key does not toggle again.
                    resetInput();
                    leftPressFrames = -1;
                } else if (screen == 19) {
                    if (cursorCol[screen] - 1 >= 0) {
                        cursorCol[screen]--;
                    }
                } else if (screen == 39) {
                    if (cursorCol[screen] - 1 >= 0) {
                        cursorCol[screen]--;
                    }
                } else if (screen == 40 || screen == 41 || screen == 42) {
                    if (cursorCol[screen] - 1 >= 0) {
                        cursorCol[screen]--;
                    }
                } else {
                    if (cursorCol[screen] - 1 >= 0) {
                        cursorCol[screen]--;
                        needRedraw = true;
                    }
                }
                changed = true;
                leftPressFrames++;
                leftTime = now;
            }
        }
        if ((rightHeld && !leftHeld) || rightPressFrames == 1 && leftPressFrames == 0) {
            if (rightPressFrames == 1) {
                rightTime = now;
            }
            if ((repeatDelays[0] < now - rightTime && rightPressFrames == 2) || (repeatDelays[1] < now - rightTime && rightPressFrames > 2) || rightPressFrames == 1) {
                if (screen == 4) {
                    if (optionValues[cursorRow[screen]] == 0) {
                        optionValues[cursorRow[screen]] = 1;
                        needRedraw = true;
                    }
                    resetInput();
                    rightPressFrames = -1;
                } else if (screen == 7) {
                    if (cursorCol[screen] + 1 < nameChars[cursorRow[screen]].length) {
                        cursorCol[screen]++;
                    }
                } else if (screen == 18 || screen == 43 || screen == 44) {
                    // Car screens offer cars 0 to 3.
                    if (cursorCol[screen] + 1 < 4) {
                        cursorCol[screen]++;
                    }
                } else if (screen == 19) {
                    if (cursorCol[screen] + 1 < 4) {
                        cursorCol[screen]++;
                    }
                } else if (screen == 39) {
                    // Screen 39 ranges over the profile's level slots, and screens 40 to 42 over
                    // levelNames.
                    if (cursorCol[screen] + 1 < Profile.selected.levels.length) {
                        cursorCol[screen]++;
                    }
                } else if (screen == 40 || screen == 41 || screen == 42) {
                    if (cursorCol[screen] + 1 < levelNames.length) {
                        cursorCol[screen]++;
                    }
                } else {
                    if (cursorCol[screen] + 1 < maxCursorCol[screen]) {
                        cursorCol[screen]++;
                        needRedraw = true;
                    }
                }
                changed = true;
                rightPressFrames++;
                rightTime = now;
            }
        }
        // Back acts once per press. On screen 4 it restores optionValues from Profile.options,
        // dropping the edits, and on screen 6 it ends the MIDlet through MainClass.instance. On
        // screen 7 it deletes the last character while button 6 shows. Elsewhere it follows
        // backScreens unless that entry is 0.
        if (backHeld || backPressFrames == 1) {
            if (screen == 4) {
                optionValues = new int[] { Profile.options[0], Profile.options[1] };
                screen = backScreens[screen];
            } else if (screen == 6) {
                MainClass.instance.destroyApp(true);
                MainClass.instance.notifyDestroyed();
            } else if (screen == 7) {
                if (leftIconIndex[screen] == 6) {
                    playerName = playerName.substring(0, playerName.length() - 1);
                } else {
                    screen = backScreens[screen];
                }
            } else if (backScreens[screen] != 0) {
                screen = backScreens[screen];
                changed = true;
            }
            changed = true;
            resetInput();
        }
        // Select or fire. Items are tested through screenIds, which holds each id at its own
        // index, so screenIds[item] == 1 means item 1 is highlighted.
        if (selectHeld || selectPressFrames == 1 || fireHeld || firePressFrames == 1) {
            if (screen == 27 || screen == 26) {
                // Item 1 starts quick play: it selects Profile.pilot with selectedIndex -1,
                // computes maxLevel over all profiles, and opens the car screen on the pilot's
                // car, or car 0 if it has none.
                if (screenIds[menuItems[screen][cursorRow[screen]]] == 1) {
                    backScreens[18] = 27;
                    screen = 18;
                    Profile.selectedIndex = -1;
                    Profile.selected = Profile.pilot;
                    maxLevel = 0;
                    for (int i = 0; i < Profile.profileCount; i++) {
                        if (Profile.profiles[i].progress > maxLevel) {
                            maxLevel = Profile.profiles[i].progress;
                        }
                    }
                    Profile.selected.carIndex = Profile.selected.carIndex == -1 ? 0 : Profile.selected.carIndex;
                    cursorCol[screen] = Profile.selected.carIndex;
                } else if (screenIds[menuItems[screen][cursorRow[screen]]] == 2) {
                    // Item 2 with all five slots taken first lists the names on screen 23 to
                    // choose one to overwrite; otherwise it goes straight to name entry.
                    if (Profile.profileCount == 5) {
                        for (int i = 0; i < 5; i++) {
                            if (i < Profile.profileCount) {
                                labels[8 + i] = Profile.profiles[i].name;
                            } else {
                                labels[8 + i] = "";
                            }
                        }
                        backScreens[23] = screen;
                        screen = 23;
                    } else {
                        // Name entry records the menu it came from, and the profile-creation
                        // branch reads that to choose between appending and overwriting.
                        backScreens[7] = screen;
                        screen = 7;
                    }
                } else if (screenIds[menuItems[screen][cursorRow[screen]]] == 3) {
                    // Item 3 opens the profile list only when a profile exists, filling labels 31
                    // to 35 with names or blanks.
                    if (Profile.profileCount > 0) {
                        for (int i = 0; i < 5; i++) {
                            if (i < Profile.profileCount) {
                                labels[31 + i] = Profile.profiles[i].name;
                            } else {
                                labels[31 + i] = "";
                            }
                        }
                        backScreens[menuItems[screen][cursorRow[screen]]] = screen;
                        screen = menuItems[screen][cursorRow[screen]];
                        changed = true;
                    }
                } else if (screenIds[menuItems[screen][cursorRow[screen]]] == 29) {
                    backScreens[25] = 26;
                    screen = 25;
                } else if (screenIds[menuItems[screen][cursorRow[screen]]] == 4) {
                    // The options screen starts from the stored options.
                    optionValues[0] = Profile.options[0];
                    optionValues[1] = Profile.options[1];
                    backScreens[4] = 27;
                    screen = 4;
                } else if (screenIds[menuItems[screen][cursorRow[screen]]] == 30) {
                    backScreens[18] = 26;
                    screen = 18;
                } else if (menuItems[screen] != null) {
                    backScreens[menuItems[screen][cursorRow[screen]]] = screen;
                    screen = menuItems[screen][cursorRow[screen]];
                    changed = true;
                }
            } else if (screen == 6) {
                screen = backScreens[screen];
                changed = true;
            } else if (screen == 3) {
                // A loaded profile that has a car goes to screen 26; one without a car goes to
                // screen 43 to pick a first car.
                Profile.selectedIndex = cursorRow[screen];
                Profile.selected = Profile.profiles[cursorRow[screen]];
                if (Profile.selected.carIndex >= 0) {
                    backScreens[26] = 27;
                    screen = 26;
                } else {
                    screen = 43;
                }
            } else if (screen == 23) {
                Profile.selectedIndex = cursorRow[screen];
                backScreens[7] = screen;
                screen = 7;
            } else if (screen == 6) {
                screen = backScreens[screen];
            } else if (screen == 4) {
                // Confirming stores a new options array, sets the music and vibration flags from
                // the values 0 or 1, and asks the host canvas's player to update to the first
                // music track.
                Profile.options = new int[] { optionValues[0], optionValues[1] };
                if (Profile.options[0] == 0) {
                    GameState.musicOn = false;
                } else {
                    GameState.musicOn = true;
                }
                if (Profile.options[1] == 0) {
                    GameState.vibrationOn = false;
                } else {
                    GameState.vibrationOn = true;
                }
                LyricsCanvas.instance.midi.updateMusic("/images/data/" + GameState.musicTracks[0] + ".mid");
                screen = backScreens[screen];
            } else if (screen == 7) {
                // Fire appends the highlighted character, up to six characters. Select creates the
                // profile, but only while the right button is shown, which paint allows only for a
                // non-empty name.
                if (!selectHeld && selectPressFrames != 1) {
                    if ((fireHeld || firePressFrames == 1) && playerName.length() < 6) {
                        playerName += nameChars[cursorRow[screen]][cursorCol[screen]];
                    }
                } else if (rightIconIndex[screen] != 0) {
                    // When name entry was opened from screen 27, the new profile is appended and
                    // profileCount grows; otherwise it replaces the slot at selectedIndex. Either
                    // way, screen 43 follows with car 0 highlighted.
                    if (screenIds[backScreens[screen]] == 27) {
                        Profile.profiles[Profile.profileCount++] = Profile.selected = new Profile();
                        Profile.selected.name = playerName;
                        Profile.selectedIndex = Profile.profileCount;
                    } else {
                        Profile.profiles[Profile.selectedIndex] = Profile.selected = new Profile();
                        Profile.selected.name = playerName;
                    }
                    screen = 43;
                    cursorCol[screen] = 0;
                }
            } else if (screen == 18 && rightIconIndex[screen] == 2) {
                // Quick play stores the car and sets all three pilot levels to 0, or to 2 for car
                // 3, then opens screen 19.
                Profile.selected.carIndex = cursorCol[screen];
                if (Profile.selected.carIndex < 3) {
                    Profile.pilot.levels[0] = 0;
                    Profile.pilot.levels[1] = 0;
                    Profile.pilot.levels[2] = 0;
                } else {
                    Profile.pilot.levels[0] = 2;
                    Profile.pilot.levels[1] = 2;
                    Profile.pilot.levels[2] = 2;
                }
                backScreens[19] = screen;
                screen = 19;
                cursorCol[screen] = 0;
            } else if (screen == 43 && rightIconIndex[screen] == 2) {
                // The first car's cost is deducted from money, and the profile is saved before
                // screen 26 opens.
                Profile.selected.carIndex = cursorCol[screen];
                Profile.selected.money -= carCosts[Profile.selected.carIndex];
                Profile.save();
                backScreens[26] = 27;
                screen = 26;
            } else if (screen == 44 && rightIconIndex[screen] == 2) {
                // Trade-in: refund the current car's cost and pay the new one before carIndex changes.
                Profile.selected.money += carCosts[Profile.selected.carIndex] - carCosts[cursorCol[screen]];
                Profile.selected.carIndex = cursorCol[screen];
                // Trading up to car 3 sets all three upgrade levels to -1.
                if (Profile.selected.carIndex == 3) {
                    Profile.selected.levels[0] = -1;
                    Profile.selected.levels[1] = -1;
                    Profile.selected.levels[2] = -1;
                }
                Profile.save();
                backScreens[45] = 26;
                screen = 45;
            } else if (screen == 19 && rightIconIndex[screen] == 2) {
                // Stores 9 plus the chosen index in progress, so choice 2 gives 11. Screen 25 then
                // starts the race later in this same call.
                Profile.selected.progress = 9 + cursorCol[screen];
                screen = 25;
            } else if (screen == 47) {
                // When the current step's car (progress / 3, or car 3 from progress 12) differs
                // from the owned car, screen 48 is shown before returning to 26; otherwise the
                // race starts. Progress 6 with car 1 gives car 2, so screen 48 is shown.
                if (Profile.selected.progress / 3 != Profile.selected.carIndex && (Profile.selected.progress < 12 || Profile.selected.carIndex != 3)) {
                    screen = 48;
                    backScreens[screen] = 26;
                } else {
                    screen = 25;
                }
            } else if (screen == 20) {
                screen = 25;
            } else if (screen == 28) {
                // Saves first. Item 29 then starts a race and item 30 returns to screen 26, and
                // both set 27 as screen 26's back target.
                Profile.save();
                if (screenIds[menuItems[screen][cursorRow[screen]]] == 29) {
                    backScreens[25] = 26;
                    screen = 25;
                    backScreens[26] = 27;
                } else if (screenIds[menuItems[screen][cursorRow[screen]]] == 30) {
                    backScreens[18] = 26;
                    screen = 26;
                    backScreens[26] = 27;
                }
            } else if (screen == 38) {
                // Saves, then returns to screen 26 before the final step and to 27 after it.
                Profile.save();
                if (Profile.selected.progress - 1 < 12) {
                    backScreens[26] = 27;
                    screen = 26;
                } else {
                    screen = 27;
                }
            } else if (screen == 39 && rightIconIndex[screen] == 2) {
                backScreens[menuItems[screen][cursorCol[screen]]] = screen;
                screen = menuItems[screen][cursorCol[screen]];
                // Opens the chosen upgrade page on the level above the owned one, clamped to the
                // last level name, so an owned level of 0 gives cursor 1.
                cursorCol[screen] = Profile.selected.levels[screen - 39 - 1] + 1;
                if (cursorCol[screen] == levelNames.length)
                    cursorCol[screen] = levelNames.length - 1;
            } else if (screen == 45) {
                if (screenIds[menuItems[screen][cursorRow[screen]]] == 44) {
                    backScreens[44] = 45;
                    screen = 44;
                    cursorCol[screen] = Profile.selected.carIndex;
                } else if (menuItems[screen] != null) {
                    backScreens[menuItems[screen][cursorRow[screen]]] = screen;
                    screen = menuItems[screen][cursorRow[screen]];
                    changed = true;
                }
            } else if (screen != 40 && screen != 41 && screen != 42 || rightIconIndex[screen] != 2) {
                if (menuItems[screen] != null) {
                    backScreens[menuItems[screen][cursorRow[screen]]] = screen;
                    screen = menuItems[screen][cursorRow[screen]];
                    changed = true;
                }
            } else {
                // Stores the chosen level, deducts its cost, saves, and returns to the back
                // screen.
                Profile.selected.levels[screen - 39 - 1] = cursorCol[screen];
                Profile.selected.money -= upgradeCosts[screen - 39 - 1][cursorCol[screen]];
                Profile.save();
                screen = backScreens[screen];
            }
            // Every select ends here with the flags raised and the input reset, so one press gives
            // one action.
            changed = true;
            needRedraw = true;
            resetInput();
        }
        // Screen 36 forwards to 27 as soon as it becomes current.
        if (screen == 36) {
            screen = 27;
        }
        // Screen 25 hands over to the race. It counts a race for a stored profile but not in quick
        // play, saves, sets GameState.restartRequested and clears the redraw flags. Screen 26 is
        // then current when the menu returns.
        if (screen == 25) {
            if (Profile.selectedIndex != -1) {
                Profile.selected.races++;
            }
            Profile.save();
            GameState.restartRequested = true;
            System.gc();
            changed = false;
            dirty = false;
            needRedraw = false;
            screen = 26;
        }
        // Any handled input leads to one redraw of the background and buttons on the next paint.
        if (changed) {
            dirty = true;
            changed = false;
        }
    }

    /**
     * Records a key press; update performs the actions. Every press raises all three redraw flags,
     * even on screens 36 and 25, where the key is then ignored. A counter is set to 1 only when
     * its flag was not already held, so a second press event does not restart auto-repeat.
     */
    public final void keyPressed(int keyCode) {
        dirty = true;
        needRedraw = true;
        changed = true;
        if (screen == 36)
            return;
        else if (screen == 25)
            return;
        else if (keyCode == -6) {
            // -6 is handled as back and -7 as select; both return before the direction table.
            if (!backHeld)
                backPressFrames = 1;
            backHeld = true;
            return;
        } else if (keyCode == -7) {
            if (!selectHeld)
                selectPressFrames = 1;
            selectHeld = true;
            return;
        } else {
            switch (keyCode) {
            // Keys 1, 3, 7 and 9 press two directions at once. Each direction pressed zeroes the
            // counter of its opposite, so only the newer direction acts.
            case Canvas.KEY_NUM1:
                if (!leftHeld)
                    leftPressFrames = 1;
                leftHeld = true;
                rightPressFrames = 0;
                if (!upHeld)
                    upPressFrames = 1;
                upHeld = true;
                downPressFrames = 0;
                break;
            case Canvas.KEY_NUM2:
                if (!upHeld)
                    upPressFrames = 1;
                upHeld = true;
                downPressFrames = 0;
                break;
            case Canvas.KEY_NUM3:
                if (!rightHeld)
                    rightPressFrames = 1;
                rightHeld = true;
                leftPressFrames = 0;
                if (!upHeld)
                    upPressFrames = 1;
                upHeld = true;
                downPressFrames = 0;
                break;
            case Canvas.KEY_NUM4:
                if (!leftHeld)
                    leftPressFrames = 1;
                leftHeld = true;
                rightPressFrames = 0;
                break;
            case Canvas.KEY_NUM5:
                if (!fireHeld)
                    firePressFrames = 1;
                fireHeld = true;
                break;
            case Canvas.KEY_NUM6:
                if (!rightHeld)
                    rightPressFrames = 1;
                rightHeld = true;
                leftPressFrames = 0;
                break;
            case Canvas.KEY_NUM7:
                if (!leftHeld)
                    leftPressFrames = 1;
                leftHeld = true;
                rightPressFrames = 0;
                if (!downHeld)
                    downPressFrames = 1;
                downHeld = true;
                upPressFrames = 0;
                break;
            case Canvas.KEY_NUM8:
                if (!downHeld)
                    downPressFrames = 1;
                downHeld = true;
                upPressFrames = 0;
                break;
            case Canvas.KEY_NUM9:
                if (!rightHeld)
                    rightPressFrames = 1;
                rightHeld = true;
                leftPressFrames = 0;
                if (!downHeld)
                    downPressFrames = 1;
                downHeld = true;
                upPressFrames = 0;
                break;
            default:
                // Any other key goes through the host canvas's game-action mapping.
                int key = LyricsCanvas.instance.getGameAction(keyCode);
                if (key == Canvas.UP) {
                    if (!upHeld)
                        upPressFrames = 1;
                    upHeld = true;
                    downPressFrames = 0;
                } else if (key == Canvas.DOWN) {
                    if (!downHeld)
                        downPressFrames = 1;
                    downHeld = true;
                    upPressFrames = 0;
                } else if (key == Canvas.LEFT) {
                    if (!leftHeld)
                        leftPressFrames = 1;
                    leftHeld = true;
                    rightPressFrames = 0;
                } else if (key == Canvas.RIGHT) {
                    if (!rightHeld)
                        rightPressFrames = 1;
                    rightHeld = true;
                    leftPressFrames = 0;
                } else if (key == Canvas.FIRE) {
                    if (!fireHeld)
                        firePressFrames = 1;
                    fireHeld = true;
                }
                break;
            }
        }
    }

    /**
     * Clears held flags but leaves the counters, so a press released before update runs still acts
     * once.
     */
    public final void keyReleased(int keyCode) {
        if (keyCode == -6) {
            backHeld = false;
        }
        // -7 clears select; every other code then goes through the direction table.
        if (keyCode == -7) {
            selectHeld = false;
        } else {
            switch (keyCode) {
            case Canvas.KEY_NUM1:
                leftHeld = false;
                upHeld = false;
                break;
            case Canvas.KEY_NUM2:
                upHeld = false;
                break;
            case Canvas.KEY_NUM3:
                rightHeld = false;
                upHeld = false;
                break;
            case Canvas.KEY_NUM4:
                leftHeld = false;
                break;
            case Canvas.KEY_NUM5:
                fireHeld = false;
                break;
            case Canvas.KEY_NUM6:
                rightHeld = false;
                break;
            case Canvas.KEY_NUM7:
                leftHeld = false;
                downHeld = false;
                break;
            case Canvas.KEY_NUM8:
                downHeld = false;
                break;
            case Canvas.KEY_NUM9:
                rightHeld = false;
                downHeld = false;
                break;
            default:
                int key = LyricsCanvas.instance.getGameAction(keyCode);
                if (key == Canvas.UP) {
                    upHeld = false;
                } else if (key == Canvas.DOWN) {
                    downHeld = false;
                } else if (key == Canvas.LEFT) {
                    leftHeld = false;
                } else if (key == Canvas.RIGHT) {
                    rightHeld = false;
                } else if (key == Canvas.FIRE) {
                    fireHeld = false;
                }
                break;
            }
        }
    }
}
