/*
 * Holds one item of a goods package as four strings that start empty, with matching JSON read and
 * write.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket.goods;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsPackage {

	public String id;
	public String name;
	public String count;
	public String unit;

	public GoodsPackage() {
		init();
	}

	private void init() {
		id = "";
		name = "";
		count = "";
		unit = "";
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", id);
		jsonObject.put("name", name);
		jsonObject.put("count", count);
		jsonObject.put("unit", unit);
		return jsonObject;
	}

	/**
	 * All four keys are required and any JSONException propagates; when called from
	 * Goods.fromJsonObject it is caught there, which ends the package loop early.
	 */
	public void fromJsonObject(JSONObject packageObject) throws JSONException {
		id = packageObject.getString("id");
		name = packageObject.getString("name");
		count = packageObject.getString("count");
		unit = packageObject.getString("unit");
	}

}
