/*
 * Draws a food selection panel as a background quad with a FoodLine drawn on top. The expected
 * call order is setScale, then setFoodTexture and initFoodLine, because the line is built with
 * scaleY and the food texture, and then bindBuffers to upload the background. draw needs
 * initFoodLine to have run first.
 */
package ru.pelvivan.rabbits;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

class SelectFood extends gObject {

	float[] squareCoords={
			-1.0f, 	1.0f, 0.0f,   	// top left
			-1.0f, -1.0f, 0.0f,   	// bottom left
			1.0f, -1.0f, 0.0f,  	// bottom right
			1.0f,  1.0f, 0.0f}; 	// top right

	/**
	 * v runs only from 0 to 0.5, so the background shows the upper half of its texture.
	 */
	float[] cubeTextureCoordinateData={
			0.0f, 0.0f,
			0.0f, 0.5f,
			1.0f, 0.5f,
			1.0f, 0.0f };

	float[] tMtx;

	Texture mDigitTexture;
	Texture foodTexture;

	int mPositionHandle;
	float marginY;
	float marginX;
	float x;
	float y;

	float scaleX;
	float scaleY;

	FoodLine foodLine;
	Context mContext;


	@Override
	public float getAlpha() {
		return 0.95f;
	}


	@Override
	protected String getFragmentShader() {
		return  "precision mediump float;" + // Set the default precision to medium. We don't need as high of a
						// precision in the fragment shader.

						"uniform sampler2D u_Texture;" +
						"uniform float v_Alpha;" +

						"varying vec2 v_TexCoordinate;" +
						"void main() {" +
						"        gl_FragColor = ( texture2D(u_Texture, v_TexCoordinate));" +
						"        gl_FragColor.a *= v_Alpha;"+
						"}";
	}

	public SelectFood(Context context, Texture texture) {
		super(context, texture);


		mContext=context;


		GLES20.glGenBuffers(3, bgVBO, 0);
		vertexVBO=bgVBO[0];
		indexVBO=bgVBO[1];
		txVBO=bgVBO[2];

		tMtx=new float[16];
		Matrix.setIdentityM(tMtx, 0);

		vertexCount=squareCoords.length/3;
		bindIndexBuffer(drawOrder, indexVBO);

		// unbind buffers
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

		marginY=0.25f;
		marginX=0.25f;
		// bottom-left corner
		y=-1.0f+2*MyGL20Renderer.relCellSizeY- marginY*MyGL20Renderer.relCellSizeY;
		x=-1.0f+marginX*MyGL20Renderer.relCellSizeX;

	}


	/**
	 * Returns the top edge of the background, which setScale shifted by scaleY minus 1.
	 */
	public float getOffsetY() {
		return squareCoords[1];
	}

	public void setFoodTexture(Texture texture) { foodTexture=texture; }

	public void initFoodLine() {

		foodLine=new FoodLine(mContext, foodTexture);
		// The line's top-left and top-right y values are moved to one cell above the bottom edge
		// before its own scaling is applied and the line is uploaded.
		foodLine.squareCoords[1]=-1.0f+MyGL20Renderer.relCellSizeY;
		foodLine.squareCoords[10]=-1.0f+MyGL20Renderer.relCellSizeY;
		foodLine.setScale(1.0f, scaleY);

		foodLine.bindBuffers();
	}


	public void setScale(float scaleX, float scaleY) {
		this.scaleX=scaleX;
		this.scaleY=scaleY;
		// With scaleY 0.5, add is -0.5: the top edge moves from 1 to 0.5 and the bottom vertices
		// go to -2. The += shift builds up if this is called more than once.
		float add=-1.0f+scaleY;
		y+=add;
		squareCoords[1]+=add;					// --> y

		squareCoords[4]=-1.0f/scaleY;
		squareCoords[7]=-1.0f/scaleY;

		squareCoords[10]+=add;
	}



	public void bindBuffers() {
		bindBuffer(squareCoords, vertexVBO);
		bindBuffer(cubeTextureCoordinateData, txVBO);
	}

	@Override
	public void draw(float[] mMVPMatrix) {
		super.draw(mMVPMatrix);
		foodLine.draw(mMVPMatrix);
	}

}
