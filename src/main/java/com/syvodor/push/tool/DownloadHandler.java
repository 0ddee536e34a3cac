/*
 * Turns download progress messages into user feedback for a DownloadWindow. Each message with what
 * 1 carries a chunk size that is added to the owner's running total, and the handler derives a
 * percentage from it. At 100 it announces completion and either opens the package installer at
 * once or posts a notification that routes installation through PushService. Below 100 it
 * refreshes a custom progress notification, at most once per second and only when the percentage
 * changes. It reads and writes the owner's package-private fields directly, sharing the download
 * state with DownloadWindow and lazily creating the notification objects there.
 */
package com.syvodor.push.tool;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.syvodor.push.exception.PushException;
import com.syvodor.push.service.PushService;

import java.io.File;

final class DownloadHandler extends Handler
{

	/**
	 * Window whose counters, notification objects and APK path this handler reads and updates.
	 */
	final DownloadWindow owner;

	DownloadHandler(DownloadWindow windowView)
	{
		super();
		owner = windowView;
	}

	@Override
	public final void handleMessage(Message message)
	{
		try
		{
			switch (message.what)
			{
				case 1:
					// message.obj holds the newest chunk size as text; a non-numeric value throws
					// and is swallowed by the outer catch.
					int i = Integer.parseInt(message.obj.toString());
					owner.downloadedSize = owner.downloadedSize + i;
					// Time of the last notification refresh, kept in preferences; an empty value
					// counts as 0, so the first update always passes the one-second check.
					final String lastUpdate = PushUtils
							.getStringValue(owner.windowBean
									.getContext(), "DownUpdateTime");
					final long lastUpdateTime = Long
							.parseLong((lastUpdate.equals("")) ? "0"
									: lastUpdate);
					final long now = System.currentTimeMillis();
					// Clamped to 100 once the sum reaches the total, which also covers a total of
					// 0 without dividing by it; e.g. 512 of 2048 gives 100*512/2048 = 25.
					final int progress = (owner.downloadedSize >= owner.totalSize) ? 100
							: (int) (100L * owner.downloadedSize / owner.totalSize);
					if (progress >= 100)
					{
						// 下载完成
						Toast.makeText(owner.windowBean.getContext(),
								("[" + owner.windowBean
										.getTitle()) + "]下载完毕",
								Toast.LENGTH_LONG).show();
						// Removes the progress notification, id 17, posted by the branch below.
						owner.notificationManager.cancel(17);

						// A cancelable bean opens the installer immediately; otherwise the user
						// gets a tappable notification instead.
						if (owner.windowBean.isCancelable())
						{
							Intent intent = new Intent();
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setAction(Intent.ACTION_VIEW);
							final Uri uri = Uri.fromFile(new File(owner.apkPath));
							intent.setDataAndType(uri,
									"application/vnd.android.package-archive");
							owner.windowBean.getContext()
									.startActivity(intent);
						}
						else
						{
							try
							{
								Notification notification = new Notification(android.R.drawable.ic_dialog_info,
										"[" + owner.windowBean.getIconUrl()
												+ "]已经下载完毕",
										System.currentTimeMillis());
								// 点击的时候，调用安装界面
								Intent intent = new Intent(owner.windowBean.getContext(), PushService.class);
								// PushService receives the action and APK path as extras when the
								// notification is tapped.
								Bundle bundle = new Bundle();
								bundle.putString("action", "ACTION_ONSTALL");
								bundle.putString("path", owner.apkPath);
								intent.putExtras(bundle);
								PendingIntent pendingIntent = PendingIntent.getService(owner.windowBean.getContext(), 1,
										intent, 1);
								// The first Notification only supplies icon, ticker and time to
								// the builder; the built one replaces it and is posted under id
								// 18, apart from the progress id 17.
								notification = new Notification.Builder(owner.windowBean.getContext().getApplicationContext())
										.setSmallIcon(notification.icon).setTicker(notification.tickerText).setWhen(notification.when)
										.setContentTitle("apk安装").setContentText("["
										+ owner.windowBean.getIconUrl() + "]已经下载完毕,点击进入安装界面").setContentIntent(pendingIntent).build();
								notification.defaults |= Notification.DEFAULT_SOUND;
								notification.flags |= Notification.FLAG_AUTO_CANCEL;
								owner.notificationManager.notify(18, notification);
							}
							catch (final Exception ex)
							{
							}
						}
						// Leaves the switch, so completion skips the progress update below.
						break;
					}
					if ((progress >= 100) || (now - lastUpdateTime > 1000L))
					{
						try
						{
							// The timestamp is stored even when the percentage is unchanged and
							// nothing gets posted.
							PushUtils
									.storeStringPref(owner.windowBean
											.getContext(), "DownUpdateTime", ""
											+ System.currentTimeMillis());
							// 百分比变化时才更新通知栏
							if (progress != owner.lastProgress)
							{
								owner.lastProgress = progress;
								// The manager, notification and RemoteViews are created on the
								// first visible change and reused afterwards.
								if (owner.notificationManager == null)
								{
									owner.notificationManager = ((NotificationManager)
											owner.windowBean.getContext()
													.getSystemService(
													Context.NOTIFICATION_SERVICE));
									owner.notification = new Notification(
											android.R.drawable.ic_dialog_info,
											"下载任务开始运行...",
											System.currentTimeMillis());
									// Resource ids are looked up by name in the host app's
									// package; a missing one yields 0.
									final int rid = owner.windowBean
										.getContext()
										.getResources()
										.getIdentifier("push_download", "layout",
											owner.windowBean.getContext().getPackageName());
									Logger.debug("Log", "Windoview---------------265------>" + rid);
									// A missing resource is logged and the break inside the catch
									// leaves the switch, so nothing is posted for this message.
									if (rid == 0)
									{
										try
										{
											throw (new Exception("请确认您的layout文件夹里面有加入push_download.xml文件？"));
										}
										catch (Exception ex)
										{
											ex.printStackTrace();
											break;
										}
									}
									owner.remoteViews = new RemoteViews(
										owner.windowBean.getContext().getPackageName(),
											rid);
									final int titleId = owner.windowBean
														.getContext()
														.getResources()
														.getIdentifier("notificationTitle",
															"id",
															owner.windowBean.getContext().getPackageName());
									if (titleId == 0)
									{
										try
										{
											throw (new Exception("layout/push_notification.xml文件已损坏"));
										}
										catch (Exception ex)
										{
											ex.printStackTrace();
											break;
										}
									}
									owner.remoteViews.setTextViewText(titleId,
											"下载:"
										+ owner.windowBean.getIconUrl());
									owner.notification.contentIntent = PendingIntent
										.getActivity(owner.windowBean.getContext(),
											0,
											new Intent(owner.windowBean.getContext(), DownloadWindow.class),
												0);
									owner.notification.flags = (owner.notification.flags | Notification.FLAG_AUTO_CANCEL);
								}
								final int percentId = owner.windowBean
														.getContext()
														.getResources()
														.getIdentifier("notificationPercent",
															"id",
															owner.windowBean.getContext().getPackageName());
								if (percentId == 0)
								{
									try
									{
										throw (new Exception("layout/push_notification.xml文件已损坏"));
									}
									catch (Exception ex)
									{
										ex.printStackTrace();
										break;
									}
								}
								owner.remoteViews.setTextViewText(percentId,
										("" + progress)
											+ "%");
								final int progressId = owner.windowBean
														.getContext()
														.getResources()
														.getIdentifier("notificationProgress",
															"id",
															owner.windowBean.getContext().getPackageName());
								if (progressId == 0)
								{
									try
									{
										throw (new Exception("layout/push_notification.xml文件已损坏"));
									}
									catch (Exception ex)
									{
										ex.printStackTrace();
										break;
									}
								}
								// Byte counts are cast to int, with the total as the bar's
								// maximum.
								owner.remoteViews.setProgressBar(progressId,
									(int) owner.totalSize, (int) owner.downloadedSize,
										false);
								owner.notification.contentView = owner.remoteViews;
								// The same id 17 each time, so each refresh replaces the previous
								// progress notification.
								owner.notificationManager.notify(17, owner.notification);
							Logger.warn("通知", "WindowView---------296---后续动作，安装----->");
							}
						}
						catch (final PushException ex)
						{
							ex.printStackTrace();
						}
					}
					break;
			}
		}
		catch (final Exception ex)
		{
		}
		// Runs for every message, including those whose handling failed and was swallowed.
		super.handleMessage(message);
	}
}
