/*
 * Fills the inherited dialog slots with a background, language-specific text art, an image and a
 * restart button, then draws them.
 */
package ru.pelvivan.rabbits;

import android.content.Context;

public class FailDialog extends OneButtonDialog
{
	public FailDialog(Context context)
	{
		super(context, false);
	      this.context = context;
	                  
	    Texture dialogTxBg = new Texture(context, R.drawable.dialogbg);    
	    // Game.isRus picks the Russian or English text texture, and the button below gets the same
	    // choice as 1 or 0.
	    int txResId = Game.isRus ? R.drawable.dialogloseru : R.drawable.dialogloseen;
	    Texture dialogTxWin = new Texture(context, txResId);
	    Texture tIm = new Texture(context, R.drawable.loserabbit);
	    Texture btTx = new Texture(context, R.drawable.restartbutton);
        
        dialogBg = new DialogBg(context, dialogTxBg);
        dialogImage = new DialogImage(context, tIm);
        dialogText = new DialogText(context, dialogTxWin, 1.25f);
        int bt = Game.isRus ? 1 : 0;
        btRestart = new DialogRestartButton(context, btTx, bt); 
	}

	@Override
	public void draw(float[] mvpMatrix)
	{		
		
		// Painting order runs from the background first to the button last.
		dialogBg.draw(mvpMatrix);
		dialogText.draw(mvpMatrix);
		dialogImage.draw(mvpMatrix);		
		btRestart.draw(mvpMatrix);		
	}
	
}
