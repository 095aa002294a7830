/*
 * Draws one rabbit as a textured quad whose sprite frame is picked from a grid-shaped texture
 * atlas. The constructor sizes one atlas cell, creates the three GL buffers, and uploads the start
 * position and frame. Later calls to setQuad and setTexture upload into those same buffers.
 * Per-frame values come from the shared RabbitState: draw reloads the frame from rs.spriteIdx, and
 * getAlpha reads rs.alpha.
 */
package ru.pelvivan.rabbits;

import android.content.Context;
import android.opengl.GLES20;

class Rabbit extends gObject {

	static final short TYPE_WHITE=0;
	static final short TYPE_GRAY=1;
	static final short TYPE_3WHITE=2;
	static final short TYPE_3GRAY=3;
	static final short MAX_TYPE=3;

	float[] squareCoords;
	boolean noDraw=false;
	Level.Rabbit lr;
	RabbitState rs;
	private float alpha;
	int rabbitCpx;
	float relRabbitSizeX;
	float relRabbitSizeY;
	short texNumRabbitsX;

	float[] cubeTextureCoordinateData;

	public Rabbit(Context context, Level.Rabbit lr, RabbitState rs, Texture texture) {
		super(context, texture);

		this.lr=lr;
		this.rs=rs;
		alpha=1.0f;

		float relCellSizeX=MyGL20Renderer.relCellSizeX;
		float relCellSizeY=MyGL20Renderer.relCellSizeY;
		rabbitCpx=MyGL20Renderer.cpx;

		float xCoord=lr.initPosX;
		float yCoord=lr.initPosY;

		// Fraction of the atlas covered by one sprite cell of rabbitCpx pixels; for a
		// 256-pixel-wide atlas with 64-pixel cells this is 0.25.
		relRabbitSizeX=(float)rabbitCpx/(float)texWidth;
		relRabbitSizeY=(float)rabbitCpx/(float)texHeight;

		// Sprite columns per atlas row, which setTexture uses to split a frame index into column
		// and row; integer division drops any partial column.
		texNumRabbitsX=(short)(texWidth/rabbitCpx);

		GLES20.glGenBuffers(3, bgVBO, 0);
		vertexVBO=bgVBO[0];
		indexVBO=bgVBO[1];
		txVBO=bgVBO[2];

		bindIndexBuffer(drawOrder, indexVBO);

		// initial size
		squareCoords=new float[12];
		setQuad(xCoord, yCoord);

		cubeTextureCoordinateData=new float[8];
		setTexture(this.rs.spriteIdx);

		// unbind buffers
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

		vertexCount=squareCoords.length/3;
	}

	@Override
	public float getAlpha() {
		return rs.alpha;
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

	/**
	 * (x, y) is the top-left corner, and the quad reaches one cell right and one cell down.
	 * Vertices run top-left, bottom-left, bottom-right, top-right to match the texture coordinate
	 * order, and the z entries stay 0.
	 */
	public void setQuad(float x, float y) {
		float addX= MyGL20Renderer.relCellSizeX;
		float addY= MyGL20Renderer.relCellSizeY;

		squareCoords[0]=x;
		squareCoords[1]=y;

		squareCoords[3]=x;
		squareCoords[4]=y-addY;

		squareCoords[6]=x+addX;
		squareCoords[7]=y-addY;

		squareCoords[9]=x+addX;
		squareCoords[10]=y;

		bindBuffer(squareCoords, vertexVBO);
	}

	/**
	 * Frame 5 in a 4-column atlas gives column 1, row 1, so u spans one to two cell widths and v
	 * spans one to two cell heights.
	 */
	public void setTexture(int num) {
		short x=(short)(num%texNumRabbitsX);
		short y=(short)(num/texNumRabbitsX);

		cubeTextureCoordinateData[0]=x*relRabbitSizeX;
		cubeTextureCoordinateData[1]=y*relRabbitSizeY;

		cubeTextureCoordinateData[2]=x*relRabbitSizeX;
		cubeTextureCoordinateData[3]=(y+1)*relRabbitSizeY;

		cubeTextureCoordinateData[4]=(x+1)*relRabbitSizeX;
		cubeTextureCoordinateData[5]=(y+1)*relRabbitSizeY;

		cubeTextureCoordinateData[6]=(x+1)*relRabbitSizeX;
		cubeTextureCoordinateData[7]=y*relRabbitSizeY;

		bindBuffer(cubeTextureCoordinateData, txVBO);
	}

	@Override
	public void draw(float[] mMVPMatrix){
		// Nothing is drawn while the rabbit is hidden, finished or fully transparent; otherwise
		// the frame is refreshed from the state before drawing.
		if( !noDraw && rs.isFinished != true && rs.alpha!=0) {
			setTexture(rs.spriteIdx);
			super.draw(mMVPMatrix);
		}
	}
}
