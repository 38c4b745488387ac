package poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol;

import org.json.JSONObject;

import poly.net.zenvotro.wincrm.WinCRMApp;
import poly.net.zenvotro.wincrm.component.location.LocationHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.member.MemberInfo;
import poly.net.zenvotro.wincrm.project.lining.activities.member.MemberPersist;
import poly.net.zenvotro.wincrm.project.lining.util.DateUtils;
import poly.net.zenvotro.wincrm.project.lining.util.Util;

public class Result655 extends ResultBase
{
    public String cardNo;
    
    @Override
    protected void onParse(JSONObject json) throws Exception
    {
        // getString makes "card" required; if it is absent, this throws and no member info is
        // saved.
        cardNo = json.getString("card");
            
        MemberInfo memberInfo = new MemberInfo();
        memberInfo.refreshTime = DateUtils.getNow();
        fillMemberInfo(memberInfo, json);
        
        if(!Util.isEmpty(memberInfo.cardno))
            MemberPersist.saveMemberInfo(LocationHelper.getPOI(WinCRMApp.getApplication()),memberInfo);
    }
    
    private void fillMemberInfo(MemberInfo m, JSONObject json) throws Exception
    {
        m.fromJSONObject(json);
    }
}
