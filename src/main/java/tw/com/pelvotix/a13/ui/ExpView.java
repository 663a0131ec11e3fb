/*
 * Draws a stick response graph for the aileron, elevator or rudder channel. It shows a filled
 * region under a line from the centre to each side edge, bent by a quadratic curve, over a dashed
 * quarter grid and a border. A refresh method reads the channel's rate and exponential parameters
 * from the shared parameter store, turns them into edge heights and curve control offsets, and
 * asks for a redraw; onDraw only reads those fields. Spacing units come from the view size,
 * captured once on the first draw. That draw also loads the aileron values, so it replaces any
 * refresh made before it.
 */
package tw.com.pelvotix.a13.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Join;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import tw.com.pelvotix.a13.A13;
import tw.com.pelvotix.a13.struct.Param;
import tw.com.pelvotix.a13.struct.ParamDatas;

public class ExpView extends View {
	private int width;
	private int height;
	private boolean initFlag = false;
	private Paint paint = new Paint();
	private Paint linePaint;
	private Paint p;
	/**
	 * Y where the right-hand line ends; it rises above the centre as the rate grows.
	 */
	private float D;
	/**
	 * Control offset for the right-hand curve: an x position when the exponential is zero or
	 * negative, a y offset otherwise.
	 */
	private float DExp;
	/**
	 * Y where the left-hand line ends, mirrored below the centre by the same rate.
	 */
	private float R;
	private float RExp;
	/**
	 * Pixels per percent of the width, and per half percent for dx2, so a value of 100 times dx2
	 * spans half the view.
	 */
	private float dx, dx2;
	private float dy, dy2;
	private float exp1;
	private float exp2;

	public ExpView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(3f);

		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setColor(Color.BLACK);
		linePaint.setStrokeWidth(2f);
		linePaint.setTextSize(20f);
		linePaint.setStrokeJoin(Join.ROUND);

		p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setStyle(Paint.Style.STROKE);
		p.setColor(Color.BLACK);
		p.setStrokeWidth(1);
		p.setTextSize(30);
		p.setStrokeWidth(1);

		// Dashed stroke, used only for the grid lines.
		PathEffect effects1 = new DashPathEffect(new float[] { 1, 4, 7, 8 }, 1);
		p.setPathEffect(effects1);

	}

	private void init() {
		initFlag = true;
		width = ExpView.this.getWidth();
		height = ExpView.this.getHeight();

		dx = width / 100f;
		dy = height / 100f;

		dx2 = width / 200f;
		dy2 = height / 200f;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Sizes are taken on the first draw, after layout, since getWidth and getHeight can still
		// be zero before it.
		if (initFlag == false) {
			init();
			refreshAilView();
		}

		final Path path = new Path();
		paint.reset();
		paint.setColor(Color.WHITE);

		// The path starts at the origin, so these four points outline the whole view; the default
		// fill style paints it white as the background.
		path.lineTo(0f, 0f);
		path.lineTo(width, 0f);
		path.lineTo(width, height);
		path.lineTo(0f, height);
		canvas.drawPath(path, paint);

		path.reset();
		paint.reset();
		paint.setColor(getResources().getColor(tw.com.pelvotix.a13.R.color.cyanine));
		// Region under the straight right-hand line: from the edge point (width, D) down to the
		// bottom, then back up to the centre; the fill closes it implicitly.
		path.moveTo(width, D);
		path.lineTo(width, height);
		path.lineTo(50f * dx, height);
		path.lineTo(50f * dx, 50f * dy);
		canvas.drawPath(path, paint);

		path.reset();
		path.moveTo(50f * dx, 50f * dy);
		path.lineTo(50f * dx, height);
		path.lineTo(0f, height);
		path.lineTo(0f, R);
		canvas.drawPath(path, paint);
 
		path.reset();
		
		paint.reset();
		paint.setStrokeWidth(2f);
		
		path.moveTo(50f * dx, 50f * dy);
		// The sign of the exponential picks the bend. Zero or negative fills the gap between chord
		// and curve in the graph colour, bulging the region outward; positive paints that gap
		// white, cutting into it.
		if (exp1 <= 0f) {
			paint.setColor(getResources().getColor(tw.com.pelvotix.a13.R.color.cyanine));
			path.quadTo(DExp, D, width, D);
		} else {
			paint.setColor(Color.WHITE);
			// Places the positive curve's control point. With height 400 (dy 4, dy2 2), rate 100
			// and exponential 60, D is 0 and DExp is 120; the sum 120 exceeds 100, so the point
			// lies on the centre line, shifted right by dx2 times 60. Smaller sums put it on the
			// right edge at D + DExp.
			if ((D + DExp) > 25f * dy) {
				path.quadTo((50f * dx) + (dx2 * exp1), 50f * dy, width, D);
			} else {
				path.quadTo(width, D + DExp, width, D);
			}
		}
		canvas.drawPath(path, paint);

		path.reset();
		path.moveTo(50f * dx, 50f * dy);
		if (exp1 <= 0f) {
			paint.setColor(Color.WHITE);
			path.quadTo(RExp, R, 0f, R);
		} else {
			paint.setColor(getResources().getColor(tw.com.pelvotix.a13.R.color.cyanine));
			// Mirror of the right-hand test, measured toward the bottom: below three quarters of
			// the height the control point sits on the centre line, otherwise on the left edge.
			if (R - RExp < 75f * dy) {
				path.quadTo((50f * dx) - (dx2 * exp1), 50f * dy, 0f, R);
			} else {
				path.quadTo(0f, R - RExp, 0f, R);
			}
		}
		canvas.drawPath(path, paint);

		path.reset();
		paint.reset();
		if (exp1 <= 0f) {
			paint.setColor(getResources().getColor(tw.com.pelvotix.a13.R.color.cyanine));
		} else {
			paint.setColor(Color.WHITE);
		}
		// Hairline chord from the edge point to the centre after the paint reset, coloured like
		// this side's curve fill.
		canvas.drawLine(width, D, 50f * dx, 50f * dy, paint);

		path.reset();
		paint.reset();
		if (exp1 <= 0f) {
			paint.setColor(Color.WHITE);
		} else {
			paint.setColor(getResources().getColor(tw.com.pelvotix.a13.R.color.cyanine));
		}
		canvas.drawLine(50f * dx, 50f * dy, 0f, R, paint);

		// Grid lines at 25, 50 and 75 percent of each axis, drawn with the dashed paint.
		path.reset();
		paint.reset();
		paint.setColor(Color.BLACK);
		path.moveTo(0f, height - (25f * dy));
		path.lineTo(width, height - (25f * dy));
		canvas.drawPath(path, p);

		path.moveTo(0f, height - (50f * dy));
		path.lineTo(width, height - (50f * dy));
		canvas.drawPath(path, p);

		path.moveTo(0f, height - (75f * dy));
		path.lineTo(width, height - (75f * dy));
		canvas.drawPath(path, p);

		path.moveTo(25f * dx, 0f);
		path.lineTo(25f * dx, height);
		canvas.drawPath(path, p);

		path.moveTo(50f * dx, 0f);
		path.lineTo(50f * dx, height);
		canvas.drawPath(path, p);

		path.moveTo(75f * dx, 0f);
		path.lineTo(75f * dx, height);
		canvas.drawPath(path, p);

		// The border is drawn last so it sits over the fills.
		paint.reset();
		paint.setStrokeWidth(2f);

		canvas.drawLine(0f, 0f, width, 0f, paint);
		canvas.drawLine(0f, 0f, 0f, height, paint);

		canvas.drawLine(width, 0f, width, height, paint);
		canvas.drawLine(0f, height, width, height, paint);

	}

	/**
	 * Recomputes edge heights and curve offsets from the aileron rate and exponential. With height
	 * 400, rate 50 gives D = 200 - 2*50 = 150 and R = 250. postInvalidate lets this be called off
	 * the UI thread.
	 */
	public void refreshAilView() {
		ParamDatas para = A13.getParameter();
		int name = Param.Ail_Rate_Up.Idx;
		float value = para.get(name);
		D = (50f * dy) - (dy2 * value);
		R = (50f * dy) + (dy2 * value);
		value = para.get(Param.Ail_Exp_Up.Idx);
		exp1 = value;
		// The sign of exp1 chooses the bend direction in onDraw; only the magnitude sets the
		// control point offsets, mirrored: x offsets scale with the width, y offsets with the
		// height.
		if (value < 0)
			value *= -1;
		// Zero or negative: the offsets are x positions measured in from the right and left edges.
		// Positive: both are the same y offset.
		if (exp1 <= 0f) {
			DExp = width - (dx2 * value);
			RExp = dx2 * value;
		} else {
			DExp = dy2 * value;
			RExp = dy2 * value;
		}
		postInvalidate();
	}

	/**
	 * Same computation as refreshAilView, from the elevator rate and exponential.
	 */
	public void refreshEleView() {
		ParamDatas para = A13.getParameter();
		int name = Param.Ele_Rate_Up.Idx;
		float value = para.get(name);
		D = (50f * dy) - (dy2 * value);
		R = (50f * dy) + (dy2 * value);
		value = para.get(Param.Ele_Exp_Up.Idx);
		exp1 = value;
		if (value < 0)
			value *= -1;
		if (exp1 <= 0f) {
			DExp = width - (dx2 * value);
			RExp = dx2 * value;
		} else {
			DExp = dy2 * value;
			RExp = dy2 * value;
		}
		postInvalidate();
	}

	/**
	 * Same computation as refreshAilView, from the rudder rate and exponential.
	 */
	public void refreshRudView() {
		ParamDatas para = A13.getParameter();
		int name = Param.Rud_Rate_Up.Idx;
		float value = para.get(name);
		D = (50f * dy) - (dy2 * value);
		R = (50f * dy) + (dy2 * value);
		value = para.get(Param.Rud_Exp_Up.Idx);
		exp1 = value;
		if (value < 0)
			value *= -1;
		if (exp1 <= 0f) {
			DExp = width - (dx2 * value);
			RExp = dx2 * value;
		} else {
			DExp = dy2 * value;
			RExp = dy2 * value;
		}
		postInvalidate();
	}

}
