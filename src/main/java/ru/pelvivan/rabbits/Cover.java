package ru.pelvivan.rabbits;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * Full-screen dark quad that dims the field behind entry panels and dialogs; setAlpha sets how
 * dark.
 */
public class Cover extends gObject {
	float[] squareCoords = {
			-1f,  1f, 0.0f,
			-1f, -1f, 0.0f,
			 1f, -1f, 0.0f,
			 1f,  1f, 0.0f };

	float[] cubeTextureCoordinateData = { 0f, 0f, 0f, 1f, 1f, 1f, 1f, 0f };

	float[] color = { 0f, 0f, 0f, 0f };
	float[] tMtx;

	public Cover(Context context) {
		super(context, null);

		tMtx = new float[16];
		Matrix.setIdentityM(tMtx, 0);

		GLES20.glGenBuffers(3, bgVBO, 0);
		vertexVBO = bgVBO[0];
		indexVBO = bgVBO[1];
		txVBO = bgVBO[2];

		bindBuffer(squareCoords, vertexVBO);
		bindIndexBuffer(drawOrder, indexVBO);
		bindBuffer(cubeTextureCoordinateData, txVBO);

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

		vertexCount = squareCoords.length / 3;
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

	/**
	 * Covers the whole screen, letterbox bands included, so the given matrix is not used.
	 */
	@Override
	public void draw(float[] mvpMatrix) {
		super.draw(tMtx);
	}
}
