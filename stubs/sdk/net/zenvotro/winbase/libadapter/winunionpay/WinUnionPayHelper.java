/*
 * Stand-in for UnionPay's pay plugin (UPPayAssistEx.startPayByJAR and its pay screen) behind the
 * app's own adapter (the plugin is never imported). UnionPay is a billing service: the pay screen
 * charges nothing and checks no tn; it finishes at once and answers the caller's
 * onActivityResult with extra "pay_result" "cancel", unless a test's own call to setPaid(true)
 * makes it answer "success".
 */
package net.zenvotro.winbase.libadapter.winunionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WinUnionPayHelper {

    /** The request code the plugin starts its pay screen with. */
    public static final int PAY_REQCODE = 10;

    private static volatile boolean sPaid = false;

    /** For tests: whether the following payments answer "success" or "cancel". */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public static Class<? extends Activity> getPayActivity() {
        return PayActivity.class;
    }

    /** Opens the pay screen for the trade number tn; mode "00" is production, "01" test. */
    public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
            String tn, String mode) {
        // spId and sysProvider are dropped here; only tn and mode reach the pay screen.
        Intent intent = new Intent(activity, payActivity);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, PAY_REQCODE);
    }

    /** The plugin's pay screen: answers and closes. */
    public static class PayActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Only "success" or "cancel" comes back here; the real plugin can also answer "fail".
            setResult(RESULT_OK, new Intent().putExtra("pay_result", sPaid ? "success" : "cancel"));
            finish();
        }
    }
}
