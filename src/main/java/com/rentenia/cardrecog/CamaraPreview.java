package com.rentenia.cardrecog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.text.ClipboardManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.opencv.android.CameraSizeUtil;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Surface that shows the camera's preview and holds the recognition state. PreviewFrameListener
 * posts a RecognitionTask for each frame while recognizing; the task reads and updates the fields
 * here on the main thread. A card is written as its rank and its suit, e.g. "Ah" or "Td".
 */
public class CamaraPreview extends SurfaceView implements SurfaceHolder.Callback {
	static {
		System.loadLibrary("cardrecog");
	}

	private static final String RANKS = "23456789TJQKA";
	private static final String SUITS = "cdhs";
	private static final String[] RANK_WORDS = { "two", "three", "four", "five", "six", "seven",
			"eight", "nine", "ten", "jack", "queen", "king", "ace" };
	private static final String[] SUIT_WORDS = { "clubs", "diamonds", "hearts", "spades" };
	/** Rank order of the handOdds grid. */
	private static final String GRID_RANKS = "AKQJT98765432";
	/** What each rank, 2 to A, adds to the running count: row 0 Hi-Lo, row 1 KO. */
	private static final int[][] COUNT_VALUES = { { 1, 1, 1, 1, 1, 0, 0, 0, -1, -1, -1, -1, -1 },
			{ 1, 1, 1, 1, 1, 1, 0, 0, -1, -1, -1, -1, -1 } };

	/**
	 * Preflop win percent of the 169 starting hands (rows in 13x13 grid order of GRID_RANKS: pairs
	 * on the diagonal, suited above it, offsuit below) against 2 to 10 players (columns 0 to 8).
	 */
	static final int[][] handOdds = {
		{85,73,64,56,49,43,39,35,31}, // AA
		{67,51,41,35,31,28,25,23,21}, // AKs
		{66,50,40,34,29,26,23,21,19}, // AQs
		{66,48,38,32,28,25,22,20,18}, // AJs
		{65,47,37,31,27,24,21,19,17}, // ATs
		{63,44,34,28,24,21,19,17,15}, // A9s
		{62,43,33,27,23,20,18,16,15}, // A8s
		{61,42,32,26,22,19,17,16,14}, // A7s
		{60,41,31,25,22,19,17,15,14}, // A6s
		{60,42,32,26,22,19,17,16,14}, // A5s
		{59,41,31,25,22,19,17,15,14}, // A4s
		{58,40,30,25,21,19,17,15,14}, // A3s
		{57,39,29,24,21,18,16,15,14}, // A2s
		{65,48,39,32,28,24,22,19,17}, // AKo
		{82,69,58,50,43,37,33,29,26}, // KK
		{63,47,38,32,28,25,23,20,19}, // KQs
		{63,46,37,31,27,24,21,19,18}, // KJs
		{62,45,35,30,26,23,20,18,17}, // KTs
		{60,42,33,27,23,20,18,16,15}, // K9s
		{58,40,31,25,21,18,16,15,14}, // K8s
		{58,39,30,24,21,18,16,14,13}, // K7s
		{57,38,29,24,20,17,16,14,13}, // K6s
		{56,37,28,23,19,17,15,14,13}, // K5s
		{55,36,28,22,19,16,15,13,12}, // K4s
		{54,36,27,22,19,16,14,13,12}, // K3s
		{53,35,26,21,18,16,14,13,12}, // K2s
		{65,47,37,31,26,22,20,17,16}, // AQo
		{62,44,35,29,25,22,19,17,15}, // KQo
		{80,65,54,45,38,33,28,25,22}, // QQ
		{60,44,36,30,26,23,21,19,17}, // QJs
		{59,43,34,29,25,22,20,18,17}, // QTs
		{58,41,32,26,23,20,18,16,15}, // Q9s
		{56,38,30,24,21,18,16,15,13}, // Q8s
		{54,36,28,22,19,17,15,13,12}, // Q7s
		{54,36,27,22,18,16,14,13,12}, // Q6s
		{53,35,26,21,18,16,14,13,11}, // Q5s
		{52,34,26,21,18,15,14,12,11}, // Q4s
		{51,33,25,20,17,15,13,12,11}, // Q3s
		{50,32,24,20,17,15,13,12,11}, // Q2s
		{64,45,35,29,24,21,18,16,14}, // AJo
		{61,43,34,28,24,20,18,16,14}, // KJo
		{58,41,32,27,23,20,17,15,14}, // QJo
		{77,61,49,41,34,29,25,22,19}, // JJ
		{57,42,34,29,25,22,20,18,17}, // JTs
		{56,39,31,26,22,20,17,16,15}, // J9s
		{54,37,29,24,20,18,16,14,13}, // J8s
		{52,35,27,22,19,16,15,13,12}, // J7s
		{50,33,25,20,17,15,13,12,11}, // J6s
		{50,33,25,20,17,15,13,12,11}, // J5s
		{49,32,24,19,17,14,13,11,11}, // J4s
		{48,31,23,19,16,14,13,11,10}, // J3s
		{48,30,23,18,16,14,12,11,10}, // J2s
		{63,44,34,27,23,20,17,15,13}, // ATo
		{60,42,32,26,22,19,17,15,13}, // KTo
		{57,40,31,26,22,19,16,14,13}, // QTo
		{55,39,31,25,22,19,16,15,13}, // JTo
		{75,57,45,36,30,25,22,19,17}, // TT
		{54,39,31,26,22,20,18,16,15}, // T9s
		{52,37,29,24,21,18,16,15,14}, // T8s
		{50,35,27,22,19,17,15,13,12}, // T7s
		{49,33,25,20,17,15,14,12,11}, // T6s
		{47,31,23,19,16,14,12,11,10}, // T5s
		{47,30,23,18,16,14,12,11,10}, // T4s
		{46,29,22,18,15,13,12,11,10}, // T3s
		{45,29,21,17,15,13,12,10,10}, // T2s
		{61,42,31,25,20,17,15,13,11}, // A9o
		{58,39,29,23,19,16,14,12,11}, // K9o
		{55,38,28,23,19,16,14,12,11}, // Q9o
		{53,36,28,23,19,16,14,12,11}, // J9o
		{52,35,28,22,19,16,14,13,11}, // T9o
		{72,53,41,33,27,22,19,17,16}, // 99
		{51,36,28,23,20,18,16,15,13}, // 98s
		{49,34,27,22,19,16,15,14,12}, // 97s
		{47,32,25,20,17,15,14,12,11}, // 96s
		{46,30,23,19,16,14,12,11,10}, // 95s
		{44,28,21,17,14,13,11,10,9}, // 94s
		{43,28,21,17,14,13,11,10,9}, // 93s
		{42,27,20,16,14,12,11,10,9}, // 92s
		{60,40,30,23,19,16,14,12,11}, // A8o
		{56,37,27,21,17,14,12,11,9}, // K8o
		{53,35,26,21,17,14,12,10,9}, // Q8o
		{51,34,26,20,17,14,12,11,9}, // J8o
		{50,34,25,20,17,14,12,11,10}, // T8o
		{48,33,25,20,17,14,12,11,10}, // 98o
		{69,50,38,30,24,20,18,16,15}, // 88
		{48,34,27,22,19,17,15,14,13}, // 87s
		{46,32,25,20,18,16,14,13,12}, // 86s
		{45,30,23,19,16,14,13,12,11}, // 85s
		{43,28,21,17,15,13,12,11,10}, // 84s
		{41,26,20,16,14,12,11,10,9}, // 83s
		{40,26,19,16,13,12,10,9,9}, // 82s
		{59,39,29,22,18,15,13,11,10}, // A7o
		{55,36,26,20,17,14,12,10,9}, // K7o
		{52,33,24,19,15,12,11,9,8}, // Q7o
		{50,32,23,18,15,13,11,9,8}, // J7o
		{48,31,23,18,15,13,11,10,9}, // T7o
		{46,31,23,18,15,13,11,10,9}, // 97o
		{45,30,23,18,15,13,11,10,9}, // 87o
		{66,47,34,27,22,18,16,15,14}, // 77
		{46,32,25,21,18,16,14,13,12}, // 76s
		{44,30,24,19,17,15,13,12,11}, // 75s
		{42,28,22,18,15,14,12,11,10}, // 74s
		{40,26,20,16,14,12,11,10,9}, // 73s
		{38,25,19,15,13,11,10,9,9}, // 72s
		{58,38,28,21,17,15,12,11,9}, // A6o
		{54,35,25,20,16,13,11,10,9}, // K6o
		{51,32,23,18,14,12,10,9,8}, // Q6o
		{47,30,21,17,13,11,9,8,7}, // J6o
		{46,29,21,17,13,11,10,8,7}, // T6o
		{44,29,21,16,13,11,10,9,8}, // 96o
		{43,28,21,17,14,12,10,9,8}, // 86o
		{42,28,21,17,14,12,11,10,9}, // 76o
		{63,43,31,25,20,17,15,14,13}, // 66
		{43,30,24,20,17,15,14,13,12}, // 65s
		{41,28,22,18,16,14,13,12,11}, // 64s
		{40,27,20,17,14,13,12,11,10}, // 63s
		{38,25,19,15,13,12,11,10,9}, // 62s
		{58,38,28,22,18,15,13,12,10}, // A5o
		{53,34,24,19,15,13,11,9,8}, // K5o
		{50,31,22,17,14,11,10,8,7}, // Q5o
		{47,29,21,16,13,11,9,8,7}, // J5o
		{44,27,19,15,12,10,8,7,6}, // T5o
		{43,27,19,15,12,10,8,8,7}, // 95o
		{41,27,19,15,12,10,9,8,7}, // 85o
		{41,26,20,16,13,11,10,9,8}, // 75o
		{40,27,20,16,13,11,10,9,8}, // 65o
		{60,40,29,22,19,16,14,13,12}, // 55
		{41,29,23,19,17,15,14,13,12}, // 54s
		{40,27,21,18,15,14,12,12,11}, // 53s
		{38,25,20,16,14,13,11,11,10}, // 52s
		{57,37,27,21,18,15,13,11,10}, // A4o
		{52,33,24,18,15,12,10,9,8}, // K4o
		{49,30,22,17,13,11,9,8,7}, // Q4o
		{46,29,20,15,12,10,9,7,6}, // J4o
		{43,26,19,14,12,10,8,7,6}, // T4o
		{41,25,17,13,10,9,7,6,6}, // 94o
		{39,25,17,13,11,9,8,7,6}, // 84o
		{39,24,18,14,11,10,9,8,7}, // 74o
		{38,25,18,14,12,10,9,8,7}, // 64o
		{38,25,19,15,13,11,10,9,8}, // 54o
		{57,37,26,21,17,15,14,13,12}, // 44
		{39,26,20,17,15,13,12,11,10}, // 43s
		{37,25,19,16,14,12,11,10,10}, // 42s
		{56,36,26,21,17,14,12,11,10}, // A3o
		{51,32,23,18,14,12,10,9,8}, // K3o
		{48,29,21,16,13,11,9,8,7}, // Q3o
		{45,27,19,15,12,10,8,7,6}, // J3o
		{43,26,18,14,11,9,8,7,6}, // T3o
		{40,24,17,13,10,8,7,6,5}, // 93o
		{37,22,16,12,10,8,7,6,5}, // 83o
		{37,22,16,12,10,8,7,6,6}, // 73o
		{36,23,16,13,10,9,8,7,6}, // 63o
		{36,23,17,14,11,10,9,8,7}, // 53o
		{35,23,16,13,11,9,8,7,7}, // 43o
		{53,34,24,19,16,14,14,13,12}, // 33
		{36,24,18,15,13,12,11,10,9}, // 32s
		{55,35,26,20,16,14,12,10,9}, // A2o
		{50,31,22,17,14,12,10,9,8}, // K2o
		{47,28,20,15,12,10,9,8,7}, // Q2o
		{45,26,19,14,11,9,8,7,6}, // J2o
		{42,25,17,13,11,9,8,7,6}, // T2o
		{39,23,16,12,10,8,7,6,5}, // 92o
		{37,22,15,12,9,8,6,6,5}, // 82o
		{35,20,14,11,9,7,6,5,5}, // 72o
		{34,21,15,11,9,8,7,6,5}, // 62o
		{34,22,16,12,10,9,8,7,6}, // 52o
		{33,20,15,12,10,8,7,6,6}, // 42o
		{32,20,14,11,9,8,7,6,6}, // 32o
		{50,31,22,18,16,14,13,13,12}, // 22
	};

	static String updateCards;
	static boolean skipTiming;
	private static boolean focusPending;
	private static ClipboardManager clipboard;
	private static SharedPreferences preferences;
	// What the camera offers, kept for the settings screen, which opens after the camera is released.
	private static boolean flashSupported;
	private static boolean continuousVideoSupported;
	private static String[] isoValues;
	private static String[] videoSizes;

	Camera camera;
	OverlayView overlay;
	SharedPreferences defaultPreferences;
	final Handler handler = new Handler(Looper.getMainLooper());
	final RecognitionTask recognitionTask = new RecognitionTask(this);
	byte[] frameBuffer;
	int frameWidth;
	int frameHeight;
	boolean recognizing;
	boolean processing;
	boolean flipNeeded;
	String result;
	final String[] candidates = new String[10];
	final int[] candidateCounts = new int[10];
	int numCandidates;
	int missCount;
	boolean announced;
	/** Running counts, indexed by the cardcountype preference: 0 Hi-Lo, 1 KO. */
	final int[] cardCounts = new int[COUNT_VALUES.length];
	long startTime;
	long endTime;
	long elapsed;
	long totalElapsed;
	int frameCount;

	private boolean hasResult;
	private Activity activity;
	private File imageDir;
	private File dataDir;
	private boolean getContent;
	private String fenText;
	private TextToSpeech tts;
	private boolean speakResult;

	public CamaraPreview(Context context, Camera camera) {
		super(context);
		this.camera = camera;
		getHolder().addCallback(this);

		Camera.Parameters parameters = camera.getParameters();
		List<String> flashModes = parameters.getSupportedFlashModes();
		flashSupported = flashModes != null && !flashModes.isEmpty();
		List<String> focusModes = parameters.getSupportedFocusModes();
		continuousVideoSupported = focusModes != null
				&& focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		String iso = parameters.get("iso-values");
		isoValues = iso == null ? null : iso.split(",");
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		videoSizes = new String[sizes.size()];
		for (int i = 0; i < videoSizes.length; i++)
			videoSizes[i] = sizes.get(i).width + "x" + sizes.get(i).height;
	}

	public native String FindCard(int width, int height, int smoothing, int history,
			int historyExtend, int cannyEdges, int erodeDilate, int filterImage,
			int templateVerify, int sizeVerify, int suppressRed, int flip, byte[] frame);

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		camera.stopPreview();
		Camera.Parameters parameters = camera.getParameters();
		String videoSize = defaultPreferences.getString("videosize", null);
		if (videoSize != null) {
			String[] size = videoSize.split("x");
			parameters.setPreviewSize(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
		} else {
			Camera.Size size = CameraSizeUtil.getCloselyPreSize(false, width, height,
					parameters.getSupportedPreviewSizes());
			parameters.setPreviewSize(size.width, size.height);
		}
		if (flashSupported)
			parameters.setFlashMode(defaultPreferences.getString("flashmode", "off"));
		if (continuousVideoSupported && defaultPreferences.getBoolean("continvidauto", false))
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		String iso = defaultPreferences.getString("isovalue", null);
		if (iso != null)
			parameters.set("iso", iso);
		camera.setParameters(parameters);

		Camera.Size size = parameters.getPreviewSize();
		frameWidth = size.width;
		frameHeight = size.height;
		flipNeeded = defaultPreferences.getBoolean("doubleRecog", false);
		camera.addCallbackBuffer(new byte[frameWidth * frameHeight
				* ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8]);
		camera.setPreviewCallbackWithBuffer(new PreviewFrameListener(this));
		camera.startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/** A touch stops recognition, or else focuses the camera, which then starts recognition. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_DOWN)
			return true;
		if (recognizing)
			recognizing = false;
		else if (!focusPending) {
			focusPending = true;
			camera.autoFocus(new AutoFocusListener(this));
		}
		return true;
	}

	void startRecognition() {
		recognizing = true;
	}

	static void resetFocus() {
		focusPending = false;
	}

	static void resetState() {
		updateCards = null;
		focusPending = false;
	}

	/** Turns the NV21 frame by 180 degrees: luminance reversed, chroma reversed pair by pair. */
	void flipFrame() {
		int luma = frameWidth * frameHeight;
		for (int i = 0, j = luma - 1; i < j; i++, j--)
			swap(i, j);
		for (int i = luma, j = luma * 3 / 2 - 2; i < j; i += 2, j -= 2) {
			swap(i, j);
			swap(i + 1, j + 1);
		}
	}

	private void swap(int i, int j) {
		byte b = frameBuffer[i];
		frameBuffer[i] = frameBuffer[j];
		frameBuffer[j] = b;
	}

	private static boolean isCard(String s, int i) {
		return RANKS.indexOf(s.charAt(i)) >= 0 && SUITS.indexOf(s.charAt(i + 1)) >= 0;
	}

	/** One card read from both of its corners, e.g. "AhAh". */
	static boolean isValidResult(String s) {
		return s.length() == 4 && isCard(s, 0) && s.substring(0, 2).equals(s.substring(2));
	}

	/** Each card once, in the order first seen. */
	static String removeDuplicates(String s) {
		Set<String> cards = new LinkedHashSet<>();
		for (int i = 0; i + 1 < s.length(); i += 2)
			cards.add(s.substring(i, i + 2));
		return String.join("", cards);
	}

	/** Two different cards as a starting hand, higher rank first: "AKs", "AKo" or "AA"; else null. */
	static String toPreflopHand(String s) {
		String cards = removeDuplicates(s);
		if (cards.length() != 4 || !isCard(cards, 0) || !isCard(cards, 2))
			return null;
		int first = RANKS.indexOf(cards.charAt(0));
		int second = RANKS.indexOf(cards.charAt(2));
		String hand = "" + RANKS.charAt(Math.max(first, second)) + RANKS.charAt(Math.min(first, second));
		if (first == second)
			return hand;
		return hand + (cards.charAt(1) == cards.charAt(3) ? "s" : "o");
	}

	/** The handOdds row of a toPreflopHand string. */
	static int handIndex(String hand) {
		int high = GRID_RANKS.indexOf(hand.charAt(0));
		int low = GRID_RANKS.indexOf(hand.charAt(1));
		return hand.endsWith("o") ? 13 * low + high : 13 * high + low;
	}

	/** Speaks cards as "ace of hearts, king of spades" and hands as "ace king suited". */
	void speakCard(String text) {
		if (!speakResult || tts == null)
			return;
		StringBuilder words = new StringBuilder();
		if (SUITS.indexOf(text.charAt(1)) >= 0) {
			for (int i = 0; i + 1 < text.length(); i += 2) {
				if (i > 0)
					words.append(", ");
				words.append(RANK_WORDS[RANKS.indexOf(text.charAt(i))]).append(" of ")
						.append(SUIT_WORDS[SUITS.indexOf(text.charAt(i + 1))]);
			}
		} else {
			words.append(RANK_WORDS[RANKS.indexOf(text.charAt(0))]).append(' ')
					.append(RANK_WORDS[RANKS.indexOf(text.charAt(1))]);
			if (text.length() > 2)
				words.append(text.charAt(2) == 's' ? " suited" : " offsuit");
		}
		tts.speak(words.toString(), TextToSpeech.QUEUE_FLUSH, null);
	}

	/** Puts the text on the clipboard and counts the ranks in it. */
	void storeCard(String text) {
		clipboard.setText(text);
		for (char c : text.toCharArray()) {
			int rank = RANKS.indexOf(c);
			if (rank >= 0)
				for (int type = 0; type < cardCounts.length; type++)
					cardCounts[type] += COUNT_VALUES[type][rank];
		}
		hasResult = true;
	}

	boolean hasResult() {
		return hasResult;
	}

	/** Ends recognition and gives up the camera. */
	void release() {
		recognizing = false;
		handler.removeCallbacks(recognitionTask);
		camera.stopPreview();
		camera.release();
	}

	static boolean supportsFlashMode() {
		return flashSupported;
	}

	static boolean supportsContinuousVideoFocus() {
		return continuousVideoSupported;
	}

	static String[] getIsoValues() {
		return isoValues;
	}

	static String[] getIsoEntries() {
		return isoValues;
	}

	static String[] getVideoSizeValues() {
		return videoSizes;
	}

	static String[] getVideoSizeEntries() {
		return videoSizes;
	}

	void setOverlay(OverlayView overlay) {
		this.overlay = overlay;
	}

	static void setClipboard(ClipboardManager clipboard) {
		CamaraPreview.clipboard = clipboard;
	}

	static void setPreferences(SharedPreferences preferences) {
		CamaraPreview.preferences = preferences;
	}

	void setDefaultPreferences(SharedPreferences defaultPreferences) {
		this.defaultPreferences = defaultPreferences;
	}

	void setImageDir(File imageDir) {
		this.imageDir = imageDir;
	}

	void setDataDir(File dataDir) {
		this.dataDir = dataDir;
	}

	void setActivity(Activity activity) {
		this.activity = activity;
	}

	void setGetContent(boolean getContent) {
		this.getContent = getContent;
	}

	void setFenText(String fenText) {
		this.fenText = fenText;
	}

	void setTts(TextToSpeech tts) {
		this.tts = tts;
	}

	void setSpeakResult(boolean speakResult) {
		this.speakResult = speakResult;
	}
}
