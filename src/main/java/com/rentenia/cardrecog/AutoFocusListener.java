/*
 * After each autofocus pass, successful or not, hides the overlay status, records the timing
 * start, then calls startRecognition and resetFocus.
 */
package com.rentenia.cardrecog;

import android.hardware.Camera;

final class AutoFocusListener implements Camera.AutoFocusCallback {
	final CamaraPreview preview;

	AutoFocusListener(CamaraPreview cp) {
		preview = cp;
	}

	public final void onAutoFocus(boolean success, Camera camera) {
		preview.overlay.hideStatus();

		preview.startTime = System.currentTimeMillis();

		preview.startRecognition();

		CamaraPreview.resetFocus();
	}
}
