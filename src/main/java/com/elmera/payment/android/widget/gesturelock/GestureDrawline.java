/*
 * Draws a 3x3 grid of circles and the line joining the ones the finger touches, then turns the
 * touched nodes into a code of digits 1 to 9 in touch order. A touch-down clears the path and
 * starts a new one, and each move adds any node whose circle the finger enters, once. Lifting with
 * at least one node locks the view. It then either reports the code (setting mode) or compares it
 * with password and reports success or failure. While locked, touches are swallowed until
 * clearDrawlineState runs its delayed reset.
 */
package com.elmera.payment.android.widget.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.elmera.payment.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码的九宫格与连线：节点按行编号"1".."9"，抬手后回调结果，直到clearDrawlineState才能再画
 */
public class GestureDrawline extends View {

	private boolean isVerify;
	private String password;
	private GestureCallBack callBack;

	/**
	 * Node indices 0..8 in touch order, with no repeats; index i becomes digit i+1 in the code.
	 */
	private List<Integer> path = new ArrayList<Integer>();
	private float moveX, moveY;
	private boolean drawing; // 手指按下中
	private boolean locked; // 已抬手，等待清除
	private boolean wrong; // 校验失败，显示错误颜色
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int normalColor, pressedColor, wrongColor;

	public GestureDrawline(Context context, boolean isVerify, String password, GestureCallBack callBack) {
		super(context);
		this.isVerify = isVerify;
		this.password = password;
		this.callBack = callBack;
		normalColor = getResources().getColor(R.color.light_gray);
		pressedColor = getResources().getColor(R.color.orange);
		wrongColor = getResources().getColor(R.color.red);
	}

	private float centerX(int i) {
		// The column is i % 3 and the centre sits mid-cell: in a 900 wide view, node 4 has x = (1
		// + 0.5) * 900 / 3 = 450.
		return (i % 3 + 0.5f) * getWidth() / 3;
	}

	private float centerY(int i) {
		return (i / 3 + 0.5f) * getHeight() / 3;
	}

	private float radius() {
		// Hit and drawing radius is 30% of a cell side, after integer division: a min side of 1000
		// gives 1000 / 3 = 333, then 333 * 0.3 = 99.9.
		return Math.min(getWidth(), getHeight()) / 3 * 0.3f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// After a finished gesture nothing changes until the reset, but the event is still
		// consumed.
		if (locked)
			return true;
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			path.clear();
			drawing = true;
		}
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			moveX = event.getX();
			moveY = event.getY();
			for (int i = 0; i < 9; i++) {
				// A node joins only when the point lies strictly inside its circle and it is not
				// yet in the path. Sliding past a node without entering its circle does not add
				// it.
				if (!path.contains(i) && Math.hypot(moveX - centerX(i), moveY - centerY(i)) < radius())
					path.add(i);
			}
		} else if (action == MotionEvent.ACTION_UP) {
			drawing = false;
			// A stroke that touched no node neither locks the view nor calls back.
			if (!path.isEmpty()) {
				locked = true;
				StringBuilder code = new StringBuilder();
				for (int i : path)
					code.append(i + 1);
				if (!isVerify) {
					callBack.onGestureCodeInput(code.toString());
				} else if (code.toString().equals(password)) {
					callBack.checkedSuccess();
				} else {
					// Switches the line and the selected circles to wrongColor until the reset
					// clears the flag.
					wrong = true;
					callBack.checkedFail();
				}
			}
		}
		invalidate();
		return true;
	}

	/** delayTime毫秒后清除连线，恢复可绘制 */
	public void clearDrawlineState(long delayTime) {
		// The reset runs on the UI thread after delayTime ms, clearing the path, the error flag
		// and the lock together.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				path.clear();
				wrong = false;
				locked = false;
				invalidate();
			}
		}, delayTime);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = radius();
		// The line and the selected circles share one colour, chosen by whether verification
		// failed.
		int color = wrong ? wrongColor : pressedColor;
		paint.setStrokeWidth(r / 8);
		paint.setColor(color);
		for (int k = 1; k < path.size(); k++) {
			int a = path.get(k - 1), b = path.get(k);
			canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), paint);
		}
		// The loose segment from the last node to the finger shows only while the finger is down.
		if (drawing && !path.isEmpty()) {
			int last = path.get(path.size() - 1);
			canvas.drawLine(centerX(last), centerY(last), moveX, moveY, paint);
		}
		for (int i = 0; i < 9; i++) {
			boolean selected = path.contains(i);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(selected ? color : normalColor);
			canvas.drawCircle(centerX(i), centerY(i), r, paint);
			if (selected) {
				paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(centerX(i), centerY(i), r / 3, paint);
			}
		}
	}

	public interface GestureCallBack {
		/** 设置模式：绘制完成的手势 */
		void onGestureCodeInput(String inputCode);

		/** 校验模式：手势正确 */
		void checkedSuccess();

		/** 校验模式：手势错误 */
		void checkedFail();
	}
}
