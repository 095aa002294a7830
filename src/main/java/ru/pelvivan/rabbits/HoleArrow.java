/*
 * Draws an arrow texture as a one-cell quad whose top-left corner is given at construction, with
 * the whole image mapped onto it (v 0 at the top). All three GL buffers are created and filled in
 * the constructor, so the arrow is ready to draw immediately.
 */
package ru.pelvivan.rabbits;

import android.content.Context;
import android.opengl.GLES20;

class HoleArrow extends gObject {
    float[] squareCoords;
    float[] cubeTextureCoordinateData = {
            0.0f, 0.0f,  // верхн лев
            0.0f, 1.0f,   //0 нижн лев
            1.0f, 1.0f,   // 1 нижн пр
            1.0f, 0.0f   //2 верхн пр
    };

    int mPositionHandle;
    int cellX;
    int cellY;
    boolean isUp;

    public HoleArrow(Context context, float x, float y, Texture texture, boolean isUp) {
        super(context, texture);

        GLES20.glGenBuffers(3, bgVBO, 0);
        vertexVBO = bgVBO[0];
        indexVBO = bgVBO[1];
        txVBO = bgVBO[2];

        this.isUp = isUp;

        squareCoords = new float[12];
        setQuad(x, y);

        bindIndexBuffer(drawOrder, indexVBO);
        bindBuffer(cubeTextureCoordinateData, txVBO);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    /**
     * The quad extends one cell to the right of x and one cell down from y; the new positions are
     * re-uploaded to the vertex buffer.
     */
    public void setQuad(float x, float y) {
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

    @Override
    public void draw(float[] vPMatrix) {
        super.draw(vPMatrix);
    }
}
