/*
 * Sample host activity that shows a ScanView filling the layout with id layout, and forwards its
 * own pause, resume and destroy calls to the ScanView. createView is called after setContentView,
 * so the target layout already exists when the scanner view is added to it.
 */
package net.zenvotro.winscanner;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

public class TestScanViewActivity extends Activity {
    private ScanView scanView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.winscanner_test_view);
        scanView = new ScanView();
        View view = scanView.createView(this);
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
        LinearLayout.LayoutParams WClp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        // The scanner's decor view fills the container in both directions.
        layout.addView(view, WClp);
    }

    @Override
    protected void onPause() {
        super.onPause();
        scanView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        scanView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        scanView.onDestroy();
    }
}
