package org.opencv.android;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;

import org.opencv.core.Size;
import org.opencv.highgui.Highgui;
import org.opencv.highgui.VideoCapture;

/**
 * This class is an implementation of the Bridge View between OpenCV and the camera.
 * It captures frames through OpenCV's native VideoCapture API.
 */

public class NativeCameraView extends CameraBridgeViewBase {

    protected VideoCapture mCamera;
    boolean mStopThread;
    private Thread mThread;

    public NativeCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Connects to the camera, then starts mThread; on a failed connection it returns false and no
     * thread is started.
     */
    @Override
    protected final boolean connectCamera(int width, int height) {
        if (initializeCamera(width, height))
        {
            mThread = new Thread(new CameraWorker(this));
            mThread.start();
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Sets mStopThread and waits for mThread to end before releasing the capture. The finally
     * resets both even when the wait is interrupted.
     */
    @Override
    protected final void disconnectCamera() {
        try {
            mStopThread = true;
            mThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally { 
            mThread = null;
            mStopThread = false;
        }

        /* Now release camera */
        synchronized (this) {
            if (mCamera != null)
                mCamera.release();
        }
    }

    private boolean initializeCamera(int width, int height) {

        /* Initialize camera connection */
        synchronized (this) {

            if (mCameraIndex == CAMERA_ID_ANY) {

                // Without a chosen index the default Android capture device opens; otherwise the
                // index is added as an offset.
                mCamera = new VideoCapture(Highgui.CV_CAP_ANDROID);
            } else {
                mCamera = new VideoCapture(Highgui.CV_CAP_ANDROID + mCameraIndex);
            }
            if (mCamera == null)
                return false;


            if (!mCamera.isOpened())
                return false;

            Size frameSize = calculateCameraFrameSize(mCamera.getSupportedPreviewSizes(), new OpenCvSizeAccessor(), width, height);

            mFrameWidth = (int) frameSize.width;
            mFrameHeight = (int) frameSize.height;

            // Scales only when the view fills its parent both ways; the smaller ratio keeps the
            // whole frame visible, e.g. a 1920x1080 view and 640x480 frame give min(2.25, 3.0) =
            // 2.25.
            if ((getLayoutParams().width == LayoutParams.MATCH_PARENT) && (getLayoutParams().height == LayoutParams.MATCH_PARENT))
                mScale = Math.min((float)height / mFrameHeight, (float)width / mFrameWidth);
            else
                mScale = 0;

            if (mFpsMeter != null)
                mFpsMeter.setResolution(mFrameWidth, mFrameHeight);

            AllocateCache();

            // The frame size is requested from the capture after the cache is sized from it.
            mCamera.set(Highgui.CV_CAP_PROP_FRAME_WIDTH, frameSize.width);
            mCamera.set(Highgui.CV_CAP_PROP_FRAME_HEIGHT, frameSize.height);
        }

        Log.i("NativeCameraView", "Selected camera frame size = (" + mFrameWidth + ", " + mFrameHeight + ")");

        return true;
    }
}
