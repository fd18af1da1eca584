/*
 * Drives the CamaraView activity under Robolectric. Each test launches it with a map of preference
 * settings, sends recognizer strings as frames, and then checks the overlay text, the spoken text,
 * the clipboard, the menu and the result returned to the caller. The last test builds
 * CamaraPreview directly, because its constructor records the camera's flash, focus, ISO and
 * preview-size support in static fields that the settings screen reads.
 */
package com.rentenia.cardrecog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CamaraViewTest {

	/**
	 * The tests use an empty string for a frame in which no card was found.
	 */
	private CamaraView run(Map<String, String> settings, String... frames) {
		CamaraView activity = StartApp.launch(settings).get();
		for (String frame : frames)
			StartApp.sendFrame(activity, frame);
		return activity;
	}

	/**
	 * A missing result Intent counts as null text, which is what the canceled cases expect.
	 */
	private static void assertResult(Activity activity, int code, String text) {
		assertTrue(activity.isFinishing());
		assertEquals(code, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(text, result == null ? null : result.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void singleModeAnnouncesACardSeenTwiceAndBackReturnsIt() {
		// Two identical readings are enough for the card to be announced, copied to the clipboard
		// and kept as the result.
		CamaraView activity = run(Map.of("processmode", "1"), "AhAh", "AhAh");
		assertEquals("Idle in single card mode - Speaking, touch to stop", activity.getActionBar().getSubtitle());
		assertEquals("Ah", StartApp.overlayText(activity));
		assertEquals("ace of hearts", StartApp.spoken());
		assertEquals("Ah", StartApp.clipboard().toString());
		activity.onBackPressed();
		assertResult(activity, Activity.RESULT_OK, "Ah");
	}

	@Test
	public void multiModeDropsDuplicatesAndShowsTheCount() {
		// Type 1 is KO, where 7 and 6 each add 1, for a count of 2; under Hi-Lo the 7 would add 0
		// and the count would be 1.
		CamaraView activity = run(Map.of("processmode", "5", "showcardcount", "true", "cardcountype", "1"),
				"7h7h6s6s", "7h7h6s6s", "7h7h6s6s", "7h7h6s6s");
		assertEquals("7h6s\nCount is 2", StartApp.overlayText(activity));
		assertEquals("seven of hearts, six of spades", StartApp.spoken());
		assertTrue(shadowOf(activity).clickMenuItem(5));
		assertResult(activity, Activity.RESULT_OK, "7h6s");
	}

	@Test
	public void updateModeTogglesCardsInAndOut() {
		// The empty frames are misses between cards; the loop below brings Ah back, and the test
		// expects it to be taken out rather than added.
		CamaraView activity = run(Map.of("processmode", "2"), "AhAh", "AhAh", "", "", "", "KsKs", "KsKs");
		assertEquals("AhKs", StartApp.overlayText(activity));
		for (String frame : new String[] {"", "", "", "AhAh", "AhAh"})
			StartApp.sendFrame(activity, frame);
		assertEquals("Ks", StartApp.overlayText(activity));
		assertEquals("ace of hearts", StartApp.spoken());
	}

	@Test
	public void preflopModeShowsTheHandsOdds() {
		// Both "QdQcQd" and "QdQc" reduce to "QdQc", which toPreflopHand turns into "QQ".
		// handIndex gives 13 * 2 + 2 = 28, the handOdds row that starts 80, 65, 54 for 2, 3 and 4
		// players.
		CamaraView activity = run(Map.of("processmode", "3"), "QdQcQd", "QdQcQd", "QdQc");
		assertEquals("QQ\n2:80% 3:65% 4:54%\n5:45% 6:38% 7:33%\n8:28% 9:25% 10:22%",
				StartApp.overlayText(activity));
		// speakCard reads "QQ" as a hand because its second character is a rank, not a suit, and a
		// pair gets no suited or offsuit word.
		assertEquals("queen queen", StartApp.spoken());
		assertEquals("QQ", StartApp.clipboard().toString());
	}

	@Test
	public void rawModeShowsEachFrameAndClearsOnAMiss() {
		// With no processmode set, the frame string is shown unchanged, repeated cards included.
		CamaraView activity = run(Map.of(), "AhAhKsKs");
		assertEquals("Idle in raw card mode - not Speaking, touch to stop", activity.getActionBar().getSubtitle());
		assertEquals("AhAhKsKs", StartApp.overlayText(activity));
		StartApp.sendFrame(activity, "");
		assertEquals("", StartApp.overlayText(activity));
		assertNull(StartApp.spoken());
		activity.onBackPressed();
		assertResult(activity, Activity.RESULT_CANCELED, null);
	}

	@Test
	public void missesClearTheCandidatesAfterNonrecogmax() {
		// With nonrecogmax 3, two misses keep the candidate and the third clears it; the single
		// AhAh that follows is then too few to announce.
		CamaraView activity = run(Map.of("processmode", "1", "nonrecogmax", "3"), "AhAh", "", "");
		assertEquals(1, activity.preview.numCandidates);
		StartApp.sendFrame(activity, "");
		assertEquals(0, activity.preview.numCandidates);
		assertNull(activity.preview.candidates[0]);
		StartApp.sendFrame(activity, "AhAh");
		assertNull(StartApp.spoken());
		assertTrue(shadowOf(activity).clickMenuItem(5));
		assertResult(activity, Activity.RESULT_CANCELED, null);
	}

	@Test
	public void menuOpensTheSettingsAndTheAbout() {
		CamaraView activity = run(Map.of());
		assertTrue(shadowOf(activity).clickMenuItem(3));
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(preference.class.getName(), activity.getPackageManager()
				.resolveActivity(settings, 0).activityInfo.name);

		assertTrue(shadowOf(activity).clickMenuItem(4));
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		assertEquals(activity.getString(R.string.about), shadowOf(about).getMessage());
	}

	@Test
	public void settingsOfferOnlyWhatTheCameraHas() {
		Camera camera = Camera.open();
		Camera.Parameters parameters = camera.getParameters();
		// The settings are expected to leave out the flash and continuous-focus entries here; the
		// ISO list comes from splitting iso-values at commas.
		shadowOf(parameters).setSupportedFlashModes();
		parameters.set("iso-values", "100,200,400");
		camera.setParameters(parameters);
		new CamaraPreview(RuntimeEnvironment.getApplication(), camera);
		PreferenceActivity settings = Robolectric.buildActivity(preference.class).setup().get();
		assertNull(settings.findPreference("flashmode"));
		assertNull(settings.findPreference("continvidauto"));
		ListPreference iso = (ListPreference) settings.findPreference("isovalue");
		assertArrayEquals(new String[] {"100", "200", "400"}, iso.getEntries());
		ListPreference videoSize = (ListPreference) settings.findPreference("videosize");
		assertArrayEquals(new String[] {"320x240", "640x480"}, videoSize.getEntryValues());

		// Each new CamaraPreview overwrites the static capabilities, so the settings screen is
		// rebuilt after it; without iso-values the ISO entry disappears.
		parameters.remove("iso-values");
		shadowOf(parameters).setSupportedFlashModes("off", "torch");
		shadowOf(parameters).setSupportedFocusModes("auto", "continuous-video");
		camera.setParameters(parameters);
		new CamaraPreview(RuntimeEnvironment.getApplication(), camera);
		settings = Robolectric.buildActivity(preference.class).setup().get();
		assertNull(settings.findPreference("isovalue"));
		assertEquals("off", ((ListPreference) settings.findPreference("flashmode")).getValue());
		assertTrue(settings.findPreference("continvidauto") != null);
	}
}
