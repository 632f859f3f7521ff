/*
 * Reports internal and external storage space as readable strings. Each getter reads StatFs for
 * the data directory or the external storage root and multiplies the block size by the block count
 * or by the available blocks. It then passes those bytes to formatSize, using total minus
 * available for used space. External getters first check that storage is mounted and otherwise
 * return a fixed message.
 */
package com.instabug.library.device;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageInfo {
	
	/**
	 * Divides by 1024 at most twice, truncating each time, then groups the digits with commas from
	 * the right. For example, 5,368,709,120 bytes gives 5,242,880 KB, then 5120 MB, printed as
	 * "5,120 MB". Values under 1024 get no unit, as in "512".
	 */
	public static String formatSize(long size) {
	    String suffix = null;

	    if (size >= 1024) {
	        suffix = " KB";
	        size /= 1024;
	        if (size >= 1024) {
	            suffix = " MB";
	            size /= 1024;
	        }
	    }

	    StringBuilder resultBuffer = new StringBuilder(Long.toString(size));
	    // commaOffset steps left by three from the end, so each insert leaves the positions still
	    // to visit unshifted.
	    int commaOffset = resultBuffer.length() - 3;
	    while (commaOffset > 0) {
	      resultBuffer.insert(commaOffset, ',');
	      commaOffset -= 3;
	    }

	    if (suffix != null)
	      resultBuffer.append(suffix);
	    return resultBuffer.toString();
	  }
	
	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		
	}
	
	public static String getExternalUsedSpace() {
		if (isExternalStorageMounted()) {
			File ext = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(ext.getPath());
			// Both factors are cast to long before multiplying, so products above the int range,
			// common for large volumes, do not overflow.
			long bytesAvailable = (long) stat.getBlockSize()
					* (long) stat.getAvailableBlocks();
			long bytesTotal = (long) stat.getBlockSize()
					* (long) stat.getBlockCount();
			
			return formatSize(bytesTotal - bytesAvailable);
		} else
			return "No external memory mounted";
	}
	
	public static String getInternalFreeSpace() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		long bytesAvailable = (long) stat.getBlockSize()
				* (long) stat.getAvailableBlocks();
		return formatSize(bytesAvailable);
	}
	public static String getInternalTotalSpace() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		long bytesTotal = (long) stat.getBlockSize()
				* (long) stat.getBlockCount();
		return formatSize(bytesTotal);
	}
	
	public static String getInternalUsedSpace() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		long bytesAvailable = (long) stat.getBlockSize()
				* (long) stat.getAvailableBlocks();
		long bytesTotal = (long) stat.getBlockSize()
				* (long) stat.getBlockCount();
		return formatSize(bytesTotal - bytesAvailable);
	}
	
	public static String getExternalFreeSpace() {
		if (isExternalStorageMounted()) {
			File ext = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(ext.getPath());
			long bytesAvailable = (long) stat.getBlockSize()
					* (long) stat.getAvailableBlocks();
			return formatSize(bytesAvailable);
		} else
			return "No external memory mounted";
	}
	public static String getExternalTotalSpace() {
		if (isExternalStorageMounted()) {
			File ext = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(ext.getPath());
			long bytesTotal = (long) stat.getBlockSize()
					* (long) stat.getBlockCount();
			return formatSize(bytesTotal);
		} else
			return "No external memory mounted";
	}
}
