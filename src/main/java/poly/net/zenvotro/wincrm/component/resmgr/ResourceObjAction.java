/*
 * Models an action entry of a resource. It is built either from the database row for an action id
 * or from a JSON object, and it is written back through ResourceDBOperator. JSON gives the type as
 * a string, which convertStringTypeToInt maps to an int constant; the database stores that int
 * directly. putDataToValue builds the row for both insert and update, and updateResourceActionToDB
 * chooses between them by whether the id exists in res_action.
 */
package poly.net.zenvotro.wincrm.component.resmgr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceObjAction extends ResourceObjBase {

    /**
     * JSON keys; the image URLs use "normal" and "press" here but the database columns normal_url
     * and pressed_url in the cursor constructor and putDataToValue.
     */
    private static final String TYPE = "type";
    private static final String NAME = "name";
    private static final String NORMAL = "normal";
    private static final String PRESSED = "press";
    private static final String TARGET = "package";
    private static final String DOWNLOAD_URL= "url";
    
    /**
     * Unknow type
     */
    public final static int NO_TYPE = -1;

    /**
     * Add on
     */
    public final static int ADD_ON_TYPE = 0;

    /**
     * Normal
     */
    public final static int NORMAL_TYPE = 1;

    /**
     * Web page
     */
    public final static int WEB_TYPE = 2;

    /**
     * Execute
     */
    public final static int EXECUTE_TYPE = 3;

    private int mType;
    private String mStringType;
    private String mName;
    private String mNormalUrl;
    private String mPressedUrl;
    private String mTarget;
    private String mDownloadUrl;
    
    public String getNormalUrl() {
        return mNormalUrl;
    }
    
    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public void setNormalUrl(String normalUrl) {
        this.mNormalUrl = normalUrl;
    }

    public String getPressedUrl() {
        return mPressedUrl;
    }

    public void setPressedUrl(String pressedUrl) {
        this.mPressedUrl = pressedUrl;
    }

    /**
     * Reads only the first row for actionid; with no row, or a null cursor, every field keeps its
     * default, so the type stays 0, which equals ADD_ON_TYPE, and the strings stay null.
     */
    public ResourceObjAction(int actionid, Context context) {
        super(context);
        this.mId = actionid;

        Cursor cursor;
        cursor = mResourceDBOperator.getAction(actionid);
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                mType = cursor.getInt(cursor.getColumnIndex("type"));
                mName = cursor.getString(cursor.getColumnIndex("name"));
                mNormalUrl = cursor.getString(cursor
                        .getColumnIndex("normal_url"));
                mPressedUrl = cursor.getString(cursor
                        .getColumnIndex("pressed_url"));
                mTarget = cursor.getString(cursor
                        .getColumnIndex("package"));
                mDownloadUrl = cursor.getString(cursor
                        .getColumnIndex("url"));
            }
            cursor.close();
        }
        
    }

    public int getType() {
        return mType;
    }

    public String getTarget() {
        return mTarget;
    }

    public String getName() {
        return mName;
    }

    /**
     * Absent keys leave their fields unset, and a JSONException stops parsing at the failing key
     * while keeping the fields already read. Without a "type" key mType stays 0, and mId stays 0
     * from the base class.
     */
    public ResourceObjAction(JSONObject object, Context context) {
        super(context);
        try {
            if (object.has(TYPE)) {
                mStringType = object.getString(TYPE);
                convertStringTypeToInt();
            }
            if (object.has(NAME)) {
                mName = object.getString(NAME);
            }
            if (object.has(NORMAL)) {
                mNormalUrl = object.getString(NORMAL);
            }
            if (object.has(PRESSED)) {
                mPressedUrl = object.getString(PRESSED);
            }
            if (object.has(DOWNLOAD_URL)) {
                mDownloadUrl = object.getString(DOWNLOAD_URL);
            }
            if (object.has(TARGET)) {
                mTarget = object.getString(TARGET);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long insertResourceActionToDB() {
        return mResourceDBOperator.insertAction(putDataToValue());
    }

    /**
     * The row carries no id column, so the caller's id argument or the database decides which row
     * it lands in.
     */
    public ContentValues putDataToValue() {
        ContentValues cv = new ContentValues();
        cv.put("type", mType);
        cv.put("pressed_url", mPressedUrl);
        cv.put("name", mName);
        cv.put("normal_url", mNormalUrl);
        cv.put("package", mTarget);
        cv.put("url", mDownloadUrl);
        return cv;
    }
    
    /**
     * Updates the row with this id when it exists in res_action; otherwise it inserts a new row
     * and returns the insert result instead.
     */
    public long updateResourceActionToDB(long id) {
        if(mResourceDBOperator.isExistedById("res_action", id)) {
            return mResourceDBOperator.updateAction(putDataToValue(), id);
        } else {
            return insertResourceActionToDB();
        }
    }

    /**
     * Unrecognised strings fall back to NORMAL_TYPE; for example "web" gives 2 and "video" gives
     * 1. mStringType is set only by the JSON constructor, so this needs that path to have run.
     */
    public void convertStringTypeToInt() {
        mType = NORMAL_TYPE;
        if (mStringType.equals("normal")) {
            mType = ResourceObjAction.NORMAL_TYPE;
        }
        if (mStringType.equals("addon")) {
            mType = ResourceObjAction.ADD_ON_TYPE;
        }
        if (mStringType.equals("web")) {
            mType = ResourceObjAction.WEB_TYPE;
        }
        if (mStringType.equals("execute")) {
            mType = ResourceObjAction.EXECUTE_TYPE;
        }
    }
}
