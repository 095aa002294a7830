/*
 * Draws a quad one cell wide and half a cell tall, textured from the region u 0.75–1, v 0–0.5 of
 * its texture. The constructor creates three GL buffers for vertices, indices and texture
 * coordinates, uploads the index and texture data, then unbinds both targets. Vertex positions are
 * uploaded only by setQuad, so setQuad must run before the first draw. getOffsetX/Y report the
 * quad's top-left corner from the stored coordinates.
 */
package ru.pelvivan.rabbits;

import android.content.Context;
import android.opengl.GLES20;

class HideButton extends gObject {
    float[] squareCoords;
    float[] cubeTextureCoordinateData;
    int mPositionHandle;
    int num;
    float relSizeX;
    float relSizeY;

    /**
     * Returns the renderer's current cell width, not the relSizeX field set in the constructor.
     */
    public float getRelSizeX(){
        return MyGL20Renderer.relCellSizeX;
    }

    public float getRelSizeY(){
        return MyGL20Renderer.relCellSizeY/2;
    }

    public float getOffsetX() { return squareCoords[0]; }
    public float getOffsetY() { return squareCoords[1]; }

    public HideButton(Context context, Texture texture) {
        super(context,  texture);
        this.num = num;

        GLES20.glGenBuffers(3, bgVBO, 0);
        vertexVBO = bgVBO[0];
        indexVBO = bgVBO[1];
        txVBO = bgVBO[2];

        relSizeX = MyGL20Renderer.cpx;
        relSizeY = MyGL20Renderer.cpx/2;

        // Four vertices of x, y, z; z is never written and stays 0.
        squareCoords = new float[12];
        bindIndexBuffer(drawOrder, indexVBO);

        cubeTextureCoordinateData = new float[8];
        setTexture();

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    /**
     * The given y is the upper edge: the quad extends half a cell downward from it and one cell to
     * the right of left.
     */
    public void setQuad(float left, float bottom) {
        squareCoords[0] = left;
        squareCoords[1] = bottom;
        squareCoords[3] = left;
        squareCoords[4] = bottom - MyGL20Renderer.relCellSizeY/2;
        squareCoords[6] = left + MyGL20Renderer.relCellSizeX;
        squareCoords[7] = bottom - MyGL20Renderer.relCellSizeY/2;
        squareCoords[9] = left + MyGL20Renderer.relCellSizeX;
        squareCoords[10] = bottom;

        bindBuffer(squareCoords, vertexVBO);
    }

    public void setTexture() {
        cubeTextureCoordinateData[0] = 0.75f;
        cubeTextureCoordinateData[1] = 0.0f;
        cubeTextureCoordinateData[2] = 0.75f;
        cubeTextureCoordinateData[3] = 0.5f;
        cubeTextureCoordinateData[4] = 1.0f;
        cubeTextureCoordinateData[5] = 0.5f;
        cubeTextureCoordinateData[6] = 1.0f;
        cubeTextureCoordinateData[7] = 0.0f;

        bindBuffer(cubeTextureCoordinateData, txVBO);
    }

    @Override
    public void draw(float[] vPMatrix) {
        super.draw(vPMatrix);
    }
}
