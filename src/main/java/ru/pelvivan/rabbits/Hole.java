/*
 * Renders one hole cell and the overlays tied to it: an arrow in the neighbouring row, a status
 * icon, and up to ten small digit and rabbit sprites showing counts. Its grid position comes from
 * lh.idx. Its look comes from the shared HoleState sh: spriteIdx picks a column of the hole
 * texture, and the active, isEnter and isEnterShow flags decide what draw and drawEnter show.
 * Digits and the status icon are built only when setDigitTexture and setHoleStatusTexture are
 * called, so those must run before drawEnter, incScale or scaleOk.
 */
package ru.pelvivan.rabbits;

import android.content.Context;
import android.opengl.GLES20;

class Hole extends gObject {
    float[] squareCoords;
    float[] cubeTextureCoordinateData;
    int mPositionHandle;
    int cellX;
    int cellY;
    float relHoleSizeX;
    float relHoleSizeY;
    float x;
    float y;

    final int dCount = 10;

    Level.Hole lh;
    HoleState sh;

    HoleDigit[] holeDigits;
    HoleStatus holeStatus;
    HoleArrow holeArrow;

    boolean isGrayPresent;

    Context mContext;
    Texture mDigitTexture;
    Texture mHoleStatusTexture;

    public Hole(Context context, Level.Hole lh, HoleState sh, Texture texture, boolean isGrayPresent) {
        super(context, texture);

        this.lh = lh;
        this.sh = sh;
        this.isGrayPresent = isGrayPresent;

        mContext = context;

        GLES20.glGenBuffers(3, bgVBO, 0);
        vertexVBO = bgVBO[0];
        indexVBO = bgVBO[1];
        txVBO = bgVBO[2];

        // Width and height of one cpx-pixel tile as a fraction of the texture; setTexture steps
        // along u by relHoleSizeX.
        relHoleSizeX = (float) MyGL20Renderer.cpx/ texWidth;
        relHoleSizeY = (float) MyGL20Renderer.cpx/ texHeight;

        // Cells are numbered row by row: with cellX 5, idx 7 gives column 2, row 1.
        int xi = lh.idx % MyGL20Renderer.cellX;
        int yi = lh.idx / MyGL20Renderer.cellX;
        // Normalised device coordinates: x grows right from -1, y falls from 1 as rows go down, so
        // (x, y) is the cell's top-left corner.
        x = -1.0f + xi * MyGL20Renderer.relCellSizeX;
        y = 1.0f - yi * MyGL20Renderer.relCellSizeY;

        squareCoords = new float[12];
        setQuad(x, y);

        // A hole in the top row gets an up arrow in the row below it (yi 0 gives sy = 1 -
        // relCellSizeY, the top of row 1). Any other hole gets a down arrow in the row above it
        // (yi 3 gives the top of row 2).
        if (yi == 0) {
            Texture aTex = new Texture(context, R.drawable.uparrow);
            float sy = 1.0f - (yi + 1) * MyGL20Renderer.relCellSizeY;
            holeArrow =  new HoleArrow(context, x, sy, aTex, true);
        }
        else {
            Texture aTex = new Texture(context, R.drawable.downarrow);
            float sy = 1.0f - (yi - 1) * MyGL20Renderer.relCellSizeY;
            holeArrow =  new HoleArrow(context, x, sy, aTex, false);
        }

        bindIndexBuffer(drawOrder, indexVBO);

        cubeTextureCoordinateData = new float[8];
        setTexture(0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    /**
     * Slot layout used by drawEnter: 0–1 entered white count, 4–5 entered gray count, 2–3 and 6–7
     * the hole's actual counts, 8 and 9 the white and gray rabbit icons.
     */
    public void initDigits() {
        holeDigits = new HoleDigit[dCount];

        for (int i = 0; i < dCount; i++) {
            holeDigits[i] = new HoleDigit(mContext, mDigitTexture, lh.idx, i);
        }
    }

    public void initHoleStatus() {
        holeStatus = new HoleStatus(mContext, x, y, mHoleStatusTexture);
    }

    public void incScale() {
        holeStatus.incScale();
    }

    /**
     * scale starts at 0 and grows by 0.1 per incScale, so this becomes true after about ten calls.
     */
    public boolean scaleOk() {
        return holeStatus.scale >= 1.0f;
    }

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

    /**
     * num selects a tile column in the texture. v runs from 1 at the top vertex to 0 at the
     * bottom, unlike HoleStatus and HoleArrow.
     */
    public void setTexture(int num) {
        cubeTextureCoordinateData[0] = num * relHoleSizeX;
        cubeTextureCoordinateData[1] = 1.0f;
        cubeTextureCoordinateData[2] = num * relHoleSizeX;
        cubeTextureCoordinateData[3] = 0.0f;
        cubeTextureCoordinateData[4] = (num + 1) * relHoleSizeX;
        cubeTextureCoordinateData[5] = 0.0f;
        cubeTextureCoordinateData[6] = (num + 1) * relHoleSizeX;
        cubeTextureCoordinateData[7] = 1.0f;

        bindBuffer(cubeTextureCoordinateData, txVBO);
    }

    public void setDigitTexture(Texture texture)
    {
        mDigitTexture = texture;
        initDigits();
    }

    public void setHoleStatusTexture(Texture texture)
    {
        mHoleStatusTexture = texture;
        initHoleStatus();
    }

    /**
     * Splits a count into tens and units. Values above 99 keep their hundreds in rv[0], so 123
     * gives 12 and 3.
     */
    public short[] getDigits(int count)
    {
        short[] rv = { 0, 0 };

        rv[0] = (short)(count / 10);
        rv[1] = (short)(count % 10);

        return rv;
    }

    public void drawStatus(float[] vPMatrix)
    {
        if (holeStatus != null)
            holeStatus.draw(vPMatrix);
    }

    @Override
    public void draw(float[] vPMatrix) {
        // The active hole is drawn with additive blending. Standard alpha blending is restored
        // right after so that later objects are unaffected.
        if (sh.active) {
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
            setTexture(sh.spriteIdx);
            super.draw(vPMatrix);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
    }

    public void drawEnter(float[] vPMatrix) {
        // A tens digit is drawn only when it is non-zero, so 7 shows a single digit while 12 shows
        // two.
        if (sh.isEnter) {
            if (sh.active)
                holeArrow.draw(vPMatrix);

            short [] rv = getDigits(sh.enteredWhiteRabbits);
            if (rv[0] > 0) {
                holeDigits[0].setTexture(rv[0]);
                holeDigits[0].draw(vPMatrix);
            }
            holeDigits[1].setTexture(rv[1]);
            holeDigits[1].draw(vPMatrix);

            // The gray count and gray icon appear only on levels that have gray rabbits.
            if (isGrayPresent) {
                rv = getDigits(sh.enteredGrayRabbits);
                if (rv[0] > 0) {
                    holeDigits[4].setTexture(rv[0]);
                    holeDigits[4].draw(vPMatrix);
                }
                holeDigits[5].setTexture(rv[1]);
                holeDigits[5].draw(vPMatrix);
                 // вывод серого кролика
                holeDigits[9].draw(vPMatrix);
            }
            holeDigits[8].draw(vPMatrix); // вывод белого кролика
            // isEnterShow also reveals the hole's actual counts in slots 2, 3, 6 and 7, which
            // HoleDigit tints red.
            if (sh.isEnterShow) {
                rv = getDigits(sh.whiteRabbits);
                if (rv[0] > 0) {
                    holeDigits[2].setTexture(rv[0]);
                    holeDigits[2].draw(vPMatrix);
                }
                holeDigits[3].setTexture(rv[1]);
                holeDigits[3].draw(vPMatrix);

                if (isGrayPresent) {
                    rv = getDigits(sh.grayRabbits);
                    if (rv[0] > 0) {
                        holeDigits[6].setTexture(rv[0]);
                        holeDigits[6].draw(vPMatrix);
                    }
                    holeDigits[7].setTexture(rv[1]);
                    holeDigits[7].draw(vPMatrix);
                }
            }
        }
    }
}
