/*
 * Loads image files as bitmaps scaled down by powers of two and turned upright. getSampledSize
 * only reads the bounds to predict the reduced size. loadOrientedBitmap reads the EXIF orientation
 * and decodes through decodeSampled, which uses the same halving rule, then passes the result to
 * applyExifOrientation, which recycles any bitmap it replaces.
 */
package com.elvalia.photoactivity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BitmapLoader {

	public static Point getSampledSize(File file, int minLongSide) {
		try {
			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			bitmapOptions.inJustDecodeBounds = true;
			FileInputStream inputStream = new FileInputStream(file);
			BitmapFactory.decodeStream(inputStream, null, bitmapOptions);

			int bw = bitmapOptions.outWidth;
			int bh = bitmapOptions.outHeight;
			int scale = 1;
			// Halves both sides until half of the longest side no longer exceeds minLongSide. For
			// example, 4000x3000 with 1000 gives scale 2 and 2000x1500.
			while (Math.max(bw, bh) / 2 > minLongSide) {
				bw /= 2;
				bh /= 2;
				scale *= 2;
			}

			// A result of (-1, -1) means the image needs no sampling; otherwise the halved size
			// estimates what a decode with that sample size yields.
			if (scale == 1) {
				return new Point(-1, -1);
			} else {
				return new Point(bw, bh);
			}
		} catch (FileNotFoundException e) {
			// Callers must tell this null apart from the (-1, -1) marker.
			return null;
		}
	}

	public static Bitmap loadOrientedBitmap(String path, int minLongSide) {
		// Stays 0, equal to ORIENTATION_UNDEFINED, if the tag can't be read, so the bitmap is left
		// unrotated.
		int orientation = 0;

		try {
			ExifInterface exif = new ExifInterface(path);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
		} catch (IOException e) {
			e.printStackTrace();
		}

		Bitmap bitmap = decodeSampled(path, minLongSide);
		if (bitmap == null)
			return null;
		bitmap = applyExifOrientation(bitmap, orientation);
		if (bitmap == null)
			return null;

		// Before HONEYCOMB_MR2 the result becomes a mutable ARGB_8888 copy, and the source is
		// recycled only if copy returned a different object.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			Bitmap bitmapCopy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			if (bitmap != bitmapCopy) {
				bitmap.recycle();
			}
			bitmap = bitmapCopy;
		}

		return bitmap;
	}

	public static Bitmap applyExifOrientation(Bitmap bitmap, int orientation) {
		try {
			Matrix matrix = new Matrix();
			switch (orientation) {
			case ExifInterface.ORIENTATION_NORMAL:
				return bitmap;
			case ExifInterface.ORIENTATION_ROTATE_90:
				matrix.setRotate(90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				matrix.setRotate(180);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				matrix.setRotate(-90);
				break;
			case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
				matrix.setScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_FLIP_VERTICAL:
				// A half turn then a horizontal mirror equals a vertical flip.
				matrix.setRotate(180);
				matrix.postScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_TRANSPOSE:
				matrix.setRotate(90);
				matrix.postScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_TRANSVERSE:
				matrix.setRotate(-90);
				matrix.postScale(-1, 1);
				break;
			default:
				return bitmap;
			}
			try {
				Bitmap oriented = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				// createBitmap may return the source itself, which must then not be recycled.
				if (bitmap != oriented) {
					bitmap.recycle();
				}
				return oriented;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Decodes the bitmap file entirely into memory using sample decoding.
	 * 
	 * @param path
	 *            the file to decode.
	 * @param minLongSide
	 *            the sample size is doubled while half of the longest side
	 *            still exceeds this value.
	 * @return the decoded bitmap.
	 */
	private static Bitmap decodeSampled(String path, int minLongSide) {
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bitmapOptions);

		int bw = bitmapOptions.outWidth;
		int bh = bitmapOptions.outHeight;
		int scale = 1;
		// For example, 3000x2000 with 1000 halves once to 1500x1000, giving scale 2; if the bounds
		// can't be read, the sizes are -1 and scale stays 1.
		while (Math.max(bw, bh) / 2 > minLongSide) {
			bw /= 2;
			bh /= 2;
			scale *= 2;
		}

		// A fresh Options object clears inJustDecodeBounds, so this pass decodes the pixels.
		bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inSampleSize = scale;

		Bitmap bitmap = BitmapFactory.decodeFile(path, bitmapOptions);
		if (bitmap != null) {
			Log.e("decoded file height", String.valueOf(bitmap.getHeight()));
			Log.e("decoded file width", String.valueOf(bitmap.getWidth()));
		}

		return bitmap;
	}

}
