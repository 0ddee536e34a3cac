/*
 * Retries the reminder fetch up to three times, one minute apart, on the calling thread. It stops
 * early once the shared success flag is set or the thread is interrupted.
 */
package com.syvodor.push.receiver;

import com.syvodor.push.tool.Consts;

/**
 * 获取提醒周期失败时每隔一分钟重试，最多3次
 */
class RetryRunnable implements Runnable {

	private final CheckConnectRecevier receiver;

	RetryRunnable(CheckConnectRecevier receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		for (int i = 0; i < 3; i++) {
			try {
				Thread.sleep(60000L);
			} catch (InterruptedException e) {
				return;
			}
			if (Consts.IS_SUCCESS_GET_REMIND_RESULT) {
				return;
			}
			new ReminderRunnable(receiver).run();
		}
	}
}
