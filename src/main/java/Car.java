/*
 * Models the player's car for a 176 by 220 screen, and draws it. Speed, lateral position and
 * distance are kept in hundredths, and whole units come from dividing by 100. The constructor
 * derives base stats from Profile.selected, stores them through initRace and loads every image.
 * Input methods such as accelerate, boost, coast, slowDown, the two steer methods and drift change
 * speed and position between frames. update, called once per frame, rescales to the frame rate,
 * advances laps and distance, ends the race on damage or the last lap, and draws the car, flames,
 * stop image and HUD. State is shared through GameState, LyricsCanvas.instance and
 * GameScene.instance.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Car 
{
       /**
        * Static, so every Car shares one image, and each constructor replaces it with the selected
        * car's sprite sheet.
        */
       public static Image     carImage;
       public Image    menuImage;
	public Image kmhImage;
	public Image lapImage;
	public Image placeImage;
	public Image digitsImage;
        public Image smallDigitsImage;
	public Image gaugeImage;
	public Image accelBarImage;
	public Image damageBarImage;
	public Image gameOverImage;
       /**
        * speed drives distance (speed / 100 per tick) and steering, while displaySpeed feeds the
        * speedometer (displaySpeed / 4) and the crash damage.
        */
       public int speed;
       public int displaySpeed;
       /**
        * Lateral offset in hundredths, kept within plus or minus GameState.limit * speedFactor.
        * The car is drawn position / 300 pixels left of centre.
        */
       public int position;
       /**
        * Base values that updateScale restores before each rescale. startOffset reaches initRace
        * as weight, and releaseRate is the unscaled deceleration.
        */
       public int topSpeed, rampRate, startOffset, releaseRate;	
	private int bounceOffset;
	/**
	 * Always 10, so the lateral bound is GameState.limit * 10.
	 */
	private int speedFactor;
	/**
	 * One row per spriteIndex. Index 2 of a row is the width and index 3 the height, which are
	 * used to centre and bottom-align the sprite.
	 */
	private short[][] spriteData;
	private Image stopImage;
	/**
	 * update turns accelerating into steerRight(0) and braking into steerLeft(0) each frame.
	 */
	public boolean accelerating = false;
	public boolean braking = false;
      
	public int distance;
	/**
	 * lap is distance / GameState.lapLength. lastLap holds the lap at the last refill, so a change
	 * is seen once.
	 */
	private int lap, lastLap;
	public int damage, nitro;
	/**
	 * The current, frame-rate-scaled values: initRace sets them and updateScale rewrites them.
	 */
	public int brakeForce, maxSpeed, acceleration, deceleration, weight, jumpOffset;
	private short spriteIndex;
	public boolean showNitro;
	private Image[] nitroFlames;
	private Random random;
	/**
	 * The last steering argument, which drift reuses in its divisor.
	 */
	private short gear;
	private boolean gameOver, crashing, showStopImage, refillDue;
	/**
	 * A single timestamp shared by every hasIntervalElapsed call, so the distance tick, the finish
	 * delay and the game-over delay all reset the same clock.
	 */
	private long lastTime;
	public int totalDistance;
	private int maxNitro;
       public int curve;

	/**
	 * Adds 5 to GameState.loadProgress here, 10 more in initRace and 10 more after loading, for 25
	 * in all when every image loads.
	 */
	public Car(int decelerationRate, int brakeRate) {
		GameState.loadProgress += 5;
		if (Profile.selected.carIndex < 3) {
			// Only cars below 3 preset scaledFps to 20. updateScale compares that value with the
			// real fps and scales by 20 / fps.
			LyricsCanvas.instance.scaledFps = 20;
			// Example: carIndex 1 with levels[0] = 0 gives (120 + 30 + 40) * 4 = 760.
			topSpeed = (120 + 30 * Profile.selected.carIndex + 40 * (Profile.selected.levels[0] + 1)) * 4;
			// At levels[0] = 1 the bonus is 60 rather than 80, so carIndex 0 gets (120 + 60) * 4 =
			// 720 instead of 800.
			if (Profile.selected.levels[0] + 1 == 2) {
				topSpeed = (120 + 30 * Profile.selected.carIndex + 60) * 4;
			}
			// Integer division gives 6 for cars 0 and 1 and 7 for car 2.
			rampRate = 6 + Profile.selected.carIndex / 2;
			// Example: carIndex 2 with levels[1] = 0 gives 320 + 20 - 20 = 320. This becomes
			// weight in the steering formula.
			startOffset = 320 + Profile.selected.carIndex * 10 - 20 * (1 - Profile.selected.levels[1]);
		} else {
                    // Example: levels[0] = 0 gives 950, with no per-car term.
                    topSpeed = 900 + 50 * (Profile.selected.levels[0] + 1);
			rampRate = 7 + Profile.selected.carIndex / 2;
                    startOffset = 320 + Profile.selected.carIndex * 10 - 20 * (1 - Profile.selected.levels[1]); 
		}

         // topSpeed, rampRate and startOffset become maxSpeed, acceleration and weight.
         initRace(topSpeed, rampRate, startOffset, decelerationRate, brakeRate);
        
		spriteIndex = 0;
		jumpOffset = 0;
		gear = 0;
      curve = 0;
		bounceOffset = 0;
		lap = 0;
		damage = 0;
		speedFactor = 10;

		// Cars 0 to 2 get one extra 200 of nitro over cars 3 and up. At levels[2] = 1 that is 400,
		// drawn as 400 / 24 = 16 bar segments.
		if (Profile.selected.carIndex < 3) {
			nitro = maxNitro = 200 * (Profile.selected.levels[2] + 1);
		} else {
			nitro = maxNitro = 200 * Profile.selected.levels[2];
		}

		crashing = false;
		gameOver = false;
		showNitro = false;
		refillDue = false;
		random = new Random();

		try {
			// The file names are built from carIndex. If any load throws, the rest of this block
			// is skipped, the trace is printed, the later images stay null, and the +5 at the end
			// of the block is lost.
			Car.carImage = Image.createImage(new StringBuffer("/images/data/image/cars/backview/car").append(Profile.selected.carIndex).append(".png").toString());
			spriteData = GameScene.instance.readShapes(new StringBuffer("/images/data/image/cars/backview/car").append(Profile.selected.carIndex).append(".bin").toString());
			stopImage = Image.createImage(new StringBuffer("/images/data/image/cars/player/car").append(Profile.selected.carIndex).append("stop.png").toString());
			
			GameState.loadProgress += 5;
			
			menuImage = Image.createImage("/images/data/image/interface/menu.png");
			kmhImage = Image.createImage("/images/data/image/interface/kmh.png");
			gaugeImage = Image.createImage("/images/data/image/interface/shkala.png");
			accelBarImage = Image.createImage("/images/data/image/interface/accel.png");
			damageBarImage = Image.createImage("/images/data/image/interface/yron.png");
			lapImage = Image.createImage("/images/data/image/interface/kryg.png");
			placeImage = Image.createImage("/images/data/image/interface/mesto.png");
			digitsImage = Image.createImage("/images/data/image/interface/cifri.png");
                     smallDigitsImage = Image.createImage("/images/data/image/interface/cifri2.png");
			gameOverImage = Image.createImage("/images/data/image/interface/gameover.png");

			nitroFlames = new Image[4];
			nitroFlames[0] = Image.createImage("/images/data/image/cars/nitro/fire_right.png");
			nitroFlames[1] = Image.createImage("/images/data/image/cars/nitro/fire_right2.png");
			nitroFlames[2] = Image.createImage("/images/data/image/cars/nitro/fire_left.png");
			nitroFlames[3] = Image.createImage("/images/data/image/cars/nitro/fire_left2.png");
		} catch (Exception e) {
			e.printStackTrace();
		}

		GameState.loadProgress += 5;
		System.gc();
	}

	/**
	 * Resets the per-race motion state and restarts the shared timer, so the first interval is
	 * measured from this call.
	 */
	public final void initRace(int maxSpeed, int acceleration, int weight, int deceleration, int brakeForce) {
		GameState.loadProgress += 5;

		this.maxSpeed = maxSpeed;
		this.acceleration = acceleration;
		this.weight = weight;
		this.deceleration = deceleration;
		this.brakeForce = brakeForce;

		speed = 0;
		displaySpeed = 0;
		// The race starts 13 units to one side, which draws the car 1300 / 300 = 4 pixels right of
		// centre.
		position = -1300;
		totalDistance = 0;
		distance = 0;
		// Keeps the unscaled deceleration so updateScale can start again from it.
		releaseRate = deceleration;
		this.deceleration = deceleration;
		lastTime = System.currentTimeMillis();

		GameState.loadProgress += 5;
	}

	/**
	 * Returns whole units by truncating the hundredths.
	 */
	public final int getMaxSpeed() {
		return maxSpeed / 100;
	}

	public final int getPosition() {
		return position / 100;
	}

	/**
	 * The position argument is in whole units and is stored times 100. Damage is added only on the
	 * first hit of a crash: at displaySpeed 800 that is 10 + 2 * 8 = 26. Speed then stays at 200
	 * until the bounce has run down in update.
	 */
	public final void onCollision(int applyPosition) {
		position = applyPosition * 100;
		if (!crashing) {
			damage += 10 + 2 * (displaySpeed / 100);
		}
		speed = 200;
		displaySpeed = 200;
		bounceOffset = 20;
		crashing = true;
	}

	/**
	 * Adds acceleration while below the cap. The step that crosses the cap can overshoot it, and
	 * the next call snaps back. Example: maxSpeed 760, acceleration 6, speed 758 goes to 764 and
	 * then to 760.
	 */
	public final void accelerate() {
		if (speed < maxSpeed) {
			speed += acceleration;
		} else {
			speed = maxSpeed;
		}

		// displaySpeed ramps separately toward topSpeed by rampRate, with the same
		// overshoot-then-snap behaviour.
		if (displaySpeed < topSpeed) {
			displaySpeed += rampRate;
		} else {
			displaySpeed = topSpeed;
		}

		spriteIndex = 0;
		// Pressing on at a side bound with speed above 10 applies slowDown as well, so hugging the
		// edge costs speed.
		if (Math.abs(position) >= GameState.limit * speedFactor && speed > 10) {
			slowDown();
		}

		showStopImage = false;
	}

	/**
	 * The same as accelerate, but both caps are raised by 300. Example: maxSpeed 760 allows speed
	 * up to 1060.
	 */
	public final void boost() {
		if (speed < maxSpeed + 300) {
			speed += acceleration;
		} else {
			speed = maxSpeed + 300;
		}

		if (displaySpeed < topSpeed + 300) {
			displaySpeed += rampRate;
		} else {
			displaySpeed = topSpeed + 300;
		}

		spriteIndex = 0;
		if (Math.abs(position) >= GameState.limit * speedFactor && speed > 10) {
			slowDown();
		}

		showStopImage = false;
	}

	public final void coast() {
		// A positive speed can step below zero by up to deceleration - 1. The next call then
		// zeroes both speeds.
		if (speed > 0) {
			speed -= deceleration;
		} else {
			speed = 0;
			displaySpeed = 0;
		}

		if (displaySpeed > 0) {
			displaySpeed -= releaseRate;
		} else {
			displaySpeed = 0;
		}

		spriteIndex = 0;
		// Makes update draw the stop image on the next frame.
		showStopImage = true;
	}

	/**
	 * Takes whole units, so setSpeed(5) stores 500 in both speed fields.
	 */
	public final void setSpeed(int applySpeed) {
		speed = applySpeed * 100;
		displaySpeed = applySpeed * 100;
		spriteIndex = 0;
	}

	/**
	 * Subtracts brakeForce only while above 100, so a value can end just under 100 but never keeps
	 * falling from there.
	 */
	public final void slowDown() {
		if (speed > 100) {
			speed -= brakeForce;
		}

		if (displaySpeed > 100) {
			displaySpeed -= brakeForce;
		}

		spriteIndex = 0;
	}

	/**
	 * Moves right by (300 + weight + gear * 30) * 10 * |speed| / (10000 - gear * 2000). Example:
	 * gear 0, weight 320, speed 760 gives 6200 * 760 / 10000 = 471. Once at the bound, nothing
	 * changes, not even spriteIndex.
	 */
	public final void steerRight(int applyGear) {
		gear = (short)applyGear;
		if (position < GameState.limit * speedFactor) {
			position += (300 + weight + applyGear * 30) * 10 * Math.abs(speed) / (10000 + -applyGear * 2000);
			// Crossing the bound clamps position and slows the car, with a 100 ms vibration when
			// enabled.
			if (position > GameState.limit * speedFactor) {
				position = GameState.limit * speedFactor;
				slowDown();
				if (GameState.vibrationOn) {
					LyricsCanvas.instance.midi.vibrate(100);
					System.gc();
				}

			}

			spriteIndex = 1;
		}
	}

	public final void steerLeft(int applyGear) {
		gear = (short)applyGear;
		// The mirror of steerRight: the same step size, but subtracted and clamped at the negative
		// bound.
		if (position > -GameState.limit * speedFactor) {
			position -= (300 + weight + applyGear * 30) * 10 * Math.abs(speed) / (10000 + -applyGear * 2000);
			if (position < -GameState.limit * speedFactor) {
				position = -GameState.limit * speedFactor;
				slowDown();
				if (GameState.vibrationOn) {
					LyricsCanvas.instance.midi.vibrate(100);
					System.gc();
				}

			}

			spriteIndex = 2;
		}
	}

	/**
	 * Inside the bounds, with speed at least 100, it moves by direction * speed * 100 / (maxSpeed
	 * * (60 + gear * 30)). Example: speed 760, maxSpeed 760, gear 0 moves 76000 / 45600 = 1. A
	 * step can overshoot the bound, and the next call clamps it and slows.
	 */
	public final void drift(int applyDirection) {
		if (Math.abs(position) <= GameState.limit * speedFactor && speed >= 100) {
			position += applyDirection * speed * 100 / (maxSpeed * (60 + gear * 30));
		} else if (position > GameState.limit * speedFactor) {
			position = GameState.limit * speedFactor;
			slowDown();
		} else if (position < -GameState.limit * speedFactor) {
			position = -GameState.limit * speedFactor;
			slowDown();
		}
	}

	/**
	 * Per-frame step: rescale to the frame rate, refill nitro on lap change, check the end conditions,
	 * advance distance, then draw the car, any flames or stop image, and the HUD.
	 */
	public final void update(Graphics g) {
		updateScale();
		lap = distance / GameState.lapLength;
		// Any lap change sets refillDue and immediately consumes it in refillNitro.
		if (lap - lastLap != 0) {
			refillDue = true;
			refillNitro();
			lastLap = lap;
		}

		// Damage past 200 is capped at 200 and ends the race as game over.
		if (damage > 200 && !GameState.raceOver) {
                    damage = 200;
                    GameState.raceOver = true;
                    gameOver = true;
			speed = 0;
			displaySpeed = 0;
			lastTime = System.currentTimeMillis();
		} else if (lap == GameState.lapCount) {
			GameState.raceOver = true;
                    if (GameState.place == 1) {
                        GameState.won = true;
                        showStopImage = true;
                        slowDown();
                    } else if (!GameState.won) {
                        GameState.won = false;
                        showStopImage = true;
                        slowDown();
                    }
                    if (hasIntervalElapsed(2000L)) {
				GameState.mode = 0;
				GameState.finishRequested = true;
			}
		}

		// Before the finish, distance grows only when more than 5 ms has passed since lastTime,
		// and each such check restarts the shared timer. After the finish it grows every frame.
		if (!GameState.raceOver) {
			if (hasIntervalElapsed(5L)) {
				distance += speed / 100;
				totalDistance += speed / 100;
			}
		} else {
			distance += speed / 100;
			totalDistance += speed / 100;
		}

		// At gear 0 the step is (300 + weight) * 10 * |speed| / 10000.
		if (accelerating) {
			steerRight(0);
		} else if (braking) {
			steerLeft(0);
		}

		// For 2000 ms after game over, the car is drawn only on frames whose millisecond clock is
		// a multiple of 5, so it flickers under the centred game-over image. After that, the race
		// ends as lost.
		if (gameOver) {
			speed = 0;
			displaySpeed = 0;
			if (!hasIntervalElapsed(2000L)) {
				if ((System.currentTimeMillis() % 5L) == 0L) {
					// The sprite is centred on x = 88 and shifted left by position / 300: position
					// 3000 moves it 10 pixels. Its bottom sits 10 pixels above the screen bottom,
					// plus jumpOffset.
					GameScene.instance.drawSprite(g, Car.carImage, spriteData[spriteIndex], 88 - spriteData[spriteIndex][2] / 2 - position / 300, 220 - spriteData[spriteIndex][3] - 10 + jumpOffset - bounceOffset);
				}

				g.drawImage(gameOverImage, (176 - gameOverImage.getWidth()) / 2, (220 - gameOverImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
			} else {
				GameState.won = false;
				GameState.mode = 0;
				GameState.finishRequested = true;
			}
		}
		if (!crashing) {
			GameScene.instance.drawSprite(g, Car.carImage, spriteData[spriteIndex], 88 - spriteData[spriteIndex][2] / 2 - position / 300, 220 - spriteData[spriteIndex][3] - 10 + jumpOffset);
			// Flames are drawn in pairs: a random choice of frame 0 or 1 on one side and frame 2
			// or 3 on the other. Offsets are set per car and per sprite, and cars above 3 get
			// none.
			if (showNitro) {
                            if (Profile.selected.carIndex == 0) {
                                if (spriteIndex == 0) {
                                    g.drawImage(nitroFlames[Math.abs(random.nextInt() % 2)], 88 - spriteData[spriteIndex][2] / 2 - position / 300 + 28, (220 - spriteData[spriteIndex][3]) - 10 + jumpOffset - bounceOffset + 32, Graphics.LEFT | Graphics.TOP);
                                    g.drawImage(nitroFlames[2 + Math.abs(random.nextInt() % 2)], 88 - spriteData[spriteIndex][2] / 2 - position / 300 + 5, (220 - spriteData[spriteIndex][3]) - 10 + jumpOffset - bounceOffset + 32, Graphics.LEFT | Graphics.TOP);
                                } else if (spriteIndex == 1) {
                                    g.drawImage(nitroFlames[Math.abs(random.nextInt() % 2)], 88 - spriteData[spriteIndex][2] / 2 - position / 300 + 31, (220 - spriteData[spriteIndex][3]) - 10 + jumpOffset - bounceOffset + 31, Graphics.LEFT | Graphics.TOP);
                                    g.drawImage(nitroFlames[2 + Math.abs(random.nextInt() % 2)], 88 - spriteData[spriteIndex][2] / 2 - position / 300 + 7, (220 - spriteData[spriteIndex][3]) - 10 + jumpOffset - bounceOffset + 31, Graphics.LEFT | Graphics.TOP);
                                } else if (spriteIndex == 2) {
                                    g.drawImage(nitroFlames[Math.abs(random.nextInt() % 2)], 88 - spriteData[spriteIndex][2] / 2 - position / 300 + 26, (220 - spriteData[spriteIndex][3]) - 10 + jumpOffset - bounceOffset + 31, Graphics.LEFT | Graphics.TOP);
                                    g.drawImage(nitroFlames[2 + Math.abs(random.nextInt() % 2)], 88 - spriteData[spriteIndex][2] / 2 - position / 300 + 2, (220 - spriteData[spriteIndex][3]) - 10 + jumpOffset - bounceOffset + 31, Graphics.LEFT | Graphics.TOP);
                                }
                            } else if (Profile.selected.carIndex == 1) {
                                if (spriteIndex == 0) {
                                    g.drawImage(nitroFlames[Math.abs(random.nextInt() % 2)], 88 - spriteData[spriteIndex][2] / 2 - position / 300 + 27, (220 - spriteData[spriteIndex][3]) - 10 + jumpOffset - bounceOffset + 32, Graphics.LEFT | Graphics.TOP);
                                    g.drawImage(nitroFlames[2 + Math.abs(random.nextInt() % 2)], 88 - spriteData[spriteIndex][2] / 2 - position / 300 + 6, (220 - spriteData[spriteIndex][3]) - 10 + jumpOffset - bounceOffset + 32, Graphics.LEFT | Graphics.TOP);
                                } else if (spriteIndex == 1) {
                                    g.drawImage(nitroFlames[Math.abs(random.nextInt() % 2)], 88 - spriteData[spriteIndex][2] / 2 - position / 300 + 34, (220 - spriteData[spriteIndex][3]) - 10 + jumpOffset - bounceOffset + 31, Graphics.LEFT | Graphics.TOP);
                                    g.drawImage(nitroFlames[2 + Math.abs(random.nextInt() % 2)], 88 - spriteData[spriteIndex][2] / 2 - position / 300 + 12, (220 - spriteData[spriteIndex][3]) - 10 + jumpOffset - bounceOffset + 31, Graphics.LEFT | Graphics.TOP);
                                } else if (spriteIndex == 2) {
                                    g.drawImage(nitroFlames[Math.abs(random.nextInt() % 2)], 88 - spriteData[spriteIndex][2] / 2 - position / 300 + 26, (220 - spriteData[spriteIndex][3]) - 10 + jumpOffset - bounceOffset + 31, Graphics.LEFT | Graphics.TOP);
                                    g.drawImage(nitroFlames[2 + Math.abs(random.nextInt() % 2)], 88 - spriteData[spriteIndex][2] / 2 - position / 300 + 4, (220 - spriteData[spriteIndex][3]) - 10 + jumpOffset - bounceOffset + 31, Graphics.LEFT | Graphics.TOP);
                                }
                            } else if (Profile.selected.carIndex == 2) {
                                if (spriteIndex == 0) {
                                    g.drawImage(nitroFlames[Math.abs(random.nextInt() % 2)], 88 - spriteData[spriteIndex][2] / 2 - position / 300 + 26, (220 - spriteData[spriteIndex][3]) - 10 + jumpOffset - bounceOffset + 32, Graphics.LEFT | Graphics.TOP);
                                    g.drawImage(nitroFlames[2 + Math.abs(random.nextInt() % 2)], 88 - spriteData[spriteIndex][2] / 2 - position / 300 + 7, (220 - spriteData[spriteIndex][3]) - 10 + jumpOffset - bounceOffset + 32, Graphics.LEFT | Graphics.TOP);
                                } else if (spriteIndex == 1) {
                                    g.drawImage(nitroFlames[Math.abs(random.nextInt() % 2)], 88 - spriteData[spriteIndex][2] / 2 - position / 300 + 34, (220 - spriteData[spriteIndex][3]) - 10 + jumpOffset - bounceOffset + 32, Graphics.LEFT | Graphics.TOP);
                                    g.drawImage(nitroFlames[2 + Math.abs(random.nextInt() % 2)], 88 - spriteData[spriteIndex][2] / 2 - position / 300 + 13, (220 - spriteData[spriteIndex][3]) - 10 + jumpOffset - bounceOffset + 32, Graphics.LEFT | Graphics.TOP);
                                } else if (spriteIndex == 2) {
                                    g.drawImage(nitroFlames[Math.abs(random.nextInt() % 2)], 88 - spriteData[spriteIndex][2] / 2 - position / 300 + 27, (220 - spriteData[spriteIndex][3]) - 10 + jumpOffset - bounceOffset + 32, Graphics.LEFT | Graphics.TOP);
                                    g.drawImage(nitroFlames[2 + Math.abs(random.nextInt() % 2)], 88 - spriteData[spriteIndex][2] / 2 - position / 300 + 3, (220 - spriteData[spriteIndex][3]) - 10 + jumpOffset - bounceOffset + 32, Graphics.LEFT | Graphics.TOP);
                                }
                            } else if (Profile.selected.carIndex == 3) {
                                if (spriteIndex == 0) {
                                    g.drawImage(nitroFlames[Math.abs(random.nextInt() % 2)], 88 - spriteData[spriteIndex][2] / 2 - position / 300 + 35, (220 - spriteData[spriteIndex][3]) - 10 + jumpOffset - bounceOffset + 26, Graphics.LEFT | Graphics.TOP);
                                    g.drawImage(nitroFlames[2 + Math.abs(random.nextInt() % 2)], 88 - spriteData[spriteIndex][2] / 2 - position / 300 + 8, (220 - spriteData[spriteIndex][3]) - 10 + jumpOffset - bounceOffset + 26, Graphics.LEFT | Graphics.TOP);
                                } else if (spriteIndex == 1) {
                                    g.drawImage(nitroFlames[Math.abs(random.nextInt() % 2)], 88 - spriteData[spriteIndex][2] / 2 - position / 300 + 36, (220 - spriteData[spriteIndex][3]) - 10 + jumpOffset - bounceOffset + 26, Graphics.LEFT | Graphics.TOP);
                                    g.drawImage(nitroFlames[2 + Math.abs(random.nextInt() % 2)], 88 - spriteData[spriteIndex][2] / 2 - position / 300 + 10, (220 - spriteData[spriteIndex][3]) - 10 + jumpOffset - bounceOffset + 26, Graphics.LEFT | Graphics.TOP);
                                } else if (spriteIndex == 2) {
                                    g.drawImage(nitroFlames[Math.abs(random.nextInt() % 2)], 88 - spriteData[spriteIndex][2] / 2 - position / 300 + 31, (220 - spriteData[spriteIndex][3]) - 10 + jumpOffset - bounceOffset + 26, Graphics.LEFT | Graphics.TOP);
                                    g.drawImage(nitroFlames[2 + Math.abs(random.nextInt() % 2)], 88 - spriteData[spriteIndex][2] / 2 - position / 300 + 5, (220 - spriteData[spriteIndex][3]) - 10 + jumpOffset - bounceOffset + 26, Graphics.LEFT | Graphics.TOP);
                                }
                            }

				// Cleared after drawing, so flames show only on frames where showNitro is set
				// again.
				showNitro = false;
			}
		} else if (bounceOffset > 0) {
			--bounceOffset;
			speed = 200;
			displaySpeed = 200;
			if (bounceOffset % 2 == 0) {
				GameScene.instance.drawSprite(g, Car.carImage, spriteData[spriteIndex], 88 - spriteData[spriteIndex][2] / 2 - position / 300, 220 - spriteData[spriteIndex][3] - 10 + jumpOffset - bounceOffset);
			}

		} else {
			// One frame after bounceOffset reaches 0, crashing clears, and that frame draws no
			// car.
			bounceOffset = 0;
			crashing = false;
		}

		// Drawn only for cars 0 to 3 and only on the straight sprite. The anchor value 20 equals
		// Graphics.TOP | Graphics.LEFT.
		if (showStopImage) {
                    if (Profile.selected.carIndex == 0) {
                        if (spriteIndex == 0) g.drawImage(stopImage, 88 - spriteData[spriteIndex][2] / 2 - position / 300 + 2, 220 - spriteData[spriteIndex][3] - 10 + jumpOffset - bounceOffset + 21, 20);
                    } else if (Profile.selected.carIndex == 1) {
                        if (spriteIndex == 0) g.drawImage(stopImage, 88 - spriteData[spriteIndex][2] / 2 - position / 300 + 9, 220 - spriteData[spriteIndex][3] - 10 + jumpOffset - bounceOffset + 22, 20);
                    }   else if (Profile.selected.carIndex == 2) {
                        if (spriteIndex == 0) g.drawImage(stopImage, 88 - spriteData[spriteIndex][2] / 2 - position / 300, 220 - spriteData[spriteIndex][3] - 10 + jumpOffset - bounceOffset + 13, 20);
                    }   else if (Profile.selected.carIndex == 3) {
                        if (spriteIndex == 0) g.drawImage(stopImage, 88 - spriteData[spriteIndex][2] / 2 - position / 300 + 9, 220 - spriteData[spriteIndex][3] - 10 + jumpOffset - bounceOffset + 14, 20);
                    }

			showStopImage = false;
		}

		drawHud(g);
	}

	/**
	 * Adds 48 nitro once per lap change, never above maxNitro.
	 */
	private void refillNitro() {
		if (refillDue) {
			nitro += 48;
			if (nitro > maxNitro) nitro = maxNitro;
			refillDue = false;
		}
	}

	/**
	 * Returns true and restarts lastTime only once more than interval ms has passed since the last
	 * restart by any caller.
	 */
	private boolean hasIntervalElapsed(long interval) {
		if (System.currentTimeMillis() - lastTime > interval) {
			lastTime = System.currentTimeMillis();
			return true;
		}

		return false;
	}

	/**
	 * Draws fixed HUD images at the corners, then two bar gauges, then place and lap as digit
	 * strips.
	 */
	private void drawHud(Graphics g) {
		g.drawImage(menuImage, 3, 218 - menuImage.getHeight(), Graphics.TOP | Graphics.LEFT);
		g.drawImage(kmhImage, 176 - kmhImage.getWidth() - 3, 218 - kmhImage.getHeight(), Graphics.TOP | Graphics.LEFT);
           // A negative displaySpeed shows as 0. Example: displaySpeed 760 shows 190.
           if (displaySpeed >= 0) drawNumber(g, displaySpeed / 4 , 176 - kmhImage.getWidth() -3, 208 - kmhImage.getHeight(), smallDigitsImage, 10, true);
		else if (displaySpeed < 0) drawNumber(g, 0, 176 - kmhImage.getWidth() -3, 208 - kmhImage.getHeight(), smallDigitsImage, 10, true);        
		g.drawImage(gaugeImage, 3, 3, Graphics.TOP | Graphics.LEFT);
		g.drawImage(accelBarImage, 3, 3 + gaugeImage.getHeight() + 2, Graphics.TOP | Graphics.LEFT);
			g.setColor(128, 128, 128);  
		// One 3-pixel segment per 24 nitro. The damage bar below uses one per 12, so the damage cap
		// of 200 gives 16 segments.
		for (int i1 = 0; i1 < nitro / 24; ++i1) {
			g.fillRect(6 + i1 * 3, 4, 2, gaugeImage.getHeight() - 2);
		}
		g.drawImage(gaugeImage, 176 - gaugeImage.getWidth() - 3, 3, Graphics.TOP | Graphics.LEFT);
		g.drawImage(damageBarImage, 176 - damageBarImage.getWidth() - 3, 3 + gaugeImage.getHeight() + 2, Graphics.TOP | Graphics.LEFT);
			g.setColor(128, 128, 128);   
		// The damage segments start at the right gauge's left edge.
		for (int i2 = 0; i2 < damage / 12; ++i2) {
			g.fillRect(176 - gaugeImage.getWidth() + i2 * 3, 4, 2, gaugeImage.getHeight() - 2);
		}
		g.drawImage(placeImage, 3, 3 + gaugeImage.getHeight() + accelBarImage.getHeight() + digitsImage.getHeight() + 2 + 5 + 6, Graphics.TOP | Graphics.LEFT);
		// Place and racer count are drawn as single frames of the digit strip, with the slash
		// between them.
		drawNumber(g, GameState.place, 3, 6 + gaugeImage.getHeight() + accelBarImage.getHeight() + 6, digitsImage, 12, false);
		drawSlash(g, "/"  , 11, 6 + gaugeImage.getHeight() + accelBarImage.getHeight() + 6, digitsImage, 12);
		drawNumber(g, GameState.racerCount, 17, 6 + gaugeImage.getHeight() + accelBarImage.getHeight() + 6, digitsImage, 12, false);
		g.drawImage(lapImage, 176 - lapImage.getWidth() - 3, 3 + gaugeImage.getHeight() + accelBarImage.getHeight() + digitsImage.getHeight() + 2 + 5 + 6, Graphics.TOP | Graphics.LEFT);
            // On the final lap the counter stops at lapCount instead of showing one past it.
            if ((lap + 1 - GameState.lapCount) <= 0) drawNumber(g, lap + 1, 176 - lapImage.getWidth() - 6, 6 + gaugeImage.getHeight() + accelBarImage.getHeight() + 6, digitsImage, 12, false);
		else drawNumber(g, lap, 176 - lapImage.getWidth() - 6, 6 + gaugeImage.getHeight() + accelBarImage.getHeight() + 6, digitsImage, 12, false);
		drawSlash(g, "/"  , 176 - lapImage.getWidth() - 6 + 5, 6 + gaugeImage.getHeight() + accelBarImage.getHeight() + 6, digitsImage, 12);
		drawNumber(g, GameState.lapCount, 176 - lapImage.getWidth() - 6 + 12, 6 + gaugeImage.getHeight() + accelBarImage.getHeight() + 6, digitsImage, 12, false);

	}

	/**
	 * image is a strip of frameCount equal-width frames. Each digit is shown by clipping to one
	 * frame width and shifting the strip left by digit * frameWidth.
	 */
	private void drawNumber(Graphics graphics, int value, int x, int y, Image image, int frameCount, boolean isSpeedometer) {
		try {
			int frameWidth = image.getWidth() / frameCount;

			// The speedometer draws three digits, frameWidth - 3 apart. Hundreds appear only when
			// nonzero, tens when nonzero or when value exceeds 10, and ones always. Example: 190
			// draws 1, 9 and 0, and 5 draws only the 5.
			if (isSpeedometer) {
				for (int i = 0; i < 3; i++) {
					graphics.setClip(x + i * (frameWidth - 3), y, frameWidth, image.getHeight());
					if (i == 0 && value / 100 != 0) {
						graphics.drawImage(image, x + i * (frameWidth - 3) - (value / 100) * frameWidth, y, Graphics.TOP | Graphics.LEFT);
					} else if (i == 1 && (value % 100 / 10 != 0 || value > 10)) {
						graphics.drawImage(image, x + i * (frameWidth - 3) - (value % 100 / 10) * frameWidth, y, Graphics.TOP | Graphics.LEFT);
					} else if (i == 2) {
						graphics.drawImage(image, x + i * (frameWidth - 3) - (value % 100 % 10) * frameWidth, y, Graphics.TOP | Graphics.LEFT);
					}
				}
			} else {
				graphics.setClip(x, y, frameWidth, image.getHeight());
				graphics.drawImage(image, x - value * frameWidth, y, Graphics.TOP | Graphics.LEFT);
			}

			// Restores the full-screen clip so later drawing is not confined to the last digit.
			// Any exception skips this.
			graphics.setClip(0, 0, 176, 220);
		} catch (Exception e) {
		}
	}

	private void drawSlash(Graphics graphics,String value, int x, int y, Image image, int frameCount) {
		try {
			int frameWidth = image.getWidth() / frameCount;

			// The == comparison is on references. It matches because the callers pass the literal
			// "/", and Java interns string literals.
			if (value == "/") {
				graphics.setClip(x, y, frameWidth, image.getHeight());
				// Frame 11 of the strip holds the slash.
				graphics.drawImage(image, x - 11 * frameWidth, y, Graphics.TOP | Graphics.LEFT);
			}

			graphics.setClip(0, 0, 176, 220);
		} catch (Exception e) {
		}
	}
      
      /**
       * Runs only when scaledFps is more than 1 away from fps, and fps is between 1 and 20. Base
       * values are restored, then scaled by 20 / fps. At fps 10, maxSpeed 1000 becomes
       * roundToHundreds(2000000 / 10) = 2000. Vehicle groups are rescaled the same way.
       */
      public final void updateScale() {
		if (LyricsCanvas.instance.scaledFps > LyricsCanvas.instance.fps + 1 || LyricsCanvas.instance.scaledFps < LyricsCanvas.instance.fps - 1) {
			if (LyricsCanvas.instance.fps >= 1 && LyricsCanvas.instance.fps <= 20) {
				// Before rescaling, the current values are set back to their bases and every
				// vehicle is unscaled with mode 1, so repeated rescales do not compound.
				if (LyricsCanvas.instance.scaledFps > 0) {
                            maxSpeed = topSpeed;
                            acceleration = rampRate;
                            deceleration = releaseRate;
                            // Speed is taken from displaySpeed because there is no unscaled copy
                            // of speed.
                            speed = displaySpeed;
                            for (int i1 = 0; i1 < GameScene.instance.vehicleGroups.length; ++i1) {
					for (int i2 = 0; i2 < GameScene.instance.vehicleGroups[i1].count; ++i2) {
						GameScene.instance.vehicleGroups[i1].scaleSpeed(1, i2);
					}
				}
                           }

                           // A zero value falls back to its base, so a zeroed stat cannot stay
                           // zero after scaling.
                           acceleration = acceleration == 0 ? rampRate : acceleration;
                           maxSpeed = maxSpeed == 0 ? topSpeed : maxSpeed;
                           deceleration = deceleration == 0 ? releaseRate : deceleration;
                           // The current fps is recorded, so no further rescale happens until fps
                           // drifts more than 1 away from it.
                           LyricsCanvas.instance.scaledFps = LyricsCanvas.instance.fps;
                           // Multiplying by 100 * 20 / fps and then rounding away the hundred
                           // gives a net factor of 20 / fps.
                           maxSpeed = roundToHundreds(maxSpeed * 100 * 20 / LyricsCanvas.instance.scaledFps);
                           speed = roundToHundreds(speed * 100 * 20 / LyricsCanvas.instance.scaledFps);
                           acceleration = roundToHundreds(acceleration * 100 * 20 / LyricsCanvas.instance.scaledFps);
                           deceleration = roundToHundreds(deceleration * 100 * 20 / LyricsCanvas.instance.scaledFps);
                           for (int i1 = 0; i1 < GameScene.instance.vehicleGroups.length; ++i1) {
					for (int i2 = 0; i2 < GameScene.instance.vehicleGroups[i1].count; ++i2) {
						// Mode 2 applies the new scale to each vehicle after the car's own values
						// are done.
						GameScene.instance.vehicleGroups[i1].scaleSpeed(2, i2);
					}
				}
			}
		}
	}
    
    /**
     * Divides by 100 and rounds up only when the remainder is above 50. So 12351 gives 124, while
     * 12350 gives 123. For negative values the remainder is negative, so the result is truncated
     * toward zero.
     */
    public final int roundToHundreds(int value) {
		return value % 100 > 50 ? value / 100 + 1 : value / 100;
	}

      }
