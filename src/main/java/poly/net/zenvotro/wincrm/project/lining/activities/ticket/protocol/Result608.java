/*
 * Reads servertime and the promoteinfos value as strings, each empty when its key is missing.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol;

import org.json.JSONObject;

public class Result608 extends ResultBase {
    public String promoteinfoJSON;

    public String servertime = "";

    @Override
    protected void onParse(JSONObject json) throws Exception {

        servertime = json.optString("servertime");

        promoteinfoJSON = json.optString("promoteinfos", "");
    }
}
