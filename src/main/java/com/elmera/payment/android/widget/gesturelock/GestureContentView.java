/*
 * Wraps a GestureDrawline in a FrameLayout that is always measured square. The constructor passes
 * the mode, the expected code and the callback straight to the drawing view, which fills this
 * layout. setParentView adds this view centred in a host container, and clearDrawlineState
 * forwards the delayed reset. Keeping the square lets the drawing view's 3x3 grid come out with
 * square cells.
 */
package com.elmera.payment.android.widget.gesturelock;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 手势密码区域：承载GestureDrawline，在容器中居中并保持正方形
 */
public class GestureContentView extends FrameLayout {

	/**
	 * Created once in the constructor and the only child of this layout.
	 */
	private GestureDrawline gestureDrawline;

	/**
	 * @param isVerify 是否为校验模式
	 * @param password 校验模式下的正确手势
	 */
	public GestureContentView(Context context, boolean isVerify, String password, GestureDrawline.GestureCallBack callBack) {
		super(context);
		gestureDrawline = new GestureDrawline(context, isVerify, password, callBack);
		addView(gestureDrawline, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** 把手势区域加入容器 */
	public void setParentView(FrameLayout parent) {
		parent.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = MeasureSpec.getSize(widthMeasureSpec);
		// Uses the width as the side, and the height too when it is bounded: a 1080 wide by 1500
		// high spec gives 1080, and an UNSPECIFIED height leaves the width alone.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED)
			size = Math.min(size, MeasureSpec.getSize(heightMeasureSpec));
		// Hands the same EXACTLY spec to both axes, so the child is measured square whatever the
		// parent offered.
		int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		super.onMeasure(spec, spec);
	}

	/** delayTime毫秒后清除连线 */
	public void clearDrawlineState(long delayTime) {
		gestureDrawline.clearDrawlineState(delayTime);
	}
}
