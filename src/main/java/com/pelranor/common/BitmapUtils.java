package com.pelranor.common;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtils {

	public static boolean isFileExist(String strPath) {
		File file = new File(strPath);
		return file.isFile() && file.exists();
	}

	/**
	 * Writes the bitmap as a PNG to strPath; returns false when it could not be written.
	 */
	public static boolean saveBitmap(Bitmap bitmap, String strPath) {
		if (bitmap == null)
			return false;
		try (FileOutputStream out = new FileOutputStream(strPath)) {
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			System.out.println("BitmapUtils.saveBitmap " + strPath + " failed: " + e.getMessage());
			return false;
		}
	}
}
