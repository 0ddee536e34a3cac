// Stand-in for ShareSDK's cn.sharesdk.framework.utils.UIHandler: hands a message to a callback on the main thread.
package cn.sharesdk.framework.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UIHandler {
	public static boolean sendEmptyMessage(int what, final Handler.Callback callback) {
		Message msg = Message.obtain();
		msg.what = what;
		return new Handler(Looper.getMainLooper(), callback).sendMessage(msg);
	}
}
