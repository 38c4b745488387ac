/*
 * Captures a response's status through onParse; a missing "status" key yields an empty string, not
 * null.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol;

import org.json.JSONObject;

public class Result658 extends ResultBase {
    public String status;

    @Override
    protected void onParse(JSONObject json) throws Exception {
        status = json.optString("status");
    }
}
