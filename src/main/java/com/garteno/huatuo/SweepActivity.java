package com.garteno.huatuo;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.garteno.huatuo.utils.Constant;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * 扫一扫: shows the camera preview and decodes each preview frame with ZXing. The first code read is
 * stored in Constant.code and the product screen opens, which looks the product up by that code.
 */
public class SweepActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {
	private Camera camera;
	private SurfaceHolder holder;
	private boolean hasSurface = false;
	private int previewWidth, previewHeight;
	private final MultiFormatReader reader = new MultiFormatReader();
	/**
	 * Set after the first successful read, so later frames are ignored until the page closes.
	 */
	private boolean scanned = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sweep);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
		Button backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open() throws when the camera is busy or not permitted, and returns null when
			// there is no back camera.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		if (parameters.getSupportedFocusModes() != null
				&& parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
		// The preview size is read once here; every frame is decoded with these dimensions.
		previewWidth = parameters.getPreviewSize().width;
		previewHeight = parameters.getPreviewSize().height;
		// Turns only the displayed preview to portrait. Frames still arrive in the sensor's
		// orientation, which is why decode retries rotated.
		camera.setDisplayOrientation(90);
		camera.setPreviewCallback(this);
		// Without a surface yet, surfaceCreated hands it to the running preview.
		if (hasSurface) {
			setPreviewDisplay();
		}
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is removed before release, so no frame is delivered for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		decode(data, previewWidth, previewHeight);
	}

	/**
	 * Decodes one preview frame (NV21: its first width*height bytes are the luminance plane), as the
	 * camera delivers it and, failing that, turned a quarter (the preview is shown in portrait).
	 * 
	 * @return whether a code was read
	 */
	public boolean decode(byte[] data, int width, int height) {
		if (scanned) {
			return true;
		}
		Result result = decodeLuminance(data, width, height);
		if (result == null) {
			// Quarter turn clockwise: pixel (x, y) moves to row x, column height-1-y, and the
			// image becomes height wide and width tall. Example: with width 4 and height 3, pixel
			// (0,0) lands at index 2.
			byte[] rotated = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					rotated[x * height + height - 1 - y] = data[y * width + x];
				}
			}
			result = decodeLuminance(rotated, height, width);
		}
		if (result == null) {
			return false;
		}
		// Set before leaving, so frames still arriving do nothing more.
		scanned = true;
		// product/detail looks the product up by code when prodId is "0".
		Constant.proId = "0";
		Constant.code = result.getText();
		startActivity(new Intent(this, ProductDetailActivity.class));
		finish();
		return true;
	}

	private Result decodeLuminance(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			return reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return null;
		} finally {
			// Reset after every attempt, hit or miss, so no reader state carries over to the next
			// frame.
			reader.reset();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		hasSurface = true;
		// Without a camera yet, onResume sets the display once it opens one.
		if (camera != null) {
			setPreviewDisplay();
		}
	}

	private void setPreviewDisplay() {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// Makes onResume wait for surfaceCreated again before setting the display.
		hasSurface = false;
	}
}
