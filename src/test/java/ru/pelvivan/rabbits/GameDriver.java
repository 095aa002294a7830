package ru.pelvivan.rabbits;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Plays a level as a person would: opens it from the level select and its intro, does the GL
 * thread's part (surface created and changed, one frame per 20 ms of clock) and taps the view.
 */
class GameDriver {
	/**
	 * A portrait screen: for an 8 by 6 grid it gives scaleY 0.45, with the grid between y 220 and
	 * 580.
	 */
	static final int WIDTH = 480;
	static final int HEIGHT = 800;

	ActivityController<Game> controller;
	MyGLSurfaceView view;
	MyGL20Renderer renderer;

	/** Starts level id from the main menu and level select (which must offer it) through its intro's start button. */
	static GameDriver start(int id) {
		// The menu and level select are set up first, so their statics exist before the intro and
		// the game use them.
		Robolectric.buildActivity(MainActivity.class).setup();
		Robolectric.buildActivity(SelectLevel.class).setup();
		ActivityController<ShowLevel> intro = Robolectric.buildActivity(ShowLevel.class,
				new Intent().putExtra(Game.LEVEL, id)).setup();
		// Id 1 is the intro's start button; the game intent is the one it starts.
		intro.get().findViewById(1).performClick();
		Intent game = shadowOf(intro.get()).getNextStartedActivity();
		GameDriver d = new GameDriver();
		d.controller = Robolectric.buildActivity(Game.class, game).setup();
		d.view = (MyGLSurfaceView) shadowOf(d.controller.get()).getContentView();
		d.renderer = d.view.mRenderer;
		// Nothing runs a GL thread here, so the driver calls the renderer itself.
		d.newSurface();
		return d;
	}

	/** A new GL surface: created, sized, then the splash and loading frames. */
	void newSurface() {
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, WIDTH, HEIGHT);
		frames(2);
	}

	GameLogic logic() {
		return renderer.gameLogic;
	}

	GameState gs() {
		return logic().gs;
	}

	void frames(int n) {
		for (int i = 0; i < n; i++) {
			// Exactly one tick of clock per frame, so each frame runs exactly one updateState.
			ShadowSystemClock.advanceBy(Duration.ofMillis(MyGL20Renderer.TICK_MS));
			renderer.onDrawFrame(null);
		}
	}

	/** Runs frames until the state is reached, at most limit frames. */
	boolean runUntil(EnumState.State state, int limit) {
		for (int i = 0; i < limit && gs().state != state; i++)
			frames(1);
		return gs().state == state;
	}

	/** A tap, and the frame that passes while the finger is down. */
	void tap(float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down and up are dispatched before the frame, so the click and the release are handled
		// before the next tick.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		frames(1);
	}

	void drag(float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x1, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y1, 0));
		frames(1);
	}

	// Screen points of the things a player taps, from where they are drawn.

	void tapCell(int idx) {
		GameLogic l = logic();
		// Cell size in pixels. For 480 by 800 with scaleY 0.45 both are 60, and cell 0's centre is
		// (30, 250).
		float cw = l.width * l.scaleX / MyGL20Renderer.cellX;
		float ch = l.height * l.scaleY / MyGL20Renderer.cellY;
		tap(l.width * (1 - l.scaleX) / 2 + (idx % MyGL20Renderer.cellX + 0.5f) * cw,
				l.height * (1 - l.scaleY) / 2 + (idx / MyGL20Renderer.cellX + 0.5f) * ch);
	}

	void tapRestartButton() {
		GameLogic l = logic();
		tap(5, l.height * l.scaleY * l.title.getRelButtonSizeY() / 2);
	}

	/** The left (0) or right (1) button of the two-button dialogs. */
	void tapDialogButton(int right) {
		GameLogic l = logic();
		DialogButton b = l.dialog.btOk;
		// GL sizes span 2 units across the screen, hence the /2 in every pixel size. A GL y maps
		// to pixels as (1 - y) / 2 * height.
		float w = l.width * l.scaleX * b.getRelSizeX() / 2;
		float h = l.height * l.scaleY * b.getRelSizeY() / 2;
		// The two buttons of width w meet at the centre, and each tap lands mid-button.
		tap(l.width / 2f + (right == 1 ? w / 2 : -w / 2), l.height * (1 - l.scaleY * b.getOffsetY()) / 2 + h / 2);
	}

	void tapOneButton(OneButtonDialog dialog) {
		GameLogic l = logic();
		DialogRestartButton b = dialog.btRestart;
		float h = l.height * l.scaleY * b.getRelSizeY() / 2;
		tap(l.width / 2f, l.height * (1 - l.scaleY * b.getOffsetY()) / 2 + h / 2);
	}

	void tapFinish() {
		// Top-right corner, 2 pixels in.
		tap(logic().width - 2, 2);
	}

	/** Plus/minus buttons of the count panel: 0 white -, 1 white +, 2 gray -, 3 gray +. */
	void tapCountButton(int num) {
		GameLogic l = logic();
		DigitButton b = l.select.digitButtons[num];
		// A quarter of the GL size is half the pixel size, so the tap lands on the button's
		// centre.
		tap(l.width * (1 + l.scaleX * b.getOffsetX()) / 2 + l.width * l.scaleX * b.getRelSizeX() / 4,
				l.height * (1 - l.scaleY * b.getOffsetY()) / 2 + l.height * l.scaleY * b.getRelSizeY() / 4);
	}

	/** The lower part of the hide button, which lies in the panel's touch area. */
	void tapHide() {
		GameLogic l = logic();
		tap(l.width * (1 - l.scaleX) / 2 + 8, l.height * (1 - l.scaleY * l.select.hideButton.getOffsetY()) / 2
				+ l.height * l.scaleY * l.select.hideButton.getRelSizeY() / 2 + 4);
	}

	/** Screen x of a count on a slider, and the y of slider 0 (white) or 1 (gray). */
	float sliderX(int count) {
		GameLogic l = logic();
		float unit = l.select.sliders[0].getRelLength() / GameLogic.MAX_RABBITS_PER_HOLE;
		// Half a step past count, so the tap falls inside that count's step.
		return (1 + l.select.pointer0InitPosX + (count + 0.5f) * unit) * l.width / 2;
	}

	float sliderY(int slider) {
		GameLogic l = logic();
		float y = slider == 0 ? l.select.pointer0InitPosY : l.select.pointer1InitPosY;
		return (1 - y) * l.height / 2 + 4;
	}

	/** Column col of the food line: a food type, or the last column to delete. */
	void tapFoodColumn(int col) {
		GameLogic l = logic();
		float w = l.width * l.scaleX * l.food[0].getRelSizeX() / 2;
		tap((col + 0.5f) * w, l.height - 4);
	}
}
