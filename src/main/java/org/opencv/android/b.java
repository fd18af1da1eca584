package org.opencv.android;

import org.opencv.core.Mat;

/**
 * Single method returning a Mat.
 */
public interface b {

    public Mat a();
}
