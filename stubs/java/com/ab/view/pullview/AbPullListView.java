// Stand-in for AndBase's com.ab.view.pullview.AbPullListView (AndBase is served by no public registry):
// a ListView with exactly one header (pull down at the top, then release, to refresh) and a footer
// (tap it, or drag up at the end of the list, to load more).
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ab.view.listener.AbOnListViewListener;

public class AbPullListView extends ListView {
	private final AbListViewHeader header;
	private final AbListViewFooter footer;
	private AbOnListViewListener listener;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = true;
	private boolean refreshing;
	private boolean loading;
	private float lastY = -1;
	private float downY;

	public AbPullListView(Context context) {
		this(context, null);
	}

	public AbPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new AbListViewHeader(context);
		addHeaderView(header, null, false);
		footer = new AbListViewFooter(context);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (pullLoadEnable && getFooterViewsCount() == 0) {
			addFooterView(footer, null, false);
		}
		super.setAdapter(adapter);
	}

	public AbListViewHeader getHeaderView() {
		return header;
	}

	public AbListViewFooter getFooterView() {
		return footer;
	}

	public void setAbOnListViewListener(AbOnListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			header.setVisibleHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		if (!enable) {
			removeFooterView(footer);
		} else if (getAdapter() != null && getFooterViewsCount() == 0) {
			addFooterView(footer, null, false);
		}
	}

	public void stopRefresh() {
		refreshing = false;
		header.setState(AbListViewHeader.STATE_NORMAL);
		header.setVisibleHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footer.setLoading(false);
	}

	private void startLoadMore() {
		if (!pullLoadEnable || loading) {
			return;
		}
		loading = true;
		footer.setLoading(true);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			downY = lastY;
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY < 0) {
				lastY = ev.getRawY();
				downY = lastY;
			}
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
					&& (header.getVisibleHeight() > 0 || deltaY > 0)) {
				header.setVisibleHeight(header.getVisibleHeight() + (int) (deltaY / 2));
				header.setState(header.getVisibleHeight() >= header.fullHeight ? AbListViewHeader.STATE_READY
						: AbListViewHeader.STATE_NORMAL);
				setSelection(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float moved = ev.getRawY() - downY;
			lastY = -1;
			if (!refreshing && header.getVisibleHeight() > 0) {
				if (header.getVisibleHeight() >= header.fullHeight) {
					refreshing = true;
					header.setVisibleHeight(header.fullHeight);
					header.setState(AbListViewHeader.STATE_REFRESHING);
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					header.setVisibleHeight(0);
				}
			} else if (moved < 0 && getAdapter() != null && getLastVisiblePosition() == getAdapter().getCount() - 1) {
				startLoadMore();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
