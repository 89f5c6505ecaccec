/*
 * Gives each installation a lasting identifier: the first call writes a random UUID as UTF-8 into
 * a file under the app's files directory, and every call returns that file's whole content decoded
 * as UTF-8.
 */
package com.bribefen.adsta;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * インストール毎に一つのID. 初回にファイルへ書き、以後はそれを読む.
 */
public class Installation {
	private static final String INSTALLATION = "INSTALLATION";

	/**
	 * Synchronized on the class, so two calls in this process can't both find the file missing and
	 * write it.
	 */
	public synchronized static String id(Context context) throws IOException {
		File installation = new File(context.getFilesDir(), INSTALLATION);
		if (!installation.exists()) {
			FileOutputStream out = new FileOutputStream(installation);
			out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
			out.close();
		}
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		return new String(bytes, "UTF-8");
	}
}
