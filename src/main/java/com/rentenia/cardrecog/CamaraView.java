/*
 * Camera activity that locks the screen to landscape, loads card labels, the font, the clipboard
 * and two preference stores, and starts text-to-speech. Each onResume reads the process mode and
 * speak setting, sets a matching action-bar subtitle, opens the camera and stacks a CamaraPreview
 * under an OverlayView in a FrameLayout. It hands the preview every dependency through setters and
 * static setters. onPause releases the preview and clears those references, so a fresh preview and
 * overlay are built on the next resume. Back, the edit-position menu item and onPause all set the
 * activity result from the clipboard text when the preview reports a result.
 */
package com.rentenia.cardrecog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.ClipboardManager;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

public class CamaraView extends Activity implements
		TextToSpeech.OnInitListener {
	/**
	 * Label strings loaded from resources in onCreate and handed to each new overlay.
	 */
	private String[] cardLabels;
	private String title;
	private Activity activity;
	/**
	 * Static handles passed on to the preview statics in onResume and cleared from the preview in
	 * onPause.
	 */
	private static SharedPreferences preferences;
	private SharedPreferences defaultPreferences;
	private static SharedPreferences.Editor preferencesEditor;
	private static SharedPreferences.Editor defaultPreferencesEditor;
	private static Typeface font;
	private static Context appContext;
	private static ClipboardManager clipboard;
	FrameLayout container;
	/**
	 * Both are null while paused and are rebuilt on every resume; onPause checks them for null
	 * because onResume leaves them unset when the camera fails to open.
	 */
	CamaraPreview preview = null;
	OverlayView overlay = null;
	private boolean hasResult;
	/**
	 * True only when the launching intent asked for content of the FEN MIME type; forwarded to the
	 * preview on resume.
	 */
	private boolean isGetContent;
	private String pastedText = null;
	private TextToSpeech tts;
	private String fenText;
	/**
	 * Action-bar subtitle texts; onResume picks one of the idle variants from the mode flags and
	 * speakResult.
	 */
	private final String recogSingleSpeakMessage = "Recognizing in single card mode - Speaking, touch to stop";
	private final String recogMultiSpeakMessage = "Recognizing in multi card mode - Speaking, touch to stop";
	private final String recogPreflopSpeakMessage = "Recognizing in preflop card mode - Speaking, touch to stop";
	private final String recogUpdateSpeakMessage = "Recognizing in update card mode - Speaking, touch to stop";
	private final String recogRawMuteMessage = "Recognizing in raw card mode - not Speaking, touch to stop";
	private final String idleSingleSpeakMessage = "Idle in single card mode - Speaking, touch to stop";
	private final String idleMultiSpeakMessage = "Idle in multi card mode - Speaking, touch to stop";
	private final String idlePreflopSpeakMessage = "Idle in preflop card mode - Speaking, touch to stop";
	private final String idleUpdateSpeakMessage = "Idle in update card mode - Speaking, touch to stop";
	private final String recogSingleMuteMessage = "Recognizing in single card mode - not Speaking, touch to stop";
	private final String recogMultiMuteMessage = "Recognizing in multi card mode - not Speaking, touch to stop";
	private final String recogPreflopMuteMessage = "Recognizing in preflop card mode - not Speaking, touch to stop";
	private final String recogUpdateMuteMessage = "Recognizing in update card mode - not Speaking, touch to stop";
	private final String idleSingleMuteMessage = "Idle in single card mode - not Speaking, touch to stop";
	private final String idleMultiMuteMessage = "Idle in multi card mode - not Speaking, touch to stop";
	private final String idlePreflopMuteMessage = "Idle in preflop card mode - not Speaking, touch to stop";
	private final String idleUpdateMuteMessage = "Idle in update card mode - not Speaking, touch to stop";
	private final String idleRawMuteMessage = "Idle in raw card mode - not Speaking, touch to stop";
	/**
	 * Mode flags derived from the "processmode" preference; at most one is true after onResume.
	 */
	private boolean speakResult;
	private boolean singleMode;
	private boolean updateMode;
	private boolean preflopMode;
	private boolean rawMode;
	File imageDir;
	File dataDir;
	private boolean hasSetDefaults;

	@Override
	public void onBackPressed() {
		// If the preview has a result, the clipboard text is returned as EXTRA_TEXT with
		// RESULT_OK; an empty clipboard yields an empty string. Otherwise the result is
		// RESULT_CANCELED.
		hasResult = preview.hasResult();
		if (hasResult) {
			Intent i = new Intent();
			if (clipboard.hasText())
				pastedText = clipboard.getText().toString();
			else
				pastedText = "";
			i.putExtra(Intent.EXTRA_TEXT, pastedText);
			setResult(RESULT_OK, i);
		} else
			setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Landscape is forced before any view is built, so the preview and overlay are always laid
		// out in that orientation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		Resources res = getResources();
		title = res.getString(R.string.app_name_camera_view);
		cardLabels = res.getStringArray(R.array.array_cardLabels);

		// The card font comes from the app's assets and is applied to every overlay created in
		// onResume.
		font = Typeface.createFromAsset(getApplicationContext().getAssets(),
				"fonts/ChessCases.ttf");

		// Each required service or preferences object must be non-null, otherwise the activity is
		// finished.
		if (null == (clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)))
			finish();

		if (null == (preferences = getPreferences(MODE_PRIVATE)))
			finish();

		if (null == (preferencesEditor = preferences.edit()))
			finish();

		// With readAgain false, XML defaults are written only if they were never applied before,
		// so user choices survive restarts.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		if (null == defaultPreferences)
			finish();

		// One-time setup keyed by a flag in the activity-private preferences. The flag is
		// committed first, so this block runs once even when the device is not ARMv7.
		hasSetDefaults = preferences.getBoolean("have_set_drecog", false);
		if (!hasSetDefaults) {
			preferencesEditor.putBoolean("have_set_drecog", true);
			preferencesEditor.commit();

			boolean hasArm7;
			// Either the primary or the secondary ABI matching armeabi-v7a counts; on such devices
			// doubleRecog is switched on in the shared default preferences.
			hasArm7 = android.os.Build.CPU_ABI
					.equalsIgnoreCase("armeabi-v7a")
					|| android.os.Build.CPU_ABI2
							.equalsIgnoreCase("armeabi-v7a");

			if (hasArm7) {
				defaultPreferencesEditor = defaultPreferences.edit();
				if (null == defaultPreferencesEditor)
					finish();
				defaultPreferencesEditor.putBoolean("doubleRecog", true);
				defaultPreferencesEditor.commit();
			}
		}

		appContext = getApplicationContext();

		activity = this;

		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();

		// Both the action and the MIME type must match; any other launch counts as a plain camera
		// session.
		if (Intent.ACTION_GET_CONTENT.equals(action)
				&& "application/x-chess-fen".equals(type))
			isGetContent = true;
		else
			isGetContent = false;

		// Initialisation is asynchronous and reports back through onInit on this activity.
		tts = new TextToSpeech(this, this);

		// Only defaults; onResume recomputes every mode flag from preferences before it is used.
		singleMode = false;
		updateMode = false;
		preflopMode = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only ids 3, 4 and 5 are added, while onOptionsItemSelected also accepts 2 and 6 and
		// consumes them without action.
		menu.add(0, 3, 0, R.string.oc_preferences);
		menu.add(0, 4, 0, R.string.oc_about);
		menu.add(0, 5, 0, R.string.oc_edit_pos);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping and shutting down frees the speech engine; tts may already be null if
		// initialisation failed.
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
	}

	@Override
	public void onInit(int status) {
		// On failure the field is nulled, so onDestroy skips shutdown and later resumes pass null
		// to the preview.
		if (status == TextToSpeech.SUCCESS) {
			tts.setLanguage(Locale.getDefault());
		} else {
			tts = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		if (itemId == 2) {
			return true;
		}

		// Preferences
		else if (itemId == 3) {
			Intent intent = new Intent("com.rentenia.cardrecog.PREFERENCE");
			startActivity(intent);
			return true;
		}

		// About
		else if (itemId == 4) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.about_name).setMessage(R.string.about);
			AlertDialog dialog = builder.create();
			dialog.show();
			// The message view is looked up after show(), once the dialog content exists, so that
			// links in the about text become clickable.
			TextView view = (TextView) dialog.findViewById(android.R.id.message);
			view.setMovementMethod(LinkMovementMethod.getInstance());
			return true;
		}

		// Return the clipboard text as result and close
		else if (itemId == 5) {
			// Same result logic as onBackPressed, but the activity is closed with finish() instead
			// of the back handling.
			hasResult = preview.hasResult();
			if (hasResult) {
				Intent i = new Intent();
				if (clipboard.hasText())
					pastedText = clipboard.getText().toString();
				else
					pastedText = "";
				i.putExtra(Intent.EXTRA_TEXT, pastedText);
				setResult(RESULT_OK, i);
			} else
				setResult(RESULT_CANCELED);

			finish();

			return true;
		}

		else if (itemId == 6) {
			return true;
		}

		else {
			return false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The result is set again here because the activity can leave through paths other than
		// back or the menu.
		if (preview != null) {
			hasResult = preview.hasResult();
			if (hasResult) {
				Intent i = new Intent();
				if (clipboard.hasText())
					pastedText = clipboard.getText().toString();
				else
					pastedText = "";
				i.putExtra(Intent.EXTRA_TEXT, pastedText);
				setResult(RESULT_OK, i);
			} else
				setResult(RESULT_CANCELED);

			// Releasing the preview frees it before every reference it holds is cleared, including
			// the static clipboard and preferences, so nothing keeps the paused activity
			// reachable.
			preview.release();

			preview.setOverlay(null);
			CamaraPreview.setClipboard(null);
			CamaraPreview.resetState();
			CamaraPreview.setPreferences(null);
			preview.setDefaultPreferences(null);
			preview.setImageDir(null);
			preview.setDataDir(null);
			preview.setActivity(null);
		}

		if (overlay != null) {
			// The overlay drops its labels and typeface; these are given again to the new overlay
			// on resume.
			overlay.setLabels(null);
			overlay.setTypeface(null);
		}

		// Nulling these forces onResume to build a new container, preview and overlay.
		preview = null;
		overlay = null;
		container = null;
	}

	@Override
	protected void onResume() {
		super.onResume();

		CharSequence actionSubTitle;

		// Flags are cleared first so that a mode change in preferences never leaves two flags set.
		singleMode = false;
		updateMode = false;
		preflopMode = false;
		rawMode = false;

		speakResult = defaultPreferences.getBoolean("speakresult", true);

		// The preference is stored as a string; 1 is single, 2 update, 3 preflop, 4 raw, and the
		// default "4" is raw. A non-numeric value throws NumberFormatException. Any other number
		// leaves all flags false, which selects the multi messages.
		int processMode = Integer.parseInt(defaultPreferences.getString(
				"processmode", "4"));

		if (processMode == 1)
			singleMode = true;
		if (processMode == 2)
			updateMode = true;
		if (processMode == 3)
			preflopMode = true;
		if (processMode == 4)
			rawMode = true;

		// Raw mode has only a mute message. Otherwise the subtitle is chosen by mode and speech,
		// e.g. processMode 2 with speakResult true gives idleUpdateSpeakMessage.
		if (rawMode)
			actionSubTitle = idleRawMuteMessage;

		else if (speakResult && singleMode && !updateMode && !preflopMode)
			actionSubTitle = idleSingleSpeakMessage;
		else if (speakResult && !singleMode && updateMode && !preflopMode)
			actionSubTitle = idleUpdateSpeakMessage;
		else if (speakResult && !singleMode && !updateMode && preflopMode)
			actionSubTitle = idlePreflopSpeakMessage;
		else if (speakResult && !singleMode && !updateMode && !preflopMode)
			actionSubTitle = idleMultiSpeakMessage;

		else if (!speakResult && singleMode && !updateMode && !preflopMode)
			actionSubTitle = idleSingleMuteMessage;
		else if (!speakResult && !singleMode && updateMode && !preflopMode)
			actionSubTitle = idleUpdateMuteMessage;
		else if (!speakResult && !singleMode && !updateMode && preflopMode)
			actionSubTitle = idlePreflopMuteMessage;
		else if (!speakResult && !singleMode && !updateMode && !preflopMode)
			actionSubTitle = idleMultiMuteMessage;
		else
			actionSubTitle = null;

		getActionBar().setSubtitle(actionSubTitle);

		// A null camera means the device camera could not be opened; the activity then shows a
		// toast and finishes.
		Camera camera = openCamera();

		if (camera != null) {
			// Frame layout holding the camera preview with the overlay on top
			// of it
			container = new FrameLayout(this);
			// Children of a FrameLayout are drawn in the order they are added, so the overlay
			// added after the preview is painted on top of it.
			container.setLayoutParams(new WindowManager.LayoutParams(
					WindowManager.LayoutParams.FILL_PARENT,
					WindowManager.LayoutParams.FILL_PARENT));

			preview = new CamaraPreview(this, camera);
			container.addView(preview);

			overlay = new OverlayView(this);
			container.addView(overlay);
			overlay.setLabels(cardLabels);
			overlay.setTypeface(font);

			// Every dependency is handed to the preview before the container becomes the content
			// view; resetState clears static recognition state left from an earlier session.
			preview.setActivity(activity);
			preview.setOverlay(overlay);
			CamaraPreview.setClipboard(clipboard);
			CamaraPreview.resetState();
			preview.setGetContent(isGetContent);
			CamaraPreview.setPreferences(preferences);
			preview.setDefaultPreferences(defaultPreferences);
			preview.setImageDir(imageDir);
			preview.setDataDir(dataDir);
			preview.setFenText(fenText);
			preview.setTts(tts);
			preview.setSpeakResult(speakResult);
			setContentView(container);

			// The screen stays on while this window is visible, so recognition is not interrupted
			// by the display timing out.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			Toast
					.makeText(getApplicationContext(), R.string.sCamera,
							Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Camera.open opens the first back-facing camera; any exception, for example when the camera
	 * is busy, is printed and turned into null.
	 */
	private static Camera openCamera() {
		try {
			return Camera.open();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
