/*
 * Text strip for dialogs, four cells wide and one cell tall, centred horizontally at a height
 * above the origin chosen by the caller, showing the whole texture. Its isLinear override returns
 * true, which besides the position is where it differs from DialogTrappedText.
 */
package ru.pelvivan.rabbits;

import android.content.Context;
import android.opengl.GLES20;

public class DialogText extends gObject {
	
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
	
	/*
	 * cRelSizeY - vertical offset in cells, 0 means the default 0.75f
	*/

	public DialogText(Context context, Texture texture, float cRelSizeY) {
		super(context, texture);

        GLES20.glGenBuffers(3, bgVBO, 0);        
        vertexVBO = bgVBO[0];
        indexVBO = bgVBO[1];
        txVBO = bgVBO[2];
        
        // Only exactly 0 is replaced, and a negative value is kept and places the text below the
        // origin. The offset is then scaled by relCellSizeY: 1.5 cells with relCellSizeY 0.1 gives
        // 0.15, so the quad spans 0.1 to 0.2.
        if (cRelSizeY == 0f) cRelSizeY = 0.75f;
        cRelSizeY = cRelSizeY * MyGL20Renderer.relCellSizeY;
        
        squareCoords[0] = 0.0f-2f*MyGL20Renderer.relCellSizeX;
		squareCoords[1] = 0.0f+0.5f*MyGL20Renderer.relCellSizeY + cRelSizeY;
		 
        squareCoords[3] = 0.0f-2f*MyGL20Renderer.relCellSizeX;
		squareCoords[4] = 0.0f-0.5f*MyGL20Renderer.relCellSizeY + cRelSizeY;

        squareCoords[6] = 0.0f+2f*MyGL20Renderer.relCellSizeX;
		squareCoords[7] = 0.0f-0.5f*MyGL20Renderer.relCellSizeY + cRelSizeY;
		
        squareCoords[9] = 0.0f+2f*MyGL20Renderer.relCellSizeX;
		squareCoords[10] = 0.0f+0.5f*MyGL20Renderer.relCellSizeY + cRelSizeY;
        
        bindBuffer(squareCoords, vertexVBO);
        bindIndexBuffer(drawOrder, indexVBO);
        bindBuffer(cubeTextureCoordinateData, txVBO);
        
        // clear buffer
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

        vertexCount = squareCoords.length/3;
	}

	@Override
	public boolean isLinear() {
		return true;
	}

}
