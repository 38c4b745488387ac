package net.zenvotro.winbase.infocollect;

import android.content.Context;
import android.text.TextUtils;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.property.WinProperty;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.utils.UtilsSMS;
import net.zenvotro.winbase.winlog.WinLog;

/**
 *
 * 发送短信给SP
 * 1. 需要check SMS服务器
 * 2. 需要保证不重复发送短信（通过sharepreference保证）
 *
 */
public class SmsNumCollect {

	private static final String TAG = SmsNumCollect.class.getSimpleName();

	private static String SHARED_KEY;

	private Context mContext;

	public SmsNumCollect(Context context) {
		mContext = context;
		// Static key rebuilt by every constructor from the group string, so each group keeps its
		// own sent flag.
		SHARED_KEY = WinBase.getGroupString() + "_sms_send_status";
	}

	/**
	 * Synchronized on this instance only. The flag check comes first, so nothing else is looked up
	 * once a send has been recorded.
	 */
	public synchronized void sendActiveSMS() {
		String status = WinBaseShared.getShared(mContext, SHARED_KEY);
        if(!TextUtils.isEmpty(status) && "1".equals(status)) {
            WinLog.D(TAG, "sent before, won't send active sms again");
            return;
        }

		String smsServer = NaviHelper.getInstance(mContext).getSmsServer();
		if (TextUtils.isEmpty(smsServer)) {
			WinLog.D(TAG, "sms server is empty, won't send active sms");
			return;
		}

		String svnId = WinProperty.getInstance().getParameter("SVN_ID");
		// Builds with no SVN_ID or the "local_build" value never send.
		if (TextUtils.isEmpty(svnId) || "local_build".equals(svnId)) {
			WinLog.D(TAG, "svn id is null or local_build, won't send active sms");
			return;
		}

		String activeSMS = WinBase.getActiveMsg();
		if (!TextUtils.isEmpty(activeSMS)) {
			try {
				UtilsSMS.sendSMS(WinBase.getActiveMsg(), mContext, smsServer);
				// The flag is written only after sendSMS returns without throwing, so a failed
				// send is tried again on the next call.
				WinBaseShared.setShared(mContext, SHARED_KEY, "1");
			} catch (Exception e) {
				WinLog.e(TAG, e.getMessage());
			}
		}
	}
}
