/*
 * Parses a coupon-check response into the card number, caller id and online-pay flag, and reads a
 * MemberInfo from the same JSON. If that member info has a card number, it is saved for the
 * device's current POI, so parsing also writes stored member data.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol;

import org.json.JSONObject;

import poly.net.zenvotro.wincrm.WinCRMApp;
import poly.net.zenvotro.wincrm.component.location.LocationHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.member.MemberInfo;
import poly.net.zenvotro.wincrm.project.lining.activities.member.MemberPersist;
import poly.net.zenvotro.wincrm.project.lining.util.DateUtils;
import poly.net.zenvotro.wincrm.project.lining.util.Util;

/**
 * 验证优惠券结果
 *
 */
public class Result634 extends ResultBase {
	
	public String cardNo;
	public String callerid;
	public String canbuywithonlinepay;
    
     /**
     * Constructor
     */
     public Result634(){
    	
    };
    
    
    /**
     * Fill member info
     */
    private void fillMemberInfo(MemberInfo info, JSONObject json) throws Exception
    {
    	info.fromJSONObject(json);
    }
   
    @Override
    protected void onParse(JSONObject json) throws Exception {
    	
    	cardNo = json.getString("card");
    	
    	this.canbuywithonlinepay = json.getString("canbuywithonlinepay");
    	
    	// optString gives an empty string instead of throwing when callerid is absent.
    	this.callerid = json.optString("callerid");
    	
    	MemberInfo mi = new MemberInfo();
    	
    	mi.refreshTime = DateUtils.getNow();
    	
    	fillMemberInfo(mi, json);
    	
    	// Without a card number nothing is saved, and the stored member data stays as it was.
    	if (!Util.isEmpty(mi.cardno)) {
    		MemberPersist.saveMemberInfo(LocationHelper.getPOI(WinCRMApp.getApplication()), mi);
		}

    }
    
}
