/*
 * Settings screen for the lock feature, backed by the shared preferences file "gogonea". It starts
 * or stops MainService and the system keyguard as the lock-enabled setting changes, and it manages
 * the PIN and wallpaper choices. onCreate sets up the ad libraries and starts a background fetch
 * of a list of app links. It also builds the wallpaper list from the config and attaches click
 * handlers for the PIN, share, rate, feedback and more-apps entries. Preference changes reach
 * onSharedPreferenceChanged through the registered listener, which also runs once at startup with
 * a null key. A picked custom image comes back through onActivityResult with request code 1, and
 * its path is stored under its own key.
 */
package com.alneren.mykeypadlock;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.config.Config;
import com.flurry.android.FlurryAgent;
import com.ironsource.mobilcore.MobileCore;
import com.alneren.mykeypadlock.lock.MainService;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.model.AdPreferences;
import com.startapp.android.publish.splash.SplashConfig;
import com.startapp.android.publish.splash.SplashHideListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private MyApplication app;
    /**
     * The same Config object the application holds; read throughout for ad keys, the title, links
     * and wallpapers.
     */
    private Config config;

    
    /**
     * Created with this activity at field initialisation; the resume, pause and back-press
     * callbacks below forward to it.
     */
    private StartAppAd startAppAd = new StartAppAd(this);
    // Filled by the fetch thread while the UI thread may read it.
    private List<String> moreAppsList = Collections.synchronizedList(new ArrayList<String>());
    
    /**
     * Flipped on each wallpaper change so the two ad libraries take turns; false means the
     * StartApp ad is shown next.
     */
    private boolean adShown = false;
    
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            app = (MyApplication)getApplication();
            config = app.getConfig();
            MobileCore.init(SettingsActivity.this, config.get("mobilecore_key", "MOBILECORE_KEY_PLACEHOLDER"), MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.INTERSTITIAL);
            // Set before addPreferencesFromResource so the inflated preferences read and write the
            // same "gogonea" file the listeners below open by name.
            getPreferenceManager().setSharedPreferencesName("gogonea");
            addPreferencesFromResource(R.xml.preferences);
            setContentView(R.layout.preferences_layout);
            
            StartAppAd.init(this, config.get("sa_dev_id"), config.get("sa_app_id"));
            MobileCore.init(SettingsActivity.this, config.get("mobilecore_key", "MOBILECORE_KEY_PLACEHOLDER"), MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.INTERSTITIAL);
            // The splash's hide callback goes straight into a MobileCore interstitial, so the two
            // ads show one after the other.
            StartAppAd.showSplash(this, savedInstanceState,
            			new SplashConfig()
            				.setTheme(SplashConfig.Theme.OCEAN)
            				.setAppName(config.get("title", ".."))
            				.setLogo(R.drawable.ic_launcher)
            				.setOrientation(SplashConfig.Orientation.PORTRAIT),
            			new AdPreferences(),
            			new SplashHideListener(){
            				@Override
            				public void splashHidden(){
            					MobileCore.showInterstitial(SettingsActivity.this, null);
            				}
            			}
            );
            
            StartAppAd.showSlider(this);
            
            // Captured as final so the fetch thread below can read it.
            final String pastebinLink = config.get("pastebin_link", "pastebin link");
            
            // With any active network the list is fetched from the configured address on a
            // separate thread. When no network is reported, the list gets the single backup entry
            // from the config instead, so the more-apps handler has an entry to pick.
            if(isNetworkAvailable()){
            	new Thread(new Runnable() {
					
					@Override
					public void run() {
						URL moreAppsUrl;
						// Trimmed so stray whitespace around the configured value does not break
						// the URL.
						String address = pastebinLink.trim();
						// Any exception here, such as a malformed address or a failed read, is
						// swallowed, leaving the list with the lines read so far, possibly none.
						try {
							moreAppsUrl = new URL(address);
					        // Closed also when the read fails partway.
					        try (BufferedReader in = new BufferedReader(new InputStreamReader(moreAppsUrl.openStream()))) {
					            String line;
					            // Each line of the response becomes one entry as it is read, so a
					            // more-apps click during the fetch sees only part of the list.
					            while ((line = in.readLine()) != null) { 
					                moreAppsList.add(line);
					            }
					        }
					    }catch (Exception e) {}
					}
				}).start();
            }else{
            	moreAppsList.add(config.get("more_apps_backup", "backup"));
            }
            
            final SharedPreferences sharedPreferences = getSharedPreferences("gogonea", Context.MODE_PRIVATE);
            sharedPreferences.registerOnSharedPreferenceChangeListener(this);
            // Calling the listener once with a null key applies the stored lock and PIN state each
            // time the screen is created; the null key skips the wallpaper branch.
            onSharedPreferenceChanged(sharedPreferences, null);
           
            findPreference(getString(R.string.preferences_lock_pin_change_key)).setOnPreferenceClickListener(pinChangeListener);
            
            JSONObject wallpapers = config.get("wallpapers", new JSONObject());
            // Each config entry maps a wallpaper value (the JSON key) to its display name. One
            // extra slot at the end holds the custom entry: with two config wallpapers both arrays
            // have length 3, indexes 0 and 1 hold the config entries and index 2 holds "custom".
            String[] nameArray = new String[wallpapers.length()+1];
            String[] valueArray = new String[wallpapers.length()+1];
            int index = 0;
            Iterator<String> keys = wallpapers.keys();
            while(keys.hasNext()) {
                    String key = keys.next();
                    try {
                    	 nameArray[index] = wallpapers.getString(key);
                    	 valueArray[index] = key;
                    } catch (JSONException je) {
                            // The name gets a fallback here while the value slot stays null, and
                            // index still advances, so the arrays keep their length.
                            nameArray[index] = "nill";
                            Log.e("SettingsActivity", "wallpaper " + index + " missing/invalid.");
                    }
                    index++;
            }
            nameArray[wallpapers.length()] = "Custom wallpaper";
            valueArray[wallpapers.length()] = "custom";
            
                	
            ListPreference wallpapersList = (ListPreference)findPreference(getString(R.string.preferences_lock_wallpaper_key));
            wallpapersList.setEntries(nameArray);
            wallpapersList.setEntryValues(valueArray);
            // Runs before the ListPreference stores a new choice; its return value decides whether
            // that choice is saved.
            wallpapersList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					
					// Alternate between StartApp and MobileCore interstitials
					if(!adShown){
						startAppAd.showAd();
						// A fresh StartApp ad is loaded right after showing one, so it is ready
						// when this branch comes round again two changes later.
						startAppAd.loadAd();
						adShown = true;
					}else{
						MobileCore.showInterstitial(SettingsActivity.this, null);
						adShown = false;
					}
					
					// Returning true lets a config wallpaper be saved at once. For "custom" the
					// listener returns false so nothing is saved yet; onActivityResult sets the
					// value once an image has been picked.
					if (!((String)newValue).equals("custom"))
						return true;
					else {
						Intent intent = new Intent();
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						// Request code 1 is the one onActivityResult handles.
						startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
						
						
					}
					return false;
				}
            	
            });
            
            findPreference(getString(R.string.preferences_share_key)).setOnPreferenceClickListener(
            		new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					// A new dialog is built on each click. Each button opens a link made from a
					// share URL resource, the store URL with this package's id, and the config
					// title.
					final Dialog dialog = new Dialog(SettingsActivity.this);
					dialog.setTitle("Share this app");
					dialog.setContentView(R.layout.share);
					dialog.findViewById(R.id.btn_twitter).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(getString(R.string.share_twitter_url) 
									+ "?url=" + Uri.encode(getString(R.string.playstore_url) + "?id=" + getApplicationContext().getPackageName())
									+ "&text=" + Uri.encode(config.get("title", "app title"))
									));
							
							startActivity(intent);
						}
					});
					dialog.findViewById(R.id.btn_facebook).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(getString(R.string.share_facebook_url)
									+ "?u=" + Uri.encode(getString(R.string.playstore_url) + "?id=" + getApplicationContext().getPackageName())
									+ "&t=" + Uri.encode(config.get("title", "default title"))
									));
							startActivity(intent);
						}
					});
					dialog.findViewById(R.id.btn_email).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("mailto:?subject="+ Uri.encode(config.get("title", "app title"))+"&body="+ Uri.encode(getString(R.string.playstore_url)) + "?id=" + getApplicationContext().getPackageName()));
							
							startActivity(intent);
						}
					});
					dialog.show();
					return false;
				}
				
			});
            
            findPreference(getString(R.string.preferences_rate_key)).setOnPreferenceClickListener(
	            	new Preference.OnPreferenceClickListener() {
	            		
	            		@Override
	            		public boolean onPreferenceClick(Preference preference) {
	            	        final String appPackageName = getApplicationContext().getPackageName();
	            	        // The market: scheme needs a store app. When no activity can handle
	            	        // it, startActivity throws ActivityNotFoundException and the web store
	            	        // URL is opened instead.
	            	        try {
								Intent intent = new Intent(Intent.ACTION_VIEW);
	            	            intent.setData(Uri.parse("market://details?id=" + appPackageName));
	            	            startActivity(intent);
	            	        } catch (ActivityNotFoundException anfe) {
	            	        	Intent intent = new Intent(Intent.ACTION_VIEW);
	            	            intent.setData(Uri.parse(getString(R.string.playstore_url) + "?id=" + appPackageName));
	            	            startActivity(intent);
	            	        }
							return false;
	            		}
	            	}
            );
            findPreference(getString(R.string.preferences_feedback_key)).setOnPreferenceClickListener(
	            	new Preference.OnPreferenceClickListener() {
				    
				    	@Override
						public boolean onPreferenceClick(Preference preference) {
								
								Intent intent = new Intent(Intent.ACTION_VIEW);
		                    	// Opens a mail composer addressed to the configured support
		                    	// address, with the subject "Feedback " followed by the app title.
		                    	intent.setData(Uri.parse("mailto:"+Uri.encode(config.get("support_email", "support@example.com"))+"?subject="+Uri.encode("Feedback " +
		                    			config.get("title", "app title"))));
		                    	startActivity(intent);
		                    
		              			
		           				return false;
				    	}
	                }
            );
            
            findPreference(getString(R.string.preferences_more_apps_key)).setOnPreferenceClickListener(
	            	new Preference.OnPreferenceClickListener() {
            		
	            		@Override
	            		public boolean onPreferenceClick(Preference preference) {
	            			// Any exception, such as an empty list or an entry that no activity
	            			// can open, is swallowed, so the click then does nothing.
	            			try{
	            				Intent intent = new Intent(Intent.ACTION_VIEW);
								int nr = pickRandomIndex();
								intent.setData(Uri.parse(moreAppsList.get(nr)));
								startActivity(intent);
	            			}catch(Exception e){
	            				
	            			}
						return false;
	            		}
	            	}
            );

	}
    

    /**
     * Returns a uniform index in 0..size-1: with 5 entries max is 4 and nextInt(5) gives 0 to 4.
     * With an empty list max is -1 and nextInt(0) throws IllegalArgumentException, which the
     * more-apps handler catches.
     */
    public int pickRandomIndex() {
		int min = 0;
		int max = moreAppsList.size() - 1;
		Random rand = new Random();
		int randomNum = rand.nextInt((max - min) + 1) + min;
		return randomNum;
	}
    
    /**
     * Only checks that some active network is reported; a fetch that still fails is handled by the
     * thread's catch.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager 
              = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }
    
    @Override protected void onStart() {
    	 super.onStart();
    	 // Paired with onEndSession in onStop, so an analytics session spans each time the screen
    	 // is visible.
    	 FlurryAgent.onStartSession(this, config.get("flurry_key", "FLURRY_KEY_PLACEHOLDER"));
    }

    @Override  
    protected void onStop() {
       super.onStop();
       FlurryAgent.onEndSession(this);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        startAppAd.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        startAppAd.onPause();
    }
    
    @Override
    public void onBackPressed() {
        // StartApp sees the back press first, before the default handling closes the activity.
        startAppAd.onBackPressed();
        super.onBackPressed();
    }

	/**
	 * Shows a prompt for a new 4-digit PIN. It runs from the PIN-change preference, with a null
	 * preference from onSharedPreferenceChanged, and from itself after a bad entry; the preference
	 * argument is never read.
	 */
	Preference.OnPreferenceClickListener pinChangeListener = new Preference.OnPreferenceClickListener() {

		@Override
		public boolean onPreferenceClick(Preference preference) {
			
			try {
	            LayoutInflater li = getLayoutInflater();
	            final View promptsView = li.inflate(R.layout.prompt, null);
	    
	            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsActivity.this);

	            alertDialogBuilder.setView(promptsView);
	            
	            TextView txt = (TextView)promptsView.findViewById(R.id.textView1);
	            txt.setText("Enter pin code (4 digits)");
	            final EditText editText = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
	            // Not cancelable, so the prompt closes only through OK or Cancel, and each of
	            // those decides the PIN state.
	            alertDialogBuilder
	                .setCancelable(false)
	                .setPositiveButton("OK",
	                  new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog,int id) {
	                    	
	                    	String data = editText.getText().toString();
	                    	// The regex alone already requires exactly four digits: "0123" passes,
	                    	// while "123" or "12a4" shows an error and reopens the prompt.
	                    	if ((data.length() == 4) && data.matches("([0-9]{4})")) {
                        	    Toast.makeText(SettingsActivity.this, "Pin changed", Toast.LENGTH_SHORT).show();
	                        	// Saving the PIN fires onSharedPreferenceChanged; with the PIN
	                        	// enabled and a value now stored, it does not prompt again.
	                        	SharedPreferences.Editor editor = getSharedPreferences("gogonea", MODE_PRIVATE).edit();
	                            editor.putString(getString(R.string.preferences_lock_pin_value_key), data);
	                            //Apply changes
	                            editor.commit();
	                    	} else {
	                    		Toast.makeText(SettingsActivity.this, "Invalid pin!", Toast.LENGTH_SHORT).show();
	                    		pinChangeListener.onPreferenceClick(null);
	                    	}
	                    }
	                  })
	                .setNegativeButton("Cancel",
	                  new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog,int id) {
	                    	
	                    	SharedPreferences prefs = getSharedPreferences("gogonea", Context.MODE_PRIVATE);
	    					String pin = prefs.getString(getString(R.string.preferences_lock_pin_value_key), null);
	    					// Cancelling with no stored PIN unchecks the PIN-enabled box. That
	    					// change reaches onSharedPreferenceChanged, which disables the change
	    					// entry and removes the PIN key.
	    					if (pin == null) {
	    						CheckBoxPreference pinEnabled = (CheckBoxPreference)findPreference(getString(R.string.preferences_lock_pin_enabled_key));
	    						pinEnabled.setChecked(false);
	    					}
	                      dialog.cancel();
	                    }
	                  });
	            AlertDialog alertDialog = alertDialogBuilder.create();
	            alertDialog.show();
				// True marks the click as handled; false comes back only when building the dialog
				// threw.
				return true;
	        } catch (Exception e) {
	        }
			return false;
		}
	};
	
	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
		// Only a successful pick is handled; a cancelled picker leaves the stored wallpaper as it
		// was, since the change listener returned false.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1 :
					Uri uri = returnedIntent.getData();
					ListPreference wallpapersList = (ListPreference)findPreference(getString(R.string.preferences_lock_wallpaper_key));
					// Saves "custom" directly, because the change listener returned false and
					// stored nothing. setValue does not call the change listener, so no ad shows
					// and the picker does not reopen.
					wallpapersList.setValue("custom");
					
					SharedPreferences prefs = getSharedPreferences("gogonea", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					// Stores null when getPathFromUri could not obtain a path or copy.
					editor.putString(getString(R.string.preferences_lock_wallpaper_custom_key), getPathFromUri(uri));
					editor.commit();
				break;
			}
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		
		// Runs on a change to any key in the file, so lock and PIN state are reapplied each time.
		Intent intent = new Intent(this, MainService.class);
		//If lock is enabled
		if (sharedPreferences.getBoolean(getString(R.string.preferences_lock_enabled_key), false)) {
			// The system keyguard is disabled while the lock service runs. The same lock object
			// from MyApplication is reenabled when the setting is off.
			app.getKeyguardLock().disableKeyguard();
			startService(intent);
		} else {
			app.getKeyguardLock().reenableKeyguard();
			stopService(intent);
		}
		//PIN (enable/disable)
		if (sharedPreferences.getBoolean(getString(R.string.preferences_lock_pin_enabled_key), false)) {
			findPreference(getString(R.string.preferences_lock_pin_change_key)).setEnabled(true);
			String pin = sharedPreferences.getString(getString(R.string.preferences_lock_pin_value_key), null);
			//If pin is not set, prompt user to set new one
			if (pin == null) {
				pinChangeListener.onPreferenceClick(null);
			}
		} else {
			findPreference(getString(R.string.preferences_lock_pin_change_key)).setEnabled(false);
			//Delete previous PIN
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.remove(getString(R.string.preferences_lock_pin_value_key));
			//Apply changes
			editor.commit();
		}
		if (key != null && key.equals(getString(R.string.preferences_lock_wallpaper_key))) {
			String choice = sharedPreferences.getString(getString(R.string.preferences_lock_wallpaper_key), "");
			if (choice.equals("custom")) {
			} 
		}
		
	}
	
	/**
	 * Reads the DATA column of the first row the URI query returns. Where there is no such path,
	 * as from a document provider, the image is copied to the app's files and the copy's path is
	 * returned; null when it can't be read.
	 */
	public String getPathFromUri(Uri uri) { 

		 String[] projection = { MediaStore.Images.Media.DATA }; 

		 // get cursor
		 Cursor cursor = managedQuery(uri, projection, null, null, null);
		 // A null cursor or a missing DATA column gives index -1, so no row is read and the copy
		 // fallback runs.
		 int columnIndex = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		 // An empty result makes moveToFirst return false, which also leaves path null.
		 String path = columnIndex >= 0 && cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
		 if (path == null) {
			 // A fixed file name means each new custom pick overwrites the previous copy.
			 File copy = new File(getFilesDir(), "custom_wallpaper");
			 try (InputStream in = getContentResolver().openInputStream(uri);
					 OutputStream out = new FileOutputStream(copy)) {
				 // Copies in 8 KB chunks until read returns -1. Path is set only after the whole
				 // stream has been written, so a failed copy leaves it null.
				 byte[] buffer = new byte[8192];
				 int count;
				 while ((count = in.read(buffer)) != -1) out.write(buffer, 0, count);
				 path = copy.getPath();
			 } catch (IOException e) {
			 }
		 }

		 return path; 
	} 
}
