/*
 * Posts one local file to a URL as a hand-built multipart/form-data body and returns the response
 * body as a string, or an empty string if any step throws.
 */
package com.syvodor.push.tool;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 
 * Http文件上传
 * 
 */
public final class HttpUploader
{

	/**
	 * 
	 * 把上传的数据写到http流里面
	 * 
	 * @param urlStr
	 * @param fileName
	 * @return 服务器返回的内容，失败时为空串
	 */
	public static String uploadFile(String urlStr, String fileName)
	{
		String response = "";
		try
		{
			URL url = new URL(urlStr);
			final HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoOutput(true);
			// The body is a boundary line, a part header naming field file1 with the given path as
			// filename, a blank line, the raw file bytes, then the closing boundary with trailing
			// dashes.
			final String PREFIX = "--";
			final String BOUNDARY = "*****";
			final String LINEEND = "\r\n";
			urlConnection.setRequestProperty("Connection", "Keep-Alive");
			urlConnection.setRequestProperty("Charset", "UTF-8");
			urlConnection.setRequestProperty("Content-Type",
					("multipart/form-data;boundary=") + BOUNDARY);

			final DataOutputStream dataOutputStream = new DataOutputStream(
					urlConnection.getOutputStream());
			dataOutputStream.writeBytes(PREFIX + BOUNDARY + LINEEND);

			final String disposition = "Content-Disposition: form-data; name=\"file1\";filename=\""
					+ fileName + "\"" + LINEEND;
			dataOutputStream.writeBytes(disposition);
			dataOutputStream.writeBytes(LINEEND);

			final FileInputStream fileInputStream = new FileInputStream(
					fileName);

			// Copies the file in chunks of up to 1 MiB.
			byte[] buf = new byte[1024 * 1024];
			int len;
			while ((len = fileInputStream.read(buf)) != -1)
			{
				dataOutputStream.write(buf, 0, len);
			}
			dataOutputStream.writeBytes(LINEEND);
			dataOutputStream.writeBytes(PREFIX + BOUNDARY + PREFIX + LINEEND);
			fileInputStream.close();
			dataOutputStream.flush();

			// Reading the response completes the request; each byte becomes one char, with no
			// charset decoding.
			final InputStream inputStream = urlConnection.getInputStream();
			int code = 0;
			final StringBuffer stringBuffer = new StringBuffer();
			while ((code = inputStream.read()) != -1)
			{
				stringBuffer.append((char) code);
			}
			response = stringBuffer.toString();
			dataOutputStream.close();
		}
		catch (Exception ex)
		{
			// Any failure, including an HTTP error status that makes getInputStream throw, leaves
			// the empty response.
			Logger.warn("Log", "168----------failed---->");
		}
		return response;
	}
}
