/*
 * Shows a win dialog built from four textured parts: a background, a text image in the player's
 * language, a stars picture and a next button.
 */
package ru.pelvivan.rabbits;

import android.content.Context;

public class WinDialog extends OneButtonDialog {
    public WinDialog(Context activity) {
        super(activity, false);

        context = activity;

        Texture bg = new Texture(activity, R.drawable.dialogbg);
        Texture tx = new Texture(activity, Game.isRus ? R.drawable.dialogwinru : R.drawable.dialogwinen);
        Texture img = new Texture(activity, R.drawable.winstars);
        Texture btnTx = new Texture(activity, R.drawable.btnext);

        dialogBg = new DialogBg(activity, bg);
        dialogImage = new DialogImage(activity, img);
        dialogText = new DialogText(activity, tx, 1.25f);
        // The last argument follows Game.isRus: 1 for Russian, 0 otherwise.
        btRestart = new DialogRestartButton(activity, btnTx, Game.isRus ? 1 : 0);
    }

    @Override
    public void draw(float[] mvpMatrix) {
        // Drawn back to front, so the button ends up on top of the background, text and image.
        dialogBg.draw(mvpMatrix);
        dialogText.draw(mvpMatrix);
        dialogImage.draw(mvpMatrix);
        btRestart.draw(mvpMatrix);
    }
}
