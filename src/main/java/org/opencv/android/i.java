package org.opencv.android;

import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;
import org.opencv.highgui.VideoCapture;

/**
 * Capture thread of NativeCameraView: grabs frames from the view's capture and delivers them
 * until the view sets mStopThread or a grab fails.
 */
final class i implements Runnable {
    final NativeCameraView a;

    i(NativeCameraView nativeCameraView) {
        a = nativeCameraView;
    }

    public final void run() {
        final VideoCapture capture = a.mCamera;
        final Mat rgba = new Mat();
        b frame = new b() {
            public Mat a() {
                capture.retrieve(rgba, Highgui.CV_CAP_ANDROID_COLOR_FRAME_RGBA);
                return rgba;
            }
        };
        while (!a.mStopThread && capture.grab())
            a.deliverAndDrawFrame(frame);
    }
}
