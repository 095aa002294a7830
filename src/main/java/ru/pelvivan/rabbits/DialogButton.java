/*
 * One of two side-by-side dialog buttons, each two cells wide and one cell tall, sharing one
 * texture whose top half is shown for num 0 and bottom half for num 1. num picks both the side and
 * the texture half. The getters report the button size and the top-left corner of its quad.
 */
package ru.pelvivan.rabbits;

import android.content.Context;
import android.opengl.GLES20;

public class DialogButton extends gObject {
	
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
	
	float offsetX, offsetY;

	public float getRelSizeX() {
		return relButtonSizeX;
	}

	public float getRelSizeY() {
		return relButtonSizeY;
	}

	/**
	 * Returns the y of the top-left vertex, not the offsetY field.
	 */
	public float getOffsetY() {
		return squareCoords[1];		
	}
	
	public float getOffsetX() {
		return squareCoords[0];		
	}
	
	public DialogButton(Context context, Texture texture, int num) {
		super(context, texture);

        GLES20.glGenBuffers(3, bgVBO, 0);        
        vertexVBO = bgVBO[0];
        indexVBO = bgVBO[1];
        txVBO = bgVBO[2];
        
        relButtonSizeX = 2 * MyGL20Renderer.relCellSizeX;
        relButtonSizeY = 1 * MyGL20Renderer.relCellSizeY;
        
        offsetX = relButtonSizeX;
        offsetY = -0.75f * MyGL20Renderer.relCellSizeY;
        
        // num 0 spans from -relButtonSizeX to the centre line and any other value from the centre
        // to +relButtonSizeX, so the two buttons meet at x = 0.
        if (num == 0) {
        	squareCoords[0] = 0.0f - relButtonSizeX;
            squareCoords[3] = 0.0f - relButtonSizeX;
            squareCoords[6] = 0.0f;
            squareCoords[9] = 0.0f;
        } else {
        	squareCoords[0] = 0.0f;
            squareCoords[3] = 0.0f;
            squareCoords[6] = 0.0f + relButtonSizeX;
            squareCoords[9] = 0.0f + relButtonSizeX;
        }

        // The button is one cell tall with its centre 0.75 cells below the origin: with
        // relCellSizeY 0.2 its top is -0.05 and its bottom -0.25.
        squareCoords[1] = 0.0f + relButtonSizeY / 2.0f + offsetY;
        squareCoords[4] = 0.0f - relButtonSizeY / 2.0f + offsetY;
        squareCoords[7] = 0.0f - relButtonSizeY / 2.0f + offsetY;
        squareCoords[10] = 0.0f + relButtonSizeY / 2.0f + offsetY;
        
        bindBuffer(squareCoords, vertexVBO);
        bindIndexBuffer(drawOrder, indexVBO);
        
        // V runs from num*0.5 to (num+1)*0.5, so num 0 samples 0..0.5 and num 1 samples 0.5..1.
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
	
}
