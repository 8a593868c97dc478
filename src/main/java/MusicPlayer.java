import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer
	{

		 public Player player;
		

		public final void resumeMusic() {
			try {
				// Starts only once and only when music is enabled. player must already exist.
				if (LyricsCanvas.instance.musicStarted || !GameState.musicOn) return;
				player.start();
				LyricsCanvas.instance.musicStarted = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * The old player is stopped and closed first, so player must be non-null. Any exception
		 * returns without a new player.
		 */
		public final void playMusic(String resource) {
			if (GameState.musicOn)
				try {
					player.stop();
					player.close();
					player = Manager.createPlayer(MainClass.instance.getClass().getResourceAsStream(resource), "audio/midi");
					// A loop count of -1 repeats the MIDI indefinitely.
					player.setLoopCount(-1);
					player.start();
					System.gc();
				} catch (Exception e) {
					return;
				}
			else
				player = null;
		}

		public final void loadMusic(String resource) {
			try {
				player = Manager.createPlayer(MainClass.instance.getClass().getResourceAsStream(resource), "audio/midi");
				player.setLoopCount(-1);
			} catch (Exception e) {
			}
		}

		public final void vibrate(int duration) {
		MainClass.instance.display.vibrate(duration);
		}

		/**
		 * Any current player is closed before a new one starts; when music is off it is stopped,
		 * closed and dropped. A failed create still falls through to start, and the outer catch
		 * absorbs the error.
		 */
		public final void updateMusic(String resource) {
			try {
				if (GameState.musicOn) {
					if (player != null) player.close();
					try {
						player = Manager.createPlayer(MainClass.instance.getClass().getResourceAsStream(resource), "audio/midi");
						player.setLoopCount(-1);
					} catch (Exception e) {
					}

					player.start();
					LyricsCanvas.instance.musicStarted = true;
					System.gc();
				} else {
					player.stop();
					player.close();
					player = null;
					LyricsCanvas.instance.musicStarted = false;
					System.gc();
				}
			} catch (Exception e) {
			}
		}
	}
