/*
 * Feeds camera data made in the tests into the scan, photo and detect screens and checks the
 * invoice fields they end up showing. A QR code of QR_TEXT is painted into an NV21 preview frame
 * for the scan fragment, or into a rotated JPEG for the photo fragment, and the camera callbacks
 * deliver it. The tests then follow the started activity and wait for its fields.
 * CameraManager.get() is a shared static, so releaseCamera closes its driver after each test.
 */
package com.rennolio.itaxer.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceView;

import com.google.zxing.common.BitMatrix;
import com.rennolio.itaxer.activity.DetectResultActivity;
import com.rennolio.itaxer.activity.InvoiceQueryResultActivity;
import com.rennolio.itaxer.activity.InvoiceValidateActivity;
import com.rennolio.itaxer.camera.CameraManager;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.ui.CaptureValidateFragment;
import com.rennolio.itaxer.ui.HandWorkInputFragment;
import com.rennolio.itaxer.ui.QuickmarkValidateFragment;
import com.rennolio.itaxer.util.Contant;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * The scan and photo tabs. The camera is Robolectric's shadow camera; the preview frame and
 * the picture are images made here (a QR code of a genuine invoice, or none).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanPhotoCheckTest extends CheckTestSupport {

	@After
	public void releaseCamera() {
		// get() can be null when a test never opened the camera.
		if (CameraManager.get() != null) {
			CameraManager.get().closeDriver();
		}
	}

	/** A 640x480 NV21 preview frame (the shadow camera's preview size) showing the QR code, or nothing. */
	private static byte[] frame(String qrText) throws Exception {
		int w = 640, h = 480;
		// NV21 holds a full-size Y plane followed by interleaved V/U at quarter resolution:
		// 307,200 luma bytes plus 153,600 chroma bytes, 460,800 in all.
		byte[] nv21 = new byte[w * h * 3 / 2];
		java.util.Arrays.fill(nv21, (byte) 0xFF);
		// Luma 0xFF is white and chroma 0x80 is neutral, so the empty frame is plain white.
		java.util.Arrays.fill(nv21, w * h, nv21.length, (byte) 0x80);
		if (qrText != null) {
			BitMatrix m = qr(qrText, 360);
			for (int y = 0; y < m.getHeight(); y++) {
				for (int x = 0; x < m.getWidth(); x++) {
					if (m.get(x, y)) {
						// Dark modules set luma to 0, centred in the frame; with a 360-wide matrix
						// the offsets are (640-360)/2 = 140 and (480-360)/2 = 60.
						nv21[(y + (h - m.getHeight()) / 2) * w + x + (w - m.getWidth()) / 2] = 0;
					}
				}
			}
		}
		return nv21;
	}

	@Test
	public void scannedQrOfGenuineInvoiceShowsTheCheckResult() throws Exception {
		cityChosen();
		InvoiceValidateActivity check = checkScreen();
		QuickmarkValidateFragment scan = (QuickmarkValidateFragment) check.getSupportFragmentManager()
				.findFragmentByTag("quickmark");
		// The surface callback is called by hand, which opens the camera through CameraManager.
		scan.surfaceCreated(((SurfaceView) check.findViewById(R.id.quickmark_preview)).getHolder());
		Camera camera = CameraManager.get().getCamera();
		assertNotNull(camera);

		// One frame showing the code. The fragment decodes it and starts the result screen with
		// the raw text in the str extra.
		shadowOf(camera).invokePreviewCallback(frame(QR_TEXT));
		waitFor(() -> shadowOf(check).peekNextStartedActivity() != null);
		assertEquals(QR_TEXT, shadowOf(check).peekNextStartedActivity().getStringExtra("str"));

		final InvoiceQueryResultActivity result = follow(check, InvoiceQueryResultActivity.class);
		waitFor(() -> SELLER.equals(text(result, R.id.tv_fpdw)));
		assertEquals(FPHM, text(result, R.id.tv_fphm));
		assertEquals(FPDM, text(result, R.id.tv_fpdm));
		assertEquals("￥：128.50元", text(result, R.id.tv_fpje));
		assertEquals("开票日期：2015-03-18", text(result, R.id.tv_kprq));
	}

	@Test
	public void photoOfInvoiceFillsCodeAndNumber() throws Exception {
		cityChosen();
		// External storage is mounted so the OCR model can be unzipped onto it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		InvoiceValidateActivity check = checkScreen();
		// the OCR model ships zipped in the assets; the screen unzips it once
		waitFor(() -> new File(Contant.ETAXER_PATH + "/fpModel/README.txt").exists());
		Thread.sleep(200);
		tab(check, "capture");
		CaptureValidateFragment capture = (CaptureValidateFragment) check.getSupportFragmentManager()
				.findFragmentByTag("capture");
		SurfaceView preview = (SurfaceView) check.findViewById(R.id.preview_view);
		capture.surfaceCreated(preview.getHolder());
		Camera camera = CameraManager.get().getCamera();

		// The picture as the upright screen shows it: the QR code inside the framing border.
		Rect border = CameraManager.get().getFramingRect();
		// The picture is 960x1280 portrait. sx and sy scale preview coordinates to picture pixels,
		// so the framing rect maps onto the picture.
		int pw = 960, ph = 1280;
		float sx = (float) pw / preview.getWidth(), sy = (float) ph / preview.getHeight();
		Bitmap upright = Bitmap.createBitmap(pw, ph, Bitmap.Config.ARGB_8888);
		upright.eraseColor(Color.WHITE);
		// The code's side is 80% of the smaller scaled border side, so it fits inside the border
		// with a margin. left and top centre it on the border's scaled centre.
		BitMatrix m = qr(QR_TEXT, (int) (Math.min(border.width() * sx, border.height() * sy) * 0.8f));
		int left = (int) (border.exactCenterX() * sx) - m.getWidth() / 2;
		int top = (int) (border.exactCenterY() * sy) - m.getHeight() / 2;
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				if (m.get(x, y)) {
					upright.setPixel(left + x, top + y, Color.BLACK);
				}
			}
		}
		// the sensor delivers it turned a quarter back, as a JPEG
		Matrix turn = new Matrix();
		// Rotating by -90 turns the 960x1280 upright picture into a 1280x960 landscape one, as the
		// sensor delivers it.
		turn.postRotate(-90);
		Bitmap sensor = Bitmap.createBitmap(upright, 0, 0, pw, ph, turn, false);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		sensor.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);

		check.findViewById(R.id.take_picture).performClick();
		// The click asks the camera for a picture. The JPEG callback the camera stored is read by
		// reflection and called with the bytes, as a real capture would.
		Camera.PictureCallback taken = ReflectionHelpers.getField(camera, "mJpegCallback");
		taken.onPictureTaken(jpeg.toByteArray(), camera);
		waitFor(() -> shadowOf(check).peekNextStartedActivity() != null);

		final DetectResultActivity detect = follow(check, DetectResultActivity.class);
		waitFor(() -> FPDM.equals(text(detect, R.id.et_fpdm)));
		assertEquals(FPHM, text(detect, R.id.et_fphm));
	}

	@Test
	public void unreadablePhotoLeavesTheFormEmpty() throws Exception {
		cityChosen();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A plain grey PNG is written where detected images are kept and handed to
		// DetectResultActivity directly through the file_path extra.
		File photo = new File(Contant.DETECT_IMG_PATH_IN_SDCARD, "etax_blurred.png");
		photo.getParentFile().mkdirs();
		Bitmap blank = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		blank.eraseColor(Color.LTGRAY);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			blank.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent intent = new Intent().putExtra("file_path", photo.getPath());
		DetectResultActivity detect = Robolectric.buildActivity(DetectResultActivity.class, intent).setup().get();
		final HandWorkInputFragment form = (HandWorkInputFragment) detect.getSupportFragmentManager()
				.findFragmentById(R.id.invoice_input_validate);
		// mReceipt is set once the form is ready. The short sleep and the always-true wait give
		// the recognition a chance to post results before the fields are read.
		waitFor(() -> ReflectionHelpers.getField(form, "mReceipt") != null);
		Thread.sleep(100);
		waitFor(() -> true);
		assertEquals("", text(detect, R.id.et_fpdm));
		assertEquals("", text(detect, R.id.et_fphm));
		// With both fields empty, the query fails the first form rule, the missing invoice number.
		detect.findViewById(R.id.tv_query).performClick();
		assertEquals("请填写发票号码", toast());
	}
}
