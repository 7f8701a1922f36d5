/*
 * Adds a header and a footer to a ListView. Touch moves resize the header. Releasing it past
 * headerHeight sets refreshing and calls onRefresh. A Scroller then animates the header height,
 * read back in computeScroll, to headerHeight or 0. The footer calls onLoadMore when tapped or
 * when scrolling stops with it in view. The listener must be set before either event can fire, and
 * the caller ends each state with stopRefresh or stopLoadMore.
 */
package com.elmera.payment.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.elmera.payment.android.R;

/**
 * ListView with a pull-to-refresh header and a "load more" footer. The header is row 0, so data
 * rows start at position 1.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	IXListViewListener listener;
	Scroller scroller;
	/**
	 * -1 means no gesture is being tracked; the first touch event sets it even if ACTION_DOWN was
	 * not seen.
	 */
	float lastY = -1;

	View headerView, headerArrow, headerProgress;
	TextView headerHint, headerTime;
	/** 头部内容高度，下拉超过它松开即刷新 */
	int headerHeight;
	boolean refreshing;

	View footerContent, footerProgress;
	TextView footerHint;
	boolean pullLoad, loading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		LayoutInflater inflater = LayoutInflater.from(context);

		headerView = inflater.inflate(R.layout.xlistview_header, null);
		headerArrow = headerView.findViewById(R.id.xlistview_header_arrow);
		headerProgress = headerView.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) headerView.findViewById(R.id.xlistview_header_time);
		// This value comes from the layout params, so the header content needs a fixed height in
		// its layout; wrap_content would give a negative value.
		headerHeight = headerView.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		// The header starts closed; pulling grows its height. A list measures a row of height 0
		// as wrap content, so the header sits in a frame that keeps the height exactly.
		LinearLayout headerFrame = new LinearLayout(context);
		headerFrame.addView(headerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Not selectable, so tapping it never reaches the item click.
		addHeaderView(headerFrame, null, false);

		View footerView = inflater.inflate(R.layout.xlistview_footer, null);
		footerContent = footerView.findViewById(R.id.xlistview_footer_content);
		footerProgress = footerView.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footerContent.setVisibility(View.GONE);
		addFooterView(footerView, null, false);

		setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		// Only the content is hidden; the footer row stays in the list and still counts in
		// getCount.
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			headerProgress.setVisibility(View.INVISIBLE);
			headerArrow.setVisibility(View.VISIBLE);
			headerArrow.setRotation(0);
			headerHint.setText(R.string.xlistview_header_hint_normal);
			// refreshing is already false here, so this animates the header closed to 0.
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		loading = false;
		footerProgress.setVisibility(View.GONE);
		footerHint.setVisibility(View.VISIBLE);
	}

	void startLoadMore() {
		// Blocks a second request while one is in progress, and does nothing when loading more is
		// disabled.
		if (!pullLoad || loading) {
			return;
		}
		loading = true;
		footerHint.setVisibility(View.INVISIBLE);
		footerProgress.setVisibility(View.VISIBLE);
		listener.onLoadMore();
	}

	int getVisibleHeight() {
		return headerView.getLayoutParams().height;
	}

	void setVisibleHeight(int height) {
		// Clamped at 0, so pushing up farther than the header is open simply closes it.
		headerView.getLayoutParams().height = Math.max(height, 0);
		headerView.requestLayout();
	}

	void updateHeaderHeight(float delta) {
		setVisibleHeight(getVisibleHeight() + (int) delta);
		if (!refreshing) {
			boolean ready = getVisibleHeight() > headerHeight;
			headerArrow.setRotation(ready ? 180 : 0);
			headerHint.setText(ready ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
		// Keeps the list at the header row while the header's height changes.
		setSelection(0);
	}

	/** 回弹：刷新中停在头部高度，否则收起 */
	void resetHeaderHeight() {
		int height = getVisibleHeight();
		// A refreshing header already at or below its full height is left where it is, not grown
		// back.
		if (refreshing && height <= headerHeight) {
			return;
		}
		int target = refreshing ? headerHeight : 0;
		// The scroller's y carries the header height. Released at 150 with headerHeight 60, it
		// runs -90 to reach 60 while refreshing, or -150 to reach 0 otherwise, over 400ms.
		scroller.startScroll(0, height, 0, target - height, 400);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Resizing happens only while the header row is on screen. An open header takes upward
			// moves first, so it closes before the list scrolls.
			if (getFirstVisiblePosition() == 0 && (getVisibleHeight() > 0 || deltaY > 0)) {
				// Damped so the header follows the finger at about half speed.
				updateHeaderHeight(deltaY / 1.8f);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A release past headerHeight starts a refresh only if none is running;
				// resetHeaderHeight then settles the header at headerHeight.
				if (!refreshing && getVisibleHeight() > headerHeight) {
					refreshing = true;
					headerArrow.setVisibility(View.INVISIBLE);
					headerProgress.setVisibility(View.VISIBLE);
					headerHint.setText(R.string.xlistview_header_hint_loading);
					listener.onRefresh();
				}
				resetHeaderHeight();
			}
			break;
		}
		// The event is always passed on, so normal list scrolling and clicks still work.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// Applies one animation frame and schedules the next until the scroller finishes.
			setVisibleHeight(scroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Scrolling a list longer than the screen until the footer shows loads the next page; a
		// short list loads more only by tapping the footer.
		if (scrollState == SCROLL_STATE_IDLE && getFirstVisiblePosition() > 0
				&& getLastVisiblePosition() == getCount() - 1) {
			// A last visible position of getCount() - 1 means the footer row is on screen.
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
