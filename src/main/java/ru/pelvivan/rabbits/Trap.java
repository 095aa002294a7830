/*
 * Draws a trap as a one-cell quad at its grid position, textured with one frame of a horizontal
 * strip: frame 0 when closed, frame 1 when open. The frame is chosen from the TrapState at
 * construction, and setTexture re-uploads the texture coordinates so the frame can be switched
 * later.
 */
package ru.pelvivan.rabbits;

import android.content.Context;
import android.opengl.GLES20;

class Trap extends gObject {

    /**
     * Frame indices into the texture strip, passed to setTexture.
     */
    static final short CLOSED = 0;
    static final short OPEN = 1;

    int cellX, cellY;
    Level.Trap lt;
    float relTrapSizeX, relTrapSizeY;

    TrapState ts;

    float[] squareCoords;
    float[] cubeTextureCoordinateData;

    int mPositionHandle;

    public Trap(Context activity, Level.Trap trap, TrapState trapState, Texture texture) {
        super(activity, texture);

        lt = trap;
        ts = trapState;

        GLES20.glGenBuffers(3, bgVBO, 0);
        vertexVBO = bgVBO[0];
        indexVBO = bgVBO[1];
        txVBO = bgVBO[2];

        int cpx = MyGL20Renderer.cpx;

        // Fraction of the texture width one frame takes: with cpx 64 and a 128-wide texture it is
        // 0.5, so OPEN spans u 0.5 to 1.0.
        relTrapSizeX = (float) cpx / texWidth;
        relTrapSizeY = (float) cpx / texHeight;

        // idx is row-major over a grid cellX wide: with cellX 10, idx 23 is column 3, row 2.
        int xi = lt.idx % MyGL20Renderer.cellX;
        int yi = lt.idx / MyGL20Renderer.cellX;

        // Top-left corner of that cell in clip space, with y falling as rows go down.
        float x = -1 + xi * MyGL20Renderer.relCellSizeX;
        float y = 1 - yi * MyGL20Renderer.relCellSizeY;

        squareCoords = new float[12];

        setQuad(x, y);
        bindIndexBuffer(drawOrder, indexVBO);
        cubeTextureCoordinateData = new float[8];
        if(ts.isOpen)
            setTexture(OPEN);
        else
            setTexture(CLOSED);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    /**
     * Writes a one-cell quad with its top-left at (x, y) and uploads it; the z slots stay 0 from
     * array creation.
     */
    public void setQuad(float x, float y) {
        float addX = MyGL20Renderer.relCellSizeX, addY = MyGL20Renderer.relCellSizeY;

        squareCoords[0] = x;            squareCoords[1] = y;
        squareCoords[3] = x;            squareCoords[4] = y - addY;
        squareCoords[6] = x + addX;    squareCoords[7] = y - addY;
        squareCoords[9] = x + addX;    squareCoords[10] = y;

        bindBuffer(squareCoords, vertexVBO);
    }

    /**
     * Maps the full texture height onto the quad, selects the columns from num to num+1 frame
     * widths, and uploads them.
     */
    public void setTexture(int num) {
        cubeTextureCoordinateData[0] = num * relTrapSizeX;                  cubeTextureCoordinateData[1] = 0;
        cubeTextureCoordinateData[2] = num * relTrapSizeX;                  cubeTextureCoordinateData[3] = 1;
        cubeTextureCoordinateData[4] = (num + 1) * relTrapSizeX;  cubeTextureCoordinateData[5] = 1;
        cubeTextureCoordinateData[6] = (num + 1) * relTrapSizeX;  cubeTextureCoordinateData[7] = 0;

        bindBuffer(cubeTextureCoordinateData, txVBO);
    }

    public void draw(float[] mvpMatrix) {
        super.draw(mvpMatrix);
    }
}
