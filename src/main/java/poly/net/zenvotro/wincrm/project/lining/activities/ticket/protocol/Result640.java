/*
 * Parses the list of sellable food items grouped by category and offers lookups over it. onParse
 * rebuilds categories from the categories array, filling each goods entry through
 * Goods.fromJsonObject. needUpdate decides from a per-POI save time whether the list is older than
 * REQUEST_PERIOD, and the three getters search the parsed categories linearly.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import poly.net.zenvotro.wincrm.WinCRMApp;
import poly.net.zenvotro.wincrm.component.location.LocationHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.OrderPersist;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.goods.Goods;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.goods.GoodsCategory;
import poly.net.zenvotro.wincrm.project.lining.util.Util;

/**
 * 美食获取、更新可售卖品列表
 * 
 */
public class Result640 extends ResultBase
{

    private static final String TAG = Result640.class.getSimpleName();
    
    public static final int REQUEST_PERIOD = 1000 * 60 * 60;
    
    public String poi;
    public List<GoodsCategory> categories = new ArrayList<GoodsCategory>();


    /**
     * Constructor
     */
    public Result640()
    {
    }

    @Override
    public void clear()
    {
        poi = "";
        categories.clear();
    }

    @Override
    protected void onParse(JSONObject json) throws Exception
    {
    	clear();

        poi = json.getString("poi");

        // A blank poi falls back to the device's current POI.
        if (Util.isEmpty(poi))
        {
            poi = LocationHelper.getPOI(WinCRMApp.getApplication());
        }
        
        JSONArray categoryArray = json.getJSONArray("categories");
        
        for (int i = 0; i < categoryArray.length(); i++) {
        	 JSONObject categoryObject = categoryArray.getJSONObject(i);
        	GoodsCategory category = new GoodsCategory();
        	
        	// All four category keys and the goods array are required; any missing one throws and
        	// fails the parse.
        	category.id = categoryObject.getString("id");
        	category.catename = categoryObject.getString("catename");
        	category.buyer = categoryObject.getString("buyer");
        	category.channel = categoryObject.getString("channel");
        	
        	JSONArray goodsArray = categoryObject.getJSONArray("goods");
        	
        	for (int j = 0; j < goodsArray.length(); j++) {
        		JSONObject goodsObject = goodsArray.getJSONObject(j);
        		Goods goods = new Goods();
        		goods.fromJsonObject(goodsObject);
        		category.goods.add(goods);
			}
        	
        	categories.add(category);
		}

        
    }

    @Override
    public boolean needUpdate()
    {
        long lastUpdateTime = OrderPersist.getSp640SaveTimeByPOI(LocationHelper.getPOI(WinCRMApp.getApplication()));
        long nowTime = System.currentTimeMillis();

        // Refetches only when more than one hour (3,600,000 ms) has passed since the last save;
        // this check does not look at success.
        return (nowTime - lastUpdateTime) > REQUEST_PERIOD;
    }
    
    public GoodsCategory getCategoryById(String id) {
    	GoodsCategory result = null;	
    	
    	for (GoodsCategory category : categories) {
			// Returns the first category whose id matches, or null; each category.id must be
			// non-null.
			if (category.id.equals(id)) {
				result = category;
				break;
			}
		}
    	
    	return result;
    }
    
    public Goods getGoodsById(String catId, String goodsId) {
    	for (GoodsCategory category : categories) {
			// Goods ids are matched only inside the category with catId, so the same goods id
			// under another category is not found, and the result is then null.
			if (!category.id.equals(catId)) {
				continue;
			}
    		for (Goods goods : category.goods) {
				if (goods.id.equals(goodsId)) {
					return goods;
				}
			}
		}

    	return null;
    }
    
    public GoodsCategory getCategoryByGoodsId(String id) {
    	// Searches every category and returns the first one that holds the goods id, or null.
    	for (GoodsCategory category : categories) {
			for (Goods goods : category.goods) {
				if (goods.id.equals(id)) {
					return category;
				}
			}
		}

    	return null;
	}

}
