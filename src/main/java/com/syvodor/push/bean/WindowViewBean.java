/*
 * Mutable holder for a Context, a title, a message, positive and negative texts, an icon URL, a
 * cancelable flag and a tag. It has no logic. Each field starts null, except cancelable, which
 * starts false. Each field has its own setter and getter, and no setter checks or changes the
 * value it is given.
 */
package com.syvodor.push.bean;

import android.content.Context;

public class WindowViewBean {

	private Context context;
	private String title ;
	private String message ;
	private String positiveText ;
	private String negativeText ;
	private String iconUrl;
	/**
	 * Stays false until setCancelable(true) is called.
	 */
	private boolean cancelable;
	private String tag;

	public final Context getContext() {
		return context;
	}

	public final void setContext(Context context) {
		this.context = context;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void setCancelable(boolean f) {
		cancelable = f;
	}

	public final String getTitle() {
		return title;
	}

	public final void setMessage(String s) {
		message = s;
	}

	public final String getMessage() {
		return message;
	}

	public final void setPositiveText(String s) {
		positiveText = s;
	}

	public final String getPositiveText() {
		return positiveText;
	}

	public final void setNegativeText(String s) {
		negativeText = s;
	}

	public final String getNegativeText() {
		return negativeText;
	}

	public final void setIconUrl(String s) {
		iconUrl = s;
	}

	public final String getIconUrl() {
		return iconUrl;
	}

	public final void setTag(String s) {
		tag = s;
	}

	public final boolean isCancelable() {
		return cancelable;
	}

	public final String getTag() {
		return tag;
	}

}
