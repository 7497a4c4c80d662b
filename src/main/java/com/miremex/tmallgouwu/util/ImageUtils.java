/*
 * Reads and writes bitmaps as private app files by name. Reading swallows all failures and returns
 * null, while writing lets IO errors reach the caller.
 */
package com.miremex.tmallgouwu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** Bitmaps kept as files in the app's private files dir. */
public class ImageUtils {
	/** The decoded file, or null if it is missing or not an image. */
	public static Bitmap getBitmap(Context context, String fileName) {
		FileInputStream in = null;
		try {
			in = context.openFileInput(fileName);
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static void saveImage(Context context, String fileName, Bitmap bitmap) throws IOException {
		if (bitmap == null) return;
		// MODE_PRIVATE replaces any existing file of that name.
		FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		try {
			// The format follows the name, case-insensitively: a .png name is stored as lossless
			// PNG and any other name as JPEG at quality 90.
			if (fileName.toLowerCase().endsWith(".png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} else {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		} finally {
			out.close();
		}
	}
}
