/*
 * Backdrop quad for dialogs, ten cells wide and five tall, centred on the origin and showing the
 * whole texture; its vertex, index and texture-coordinate data go into three buffers in the
 * constructor.
 */
package ru.pelvivan.rabbits;

import android.content.Context;
import android.opengl.GLES20;

public class DialogBg extends gObject {

	/**
	 * Read from MyGL20Renderer's cell sizes when the object is created, so those values must be
	 * set before any DialogBg is built; with relCellSizeX 0.1 the quad spans -0.5 to 0.5.
	 */
	float squareCoords[] = {
			0.0f-5*MyGL20Renderer.relCellSizeX,  0.0f+2.5f*MyGL20Renderer.relCellSizeY, 0.0f,
			0.0f-5*MyGL20Renderer.relCellSizeX, 0.0f-2.5f*MyGL20Renderer.relCellSizeY, 0.0f,
			 0.0f+5*MyGL20Renderer.relCellSizeX, 0.0f-2.5f*MyGL20Renderer.relCellSizeY, 0.0f,
			 0.0f+5*MyGL20Renderer.relCellSizeX,  0.0f+2.5f*MyGL20Renderer.relCellSizeY, 0.0f
	};
	
	float cubeTextureCoordinateData[] = {
			0f, 0f,
			0f, 1f,
			1f, 1f,
			1f, 0f		
	};

	public DialogBg(Context context, Texture texture) {
		super(context, texture);

        GLES20.glGenBuffers(3, bgVBO, 0);        
        vertexVBO = bgVBO[0];
        indexVBO = bgVBO[1];
        txVBO = bgVBO[2];
        
        bindBuffer(squareCoords, vertexVBO);
        bindIndexBuffer(drawOrder, indexVBO);
        bindBuffer(cubeTextureCoordinateData, txVBO);
        
        // clear buffer
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

        vertexCount = squareCoords.length/3;
	}
	
}
