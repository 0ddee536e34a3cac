package com.garteno.huatuo.onekeyshare;

import java.io.File;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 分享工具：通过系统的分享选择框分享
 */
public class ShareUtil {

	/**
	 * Opens the system share chooser with the model's title as subject and its text as body. The url
	 * is added to the text when the text does not hold it already. A local image file is attached; an
	 * image address is added to the text as a link. The chooser always lists every app that can share,
	 * so silent, platform and captureView change nothing.
	 */
	public static void showShare(boolean silent, String platform, Context context, ShareModel model,
			boolean captureView) {
		if (model == null) {
			return;
		}
		// Null text starts empty, so the appends below never add a leading newline.
		StringBuilder text = new StringBuilder(model.getText() == null ? "" : model.getText());
		String url = model.getUrl();
		// The url is appended only when the text does not already hold it. For example, text "Hi"
		// and url "u" give "Hi\nu".
		if (url != null && url.length() > 0 && text.indexOf(url) < 0) {
			text.append(text.length() > 0 ? "\n" : "").append(url);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		String image = model.getImagePath();
		if (image != null && image.length() > 0) {
			File file = new File(image);
			// Only an existing regular file is attached. A missing path or a directory is appended
			// to the text instead.
			if (file.isFile()) {
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			} else {
				text.append(text.length() > 0 ? "\n" : "").append(image);
			}
		}
		if (model.getTitle() != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, model.getTitle());
			intent.putExtra(Intent.EXTRA_TITLE, model.getTitle());
		}
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		Intent chooser = Intent.createChooser(intent, model.getTitle() == null ? "分享" : model.getTitle());
		// A context that is not an Activity cannot start an activity without
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
