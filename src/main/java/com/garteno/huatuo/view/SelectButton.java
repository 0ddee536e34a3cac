package com.garteno.huatuo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Tab button of the category screen; SortActivity switches its background and enabled state.
 */
public class SelectButton extends Button {

	/**
	 * Only the XML constructor exists, so it cannot be created from code alone.
	 */
	public SelectButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
