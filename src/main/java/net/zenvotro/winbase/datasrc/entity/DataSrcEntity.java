/*
 * Wraps a JSONObject that serves both as the request sent for a named data source and as the form
 * cached in the database. Static factories build requests for particular sources. Each one puts
 * the datasrc name, an op value and the language from getLocaleLanguage, plus a customer id or
 * barcode where needed. creatByJsonObject rebuilds an entity from stored JSON. Getters read keys
 * with optString, so a missing key yields an empty string, and setters write into the same object,
 * so the JSON returned by toJsonObject reflects every later change.
 */
package net.zenvotro.winbase.datasrc.entity;

import java.util.Locale;

import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 数据源访问实体类
 *
 */
public class DataSrcEntity {
    // 列表数据的key
    public static final String KEY_LIST = "list";
    // 更新时间戳key
    public static final String KEY_UPDATED = "updated";
    // 数据源名称key
    public static final String KEY_DATASRC = "datasrc";
    // 语言key
    public static final String KEY_LANG = "lang";
    // 操作类型key
    public static final String KEY_OP = "op";
    // 分页key
    public static final String KEY_PAGE = "page";
    // 页面大小key
    public static final String KEY_PAGESIZE = "pagezise";
    // 不分页的操作
    public static final String OP_NON_PAGING = "1";
    // 分页的操作
    public static final String OP_PAGING = "2";
    // 获取错误码对应的数据源名称
    public static final String SRC_ERROR_CODE = "CRM_ERROR_CODE";
    // barcode校验数据源名称
    public static final String BARCODE_CHECK = "BARCODE_CHECK";
    // barcode的key
    public static final String PROD_BARCODE = "PROD_BARCODE";
    // 客户id
    public static final String CUSTOMER_ID = "customer_id";
    // 客户配置项列表
    public static final String CUSTOMER_SETTING_LIST = "CUSTOMER_SETTING_LIST";
    // mpos参数数据源名称
    public static final String MPOS_PARAM = "MPOS_PARAM";
    // 语言中文标记
    public static final String LANG_ZH = "zh_CN";
    // 语言英文标记
    public static final String LANG_EN = "en_US";

    /**
     * Starts empty for the factories to fill; creatByJsonObject replaces it with the caller's
     * object.
     */
    private JSONObject mJsonObject = new JSONObject();

    /**
     * The constructor is private, so entities come only from the static factories.
     */
    private DataSrcEntity() {}

    /**
     * Returns the live object, not a copy; saveDataSrc serializes it, and any change made to it
     * alters the entity.
     */
    public JSONObject toJsonObject() {
        return mJsonObject;
    }

    /**
     * 获取对应的数据源name
     * @return
     */
    public String getDataSrc() {
        // Gives an empty string when no datasrc key was set; saveDataSrc uses this value as the
        // row key.
        return mJsonObject.optString(KEY_DATASRC);
    }

    /**
     * 获取上次更新的时间戳
     * @return
     */
    public String getUpdated() {
        return mJsonObject.optString(KEY_UPDATED);
    }

    /**
     * 设置更新的时间戳
     * @param upd
     */
    public void setUpdated(String upd){
        try {
            // A null or empty timestamp removes the key rather than storing an empty value, so
            // getUpdated then returns an empty string.
            if (upd == null || "".equals(upd)) {
                mJsonObject.remove(KEY_UPDATED);
            } else {
                mJsonObject.put(KEY_UPDATED, upd);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取key对的value
     * @param key
     * @return
     */
    public String getValue(String key) {
        return mJsonObject.optString(key);
    }

    /**
     * 获取key对的value
     * @param key
     * @param defaultValue
     * @return
     */
    public String getValue(String key, String defaultValue) {
        // The default is returned only when the key is missing.
        return mJsonObject.optString(key, defaultValue);
    }

    /**
     * 设置key对的value
     * @param key
     * @param value
     */
    public void getSetValue(String key, String value) {
        try {
            // Stores or overwrites the key; with a null value, org.json removes the key instead.
            mJsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置key对的value
     * @param key
     * @param value
     */
    public void getSetValue(String key, int value) {
        try {
            // The value is stored as a JSON number; getValue still reads it back as text, e.g. 20
            // gives "20".
            mJsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据json创建数据源实体
     * @param jsonObj
     * @return
     */
    public static DataSrcEntity creatByJsonObject(JSONObject jsonObj) {
        DataSrcEntity entity = new DataSrcEntity();
        // The given object is kept, not copied, so a later change on either side shows in both.
        entity.mJsonObject = jsonObj;
        return entity;
    }

    /**
     * 获取错误描述的数据源
     * @return
     */
    public static DataSrcEntity creatErrorCodeSrc() {
        DataSrcEntity entity = new DataSrcEntity();
        JSONObject obj = entity.mJsonObject;
        try {
            // The error code request carries a non-paging op and the current language, and no
            // customer id.
            obj.put(KEY_DATASRC, SRC_ERROR_CODE);
            obj.put(KEY_OP, OP_NON_PAGING);
            obj.put(KEY_LANG, getLocaleLanguage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * 创建barcode数据源
     * @param barcode
     * @param customerId
     * @return
     */
    public static DataSrcEntity barcodeCheck(String barcode, String customerId) {
        DataSrcEntity entity = new DataSrcEntity();
        JSONObject obj = entity.mJsonObject;
        try {
            obj.put(KEY_DATASRC, BARCODE_CHECK);
            obj.put(KEY_OP, OP_NON_PAGING);
            obj.put(KEY_LANG, getLocaleLanguage());
            // The barcode and customer id go in under their own keys, beside the common datasrc,
            // op and lang.
            obj.put(PROD_BARCODE, barcode);
            obj.put(CUSTOMER_ID, customerId);
        } catch (JSONException e) {
            WinLog.e(e.getMessage());
        }
        return entity;
    }

    /**
     * 创建mpos参数数据源
     * @return
     */
    public static DataSrcEntity mposUrlCallBack(String customerId) {
        DataSrcEntity entity = new DataSrcEntity();
        JSONObject obj = entity.mJsonObject;
        try {
            obj.put(KEY_DATASRC, MPOS_PARAM);
            obj.put(KEY_OP, OP_NON_PAGING);
            obj.put(KEY_LANG, getLocaleLanguage());
            obj.put(CUSTOMER_ID, customerId);
        } catch (JSONException e) {
            WinLog.e(e.getMessage());
        }
        return entity;
    }

    /**
     * 访问客户配置项列表
     * @param customerId
     * @return
     */
    public static DataSrcEntity customerSettingListCallBack(String customerId) {
        DataSrcEntity entity = new DataSrcEntity();
        JSONObject obj = entity.mJsonObject;
        try {
            obj.put(KEY_DATASRC, CUSTOMER_SETTING_LIST);
            obj.put(KEY_OP, OP_NON_PAGING);
            obj.put(KEY_LANG, getLocaleLanguage());
            obj.put(CUSTOMER_ID, customerId);
        } catch (JSONException e) {
            WinLog.e(e.getMessage());
        }
        return entity;
    }

    /**
     * 获取品牌列表
     * @return
     */
    public static DataSrcEntity getBrandEntity(String customerid) {
        DataSrcEntity entity = new DataSrcEntity();
        JSONObject obj = entity.mJsonObject;
        try {
            // The source name is given inline; the request otherwise has the same shape as the
            // other customer-scoped factories.
            obj.put(KEY_DATASRC, "ARTICLE_LIST");
            obj.put(KEY_OP, OP_NON_PAGING);
            obj.put(KEY_LANG, getLocaleLanguage());
            obj.put(CUSTOMER_ID, customerid);
        } catch (JSONException e) {
            WinLog.e(e.getMessage());
        }
        return entity;
    }

    /**
     * 获取店家安装数据
     * @return
     */
    public static DataSrcEntity getLsrInstall(String customerId) {
        DataSrcEntity entity = new DataSrcEntity();
        JSONObject obj = entity.mJsonObject;
        try {
            obj.put(KEY_DATASRC, "CRM_STORE_BRAND_LSR_INSTALL");
            // This request uses the paging op, but no page or page size key is set here.
            obj.put(KEY_OP, OP_PAGING);
            obj.put(KEY_LANG, getLocaleLanguage());
            obj.put(CUSTOMER_ID, customerId);
        } catch (JSONException e) {
            WinLog.e(e.getMessage());
        }
        return entity;
    }

    /**
     * 获取店家访问数据
     * @return
     */
    public static DataSrcEntity getLsrVisit(String customerId) {
        DataSrcEntity entity = new DataSrcEntity();
        JSONObject obj = entity.mJsonObject;
        try {
            obj.put(KEY_DATASRC, "CRM_STORE_BRAND_LSR_SALER");
            // op is stored as the number 3, unlike the string ops elsewhere; getValue(KEY_OP)
            // still returns "3".
            obj.put(KEY_OP, 3);
            obj.put(KEY_LANG, getLocaleLanguage());
            obj.put(CUSTOMER_ID, customerId);
        } catch (JSONException e) {
            WinLog.e(e.getMessage());
        }
        return entity;
    }

    /**
     * 获取当前系统语言环境
     * @return
     */
    public static String getLocaleLanguage() {
        String lang = Locale.getDefault().getLanguage();
        String language;
        // Only the language part is checked, so every Chinese locale, such as zh_TW, maps to
        // zh_CN, and every other language, including Japanese, maps to en_US.
        if ("zh".equals(lang)) {
            language = LANG_ZH;
        } else {
            language = LANG_EN;
        }
        return language;
    }
}
