// Stand-in for AndBase's com.ab.util.AbFileUtil (AndBase is served by no public registry).
package com.ab.util;

import java.io.File;

import android.os.Environment;

public class AbFileUtil {
	/** The image download folder on external storage, created if missing; null when no storage is mounted. */
	public static String getFullImageDownPathDir() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "download/cache_images");
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return null;
		}
		return dir.getPath();
	}
}
