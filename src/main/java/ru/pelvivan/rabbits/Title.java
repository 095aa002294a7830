/*
 * Builds and draws a fixed header strip in the top-left corner of the screen: a quad four cells
 * wide and one cell high, textured with an image the constructor composes pixel by pixel from a
 * sprite sheet. The composed image places a button, a language-specific level label, one star per
 * earned star and the level number without leading zeros side by side. processLevel must fill
 * digits before loadTexture runs, since the digit pass reads them. The vertex buffer is uploaded
 * only by bindBuffers, so that must be called before draw.
 */
package ru.pelvivan.rabbits;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

public class Title extends gObject {

    /**
     * Level numbers show at most this many digits; processLevel drops any higher digits.
     */
    final short NUM_DIGITS = 3;

    /**
     * Pixel sizes and offsets of regions in the source sheet; the glyphs 0-9 are 16x32 cells in a
     * row from x 0, so the star cell starts right after them at x 160.
     */
    private short digitSizeX = 16;
    private short digitSizeY = 32;
    private short starSizeX = 24;
    private short starSizeY = 24;
    private short ruLevelSizeX = 104;
    private short enLevelSizeX = 64;
    private short ruLevelSizeY = 32;
    private short enLevelSizeY = 32;
    private short ruLevelOffsetX = 0;
    private short enLevelOffsetX = 128;
    private short levelOffsetY = 32;
    private short buttonSizeX = 64;
    private short buttonSizeY = 32;
    private short buttonOffsetX = 192;

    /**
     * Read once when the Title is built; the composed bitmap is cpx*4 by cpx pixels, matching the
     * 4:1 quad.
     */
    int cpx = MyGL20Renderer.cpx;

    float[] squareCoords = {
            -1.0f,  1.0f, 0.0f,   // top left
            -1.0f, -1.0f, 0.0f,   // bottom left
            1.0f, -1.0f, 0.0f,   // bottom right
            1.0f,  1.0f, 0.0f }; // top right

    float[] cubeTextureCoordinateData =
    {
            0.0f, 1.0f,
            0.0f,  0.0f,
            1.0f,  0.0f,
            1.0f, 1.0f,
    };

    // level, for example 23 = 023
    int stars, level;

    short[] digits;
    private short levelSizeX;
    private short levelSizeY;
    private short levelOffsetX;
    float[] tMtx;

    /**
     * Passes a null Texture so the base sets no texture; the handle comes from this class's
     * loadTexture instead, which needs the layout fields and digits set first.
     */
    public Title(Context activity, int resource, int stars, int level) {
        super(activity, null);

        this.stars = stars;
        this.level = level;

        digits = new short[NUM_DIGITS];
        if(Game.isRus) {
            levelSizeX = ruLevelSizeX;
            levelSizeY = ruLevelSizeY;
            levelOffsetX = ruLevelOffsetX;
        }
        else {
            levelSizeX = enLevelSizeX;
            levelSizeY = enLevelSizeY;
            levelOffsetX = enLevelOffsetX;
        }

        processLevel();

        // Shrinks the unit quad to the top-left corner: the bottom edge is one cell below the top,
        // and the right edge is four cells from the left.
        squareCoords[4] = 1 - MyGL20Renderer.relCellSizeY;

        squareCoords[6] = -1 + 4 * MyGL20Renderer.relCellSizeX;
        squareCoords[7] = 1 - MyGL20Renderer.relCellSizeY;

        squareCoords[9] = -1 + 4 * MyGL20Renderer.relCellSizeX;

        mTextureDataHandle = loadTexture(mActivityContext, resource);


        // Identity matrix handed to the base draw, so the title ignores the caller's view matrix
        // and stays fixed in clip space.
        tMtx = new float[16];
        Matrix.setIdentityM(tMtx, 0);

        vertexCount = squareCoords.length / COORDS_PER_VERTEX;


        // VBO
        GLES20.glGenBuffers(3, bgVBO, 0);
        vertexVBO = bgVBO[0];
        indexVBO = bgVBO[1];
        txVBO = bgVBO[2];

        // Indices and texture coordinates are uploaded here; vertex positions wait for
        // bindBuffers.
        bindIndexBuffer(drawOrder, indexVBO);
        bindBuffer(cubeTextureCoordinateData, txVBO);

        // Unbinds so later buffer calls cannot write into these VBOs.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    public float getRelButtonSizeX() {
        return MyGL20Renderer.relCellSizeX;
    }

    public float getRelButtonSizeY() {
        // Half the width, matching the 2:1 shape of the 64x32 button.
        return MyGL20Renderer.relCellSizeX / 2;
    }

    /**
     * Splits level into its last three decimal digits, most significant first: 23 gives {0, 2, 3},
     * and 1234 gives {2, 3, 4}.
     */
    public void processLevel() {
        int tLevel = level;
        short val;
        for(int i = 0; i < NUM_DIGITS; i++) {
            val = (short)(tLevel % 10);

            digits[NUM_DIGITS - i - 1] = val;
            tLevel /= 10;
        }
    }

    public void bindBuffers() {
        bindBuffer(squareCoords, vertexVBO);
    }

    public void draw(float[] mvpMatrix) {
        super.draw(tMtx);
    }

    // The texture order is reversed!
    private int getTexDigit(int num) {
        // Maps a glyph column in the sheet to the digit it shows: column 0 holds 0 and column k
        // holds 10 - k, so column 1 is 9 and column 8 is 2.
        return num == 0 ? 0 : (10 - num);
    }

    public int loadTexture(final Context context, final int resourceId)
    {
        final int[] textureHandle = new int[1];

        GLES20.glGenTextures(1, textureHandle, 0);

        if (textureHandle[0] == 0)
        {
            throw new RuntimeException("Error loading texture.");
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;   // No pre-scaling

        // Read in the resource
        final Bitmap srcBitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);

        // new Bitmap
        Bitmap bitmap = Bitmap.createBitmap(cpx * 4, cpx, Bitmap.Config.ARGB_8888);

        int ry = 0;
        int rx;
        int starOffsetX = 10 * digitSizeX;
        // Source rows are read bottom-up while ry counts up, so the output is flipped vertically.
        for(int y = cpx - 1; y >= 0; y--, ry++) {
            for(int x = 0; x < cpx * 4 - 1; x++) {
                int color = srcBitmap.getPixel(x, y);

                // The button region is copied to the left edge of the output.
                if(x >= buttonOffsetX && y < buttonSizeY) {
                    rx = x - buttonOffsetX;
                    bitmap.setPixel(rx, ry - buttonSizeY / 2, color);
                }
                else if(x >= levelOffsetX && x < levelOffsetX + levelSizeX && y >= levelOffsetY) {
                    rx = x - levelOffsetX + buttonSizeX;
                    bitmap.setPixel(rx, ry + levelOffsetY, color);
                }
                else if(x >= starOffsetX && x < starOffsetX + starSizeX && y < starSizeY) {
                    rx = x - starOffsetX;
                    for(int i = 0; i < stars; i++) {
                        bitmap.setPixel(rx + i * starSizeX + buttonSizeX, ry - buttonSizeY, color);
                    }
                }
                else if(x < starOffsetX && y < digitSizeY) {
                    // Index of the glyph column under x, from 0 to 9.
                    int tempDigit = x / digitSizeX;

                    // Leading zeros are skipped, then j counts printed positions, and the first
                    // digit starts one 16-pixel slot past the label: for level 23 the 2 lands in
                    // slot 1 and the 3 in slot 2. A zero after a nonzero digit is kept, so 100
                    // prints all three digits, while level 0 prints none.
                    boolean leadZero = true;
                    int j = 0;
                    for(int i = 0; i < NUM_DIGITS; i++) {
                        int digit = digits[i];

                        if(leadZero && digit == 0)
                            continue;

                        leadZero = false;

                        if(digit == getTexDigit(tempDigit)) {
                            rx = x - digitSizeX * tempDigit;
                            bitmap.setPixel(rx + levelSizeX + buttonSizeX + (j + 1) * digitSizeX, ry, color);
                        }

                        j++;
                    }
                }
            }
        }

        // The source bitmap is no longer needed.
        srcBitmap.recycle();

        // Bind to the texture in OpenGL
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);

        // Set filtering
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);

        // Load the bitmap into the bound texture.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

        // Recycle the bitmap, since its data has been loaded into OpenGL.
        bitmap.recycle();

        // The constructor stores this handle as mTextureDataHandle.
        return textureHandle[0];
    }
}
