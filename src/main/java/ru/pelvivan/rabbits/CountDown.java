/*
 * Draws a countdown digit as a quad filling the whole clip space, picking its picture from a
 * horizontal strip of 32-pixel-wide frames in the texture. The constructor uploads only the index
 * buffer, so bindBuffers must run before drawing to upload positions and texture coordinates. Each
 * draw rewrites the texture coordinates for the current frame and uploads them again.
 */
package ru.pelvivan.rabbits;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

/////////////////////////////////////////////
////    countdown object
public class CountDown extends gObject {
	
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

	float relSizeX;
	float relSizeY;
	
	// cd picture parameters!!
	int cpx;
	int rdata[];
	
	// cd sign size!!!
	float cdCpX = MyGL20Renderer.relCellSizeX/2f;
	float cdCpY = MyGL20Renderer.relCellSizeY;
	
	float tMtx[];
	
	public CountDown(Context context, Texture texture) {
		super(context, texture);		
		// Width of one 32-pixel frame as a fraction of the texture width, e.g. 0.0625 for a
		// 512-pixel texture.
		relSizeX = (float)32/(float)texWidth;
		tMtx = new float[16];
		Matrix.setIdentityM(tMtx, 0);
		
        GLES20.glGenBuffers(3, bgVBO, 0);        
        vertexVBO = bgVBO[0];
        indexVBO = bgVBO[1];
        txVBO = bgVBO[2];
        
        vertexCount = squareCoords.length/3;

        bindIndexBuffer(drawOrder, indexVBO);
        
        // clear buffer
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
	}

	public void bindBuffers() {
        bindBuffer(squareCoords, vertexVBO);
        bindBuffer(cubeTextureCoordinateData, txVBO);		
	}

	public void setTexture(short idx) {
		cubeTextureCoordinateData[0] = idx*relSizeX;
		cubeTextureCoordinateData[1] = 0;
		
		cubeTextureCoordinateData[2] = idx*relSizeX;
		cubeTextureCoordinateData[3] = 1;
		
		cubeTextureCoordinateData[4] = (idx+1)*relSizeX;
		cubeTextureCoordinateData[5] = 1;
		
		cubeTextureCoordinateData[6] = (idx+1)*relSizeX;
		cubeTextureCoordinateData[7] = 0;
		
        bindBuffer(cubeTextureCoordinateData, txVBO);				
	}
	
	/**
	 * Time -1 gives frame 0, otherwise 10-time, so time 10 is frame 0 and time 3 is frame 7.
	 */
	public short getIdx(short time) {
        if (time == -1) return 0;
        return (short)(10-time);		
	}
	
	public void draw(float[] mvpMatrix, short time) {
		short idx = getIdx(time);
		setTexture(idx);
		// Draws with the identity matrix tMtx, so the passed mvpMatrix has no effect and the quad
		// stays fixed to the screen.
		super.draw(tMtx);
	}
	
	
}
