/*
 * Groups a Context, a BroadcastReceiver and an action string, plus an optional Service, so they
 * can be passed around as one object. The constructor sets the first three. service stays null
 * until setService is called. Nothing is registered here; the class only keeps the references it
 * is given.
 */
package com.syvodor.push.bean;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;

public class RegistBroastBean {

	private BroadcastReceiver receiver;
	private Context activity;
	private Service service;
	private String action;

	/**
	 * @param activity
	 *            上下文
	 * @param receiver
	 *            广播接收者
	 * @param action
	 *            广播Action
	 */
	public RegistBroastBean(Context activity, BroadcastReceiver receiver,
			String action) {
		this.activity = activity;
		this.receiver = receiver;
		this.action = action;
	}

	public String getAction() {
		return action;
	}

	public Context getActivity() {
		return activity;
	}

	public BroadcastReceiver getReceiver() {
		return receiver;
	}

	public Service getService() {
		return service;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setActivity(Context activity) {
		this.activity = activity;
	}

	public void setReceiver(BroadcastReceiver receiver) {
		this.receiver = receiver;
	}

	public void setService(Service service) {
		this.service = service;
	}

}
