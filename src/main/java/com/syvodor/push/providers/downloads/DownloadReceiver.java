/*
 * Every received intent, whatever its action, starts the download service through PushUtils so
 * unfinished tasks continue.
 */
package com.syvodor.push.providers.downloads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvodor.push.tool.PushUtils;

/**
 * 开机后重启下载服务，继续未完成的下载
 */
public class DownloadReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		PushUtils.startDownloadService(context);
	}
}
