/*
 * Draws a status icon over a hole cell, using tile 0 (OK) or tile 1 (BAD) of its texture, and
 * grows it from nothing to full size around the cell centre. scale starts at 0, so the icon is
 * invisible until incScale is called. Each call adds 0.1 and rebuilds the scaling through
 * setScale. Hole.scaleOk treats the icon as fully shown once scale reaches 1.
 */
package ru.pelvivan.rabbits;

import android.content.Context;
import android.opengl.GLES20;

class HoleStatus extends gObject
{
    float[] squareCoords;
    float[] cubeTextureCoordinateData;
    int mPositionHandle;
    int cellX;
    int cellY;
    float relSizeX;
    float relSizeY;
    boolean isOk;
    float scale;

    final short OK = 0;
    final short BAD = 1;

    public HoleStatus(Context context, float x, float y, Texture texture)
    {
        super(context,  texture);

        GLES20.glGenBuffers(3, bgVBO, 0);
        vertexVBO = bgVBO[0];
        indexVBO = bgVBO[1];
        txVBO = bgVBO[2];

        // Dividing by the texture width means num * relSizeX in setTexture lands on tile num.
        relSizeX = (float) MyGL20Renderer.cpx/ texWidth; // размер тайла в текстурных координатах
        relSizeY = (float) MyGL20Renderer.cpx/ texHeight;
        scale = 0.0f;

        squareCoords = new float[12];
        setQuad(x, y);

        bindIndexBuffer(drawOrder, indexVBO);

        cubeTextureCoordinateData = new float[8];
        setTexture(0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

        // Applied once here with scale 0, so the icon starts collapsed to the cell centre.
        setScale();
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
        cubeTextureCoordinateData[0] = num * relSizeX;
        cubeTextureCoordinateData[1] = 0.0f;
        cubeTextureCoordinateData[2] = num * relSizeX;
        cubeTextureCoordinateData[3] = 1.0f;
        cubeTextureCoordinateData[4] = (num + 1) * relSizeX;
        cubeTextureCoordinateData[5] = 1.0f;
        cubeTextureCoordinateData[6] = (num + 1) * relSizeX;
        cubeTextureCoordinateData[7] = 0.0f;

        bindBuffer(cubeTextureCoordinateData, txVBO);
    }

    @Override
    public void draw(float[] vPMatrix)
    {
        super.draw(vPMatrix);
    }

    public void incScale()
    {
        scale += 0.1f;
        setScale();
    }

    public void setOk()
    {
        setTexture(OK);
    }

    public void setBad()
    {
        setTexture(BAD);
    }

    /**
     * Scales about the cell centre c. A vertex v maps to s·v + c·(1−s), which keeps c fixed.
     * Example: s 0.5 and centre x 0.1 give an x offset of 0.05.
     */
    public void setScale()
    {
        float sX = scale;
        float sY = scale;

        // Entries 0 and 5 are the x and y diagonal of the 4×4 model matrix.
        mModelView[0] = sX;
        mModelView[5] = sY;

        float x = squareCoords[0] + MyGL20Renderer.relCellSizeX/2;
        float y = squareCoords[1] - MyGL20Renderer.relCellSizeY/2;

        setXY(x * (1 - sX), y  * (1 - sY));
    }
}
