/*
 * Static methods send each message to the shared LogFileHelper file writer, to android.util.Log,
 * or to both, according to three static switches: the master switch set by enableAllLog plus the
 * file and system switches. No method here outputs anything while the master switch is off, and
 * every call reads the switches at that moment, so they can change at any time. D, V, I, W and E
 * pass the text through unchanged; d joins arguments under TAG_DEFAULT; i, e, t and tt build trace
 * lines from a stack frame, with e and t adding the milliseconds since the previous such trace.
 * Instances add a per-object switch on top of the master switch through enableLog and the LOG_
 * methods. File lines are written only after LogFileHelper has been initialised separately.
 */
package net.zenvotro.winbase.winlog;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

import net.zenvotro.winbase.utils.UtilsThread;

/**
 * 唯一的log操作类
 * 需先通过 enableAllLog(true) 打开总开关，
 * 再通过 logToSystem(boolean) 和 logToFile(boolean) 选择输出到 logcat 或文件。
 *
 */
public class WinLog {
    /** 默认TAG */
    public static String TAG_DEFAULT = "zenvotro";

    /** 日志输出到文件 */
    public static final String LOG_TO_FILE = "1";
    /** 记录标签 */
    public static final String LOG_TO = "logto";
    /** 日志输出到系统 */
    public static final String LOG_TO_SYSTEM = "0";

    /** 日志总开关 */
    private static boolean mEnableAllLog = false;
    /** 是否输出到文件 */
    private static boolean mFileEnable = false;
    /** 是否输出到系统 */
    private static boolean mSystemEnable = false;

    /**
     * Time of the previous e or t trace, starting at class load; each of those calls reports the
     * gap since it and then resets it, while tt leaves it alone.
     */
    private static long MilliSec = System.currentTimeMillis();

    /**
     * This is the same object that LogFileHelper.getInstance() returns, because the helper caches
     * its single instance; instance methods use this field and static ones call getInstance().
     */
    private static LogFileHelper mLogFileHelper = LogFileHelper.getInstance();

    /**
     * Per-instance switch, off by default; the LOG_ methods need both this and the master switch.
     */
    private boolean mEnable = false;

    /**
     * 全局开关
     * 默认是 false
     *
     * @param enable 是否开启对象log
     */
    public static void enableAllLog(boolean enable) {
        // While this is false, the file and system switches have no effect.
        mEnableAllLog = enable;
    }

    /**
     * Whether is all log enabled
     *
     * @return is all log enabled
     */
    public static boolean isEnableAllLog() {
        return mEnableAllLog;
    }

    /**
     * 是否输出到文件的开关
     *
     * @param enable 是否输出到文件
     */
    public static void logToFile(boolean enable) {

        mFileEnable = enable;
    }

    /**
     * 是否输出到系统的开关
     *
     * @param enable 是否输出到系统
     */
    public static void logToSystem(boolean enable) {

        // LogFileHelper.saveLogToFile also reads this to choose between capturing logcat and
        // zipping its own files.
        mSystemEnable = enable;

    }

    /* 是否输出到系统 */
    public static boolean isLogToSystem() {
        return mSystemEnable;
    }

    /**
     * 日志级别 - 调试<br>
     *
     * @param debuging 是否输出
     * @param tag      标签
     * @param msg      消息
     */
    public static void D(boolean debuging, String tag, String msg) {
        // A false flag drops the message before any switch is checked, so callers can keep a
        // per-class debug flag.
        if (debuging) {
            D(tag, msg);
        }
    }

    /**
     * 日志级别 - 调试<br>
     *
     * @param tag 标签
     * @param msg 消息
     */
    public static void D(String tag, String msg) {

        // The file is written first and also receives a null msg, which LogFileHelper writes as
        // the text null; logcat is skipped when msg is null.
        if (mEnableAllLog) {
            if (mFileEnable) {
                LogFileHelper.getInstance().LOGTOFILE(tag, msg);
            }

            if (mSystemEnable) {
                if (null != msg) {
                    Log.d(tag, msg);
                }
            }
        }
    }

    /**
     * 日志级别 - 详细<br>
     *
     * @param tag 标签
     * @param msg 消息
     */
    public static void V(String tag, String msg) {

        if (mEnableAllLog) {
            if (mFileEnable) {
                LogFileHelper.getInstance().LOGTOFILE(tag, msg);
            }

            if (mSystemEnable) {
                if (null != msg) {
                    Log.v(tag, msg);
                }
            }
        }
    }

    /**
     * 日志级别 - 信息<br>
     *
     * @param tag 标签
     * @param msg 消息
     */
    public static void I(String tag, String msg) {

        if (mEnableAllLog) {
            if (mFileEnable) {
                LogFileHelper.getInstance().LOGTOFILE(tag, msg);
            }

            if (mSystemEnable) {
                if (null != msg) {
                    Log.i(tag, msg);
                }
            }
        }
    }

    /**
     * 日志级别 - 警告<br>
     *
     * @param tag 标签
     * @param msg 消息
     */
    public static void W(String tag, String msg) {

        if (mEnableAllLog) {
            if (mFileEnable) {
                LogFileHelper.getInstance().LOGTOFILE(tag, msg);
            }

            if (mSystemEnable) {
                if (null != msg) {
                    Log.w(tag, msg);
                }
            }
        }
    }

    /**
     * 日志级别 - 错误<br>
     *
     * @param debuging 是否输出
     * @param tag      标签
     * @param msg      消息
     */
    public static void E(boolean debuging, String tag, String msg) {
        if (debuging) {
            E(tag, msg);
        }
    }

    /**
     * 日志级别 - 错误
     *
     * @param tag 标签
     * @param msg 消息
     */
    public static void E(String tag, String msg) {

        if (mEnableAllLog) {
            if (mFileEnable) {
                LogFileHelper.getInstance().LOGTOFILE(tag, msg);
            }

            if (mSystemEnable) {
                if (null != msg) {
                    Log.e(tag, msg);
                }
            }
        }
    }

    /**
     * Changes the tag used by d and dIf for every later call.
     */
    public static void setDefaultTag(String defaultTag) {

        WinLog.TAG_DEFAULT = defaultTag;
    }

    public static void dIf(boolean isDebug, Object... args) {

        if (isDebug) {
            WinLog.d(args);
        }
    }

    /**
     * Debug log with the default tag
     *
     * @param args the logging information, joined with spaces
     */
    public static void d(Object... args) {

        // Example: d("load", 3, null) logs "load 3 null" at debug level under TAG_DEFAULT.
        D(TAG_DEFAULT, argsToString(args));
    }

    /**
     * time trace
     *
     * @param args extra information
     */
    public static void e(String... args) {

        // The gap is measured only while the master switch is on; calls made while it is off do
        // not reset MilliSec.
        if (mEnableAllLog) {
            long cur_time = System.currentTimeMillis();
            String delta = String.valueOf(cur_time - MilliSec);
            MilliSec = cur_time;
            String tag = "timetrace";

            // Frame 3 supplies the file, method and line, skipping the frames above it.
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            String msg = tag + "--[file:method:line:ms:args]--[" + delta + ":"
                    + stackTrace[3].getFileName() + ":"
                    + stackTrace[3].getMethodName() + ":"
                    + stackTrace[3].getLineNumber()
                    + getArgsStr(args) + "]";

            if (mFileEnable) {
                LogFileHelper.getInstance().LOGTOFILE(tag, msg);
            }

            // Trace lines go to logcat at debug level under the tag timetrace.
            if (mSystemEnable) {
                if (null != msg) {
                    Log.d(tag, msg);
                }
            }
        }
    }

    /**
     *
     * time trace
     *
     * @param throwable the throwable whose message is logged
     */
    public static void e(Throwable throwable) {

        if (mEnableAllLog) {
            long cur_time = System.currentTimeMillis();
            String delta = String.valueOf(cur_time - MilliSec);
            MilliSec = cur_time;
            String tag = "timetrace";

            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            // Only the throwable's message is logged, not its stack trace; a null message shows as
            // " : null ", and a null throwable throws NullPointerException here.
            String msg = tag + "--[file:method:line:ms:args]--[" + delta + ":"
                    + stackTrace[3].getFileName() + ":"
                    + stackTrace[3].getMethodName() + ":"
                    + stackTrace[3].getLineNumber()
                    + getArgsStr(throwable.getMessage()) + "]";

            if (mFileEnable) {
                LogFileHelper.getInstance().LOGTOFILE(tag, msg);
            }

            if (mSystemEnable) {
                if (null != msg) {
                    Log.d(tag, msg);
                }
            }
        }
    }

    /**
     * Joins the arguments with single spaces and no trailing space; an empty array gives an empty
     * string, and the buffer capacity is only a starting size.
     */
    private static String argsToString(Object... args) {

        String ret = "";
        if (0 == args.length) {
            return ret;
        }

        StringBuffer msg = new StringBuffer(8 + 8 * args.length);
        boolean first = true;
        for (Object arg : args) {
            if (first) {
                first = false;
            } else {
                msg.append(" ");
            }

            msg.append(getString(arg));
        }

        ret = msg.toString();
        return ret;
    }

    /**
     * Get string from one object
     *
     * @param object the object we want to convert to string
     * @return the string representation of the object
     */
    private static String getString(Object object) {

        String ret = "";
        if (null == object) {
            ret = "null";
        } else if (object instanceof Throwable) {
            // convert the stack trace to string
            Throwable throwable = (Throwable) object;
            // A Throwable becomes its full printStackTrace output, including causes, so it can
            // span several lines.
            StringWriter sw = new StringWriter(128);
            PrintWriter pw = new PrintWriter(sw);
            throwable.printStackTrace(pw);
            ret = sw.toString();
        } else if (object instanceof String) {
            ret = (String) object;
        } else {
            ret = object.toString();
        }

        return ret;
    }

    /**
     * write logs to file
     */
    public static void finishLog() {

        // Call this before saving or zipping logs so the saved files include the most recent
        // lines.
        LogFileHelper.getInstance().finishLog();
    }

    /**
     * generate string for args
     * @param args the strings to join
     * @return " : " followed by the args, or an empty string when there are none
     */
    private static String getArgsStr(String... args) {

        String ret = "";
        // Example: ("a", "b") gives " : a b " with a trailing space; a null or empty array gives
        // an empty string, so no separator is added.
        if (null != args && 0 < args.length) {
            ret = " : ";
            for (String data : args) {
                ret += data + " ";
            }
        }

        return ret;
    }

    /**
     * Simple method to trace the program state
     * @param tag log tag
     * @param args the logging information
     */
    public static void i(String tag, String... args) {
        // A null tag is replaced by an empty string before it is used in the message and as the
        // logcat tag.
        if (null == tag) {
            tag = "";
        }

        if (mEnableAllLog) {
            // Nothing is logged unless there is at least one argument.
            if (null == args || 1 > args.length) {
                return;
            }

            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            String msg = tag + "--[file:method:line:args]--["
                    + stackTrace[3].getFileName() + ":"
                    + stackTrace[3].getMethodName() + ":"
                    + stackTrace[3].getLineNumber() + ":"
                    + getArgsStr(args)
                    + "]";

            if (mFileEnable) {

                LogFileHelper.getInstance().LOGTOFILE(tag, msg);
            }

            if (mSystemEnable) {
                if (null != msg) {

                    Log.d(tag, msg);
                }
            }
        }
    }

    /**
     * time trace
     *
     * @param enable whether to log
     * @param args extra information
     */
    public static void t(boolean enable, String... args) {

        // A false flag returns before MilliSec is read, so the next trace measures from the last
        // enabled one.
        if (!enable) {
            return;
        }

        if (mEnableAllLog) {
            long cur_time = System.currentTimeMillis();
            String delta = String.valueOf(cur_time - MilliSec);
            MilliSec = cur_time;
            String tag = "timetrace";

            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            String msg = tag + "--[isInMainThread:ms:file:method:line:args]--"
                    + "["
                    + (UtilsThread.isInMainThread() ? "yes" : "no") + ":"
                    + delta + ":"
                    + stackTrace[3].getFileName() + ":"
                    + stackTrace[3].getMethodName() + ":"
                    + stackTrace[3].getLineNumber()
                    + getArgsStr(args) + "]";

            if (mFileEnable) {
                LogFileHelper.getInstance().LOGTOFILE(tag, msg);
            }

            if (mSystemEnable) {
                if (null != msg) {
                    Log.d(tag, msg);
                }
            }
        }
    }

    /**
     * time trace
     *
     * @param args extra information
     */
    public static void t(String... args) {

        // Builds the same line as t(true, args), except that the header ends with a single dash
        // before the bracket.
        if (mEnableAllLog) {
            long cur_time = System.currentTimeMillis();
            String delta = String.valueOf(cur_time - MilliSec);
            MilliSec = cur_time;
            String tag = "timetrace";

            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            String msg = tag + "--[isInMainThread:ms:file:method:line:args]-"
                    + "["
                    + (UtilsThread.isInMainThread() ? "yes" : "no") + ":"
                    + delta + ":"
                    + stackTrace[3].getFileName() + ":"
                    + stackTrace[3].getMethodName() + ":"
                    + stackTrace[3].getLineNumber()
                    + getArgsStr(args) + "]";

            if (mFileEnable) {
                LogFileHelper.getInstance().LOGTOFILE(tag, msg);
            }

            if (mSystemEnable) {
                if (null != msg) {
                    Log.d(tag, msg);
                }
            }

        }
    }

    /**
     * time trace
     */
    public static void tt(int num) {

        // Lists up to num frames, one per line, starting at frame 3, and stops early when the
        // stack runs out: with 6 frames and num 5, only frames 3, 4 and 5 appear; a num of 0 or
        // less lists none, and MilliSec is not touched.
        if (mEnableAllLog) {
            String tag = "timetrace";

            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            String msg = tag + "--[file:method:line:args]-";

            int stack_Length = stackTrace.length;

            for (int i = 0; i < num; i++) {
                if (i < stack_Length - 3) {
                    msg += "["
                            + stackTrace[i + 3].getFileName() + ":"
                            + stackTrace[i + 3].getMethodName() + ":"
                            + stackTrace[i + 3].getLineNumber() + "]"
                            + "\n";
                } else {
                    break;
                }
            }

            if (mFileEnable) {
                LogFileHelper.getInstance().LOGTOFILE(tag, msg);
            }

            if (mSystemEnable) {
                if (null != msg) {
                    Log.d(tag, msg);
                }
            }
        }
    }

    /**
     * time trace
     */
    public static void tt() {

        // Lists every frame from index 3 to the bottom of the stack, one per line, without
        // touching MilliSec.
        if (mEnableAllLog) {
            String tag = "timetrace";

            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            String msg = tag + "--[file:method:line:args]-";

            int stack_Length = stackTrace.length;

            for (int i = 0; i < stack_Length - 3; i++) {
                msg += "["
                        + stackTrace[i + 3].getFileName() + ":"
                        + stackTrace[i + 3].getMethodName() + ":"
                        + stackTrace[i + 3].getLineNumber() + "]"
                        + "\n";
            }

            if (mFileEnable) {
                LogFileHelper.getInstance().LOGTOFILE(tag, msg);
            }

            if (mSystemEnable) {
                if (null != msg) {
                    Log.d(tag, msg);
                }
            }
        }
    }

    /**
     * Enable log
     * @param enable whether this instance logs
     */
    public void enableLog(boolean enable) {

        // This affects only this instance's LOG_ methods; the static methods ignore it.
        mEnable = enable;
    }

    public void LOG_V(String tag, String msg) {

        // Here logcat is written before the file, the reverse of the static methods; a null msg
        // still goes to the file as the text null.
        if (mEnableAllLog && mEnable) {
            if (mSystemEnable && null != msg) {
                Log.v(tag,msg);
            }

            if (mFileEnable) {
                mLogFileHelper.LOGTOFILE(tag, msg);
            }
        }
    }

    public void LOG_V(final String tag, final String msg, final Throwable tr) {

        if (mEnableAllLog && mEnable) {
            if (mSystemEnable && null != msg) {
                Log.v(tag,msg);
            }

            if (mFileEnable) {
                mLogFileHelper.LOGTOFILE(tag, msg);
            }
        }
    }

    public void LOG_D(final String tag, final String msg) {

        if (mEnableAllLog && mEnable) {
            if (mSystemEnable && null != msg) {
                Log.d(tag,msg);
            }

            if (mFileEnable) {
                mLogFileHelper.LOGTOFILE(tag, msg);
            }
        }
    }

    public void LOG_D(final String tag, final String msg, final Throwable tr) {

        if (mEnableAllLog && mEnable) {
            if (mSystemEnable && null != msg) {
                Log.d(tag,msg);
            }

            if (mFileEnable) {
                mLogFileHelper.LOGTOFILE(tag, msg);
            }
        }
    }

    public void LOG_I(final String tag, final String msg) {

        if (mEnableAllLog && mEnable) {
            if (mSystemEnable && null != msg) {
                Log.i(tag,msg);
            }

            if (mFileEnable) {
                mLogFileHelper.LOGTOFILE(tag, msg);
            }
        }
    }

    public void LOG_I(final String tag, final String msg, final Throwable tr) {

        if (mEnableAllLog && mEnable) {
            if (mSystemEnable && null != msg) {
                Log.i(tag,msg);
            }

            if (mFileEnable) {
                mLogFileHelper.LOGTOFILE(tag, msg);
            }
        }
    }

    public void LOG_W(final String tag, final String msg) {

        if (mEnableAllLog && mEnable) {
            if (mSystemEnable && null != msg) {
                Log.w(tag,msg);
            }

            if (mFileEnable) {
                mLogFileHelper.LOGTOFILE(tag, msg);
            }
        }
    }

    public void LOG_W(final String tag, final String msg, final Throwable tr) {

        if (mEnableAllLog && mEnable) {
            if (mSystemEnable && null != msg) {
                // The throwable goes to logcat as the third argument, and for the file its full
                // stack trace is added after a newline; a null tr leaves msg unchanged.
                Log.w(tag, msg, tr);
            }

            if (mFileEnable) {
                mLogFileHelper.LOGTOFILE(tag, null == tr ? msg : msg + "\n" + getString(tr));
            }
        }
    }

    public void LOG_E(final String tag, final String msg) {

        if (mEnableAllLog && mEnable) {
            if (mSystemEnable && null != msg) {
                Log.e(tag,msg);
            }

            if (mFileEnable) {
                mLogFileHelper.LOGTOFILE(tag, msg);
            }
        }
    }

    public void LOG_E(final String tag, final String msg, final Throwable tr) {

        if (mEnableAllLog && mEnable) {
            if (mSystemEnable && null != msg) {
                // Handled like LOG_W with a throwable, but at error level.
                Log.e(tag, msg, tr);
            }

            if (mFileEnable) {
                mLogFileHelper.LOGTOFILE(tag, null == tr ? msg : msg + "\n" + getString(tr));
            }
        }
    }
}
