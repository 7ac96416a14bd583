/*
 * Reads, writes, creates and deletes files by name under the external storage root, recorded once
 * at construction. The Context constructor also records the app's private files directory. hasSD
 * is also sampled once at construction and never refreshed.
 */
package terminal.core.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class TTFileHelper
{
	private String SDPATH;
	private String FILESPATH;
	private boolean hasSD = false;
	private Context context = null;
	
	public TTFileHelper()
	{
		hasSD = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		SDPATH = Environment.getExternalStorageDirectory().getPath();
	}
	
	/**
	 * Only this constructor sets FILESPATH; after the no-argument one, getFILESPATH returns null.
	 */
	public TTFileHelper(Context context)
	{
		this.context = context;
		hasSD = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		SDPATH = Environment.getExternalStorageDirectory().getPath();
		FILESPATH = this.context.getFilesDir().getPath();
	}
	
	public boolean isExistFile(String fileName) throws IOException
	{
		File file = new File(SDPATH + "//" + fileName);
		return file.exists();
	}
	
	/**
	 * createNewFile does not create parent directories, so a name in a missing folder throws
	 * IOException.
	 */
	public File createSDFile(String fileName) throws IOException
	{
		File file = new File(SDPATH + "//" + fileName);
		if (!file.exists())
		{
			file.createNewFile();
		}
		return file;
	}
	
	public boolean deleteSDFile(String fileName)
	{
		File file = new File(SDPATH + "//" + fileName);
		// Missing files and directories both give false without attempting a delete.
		if (file == null || !file.exists() || file.isDirectory())
			return false;
		return file.delete();
	}
	
	public String readSDFile(String fileName)
	{
		StringBuffer sb = new StringBuffer();
		File file = new File(SDPATH + "//" + fileName);
		
		FileInputStream fis;
		try
		{
			fis = new FileInputStream(file);
			int c;
			while ((c = fis.read()) != -1)
			{
				// Each byte becomes one char, so only single-byte text such as ASCII comes back
				// unchanged. On an error the text read so far, possibly empty, is returned.
				sb.append((char) c);
			}
			fis.close();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	public boolean writeSDFile(byte[] data, String fileName)
	{
		File file = new File(SDPATH + "//" + fileName);
		FileOutputStream foutputStream;
		try
		{
			if (!file.exists())
				file.createNewFile();
			file.canWrite();
			// Append mode is off, so existing content is replaced.
			foutputStream = new FileOutputStream(file, false);
			foutputStream.write(data, 0, data.length);
			foutputStream.flush();
			foutputStream.close();
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public String getFILESPATH()
	{
		return FILESPATH;
	}
	
	public String getSDPATH()
	{
		return SDPATH;
	}
	
	public boolean hasSD()
	{
		return hasSD;
	}
}
