package org.opencv.android;

import org.opencv.core.Mat;

/**
 * Single method returning a Mat, same shape as CvCameraViewFrame.
 */
public interface c {

    public Mat a();
}
