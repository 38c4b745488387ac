package net.zenvotro.winbase.winif;

import android.view.View;

/**
 * Callback for an image click, passing the clicked view and its data.
 */
public interface OnImageClickCallBack {
    /**
     * 点击回调
     * @param view 被点击的view
     * @param data 数据
     */
    void onImageClick(View view, Object data);
}
