/*
 * Parsed form of one download list entry, filled by instance from the entry's keys. It also
 * carries the database id and progress fields that only download.db supplies. Missing text keys
 * become empty strings, missing numbers 0, and a missing type 99. Hours default to -1. isExpired
 * compares the validity time with the clock.
 */
package net.zenvotro.winbase.parser.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import net.zenvotro.winbase.utils.UtilsDate;

/**
 * One file of a 398 download list. Read from the list item's keys, which are download.db's
 * column names without "res_": id, category, dt, type, info, desc, url, md5, replace, vendor,
 * tag, version, nw, active, start, end, validity (yyyyMMddHHmmss), effect, long_press, encrypt,
 * salt, enc_len, unzip_dir, thumbnails [urls]. mDbId and the progress fields are download.db's.
 */
public class DownloadItemModel {

    public long mDbId;

    public String mItemId;
    public String mCategory;
    public String mInfo;
    public String mDesc;
    public String mUrl;
    public String mMd5;
    public String mReplace;
    public String mVendor;
    public String mDst;
    public String mSalt;
    public String mTag;
    public String mUnzipDir;
    public String mValidity;
    public String mLongPress;
    public String mEffect;

    public int mDownloadType;
    public int mFileType;
    public int mVersion;
    public int mNw;
    /**
     * -1 means no hour limit, both before parsing and when the key is absent.
     */
    public int mStart = -1;
    public int mEnd = -1;
    public int mEncrypted;
    public int mEncLength;
    public int mState;
    public int mSize;

    public long mActive;
    public long mTotal;
    public long mComplete;
    public long mProgress;

    public List<String> mThumbnails = new ArrayList<String>();

    /**
     * Missing strings read as "", the list's category stands in for a missing one.
     */
    void instance(JSONObject json, String category) {
        mItemId = json.optString("id");
        mCategory = json.optString("category", category);
        mDownloadType = json.optInt("dt");
        // A missing type falls back to 99, the unknown type of FileHelper.
        mFileType = json.optInt("type", 99);
        mInfo = json.optString("info");
        mDesc = json.optString("desc");
        mUrl = json.optString("url");
        mMd5 = json.optString("md5");
        mReplace = json.optString("replace");
        mVendor = json.optString("vendor");
        mTag = json.optString("tag");
        mVersion = json.optInt("version");
        mNw = json.optInt("nw");
        mActive = json.optLong("active");
        mStart = json.optInt("start", -1);
        mEnd = json.optInt("end", -1);
        mValidity = json.optString("validity");
        mEffect = json.optString("effect");
        mLongPress = json.optString("long_press");
        mEncrypted = json.optInt("encrypt");
        mSalt = json.optString("salt");
        mEncLength = json.optInt("enc_len");
        mUnzipDir = json.optString("unzip_dir");
        // Thumbnails are appended, so calling instance twice on one object would list them twice.
        JSONArray thumbs = json.optJSONArray("thumbnails");
        if (thumbs != null) {
            for (int i = 0; i < thumbs.length(); i++) {
                mThumbnails.add(thumbs.optString(i));
            }
        }
    }

    /**
     * Past its validity time; an item without one never expires.
     */
    public boolean isExpired() {
        if (mValidity == null || mValidity.length() == 0) {
            return false;
        }
        // A validity that converts to 0 is treated as never expiring. Otherwise the item expires
        // once the clock passes that time.
        long validity = UtilsDate.getLongFromyyyyMMddHHmmss(mValidity);
        return validity != 0 && validity < System.currentTimeMillis();
    }
}
