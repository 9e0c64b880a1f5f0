/*
 * Drives SettingsActivity under Robolectric and checks each preference's effect through shadows:
 * services started and stopped, the keyguard lock state, dialogs and toasts, the intents of
 * started activities, values written to the "gogonea" preferences file, and messages logged under
 * given tags. Most steps follow one pattern: act, then idle the main looper so posted work,
 * dialogs and toasts settle before asserting. The custom wallpaper reads its image from a small
 * content provider declared inside this class. The more-apps check serves its link list from a
 * local HTTP server.
 */
package com.alneren.mykeypadlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.provider.MediaStore;
import android.widget.EditText;

import com.alneren.mykeypadlock.lock.MainService;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final ShadowApplication phone = shadowOf(RuntimeEnvironment.getApplication());
	/**
	 * The activity is expected to write to the same file and mode, so the tests read back what it
	 * saved.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("gogonea", Context.MODE_PRIVATE);

	/**
	 * setup runs the activity through create, start and resume. The idle afterwards lets work
	 * posted during startup finish.
	 */
	private SettingsActivity open() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * key is a string resource id. If no preference has that key the lookup gives null, which the
	 * first test checks for each key.
	 */
	private Preference pref(SettingsActivity activity, int key) {
		return activity.findPreference(activity.getString(key));
	}

	/**
	 * Clicking with the preference screen runs the same path as a user tap, including change
	 * listeners and persisting the value. Idling afterwards lets any dialog or activity start
	 * appear.
	 */
	private void click(SettingsActivity activity, int key) {
		pref(activity, key).performClick(activity.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Joins the message of every log entry for the tag, in order, each followed by a space. Three
	 * calls init, showSplash and showSlider therefore give "init showSplash showSlider ", so an
	 * exact comparison also checks their order and that no other call was made.
	 */
	private String logged(String tag) {
		StringBuilder calls = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) calls.append(item.msg).append(' ');
		return calls.toString();
	}

	@Test
	public void opensEveryPreferenceAndCallsTheAdAndAnalyticsStandIns() {
		// Builds through the controller instead of open() so the test can later pause and stop the
		// same activity.
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity activity = controller.get();
		for (int key : new int[] { R.string.preferences_lock_enabled_key, R.string.preferences_lock_pin_enabled_key,
				R.string.preferences_lock_pin_change_key, R.string.preferences_lock_wallpaper_key,
				R.string.preferences_time_format_key, R.string.preferences_lock_status_bar_disabled_key,
				R.string.preferences_vibrate_key, R.string.preferences_sound_key, R.string.preferences_share_key,
				R.string.preferences_rate_key, R.string.preferences_feedback_key, R.string.preferences_more_apps_key }) {
			// The message is the key's text, so a failure names the missing preference.
			assertNotNull(activity.getString(key), pref(activity, key));
		}
		assertEquals("init showSplash showSlider ", logged("StartAppAd"));
		assertTrue(logged("MobileCore").contains("showInterstitial"));
		assertTrue(logged("FlurryAgent").contains("onStartSession"));
		// The session-end call is expected only after pause and stop, so it is checked after them.
		controller.pause().stop();
		assertTrue(logged("FlurryAgent").contains("onEndSession"));
	}

	@Test
	public void lockEnabledDisablesTheKeyguardAndStartsTheServiceAndUncheckingUndoesIt() {
		SettingsActivity activity = open();
		// The shadow of this lock records whether the keyguard was disabled or re-enabled.
		KeyguardManager.KeyguardLock lock = ((MyApplication) activity.getApplication()).getKeyguardLock();
		// Drops services started during setup, so the next started service is the one caused by
		// the click.
		phone.clearStartedServices();

		// The first click ticks the box from its default state. The second click unticks it and
		// must both stop the service and re-enable the keyguard.
		click(activity, R.string.preferences_lock_enabled_key);
		assertEquals(new ComponentName(app, MainService.class), phone.getNextStartedService().getComponent());
		assertFalse(shadowOf(lock).isEnabled());

		click(activity, R.string.preferences_lock_enabled_key);
		assertEquals(new ComponentName(app, MainService.class), phone.getNextStoppedService().getComponent());
		assertTrue(shadowOf(lock).isEnabled());
	}

	/**
	 * Types into the text field of the latest alert dialog and presses its positive button. Idling
	 * afterwards lets the toast and any follow-up dialog appear.
	 */
	private void answerPin(String pin) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText(pin);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pinOnAsksForFourDigitsUntilGivenAndOffErasesIt() {
		SettingsActivity activity = open();
		String pinKey = activity.getString(R.string.preferences_lock_pin_value_key);
		// The change-pin entry stays disabled while the pin is off.
		assertFalse(pref(activity, R.string.preferences_lock_pin_change_key).isEnabled());

		click(activity, R.string.preferences_lock_pin_enabled_key);
		assertTrue(pref(activity, R.string.preferences_lock_pin_change_key).isEnabled());
		// "123" is too short and "12a4" contains a non-digit. Each one must show the toast, open a
		// new dialog asking again, and leave no pin stored.
		for (String wrong : new String[] { "123", "12a4" }) {
			AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
			answerPin(wrong);
			assertEquals("Invalid pin!", ShadowToast.getTextOfLatestToast());
			// Compares references: the dialog must be a new instance, not the one just answered.
			assertTrue(ShadowAlertDialog.getLatestAlertDialog() != asked);
			assertNull(prefs.getString(pinKey, null));
		}
		answerPin("4321");
		assertEquals("Pin changed", ShadowToast.getTextOfLatestToast());
		assertEquals("4321", prefs.getString(pinKey, null));

		// Changing an existing pin overwrites the stored value directly.
		click(activity, R.string.preferences_lock_pin_change_key);
		answerPin("1111");
		assertEquals("1111", prefs.getString(pinKey, null));

		// Unticking removes the stored pin entirely, so getString returns null rather than an
		// empty string.
		click(activity, R.string.preferences_lock_pin_enabled_key);
		assertNull(prefs.getString(pinKey, null));
		assertFalse(pref(activity, R.string.preferences_lock_pin_change_key).isEnabled());
	}

	@Test
	public void cancellingTheFirstPinUnticksThePin() {
		SettingsActivity activity = open();
		click(activity, R.string.preferences_lock_pin_enabled_key);
		// Cancelling the very first pin dialog must leave the box unticked and the change-pin
		// entry disabled.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(((CheckBoxPreference) pref(activity, R.string.preferences_lock_pin_enabled_key)).isChecked());
		assertFalse(pref(activity, R.string.preferences_lock_pin_change_key).isEnabled());
	}

	@Test
	public void wallpaperListOffersTheConfigWallpapersAndSavesAChoice() {
		SettingsActivity activity = open();
		ListPreference list = (ListPreference) pref(activity, R.string.preferences_lock_wallpaper_key);
		// Entries and entry values are parallel arrays. The last pair is the custom choice, whose
		// value is "custom".
		assertEquals(Arrays.asList("Blue", "Green", "Purple", "Custom wallpaper"), Arrays.asList(list.getEntries()));
		assertEquals(Arrays.asList("wallpaper_1.png", "wallpaper_2.png", "wallpaper_3.png", "custom"),
				Arrays.asList(list.getEntryValues()));

		// The change listener is called directly, as ListPreference would call it before saving.
		// Returning true accepts the value, and setValue then writes it to the "gogonea" file.
		assertTrue(list.getOnPreferenceChangeListener().onPreferenceChange(list, "wallpaper_2.png"));
		list.setValue("wallpaper_2.png");
		assertEquals("wallpaper_2.png", prefs.getString(list.getKey(), null));
	}

	@Test
	public void customWallpaperStoresThePickedImagesFilePath() throws Exception {
		SettingsActivity activity = open();
		ListPreference list = (ListPreference) pref(activity, R.string.preferences_lock_wallpaper_key);
		// For "custom" the listener returns false, rejecting the change so the value stays
		// "wallpaper_1.png". Instead it starts a chooser that wraps an image GET_CONTENT picker in
		// EXTRA_INTENT.
		assertFalse(list.getOnPreferenceChangeListener().onPreferenceChange(list, "custom"));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("image/*", picker.getType());
		assertEquals("wallpaper_1.png", list.getValue());

		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Registers PickedImages under the authority "media", so a content URI with that authority
		// reaches the provider's query.
		Robolectric.setupContentProvider(PickedImages.class, "media");
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));

		assertEquals("custom", prefs.getString(list.getKey(), null));
		String custom = activity.getString(R.string.preferences_lock_wallpaper_custom_key);
		assertEquals("/sdcard/DCIM/beach.jpg", prefs.getString(custom, null));

		// Id 8 gets no row from PickedImages, so no file path is found. The resolver shadow
		// supplies a stream for it, and the assertion requires the stored path to name a file
		// holding exactly those bytes.
		Uri document = Uri.parse("content://media/document/8");
		shadowOf(app.getContentResolver()).registerInputStream(document, new ByteArrayInputStream("beach".getBytes()));
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(document));
		assertEquals("beach", new String(Files.readAllBytes(Paths.get(prefs.getString(custom, null)))));
	}

	/** The phone's media store, holding the one picked image. */
	public static class PickedImages extends ContentProvider {
		/**
		 * The cursor has the caller's projection as its columns. It gets one row only when the
		 * last path segment is "7", and that single value fills the first column, so a query
		 * asking for one column is expected. Any other id returns an empty cursor.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			if (uri.getLastPathSegment().equals("7")) cursor.addRow(new Object[] { "/sdcard/DCIM/beach.jpg" });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded. The insert, delete and update methods
			// below change nothing.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Takes the next started activity and requires ACTION_VIEW. If no activity was started, the
	 * intent is null and the call fails.
	 */
	private String nextAddress(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void shareButtonsOpenTwitterFacebookAndMailWithTitleAndStoreLink() {
		SettingsActivity activity = open();
		click(activity, R.string.preferences_share_key);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Uri.encode percent-encodes reserved characters such as ':', '/', '?' and '=', so the
		// whole store link travels as one parameter value.
		String link = Uri.encode("https://play.google.com/store/apps/details?id=com.alneren.mykeypadlock");

		dialog.findViewById(R.id.btn_twitter).performClick();
		assertEquals("https://twitter.com/intent/tweet?url=" + link + "&text=My%20Keypad%20Lock", nextAddress(activity));
		dialog.findViewById(R.id.btn_facebook).performClick();
		assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + link + "&t=My%20Keypad%20Lock", nextAddress(activity));
		// In the mail body only the part before "?id=" is encoded, and the query is left raw.
		// Spaces in the title appear as %20 in all three.
		dialog.findViewById(R.id.btn_email).performClick();
		assertEquals("mailto:?subject=My%20Keypad%20Lock&body=" + Uri.encode("https://play.google.com/store/apps/details")
				+ "?id=com.alneren.mykeypadlock", nextAddress(activity));
	}

	@Test
	public void rateOpensTheMarketOrElseTheStorePage() {
		SettingsActivity activity = open();
		click(activity, R.string.preferences_rate_key);
		assertEquals("market://details?id=com.alneren.mykeypadlock", nextAddress(activity));

		// From now on startActivity throws when no activity resolves the intent. The market intent
		// has no resolver, so the click must fall back to the store page, which is made resolvable
		// just below.
		phone.checkActivities(true);
		Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.alneren.mykeypadlock"));
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, new android.content.pm.ResolveInfo());
		click(activity, R.string.preferences_rate_key);
		assertEquals(store.getDataString(), nextAddress(activity));
	}

	@Test
	public void feedbackMailsTheSupportAddress() {
		SettingsActivity activity = open();
		click(activity, R.string.preferences_feedback_key);
		// The mailto address and the subject are both percent-encoded, the '@' becoming %40.
		assertEquals("mailto:support%40example.com?subject=Feedback%20My%20Keypad%20Lock", nextAddress(activity));
	}

	@Test
	public void moreAppsOpensAFetchedLinkOrOfflineTheBackupOrNothing() throws Exception {
		// A local server answers /more_apps.txt with two market links, one per line.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
		server.createContext("/more_apps.txt", exchange -> {
			byte[] body = "market://details?id=a.one\nmarket://details?id=a.two\n".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			SettingsActivity online = open();
			Intent opened = null;
			// The fetch happens in the background, so the click is retried every 50 ms up to 100
			// times, about 5 seconds, until one of them opens something.
			for (int i = 0; i < 100 && opened == null; i++) {
				Thread.sleep(50);
				click(online, R.string.preferences_more_apps_key);
				opened = shadowOf(online).getNextStartedActivity();
			}
			// Either fetched link is accepted, because the test does not decide which line is
			// chosen.
			assertTrue(opened.getDataString(), opened.getDataString().matches("market://details\\?id=a\\.(one|two)"));
		} finally {
			server.stop(0);
		}

		// The server is stopped. The 300 ms pause lets the failed fetch finish, and since the
		// network is still reported as connected, the click must open nothing.
		SettingsActivity nothingFetched = open();
		Thread.sleep(300);
		click(nothingFetched, R.string.preferences_more_apps_key);
		assertNull(shadowOf(nothingFetched).getNextStartedActivity());

		// A null active network reads as offline, and then the click must open the store search
		// instead.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SettingsActivity offline = open();
		click(offline, R.string.preferences_more_apps_key);
		assertEquals("market://search?q=lock%20screen", nextAddress(offline));
	}
}
