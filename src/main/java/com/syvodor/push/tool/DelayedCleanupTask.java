/*
 * Waits 15 seconds, then clears the upload-in-progress flag and, only when the upload was marked
 * successful, has the push client drop the uploaded counts.
 */
package com.syvodor.push.tool;

final class DelayedCleanupTask implements Runnable
{

	final PushClient pushClient;

	DelayedCleanupTask(PushClient pushClient)
	{
		super();
		this.pushClient = pushClient;
	}

	@Override
	public final void run()
	{
		// An interrupt only ends the wait early; the cleanup below still runs.
		try
		{
			Thread.sleep(15000L);
		}
		catch (InterruptedException e)
		{
		}

		Consts.ACTIVE_COUNT_IS_UPLOAD = false;
		if (Consts.ACTIVE_COUNT_IS_UPLOAD_SUCCESS)
		{
			Logger.warn("活跃统计", "PushClient--------1296---上传成功，准备移除完成的数据--->");
			pushClient.clearUploadedCounts();
		}
		else
		{
			Logger.warn("活跃统计", "PushClient--------1406---上传失败--->");
		}
	}
}
