/*
 * Holds one resource tree node's attributes as a key-to-value map, filled from a database row,
 * found by tree code or row id, or from a JSON object. init derives the key list from the res_data
 * table columns without _id and gives each key a type. The same keys then drive reading from a
 * cursor or JSON and writing back through putDataToValue. The typed getters read the map and
 * return -1 or null for absent values, and the update methods choose between updating an existing
 * res_tree row and inserting a new one.
 */
package poly.net.zenvotro.wincrm.component.resmgr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import poly.net.zenvotro.wincrm.component.resmgr.db.ResourceDBColumns;

public class ResourceObjData extends ResourceObjBase {
    /**
     * Debug TAG
     */
    public static final String TAG = "ResourceObjData";

    protected static final int STRING_TYPE = 1;
    protected static final int INT_TYPE = 0;
    protected static final int FLOAT_TYPE = 2;

    /**
     * mKeys fixes the order in which columns are read and written; mKeyValueMap only gains entries
     * for keys that had a value in the source.
     */
    protected ArrayList<String> mKeys;
    protected HashMap<String, Integer> mKeyTypeMap; // 0 for int , 1 for string , 2 for float
    protected HashMap<String, MetaData> mKeyValueMap;

    public ResourceObjData(String teecode, Context context) {
        super(context);
        init();
        Cursor cursor;
        cursor = mResourceDBOperator.getResourceData(teecode);
        initResourceDataByCursor(cursor);
    }

    public ResourceObjData(long dataid, Context context) {
        super(context);
        init();
        Cursor cursor = mResourceDBOperator.getResourceData(dataid);
        initResourceDataByCursor(cursor);
    }

    protected void init() {
        mKeys = new ArrayList<String>();
        mKeyTypeMap = new HashMap<String, Integer>();
        mKeyValueMap = new HashMap<String, MetaData>();

        // Only respage, totalpage and quantity are typed as ints; every other column, including
        // price, is treated as a string.
        for (int i = 0; i < ResourceDBColumns.RES_DATA_TABLE_ALL_COLUMNS.length; i++) {
            String key = ResourceDBColumns.RES_DATA_TABLE_ALL_COLUMNS[i];

            if (key.equals("_id"))
                continue;

            mKeys.add(key);
            int type = STRING_TYPE;

            if (key.equals("respage")
                    || key.equals("totalpage")
                    || key.equals("quantity")) {
                type = INT_TYPE;
            }

            mKeyTypeMap.put(key, type);
        }
    }

    /**
     * A key absent from the JSON gets no entry. Any exception, such as a non-numeric respage, ends
     * the loop and keeps the keys stored up to that point.
     */
    public ResourceObjData(JSONObject object, Context context) {
        super(context);
        init();
        try {
            for (String key : mKeys) {
                if (object.has(key)) {

                    int type = mKeyTypeMap.get(key);

                    if (type == INT_TYPE) {
                        mKeyValueMap.put(key, new MetaData(mKeyTypeMap.get(key), object
                                .getInt(key)));
                    } else if (type == FLOAT_TYPE) {
                        mKeyValueMap.put(key, new MetaData(mKeyTypeMap.get(key), object
                                .getDouble(key)));
                    } else {
                        mKeyValueMap.put(key, new MetaData(mKeyTypeMap.get(key), object
                                .getString(key)));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads only the first row and skips keys with no matching column; a null cursor or an empty
     * result leaves the map empty.
     */
    private void initResourceDataByCursor(Cursor cursor) {
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                for (String key : mKeys) {
                    int index = cursor.getColumnIndex(key);
                    if (-1 != index) {
                        int type = mKeyTypeMap.get(key);
                        if (type == INT_TYPE) {
                            mKeyValueMap.put(key, new MetaData(mKeyTypeMap.get(key), cursor
                                    .getInt(index)));
                        } else if (type == FLOAT_TYPE) {
                            mKeyValueMap.put(key, new MetaData(mKeyTypeMap.get(key), cursor
                                    .getFloat(index)));
                        } else {
                            mKeyValueMap.put(key, new MetaData(mKeyTypeMap.get(key), cursor
                                    .getString(index)));
                        }
                    }
                }
            }
            cursor.close();
        }
    }

    /**
     * Absent keys yield -1 for ints and floats and null for strings, so a stored -1 looks the same
     * as a missing value.
     */
    protected int getIntProptery(String key) {
        MetaData data = mKeyValueMap.get(key);
        return (data != null) ? data.getInt() : -1;
    }

    protected float getFloatProptery(String key) {
        MetaData data = mKeyValueMap.get(key);
        return (data != null) ? data.getFloat() : -1f;
    }

    protected String getStringProptery(String key) {
        MetaData data = mKeyValueMap.get(key);
        return (data != null) ? data.getString() : null;
    }

    /**
     * isleaf uses letter codes: "T" is a leaf, "G" a group and "F" a directory; null or any other
     * value matches none of the three checks.
     */
    public boolean isLeaf() {
        return "T".equals(getLeaf());
    }

    public String getLeaf() {
        return getStringProptery("isleaf");
    }

    public boolean isGroup() {
        return "G".equals(getLeaf());
    }

    public boolean isDirectory() {
        return "F".equals(getLeaf());
    }

    public String getTreeCode() {
        return getStringProptery("treecode");
    }

    public String getName() {
        return getStringProptery("resname");
    }

    public String getDesc() {
        return getStringProptery("resdesc");
    }

    public String getResUrl() {
        return getStringProptery("resurl");
    }

    public String getResSubUrl() {
        return getStringProptery("ressuburl");
    }

    public String getParentTreeCode() {
        return getStringProptery("ptreecode");
    }

    public int getInPage() {
        return getIntProptery("respage");
    }

    public int getTotalPage() {
        return getIntProptery("totalpage");
    }

    public String getShowUrl() {
        return getStringProptery("showurl");
    }

    public String getGuideUrl() {
        return getStringProptery("guideurl");
    }

    public String getGuide() {
        return getStringProptery("guide");
    }

    public String getTmallUrl() {
        return getStringProptery("tmallurl");
    }

    public String getUpdatedTime() {
        return getStringProptery("updated");
    }

    public int getQuantity() {
        return getIntProptery("quantity");
    }

    public String getCategory() {
        return getStringProptery("category");
    }

    public String getSerial() {
        return getStringProptery("serial");
    }

    public String getSerialDesc() {
        return getStringProptery("serialdesc");
    }

    public String getProductCode() {
        return getStringProptery("prodcode");
    }

    public String getSapCode() {
        return getStringProptery("sapcode");
    }

    public String getMix() {
        return getStringProptery("mix");
    }

    public String getSpec() {
        return getStringProptery("spec");
    }

    public String getLongDesc() {
        return getStringProptery("reslongdesc");
    }

    public String getIgnore() {
        return getStringProptery("ignore");
    }

    public String getBgColor() {
        return getStringProptery("bgrgb");
    }

    public String getTitleColor() {
        return getStringProptery("titlergb");
    }

    public String getTitleBtnColor() {
        return getStringProptery("bnamergb");
    }

    public String getOrder() {
        return getStringProptery("orderby");
    }

    public String getDefault() {
        return getStringProptery("dk");
    }

    public String getJump() {
        return getStringProptery("jump");
    }

    public String getReply() {
        return getStringProptery("reply");
    }

    public String getSearch() {
        return getStringProptery("search");
    }

    /**
     * The price is stored as text and parsed here, so "12.5" gives 12.5f and an empty or missing
     * value gives -1f; non-numeric text makes Float.valueOf throw NumberFormatException.
     */
    public float getPrice() {
        String price = getStringProptery("price");
        return (!TextUtils.isEmpty(price)) ? Float.valueOf(price) : -1f;
    }

    public String getFilter() {
        String filter = getStringProptery("filter");
        return filter;
    }

    public long insertResourceDataToDB() {
        return mResourceDBOperator.insertResourceData(putDataToValue());
    }

    /**
     * Keys without a value are left out of the row, and each value is put with the type init
     * assigned to its key.
     */
    public ContentValues putDataToValue() {
        ContentValues cv = new ContentValues();

        for (String key : mKeys) {

            int type = mKeyTypeMap.get(key);

            MetaData data = mKeyValueMap.get(key);
            if (data != null) {
                if (type == INT_TYPE) {
                    cv.put(key, mKeyValueMap.get(key).getInt());
                } else if (type == FLOAT_TYPE) {
                    cv.put(key, mKeyValueMap.get(key).getFloat());
                } else {
                    cv.put(key, mKeyValueMap.get(key).getString());
                }
            }
        }

        return cv;
    }

    /**
     * Updates the res_tree row with this id when it exists, otherwise inserts; either way the
     * operator's result is returned.
     */
    public long updateResourceDataToDB(long mResDataId) {
        if (mResourceDBOperator.isExistedById("res_tree", mResDataId)) {
            return mResourceDBOperator.updateResourceData(putDataToValue(), mResDataId);
        }
        return insertResourceDataToDB();
    }

    /**
     * Same update-or-insert choice, keyed by tree code instead of row id.
     */
    public long updateResourceDataToDB(String treecode) {
        if (mResourceDBOperator.isExistedByTreecode("res_tree", treecode)) {
            return mResourceDBOperator.updateResourceData(putDataToValue(), treecode);
        } else {
            return insertResourceDataToDB();
        }
    }
}
