/*
 * Contract for a page that a host drives by hand: Activity-style lifecycle callbacks, onShow and
 * onHide for visibility changes, and getLayoutView returning the page's root view.
 */
package poly.net.zenvotro.wincrm.project.lining.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public interface IFVView {
    public void onHide();
    public void onShow();
    public View getLayoutView();
    public void onCreate(Activity activity, Bundle savedInstanceState);
    public void onResume();
    public void onPause();
    public void onDestroy();
    public void onActivityResult(int requestCode, int resultCode, Intent data);
    public void onRestart();
}
