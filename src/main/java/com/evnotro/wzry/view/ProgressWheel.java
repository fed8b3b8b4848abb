/*
 * Reads colours, widths, text size and text from XML attributes, with density-scaled defaults,
 * into three paints. Each draw fits a square circle into the view's top-left corner. The setters
 * change a paint or value and call invalidate so the next draw shows it; they touch the view, so
 * call them on the UI thread.
 */
package com.evnotro.wzry.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evnotro.wzry.R;

/**
 * Circular progress: a rim circle, a bar arc from the top (progress 360 = full circle) and a text
 * in the middle.
 */
public class ProgressWheel extends View {
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private int progress = 0;
	private String text;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);
		// Colours fall back to semi-transparent black for the bar, light grey for the rim and
		// black for the text when the XML leaves them out.
		barPaint.setColor(a.getColor(R.styleable.ProgressWheel_pwBarColor, 0xAA000000));
		// getDimension returns pixels, so the 3dp default is multiplied by density: 3 at density 2
		// is 6px.
		barPaint.setStrokeWidth(a.getDimension(R.styleable.ProgressWheel_pwBarWidth, 3 * density));
		rimPaint.setColor(a.getColor(R.styleable.ProgressWheel_pwRimColor, 0xAADDDDDD));
		rimPaint.setStrokeWidth(a.getDimension(R.styleable.ProgressWheel_pwRimWidth, 3 * density));
		textPaint.setColor(a.getColor(R.styleable.ProgressWheel_pwTextColor, 0xFF000000));
		textPaint.setTextSize(a.getDimension(R.styleable.ProgressWheel_pwTextSize, 14 * density));
		text = a.getString(R.styleable.ProgressWheel_pwText);
		// Values are read before recycle, since the TypedArray can't be used after it.
		a.recycle();
		// STROKE draws only outlines, so the arcs form rings rather than filled pies.
		barPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStyle(Paint.Style.STROKE);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Strokes are centred on the path, so an inset of half the wider stroke keeps both inside
		// the view. With 6px strokes the inset is 3px.
		float inset = Math.max(barPaint.getStrokeWidth(), rimPaint.getStrokeWidth()) / 2;
		// Uses the shorter side, so a 200x100 view draws a 100px circle at its left.
		float size = Math.min(getWidth(), getHeight());
		bounds.set(inset, inset, size - inset, size - inset);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		// -90 is twelve o'clock, and the sweep is progress in degrees clockwise: 90 is a quarter
		// ring. Anything from 360 up draws a full ring.
		canvas.drawArc(bounds, -90, progress, false, barPaint);
		if (text != null) {
			// ascent is negative, so subtracting half of descent plus ascent moves the baseline
			// down to centre the text. With ascent -14 and descent 4, the baseline is the centre
			// plus 5.
			canvas.drawText(text, size / 2, size / 2 - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		}
	}

	public void setProgress(int progress) {
		// Progress is in degrees, not percent: 50 percent is 180.
		this.progress = progress;
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	public void setRimColor(int color) {
		rimPaint.setColor(color);
		invalidate();
	}

	public void setBarColor(int color) {
		barPaint.setColor(color);
		invalidate();
	}

	public void setTextColor(int color) {
		textPaint.setColor(color);
		invalidate();
	}
}
