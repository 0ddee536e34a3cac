/*
 * Uploads the local count file to a per-user address and passes the server's reply, empty on
 * failure, to the push client.
 */
package com.syvodor.push.tool;

final class UploadCountTask implements Runnable
{

	final PushClient pushClient;

	UploadCountTask(PushClient pushClient)
	{
		super();
		this.pushClient = pushClient;
	}

	@Override
	public final void run()
	{
		try
		{
			String userId = PushUtils.getStringPref(pushClient.pushService, "USERID_MESSAGE");
			// No stored user id means no upload.
			if (userId.length() > 0)
			{
				String response = HttpUploader.uploadFile(Consts
						.getUploadCountAddress(userId),
						Consts.COUNT_FILE_ADDRESS);
				pushClient.handleUploadResult(response);
			}
		}
		catch (Exception e)
		{

		}
		
	}
}
