/*
 * Level-selection screen for one episode. On each resume it loads saved level progress
 * (LevelSnippets) from a private object file, carries it over into a fresh LevelSnippets when the
 * app versionCode differs, unlocks levels up to the skip allowance and builds ViewPager pages of
 * 4x5 level buttons. Clicking an unlocked button starts ShowLevel with an id that encodes both
 * episode and level. The static levelSnippets and mContext are shared with the static helpers
 * (levelCompleted, getNextLevel, saveLevelsCompleted, saveFreeLevelsId), so those rely on onCreate
 * and onResume having run first. Completing a level marks it COMPLETED, reapplies skipping,
 * rewrites the object file and writes episode 0's completed level numbers to a text file.
 */
package ru.pelvivan.rabbits;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.google.ads.AdView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SelectLevel extends Activity implements View.OnClickListener{
	Episode[] episodes;
	Episode currEpisode;
	ViewPager viewPager;
	LayoutInflater inflater;
	List<View> pages;
	int cellSize;
	static final int LEVEL_COUNT_HEIGHT = 4;
	static final int LEVEL_COUNT_WIDTH = 5;
	/**
	 * Multiplier that packs episode and level into one id: episode 2, level 7 becomes 2*1000+7 =
	 * 2007.
	 */
	static final int EPISODE_OFFSET = 1000;
	static final String EPISODE = "ru.pelvivan.rabbits.episode";
	static final String FREE_LEVELS_COMPLETED = "gx.data";
	/**
	 * Number of OPEN (playable but unsolved) levels that updateSkipped keeps available.
	 */
	static final int SKIP_ALLOWED = 3;
	int padding;
	boolean isBackPressed;
	boolean isNewIntent;
	ImageButton btLeft,btRight;
	int currItem;
	TableRow.LayoutParams params,tparams, bparams, fparams, lparams, cparams;
	int episodeIdx;
	Typeface tf;
	int buttonSize = 64;
	float density;	
	/**
	 * Static so the static helpers can read and change the progress loaded in onResume.
	 */
	static LevelSnippets levelSnippets;	
	static final String LEVEL_STATE_FILE = "gaour.data";
	static Context mContext;
	
	/**
	 * Cell size is the smaller of width/5 and two thirds of the height left after status bar,
	 * title and a 50dp ad strip, divided by 4. Example at 480x800, density 1.5, status bar 25,
	 * title 0: ad = 75, (800-100)*2/3 = 466, 466/4 = 116, 480/5 = 96, so cellSize 96, padding 12,
	 * buttonSize 64*1.5 = 96, shrunk to 96-24 = 72.
	 */
	public void calcCellSize(){
		// get display height
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		// get display density
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		density = dm.density;
		int disp_height = outMetrics.heightPixels;
		int disp_width = outMetrics.widthPixels;
		// get notify hight
		Rect rectgle= new Rect();
		Window window= getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		int notify_height= rectgle.top;
		// get title height
		int contentViewTop= window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
		int title_height= contentViewTop - notify_height;
		if(title_height < 0)
			title_height = 0;
		// When neither bar could be measured yet, 60dp of window chrome is assumed instead.
		if(title_height==0 && notify_height==0)
			title_height = (int)(Math.ceil(60*density));
		// get add height
        DisplayMetrics metrics = getResources().getDisplayMetrics();
		int ad_height= (int)(Math.ceil(50*metrics.density));
		disp_height = disp_height - (title_height + notify_height+ad_height);
		disp_height = disp_height*2/3;
		int  cellSize1 = disp_height/LEVEL_COUNT_HEIGHT;
		int  cellSize2 = disp_width/LEVEL_COUNT_WIDTH;
		cellSize = cellSize1;
		if(cellSize2<=cellSize1)
			cellSize = cellSize2;
		padding = cellSize/8;
		// buttonSize starts at 64 and is scaled to pixels here, so this method runs once, from
		// onCreate.
		buttonSize = (int)(buttonSize * density);		
		if(buttonSize + padding*2 >= cellSize)
			buttonSize = cellSize - padding*2;
	}
	
	/**
	 * Level ids are 1-based within the current episode, hence index id-1.
	 */
	public int getLevelStars(int id) {
		return levelSnippets.episodes[currEpisode.num][id-1].stars;
	}
	public int getLevelState(int id) {
		return levelSnippets.episodes[currEpisode.num][id-1].state;
	}	
	/**
	 * Star counts outside 1..5 keep the plain btlevel background.
	 */
	public int getLevelDrawable(int state,int stars) {
		int drawable = R.drawable.btlevel;
		// state 0: locked
		if (state == LevelSnippets.CLOSED){
			drawable = R.drawable.btlevellocked;
		}	
		else {
			switch(stars) {
			case 1: drawable = R.drawable.buttonlevel1; break;
			case 2: drawable = R.drawable.buttonlevel2; break;
			case 3: drawable = R.drawable.buttonlevel3; break;
			case 4: drawable = R.drawable.buttonlevel4; break;
			case 5: drawable = R.drawable.buttonlevel5; break;
			}
		}
		return drawable;
	}	
	/**
	 * Fills up to 4 rows of 5 cells with levels from..to inclusive; cells in a row beyond 'to'
	 * stay as empty padded frames, and rows stop once the counter passes 'to'. Each button's view
	 * id is its level number, which onClick uses to tell level buttons from the arrows.
	 */
	public void addPage(int from,int to) {
		View page = inflater.inflate(R.layout.levelpage, null);
		TableLayout tl = (TableLayout)page.findViewById(R.id.tablex);
		int counter = from;
		for (int i=0;i<LEVEL_COUNT_HEIGHT;i++) {
			TableRow tableRow = new TableRow(this);
			tableRow.setLayoutParams(params);
			for(int j=0;j<LEVEL_COUNT_WIDTH;j++) {
				FrameLayout fl = new FrameLayout(this);
				fl.setLayoutParams(fparams);
				fl.setPadding(padding,padding,padding,padding);
				
				if (counter<=to) {
					int stars = getLevelStars(counter);
					int state = getLevelState(counter);
					
					RelativeLayout rwrapper = new RelativeLayout(this); 	
					rwrapper.setLayoutParams(params);
					rwrapper.setGravity(Gravity.CENTER);
					
					ImageButton ib = new ImageButton(this);
					ib.setBackgroundResource(getLevelDrawable(state, stars));
					ib.setLayoutParams(bparams);
					ib.setOnClickListener(this);
					ib.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					ib.setId(counter);
					rwrapper.addView(ib);
							
					LinearLayout lwrapper = null;
					
					// state 0: locked, 2: solved
					if(state != LevelSnippets.CLOSED) {						
						lwrapper = new LinearLayout(this); 	
						lwrapper.setLayoutParams(params);
						lwrapper.setGravity(Gravity.CENTER);						
						MyTextView tv = new MyTextView(this); 				
						tv.setText(counter+"");
						tv.setLayoutParams(tparams);
						tv.setTextColor(Color.rgb(255, 255, 255));
						// Text size follows buttonSize, so the digits scale with the computed
						// button.
						tv.setTextSize(buttonSize/2);
						tv.setTypeface(tf);
						lwrapper.addView(tv);						
					}
					
					LinearLayout ll = null;
					// Completed levels get a small corner badge (cparams) layered inside the
					// button's wrapper.
					if (state == LevelSnippets.COMPLETED) {
						ll = new LinearLayout(this); 
						ll.setBackgroundResource(R.drawable.oknoborder);
						ll.setLayoutParams(cparams); 
					}					
					fl.addView(rwrapper);
					if(state != LevelSnippets.CLOSED)
						fl.addView(lwrapper);		
					if (state == LevelSnippets.COMPLETED)
						rwrapper.addView(ll);
				}
				tableRow.addView(fl);
				counter++;
			}
		
			tl.addView(tableRow);
			if (counter>to)
				break;
		}	
		pages.add(page);
	}
	/**
	 * One Episode per array in levelSnippets.episodes, sized by that episode's level count.
	 */
	public void initEpisodes() {
		int count = levelSnippets.episodes.length;
		episodes = new Episode[count];
		for(int i=0; i<count ; i++) {
			episodes[i] = new Episode(i,levelSnippets.episodes[i].length);
		}
	}
	/**
	 * Must run after calcCellSize, since it reads cellSize and buttonSize; e.g. buttonSize 72
	 * gives a 28px badge in cparams.
	 */
	public void initParams() {
		params = new TableRow.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		fparams = new TableRow.LayoutParams(cellSize, cellSize, Gravity.TOP);
		bparams = new TableRow.LayoutParams(buttonSize, buttonSize, Gravity.CENTER);
		tparams = new TableRow.LayoutParams(buttonSize, buttonSize, Gravity.CENTER);
		lparams = new TableRow.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT );
		cparams = new TableRow.LayoutParams((int)(buttonSize / 2.5F), (int)(buttonSize / 2.5F), Gravity.LEFT | Gravity.TOP);
	}
	/**
	 * Adds the AdView held by MainActivity to the main layout only when one exists.
	 */
	public void setAds() {
		AdView adView = MainActivity.getAdView();		
		if(adView!=null) {
			LinearLayout al = (LinearLayout) findViewById(R.id.main);
			al.addView(adView);
		}	
	}
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// No title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selectlevel);
		// Get episode number
		episodeIdx = getIntent().getIntExtra(EPISODE, 0);
		// Figuring out cell size
		calcCellSize();
		// Load font
		tf = Typeface.createFromAsset(getAssets(), "font.ttf");		
		inflater = LayoutInflater.from(this);			
		initParams();
		// Static helpers open files through this context.
		mContext = this;		
		// Navigation buttons
		btLeft = (ImageButton) findViewById(R.id.bleft);
		btLeft.setBackgroundResource(R.drawable.btleft);
		btLeft.setOnClickListener(this);
		btRight = (ImageButton) findViewById(R.id.bright);
		btRight.setBackgroundResource(R.drawable.btright);
		btRight.setOnClickListener(this);
		// The pager starts on page 0, so the left arrow starts disabled.
		disableButton(btLeft);
		enableButton(btRight);
	}
	
	// Unlocks locked levels (state 0) as skipped (state 1) until SKIP_ALLOWED skipped levels exist
	public static void updateSkipped()
	{
		// Levels are scanned in episode order; OPEN levels count toward the allowance, each CLOSED
		// level found while the count is below 3 becomes OPEN, and the first CLOSED level after
		// that ends the scan. Example states CLOSED, OPEN, CLOSED, CLOSED: first opened (1), OPEN
		// counted (2), third opened (3), fourth returns.
		int skipped = 0;
		for (int i=0; i<levelSnippets.episodes.length; i++) 
		{
			for (int j=0; j<levelSnippets.episodes[i].length; j++)
			{
				int state = levelSnippets.episodes[i][j].state;
				if (state==LevelSnippets.OPEN) skipped++;
				if (state!=LevelSnippets.CLOSED) continue;
				if (skipped<SKIP_ALLOWED)
				{
					levelSnippets.episodes[i][j].state = LevelSnippets.OPEN;
					skipped++;
				}
				else return;
			}
		}
	}	
	@Override
	public void onBackPressed() {
		isBackPressed = true;
		super.onBackPressed();
	}
	@Override
	public void onStop() {
		super.onStop();
		// Music keeps playing when leaving by Back or by starting a level; any other stop turns it
		// off.
		if (!(isBackPressed || isNewIntent)) MainActivity.musicOff();
	}
	
	/**
	 * Overwrites the file with the 1-based numbers of every COMPLETED level of episode 0, one per
	 * line.
	 */
	public static void saveFreeLevelsId() {
		try {			
			FileOutputStream fos = mContext.openFileOutput(FREE_LEVELS_COMPLETED,  Context.MODE_PRIVATE);
			for (int j=0;j<levelSnippets.episodes[0].length;j++) {
				if(levelSnippets.episodes[0][j].state == LevelSnippets.COMPLETED) {
					String lString = (j+1)+"\n";
					fos.write(lString.getBytes());
				}	
			}				
			fos.close();		
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Reads up to 40 level numbers through a context for the package name ru.pelvivan.rabbits;
	 * unused slots stay 0, and null is returned if the file cannot be read or the package is not
	 * found.
	 */
	public  int [] getFreeLevelsId() {
		int[] levels = new int[40];		
		String line;
		FileInputStream fis;
		InputStreamReader isr;
		BufferedReader bufferedreader;
		try {
			Context otherContext = createPackageContext("ru.pelvivan.rabbits",Context.CONTEXT_IGNORE_SECURITY);
			fis = otherContext.openFileInput(FREE_LEVELS_COMPLETED);	
			isr = new InputStreamReader(fis);
            bufferedreader = new BufferedReader(isr,8*1024);
            int i=0;
            while(((line = bufferedreader.readLine()) != null) && (i<40))
            {
            	levels[i] = Integer.parseInt(line);
            	i++;
            }	
			isr.close();
			fis.close();		
		} catch (IOException e) {
				return null;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		
		return levels;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MainActivity.isStarted = true;
		isBackPressed = false;
		isNewIntent = false;
		if(MainActivity.isMusic)
			MainActivity.musicOn();
		setAds();
		// get current version
		int versionCode = -1;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;			
		} catch (PackageManager.NameNotFoundException e) {			
		}
		
		// Pages are rebuilt on every resume so progress made in a level shows when returning.
		pages = new ArrayList<View>();
		
		// Load completed levels
		levelSnippets = getCompletedLevels();
		// New game
		if (levelSnippets == null) 
			levelSnippets = new LevelSnippets(versionCode);	
		else if(versionCode != levelSnippets.versionCode) {
			// Old states and stars are copied into a fresh object for the new version, using the
			// old object's episode and level counts as loop bounds, then saved.
			LevelSnippets newLevelSnippets = new LevelSnippets(versionCode);			
			for (int i=0; i<levelSnippets.episodes.length; i++) 
			{
				for (int j=0; j<levelSnippets.episodes[i].length; j++)
				{
					newLevelSnippets.episodes[i][j].state  =levelSnippets.episodes[i][j].state;
					newLevelSnippets.episodes[i][j].stars = levelSnippets.episodes[i][j].stars;			
				}
			}			
			levelSnippets = newLevelSnippets;			
			saveLevelsCompleted(levelSnippets);			
		}
		
		// Create episodes
		initEpisodes();
		// episodeIdx comes from the EPISODE intent extra, defaulting to episode 0.
		currEpisode = episodes[episodeIdx];
		// Skip some levels
		updateSkipped();
		// Create pages
		int step = 20;		
		// Example with 45 levels: addPage(1,21) shows 1..20 because a page holds 20 cells,
		// addPage(21,41) shows 21..40, and addPage(41,45) shows 41..45.
		for (int i=1;i<=currEpisode.levels;i = i + step) {
			if((i + step) >= currEpisode.levels)
				addPage(i,currEpisode.levels);
			else
				addPage(i,i + step);
		}
		// Draw levels and set listners
		LevelAdapter pagerAdapter = new LevelAdapter(pages);		
		viewPager = (ViewPager)findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);	
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int index) {			
				currItem = index;		
				selectPage(currItem);
			}
			
		});
		// Selecting page 0 explicitly sets the arrow states, since the listener may not fire for
		// the initial item.
		currItem=0;
		viewPager.setCurrentItem(currItem);			
		selectPage(currItem);
	}
	@Override
	public void onPause() {
		super.onPause();
		MainActivity.isStarted = false;
		MainActivity.checkScreen();
	}	
	
	/**
	 * With a single page, idx is both first and last, so both arrows are disabled.
	 */
	public void selectPage(int idx) {
		if(idx == 0) {
			disableButton(btLeft);
			if (idx == pages.size()-1)
				disableButton(btRight);
			else
				enableButton(btRight);
		} else if(idx == pages.size()-1) {
			disableButton(btRight);
			enableButton(btLeft);
		} else {
			enableButton(btLeft);
			enableButton(btRight);
		}
	}

	public void disableButton(ImageButton ib) {
		ib.setEnabled(false);
		// Alpha 128 renders the disabled arrow half-transparent.
		ib.getBackground().setAlpha(128);
	}

	public void enableButton(ImageButton ib) {
		ib.setEnabled(true);	
		ib.getBackground().setAlpha(255);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();		
		
		// viewPager is only set in onResume, so clicks before then are ignored.
		if (viewPager!=null) {
		switch(id) {
		case R.id.bleft:
			MainActivity.playSound(MainActivity.sIdButton);
			if(currItem != 0)
			  currItem--;
			viewPager.setCurrentItem(currItem);	
			break;
		case R.id.bright:
			MainActivity.playSound(MainActivity.sIdButton);
			if(currItem < pages.size()-1)
			  currItem++;
			viewPager.setCurrentItem(currItem);
			break;
		default:
			// Level buttons use their level number as view id; only numbers within the episode's
			// range are handled here.
			if (id<=currEpisode.levels) 
			{
				int state = getLevelState(id);
				// only skipped (1) or solved (2) levels can be opened
				if (state==LevelSnippets.OPEN || state==LevelSnippets.COMPLETED) 
				{
					MainActivity.playSound(MainActivity.sIdButton);
					isNewIntent = true;
					// Load game activity
					loadLevel(currEpisode.num*EPISODE_OFFSET+id);
				}					
			}
			break;
		}		
		}
	}
	
	public void loadLevel(int id) {
		Intent intent = new Intent(this, ShowLevel.class);
		intent.putExtra(Game.LEVEL, id);
		startActivity(intent);
	}
	
	/**
	 * Returns null when the file is missing or cannot be deserialized, which onResume treats as a
	 * new game.
	 */
	public LevelSnippets getCompletedLevels() {	
		try {
			FileInputStream fis = mContext.openFileInput(LEVEL_STATE_FILE);
			ObjectInputStream is = new ObjectInputStream(fis);
			LevelSnippets snippets = (LevelSnippets) is.readObject();
			is.close();
			fis.close();
			return snippets;
		} catch (IOException | ClassNotFoundException e) {
			return null;
		}		
	}

	static void saveLevelsCompleted(LevelSnippets ls) {
		try {
			FileOutputStream fos = mContext.openFileOutput(LEVEL_STATE_FILE, Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(ls);
			os.close();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Decodes the packed id, e.g. 2007 gives episode 2, index 6. Only an OPEN level changes: it
	 * becomes COMPLETED, skipping is reapplied and both files are rewritten; CLOSED or already
	 * COMPLETED levels are left as they are.
	 */
	static void levelCompleted(int id) {
		int episodeNum = id/EPISODE_OFFSET;
		int i = id-(episodeNum*EPISODE_OFFSET)-1;
		if (episodeNum<=levelSnippets.episodes.length-1 && i<=levelSnippets.episodes[episodeNum].length-1)
		{	
			if(levelSnippets.episodes[episodeNum][i].state == LevelSnippets.OPEN)
			{
				levelSnippets.episodes[episodeNum][i].state = LevelSnippets.COMPLETED;
				updateSkipped();
				saveLevelsCompleted(levelSnippets);
				saveFreeLevelsId();
			}
		}
	}	
	/**
	 * Returns id+1 unless the id is the episode's last level; with 45 levels, 1045 gives index 44,
	 * which is not below 44, so 1045 is returned.
	 */
	static int getNextLevel(int id){
		int episodeNum = id/EPISODE_OFFSET;
		int i = id-(episodeNum*EPISODE_OFFSET);
		i--;		
		if( i < levelSnippets.episodes[episodeNum].length-1)
			return id+1;		
		return id;		
	}
}
