/*
 * Runs NativeCameraView through a session under Robolectric and prints what it shows: the frame
 * size and scale once a surface appears, a cached pixel, and the capture's release when the
 * surface goes. It then prints the dialog and the activity finishing after a failed connect, and
 * the sizes CameraSizeUtil picks from a default list. The tests in this package share its helpers
 * show, removeSurface and sizes.
 */
package org.opencv.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.ViewGroup.LayoutParams;

import com.rentenia.cardrecog.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Example of the OpenCV camera view, run by its README command; the default test run leaves it
 * out. Robolectric is the Android host: it gives the view its surface and takes it away.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeCameraViewExample {

    @Test
    public void example() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NativeCameraView view = show(activity, true, CameraBridgeViewBase.CAMERA_ID_ANY);
        // After this surface change the view has connected its camera and sized its frame, which
        // the next line prints.
        shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(0, 1280, 720);
        System.out.println("frame size " + view.mFrameWidth + "x" + view.mFrameHeight + ", scale " + view.mScale);
        // Frames arrive asynchronously, so the sleep gives them time to reach mCacheBitmap before
        // a pixel is read.
        Thread.sleep(200);
        System.out.println("cache pixel (10, 20): #" + Integer.toHexString(view.mCacheBitmap.getPixel(10, 20)));
        removeSurface(view);
        System.out.println("capture released: " + !view.mCamera.isOpened());

        // A fresh activity is used because the failed connect finishes the activity it runs in,
        // and that is what is checked here.
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        // Camera id 1 does not connect, which brings up the error dialog read below.
        NativeCameraView failing = show(second, false, 1);
        shadowOf(failing).getFakeSurfaceHolder().emitSurfaceChanged(0, 1280, 720);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog: " + shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work posted by the click run before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("activity finishing: " + second.isFinishing());

        Camera camera = Camera.open();
        System.out.println("sizes 1920x1080 1280x720 960x720 640x480, surface 1280x720:");
        // Called with no pairs, sizes gives the four default sizes named in the print above.
        Camera.Size close = CameraSizeUtil.getCloselyPreSize(false, 1280, 720, sizes(camera));
        System.out.println("getCloselyPreSize " + close.width + "x" + close.height);
        Camera.Size full = CameraSizeUtil.getFullScreenCloselySize(false, 1280, 720, sizes(camera));
        System.out.println("getFullScreenCloselySize " + full.width + "x" + full.height);
    }

    /** A NativeCameraView filling the activity, with the attributes show_fps and camera_id. */
    static NativeCameraView show(Activity activity, boolean showFps, int cameraId) {
        // The attributes are passed as strings, as an XML layout would pass them.
        NativeCameraView view = new NativeCameraView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.show_fps, String.valueOf(showFps))
                .addAttribute(R.attr.camera_id, String.valueOf(cameraId)).build());
        activity.setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    static void removeSurface(CameraBridgeViewBase view) {
        SurfaceHolder holder = view.getHolder();
        // Every callback registered on the fake holder gets surfaceDestroyed with the view's own
        // holder, as when the surface goes away.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceDestroyed(holder);
    }

    static List<Camera.Size> sizes(Camera camera, int... widthsAndHeights) {
        // An empty argument list falls back to four default sizes, largest first.
        if (widthsAndHeights.length == 0)
            widthsAndHeights = new int[] {1920, 1080, 1280, 720, 960, 720, 640, 480};
        List<Camera.Size> sizes = new ArrayList<>();
        // Arguments are read as width and height pairs, and an odd count throws
        // ArrayIndexOutOfBoundsException at the last width.
        for (int i = 0; i < widthsAndHeights.length; i += 2)
            sizes.add(camera.new Size(widthsAndHeights[i], widthsAndHeights[i + 1]));
        return sizes;
    }
}
