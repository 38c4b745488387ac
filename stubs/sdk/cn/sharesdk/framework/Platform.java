/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.Platform: one share platform. share() sends
 * nothing; like the real one it answers on a worker thread, always with onComplete.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_SHARE = 9;

    private final String mName;
    private PlatformActionListener mListener;

    Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /** No authorization happens here, so there is no single sign-on to turn off. */
    public void SSOSetting(boolean disable) {
    }

    public void share(final ShareParams params) {
        new Thread("share-" + mName) {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>(params.toMap()));
                }
            }
        }.start();
    }

    /** What to share, keyed as ShareSDK's fields (text, title, url, imagePath...). */
    public static class ShareParams {
        private final HashMap<String, Object> mParams;

        public ShareParams(HashMap<String, Object> params) {
            mParams = new HashMap<String, Object>(params);
        }

        public HashMap<String, Object> toMap() {
            return mParams;
        }
    }
}
