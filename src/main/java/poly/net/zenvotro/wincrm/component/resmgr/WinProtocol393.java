/*
 * Sends a GET request whose JSON body carries a tree code, tver and respage, and turns a
 * successful reply into a ResourceObject. mResourceObject stays null until onResult sees error 0
 * and a treecode field, so getResouceObject means something only after that callback.
 */
package poly.net.zenvotro.wincrm.component.resmgr;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONException;
import org.json.JSONObject;

import poly.net.zenvotro.wincrm.project.lining.util.LOG;

public class WinProtocol393 extends WinProtocolBase {

	private String TREECODE = "treecode";
	private String TVER = "tver";
	private String RESPAGE = "respage";
	private String mTreeCode;
	private ResourceObject mResourceObject = null;

	private String mTver = "1"; //default: 1
	private String mResPage = "1";
	
	public WinProtocol393(Context context, String treecode) {
		super(context);
		
		PROTOCOL_ID = 393;
		// With a null treecode, mTreeCode stays null and JSONObject.put drops the treecode key
		// from the request body.
		if(treecode != null) {
			mTreeCode = treecode;
		}
	}
	
	@Override
	public String getRequestInfo() {
		JSONObject obj = new JSONObject();
		try {
			obj.put(TREECODE, mTreeCode);
			obj.put(TVER, mTver);
			obj.put(RESPAGE, mResPage);
		} catch (Exception e) {}
		LOG.D(TAG, obj.toString());
		return obj.toString();
	}	
	
	public ResourceObject getResouceObject() {
		return mResourceObject;
	}

	@Override
	public void onResult(int protocalId, Response response, String extra) {
		
		if(response.mError == 0) {
			JSONObject jsonResp;
			try {
				jsonResp = new JSONObject(response.mContent);
				if(jsonResp.has(TREECODE)) {
					String treecode = jsonResp.getString(TREECODE);
					// A mismatched tree code is only logged; the reply still replaces
					// mResourceObject.
					if(!treecode.equals(mTreeCode)) {
						LOG.E(TAG, "request tree code not consistant with returned treecode: "
								+" request tree code: "+ mTreeCode + " returned tree code: "+treecode);
					}
					mResourceObject = new ResourceObject(mContext, jsonResp);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int getProtocalType() {
		return WinProtocolBase.GET;
	}
}
