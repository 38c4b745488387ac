/*
 * Refreshes the resource database from a JSON tree file, but only when that file carries a newer
 * version than the one stored in shared preferences under the key json_cached. parseTree compares
 * versions, read either from a version file or passed in, and calls parse. parse loads the whole
 * file from assets or from the file system, builds a ResourceObject, clears the five tables
 * through ResourceDBOperator and saves the new tree. The stored version moves forward only after
 * that save completes, so a failed run keeps the old number and a later run tries again.
 */
package poly.net.zenvotro.wincrm.component.resmgr.updater;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

import poly.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import poly.net.zenvotro.wincrm.component.resmgr.db.ResourceDBOperator;
import net.zenvotro.winbase.utils.UtilsSharedPreference;
import poly.net.zenvotro.wincrm.project.lining.util.LOG;

public class ResourceParser {

    public static final String TAG = "ResourceParser";

    private Context mContext = null;

    protected ResourceDBOperator mResourceDBOperator = null;
    
    public static final String CUR_VERSION = "json_cached";

    public ResourceParser(Context context) {
        mContext = context;

        mResourceDBOperator = ResourceDBOperator.getInstance(mContext);
    }

    /**
     * Returns true when the cached version is already equal or newer, so having nothing to do
     * counts as success. For example, file version 7 against cached 5 parses, while 5 against 5
     * returns true untouched. An unreadable version file gives 0 (a null path gives -1), which
     * triggers a parse only if the cached value is lower.
     */
    public boolean parseTree(String jsonpath, String jsonverpath, boolean isinit) {

        boolean bupdated = true;
        int jsontreever = loadJsonTreeVer(jsonverpath);
        int cachedtreever = getCruJsonTreeVer();
        if (jsontreever > cachedtreever) {
            bupdated = parse(jsonpath, jsontreever, isinit);
        }

        return bupdated;
    }

    public boolean parseTree(String jsonpath, int jsontreever,  boolean isinit) {

        boolean bupdated = true;
        int cachedtreever = getCruJsonTreeVer();
        LOG.D(TAG, "currrent version is: " + cachedtreever + " and target version is: "
                + jsontreever);
        if (jsontreever > cachedtreever) {
            bupdated = parse(jsonpath, jsontreever, isinit);
        }

        return bupdated;
    }

    public boolean parse(String jsonpath, int jsontreever, boolean isInit) {
        boolean bupdated = true;
        BufferedReader streamReader = null;
        try {
            InputStream inputStream = null;
            // Any path containing assets/ is opened from the APK assets after its prefix is
            // stripped; any other path is opened from the file system.
            if (jsonpath.contains("assets/")) {
                inputStream = mContext.getAssets().open(getFileName(jsonpath));
            } else {
                inputStream = new FileInputStream(jsonpath);
            }

            int count = 0;
            int charnum = 4096;
            char[] buf = new char[charnum];
            InputStreamReader inputstreamreader = new InputStreamReader(inputStream,
                    "UTF-8");
            streamReader = new BufferedReader(inputstreamreader);
            StringBuilder responseStrBuilder = new StringBuilder();

            // Reads up to 4096 characters at a time until read returns -1 at end of stream, so the
            // whole file is collected before parsing.
            count = streamReader.read(buf, 0, charnum);
            while (count > 0) {
                responseStrBuilder.append(buf, 0, count);
                count = streamReader.read(buf, 0, charnum);
            }
            JSONObject jsontree = new JSONObject(responseStrBuilder.toString());

            ResourceObject ResObj = new ResourceObject(mContext, jsontree);

            // Clearing comes after the JSON and the ResourceObject are built, so malformed input
            // fails before any table is emptied.
            clearDB();
            LOG.D(TAG, "clear db finished!!");
            // load resourceobject to sql
            ResObj.saveResourceObjToDB();
            LOG.D(TAG, "cached tree finished!!");
            // Recorded only after the save, so the next parseTree call skips this version.
            setCurJsonTreeVer(jsontreever);
           
            bupdated = true;
        } catch (Exception e) {
            LOG.E(TAG, e.toString());
            try {
                streamReader.close();

            } catch (Exception e2) {
                LOG.E(TAG, e2.toString());
                bupdated = false;
            }
            bupdated = false;
        }

        return bupdated;
    }

    private void setCurJsonTreeVer(int jsontreever) {
        UtilsSharedPreference.setIntValue(mContext, CUR_VERSION, jsontreever);
    }

    private int getCruJsonTreeVer() {
        return UtilsSharedPreference.getIntValue(mContext, CUR_VERSION);
    }

    /**
     * Assumes the path starts with the eight characters "/assets/". For example,
     * "/assets/bizres/json.txt" becomes "bizres/json.txt", the relative name AssetManager.open
     * expects.
     */
    public String getFileName(String path) {

        // strips the leading "/assets/" prefix
        if (path.contains("assets/")) {
            return path.substring(8);
        } else {
            return path;
        }
    }

    private void clearDB() {
        if (mResourceDBOperator != null) {
            mResourceDBOperator.clearDB();
        }
    }

    /**
     * Does a single read of at most 32 characters, so the version file must be a short JSON object
     * such as {"version":7}. Longer content, empty content and a missing version key all end in
     * the catch and give 0.
     */
    private int loadJsonTreeVer(String jsonpath) {
        if (jsonpath == null) {
            return -1;
        }
        int vernum = 0;
        try {
            InputStream inputStream = null;
            if (jsonpath.contains("assets/")) {
                inputStream = mContext.getAssets().open(getFileName(jsonpath));
            } else {
                inputStream = new FileInputStream(jsonpath);
            }
            int count = 0;
            int charnum = 32;
            char[] buf = new char[charnum];
            InputStreamReader inputstreamreader = new InputStreamReader(inputStream,
                    "UTF-8");
            BufferedReader streamReader = new BufferedReader(inputstreamreader);
            StringBuilder responseStrBuilder = new StringBuilder();

            count = streamReader.read(buf, 0, charnum);
            responseStrBuilder.append(buf, 0, count);

            JSONObject jsonver = new JSONObject(responseStrBuilder.toString());
            vernum = jsonver.getInt("version");
        } catch (Exception e) {
            LOG.E(TAG, e.toString());
            vernum = 0;
        }

        return vernum;
    }
}
