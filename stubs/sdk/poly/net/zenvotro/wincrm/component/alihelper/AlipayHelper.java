/*
 * Stand-in for the Alipay mobile SDK behind the app's own Alipay adapter (the SDK is never
 * imported). Alipay is a billing service: this pays nothing, signs nothing and checks no key. Every
 * payment answers "6001" (cancelled by the user) unless a test's own call to setPaid(true) makes
 * it answer "9000" (paid).
 */
package poly.net.zenvotro.wincrm.component.alihelper;

import android.app.Activity;

import net.zenvotro.winbase.pay.alipay.Result4Pay;

import poly.net.zenvotro.wincrm.project.lining.util.XLog;

public class AlipayHelper {

    private static volatile boolean sPaid = false;

    /** For tests: whether the following payments answer paid ("9000") or cancelled ("6001"). */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public AlipayHelper(Activity activity) {
    }

    /** Pays one order; the answer comes on another thread, as the SDK's does. */
    public void pay(OrderInfo order, Result4Pay result) {
        answer(order.id, result);
    }

    /** Pays an order given as the signed parameter string the server made. */
    public void pay(String signedParams, Result4Pay result) {
        answer(signedParams, result);
    }

    private static void answer(final String order, final Result4Pay result) {
        new Thread() {
            @Override
            public void run() {
                XLog.d("alipay stand-in: ", order, sPaid);
                // Only 9000 or 6001 comes back here; the SDK also answers other codes, such as
                // 4000 (failed) and 8000 (being processed).
                result.onResultPay(sPaid ? "9000" : "6001");
            }
        }.start();
    }
}
