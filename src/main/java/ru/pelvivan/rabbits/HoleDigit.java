/*
 * Draws one small sprite inside a hole cell. num 0–7 place digits on a grid four quarter-cells
 * wide and two half-cells tall; num 8 and 9 are half-cell white and gray rabbit icons. The
 * constructor sizes the tile and, unless idx is -1, positions it from the cell index. setTexture
 * then picks a digit glyph, or the fixed icon region for 8 and 9. A custom fragment shader
 * multiplies each texel by getColor and getAlpha, so slots 2, 3, 6 and 7 draw red and the rest
 * white.
 */
package ru.pelvivan.rabbits;

import android.content.Context;
import android.opengl.GLES20;

class HoleDigit extends gObject {
    float[] squareCoords;
    float[] cubeTextureCoordinateData;
    float[] vColor = {1.0f, 0.0f, 0.0f, 1.0f};
    float[] vColorU = {1.0f, 1.0f, 1.0f, 1.0f};
    int mPositionHandle;
    int num, cpxX, cpxY;
    boolean isSelected;
    float relSizeX;
    float relSizeY;
    int cellX;
    int cellY;
    boolean isRabbit;
    private float alpha;

    @Override
    public float getAlpha()
    {
        return alpha;
    }

    public HoleDigit(Context context, Texture texture, int idx, int num) {
        super(context, texture);
        this.num = num;
        GLES20.glGenBuffers(3, bgVBO, 0);
        vertexVBO = bgVBO[0];
        indexVBO = bgVBO[1];
        txVBO = bgVBO[2];

        isSelected = false;
        // Slots 8 and 9 are rabbit icons; every other slot is a digit.
        isRabbit = num == 8 || num == 9;
        if (isRabbit) {
            alpha = 1.0f;
            cpxX = cpxY = MyGL20Renderer.cpx / 2;
        }
        else {
            alpha = 1.0f;
            cpxX = MyGL20Renderer.cpx / 4;
            cpxY = MyGL20Renderer.cpx / 2;
        }
        // Tile size in texture units: a digit tile is cpx/4 by cpx/2 pixels, an icon cpx/2 square.
        relSizeX = (float) cpxX / texture.width;
        relSizeY = (float) cpxY / texture.height;

        squareCoords = new float[12];

        // With idx -1 no vertex data is uploaded, so setQuad must be called before drawing.
        if (idx != -1) {
            int xi = idx % MyGL20Renderer.cellX;
            int yi = idx / MyGL20Renderer.cellX;
            float x = -1.0f + xi * MyGL20Renderer.relCellSizeX;
            float y = 1.0f - yi * MyGL20Renderer.relCellSizeY;
            setQuad(x, y);
        }

        bindIndexBuffer(drawOrder, indexVBO);

        cubeTextureCoordinateData = new float[8];
        setTexture(1);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    @Override
    public float[] getColor() {
        // Red for the hole's actual counts (slots 2, 3, 6, 7), white for the entered counts and
        // the icons.
        return (num == 2 || num == 3 || num == 6 || num == 7) ? vColor : vColorU;
    }

    public float getRelSizeX(){
        // Half a cell for icons and a quarter cell for digits, matching the column widths setQuad
        // uses.
        return isRabbit ? MyGL20Renderer.relCellSizeX / 2 : MyGL20Renderer.relCellSizeX / 4;
    }

    public float getRelSizeY(){
        return MyGL20Renderer.relCellSizeY / 2;
    }

    @Override
    protected String getFragmentShader(){
        // The texel is tinted by v_Color, and its alpha is further scaled by v_Alpha.
        return "precision mediump float;" +
                "uniform sampler2D u_Texture;" +
                "uniform float v_Alpha;" +
                "uniform vec4 v_Color;" +
                "varying vec2 v_TexCoordinate;" +
                "void main() {" +
                "        gl_FragColor = ( texture2D(u_Texture, v_TexCoordinate)) * v_Color;" +
                "        gl_FragColor.a *= v_Alpha;" +
                "}";
    }

    public void setSelected(boolean value) {
        isSelected = value;
    }

    public void setQuad(float x, float y) {
        // Digit slots sit in a 4×2 grid: num 5 gives column 1, row 1, the second quarter of the
        // lower half.
        int iy = num / 4;
        int ix = num % 4;
        float startX;
        float startY;
        float addX;
        float addY;
        if(isRabbit) {
            // Both icons sit in the right half of the cell, 8 in the top half and 9 in the bottom,
            // each 3/8 of a cell wide.
            int i = (num == 8) ? 0 : 1;
            startX = MyGL20Renderer.relCellSizeX / 2;
            startY = MyGL20Renderer.relCellSizeY / 2 * i;
            addX = MyGL20Renderer.relCellSizeX / 2 - MyGL20Renderer.relCellSizeX / 8;
            addY = MyGL20Renderer.relCellSizeY / 2;
        } else {
            startX = ix * MyGL20Renderer.relCellSizeX / 4;
            startY = iy * MyGL20Renderer.relCellSizeY / 2;
            addX = MyGL20Renderer.relCellSizeX / 4;
            addY = MyGL20Renderer.relCellSizeY / 2;
        }

        // Pulls each pair's digits closer together. Slot 1 moves left toward slot 0, and slot 2
        // moves right toward slot 3, by 0.3 of a quarter cell: with relCellSizeX 0.4 that is 0.03.
        float xCloser = 0;
        if (num == 1 || num == 5)
            xCloser = MyGL20Renderer.relCellSizeX / 4 * 0.3f;
        if (num == 2 || num == 6)
            xCloser = -1 * MyGL20Renderer.relCellSizeX / 4 * 0.3f;
        squareCoords[0] = x + startX - xCloser;
        squareCoords[1] = y - startY;
        squareCoords[3] = x + startX - xCloser;
        squareCoords[4] = y - startY - addY;
        squareCoords[6] = x + startX + addX - xCloser;
        squareCoords[7] = y - startY - addY;
        squareCoords[9] = x + startX + addX - xCloser;
        squareCoords[10] = y - startY;

        bindBuffer(squareCoords, vertexVBO);
    }

    /**
     * iNum is ignored for icons, which always show their fixed region.
     */
    public void setTexture(int iNum) {
        float startX;
        float startY;
        float addX;
        float addY;
        if(isRabbit) {
            int i = num == 8 ? 0 : 1;
            // Icons come from the second tile row, column 6 (white) or 7 (gray). The left quarter
            // of the tile is skipped, leaving 3/4 of its width.
            startX = 6 * relSizeX + i * relSizeX + relSizeX / 4;
            startY = relSizeY;
            addX = relSizeX - relSizeX / 4;
            addY = relSizeY;
        } else {
            // Glyph columns: 0 is column 0, and other digits run backwards, so 1 is column 9 and 9
            // is column 1.
            int ix = (iNum == 0) ? 0 : 10 - iNum;
            startX = ix * relSizeX;
            startY = 0;
            addX = relSizeX;
            addY = relSizeY;
        }

        cubeTextureCoordinateData[0] = startX;
        cubeTextureCoordinateData[1] = startY;
        cubeTextureCoordinateData[2] = startX;
        cubeTextureCoordinateData[3] = startY + addY;
        cubeTextureCoordinateData[4] = startX + addX;
        cubeTextureCoordinateData[5] = startY + addY;
        cubeTextureCoordinateData[6] = startX + addX;
        cubeTextureCoordinateData[7] = startY;

        bindBuffer(cubeTextureCoordinateData, txVBO);
    }

    @Override
    public void draw(float[] vPMatrix) {
        super.draw(vPMatrix);
    }
}
