/*
 * Builds the restart confirmation dialog from a background, an optional language-specific text
 * image and two buttons that share one texture. draw paints them in the order background, text,
 * buttons, so each later piece appears over the earlier ones.
 */
package ru.pelvivan.rabbits;

import android.content.Context;

public class RestartDialog {
	Context context;

	DialogText dialogText;
	DialogBg  dialogBg;
	DialogButton btOk;
	DialogButton btCancel;


	public RestartDialog(Context context, boolean texInited) {

		this.context=context;

		Texture bgTexture=new Texture(context, R.drawable.dialogbg);
		// When texInited is true dialogText is never created, and draw leaves the text out.
		if(!texInited) {
			int id;
			// Game.isRus picks the Russian or the English text image.
			if(Game.isRus)  {
				id=R.drawable.dialogrestartru;
			}else{
				id= R.drawable.dialogrestarten;
			}
			Texture txTexture=new Texture(context, id);
			dialogText=new DialogText(context, txTexture, 0.0f);
		}

		Texture btTexture=new Texture(context, R.drawable.dialogbuttons);

		dialogBg=new DialogBg(context, bgTexture);
		// Both buttons use btTexture and differ only in the last argument.
		btOk=new DialogButton(context, btTexture, 1);
		btCancel=new DialogButton(context, btTexture, 0);
	}

	public void draw(float[] mMVPMatrix) {
		dialogBg.draw(mMVPMatrix);
		if (dialogText != null)
			dialogText.draw(mMVPMatrix);

		btOk.draw(mMVPMatrix);
		btCancel.draw(mMVPMatrix);
	}
}
