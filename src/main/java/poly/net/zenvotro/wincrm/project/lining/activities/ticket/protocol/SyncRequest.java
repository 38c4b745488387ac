/*
 * Turns the callback-based ParserManager into a blocking call: request registers a listener under
 * a fresh request code, sends the query to the navigation query URL, and waits on a per-call lock
 * object until the listener fills a shared ResponseInfo or 30 seconds pass. The listener writes
 * the result and notifies under that same lock, and the caller removes the listener before reading
 * the result.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import net.zenvotro.winbase.parser.IParserListener;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.Response;

import poly.net.zenvotro.wincrm.WinCRMApp;

public class SyncRequest {
    private final Context mContext;

	public SyncRequest(Context context) {
		super();
		this.mContext = context;
	}

	/**
	 * Returns the response body; returns null on timeout, interrupt or an empty body, and for an
	 * empty body it first shows the callback's content text as a toast. Being synchronized, calls
	 * on one instance run one at a time.
	 */
	public synchronized String request(int type, String json) {
		int reqCode = ParserManager.getReqCode();
    	ResponseInfo response = new ResponseInfo();
    	ParserManager pm = ParserManager.getInstance(mContext);
    	final Object synObject = new Object();
    	pm.addListener(reqCode, new ResponseListener(response, synObject));
    	String url = getRequestUrl();
    	pm.getInfo(reqCode, type, url, json);
    	
    	synchronized (synObject)
    	{
    		try
        	{
        		// the answer may have come before this wait
        		if (!response.isFill)
        			synObject.wait(1000 * 30);
        	}
        	catch (InterruptedException e)
        	{
        		e.printStackTrace();
        	}
    	}
    	
    	pm.removeListener(reqCode);
    	if (response.isFill) 
    	{
    		if(!TextUtils.isEmpty(response.response.mContent))
    		{
    			return response.response.mContent;
    		}
    		else
                Toast.makeText(this.mContext, response.content, Toast.LENGTH_SHORT).show();
    	}
    	return null;
    }
	
	private static String getRequestUrl() {
        return NaviHelper.getInstance(WinCRMApp.getApplication()).getQueryUrl();
    }

    class ResponseInfo {
        boolean isFill = false;
        Response response;
        String content;
    }
    
    class ResponseListener implements IParserListener {
		private final ResponseInfo response;
    	private final Object mSyObject;
    	public ResponseListener(ResponseInfo response,Object syObject) {
			this.response = response;
			mSyObject = syObject;
		}
		@Override
		public void onResult(int reqCode, int errorCode, Response resp,
				String content) 
		{
			synchronized (mSyObject)
			{
				response.response = resp;
				response.content = content;
				// isFill is set inside the lock, so the caller's check-then-wait cannot miss this
				// notify.
				response.isFill = true;
				mSyObject.notify();
			}
		}
	}
}
