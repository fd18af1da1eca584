/*
 * Takes each preview frame and, only while recognition is on and idle, stores it and posts
 * recognitionTask to the handler; otherwise it returns the buffer to the camera.
 */
package com.rentenia.cardrecog;

import android.hardware.Camera;

final class PreviewFrameListener implements Camera.PreviewCallback {
	final CamaraPreview preview;

	PreviewFrameListener(CamaraPreview cp) {
		preview = cp;
	}

	@Override
	public final void onPreviewFrame(byte[] frame, Camera camera) {

		synchronized (this) {
			if (frame == null || camera == null || preview.overlay == null) {
				return;
			}

			if (preview.recognizing && !preview.processing) {
				preview.frameBuffer = frame;
				preview.handler.post(preview.recognitionTask);
			} else
				camera.addCallbackBuffer(frame);
		}

	}
}
