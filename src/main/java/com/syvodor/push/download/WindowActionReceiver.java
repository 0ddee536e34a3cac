/*
 * Handles the "show" and "disShow" broadcasts that PushWindow's constructor registers. On "show"
 * it hides the window and clears showEnabled while the package installer or phone app is the top
 * task, and otherwise rebuilds the window only if showEnabled was false. "disShow" clears both
 * static flags and removes the window.
 */
package com.syvodor.push.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvodor.push.tool.Logger;

final class WindowActionReceiver extends BroadcastReceiver {
	final PushWindow window;

	WindowActionReceiver(PushWindow window) {
		this.window = window;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("show")) {
			boolean installerOnTop = window
					.isPackageOnTop("com.android.packageinstaller");
			boolean phoneOnTop = window.isPackageOnTop("com.android.phone");

			if ((phoneOnTop) || (installerOnTop)) {
				if (phoneOnTop) {
					PushWindow.showEnabled = false;
					window.dismissWindow();
				} else if (installerOnTop) {
					PushWindow.showEnabled = false;
					window.dismissWindow();
				}

			} else {
				Logger.d("Log", "下载完成展示界面----231-------------->");

				if (PushWindow.showEnabled == false) {
					PushWindow.showEnabled = true;
					Logger.info("Log","下载完成展示界面----------234-------->"+ installerOnTop);
					window.showWindow();
				}

			}

		} else if (action.equals("disShow")) {
			// 设置全局变量
			PushWindow.windowShown = false;
			PushWindow.showEnabled = false;

			window.dismissWindow();
		}
	}
}
