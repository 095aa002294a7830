/*
 * Scales its drawable to cover the whole view while keeping its aspect ratio, centring it
 * horizontally and pinning its bottom edge to the view's bottom. Each constructor switches to
 * matrix scaling so the matrix computed in setFrame is the one applied.
 */
package ru.pelvivan.rabbits;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomImageView extends ImageView {
	   

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public CustomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        float frameWidth = r - l;
        float frameHeight = b - t;
        
        float imgWidth = getDrawable().getIntrinsicWidth();
        float imgHeight = getDrawable().getIntrinsicHeight();
        
        Matrix matrix = getImageMatrix();
        
        float widthScale = frameWidth / imgWidth;
        float heightScale = frameHeight / imgHeight;
        
        // The larger ratio makes the image fill both directions and crop the other: a 1000x1000
        // image in a 1080x1920 frame gets scale 1.92, an x offset of (1080-1920)/2 = -420 and a y
        // offset of 0.
        float scale = (heightScale > widthScale)? heightScale:widthScale;
        
        matrix.setScale(scale, scale, 0f, 0f);
        
        float x = (frameWidth - imgWidth*scale) / 2;
        // The whole leftover height goes to the y offset, so any vertical overflow is cut from the
        // top.
        float y = frameHeight - imgHeight*scale;

        matrix.postTranslate(x, y);
        
        setImageMatrix(matrix);

        return super.setFrame(l, t, r, b);
    }

}
