/*
 * Asks the shared push connection to reconnect when this broadcast arrives, but only if the
 * service has created a connection, that connection is down and the device reports a network.
 */
package com.syvodor.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvodor.push.service.PushService;
import com.syvodor.push.tool.Logger;
import com.syvodor.push.tool.PushClientManager;

/**
 * 网络恢复时，若推送连接已断开则立即重连，不等下一次心跳
 */
public class NetworkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		PushClientManager manager = PushService.pushClient;
		if (manager != null && !manager.isConnected() && CheckConnectRecevier.isNetworkConnected(context)) {
			Logger.info("Log", "NetworkReceiver------网络已恢复，重连--->");
			// Passing false skips closing first, since isConnected already found no open client.
			manager.reconnect(false);
		}
	}
}
