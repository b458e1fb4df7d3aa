/*
 * Reports the size of the internal data partition, or of external storage, in whole mebibytes.
 * Total counts all blocks, Free counts blocks available to apps, and Busy is their difference, so
 * space reserved by the filesystem is counted as busy. Each call reads a fresh StatFs.
 */
package com.lanveno.tos.plugins;

import android.os.Environment;
import android.os.StatFs;

//----------------------------------------------------------------------------------------------------------------------

public class StorageCheck {
	
	//------------------------------------------------------------------------------------------------------------------

	public static int Busy(boolean internal) {
		int result = 0;
		
		StatFs statFs;
		// true selects the data directory and false selects the primary external storage
		// directory. The same choice is repeated in every method.
		if(internal) {
			statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
		}
		else {
			statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		}
		
		// For example, 2,000,000 blocks of 4096 bytes is 8,192,000,000 bytes, which truncates to
		// 7812 MiB. If 500,000 blocks are available, that is 1953 MiB, so Busy returns 5859.
		result = (int) (((long) statFs.getBlockCount() * statFs.getBlockSize()) / 1048576);
		result -= (int) (((long) statFs.getAvailableBlocks() * statFs.getBlockSize()) / 1048576);
		
		return result;
	}
	
	public static int Free(boolean internal) {
		StatFs statFs;
		if(internal) {
			statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
		}
		else {
			statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		}
		
		// Free is computed the same way as the subtracted term in Busy, so Total minus Free always
		// equals Busy for the same volume.
		return (int) (((long) statFs.getAvailableBlocks() * statFs.getBlockSize()) / 1048576);
	}
	
	public static int Total(boolean internal) {
		StatFs statFs;
		if(internal) {
			statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
		}
		else {
			statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		}
		
		return (int) (((long) statFs.getBlockCount() * statFs.getBlockSize()) / 1048576);
	}
	
	//------------------------------------------------------------------------------------------------------------------
}

//----------------------------------------------------------------------------------------------------------------------
