/*
 * Builds a quad two cells wide and one cell high against the top-right screen corner, with type
 * picking the upper or lower texture half. The constructor does not upload the vertices;
 * bindBuffers does, so call it after any setScale.
 */
package ru.pelvivan.rabbits;

import android.content.Context;
import android.opengl.GLES20;

public class FinishButton extends gObject
{
	//cube coordinates	 
	float [] squareCoords = {
		-1.0f,  1.0f, 0.0f,   // top left
		-1.0f, -1.0f, 0.0f,   // bottom left
		1.0f, -1.0f, 0.0f,   // bottom right
		1.0f,  1.0f, 0.0f }; // top right

	//texture coordinates
	float cubeTextureCoordinateData[] = {
			0.0f, 0.0f,
			0.0f, 1.0f,
			1.0f, 1.0f,
			1.0f, 0.0f };

	float relButtonSizeX;
	float relButtonSizeY;
	float offsetY;
	float offsetX;

	public FinishButton(Context context, Texture tex, int type)      	    	 
	{ 
		super(context, tex);

		GLES20.glGenBuffers(3, bgVBO, 0);
		vertexVBO = bgVBO[0];
		indexVBO = bgVBO[1];
		txVBO = bgVBO[2];

		offsetY = 0;
		offsetX = 0;

		relButtonSizeX = 2.0f * MyGL20Renderer.relCellSizeX;
		relButtonSizeY = 1.0f * MyGL20Renderer.relCellSizeY;

		squareCoords[0] = 1.0f - relButtonSizeX + offsetX;
		squareCoords[3] = 1.0f - relButtonSizeX + offsetX;
		squareCoords[6] = 1.0f + offsetX;
		squareCoords[9] = 1.0f + offsetX;

		squareCoords[1] = 1.0f - offsetY; 
		squareCoords[4] = 1.0f - relButtonSizeY; 
		squareCoords[7] = 1.0f - relButtonSizeY; 
		squareCoords[10] = 1.0f - offsetY;   

		bindIndexBuffer(drawOrder, indexVBO);

		// Type 0 maps v from 0 to 0.5 and type 1 from 0.5 to 1, while u keeps its full 0 to 1
		// range.
		cubeTextureCoordinateData[1] = 0.5f * type;
		cubeTextureCoordinateData[3] = 0.5f * (type + 1);
		cubeTextureCoordinateData[5] = 0.5f * (type + 1);
		cubeTextureCoordinateData[7] = 0.5f * type;		       

		bindBuffer(cubeTextureCoordinateData, txVBO);

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);		        

		vertexCount = squareCoords.length / 3;
	}

	public float getRelSizeX()
	{
		return relButtonSizeX;
	}

	public float getRelSizeY()
	{
		return relButtonSizeY;
	}

	public float getOffsetY()
	{
		return 0;
	}

	public float getOffsetX()
	{
		return squareCoords[0] + offsetX;
	}	

	public void setScale(float sx, float sy)
	{  
		// Top values are overwritten, but bottom values grow on each call. With offset 0, height h
		// and sy 0.5, the top becomes 2 and the bottom 2 - h; multiplied by sy these give 1 and 1
		// - h/2, a half-height button still touching the top.
		float d = 1.0f - sy - offsetY;

		squareCoords[1] = (1.0f - offsetY) / sy; 
		squareCoords[4] += d / sy; 
		squareCoords[7] += d / sy; 
		squareCoords[10] = (1.0f - offsetY) / sy;    
	}  	  
	
	public void bindBuffers()
	{
		bindBuffer(squareCoords, vertexVBO);
	}

}
