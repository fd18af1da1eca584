/*
 * Asserts how NativeCameraView behaves under Robolectric with frames from VideoCapture, whose
 * pixels encode x, y and a frame count. It checks frame sizing and scale when a surface appears,
 * and that frames reach mCacheBitmap until the surface is destroyed. It also checks the dialog and
 * finish on a failed connect, and that the frame size chosen is the largest that fits.
 */
package org.opencv.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Size;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NativeCameraViewTest {

    /**
     * JUnit makes a new test instance per test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void framesReachTheCacheUntilTheSurfaceGoes() throws InterruptedException {
        NativeCameraView view = NativeCameraViewExample.show(activity, true, CameraBridgeViewBase.CAMERA_ID_ANY);
        shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(0, 1000, 700);
        // Of the camera's sizes, 640x480 is the largest within 1000x700, since 1280x720 is too
        // wide.
        assertEquals(640, view.mFrameWidth);
        assertEquals(480, view.mFrameHeight);
        // The expected scale equals 700/480, and the width ratio 1000/640 = 1.5625 is larger.
        assertEquals(1.4583f, view.mScale, 1e-4);
        long end = System.currentTimeMillis() + 5000;
        // The bottom-right pixel stays zero until a whole frame has been drawn, because drawn
        // pixels carry alpha 255.
        while (view.mCacheBitmap.getPixel(639, 479) == 0 && System.currentTimeMillis() < end)
            Thread.sleep(10);
        // Green holds x and blue holds y, so pixel (30, 40) has 30 << 8 | 40 in its low 16 bits;
        // the mask drops alpha and red, the frame count.
        assertEquals(30 << 8 | 40, view.mCacheBitmap.getPixel(30, 40) & 0xffff);
        int first = view.mCacheBitmap.getPixel(0, 0);
        // Red counts frames, so pixel (0, 0) changes once a later frame is drawn.
        while (view.mCacheBitmap.getPixel(0, 0) == first && System.currentTimeMillis() < end)
            Thread.sleep(10);
        assertNotEquals(first, view.mCacheBitmap.getPixel(0, 0));

        NativeCameraViewExample.removeSurface(view);
        assertFalse(view.mCamera.isOpened());
        // Once the surface is gone no frame should arrive, so the pixel must stay the same over
        // 100 ms.
        int last = view.mCacheBitmap.getPixel(0, 0);
        Thread.sleep(100);
        assertEquals(last, view.mCacheBitmap.getPixel(0, 0));
    }

    @Test
    public void aFailedConnectShowsADialogThatFinishesTheActivity() {
        // With show_fps false, no FPS meter is created.
        NativeCameraView view = NativeCameraViewExample.show(activity, false, 1);
        assertNull(view.mFpsMeter);
        shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(0, 1280, 720);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theFrameSizeIsTheLargestThatFits() {
        NativeCameraView view = NativeCameraViewExample.show(activity, false, CameraBridgeViewBase.CAMERA_ID_ANY);
        // Against 1000x700, 960x720 is too tall and 1280x600 too wide, which leaves 800x600 as the
        // largest size that fits.
        Size fit = view.calculateCameraFrameSize(Arrays.asList(new Size(320, 240), new Size(960, 720),
                new Size(800, 600), new Size(640, 480), new Size(1280, 600)), new OpenCvSizeAccessor(), 1000, 700);
        assertArrayEquals(new double[] {800, 600}, new double[] {fit.width, fit.height}, 0);
    }
}
