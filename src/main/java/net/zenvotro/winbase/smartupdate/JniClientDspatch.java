/*
 * Loads the native library TestSmartUpdateJNI when the class is initialized, and passes
 * callPatch's three paths straight to the native patch method, returning its int unchanged.
 */
package net.zenvotro.winbase.smartupdate;

import java.io.IOException;

public class JniClientDspatch {

	static {
		System.loadLibrary("TestSmartUpdateJNI");
	}

	public static int callPatch(String oldApkPath, String newApkPath, String patchPath)
			throws IOException {
		int ret = patch(oldApkPath, newApkPath, patchPath);
		return ret;
	}

	private static native int patch(String arg1, String arg2, String arg3);

}
