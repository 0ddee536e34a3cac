/*
 * Writes a UTF-8 string to a file in the app's private files directory, appending or replacing as
 * chosen at construction. Each write opens and closes its own stream, and an IOException is
 * logged, not thrown.
 */
package com.syvodor.push.tool;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 写入TempFileStore读取的临时数据文件；append为false时覆盖原内容
 */
public class TempDataWriter {

	private File file;
	private boolean append;

	public TempDataWriter(Context context, String name, boolean append) {
		this.file = new File(context.getFilesDir(), name);
		this.append = append;
	}

	public void write(String data) {
		try {
			FileOutputStream out = new FileOutputStream(file, append);
			out.write(data.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			Logger.warn("Log", "TempDataWriter----写入失败--->" + e);
		}
	}
}
