/*
 * Reports whether an operation succeeded, together with a message.
 */
package net.zenvotro.winbase.winif;

public interface SyncCallback {
    void onResult(boolean succ, String msg);
}
