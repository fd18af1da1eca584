/*
 * Checks the preview size that each of CameraSizeUtil's two pickers returns from a list of camera
 * sizes for a given surface. It tries the boolean first argument both ways, with the surface's
 * width and height swapped.
 */
package org.opencv.android;

import static org.junit.Assert.assertEquals;

import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraSizeUtilTest {

    /**
     * Camera.Size is an inner class, so building the size lists needs a Camera instance as their
     * outer object, and Robolectric supplies one.
     */
    private final Camera camera = Camera.open();

    private static String text(Camera.Size size) {
        return size.width + "x" + size.height;
    }

    @Test
    public void closelyPreSizeTakesTheRequestedRatio() {
        // 1280x720 is 16:9, and of 960x720 (4:3) and 1920x1080 only the latter has that ratio.
        assertEquals("1920x1080", text(CameraSizeUtil.getCloselyPreSize(false, 1280, 720,
                NativeCameraViewExample.sizes(camera, 960, 720, 1920, 1080))));
        assertEquals("1920x1080", text(CameraSizeUtil.getCloselyPreSize(true, 720, 1280,
                NativeCameraViewExample.sizes(camera, 960, 720, 1920, 1080))));
    }

    @Test
    public void closelyPreSizeFallsBackToTheNearestHeightThenWidth() {
        // Neither size is 16:9, so 800x600 is expected, its height 600 being nearer 720 than 480.
        assertEquals("800x600", text(CameraSizeUtil.getCloselyPreSize(false, 1280, 720,
                NativeCameraViewExample.sizes(camera, 640, 480, 800, 600))));
        // Both heights are 480, so the width decides: 1000 is nearer 1280 than 640 is.
        assertEquals("1000x480", text(CameraSizeUtil.getCloselyPreSize(false, 1280, 720,
                NativeCameraViewExample.sizes(camera, 640, 480, 1000, 480))));
    }

    @Test
    public void fullScreenSizeIsTheSmallestCoveringOrElseTheWidest() {
        // 640x480 is too small to cover 1000x700, and 1280x720 is the smaller of the two that do.
        assertEquals("1280x720", text(CameraSizeUtil.getFullScreenCloselySize(false, 1000, 700,
                NativeCameraViewExample.sizes(camera, 640, 480, 1920, 1080, 1280, 720))));
        assertEquals("1280x720", text(CameraSizeUtil.getFullScreenCloselySize(true, 720, 1280,
                NativeCameraViewExample.sizes(camera, 640, 480, 1920, 1080, 1280, 720))));
        // No size covers 2000x2000, so the widest, 1920x1080, is expected.
        assertEquals("1920x1080", text(CameraSizeUtil.getFullScreenCloselySize(false, 2000, 2000,
                NativeCameraViewExample.sizes(camera, 640, 480, 1920, 1080, 1280, 720))));
    }
}
