package pr.lifestyle.coupleddaywidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picture files. The couple's pictures live in the app's private files under plain names such as
 * PR.SPIC_FOLDER + "left.png" (openFileOutput takes no folders); backups live on external storage.
 */
public class MyBabyBitmap {

	/**
	 * Copies a file (a restored backup picture) into the app's files under name. A missing source
	 * leaves the old file as it was.
	 */
	public static void copyFileToPeakage(Context context, File source, String name) {
		try {
			// A missing source throws FileNotFoundException before the destination is opened, so
			// the old file is kept.
			FileInputStream is = new FileInputStream(source);
			FileOutputStream fo = context.openFileOutput(name, Context.MODE_PRIVATE);
			// copyStream closes both streams.
			copyStream(is, fo);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves the bitmap as PNG in the app's files under name.
	 */
	public static void copyFileToPeakage(Context context, Bitmap bitmap, String name) {
		try {
			FileOutputStream fo = context.openFileOutput(name, Context.MODE_PRIVATE);
			// PNG is lossless, so the quality value has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fo);
			fo.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves the bitmap 256 pixels wide (height kept in proportion) as PNG; used for the left and
	 * right photos.
	 */
	public static void copyFileToPeakageScale256(Context context, Bitmap bitmap, String name) {
		copyFileToPeakage(context, scale(bitmap, 256), name);
	}

	/**
	 * Saves the 128 pixel copy that the notification and the widget decode (setImgBitmapWidget);
	 * RemoteViews carry their bitmaps across processes, so they stay small.
	 */
	public static void widgetFile(Context context, Bitmap bitmap, String name) {
		copyFileToPeakage(context, scale(bitmap, 128), name);
	}

	static Bitmap scale(Bitmap bitmap, int nWidth) {
		// Multiplying first keeps the fraction. For example, a 1024x768 bitmap at width 256 gives
		// 768 * 256 / 1024 = 192.
		int nHeight = bitmap.getHeight() * nWidth / bitmap.getWidth();
		return Bitmap.createScaledBitmap(bitmap, nWidth, nHeight, true);
	}

	/**
	 * Writes the stream to external storage at path (e.g. "/CoupleWidget/<folder>/<name>"), making
	 * the folders. The stream is closed.
	 */
	public static void BackupFile(String path, InputStream is) {
		String ext = Environment.getExternalStorageDirectory().getAbsolutePath();
		File outfile = new File(ext + path);
		// The folders are made first, because FileOutputStream does not create them.
		outfile.getParentFile().mkdirs();
		try {
			copyStream(is, new FileOutputStream(outfile));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the bitmap to file as JPEG; false when it could not be written.
	 */
	public static boolean copyFile(Bitmap bitmap, File file) {
		try {
			FileOutputStream fo = new FileOutputStream(file);
			// compress returns false when it cannot encode, and that result is passed back.
			boolean bRet = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fo);
			fo.close();
			return bRet;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Closes a stream that may be null, such as one whose opening failed.
	 */
	static void close(Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	static void copyStream(InputStream is, OutputStream os) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		try {
			// Stops at -1, the end of the stream.
			while ((n = is.read(buf)) > 0)
				os.write(buf, 0, n);
		} finally {
			// Both streams are closed even when a read or write throws.
			is.close();
			os.close();
		}
	}
}
