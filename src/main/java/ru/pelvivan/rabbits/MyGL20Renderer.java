package ru.pelvivan.rabbits;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Makes the level's GameLogic when the surface is created, letterboxes the grid on the screen and
 * advances the game by one updateState tick per 20 ms before each frame is drawn.
 */
public class MyGL20Renderer implements GLSurfaceView.Renderer {
	/**
	 * Grid metrics of the level being played: cell size in texture pixels, columns and rows, and
	 * one cell's size in GL units (2 / columns, 2 / rows). GameLogic.initState sets them.
	 */
	static int cpx;
	static int cellX;
	static int cellY;
	static float relCellSizeX;
	static float relCellSizeY;

	static final int TICK_MS = 20;

	Context context;
	MyGLSurfaceView mSurfaceView;
	GameLogic gameLogic;
	final float[] mMVPMatrix = new float[16];
	long lastTick;

	public MyGL20Renderer(Context context, MyGLSurfaceView mSurfaceView) {
		this.context = context;
		this.mSurfaceView = mSurfaceView;
	}

	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		// Standard alpha blending, needed for sprite transparency and for the Cover's alpha.
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		gameLogic = new GameLogic(context, mSurfaceView);
		// When Game.first is set, the saved file is skipped and the level starts afresh. Otherwise
		// the level resumes from the file, or starts afresh when the file cannot be read.
		GameState gs = Game.first ? null : readState();
		if (gs == null) {
			gameLogic.initState(Game.level);
			Game.first = false;
		} else
			gameLogic.setState(gs);
		lastTick = SystemClock.uptimeMillis();
	}

	/**
	 * Returns null on any read or class error, so the caller starts the level from scratch.
	 */
	GameState readState() {
		try {
			FileInputStream fis = context.openFileInput(Game.STATE_FILE);
			ObjectInputStream is = new ObjectInputStream(fis);
			GameState gs = (GameState) is.readObject();
			is.close();
			fis.close();
			return gs;
		} catch (IOException | ClassNotFoundException e) {
			return null;
		}
	}

	/**
	 * Fits the grid into the screen keeping its cells square: the scale of the axis with room to
	 * spare drops below 1 and the grid is centred on it.
	 */
	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		GLES20.glViewport(0, 0, width, height);

		float scaleX = 1.0f;
		float scaleY = 1.0f;
		// With 8 by 6 cells on 480 by 800, the grid ratio is 1.33 and the screen ratio 0.6, so
		// scaleY = 0.6 / 1.33 = 0.45 and the grid fills the width. On 1600 by 600, scaleX = 1.33 /
		// 2.67 = 0.5.
		float gridRatio = (float) cellX / cellY;
		float screenRatio = (float) width / height;
		if (screenRatio < gridRatio)
			scaleY = screenRatio / gridRatio;
		else
			scaleX = gridRatio / screenRatio;
		// GameLogic keeps the scales and the pixel size to map touches onto cells.
		gameLogic.updateSbg(scaleX, scaleY, width, height);

		Matrix.setIdentityM(mMVPMatrix, 0);
		Matrix.scaleM(mMVPMatrix, 0, scaleX, scaleY, 1.0f);
	}

	@Override
	public void onDrawFrame(GL10 unused) {
		long now = SystemClock.uptimeMillis();
		// Runs one tick for each 20 ms that has passed, several after a slow frame, so game speed
		// does not follow the frame rate. The remainder carries over to the next frame.
		while (now - lastTick >= TICK_MS) {
			gameLogic.updateState();
			lastTick += TICK_MS;
		}
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		gameLogic.updateFrame(mMVPMatrix);
	}
}
