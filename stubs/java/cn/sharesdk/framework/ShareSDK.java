// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (served by no public registry): nothing to start or stop offline.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}
