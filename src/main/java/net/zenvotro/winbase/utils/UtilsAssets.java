/*
 * Reads and copies files bundled in the application's assets through the Context's AssetManager.
 * Each method opens its own streams and closes them in a finally block via UtilsClose. Failures
 * are logged through WinLog and turned into a false or partial return rather than thrown, so
 * callers must check the result.
 */
package net.zenvotro.winbase.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import net.zenvotro.winbase.winlog.WinLog;

public class UtilsAssets {

	private static final String TAG = UtilsAssets.class.getSimpleName();
	
	/**
	 * Probes for an asset by opening and at once closing it; any IOException from open, such as a
	 * missing path, yields false.
	 */
	public static boolean isExist(Context context, String filePath) {
		boolean isExist = true;
		InputStream inputStream = null;
		
		try {
			inputStream = context.getAssets().open(filePath);
		} catch (IOException e) {
			WinLog.e(e.getMessage());
			isExist = false;
		} finally {
			UtilsClose.close(inputStream);
		}
		
		return isExist;
	}
	
	/**
	 * Lines are appended without their line breaks, so "a\nb" comes back as "ab"; on any failure
	 * the text read so far, possibly empty, is returned.
	 */
	public static String getString(Context context, String path, String charsetName) {
		StringBuffer sb = new StringBuffer();
		InputStream inputStream = null;
		
		 try {
			inputStream = context.getResources().getAssets().open(path);
			InputStreamReader inputReader = new InputStreamReader(
					 				inputStream, 
					 				charsetName);

			 BufferedReader bufReader = new BufferedReader(inputReader);   
			 String line = "";   
			 
			 while ((line = bufReader.readLine()) != null)   
			 	sb.append(line);
			 
		 } catch (Exception e) {
			 WinLog.e(TAG, e.getMessage());
		 } finally {
			 UtilsClose.close(inputStream);
		 }
		 
		 return sb.toString();
	}
	
	/**
	 * The source path is joined with File.separator, but destdir is joined to each name directly,
	 * so destdir needs its own trailing separator.
	 */
	public static boolean copyDir2SD(Context context, String sourcedir, String destdir) {
		AssetManager assetManager = context.getAssets();
		
		String[] filenames = null;
		try {
			filenames = assetManager.list(sourcedir);
		} catch (IOException e) {
			WinLog.e(TAG, e.getMessage());
			return false;
		}
		
		// An empty listing copies nothing and still returns true.
		if (!UtilsCollections.isEmpty(filenames)) {
			for (String filename : filenames) {
				InputStream is = null;
				OutputStream os = null;
				int length;
				byte[] buffer = new byte[2048];
				
				try {
					is = assetManager.open(sourcedir + File.separator + filename);
					
					File file = new File(destdir + filename);
					file.createNewFile();
					
					os = new FileOutputStream(file);
					// Copies in 2048-byte chunks until read returns -1 at the end of the asset.
					while( (length = is.read(buffer)) > 0){
						os.write(buffer, 0, length);
					}
					
				} catch (IOException e) {
					WinLog.e(TAG, e.getMessage());
					
					// Returning on the first failed file leaves the files copied before it in
					// place.
					return false;
					
				} finally {
					UtilsClose.close(is);
					UtilsClose.close(os);
				}
			}
		}
		
		return true;
	}
}
