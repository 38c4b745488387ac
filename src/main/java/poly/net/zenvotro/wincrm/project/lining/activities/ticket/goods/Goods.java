/*
 * Holds one product as read from and written to JSON. Every field is a string that starts empty.
 * fromJsonObject fills the fields and appends the entries of "packagedetail" as GoodsPackage
 * objects, and toJSONObject writes the same keys back, so the two methods round-trip.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket.goods;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Goods {
	private static final String TYPE_PACKAGE = "package";
	private static final String TYPE_SINGLE = "single";
	
	public String id;
	public String name;
	public String describe;
	public String type;
	public String unit;
	public String img;
	public String counterPrice;
	public String noTicketPrice;
	public String hasTicketPrice;
	public String inventory;
	
	public List<GoodsPackage> packages = new ArrayList<GoodsPackage>();

	public Goods() {
		init();
	}

	private void init() {
		id = "";
		name = "";
		describe = "";
		type = "";
		unit = "";
		img = "";
		counterPrice = "";
		noTicketPrice = "";
		hasTicketPrice = "";
		inventory = "";
		packages.clear();
	}

	/**
	 * All keys except the two ticket prices and packagedetail are required. A missing one raises
	 * JSONException, which is caught and printed, so fields read before it keep their new values
	 * and later ones keep their old ones.
	 */
	public void fromJsonObject(JSONObject goodsObject) {
		try {
			id = goodsObject.getString("id");
			name = goodsObject.getString("name");
			describe = goodsObject.getString("describe");
			type = goodsObject.getString("type");
			unit = goodsObject.getString("unit");
			img = goodsObject.getString("img");
			counterPrice = goodsObject.getString("counterprice");
			// Without these keys the prices keep their current value, which is "" for a new
			// object.
			if(goodsObject.has("noticketprice")){
				noTicketPrice = goodsObject.getString("noticketprice");
			}
			if(goodsObject.has("hasticketprice")){
				hasTicketPrice = goodsObject.getString("hasticketprice");
			}
			inventory = goodsObject.getString("inventory");
			
			// optJSONArray gives null when the key is missing or is not an array, which leaves
			// packages unchanged. Entries are appended without clearing, so a second parse into
			// the same object adds to the list from the first.
			JSONArray packageArray = goodsObject.optJSONArray("packagedetail");
			if(packageArray != null){
				for(int i = 0; i < packageArray.length(); i++){
					JSONObject packageObject = packageArray.getJSONObject(i);
					GoodsPackage goodsPackage = new GoodsPackage();
					goodsPackage.fromJsonObject(packageObject);
					packages.add(goodsPackage);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public JSONObject toJSONObject() throws JSONException{
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", id);
		jsonObject.put("name", name);
		jsonObject.put("describe", describe);
		jsonObject.put("type", type);
		jsonObject.put("unit", unit);
		jsonObject.put("img", img);
		jsonObject.put("counterprice", counterPrice);
		// Both prices and packagedetail are written even when empty, so the output always has
		// every key that fromJsonObject reads.
		jsonObject.put("noticketprice", noTicketPrice);
		jsonObject.put("hasticketprice", hasTicketPrice);
		jsonObject.put("inventory", inventory);
		
		JSONArray packageArray = new JSONArray();
		for(int i = 0; i < packages.size(); i++){
			packageArray.put(packages.get(i).toJSONObject());
		}
		jsonObject.put("packagedetail", packageArray);
		
		return jsonObject;
	}
}
