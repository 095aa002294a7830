package ru.pelvivan.rabbits;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Base drawable: every instance compiles and links its own shader program in the constructor, so
 * it must be created on the thread with the GL context.
 */
abstract class gObject {

    protected final String vertexShaderCode =
            "attribute vec2 a_TexCoordinate;" +
                    "varying vec2 v_TexCoordinate;" +
                    "uniform mat4 uMVPMatrix;" +
                    "attribute vec4 vPosition;" +
                    "void main() {" +
                    // The matrix must be included as a modifier of gl_Position.
                    // Note that the uMVPMatrix factor *must be first* in order
                    // for the matrix multiplication product to be correct.
                    "  gl_Position = uMVPMatrix * vPosition;" +
                    "v_TexCoordinate = a_TexCoordinate;" +
                    "}";

    protected final String fragmentShaderCode =
                    "precision mediump float;" +
                    "uniform sampler2D u_Texture;" +
                    "varying vec2 v_TexCoordinate;" +
                    "void main() {" +
                    "gl_FragColor = ( texture2D(u_Texture, v_TexCoordinate));" +
                    "}";

    /**
     * Positions are x, y, z; vertexStride below must stay in step with this.
     */
    static final int COORDS_PER_VERTEX = 3;

    /**
     * Two triangles covering a quad whose vertices are top left, bottom left, bottom right, top
     * right.
     */
    protected short drawOrder[] = { 0, 1, 2, 0, 2, 3 }; // order to draw vertices

    /**
     * Filled by glGenBuffers in subclasses, then split into vertex, index and texture coordinate
     * buffers.
     */
    int[] bgVBO = { 0, 0, 0 };

    int vertexVBO, indexVBO, txVBO;

    // Use to access and set the view transformation
    protected int mMVPMatrixHandle;

    protected int vertexStride = COORDS_PER_VERTEX * 4; // 4 bytes per float

    /** Context */
    protected final Context mActivityContext;

    /**
     * These are handles to our texture data.
     */
    protected int mTextureDataHandle;

    /** This is a handle to our texture uniform. */
    protected int mTextureUniformHandle;

    /** Handle to the texture coordinate attribute. */
    protected int mTextureCoordinateHandle;

    /**
     * Only set when a Texture is passed; otherwise they remain 0 and subclasses dividing by them
     * get infinite coordinates.
     */
    protected int texWidth, texHeight;

    /**
     * Translation lives in elements 12 and 13, see setXY.
     */
    float[] mModelView; // 4x4 model matrix

    // handle for shader compilation
    int mProgram;
    int mPositionHandle;

    // The number of vertices.
    protected int vertexCount;

    protected String getVertexShader() { return vertexShaderCode; }
    protected String getFragmentShader() { return fragmentShaderCode; }

    public gObject(Context activity, Texture texture) {
        // Store the activity context
        mActivityContext = activity;

        // Create the OpenGL program and get handle
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, getVertexShader());
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, getFragmentShader());

        mProgram = GLES20.glCreateProgram(); // create empty OpenGL ES Program
        GLES20.glAttachShader(mProgram, vertexShader); // add the vertex shader to program
        GLES20.glAttachShader(mProgram, fragmentShader); // add the fragment shader to program

        // Pins a_TexCoordinate to location 0; this must happen before linking to take effect.
        GLES20.glBindAttribLocation(mProgram, 0, "a_TexCoordinate");
        GLES20.glLinkProgram(mProgram); // create OpenGL program executables

        mModelView = new float[16];
        Matrix.setIdentityM(mModelView, 0);

        // A null texture leaves the handle for the subclass to supply.
        if(texture != null) {
            mTextureDataHandle = texture.id;
            texWidth = texture.width;
            texHeight = texture.height;
        }
    }

    public int loadShader(int type, String shaderCode){
        int shader = GLES20.glCreateShader(type);

        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);

        return shader;
    }

    /**
     * Uploads floats into vbo as GL_ARRAY_BUFFER and leaves it bound; the direct buffer in native
     * order is needed for GL to read it.
     */
    protected void bindBuffer(float[] buffer, int vbo) {
        ByteBuffer bb = ByteBuffer.allocateDirect(buffer.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(buffer);
        fb.position(0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, buffer.length * 4,
                fb, GLES20.GL_STATIC_DRAW);
    }

    /**
     * Same as bindBuffer for 16-bit indices, leaving the element buffer bound.
     */
    protected void bindIndexBuffer(short[] buffer, int vbo) {
        ByteBuffer bb = ByteBuffer.allocateDirect(buffer.length * 2);
        bb.order(ByteOrder.nativeOrder());
        ShortBuffer sb = bb.asShortBuffer();
        sb.put(buffer);
        sb.position(0);

        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, vbo);
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, buffer.length * 2,
                sb, GLES20.GL_STATIC_DRAW);
    }

    public int loadTexture(final Context context, final int resourceId) {
        return 0;
    }

    public float[] getColor() {
        return null;
    }
    /**
     * Values of 0 or below skip setting v_Alpha.
     */
    public float getAlpha() {
        return -1f;
    }

    public boolean isLinear() {
        return true;
    }

    /**
     * Draws the quad from the three VBOs; mvpMatrix is multiplied by mModelView, so setXY offsets
     * apply after any subclass sets the buffers.
     */
    public void draw(float[] mvpMatrix) {
        GLES20.glUseProgram(mProgram);

        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexVBO);

        GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX,
                GLES20.GL_FLOAT, false,
                vertexStride, 0);

        float alpha = getAlpha();
        // The default shaders declare no v_Alpha or v_Color; these only apply to subclasses
        // supplying other shader code.
        if(alpha > 0) {
            int mAlphaHandle = GLES20.glGetUniformLocation(mProgram, "v_Alpha");
            GLES20.glUniform1f(mAlphaHandle, alpha);
        }

        float[] vColor = getColor();
        if(vColor != null) {
            // get handle to fragment shader's vColor member
            int mColorHandle = GLES20.glGetUniformLocation(mProgram, "v_Color");
            // Set color for drawing the triangle
            GLES20.glUniform4f(mColorHandle, vColor[0], vColor[1], vColor[2], vColor[3]);
        }

        mTextureUniformHandle = GLES20.glGetUniformLocation(mProgram, "u_Texture");
        mTextureCoordinateHandle = GLES20.glGetAttribLocation(mProgram, "a_TexCoordinate");

        // Set the active texture unit to texture unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        // Bind the texture to this unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandle);

        // Set filtering
        if(isLinear()) {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        }
        else {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        }

        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
        GLES20.glUniform1i(mTextureUniformHandle, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, txVBO);
        GLES20.glVertexAttribPointer(mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false,
                0, 0);
        GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);


        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");

        float[] tMtx = new float[16];
        Matrix.setIdentityM(tMtx, 0);
        // The product is written into tMtx fully, so the identity set above does not change the
        // result.
        Matrix.multiplyMM(tMtx, 0, mvpMatrix, 0, mModelView, 0);

        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, tMtx, 0);

        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexVBO);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawOrder.length, GLES20.GL_UNSIGNED_SHORT, 0);

        // Disable vertex arrays
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTextureCoordinateHandle);

        // Unbind so later raw GL calls do not write into this object's buffers.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    };

    /**
     * Sets the translation of the model matrix in clip units.
     */
    void setXY(float x, float y) {
        mModelView[12] = x;
        mModelView[13] = y;
    }

    float getX() { return mModelView[12]; }
    float getY() { return mModelView[13]; }
}
