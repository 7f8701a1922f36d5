/*
 * Fills its width with two colored bars whose widths follow the pay-out and income values. Each
 * call to setScale stores the values and triggers a redraw.
 */
package com.elmera.payment.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.elmera.payment.android.R;

/**
 * Horizontal bar split between pay-out (green, left) and income (orange, right) in proportion.
 */
public class HorizontalScaleView extends View {

	int payOut, inCome;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public HorizontalScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScale(int payOut, int inCome) {
		this.payOut = payOut;
		this.inCome = inCome;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int total = payOut + inCome;
		// Nothing to split when both shares are 0.
		if (total == 0) {
			return;
		}
		// The float cast avoids integer division. With width 300, payOut 1 and inCome 2, the split
		// is at 100: green covers 0 to 100 and orange 100 to 300.
		float split = getWidth() * (float) payOut / total;
		paint.setColor(getResources().getColor(R.color.green));
		canvas.drawRect(0, 0, split, getHeight(), paint);
		paint.setColor(getResources().getColor(R.color.orange));
		canvas.drawRect(split, 0, getWidth(), getHeight(), paint);
	}
}
