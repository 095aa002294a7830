package ru.pelvivan.rabbits;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Puts the app's statics back to a fresh start, as a new process would have them.
 */
final class TestSupport {
	private TestSupport() {
	}

	static void reset() {
		// Every media source reports 500 ms and prepares with no delay, so MediaPlayer can be
		// prepared under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		MainActivity.soundPool = null;
		MainActivity.music = null;
		MainActivity.adView = null;
		MainActivity.adReceived = false;
		MainActivity.isSound = true;
		MainActivity.isMusic = true;
		MainActivity.isStarted = false;
		MainActivity.showAdCounter = 0;
	}
}
