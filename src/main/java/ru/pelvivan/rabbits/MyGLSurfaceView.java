package ru.pelvivan.rabbits;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * The game's GL view: renders through MyGL20Renderer and hands touches to its GameLogic.
 */
public class MyGLSurfaceView extends GLSurfaceView {
	MyGL20Renderer mRenderer;

	public MyGLSurfaceView(Context context) {
		super(context);
		// Must come before setRenderer, which takes the client version when the renderer is set.
		setEGLContextClientVersion(2);
		mRenderer = new MyGL20Renderer(context, this);
		setRenderer(mRenderer);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		GameLogic gameLogic = mRenderer.gameLogic;
		// Touches that arrive before the surface has made the logic and its state are swallowed.
		if (gameLogic == null || gameLogic.gs == null)
			return true;
		float x = e.getX();
		float y = e.getY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (gameLogic.isFinalClick(x, y)) {
				// The win dialog's button opens the next level's intro in place of the game.
				Intent intent = new Intent(getContext(), ShowLevel.class);
				intent.putExtra(Game.LEVEL, SelectLevel.getNextLevel(gameLogic.level.id));
				getContext().startActivity(intent);
				((Activity) getContext()).finish();
			} else
				gameLogic.processClick(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			gameLogic.processMove(x, y);
			break;
		case MotionEvent.ACTION_UP:
			gameLogic.processUp();
			break;
		}
		// Always true, so the view goes on getting the MOVE and UP of every gesture.
		return true;
	}

	/**
	 * Writes the level in progress to Game.STATE_FILE, from which the next surface resumes it.
	 */
	@Override
	public void onPause() {
		super.onPause();
		GameLogic gameLogic = mRenderer.gameLogic;
		// Nothing is saved before the level has loaded.
		if (gameLogic == null || gameLogic.gs == null)
			return;
		try {
			FileOutputStream fos = getContext().openFileOutput(Game.STATE_FILE, Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(gameLogic.gs);
			os.close();
			fos.close();
		} catch (IOException e) {
			// A failed write is only logged.
			e.printStackTrace();
		}
	}
}
