/*
 * Shows one food item in grid cell fd.idx using sprite frame fd.type, with visibility read from
 * the stored FoodState. The sprite is drawn while that state is active and neither ended nor
 * finished. Once it is finished, the sprite is hidden and drawDigits shows collapseIdx through two
 * HoleDigit objects, which setDigitTexture must create before drawDigits or setDigitsXY is called.
 * incScale and setScale grow the sprite around the cell centre.
 */
package ru.pelvivan.rabbits;

import android.content.Context;
import android.opengl.GLES20;

class Food extends gObject
{
    int mPositionHandle;
    
    final short CLOSED = 0;
    final short OPEN = 1;    	
    
    Context mContext; 
    
    float scale;
    float relSizeX;
    float relSizeY;
    
    int cellX;
    int cellY;

    float[] squareCoords;   
    //texture
    float cubeTextureCoordinateData[];
    
    FoodData fd;
    FoodState fs;
    
    HoleDigit[] digits;
    
   public Food(Context context, FoodData fd, FoodState fs, Texture tex)    	  
    {	        
	      super(context, tex);  
	      mContext = context;
	      
	      this.fd = fd;
	      this.fs = fs;
	      
	      // Size factor for the grow animation; it takes effect only when setScale writes it into
	      // the model matrix.
	      scale = 0.0f;

	      GLES20.glGenBuffers(3, bgVBO, 0);
	      vertexVBO = bgVBO[0];
	      indexVBO = bgVBO[1];
	      txVBO = bgVBO[2];    	         		
	
	      relSizeX = (float) MyGL20Renderer.cpx / (float) texWidth;
	      relSizeY = (float) MyGL20Renderer.cpx / (float) texHeight;        		
	
	       //calc
	      int xi = fd.idx % MyGL20Renderer.cellX;
	      int yi = fd.idx / MyGL20Renderer.cellX;	      	    	         
	    	
	      float x = -1.0f + xi * MyGL20Renderer.relCellSizeX;
	      float y = 1.0f - yi * MyGL20Renderer.relCellSizeY;	      	            
	      
	      squareCoords = new float[12];
		  setQuad(x, y);        	       
		  bindIndexBuffer(drawOrder, indexVBO);         	
	        
	      cubeTextureCoordinateData = new float[8];	        	  
	      setTexture(fd.type);
	   
	      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	      GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);	        
   }
	 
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
    
   public void setDigitTexture(Texture tex)
   {
	   digits = new HoleDigit[2];
	   digits[0] = new HoleDigit(mContext, tex, fd.idx, 0);
	   digits[1] = new HoleDigit(mContext, tex, fd.idx, 1);
   }
    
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
   
   public void setTexture(int num)
   {
       cubeTextureCoordinateData[0] = relSizeX * num;
       cubeTextureCoordinateData[1] = 0.0f;

       cubeTextureCoordinateData[2] = relSizeX * num;
       cubeTextureCoordinateData[3] = 1.0f;

       cubeTextureCoordinateData[4] = relSizeX * (num + 1);
       cubeTextureCoordinateData[5] = 1.0f;

       cubeTextureCoordinateData[6] = relSizeX * (num + 1);
       cubeTextureCoordinateData[7] = 0.0f;
   
       this.bindBuffer(cubeTextureCoordinateData, txVBO);  
    }    
   
   public short[] getDigits(int count)
   {
	   short[] rv = new short[2];
	   	
	   rv[0] = 0;	   
	   // Splits into tens and units: 37 gives 3 and 7, and 7 gives 0 and 7. Values above 99 put
	   // more than one digit in the first slot, so 123 gives 12 and 3.
	   rv[0] = (short) (count / 10);
	   rv[1] = (short) (count % 10);	   	
	   
	   return rv;
   }
   
   public void drawDigits(float[] mvpMatrix)
   {
	   if (fs.isFinished)
	   {
		   short[] rv = getDigits(fs.collapseIdx);	
		   
		   // Tens are skipped when zero, so a single-digit value shows no leading zero.
		   if (rv[0] > 0)
		   {
			   digits[0].setTexture(rv[0]);
			   digits[0].draw(mvpMatrix);
		   }
		   
		   digits[1].setTexture(rv[1]);
		   digits[1].draw(mvpMatrix);	   
	   }	   
   }
   
   public void setDigitsXY(float x, float y)
   {
		digits[0].setXY(x, y);
		digits[1].setXY(x, y);   
   } 
   
    @Override
    public void draw(float[] mvpMatrix)
    {
    	// This is the opposite of drawDigits' isFinished check, so the sprite and the number never
    	// draw together.
    	if (fs.isActive && !fs.isEnd && !fs.isFinished)
    	{
    		super.draw(mvpMatrix);
    	}    
    }  
    
    public void incScale()
    {    	
    	// Grows by 0.1 per call from 0 and stops at 1.0, so about ten calls reach full size.
    	if (scale >= 1.0f) return;
    	
    	scale += 0.1f;
    	
    	setScale();
    }
    
    public void setScale()
    {    	      
        float sx = scale;
        float sy = scale;
      
        // Entries 0 and 5 are the x and y scale terms of a column-major 4x4 matrix.
        mModelView[0] = sx;
        mModelView[5] = sy; 
        
        float offsetX = squareCoords[0] + MyGL20Renderer.relCellSizeX / 2;
        float offsetY = squareCoords[1] - MyGL20Renderer.relCellSizeY / 2;
        
        // A point p scaled by s and shifted by (1 - s) times the centre c lands on c when p is c,
        // so the cell centre stays fixed; at scale 0.5 the shift is half the centre.
        setXY((1.0f - sx) * offsetX, (1.0f - sy) * offsetY);         
    }
}
