// Stand-in for AndBase's com.ab.bitmap.AbImageDownloader (AndBase is served by no public registry):
// hands the download and display on to Universal Image Loader.
package com.ab.bitmap;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;

public class AbImageDownloader {
	/** Type 2: the image is shown as downloaded, neither cropped nor scaled. */
	private static final int ORIGINALIMG = 2;

	private int width;
	private int height;
	private int type;

	public AbImageDownloader(Context context) {
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void display(ImageView imageView, String url) {
		if (url == null || url.trim().length() == 0) {
			return;
		}
		if (type == ORIGINALIMG || width <= 0 || height <= 0) {
			ImageLoader.getInstance().displayImage(url, imageView,
					new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.NONE).build());
		} else {
			ImageLoader.getInstance().displayImage(url, imageView, new ImageSize(width, height));
		}
	}
}
