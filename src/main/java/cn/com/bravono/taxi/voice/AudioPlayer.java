/*
 * Keeps at most one MediaPlayer in player, and every play call first stops and releases the
 * current one. The prepared and completion listeners compare their player with the field. A late
 * callback from a replaced player therefore neither starts it nor clears the newer one.
 */
package cn.com.bravono.taxi.voice;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one sound at a time, a raw resource or a file; a new sound stops the one playing.
 */
public class AudioPlayer {
	private final Context context;
	private MediaPlayer player;

	public AudioPlayer(Context context) {
		this.context = context;
	}

	public void mp3Player(int resId) {
		stop();
		// create returns null when the resource cannot be prepared, and then nothing plays and
		// player stays null.
		MediaPlayer mp = MediaPlayer.create(context, resId);
		if (mp != null) {
			start(mp);
		}
	}

	/** The file is prepared asynchronously and starts when ready. */
	public void mp3Player(String path) {
		stop();
		final MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(path);
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer m) {
					if (player == m) {
						m.start();
					}
				}
			});
			// Assigned before prepareAsync so the onPrepared check matches this player.
			player = mp;
			mp.setOnCompletionListener(completion);
			mp.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure, such as a bad path or missing file, the new player is released and
			// nothing plays.
			mp.release();
			player = null;
		}
	}

	public boolean isPlaying() {
		try {
			return player != null && player.isPlaying();
		} catch (IllegalStateException e) {
			return false;
		}
	}

	private void start(MediaPlayer mp) {
		player = mp;
		mp.setOnCompletionListener(completion);
		mp.start();
	}

	private final MediaPlayer.OnCompletionListener completion = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer m) {
			if (player == m) {
				player = null;
			}
			m.release();
		}
	};

	private void stop() {
		if (player != null) {
			try {
				player.stop();
			} catch (IllegalStateException e) {
			}
			player.release();
			player = null;
		}
	}
}
