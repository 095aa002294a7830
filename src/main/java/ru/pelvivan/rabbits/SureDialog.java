/*
 * A RestartDialog whose text texture is the finish-confirmation image, in Russian or English
 * according to Game.isRus.
 */
package ru.pelvivan.rabbits;

import android.content.Context;

public class SureDialog extends RestartDialog {	
	public SureDialog(Context context) {
		super(context, true);
		this.context = context;		
		
		int resId = Game.isRus?R.drawable.dialogfinishru:R.drawable.dialogfinishen;			
		Texture txTexture = new Texture(context, resId);
		this.dialogText = new DialogText(context, txTexture, 0f);			
	}		
}
