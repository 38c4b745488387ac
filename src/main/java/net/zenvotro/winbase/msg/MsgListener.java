/*
 * Callback that MsgObservable invokes with each fired message's sender, constant and arguments.
 */
package net.zenvotro.winbase.msg;

/**
 * <p>
 * 事件监听器
 * </p>
 * 
 */
public interface MsgListener {
    public void onMsg(Object sender, MsgConstant msg, Object... args);
}
