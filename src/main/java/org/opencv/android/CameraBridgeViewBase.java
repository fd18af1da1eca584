package org.opencv.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.opencv.R;
import org.opencv.core.Size;

import java.util.List;

/**
 * Base of the views that bridge OpenCV and the camera: a subclass connects its capture when the
 * surface gets a size and delivers frames, which this class draws.
 */
public abstract class CameraBridgeViewBase extends SurfaceView implements SurfaceHolder.Callback {

    public static final int CAMERA_ID_ANY = -1;

    protected int mFrameWidth;
    protected int mFrameHeight;
    protected float mScale = 0;
    protected int mCameraIndex = CAMERA_ID_ANY;
    protected FpsMeter mFpsMeter = null;
    protected Bitmap mCacheBitmap;
    private boolean mConnected;

    public CameraBridgeViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.CameraBridgeViewBase);
        if (styledAttrs.getBoolean(R.styleable.CameraBridgeViewBase_show_fps, false))
            mFpsMeter = new FpsMeter();
        mCameraIndex = styledAttrs.getInt(R.styleable.CameraBridgeViewBase_camera_id, CAMERA_ID_ANY);
        styledAttrs.recycle();
        getHolder().addCallback(this);
    }

    /** Connects the capture for a surface of this size; false when the camera can't be opened. */
    protected abstract boolean connectCamera(int width, int height);

    /** Disconnects the capture. */
    protected abstract void disconnectCamera();

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceDestroyed(holder);
        mConnected = connectCamera(width, height);
        if (!mConnected) {
            new AlertDialog.Builder(getContext())
                    .setCancelable(false)
                    .setMessage("The camera can't be opened. The application will close.")
                    .setPositiveButton(android.R.string.ok, new FinishActivityListener(this))
                    .show();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mConnected) {
            disconnectCamera();
            mConnected = false;
        }
    }

    /** The largest of the sizes that fits in width x height; 0 x 0 when none does. */
    protected Size calculateCameraFrameSize(List<?> supportedSizes, ListItemAccessor accessor, int width, int height) {
        int bestWidth = 0;
        int bestHeight = 0;
        for (Object size : supportedSizes) {
            int w = accessor.getWidth(size);
            int h = accessor.getHeight(size);
            if (w <= width && h <= height && w * h > bestWidth * bestHeight) {
                bestWidth = w;
                bestHeight = h;
            }
        }
        return new Size(bestWidth, bestHeight);
    }

    protected void AllocateCache() {
        mCacheBitmap = Bitmap.createBitmap(mFrameWidth, mFrameHeight, Bitmap.Config.ARGB_8888);
    }

    /** Copies the frame's RGBA picture into the cache bitmap and draws it, centred, on the surface. */
    protected void deliverAndDrawFrame(CvCameraViewFrame frame) {
        Utils.matToBitmap(frame.rgba(), mCacheBitmap);
        Canvas canvas = getHolder().lockCanvas();
        if (canvas == null)
            return;
        canvas.drawColor(Color.BLACK);
        float scale = mScale != 0 ? mScale : 1;
        float width = mCacheBitmap.getWidth() * scale;
        float height = mCacheBitmap.getHeight() * scale;
        float left = (canvas.getWidth() - width) / 2;
        float top = (canvas.getHeight() - height) / 2;
        canvas.drawBitmap(mCacheBitmap, null, new RectF(left, top, left + width, top + height), null);
        if (mFpsMeter != null) {
            mFpsMeter.measure();
            mFpsMeter.draw(canvas, 20, 30);
        }
        getHolder().unlockCanvasAndPost(canvas);
    }
}
