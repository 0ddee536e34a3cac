/*
 * Lays adapter items out in one row from left to right and scrolls by shifting every child's left
 * edge, without using View scrolling. Adapter changes set mDataChanged through the observer, and
 * the next measure or layout pass calls populate to rebuild the children, passing old views back
 * by position. onLayout works out the scroll range from the summed child widths, and touch
 * handling moves mScrollX inside that range and requests another layout.
 */
package com.garteno.huatuo.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 水平排列的列表：按适配器顺序从左到右摆放各项，内容超出宽度时可左右拖动
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Starts true so the first measure pass builds the children; cleared by populate.
	 */
	private boolean mDataChanged = true;
	/**
	 * Horizontal offset in pixels, kept between 0 and mMaxScrollX and applied by placing the
	 * children further left.
	 */
	private int mScrollX = 0;
	/**
	 * Summed child width minus the inner width, never negative; recomputed on every layout.
	 */
	private int mMaxScrollX = 0;
	private float mLastX;
	private boolean mDragging;
	private final int mTouchSlop;

	/**
	 * Change and invalidation are handled the same way: children are marked stale and a new
	 * measure and layout is requested.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// A new adapter always starts scrolled to the left edge.
		mScrollX = 0;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/** 数据变化后按位置重新取得每一项（旧的项作为 convertView 交回适配器） */
	private void populate() {
		if (!mDataChanged) {
			return;
		}
		mDataChanged = false;
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		// Keeps the current children before removal so item i can reuse old view i; old views
		// beyond the new count are dropped, and new items beyond the old count get null.
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		for (int i = 0; i < count; i++) {
			View child = mAdapter.getView(i, i < old.length ? old[i] : null, this);
			LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			// addViewInLayout does not request another layout while one is running; -1 appends, so
			// child order matches adapter position.
			addViewInLayout(child, -1, lp, true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		populate();
		int height = 0;
		// Under an EXACTLY height the children get exactly the inner height; otherwise they
		// measure freely and the tallest decides.
		int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec)
						- getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		// Height is the tallest child plus padding, resolved against the spec: children 40 and 56
		// px with 8 px padding on each side give 72 under AT_MOST 100.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		populate();
		int total = 0;
		for (int i = 0; i < getChildCount(); i++) {
			total += getChildAt(i).getMeasuredWidth();
		}
		// Example: three 120 px children in a 300 px view with 10 px padding each side give 360 -
		// 280 = 80 px of range; the next line pulls mScrollX back if the content shrank.
		mMaxScrollX = Math.max(0, total - (r - l - getPaddingLeft() - getPaddingRight()));
		mScrollX = Math.min(mScrollX, mMaxScrollX);
		int left = getPaddingLeft() - mScrollX;
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children added after onMeasure or that asked for a new layout are measured here,
			// with the inner height as the limit.
			if (child.isLayoutRequested() || child.getMeasuredWidth() == 0) {
				child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(b - t - getPaddingTop() - getPaddingBottom(), MeasureSpec.AT_MOST));
			}
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only a horizontal move beyond the touch slop is taken from the children, so taps still
		// reach them.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mLastX) > mTouchSlop) {
				mDragging = true;
			}
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			return true;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) (mLastX - ev.getX());
			mLastX = ev.getX();
			// A finger moving left gives a positive dx and a larger offset: mScrollX 30 and a move
			// from x 200 to 150 give 80, clamped to 0..mMaxScrollX.
			int next = Math.max(0, Math.min(mMaxScrollX, mScrollX + dx));
			if (next != mScrollX) {
				mScrollX = next;
				// Once the content has moved, parents stop intercepting the rest of this gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
				requestLayout();
			}
			return true;
		default:
			// UP, CANCEL and any other action end the drag state.
			mDragging = false;
			return true;
		}
	}
}
