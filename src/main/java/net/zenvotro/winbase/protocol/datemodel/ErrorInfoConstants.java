/*
 * Turns numeric server error codes into display text. getErrorDesc asks DataSrcManager first and
 * falls back to string resources only when it has no entry. The other lookups are wrappers that
 * supply the application context or parse the code from text.
 */
package net.zenvotro.winbase.protocol.datemodel;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.R;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.datasrc.DataSrcManager;
import net.zenvotro.winbase.winlog.WinLog;

public class ErrorInfoConstants
{
	private static final boolean DEBUG = true;
	private static final String TAG = ErrorInfoConstants.class.getSimpleName();
	
	public static final int ERROR_CODE_OK = 0;
	public static final int ERROR_CODE_NETWORK_FAILED = -1;
	
	public static final int ERROR_CODE_38701 = 38701;
	
	public static final int ERROR_CODE_38702 = 38702;
	
	public static final int ERROR_CODE_39201 = 39201;
	
	public static final int ERROR_CODE_39202 = 39202;
	
	
	public static final int ERROR_CODE_44601 = 44601;
	
	public static final int ERROR_CODE_44602 = 44602;
	
	public static final int ERROR_CODE_47601 = 47601;
	
	public static final int ERROR_CODE_47602 = 47602;

	public static final int ERROR_CODE_102203 = 102203;

	private static List<String> prefix = new ArrayList<>();
	private static DataSrcManager dataSrcManager;
	
	static {
		prefix.add("server_err_code_");
		prefix.add("errorcode_");
		prefix.add("server_error_code_");
		prefix.add("doc_");
		dataSrcManager = DataSrcManager.getInstance();
	}

	public static String getErrMsg(int code)
	{
		return getErrorDesc(code, WinBase.getApplication());
	}

	public static String getErrMsg(String code)
	{
		// Text that is not a number throws NumberFormatException from parseInt.
		return getErrorDesc(Integer.parseInt(code), WinBase.getApplication());
	}

	/**
	 * With no DataSrcManager entry, 0 maps to its own resource. Every other code,
	 * ERROR_CODE_NETWORK_FAILED included, becomes the unknown-error text plus ":" and the code, so
	 * 38701 gives that text followed by ":38701".
	 */
	public static String getErrorDesc(int errcode, Context context) {
		String s = dataSrcManager.getErrorCodeDesc(errcode);
		if (s != null) {
			return s;
		}
		String str;
		switch (errcode) {
			case ERROR_CODE_OK:
				str = context.getString(R.string.server_err_code_0);
				break;
			default:
				str = context.getString(R.string.server_err_unkonw) + ":" + errcode;
				break;
		}
		// Only fallback results are logged, not DataSrcManager hits.
		if (DEBUG) {
			WinLog.d(TAG, " errcode is:"+errcode);
			WinLog.d(TAG, "err string is: " + str);
		}
		return str;
	}

	public static String getDescByErrorId(Context context, int errcode){
		return getErrorDesc(errcode, context);
	}
}
