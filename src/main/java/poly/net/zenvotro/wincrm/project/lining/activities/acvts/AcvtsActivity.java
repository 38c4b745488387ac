/*
 * Hosts the promotion splash screen. On first creation it builds AcvtsMainPageSplashFragment with
 * a title and a resource directory in its arguments and adds it through the container's
 * addFragment. After a recreation, the fragment the framework restores is kept instead. The back
 * key is passed to the superclass only while the fragment back stack has entries.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.acvts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import net.zenvotro.winbase.constant.DirConstants;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.project.lining.activities.FragmentContainerActivity;

public class AcvtsActivity extends FragmentContainerActivity {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Skipping this on recreation avoids stacking a second splash fragment on top of the
		// restored one.
		if (savedInstanceState == null) {
			Fragment newFragment = new AcvtsMainPageSplashFragment();
			Bundle args = new Bundle();
			args.putString(AcvtsMainPageSplashFragment.EXTRA_FRAGMENT_TITLE_NAME, getString(R.string.tab_title_promotion));
			args.putString(AcvtsMainPageSplashFragment.EXTRA_DIR, DirConstants.DEFAULT_BUSINESS_RES_DIR);
			newFragment.setArguments(args);
			addFragment(newFragment,true);
		}
	}

	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		
	    switch(keyCode)  
	    {  
	        // With back-stack entries there is no break, so control falls through into default and
	        // the superclass handles the key.
	        case  KeyEvent.KEYCODE_BACK: {
				FragmentManager fm = getSupportFragmentManager();
	        	if(fm.getBackStackEntryCount()==0) {
	        		// With an empty back stack the key is reported unhandled and the superclass
	        		// never sees it.
	        		handled = false;
	        		break;
	        	}
	        }
	        default:{
	        	handled = super.onKeyDown( keyCode, event);
	        	break;
	        }
	    }  
	    return handled;
	}  
	
}
