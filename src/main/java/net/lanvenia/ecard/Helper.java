package net.lanvenia.ecard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Image saving and file helpers shared by the list screens.
 */
public class Helper {
	private static final String TAG = Helper.class.getSimpleName();

	/**
	 * Inserts the image into the media store. Returns its Uri, or null when the store could not
	 * take it or keeps no written file behind it that share targets could read.
	 */
	public static Uri saveBitmapToMedia(Bitmap bitmap, Context context) {
		try {
			String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
					context.getString(R.string.app_name), null);
			Uri uri = url == null ? null : Uri.parse(url);
			File file = uri == null ? null : UriToFile(uri, context);
			if (file != null && file.length() > 0) {
				return uri;
			}
		} catch (Exception e) {
			Log.w(TAG, "media store refused the image", e);
		}
		return null;
	}

	/**
	 * Writes the image as PNG, making the parent folders, and returns the file's Uri, or null.
	 */
	public static Uri writeBitmapToFile(Bitmap bitmap, File file) {
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				return Uri.fromFile(file);
			}
		} catch (Exception e) {
			Log.w(TAG, "could not write " + file, e);
		}
		return null;
	}

	/**
	 * Starts the app's launcher activity anew, on top of a cleared task.
	 */
	public static void reloadLauncherActivity(Activity activity) {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	/**
	 * True once the file exists, looking up to attempts times, delayTime milliseconds apart.
	 */
	public static boolean checkFileExistance(File file, int attempts, int delayTime) {
		for (int attempt = 1; attempt <= attempts; attempt++) {
			if (file.exists()) {
				return true;
			}
			try {
				Thread.sleep(delayTime);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return false;
	}

	/**
	 * The file behind a file: Uri or a media store content: Uri, or null when there is none.
	 */
	public static File UriToFile(Uri uri, Context context) {
		if ("file".equals(uri.getScheme())) {
			return new File(uri.getPath());
		}
		String[] column = { MediaStore.Images.Media.DATA };
		try (Cursor cursor = context.getContentResolver().query(uri, column, null, null, null)) {
			if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
				return new File(cursor.getString(0));
			}
		}
		return null;
	}

	/**
	 * A square bitmap as wide as the longer side, with the image centred on it and not stretched.
	 */
	public static Bitmap createSquareBitmapMaintainAspectRatio(Bitmap bitmap) {
		int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		new Canvas(square).drawBitmap(bitmap, (side - bitmap.getWidth()) / 2f,
				(side - bitmap.getHeight()) / 2f, null);
		return square;
	}
}
