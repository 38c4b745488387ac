package poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import poly.net.zenvotro.wincrm.WinCRMApp;
import poly.net.zenvotro.wincrm.component.location.LocationHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.member.MemberInfo;
import poly.net.zenvotro.wincrm.project.lining.activities.member.MemberPersist;
import poly.net.zenvotro.wincrm.project.lining.activities.member.recharge.RechargeOrderInfo;
import poly.net.zenvotro.wincrm.project.lining.util.DateUtils;
import poly.net.zenvotro.wincrm.project.lining.util.Util;

public class Result644 extends ResultBase
{
    public List<RechargeOrderInfo> orders = new ArrayList<RechargeOrderInfo>();
    public MemberInfo memberInfo = null;
    public String cardNo;
    
    @Override
    protected void onParse(JSONObject json) throws Exception
    {
        // Cleared first so that parsing again into the same instance does not append to the
        // previous orders.
        orders.clear();
        memberInfo = new MemberInfo();

        // A missing "orders" array throws out of onParse, so the member step below is skipped.
        JSONArray arr = json.getJSONArray("orders");
        for(int i=0; i< arr.length(); i++)
        {
            RechargeOrderInfo order = new RechargeOrderInfo();
            RechargeOrderInfo.fromJSONObject((JSONObject) arr.get(i), order);
            orders.add(order);
        }

        // This has its own try block, so a member parse or save failure is only printed and the
        // parsed orders stay in place.
        try
        {
            memberInfo.refreshTime = DateUtils.getNow();
            memberInfo.fromJSONObject(json);
            if(!Util.isEmpty(memberInfo.cardno)) {
                MemberPersist.saveMemberInfo(LocationHelper.getPOI(WinCRMApp.getApplication()), memberInfo);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
