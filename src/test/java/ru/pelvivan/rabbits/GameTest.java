/*
 * Plays whole levels through GameDriver on a test clock, where 50 frames of 20 ms make one second
 * of game time. The tests cover the restart dialog, traps and the dead dialog, a winning and a
 * failing hole count, the food order line, and resuming from the saved state file after a pause.
 * Each test starts after TestSupport.reset.
 */
package ru.pelvivan.rabbits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.pelvivan.rabbits.EnumState.State;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	@Test
	public void levelLoadsThenRabbitsRunAndTheRestartDialogResumesOrRestarts() {
		GameDriver d = GameDriver.start(1);
		assertEquals(State.PLAY, d.gs().state);
		int time = d.logic().level.timeSec;
		assertEquals(time, d.gs().restTime);
		float x = d.gs().rState[0].curPosX, y = d.gs().rState[0].curPosY;
		// 50 frames × 20 ms is one second, so restTime drops by one and rabbit 0 has moved.
		d.frames(50);
		assertEquals(time - 1, d.gs().restTime);
		assertTrue(x != d.gs().rState[0].curPosX || y != d.gs().rState[0].curPosY);

		d.tapRestartButton();
		assertEquals(State.RESTART_DIALOG, d.gs().state);
		// The clock stands still while the restart dialog is shown.
		d.frames(10);
		assertEquals(time - 1, d.gs().restTime);
		d.tapDialogButton(0);
		assertEquals(State.PLAY, d.gs().state);
		d.frames(50);
		assertEquals(time - 2, d.gs().restTime);

		d.tapRestartButton();
		// The right button restarts the level; two frames later the clock is full again.
		d.tapDialogButton(1);
		d.frames(2);
		assertEquals(State.PLAY, d.gs().state);
		assertEquals(time, d.gs().restTime);
	}

	@Test
	public void aRabbitOnAnOpenTrapIsCaughtAndATapClosesATrapThatOpensAgain() {
		GameDriver d = GameDriver.start(6);
		// Waits up to 30 s of frames for a rabbit to reach an open trap, then up to 60 frames for
		// the dead dialog.
		assertTrue(d.runUntil(State.RABBIT_TRAP, 50 * 30));
		assertTrue(d.runUntil(State.DEAD_DIALOG, 60));
		d.tapOneButton(d.logic().deadDialog);
		d.frames(1);
		assertEquals(State.PLAY, d.gs().state);
		// The dead dialog's button restarts the level with its full time.
		assertEquals(d.logic().level.timeSec, d.gs().restTime);

		Level.Trap lt = d.logic().level.traps.get(0);
		TrapState ts = d.gs().tState[lt.idx];
		assertTrue(ts.isOpen);
		// The shortest wait, 3 seconds: the level's rabbits are all home before the longest one.
		d.logic().random = new Random() {
			@Override
			public int nextInt(int bound) {
				return 0;
			}
		};
		d.tapCell(lt.idx);
		assertFalse(ts.isOpen);
		int wait = ts.ticksToOpen;
		assertEquals(150, wait);
		// tapCell already ran one frame, so after wait-2 more frames 149 ticks have passed and the
		// trap is still shut.
		d.frames(wait - 2);
		assertFalse(ts.isOpen);
		d.frames(1);
		// Opens now, or waits three more seconds while a rabbit is next to it.
		assertTrue(ts.isOpen || ts.ticks == 0 && ts.ticksToOpen == 150);
	}

	@Test
	public void rightCountsWinSaveTheLevelAndOpenTheNextIntro() {
		GameDriver d = GameDriver.start(1);
		assertTrue(d.runUntil(State.FINISH, 50 * 30));
		Level.Hole lh = d.logic().level.holes.get(0);
		HoleState hs = d.gs().hState[lh.idx];
		// The real white count in the hole, which the entries below must end up matching.
		int truth = hs.whiteRabbits;

		d.tapCell(lh.idx);
		assertEquals(State.FINISH_SELECT, d.gs().state);
		d.frames(1);
		// A tap at truth+4 sets it, a drag three units left gives truth+1, and two minus taps and
		// one plus tap give truth.
		d.tap(d.sliderX(truth + 4), d.sliderY(0));
		assertEquals(truth + 4, hs.enteredWhiteRabbits);
		d.frames(1);
		float x0 = d.sliderX(truth + 4);
		d.drag(x0, d.sliderY(0), x0 - (d.sliderX(3) - d.sliderX(0)), d.sliderY(0));
		assertEquals(truth + 1, hs.enteredWhiteRabbits);
		d.tapCountButton(0);
		d.tapCountButton(0);
		d.tapCountButton(1);
		assertEquals(truth, hs.enteredWhiteRabbits);
		// On a screen wider than the grid the hide button moves in from the screen's edge.
		d.renderer.onSurfaceChanged(null, 2 * GameDriver.HEIGHT, GameDriver.HEIGHT);
		d.tapHide();
		assertEquals(State.FINISH, d.gs().state);

		d.tapFinish();
		assertEquals(State.FINISH_ENTERED, d.gs().state);
		// In the confirm dialog, the left button goes back to counting and the right one submits
		// the counts.
		d.tapDialogButton(0);
		assertEquals(State.FINISH, d.gs().state);
		d.tapFinish();
		d.tapDialogButton(1);
		assertTrue(d.runUntil(State.WIN, 200));
		// Winning marks level 1's snippet completed and opens the one at episode 0, index 3.
		assertEquals(LevelSnippets.COMPLETED, SelectLevel.levelSnippets.episodes[0][0].state);
		assertEquals(LevelSnippets.OPEN, SelectLevel.levelSnippets.episodes[0][3].state);

		d.tapOneButton(d.logic().winDialog);
		Intent next = shadowOf(d.controller.get()).getNextStartedActivity();
		assertEquals(ShowLevel.class.getName(), next.getComponent().getClassName());
		// The win button opens level 2's intro and finishes the game activity.
		assertEquals(2, next.getIntExtra(Game.LEVEL, 0));
		assertTrue(d.controller.get().isFinishing());
	}

	@Test
	public void aWrongCountFailsAndTheFailDialogRestarts() {
		GameDriver d = GameDriver.start(1);
		assertTrue(d.runUntil(State.FINISH, 50 * 30));
		Level.Hole lh = d.logic().level.holes.get(0);
		d.tapCell(lh.idx);
		// Presses white plus the true count plus one times, so that the entered count is not the
		// real one.
		for (int i = 0; i <= d.gs().hState[lh.idx].whiteRabbits; i++)
			d.tapCountButton(1);
		d.tapFinish();
		d.tapDialogButton(1);
		assertTrue(d.runUntil(State.FAILED, 200));
		// A failed level stays open and is not marked completed.
		assertEquals(LevelSnippets.OPEN, SelectLevel.levelSnippets.episodes[0][0].state);
		d.tapOneButton(d.logic().failDialog);
		d.frames(2);
		assertEquals(State.PLAY, d.gs().state);
	}

	@Test
	public void theEatenFoodOrderEnteredOnTheFoodLineGoesOnToTheHoles() {
		GameDriver d = GameDriver.start(11);
		// Up to 40 s, closing every open trap each frame so that no rabbit is caught before play
		// ends.
		for (int i = 0; i < 50 * 40 && d.gs().state == State.PLAY; i++) {
			for (Level.Trap lt : d.logic().level.traps)
				if (d.gs().tState[lt.idx].isOpen)
					d.tapCell(lt.idx);
			d.frames(1);
		}
		assertEquals(State.FINISH_FOOD, d.gs().state);
		GameState gs = d.gs();
		assertTrue(gs.foodResultIdx > 0);
		// Enters a wrong food, deletes it with the last column, then enters the eaten order.
		d.tapFoodColumn((gs.foodResult[0] + 1) % d.logic().level.foodTypes);
		d.tapFoodColumn(MyGL20Renderer.cellX - 1);
		assertEquals(0, gs.enteredFoodResultIdx);
		for (int i = 0; i < gs.foodResultIdx; i++)
			d.tapFoodColumn(gs.foodResult[i]);
		d.tapFinish();
		assertEquals(State.FOOD_WIN, gs.state);
		d.tapOneButton(d.logic().winDialog);
		// The win dialog's button goes on to the hole count.
		assertEquals(State.FINISH, gs.state);
	}

	@Test
	public void aPausedLevelResumesOnTheNextSurfaceWhereItWas() {
		GameDriver d = GameDriver.start(1);
		d.frames(75);
		GameState before = d.gs();
		d.controller.pause();
		// Pausing writes the state file; resuming with a new surface reads it back.
		assertTrue(new File(d.controller.get().getFilesDir(), Game.STATE_FILE).exists());
		d.controller.resume();
		d.newSurface();
		// The new surface's state is read from the file and matches the old one in time, ticks and
		// rabbit 0's place.
		assertNotEquals(before, d.gs());
		assertEquals(State.PLAY, d.gs().state);
		assertEquals(before.restTime, d.gs().restTime);
		assertEquals(before.ticks, d.gs().ticks);
		assertEquals(before.rState[0].curPosX, d.gs().rState[0].curPosX, 0f);
		assertEquals(before.rState[0].dataIdx, d.gs().rState[0].dataIdx);
	}
}
