package net.zenvotro.sharedsdk.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 自定义分享按钮
 */
public class CustomerLogo {
	/** 名字 */
	public String label;
	/** 分享按钮的logo */
	public Bitmap logo;
	/** 点击事件 */
	public View.OnClickListener listener;
}
