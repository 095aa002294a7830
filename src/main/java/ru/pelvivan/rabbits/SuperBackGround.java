/*
 * Draws a quad covering all of clip space from -1 to 1. draw passes an identity matrix instead of
 * the caller's, so the background stays fixed. The constructor sets REPEAT wrapping on the bound
 * texture and uploads only index data; bindBuffers uploads positions and texture coordinates and
 * must run before drawing.
 */
package ru.pelvivan.rabbits;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

public class SuperBackGround extends gObject {
	float [] squareCoords = {
		    -1f, 1f, 0.0f,   // top left
		    -1f, -1f, 0.0f,   // bottom left
		    1f, -1f, 0.0f,   // bottom right
		    1f, 1f, 0.0f }; // top right		    
		
	float [] cubeTextureCoordinateData = { 0f, 0f, 0f, 1f, 1f, 1f, 1f, 0f };
	int cpx;	
	int [] rdata;
	float [] tMtx;
    
	public SuperBackGround(Context context, Texture texture) {
		super(context, texture);
		
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
	    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
	    
	    tMtx = new float[16];
	    Matrix.setIdentityM(tMtx, 0);
	    
	    GLES20.glGenBuffers(3, bgVBO, 0);
		vertexVBO = bgVBO[0];
    	indexVBO = bgVBO[1];
    	txVBO = bgVBO[2];
    				
		vertexCount = squareCoords.length / 3;          
		bindIndexBuffer(drawOrder, indexVBO);		
    
    	// Unbind the buffers.
    	GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    	GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }
	   
	@Override
	public void draw(float[] mvpMatrix) {
		super.draw(tMtx);
	}
	
	public void bindBuffers() {
		bindBuffer(squareCoords, vertexVBO);
		bindBuffer(cubeTextureCoordinateData, txVBO);
	}
}
