package net.zenvotro.winbase.utils;

import android.graphics.Movie;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.winlog.WinLog;

public class UtilsMovie {

	private static final String TAG = UtilsMovie.class.getSimpleName();
	
	/**
	 * A null or empty path, or a file that does not exist, returns null before any stream is
	 * opened; length sets the BufferedInputStream buffer size.
	 */
	public static Movie decodeFileFromSDCard(String path, int length) {
		if (TextUtils.isEmpty(path)) 
			return null;
		
		File f = new File(path);
		if (!f.exists())
			return null;
		
		InputStream is = null;
		try {
			is = new BufferedInputStream(new FileInputStream(f), length);
			is.mark(1048576); // 1M=1024x1024=1048576
			
			Movie m = Movie.decodeStream(is);
			return m;
		} catch (Exception e) {
			WinLog.e(TAG, e.getMessage());
		} finally {
			UtilsClose.close(is);
		}

		return null;
	}
	
	public static Movie decodeFileFromAssets(String filepath, int length) {
		InputStream is = null;
		
		try {
			is = WinBase.getApplication().getAssets().open(filepath.substring("assets://".length()));
			is.mark(1048576); // 1M=1024x1024=1048576
			
			Movie m = Movie.decodeStream(is);
			return m;
		} catch (IOException e) {
			WinLog.e(e.getMessage());
		} finally {
			UtilsClose.close(is);
		}
		
		return null;
	}
}
