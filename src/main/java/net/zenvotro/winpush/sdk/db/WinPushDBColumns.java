/*
 * Names the one SQLite table of received message UUIDs and its only column.
 */
package net.zenvotro.winpush.sdk.db;

import android.provider.BaseColumns;

public interface WinPushDBColumns extends BaseColumns {

    String TABLE_NAME = "latest_messages";

    String MESSAGE_UUID = "uuid";

    String[] LATEST_MESSAGES_ALL_COLUMNS = {MESSAGE_UUID};
}
