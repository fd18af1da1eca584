/*
 * Draws a transparent overlay above the camera view: large white title text, optional extra and
 * info lines, and point markers or a closed polyline taken from shared point arrays. Most state is
 * static, so the static setters and flags reach every instance. Each show or hide method calls
 * invalidate, and onDraw then repaints from the current flags. The paints for lines, title and
 * labels exist only after setOrigin, setTypeface or setLabels has been called.
 */
package com.rentenia.cardrecog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.view.SurfaceView;

public final class OverlayView extends SurfaceView
{
	private Paint textPaint;
	/**
	 * Number of valid entries in pointX, pointY and pointSelected. onDraw reads only indices below
	 * it, within the 10000-slot capacity.
	 */
	private static int pointCount = 0;
	private static float[] pointX = new float[10000];
	private static float [] pointY = new float[10000];
	/**
	 * A true entry draws that point red (missedPaint), and a false entry draws it green
	 * (foundPaint).
	 */
	private static boolean[] pointSelected = new boolean[10000];
	private Paint foundPaint;
	private Paint missedPaint;
	private static boolean hasResult = false;
	private static boolean ready = false;
	private static boolean statusShown = false;
	Rect frameRect;
	private static int frameSize = 480;
	
	private static boolean infoVisible = false;
	private static String infoLine1;
	private static String infoLine2;
	private static String infoLine3;
	
	private Paint labelPaint;
	private Paint labelAltPaint;
	private static String title;
	private static boolean titleVisible;
	private Camera.Size cameraSize = null;
	private static boolean extraVisible = false;
	private static String extraText;
	/**
	 * One-shot flag, set when the title is hidden and reset by onDraw after clearing.
	 */
	private boolean needsClear;
	private static String[] labels;
	
	private Paint titlePaint;
	private Typeface typeface;
	private static boolean linesVisible = false;
	private static boolean pointsVisible = false;
	private Paint linePaint;
	private float originX;
	private float originY;
	private float[] bufferOne;
	private float[] bufferTwo;
	
	public OverlayView(Context context)
	{
		super(context);
		//Overall text color
		textPaint = new Paint();
		
		
		// A square of side frameSize/2 at offset 20; with 480 this is Rect(20, 20, 260, 260).
		frameRect = new Rect(20, 20, 20+frameSize/2, 20+frameSize/2);
		bufferOne = new float[] {0.0f,0.0f,0.0f,0.0f};
		bufferTwo = new float[] {0.0f,0.0f,0.0f,0.0f};
		needsClear = false;
		
		textPaint.setARGB(255, 255, 255, 255);
		textPaint.setTextSize(90);
		// SurfaceView skips onDraw by default, so without this none of the overlay is drawn.
		this.setWillNotDraw(false);
		// These flags are static, so building a new view also resets them for any other instance.
		hasResult = false;
		ready = false;
		statusShown = false;
		titleVisible = false;
		
		missedPaint = new Paint();
		missedPaint.setColor(Color.RED);
		
		foundPaint = new Paint();
		foundPaint.setColor(Color.GREEN);
		
	}
	
	public static void setTitle(String newTitle)
	{
		title = newTitle;
	}
	
	public static void setInfoLine1(String newInfo)
	{
		infoLine1 = newInfo;
	}
	public static void setInfoLine2(String newInfo)
	{
		infoLine2 = newInfo;
	}
	public static void setInfoLine3(String newInfo)
	{
		infoLine3 = newInfo;
	}
	
	public static boolean isReady()
	{
		return ready;
	}
	
	public static void setExtraText(String newText)
	{
		extraText = newText;
	}
	
	public void hideStatus()
	{
		statusShown = false;
		invalidate();
	}
	
	public void setOrigin(float x, float y)
	{
		originX = x;
		originY = y;
		
		// linePaint exists only after this runs, and onDraw uses it for the polyline.
		linePaint = new Paint();
		linePaint.setColor(Color.GREEN);
		linePaint.setStrokeWidth(5);
	}
	
	public void setTypeface(Typeface tf)
	{
		typeface = tf;
		titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		titlePaint.setTypeface(typeface);
		// 480/16 gives a 30-pixel text size.
		titlePaint.setTextSize(frameSize/16);
		titlePaint.setStyle(Paint.Style.FILL);
	}

	public void setExtraVisible(boolean extraVisible)
	{
		OverlayView.extraVisible = extraVisible;
		invalidate();
	}

	/**
	 * The second argument sets infoVisible, which controls the three info lines, and leaves
	 * extraVisible unchanged.
	 */
	public void setTextVisibility(boolean titleVisible, boolean extraVisible)
	{
		if(!titleVisible)
			needsClear = true;
		OverlayView.titleVisible = titleVisible;
		OverlayView.infoVisible = extraVisible;
		invalidate();
	}
	public void setLabels(String[] labels)
	{
		OverlayView.labels = labels;
		labelPaint = new Paint();
		labelPaint.setColor(Color.RED);
		labelAltPaint = new Paint();
	}
	
	public void hidePoints()
	{
		pointsVisible = false;
		invalidate();
	}
	public void hideLines()
	{
		linesVisible = false;
		invalidate();
	}
	@Override
	protected void onDraw(Canvas canvas)
	{
		if(titleVisible)
		{
			// Baselines step by 100 px from y=100 with 90-px text; extraText and infoLine1 both
			// sit on y=200.
			canvas.drawText(title, 10, 100, textPaint);
			if(extraVisible && extraText != null)
				canvas.drawText(extraText, 10, 200, textPaint);
		}
		if(infoVisible)
		{
			canvas.drawText(infoLine1, 10, 200, textPaint);
			canvas.drawText(infoLine2, 10, 300, textPaint);
			canvas.drawText(infoLine3, 10, 400, textPaint);
		}
		
		if(pointsVisible)
		{
			for (int i = 0; i < pointCount; i++)
			{
				if(pointSelected[i])
					canvas.drawCircle(pointX[i], pointY[i], 10, missedPaint);
				else
					canvas.drawCircle(pointX[i], pointY[i], 10, foundPaint);
			}
		}
		
		if(linesVisible)
		{
			for (int i = 0; i < pointCount; i++)
			{
				// The index (i+1)%pointCount joins the last point back to the first to close the
				// shape, so 3 points give the segments 0-1, 1-2 and 2-0. With pointCount 0 the
				// body never runs.
				canvas.drawLine(pointX[i], pointY[i], pointX[(i+1)%pointCount], pointY[(i+1)%pointCount], linePaint);
			}
		}
		
		// This runs after every other draw, so the clear erases everything drawn in this same
		// pass. The flag is then reset so later passes draw normally.
		if(needsClear)
		{
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);
			needsClear = false;
		}
		
	}

}
