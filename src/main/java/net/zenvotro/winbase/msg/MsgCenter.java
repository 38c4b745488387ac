package net.zenvotro.winbase.msg;

import android.text.TextUtils;

import net.zenvotro.winbase.property.WinProperty;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * <p>
 * 事件中心
 * </p>
 * 
 */
public class MsgCenter {

    /**
     * 事件中心核心
     */
    private static MsgObservable stub = new MsgObservable();

    /**
     * 添加事件对应监听器
     * 
     * @param msg 事件
     * @param listener 事件对应监听器
     */
    public static void addListener(MsgConstant msg, MsgListener listener) {
        // Registration is forwarded to the single shared MsgObservable, so listeners stay
        // registered until removed or cleared.
        stub.addListener(msg, listener);
    }

    /**
     * 添加事件对应监听器
     * 
     * @param listener 事件对应监听器
     * @param msg 事件
     * @param moreMsg 事件*
     */
    public static void addListener(MsgListener listener,
            MsgConstant msg, MsgConstant... moreMsg) {
        stub.addListener(listener, msg, moreMsg);
    }

    /**
     * 删除事件对应监器对
     * 
     * @param msg 事件
     * @param listener 事件对应监听器
     */
    public static void remove(MsgConstant msg, MsgListener listener) {
        stub.remove(msg, listener);
    }

    /**
     * 删除事件对应监器对
     * 
     * @param listener 事件对应监听器
     */
    public static void remove(MsgListener listener) {
        stub.remove(listener);
    }

    /**
     * 清除所有事件监听器
     */
    public static void clear() {
        stub.clear();
    }

    /**
     * 触发事件
     * 
     * @param sender 事件释放者对象
     * @param msg 事件
     * @param args 事件
     */
    public static void fire(Object sender, MsgConstant msg, Object... args) {
        // Logging happens only when the "Debug" parameter is exactly "1"; a missing value or any
        // other value skips it.
        if (TextUtils.equals("1", WinProperty.getInstance().getParameter("Debug"))) {
            printCallInfo(msg);
        }

        // The listeners run on the calling thread before this method returns.
        stub.fire(sender, msg, args);
    }

    /**
     * 触发事件
     * 
     * @param msg 事件
     */
    public static void fire(MsgConstant msg, Object... args) {
        if (TextUtils.equals("1", WinProperty.getInstance().getParameter("Debug"))) {
            printCallInfo(msg);
        }

        // Listeners receive a null sender from this overload.
        stub.fire(msg, args);
    }

    private static void printCallInfo(MsgConstant msg) {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();

        // Index 4 is the caller of fire only while printCallInfo is called directly from fire;
        // adding another call level in between logs the wrong frame.
        WinLog.i("MsgCenter", "MsgCenter:\nfileName:" + elements[4].getFileName()
                + "\nClassName:" + elements[4].getClassName()
                + "\nLineNumber:" + elements[4].getLineNumber()
                + "\nMethodName:" + elements[4].getMethodName()
                + "\nMsgName:" + msg.name());
    }
}
