/*
 * Lists sync kinds; the only value is a strategy sync.
 */
package net.zenvotro.winbase.account;

public enum SyncType {

    /**
     * 同步策略
     */
    SYNC_STRATEGY,

}
