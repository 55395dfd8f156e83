// Stand-in for the phone's media store (the "media" content provider behind
// android.provider.MediaStore): it lists the pictures and videos of one folder that a run points
// it at (setFolder), as MediaStore.Images.Media and MediaStore.Video.Media rows, and serves their
// thumbnails. Register it with Robolectric.setupContentProvider(MediaStoreStandIn.class,
// MediaStore.AUTHORITY). A picture is its own thumbnail (the caller scales it); a video's
// thumbnail is a drawn placeholder tile, since no video decoder runs here; a video's duration is
// read from its MP4 header (mvhd).
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaStoreStandIn extends ContentProvider {

	private static final String[] IMAGE_EXT = { "jpg", "jpeg", "png", "gif", "bmp", "webp" };
	private static final String[] VIDEO_EXT = { "mp4", "m4v", "3gp", "mov" };
	private static final String[] COLUMNS = { "_id", "_data", "_display_name", "mime_type", "_size",
			"date_added", "date_modified", "duration" };

	private static File sFolder = null;
	/** Ids are given on first sight, in path order, and kept while the folder stays the same. */
	private static final Map<String, Long> sIds = new HashMap<String, Long>();
	private static long sNextId = 1;

	/** Points the media store at a folder of pictures and videos (null: an empty phone). */
	public static synchronized void setFolder(File folder) {
		sFolder = folder;
		sIds.clear();
		sNextId = 1;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/** content://media/external/{images|video}/media[/id] */
	private static boolean isVideo(Uri uri) {
		List<String> seg = uri.getPathSegments();
		if (seg.size() < 3 || !seg.get(2).equals("media")
				|| !(seg.get(1).equals("images") || seg.get(1).equals("video")))
			throw new IllegalArgumentException("Unknown URI " + uri);
		return seg.get(1).equals("video");
	}

	private static Long idOf(Uri uri) {
		List<String> seg = uri.getPathSegments();
		return seg.size() > 3 ? Long.valueOf(seg.get(3)) : null;
	}

	private static String extension(File f) {
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
	}

	private static void collect(File dir, boolean video, List<File> out) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory())
				collect(f, video, out);
			else if (Arrays.asList(video ? VIDEO_EXT : IMAGE_EXT).contains(extension(f)))
				out.add(f);
		}
	}

	/** The rows of one kind, each as the values of COLUMNS. */
	private static synchronized List<Object[]> rows(boolean video) {
		List<Object[]> rows = new ArrayList<Object[]>();
		if (sFolder == null)
			return rows;
		List<File> files = new ArrayList<File>();
		collect(sFolder, video, files);
		for (File f : files) {
			String path = f.getAbsolutePath();
			Long id = sIds.get(path);
			if (id == null) {
				id = sNextId++;
				sIds.put(path, id);
			}
			String ext = extension(f);
			String mime = (video ? "video/" : "image/") + (ext.equals("jpg") ? "jpeg" : ext);
			long seconds = f.lastModified() / 1000;
			// Both date_added and date_modified carry the file's last-modified time in seconds;
			// the platform media provider instead sets date_added to when the file entered its
			// database.
			rows.add(new Object[] { id, path, f.getName(), mime, f.length(), seconds, seconds,
					video ? mp4Duration(f) : null });
		}
		return rows;
	}

	private static Object[] row(Uri uri) throws FileNotFoundException {
		Long id = idOf(uri);
		if (id != null)
			for (Object[] r : rows(isVideo(uri)))
				if (r[0].equals(id))
					return r;
		throw new FileNotFoundException("No media for " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Any selection is refused here, unlike the platform media provider, which applies it as
		// an SQL WHERE clause; callers must pass null and filter the returned rows themselves.
		if (selection != null)
			throw new UnsupportedOperationException("The stand-in media store takes no selection");
		String[] columns = projection != null ? projection : COLUMNS;
		final List<String> all = Arrays.asList(COLUMNS);
		for (String c : columns)
			if (!all.contains(c))
				throw new IllegalArgumentException("No such column: " + c);

		List<Object[]> rows = rows(isVideo(uri));
		Long id = idOf(uri);
		if (sortOrder != null) {
			// "column [asc|desc]", the form the media store's callers use
			String[] order = sortOrder.trim().split("\\s+");
			final int col = all.indexOf(order[0]);
			if (col < 0)
				throw new IllegalArgumentException("No such column: " + order[0]);
			// Only the first two words are read, so a second sort term is ignored, unlike the
			// platform's SQL ORDER BY; rows that tie keep ascending _id order whatever the
			// direction, because the comparator falls back to it.
			final int sign = order.length > 1 && order[1].equalsIgnoreCase("desc") ? -1 : 1;
			Collections.sort(rows, new Comparator<Object[]>() {
				@SuppressWarnings({ "unchecked", "rawtypes" })
				@Override
				public int compare(Object[] a, Object[] b) {
					int c = ((Comparable) a[col]).compareTo(b[col]);
					return c != 0 ? sign * c : ((Long) a[0]).compareTo((Long) b[0]);
				}
			});
		}

		MatrixCursor cursor = new MatrixCursor(columns);
		for (Object[] r : rows) {
			if (id != null && !r[0].equals(id))
				continue;
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++)
				values[i] = r[all.indexOf(columns[i])];
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		boolean video = isVideo(uri);
		if (idOf(uri) == null)
			return video ? "vnd.android.cursor.dir/video" : "vnd.android.cursor.dir/image";
		try {
			return (String) row(uri)[3];
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The mode argument is ignored and the file always opens read-only, whereas the platform
		// provider honours write modes such as "w" where the caller has write access.
		return ParcelFileDescriptor.open(new File((String) row(uri)[1]), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	/** The thumbnail that ContentResolver.loadThumbnail (MediaStore's getThumbnail) asks for. */
	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
		Object[] r = row(uri);
		if (!isVideo(uri))
			return new AssetFileDescriptor(openFile(uri, "r"), 0, AssetFileDescriptor.UNKNOWN_LENGTH);

		Point size = opts != null ? (Point) opts.getParcelable("android.content.extra.SIZE") : null;
		int w = size != null ? size.x : 96;
		int h = size != null ? size.y : 96;
		File thumb = new File(getContext().getCacheDir(), "video_thumb_" + r[0] + "_" + w + "x" + h + ".png");
		try {
			Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			canvas.drawColor(Color.rgb(40, 60, 90));
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			Path play = new Path();
			play.moveTo(w * 0.38f, h * 0.15f);
			play.lineTo(w * 0.38f, h * 0.49f);
			play.lineTo(w * 0.66f, h * 0.32f);
			play.close();
			canvas.drawPath(play, paint);
			paint.setTextSize(h / 8f);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText((String) r[2], w / 2f, h * 0.66f, paint);
			FileOutputStream out = new FileOutputStream(thumb);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			bmp.recycle();
		} catch (IOException e) {
			throw new FileNotFoundException(e.toString());
		}
		return new AssetFileDescriptor(ParcelFileDescriptor.open(thumb, ParcelFileDescriptor.MODE_READ_ONLY), 0,
				AssetFileDescriptor.UNKNOWN_LENGTH);
	}

	/** Duration in ms from the MP4 movie header (moov/mvhd); 0 when there is none. */
	static long mp4Duration(File f) {
		try {
			RandomAccessFile in = new RandomAccessFile(f, "r");
			try {
				return mvhd(in, 0, in.length());
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return 0;
		}
	}

	private static long mvhd(RandomAccessFile in, long pos, long end) throws IOException {
		while (pos + 8 <= end) {
			in.seek(pos);
			long size = in.readInt() & 0xffffffffL;
			int type = in.readInt();
			long header = 8;
			if (size == 1) {
				size = in.readLong();
				header = 16;
			} else if (size == 0) {
				size = end - pos;
			}
			if (size < header)
				return 0;
			if (type == 0x6d6f6f76) // moov
				return mvhd(in, pos + header, pos + size);
			if (type == 0x6d766864) { // mvhd
				int version = in.readUnsignedByte();
				in.skipBytes(3);
				long scale, duration;
				if (version == 1) {
					in.skipBytes(16);
					scale = in.readInt() & 0xffffffffL;
					duration = in.readLong();
				} else {
					in.skipBytes(8);
					scale = in.readInt() & 0xffffffffL;
					duration = in.readInt() & 0xffffffffL;
				}
				return scale == 0 ? 0 : duration * 1000 / scale;
			}
			pos += size;
		}
		return 0;
	}

	/**
	 * Inserts, deletes and updates all throw here, whereas the platform provider supports them, so
	 * code that saves or removes media cannot run against this class.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("The stand-in media store is read-only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The stand-in media store is read-only");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The stand-in media store is read-only");
	}
}
