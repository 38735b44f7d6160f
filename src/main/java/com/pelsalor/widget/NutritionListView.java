package com.pelsalor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView that keeps the current section's header pinned at its top. Its
 * {@link NutritionListViewAdapter} calls configureHeaderView on every scroll; the adapter's
 * getPinnedHeaderState decides whether the pinned header is hidden, shown, or pushed up by the
 * next section, and configurePinnedHeader fills it in.
 */
public class NutritionListView extends ListView {

	/**
	 * Never added as a child: it is measured, laid out and drawn here by hand.
	 */
	View headerView;
	boolean headerViewVisible;
	int headerViewWidth;
	int headerViewHeight;

	public NutritionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		headerView = view;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			// Measured with the list's own specs on every measure pass.
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerViewWidth = headerView.getMeasuredWidth();
			headerViewHeight = headerView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (headerView != null) {
			headerView.layout(0, 0, headerViewWidth, headerViewHeight);
			// Refreshed from the first visible row after every layout pass.
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	public void configureHeaderView(int position) {
		if (headerView == null || !(getAdapter() instanceof NutritionListViewAdapter)) {
			return;
		}
		NutritionListViewAdapter adapter = (NutritionListViewAdapter) getAdapter();
		switch (adapter.getPinnedHeaderState(position)) {
		case NutritionListViewAdapter.PINNED_HEADER_GONE:
			headerViewVisible = false;
			break;
		case NutritionListViewAdapter.PINNED_HEADER_VISIBLE:
			// An alpha of 255 is fully opaque.
			adapter.configurePinnedHeader(headerView, position, 255);
			headerView.layout(0, 0, headerViewWidth, headerViewHeight);
			headerViewVisible = true;
			break;
		case NutritionListViewAdapter.PINNED_HEADER_PUSHED_UP:
			View firstView = getChildAt(0);
			if (firstView == null) {
				break;
			}
			// The last row of a section pushes the header up by as much as the row has left.
			int bottom = firstView.getBottom();
			// Example: a 40 px header and a first row ending at 25 give y = -15. The header sits
			// 15 px above the top, with alpha 255 × 25 / 40 = 159.
			int y = bottom < headerViewHeight ? bottom - headerViewHeight : 0;
			// Guards against division by zero before the header has been measured.
			int alpha = headerViewHeight == 0 ? 255 : 255 * (headerViewHeight + y) / headerViewHeight;
			adapter.configurePinnedHeader(headerView, position, alpha);
			headerView.layout(0, y, headerViewWidth, headerViewHeight + y);
			headerViewVisible = true;
			break;
		}
		// Redraws so dispatchDraw applies the new visibility and position.
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerViewVisible) {
			// Drawn after the rows, so it covers them.
			drawChild(canvas, headerView, getDrawingTime());
		}
	}
}
