package com.garteno.huatuo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root of the floating buttons (back to top, cart) that ProductDetailActivity adds to the window manager.
 */
public class CostumFragmentLayout extends FrameLayout {

	public CostumFragmentLayout(Context context) {
		super(context);
	}

	/**
	 * This constructor is the one used when the layout is inflated from XML.
	 */
	public CostumFragmentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
