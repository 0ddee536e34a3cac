/*
 * Fetches the reminder period for this app's appkey and reads the whole reply. It stores the
 * integer "days" inside the saved reminder JSON, then stamps the fetch time and raises the shared
 * success flag that RetryRunnable polls.
 */
package com.syvodor.push.receiver;

import android.content.Context;

import com.syvodor.push.tool.Consts;
import com.syvodor.push.tool.Logger;
import com.syvodor.push.tool.PushUtils;
import com.syvodor.push.tool.Tool;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 向服务器取智能提醒的周期（{"days":n}），更新本地的提醒设置
 */
class ReminderRunnable implements Runnable {

	private final CheckConnectRecevier receiver;

	ReminderRunnable(CheckConnectRecevier receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		try {
			Context context = receiver.manager.getService();
			HttpURLConnection connection = (HttpURLConnection) new URL(
					Consts.getRemindAddress(Tool.getMetaDataByKey(context, "appkey"))).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			// Any failure lands in the catch and leaves the success flag unchanged: an HTTP error,
			// a reply without an integer "days", or a stored reminder value that is not JSON.
			int days = new JSONObject(out.toString("UTF-8")).getInt("days");
			JSONObject remindInfo = new JSONObject(PushUtils.getStringValue(context, Consts.OPEN_REMIND_MESSAGE_NAME));
			// The period is stored as a string, so 7 becomes "7".
			remindInfo.put("days", days + "");
			PushUtils.storeStringPref(context, Consts.OPEN_REMIND_MESSAGE_NAME, remindInfo.toString());
			PushUtils.storeStringPref(context, Consts.REMIND_LAST_TIME_CONNECT_SERVICE, System.currentTimeMillis() + "");
			Consts.IS_SUCCESS_GET_REMIND_RESULT = true;
		} catch (Exception e) {
			Logger.warn("智能提醒", "ReminderRunnable----获取提醒周期失败--->" + e);
		}
	}
}
