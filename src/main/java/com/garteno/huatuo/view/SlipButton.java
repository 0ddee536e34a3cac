/*
 * A toggle switch view: each click flips the state, redraws, then passes the new state to the
 * registered OnChangedListener.
 */
package com.garteno.huatuo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滑动开关：点击切换开/关，切换后回调 OnChangedListener.OnChanged
 */
public class SlipButton extends View implements View.OnClickListener {

	private boolean nowChoose = false;
	private OnChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SlipButton(Context context) {
		this(context, null);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setOnClickListener(this);
	}

	/**
	 * Setting the state from code only redraws; the listener is not called.
	 */
	public void setNowChoose(boolean nowChoose) {
		this.nowChoose = nowChoose;
		invalidate();
	}

	public boolean isNowChoose() {
		return nowChoose;
	}

	public void setOnChangeListener(OnChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// The state flips before the callback, so the listener receives the new value.
		setNowChoose(!nowChoose);
		if (listener != null) {
			listener.OnChanged(nowChoose);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		// Default size is 52 by 28 dp, scaled by screen density, unless the parent's spec fixes or
		// limits it.
		setMeasuredDimension(resolveSize((int) (52 * d), widthMeasureSpec),
				resolveSize((int) (28 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), r = h / 2;
		// 开：绿色底、圆钮在右；关：灰色底、圆钮在左
		paint.setColor(nowChoose ? 0xFF3CB371 : 0xFFBBBBBB);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(0xFFFFFFFF);
		// The knob sits one radius from the right or left edge, with a radius 3 px smaller than
		// the track's so a rim of track shows around it.
		canvas.drawCircle(nowChoose ? w - r : r, r, r - 3, paint);
	}
}
