/*
 * Turns key presses into car and pause-menu actions: pressKey and releaseKey keep one bit per held
 * key in keyMask, and applyKeys reads that mask on each call. While the race runs it steers,
 * boosts or coasts the Car; while GameState.paused is set it moves yesSelected and pauses, resumes
 * or leaves the race. Exact key codes are tested before getGameAction. lastSteerTime sets the
 * steering strength, and lastToggleTime limits pause and FIRE actions to one per 500 ms.
 */
import javax.microedition.lcdui.Canvas;

/**
 * KeyInputHandler -- handles pressing various keys to control car
 */
public final class KeyInputHandler {
    /**
     * Set at construction and by presses of NUM4, NUM6, LEFT or RIGHT, never by releases; left and
     * right share it.
     */
    private long lastSteerTime;
    /**
     * Shared by the pause key and FIRE in applyKeys: whichever consumes the 500 ms window resets
     * it for both.
     */
    private long lastToggleTime;
    /**
     * While GameState.paused is set, this holds the menu choice: up and left set it, down and
     * right clear it.
     */
    public static boolean yesSelected = true;
   /**
    * One bit per held key, 0x1 for NUM1 up to 0x40000 for FIRE; several can be set at once and
    * applyKeys acts on each of them.
    */
   private int keyMask;

   public KeyInputHandler() {
        GameState.loadProgress += 5;
        // Resets the static choice shared by all handlers, so a pause-key press while paused
        // resumes the race until up or left sets the choice.
        yesSelected = false;
        this.lastSteerTime = this.lastToggleTime = System.currentTimeMillis();
    }

    /**
     * Each branch sets one bit and returns, so codes matching none leave keyMask unchanged;
     * re-pressing a steering key restarts lastSteerTime.
     */
    public final void pressKey(int keyCode) {
        if (keyCode == Canvas.KEY_NUM1) {
            this.keyMask |= 1;
            return;
        }

        if (keyCode == Canvas.KEY_NUM2) {
            this.keyMask |= 2;
            return;
        }

        if (keyCode == Canvas.KEY_NUM3) {
            this.keyMask |= 4;
            return;
        }

        if (keyCode == Canvas.KEY_NUM4) {
            this.keyMask |= 8;
            this.lastSteerTime = System.currentTimeMillis();
            return;
        }

        if (keyCode == Canvas.KEY_NUM5) {
            this.keyMask |= 0x10;
            return;
        }

        if (keyCode == Canvas.KEY_NUM6) {
            this.keyMask |= 0x20;
            this.lastSteerTime = System.currentTimeMillis();
            return;
        }

        if (keyCode == Canvas.KEY_NUM7) {
            this.keyMask |= 0x40;
            return;
        }

        if (keyCode == Canvas.KEY_NUM8) {
            this.keyMask |= 0x80;
            return;
        }

        if (keyCode == Canvas.KEY_NUM9) {
            this.keyMask |= 0x100;
            return;
        }

        if (keyCode == Canvas.KEY_STAR) {
            this.keyMask |= 0x200;
            return;
        }

        if (keyCode == Canvas.KEY_NUM0) {
            this.keyMask |= 0x400;
            return;
        }

        if (keyCode == Canvas.KEY_POUND) {
            this.keyMask |= 0x800;
            return;
        }

        if (keyCode == 0xFFFFFFFA) {
            this.keyMask |= 0x1000;
            return;
        }

        if (keyCode == 0xFFFFFFF9) {
            this.keyMask |= 0x2000;
            return;
        }

        // Reached only for codes not matched above, so a number key never maps to a game action
        // here; LyricsCanvas.instance must be set by then.
        int gameAction = LyricsCanvas.instance.getGameAction(keyCode);
        if (gameAction == Canvas.LEFT) {
            this.keyMask |= 0x4000;
            this.lastSteerTime = System.currentTimeMillis();
            return;
        }

        if (gameAction == Canvas.UP) {
            this.keyMask |= 0x8000;
            return;
        }

        if (gameAction == Canvas.RIGHT) {
            this.keyMask |= 0x10000;
            this.lastSteerTime = System.currentTimeMillis();
            return;
        }

        if (gameAction == Canvas.DOWN) {
            this.keyMask |= 0x20000;
            return;
        }

        if (gameAction == Canvas.FIRE) {
            this.keyMask |= 0x40000;
            return;
        }

    }

    public final void releaseKey(int keyCode) {
        if (keyCode == Canvas.KEY_NUM1) {
            // -2 is ~0x1; each mask below is the inverse of the bit pressKey set for the same
            // code, e.g. -9 is ~0x8 and -16385 is ~0x4000, so only that bit clears.
            this.keyMask &= -2;
            return;
        }

        if (keyCode == Canvas.KEY_NUM2) {
            this.keyMask &= -3;
            return;
        }

        if (keyCode == Canvas.KEY_NUM3) {
            this.keyMask &= -5;
            return;
        }

        if (keyCode == Canvas.KEY_NUM4) {
            this.keyMask &= -9;
            return;
        }

        if (keyCode == Canvas.KEY_NUM5) {
            this.keyMask &= -17;
            return;
        }

        if (keyCode == Canvas.KEY_NUM6) {
            this.keyMask &= -33;
            return;
        }

        if (keyCode == Canvas.KEY_NUM7) {
            this.keyMask &= -65;
            return;
        }

        if (keyCode == Canvas.KEY_NUM8) {
            this.keyMask &= -129;
            return;
        }

        if (keyCode == Canvas.KEY_NUM9) {
            this.keyMask &= -257;
            return;
        }

        if (keyCode == Canvas.KEY_STAR) {
            this.keyMask &= -513;
            return;
        }

        if (keyCode == Canvas.KEY_NUM0) {
            this.keyMask &= -1025;
            return;
        }

        if (keyCode == Canvas.KEY_POUND) {
            this.keyMask &= -2049;
            return;
        }

        if (keyCode == 0xFFFFFFFA) {
            this.keyMask &= -4097;
            return;
        }

        if (keyCode == 0xFFFFFFF9) {
            this.keyMask &= -8193;
            return;
        }

        int gameAction = LyricsCanvas.instance.getGameAction(keyCode);
        if (gameAction == Canvas.LEFT) {
            this.keyMask &= -16385;
            return;
        }

        if (gameAction == Canvas.UP) {
            this.keyMask &= -32769;
            return;
        }

        if (gameAction == Canvas.RIGHT) {
            this.keyMask &= -65537;
            return;
        }

        if (gameAction == Canvas.DOWN) {
            this.keyMask &= -131073;
            return;
        }

        if (gameAction == Canvas.FIRE) {
            this.keyMask &= -262145;
            return;
        }

    }

    /**
     * keyMask is read, not cleared, so a held key acts on every call. Branches run in order and
     * each can overwrite yesSelected: with UP and DOWN both held, the brake branch leaves it
     * false.
     */
    public final void applyKeys(Car car) {
        // Nitro: NUM2 (0x2), UP (0x8000)
        if ((this.keyMask & 0x2) == 0x2 || (this.keyMask & 0x8000) == 0x8000) {
            if (GameState.paused) {
                yesSelected = true;
            } else if (car.nitro > 0) {
                // Nitro uses one unit per call and stops at zero.
                car.nitro--;
                car.boost();
                car.showNitro = true;
            }
        }

        // Brake: NUM8 (0x80), DOWN (0x20000)
        if ((this.keyMask & 0x80) == 0x80 || (this.keyMask & 0x20000) == 0x20000) {
            if (GameState.paused) {
                yesSelected = false;
            } else {
                car.coast();
            }
        }

        // Left: NUM4 (0x8), LEFT (0x4000)
        if ((this.keyMask & 0x8) == 0x8 || (this.keyMask & 0x4000) == 0x4000) {
            if (!GameState.paused) {
                // Example: LEFT pressed at t=0 and held gives steerLeft(0) on a call at t=600 and
                // steerLeft(1) at t=1200, once more than 1000 ms has passed since the press.
                if (isTimeoutElapsed(1000L)) {
                    car.steerLeft(1);
                } else {
                    car.steerLeft(0);
                }
            } else {
                yesSelected = true;
            }
        }

        // Right: NUM6 (0x20), RIGHT (0x10000)
        if ((this.keyMask & 0x20) == 0x20 || (this.keyMask & 0x10000) == 0x10000) {
            // Uses the same lastSteerTime as left, so a RIGHT press also restarts the timer for
            // left.
            if (!GameState.paused) {
                if (isTimeoutElapsed(1000L)) {
                    car.steerRight(1);
                } else {
                    car.steerRight(0);
                }
            } else {
                yesSelected = false;
            }
        }

        // Pause: key code -6 (0x1000)
          if ((this.keyMask & 0x1000) == 0x1000)
          {
            // True at most once per 500 ms, so holding the key does not flip the state on every
            // call.
            if (this.tryConsumeTimeout(500L))
            {
              // Running: pause and remember when
              if (!GameState.paused)
              {
                GameState.paused = !GameState.paused;
                GameScene.instance.elapsedTime = System.currentTimeMillis();
              }

              // Paused: resume and add the paused time
              else if (!yesSelected)
              {
                GameState.paused = !GameState.paused;
                // Example: paused at 10000 ms and resumed at 13000 ms adds 3000 to pausedTotal.
                GameScene.instance.pausedTotal += System.currentTimeMillis() - GameScene.instance.elapsedTime;

              }

              // Otherwise: leave the race for the menu
              else
              {
                // Reached while paused with yesSelected set.
                GameState.won = false;
                // These flags only request the finish; paused stays set here.
                GameState.mode = 0;
                GameState.finishRequested = true;
              }
            }
          }
      // FIRE (0x40000), only while paused
      if ((keyMask & 0x40000) == 0x40000 && GameState.paused && tryConsumeTimeout(500L))
      {
        // Leave the race for the menu
        if(yesSelected)
        {
          // This block runs after the pause key's and uses the same lastToggleTime, so if the
          // pause key has just paused the game in this call, FIRE must wait another 500 ms before
          // choosing.
          GameState.won = false;
          GameState.mode = 0;
          GameState.finishRequested = true;
        }

        // Resume and add the paused time
        else
        {
          GameState.paused = !GameState.paused;
          GameScene.instance.pausedTotal += System.currentTimeMillis() - GameScene.instance.elapsedTime;

        }
      }
    }

    /**
     * True only when strictly more than timeout ms have passed since the last steering press; it
     * leaves the timestamp alone.
     */
    private boolean isTimeoutElapsed(long timeout) {
        if (System.currentTimeMillis() - this.lastSteerTime > timeout) {
            return true;
        }
        return false;
    }

    /**
     * A true result restarts lastToggleTime, so the next true needs another full timeout; exactly
     * timeout ms gives false.
     */
    private boolean tryConsumeTimeout(long timeout) {
        if (System.currentTimeMillis() - this.lastToggleTime > timeout) {
            this.lastToggleTime = System.currentTimeMillis();
            return true;
        }
        return false;
      }
 }
