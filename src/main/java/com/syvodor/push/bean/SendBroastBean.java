/*
 * Holds the context, extras bundle and action needed to send one broadcast, stored as given with
 * no null checks and read only through getters.
 */
package com.syvodor.push.bean;

import android.content.Context;
import android.os.Bundle;

public class SendBroastBean {

	private Context context;
	private Bundle extras;
	private String action;

	/**
	 * @param context
	 *            上下文
	 * @param extras
	 *            广播携带的数据
	 * @param action
	 *            广播Action
	 */
	public SendBroastBean(Context context, Bundle extras, String action) {
		this.context = context;
		this.extras = extras;
		this.action = action;
	}

	public Context getContext() {
		return context;
	}

	public Bundle getExtras() {
		return extras;
	}

	public String getAction() {
		return action;
	}
}
