/*
 * Draws a thin horizontal bar whose texture repeats once per cell along its length. The
 * constructor allocates three buffers and uploads only indices and texture coordinates, so setQuad
 * must upload vertex positions before the first draw. draw sets REPEAT wrapping on the currently
 * bound texture before the base draw, which the texture coordinates above 1 depend on.
 */
package ru.pelvivan.rabbits;

import android.content.Context;
import android.opengl.GLES20;

class Slider extends gObject {
	int mPositionHandle;
	int cellX, cellY;
	/**
	 * Bar length in cells; getRelLength converts it to normalized units through relCellSizeX.
	 */
	float length = MyGL20Renderer.cellX - 3.75f;
	float [] squareCoords, cubeTextureCoordinateData;		
	Texture mDigitTexture;
	Context mContext;
	
	public float getRelLength() {
		return length*MyGL20Renderer.relCellSizeX;
	}
	
	public float getRightEdge() {
		// The x where the bar ends if it starts 1.25 cells in from the left edge at -1.
		return -1.0f + (getRelLength() + MyGL20Renderer.relCellSizeX*1.25f);
	}	
		
	public Slider(Context context, Texture texture) {		
		super(context, texture);	
		mContext = context;
		
		GLES20.glGenBuffers(3, bgVBO, 0);
		vertexVBO = bgVBO[0];
    	indexVBO = bgVBO[1];
    	txVBO = bgVBO[2];		
				
		squareCoords = new float[12];
		bindIndexBuffer(drawOrder, indexVBO);	
		
		cubeTextureCoordinateData = new float[8];
		setTexture();		
		
		// Unbind the buffers.
    	GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    	GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);                	
    }
	
    public void setQuad(float posX, float posY) {
		// The top edge sits at posY and the height is an eighth of a cell; z stays 0 from the
		// array's initial values.
		float addX = length*MyGL20Renderer.relCellSizeX, addY = MyGL20Renderer.relCellSizeY/8.0f;
		
		squareCoords[0] =   posX;
		squareCoords[1] =   posY;
		squareCoords[3] =   posX;
		squareCoords[4] =   posY - addY;
		squareCoords[6] =   posX + addX;
		squareCoords[7] =   posY - addY;
		squareCoords[9] =   posX + addX;
		squareCoords[10] =  posY;		
		
		bindBuffer(squareCoords, vertexVBO);
    }
	
	public void setTexture() {
		//без отступа
		cubeTextureCoordinateData[0] = 0f;
		cubeTextureCoordinateData[1] = 0f;
		cubeTextureCoordinateData[2] = 0f;    	
		cubeTextureCoordinateData[3] = 1f;    	
		// u runs from 0 to length, so with REPEAT wrapping the texture tiles once per cell.
		cubeTextureCoordinateData[4] = 1f*length;    	
		cubeTextureCoordinateData[5] = 1f;
		cubeTextureCoordinateData[6] = 1f*length;    	
		cubeTextureCoordinateData[7] = 0f;
    
		bindBuffer(cubeTextureCoordinateData, txVBO);
    }
	
	@Override
	public void draw(float [] mvpMatrix) {				
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
	    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
	    
	    super.draw(mvpMatrix);	    
	}
}
