/*
 * Drives MainActivity's menu under Robolectric. The test taps start and info and checks which
 * activity each one starts, then toggles the sound and music buttons. After each toggle it checks
 * the static flags, the button pictures, the sound pool and the music player. That state lives in
 * MainActivity statics, so setUp resets them before each test.
 */
package ru.pelvivan.rabbits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		// Statics outlive each activity, so without this reset an earlier test's muted sound or
		// stopped music would carry over.
		TestSupport.reset();
	}

	@Test
	public void menuButtonsOpenScreensAndSwitchSoundAndMusic() {
		// setup() runs create, start and resume, after which music is expected to be playing.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		assertTrue(MainActivity.music.isPlaying());

		main.findViewById(R.id.start).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SelectLevel.class.getName(), next.getComponent().getClassName());
		// The tap itself must play the button sound R.raw.bt through the static sound pool.
		assertTrue(shadowOf(MainActivity.soundPool).wasResourcePlayed(R.raw.bt));

		main.findViewById(R.id.info).performClick();
		assertEquals(Info.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		View sound = main.findViewById(R.id.sound);
		assertEquals(R.drawable.btsound, shadowOf(sound.getBackground()).getCreatedFromResId());
		sound.performClick();
		assertFalse(MainActivity.isSound);
		assertEquals(R.drawable.btsoundoff, shadowOf(sound.getBackground()).getCreatedFromResId());
		// Clearing the record first lets the next check see only what playSound does while sound
		// is off.
		shadowOf(MainActivity.soundPool).clearPlayed();
		MainActivity.playSound(MainActivity.sIdHit);
		// With isSound false, playSound must not reach the pool; sIdHit is expected to map to
		// R.raw.hit3.
		assertFalse(shadowOf(MainActivity.soundPool).wasResourcePlayed(R.raw.hit3));

		View music = main.findViewById(R.id.music);
		music.performClick();
		assertFalse(MainActivity.isMusic);
		assertFalse(MainActivity.music.isPlaying());
		assertEquals(R.drawable.btmusicoff, shadowOf(music.getBackground()).getCreatedFromResId());
		// A second tap turns music back on and restores the plain picture, so the toggle works
		// both ways.
		music.performClick();
		assertTrue(MainActivity.music.isPlaying());
		assertEquals(R.drawable.btmusic, shadowOf(music.getBackground()).getCreatedFromResId());
	}
}
