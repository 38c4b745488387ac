/*
 * Turns one JSON item from a data-source reply into public fields: the error code and description,
 * plus the barcode, callback url and sign values. Every key is read with optInt or optString, so a
 * missing key gives 0 or an empty string rather than an error.
 */
package net.zenvotro.winbase.datasrc.entity;

import org.json.JSONObject;

/**
 *
 * 错误码信息实体类
 *
 */
public class ErrorCodeEntity {

    private static final String KEY_ID = "errorcode";

    private static final String KEY_VALUE = "errordesc";

    private static final String KEY_PROD_BARCODE = "PROD_BARCODE";

    public static final String KEY_MPOS_CALLBACK = "callback";

    public static final String KEY_MPOS_SIGN = "sign";

    // 错误码
    public int mErrorCode;
    // 错误描述
    public String mErrorDesc;
    // mpos返回barcode
    public String mProdBarCode;
    // mpos返回的url
    public String mCallback;
    // mpos返回的sign
    public String mSign;

    /**
     * 根据json对象创建ErrorCodeEntity
     * @param obj 对应的json对象
     * @return
     */
    public static ErrorCodeEntity creatByJson(JSONObject obj) {
        ErrorCodeEntity entity = new ErrorCodeEntity();
        // A missing or non-numeric errorcode becomes 0.
        entity.mErrorCode = obj.optInt(KEY_ID);
        entity.mErrorDesc = obj.optString(KEY_VALUE);
        entity.mProdBarCode = obj.optString(KEY_PROD_BARCODE);
        entity.mCallback = obj.optString(KEY_MPOS_CALLBACK);
        entity.mSign = obj.optString(KEY_MPOS_SIGN);
        return entity;
    }
}
