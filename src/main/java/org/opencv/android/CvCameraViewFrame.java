/*
 * Supplies a camera frame as an RGBA OpenCV Mat on request.
 */
package org.opencv.android;

import org.opencv.core.Mat;

public interface CvCameraViewFrame {

    public Mat rgba();
}
