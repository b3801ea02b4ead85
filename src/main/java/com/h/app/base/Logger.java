/*
 * Provides static logging that joins call arguments into one comma-separated message, then sends
 * it to Android logcat when isPrint is set and appends it to a rotating log file when
 * isWriteLogFile is set and setLogFileBasePath has supplied a directory. The v, d, i, w and e
 * entry points all go through log(), which builds a timestamped line and hands it to logToFile.
 * logToFile, ensureFile and rotateFiles share mOutputFile and fileSize. They lazily open file 1 in
 * append mode and shift numbered files up once the running size passes maxFileSize.
 */
package com.h.app.base;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger
{
	static BufferedWriter mOutputFile;
	static SimpleDateFormat dateFormat   =   new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS ", Locale.getDefault());
	static long fileSize = 0;
	static boolean isPrint = true;
	static boolean isWriteLogFile = false;
	/**
	 * Turns Android Log priority constants into fixed-width labels; any other value yields "BADPRI
	 * ".
	 */
	static String priorityString(int priority)
	{
		String result = "BADPRI ";
		switch (priority)
        {
            case Log.VERBOSE:
                result = "VERBOSE ";
                break;
            case Log.DEBUG:
                result = "DEBUG ";
                break;
            case Log.INFO:
                result = "INFO  ";
                break;
            case Log.WARN:
                result = "WARN  ";
                break;
            case Log.ERROR:
                result = "ERROR ";
                break;
            case Log.ASSERT:
                result = "ASSERT ";
                break;
        }
		return result;
	}

	protected static void log(int priority, Throwable throwable, String tag, String message) 
	{
		// Returning here skips all formatting when both outputs are switched off.
		if (!isPrint && !isWriteLogFile) {
			return;
		}
		
		if (isPrint)
		{
			print(priority,tag, "===>"+message);
		}
		
		if (isWriteLogFile)
		{
			// Until setLogFileBasePath has been called, file output is skipped without error.
			if (logFileBasePath == null)
			{
				return;
			}
			StringBuilder sb = new StringBuilder();
			// A null message leaves the builder empty, so the length check below writes nothing.
			if (message != null)
			{
				// The lock is needed because SimpleDateFormat is not thread-safe. The line holds
				// the numeric priority, not its label, with the tag directly followed by the
				// message, e.g. "4: <timestamp> MainActivityhello".
				synchronized (Logger.class)
				{
					sb.append(priority).append(":" ).append(" ").append(dateFormat.format(new Date())).append(" ").append(tag).append(message).append("\n");
				}
			}
			if (sb.length() > 0)
			{
				logToFile(priority, sb.toString());
			}
		}
	}
	
	public static long maxFileSize = 500000;
	public static int maxNumFiles = 5;
	/**
	 * This takes the same class lock as log(), so writes never interleave. It swallows I/O and
	 * runtime exceptions so logging never throws to callers. fileSize counts characters, not
	 * bytes, and leaves out the newline.
	 */
	protected static synchronized void logToFile(int priority, String line)
	{
		try
		{
			ensureFile();
			mOutputFile.write(line.toString());
			mOutputFile.newLine();
			mOutputFile.flush();
			fileSize += line.toString().length();
		}
		catch (IOException e)
		{
		}
		catch(RuntimeException e){
			
		}
	}
	
	static void ensureFile() throws IOException
	{
		// Size is checked before writing, so a file can exceed maxFileSize by up to one line.
		if(fileSize>maxFileSize)
		{
			rotateFiles();
		}
		if(mOutputFile == null&&logFileBasePath!=null)
		{
			String filePath = makeLogFilePath(1);
			mOutputFile = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath,true)));
			// The size count resumes from the byte length of an existing file.
			fileSize=new File(filePath).length();
		}
	}

	/**
	 * With maxNumFiles 5, this deletes .5 and renames 4→5, 3→4, 2→3 and 1→2. Because mOutputFile
	 * becomes null, ensureFile then opens a fresh file 1.
	 */
	static void rotateFiles() throws IOException
	{
		if (mOutputFile != null) {
			mOutputFile.close();
			mOutputFile = null;
		}
		new File(makeLogFilePath(maxNumFiles)).delete();
		for (int fileI = maxNumFiles - 1; fileI >= 1; fileI--)
		{
			new File(makeLogFilePath(fileI)).renameTo(new File(makeLogFilePath(fileI + 1)));
		}
	}
	static String makeLogFilePath(int fileI)
	{
		// File 1 has no number, as in base/yxhd_log.txt, while others are named like
		// base/yxhd_log.3.txt.
		return logFileBasePath + "/yxhd_log" + (fileI == 1 ? "" : "." + fileI) + ".txt";
	}
	
	
	private static void print(int priority, String tag, String message)
	{
		switch (priority)
       {
           case Log.ASSERT:
           case Log.ERROR:
               Log.e(tag, message);
               break;
           case Log.WARN:
               Log.e(tag, message);
               break;
           case Log.INFO:
               Log.e(tag, message);
               break;
           case Log.DEBUG:
               Log.e(tag, message);
               break;
           case Log.VERBOSE:
               Log.e(tag, message);
               break;
       }
		
	}

	/**
	 * Null arguments are skipped and replaceFirst drops the leading comma, so ("a", null, 5) gives
	 * ",a,5" and then "a,5". No arguments give "".
	 */
	private static String logFormat(Object... msg)
	{
		String data = "";
		for (int i = 0; i < msg.length; i++)
		{
			if (msg[i] != null)
				data += ("," + msg[i]);
		}
		return data.replaceFirst(",", "");
	}

	public static void v(String TAG, Object... msg)
	{		
		log(Log.VERBOSE, null, TAG, logFormat(msg));		
	}

	public static void d(String TAG, Object... msg)
	{
		log(Log.DEBUG, null, TAG, logFormat(msg));
	}

	public static void i(String TAG, Object... msg)
	{
		log(Log.INFO, null, TAG, logFormat(msg));
	}

	public static void w(String TAG, Object... msg)
	{
		log(Log.WARN, null, TAG, logFormat(msg));
	}

	public static void e(String TAG, Object... msg)
	{
		log(Log.ERROR, null, TAG, logFormat(msg));
	}
	
	public static void logSingleFile(String fileName, String msg) {
		
	}
	
	private static String logFileBasePath;

	/**
	 * mkdirs creates any missing parent directories. A null path throws NullPointerException,
	 * which is caught, and the field stays null.
	 */
	public static void setLogFileBasePath(String logPath)
	{
		logFileBasePath =logPath;
		try {
			new File(logPath).mkdirs();
		} catch (RuntimeException e) {
		}
		
	}
}
