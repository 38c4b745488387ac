/*
 * A result whose onParse ignores its JSON and sets nothing.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol;

import org.json.JSONObject;

public class Result11x extends ResultBase {

	@Override
	protected void onParse(JSONObject json) throws Exception {
	}

}
