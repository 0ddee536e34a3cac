/*
 * Reports screen on and off changes to one ScreenStateListener through a broadcast receiver, and
 * on register reports the current state at once so the listener starts in sync.
 */
package com.syvodor.push.tool;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import java.lang.reflect.Method;

public final class ScreenStateMonitor
{

	ScreenStateListener listener;

	private Context context;

	private ScreenStateReceiver receiver;

	private static Method isScreenOnMethod;

	public ScreenStateMonitor(Context context)
	{
		this.context = context;
		receiver = new ScreenStateReceiver(this);
		try
		{
			// Looked up by reflection and kept static; if the lookup fails the field stays null.
			ScreenStateMonitor.isScreenOnMethod = PowerManager.class
					.getMethod("isScreenOn", new Class[0]);
		}
		catch (NoSuchMethodException ex)
		{
		}
	}

	private static boolean isScreenOn(PowerManager powerManager)
	{
		// Any reflection failure, including a null method, returns false, so the screen reads as
		// off.
		boolean b = false;
		try
		{
			b = (boolean) ScreenStateMonitor.isScreenOnMethod.invoke(
					powerManager, new Object[0]);
		}
		catch (Exception ex)
		{
		}
		return b;
	}

	/**
	 * Valid only after register; unregistering a receiver that is not registered throws
	 * IllegalArgumentException.
	 */
	public final void unregister()
	{
		this.context.unregisterReceiver(this.receiver);
	}

	/**
	 * 
	 * 监听屏幕变化
	 * 
	 * @param listener
	 */
	public final void register(ScreenStateListener listener)
	{
		this.listener = listener;
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		// The listener is assigned before the receiver is registered, so broadcasts find it set.
		this.context.registerReceiver(this.receiver, intentFilter);

		final PowerManager powerManager = (PowerManager) this.context
				.getSystemService(Context.POWER_SERVICE);
		if (isScreenOn(powerManager))
		{
			if (this.listener != null)
			{
				this.listener.onScreenOn();
			}
		}
		else if (this.listener != null)
		{
			this.listener.onScreenOff();
		}
	}
}
