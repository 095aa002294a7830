/*
 * Builds the game background as one full-screen textured quad. The constructor stores the cell
 * list, then loadTexture assembles a texture out of cpx-pixel tiles cut from a source image, and
 * finally the quad's vertex, index and texture-coordinate data are uploaded into three generated
 * buffers. Each entry of rdata picks the source tile for one map cell, read row by row with
 * MyGL20Renderer.cellX entries per row. The texture height is padded to a power of two, and
 * loadTexture shrinks the quad's top V coordinate so only the filled rows show.
 */
package ru.pelvivan.rabbits;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

//////////////////////////////
////    Game background
public class BackGround extends gObject {
	
	float squareCoords[] = {
			-1.0f,  1.0f, 0.0f,
			-1.0f, -1.0f, 0.0f,
			 1.0f, -1.0f, 0.0f,
			 1.0f,  1.0f, 0.0f };
	
	float cubeTextureCoordinateData[] = {
			0f, 1f,
			0f, 0f,
			1f, 0f,
			1f, 1f
	};

	int cpx = MyGL20Renderer.cpx;
	int rdata[];
	
	public BackGround(Context context, int resourceId, int[] rdata) {
		super(context, null);
		// Must be set before loadTexture runs, since it reads rdata for every output pixel.
		this.rdata = rdata;

        // Load the texture
        mTextureDataHandle = loadTexture(mActivityContext, resourceId);
        
        GLES20.glGenBuffers(3, bgVBO, 0);        
        vertexVBO = bgVBO[0];
        indexVBO = bgVBO[1];
        txVBO = bgVBO[2];
        
        bindBuffer(squareCoords, vertexVBO);
        bindIndexBuffer(drawOrder, indexVBO);
        // Uploaded after loadTexture, which has already rewritten the V values at indices 1 and 7;
        // moving this earlier would upload the unscaled 0..1 range.
        bindBuffer(cubeTextureCoordinateData, txVBO);
        
        // clear buffer
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

        vertexCount = squareCoords.length/3;
	}
	
    public int loadTexture(Context context, int resourceId) {
    	
    	int[] textureHandle = new int[1];

        GLES20.glGenTextures(1, textureHandle, 0);

        if (textureHandle[0] == 0) {
            throw new RuntimeException("Error loading texture.");
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;   
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);      
        
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        
        int cellX = w / cpx;
        int cellY = h / cpx;
        
        int mcellX = MyGL20Renderer.cellX;
        int mcellY = MyGL20Renderer.cellY;
        
        int mcellYpot;
        // Rounds the cell row count up to a power of two, capped at 64; the tests are strict, so 5
        // rows give 8 and exactly 4 rows also give 8.
        if (mcellY < 2) mcellYpot = 2;
        else
        if (mcellY < 4) mcellYpot = 4; 
        else
        if (mcellY < 8) mcellYpot = 8;
        else
        if (mcellY < 16) mcellYpot = 16;
        else
        if (mcellY < 32) mcellYpot = 32;
        else mcellYpot = 64;
        
        Bitmap newbm = Bitmap.createBitmap(cpx*mcellX, cpx*mcellYpot, Bitmap.Config.ARGB_8888);
        int ry = 0;
        // Rows are read from the top of the last cell row down to 0 while ry counts up from 0, so
        // the map is stored upside down in the new bitmap.
        for (int y=cpx*mcellY-1;y>=0;y--) {
        	int ymain = y / cpx;
        	int yrest = y % cpx;
        	for (int x=0;x<cpx*mcellX;x++) {
        		int xmain = x / cpx;
        		int xrest = x % cpx;
        		int cell = rdata[ymain*mcellX + xmain];
        		
        		// cellX is the source image width in tiles, so tile 7 in a 4-tile-wide image sits
        		// at column 3, row 1.
        		int yymain = cell / cellX;
        		int xxmain = cell % cellX;
        		
        		int xx = xxmain*cpx;
        		int yy = yymain*cpx;
        		
        		xx += xrest;
        		yy += yrest;
        		
        		int color = bitmap.getPixel(xx, yy);
        		newbm.setPixel(x, ry, color);
        	}
        	ry++;
        }
        
        // With cpx 32 and 5 rows padded to 8, the height is 256, relsizeY is 0.125 and the top V
        // becomes 0.625.
        float relsizeY = (float)cpx / (float)newbm.getHeight();
        
        cubeTextureCoordinateData[1] = mcellY*relsizeY;
        cubeTextureCoordinateData[7] = mcellY*relsizeY;
        
        bitmap.recycle();
        
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, newbm, 0);
        
        newbm.recycle();
        
        return textureHandle[0];
    }
	
}
