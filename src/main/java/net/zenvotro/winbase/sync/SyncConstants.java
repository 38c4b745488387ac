/*
 * Exposes the action string of the sync broadcast, taken from ActionConstant.ACTION_SYNC, through
 * one static method.
 */
package net.zenvotro.winbase.sync;

import net.zenvotro.winbase.constant.ActionConstant;

/**
 * The broadcast sent when the account or the cinema changes, so that synchronised data is
 * fetched again.
 */
public class SyncConstants {

    public static String getSyncAction() {
        return ActionConstant.ACTION_SYNC;
    }
}
