/*
 * Wraps the support FragmentManager for one container id, and each call builds and commits its own
 * transaction. commit is asynchronous, so a fragment appears on a later pass of the main loop.
 * Committing after the activity has saved its state throws IllegalStateException.
 */
package poly.net.zenvotro.wincrm.project.lining.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

/**
 * Puts fragments into one container view of a FragmentActivity. The first fragment replaces the
 * container's content without a back stack entry; later ones go on the back stack, so back or
 * removeFragment() returns to the previous one.
 */
public class LocalFragmentManager {
	private final int mContainerId;
	private final FragmentActivity mActivity;

	public LocalFragmentManager(int containerId, FragmentActivity activity) {
		mContainerId = containerId;
		mActivity = activity;
	}

	public void addFragment(Fragment fm, boolean isfirst) {
		addFragment(fm, null, isfirst);
	}

	public void addFragment(Fragment fm, String tag, boolean isfirst) {
		FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
		// replace removes every fragment currently in the container, not only the last one added.
		ft.replace(mContainerId, fm, tag);
		if (!isfirst) {
			ft.addToBackStack(tag);
		}
		ft.commit();
	}

	public void removeFragment() {
		// Asynchronous. It does nothing when the back stack is empty, as it is right after a first
		// fragment.
		mActivity.getSupportFragmentManager().popBackStack();
	}

	/** Swaps oldfm for newfm in the container; back does not bring oldfm back. */
	public void addFragmentWithoutStack(Fragment oldfm, Fragment newfm) {
		FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
		if (oldfm != null) {
			ft.remove(oldfm);
		}
		// This uses add, not replace, so any fragment in the container other than oldfm stays
		// beneath newfm.
		ft.add(mContainerId, newfm);
		ft.commit();
	}
}
