/*
 * Captures a response's code through onParse; a missing "code" key leaves an empty string, not
 * null.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol;

import org.json.JSONObject;

public class Result659 extends ResultBase {
    public String code;

    @Override
    protected void onParse(JSONObject json) throws Exception {
        code = json.optString("code");
    }
}
