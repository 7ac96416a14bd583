/*
 * Reads a whole file or stream into a String decoded with the platform default charset, and checks
 * whether a path exists.
 */
package terminal.core.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class TTOSFile
{
	/***
	 * 读取文件数据
	 * 
	 * @param strName
	 *            文件的路径
	 * @return String
	 */
	public static String ReadFileData(String strName)
	{
		// Returned empty if the file cannot be opened or read.
		String restrString = new String();
		File filereadFile = new File(strName);
		try (FileInputStream fInputStream = new FileInputStream(filereadFile))
		{
			ByteArrayOutputStream outputStream = null;
			outputStream = new ByteArrayOutputStream();
			// at least one byte, so that reading an empty file reaches end of stream
			byte[] buf = new byte[(int) Math.max(filereadFile.length(), 1)];
			// With the buffer sized to the file, a normal read takes one pass and the next read
			// returns -1.
			for (long len; (len = fInputStream.read(buf)) != -1;)
			{
				outputStream.write(buf, 0, (int) len);
			}
			restrString = outputStream.toString();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return restrString;
	}
	
	/***
	 * 读取流中的数据
	 * 
	 * @param inputStream
	 *            文件的的输入流
	 * @return String
	 */
	public static String ReadFileData(InputStream inputStream)
	{
		ByteArrayOutputStream outputStream = null;
		byte[] buffer = new byte[1024];
		int len;
		outputStream = new ByteArrayOutputStream();
		try
		{
			while ((len = inputStream.read(buffer)) != -1)
			{
				outputStream.write(buffer, 0, len);
			}
			outputStream.close();
			inputStream.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return outputStream.toString();
	}
	
	public static boolean IsFileExist(String strName)
	{
		boolean res = false;
		File file = new File(strName);
		res = file.exists();
		return res;
	}
}
