/*
 * One order line made of category id, goods, price, quantity and name, converted to and from JSON
 * under lowercase keys.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket.goods;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsOrderInfo {

	public String catId;
	public Goods goods = new Goods();
	public String price;
	public int num;
	public String name;
	
	public JSONObject toJSONObject() throws JSONException{
		JSONObject obj = new JSONObject();
		obj.put("catid", catId);
		obj.put("goods", goods.toJSONObject());
		obj.put("price", price);
		obj.put("num", num);
		obj.put("name", name);
		return obj;
	}

	public void fromJSONObject(JSONObject obj) throws JSONException{
		catId = obj.getString("catid");
		goods.fromJsonObject(obj.getJSONObject("goods"));
		price = obj.getString("price");
		num = obj.getInt("num");
		// When "name" is absent the goods' own name is used, which is why name is set only after
		// goods has been parsed.
		if(obj.has("name")){
			name = obj.getString("name");
		}else{
			name = goods.name;
		}
	}

}
