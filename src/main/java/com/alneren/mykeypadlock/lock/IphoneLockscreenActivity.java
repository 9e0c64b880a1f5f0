/*
 * Shows a lock screen as a system overlay window above other apps, with a clock, a date and a week
 * strip where today is highlighted. Touches on the outer wrapper drive two gestures. A rightward
 * swipe either unlocks or, when a PIN is enabled, slides in a four-digit pad. An upward drag from
 * the camera button lifts the wallpaper layer and opens the camera. Every position is a layout
 * margin, set at once by slideView or eased by animateViewMargins on a background thread that
 * posts each step to the UI thread, while a shared counter and flag let newer animations or
 * touches stop older ones. ClockThread refreshes the labels once a minute, and unlock removes the
 * overlay and finishes the activity.
 */
package com.alneren.mykeypadlock.lock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fixxed.MyCustomLayout;
import com.flurry.android.FlurryAgent;
import com.alneren.mykeypadlock.MyApplication;
import com.alneren.mykeypadlock.R;
import com.alneren.mykeypadlock.common.BitmapLoader;
import com.alneren.mykeypadlock.common.ShimmerController;
import com.alneren.mykeypadlock.common.ShimmerTextView;
import com.alneren.mykeypadlock.common.StatusBarController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Stack;

public class IphoneLockscreenActivity extends Activity {

	/**
	 * Overlay inflated and added to the window manager in onCreate, then removed in unlock or
	 * onDestroy; being static, it holds the overlay of the most recently created instance.
	 */
	public static ViewGroup rootView;
	WindowManager windowManager;
	protected WindowManager.LayoutParams windowParams;
	/**
	 * Index into dayLabels and weekDayOrder of the highlighted day; updateClock compares against
	 * it so it redoes the highlight only when the day changes.
	 */
	private int todayIndex;
	/**
	 * X position of the ACTION_DOWN that started a swipe; move and up events measure their
	 * distance from it.
	 */
	private int touchStartX;
	/**
	 * Scratch holder reused for several views' params in onCreate and setupPinPad.
	 */
	private RelativeLayout.LayoutParams layoutParams;
	private RelativeLayout outerWrapper = null;
	private RelativeLayout scrollContainer = null;
	private RelativeLayout lockscreenLayout = null;
	private RelativeLayout pinContainer = null;
	private MyCustomLayout innerWrapper = null;
	private int screenWidth;
	private int screenHeight;
	
	/**
	 * Set on ACTION_DOWN by the camera button's listener, which returns false so the down event
	 * can still reach the outer wrapper's listener; that listener reads this flag to choose a
	 * camera drag over a swipe.
	 */
	private boolean cameraTouched = false;
	/**
	 * True from a down event away from the camera button, while the pad is hidden, until the
	 * matching up or cancel.
	 */
	private boolean swipeActive = false;
	
	private boolean use24HourFormat = true;
	private boolean pinEnabled = false;
	private boolean pinShowing = false;
	/**
	 * Pixels the wallpaper layer is lifted during a camera drag, never below 0.
	 */
	private int cameraDragOffset = 0;
	
	/**
	 * Digits entered so far, in entry order; pinToString joins them for comparison.
	 */
	private Stack<Integer> pinStack = new Stack<Integer>();
	/**
	 * Expected PIN, read from preferences and compared as a string, so leading zeros count: "0123"
	 * needs all four presses.
	 */
	private String pinValue = "0000";
	
	/**
	 * Cleared by every ACTION_MOVE so a running eased animation stops once the finger moves again;
	 * volatile because the animation thread reads it.
	 */
	private volatile boolean animating = false;
	/**
	 * Each animated call takes the next number, and its loop runs only while that number is still
	 * the latest.
	 */
	private volatile int animationCount = 0;
	
	/**
	 * Calendar day constants in display order, dayLabels[i] showing weekDayOrder[i];
	 * setupWeekLabels rewrites it to start on Sunday for locales whose week does.
	 */
	int[] weekDayOrder = {Calendar.MONDAY,	
			Calendar.TUESDAY,	
			Calendar.WEDNESDAY,
			Calendar.THURSDAY,
			Calendar.FRIDAY,
			Calendar.SATURDAY,
			Calendar.SUNDAY 
			};
	
	Typeface lightFont;
	Typeface boldFont;
	Typeface thinFont;
	
	private Drawable wallpaper;
	
	private TextView[] dayLabels;
	private TextView clockLabel;
	private TextView periodLabel;
	private TextView dateLabel;
	
	private MyApplication app;
	private StatusBarController statusBarController;
	private Thread clockThread;
	ShimmerTextView slideText;
	
	// Home or recent apps pressed while the camera is open: the lock screen comes back over them.
	private BroadcastReceiver homeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Puts the wallpaper layer back from its camera-lifted position before the overlay is
			// shown again.
			slideView(innerWrapper, 0, 0);
			rootView.setVisibility(View.VISIBLE);
		}
	};
	
	/**
	 * Runs when the camera activity started with request code 0 returns; neither code is checked,
	 * so any return, cancelled or not, resets the layer.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the activity returns, restore the lockscreen
		slideView(innerWrapper, 0, 0);
	}
	
	/**
	 * Acts only while the PIN pad is showing: clears the digits, turns the dots off and eases the
	 * lock layout back to zero margin, hiding the pad. Since super is never called, back never
	 * closes the activity.
	 */
	@Override
	public void onBackPressed() {
		if(pinShowing) {
			pinShowing = false;
			pinStack.clear();
			updatePinSteps();
			animateViewMargins(lockscreenLayout, 0, 0, true, null);
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadFonts();
		
		// TYPE_SYSTEM_ERROR places the overlay above ordinary app windows; NOT_FOCUSABLE keeps key
		// input off it and NOT_TOUCH_MODAL lets touches outside it reach windows behind.
		windowParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				PixelFormat.TRANSLUCENT);
		
		// The screenOrientation field is only set on releases after JELLY_BEAN_MR1, keeping the
		// overlay in portrait, either way up.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) windowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
		
		windowParams.gravity = Gravity.BOTTOM;

		windowManager = ((WindowManager) getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE));
		
		// Inflated with no parent, so the root's size and type come from windowParams when it is
		// added below.
		rootView = (ViewGroup) ((LayoutInflater) getApplicationContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.lockscreen, null);
		
		// The overlay is attached before any lookups; every findViewById below goes through
		// rootView, not the activity's own window.
		windowManager.addView(rootView, windowParams);
		// ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when home or recent apps is pressed; onDestroy
		// unregisters it.
		registerReceiver(homeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		// Needs lightFont and boldFont, so loadFonts must run first.
		setupWeekLabels();
		
		// Screen size in pixels; all margin and threshold math below uses these two values.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
    	screenHeight = getWindowManager().getDefaultDisplay().getHeight();
    	
    	outerWrapper = (RelativeLayout) rootView.findViewById(R.id.outer_wrapper);
    	innerWrapper = (MyCustomLayout) rootView.findViewById(R.id.inner_wrapper);
    	scrollContainer = (RelativeLayout) rootView.findViewById(R.id.scroll_container);
    	lockscreenLayout = (RelativeLayout) rootView.findViewById(R.id.lockscreen);
    	
    	statusBarController = new StatusBarController(this, false);
    	
    	SharedPreferences prefs = getSharedPreferences("gogonea", MODE_PRIVATE);
     	pinEnabled = prefs.getBoolean(getString(R.string.preferences_lock_pin_enabled_key), false);
     	pinValue = prefs.getString(getString(R.string.preferences_lock_pin_value_key), "0000");
     	// Any stored value other than "24" selects the 12-hour clock.
     	use24HourFormat = prefs.getString(getString(R.string.preferences_time_format_key), "24").equals("24");
     	
     	// When this flag is false the system status bar stays visible and the in-layout one is
     	// hidden. When true the window goes fullscreen and StatusBarController drives the
     	// in-layout bar.
     	if(!prefs.getBoolean(getString(R.string.preferences_lock_status_bar_disabled_key), false)) {
     		rootView.findViewById(R.id.status_bar_ct).setVisibility(View.INVISIBLE);
         	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
     	}
     	else {
     		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
     		statusBarController.start();
     		statusBarController.registerReceivers();
     		rootView.findViewById(R.id.status_bar_ct).setVisibility(View.VISIBLE);
     	}
     	
		// Either "custom", meaning a stored file path under another key, or a file name under the
		// wallpapers asset folder.
		String wallpaperPath = prefs.getString(getString(R.string.preferences_lock_wallpaper_key), getString(R.string.preferences_lock_wallpaper_default));
		if(wallpaperPath.equals("custom")) {
			try {
				Bitmap bmp = loadWallpaper(prefs.getString(getString(R.string.preferences_lock_wallpaper_custom_key), getString(R.string.preferences_lock_wallpaper_default)));
				wallpaper = new BitmapDrawable(getResources(), bmp);
			}
			
			catch(Exception e) {
				/* Use a backup wallpaper in case loading the user defined wallpaper fails */
				wallpaper = getResources().getDrawable(R.drawable.main_backup);
			}
		}
		else {
			try {
				
				Display display = getWindowManager().getDefaultDisplay();
				// Longest side and pixel count of the display, the same pair of arguments
				// loadWallpaper passes to decodeBitmap.
				int max = Math.max(display.getWidth(), display.getHeight());
			    int size = display.getWidth() * display.getHeight();
				
				Bitmap bmp = BitmapLoader.decodeBitmap(max, size, getAssets().open("wallpapers/" + wallpaperPath), null);
				wallpaper = new BitmapDrawable(getResources(), bmp);
			}
			
			catch(Exception e) {
				/* Use a backup wallpaper in case loading the default wallpaper fails */
				wallpaper = getResources().getDrawable(R.drawable.main_backup);
			}
		}
		
		innerWrapper.setBackgroundDrawable(wallpaper);
		innerWrapper.setEnableDarkPaint(true);
		
		this.app = (MyApplication) getApplication();
		// True while the lock screen is up; unlock sets it back to false.
		app.active = true;
		
		final ImageView cameraButton = (ImageView) rootView.findViewById(R.id.camera_btn);
		
		cameraButton.setOnTouchListener(new View.OnTouchListener() {
		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
		        switch (event.getActionMasked()) {
		            case MotionEvent.ACTION_DOWN:
		            	cameraTouched = true;
		            break;
		            default:
		            	cameraTouched = false;
		            break;
		        }
				return false;
			}
			
		});
		
	    // Fixing the height to the screen lets a top margin of -screenHeight move the layer fully
	    // off the top for the camera.
	    layoutParams = (RelativeLayout.LayoutParams) innerWrapper.getLayoutParams();
	    layoutParams.height = screenHeight;
	    innerWrapper.setLayoutParams(layoutParams);
	    
	    // Fixing the width to the screen lets a left margin of screenWidth slide the lock layout
	    // fully off the right edge.
	    layoutParams = (RelativeLayout.LayoutParams) lockscreenLayout.getLayoutParams();
	    layoutParams.width = screenWidth;
	    lockscreenLayout.setLayoutParams(layoutParams);
	    
	    // The pad exists only when enabled; pinContainer stays null otherwise, which is why every
	    // use checks pinEnabled.
	    if(pinEnabled) setupPinPad();
	    
	    outerWrapper.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
		            case MotionEvent.ACTION_DOWN:
		            	// A swipe starts only off the camera button and while the pad is hidden;
		            	// the pad is made visible so it can follow the swipe in from the left.
		            	if(!cameraTouched && !pinShowing) {
		            		swipeActive = true;
		            		touchStartX = (int) event.getX();
		            		if(pinEnabled) {
		            			pinContainer.setVisibility(View.VISIBLE);
		            		}
		            	}
		            	if(cameraTouched) {
		            		cameraDragOffset = 0;
		            		slideText.setVisibility(View.VISIBLE);
		            		rootView.findViewById(R.id.camera_btn).setVisibility(View.VISIBLE);
		            	}
		            	
		            break;
		            
		            case MotionEvent.ACTION_UP:
		            	if(cameraTouched) {
		            		cameraTouched = false; 
		            		// Release threshold is 45% of the screen height: with 1920 pixels the
		            		// layer must be lifted more than 864 pixels to open the camera.
		            		if(cameraDragOffset > screenHeight * 0.45) {
		    					// The layer goes fully off the top and the overlay is hidden so
		    					// the camera app shows; onActivityResult, homeReceiver or onResume
		    					// restore it.
		    					slideView(innerWrapper, 0, -screenHeight);
		    					Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		    			        startActivityForResult(cameraIntent, 0);
		    			        rootView.setVisibility(View.INVISIBLE);
		    				}
		            		
		            		else {
		            			// A short drag eases the layer back down.
		            			animateViewMargins(innerWrapper, 0, 0, true, null);
		            		}
		            	}
		            	
		            	else if(swipeActive) {
		            		swipeActive = false;
		            		// Unlock threshold is 60% of the width: on a 1080-pixel screen the
		            		// finger must end 648 pixels or more right of where it went down.
		            		if(event.getX() - touchStartX >= screenWidth * 0.6) {
		            			if(pinEnabled) {
		            				pinShowing = true;
		            				// Easing the lock layout off to the right also brings the pad
		            				// fully in, because animateViewMargins moves pinContainer
		            				// along with the lockscreen view.
		            				animateViewMargins(lockscreenLayout, screenWidth, 0, true, null);
		            			}
		            			
		            			else unlock();
		            		}
		            		
		            		else {
		            			// A short swipe eases the lock layout back to its resting place.
		            			animateViewMargins(lockscreenLayout, 0, 0, true, null);
		            		}
		            	}
		            	
		            break;
		            
		            case MotionEvent.ACTION_MOVE:
		            	// Stops any eased animation so the finger takes over the position.
		            	animating = false;
		            	if(cameraTouched) {
		            		// Distance from the finger to the bottom edge, less half the button
		            		// height. With screenHeight 1920, y 1500 and a 100-pixel button, the
		            		// offset is 1920 - 1500 - 50 = 370.
		            		cameraDragOffset = (int) (screenHeight - event.getY() - cameraButton.getHeight() / 2);
		            		if(cameraDragOffset < 0) cameraDragOffset = 0;
		            		slideView(innerWrapper, 0, -cameraDragOffset);
		            	}
		            	
		            	else if(swipeActive) {
		            		// Horizontal travel since touch down; leftward travel is capped at
		            		// half the screen width.
		            		int x = (int) event.getX() - touchStartX;
		            		if(x < -screenWidth / 2) x = -screenWidth / 2;
		            		// Rightward travel sets the ratio from 0 to 1 and keeps the pad's
		            		// right edge against the lock layout's left edge. With width 1080 and
		            		// x 270 the ratio is 0.25 and the pad's left margin is -810.
		            		if(x > 0) {
		            			float offset = Math.min(screenWidth, Math.max(x, 0));
		            			innerWrapper.setRatio(offset / screenWidth);
		            			if(pinEnabled) slideView(pinContainer, -screenWidth + x, 0);
		            			
		            		}
		            		
		            		slideView(lockscreenLayout, x, 0);
		            	}
		            	
		            break;
		            
		            // Covers ACTION_CANCEL and any other action: positions snap back at once with
		            // no easing.
		            default:
		            	if(cameraTouched) {
		            		slideView(innerWrapper, 0, 0);
		            		cameraTouched = false; 
		            		
		            	}
		            	
		            	else if(swipeActive) {
		            		swipeActive = false;
		            		// Hides the pad that was made visible at touch down.
		            		if(pinEnabled) pinContainer.setVisibility(View.GONE);
		            		slideView(lockscreenLayout, 0, 0);
		            	}
		            break;
		        }
				
				// Consuming every event keeps move and up events coming to this listener.
				return true;
			}
			
		});
	    
		clockLabel = (TextView) rootView.findViewById(R.id.clock_big);
		clockLabel.setTypeface(thinFont);
		
		dateLabel = (TextView) rootView.findViewById(R.id.date);
		dateLabel.setTypeface(lightFont);
		
		periodLabel = (TextView) rootView.findViewById(R.id.period);
		periodLabel.setTypeface(thinFont);
		
		// The passcode views exist only after setupPinPad has added the pad.
		if(pinEnabled) {
			TextView textView = (TextView) rootView.findViewById(R.id.enter_passcode);
			textView.setTypeface(lightFont);
			ImageView cancelBtn = (ImageView) rootView.findViewById(R.id.cancel_btn);
			cancelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With digits entered, the last one is removed and the icon returns to cancel
					// once none are left. With none entered, it acts like the back key.
					if(pinStack.size() > 0) {
						pinStack.remove(pinStack.size() - 1);
						updatePinSteps();
						if(pinStack.size() == 0) ((ImageView) rootView.findViewById(R.id.cancel_btn)).setImageResource(R.drawable.cancel);
					}
					
					else {
						((ImageView) rootView.findViewById(R.id.cancel_btn)).setImageResource(R.drawable.cancel);
						onBackPressed();
					}
				}
			});
		}
		
		 ShimmerController shimmer = new ShimmerController();
		 slideText = (ShimmerTextView) rootView.findViewById(R.id.slide_text);
		 slideText.setTypeface(lightFont);
		 shimmer.start(slideText);
	}
	
	/**
	 * Inflates the pad into the scroll container, sizes it to one screen width off to the left,
	 * and wires every digit button to one shared listener.
	 */
	private void setupPinPad() {
		LayoutInflater inflater = getLayoutInflater();
		View pinView = inflater.inflate(R.layout.pin_unlock, null);
		
		scrollContainer.addView(pinView);
		
		pinContainer = (RelativeLayout) rootView.findViewById(R.id.pin_container);
		
		layoutParams = (RelativeLayout.LayoutParams) pinContainer.getLayoutParams();
		layoutParams.width = screenWidth;
		// Left -screenWidth and right screenWidth is the same position slideView(pinContainer,
		// -screenWidth + x, ...) gives at x = 0.
		layoutParams.rightMargin = screenWidth;
		pinContainer.setLayoutParams(layoutParams);
		pinContainer.setVisibility(View.VISIBLE);
		((ImageView) rootView.findViewById(R.id.cancel_btn)).setImageResource(R.drawable.cancel);

		// Down brightens a button and up dims it and records its digit, parsed from the label, so
		// each label must be a plain integer or parseInt throws.
		View.OnTouchListener l = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent e) {

				Button b = (Button) v;
				
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					v.setAlpha(1f);
				} else if (e.getAction() == MotionEvent.ACTION_UP) {
					v.setAlpha(0.4f);

					pinStack.add(Integer.parseInt((String) b.getText()));
					updatePinSteps();
					// The icon shows delete whenever at least one digit is entered.
					if(pinStack.size() > 0) {
						((ImageView) rootView.findViewById(R.id.cancel_btn)).setImageResource(R.drawable.delete);
					}
					
					// On the fourth digit the fourth dot is lit and the PIN is checked. A match
					// unlocks after 500 ms so the full row is seen; a mismatch shows a message and
					// clears the digits after the same delay.
					if(pinStack.size() == 4) {
						String pin = pinToString(pinStack);
						((ImageView) rootView.findViewById(R.id.pin_step_4)).setImageResource(R.drawable.pin_step_on);
						if(pin.equals(pinValue)) {
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									unlock(); 
								}
							}, 500);
						}
						
						else {
							showMessage("Wrong pin!");
							
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									pinStack.clear();
									((ImageView) rootView.findViewById(R.id.cancel_btn)).setImageResource(R.drawable.cancel);
									updatePinSteps();
								}
							}, 500);
						}
					}
				}

				return true;
			}
		};			

		// Matches the exact Button class name, so views of a Button subclass get no font or
		// listener.
		for(View v : findViewsByClassName((ViewGroup) rootView.findViewById(R.id.pin_btn_container), Button.class.getName())) {
			((Button)v).setTypeface(thinFont);
			v.setOnTouchListener(l);
		}
	}
	
	private void loadFonts() {
		thinFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Thin.ttf");
		lightFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		boldFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
	}

	private void setupWeekLabels() {
		
		// Views are taken in fixed Monday-to-Sunday id order, but their text comes from
		// weekDayOrder; in a Sunday-first locale the view with the monday id shows Sunday.
		dayLabels = new TextView[7];
		dayLabels[0] = (TextView) rootView.findViewById(R.id.monday);
		dayLabels[1] = (TextView) rootView.findViewById(R.id.tuesday);
		dayLabels[2] = (TextView) rootView.findViewById(R.id.wednesday);
		dayLabels[3] = (TextView) rootView.findViewById(R.id.thursday);
		dayLabels[4] = (TextView) rootView.findViewById(R.id.friday);
		dayLabels[5] = (TextView) rootView.findViewById(R.id.saturday);
		dayLabels[6] = (TextView) rootView.findViewById(R.id.sunday);
		
		// Locales whose week starts on Sunday
    	if(Calendar.getInstance(Locale.getDefault()).getFirstDayOfWeek() == Calendar.SUNDAY) {
    		weekDayOrder[0] = Calendar.SUNDAY;
    		weekDayOrder[1] = Calendar.MONDAY;
    		weekDayOrder[2] = Calendar.TUESDAY;
    		weekDayOrder[3] = Calendar.WEDNESDAY;
    		weekDayOrder[4] = Calendar.THURSDAY;
    		weekDayOrder[5] = Calendar.FRIDAY;
    		weekDayOrder[6] = Calendar.SATURDAY;
    	}
		
		dayLabels[0].setText(DateUtils.getDayOfWeekString(weekDayOrder[0], DateUtils.LENGTH_SHORTEST));
		dayLabels[0].setTypeface(lightFont);
		dayLabels[1].setText(DateUtils.getDayOfWeekString(weekDayOrder[1], DateUtils.LENGTH_SHORTEST));
		dayLabels[1].setTypeface(lightFont);
		dayLabels[2].setText(DateUtils.getDayOfWeekString(weekDayOrder[2], DateUtils.LENGTH_SHORTEST));
		dayLabels[2].setTypeface(lightFont);
		dayLabels[3].setText(DateUtils.getDayOfWeekString(weekDayOrder[3], DateUtils.LENGTH_SHORTEST));
		dayLabels[3].setTypeface(lightFont);
		dayLabels[4].setText(DateUtils.getDayOfWeekString(weekDayOrder[4], DateUtils.LENGTH_SHORTEST));
		dayLabels[4].setTypeface(lightFont);
		dayLabels[5].setText(DateUtils.getDayOfWeekString(weekDayOrder[5], DateUtils.LENGTH_SHORTEST));
		dayLabels[5].setTypeface(lightFont);
		dayLabels[6].setText(DateUtils.getDayOfWeekString(weekDayOrder[6], DateUtils.LENGTH_SHORTEST));
		dayLabels[6].setTypeface(lightFont);
		// Every DAY_OF_WEEK value appears in weekDayOrder, so the loop always finds today and
		// overwrites this start value.
		todayIndex = 0;
		float opacity;
		for(int i = 0; i < weekDayOrder.length; ++i) {
			if(weekDayOrder[i] == Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
				todayIndex = i;
				// Today is bold and the first child of its label's parent is shown; updateClock
				// hides that child again when the day moves on.
				dayLabels[todayIndex].setTypeface(boldFont);
				((ViewGroup) dayLabels[todayIndex].getParent()).getChildAt(0).setVisibility(View.VISIBLE);
				
				// Alpha fades outward from today: 0.8, 0.6, 0.4, then 0.2 from there on. With a
				// Monday start and today Thursday (index 3), Wednesday is 0.8, Tuesday 0.6 and
				// Monday 0.4, and Friday to Sunday get the same values.
				opacity = 0.8f;
				for(int j = i - 1; j >= 0; --j) {
					dayLabels[j].setAlpha(opacity);
					if(opacity > 0.3f) opacity -= 0.2f;
				}
				
				opacity = 0.8f;
				for(int k = i + 1; k <= 6; ++k) {
					dayLabels[k].setAlpha(opacity);
					if(opacity > 0.3f) opacity -= 0.2f;
				}
				
				break;
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		statusBarController.unregisterReceivers();
		unregisterReceiver(homeReceiver);
		// Destroyed without unlocking, as on a configuration change: its overlay and clock go too.
		View overlay = innerWrapper.getRootView();
		// A non-null parent means the overlay is still attached; when unlock has already removed
		// it, removal is skipped.
		if (overlay.getParent() != null) windowManager.removeView(overlay);
		// Interrupting wakes the clock loop from its sleep, and the caught exception ends the
		// thread.
		if (clockThread != null) clockThread.interrupt();
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        // Starts an analytics session with a key from the app config; onStop ends it, so the two
        // calls pair up over the visible lifetime.
        FlurryAgent.onStartSession(this, app.getConfig().getString("flurry_key", "YOUR_FLURRY_API_KEY"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
	
	/**
	 * Sets the window to dismiss the keyguard and show over it, and disables the keyguard lock
	 * again each time the activity pauses.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
		         WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
		         WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		
		app.getKeyguardLock().disableKeyguard();
	}
	
	@Override
	public void onResume() {
		// Shows the overlay again after the camera flow hid it.
		super.onResume();
		rootView.setVisibility(View.VISIBLE);
		app.getKeyguardLock().disableKeyguard();
        
        // A new clock thread starts when there is none or the old one has ended. Otherwise the
        // clock is refreshed at once, since the live thread may be asleep for up to a minute.
        if(clockThread == null || !clockThread.isAlive()) {
			clockThread = new ClockThread();
			clockThread.start();
		}
		
		else updateClock();
	}
	
	/**
	 * Optionally vibrates for 50 ms and plays a sound whose player releases itself on completion.
	 * Then it clears the active flag, detaches the overlay and finishes the activity.
	 */
	public void unlock() {
    	
    	SharedPreferences prefs = getSharedPreferences("gogonea", MODE_PRIVATE);
    	if(prefs.getBoolean(getString(R.string.preferences_vibrate_key), false)) {
        	Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        	vibrator.vibrate(50);
        }
    	
    	if(prefs.getBoolean(getString(R.string.preferences_sound_key), false)) {
    		MediaPlayer mp = MediaPlayer.create(this, R.raw.unlock);
    		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

    		    public void onCompletion(MediaPlayer mp) {
    		        mp.release();
    		    }

    		});
    		mp.start();
    	}
    	
    	app.active = false;
		windowManager.removeView(rootView);
		finish();
    }
	
	/**
	 * Dot n is on when at least n digits are entered: two digits light dots 1 and 2 and leave 3
	 * and 4 off. Runs only with the PIN enabled, since the dot views exist only then.
	 */
	public void updatePinSteps() {
		if(pinEnabled) {
			if(pinStack.size() > 0) ((ImageView) rootView.findViewById(R.id.pin_step_1)).setImageResource(R.drawable.pin_step_on);
			else ((ImageView) rootView.findViewById(R.id.pin_step_1)).setImageResource(R.drawable.pin_step_off);
			if(pinStack.size() > 1) ((ImageView) rootView.findViewById(R.id.pin_step_2)).setImageResource(R.drawable.pin_step_on);
			else ((ImageView) rootView.findViewById(R.id.pin_step_2)).setImageResource(R.drawable.pin_step_off);
			if(pinStack.size() > 2) ((ImageView) rootView.findViewById(R.id.pin_step_3)).setImageResource(R.drawable.pin_step_on);
			else ((ImageView) rootView.findViewById(R.id.pin_step_3)).setImageResource(R.drawable.pin_step_off);
			if(pinStack.size() > 3) ((ImageView) rootView.findViewById(R.id.pin_step_4)).setImageResource(R.drawable.pin_step_on);
			else ((ImageView) rootView.findViewById(R.id.pin_step_4)).setImageResource(R.drawable.pin_step_off);
		}
	}
	
	/**
	 * Sets the position at once, with no easing and no callback.
	 */
	public void slideView(View view, int left, int top) {
		animateViewMargins(view, left, top, false, null);
	}
	
	
	
	/**
	 * The target is left and top margins; the right margin is always -left and the bottom 0.
	 * Without animation the margins are set and r runs at once on the calling thread. With
	 * animation a background thread moves each margin a quarter of its remaining distance every 15
	 * ms, rounded away from zero.
	 */
	public void animateViewMargins(final View view, final int left, final int top, boolean animate, final Runnable r) {
		
		final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view
				.getLayoutParams();
		// Mirroring the left margin as the right margin keeps the view's width while it slides.
		final int right = -left;
		
		if(animate) {
			animating = true;
			final int animation = ++animationCount;
			
			new Thread(new Runnable() {
				public void run() {
					ViewGroup.MarginLayoutParams currentParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
					int topMargin = currentParams.topMargin;
					int bottomMargin = currentParams.bottomMargin;
					int leftMargin = currentParams.leftMargin;
					int rightMargin = currentParams.rightMargin;
					
					// Ease each margin a quarter of the way to its target until reached or interrupted by a new touch
					// or a newer animation
					while(((topMargin != top) || (bottomMargin != 0) || (leftMargin != left) || (rightMargin != right)) && animating
							&& animation == animationCount) {

						// Rounding away from zero moves each step at least one pixel, so the
						// margin lands exactly on its target. From 0 toward 1080 the left margin
						// goes 270, 473, 625 and so on until it reaches 1080.
						topMargin -= roundAwayFromZero(((double)(topMargin - top)) / 4);
						bottomMargin -= roundAwayFromZero(((double) bottomMargin) / 4);
						leftMargin -= roundAwayFromZero(((double)(leftMargin - left)) / 4);
						rightMargin -= roundAwayFromZero(((double)(rightMargin - right)) / 4);
						
						final int x = leftMargin;
						final int y = topMargin;
						
						runOnUiThread(new Runnable() {
							public void run() {
								slideView(view, x, y);
								// For the lock layout at or right of its rest position, the dim
								// ratio and the pad follow each step as they do during a manual
								// swipe.
								if(view.getId() == R.id.lockscreen && x >= 0) {
							        float offset = Math.min(screenWidth, Math.max(x, 0));
									innerWrapper.setRatio(offset / screenWidth);
									if(pinEnabled) {
										slideView(pinContainer, -screenWidth + x, y);
									}
								}
							}
						});
						
		                try {
							Thread.sleep(15);
		                } catch (InterruptedException e) {}
					}
					
					// If the loop stopped before the target, the target position is still applied
					// in one step.
					if(((topMargin != top) || (bottomMargin != 0) || (leftMargin != left) || (rightMargin != right))) {
						 runOnUiThread(new Runnable() {
					            public void run() {
					            	slideView(view, left, top);
					            	if(view.getId() == R.id.lockscreen && left >= 0) {
						            	float offset = Math.min(screenWidth, Math.max(left, 0));
										innerWrapper.setRatio(offset / screenWidth);
										if(pinEnabled) {
											slideView(pinContainer, -screenWidth + left, top);
										}
									}
					            }
						 });
					}
					
					// The callback runs on the UI thread once the loop ends, whether it finished
					// or was stopped.
					if(r != null) runOnUiThread(r);
				}
			}).start();
		}
		
		else {
			params.setMargins(left, top, right, 0);
			view.setLayoutParams(params);
			if(r != null) r.run();
		}
	}
	
	/**
	 * Refreshes the clock on the UI thread, then sleeps until one second past the next minute
	 * boundary, until the activity finishes or the thread is interrupted.
	 */
	public class ClockThread extends Thread {

		public void run() {
			final Activity activity = IphoneLockscreenActivity.this;

			try {
				while (!activity.isFinishing()) {
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							updateClock();
						}
					});
					// At 12:00:42.300 the remainder is 17,700 ms; adding 1,000 gives 18,700, so
					// the thread wakes at 12:01:01.000.
					Thread.sleep(DateUtils.MINUTE_IN_MILLIS - new Date().getTime() % DateUtils.MINUTE_IN_MILLIS + DateUtils.SECOND_IN_MILLIS);
				}
			} catch (InterruptedException ex) {
				// do nothing
			}
		}
	}
	
	private void updateClock() {
		
		int hour;
		Calendar c = Calendar.getInstance();
	    if(use24HourFormat) hour = c.get(Calendar.HOUR_OF_DAY);
	    else hour = (c.get(Calendar.HOUR) + 11) % 12 + 1; // 0 reads as 12
	    
		int minute = c.get(Calendar.MINUTE);
		int period = c.get(Calendar.AM_PM);
		// Full month name and day of the month, as in "March 5".
		CharSequence date = DateFormat.format("MMMM d", new Date());
		
		if(use24HourFormat) {
			// The 24-hour form pads both fields, as in "09:05"; the 12-hour form leaves the hour
			// unpadded, as in "9:05", and shows the AM/PM label.
			clockLabel.setText(String.format("%02d:%02d", hour, minute));
			periodLabel.setVisibility(View.GONE);
		}
		
		else {
			clockLabel.setText(String.format("%d:%02d", hour, minute));
			periodLabel.setText(period == Calendar.AM ? "AM" : "PM");
			periodLabel.setVisibility(View.VISIBLE);
		}
		
		dateLabel.setText(date);
		
		// Only when the day has changed since the last update, as after midnight, are all labels
		// reset and the same fade as setupWeekLabels applied around the new day.
		for(int i = 0; i < weekDayOrder.length; ++i) {
			if(weekDayOrder[i] == c.get(Calendar.DAY_OF_WEEK)) {
				if(todayIndex != i) {
						
					for(int k = 0; k < 7; ++k) {
						dayLabels[k].setTypeface(lightFont);
						((ViewGroup) dayLabels[k].getParent()).getChildAt(0).setVisibility(View.INVISIBLE);
						dayLabels[k].setAlpha(1f);
					}
					
					todayIndex = i;
					dayLabels[todayIndex].setTypeface(boldFont);
					((ViewGroup) dayLabels[todayIndex].getParent()).getChildAt(0).setVisibility(View.VISIBLE);
					float opacity = 0.8f;
					for(int j = i - 1; j >= 0; --j) {
						dayLabels[j].setAlpha(opacity);
						if(opacity > 0.3f) opacity -= 0.2f;
					}
					
					opacity = 0.8f;
					for(int k = i + 1; k <= 6; ++k) {
						dayLabels[k].setAlpha(opacity);
						if(opacity > 0.3f) opacity -= 0.2f;
					}
				}
				
				break;
			}
		}
	}
	
	/**
	 * Ceiling for positive values and floor for negative ones: 2.25 gives 3 and -0.25 gives -1,
	 * while 0 gives 0. The easing step is therefore zero only once a margin is on target.
	 */
	public static int roundAwayFromZero(double d) {
	    if(d == 0) {
	        return 0;
	    }
	    return (d > 0) ? (int) Math.ceil(d) : (int) Math.floor(d);
	}
	
	/**
	 * Depth-first: the matches inside a child group come before the group itself, and names must
	 * equal the given fully qualified class name exactly.
	 */
	private static ArrayList<View> findViewsByClassName(ViewGroup rootView, String packageAndClassName) {
	    final int childCount = rootView.getChildCount();
	    final ArrayList<View> views = new ArrayList<View>();
	    for(int i = 0; i < childCount; ++i) {
	        View child = rootView.getChildAt(i);
	        if(child instanceof ViewGroup) views.addAll(findViewsByClassName((ViewGroup) child, packageAndClassName));
	        String n = child.getClass().getName();
	        if(n != null && n.equals(packageAndClassName)) {
	            views.add(child);
	        }
	    }
	    return views;
	}
	
	/**
	 * A Stack iterates from bottom to top, which is entry order, so presses 1, 2, 3, 4 give
	 * "1234".
	 */
	private static String pinToString(Stack<Integer> pinStack) {
		Iterator<Integer> it = pinStack.iterator();
		String pin = "";
		while(it.hasNext()) pin += Integer.toString(it.next());
		return pin;
	}
	
	/**
	 * Decodes with the screen's longest side and pixel count, then resizes to the exact screen
	 * size when the dimensions differ. When decoding returns null, a blank ARGB_8888 bitmap of
	 * screen size is used instead. An IOException goes to onCreate, which falls back to the backup
	 * drawable.
	 */
	private Bitmap loadWallpaper(String wallpaper) throws IOException {
		Matrix matrix = new Matrix();			
		int targetWidth = screenWidth;
		int targetHeight = screenHeight;
		Bitmap bmp = BitmapLoader.decodeBitmap(Math.max(screenWidth, screenHeight), screenWidth * screenHeight, wallpaper, null);
		
		if (bmp == null) {
		    bmp = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
		}
		
		else {
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			if (width != targetWidth || height != targetHeight) {
			    bmp = BitmapLoader.transformBitmap(matrix, bmp, targetWidth, targetHeight, true, true);
			}
		}
		
		return bmp;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed and ignored; every other key gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
	       return true;
	    }
		
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Adds a temporary label to the overlay that fades in over one second, fades out over another,
	 * then removes itself.
	 */
	private void showMessage(String msg) {
		final TextView messageView = new TextView(getApplicationContext());
		messageView.setText(msg);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		messageView.setLayoutParams(params);
		messageView.setGravity(Gravity.CENTER_HORIZONTAL);
		messageView.setBackgroundColor(Color.WHITE);
		messageView.setTextColor(Color.BLACK);
		messageView.setTypeface(lightFont);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// Kept invisible until the posted runnable has placed it, so it never shows at the default
		// position.
		messageView.setVisibility(View.INVISIBLE);
		rootView.addView(messageView);
		
		final AlphaAnimation fadeIn = new AlphaAnimation(0.1f, 1.0f);
		fadeIn.setDuration(1000);
		fadeIn.setFillAfter(true);
		fadeIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				final AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
				fadeOut.setDuration(1000);
				fadeOut.setFillAfter(true);
				fadeOut.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationEnd(Animation animation) {
						rootView.removeView(messageView);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}

					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
				});
				messageView.startAnimation(fadeOut);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			
		});
		
		messageView.post(new Runnable() {
			
			@Override
			public void run() {
				try {
					RelativeLayout.LayoutParams messageParams = (RelativeLayout.LayoutParams) messageView.getLayoutParams();
					// Posting lets the view be measured first, so its width is known; it is
					// centred, with a width of 200 on a 1080-pixel screen giving a left margin of
					// 440. Vertically it sits 1.1 times the title container's height down from the
					// top.
					messageParams.setMargins((screenWidth / 2) - (messageView.getWidth() / 2), (int)(rootView.findViewById(R.id.title_container).getHeight() * 1.1f), 0, 0);
				}
				
				catch(Exception e) {
					RelativeLayout.LayoutParams messageParams = (RelativeLayout.LayoutParams) messageView.getLayoutParams();
					// Any exception in the first placement, such as a missing title container,
					// places the label instead above the control center container, 1.4 times that
					// container's height up from the bottom.
					messageParams.setMargins((screenWidth / 2) - (messageView.getWidth() / 2), screenHeight - (int)(rootView.findViewById(R.id.control_center_container).getHeight() * 1.4f), 0, 0);
				}
				messageView.setPadding(8, 8, 8, 8);
				messageView.requestLayout();
				messageView.setVisibility(View.VISIBLE);
				messageView.startAnimation(fadeIn);
			}
		});
	}
}
