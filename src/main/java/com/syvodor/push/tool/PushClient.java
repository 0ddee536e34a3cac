package com.syvodor.push.tool;

import android.content.Intent;
import android.os.Bundle;

import com.syvodor.push.service.PushService;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与推送服务器的长连接。每帧数据是 recordStartTag + JSON + recordEndTag，两个方向相同；
 * JSON的"action"说明帧的类型（login、heart、alias、tags、ack、notification、custom、rich、promotion）。
 */
public final class PushClient extends PushClientManager {

	String recordStartTag = MessageParser.START_TAG;
	String recordEndTag = MessageParser.END_TAG;
	/** 数据不完整、等待后续数据时的标记，不会与真实数据相同 */
	String waitState = "\u0000WAIT";
	StringBuffer responseBuffer = new StringBuffer();
	Client client;
	/** 主动断开（暂停接收消息）时为true */
	boolean disconnected;
	private MessageReceiver receiver;
	/** 最近一次收到心跳应答的时间 */
	volatile long lastHeartbeatAck;

	public PushClient(PushService service) {
		super(service);
	}

	@Override
	public void connect() {
		new Thread("push-connect") {
			@Override
			public void run() {
				open();
			}
		}.start();
	}

	private synchronized void open() {
		// 旧的接收线程还在清理时先等它结束，避免它关掉新连接
		long end = System.currentTimeMillis() + 3000L;
		while (receiver != null && System.currentTimeMillis() < end) {
			try {
				wait(100L);
			} catch (InterruptedException e) {
				return;
			}
		}
		if (client != null) {
			return;
		}
		String appKey = Tool.getMetaDataByKey(pushService, "appkey");
		packageKeys.put(appKey, pushService.getPackageName());
		Client c = new Client();
		boolean connected = c.LPTcpConnect(Consts.SERVER_HOST, Consts.SERVER_PORT);
		// 连接失败时也开着心跳，由心跳重连
		HeartbeatTimer.init(pushService);
		HeartbeatTimer.setEnabled(true);
		Bundle bundle = new Bundle();
		bundle.putString("key", "MESSAGE_KEY_CONNECT");
		bundle.putInt("value", connected ? 1 : 0);
		sendMessage(bundle, appKey);
		if (!connected) {
			Consts.IS_LOGINFAIL_OR_CONNECTFAIL = true;
			Logger.error("Service", "[PushService] 连接推送服务器失败 " + Consts.SERVER_HOST + ":" + Consts.SERVER_PORT);
			return;
		}
		client = c;
		disconnected = false;
		receiver = new MessageReceiver(this, c);
		receiver.start();
		JSONObject login = new JSONObject();
		try {
			login.put("action", "login");
			login.put("appkey", appKey);
			login.put("deviceId", Tool.getIMEI(pushService));
			login.put("userId", PushUtils.getStringPref(pushService, "USERID_MESSAGE"));
			login.put("package", pushService.getPackageName());
		} catch (JSONException e) {
		}
		sendFrame(login);
	}

	@Override
	public void reconnect(boolean closeFirst) {
		if (!Consts.isReAutoConnect || !Consts.RESULT_CONNECT || disconnected) {
			return;
		}
		if (closeFirst) {
			close();
		}
		connect();
	}

	/** 暂停接收消息：断开连接并停止心跳 */
	public void logout() {
		disconnected = true;
		HeartbeatTimer.setEnabled(false);
		close();
	}

	@Override
	public boolean isConnected() {
		return client != null;
	}

	@Override
	public boolean sendFrame(JSONObject body) {
		Client c = client;
		return c != null && c.LPTcpSend(recordStartTag + body + recordEndTag);
	}

	@Override
	public boolean sendHeartbeat() {
		JSONObject heart = new JSONObject();
		try {
			heart.put("action", "heart");
		} catch (JSONException e) {
		}
		return sendFrame(heart);
	}

	@Override
	public boolean awaitHeartbeat(long timeout) {
		long sent = System.currentTimeMillis();
		if (!sendHeartbeat()) {
			return false;
		}
		while (lastHeartbeatAck < sent) {
			if (System.currentTimeMillis() - sent > timeout) {
				return false;
			}
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return true;
	}

	@Override
	void close() {
		Client c = client;
		if (c != null) {
			c.LPTcpCloseConnect();
		}
	}

	static void cancelGpsAlarm() {
		// 本版本不定时上传GPS，没有要取消的闹钟
	}

	static void cancelLbsAlarm() {
		// 本版本不定时请求LBS，没有要取消的闹钟
	}

	void resetConnectionState() {
		Tool.setStoreState(pushService, false);
		lastHeartbeatAck = 0L;
	}

	void resetReceiverState() {
		responseBuffer = new StringBuffer();
	}

	synchronized void closeReceiver() {
		if (receiver != null) {
			receiver.stop();
			receiver = null;
		}
		notifyAll();
	}

	void sendBroadcastWithBundle(Bundle bundle, String action) {
		Intent intent = new Intent(action);
		intent.putExtras(bundle);
		intent.setPackage(pushService.getPackageName());
		pushService.sendBroadcast(intent);
	}

	/** 登录成功后上传统计文件，15秒后按结果删除已上传的数据 */
	void uploadCounts() {
		if (!Consts.ACTIVE_COUNT_IS_UPLOAD && new File(Consts.COUNT_FILE_ADDRESS).exists()) {
			Consts.ACTIVE_COUNT_IS_UPLOAD = true;
			Consts.ACTIVE_COUNT_IS_UPLOAD_SUCCESS = false;
			new Thread(new UploadCountTask(this)).start();
			new Thread(new DelayedCleanupTask(this)).start();
		}
	}

	/** 服务器对统计上传的应答：{"result":1}为成功 */
	void handleUploadResult(String body) {
		try {
			Consts.ACTIVE_COUNT_IS_UPLOAD_SUCCESS = new JSONObject(body).optInt("result") == 1;
		} catch (JSONException e) {
			Consts.ACTIVE_COUNT_IS_UPLOAD_SUCCESS = false;
		}
	}

	void clearUploadedCounts() {
		PushUtils.deleteCountFile(new File(Consts.SD_DIR));
		Consts.ACTIVE_COUNT_IS_UPLOAD_SUCCESS = false;
	}
}
