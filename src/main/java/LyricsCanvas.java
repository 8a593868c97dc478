import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One loop thread calls repaint every 10 or 50 ms, and all state changes happen inside drawFrame
 * and the key handlers.
 */
public final class LyricsCanvas extends TriangleCanvas implements Runnable {
    public static LyricsCanvas instance; // Static instance for global access
    private Graphics g; // Graphics context of the current paint call

    /**
     * Stage 2 is set on leaving the intro. The next frame turns it into 1, and the loop thread
     * then waits 500 ms, resets menu input and sets 0, which lets menu.update run again.
     */
    public int stage = 0; // Menu stage shared between the loop thread and drawing
    public PauseMenu pauseMenu;
    public KeyInputHandler keyHandler;
    public GcTask loader;
    public MenuCanvas menu; // Main menu
    
    // FPS calculation fields
    public long lastFrameTime = 0; // Timestamp of the last FPS update
    public int scaledFps = 0;
    public int fps = 0; // Stores the calculated FPS
    public int frameCounter = 0; // Counts frames within the current second interval

    public boolean debugMode = false; // Flag to enable/disable debug elements
    public MusicPlayer midi = new MusicPlayer();

    public boolean running; // Flag to control the game loop
    public boolean blinkOn; // For blinking elements on "press any key" screen
    public boolean musicStarted; // Flag to track if music has started
    /**
     * One field holds the logo, then the alphabet sheet and then the title screen, so drawText
     * only works while screenState is -1.
     */
    public Image logoImage; // Logo, later the alphabet and then the title screen image
    public Image startButtonImage; // "Press key" image
    public int barY; // Y position of the progress bar
    public Image digitsImage; // Image with digits
    public long startTime; // For timeouts and animations

    // Character mapping and spacing for text rendering
    public char[][] cyrillicRows = {{'а', 'б', 'в', 'г', 'д', 'е', 'ё', 'ж', 'з', 'и', 'й'}, 
			       {'к', 'л', 'м', 'н', 'о', 'п', 'р', 'с', 'т', 'у', 'ф'}, 
			       {'х','ц', 'ч', 'ш', 'щ', 'ъ','ы', 'ь', 'э', 'ю', 'я'}};
    /**
     * Each row matches a row of cyrillicRows in order. Each width must be at most 11, the glyph
     * cell pitch, or a clipped glyph shows part of its neighbour.
     */
    public int[][] letterWidths; // Glyph widths for each character

    // Intro screen state: 0 logo, -1 sound choice, 1 press any key, 2 menu
    public int screenState;

    public static boolean fastSleep = false; // Controls Thread.sleep duration

    public LyricsCanvas() {
        instance = this;
        this.startTime = System.currentTimeMillis();

        // Initialize letter widths array
        this.letterWidths = new int[][]{{7, 7, 7, 7, 9, 7, 7, 11, 7, 7, 7}, {7, 7, 10, 7, 7, 7, 7, 7, 8, 7, 10}, {7, 8, 7, 10, 11, 8, 10, 7, 7, 10, 7}};

        // The instance is not kept, so only the constructor's side effects on the static GameState
        // fields matter.
        new GameState();

        this.menu = new MenuCanvas();
        this.menu.init();

        this.screenState = 0; // initial state

        try {
            this.logoImage = Image.createImage(new StringBuffer().append("/images/").append("logo.png").toString());
            this.digitsImage = Image.createImage(new StringBuffer().append("/images/").append("cifri.png").toString());
            this.startButtonImage = Image.createImage(new StringBuffer().append("/images/data/image/").append("klavisha.png").toString());
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void startLoop() {
        this.musicStarted = false;
        this.blinkOn = true;
        // The loop never ends once started, so a resume starts no second one.
        if (!this.running) {
            this.running = true;
            new Thread(this).start();
        }
    }

    public final void run() {
        while (this.running) {
            if (this.stage == 1) {
                try {
                    Thread.sleep(500); // Sleep for 500ms
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                this.menu.resetInput();
                this.stage = 0;
            }

            repaint(); // Request a repaint of the canvas
            
            try {
                // The sleep sets the frame rate. There are about 20 frames per second at 50 ms and
                // up to about 100 at 10 ms, and the 400 ms blink and 3000 ms logo timeouts are
                // counted in frames.
                Thread.sleep(fastSleep ? 10 : 50);
            } catch (Exception ex) {
                // Ignore
            }
        }
    }

    public final void paint(Graphics g) {
        this.g = g; // Store graphics context
        drawFrame();
    }

    public final void keyPressed(int keyCode) {
        // On the logo screen (state 0) every key is ignored until the timeout moves on.
        if (screenState == 0 || screenState == 1 || screenState == -1) { // Intro screens (logo, press any key, sound choice)
            if (screenState == -1) { // Sound choice screen
                // The soft-key codes -6 and -7 come from the handset. Any other key on the sound
                // screen is ignored.
                if (keyCode == -6) { // Left soft key (Yes)
                    GameState.musicOn = true;
                    midi.loadMusic("/images/data/" + GameState.musicTracks[0] + ".mid");
                    // Both option slots, music and vibration, take the sound choice as 1 or 0.
                    Profile.options[0] = 1;
                    Profile.options[1] = 1;
                    loadTitleImage(); // Proceed to title image
                } else if (keyCode == -7) { // Right soft key (No)
                    GameState.musicOn = false;
                    Profile.options[0] = 0;
                    Profile.options[1] = 0;
                    loadTitleImage(); // Proceed to title image
                }
            } else if (screenState == 1) { // Press any key screen
                screenState = 2; // Go to main menu
                // On the press-any-key screen logoImage holds the title image. Both images are
                // dropped because no later state draws them.
                this.startButtonImage = null; // Unload start button
                this.logoImage = null; // Unload title screen image
                menu.resetInput();
                stage = 2;
                System.gc();
            }
        } else if (GameState.mode == 0) { // Menu active
            menu.keyPressed(keyCode);
        } else if (GameState.mode == 1) { // Game active
            keyHandler.pressKey(keyCode);
        }
    }

    public final void keyReleased(int keyCode) {
        try {
            if (GameState.mode == 0) { // Menu active
                menu.keyReleased(keyCode);
            } else if (GameState.mode == 1) { // Game active
                keyHandler.releaseKey(keyCode);
            }
        } catch (Exception ex) {
            // Ignore
        }
    }

    // Helper method to load alfavit.png
    private void loadAlphabetImage() {
        logoImage = null; // Release logo image
        System.gc();
        try {
            logoImage = Image.createImage(new StringBuffer().append("/images/").append("alfavit.png").toString());
        } catch (Exception ex) {
            // Ignore
        }
        screenState = -1; // Set to screen for sound on/off choice
    }

    // Helper method to load lrc.png
    public final void loadTitleImage() {
        logoImage = null; // Release alphabet image
        digitsImage = null; // Release digits image
        System.gc();
        try {
            logoImage = Image.createImage(new StringBuffer().append("/images/").append("lrc.png").toString());
        } catch (Exception ex) {
            // Ignore
        }
        screenState = 1; // Go to press any key screen
    }

    // Returns true once the timeout has passed since the last reset
    public final boolean timeoutElapsed(long timeout) {
        // On success the timer restarts from now, so repeated calls give a periodic tick. For
        // example, timeoutElapsed(400) toggles the blink about every 400 ms plus one frame.
        if ((System.currentTimeMillis() - this.startTime) > timeout) {
            this.startTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    // Interval check used for the FPS counter
    private boolean intervalElapsed(long timeout) {
        // This uses >= and a separate timestamp, so the FPS interval never disturbs startTime,
        // which is used by the screen timeouts.
        if ((System.currentTimeMillis() - this.lastFrameTime) >= timeout) {
            this.lastFrameTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    // Draws text using the bitmap alphabet image
    private void drawText(Graphics g, String text, int xStart, int yStart) {
        int xOffsetAccumulator = 0;
        for (int i = 0; i < text.length(); i++) {
            // Each character is searched over all 33 glyphs. Characters not in the table draw
            // nothing, and only a space advances the pen.
            for (int rowIdx = 0; rowIdx < cyrillicRows.length; rowIdx++) {
                for (int colIdx = 0; colIdx < cyrillicRows[rowIdx].length; colIdx++) {
                    if (text.charAt(i) == cyrillicRows[rowIdx][colIdx]) {
                        // Clip specific area for the character
                        g.setClip(xStart + xOffsetAccumulator, yStart, letterWidths[rowIdx][colIdx], 12);
                        // Draw the entire image, offset by character position
                        g.drawImage(logoImage, xStart + xOffsetAccumulator - (colIdx * 11), yStart - (rowIdx * 12), 0);
                        // A 1 px gap follows each glyph. A space adds 7 px with no gap.
                        xOffsetAccumulator += letterWidths[rowIdx][colIdx] + 1; // Move to next character
                    }
                }
            }
            if (text.charAt(i) == ' ') {
                xOffsetAccumulator += 7; // Handle spaces
            }
        }
        g.setClip(0, 0, 176, 220); // Reset clip
    }

    // Draws one frame of the current intro screen, menu, race or loading bar
    private void drawFrame() {
        // Reset clip to full screen
        g.setClip(0, 0, 176, 220);

        if (debugMode) {
            g.setColor(0xff0000);
            g.fillRect(0, 0, 100, 100);
        }

        if (GameState.mode == 0) { // Menu active
            if (screenState == 0) { // Logo screen
                g.drawImage(logoImage, 0, 0, 0);
                // The state is checked again because loadAlphabetImage changes it, so the switch
                // happens only once.
                if (timeoutElapsed(3000) && screenState == 0) { // After 3 seconds, if still in state 0
                   loadAlphabetImage(); // Load alfavit and go to state -1
                }
            }
            else if (screenState == -1) { // Sound on/off choice screen
                g.setColor(0x000000); // Black background for choice screen
                g.fillRect(0, 0, 176, 220); // Fill screen

                drawText(g, "вкючить звук", 34, 104);
                // Draw one glyph from the digits image after the text
                g.setClip(134, 104, 11, 12);
                // With the clip at 134,104 and the image at 79,92, the visible cell starts at
                // offset 55,12 in the digits sheet, which is the sixth cell of the second 11x12
                // row.
                g.drawImage(digitsImage, 79, 92, 0);
                g.setClip(0, 0, 176, 220); // Reset clip after digits draw
                drawText(g, "да", 2, 208);
                // The x is 176 minus the widths of 'н', 'е' and 'т', minus 2 for their gaps and 2
                // for the margin. That is 176-7-7-8-4 = 150.
                drawText(g, "нет", 176 - letterWidths[1][3] - letterWidths[0][5] - letterWidths[1][8] - 2 - 2, 208); // Right-aligned
            }
            else if (screenState == 1) { // Press any key screen
                if (logoImage != null) {
                    g.drawImage(logoImage, 0, 0, 0);
                }

                if (timeoutElapsed(400)) {
                    blinkOn = !blinkOn; // Toggles image for blinking effect
                }
                if (blinkOn) {
                    g.drawImage(startButtonImage, (176 - startButtonImage.getWidth()) / 2, 195, 0); // Centered button image
                }
                try {
                    // Music starts only once per startLoop, because startLoop clears musicStarted.
                    if (!musicStarted && GameState.musicOn) { // If music not started and user chose to have music
                        midi.resumeMusic();
                        musicStarted = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else { // Main menu
                if (GameState.finishRequested) {
                   GameState.finish();
                   System.gc();
                }
                
                if (stage == 0) {
                   menu.update();
                }

                if (menu.needRedraw || menu.dirty) {
                   menu.paint(g);
                }
                // Stage 2 becomes 1 only after at least one menu paint.
                if (stage == 2) {
                    stage = 1;
                }
                
                if (GameState.restartRequested) {
                    loader = new GcTask();
                    loader.start();
                }
            }
        } else if (GameState.mode == 1) { // If game is running
            this.pauseMenu.render(g, this.keyHandler);
        } else if (GameState.mode == -1) { // Loading progress bar
            g.setClip(31, barY, 113, 12);
            g.setColor(0xffffff); // draw white bar part
            g.fillRect(31, barY, 113, 12);
            g.setColor(128, 128, 128); // draw grey progress bar
            int numberOfBars = 0;
            
            // Each bar stands for 5 units of loadProgress. At 100 that gives 20 bars, 34 + 19*6 + 5 =
            // 153 px, and the 31..144 clip hides anything past x 144.
            for (int i = 0; i < (GameState.loadProgress / 5); i++) {
                g.fillRect(34 + (i * 6), barY + 1, 5, 10); // Fill 5x10 rectangles with 1px spacing
            }

            // If loading is complete and loader exists, release it
            if (GameState.loadProgress == 100 && loader != null) {
                 loader = null;
                 System.gc();
            }
            g.setClip(0, 0, 176, 220); // Reset clip after progress bar
        }

        // --- Update FPS counter ---
        if (intervalElapsed(1000)) {
         fps = frameCounter;
         frameCounter = 0;
        }
        frameCounter++; // Keep incrementing frameCounter every frame
    }
}
