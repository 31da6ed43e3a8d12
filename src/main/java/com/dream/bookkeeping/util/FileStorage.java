/*
 * Reads and writes whole files as strings. readFile and writeFile build the path by appending the
 * name to the app's files directory path. The asset and file readers both go through readString
 * and readBytes. readAsset and readFile print failures and return null, and readFile also returns
 * null when the file is absent.
 */
package com.dream.bookkeeping.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class FileStorage {

	// 读入bytes
	public static byte[] readBytes(InputStream is) throws IOException {
		// One read call fills a buffer sized by available(), and the stream is closed here, so
		// callers must not reuse it.
		int length = is.available();
		byte[] buffer = new byte[length];
		is.read(buffer, 0, length);
		is.close();
		return buffer;
	}

	// 读入字符串
	public static String readString(InputStream is) throws IOException {
		byte[] buffer = readBytes(is);
		// Bytes are decoded with the platform default charset.
		return new String(buffer);
	}

	// 读入assets资源文件
	public static String readAsset(Context context, String filename) {
		String result = null;
		try {
			InputStream is = context.getAssets().open(filename);
			result = readString(is);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 读取文件
	public static String readFile(Context context, String filename) {
		String result = null;
		File file = new File(context.getFilesDir().getAbsolutePath() + filename);
		if (file.exists()) {
			FileInputStream ins = null;
			try {
				ins = new FileInputStream(file);
				result = readString(ins);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (ins != null) {
					try {
						ins.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}

	// 写入文件
	public static void writeFile(Context context, String filename, String data) {
		File file = new File(context.getFilesDir().getAbsolutePath() + filename);

		FileOutputStream fos = null;
		try {
			// mkdirs creates any missing parents (and the path itself as a directory), then delete
			// removes what is at the path so the stream opens a new file.
			file.mkdirs();
			file.delete();
			fos = new FileOutputStream(file);
			fos.write(data.getBytes());
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
