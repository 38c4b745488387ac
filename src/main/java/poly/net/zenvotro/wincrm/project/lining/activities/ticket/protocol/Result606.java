/*
 * Reads the four required payment fields tn, signature, orderno and ordertime; a missing one makes
 * getString throw and ends the parse.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol;

import org.json.JSONObject;

import poly.net.zenvotro.wincrm.project.lining.util.XLog;

public class Result606 extends ResultBase {
    public String tn;
    public String signature;
    public String orderno;
    public String ordertime;

    @Override
    protected void onParse(JSONObject json) throws Exception {
        tn = json.getString("tn");
        signature = json.getString("signature");
        orderno = json.getString("orderno");
        ordertime = json.getString("ordertime");
    }

    @Override
    public void dump() {
        super.dump();
        XLog.d("tn:", tn);
    }
}
