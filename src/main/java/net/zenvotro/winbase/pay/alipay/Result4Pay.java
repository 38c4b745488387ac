/*
 * Callback through which a finished Alipay payment hands its status string to the caller.
 */
package net.zenvotro.winbase.pay.alipay;

/**
 * Answer of one Alipay payment: the SDK's resultStatus alone ("9000" paid, "8000" being
 * confirmed, "6001" cancelled by the user, "4000" failed), which the pay screens compare whole.
 */
public interface Result4Pay {
    void onResultPay(String resultStatus);
}
