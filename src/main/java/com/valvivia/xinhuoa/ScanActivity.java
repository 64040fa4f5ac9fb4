/*
 * QR scan screen: asks for camera permission if needed, launches the system camera to save a photo
 * in the "camera" cache directory, then decodes that photo with ZXing. A decoded text goes back
 * with RESULT_OK as the "result" extra together with the callbackstr from the launch intent; a
 * photo with no code returns RESULT_CANCELED. The activity finishes after any camera result or a
 * denied permission.
 */
package com.valvivia.xinhuoa;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.zenlenix.AA;
import com.zenlenix.AR;
import com.zenlenix.CDate;
import com.zenlenix.Rock;
import com.zenlenix.RockFile;

import java.io.File;

/**
 * 扫码：用系统相机拍照，再识别照片里的码
 */
public class ScanActivity extends BaseActivity {
	/**
	 * Echoed back with the result so the caller can route it to the right page callback.
	 */
	private String callbackstr = "";
	/**
	 * Kept because the camera returns no image data when EXTRA_OUTPUT is set; the photo is read
	 * from this path afterwards.
	 */
	private String filepath = "";

	@Override
	protected void initCreate() {
		setContentView(AR.getlayoutID("activity_scan"));
		findViewById(AR.getID("back")).setOnClickListener(OnViewClickListener);
		Bundle bd = getIntent().getExtras();
		callbackstr = bd.getString("callbackstr");
		((TextView) findViewById(AR.getID("msg"))).setText(bd.getString("msg"));
		if (!Rock.checkPermission(this, Manifest.permission.CAMERA)) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, AA.PERMISSION_CAMERA);
		} else {
			openCameras();
		}
	}

	//打开系统相机，同CameraActivity
	private void openCameras() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String outCache = RockFile.getCachedir(this, "camera");
		// The timestamp gives each capture a distinct file name.
		String fname = "scan" + CDate.gettime() + ".jpg";
		File file = new File(outCache, fname);
		filepath = outCache + "/" + fname;
		// The camera app needs a content URI, so a FileProvider URI is used; getUriForFile throws
		// if no provider matches the "<package>.fileprovider" authority.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file));
		startActivityForResult(intent, AA.RESULTCODE_SCAN);
	}

	@Override
	protected Boolean onRequestPermissions(int requestCode, int type) {
		if (requestCode != AA.PERMISSION_CAMERA) return false;
		// type 0 opens the camera; any other value toasts and closes the screen.
		if (type == 0) {
			openCameras();
		} else {
			Rock.Toast(this, "拒绝了权限，无法使用扫码功能");
			finish();
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes are left to the base class and do not finish the screen.
		if (requestCode != AA.RESULTCODE_SCAN) return;
		if (resultCode == RESULT_OK) {
			String text = decode(BitmapFactory.decodeFile(filepath));
			if (text == null) {
				Rock.Toast(this, "未识别到二维码");
				setResult(RESULT_CANCELED);
			} else {
				Intent intent = new Intent();
				intent.putExtra("result", text);
				intent.putExtra("callbackstr", callbackstr);
				setResult(RESULT_OK, intent);
			}
		}
		finish();
	}

	//识别图片中的码，没有返回null
	private String decode(Bitmap bitmap) {
		if (bitmap == null) return null;
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		// One int per pixel, so a 4000 x 3000 photo needs 12,000,000 ints.
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		try {
			// RGBLuminanceSource turns ARGB pixels into luminance, HybridBinarizer thresholds it
			// into black and white, and MultiFormatReader tries each supported barcode format.
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
		} catch (NotFoundException e) {
			// MultiFormatReader.decode declares only NotFoundException, so null here means no code
			// was found.
			return null;
		}
	}
}
