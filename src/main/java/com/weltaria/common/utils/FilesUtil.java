package com.weltaria.common.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers.
 */
public class FilesUtil {

	public static boolean assetFileExists(Context ctx, String name) {
		// Opening the asset is the test itself; any IOException counts as missing.
		try {
			InputStream in = ctx.getAssets().open(name);
			in.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
