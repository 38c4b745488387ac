/*
 * Names the tables and columns of the download database and the projections used to read them.
 * BaseColumns supplies _ID, and DownloadDBOpenHelper builds its CREATE and ALTER statements from
 * these names. Renaming a constant therefore changes the SQL for new databases but not the columns
 * already stored in existing ones. ALL_COLUMNS lists all 33 columns of download_items, in an order
 * that differs from the CREATE statement.
 */
package net.zenvotro.winbase.download;

import android.provider.BaseColumns;

/**
 * 资源数据库表列约定
 *
 */
public interface DownloadDBColumns extends BaseColumns {

    /**
     * Vote table name. onCreate creates this table, and so does the step from version 5 to version
     * 6.
     */
    public static final String TABLE_NAME_VOTE = "download_votes";

    /**下载表名*/
    public static final String TABLE_NAME_DOWNLOAD_ITEMS = "download_items";

    /**下载图片表名*/
    public static final String TABLE_NAME_THUMBNAILS = "download_thumbnails";

    /**下载唯一Id*/
    public static final String RES_ID = "res_id";

    /**
     * Stored as INTEGER in download_items; listed in ALL_COLUMNS but not in
     * ALL_COLUMNS_WITHOUT_POLICY.
     */
    public static final String RES_DOWNLOAD_TYPE = "res_dt";

    /**下载类型*/
    public static final String RES_CATEGORY = "res_category";

    /**资源类型*/
    public static final String RES_TYPE = "res_type";

    /**版本号*/
    public static final String RES_VERSION = "res_version";

    /**TAG*/
    public static final String RES_TAG = "res_tag";

    /**资源验证码标签*/
    public static final String RES_VALID_TAG = "res_valid_tag";

    /**
     * TEXT column added in the step to version 8.
     */
    public static final String RES_ALERT_TAG = "res_alert_tag";

    /**
     * TEXT column added in the step to version 9, which also sets it to 'read' on every row
     * present at that time.
     */
    public static final String RES_STATUS_TAG = "res_status_tag";

    /**
     * TEXT column added in the step to version 12; only ALL_COLUMNS lists it.
     */
    public static final String RES_EFFECT = "res_effect";

    public static final String RES_INFO = "res_info";

    /**描述*/
    public static final String RES_DESC = "res_desc";

    /**下载url*/
    public static final String RES_URL = "res_url";

    /**MD5*/
    public static final String RES_MD5 = "res_md5";

    /**缩略图地址*/
    public static final String RES_THUMBNAIL = "res_thumbnails";

    /**Nw类型*/
    public static final String RES_NW = "res_nw";

    /**生效时间*/
    public static final String RES_TIME_START = "res_start";

    /**失效时间*/
    public static final String RES_TIME_END = "res_end";

    /**文件名*/
    public static final String RES_REPLACE = "res_replace";

    public static final String RES_VENDOR = "res_vendor";

    /**文件大小*/
    public static final String RES_SIZE = "res_size";

    /**下载Id*/
    public static final String DOWNLOAD_ID = "download_id";

    /**下载完毕*/
    public static final String RES_COMPLETED = "res_completed";

    /**下载进度*/
    public static final String RES_PROGRESS = "res_progress";

    /**存储路径*/
    public static final String RES_DST = "res_dst";

    /**加密*/
    public static final String RES_CRYPTO = "res_encrypt";

    /**盐值*/
    public static final String RES_SALT = "res_salt";

    /**加密长度*/
    public static final String RES_ENC_LEN = "res_enc_len";

    /**
     * TEXT column added in the step to version 6; only ALL_COLUMNS lists it.
     */
    public static final String RES_UNZIP_DIR = "res_unzip_dir";

    /**
     * INTEGER column added in the step to version 7; only ALL_COLUMNS lists it.
     */
    public static final String RES_TASK_STATE = "res_task_state";

    /**图片Url*/
    public static final String THUMB_URL = "thumb_url";

    /**存储路径*/
    public static final String THUMB_PATH = "thumb_path";

    /**
     * INTEGER column defined in onCreate; no upgrade step adds it.
     */
    public static final String RES_ACTIVE = "res_active";

    /**
     * Added together with RES_LONG_PRESS, both as TEXT, in the step to version 10.
     */
    public static final String RES_VALIDITY = "res_validity";

    public static final String RES_LONG_PRESS = "res_long_press";

    /**
     * These three columns belong only to the vote table, which also reuses RES_ID and DOWNLOAD_ID.
     */
    public static final String VOTE_TYPE = "type";

    public static final String VOTE_NAME = "name";

    public static final String VOTE_NUM = "num";

    /**所有字段*/
    public static final String[] ALL_COLUMNS = new String[] {
        DownloadDBColumns._ID ,
        DownloadDBColumns.RES_ID ,
        DownloadDBColumns.RES_DOWNLOAD_TYPE ,
        DownloadDBColumns.RES_CATEGORY ,
        DownloadDBColumns.RES_TYPE ,
        DownloadDBColumns.RES_INFO ,
        DownloadDBColumns.RES_DESC ,
        DownloadDBColumns.RES_VERSION ,
        DownloadDBColumns.RES_URL ,
        DownloadDBColumns.RES_MD5 ,
        DownloadDBColumns.RES_THUMBNAIL ,
        DownloadDBColumns.RES_NW ,
        DownloadDBColumns.RES_ACTIVE ,
        DownloadDBColumns.RES_TIME_START,
        DownloadDBColumns.RES_TIME_END,
        DownloadDBColumns.RES_REPLACE,
        DownloadDBColumns.RES_VENDOR ,
        DownloadDBColumns.RES_SIZE ,
        DownloadDBColumns.RES_COMPLETED ,
        DownloadDBColumns.RES_PROGRESS ,
        DownloadDBColumns.RES_DST ,
        DownloadDBColumns.RES_CRYPTO,
        DownloadDBColumns.RES_SALT,
        DownloadDBColumns.RES_ENC_LEN,
        DownloadDBColumns.RES_TAG,
        DownloadDBColumns.RES_UNZIP_DIR,
        DownloadDBColumns.RES_ALERT_TAG,
        DownloadDBColumns.RES_TASK_STATE,
        DownloadDBColumns.RES_STATUS_TAG,
        DownloadDBColumns.RES_VALIDITY,
        DownloadDBColumns.RES_LONG_PRESS,
        DownloadDBColumns.RES_VALID_TAG,
        DownloadDBColumns.RES_EFFECT,
    };

    /**
     * Same as ALL_COLUMNS minus eight columns: RES_DOWNLOAD_TYPE, RES_NW, RES_ACTIVE, the start
     * and end times, RES_UNZIP_DIR, RES_TASK_STATE and RES_EFFECT. Cursor column indexes follow
     * this array's order, not the table's.
     */
    public static final String[] ALL_COLUMNS_WITHOUT_POLICY = new String[] {
        DownloadDBColumns._ID ,
        DownloadDBColumns.RES_ID ,
        DownloadDBColumns.RES_CATEGORY ,
        DownloadDBColumns.RES_TYPE ,
        DownloadDBColumns.RES_INFO ,
        DownloadDBColumns.RES_DESC ,
        DownloadDBColumns.RES_VERSION ,
        DownloadDBColumns.RES_URL ,
        DownloadDBColumns.RES_MD5 ,
        DownloadDBColumns.RES_THUMBNAIL ,
        DownloadDBColumns.RES_REPLACE,
        DownloadDBColumns.RES_VENDOR ,
        DownloadDBColumns.RES_SIZE ,
        DownloadDBColumns.RES_COMPLETED ,
        DownloadDBColumns.RES_PROGRESS ,
        DownloadDBColumns.RES_DST ,
        DownloadDBColumns.RES_CRYPTO,
        DownloadDBColumns.RES_SALT,
        DownloadDBColumns.RES_ENC_LEN,
        DownloadDBColumns.RES_TAG,
        DownloadDBColumns.RES_ALERT_TAG,
        DownloadDBColumns.RES_STATUS_TAG,
        DownloadDBColumns.RES_VALIDITY,
        DownloadDBColumns.RES_LONG_PRESS,
        DownloadDBColumns.RES_VALID_TAG,
    };

    /**
     * Projection of the thumbnail table, which reuses DOWNLOAD_ID and RES_COMPLETED from the
     * download columns.
     */
    public static final String[] THUMB_COLUMNS = new String[] {
        DownloadDBColumns._ID ,
        DownloadDBColumns.DOWNLOAD_ID ,
        DownloadDBColumns.THUMB_URL ,
        DownloadDBColumns.THUMB_PATH ,
        DownloadDBColumns.RES_COMPLETED
    };

    /**
     * Projection of the vote table, covering all six of its columns.
     */
    public static final String[] VOTE_COLUMNS = new String[] {
        DownloadDBColumns._ID ,
        DownloadDBColumns.RES_ID ,
        DownloadDBColumns.DOWNLOAD_ID ,
        DownloadDBColumns.VOTE_TYPE ,
        DownloadDBColumns.VOTE_NAME,
        DownloadDBColumns.VOTE_NUM
    };
}
