package com.valvolix.fubiz.manager;

import android.graphics.Bitmap;

import com.valvolix.fubiz.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image files on external storage. An image is saved as MyApplication.fullPath followed by the
 * hashCode of its URL, the name the image loader's disc cache looks for.
 */
public class SdCard {

	public static void saveBitmap(Bitmap bitmap, String url) {
		try {
			FileOutputStream out = new FileOutputStream(MyApplication.fullPath + url.hashCode());
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
		}
	}

	public static boolean isFileExisting(String path) {
		return new File(path).exists();
	}

	public static void deleteFile(String path) {
		new File(path).delete();
	}
}
