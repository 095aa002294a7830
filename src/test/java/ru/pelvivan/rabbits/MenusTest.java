/*
 * Walks the app's screens under Robolectric: from the main menu to info, to level select, to the
 * level intro, and from there to the game. follow reads the intent the last tap started, checks
 * its target, and brings that screen up with the pause, set-up, stop order Android uses.
 * Lifecycle-driven code, such as the ad view moving between screens and the music stopping,
 * therefore runs as it would on a device. Progress tests go through SelectLevel's static
 * levelSnippets and its saved state file. Intro tests read the texts laid out under the level
 * title.
 */
package ru.pelvivan.rabbits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {
	/**
	 * The main menu controller is built anew before each test, after TestSupport.reset.
	 */
	ActivityController<MainActivity> main;

	@Before
	public void setUp() {
		TestSupport.reset();
		main = Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Opens what the last tap started, as Android would, and stops the screen that was left. */
	<T extends android.app.Activity> ActivityController<T> follow(android.app.Activity from,
			ActivityController<?> fromController, Class<T> expected) {
		// Asserts that the intent named the expected class before building it, so a wrong target
		// fails here and not later.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// The old screen pauses before the new one is set up and stops afterwards, which is the
		// order Android follows when one activity covers another.
		fromController.pause();
		ActivityController<T> next = Robolectric.buildActivity(expected, intent).setup();
		fromController.stop();
		return next;
	}

	@Test
	public void infoShowsThePictureOfTheLanguageTheVersionAndTheAd() {
		main.get().findViewById(R.id.info).performClick();
		Info info = follow(main.get(), main, Info.class).get();
		ImageView picture = (ImageView) info.findViewById(R.id.bgid);
		assertEquals(R.drawable.infoen, shadowOf(picture.getDrawable()).getCreatedFromResId());
		assertTrue(picture instanceof CustomImageView);
		String text = ((TextView) info.findViewById(R.id.copyright)).getText().toString();
		assertTrue(text, text.startsWith("Version 1.0\nAuthor: "));
		// The one shared ad view must have moved into the info screen's main layout, as its first
		// child.
		assertSame(MainActivity.adView, ((ViewGroup) info.findViewById(R.id.main)).getChildAt(0));
		assertTrue(MainActivity.adReceived);

		// Resuming the menu must take the ad back and leave info's layout empty.
		main.resume();
		assertSame(MainActivity.adView, ((ViewGroup) main.get().findViewById(R.id.main)).getChildAt(0));
		assertEquals(0, ((ViewGroup) info.findViewById(R.id.main)).getChildCount());
	}

	@Test
	public void levelSelectPagesWithArrowsAndOpensOnlyOpenLevels() {
		main.get().findViewById(R.id.start).performClick();
		SelectLevel select = follow(main.get(), main, SelectLevel.class).get();
		ViewPager pager = (ViewPager) select.findViewById(R.id.pager);
		// There are two pages: on the first only the right arrow is enabled, and on the second
		// only the left.
		assertEquals(2, pager.getAdapter().getCount());
		assertFalse(select.btLeft.isEnabled());
		assertTrue(select.btRight.isEnabled());
		select.btRight.performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(select.btLeft.isEnabled());
		assertFalse(select.btRight.isEnabled());
		select.btLeft.performClick();
		assertEquals(0, pager.getCurrentItem());

		// Page buttons are found by level id; on a fresh start level 4 is locked and level 3 is
		// open.
		View locked = select.pages.get(0).findViewById(4);
		assertEquals(R.drawable.btlevellocked, shadowOf(locked.getBackground()).getCreatedFromResId());
		locked.performClick();
		// Tapping a locked button starts nothing.
		assertNull(shadowOf(select).getNextStartedActivity());
		select.pages.get(0).findViewById(3).performClick();
		Intent intro = shadowOf(select).getNextStartedActivity();
		assertEquals(ShowLevel.class.getName(), intro.getComponent().getClassName());
		// The intro receives the level id under Game.LEVEL.
		assertEquals(3, intro.getIntExtra(Game.LEVEL, 0));
	}

	@Test
	public void progressIsKeptAcrossRestartsAndVersionsAndSolvedLevelsAreListed() throws Exception {
		ActivityController<SelectLevel> select = Robolectric.buildActivity(SelectLevel.class).setup();
		// After level 2 is completed, getFreeLevelsId must report 2 first and 0 next.
		SelectLevel.levelCompleted(2);
		int[] free = select.get().getFreeLevelsId();
		assertEquals(2, free[0]);
		assertEquals(0, free[1]);

		// A new SelectLevel must still show level 2 completed and level 4 open, with its button
		// enabled.
		select = Robolectric.buildActivity(SelectLevel.class).setup();
		assertEquals(LevelSnippets.COMPLETED, SelectLevel.levelSnippets.episodes[0][1].state);
		assertEquals(LevelSnippets.OPEN, SelectLevel.levelSnippets.episodes[0][3].state);
		assertTrue(select.get().pages.get(0).findViewById(4).isEnabled());

		// A LevelSnippets built with argument 0, with level 7 completed, is written straight to
		// the state file. Loading it must give versionCode 1 and still keep level 7 completed.
		LevelSnippets old = new LevelSnippets(0);
		old.episodes[0][6].state = LevelSnippets.COMPLETED;
		try (ObjectOutputStream out = new ObjectOutputStream(
				select.get().openFileOutput(SelectLevel.LEVEL_STATE_FILE, Context.MODE_PRIVATE))) {
			out.writeObject(old);
		}
		Robolectric.buildActivity(SelectLevel.class).setup();
		assertEquals(1, SelectLevel.levelSnippets.versionCode);
		assertEquals(LevelSnippets.COMPLETED, SelectLevel.levelSnippets.episodes[0][6].state);
		assertEquals(1, select.get().getCompletedLevels().versionCode);
	}

	@Test
	public void skippedLevelsKeepThreeOpenAndTheLastLevelHasNoNext() {
		// With nothing completed, levels 1 to 3 are open. Completing level 2 opens level 4, so
		// three stay open: 1, 3 and 4.
		SelectLevel.levelSnippets = new LevelSnippets(1);
		SelectLevel.updateSkipped();
		assertEquals(List.of(1, 2, 3), openLevels());
		SelectLevel.levelSnippets.episodes[0][1].state = LevelSnippets.COMPLETED;
		SelectLevel.updateSkipped();
		assertEquals(List.of(1, 3, 4), openLevels());
		// Level 40 is the last: the next level after both 39 and 40 is 40.
		assertEquals(40, SelectLevel.getNextLevel(39));
		assertEquals(40, SelectLevel.getNextLevel(40));
	}

	/**
	 * Lists the 1-based ids of the levels in episode 0, positions 0 to 39, whose state is OPEN.
	 */
	List<Integer> openLevels() {
		List<Integer> open = new ArrayList<>();
		for (int i = 0; i < 40; i++)
			if (SelectLevel.levelSnippets.episodes[0][i].state == LevelSnippets.OPEN)
				open.add(i + 1);
		return open;
	}

	ActivityController<ShowLevel> intro(int level) {
		Robolectric.buildActivity(SelectLevel.class).setup();
		return Robolectric.buildActivity(ShowLevel.class, new Intent().putExtra(Game.LEVEL, level)).setup();
	}

	/**
	 * Collects the text of every TextView under v, depth first and in child order. The intro tests
	 * index into this list by position.
	 */
	static List<String> texts(View v, List<String> out) {
		if (v instanceof TextView)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void introShowsTheLevelItsCountsAndItsHintWrappedAndStartsTheGame() {
		ShowLevel intro = intro(1).get();
		Level level = intro.levelObj;
		// Positions in this list: 0 is the title, 2 the time, 3 the count of type-0 rabbits, 4 the
		// hole count, and 5 onward the hint lines.
		List<String> texts = texts(intro.findViewById(R.id.leveltitle), new ArrayList<>());
		assertEquals("LEVEL 1", texts.get(0));
		assertEquals(intro.getTime(), texts.get(2));
		int white = 0;
		for (Level.Rabbit r : level.rabbits)
			white += r.type == 0 ? 1 : 0;
		assertEquals(String.valueOf(white), texts.get(3));
		assertEquals(String.valueOf(level.holes.size()), texts.get(4));
		String hint = intro.getString(R.string.level1tip);
		List<String> lines = texts.subList(5, texts.size());
		assertTrue(lines.size() > 1);
		// Joined and trimmed, the lines must give back the hint exactly, and there must be more
		// than one line, so the hint was wrapped.
		assertEquals(hint, String.join("", lines).trim());
		for (String line : lines) {
			// Each line, measured in a text view built with the intro's own parameters, must be
			// narrower than the screen width less 64 dp.
			MyTextView tv = intro.setMyTextView(line, intro.tparams);
			assertTrue(tv.getTextWidth() < intro.screenWidth - 64 * intro.density);
		}

		intro.bt.performClick();
		Intent game = shadowOf(intro).getNextStartedActivity();
		assertEquals(Game.class.getName(), game.getComponent().getClassName());
		assertEquals(1, game.getIntExtra(Game.LEVEL, 0));
		// Tapping start also finishes the intro.
		assertTrue(intro.isFinishing());

		ShowLevel six = intro(6).get();
		LinearLayout title = (LinearLayout) six.findViewById(R.id.leveltitle);
		assertEquals(1, ((ViewGroup) title.getChildAt(1)).getChildCount());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void aHintWordWiderThanTheLineTakesALineOfItsOwn() {
		ShowLevel intro = intro(5).get();
		List<String> texts = texts(intro.findViewById(R.id.leveltitle), new ArrayList<>());
		assertTrue(String.join("", texts).endsWith(" " + intro.getString(R.string.level5tip)));
	}

	@Test
	public void introTimeIsMinutesAndTwoDigitSeconds() {
		ShowLevel intro = intro(1).get();
		// 65 seconds gives 1:05 and 600 gives 10:00: minutes are not padded, and seconds always
		// have two digits.
		intro.levelObj.timeSec = 65;
		assertEquals("1:05", intro.getTime());
		intro.levelObj.timeSec = 600;
		assertEquals("10:00", intro.getTime());
	}

	@Test
	public void everyFourthIntroShowsTheAdWhoseCloseButtonEnablesStart() {
		// Nine intros are opened in a row, each after a new SelectLevel. With showAdCounter reset
		// to 0, the ad must appear on the fifth and the ninth.
		int[] shows = new int[9];
		for (int i = 0; i < 9; i++) {
			ShowLevel intro = intro(1).get();
			shows[i] = intro.findViewById(R.id.main) == null ? 0 : 1;
			if (shows[i] == 1) {
				// While the ad shows, start is disabled and the shared ad view is the second child
				// of R.id.main. Closing it enables start and removes R.id.main.
				assertFalse(intro.bt.isEnabled());
				assertSame(MainActivity.adView, ((ViewGroup) intro.findViewById(R.id.main)).getChildAt(1));
				intro.findViewById(R.id.closead).performClick();
				assertTrue(intro.bt.isEnabled());
				assertNull(intro.findViewById(R.id.main));
			} else
				assertTrue(intro.bt.isEnabled());
		}
		assertEquals("[0, 0, 0, 0, 1, 0, 0, 0, 1]", java.util.Arrays.toString(shows));
	}

	@Test
	public void musicPlaysFromScreenToScreenAndStopsWhenTheAppLeavesTheFront() {
		assertTrue(MainActivity.music.isPlaying());
		main.get().findViewById(R.id.start).performClick();
		ActivityController<SelectLevel> select = follow(main.get(), main, SelectLevel.class);
		// Idling for a second gives any delayed work time to run; music must still play after the
		// switch between screens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(MainActivity.music.isPlaying());

		// Stopping the only visible screen stops music at once.
		select.pause().stop();
		assertFalse(MainActivity.music.isPlaying());

		select.start().resume();
		assertTrue(MainActivity.music.isPlaying());
		// A pause followed by a second with no resume must stop music too.
		select.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(MainActivity.music.isPlaying());

		select.resume();
		// Music switched off on the menu stays off when the select screen pauses and resumes.
		main.get().findViewById(R.id.music).performClick();
		assertFalse(MainActivity.music.isPlaying());
		select.pause();
		select.resume();
		assertFalse(MainActivity.music.isPlaying());
	}
}
