package net.zenvotro.winbase.winif;

/**
 *  运营请求回调类
 */
public interface MallCallback<T> {
    /**
     * Function return success
     * @param t result data
     * @param msg message
     */
    void onSucc(T t, String msg);

    /**
     * Function return fail
     * @param errCode error code
     * @param msg message
     * @param tag tag
     */
    void onFail(int errCode, String msg, String tag);
}
