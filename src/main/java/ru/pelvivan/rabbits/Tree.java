/*
 * Draws a tree as a textured quad four cells wide and four cells tall, centred on the middle of
 * cell (Cx, Cy) with its bottom edge on that cell's bottom. num picks a 256-pixel-wide frame from
 * a horizontal strip in the texture. All buffers are uploaded once in the constructor, and
 * isLinear switches the base draw to nearest filtering.
 */
package ru.pelvivan.rabbits;

import android.content.Context;
import android.opengl.GLES20;

class Tree extends gObject {

    int cellX, cellY;
    int treeCpx = 256;

    float[] squareCoords;
    float[] cubeTextureCoordinateData;

    int mPositionHandle;

    public Tree(Context activity, int num, int Cx, int Cy, Texture texture) {
        super(activity, texture);

        float csx = MyGL20Renderer.relCellSizeX;
        float csy = MyGL20Renderer.relCellSizeY;

        // x is the centre of column Cx and y the bottom of row Cy; with a cell size of 0.1 and Cx
        // 2, x is -0.75.
        float x = -1 + csx / 2 + Cx * csx;
        float y = 1 - Cy * csy - csy;

        squareCoords = new float[12];

        squareCoords[0] = x - csx * 2;           squareCoords[1] = y + csy * 4;
        squareCoords[3] = x - csx * 2;           squareCoords[4] = y;
        squareCoords[6] = x + csx * 2;           squareCoords[7] = y;
        squareCoords[9] = x + csx * 2;           squareCoords[10] = y + csy * 4;

        // Fraction of the texture width one 256-pixel tree takes; frame num spans num to num+1 of
        // these.
        float relTreeSizeX = (float) treeCpx / texWidth;

        cubeTextureCoordinateData = new float[8];
        cubeTextureCoordinateData[0] = num * relTreeSizeX;                  cubeTextureCoordinateData[1] = 0;
        cubeTextureCoordinateData[2] = num * relTreeSizeX;                  cubeTextureCoordinateData[3] = 1;
        cubeTextureCoordinateData[4] = (num + 1) * relTreeSizeX;  cubeTextureCoordinateData[5] = 1;
        cubeTextureCoordinateData[6] = (num + 1) * relTreeSizeX;  cubeTextureCoordinateData[7] = 0;

        vertexCount = squareCoords.length / COORDS_PER_VERTEX;


        // VBO
        GLES20.glGenBuffers(3, bgVBO, 0);
        vertexVBO = bgVBO[0];
        indexVBO = bgVBO[1];
        txVBO = bgVBO[2];

        bindBuffer(squareCoords, vertexVBO);
        bindIndexBuffer(drawOrder, indexVBO);
        bindBuffer(cubeTextureCoordinateData, txVBO);


        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    @Override
    public boolean isLinear() {
        return false;
    }

}
