/*
 * Shows the main menu and keeps the app-wide state that the other screens call into through static
 * members: the sound and music flags, one SoundPool loaded once per process, one looping
 * MediaPlayer and one AdView passed from screen to screen. Music follows the screens' lifecycle.
 * Each onResume sets isStarted and starts the music. Each onPause clears isStarted and calls
 * checkScreen, which stops the music 500 ms later unless some screen has set isStarted again by
 * then. appContext must be set before loadSounds or musicOn runs, because both load their
 * resources through it.
 */
package ru.pelvivan.rabbits;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.Locale;

/**
 * Main menu, and the keeper of the app-wide sound, music and ad view that the other screens use.
 */
public class MainActivity extends Activity implements View.OnClickListener, AdListener {
	/**
	 * Set when the default locale's three-letter ISO language code is "rus".
	 */
	static boolean isRus;
	static boolean isSound = true;
	static boolean isMusic = true;
	// Set by the screen in front; checkScreen turns the music off when none has set it back.
	static boolean isStarted;
	static boolean adReceived;
	static int showAdCounter;

	/**
	 * Handles returned by SoundPool.load, passed to playSound; they are zero until loadSounds has
	 * run.
	 */
	static int sIdButton, sIdHit, sIdHit2, sIdError, sIdFood, sIdFoodSelect, sIdHoleIn,
			sIdHoleOut, sIdLose, sIdTrapClose, sIdTrapOpen, sIdTrapped, sIdWin, sIdWin2;
	/**
	 * The six bird sounds in load order; totalChirks holds their count.
	 */
	static int[] sIdBirds;
	static int totalChirks;

	static final int CHECK_SCREEN_DELAY = 500;

	static SoundPool soundPool;
	static MediaPlayer music;
	static AdView adView;
	static Context appContext;
	/**
	 * Bound to the main looper, so checkScreen's delayed check runs on the UI thread whichever
	 * screen posts it.
	 */
	static final Handler handler = new Handler(Looper.getMainLooper());

	ImageButton btSound, btMusic;
	/**
	 * True from a button that opens another screen until the next onResume; onStop reads it to
	 * decide whether to stop the music.
	 */
	boolean isNewIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		// The application context outlives this activity, so the static sound, music and ad
		// objects made from it do not hold on to a finished menu.
		appContext = getApplicationContext();
		isRus = Locale.getDefault().getISO3Language().equals("rus");
		loadSounds();

		// Static, so the ad view is made and requested once; a later menu reuses it.
		if (adView == null) {
			adView = new AdView(appContext);
			adView.setAdListener(this);
			adView.loadAd(new AdRequest());
		}

		findViewById(R.id.start).setOnClickListener(this);
		findViewById(R.id.info).setOnClickListener(this);
		btSound = (ImageButton) findViewById(R.id.sound);
		btSound.setOnClickListener(this);
		btMusic = (ImageButton) findViewById(R.id.music);
		btMusic.setOnClickListener(this);
		updateButtons();
	}

	static void loadSounds() {
		// onCreate runs for every new menu, but the pool and its handles are kept after the first
		// call.
		if (soundPool != null)
			return;
		// At most four sounds play at once, on the music stream.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		sIdButton = soundPool.load(appContext, R.raw.bt, 1);
		sIdHit = soundPool.load(appContext, R.raw.hit3, 1);
		sIdHit2 = soundPool.load(appContext, R.raw.hit2, 1);
		sIdError = soundPool.load(appContext, R.raw.error, 1);
		sIdFood = soundPool.load(appContext, R.raw.food, 1);
		sIdFoodSelect = soundPool.load(appContext, R.raw.foodselect, 1);
		sIdHoleIn = soundPool.load(appContext, R.raw.holein, 1);
		sIdHoleOut = soundPool.load(appContext, R.raw.holeout, 1);
		sIdLose = soundPool.load(appContext, R.raw.lose, 1);
		sIdTrapClose = soundPool.load(appContext, R.raw.trapclose, 1);
		sIdTrapOpen = soundPool.load(appContext, R.raw.trapopen, 1);
		sIdTrapped = soundPool.load(appContext, R.raw.trapped, 1);
		sIdWin = soundPool.load(appContext, R.raw.win, 1);
		sIdWin2 = soundPool.load(appContext, R.raw.win2, 1);
		int[] birds = { R.raw.r0, R.raw.r1, R.raw.r2, R.raw.r3, R.raw.r4, R.raw.r5 };
		sIdBirds = new int[birds.length];
		for (int i = 0; i < birds.length; i++)
			sIdBirds[i] = soundPool.load(appContext, birds[i], 1);
		totalChirks = birds.length;
	}

	public static void playSound(int id) {
		playSoundM(id, false, 1.0f);
	}

	/**
	 * Plays a loaded sound at the given volume; flag gives it priority over the other streams.
	 */
	public static void playSoundM(int id, boolean flag, float volume) {
		// Silent when sound is off or before loadSounds has run.
		if (isSound && soundPool != null)
			soundPool.play(id, volume, volume, flag ? 1 : 0, 0, 1.0f);
	}

	public static void musicOn() {
		// Made lazily. If MediaPlayer.create gives null, nothing plays, and the next call tries
		// again.
		if (music == null) {
			music = MediaPlayer.create(appContext, R.raw.beth);
			if (music == null)
				return;
			music.setLooping(true);
		}
		// The isPlaying check avoids a second start; after a pause, start resumes where the music
		// stopped.
		if (!music.isPlaying())
			music.start();
	}

	public static void musicOff() {
		// Pauses rather than stops, so the next musicOn resumes the same player.
		if (music != null && music.isPlaying())
			music.pause();
	}

	/**
	 * Called when a screen pauses: unless another screen of the app comes to the front shortly,
	 * the app has left the front and the music stops.
	 */
	public static void checkScreen() {
		// The runnable reads isStarted only when it runs, 500 ms later. A screen that resumes
		// within that time keeps the music going.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isStarted)
					musicOff();
			}
		}, CHECK_SCREEN_DELAY);
	}

	/**
	 * The one ad view, taken off the screen that showed it last so that the caller can add it.
	 */
	public static AdView getAdView() {
		// A view can have only one parent, so the ad is taken off its last screen before the
		// caller's addView.
		if (adView != null && adView.getParent() != null)
			((ViewGroup) adView.getParent()).removeView(adView);
		return adView;
	}

	public void updateButtons() {
		btSound.setBackgroundResource(isSound ? R.drawable.btsound : R.drawable.btsoundoff);
		btMusic.setBackgroundResource(isMusic ? R.drawable.btmusic : R.drawable.btmusicoff);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start:
			playSound(sIdButton);
			isNewIntent = true;
			startActivity(new Intent(this, SelectLevel.class));
			break;
		case R.id.info:
			playSound(sIdButton);
			isNewIntent = true;
			startActivity(new Intent(this, Info.class));
			break;
		case R.id.sound:
			// The flag is flipped before the click plays. Turning sound off is therefore silent,
			// and turning it on plays the click.
			isSound = !isSound;
			playSound(sIdButton);
			updateButtons();
			break;
		case R.id.music:
			// Music follows the new flag at once, and the click plays whatever the music setting
			// is.
			isMusic = !isMusic;
			if (isMusic)
				musicOn();
			else
				musicOff();
			playSound(sIdButton);
			updateButtons();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Tells a pending checkScreen from the previous screen that the app is still in front.
		isStarted = true;
		// Cleared so that a later stop this screen did not cause turns the music off.
		isNewIntent = false;
		if (isMusic)
			musicOn();
		// The shared ad is detached from the screen that showed it and appended to this layout.
		AdView ad = getAdView();
		if (ad != null)
			((LinearLayout) findViewById(R.id.main)).addView(ad);
	}

	@Override
	public void onPause() {
		super.onPause();
		isStarted = false;
		// Stops the music after the delay unless another screen resumes first.
		checkScreen();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Music goes on into the screen that this one opened; any other stop leaves the app.
		if (!isNewIntent)
			musicOff();
	}

	@Override
	public void onReceiveAd(Ad ad) {
		// Records whether the last ad request succeeded.
		adReceived = true;
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
		adReceived = false;
	}

	/**
	 * The remaining ad callbacks need no action here.
	 */
	@Override
	public void onPresentScreen(Ad ad) {
	}

	@Override
	public void onDismissScreen(Ad ad) {
	}

	@Override
	public void onLeaveApplication(Ad ad) {
	}
}
