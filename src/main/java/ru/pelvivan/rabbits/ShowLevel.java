/*
 * Shows an info screen before a level starts. It reads a packed level number from the launching
 * intent and loads that level. For episode 0 levels up to 40 it fills the leveltitle layout with a
 * title, difficulty stars, the time limit, counts of rabbits, holes, traps and food, an optional
 * hint, and a start button. When MainActivity's show counter is a positive multiple of
 * SHOW_AD_EVERY_LEVEL it may attach MainActivity's shared ad view, and the start button stays
 * disabled until the ad is closed. Lifecycle callbacks keep MainActivity's static started flag and
 * music in step, and the start button opens Game with the same level value.
 */
package ru.pelvivan.rabbits;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.Locale;

public class ShowLevel extends Activity implements View.OnClickListener, AdListener {
	Typeface tf;
	LinearLayout ll;
	TableRow.LayoutParams tparams, iparams;
	/**
	 * levelData packs both numbers as episode*EPISODE_OFFSET + level; onCreate splits it into
	 * episode and level.
	 */
	int levelData, episode, level;
	/**
	 * isRus picks Russian or English start-button images; isBackPressed lets onStop tell leaving
	 * by back from leaving the app.
	 */
	boolean isRus, isBackPressed;
	/**
	 * Start button built in onCreate and given id 1, the value onClick checks to launch the game.
	 */
	ImageButton bt;
	Level levelObj;
	AdView adView;
	/**
	 * Set by setDensity; every pixel size on this screen is a dp value multiplied by density.
	 */
	float density;
	int screenWidth;
	/**
	 * With 4, an ad is considered when the counter is 4, 8, 12 and so on, but never at 0.
	 */
	static final int SHOW_AD_EVERY_LEVEL = 4;
	
	/**
	 * Takes density from the resource metrics and width from the default display; formHint relies
	 * on screenWidth to wrap hints, so this runs first in onCreate.
	 */
	public void setDensity() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		density = dm.density;
		screenWidth = outMetrics.widthPixels;
	}
	
	/**
	 * Detaches the ad container R.id.main from its FrameLayout parent, which hides both the ad and
	 * its close button.
	 */
	public void removeAdWrapper() {
		LinearLayout al = (LinearLayout) findViewById(R.id.main);
		if(al.getParent() != null) {
			FrameLayout parent = (FrameLayout)al.getParent();
			parent.removeView(al);					
		}
	}
	
	/**
	 * Clears MainActivity's started flag before asking MainActivity to re-check the screen state.
	 */
	@Override
	public void onPause() {
		super.onPause();		
		MainActivity.isStarted = false;		
		MainActivity.checkScreen();
	}
	
	/**
	 * Returns true only when MainActivity supplies an ad view and reports an ad received; the ad
	 * is then added to the container and the close button is routed to onClick. In every other
	 * case the container is removed and false is returned, and onCreate leaves the start button
	 * enabled.
	 */
	public boolean showAds() {
		boolean ret = false;
		adView = MainActivity.getAdView();
		
		if(adView == null) {
			removeAdWrapper();
		}
		else {				
			ImageButton bt = (ImageButton)findViewById(R.id.closead);
			bt.setBackgroundResource(R.drawable.close);
			bt.setOnClickListener(this);
			
			LinearLayout al = (LinearLayout) findViewById(R.id.main);
						
			if(!MainActivity.adReceived)
				removeAdWrapper();
			else {				
				al.addView(adView);
				ret = true;
			}
		}
		return ret;
	}

	@Override
	public void onReceiveAd(Ad arg0) {		
	}

	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
	}

	@Override
	public void onPresentScreen(Ad arg0) {
	}

	@Override
	public void onDismissScreen(Ad arg0) {
	}

	@Override
	public void onLeaveApplication(Ad arg0) {
	}	
	
	@Override
	public void onBackPressed() {
		// Set before super.onBackPressed finishes the activity, so the later onStop keeps the
		// music playing for the screen being returned to.
		isBackPressed = true;
		super.onBackPressed();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if(!isBackPressed)
			MainActivity.musicOff();
	}
	
	/**
	 * Restarts music if enabled and counts one more showing for the ad cadence. It also resets the
	 * start image, because onClick swaps in the pressed image. bt already exists here because
	 * onCreate runs first.
	 */
	@Override
	public void onResume() {		
		super.onResume();
		MainActivity.isStarted = true;		
		isBackPressed = false;
		if(MainActivity.isMusic)
			MainActivity.musicOn();
		MainActivity.showAdCounter++;
		if(isRus)
			bt.setBackgroundResource(R.drawable.btstartru);
		else
			bt.setBackgroundResource(R.drawable.btstarten);		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.showlevel);
		
		levelData = getIntent().getIntExtra(Game.LEVEL, 0);
		
		// Counter 8 gives 8%4 == 0, so an ad is considered; counter 0 never shows one. The counter
		// is incremented in onResume after this check, so it reflects earlier showings.
		boolean timeToShowAd = ((MainActivity.showAdCounter > 0) && (MainActivity.showAdCounter%SHOW_AD_EVERY_LEVEL==0))?true:false;
		
		ll = (LinearLayout)findViewById(R.id.leveltitle);			

		// The button is created before the ad decision so showAds can disable it; it is added to
		// the layout only in the episode 0 branch.
		bt = new ImageButton(this);
		bt.setEnabled(true);		
		
		if(timeToShowAd) {
			if(showAds())
				bt.setEnabled(false);		
		}
		else
			removeAdWrapper();

		levelObj = new Level(this, GameLogic.initTileSet());
		levelObj.load(levelData);				
		
		// For example, levelData = 2*EPISODE_OFFSET + 7 gives episode 2 and level 7.
		episode = levelData/SelectLevel.EPISODE_OFFSET;
		level = levelData - SelectLevel.EPISODE_OFFSET*episode;
		
		// Outside episode 0 levels 1 to 40, levelObj is set to null and neither info views nor a
		// start button are added.
		if(episode == 0 && level <= 40) {				
			setDensity();
		
			String lang = Locale.getDefault().getISO3Language();
		
			if(lang.equals("rus"))
				isRus = true;
			else
				isRus = false;
		
			// Button size is 100x53 dp.
			TableRow.LayoutParams bparams = new TableRow.LayoutParams((int)((float)100*density), (int)((float)53*density));
			bt.setLayoutParams(bparams);	       
			bt.setId(1);			
			bt.setOnClickListener(this);
		
			tf = Typeface.createFromAsset(getAssets(), "font.ttf");
			tparams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
			TableRow.LayoutParams mparams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
			tparams.setMargins(0, (int)(5*density), 0, (int)(5*density));
			mparams.setMargins(0, 0, 0, (int)(25*density));

			MyTextView tv = new MyTextView(this);
			tv.setText(getResources().getString(R.string.level).toUpperCase()+" "+level);
			tv.setLayoutParams(mparams);
			tv.setTextColor(Color.rgb(255, 255, 0));
			tv.setTextSize((int)(48 * density));
			tv.setTypeface(tf);
			ll.addView(tv);
		
			// 32 dp square icons; gravity 17 is Gravity.CENTER.
			iparams = new TableRow.LayoutParams((int)(32*density),(int)(32*density),17);
			iparams.setMargins((int)(8*density), 0, 0, 0);
		
			// One star icon is drawn per difficulty point.
			if(levelObj.difficultyLevel > 0) {
				LinearLayout wl = new LinearLayout(this);
				wl.setLayoutParams(tparams);
				for(int i = 0; i < levelObj.difficultyLevel; i++) {    					
					ImageView iv = new ImageView(this);
					iv.setLayoutParams(iparams);
					iv.setImageResource(R.drawable.star);
					wl.addView(iv);
				}
				ll.addView(wl);
			}
		
			LinearLayout wl = new LinearLayout(this);
			wl.setLayoutParams(tparams);
		
			MyTextView tv1 = setMyTextView(getResources().getString(R.string.time)+"   ", tparams);
			wl.addView(tv1);        			        			
							
			MyTextView tv2 = new MyTextView(this);
			tv2.setText(getTime());
			tv2.setLayoutParams(tparams);
			tv2.setTextColor(Color.rgb(255, 255, 0));
			tv2.setTextSize((int)(24 * density));
			tv2.setTypeface(tf);
			wl.addView(tv2);

			ll.addView(wl);
		
			// The white count is always shown, even at zero; gray, holes, traps and food appear
			// only when positive.
			int [] rabbits = calcRabbits();
			wl = new LinearLayout(this);
			wl.setLayoutParams(tparams);
			addItem(wl, R.drawable.rwhite, rabbits[0]);				
			if(rabbits[1] > 0)
				addItem(wl, R.drawable.rgray, rabbits[1]);
			if(levelObj.holes.size() > 0) 
				addItem(wl, R.drawable.holeicon, levelObj.holes.size());
			if(levelObj.traps.size() > 0) 
				addItem(wl, R.drawable.trapicon, levelObj.traps.size());
			if(levelObj.foodCnt > 0) 
				addItem(wl, R.drawable.foodicon, levelObj.foodCnt);
				
			ll.addView(wl);
			
			formHint(episode, level);		
        
			ll.addView(bt);	
		}
		else {
			this.levelObj = null;
		}
	}
	
	/**
	 * Builds white 24-scale text in the shared font; formHint also uses it only to measure
	 * candidate line widths.
	 */
	public MyTextView setMyTextView(String value, TableRow.LayoutParams ntparams) {
		MyTextView tv1 = new MyTextView(this);
		tv1.setText(value);
		tv1.setLayoutParams(ntparams);
		tv1.setTextColor(Color.rgb(255, 255, 255));
		tv1.setTextSize((int)(24 * density));
		tv1.setTypeface(tf);
		return tv1;
	}
	
	/**
	 * Builds a vertical block with an optional image and the hint text. Text at least as wide as
	 * the screen minus four paddings is broken into several lines.
	 */
	public void formHint(int episode, int level) {
		int padding = (int)(16*density);
				
		TableRow.LayoutParams ntparams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
		ntparams.setMargins(padding, padding/2, padding, padding/2);
		
		LinearLayout wl = new LinearLayout(this);
		wl.setOrientation(LinearLayout.VERTICAL);        			        			
		wl.setLayoutParams(ntparams);
		
		int resId = getImage(episode, level);
		if(resId != 0) {
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(iparams);
			iv.setImageResource(resId);
			wl.addView(iv);
		}
		
		resId = getText(episode, level);
		if(resId != 0) {
			String s = this.getResources().getString(resId);
			
			MyTextView tv = setMyTextView(s, ntparams);									
			
			int texWidth = tv.getTextWidth();
			// For example, a screenWidth of 720 with density 2 gives padding 32 and fullWidth 720
			// - 128 = 592.
			int fullWidth = screenWidth - padding*4;
			
			if(texWidth >= fullWidth) {
				// wrap the hint word by word into lines that fit the screen
				String [] words = s.split(" ");
				String line = "";
				String validLine = "";
				int startI = 0;
				int i;
				
				// Each pass builds one line starting at startI, and validLine holds the last text
				// that fit. Take words A B C where " A B" fits but " A B C" does not: pass one
				// adds " A B" and sets startI to 2, and pass two adds " C" and ends with i equal
				// to words.length. Each line starts with a space.
				do {					
					i = startI;
					while(i<words.length) {
						line += " "+words[i];								
						// A word that overflows the width starts the next line and is measured
						// again there; a single word wider than the line takes a line of its own.
						if(i > startI && setMyTextView(line, ntparams).getTextWidth() >= fullWidth) {
							line = "";
							startI = i;
							break;
						}
						validLine = line;
						i++;
					}
						
					tv = setMyTextView(validLine, ntparams);
					wl.addView(tv);							
				}
				while(i<words.length); 				
			}
			else
				wl.addView(tv);
		}
		
		ll.addView(wl);
	}
	
	/**
	 * Maps episode 0 levels 1, 2, 3, 5, 6, 9, 11, 15, 20, 38 and 40 to hint strings; 0 means no
	 * hint, and formHint then adds no text.
	 */
	public int getText(int episode, int level) {
		int resId = 0;
		
		if(episode == 0) {
			if(level == 1)
				resId = R.string.level1tip; 
			else
				if(level == 2)
					resId = R.string.level2tip;
				else
					if(level == 3)
						resId = R.string.level3tip;
					else
						if(level == 5)
							resId = R.string.level5tip;
						else
							if(level == 6)
								resId = R.string.level6tip;
							else
								if(level == 9)
									resId = R.string.level9tip;
								else
									if(level == 11)
										resId = R.string.level11tip;
									else
										if(level == 15)
											resId = R.string.level15tip;
										else
											if(level == 20)
												resId = R.string.level20tip;
											else
												if(level == 38)
													resId = R.string.level38tip;
												else
													if(level == 40)
														resId = R.string.level40tip;					
		}
			
		return resId;
	}
	
	/**
	 * Returns 0 for every episode and level, so formHint never adds an image.
	 */
	public int getImage(int episode, int level) {
		int resId = 0;		
		
		return resId;
	}
	
	/**
	 * Formats the level time as m:ss; 125 seconds gives "2:05" and 600 gives "10:00". Minutes are
	 * not padded.
	 */
	public String getTime() {
		int secs = levelObj.timeSec;
		int minutes = secs/60;
		int seconds = secs%60;
		
		String s = "";
		
		if(seconds < 10) {
			s = minutes+":"+"0"+seconds;
		}
		else {
			s = minutes+":"+seconds;
		}
		
		return s;
	}
	
	/**
	 * Appends an icon followed by its yellow count to the row.
	 */
	public void addItem(LinearLayout wl, int resId, int count) {
		ImageView iv = new ImageView(this);
		iv.setLayoutParams(iparams);
		iv.setImageResource(resId);
		wl.addView(iv);
		MyTextView tv1 = new MyTextView(this);
		tv1.setText(""+count);
		tv1.setLayoutParams(tparams);
		tv1.setTextColor(Color.rgb(255, 255, 0));
		tv1.setTextSize((int)(24 * density));
		tv1.setTypeface(tf);
		wl.addView(tv1);
	}
	
	/**
	 * Returns {white, gray}, with triple types counting as three; one white, one 3white and one
	 * gray give {4, 1}. Other types are not counted.
	 */
	public int[] calcRabbits() {
		int [] rabbits = new int[2];
		
		for(Level.Rabbit lr : levelObj.rabbits) {
			if(lr.type == Rabbit.TYPE_WHITE)
				rabbits[0]++;
			else if(lr.type == Rabbit.TYPE_GRAY)
				rabbits[1]++;
			else if(lr.type == Rabbit.TYPE_3WHITE) {
				rabbits[0] += 3;
			}
			else if(lr.type == Rabbit.TYPE_3GRAY)
				rabbits[1] += 3;	            			
		}
		
		return rabbits;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();			
		// Starts Game with the same levelData and finishes, so back from the game skips this
		// screen.
		if(id == 1) {
			MainActivity.playSound(MainActivity.sIdHit);
			if(isRus)
				bt.setBackgroundResource(R.drawable.btstartrupress);
			else
				bt.setBackgroundResource(R.drawable.btstartenpress);
			MainActivity.musicOff();
			Intent intent = new Intent(this, Game.class);
			intent.putExtra(Game.LEVEL, levelData);
			startActivity(intent);
			finish();
		}		
		// Closing the ad hides its container and re-enables the start button that onCreate
		// disabled.
		if(id == R.id.closead) {
			MainActivity.playSound(MainActivity.sIdButton);
			removeAdWrapper();
			bt.setEnabled(true);
		}			
	}		
}
