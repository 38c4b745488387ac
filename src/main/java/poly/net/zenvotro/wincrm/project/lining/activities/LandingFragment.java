/*
 * Shows the start drawable stretched over the whole fragment as a single ImageView built in code.
 * Its handler can swap the picture through ImageLoader. An UPDATE_LANDING_IMAGE message whose obj
 * is a file path shows that file, and a null obj shows the start drawable again.
 */
package poly.net.zenvotro.wincrm.project.lining.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.WinUtils;

import poly.net.zenvotro.wincrm.R;

public class LandingFragment extends Fragment{

    private static final int UPDATE_LANDING_IMAGE = 0;
    private ImageLoader mImageLoader;
    private ImageView mImage;
    
    
    /**
     * The suppression covers lint's warning that a non-static Handler holds a reference to its
     * fragment.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
			case UPDATE_LANDING_IMAGE:
				String path = (String)msg.obj;
				if(path != null){
					String uri = WinUtils.getFileUri(path);
					mImageLoader.displayImage(uri, mImage);
				}else{
					String uri = WinUtils.getResourcesUri(R.drawable.start);
					mImageLoader.displayImage(uri, mImage);
				}
				break;
			}
        }
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No layout is inflated; the ImageView itself is the fragment's whole view.
        mImage = new ImageView(getActivity());     
        mImage.setImageResource(R.drawable.start);
        mImage.setScaleType(ImageView.ScaleType.FIT_XY);
        return mImage;
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
    }
}
