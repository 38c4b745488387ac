/*
 * Click listener that opens the system share chooser with a plain-text message. The constructor
 * stores a default text and at once sends request type 392 through ParserManager, registering
 * ShareTextListener under a fresh request code. When a response with mError 0 arrives, its
 * "content" field replaces the stored text. A click before that, or after a failed response,
 * shares the default text, and every click also records a statistics event.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.more;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import net.zenvotro.winbase.parser.IParserListener;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.Response;

import org.json.JSONException;
import org.json.JSONObject;

import poly.net.zenvotro.wincrm.project.lining.util.StatAgent;

public class ShareClickListener implements View.OnClickListener {

	private String mShareContent;
	private String mShareType;
	private Context mContext;

	public ShareClickListener(Context context, String sharetype, String defaultContent) {
		mShareContent = defaultContent;
		mShareType = sharetype;
		mContext = context;

		// Started in the constructor so the server's text can arrive before the first click.
		requestShareText();
	}

	@Override
	public void onClick(View v) {

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "好友推荐");
		intent.putExtra(Intent.EXTRA_TEXT, mShareContent);
		// NEW_TASK is needed because mContext is any Context, not necessarily an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(Intent.createChooser(intent, "分享"));

		StatAgent.addClickEventWithPOI(mContext, "9001");
	}

	private void requestShareText() {
		ParserManager manager = ParserManager.getInstance(mContext);
		// A fresh code per instance keeps this listener's response apart from other requests on
		// the shared manager.
		int reqCode = ParserManager.getReqCode();

		IParserListener listener = new ShareTextListener();

		manager.addListener(reqCode, listener);

		NaviHelper mNaviHelper = NaviHelper.getInstance(mContext);
		JSONObject param = new JSONObject();

		try {
			param.put("sharetype", mShareType);
			param.put("contenttype", "info");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 392: share text request
		manager.getInfo(reqCode,
				392,
				mNaviHelper.getQueryUrl(),
				param.toString(),
				true);

	}

	private class ShareTextListener implements IParserListener {

		@Override
		public void onResult(int type, int reqCode, Response response, String message) {

			// 1.成功//2.错误码
			int error = response.mError;

			// 失败
			if (error != 0) {
				// 错误码
			} else {
				// 拿到响应内容，判断成功,且有无数据
				JSONObject obj = null;
				try {
					obj = new JSONObject(response.mContent);

					// If the body is not JSON or lacks "content", the exception is logged and
					// mShareContent keeps its previous value.
					mShareContent = obj.getString("content");

				} catch (JSONException e) {
					e.printStackTrace();
				}

				System.out.println("extraText:" + mShareContent);
			}
		}

	}

}
