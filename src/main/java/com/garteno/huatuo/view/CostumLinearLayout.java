package com.garteno.huatuo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root of the floating bottom bar (pharmacist, add to cart) that ProductDetailActivity adds to the window manager.
 */
public class CostumLinearLayout extends LinearLayout {

	public CostumLinearLayout(Context context) {
		super(context);
	}

	/**
	 * This constructor is the one used when the layout is inflated from XML.
	 */
	public CostumLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
