package ru.pelvivan.rabbits;

import android.content.Context;

/**
 * Full-screen dark quad that dims the field behind entry panels and dialogs; setAlpha sets how
 * dark. It is drawn like the splash background, over the whole screen with the identity matrix.
 */
public class Cover extends SuperBackGround {
	/**
	 * Black with alpha 0, so the cover is invisible until setAlpha raises it; only the alpha ever
	 * changes.
	 */
	float[] color = { 0f, 0f, 0f, 0f };

	public Cover(Context context) {
		super(context, null);
		bindBuffers();
	}

	public void setAlpha(float alpha) {
		color[3] = alpha;
	}

	@Override
	public float[] getColor() {
		return color;
	}

	@Override
	protected String getFragmentShader() {
		return "precision mediump float;" +
				"uniform vec4 v_Color;" +
				"void main() {" +
				"  gl_FragColor = v_Color;" +
				"}";
	}
}
