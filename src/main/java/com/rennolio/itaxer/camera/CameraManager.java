/*
 * Owns the single device Camera and tracks whether its preview is running. Callers call init once,
 * then get, then openDriver with a ready SurfaceHolder before startPreview and
 * requestPreviewFrame; stopPreview and closeDriver undo these steps. The previewing flag makes
 * starting and stopping safe to repeat, and closeDriver resets it so a reopened camera begins
 * stopped.
 */
package com.rennolio.itaxer.camera;

import android.app.Application;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 相机管理：打开/关闭相机，开始/停止预览，请求预览帧。全局唯一，先 init 再 get
 */
public final class CameraManager {

	private static CameraManager cameraManager;

	private Camera camera;
	private Camera.Size previewSize;
	private Rect framingRect;
	private boolean previewing;

	private CameraManager() {
	}

	public static void init(Application context) {
		// Only the first call creates the instance; the context is not stored, and get returns
		// null until init has run.
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	public Camera getCamera() {
		return camera;
	}

	/**
	 * 打开相机并把预览输出到 holder；没有相机时抛 IOException
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			// Camera.open() opens the first back-facing camera and returns null when there is
			// none, which the next check turns into an IOException.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no back-facing camera");
			}
		}
		camera.setPreviewDisplay(holder);
		// 竖屏界面，预览顺时针转 90 度
		camera.setDisplayOrientation(90);
		previewSize = camera.getParameters().getPreviewSize();
	}

	public void closeDriver() {
		if (camera != null) {
			// Releasing lets other apps use the camera; nulling the field makes the next
			// openDriver open it afresh.
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// Clears any pending one-shot callback so a frame requested before stopping is not
			// delivered afterwards.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * 请求下一帧预览数据（NV21），交给 callback
	 */
	public void requestPreviewFrame(Camera.PreviewCallback callback) {
		if (camera != null && previewing) {
			// The callback fires for a single frame only, so a consumer must call this again after
			// each frame it handles.
			camera.setOneShotPreviewCallback(callback);
		}
	}

	/** 预览帧的尺寸（相机坐标，未旋转），相机未打开时为 null */
	public Camera.Size getPreviewSize() {
		return previewSize;
	}

	/** 取景框（预览界面坐标） */
	public Rect getFramingRect() {
		return framingRect;
	}

	public void setFramingRect(Rect framingRect) {
		this.framingRect = framingRect;
	}
}
