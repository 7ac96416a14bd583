package com.rennolio.itaxer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.rennolio.itaxer.activity.InvoiceQueryResultActivity;
import com.rennolio.itaxer.camera.CameraManager;
import com.rennolio.itaxer.camera.decoding.CaptureActivityHandler;
import com.rennolio.itaxer.camera.view.ViewfinderView;
import com.rennolio.itaxer.changchun.R;

import java.io.IOException;

/**
 * 扫码查验：相机预览发票上的二维码，识别出的文本交给 InvoiceQueryResultActivity（extra "str"）查验
 */
public class QuickmarkValidateFragment extends Fragment implements SurfaceHolder.Callback {

	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	private SurfaceView surfaceView;
	private boolean hasSurface;
	private CameraManager cameraManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.quickmark_validate, container, false);
		viewfinderView = (ViewfinderView) view.findViewById(R.id.quickmark_viewfinder);
		surfaceView = (SurfaceView) view.findViewById(R.id.quickmark_preview);
		hasSurface = false;
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		CameraManager.init(getActivity().getApplication());
	}

	@Override
	public void onResume() {
		super.onResume();
		cameraManager = CameraManager.get();
		SurfaceHolder holder = surfaceView.getHolder();
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		cameraManager.closeDriver();
	}

	private void initCamera(SurfaceHolder holder) {
		try {
			cameraManager.openDriver(holder);
		} catch (IOException e) {
			Log.d("etax", "camera: " + e.getMessage());
			return;
		} catch (RuntimeException e) {
			Log.d("etax", "camera: " + e.getMessage());
			return;
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(this);
		}
	}

	/**
	 * 识别出二维码后调用：带着文本去查验
	 */
	public void handleDecode(String text) {
		Intent intent = new Intent(getActivity(), InvoiceQueryResultActivity.class);
		intent.putExtra("str", text);
		startActivity(intent);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
