package com.dravilix.electricsparks.wallpaper;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one sound at a time through a MediaPlayer.
 */
public class SoundPlayer {

	private static MediaPlayer mPlayer;

	/**
	 * Stops what plays, then plays the raw resource once; the listener, when not null, is told
	 * when the sound ends.
	 */
	public static void playSoundMP(Context context, int resid, MediaPlayer.OnCompletionListener listener) {
		stopMusic();
		mPlayer = MediaPlayer.create(context, resid);
		if (mPlayer != null) {
			mPlayer.setOnCompletionListener(listener);
			mPlayer.start();
		}
	}

	/**
	 * Stops and releases what plays; does nothing when nothing does.
	 */
	public static void stopMusic() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}
}
