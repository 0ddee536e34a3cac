// Stand-in for AndBase's com.ab.view.pullview.AbListViewHeader (AndBase is served by no public registry):
// the pull-to-refresh header of AbPullListView, a progress bar and a line of text whose shown height
// follows the pull.
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class AbListViewHeader extends LinearLayout {
	static final int STATE_NORMAL = 0;
	static final int STATE_READY = 1;
	static final int STATE_REFRESHING = 2;

	private final LinearLayout content;
	private final ProgressBar progressBar;
	private final TextView tipsText;
	/** Height of the header when fully shown; a pull past it releases into a refresh. */
	final int fullHeight;

	public AbListViewHeader(Context context) {
		super(context);
		setOrientation(VERTICAL);
		fullHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		content = new LinearLayout(context);
		content.setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(View.GONE);
		int bar = fullHeight / 2;
		content.addView(progressBar, new LinearLayout.LayoutParams(bar, bar));
		tipsText = new TextView(context);
		tipsText.setPadding(bar / 3, 0, 0, 0);
		content.addView(tipsText);
		addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		setState(STATE_NORMAL);
	}

	public void setHeaderProgressBarDrawable(Drawable drawable) {
		progressBar.setIndeterminateDrawable(drawable);
	}

	void setState(int state) {
		progressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		tipsText.setText(state == STATE_REFRESHING ? "正在刷新..." : state == STATE_READY ? "松开刷新" : "下拉刷新");
	}

	void setVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) content.getLayoutParams();
		lp.height = Math.max(0, height);
		content.setLayoutParams(lp);
	}

	int getVisibleHeight() {
		return content.getLayoutParams().height;
	}
}
