/*
 * Parses a response whose top-level JSON object is itself a recharge order. onParse, called from
 * ResultBase.parse, builds a new RechargeOrderInfo and fills it through the static
 * RechargeOrderInfo.fromJSONObject.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol;

import org.json.JSONObject;

import poly.net.zenvotro.wincrm.project.lining.activities.member.recharge.RechargeOrderInfo;

public class Result643 extends ResultBase
{
    private RechargeOrderInfo rechargeOrderItem;

    public RechargeOrderInfo getRechargeOrderItem() {
        return rechargeOrderItem;
    }

    public void setRechargeOrderItem(RechargeOrderInfo rechargeOrderItem) {
        this.rechargeOrderItem = rechargeOrderItem;
    }

    @Override
    protected void onParse(JSONObject json) throws Exception 
    {
        rechargeOrderItem = new RechargeOrderInfo();
        RechargeOrderInfo.fromJSONObject(json, rechargeOrderItem);
    }
}
