/*
 * Runs the camera preview for two screens and, on the QR scanning screen, a decode loop that spans
 * two threads. This main-thread handler asks CameraManager for a preview frame. The preview
 * callback posts that frame to the "decode" HandlerThread. There, decode runs ZXing and sends
 * DECODE_SUCCEEDED or DECODE_FAILED back to this handler. A failure requests the next frame. A
 * success clears the scanning flag, which ends the loop, and passes the text to the fragment.
 * quitSynchronously stops the preview, shuts the decode thread down and drops results that are
 * still queued.
 */
package com.rennolio.itaxer.camera.decoding;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.rennolio.itaxer.camera.CameraManager;
import com.rennolio.itaxer.ui.CaptureValidateFragment;
import com.rennolio.itaxer.ui.QuickmarkValidateFragment;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 相机界面的主线程 Handler。创建时开始预览；扫码界面（QuickmarkValidateFragment）还把每一帧预览
 * 交给解码线程用 ZXing 识别二维码，识别成功后把文本交回界面，失败则请求下一帧。
 * 拍照界面（CaptureValidateFragment）只需要预览，照片由界面自己拍。
 */
public final class CaptureActivityHandler extends Handler {

	private static final int DECODE_SUCCEEDED = 1;
	private static final int DECODE_FAILED = 2;

	private final QuickmarkValidateFragment quickmarkFragment;
	private final CameraManager cameraManager;
	private final QRCodeReader reader = new QRCodeReader();
	private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private boolean scanning;

	/** 拍照界面：只开始预览 */
	public CaptureActivityHandler(CaptureValidateFragment fragment) {
		super(Looper.getMainLooper());
		// The photo-screen constructor leaves quickmarkFragment null and scanning false.
		// handleMessage therefore returns at once here and never calls the fragment.
		quickmarkFragment = null;
		cameraManager = CameraManager.get();
		cameraManager.startPreview();
	}

	/** 扫码界面：开始预览并逐帧解码 */
	public CaptureActivityHandler(QuickmarkValidateFragment fragment) {
		super(Looper.getMainLooper());
		quickmarkFragment = fragment;
		cameraManager = CameraManager.get();
		// TRY_HARDER makes ZXing search each frame more thoroughly. The next two hints restrict
		// decoding to QR codes and read their text as UTF-8.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
		// This flag must be true before the first frame is requested. Otherwise handleMessage
		// would drop the first result and no further frame would be requested.
		scanning = true;
		cameraManager.startPreview();
		cameraManager.requestPreviewFrame(previewCallback);
	}

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(final byte[] data, Camera camera) {
			final Camera.Size size = cameraManager.getPreviewSize();
			// decodeHandler is null after quitSynchronously, so a frame that arrives late is
			// dropped here.
			if (data == null || size == null || decodeHandler == null) {
				return;
			}
			// The size is read now, on the callback's thread, so the decode thread gets the
			// dimensions that belong to this frame.
			final int width = size.width;
			final int height = size.height;
			decodeHandler.post(new Runnable() {
				@Override
				public void run() {
					decode(data, width, height);
				}
			});
		}
	};

	/**
	 * 解码一帧 YUV（NV21/YUV420 的亮度平面在前）预览数据中的二维码，返回其文本，识别不出返回 null。
	 * 结果同时发回本 Handler：成功时交给界面，失败时请求下一帧。
	 */
	public synchronized String decode(byte[] yuv, int width, int height) {
		String text = null;
		// The luminance source reads the first width*height bytes as the Y plane. A shorter buffer
		// is skipped and counts as a failure. For example, 640x480 needs at least 307200 bytes.
		if (yuv != null && width > 0 && height > 0 && yuv.length >= width * height) {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height,
					0, 0, width, height, false);
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			try {
				Result result = reader.decode(bitmap, hints);
				text = result.getText();
			} catch (ReaderException e) {
				// 这一帧里没有可识别的二维码
			} finally {
				// Runs after every frame, whether it decoded or not, so the shared reader starts
				// the next frame fresh.
				reader.reset();
			}
		}
		// A message is sent even when decoding fails, because the failure message is what requests
		// the next frame and keeps the loop going.
		Message.obtain(this, text != null ? DECODE_SUCCEEDED : DECODE_FAILED, text).sendToTarget();
		return text;
	}

	@Override
	public void handleMessage(Message msg) {
		// Drops results that arrive after a success or after quitSynchronously, including one from
		// a decode that was still running.
		if (!scanning) {
			return;
		}
		switch (msg.what) {
		case DECODE_SUCCEEDED:
			// Cleared before the fragment is called, so a second queued success is not delivered
			// again.
			scanning = false;
			quickmarkFragment.handleDecode((String) msg.obj);
			break;
		case DECODE_FAILED:
			cameraManager.requestPreviewFrame(previewCallback);
			break;
		}
	}

	/** 停止解码和预览 */
	public void quitSynchronously() {
		// Cleared first, so any message handled during shutdown is ignored.
		scanning = false;
		cameraManager.stopPreview();
		if (decodeThread != null) {
			decodeThread.quit();
			try {
				// Waits at most 500 ms for a decode that is still running, so quitting cannot
				// block the main thread for long.
				decodeThread.join(500L);
			} catch (InterruptedException e) {
				// 继续退出
			}
			decodeThread = null;
			decodeHandler = null;
		}
		// Removes results that were already queued before the decode thread stopped.
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}
}
