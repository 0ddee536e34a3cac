package com.syvodor.push.tool;

final class UploadCountTask implements Runnable
{

	final PushClient pushManager;

	UploadCountTask(PushClient m)
	{
		super();
		pushManager = m;
	}

	@Override
	public final void run()
	{
		try
		{
			String userId = PushUtils.getStringPref(pushManager.pushService, "USERID_MESSAGE");
			if (userId.length() > 0)
			{
				String response = HttpUploader.uploadFile(Consts
						.getUploadCountAddress(userId),
						Consts.COUNT_FILE_ADDRESS);
				pushManager.handleUploadResult(response);
			}
		}
		catch (Exception e)
		{

		}
		
	}
}
