/*
 * Builds one quad for a button in a two-by-two block that hangs below y with its right edge on the
 * screen edge, each button one grid cell in size. The constructor turns digit 0 to 3 into a block
 * column and row and into one of two texture halves. It writes both into the instance's own
 * coordinate arrays and hands them to the inherited buffer helpers. The getters report a rectangle
 * inset inside that quad.
 */
package ru.pelvivan.rabbits;

import android.content.Context;
import android.opengl.GLES20;

public class DigitButton extends gObject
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
   
   float ix;
   float iy;   
   
   public float getRelSizeX()
   {
	   // Three quarters of the width; since getOffsetX adds an eighth on the left, the area is
	   // inset an eighth on each side.
	   return relButtonSizeX - relButtonSizeX * 0.25f;
   }
   
   public float getRelSizeY()
   {
	   // Half the height, starting a quarter height below the top, as getOffsetY returns.
	   return relButtonSizeY - relButtonSizeY * 0.5f;
   }   

   public float getOffsetY()
   {
	   return squareCoords[1] - relButtonSizeY * 0.5f / 2.0f;
   }
   
   public float getOffsetX()
   {
	   return squareCoords[0] + relButtonSizeX * 0.25f / 2.0f;
   }   
   
   //digit position ix/iy: 0: 0/0, 1: 1/0, 2: 0/1, 3: 1/1
   public DigitButton(Context context, Texture tex, int digit, float y)
   {
       super(context, tex);

       GLES20.glGenBuffers(3, bgVBO, 0);
       vertexVBO = bgVBO[0];
       indexVBO = bgVBO[1];
       txVBO = bgVBO[2];

       relButtonSizeX = 1.0f * MyGL20Renderer.relCellSizeX;
       relButtonSizeY = 1.0f * MyGL20Renderer.relCellSizeY;

       //digit is reused as the texture column
       switch (digit)
       {
       case 0:
    	  ix = 0;
    	  iy = 0;
    	  digit = 0;
       break;

       case 1:
    	  ix = 1;
    	  iy = 0;
    	  digit = 1;
       break;

       // Digits 2 and 3 reuse texture halves 0 and 1 on the lower row of the block.
       case 2:
    	  ix = 0;
    	  iy = 1;
    	  digit = 0;
       break;

       case 3:
    	  ix = 1;
    	  iy = 1;
    	  digit = 1;
       break;

       }


       // With a cell size of 0.2, ix 0 gives left 0.6 and right 0.8, and ix 1 gives 0.8 and 1.0.
       squareCoords[0] = 1.0f - MyGL20Renderer.relCellSizeX * (1.0f - ix) - relButtonSizeX;
       squareCoords[3] = 1.0f - MyGL20Renderer.relCellSizeX * (1.0f - ix) - relButtonSizeX;
       squareCoords[6] = 1.0f - MyGL20Renderer.relCellSizeX * (1.0f - ix);
       squareCoords[9] = 1.0f - MyGL20Renderer.relCellSizeX * (1.0f - ix);

       squareCoords[1] = y - relButtonSizeY * iy;
       squareCoords[4] = y - relButtonSizeY * (iy + 1.0f);
       squareCoords[7] = y - relButtonSizeY * (iy + 1.0f);
       squareCoords[10] = y - relButtonSizeY * iy; 

       this.bindBuffer(squareCoords, vertexVBO);
       this.bindIndexBuffer(drawOrder, indexVBO);

       cubeTextureCoordinateData[0] = 0.5f * digit;
       cubeTextureCoordinateData[2] = 0.5f * digit;
       cubeTextureCoordinateData[4] = 0.5f * (digit + 1);
       cubeTextureCoordinateData[6] = 0.5f * (digit + 1);

       this.bindBuffer(cubeTextureCoordinateData, txVBO);

       GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
       GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

       vertexCount = squareCoords.length / 3;
    }
 


}
