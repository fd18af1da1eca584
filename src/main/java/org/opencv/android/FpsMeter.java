package org.opencv.android;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Locale;

/**
 * Measures the frames drawn per second and draws them with the frame resolution.
 */
public class FpsMeter {
    private static final int STEP = 20;

    private final Paint mPaint = new Paint();
    private int mFrames;
    private long mStart;
    private int mWidth;
    private int mHeight;
    private String mText = "";

    public FpsMeter() {
        mPaint.setColor(Color.BLUE);
        mPaint.setTextSize(20);
    }

    public void setResolution(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /** Counts a frame; every STEP frames the text shows the rate since the last update. */
    public void measure() {
        long now = System.nanoTime();
        if (mStart == 0) {
            mStart = now;
        } else if (++mFrames == STEP) {
            double fps = STEP * 1e9 / (now - mStart);
            mText = String.format(Locale.US, "%.2f FPS@%dx%d", fps, mWidth, mHeight);
            mFrames = 0;
            mStart = now;
        }
    }

    public void draw(Canvas canvas, float x, float y) {
        canvas.drawText(mText, x, y, mPaint);
    }
}
