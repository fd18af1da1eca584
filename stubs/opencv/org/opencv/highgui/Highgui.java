// Stand-in for OpenCV 2.4's org.opencv.highgui.Highgui: the constants this project uses, with
// OpenCV 2.4's values.
package org.opencv.highgui;

public class Highgui {
    public static final int CV_CAP_ANDROID = 1000;
    public static final int CV_CAP_PROP_FRAME_WIDTH = 3;
    public static final int CV_CAP_PROP_FRAME_HEIGHT = 4;
    public static final int CV_CAP_ANDROID_COLOR_FRAME_RGBA = 4;
}
