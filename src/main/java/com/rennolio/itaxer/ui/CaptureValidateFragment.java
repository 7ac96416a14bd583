/*
 * Runs a camera preview behind a bordered capture area, takes a still picture on button tap, and
 * saves the cropped part of that picture as a PNG before opening a result screen with its path.
 * The surface callbacks and the lifecycle methods share the hasSurface flag to decide when the
 * camera driver is opened. After a shot, the picture callback decodes the JPEG data and hands the
 * bitmap to a worker thread. That thread rotates, crops and writes the image, then posts to
 * mHandler, which starts the next activity on the thread that created the handler.
 */
package com.rennolio.itaxer.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.rennolio.itaxer.activity.DetectResultActivity;
import com.rennolio.itaxer.activity.InvoiceValidateActivity;
import com.rennolio.itaxer.camera.CameraManager;
import com.rennolio.itaxer.camera.decoding.CaptureActivityHandler;
import com.rennolio.itaxer.camera.view.ViewfinderView;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.util.Contant;
import com.rennolio.itaxer.util.FileUtil;
import com.rennolio.itaxer.util.StringUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CaptureValidateFragment extends Fragment implements SurfaceHolder.Callback {
	/**
	 * Message code sent by the save thread once the PNG is written.
	 */
	private static final int STORE_IMAGE_COMPLETE = 1;
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * True once a preview surface exists; onResume uses it to choose between opening the camera at
	 * once and waiting for surfaceCreated.
	 */
	private boolean hasSurface;
	private InvoiceValidateActivity mActivity;
	private ImageView mTakePicBtn;
	private AutoFocusCallback mAutoFocusCallback;
	private boolean mAutoFocus = true;
	private TextView mTitle;
	private SurfaceHolder mSurfaceHolder;
	private int mSurfaceWidth;
	private int mSurfaceHeight;
	private SurfaceView mSurfaceView;
	private ImageView ivCameraBorder;
	/**
	 * Written by the save thread and read by mHandler; it is set to null when writing the file
	 * fails.
	 */
	private String mFilePath;
	private TextView tvGetProvince;
	private CameraManager mCameraManager;

	/**
	 * Created as the fragment is built, so it handles messages on that thread, where starting an
	 * activity is allowed.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STORE_IMAGE_COMPLETE:
				Intent intent = new Intent(getActivity(),
						DetectResultActivity.class);
				intent.putExtra("file_path", mFilePath);
				startActivity(intent);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.camera_capture, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The views live in the activity's layout, so lookups must wait until the activity has
		// been created.
		init();
	}

	private void init() {
		viewfinderView = (ViewfinderView) getActivity().findViewById(
				R.id.viewfinder_view);
		ivCameraBorder = (ImageView) getActivity().findViewById(
				R.id.camera_border);
		mTakePicBtn = (ImageView) getActivity().findViewById(
				R.id.take_picture);
		mTitle = (TextView) getActivity().findViewById(R.id.tv_title);
		mTitle.setText("发票识别");
		tvGetProvince = (TextView) getActivity().findViewById(
				R.id.tv_get_province);
		mAutoFocusCallback = new AutoFocusCallback();

		// Must run before onResume calls CameraManager.get().
		CameraManager.init(getActivity().getApplication());
		setListener();
		mSurfaceView = (SurfaceView) getActivity().findViewById(
				R.id.preview_view);
		mSurfaceHolder = mSurfaceView.getHolder();
		hasSurface = false;
	}

	private void setListener() {
		mTakePicBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAutoFocus = true;
				takePicture();
			}
		});

		ivCameraBorder.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Focus is requested only while a surface exists, since the camera is opened only
				// after that.
				if (hasSurface) {
					mCameraManager.getCamera().autoFocus(mAutoFocusCallback);
				}
				// Returning false leaves the touch unconsumed, so the view still gets its normal
				// handling.
				return false;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("税客");
		mCameraManager = CameraManager.get();
		if (hasSurface) {
			initCamera(mSurfaceHolder, mSurfaceWidth, mSurfaceHeight);
		} else {
			// No surface yet, so surfaceCreated will open the camera through this callback.
			mSurfaceHolder.addCallback(this);
			mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host is any other activity type.
		mActivity = (InvoiceValidateActivity) activity;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("税客");
		if (handler != null) {
			// Stops the decode handler before the driver is closed; nulling it lets initCamera
			// build a new one on the next resume.
			handler.quitSynchronously();
			handler = null;
		}
		hasSurface = true;
		mCameraManager.stopPreview();
		mCameraManager.closeDriver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initCamera(SurfaceHolder surfaceHolder, int w, int h) {
		try {
			// On IOException or RuntimeException the method returns early and no handler is
			// created, so the preview stays without one.
			mCameraManager.openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			Log.d("etax", "error:" + e.getMessage());
			return;
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(this);
		}
	}

	private class AutoFocusCallback implements Camera.AutoFocusCallback {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			if (success) {
				mAutoFocus = true;
			}
		}
	}

	private void takePicture() {
		// Only the JPEG callback is given, so onPictureTaken receives compressed bytes.
		mCameraManager.getCamera().takePicture(null, null, null,
				new TakePictureCallback());
	}

	private class TakePictureCallback implements Camera.PictureCallback {
		Bitmap bitmap = null;

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			bitmap = BitmapFactory
					.decodeByteArray(data, 0, data.length, options);

			// Save the image off the UI thread, then notify mHandler
			new Thread() {
				@Override
				public void run() {
					if (FileUtil.isSdcardAvailable()) {
						String path = Contant.DETECT_IMG_PATH_IN_SDCARD;
						FileUtil.createSaveDir(path);

						// The file name is the save directory plus a time stamp, for example
						// dir/etax_<stamp>.png.
						mFilePath = path + "/" + "etax_"
								+ StringUtil.getTimeStap() + ".png";
						File imgFile = new File(mFilePath);

						restoreImage(bitmap, imgFile.getPath());

						// Stays null if restoreImage failed, so no result screen is opened.
						if (mFilePath != null) {
							Message msg = new Message();
							msg.what = STORE_IMAGE_COMPLETE;
							mHandler.sendMessage(msg);
						}
					}
				}
			}.start();
		}
	}

	private void restoreImage(Bitmap bitmap, String filePath) {
		Matrix matrix = new Matrix();
		matrix.reset();
		// Rotates by 90 degrees, which swaps width and height, before cropping.
		matrix.postRotate(90);
		Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, false);
		// The framing rect is in surface coordinates and is scaled to picture pixels in cutBitmap.
		newBitmap = cutBitmap(newBitmap, mCameraManager.getFramingRect(),
				Bitmap.Config.ARGB_8888);
		File photo = new File(filePath);
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(
					new FileOutputStream(photo));
			newBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			if (bos != null) {
				bos.flush();
			}
			if (newBitmap.isRecycled() == false)
				newBitmap.recycle();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Clearing the path tells the save thread not to post STORE_IMAGE_COMPLETE.
			mFilePath = null;
		} catch (IOException e) {
			e.printStackTrace();
			mFilePath = null;
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// Crops the framing rect (in surface coordinates) out of the picture
	private Bitmap cutBitmap(Bitmap orcBitmap, Rect frame, Bitmap.Config config) {
		double picturewidth = orcBitmap.getWidth();
		double pictureheight = orcBitmap.getHeight();
		// The scale factors map surface pixels to picture pixels. For a 1080x1920 rotated picture
		// on a 540x960 surface, sx = sy = 2.
		double sx = (picturewidth / mSurfaceWidth);
		double sy = (pictureheight / mSurfaceHeight);
		int framewidth = frame.width();
		int frameheight = frame.height();
		// With that scale, a frame at left 40, top 200, 460 wide and 300 high becomes a crop at
		// (80, 400) of 920x600 pixels.
		Bitmap bitmap = Bitmap.createBitmap(orcBitmap,
				(int) (frame.left * sx), (int) (frame.top * sy),
				(int) (framewidth * sx), (int) (frameheight * sy), null, true);
		return bitmap;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		int[] location = new int[2];
		ivCameraBorder.getLocationOnScreen(location);
		int x1 = location[0];
		int y1 = location[1];

		location = new int[2];
		ivCameraBorder.getLocationInWindow(location);
		int x2 = location[0];
		int y2 = location[1];

		int left = ivCameraBorder.getWidth();
		int top = ivCameraBorder.getHeight();
		// The border view's bounds relative to its parent become the crop area used at capture
		// time.
		mCameraManager.setFramingRect(new Rect(ivCameraBorder.getLeft(),
				ivCameraBorder.getTop(), ivCameraBorder.getRight(),
				ivCameraBorder.getBottom()));
		// Surface size is recorded here because cutBitmap divides by it; taking a picture before
		// this runs would divide by zero.
		mSurfaceWidth = mSurfaceView.getWidth();
		mSurfaceHeight = mSurfaceView.getHeight();
		// Opens the camera only when onResume has not already done so.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder, mSurfaceWidth, mSurfaceHeight);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so the next onResume waits for a new surface before opening the camera.
		hasSurface = false;
	}

	/**
	 * Accessor for the viewfinder overlay found in init.
	 */
	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	/**
	 * Returns null until initCamera succeeds, and again after onPause.
	 */
	public Handler getHandler() {
		return handler;
	}

}
