package com.elvalia.cropimages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elvalia.photolib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The crop screen. Extras: "imagepath" (a file) or "imageIdForThumb" and "orientation" (a
 * media-store image), "resultpath", "MAX_SIZE". Done writes the part inside the crop rectangle
 * to resultpath as PNG and returns RESULT_OK with "resultpath"; back returns RESULT_CANCELED.
 */
public class CropActivity extends Activity {

	Bitmap bitmap;
	CropView cropView;
	String resultPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_layout);

		Bundle extras = getIntent().getExtras();
		// The caller must send extras; getExtras returns null otherwise and this line throws.
		resultPath = extras.getString("resultpath");
		int maxSize = extras.getInt("MAX_SIZE");
		String imagePath = extras.getString("imagepath");
		int[] sampleSize = new int[1];
		if (imagePath != null) {
			bitmap = BitmapDecoder.decodeOriented(imagePath, maxSize, sampleSize, new int[1]);
		} else {
			// A media-store image: its file is looked up by id and turned by the stored orientation.
			String path = BitmapDecoder.mediaStorePath(this, extras.getLong("imageIdForThumb"));
			Bitmap src = (path != null) ? BitmapDecoder.decodeSampled(new File(path), maxSize, sampleSize) : null;
			if (src != null) {
				Matrix mtx = new Matrix();
				mtx.postRotate(extras.getInt("orientation"));
				// The matrix only turns, so filtering is left off. Turns by multiples of 90 map
				// the pixels one to one.
				bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), mtx, false);
			}
		}
		// Nothing to crop: the screen closes with RESULT_CANCELED.
		if (bitmap == null) {
			finish();
			return;
		}

		// Created only once a bitmap exists, because CropView reads its size straight away.
		cropView = new CropView(this, bitmap);
		((ViewGroup) findViewById(R.id.crop_frame)).addView(cropView);
		findViewById(R.id.crop_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCrop();
			}
		});
	}

	void saveCrop() {
		Rect r = new Rect();
		// Rounded to whole pixels. crop stays within 0..width and 0..height, so the rounded bounds
		// do too, as createBitmap requires.
		cropView.crop.round(r);
		Bitmap cropped = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
		File file = new File(resultPath);
		// The result of mkdirs is not checked; if the folder cannot be made, opening the stream
		// below throws the IOException.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality of 100 is ignored.
			cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			// RESULT_OK is set only after the whole file is written. On an error the screen still
			// closes, with RESULT_CANCELED.
			setResult(RESULT_OK, new Intent().putExtra("resultpath", resultPath));
		} catch (IOException e) {
			e.printStackTrace();
		}
		finish();
	}

	/**
	 * Shows the bitmap fitted to the view with the crop rectangle over it. A touch near a corner
	 * moves that corner; a touch inside the rectangle moves it whole. The rectangle stays inside
	 * the bitmap and no side gets shorter than two corner handles.
	 */
	static class CropView extends View {
		/**
		 * Corners take 0 to 3, so MOVE and NONE use values apart from them.
		 */
		static final int MOVE = 4;
		static final int NONE = -1;

		Bitmap bitmap;
		/** The crop rectangle in bitmap pixels; it starts as the whole bitmap. */
		RectF crop;
		/** Bitmap to view mapping: view = bitmap * scale + (left, top). */
		float scale = 1;
		float left;
		float top;
		/** Touch radius of a corner handle, in view pixels. */
		float handle;
		/** Corner 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, MOVE or NONE. */
		int grab = NONE;
		float lastX;
		float lastY;
		Paint shadePaint = new Paint();
		Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		CropView(Context context, Bitmap bitmap) {
			super(context);
			this.bitmap = bitmap;
			crop = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			// 24dp, so a handle is the same physical size on any screen density.
			handle = 24 * getResources().getDisplayMetrics().density;
			shadePaint.setColor(0x99000000);
			framePaint.setColor(Color.WHITE);
			framePaint.setStyle(Paint.Style.STROKE);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// The smaller ratio fits the whole bitmap, and the other axis gets equal margins. For
			// example, 1000x500 in a 500x500 view gives scale 0.5, left 0 and top 125.
			scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
			left = (w - bitmap.getWidth() * scale) / 2;
			top = (h - bitmap.getHeight() * scale) / 2;
			// onDraw scales the canvas by scale, so dividing by it keeps the frame 2dp thick on
			// screen.
			framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density / scale);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.translate(left, top);
			canvas.scale(scale, scale);
			canvas.drawBitmap(bitmap, 0, 0, null);
			// The part that is cut away is shaded: above, below, left and right of the rectangle.
			canvas.drawRect(0, 0, bitmap.getWidth(), crop.top, shadePaint);
			canvas.drawRect(0, crop.bottom, bitmap.getWidth(), bitmap.getHeight(), shadePaint);
			canvas.drawRect(0, crop.top, crop.left, crop.bottom, shadePaint);
			canvas.drawRect(crop.right, crop.top, bitmap.getWidth(), crop.bottom, shadePaint);
			canvas.drawRect(crop, framePaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Converted into bitmap pixels, the same space as crop.
			float x = (event.getX() - left) / scale;
			float y = (event.getY() - top) / scale;
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				grab = grabAt(x, y);
			} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
				drag(x, y);
				invalidate();
			}
			// Stored after every event, so each move adds only the step since the previous event.
			lastX = x;
			lastY = y;
			return true;
		}

		int grabAt(float x, float y) {
			// The handle radius converted to bitmap pixels.
			float r = handle / scale;
			float[] cornersX = {crop.left, crop.right, crop.right, crop.left};
			float[] cornersY = {crop.top, crop.top, crop.bottom, crop.bottom};
			for (int i = 0; i < 4; i++) {
				// Corners are tried in order, so where two handles overlap on a small rectangle,
				// the lower index wins.
				if (Math.abs(x - cornersX[i]) < r && Math.abs(y - cornersY[i]) < r) {
					return i;
				}
			}
			return crop.contains(x, y) ? MOVE : NONE;
		}

		void drag(float x, float y) {
			float w = bitmap.getWidth();
			float h = bitmap.getHeight();
			if (grab == MOVE) {
				// Each step is clamped so the rectangle stops at the bitmap edges without changing
				// size.
				crop.offset(clamp(x - lastX, -crop.left, w - crop.right), clamp(y - lastY, -crop.top, h - crop.bottom));
			} else if (grab != NONE) {
				// A very thin bitmap caps the minimum side at its own size.
				float min = Math.min(2 * handle / scale, Math.min(w, h));
				// Corners 0 and 3 move the left side, and corners 0 and 1 move the top.
				if (grab == 0 || grab == 3) {
					crop.left = clamp(x, 0, crop.right - min);
				} else {
					crop.right = clamp(x, crop.left + min, w);
				}
				if (grab < 2) {
					crop.top = clamp(y, 0, crop.bottom - min);
				} else {
					crop.bottom = clamp(y, crop.top + min, h);
				}
			}
		}

		static float clamp(float v, float lo, float hi) {
			return Math.max(lo, Math.min(v, hi));
		}
	}
}
