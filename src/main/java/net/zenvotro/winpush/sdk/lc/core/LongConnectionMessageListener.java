/*
 * Receives parsed incoming messages and send-state reports, sent or timed out, from the manager.
 */
package net.zenvotro.winpush.sdk.lc.core;

public interface LongConnectionMessageListener {

    public void onSend(LongConnectionMessage msg, int state);

    public void onRecv(LongConnectionMessage msg);
}
