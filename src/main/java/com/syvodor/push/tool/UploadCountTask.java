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
			String s = PushUtils.getStringPref(pushManager.pushService, "USERID_MESSAGE");
			if (s.length() > 0)
			{
				new HttpUploader();
				String response = HttpUploader.uploadFile(Consts
						.getUploadCountAddress(s),
						Consts.COUNT_FILE_ADDRESS);
				pushManager.handleUploadResult(response);
			}
		}
		catch (Exception e)
		{

		}
		
	}
}
