/*
 * Holds a quad that starts as the full screen, plus an anchor a quarter cell in from the left and
 * a quarter cell below the top of the second row from the bottom. setScale reshapes the vertices
 * and moves the anchor. bindBuffers uploads the vertices and texture coordinates, which the
 * constructor does not.
 */
package ru.pelvivan.rabbits;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

class FoodLine extends gObject
{   
	int mPositionHandle;
	Context mContext; 
   
	//vertex coords
	float[] squareCoords = {-1.0f,  1.0f, 0.0f,   // top left
							-1.0f, -1.0f, 0.0f,   // bottom left
							 1.0f, -1.0f, 0.0f,   // bottom right
							 1.0f,  1.0f, 0.0f }; // top right

	//texture coords
	float cubeTextureCoordinateData[] = {0.0f, 0.0f,
					                     0.0f, 1.0f,
					                     1.0f, 1.0f,
					                     1.0f, 0.0f};

	float scaleX;
	float scaleY;
	
	float marginX;
	float marginY;
	
	float x;
	float y;
    
	float[] tMtx;

	Texture mDigitTexture;	
     
	public FoodLine(Context context, Texture tex)
	{ 
		super(context, tex);
		mContext = context;

		GLES20.glGenBuffers(3, bgVBO, 0);
		vertexVBO = bgVBO[0];
		indexVBO = bgVBO[1];
		txVBO = bgVBO[2];        
    
		tMtx = new float[16];
		Matrix.setIdentityM(tMtx, 0);
         
		vertexCount = squareCoords.length / 3; 
         
		bindIndexBuffer(drawOrder, indexVBO);
    
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);             

        marginY = 0.25f;
        marginX = 0.25f;
        
  		// With a cell size of 0.2 this gives y -0.65 and x -0.95.
  		y = -1.0f + 2 * MyGL20Renderer.relCellSizeY  - marginY * MyGL20Renderer.relCellSizeY;
  		x = -1.0f + marginX * MyGL20Renderer.relCellSizeX;		      
         
	}


	public void setScale(float sx, float sy)
	{ 
		scaleX = sx;
		scaleY = sy;
		
		// The bottom becomes -1/sy and the top moves by d/sy, so once y is multiplied by sy the
		// quad spans -1 to 2sy - 1; sy 0.25 gives -1 to -0.5. The top and y accumulate across
		// calls.
		float d = -1.0f + sy;
		
		y += d;
		
		squareCoords[1] += d / sy; 
		squareCoords[4] = -1.0f / sy; 
		squareCoords[7] = -1.0f / sy; 
		squareCoords[10] += d / sy; 

		
	}  

	public void bindBuffers()
	{
		bindBuffer(squareCoords, vertexVBO);
		bindBuffer(cubeTextureCoordinateData, txVBO);
	}

	@Override
	public void draw(float[] mvpMatrix)
	{  
		super.draw(mvpMatrix);
	}
    
 }
