package com.garnorex.yz.im;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * The app's folder for pictures on external storage.
 */
public class FileUtils {
	/** The folder's path, ending in "/". */
	public static final String SDPATH = Environment.getExternalStorageDirectory() + "/youzu/";

	public static boolean isFileExist(String fileName) {
		return new File(SDPATH + fileName).exists();
	}

	/** Creates the folder dirName inside SDPATH ("" for SDPATH itself), with any missing parents. */
	public static void createSDDir(String dirName) throws IOException {
		File dir = new File(SDPATH + dirName);
		// mkdirs returns false when the folder already exists, so the isDirectory check keeps an
		// existing folder from counting as a failure.
		if (!dir.mkdirs() && !dir.isDirectory()) {
			throw new IOException("cannot create " + dir);
		}
	}
}
