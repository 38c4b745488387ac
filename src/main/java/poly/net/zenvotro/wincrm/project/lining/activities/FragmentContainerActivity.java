/*
 * Activity without a title bar that hosts fragments in its R.id.fragment container. It passes
 * every add and remove call to a LocalFragmentManager built in onCreate. Those calls need onCreate
 * to have run, and only addFragmentWithoutStack checks for a missing manager.
 */
package poly.net.zenvotro.wincrm.project.lining.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Window;

import net.zenvotro.winbase.stat.WinStatBaseFragmentActivity;

import poly.net.zenvotro.wincrm.R;

public class FragmentContainerActivity extends WinStatBaseFragmentActivity {
	public static int SHOW_TIME = 0;
	LocalFragmentManager mLocalFragmentManager;  			
	public static final String FRAGMENTTAG = "webview_fragment" ; 
	public void addFragment(Fragment fm, boolean isfirst) {
		mLocalFragmentManager.addFragment(fm,isfirst);
	}
	public void addFragment(Fragment fm, boolean isfirst,String tag) {
		// The manager receives the tag before the flag.
		mLocalFragmentManager.addFragment(fm,tag,isfirst);
	}
	public void removeFragment() {
		mLocalFragmentManager.removeFragment();
	}

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to come before setContentView, or Android throws an
        // AndroidRuntimeException.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_container_layout);
        mLocalFragmentManager = new LocalFragmentManager(R.id.fragment,this);
    }
    
	public void addFragmentWithoutStack(Fragment oldfm,Fragment newfm) {
		if (mLocalFragmentManager != null)
			mLocalFragmentManager.addFragmentWithoutStack(oldfm,newfm);
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		return super.onKeyDown(keyCode, event);
	}
	
}
