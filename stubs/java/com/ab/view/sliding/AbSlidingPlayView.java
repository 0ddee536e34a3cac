// Stand-in for AndBase's com.ab.view.sliding.AbSlidingPlayView (AndBase is served by no public registry):
// a banner of pages (addView adds a page) with a row of page dots under it. startPlay shows the next
// page every 5 seconds; a fling turns the page by hand; a tap reports the shown page's index.
package com.ab.view.sliding;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.ab.view.listener.AbOnItemClickListener;

public class AbSlidingPlayView extends LinearLayout {
	private static final long PLAY_INTERVAL = 5000;

	private final ViewFlipper flipper;
	private final LinearLayout pageLine;
	private final GestureDetector gestures;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AbOnItemClickListener itemClickListener;
	private boolean playing;

	private final Runnable playNext = new Runnable() {
		@Override
		public void run() {
			if (flipper.getChildCount() > 1) {
				flipper.showNext();
				updateDots();
			}
			handler.postDelayed(this, PLAY_INTERVAL);
		}
	};

	public AbSlidingPlayView(Context context) {
		this(context, null);
	}

	public AbSlidingPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		flipper = new ViewFlipper(context);
		super.addView(flipper, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		pageLine = new LinearLayout(context);
		int pad = dp(4);
		pageLine.setPadding(pad, pad, pad, pad);
		super.addView(pageLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (itemClickListener != null && flipper.getChildCount() > 0) {
					itemClickListener.onClick(flipper.getDisplayedChild());
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				if (flipper.getChildCount() < 2 || Math.abs(vx) < Math.abs(vy)) {
					return false;
				}
				if (vx < 0) {
					flipper.showNext();
				} else {
					flipper.showPrevious();
				}
				updateDots();
				restartTimer();
				return true;
			}
		});
		flipper.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestures.onTouchEvent(event);
			}
		});
	}

	/** Adds view as a new page of the banner. */
	@Override
	public void addView(View view) {
		flipper.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		View dot = new View(getContext());
		int size = dp(8);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
		lp.leftMargin = dp(3);
		lp.rightMargin = dp(3);
		pageLine.addView(dot, lp);
		updateDots();
	}

	public void setPageLineHorizontalGravity(int gravity) {
		pageLine.setGravity(gravity);
	}

	public void setOnItemClickListener(AbOnItemClickListener listener) {
		itemClickListener = listener;
	}

	public void startPlay() {
		playing = true;
		restartTimer();
	}

	private void restartTimer() {
		handler.removeCallbacks(playNext);
		if (playing) {
			handler.postDelayed(playNext, PLAY_INTERVAL);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		restartTimer();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacks(playNext);
	}

	private void updateDots() {
		int shown = flipper.getDisplayedChild();
		for (int i = 0; i < pageLine.getChildCount(); i++) {
			GradientDrawable d = new GradientDrawable();
			d.setShape(GradientDrawable.OVAL);
			d.setColor(i == shown ? Color.WHITE : Color.GRAY);
			pageLine.getChildAt(i).setBackgroundDrawable(d);
		}
	}

	private int dp(int v) {
		return (int) (v * getResources().getDisplayMetrics().density);
	}
}
