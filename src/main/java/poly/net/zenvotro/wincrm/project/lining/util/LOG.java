/*
 * Sends log text to Android's Log and/or a file through LogFileHelper under three static switches,
 * all false at start. The switches are mEnableAllLog, mFileEnable and mSystemEnable, and nothing
 * is written until the master switch and at least one output are turned on. Instance methods LOG_V
 * to LOG_E also require that instance's own enableLog switch, while the static D, V, I, W and E
 * need only the master switch. d and e join any number of objects under TAG_DEFAULT. i and t
 * prefix the caller's file, method and line taken from the stack trace.
 */
package poly.net.zenvotro.wincrm.project.lining.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

import net.zenvotro.winbase.winlog.LogFileHelper;

// 所有输出日志的地方，用此类替代，发布的时候，只要设置这里所有日志开关为false，所有日志都不会输出。
// 做到调试的时候和发布的时候不需要修改代码
public class LOG {
	public static final String LOG_TO = "logto";
	public static final String LOG_TO_SYSTEM = "0";
	public static final String LOG_TO_FILE = "1";

	public static String TAG_DEFAULT = "zenvotro";
	// 总的开关
	private static boolean mEnableAllLog = false;
	// 日志输出到文件开关
	private static boolean mFileEnable = false;
	// 日志输出到系统控制台开关
	private static boolean mSystemEnable = false;
	/**
	 * Starts at class load, so the first t() reports the time since then.
	 */
	private static long mMilliSec = System.currentTimeMillis();

	/**
	 * Cached once; the instance methods use this copy, while the static methods call getInstance
	 * each time.
	 */
	private static LogFileHelper mLogFileHelper = LogFileHelper.getInstance();
	// 模块单位开关,默认不输出日志
	private boolean mEnable = false;

	/**
	 * 只有对整个系统开关，单独开启某个文件 的日志有意义
	 *
	 * @param enable 开关
	 */
	public static void enableAllLog(boolean enable) {
		mEnableAllLog = enable;
	}

	public static boolean isEnableAllLog() {
		return mEnableAllLog;
	}

	/**
	 * logto file 开关
	 *
	 * @param enable 开关
	 */
	public static void logToFile(boolean enable) {
		mFileEnable = enable;
	}

	/**
	 * logto console 开关
	 *
	 * @param enalbe 开关
	 */
	public static void logToSystem(boolean enalbe) {
		mSystemEnable = enalbe;
	}

	public static boolean isLogToSystem() {
		return mSystemEnable;
	}

	// Log file模块开关
	public void enableLog(boolean enable) {
		mEnable = enable;
	}

	/**
	 * Console and file output are independent, so one message can go to both.
	 */
	public void LOG_V(String tag, String msg) {
		if (mEnableAllLog && mEnable) {
			if (mSystemEnable) {
				Log.v(tag, msg);
			}
			if (mFileEnable) {
				mLogFileHelper.LOGTOFILE(tag, msg);
			}
		}
	}

	public void LOG_V(String tag, String msg, Throwable tr) {
		if (mEnableAllLog && mEnable) {
			if (mSystemEnable) {
				Log.v(tag, msg, tr);
			}
			if (mFileEnable) {
				// The file receives the message followed by the stack trace text on a new line.
				mLogFileHelper.LOGTOFILE(tag, msg + "\n" + Log.getStackTraceString(tr));
			}
		}
	}

	public void LOG_D(String tag, String msg) {
		if (mEnableAllLog && mEnable) {
			if (mSystemEnable) {
				Log.d(tag, msg);
			}
			if (mFileEnable) {
				mLogFileHelper.LOGTOFILE(tag, msg);
			}
		}
	}

	public void LOG_D(String tag, String msg, Throwable tr) {
		if (mEnableAllLog && mEnable) {
			if (mSystemEnable) {
				Log.d(tag, msg, tr);
			}
			if (mFileEnable) {
				mLogFileHelper.LOGTOFILE(tag, msg + "\n" + Log.getStackTraceString(tr));
			}
		}
	}

	public void LOG_I(String tag, String msg) {
		if (mEnableAllLog && mEnable) {
			if (mSystemEnable) {
				Log.i(tag, msg);
			}
			if (mFileEnable) {
				mLogFileHelper.LOGTOFILE(tag, msg);
			}
		}
	}

	public void LOG_I(String tag, String msg, Throwable tr) {
		if (mEnableAllLog && mEnable) {
			if (mSystemEnable) {
				Log.i(tag, msg, tr);
			}
			if (mFileEnable) {
				mLogFileHelper.LOGTOFILE(tag, msg + "\n" + Log.getStackTraceString(tr));
			}
		}
	}

	public void LOG_W(String tag, String msg) {
		if (mEnableAllLog && mEnable) {
			if (mSystemEnable) {
				Log.w(tag, msg);
			}
			if (mFileEnable) {
				mLogFileHelper.LOGTOFILE(tag, msg);
			}
		}
	}

	public void LOG_W(String tag, String msg, Throwable tr) {
		if (mEnableAllLog && mEnable) {
			if (mSystemEnable) {
				Log.w(tag, msg, tr);
			}
			if (mFileEnable) {
				mLogFileHelper.LOGTOFILE(tag, msg + "\n" + Log.getStackTraceString(tr));
			}
		}
	}

	public void LOG_E(String tag, String msg) {
		if (mEnableAllLog && mEnable) {
			if (mSystemEnable) {
				Log.e(tag, msg);
			}
			if (mFileEnable) {
				mLogFileHelper.LOGTOFILE(tag, msg);
			}
		}
	}

	public void LOG_E(String tag, String msg, Throwable tr) {
		if (mEnableAllLog && mEnable) {
			if (mSystemEnable) {
				Log.e(tag, msg, tr);
			}
			if (mFileEnable) {
				mLogFileHelper.LOGTOFILE(tag, msg + "\n" + Log.getStackTraceString(tr));
			}
		}
	}

	/**
	 * The file gets the message even when it is null; console output is skipped for a null
	 * message.
	 */
	public static void D(String tag, String msg) {
		if (mEnableAllLog) {
			if (mFileEnable) {
				LogFileHelper.getInstance().LOGTOFILE(tag, msg);
			}
			if (mSystemEnable && msg != null) {
				Log.d(tag, msg);
			}
		}
	}

	public static void V(String tag, String msg) {
		if (mEnableAllLog) {
			if (mFileEnable) {
				LogFileHelper.getInstance().LOGTOFILE(tag, msg);
			}
			if (mSystemEnable && msg != null) {
				Log.v(tag, msg);
			}
		}
	}

	public static void I(String tag, String msg) {
		if (mEnableAllLog) {
			if (mFileEnable) {
				LogFileHelper.getInstance().LOGTOFILE(tag, msg);
			}
			if (mSystemEnable && msg != null) {
				Log.i(tag, msg);
			}
		}
	}

	public static void W(String tag, String msg) {
		if (mEnableAllLog) {
			if (mFileEnable) {
				LogFileHelper.getInstance().LOGTOFILE(tag, msg);
			}
			if (mSystemEnable && msg != null) {
				Log.w(tag, msg);
			}
		}
	}

	public static void E(String tag, String msg) {
		if (mEnableAllLog) {
			if (mFileEnable) {
				LogFileHelper.getInstance().LOGTOFILE(tag, msg);
			}
			if (mSystemEnable && msg != null) {
				Log.e(tag, msg);
			}
		}
	}

	public static void setDefaultTag(String defaultTag) {
		TAG_DEFAULT = defaultTag;
	}

	/**
	 * @param condition 条件
	 * @param objs 要输出的内容
	 */
	public static void dIf(boolean condition, Object... objs) {
		if (condition)
			LOG.d(objs);
	}

	public static void d(Object... objs) {
		D(TAG_DEFAULT, argsToString(objs));
	}

	/**
	 * @param condition 条件
	 * @param objs 要输出的内容
	 */
	public static void eIf(boolean condition, Object... objs) {
		if (condition)
			LOG.e(objs);
	}

	public static void e(Object... objs) {
		E(TAG_DEFAULT, argsToString(objs));
	}

	/**
	 * Joins with single spaces, so d("x", 5, null) logs "x 5 null"; no arguments gives "".
	 */
	private static String argsToString(Object... objs) {
		String msg;
		if (objs.length == 0) {
			msg = "";
		} else {
			StringBuffer sb = new StringBuffer(objs.length * 8 + 8);
			boolean needSpace = false;
			for (Object obj : objs) {
				if (needSpace == false) {
					needSpace = true;
				} else {
					sb.append(" ");
				}
				sb.append(getString(obj));
			}
			msg = sb.toString();
		}
		return msg;
	}

	private static String getString(Object obj) {
		String s;
		if (obj == null) {
			s = "null";
		} else if (obj instanceof Throwable) {
			Throwable tr = (Throwable) obj;
			StringWriter sw = new StringWriter(128);
			PrintWriter pw = new PrintWriter(sw);
			tr.printStackTrace(pw);
			s = sw.toString();
		} else if (obj instanceof String) {
			s = (String) obj;
		} else {
			s = obj.toString();
		}
		return s;
	}

	public static void finishLog() {
		LogFileHelper.getInstance().finishLog();

	}

	/**
	 * 将参数拼接成字符串
	 *
	 * @param args
	 * @return
	 */
	private static String getArgsStr(String... args) {
		// getArgsStr("a", "b") gives " : a b " with a trailing space; null or no args give "".
		String ret = "";
		if (args != null && args.length > 0) {
			ret = " : ";
			for (String arg : args) {
				ret += arg + " ";
			}
		}
		return ret;
	}

	/**
	 * 只获得当前调用者的函数和变量
	 *
	 * @param tag
	 * @param args
	 */
	public static void i(String tag, String... args) {
		if (tag == null) {
			tag = "";
		}
		if (mEnableAllLog) {
			// 当少于1个参数的时候，不属于函数参数监控的范围。
			if (args != null && args.length >= 1) {
				String msg;
				StackTraceElement ste[] = Thread.currentThread()
						.getStackTrace();
				// ste[3] is taken to be the direct caller of i, so calling i through a wrapper
				// would report the wrapper's location.
				msg = tag + "--[file:method:line:args]--["
						+ ste[3].getFileName() + ":" + ste[3].getMethodName()
						+ ":" + ste[3].getLineNumber() + ":"
						+ getArgsStr(args) + "]";
				if (mFileEnable) {
					LogFileHelper.getInstance().LOGTOFILE(tag, msg);
				}
				if (mSystemEnable && msg != null) {
					Log.d(tag, msg);
				}
			}
		}
	}

	/**
	 * 输出调用者位置及距上次调用的时间间隔
	 */
	public static void t() {
		// mMilliSec advances only while logging is on, so the first enabled call after a disabled
		// period reports the whole gap.
		if (mEnableAllLog) {
			long time = System.currentTimeMillis() - mMilliSec;
			mMilliSec = System.currentTimeMillis();
			String tag = "timetrace";
			String msg;
			StackTraceElement ste[] = Thread.currentThread().getStackTrace();
			// Calls 120 ms apart log " : 120 " in the args slot.
			msg = tag + "--[file:method:line:args]--[" + ste[3].getFileName()
					+ ":" + ste[3].getMethodName() + ":"
					+ ste[3].getLineNumber() + ":" + getArgsStr("" + time)
					+ "]";
			if (mFileEnable) {
				LogFileHelper.getInstance().LOGTOFILE(tag, msg);
			}
			if (mSystemEnable && msg != null) {
				Log.d(tag, msg);
			}
		}
	}
}
