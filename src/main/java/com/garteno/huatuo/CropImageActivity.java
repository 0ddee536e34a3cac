/*
 * Loads the picture at the given path, downsampled by a power of two, and lets the user turn it in
 * quarter turns. On confirm it crops the centred square, scales it to SIZE pixels, writes it as a
 * JPEG into the cache directory and returns that file's path. The field bitmap holds the current,
 * possibly rotated image, which both the preview and the save step use. Cancel finishes without
 * setting a result.
 */
package com.garteno.huatuo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 头像裁剪：读入 extra "PATH" 的图片，可左右旋转，取中间的正方形缩放为头像，
 * 保存为新文件并以 RESULT_OK 返回其路径（同样放在 "PATH"）
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

	/** 头像边长（像素） */
	private static final int SIZE = 300;

	private ImageView cropImage;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);
		cropImage = (ImageView) findViewById(R.id.crop_image);
		findViewById(R.id.rotateLeft).setOnClickListener(this);
		findViewById(R.id.rotateRight).setOnClickListener(this);
		findViewById(R.id.okBtn).setOnClickListener(this);
		findViewById(R.id.cancelBtn).setOnClickListener(this);

		String path = getIntent().getStringExtra("PATH");
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This first pass only fills outWidth and outHeight; no pixels are decoded.
		opts.inJustDecodeBounds = true;
		decode(path, opts);
		// 缩小读入，短边不小于头像边长
		int sample = 1;
		// Doubles the sample while halving the short side once more would still leave at least
		// SIZE pixels. Example: for a 2448 by 3264 photo, 2448/2, /4 and /8 give 1224, 612 and
		// 306, all at least 300, while /16 gives 153. The sample therefore ends at 8 and the short
		// side is read as 306.
		while (Math.min(opts.outWidth, opts.outHeight) / (sample * 2) >= SIZE) {
			sample *= 2;
		}
		// Fresh options, so the size-only flag from the first pass is not carried over.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		bitmap = decode(path, opts);
		// A missing or unreadable file makes decode return null, which closes the screen.
		if (bitmap == null) {
			Toast.makeText(this, "图片读取失败...", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		cropImage.setImageBitmap(bitmap);
	}

	/**
	 * Returns null on any exception, including a missing file. The stream is closed whether or not
	 * decoding succeeds.
	 */
	private static Bitmap decode(String path, BitmapFactory.Options opts) {
		try {
			FileInputStream in = new FileInputStream(path);
			try {
				return BitmapFactory.decodeStream(in, null, opts);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rotateLeft:
			rotate(-90);
			break;
		case R.id.rotateRight:
			rotate(90);
			break;
		case R.id.okBtn:
			save();
			break;
		case R.id.cancelBtn:
			finish();
			break;
		}
	}

	private void rotate(int degrees) {
		Matrix m = new Matrix();
		m.postRotate(degrees);
		// Builds a new bitmap turned about its own centre. Width and height swap on each quarter
		// turn, so the crop still takes the centred square of what is shown.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		cropImage.setImageBitmap(bitmap);
	}

	/** 裁出中间的正方形（即预览所见），缩放后存为 jpg 并返回路径 */
	private void save() {
		// Example: a 306 by 408 image gives side 306 and offsets 0 and 51, so rows 51 to 356 are
		// kept.
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
				(bitmap.getHeight() - side) / 2, side, side);
		Bitmap head = Bitmap.createScaledBitmap(square, SIZE, SIZE, true);
		// The time stamp in the name gives each save a new file.
		File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			head.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			Toast.makeText(this, "图片保存失败...", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("PATH", file.getPath());
		setResult(RESULT_OK, intent);
		finish();
	}
}
