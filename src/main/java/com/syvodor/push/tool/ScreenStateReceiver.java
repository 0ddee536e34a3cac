/*
 * Forwards screen-on and screen-off broadcasts to the monitor's current listener and ignores other
 * actions.
 */
package com.syvodor.push.tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenStateReceiver extends BroadcastReceiver
{

	final ScreenStateMonitor monitor;

	private String actionString = null;

	ScreenStateReceiver(ScreenStateMonitor monitor)
	{
		super();
		this.monitor = monitor;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		actionString = intent.getAction();
		if (Intent.ACTION_SCREEN_ON.equals(actionString))
		{
			// register sets the listener before registering this receiver, so it is non-null here
			// unless register was given null.
			monitor.listener.onScreenOn();
		}
		else if (Intent.ACTION_SCREEN_OFF.equals(actionString))
		{
			monitor.listener.onScreenOff();
		}
	}
}
