/*
 * Draws an optional food sprite in one grid cell. The constructor turns the cell index into a row
 * and column, writes the cell-sized quad with setQuad and starts with no sprite, so draw paints
 * nothing until setTexture picks a frame. setTexture takes frame num from a horizontal strip in
 * the texture, each frame cpx pixels wide, and -1 clears it again.
 */
package ru.pelvivan.rabbits;

import android.content.Context;
import android.opengl.GLES20;

class Efood extends gObject
{
   int mPositionHandle;
   Context mContext; 
   float relSizeX;
   float relSizeY;

   //vertex
   float[] squareCoords;
   
   short num;

   //texture
   float cubeTextureCoordinateData[];
   
   public float getRelSizeX()
   {
	   return MyGL20Renderer.relCellSizeX;
   }
   
   public float getRelSizeY()
   {
	   return MyGL20Renderer.relCellSizeY;
   }
   
   public float getOffsetY()
   {
	   return squareCoords[1];
   }

   public Efood(Context context, Texture tex, short idx)
   {
       super(context, tex);
       mContext = context;

       GLES20.glGenBuffers(3, bgVBO, 0);
       vertexVBO = bgVBO[0];
       indexVBO = bgVBO[1];
       txVBO = bgVBO[2];     		

       // Width of one frame as a fraction of the texture; for example, 64 over 512 gives 0.125.
       relSizeX = (float) MyGL20Renderer.cpx / (float) texWidth;
       relSizeY = (float) MyGL20Renderer.cpx / (float) texHeight;        		

       //calc
       int xi = idx % MyGL20Renderer.cellX;
       // Row-major cell index: with 10 columns, index 23 is column 3, row 2, so x is -1 plus three
       // cell widths.
       int yi = idx / MyGL20Renderer.cellX;

       float x = -1.0f + xi * MyGL20Renderer.relCellSizeX;
       float y = 1.0f - yi * MyGL20Renderer.relCellSizeY;

       squareCoords = new float[12];
       setQuad(x, y); 
       bindIndexBuffer(drawOrder, indexVBO);       

       cubeTextureCoordinateData = new float[8];
       // -1 leaves the texture coordinates unset and makes draw skip this object.
       setTexture(-1); 

       GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
       GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }
    
    /////////////////////////////////////////////////
    public void setQuad(float x, float y)
    {
    	float addX = MyGL20Renderer.relCellSizeX;
    	float addY = MyGL20Renderer.relCellSizeY;
    	
        squareCoords[0] = x;            
        squareCoords[1] = y;
           
        squareCoords[3] = x;              
        squareCoords[4] = y - addY;
            
        squareCoords[6] = x + addX;            
        squareCoords[7] = y - addY;
            
        squareCoords[9] = x + addX;          
        squareCoords[10] = y;
            
        bindBuffer(squareCoords, vertexVBO);	        	
    }
    
    ///////////////////////////////////////////////
    public void setTexture(int num)
    {
    	this.num = (short) num;
    	
       //if num == -1 no food
	   if (num == -1) return;
       // Frame num spans u from num to num+1 frame widths, with v covering the full height; frame
       // 2 at width 0.125 runs from 0.25 to 0.375.
       cubeTextureCoordinateData[0] = relSizeX * num;
       cubeTextureCoordinateData[1] = 0.0f;

       cubeTextureCoordinateData[2] = relSizeX * num;
       cubeTextureCoordinateData[3] = 1.0f;

       cubeTextureCoordinateData[4] = relSizeX * (num + 1);
       cubeTextureCoordinateData[5] = 1.0f;

       cubeTextureCoordinateData[6] = relSizeX * (num + 1);
       cubeTextureCoordinateData[7] = 0.0f;
   
       bindBuffer(cubeTextureCoordinateData, txVBO);  
    }
    
    ///////////////////////////////////////////////       
    @Override
    public void draw(float[] mvpMatrix)
    {  
      if (num == -1) return;
      super.draw(mvpMatrix);	
    }
}
