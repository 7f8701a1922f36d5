/*
 * Draws a 3x3 grid of small circles, filling those whose digit appears in the path string and
 * leaving the rest outlined. setPath stores a new code and redraws.
 */
package com.elmera.payment.android.widget.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.elmera.payment.android.R;

/**
 * 手势缩略图：3x3小圆点，点亮已绘制手势("1".."9")经过的节点
 */
public class LockIndicator extends View {

	private String path = "";
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPath(String path) {
		this.path = path;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = Math.min(getWidth(), getHeight()) / 3f;
		float r = cell * 0.35f;
		paint.setStrokeWidth(r / 4);
		for (int i = 0; i < 9; i++) {
			// Node i is lit when the character '1'+i occurs anywhere in the string, so order and
			// repeats are ignored: "159" lights the top-left, centre and bottom-right nodes.
			boolean lit = path.indexOf((char) ('1' + i)) >= 0;
			paint.setStyle(lit ? Paint.Style.FILL : Paint.Style.STROKE);
			paint.setColor(getResources().getColor(lit ? R.color.orange : R.color.light_gray));
			canvas.drawCircle((i % 3 + 0.5f) * cell, (i / 3 + 0.5f) * cell, r, paint);
		}
	}
}
