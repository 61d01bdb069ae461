/*
 * Draws the scanning overlay above the camera preview. It darkens the area outside the framing
 * rectangle supplied by CameraManager, then fills that rectangle either with a result bitmap or
 * with a white border, blue corner marks, a scan-line image that steps downward, a hint text and
 * candidate points. Candidate points are queued through addPossibleResult between draws. Each
 * onDraw hands the queued set over as the previous set, so a point is drawn large once and then
 * small on the next frame. While no result bitmap is set, onDraw schedules its own repaint of the
 * frame area, which keeps the animation running.
 */
package com.meltelix.platform.flyControl.ui.zxing.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.meltelix.platform.flyControl.R;

import com.google.zxing.ResultPoint;
import app.camera.preview.CameraManager;

import java.util.Collection;
import java.util.HashSet;

/**
* This view is overlaid on top of the camera preview. It adds the viewfinder rectangle and partial
* transparency outside it, as well as the laser scanner animation and result points.
*/
public final class ViewfinderView extends View {

	/**
	 * Shared by every instance; each constructor overwrites it with its own context's display
	 * density.
	 */
	private static float density;

	private Paint paint;
	private Bitmap resultBitmap;
	private final int maskColor;
	private final int resultColor;
	private final int possibleResultColor;
	/**
	 * Points queued since the last draw; onDraw swaps in a new empty set after reading it.
	 */
	private Collection<ResultPoint> possibleResults;
	/**
	 * Points from the previous draw, or null when that draw had none; they are drawn as smaller
	 * circles.
	 */
	private Collection<ResultPoint> lastPossibleResults;
	//开始的Y坐标
	private int scanLineY = 0;
	/**
	 * The frame is unknown at construction, so the scan line is placed at frame.top on the first
	 * draw that has a frame.
	 */
	private boolean initialized;
	/**
	 * Corner mark length of 16 dp in pixels; for example, density 3 gives 48 px.
	 */
	private int cornerLength;

	// This constructor is used when the class is built from an XML resource.
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		cornerLength=(int) (16*density);
		paint = new Paint();
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		resultColor = resources.getColor(R.color.result_view);
		possibleResultColor = resources.getColor(R.color.possible_result_points);
		possibleResults = new HashSet<ResultPoint>(5);
	}

	@Override
	public void onDraw(Canvas canvas) {
		Rect frame = CameraManager.get().getFramingRect();
		// With no framing rect nothing is drawn and no repaint is scheduled, so the animation only
		// starts after some other invalidate.
		if (frame == null) {
			return;
		}

		if (!initialized) {
			initialized = true;
			scanLineY = frame.top;
		}

		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// Draw the exterior (i.e. outside the framing rect) darkened
		paint.setColor(resultBitmap != null ? resultColor : maskColor);
		// The mask is four bands (top, left, right, bottom); the right and bottom bands start one
		// pixel past frame.right and frame.bottom.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);

		if (resultBitmap != null) {
			// Draw the opaque result bitmap over the scanning rectangle
			paint.setAlpha(255);
			canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
		} else {
			paint.setColor(Color.WHITE);
			// One-pixel white border along each inner edge of the frame.
			canvas.drawRect(frame.left, frame.top, frame.right, frame.top + 1, paint);
			canvas.drawRect(frame.left, frame.top, frame.left + 1, frame.bottom, paint);
			canvas.drawRect(frame.left, frame.bottom - 1, frame.right, frame.bottom, paint);
			canvas.drawRect(frame.right - 1, frame.top, frame.right, frame.bottom, paint);
			paint.setColor(Color.parseColor("#5f9bf8"));

			// Each corner gets a horizontal and a vertical bar, 3 px thick and cornerLength long.
			canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + 3, paint);
			canvas.drawRect(frame.left, frame.top, frame.left + 3, frame.top + cornerLength, paint);

			canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + 3, paint);
			canvas.drawRect(frame.right - 3, frame.top, frame.right, frame.top+ cornerLength, paint);

			canvas.drawRect(frame.left, frame.bottom - 3, frame.left + cornerLength, frame.bottom, paint);
			canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + 3, frame.bottom, paint);

			canvas.drawRect(frame.right - cornerLength, frame.bottom - 3, frame.right, frame.bottom, paint);
			canvas.drawRect(frame.right - 3, frame.bottom - cornerLength, frame.right, frame.bottom, paint);

			// Draw the scan line image, moving down through the frame to show decoding is active
			scanLineY += 5;
			// With top 100 and bottom 400, the first drawn position is 105; after 59 more steps it
			// reaches 400 and wraps back to 100.
			if (scanLineY >= frame.bottom) {
				scanLineY = frame.top;
			}
			Rect lineRect = new Rect();
			lineRect.left = frame.left;
			lineRect.right = frame.right;
			lineRect.top = scanLineY;
			// The band is 18 px tall, so near the bottom it can reach up to 17 px below
			// frame.bottom.
			lineRect.bottom = scanLineY + 18;
			Bitmap scanLight = ((BitmapDrawable)getResources().getDrawable(R.mipmap.sys_image_366)).getBitmap();
			// A null source rect stretches the whole bitmap into lineRect.
			canvas.drawBitmap(scanLight, null, lineRect, paint);

			paint.setColor(Color.WHITE);
			paint.setTextSize(14.0f*density);
			paint.setTypeface(Typeface.create("System",Typeface.BOLD));
			String message=getResources().getString(R.string.scan_text);
			// Centres the text across the full canvas width, not the frame.
			float x=(width-paint.measureText(message))/2;
			canvas.drawText(message, x, frame.bottom+46*density, paint);

			// Local copies let addPossibleResult keep filling a fresh set while this draw works on
			// the old one.
			Collection<ResultPoint> currentPossible = possibleResults;
			Collection<ResultPoint> currentLast = lastPossibleResults;
			if (currentPossible.isEmpty()) {
				lastPossibleResults = null;
			} else {
				// The new set is installed before drawing, so the points drawn now become the
				// previous set on the next frame.
				possibleResults = new HashSet<ResultPoint>(5);
				lastPossibleResults = currentPossible;
				paint.setAlpha(255);
				paint.setColor(possibleResultColor);
				for (ResultPoint point : currentPossible) {
					// Point coordinates are offset by the frame's top-left corner.
					canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 6.0f, paint);
				}
			}
			if (currentLast != null) {
				paint.setAlpha(127);
				paint.setColor(possibleResultColor);
				for (ResultPoint point : currentLast) {
					canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 3.0f, paint);
				}
			}

			// Request another update at the animation interval, but only repaint the laser line,
			// not the entire viewfinder mask.
			postInvalidateDelayed(10L, frame.left, frame.top, frame.right, frame.bottom);
		}
	}

	/**
	 * Queued until the next onDraw, which draws it and then moves it to the previous set.
	 */
	public void addPossibleResult(ResultPoint point) {
		possibleResults.add(point);
	}

	/**
	 * Returns the frame to the scanning branch and invalidates the whole view, which restarts the
	 * repaint loop.
	 */
	public void clearResultBitmap() {
		resultBitmap = null;
		invalidate();
	}
}
