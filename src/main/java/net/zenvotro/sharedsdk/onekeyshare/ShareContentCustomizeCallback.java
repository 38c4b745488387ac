package net.zenvotro.sharedsdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/**
 * 自定义分享内容接口 对不同的分享平台使用不同的内容
 */
public interface ShareContentCustomizeCallback {
	/** 当某个平台选中时该方法被调用 */
	public void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
