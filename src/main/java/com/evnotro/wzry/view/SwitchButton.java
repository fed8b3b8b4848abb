/*
 * Draws a two-state switch itself rather than using a platform drawable. The constructor reads
 * three colours from the styled attributes, each with a fixed fallback. onMeasure asks for 48 by
 * 28 dp. onDraw paints a pill-shaped track in the tint colour when checked or the back colour when
 * not, then puts the thumb at the right or left end. setChecked repaints on every state change.
 */
package com.evnotro.wzry.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.evnotro.wzry.R;

/**
 * On/off switch drawn as a rounded track with a round thumb, left when off and right when on. A
 * click toggles it.
 */
public class SwitchButton extends CompoundButton {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private final int backColor, thumbColor, tintColor;

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);
		backColor = a.getColor(R.styleable.SwitchButton_kswBackColor, 0xFFCCCCCC);
		thumbColor = a.getColor(R.styleable.SwitchButton_kswThumbColor, 0xFFFFFFFF);
		tintColor = a.getColor(R.styleable.SwitchButton_kswTintColor, 0xFF42BD41);
		// TypedArray is a pooled resource, so it is released as soon as the three colours are
		// copied out.
		a.recycle();
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// At density 2 this asks for 96 by 56 px; an exact spec replaces that size and an at-most
		// spec caps it.
		setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), r = h / 2;
		rect.set(0, 0, w, h);
		paint.setColor(isChecked() ? tintColor : backColor);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(thumbColor);
		// The thumb radius is h/2 - h/10, so for h = 56 it is 28 - 5.6 = 22.4, leaving a 5.6 px
		// ring of track round it.
		canvas.drawCircle(isChecked() ? w - r : r, r, r - h / 10, paint);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// onDraw reads isChecked, so without this repaint the thumb would stay where it was until
		// something else redrew the view.
		invalidate();
	}
}
