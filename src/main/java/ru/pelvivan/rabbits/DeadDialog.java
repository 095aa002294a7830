/*
 * Dialog with one restart button that builds its own dialogImage from the rabbithurted drawable;
 * draw paints background, text, picture and button in order, so later parts cover earlier ones.
 */
package ru.pelvivan.rabbits;

import android.content.Context;

public class DeadDialog extends OneButtonDialog {

	public DeadDialog(Context context) {
		super(context,true);
	    
		Texture imTexture = new Texture(context, R.drawable.rabbithurted);
		dialogImage = new DialogImage(context, imTexture);
	}

	public void draw(float[] mvpMatrix) {
	    dialogBg.draw(mvpMatrix);
	    dialogText.draw(mvpMatrix);
	    dialogImage.draw(mvpMatrix);
	    btRestart.draw(mvpMatrix);
	}
	
}
