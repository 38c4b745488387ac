package net.zenvotro.winbase.winif;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Fragment view interface
 */
public interface IFVView {
    /**
     * Get the layout view
     * 
     * @return layout view
     */
    View getLayoutView();

    /**
     * Handle the onkeybackpressed event, return false means fragment don't
     * process the key event
     * 
     * @return true means the view process, false means the view don't process
     */
    boolean onBackPressed();

    /**
     * Hook for the create event
     * 
     * @param activity target activity
     * @param savedInstanceState saved instance state
     */
    void onCreate(Activity activity, Bundle savedInstanceState);

    /**
     * Destroy the view
     */
    void onDestroy();

    /**
     * Launch the onResume event
     */
    void onResume();

    /**
     * Launch the onPause event
     */
    void onPause();

    /**
     * Launch the onRestart event
     */
    void onRestart();

    /**
     * Hide the view
     */
    void onHide();

    /**
     * Show the view
     */
    void onShow();

    /**
     * Response the activity result
     * @param requestCode request code
     * @param resultCode result code
     * @param data result data
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
