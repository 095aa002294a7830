/*
 * Shows the info screen: it hides the title bar, picks a Russian or English background image and
 * text by MainActivity.isRus, and shows the app's version name. Lifecycle hooks keep
 * MainActivity's static state in step. onResume marks the game as started, restarts music if it is
 * enabled and attaches the shared ad view. onPause clears the started flag and calls checkScreen,
 * and onStop turns music off unless the screen is being left with Back.
 */
package ru.pelvivan.rabbits;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdView;

public class Info extends Activity implements View.OnClickListener {

	Typeface tf;
	/**
	 * Set by onBackPressed, reset on every resume, and read in onStop, so only a Back exit keeps
	 * the music playing.
	 */
	boolean isBackPressed;
		
	/**
	 * Adds MainActivity's shared ad view to the R.id.main layout, and does nothing when there is
	 * none; it runs on each resume.
	 */
	public void setAds() {
			AdView adView =  MainActivity.getAdView(); 
			if(adView!=null){
			   LinearLayout al = (LinearLayout)findViewById(R.id.main);
		       al.addView(adView);
			}
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	        
	    // Must come before setContentView, because the platform rejects window features requested
	    // after content is set.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);    
	        
	    setContentView(R.layout.info);
	    
	    tf = Typeface.createFromAsset(getAssets(),"font.ttf");

	    ImageView ivn = (ImageView)findViewById(R.id.bgid);
	    int dId;
	    if(MainActivity.isRus) dId = R.drawable.inforu;
	    else dId = R.drawable.infoen;
	    ivn.setImageResource(dId);
	    
	    // Stays empty if the package lookup fails, so the text then shows the label with no number
	    // after it.
	    String version = "";
	    try {
	        version = getPackageManager().getPackageInfo(
	                getPackageName(), 0).versionName;
	    } catch (PackageManager.NameNotFoundException e) { }	    
	    
	    TextView tv = (TextView)findViewById(R.id.copyright);
	    String text;
	    if(MainActivity.isRus)
	    	text = "Версия "+version+"\nАвтор: Иван Петров\n<ivan.petrov@mail.example>";
	    else text = "Version "+version+"\nAuthor: Ivan Petrov\n<ivan.petrov@mail.example>";
	    tv.setText(text);
	    
	}
	
	/**
	 * Slides the image right by 40% of its own width over 2 seconds and repeats without end;
	 * setFillAfter keeps the final offset when it stops.
	 */
	public static void animateArrow(ImageView iv) {
		TranslateAnimation tAnimation = 
        		new TranslateAnimation(Animation.RELATIVE_TO_SELF,0f,
        							   Animation.RELATIVE_TO_SELF,0.4f,
        							   Animation.RELATIVE_TO_SELF,0f,
        							   Animation.RELATIVE_TO_SELF,0f);
        tAnimation.setDuration(2000);
        tAnimation.setFillAfter(true); 
        tAnimation.setRepeatCount(Animation.INFINITE);
        tAnimation.setRepeatMode(-1);
		iv.startAnimation(tAnimation);
	}
	
	@Override
	public void onClick(View v) { }
	
	
	@Override
	public void onBackPressed() {
		isBackPressed = true;
		super.onBackPressed();
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    MainActivity.isStarted = false;
	    MainActivity.checkScreen();
	}	
	
	@Override
	public void onResume() {
	    super.onResume();
	    MainActivity.isStarted = true;
	    isBackPressed = false;
	    if(MainActivity.isMusic) MainActivity.musicOn();
		setAds();
	}	
	
	@Override
	public void onStop()				// 	если до этого открывались другие Activity, то отключить звук
	{
		super.onStop();
		if(!isBackPressed) MainActivity.musicOff();
	}	
		
}
