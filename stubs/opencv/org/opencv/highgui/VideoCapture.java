// Stand-in for OpenCV 2.4's org.opencv.highgui.VideoCapture. The camera is a device that can't be
// had here, so this stands in for one camera at CV_CAP_ANDROID (another index doesn't open). It
// offers a few preview sizes and makes RGBA frames, about 30 a second, whose pixels change from
// frame to frame, at the width and height given with set.
package org.opencv.highgui;

import org.opencv.core.Mat;
import org.opencv.core.Size;

import java.util.Arrays;
import java.util.List;

public class VideoCapture {
    private static final long FRAME_NANOS = 1000000000L / 30;

    private boolean opened;
    private int width = 640;
    private int height = 480;
    private int frame;
    private long nextFrame;

    public VideoCapture(int device) {
        opened = device == Highgui.CV_CAP_ANDROID;
    }

    public boolean isOpened() {
        return opened;
    }

    public List<Size> getSupportedPreviewSizes() {
        return Arrays.asList(new Size(1920, 1080), new Size(1280, 720), new Size(640, 480),
                new Size(320, 240));
    }

    public boolean set(int propId, double value) {
        if (propId == Highgui.CV_CAP_PROP_FRAME_WIDTH)
            width = (int) value;
        else if (propId == Highgui.CV_CAP_PROP_FRAME_HEIGHT)
            height = (int) value;
        else
            return false;
        return true;
    }

    /** Waits for the next frame; false once the capture is released. */
    public boolean grab() {
        long wait = nextFrame - System.nanoTime();
        if (wait > 0) {
            try {
                Thread.sleep(wait / 1000000, (int) (wait % 1000000));
            } catch (InterruptedException e) {
                return false;
            }
        }
        nextFrame = System.nanoTime() + FRAME_NANOS;
        frame++;
        return opened;
    }

    /** The grabbed frame: red counts the frames, green and blue follow x and y. */
    public boolean retrieve(Mat image, int flag) {
        if (!opened || flag != Highgui.CV_CAP_ANDROID_COLOR_FRAME_RGBA)
            return false;
        image.create(height, width, 24);
        byte[] row = new byte[width * 4];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                row[4 * x] = (byte) frame;
                row[4 * x + 1] = (byte) x;
                row[4 * x + 2] = (byte) y;
                row[4 * x + 3] = (byte) 255;
            }
            image.put(y, 0, row);
        }
        return true;
    }

    public void release() {
        opened = false;
    }
}
