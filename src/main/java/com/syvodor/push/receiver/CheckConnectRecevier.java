/*
 * Handles this push client's broadcasts and tells them apart by action: a plain appkey action,
 * "remindDays." plus the appkey, or "remindHour." plus the appkey. The appkey action restarts
 * PushService when no client exists, and otherwise starts a ReconnectThread. The two remind
 * actions decide whether to show a smart reminder notification, based on a stored reminder JSON
 * and the current hour. The static helpers take the receiver and read its manager field, which
 * onReceive assigns on every broadcast, so they rely on that assignment having happened. They also
 * change the static HeartbeatTimer and GprsController counters, which every caller shares.
 */
package com.syvodor.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.format.Time;

import com.syvodor.push.service.PushService;
import com.syvodor.push.tool.Consts;
import com.syvodor.push.tool.GprsController;
import com.syvodor.push.tool.HeartbeatTimer;
import com.syvodor.push.tool.Logger;
import com.syvodor.push.tool.PushClientManager;
import com.syvodor.push.tool.PushUtils;
import com.syvodor.push.tool.TempFileStore;
import com.syvodor.push.tool.Tool;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检测连接的广播接收者,可能会是socket连接断了，发广播唤醒APP
 *
 */

public class CheckConnectRecevier extends BroadcastReceiver {
	/**
	 * Reassigned from PushService.pushClient on each onReceive and may be null; registerAppKeys
	 * and the static helpers dereference it, so they need a non-null client.
	 */
	PushClientManager manager;

	/**
	 * Built once per receiver instance, but each remindDays server request starts it on a new
	 * Thread.
	 */
	private Runnable retryTask = new RetryRunnable(this);

	/**
	 * 向所有已经注册帐号发广播，登陆失败
	 */
	final void registerAppKeys() {
		// If Consts.PNBean exists, this app's own package and appkey are first put into the map it
		// returns, so the app notifies itself too. Otherwise the appkeys come from the JSON keys
		// in serviceData.temp. Any exception ends the loop quietly.
		try {
			if (Consts.PNBean != null) {
				HashMap<String, String> registerList = Consts.PNBean.getRegisterList();
				registerList.put(manager.getService().getPackageName(), Tool.getMetaDataByKey(manager.getService(), "appkey"));
				for (String packageName : registerList.keySet()) {
					String appkey = registerList.get(packageName);
					manager.notifyDisconnected(appkey);
				}
			} else {
				TempFileStore tempFileStore = new TempFileStore(manager.getService(), "serviceData.temp");
				String content = tempFileStore.read();
				if (content != null && content.length() > 0) {
					try {
						JSONObject registerList = new JSONObject(content);
						Iterator<String> iterator = registerList.keys();
						while (iterator.hasNext()) {
							String appkey = iterator.next();
							// An entry whose value is "ismain" is skipped, and the app's own
							// appkey is notified once after the loop instead.
							if (registerList.get(appkey).equals("ismain")) {
								continue;
							}
							manager.notifyDisconnected(appkey);
						}
						manager.notifyDisconnected(Tool.getMetaDataByKey(manager.getService(), "appkey"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 累计心跳时间，超过10分钟时进行双向心跳检测
	 */
	static void updateHeartbeatTime(CheckConnectRecevier receiver, boolean connected) {
		// Each connected call adds heartInterval to the running total. With 30000 ms, 21 calls
		// bring it to 630000, and the 22nd call sees more than 600000, may run the two-way check,
		// and resets the total to 0. A disconnected call resets it at once.
		if (connected) {
			Logger.info("Log", "CheckConnectRecevier-----------longTime的值-------->" + GprsController.getLongTime());
			if (GprsController.getLongTime() > 600000L) {
				Logger.info("Log", "CheckConnectRecevier-----------开始双向心跳----------->");
				boolean canCheck = GprsController.canCheckConnection();
				Logger.info("Log", "GPRSControler--------------53------双向心跳----> 是否可以检测连接------------>" + canCheck);
				if (canCheck) {
					Logger.info("Log", "GPRSControler--------------53------执行双向心跳检测------------>");
					new GprsController().checkDoubleHeartbeat();
				}
				GprsController.setLongTime(0L);
			} else {
				GprsController.setLongTime(GprsController.getLongTime() + HeartbeatTimer.heartInterval);
			}
		} else {
			GprsController.setLongTime(0L);
		}
	}

	/**
	 * timeDiff is now minus the due time. A positive value means the reminder is overdue and fires
	 * within the hour window. Zero or negative fires only within 10 minutes before the due time.
	 */
	final void handleRemind(Context context, JSONObject remindInfo, long timeDiff) {
		try {
			boolean isOpen = remindInfo.getBoolean("isOpen");
			if (isOpen) {
				long absDiff = Math.abs(timeDiff);
				if (timeDiff > 0) {
					// 现在时间已经超过理论时间，提醒
					Logger.debug("智能提醒", "CheckConnectReceiver---------459---现在时间已经超过理论时间，提醒---->");
					Time now = new Time();
					now.setToNow();
					int hour = now.hour;// 0-23
					String startTime = remindInfo.getString("startTime");
					String endTime = remindInfo.getString("endTime");
					// Only JSONException is caught here, so a non-numeric startTime or endTime
					// throws NumberFormatException out to the caller.
					int sTime = Integer.parseInt(startTime);
					int eTime = Integer.parseInt(endTime);
					// Both bounds are inclusive hours. With start "8" and end "22", 22:59 still
					// qualifies.
					if (hour >= sTime && hour <= eTime) {
						Logger.debug("智能提醒", "CheckConnectReceiver--------473--时间满足--开始智能提醒-->");
						PushUtils.showNotification(context, remindInfo);
						// Stamping openTime with now pushes the next due time a full "days" period
						// ahead, so the same reminder is not shown again on the next alarm.
						remindInfo.put("openTime", System.currentTimeMillis() + "");
						PushUtils.storeStringPref(context, Consts.OPEN_REMIND_MESSAGE_NAME, remindInfo.toString());
					} else {
						Logger.debug("智能提醒", "CheckConnectReceiver-------399---时间段不满足，开启小时闹钟，进行检测--->");
					}
					return;
				} else {
					// 现在时间还没有到理论时间，只有满足10分钟内的时差，才提醒
					if (absDiff < 10 * 60 * 1000) {
						Logger.debug("智能提醒", "CheckConnectReceiver---------488---现在时间的误差是允许的，提醒---->");
						Time now = new Time();
						now.setToNow();
						int hour = now.hour;// 0-23
						try {
							String startTime = remindInfo.getString("startTime");
							String endTime = remindInfo.getString("endTime");
							int sTime = Integer.parseInt(startTime);
							int eTime = Integer.parseInt(endTime);
							if (hour >= sTime && hour <= eTime) {
								Logger.debug("智能提醒", "CheckConnectReceiver--------396--时间满足--开始智能提醒-->");
								PushUtils.showNotification(context, remindInfo);
								remindInfo.put("openTime", System.currentTimeMillis() + "");
								PushUtils.storeStringPref(context, Consts.OPEN_REMIND_MESSAGE_NAME, remindInfo.toString());
							} else {
								Logger.debug("智能提醒", "CheckConnectReceiver-------399---时间段不满足，开启小时闹钟，进行检测--->");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false for a null context or no active network. Otherwise it reports isAvailable, not
	 * whether the network is fully connected.
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 2G网络下逐步调整心跳间隔
	 */
	static void adjustHeartInterval(CheckConnectRecevier receiver) {
		if (HeartbeatTimer.isAdjusting) {
			// The test passes for any count not divisible by 11, so each call steps the count from
			// 1 up to 11. The call after that enters the branches below.
			if (HeartbeatTimer.heartCount % 11 < 11 && HeartbeatTimer.heartCount % 11 > 0) {
				HeartbeatTimer.heartCount++;
				Logger.info("Log", "当前heartCount的值----------------------->" + HeartbeatTimer.heartCount);
			} else if (HeartbeatTimer.heartInterval < 120000L) {
				HeartbeatTimer.heartCount = 1;
				HeartbeatTimer.heartInterval = 30000L + HeartbeatTimer.heartInterval;
				PushClientManager.closeConnection();
				receiver.manager.getService();
				HeartbeatTimer.setEnabled(false);
				receiver.manager.connect();
			} else {
				HeartbeatTimer.finishAdjusting();
			}
		}
	}

	/**
	 * True only for an active mobile network whose subtype is GPRS, EDGE, CDMA, 1xRTT or iDEN.
	 * Wi-Fi or no network gives false.
	 */
	static boolean is2GNetwork(Context context) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = mConnectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			switch (activeNetInfo.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
				return true;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				return true;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				return true;
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				return true;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return true;
			default:
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * 连接断开后通知各应用并发起重连
	 */
	static void handleDisconnect(CheckConnectRecevier receiver) {
		Logger.verbose("Log", "CheckConnectReceive----------64----是否告诉前台了---->" + Consts.IS_SEND_PUSH);
		// IS_SEND_PUSH makes the disconnect notice go out only once, until other code clears the
		// flag.
		if (!Consts.IS_SEND_PUSH) {
			Consts.IS_SEND_PUSH = true;
			Logger.error("Service", "[PushService] 推送服务已经断开....");
			receiver.registerAppKeys();
		}
		// After two reconnects, an interval above 60000 drops by 30000; for example, 90000 becomes
		// 60000 and the count restarts.
		if (HeartbeatTimer.heartInterval > 60000L && HeartbeatTimer.reconnectCount >= 2) {
			HeartbeatTimer.heartInterval -= 30000L;
			HeartbeatTimer.reconnectCount = 0;
		}
		// On a connected 2G network the count restarts at 1 and adjusting starts, so
		// adjustHeartInterval then steps the interval up in rounds.
		if (isNetworkConnected(receiver.manager.getService()) && is2GNetwork(receiver.manager.getService())) {
			Logger.info("Log", "是否是2G网络---->" + is2GNetwork(receiver.manager.getService()));
			HeartbeatTimer.heartCount = 1;
			HeartbeatTimer.isAdjusting = true;
			HeartbeatTimer.reconnectCount++;
		}
		Logger.verbose("Log", "CheckConnectReceiver------122--发起重连->");
		receiver.manager.reconnect(true);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		manager = PushService.pushClient;
		String action = intent.getAction();
		Logger.verbose("心跳", "CheckConnectReceiver------------39---------->" + action);
		// The reconnect or heartbeat broadcast is the one whose action string equals this app's
		// appkey meta-data.
		if (action.equals(Tool.getMetaDataByKey(context, "appkey"))) {
			if (manager == null) {
				Logger.verbose("Log", "CheckConnectReceiver------41--------->");

				Context app = context.getApplicationContext();
				Intent i = new Intent(app, PushService.class);
				Bundle b = new Bundle();
				// The restart action goes into the extras under "action", which PushService reads
				// when it starts.
				b.putString("action", Consts.getActionRestart(app));
				i.putExtras(b);
				app.startService(i);
			} else {
				Context app = context.getApplicationContext();
				if (manager == null) {
					Intent i = new Intent(app.getApplicationContext(), PushService.class);
					Bundle b = new Bundle();
					b.putString("action", Consts.getActionRestart(app));
					i.putExtras(b);
					app.startService(i);
				} else {
					// The reconnect runs on its own thread, so onReceive returns without waiting
					// for it.
					ReconnectThread reconnectThread = new ReconnectThread(this);
					reconnectThread.start();
				}
			}
		} else if (("remindDays." + Tool.getMetaDataByKey(context, "appkey")).equals(action)) {
			// 根据服务器返回的提醒周期检测app打开情况
			Logger.debug("智能提醒", "CheckConnectReceiver---------收到闹钟广播------>");
			// The flag is consumed once. The alarm only refreshes openTime, which restarts the
			// reminder period, and no reminder is shown.
			if (Consts.IS_START_ACTIVITY) {
				Logger.debug("智能提醒", "CheckConnectReceiver----65----是通过调用接口启动的广播---------->");
				Consts.IS_START_ACTIVITY = false;
				String remindInfoStr = PushUtils.getStringValue(context, Consts.OPEN_REMIND_MESSAGE_NAME);
				if (remindInfoStr.length() > 0) {
					try {
						JSONObject remindInfo = new JSONObject(remindInfoStr);
						remindInfo.put("openTime", System.currentTimeMillis());
						PushUtils.storeStringPref(context, Consts.OPEN_REMIND_MESSAGE_NAME, remindInfo.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				Logger.debug("智能提醒", "CheckConnectReceiver----------78--是否需要智能提醒，看下面时间判断--->");
				// 还没有保存过请求时间时按0算，与PushService的初值相同
				String lastRemindStr = PushUtils.getStringValue(context, Consts.REMIND_LAST_TIME_CONNECT_SERVICE);
				// A missing value counts as 0, so the first alarm always satisfies the 24-hour
				// test below and goes to the server branch.
				long lastRemindTime = lastRemindStr.length() > 0 ? Long.parseLong(lastRemindStr) : 0L;
				long now_time = System.currentTimeMillis();
				try {
					Logger.debug("Log", "CheckConnectReceiver-------87----现在时间----->" + PushUtils.formatDateTime(now_time));
					Logger.debug("Log", "CheckConnectReceiver-------87----上次提醒时间----->" + PushUtils.formatDateTime(lastRemindTime));
					// Within 24 hours of the last server request, the stored reminder data is
					// judged locally rather than fetched again.
					if (now_time - lastRemindTime < 24 * 60 * 60 * 1000) {
						// 最后一次请求的时间，与现在的时间相差太小，不能马上再去请求网络
						Logger.debug("智能提醒", "CheckConnectReceiver--------92---时间不到，不能请求网络提醒时间----->");
						String remindInfoStr = PushUtils.getStringValue(context, Consts.OPEN_REMIND_MESSAGE_NAME);
						if (remindInfoStr.length() > 0) {
							// 取上次打开时间
							try {
								JSONObject remindInfo = new JSONObject(remindInfoStr);
								// The 24L makes the product long arithmetic; "days" of "3" adds
								// 259200000 ms to openTime. getLong also accepts the string form
								// stored by handleRemind.
								long remindTime = remindInfo.getLong("openTime") + Integer.parseInt(remindInfo.getString("days")) * 24L * 3600 * 1000;
								long timeDiff = now_time - remindTime;
								handleRemind(context, remindInfo, timeDiff);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else {
						Logger.debug("智能提醒", "CheckConnectReceiver--------------116---时间满足，该去服务器查看提醒时间是否有变化--->");
						// 可以去网络请求了，要做两件事情，一件是请求网络数据，一个是启动线程去管理如果失败的次数
						String remindInfoStr = PushUtils.getStringValue(context, Consts.OPEN_REMIND_MESSAGE_NAME);
						if (remindInfoStr.length() > 0) {// 有保存的智能提醒数据时才去获取
							Consts.IS_SUCCESS_GET_REMIND_RESULT = false;// 设为false,则下面启动线程，线程里改为true,则不再重试
							// Two threads start together, one fetching the reminder data and one
							// running retryTask. Both run with the flag above set to false.
							ReminderRunnable remindRunnable = new ReminderRunnable(this);
							new Thread(remindRunnable).start();
							// 启动线程，去执行重试
							(new Thread(retryTask)).start();
						}
					}
				} catch (Exception e) {
				}
			}
		} else if (("remindHour." + Tool.getMetaDataByKey(context, "appkey")).equals(action)) {
			// 每一小时检测一次，如果现在已经提醒时间，则提醒
			Logger.debug("智能提醒", "CheckConnectReceiver-------90--每隔一小时广播一次--->");

			// The hourly alarm also re-initialises and restarts the heartbeat timer with this
			// context.
			HeartbeatTimer.init(context);
			HeartbeatTimer.restart();

			String remindInfoStr = PushUtils.getStringValue(context, Consts.OPEN_REMIND_MESSAGE_NAME);
			try {
				// An empty stored string makes this constructor throw JSONException, so no
				// reminder is evaluated.
				JSONObject remindInfo = new JSONObject(remindInfoStr);
				long remindTime = remindInfo.getLong("openTime");
				long nowTime = System.currentTimeMillis();
				int days = Integer.parseInt(remindInfo.getString("days"));
				// This holds the same timeDiff as in remindDays. Example: days "2" with openTime
				// 49 hours ago gives 3600000, one hour overdue.
				remindTime = nowTime - remindTime - days * 1000L * 60 * 60 * 24;
				handleRemind(context, remindInfo, remindTime);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

}
