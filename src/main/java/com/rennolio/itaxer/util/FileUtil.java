package com.rennolio.itaxer.util;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * 功能：SD卡目录、文件的创建删除、解压及图片路径的工具类
 */
public class FileUtil {

	private static final int BUFF_SIZE = 8 * 1024;

	/**
	 * 创建目录（含上级目录），已存在则不处理
	 */
	public static void createSaveDir(String path) {
		if (path == null) {
			return;
		}
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * SD卡是否可用
	 */
	public static boolean isSdcardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 删除目录下的所有文件及子目录（目录本身保留）
	 */
	public static void deleteAllFiles(File root) {
		if (root == null || !root.exists()) {
			return;
		}
		File[] files = root.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteAllFiles(f);
			}
			f.delete();
		}
	}

	/**
	 * 把zip文件解压到指定目录
	 * @param zipFile 压缩文件
	 * @param folderPath 解压目标目录
	 */
	public static void upZipFile(File zipFile, String folderPath) throws ZipException, IOException {
		File desDir = new File(folderPath);
		if (!desDir.exists()) {
			desDir.mkdirs();
		}
		String desCanonical = desDir.getCanonicalPath() + File.separator;
		ZipFile zf = new ZipFile(zipFile);
		try {
			for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				File desFile = new File(desDir, entry.getName());
				// 防止条目名带 ../ 跳出目标目录
				if (!desFile.getCanonicalPath().startsWith(desCanonical)) {
					throw new ZipException("bad zip entry: " + entry.getName());
				}
				if (entry.isDirectory()) {
					desFile.mkdirs();
					continue;
				}
				File parent = desFile.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				InputStream in = zf.getInputStream(entry);
				OutputStream out = new BufferedOutputStream(new FileOutputStream(desFile));
				try {
					byte[] buffer = new byte[BUFF_SIZE];
					int len;
					while ((len = in.read(buffer)) > 0) {
						out.write(buffer, 0, len);
					}
				} finally {
					in.close();
					out.close();
				}
			}
		} finally {
			zf.close();
		}
	}

	/**
	 * 把图片以JPEG格式写入文件
	 */
	public static File getFileFromBitmap(Bitmap bitmap, String path) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		if (bitmap == null) {
			throw new IOException("bitmap is null");
		}
		FileOutputStream fos = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} finally {
			fos.close();
		}
		return file;
	}

	/**
	 * file:// 形式的Uri直接取路径，其它形式返回null
	 */
	public static String getAbsolutePathFromNoStandardUri(Uri mUri) {
		if (mUri == null) {
			return null;
		}
		if ("file".equals(mUri.getScheme())) {
			return mUri.getPath();
		}
		return null;
	}

	/**
	 * 通过媒体库查询图片的绝对路径，查不到时返回""
	 */
	public static String getAbsoluteImagePath(Activity context, Uri uri) {
		if (context == null || uri == null) {
			return "";
		}
		String imagePath = "";
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, proj, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index >= 0 && cursor.getString(index) != null) {
					imagePath = cursor.getString(index);
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return imagePath;
	}

}
