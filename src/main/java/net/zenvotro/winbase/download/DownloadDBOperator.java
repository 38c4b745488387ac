/*
 * Keeps a local SQLite record of downloads: one row per resource in download_items, its thumbnail
 * URLs in download_thumbnails, and vote counts in download_votes. Every method works through one
 * writable database handle that the process-wide singleton opens. Writes copy a DownloadItemModel
 * into columns with mapptingToContentValues. Reads come back either as raw Cursors, which the
 * caller must close, or as DownloadTask and DownloadRequest objects built through
 * mappingToDownloadModel, which also loads each row's thumbnail URLs. Throughout, a download
 * counts as finished when res_completed equals res_size.
 */
package net.zenvotro.winbase.download;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.parser.model.DownloadItemModel;
import net.zenvotro.winbase.protocol.datemodel.VoteItem;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * Singleton data-access class; get it with getDownloadDBOperator, because the constructor is
 * private.
 */
public class DownloadDBOperator {

    /**
     * Log tag passed to WinLog when the vote transaction fails.
     */
    private static final String TAG = DownloadDBOperator.class.getSimpleName();

    /**
     * The one shared instance, created lazily under the class lock in getDownloadDBOperator.
     */
    private static DownloadDBOperator     sDbOperator;

    /**
     * Writable handle opened once in the constructor and shared by every query, insert, update and
     * delete in this class.
     */
    private              SQLiteDatabase   db         = null;
    private              DownloadDBOpenHelper openHelper = null;

    private Context mContext;

    /**
     * The annotation covers enableWriteAheadLogging, which exists only from API level 11; the SDK
     * check below keeps older devices from calling it.
     */
    @SuppressLint("NewApi")
    private DownloadDBOperator(Context context) {
        if (null == openHelper) {
            openHelper = DownloadDBOpenHelper.getInstance(context);
        }

        // Opening the database here means any failure to open it is thrown from the first
        // getDownloadDBOperator call, not later from a query.
        db = openHelper.getWritableDatabase();
        // Write-ahead logging lets readers on other threads go on while a write is in progress on
        // the same shared handle.
        if (Build.VERSION.SDK_INT >= 11) {
            db.enableWriteAheadLogging();
        }

        // Storing the application context keeps the long-lived singleton from holding a reference
        // to an Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads can't each build an instance. Only the first caller's context is
     * used; later context arguments are ignored.
     */
    public synchronized static DownloadDBOperator getDownloadDBOperator(Context context) {
        if (null == sDbOperator) {
            sDbOperator = new DownloadDBOperator(context);
        }
        return sDbOperator;
    }

    /**
     * 创建一条新的资源下载记录
     * @param itemModel
     *
     * @return 记录在数据库中的ID
     */
    public long createTaskRecord(DownloadItemModel itemModel, String dstPath, int sizeTotal) {
        // The model supplies the descriptive columns. The size and progress columns start from the
        // given total with nothing completed, and res_thumbnails stores the thumbnail count that
        // mappingToDownloadModel checks later before it queries the thumbnail table.
        ContentValues cv = mapptingToContentValues(itemModel);
        cv.put("res_size", sizeTotal);
        cv.put("res_completed", 0);
        cv.put("res_progress", 0);
        cv.put("res_dst", dstPath);
        cv.put("res_thumbnails", itemModel.mThumbnails.size());
        // A res_valid_tag of 0 marks a live record; setTaskDeleted sets it to 1.
        cv.put("res_valid_tag", 0);

        // The new row id returned here is the download_id that links each thumbnail row back to
        // this item.
        long id = db.insert("download_items", null, cv);
        if (itemModel.mThumbnails.size() > 0) {
            ContentValues values;
            // Each thumbnail URL gets its own row with res_completed 0. updateThumbnails(url,
            // path) later sets it to 100 once the image is stored locally.
            for (String tumb : itemModel.mThumbnails) {
                values = new ContentValues();
                values.put("download_id", id);
                values.put("thumb_url", tumb);
                values.put("res_completed", 0);
                db.insert("download_thumbnails", null, values);
            }
        }

        return id;
    }

    /**
     * 删除一条资源下载记录
     * @param selection
     * @param selectionArgs
     */
    public boolean deleteTaskRecord(String selection, String[] selectionArgs) {
        // -1 stands for "no match", so an empty result makes the method return false without
        // deleting anything.
        long id = -1L;
        Cursor cursor = getDownloadBySelection(selection, selectionArgs);
        if (null != cursor) {
            // Only the first matching row's id is taken, so at most one record is deleted even
            // when the selection matches several.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                id = cursor.getLong(cursor.getColumnIndex("_id"));
            }
            cursor.close();
            cursor = null;
        }

        return (-1L == id) ? false : deleteTaskRecord(id);
    }

    /**
     * 删除一条资源下载记录
     * @param dbId
     */
    public boolean deleteTaskRecord(long dbId) {
        // The result reflects only the item row. The thumbnail delete that follows runs either
        // way, and its count is not checked.
        boolean operateSucc = db.delete("download_items", "_id=?",
                new String[] {String.valueOf(dbId)}) > 0;

        db.delete("download_thumbnails", "download_id=?",
                new String[] { String.valueOf(dbId) });

        return operateSucc;
    }

    /**
     * 将一条资源下载记录标记为已删除
     * @param dbId
     */
    public boolean setTaskDeleted(long dbId) {
        // A soft delete: the row and its thumbnails stay, and only the flag changes. The queries
        // in this class don't select on res_valid_tag, so a flagged row still shows up in their
        // results.
        final ContentValues values = new ContentValues();
        values.put("res_valid_tag", 1);
        final int result = db.update("download_items", values, "_id=?",
                new String[] { String.valueOf(dbId) });

        return result > 0;
    }
    /**
     * 更新资源下载内容的完成字节数
     * @param dbId 数据库中的资源下载记录ID
     * @param sizeTotal 资源总大小
     * @param sizeCompleted 资源已下载字节数
     */
    public boolean updateTaskRecord(long dbId, long sizeTotal, long sizeCompleted) {
        ContentValues cv = new ContentValues();
        cv.put("res_size", sizeTotal);
        cv.put("res_completed", sizeCompleted);
        // Integer percent, rounded down: 2,500 of 10,000 bytes stores 25, and 9,999 of 10,000
        // stores 99. sizeTotal must be nonzero, or the long division throws ArithmeticException.
        cv.put("res_progress", 100 * sizeCompleted / sizeTotal);

        return db.update("download_items", cv, "_id=?",
                new String[] {String.valueOf(dbId)}) > 0;
    }

    /**
     * 按条件更新资源下载记录
     * @param selection 条件
     * @param selectionArgs 条件的参数
     * @param values 要更新的列值
     */
    public long updateTaskRecord(String selection, String[] selectionArgs, ContentValues values) {
        // Returns how many rows changed, widened to long. The caller's selection is passed through
        // unchanged, so a null selection updates every row.
        return db.update("download_items", values, selection, selectionArgs);
    }

    /**
     * 更新资源下载记录的加密盐值和加密长度
     * @param dbId 数据库中的资源下载记录ID
     * @param aesKey 加密盐值
     * @param length 加密长度
     */
    public long updateTaskRecord(long dbId, String aesKey, int length) {
        // Stores the key and the encrypted length on the record; the return value is the number of
        // rows updated, not a boolean.
        ContentValues cv = new ContentValues();
        cv.put("res_salt", aesKey);
        cv.put("res_enc_len", length);
        return db.update("download_items", cv, "_id=?",
                new String[] {String.valueOf(dbId)});
    }

    /**
     * 更新资源下载状态
     * @param dbId 数据库中的资源下载记录ID
     * @param state 资源下载状态
     */
    public boolean updateTaskRecordState(long dbId, int state) {
        // The state value is stored as given, with no range check; mappingToDownloadModel reads it
        // back into mState.
        ContentValues cv = new ContentValues();
        cv.put("res_task_state", state);

        return db.update("download_items", cv, "_id=?",
                new String[] {String.valueOf(dbId)}) > 0;
    }

    /**
     * Upserts one row per vote type for the resource, plus a summary row of type totalRecord
     * holding count. For voteList [(like, "Like", 3)] and count 5, the table ends up with (res,
     * like, Like, 3) and (res, totalRecord, "", 5).
     */
    public void addDownloadVotes(String resId, long resDbId, List<VoteItem> voteList, int count) {
        // One ContentValues is reused for every row. res_id and download_id stay fixed, and type,
        // name and num are overwritten on each pass.
        ContentValues values = new ContentValues();
        values.put("res_id", resId);
        values.put("download_id", resDbId);

        // An empty or null list returns before the transaction, so no summary row is written in
        // that case either.
        if (null == voteList || voteList.size() == 0) {
            return;
        }

        // Every upsert runs in one transaction. If anything throws, the exception is logged, the
        // success mark is never set, and endTransaction rolls back all the vote rows together.
        db.beginTransaction();
        try {
            for (VoteItem item: voteList) {
                values.put("type", item.getType());
                values.put("name", item.getName());
                values.put("num", item.getNum());

                // Rows are matched by resource id and type, not by download_id, so an existing row
                // for the same resource also has its download_id rewritten to resDbId.
                String where = "res_id=? AND type=?";

                String[] whereArgList = {resId, item.getType()};

                boolean update = false;

                // A null cursor is treated like an empty one, which leads to an insert.
                Cursor cursor = getDownloadVotes(null, where, whereArgList, null, null, null);
                if(null != cursor) {
                    if(cursor.getCount() > 0) {
                        update = true;
                    }
                } else {
                    update = false;
                }

                if(update) {
                    db.update("download_votes", values, where, whereArgList);
                } else {
                    db.insert("download_votes", null, values);
                }
                if (null != cursor) {
                    cursor.close();
                    cursor = null;
                }
            }

            {
                // The summary row uses the same match on res_id and type with the fixed type
                // totalRecord. A vote item whose type is also totalRecord is overwritten by this
                // row.
                String where = "res_id=? AND type=?";
                String[] whereArgList2 = {resId, "totalRecord"};
                values.put("type", "totalRecord");
                values.put("name", "");
                values.put("num", count);

                boolean update = false;

                Cursor cursor = getDownloadVotes(null, where, whereArgList2, null, null, null);
                if(null != cursor) {
                    if(cursor.getCount() > 0) {
                        update = true;
                    }
                } else {
                    update = false;
                }

                if(update) {
                    db.update("download_votes", values, where, whereArgList2);
                } else {
                    db.insert("download_votes", null, values);
                }
                if (null != cursor) {
                    cursor.close();
                    cursor = null;
                }
            }

            db.setTransactionSuccessful();
        } catch(Exception e) {
            WinLog.e(TAG, e.getMessage());
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     *
     * @param voteColumn
     * @param selection
     * @param selectionArgs
     * @param groupBy
     * @param having
     * @param orderBy
     */
    public Cursor getDownloadVotes(String[] voteColumn, String selection, String[] selectionArgs,
                                      String groupBy, String having, String orderBy) {
        // A null or empty column list falls back to the full vote column set, so callers can pass
        // null to get every column.
        if (null == voteColumn || voteColumn.length == 0) {
            voteColumn = DownloadDBColumns.VOTE_COLUMNS;
        }
        return db.query("download_votes", voteColumn, selection, selectionArgs, groupBy, having, orderBy);
    }

    /**
     * 从数据库中恢复一个任务
     *
     * @param url
     */
    public DownloadTask recoverTask(String url) {
        // Returns null if no row has this URL or if the query or mapping throws. The empty catch
        // swallows the error, so a failure can't be told apart from no match.
        Cursor c = null;
        DownloadTask task = null;

        try {
            // With the rows sorted by _id ascending, the oldest record for the URL is the one
            // restored when several share it.
            c = db.query(
                    "download_items", DownloadDBColumns.ALL_COLUMNS,    // FROM
                    "res_url=?",                    // SELECTION
                    new String[] {url},             // SELECTION_ARGS
                    null,                           // GROUP_BY
                    null,                           // HAVING
                    "_id ASC");                     // ORDER BY

            if ((null != c) && (0 != c.getCount())) {
                // move to first
                c.moveToFirst();

                task = mappingToTask(c);
            }

        } catch (Exception e) {
        } finally {
            if (null != c) {
                c.close();
                c = null;
            }
        }

        return task;
    }

    /**
     * 恢复所有任务
     */
    public List<DownloadTask> recoverAllTask() {
        // Starts as the immutable empty list, so when the table has no rows the caller gets a list
        // that rejects add().
        List<DownloadTask> entries = Collections.emptyList();

        Cursor c = null;

        try {
            c = db.query(
                    "download_items", DownloadDBColumns.ALL_COLUMNS,    // FROM
                    null,                           // SELECTION
                    null,                           // SELECTION_ARGS
                    null,                           // GROUP_BY
                    null,                           // HAVING
                    "_id ASC");                     // ORDER BY

            if ((null != c) && (0 != c.getCount())) {
                // move to first
                c.moveToFirst();
                // The list is pre-sized to the row count because every row becomes exactly one
                // task.
                entries = new ArrayList<DownloadTask>(c.getCount());

                DownloadTask task = null;

                while (!c.isAfterLast()) {

                    // Each row is mapped on its own, and this also runs one thumbnail query per
                    // row that has thumbnails.
                    task = mappingToTask(c);
                    entries.add(task);

                    c.moveToNext();
                }
            }

        } finally {
            if (null != c) {
                c.close();
            }
        }

        return entries;
    }

    /**
     * 按URL查询下载记录
     * @param url
     */
    public Cursor getDownloadItem(String url) {
        // The caller owns the returned cursor and must close it.
        Cursor cursor = null;
        cursor = db.query(
                "download_items", DownloadDBColumns.ALL_COLUMNS,
                "res_url=?",
                new String[]{url},
                null, null, "_id ASC");
        return cursor;
    }

    /**
     * 按URL查询下载记录（不含下载策略列）
     * @param url
     */
    public Cursor getDownloadItemWithoutPolicy(String url) {
        Cursor cursor = null;
        // Same lookup as getDownloadItem, but with the column set that leaves out the policy
        // columns.
        cursor = db.query(
                "download_items", DownloadDBColumns.ALL_COLUMNS_WITHOUT_POLICY,
                "res_url=?",
                new String[] {url},
                null, null, "_id ASC");
        return cursor;
    }

    /**
     * 查询所有下载记录
     */
    public Cursor getAllDownloadItems() {
        Cursor cursor = null;
        cursor = db.query(
                "download_items", DownloadDBColumns.ALL_COLUMNS,
                null, null, null, null,
                "_id ASC");
        return cursor;
    }

    /**
     * 查询所有下载记录（不含下载策略列）
     */
    public Cursor getAllDownloadItemsWithoutPolicy() {
        Cursor cursor = null;
        cursor = db.query(
                "download_items", DownloadDBColumns.ALL_COLUMNS_WITHOUT_POLICY,
                null, null, null, null,
                "_id ASC");
        return cursor;
    }

    /**
     * 查询所有未下载完成的记录（不含下载策略列）
     */
    public Cursor getAllUncompleteDownloadItemsWithoutPolicy() {
        Cursor cursor = null;
        // A row is unfinished whenever its completed byte count differs from its total size. That
        // includes a completed count above the total.
        cursor = db.query(
                "download_items", DownloadDBColumns.ALL_COLUMNS_WITHOUT_POLICY,
                "res_completed!=res_size",
                null, null, null,
                "_id ASC");
        return cursor;
    }

    /**
     * Finds the record whose res_replace equals path and returns the local path of its first
     * stored thumbnail, or null when nothing matches.
     */
    public String getFileStringThumbnailPath(String path) {
        String[] projection = {
                "res_url"
        };
        String selection = "res_replace=?";
        String[] selectionArgs = {
                path
        };
        Cursor cursor = db.query(
                "download_items", projection,
                selection, selectionArgs,
                null, null,
                "_id ASC");
        String thumbPath = null;
        if(null != cursor) {
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                String dbFilePath = cursor.getString(cursor.getColumnIndex("res_url"));
                // Passing 0 makes getDownloadItemThumbnails look the id up again by URL. When
                // several records share that URL, the oldest one's thumbnails are used, which may
                // not be the row found here.
                List<String> thumbPaths = getDownloadItemThumbnails(0l, dbFilePath);
                if (null != thumbPaths && thumbPaths.size() > 0) {
                    thumbPath = thumbPaths.get(0);
                }
            }
            cursor.close();
            cursor = null;
        }
        return thumbPath;
    }

    /**
     * With no sort order, which of several rows sharing an MD5 comes first depends on SQLite; -1
     * means no match or a null md5.
     */
    public long getRecordIdByMD5(String md5) {
        long recordId = -1;

        if (null == md5) {
            return recordId;
        }

        String where = "res_md5=?";
        String[] selectionArgs = {md5};
        String[] projection = {"_id"};
        String sortOrder = null;

        Cursor cursor = db.query("download_items", projection, where, selectionArgs, null, null, sortOrder);

        if(null != cursor) {
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                recordId = cursor.getLong(cursor.getColumnIndex("_id"));
            }

            cursor.close();
            cursor = null;
        }

        return recordId;
    }

    /**
     * Returns 0 both for a missing record and for a null md5. Sizes are read as int here, while
     * updateTaskRecord stores them as long.
     */
    public int getRecordSizeByMD5(String md5) {
        int sizeTotal = 0;

        if (null == md5) {
            return sizeTotal;
        }

        String where = "res_md5=?";
        String[] selectionArgs = {md5};
        String[] projection = {"res_size"};
        String sortOrder = null;

        Cursor cursor = db.query("download_items", projection, where, selectionArgs, null, null, sortOrder);

        if(null != cursor) {
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                sizeTotal = cursor.getInt(cursor.getColumnIndex("res_size"));
            }

            cursor.close();
            cursor = null;
        }

        return sizeTotal;
    }

    /**
     * Returns null when md5 is null or no record has it.
     */
    public String getRecordUrlByMD5(String md5) {

        String url = null;

        if(null == md5) {
            return url;
        }

        String where = "res_md5=?";

        String[] selectionArgs = {md5};

        String[] projection = {"res_url"};

        String sortOrder = null;

        Cursor cursor = db.query("download_items", projection, where, selectionArgs, null, null, sortOrder);

        if(null != cursor) {
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                url = cursor.getString(cursor.getColumnIndex("res_url"));
            }

            cursor.close();
            cursor = null;
        }

        return url;

    }

    /**
     * Returns null rather than an empty cursor when md5 is null or empty, so callers must check
     * for null before using it.
     */
    public Cursor getDownloadItemByMD5(String md5) {
        Cursor cursor = null;
        if(!TextUtils.isEmpty(md5)) {
            cursor = db.query("download_items", DownloadDBColumns.ALL_COLUMNS, "res_md5=?",
                    new String[]{md5}, null, null, null);
        }
        return cursor;
    }

    /**
     * Matches on res_replace, the same column that getFileStringThumbnailPath searches.
     */
    public Cursor getDownloadByName(String name) {
        return db.query("download_items", DownloadDBColumns.ALL_COLUMNS, "res_replace=?",
                new String[]{name}, null, null, null);
    }

    /**
     * With showProcess true, every record for this destination is returned, finished or not. With
     * false, only finished ones (completed equals size) are returned.
     */
    public Cursor getDownloadByPath(String path, boolean showProcess) {
        String select = null;
        if (showProcess) {
            select = "res_dst =? ";
        } else {
            select = "res_dst = ?"
                    + " AND res_completed=res_size";
        }
        return db.query("download_items", DownloadDBColumns.ALL_COLUMNS, select,
                new String[]{path}, null, null, null);
    }


    /**
     * The id is a long, so building it into the selection string keeps the SQL well formed.
     * Returns false when the row is missing. A record created with size 0 and nothing completed
     * counts as finished, since 0 equals 0.
     */
    public boolean getDownloadStatus(long id) {
        String where = "_id=" + id;

        boolean download = false;

        Cursor cursor = db.query("download_items", new String[] {"res_size", "res_completed"}, where, null, null, null, null);

        if(null != cursor) {
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();

                long sizeTotal = cursor.getLong(cursor.getColumnIndex("res_size"));

                long sizeCompleted = cursor.getLong(cursor.getColumnIndex("res_completed"));

                download = sizeTotal == sizeCompleted;
            }

            cursor.close();
            cursor = null;
        }

        return download;
    }

    /**
     * Only "asc" or "desc", in any case and with surrounding spaces, passes. The order string is
     * concatenated into ORDER BY, so anything else is replaced with ASC by the callers.
     */
    private boolean orderValid(String order) {
        boolean valid = false;
        if (!TextUtils.isEmpty(order)) {
            order = order.trim();
            if (order.equalsIgnoreCase("desc")
                    || order.equalsIgnoreCase("asc")) {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Wraps the single tag in a list and delegates with the full column set.
     */
    public Cursor getDownloadByTag(String tag, boolean isProgress,
                                   String condition, String[] args, String order) {
        List<String> tags = new ArrayList<String>();
        tags.add(tag);
        return getDownloadByTags(tags, isProgress, condition, args, order);
    }

    /**
     * Same as the overload above, but the caller chooses the columns.
     */
    public Cursor getDownloadByTag(String[] columns, String tag,
                                   boolean isProgress, String condition, String[] args, String order) {
        List<String> tags = new ArrayList<String>();
        tags.add(tag);
        return getDownloadByTags(columns, tags, isProgress, condition, args, order);
    }

    public Cursor getDownloadByTags(List<String> tags, boolean isProgress,
                                    String condition, String[] args, String order) {
        return getDownloadByTags(DownloadDBColumns.ALL_COLUMNS, tags, isProgress, condition, args, order);
    }

    /**
     * Builds one WHERE clause from the tag filter, the finished-only rule and the caller's
     * condition, joined with AND. Only the placeholders inside condition are bound from args; the
     * tags are inlined.
     */
    public Cursor getDownloadByTags(String[] columns, List<String> tags, boolean isProgress,
                                    String condition, String[] args, String order) {
        String select = null;
        if (!orderValid(order)) {
            order = "ASC";
        }
        // The default sort is by version in the validated direction; with isProgress it becomes
        // progress first.
        String orderBy = "res_version " + order;
        String unionCondition = " or ";
        if (tags != null && !tags.isEmpty()) {
            select = "(";
            int size = tags.size();
            String tag = null;
            // res_tag holds |-separated tags, so each tag needs four patterns: in the middle, at
            // the end, at the start, or alone. For tag "game" these match "a|game|b", "a|game",
            // "game|b" and "game". All tags are ORed together inside one pair of parentheses.
            for (int i = 0; i < size; i++) {
                tag = tags.get(i);
                // escape quotes so the tag stays inside the SQL string literal
                if (tag != null) {
                    tag = tag.replace("'", "''");
                }
                select += "res_tag LIKE '%|" + tag + "|%'"
                        + unionCondition + "res_tag LIKE '%|" + tag + "'"
                        + unionCondition + "res_tag LIKE '" + tag + "|%'"
                        + unionCondition + "res_tag='" + tag + "'";
                // The OR joiner goes only between tags, so the group never ends with a dangling
                // operator.
                if (i < size - 1) {
                    select += unionCondition;
                }
            }
            select += ")";
        }
        // With isProgress, unfinished rows are kept and listed highest progress first. Without it,
        // the query is limited to finished rows.
        if (isProgress) {
            orderBy = "res_progress DESC,res_version " + order;
        } else {
            select = (select != null ? select + " AND " : "") + "res_completed=res_size";
        }
        // The caller's condition is ANDed last, so it narrows but never widens the tag and
        // completion filters.
        if (condition != null) {
            select = (select != null ? select + " AND " : "") + condition;
        }
        return db.query("download_items", columns, select,
                args, null, null, orderBy);
    }

    /**
     * An empty category means no category filter. Together with isProgress true, that leaves no
     * WHERE clause at all, so every row is returned.
     */
    public Cursor getDownloadByCategory(String[] columns, String category, boolean isProgress, String order) {
        if (!orderValid(order)) {
            order = "ASC";
        }
        String orderBy = "res_version " + order;
        String select = null;
        String[] args = null;
        if (!TextUtils.isEmpty(category)) {
            select = "res_category=?";
            args = new String[] { category };
        }
        if (isProgress) {
            orderBy = "res_progress DESC,res_version " + order;
        } else {
            // Starts the clause when no category filter exists, so the completion rule can be
            // appended either way.
            if (select != null) {
                select += " AND ";
            } else {
                select = "";
            }
            select += "res_completed=res_size";
        }
        // A null column array falls back to the full column set.
        if (columns == null) {
            columns = DownloadDBColumns.ALL_COLUMNS;
        }
        return db.query("download_items", columns, select,
                args, null, null, orderBy);
    }

    /**
     * Cursor over all columns for a caller-supplied selection, with no set order; the caller must
     * close it.
     */
    public Cursor getDownloadBySelection(String selection, String[] selectionArgs) {
        return getDownloadBySelection(DownloadDBColumns.ALL_COLUMNS, selection, selectionArgs);
    }

    public Cursor getDownloadBySelection(String[] columns, String selection, String[] selectionArgs) {
        return db.query("download_items", columns, selection,
                selectionArgs, null, null, null);
    }

    /**
     * 恢复所有未下载完成请求
     */
    public List<DownloadRequest> recoverAllRequest() {

        // Restores every unfinished record as a DownloadRequest, oldest first; it returns the
        // immutable empty list when there are none.
        List<DownloadRequest> entries = Collections.emptyList();

        Cursor c = null;

        try {
            c = db.query(
                    "download_items", DownloadDBColumns.ALL_COLUMNS,
                    "res_completed!=res_size", null, null, null,
                    "_id ASC");

            if ((null != c) && (0 != c.getCount())) {
                // move to first
                c.moveToFirst();

                entries = new ArrayList<DownloadRequest>(c.getCount());

                DownloadRequest request = null;

                while (!c.isAfterLast()) {

                    // mappingToRequest reads the row the cursor is on now, so the moveToNext that
                    // follows must come after it.
                    request = mappingToRequest(c);

                    entries.add(request);

                    c.moveToNext();
                }
            }

        } finally {
            if (null != c) {
                c.close();
            }
        }

        return entries;

    }

    /**
     * 按条件恢复下载请求
     * @param selection
     * @param selectionArgs
     */
    public List<DownloadRequest> recoverAllRequest(String selection, String[] selectionArgs) {

        // Same as the overload above, but with the caller's selection and in _id descending order,
        // so the newest records come first.
        List<DownloadRequest> entries = Collections.emptyList();

        Cursor c = null;

        try {
            c = db.query("download_items", DownloadDBColumns.ALL_COLUMNS, selection, selectionArgs, null, null, "_id DESC");

            if ((null != c) && (0 != c.getCount())) {
                // move to first
                c.moveToFirst();

                entries = new ArrayList<DownloadRequest>(c.getCount());

                DownloadRequest request = null;

                while (!c.isAfterLast()) {

                    request = mappingToRequest(c);

                    entries.add(request);

                    c.moveToNext();
                }
            }

        } finally {
            if (null != c) {
                c.close();
            }
        }

        return entries;

    }

    /**
     * Check if there is a download in the database with the same url and same version
     * @param resourceUrl
     * @param version
     */
    public boolean hasSameVersion(String resourceUrl, int version) {
        // The version is bound as a string argument. Any row with the same URL and version makes
        // this true, whether that row is finished or not.
        boolean has = false;
        String selection = "res_url=? AND res_version=?";
        String[] selectionArgs = new String[] {resourceUrl, String.valueOf(version)};
        Cursor cursor = db.query("download_items", DownloadDBColumns.ALL_COLUMNS, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                has = true;
            }
            cursor.close();
        }
        return has;
    }

    /**
     * 更新资源下载记录的标签
     * @param url
     * @param tag
     */
    public int updateTag(String url,String tag) {
        // Despite the name, the return value is the number of rows updated, or -1 when tag is
        // null. Every record with the URL gets the new tag.
        int dbId = -1;
        if(null == tag) {
            return dbId;
        }
        String where = "res_url=?";

        String[] args = {url};

        ContentValues values = new ContentValues();
        values.put("res_tag", tag);

        dbId = db.update("download_items", values, where, args);

        return dbId;
    }

    /**
     * Finds this download's thumbnail rows whose thumb_url contains the value
     * FileHelper.getNameFromUri gives for url, and replaces their stored URL with url. The id is a
     * long, so it is inlined into the selection.
     */
    public int updateThumbnails(long download, String url) {
        String selection = "download_id=" + download;
        String fileName = FileHelper.getNameFromUri(url);
        selection += " AND thumb_url LIKE ?";
        ContentValues values = new ContentValues();
        values.put("thumb_url", url);
        return db.update("download_thumbnails", values, selection, new String[] {"%" + fileName + "%"});
    }

    /**
     * Marks every thumbnail row with this URL as finished (res_completed 100) and records its
     * local path; getDownloadItemThumbnails returns only rows in this state.
     */
    public int updateThumbnails(String url, String path) {
        String selection = "thumb_url=?";
        ContentValues values = new ContentValues();
        values.put("thumb_path", path);
        values.put("res_completed", 100);
        return db.update("download_thumbnails", values, selection, new String[] {url});
    }

    /**
     * Returns the URLs of this download's thumbnails that are not yet finished. A URL with no
     * record resolves to id -1, which matches no rows and gives the immutable empty list.
     */
    public List<String> getUnCompletedThumbnails(String url) {
        Cursor cursor = null;
        List<String> unCompleted = null;
        try {
            long download = getDownloadId(url);
            String selection = "download_id=" + download
                    + " AND res_completed!=100";
            cursor = db.query("download_thumbnails", DownloadDBColumns.THUMB_COLUMNS, selection, null, null, null, null);
            if(null != cursor && cursor.getCount() != 0) {
                unCompleted = new ArrayList<String>();
                // move to first
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    unCompleted.add(cursor.getString(cursor.getColumnIndex("thumb_url")));
                    cursor.moveToNext();
                }

                // Returning from inside try still runs the finally block, so the cursor is closed
                // on both return paths.
                return unCompleted;
            } else {
                return Collections.emptyList();
            }
        } finally {
            if(null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * True when at least one thumbnail of the record has been finished, that is, has res_completed
     * set to 100.
     */
    public boolean hasThumbnails(long dbId) {
        boolean has = false;
        String selection = "download_id=" + dbId + " AND res_completed=100";
        String order = "_id ASC";
        Cursor cursor = db.query("download_thumbnails", DownloadDBColumns.THUMB_COLUMNS,
                selection,null,null,null,order);

        if(null != cursor) {
            if (cursor.getCount() > 0) {
                has = true;
            }
            cursor.close();
        }
        return has;
    }

    /**
     * Returns the local paths of finished thumbnails in insertion order. A dbId of 0 means the id
     * is looked up by url, and passing both 0 and null gives the empty list at once.
     */
    public List<String> getDownloadItemThumbnails(long dbId, String url) {
        if (0l == dbId && null == url) {
            return Collections.emptyList();
        }
        // An unknown URL resolves to -1, the query then matches nothing, and the result stays the
        // immutable empty list.
        if (0l == dbId) {
            dbId = getDownloadId(url);
        }
        List<String> result = Collections.emptyList();
        String selection = "download_id=" + dbId
                + " AND res_completed=100";
        String order = "_id ASC";
        Cursor cursor = db.query("download_thumbnails", DownloadDBColumns.THUMB_COLUMNS,
                selection, null, null, null, order);
        if(null != cursor) {
            if (cursor.getCount() > 0) {
                result = new ArrayList<String>();
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    result.add(cursor.getString(cursor.getColumnIndex("thumb_path")));

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return result;
    }

    /**
     * Package-private helper for the thumbnail methods; it returns the oldest record's id for the
     * URL, or -1 when none exists.
     */
    long getDownloadId(String url) {
        long id = -1;

        Cursor cursor = null;

        try {
            cursor = db.query(
                    "download_items", new String[] {"_id"},
                    "res_url=?",
                    new String[] {url},
                    null,
                    null,
                    "_id ASC");

            if((null != cursor) && (0 != cursor.getCount())) {
                cursor.moveToFirst();

                id = cursor.getLong(cursor.getColumnIndex("_id"));
            }
        } finally {
            if(null != cursor) {
                cursor.close();
            }
        }

        return id;
    }

    /**
     * Takes the text after the last '/', so "/sdcard/res/b.zip" gives "b.zip", and a string with
     * no '/' comes back whole. A null or empty input, or one ending in '/', gets a random UUID
     * name with an .unknown extension.
     */
    private String getFileNameByUri(String uri) {
        String fileName = null;
        if (uri == null || uri.equals("")) {
            fileName = UUID.randomUUID() + ".unknown";
        } else {
            fileName = uri.substring(uri.lastIndexOf('/') + 1);
            if (fileName == null || fileName.trim().equals("")) {
                fileName = UUID.randomUUID() + ".unknown";
            }
        }
        return fileName;
    }

    /**
     * The cursor must already be on a row. The policy gets the model's type, active, start, end
     * and network fields, and the task gets identity, sizes, destination and MD5.
     */
    DownloadTask mappingToTask(Cursor cursor) {
        DownloadItemModel itemModel = mappingToDownloadModel(cursor);

        // new policy
        DownloadPolicy policy = new DownloadPolicy();
        policy.mDownloadType = itemModel.mDownloadType;
        policy.mActive = itemModel.mActive;
        policy.mStart = itemModel.mStart;
        policy.mEnd = itemModel.mEnd;
        policy.mNetworkType = itemModel.mNw;

        // new task
        DownloadTask task = new DownloadTask(itemModel.mDbId, itemModel.mUrl,
                itemModel.mTotal, itemModel.mComplete,
                itemModel.mDst, itemModel.mMd5, policy);
        return task;
    }

    /**
     * Splits the stored destination into its parent directory and its file name, and then restores
     * the byte counts. These may have been reset to 0 by mappingToDownloadModel if the finished
     * file is gone.
     */
    public DownloadRequest mappingToRequest(Cursor cursor) {
        DownloadItemModel itemModel = mappingToDownloadModel(cursor);
        File file = new File(itemModel.mDst);
        String filePath = file.getParent();
        DownloadRequest request = new DownloadRequest(itemModel,
                filePath,
                itemModel.mDownloadType,
                itemModel.mFileType,
                getFileNameByUri(itemModel.mDst));
        request.setSizeTotal(itemModel.mTotal);
        request.setByteCompleted(itemModel.mComplete);
        return request;
    }

    /**
     * Covers the descriptive and policy columns only. Size, progress, destination and the
     * thumbnail count are added by createTaskRecord.
     */
    ContentValues mapptingToContentValues(DownloadItemModel itemModel) {
        ContentValues cv = new ContentValues();

        cv.put("res_id", itemModel.mItemId);
        cv.put("res_dt", itemModel.mDownloadType);
        cv.put("res_category", itemModel.mCategory);
        cv.put("res_type", itemModel.mFileType);

        // Info and description are left out when null, so the column keeps its default. The other
        // fields are always put, even when null.
        if(null != itemModel.mInfo) {
            cv.put("res_info", itemModel.mInfo);
        }

        if(null != itemModel.mDesc) {
            cv.put("res_desc", itemModel.mDesc);
        }

        cv.put("res_version", itemModel.mVersion);

        cv.put("res_url", itemModel.mUrl);

        cv.put("res_md5", itemModel.mMd5);

        cv.put("res_nw", itemModel.mNw);

        cv.put("res_active", itemModel.mActive);

        cv.put("res_start", itemModel.mStart);

        cv.put("res_end", itemModel.mEnd);

        cv.put("res_replace", itemModel.mReplace);

        cv.put("res_vendor", itemModel.mVendor);

        cv.put("res_encrypt", itemModel.mEncrypted);
        cv.put("res_salt", itemModel.mSalt);
        cv.put("res_enc_len", itemModel.mEncLength);

        cv.put("res_tag", itemModel.mTag);

        cv.put("res_validity", itemModel.mValidity);
        cv.put("res_long_press", itemModel.mLongPress);
        cv.put("res_effect", itemModel.mEffect);

        return cv;
    }

    /**
     * Maps the row the cursor is on right now and returns null for a null or empty cursor. Each
     * column is copied only if it is in the cursor's projection, so the narrower column sets
     * simply leave those fields at their model defaults.
     */
    DownloadItemModel mappingToDownloadModel(Cursor cursor) {
        DownloadItemModel dItem = null;
        if ((null != cursor) && (0 < cursor.getCount())) {
            dItem = new DownloadItemModel();

            // getColumnIndex returns -1 for a column not in the projection; each guard below skips
            // that field instead of throwing.
            int index = cursor.getColumnIndex("_id");
            if (-1 != index) {
                dItem.mDbId = cursor.getLong(index);
            }

            index = cursor.getColumnIndex("res_id");
            if (-1 != index) {
                dItem.mItemId = cursor.getString(index);
            }

            index = cursor.getColumnIndex("res_dt");
            if (-1 != index) {
                dItem.mDownloadType = cursor.getInt(index);
            }

            index = cursor.getColumnIndex("res_category");
            if (-1 != index) {
                dItem.mCategory = cursor.getString(index);
            }

            index = cursor.getColumnIndex("res_type");
            if (-1 != index) {
                dItem.mFileType = cursor.getInt(index);
            }

            index = cursor.getColumnIndex("res_info");
            if (-1 != index) {
                dItem.mInfo = cursor.getString(index);
            }

            index = cursor.getColumnIndex("res_desc");
            if (-1 != index) {
                dItem.mDesc = cursor.getString(index);
            }

            index = cursor.getColumnIndex("res_version");
            if (-1 != index) {
                dItem.mVersion = cursor.getInt(index);
            }

            index = cursor.getColumnIndex("res_url");
            if (-1 != index) {
                dItem.mUrl = cursor.getString(index);
            }

            index = cursor.getColumnIndex("res_md5");
            if (-1 != index) {
                dItem.mMd5 = cursor.getString(index);
            }

            // The stored count only decides whether to look for thumbnails. The URLs themselves
            // come from the thumbnail table, newest id first, so the model's list is in reverse
            // insertion order.
            index = cursor.getColumnIndex("res_thumbnails");
            if (-1 != index) {
                int thumbnails = cursor.getInt(index);
                if (thumbnails > 0) {
                    String selection = "download_id=" + dItem.mDbId;
                    String order = "_id DESC";
                    // This second query runs on the same shared handle for each mapped row, so
                    // restoring many tasks costs one extra query per row that has thumbnails.
                    Cursor cur = db.query("download_thumbnails", DownloadDBColumns.THUMB_COLUMNS,
                            selection,null,null,null,order);
                    if(null != cur) {
                        // On an empty result moveToFirst leaves the cursor after the last row, so
                        // the loop body never runs.
                        cur.moveToFirst();
                        int colIndex;
                        while (!cur.isAfterLast()) {
                            colIndex = cur.getColumnIndex("thumb_url");
                            dItem.mThumbnails.add(cur.getString(colIndex));
                            cur.moveToNext();
                        }
                        cur.close();
                    }
                }
            }

            index = cursor.getColumnIndex("res_nw");
            if (-1 != index) {
                dItem.mNw = cursor.getInt(index);
            }

            index = cursor.getColumnIndex("res_active");
            if (-1 != index) {
                dItem.mActive = cursor.getLong(index);
            }

            index = cursor.getColumnIndex("res_start");
            if (-1 != index) {
                dItem.mStart = cursor.getInt(index);
            }

            index = cursor.getColumnIndex("res_end");
            if (-1 != index) {
                dItem.mEnd = cursor.getInt(index);
            }

            index = cursor.getColumnIndex("res_replace");
            if (-1 != index) {
                dItem.mReplace = cursor.getString(index);
            }

            index = cursor.getColumnIndex("res_vendor");
            if (-1 != index) {
                dItem.mVendor = cursor.getString(index);
            }

            index = cursor.getColumnIndex("res_size");
            if (-1 != index) {
                dItem.mTotal = cursor.getLong(index);
            }

            index = cursor.getColumnIndex("res_completed");
            if (-1 != index) {
                dItem.mComplete = cursor.getLong(index);
            }

            index = cursor.getColumnIndex("res_progress");
            if (-1 != index) {
                dItem.mProgress = cursor.getLong(index);
            }

            index = cursor.getColumnIndex("res_dst");
            if (-1 != index) {
                dItem.mDst = cursor.getString(index);
            }

            index = cursor.getColumnIndex("res_encrypt");
            if (-1 != index) {
                dItem.mEncrypted = cursor.getInt(index);
            }

            index = cursor.getColumnIndex("res_salt");
            if (-1 != index) {
                dItem.mSalt = cursor.getString(index);
            }

            index = cursor.getColumnIndex("res_enc_len");
            if (-1 != index) {
                dItem.mEncLength = cursor.getInt(index);
            }

            index = cursor.getColumnIndex("res_tag");
            if(-1 != index) {
                dItem.mTag = cursor.getString(index);
            }

            index = cursor.getColumnIndex("res_unzip_dir");
            if(-1 != index) {
                dItem.mUnzipDir = cursor.getString(index);
            }

            index = cursor.getColumnIndex("res_task_state");
            if(-1 != index) {
                dItem.mState = cursor.getInt(index);
            }

            index = cursor.getColumnIndex("res_validity");
            if (-1 != index) {
                dItem.mValidity = cursor.getString(index);
            }

            index = cursor.getColumnIndex("res_long_press");
            if (-1 != index) {
                dItem.mLongPress = cursor.getString(index);
            }

            index = cursor.getColumnIndex("res_effect");
            if (-1 != index) {
                dItem.mEffect = cursor.getString(index);
            }

            // a finished download whose file is gone is reset to not downloaded
            if (0 != dItem.mTotal && dItem.mTotal <= dItem.mComplete) {
                File file = new File(dItem.mDst);
                if(!file.exists()) {
                    dItem.mTotal = 0;
                    dItem.mComplete = 0;
                    dItem.mProgress = 0;
                }
            }
        }

        return dItem;
    }
}
