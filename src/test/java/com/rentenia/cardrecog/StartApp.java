package com.rentenia.cardrecog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Map;
import java.util.TreeMap;

/**
 * Starts the app on Robolectric, the Android host here, and does the host's part: the settings
 * given as -Dpref.KEY=VALUE, a 1280x720 surface, a touch, the camera's autofocus, and one frame a
 * word of -Dcards ("-" an empty frame). Run by the README's start command; the default test run
 * leaves it out. The tests use its host steps too.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Map<String, String> settings = new TreeMap<>();
		for (String name : System.getProperties().stringPropertyNames())
			if (name.startsWith("pref."))
				settings.put(name.substring(5), System.getProperty(name));
		ActivityController<CamaraView> controller = launch(settings);
		CamaraView activity = controller.get();
		print(activity);
		for (String word : System.getProperty("cards", "").trim().split("\\s+")) {
			if (word.isEmpty())
				continue;
			System.out.println("frame " + word);
			sendFrame(activity, word.equals("-") ? "" : word);
			print(activity);
		}
		activity.onBackPressed();
		Intent result = shadowOf(activity).getResultIntent();
		boolean ok = shadowOf(activity).getResultCode() == Activity.RESULT_OK;
		System.out.println("result: " + (ok ? "RESULT_OK" : "RESULT_CANCELED") + ", EXTRA_TEXT: "
				+ (result == null ? null : result.getStringExtra(Intent.EXTRA_TEXT)));
	}

	/** Writes the settings as the settings screen would, launches CamaraView and starts recognizing. */
	static ActivityController<CamaraView> launch(Map<String, String> settings) {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		for (Map.Entry<String, String> setting : settings.entrySet()) {
			String value = setting.getValue();
			if (value.equals("true") || value.equals("false"))
				editor.putBoolean(setting.getKey(), Boolean.parseBoolean(value));
			else
				editor.putString(setting.getKey(), value);
		}
		editor.commit();
		ActivityController<CamaraView> controller = Robolectric.buildActivity(CamaraView.class).setup();
		CamaraPreview preview = controller.get().preview;
		shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(0, 1280, 720);
		long now = SystemClock.uptimeMillis();
		preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		shadowOf(preview.camera).invokeAutoFocusCallback(true, preview.camera);
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** Sends one NV21 frame whose luminance plane starts with the card text. */
	static void sendFrame(CamaraView activity, String cards) {
		CamaraPreview preview = activity.preview;
		byte[] frame = new byte[preview.frameWidth * preview.frameHeight * 3 / 2];
		System.arraycopy(cards.getBytes(), 0, frame, 0, cards.length());
		shadowOf(preview.camera).invokePreviewCallback(frame);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The overlay's text as it draws it onto a Canvas, a line a drawText. */
	static String overlayText(CamaraView activity) {
		StringBuilder text = new StringBuilder();
		activity.overlay.draw(new Canvas() {
			@Override
			public void drawText(String line, float x, float y, Paint paint) {
				text.append(text.length() == 0 ? "" : "\n").append(line);
			}
		});
		return text.toString();
	}

	static String spoken() {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
	}

	static CharSequence clipboard() {
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		return clipboard.getText();
	}

	private static void print(CamaraView activity) {
		System.out.println("subtitle: " + activity.getActionBar().getSubtitle());
		System.out.println("overlay: " + overlayText(activity).replace('\n', '|'));
		System.out.println("spoken: " + spoken());
		System.out.println("clipboard: " + clipboard());
	}
}
