/*
 * Single centred dialog button, two cells wide and one cell tall with its centre one cell below
 * the origin; num picks the top or bottom half of the texture. press only records a pressed flag,
 * which starts false, and the getters give the size and the top-left corner of the quad.
 */
package ru.pelvivan.rabbits;

import android.content.Context;
import android.opengl.GLES20;

public class DialogRestartButton extends gObject {
	
	float squareCoords[] = {
			-1.0f,  1.0f, 0.0f,
			-1.0f, -1.0f, 0.0f,
			 1.0f, -1.0f, 0.0f,
			 1.0f,  1.0f, 0.0f };
	

	float cubeTextureCoordinateData[] = {
			0f, 0f,
			0f, 1f,
			1f, 1f,
			1f, 0f		
	};
	
	float relButtonSizeX;
	float relButtonSizeY;
	
	boolean isPressed;
	
	float offsetX, offsetY;

	public float getRelSizeX() {
		return relButtonSizeX;
	}

	public float getRelSizeY() {
		return relButtonSizeY;
	}

	public float getOffsetY() {
		return squareCoords[1];		
	}
	
	public float getOffsetX() {
		return squareCoords[0];		
	}
	
	public DialogRestartButton(Context context, Texture texture, int num) {
		super(context, texture);

        GLES20.glGenBuffers(3, bgVBO, 0);        
        vertexVBO = bgVBO[0];
        indexVBO = bgVBO[1];
        txVBO = bgVBO[2];
        
        offsetY = -1f * MyGL20Renderer.relCellSizeY;
        
        relButtonSizeX = 2 * MyGL20Renderer.relCellSizeX;
        relButtonSizeY = 1 * MyGL20Renderer.relCellSizeY;
        
        isPressed = false;
        
    	// Centred horizontally: with relCellSizeX 0.1 the button spans -0.1 to 0.1.
    	squareCoords[0] = 0.0f - relButtonSizeX / 2f;
        squareCoords[3] = 0.0f - relButtonSizeX / 2f;
        squareCoords[6] = 0.0f + relButtonSizeX / 2f;
        squareCoords[9] = 0.0f + relButtonSizeX / 2f;

        // With relCellSizeY 0.2, offsetY is -0.2 and the button runs from -0.1 down to -0.3.
        squareCoords[1] = 0.0f + relButtonSizeY / 2.0f + offsetY;
        squareCoords[4] = 0.0f - relButtonSizeY / 2.0f + offsetY;
        squareCoords[7] = 0.0f - relButtonSizeY / 2.0f + offsetY;
        squareCoords[10] = 0.0f + relButtonSizeY / 2.0f + offsetY;
        
        bindBuffer(squareCoords, vertexVBO);
        bindIndexBuffer(drawOrder, indexVBO);
        
        // num 0 shows texture V 0..0.5 and num 1 shows 0.5..1.
        cubeTextureCoordinateData[1] = num*0.5f;
		cubeTextureCoordinateData[3] = (num+1)*0.5f;
        
		cubeTextureCoordinateData[5] = (num+1)*0.5f;
		cubeTextureCoordinateData[7] = num*0.5f;
		
        bindBuffer(cubeTextureCoordinateData, txVBO);
        
        // clear buffer
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

        vertexCount = squareCoords.length/3;
        
	}

	/**
	 * Sets isPressed; nothing in this class resets it.
	 */
	public void press() {
		isPressed = true;
	}
}
