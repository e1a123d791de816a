/*
 * Stand-in for the expansion-file downloader library (not served here), written from its callers
 * (KrmListeners.ObbDoesFileExist by reflection, the downloader service stand-in).
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers
{
	/** The folder where the game reads its expansion files (FileSystemUtils._FindAssetInExpansion). */
	public static String getSaveFilePath(Context c)
	{
		return Environment.getExternalStorageDirectory().getPath() + "/Android/obb/" + c.getPackageName();
	}

	/**
	 * True when the file is there with the given size; a negative size accepts any size. A file of
	 * the wrong size is deleted when deleteFileOnMismatch is set.
	 */
	public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch)
	{
		File file = new File(getSaveFilePath(c), fileName);
		if (!file.exists())
			return false;
		if (fileSize < 0 || file.length() == fileSize)
			return true;
		if (deleteFileOnMismatch)
			file.delete();
		return false;
	}
}
