package ru.pelvivan.rabbits;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * A drawable resource uploaded to GL at its pixel size; id is the GL texture handle.
 */
public class Texture {
	int id;
	int width;
	int height;

	/**
	 * Makes GL calls, so it has to run on the thread holding the GL context. It leaves the new
	 * texture bound.
	 */
	public Texture(Context context, int resId) {
		int[] textureHandle = new int[1];
		GLES20.glGenTextures(1, textureHandle, 0);
		// 0 is never a texture name, so it means glGenTextures failed.
		if (textureHandle[0] == 0) {
			throw new RuntimeException("Error loading texture.");
		}

		final BitmapFactory.Options options = new BitmapFactory.Options();
		// No pre-scaling, so sprite offsets computed from cpx stay on frame borders.
		options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
		width = bitmap.getWidth();
		height = bitmap.getHeight();

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
		// There are no mipmaps, so the min filter must not be a mipmap filter, or the texture
		// would be incomplete.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		// GL holds its own copy of the pixels once uploaded, so the bitmap can be released.
		bitmap.recycle();

		id = textureHandle[0];
	}
}
