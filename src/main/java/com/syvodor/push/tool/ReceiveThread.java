/*
 * Runs a blocking receive loop on its own thread, passing each trimmed non-empty read to onMessage
 * until stopped, the client is missing or a read reports an error.
 */
package com.syvodor.push.tool;

import com.syvodor.push.service.PushService;

/**
 * 
 * socket连接服务器输入流查询数据返回线程
 * 
 */
public class ReceiveThread implements Runnable
{

	protected boolean running;

	private Client client;

	public ReceiveThread(Client client)
	{
		this.client = client;
	}

	/**
	 * 
	 * 开始运行线程
	 * 
	 */
	public final void start()
	{
		running = true;
		new Thread(this).start();
	}

	/**
	 * 
	 * 处理服务器返回的数据，由子类覆盖
	 * 
	 * @param str
	 */
	public void onMessage(String str)
	{

	}

	/**
	 * 
	 * 停止线程
	 * 
	 */
	public final void stop()
	{
		running = false;
		client = null;
	}

	@Override
	public void run()
	{
		while (running)
		{
			try
			{
				// With no client the loop ends and asks the service's push client to reconnect.
				if (client == null)
				{
					Logger.info("Log", "PushRecListener--------------41----client==null了-------->");
					running = false;
					PushService.pushClient.reconnect(false);
					continue;
				}
				String message = client.LPTcpRecv();
				Logger.debug("Log", "PushRecListener---------34------服务器返回的数据--------->" + message);
				// An "Error" or blank read reports null to onMessage and the break below ends the
				// loop; exceptions keep it running.
				if (!message.equals("Error") && message.trim().length() > 0)
				{
					onMessage(message.trim());
					continue;
				}
				else
					onMessage(null);
			}
			catch (Exception e)
			{
				continue;
			}
			break;
		}
	}
}
