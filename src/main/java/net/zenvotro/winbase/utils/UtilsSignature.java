/*
 * Builds a string from an installed package's signing certificates. It fetches the signatures
 * through PackageManager and concatenates the digest that UtilsSignatureMd5.getMessageDigest
 * returns for each one.
 */
package net.zenvotro.winbase.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

public class UtilsSignature {

	private Context mContext;
	
	/**
	 * Reused by every getSign call and cleared first, so all calls on one instance share this
	 * buffer.
	 */
	private StringBuilder resultSignature = new StringBuilder();
	
	public UtilsSignature(Context context){
		mContext = context;
	}
	
	/**
	 * Returns null for a null or empty package name, or for a package that is not installed.
	 */
	private Signature[] getRawSignature(Context context, String packageName) {
        if ((packageName == null) || (packageName.length() == 0)) {
            return null;
        }

        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (packageInfo == null) {
                return null;
            }
        } catch (PackageManager.NameNotFoundException e1) {
            return null;
        }

        return packageInfo.signatures;
    }
	
	/**
	 * With two certificates, the result is the two digest strings joined with no separator, in the
	 * order PackageManager returned them; with none, it is null.
	 */
	public String getSign(String packageName){
		Signature[] signs = getRawSignature(mContext, packageName);
		if ((signs == null) || (signs.length == 0)) {
			return null;
		} else {
			int count = signs.length;
			resultSignature.setLength(0);
			for(int i = 0; i < count; i++) {
				resultSignature.append(UtilsSignatureMd5.getMessageDigest(signs[i].toByteArray()));
			}
			return resultSignature.toString();
		}
	}
}
