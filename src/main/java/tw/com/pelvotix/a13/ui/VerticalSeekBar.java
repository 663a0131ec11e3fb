/*
 * Turns a horizontal SeekBar upright by swapping width and height in measuring and sizing,
 * rotating the canvas before drawing, and mapping the touch height to progress.
 */
package tw.com.pelvotix.a13.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn and touched vertically, its minimum at the bottom. After a programmatic
 * setProgress, btnChange redraws the thumb at its new place.
 */
public class VerticalSeekBar extends SeekBar {

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Swapped so the base class lays its track along the view's height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas c) {
		// Turning by -90 degrees and shifting by the height makes the track run bottom to top.
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// With max 100 and height 200, a touch at y 50 gives 100 - 25 = 75; the top gives max,
			// the bottom 0.
			setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
			btnChange();
			break;
		default:
			break;
		}
		return true;
	}

	public void btnChange() {
		// Resizing to the current size makes the base class place the thumb for the new progress.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}
}
