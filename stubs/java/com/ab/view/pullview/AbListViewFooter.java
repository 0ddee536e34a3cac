// Stand-in for AndBase's com.ab.view.pullview.AbListViewFooter (AndBase is served by no public registry):
// the load-more footer of AbPullListView, a progress bar and a line of text.
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class AbListViewFooter extends LinearLayout {
	private final ProgressBar progressBar;
	private final TextView tipsText;

	public AbListViewFooter(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		int bar = (int) (30 * context.getResources().getDisplayMetrics().density);
		setMinimumHeight(bar * 2);
		progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		addView(progressBar, new LinearLayout.LayoutParams(bar, bar));
		tipsText = new TextView(context);
		tipsText.setPadding(bar / 3, 0, 0, 0);
		addView(tipsText);
		setLoading(false);
	}

	public void setFooterProgressBarDrawable(Drawable drawable) {
		progressBar.setIndeterminateDrawable(drawable);
	}

	void setLoading(boolean loading) {
		progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
		tipsText.setText(loading ? "正在加载..." : "载入更多");
	}
}
