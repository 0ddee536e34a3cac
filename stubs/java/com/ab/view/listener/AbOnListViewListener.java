// Stand-in for AndBase's com.ab.view.listener.AbOnListViewListener (AndBase is served by no public registry).
package com.ab.view.listener;

public interface AbOnListViewListener {
	void onRefresh();

	void onLoadMore();
}
