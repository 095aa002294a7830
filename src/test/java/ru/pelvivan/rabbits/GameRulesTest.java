/*
 * Tests the game rules of GameLogic and GameState against real levels: border cell codes and path
 * steps, touch-to-cell mapping, rabbits near a cell, hole counts, food placement, the food order
 * check and the clock digits. Some tests build a GameLogic directly with no view; others start the
 * whole game through GameDriver. TestSupport.reset runs before each test.
 */
package ru.pelvivan.rabbits;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelvivan.rabbits.EnumState.State;

@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	/**
	 * A GameLogic with no view and the level's state set up, enough for rules that do not draw or
	 * touch.
	 */
	static GameLogic loaded(int id) {
		GameLogic logic = new GameLogic(RuntimeEnvironment.getApplication(), null);
		logic.initState(id);
		return logic;
	}

	@Test
	public void borderCellsAreNumberedClockwiseAndPathsStepToNeighboursTheyFace() throws Exception {
		GameLogic logic = loaded(1);
		// getXY is private and takes a short, so it is reached through reflection.
		Method getXY = GameLogic.class.getDeclaredMethod("getXY", short.class);
		getXY.setAccessible(true);
		// On the 8 by 6 grid, border codes start at 1000 and run clockwise. 1000..1007 are the top
		// border, left to right (1003 is (3,-1)). 1008..1013 are the right border, top down (1010
		// is (8,2)). 1014..1021 are the bottom border, right to left (1016: 16-14=2, x=8-2-1=5).
		// 1022..1027 are the left border, bottom up (1024: y=6-2-1=3). Inner 19 is row 2, column
		// 3.
		assertArrayEquals(new short[] { 3, -1 }, (short[]) getXY.invoke(logic, (short) 1003));
		assertArrayEquals(new short[] { 8, 2 }, (short[]) getXY.invoke(logic, (short) 1010));
		assertArrayEquals(new short[] { 5, 6 }, (short[]) getXY.invoke(logic, (short) 1016));
		assertArrayEquals(new short[] { -1, 3 }, (short[]) getXY.invoke(logic, (short) 1024));
		assertArrayEquals(new short[] { 3, 2 }, (short[]) getXY.invoke(logic, (short) 19));

		// Compass order of the direction codes 1..8: NW N NE E SE S SW W.
		int[][] steps = { {}, { -1, -1 }, { 0, -1 }, { 1, -1 }, { 1, 0 }, { 1, 1 }, { 0, 1 }, { -1, 1 }, { -1, 0 } };
		// Levels 1..40: on every speed path, each cell plus the step of the direction stored at it
		// gives the next cell.
		for (int id = 1; id <= 40; id++) {
			for (Level.Rabbit r : loaded(id).level.rabbits) {
				for (Level.Path p : r.path) {
					if (p.type != logic.PATH_TYPE_SPEED)
						continue;
					for (int k = 0; k + 1 < p.dataSize; k++) {
						int[] step = steps[p.directions[k]];
						assertEquals(p.cellData[k].x + step[0], p.cellData[k + 1].x);
						assertEquals(p.cellData[k].y + step[1], p.cellData[k + 1].y);
					}
				}
			}
		}
	}

	@Test
	public void touchesMapToCellsOfTheLetterboxedGrid() {
		GameLogic logic = loaded(1);
		// Grid height is 0.45*800=360, centred, so it spans y 220..580 with 60-pixel cells.
		// (1,221) is cell 0, (479,579) is column 7 row 5 = 47, and y 200 and 581 fall outside.
		logic.updateSbg(1f, 0.45f, 480, 800);
		assertEquals(-1, logic.getClickedCell(100, 200));
		assertEquals(0, logic.getClickedCell(1, 221));
		assertEquals(47, logic.getClickedCell(479, 579));
		assertEquals(-1, logic.getClickedCell(240, 581));
		// A grid 800 wide spans x 400..1200 with 100-pixel cells, so (850,350) is column 4 row 3 =
		// 28.
		logic.updateSbg(0.5f, 1f, 1600, 600);
		assertEquals(-1, logic.getClickedCell(399, 300));
		assertEquals(8 * 3 + 4, logic.getClickedCell(850, 350));
		assertEquals(-1, logic.getClickedCell(1201, 300));
	}

	/** Puts rabbit 0 on part 0, cell k of its path, the others finished. */
	static short place(GameLogic logic, int k) {
		// With every other rabbit finished, only rabbit 0 can make isRabbitsNear true.
		for (RabbitState rs : logic.gs.rState)
			rs.isFinished = true;
		RabbitState rs = logic.gs.rState[0];
		rs.isFinished = false;
		rs.pathIdx = 0;
		rs.dataIdx = k;
		return logic.rabbits[0].lr.path[0].data[k];
	}

	@Test
	public void aRabbitIsNearACellItFacesOrWaitsOn() {
		GameDriver d = GameDriver.start(1);
		GameLogic logic = d.logic();
		Level.Path path = logic.rabbits[0].lr.path[0];
		place(logic, 1);
		// At cell 1 of a speed path the rabbit is near the cell ahead, not the one behind. data[0]
		// may be a border code and unusable as a cell, so data[3] stands in then.
		assertTrue(logic.isRabbitsNear(path.data[2]));
		assertFalse(logic.isRabbitsNear(path.data[0] < logic.OUTOFFSET ? path.data[0] : path.data[3]));
		// On a wait path the rabbit is near the cell it stands on instead.
		path.type = logic.PATH_TYPE_WAIT;
		assertTrue(logic.isRabbitsNear(path.data[1]));
		assertFalse(logic.isRabbitsNear(path.data[2]));
		path.type = logic.PATH_TYPE_SPEED;

		// Border neighbours: a rabbit on the bottom border under cell (x, 5) and facing it.
		for (int x = 0; x < 8; x++) {
			// The bottom border runs right to left after 8 top and 6 right codes; for example, x=0
			// gives OUTOFFSET+21. Facing north, the rabbit is near bottom-row cell 40+x and not
			// the row above.
			path.data[0] = (short) (logic.OUTOFFSET + 8 + 6 + (8 - x - 1));
			path.directions[0] = GameLogic.DIR_N;
			place(logic, 0);
			assertTrue("x " + x, logic.isRabbitsNear(5 * 8 + x));
			assertFalse("x " + x, logic.isRabbitsNear(4 * 8 + x));
		}
	}

	@Test
	public void smallRabbitsCountAsThreeInAndOutOfAHole() {
		GameLogic logic = loaded(1);
		HoleState hs = new HoleState();
		// Codes 0 and 2 go to white and 1 and 3 to gray; 2 and 3 weigh three. White is 1+3=4 and
		// gray is 3+1=4. Taking out 2 and 1 leaves 1 and 3.
		logic.incRabbits(hs, (short) 0);
		logic.incRabbits(hs, (short) 2);
		logic.incRabbits(hs, (short) 3);
		logic.incRabbits(hs, (short) 1);
		assertEquals(4, hs.whiteRabbits);
		assertEquals(4, hs.grayRabbits);
		logic.decRabbits(hs, (short) 2);
		logic.decRabbits(hs, (short) 1);
		assertEquals(1, hs.whiteRabbits);
		assertEquals(3, hs.grayRabbits);
	}

	@Test
	public void foodGoesOnlyOnInnerPathCellsReachedLaterAndNotUnderTrees() {
		for (int id = 20; id <= 21; id++) {
			GameLogic logic = loaded(id);
			Level level = logic.level;
			Set<Integer> blocked = new HashSet<>();
			for (int b : level.blockFoodIdxs)
				blocked.add(b);
			Set<Integer> inner = new HashSet<>();
			// Inner cells exclude only the first cell of the first part and the last cell of the
			// last part of each rabbit's route.
			for (Level.Rabbit r : level.rabbits)
				for (Level.Path p : r.path)
					for (int k = 0; k < p.dataSize; k++)
						if (!(p == r.path[0] && k == 0) && !(p == r.path[r.pathSize - 1] && k == p.dataSize - 1))
							inner.add((int) p.data[k]);
			assertTrue(level.realFoodCnt > 0 && level.realFoodCnt <= level.foodCnt);
			Set<Integer> cells = new HashSet<>();
			for (int i = 0; i < level.realFoodCnt; i++) {
				FoodData fd = level.foodData[i];
				assertTrue(cells.add((int) fd.idx));
				// Each food sits on a distinct cell of the 48-cell grid whose tile is not 7 and
				// which is not in blockFoodIdxs.
				assertTrue(fd.idx < 48 && level.tiles[fd.idx] != 7 && !blocked.contains((int) fd.idx));
				assertTrue(inner.contains((int) fd.idx));
				assertTrue(fd.ticks >= 1 && fd.type >= 0 && fd.type < level.foodTypes);
				// The cell's food state starts with the same ticks as its food data.
				assertEquals(fd.ticks, logic.gs.fState[fd.idx].ticks);
			}
		}
	}

	@Test
	public void theFoodOrderMustMatchInCountAndOrder() {
		GameDriver d = GameDriver.start(11);
		GameLogic logic = d.logic();
		GameState gs = logic.gs;
		// The eaten order is 1 then 0. Only the exact sequence wins; swapped, shorter and longer
		// entries fail.
		gs.foodResult = new short[] { 1, 0 };
		gs.foodResultIdx = 2;
		short[][] entered = { { 1, 0 }, { 0, 1 }, { 1 }, { 1, 0, 0 } };
		State[] expected = { State.FOOD_WIN, State.FAILED, State.FAILED, State.FAILED };
		for (int i = 0; i < entered.length; i++) {
			gs.enteredFoodResultIdx = (short) entered[i].length;
			System.arraycopy(entered[i], 0, gs.enteredFoodResult, 0, entered[i].length);
			// Each case starts again from the show-result state, so one updateState judges it.
			gs.state = State.FINISH_FOOD_SHOW_RESULT;
			logic.updateState();
			assertEquals("entered " + i, expected[i], gs.state);
		}
	}

	@Test
	public void theClockShowsMinutesTensAndSeconds() {
		GameState gs = loaded(1).gs;
		// 125 s gives 2 minutes, 0 tens and 5 seconds; 59 s gives 0, 5, 9.
		gs.restTime = 125;
		gs.updateTimeDigits();
		assertArrayEquals(new short[] { 2, 0, 5 }, gs.timeDigits);
		gs.restTime = 59;
		gs.updateTimeDigits();
		assertArrayEquals(new short[] { 0, 5, 9 }, gs.timeDigits);
	}
}
