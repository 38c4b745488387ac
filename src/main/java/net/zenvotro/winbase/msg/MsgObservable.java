/*
 * Keeps a multimap from each message constant to its listeners and delivers fired messages to
 * them. Adding, removing, counting and clearing all synchronize on the instance. Fire holds the
 * same lock only long enough to copy the current listeners into an array. It then calls each
 * listener outside the lock, so a listener may add or remove listeners during delivery without
 * changing the copy being walked.
 */
package net.zenvotro.winbase.msg;

import java.util.ArrayList;

import net.zenvotro.winbase.datastruct.MultiHashMap;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * <p>
 * 事件监听库
 * </p>
 * 
 */
public class MsgObservable {

    private static final String TAG = MsgObservable.class.getSimpleName();
    // 事件监听集合
    private MultiHashMap<MsgConstant, MsgListener> listeners = new MultiHashMap<MsgConstant, MsgListener>(12);

    public synchronized int getListenerCount(MsgConstant msg) {
        ArrayList<MsgListener> ls = this.listeners.get(msg);
        return ls != null ? ls.size() : 0;
    }

    public boolean hasListener(MsgConstant msg) {
        return this.getListenerCount(msg) > 0;
    }
    
    /** 
     * 添加事件监听器 
     * 
     * @param msg 事件 
     * @param listener 监听器
     * 
     */
    public synchronized void addListener(MsgConstant msg, MsgListener listener) {
        this.listeners.put(msg, listener);
    }
    
    /** 
     * 添加一组事件监听器 
     * 
     * @param listener 事件监听器
     * @param msg 事件
     * @param moreMsg 多个事件
     * 
     */
    public synchronized void addListener(MsgListener listener,
            MsgConstant msg, MsgConstant... moreMsg) {
        // The first constant is registered before the varargs ones; an empty moreMsg leaves just
        // that single registration.
        this.addListener(msg, listener);
        for (MsgConstant m : moreMsg) {
            this.addListener(m, listener);
        }
    }

    public synchronized int size() {
        return this.listeners.size();
    }

    /** 
     * 删除指定事件监听
     * 
     * @param msg 事件
     * @param listener 监听器
     */
    public synchronized void remove(MsgConstant msg, MsgListener listener) {
        this.listeners.remove(msg, listener);
    }

    /** 
     * 删除给定监听器
     * 
     * @param listener 监听器
     */
    public synchronized void remove(MsgListener listener) {
        this.listeners.removeValue(listener);
    }

    /** 
     * 删除所有监听器
     * 
     */
    public synchronized void clear() {
        this.listeners.clear();
    }

    /** 
     * 触发事件
     * 
     * @param sender 事件发送者
     * @param msg 事件消息
     * @param args 事件附加参数
     * 
     */
    public void fire(final Object sender, final MsgConstant msg, Object... args) {

        MsgListener[] arrays;
        synchronized (this) {
            // When the map has no list for this constant, fire returns without calling anyone.
            ArrayList<MsgListener> ls = this.listeners.get(msg);
            if (ls == null) {
                return;
            }
            // Copying into an array lets the lock be released before listeners run, so a slow
            // listener does not hold up add or remove calls from other threads.
            arrays = new MsgListener[ls.size()];
            ls.toArray(arrays);
            if (arrays == null) {
                return;
            }
        }

        for (MsgListener observer : arrays) {
            if (observer != null) {
                // Only Exception is caught. A failing listener is logged and the rest still get
                // the message, while an Error stops delivery.
                try {
                    observer.onMsg(sender, msg, args);
                } catch (Exception ex) {
                    WinLog.e(TAG, ex.getMessage());
                }
            }
        }
    }

    /** 
     * 触发事件
     * 
     * @param msg 事件消息
     * @param args 事件附加参数
     * 
     */
    public void fire(MsgConstant msg, Object... args) {
        // On this path every listener receives a null sender.
        this.fire(null, msg, args);
    }
}
