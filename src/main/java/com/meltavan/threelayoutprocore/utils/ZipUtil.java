/*
 * GZIP-compresses a whole input stream into a byte array and expands GZIP data back again. Both
 * directions copy through a 512-byte buffer into a ByteArrayOutputStream.
 */
package com.meltavan.threelayoutprocore.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 第二层业务数据的 GZIP 压缩与解压。zip 不关闭传入的流，unzip 总会关闭它。
 */
public class ZipUtil {

	/**
	 * 把输入流全部读出并做 GZIP 压缩。
	 */
	public static byte[] zip(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gop = new GZIPOutputStream(bos);
		byte[] buffer = new byte[512];
		int len;
		while ((len = in.read(buffer)) != -1) {
			gop.write(buffer, 0, len);
		}
		// finish 写入 GZIP 尾部，之前取数据会得到不完整的流
		gop.finish();
		// Closing the GZIP stream also closes bos, but a ByteArrayOutputStream's contents stay
		// readable after close, so toByteArray still returns the full result.
		gop.close();
		return bos.toByteArray();
	}

	/**
	 * GZIP 解压。数据不是 GZIP 格式或被截断时抛出 IOException。
	 */
	public static byte[] unzip(InputStream in) throws IOException {
		// The constructor reads the GZIP header at once, so data without a valid header fails here
		// with an IOException, before the copy loop starts.
		GZIPInputStream gin = new GZIPInputStream(in);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[512];
		int len;
		try {
			while ((len = gin.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} finally {
			gin.close();
		}
		return out.toByteArray();
	}
}
