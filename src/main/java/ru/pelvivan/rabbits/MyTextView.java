package ru.pelvivan.rabbits;

import android.content.Context;
import android.widget.TextView;

/**
 * A TextView that can tell how wide its text is drawn with its current font and size.
 */
public class MyTextView extends TextView {

	public MyTextView(Context context) {
		super(context);
	}

	/**
	 * Pixel width of the whole text on one line, cut to an int.
	 */
	public int getTextWidth() {
		return (int) getPaint().measureText(getText().toString());
	}
}
