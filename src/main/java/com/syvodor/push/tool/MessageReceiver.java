/*
 * Receives raw text from the push socket, reassembles records split across reads and hands each
 * parsed message to a MessageManager. A null, blank or "null" read is taken as a dropped
 * connection and tears down the client's socket, alarms and receiver state instead. Partial data
 * collects in the push client's responseBuffer until a read ends with the record end tag.
 */
package com.syvodor.push.tool;

import android.os.Bundle;

import com.syvodor.push.bean.MessageBean;

import java.util.ArrayList;
import java.util.List;

final class MessageReceiver extends ReceiveThread
{

	final PushClient pushClient;

	public MessageReceiver(PushClient pushClient, Client client)
	{
		super(client);
		this.pushClient = pushClient;
	}

	private boolean isSingleMessage(String message)
	{
		boolean result = false;
		try {
			int i = message.indexOf(pushClient.recordStartTag);
			int n = message.indexOf(pushClient.recordStartTag, i);
			if (n == -1)
			{
				result = true;
			}
		}
		catch (Exception e)
		{
			result = false;
		}

		return result;
	}

	private List splitMessages(String message)
	{
		// Each entry runs from a start tag through the next end tag; with start tag S and end tag
		// E, "SaESbE" yields "SaE" and "SbE", and the next search resumes at the end tag's index.
		List<String> list = new ArrayList<String>();
		int i = 0;
		while (true)
		{
			int n = message.indexOf(pushClient.recordStartTag, i);
			if (n == -1)
			{
				return list;
			}
			i = message.indexOf(pushClient.recordEndTag, n);
			String str = message.substring(n, pushClient.recordEndTag.length() + i);
			list.add(str);
		}
	}

	private boolean handleNullResponse(String message)
	{
		boolean flag;
		// The literal string "null" counts the same as a missing or blank read.
		if (message == null || message.trim().length() <= 0
				|| message.equals("null"))
		{
			try
			{
				Logger.debug("Log", "PushClient-----------518------服务端返回null了---->" + message);
				PushClient.cancelGpsAlarm();
				pushClient.resetConnectionState();
				PushClient.cancelLbsAlarm();
				PushUtils.recordLoginAttempt(pushClient.pushService);
				// Closes the native TCP connection and clears the client reference.
				if (pushClient.client != null)
				{
					Logger.debug("Log", "socket通道关闭----------jniPushClient = null--------->");
					pushClient.client.LPTcpCloseConnect();
					pushClient.client = null;
				}
				pushClient.resetReceiverState();
				pushClient.closeReceiver();
				// Only when disconnected is set does it broadcast a logout key with value 1 and
				// clear packageKeys.
				if (pushClient.disconnected)
				{
					try
					{
						Bundle bundle = new Bundle();
						bundle.putString("key", "MESSAGE_KEY_LGOUT");
						bundle.putInt("value", 1);
						pushClient.sendBroadcastWithBundle(
								bundle, Consts
										.getACTION_RECEIVER_KEY(pushClient.pushService));
					}
					catch (Exception e)
					{
					}
					pushClient.packageKeys.clear();
				}
			}
			catch (Exception e)
			{
			}
			// True tells onMessage the read was consumed here and must not be parsed.
			flag = true;
		}
		else
		{
			flag = false;
		}

		return flag;
	}

	@Override
	public final void onMessage(String message)
	{
		try
		{
			// A read without the end tag is buffered and replaced by the waitState sentinel, so
			// nothing is parsed; one with the end tag but no start tag completes the buffer, which
			// is parsed and reset; one with both tags is parsed as is.
			if (!handleNullResponse(message))
			{
				// 数据不完整时先缓存，等收到结束标记后再拼接处理
				if (!message.endsWith(pushClient.recordEndTag))
				{
					pushClient.responseBuffer.append(message);
					message = pushClient.waitState;
				}
				else if (!message.startsWith(pushClient.recordStartTag))
				{
					pushClient.responseBuffer.append(message);
					message = pushClient.responseBuffer.toString();
					pushClient.responseBuffer = new StringBuffer();
				}
				if (!pushClient.waitState.equals(message))
				{
					List list = new ArrayList();
					if (!isSingleMessage(message))
					{
						Logger.info("Log", "PushClient-------620------->");
						list = splitMessages(message);
					}
					else
					{
						Logger.info("Log", "PushClient-------624------->");
						list.add(message);
					}
					Logger.info("Log", "PushClient---------------627------------>" + list.size());
					for (int i = 0; i < list.size(); i++)
					{
						MessageBean bean = MessageParser.parse((String) list
								.get(i));
						// Records that fail to parse or carry no payload are skipped; a failing
						// MessageManager does not stop the rest.
						if ((bean != null) && (bean.getPayload() != null))
						{
							try
							{
								new MessageManager(bean, pushClient, pushClient.pushService);
							}
							catch (Exception e)
							{
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
		}
	}
}
