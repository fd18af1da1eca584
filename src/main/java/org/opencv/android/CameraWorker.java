package org.opencv.android;

import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;
import org.opencv.highgui.VideoCapture;

/**
 * Capture thread of NativeCameraView: grabs frames from the view's capture and delivers them
 * until the view sets mStopThread or a grab fails.
 */
final class CameraWorker implements Runnable {
    final NativeCameraView view;

    CameraWorker(NativeCameraView nativeCameraView) {
        view = nativeCameraView;
    }

    public final void run() {
        final VideoCapture capture = view.mCamera;
        final Mat rgba = new Mat();
        CvCameraViewFrame frame = new CvCameraViewFrame() {
            public Mat rgba() {
                capture.retrieve(rgba, Highgui.CV_CAP_ANDROID_COLOR_FRAME_RGBA);
                return rgba;
            }
        };
        while (!view.mStopThread && capture.grab())
            view.deliverAndDrawFrame(frame);
    }
}
