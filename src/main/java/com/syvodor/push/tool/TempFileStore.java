/*
 * Reads a whole file from the app's private files directory as UTF-8, or returns null when the
 * file is absent or reading fails.
 */
package com.syvodor.push.tool;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 读取应用私有目录下的临时数据文件，文件不存在时返回null
 */
public class TempFileStore {

	private File file;

	public TempFileStore(Context context, String name) {
		file = new File(context.getFilesDir(), name);
	}

	public String read() {
		if (!file.exists()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			int n = 0;
			while (n < data.length) {
				// Reads until the length taken at the start is filled; if the stream ends early,
				// only the n bytes read are decoded.
				int r = in.read(data, n, data.length - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
			in.close();
			return new String(data, 0, n, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}
}
