/*
 * Stores per-resource tag values in the download records and broadcasts an alert tag when it
 * changes. A single shared instance holds one DownloadDBOperator; both public methods look up the
 * row whose res_id matches, compare the stored column with the new value and write only on a
 * change. handleNewTag also sends a broadcast, while recordStatusTag only stores. An empty tag, or
 * no matching row, leaves the database untouched.
 */
package net.zenvotro.winbase.download;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

public class TagHandler {

    private static TagHandler sTagHandler;
    private Context mContext;
    private DownloadDBOperator mDownloadDBOperator;

    /**
     * Creates the instance lazily; synchronized so two first calls cannot both build one. The
     * context from the first call is kept for the life of the instance, and contexts passed later
     * are ignored.
     */
    public static synchronized TagHandler getInstance(Context context) {
        if (sTagHandler == null) {
            sTagHandler = new TagHandler(context);
        }
        return sTagHandler;
    }

    private TagHandler(Context context) {
        mContext = context;
        mDownloadDBOperator = DownloadDBOperator.getDownloadDBOperator(mContext);
    }

    public void handleNewTag(String resId, String tag) {

        if (TextUtils.isEmpty(tag))
            return;

        String[] columns = {"res_alert_tag"};
        String selection = "res_id=?";
        String[] selectionArgs = new String[] {resId};
        // The stored key joins the resource id and the tag, e.g. resId "42" and tag "sports" give
        // "42sports"; repeating the same pair then matches and does nothing.
        String nkey = resId + tag;
        Cursor c = mDownloadDBOperator.getDownloadBySelection(columns, selection, selectionArgs);
        if (c != null) {
            // Only the first matching row is read, and nothing is written when no row has this
            // res_id.
            if (c.getCount() > 0) {
                c.moveToFirst();
                String okey = c.getString(c.getColumnIndex("res_alert_tag"));
                // A null stored value (no tag yet) counts as a change. The broadcast goes out
                // before the new key is written.
                if (!nkey.equals(okey)) {
                    castNewTag(resId, tag);
                    ContentValues cvs = new ContentValues();
                    cvs.put("res_alert_tag", nkey);
                    mDownloadDBOperator.updateTaskRecord(selection, selectionArgs, cvs);
                }
            }
            c.close();
        }
    }

    public void recordStatusTag(String resId, String tag) {

        if (TextUtils.isEmpty(tag))
            return;

        String[] columns = {"res_status_tag"};
        String selection = "res_id=?";
        String[] selectionArgs = new String[] {resId};
        Cursor c = mDownloadDBOperator.getDownloadBySelection(columns, selection, selectionArgs);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                String okey = c.getString(c.getColumnIndex("res_status_tag"));
                // Compares and stores the raw tag, not the resId-prefixed key, and sends no
                // broadcast.
                if (!tag.equals(okey)) {
                    ContentValues cvs = new ContentValues();
                    cvs.put("res_status_tag", tag);
                    mDownloadDBOperator.updateTaskRecord(selection, selectionArgs, cvs);
                }
            }
            c.close();
        }
    }

    private void castNewTag(String resId, String tag) {
        final Intent intent = new Intent();
        intent.setAction(DownloadConstants.getNewsFilterAction());
        // The broadcast carries only the tag under the extra "tags"; the resource id is not
        // included.
        intent.putExtra("tags", tag);
        mContext.sendBroadcast(intent);
    }
}
