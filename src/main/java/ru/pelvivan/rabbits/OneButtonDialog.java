package ru.pelvivan.rabbits;

import android.content.Context;

/**
 * A dialog with a background, a text, an optional image and one button. The subclasses fill in
 * their own parts; isTrapped builds the caught-rabbit dialog's background, text and button.
 */
public class OneButtonDialog {
	Context context;
	DialogBg dialogBg;
	gObject dialogText;
	DialogImage dialogImage;
	DialogRestartButton btRestart;

	public OneButtonDialog(Context context, boolean isTrapped) {
		this.context = context;
		// When isTrapped is false, the background, text and button stay null for the subclass to
		// set. draw needs all three; only the image may be null.
		if (isTrapped) {
			dialogBg = new DialogBg(context, new Texture(context, R.drawable.dialogbg));
			int textId = Game.isRus ? R.drawable.trappedmsgru : R.drawable.trappedmsgen;
			dialogText = new DialogTrappedText(context, new Texture(context, textId));
			btRestart = new DialogRestartButton(context, new Texture(context, R.drawable.restartbutton),
					Game.isRus ? 1 : 0);
		}
	}

	public void draw(float[] mvpMatrix) {
		dialogBg.draw(mvpMatrix);
		dialogText.draw(mvpMatrix);
		if (dialogImage != null)
			dialogImage.draw(mvpMatrix);
		btRestart.draw(mvpMatrix);
	}
}
