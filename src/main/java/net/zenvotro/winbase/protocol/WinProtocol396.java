/*
 * Fetches the area list and builds three id-keyed maps from it, for provinces, cities and
 * counties, with each node also linked under its parent. One pass over the cities array files each
 * entry by its p value. A city can therefore only attach to a province already seen, and a county
 * only to a city already seen. Names are turned into pinyin with HanziToPinyin as the nodes are
 * made. Read the getters after onResult.
 */
package net.zenvotro.winbase.protocol;

import android.content.Context;

import java.util.LinkedHashMap;

import net.zenvotro.winbase.areas.AreaCity;
import net.zenvotro.winbase.areas.AreaCounty;
import net.zenvotro.winbase.areas.AreaProvince;
import net.zenvotro.winbase.areas.HanziToPinyin;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 396: 在线获取省、市、区县. Sends {"county": "1"|"0"}; the answer has the form of
 * assets/hxd_cities.txt, {"cities": [{"id", "name", "p"}]}, where p is "" for a province, a
 * province id for a city and a city id for a county. Each map keeps the answer's order.
 */
public class WinProtocol396 extends WinProtocolBase {

    private final boolean mWithCounty;
    private LinkedHashMap<String, AreaProvince> mProvinces = new LinkedHashMap<String, AreaProvince>();
    private LinkedHashMap<String, AreaCity> mCities = new LinkedHashMap<String, AreaCity>();
    /**
     * The maps are never cleared, so a second answer adds to them and replaces nodes with the same
     * id.
     */
    private LinkedHashMap<String, AreaCounty> mCounties = new LinkedHashMap<String, AreaCounty>();

    /**
     * @param withCounty 是否同时获取区县
     */
    public WinProtocol396(Context context, boolean withCounty) {
        super(context);
        PROTOCOL_ID = 396;
        mWithCounty = withCounty;
    }

    @Override
    public String getRequestInfo() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("county", mWithCounty ? "1" : "0");
        } catch (JSONException e) {
            WinLog.e(TAG, e.getMessage());
        }
        return obj.toString();
    }

    @Override
    public int getProtocalType() {
        return GET;
    }

    @Override
    public void onResult(int type, Response response, String message) {
        if (response.mError != 0 || response.mContent == null) {
            return;
        }
        try {
            // A missing cities array throws, is logged, and leaves all three maps untouched.
            JSONArray arr = new JSONObject(response.mContent).getJSONArray("cities");
            // Parents come before their children in the answer.
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                // An entry without an id or name throws and ends the pass; the nodes built before
                // it remain.
                String id = o.getString("id");
                String name = o.getString("name");
                String p = o.optString("p");
                // An absent p reads as "" and makes the entry a province. With p "11", the entry
                // becomes a city if province "11" exists; with p "1101", it becomes a county if
                // city "1101" exists.
                if (p.length() == 0) {
                    mProvinces.put(id, new AreaProvince(id, name, HanziToPinyin.toPinyin(name)));
                } else if (mProvinces.containsKey(p)) {
                    AreaCity city = new AreaCity(id, name, HanziToPinyin.toPinyin(name));
                    mCities.put(id, city);
                    mProvinces.get(p).addCity(city);
                } else if (mCities.containsKey(p)) {
                    AreaCounty county = new AreaCounty(id, name);
                    // Counties take their pinyin through the setter, while provinces and cities
                    // take it in the constructor.
                    county.setPinyin(HanziToPinyin.toPinyin(name));
                    mCounties.put(id, county);
                    mCities.get(p).addCounty(county);
                }
            }
        } catch (JSONException e) {
            WinLog.e(TAG, e.getMessage());
        }
    }

    public LinkedHashMap<String, AreaProvince> getProvince() {
        return mProvinces;
    }

    public LinkedHashMap<String, AreaCity> getCities() {
        return mCities;
    }

    public LinkedHashMap<String, AreaCounty> getCounties() {
        return mCounties;
    }
}
