/*
 * Draws a full-width strip between one and three cell heights above the screen bottom, with
 * texture v flipped so the image is upright. The constructor uploads all three buffers, so it can
 * be drawn immediately.
 */
package ru.pelvivan.rabbits;

import android.content.Context;
import android.opengl.GLES20;

public class Tip extends gObject {
	float [] squareCoords = {
		    -1f, -1f, 0.0f,   // bottom left
		    -1f, 1f, 0.0f,   // top left
		    1f, 1f, 0.0f,   // top right
		    1f, -1f, 0.0f }; // bottom right		    
		
	float [] cubeTextureCoordinateData = { 0f, 1f, 0f, 0f, 1f, 0f, 1f, 1f };
	    
	public Tip(Context context, Texture texture) {
		super(context, texture);
		
		GLES20.glGenBuffers(3, bgVBO, 0);
		vertexVBO = bgVBO[0];
    	indexVBO = bgVBO[1];
    	txVBO = bgVBO[2];				        
        
		// With relCellSizeY of 0.1, the strip spans y from -0.9 to -0.7.
		squareCoords[1] = -1.0f + MyGL20Renderer.relCellSizeY;
		squareCoords[4] = -1.0f + 3*MyGL20Renderer.relCellSizeY;
		squareCoords[7] = -1.0f + 3*MyGL20Renderer.relCellSizeY;
		squareCoords[10] = -1.0f + MyGL20Renderer.relCellSizeY;
		bindBuffer(squareCoords, vertexVBO);
    		
		bindIndexBuffer(drawOrder, indexVBO);
    
		bindBuffer(cubeTextureCoordinateData, txVBO);	
    
    	GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    	GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    	
    	vertexCount = squareCoords.length / 3;
    }		
}
