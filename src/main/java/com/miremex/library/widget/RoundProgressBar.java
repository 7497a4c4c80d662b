/*
 * Draws a circular progress indicator. setProgress clamps the value and schedules a redraw. onDraw
 * then paints a faint full ring, an orange arc from the top whose sweep is 3.6 degrees per
 * percent, and the percentage text centred in the ring.
 */
package com.miremex.library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring with an arc for the progress (0-100) and the percentage in the middle. */
public class RoundProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** Out-of-range values are clamped; safe from any thread. */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = 4 * getResources().getDisplayMetrics().density;
		// The radius is the smaller half-side minus one stroke width, so the ring is not clipped
		// at the edges; at 25 percent the arc sweeps 90 degrees, from -90 (the top) round to the
		// right.
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) - stroke;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(0x44000000);
		canvas.drawCircle(cx, cy, r, paint);
		paint.setColor(0xffff6600);
		oval.set(cx - r, cy - r, cx + r, cy + r);
		canvas.drawArc(oval, -90, 3.6f * progress, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(r * 0.6f);
		// ascent is negative, so subtracting half of ascent plus descent lowers the baseline just
		// enough to centre the text vertically on cy.
		canvas.drawText(progress + "%", cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
	}
}
