/*
 * Shows a confirmation overlay for a download and holds the state that the download and its
 * progress handler share. show builds a system-alert window from a WindowViewBean, sized from the
 * display, with a title bar, message and two buttons; clicking either button removes it. Only the
 * button with id 0 goes on, checking that the notification layout and its three views exist in the
 * host app and, if so, starting a DownloadThread for this window. The package-private counters,
 * APK path and notification fields are read and written by DownloadHandler, created in the
 * constructor.
 */
package com.syvodor.push.tool;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.syvodor.push.bean.WindowViewBean;

public class DownloadWindow implements View.OnClickListener
{

	/**
	 * Static, so one overlay exists across all instances; show removes any earlier one before
	 * adding its own, and onClick clears it.
	 */
	private static LinearLayout windowLayout;

	WindowViewBean windowBean;

	private int windowWidth;

	private int windowHeight;

	String apkPath;

	/**
	 * Last percentage shown in the progress notification; a refresh is posted only when it
	 * changes.
	 */
	int lastProgress;

	NotificationManager notificationManager;

	RemoteViews remoteViews;

	Notification notification;

	/**
	 * Expected download size; DownloadHandler treats any downloadedSize at or above it as 100
	 * percent.
	 */
	long totalSize;

	long downloadedSize;

	/**
	 * Built with no Looper argument, so it is bound to the Looper of the thread constructing this
	 * window.
	 */
	Handler handler;

	public DownloadWindow()
	{
		super();
		this.handler = new DownloadHandler(this);
	}

	/**
	 * 
	 * 检查下载通知栏所需的布局资源是否齐全
	 * 
	 * @return
	 */
	private boolean checkResources()
	{
		// Starts as "1" and gains a '0' for each missing resource, so the check passes only when
		// all four lookups succeed; e.g. a missing title and progress view give "100" and false.
		String str = "1";
		// getIdentifier returns 0 when no resource of that name and type exists in the package.
		final int layoutId = windowBean
				.getContext()
				.getResources()
				.getIdentifier("push_download", "layout",
						windowBean.getContext().getPackageName());
		if (layoutId == 0)
		{
			try
			{
				throw (new Exception("请确认您的layout文件夹里面有加入push_download.xml文件？"));
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				str += 0;
			}
			
		}

		final int titleId = windowBean
				.getContext()
				.getResources()
				.getIdentifier("notificationTitle", "id",
						windowBean.getContext().getPackageName());
		if (titleId == 0)
		{
			try
			{
				throw (new Exception("layout/push_notification.xml文件已损坏"));
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				str += 0;
			}
		}

		final int percentId = windowBean
				.getContext()
				.getResources()
				.getIdentifier("notificationPercent", "id",
						windowBean.getContext().getPackageName());
		if (percentId == 0)
		{
			try
			{
				throw (new Exception("layout/push_notification.xml文件已损坏"));
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				str += 0;
			}
		}

		final int progressId = windowBean
				.getContext()
				.getResources()
				.getIdentifier("notificationProgress", "id",
						windowBean.getContext().getPackageName());
		if (progressId == 0)
		{
			try
			{
				throw (new Exception("layout/push_notification.xml文件已损坏"));
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				str += 0;
			}

		}
		return !str.contains("0");
	}

	/**
	 * Builds and adds the overlay; the bean supplies context, title, message and button texts, and
	 * the display size calls used here are deprecated.
	 */
	@SuppressWarnings("deprecation")
	public final void show(WindowViewBean bean)
	{
		Logger.warn("通知", "WindowView---------84-----后续动作，安装------>");

		windowBean = bean;
		final WindowManager windowManager = (WindowManager) bean.getContext()
				.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		final android.view.WindowManager.LayoutParams layoutParams = new android.view.WindowManager.LayoutParams();
		// A system-alert window floats over other apps; not touch-modal and not focusable, so
		// touches outside it and key input pass to what lies beneath.
		layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.gravity = Gravity.CENTER;
		// Width is the display width less 80 pixels and height half the display; e.g. a 720x1280
		// display gives a 640x640 window.
		windowWidth = windowManager.getDefaultDisplay().getWidth();
		windowHeight = windowManager.getDefaultDisplay().getHeight() / 2;
		windowWidth -= 80;
		layoutParams.width = windowWidth;
		layoutParams.height = windowHeight;
		layoutParams.format = PixelFormat.RGBA_8888;
		// Removes a previous overlay so repeated calls do not stack windows.
		if (windowLayout != null)
		{
			windowManager.removeView(windowLayout);
			windowLayout = null;
		}
		windowLayout = new LinearLayout(bean.getContext());
		windowLayout.setOrientation(LinearLayout.VERTICAL);
		windowLayout.setBackgroundColor(Color.WHITE);
		// Heights follow a 280-unit design split 60/150/70, which sums to the window height; at
		// 640 pixels that is 137, 342 and 160.
		final LinearLayout.LayoutParams titleBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (60.0 * (1.0 * windowHeight / 280.0)));
		final LinearLayout linearLayoutTitle = new LinearLayout(bean.getContext());
		linearLayoutTitle.setBackgroundColor(Color.rgb(226, 226, 226));
		linearLayoutTitle.setOrientation(LinearLayout.HORIZONTAL);
		windowLayout.addView(linearLayoutTitle, titleBarParams);

		final LinearLayout.LayoutParams messageBoxParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (150.0 * (1.0 * windowHeight / 280.0)));
		final LinearLayout linearLayoutMessage = new LinearLayout(bean.getContext());
		// Horizontal sizes scale from a 220-unit width; 20 units at 640 pixels is 58.
		messageBoxParams.leftMargin = (int) (20.0 * (1.0 * windowWidth / 220.0));
		messageBoxParams.rightMargin = (int) (20.0 * (1.0 * windowWidth / 220.0));
		linearLayoutMessage.setBackgroundColor(Color.WHITE);
		windowLayout.addView(linearLayoutMessage, messageBoxParams);

		final LinearLayout.LayoutParams buttonBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (70.0 * (1.0 * windowHeight / 280.0)));
		final LinearLayout linearLayoutButton = new LinearLayout(bean.getContext());
		linearLayoutButton.setBackgroundColor(Color.rgb(226, 226, 226));
		linearLayoutButton.setOrientation(LinearLayout.HORIZONTAL);
		windowLayout.addView(linearLayoutButton, buttonBarParams);

		final LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		iconParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		iconParams.leftMargin = (int) (10.0 * (1.0 * windowWidth / 220.0));
		final ImageView img = new ImageView(windowBean.getContext());
		img.setImageResource(android.R.drawable.ic_dialog_info);
		linearLayoutTitle.addView(img, iconParams);

		final LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		titleParams.gravity = Gravity.CENTER_VERTICAL;
		titleParams.leftMargin = (int) (10.0 * (1.0 * windowWidth / 220.0));
		final TextView textViewTitle = new TextView(windowBean.getContext());
		textViewTitle.setTextColor(Color.BLACK);
		textViewTitle.setTextSize(20.0f);
		textViewTitle.setText(bean.getTitle());
		linearLayoutTitle.addView(textViewTitle, titleParams);

		final LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		messageParams.gravity = Gravity.CENTER;
		final TextView textViewMessage = new TextView(bean.getContext());
		textViewMessage.setTextColor(Color.BLACK);
		textViewMessage.setTextSize(18.0f);
		textViewMessage.setText(bean.getMessage());
		linearLayoutMessage.addView(textViewMessage, messageParams);

		final Button buttonPositive = new Button(bean.getContext());
		// Ids 0 and 1 tell the two buttons apart in onClick; 0 is the positive button.
		buttonPositive.setId(0);
		buttonPositive.setBackgroundResource(android.R.drawable.btn_default_small);
		final LinearLayout.LayoutParams positiveParams = new LinearLayout.LayoutParams(
				(int) (90.0 * (1.0 * windowWidth / 220.0)), LinearLayout.LayoutParams.WRAP_CONTENT);
		positiveParams.gravity = Gravity.CENTER_VERTICAL;
		positiveParams.leftMargin = (int) (16.0 * (1.0 * windowWidth / 220.0));
		buttonPositive.setText(bean.getPositiveText());
		linearLayoutButton.addView(buttonPositive, positiveParams);

		final Button buttonNegative = new Button(bean.getContext());
		buttonNegative.setId(1);
		buttonNegative.setBackgroundResource(android.R.drawable.btn_default_small);
		final LinearLayout.LayoutParams negativeParams = new LinearLayout.LayoutParams(
				(int) (90.0 * (1.0 * windowWidth / 220.0)), LinearLayout.LayoutParams.WRAP_CONTENT);
		negativeParams.gravity = Gravity.CENTER_VERTICAL;
		negativeParams.leftMargin = (int) (10.0 * (1.0 * windowWidth / 220.0));
		buttonNegative.setText(bean.getNegativeText());
		linearLayoutButton.addView(buttonNegative, negativeParams);

		buttonPositive.setOnClickListener(this);
		buttonNegative.setOnClickListener(this);
		// The overlay appears only here, once every child and listener is in place.
		windowManager.addView(windowLayout, layoutParams);
	}

	@Override
	public void onClick(View v)
	{
		try
		{
			// Either button dismisses the overlay first; a failure to remove it is ignored so the
			// click is still handled.
			final WindowManager windowManager = (WindowManager) windowBean
					.getContext().getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(windowLayout);
			windowLayout = null;
		}
		catch (Exception ex)
		{

		}
		switch (v.getId())
		{
			// Only the positive button starts a download, and only when all notification resources
			// exist; id 1 just closes the window.
			case 0:
				if (this.checkResources())
				{
					new DownloadThread(this).startDownload();
					break;
				}
				else
					break;
		}
	}
}
