/*
 * Loads province, city and county tables from one or more sources and serves lookups over them as
 * a single shared instance. setAreaFiles starts a background thread that holds mObj, registers
 * empty per-source maps in mProvinces, mCities and mCounties, and calls initAreas for each source.
 * initAreas chooses a reader from the source string: JSON from assets through jsonParse,
 * tab-separated lines from a classpath resource or a file through readLine and parseLine, or a
 * WinProtocol396 network request. A local GET_CITY_CODE broadcast is sent when loading ends. The
 * getters take the same lock and key every lookup by the source string.
 */
package net.zenvotro.winbase.areas;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.zenvotro.winbase.widget.WinToast;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocol396;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.task.ForeTask;
import net.zenvotro.winbase.utils.UtilsResource;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaManager {

    /**
     * Markers in the tab-separated format: a two-field line that starts with START_TXT is accepted
     * but does nothing, and a one-field line equal to END_TXT stops reading.
     */
    private static final String START_TXT = "start";
    private static final String END_TXT = "end";

    public static final String AREA_FILE = "/afiles/province_city.txt";
    public static final String LOREAL_AREA_FILE = "/afiles/province_city_loreal.txt";
    public static final String WINRETAIL_AREA_FILE = "/afiles/province_city_dms.txt";
    /**
     * This string contains "assets", so initAreas reads it as JSON from the app assets, and
     * jsonParse always stores its result under this key.
     */
    public static final String WINRETAIL_AREA = "assets://hxd_cities.txt";
    /**
     * A source equal to this makes initAreas fetch areas over the network, and the results are
     * stored under this key.
     */
    public static final String WINRETAIL_ONLINE = "online";
    private static final String TAG = AreaManager.class.getSimpleName();

    /**
     * Each entry contains "afiles", so loading these sources reads classpath resources in the
     * tab-separated format.
     */
    public static final String[] AREA_FILE_ARRAY = {
            AreaManager.AREA_FILE,
            AreaManager.LOREAL_AREA_FILE,
            AreaManager.WINRETAIL_AREA_FILE
    };

    /**
     * Stays NOTINIT until a load starts. setAreaFiles only begins a load from this state, and
     * initedArea reports true only for INITED.
     */
    private InitState mInitState = InitState.NOTINIT;

    /**
     * 创建全局锁
     */
    private Object mObj = new Object();

    /**
     * jsonParse fills these: pmap maps a province id to its name and cmap maps a city id to its
     * name. They are fields and are never cleared, so entries from earlier parses stay.
     */
    private HashMap<String, String> pmap = new HashMap<String, String>();
    private HashMap<String, String> cmap = new HashMap<String, String>();

    /**
     * Working maps for one jsonParse run: provinces and cities are keyed by name, counties by id.
     */
    private LinkedHashMap<String, AreaProvince> mMapProvince;
    private LinkedHashMap<String, AreaCity> mMapCities;
    private LinkedHashMap<String, AreaCounty> mMapCounties;

    /**
     * The last province and city that jsonParse attached children to; no getter reads them.
     */
    private AreaProvince mProvince = null;
    private AreaCity mCity = null;

    /**
     * static instance
     */
    private static AreaManager sAreaManager;

    /**
     * The application context from WinBase is used instead of the constructor argument. It opens
     * assets, shows toasts and sends broadcasts.
     */
    private Context mContext = WinBase.getApplication();

    /**
     * The outer key is the source string (or WINRETAIL_AREA or WINRETAIL_ONLINE). The inner maps
     * keep insertion order, so the list getters return entries in load order.
     */
    private HashMap<String, LinkedHashMap<String, AreaProvince>> mProvinces = new HashMap<String, LinkedHashMap<String, AreaProvince>>();
    private HashMap<String, LinkedHashMap<String, AreaCity>> mCities = new HashMap<String, LinkedHashMap<String, AreaCity>>();
    private HashMap<String, LinkedHashMap<String, AreaCounty>> mCounties = new HashMap<String, LinkedHashMap<String, AreaCounty>>();

    private AreaManager(Context context) {

    }

    /**
     * singleton pattern
     */
    public synchronized static AreaManager getInstance(Context context) {
        // The method is synchronized, so concurrent first calls still create one instance; the
        // constructor ignores the context argument.
        if (sAreaManager == null) {
            sAreaManager = new AreaManager(context);
        }

        return sAreaManager;
    }

    /**
     * Does nothing unless no load has started and files is non-null. It returns at once, and
     * initedArea turns true after the thread finishes.
     */
    public void setAreaFiles(final String[] files) {
        if (mInitState.equals(InitState.NOTINIT) && files != null) {
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // Holding mObj for the whole load makes every getter wait until all sources
                    // have been processed.
                    synchronized (mObj) {
                        mInitState = InitState.INITING;
                        mProvinces.clear();
                        mCities.clear();
                        for (String file : files) {
                            // Null or empty entries are skipped. Each remaining source gets fresh
                            // maps before initAreas runs, because the tab-separated reader looks
                            // them up by this same string.
                            if (!TextUtils.isEmpty(file)) {// 系统地址文件
                                // 加入缓存
                                LinkedHashMap<String, AreaProvince> provices = new LinkedHashMap<String, AreaProvince>();
                                LinkedHashMap<String, AreaCity> cities = new LinkedHashMap<String, AreaCity>();
                                LinkedHashMap<String, AreaCounty> counties = new LinkedHashMap<String, AreaCounty>();
                                mProvinces.put(file, provices);
                                mCities.put(file, cities);
                                mCounties.put(file, counties);
                                initAreas(file);
                            }
                        }

                        // This overrides the NOTINIT that initAreas sets when a source throws.
                        mInitState = InitState.INITED;

                        // Tells listeners the tables are ready. For an online source the request
                        // may still be pending, and its callback sends the same broadcast again
                        // when the data arrives.
                        new ForeTask() {
                            @Override
                            public void onFore() {
                                LocalBroadcastManager.getInstance(mContext)
                                        .sendBroadcast(
                                                new Intent(
                                                        "GET_CITY_CODE"));

                            }
                        }.start();
                    }
                }
            });
            // The loading thread runs one step below normal priority.
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            thread.start();
        }
    }

    private void initAreas(String file) {
        String areaFile = AREA_FILE;
        if (file != null) {
            areaFile = file;
        }
        AssetManager asm = mContext.getResources().getAssets();
        InputStream is = null;

        try {
            if (areaFile.contains("assets")) {
                is = asm.open(FileHelper.getAssetsFilePath(areaFile));
                // Lines are joined without separators, the text goes to jsonParse, and the early
                // return still runs finally, which closes the stream.
                BufferedReader br = new BufferedReader(new InputStreamReader(is));

                String str = null;
                StringBuffer stringbuffer = new StringBuffer();
                while ((str = br.readLine()) != null) {
                    stringbuffer.append(str);
                }
                String s = stringbuffer.toString().trim();
                // JSON解析文件
                jsonParse(s);
                return;
            } else if (areaFile.contains("afiles")) {
                is = new BufferedInputStream(AreaManager.class.getResourceAsStream(areaFile));
            } else if (areaFile.contains("online")) {
                // This branch returns right after sending the request. The maps are filled later
                // in the callback rather than on the loading thread.
                final WinProtocol396 p396 = new WinProtocol396(mContext, false);
                p396.setCallback(new WinProtocolBase.onResultCallback() {
                    @Override
                    public void onProtocolResult(int reqId, Response resp, String path) {
                        // An mError of -1 shows the no-network string resource. Any other non-zero
                        // code shows its mapped message only when one exists, and nothing is
                        // stored.
                        if (resp.mError == -1) {
                            int id = UtilsResource
                                    .getStringResIdByName("load_acvt_no_nw");
                            WinToast.show(mContext, id);
                        } else if (resp.mError != 0) {
                            String msg = ErrorInfoConstants.getErrMsg(resp.mError);
                            if (!TextUtils.isEmpty(msg)) {
                                WinToast.show(mContext, msg);
                            }
                        } else {

                            // The counties and cities maps from the protocol are stored as they
                            // are. Provinces are copied one by one into the map registered for
                            // "online", keyed by each province code; that map exists when the
                            // source passed to setAreaFiles is exactly "online".
                            mCounties.put(WINRETAIL_ONLINE, p396.getCounties());
                            mCities.put(WINRETAIL_ONLINE, p396.getCities());
                            LinkedHashMap<String, AreaProvince> province = p396.getProvince();
                            LinkedHashMap<String, AreaProvince> provinceOut = mProvinces
                                    .get(WINRETAIL_ONLINE);
                            Iterator<String> it = province.keySet().iterator();
                            String key = null;
                            while (it.hasNext()) {
                                key = it.next();
                                AreaProvince areaProvince = province.get(key);
                                provinceOut.put(areaProvince.code, areaProvince);
                            }

                            new ForeTask() {
                                @Override
                                public void onFore() {
                                    LocalBroadcastManager.getInstance(mContext)
                                            .sendBroadcast(
                                                    new Intent(
                                                            "GET_CITY_CODE"));

                                }
                            }.start();
                        }
                    }
                });
                p396.sendRequest(true);
                return;
            } else {
                is = new FileInputStream(areaFile);
            }

            // A line that contains "#" anywhere is skipped, and so is a blank line. A four-field
            // line holds province code, province name, city code and city name.
            String buf = null;
            while ((buf = readLine(is)) != null) {
                buf = buf.trim();
                if (buf.contains("#"))
                    continue;
                if (buf.length() > 0) {
                    String[] results = parseLine(buf);
                    if(results == null)
                        continue;
                    if (2 == results.length) {
                        if (START_TXT.equalsIgnoreCase(results[0])) {
                            // 开始分析
                        }
                    }

                    // Example: "11\tA\t1101\tB" creates province 11 named A if this source's map
                    // lacks it, then creates city 1101 named B, puts it in the city map and
                    // appends it to the province. A repeated city code replaces the map entry but
                    // appends a second city to the province.
                    if (4 == results.length) {
                        // The lookup uses file rather than areaFile, so file must be the non-empty
                        // string that setAreaFiles registered.
                        AreaProvince province = mProvinces.get(file).get(results[0]);
                        if (province == null) {

                            // The pinyin of each name, from HanziToPinyin, is stored alongside the
                            // name.
                            province = new AreaProvince(results[0], results[1],
                                    HanziToPinyin.toPinyin(results[1]));

                            if (!mProvinces.containsKey(results[0])) {
                                mProvinces.get(file).put(results[0], province);
                            }
                        }

                        AreaCity city = new AreaCity(results[2], results[3],
                                HanziToPinyin.toPinyin(results[3]));

                        mCities.get(file).put(results[2], city);

                        province.addCity(city);
                    }

                    if (1 == results.length) {
                        if (END_TXT.equals(results[0])) {
                            // 分析结束
                            break;
                        }
                    }

                }
            }
            // Reached at end of stream or at END_TXT. Any exception instead logs an error and
            // resets the state to NOTINIT.
            mInitState = InitState.INITED;
        } catch (Exception e) {
            WinLog.E(TAG, "fatal error" + e.getMessage());
            mInitState = InitState.NOTINIT;
        } finally {
            try {
                if (null != is) {
                    is.close();
                    is = null;
                }
            } catch (IOException e) {
                WinLog.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * @param json 解析地址字符串
     */
    private void jsonParse(String json) {
        // Expects {"cities":[...]}, where each entry has id, name and p, the parent id, and an
        // empty p marks a province. Three passes attach cities to provinces through pmap, then
        // counties to cities through cmap. Example: entries (1,A,""), (2,B,"1") and (3,C,"2") give
        // province A holding city B, which holds county C.
        mMapProvince = new LinkedHashMap<String, AreaProvince>();
        mMapCities = new LinkedHashMap<String, AreaCity>();
        mMapCounties = new LinkedHashMap<String, AreaCounty>();
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray arr = obj.getJSONArray("cities");

            // 将省份存入map
            for (int j = 0; j < arr.length(); j++) {
                obj = arr.getJSONObject(j);

                if (obj.getString("p").equals("")) {
                    String id = obj.getString("id");
                    String pname = obj.getString("name");

                    // Provinces are keyed by name, so a second province with the same name keeps
                    // the first object. pmap still maps both ids to that name, so the cities of
                    // both join the first province.
                    if (!mMapProvince.containsKey(pname)) {
                        mMapProvince.put(pname, new AreaProvince(id, pname));
                    }
                    pmap.put(id, pname);
                }
            }

            // 将城市存入mProvince
            for (int i = 0; i < arr.length(); i++) {
                obj = arr.getJSONObject(i);
                String p = obj.getString("p");
                // 获取pmap
                for (Iterator<Map.Entry<String, String>> it = pmap.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<String, String> entry = it.next();
                    String pkey = entry.getKey().toString();
                    String pvalue = entry.getValue().toString();
                    if (pkey.equals(p)) {
                        String id = obj.getString("id");
                        String cname = obj.getString("name");
                        cmap.put(id, cname);
                        AreaCity city = new AreaCity(id, cname);
                        mMapCities.put(cname, city);

                        mProvince = mMapProvince.get(pvalue); // 通过key取value
                        mProvince.addCity(city);
                    }
                }

            }

            // 将区县存入mCity
            for (int i = 0; i < arr.length(); i++) {
                obj = arr.getJSONObject(i);
                String p = obj.getString("p");

                // 获取cmap
                for (Iterator<Map.Entry<String, String>> it = cmap.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<String, String> entry = it.next();
                    String ckey = entry.getKey().toString();
                    String cvalue = entry.getValue().toString();
                    if (ckey.equals(p)) {
                        String id = obj.getString("id");
                        String dname = obj.getString("name");
                        // The county in mMapCounties and the county added to the city are separate
                        // instances with the same id and name.
                        mMapCounties.put(id, new AreaCounty(id, dname));
                        mCity = mMapCities.get(cvalue);
                        mCity.addCounty(new AreaCounty(id, dname));

                    }
                }

            }

            // The result is stored under WINRETAIL_AREA whatever the asset path was. A
            // JSONException anywhere, including a missing key, skips these puts and leaves
            // whatever maps were already stored under that key.
            mCounties.put(WINRETAIL_AREA, mMapCounties);
            mCities.put(WINRETAIL_AREA, mMapCities);
            mProvinces.put(WINRETAIL_AREA, mMapProvince);

        } catch (JSONException e) {
            WinLog.e(TAG, e.getMessage());
        }
    }

    private String[] parseLine(String line) {
        // The split is on tabs only, and String.split drops trailing empty fields, so "a\tb\t\t"
        // gives two fields.
        return line == null ? null : line.split("\t");
    }

    private String readLine(InputStream is) {
        // Reads one byte at a time until the bytes end in CR or LF. It returns the line with its
        // terminator, the partial text at end of stream, or null when no byte was read. Example:
        // "ab\r\n" yields "ab\r" and then "\n", which the caller trims to empty and skips. A read
        // error is logged, and the text read so far is returned.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buf = new byte[1];
        int len = 0;
        String line = null;
        try {
            while (-1 != (len = is.read(buf))) {
                outputStream.write(buf, 0, len);
                // The whole buffer is decoded again after every byte, so the cost grows with the
                // square of the line length.
                line = outputStream.toString();
                if (line.endsWith("\r") || line.endsWith("\n")) {
                    break;
                }
            }
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (Exception e) {
            WinLog.E(TAG, "fatal error" + e.getMessage());
        }

        return line;
    }

    public boolean initedArea() {
        return InitState.INITED.equals(mInitState);
    }

    enum InitState {
        // has been initialized.
        INITED,
        // in initializing.
        INITING,
        // not initialized.
        NOTINIT
    }

    /**
     * Returns deep clones, so callers can change the list and its provinces without touching the
     * cache. An empty or unknown source gives an empty list.
     */
    public List<AreaProvince> getAllProvince(String source) {

        synchronized (mObj) {

            List<AreaProvince> provinces = new ArrayList<AreaProvince>();

            if (!TextUtils.isEmpty(source) && mProvinces.containsKey(source)) {
                Collection<AreaProvince> ps = mProvinces.get(source).values();

                for (AreaProvince p : ps) {
                    provinces.add(p.deepClone());
                }
            }
            return provinces;

        }
    }

    /**
     * Returns the cached province itself, not a copy. The key is whatever the loader used: the
     * province code for tab-separated and online sources, and the province name for
     * WINRETAIL_AREA.
     */
    public AreaProvince getProviceByCode(String source, String code) {
        synchronized (mObj) {

            AreaProvince province = null;

            if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(source)
                    && mProvinces.containsKey(source)) {
                province = mProvinces.get(source).get(code);
            }

            return province;
        }
    }

    /**
     * Returns the first province in load order whose name equals the query, contains it or is
     * contained in it. For example "Foo" matches a stored "Foo City", and "Foo City Center"
     * matches a stored "Foo". The cached object is returned.
     */
    public AreaProvince getProviceByName(String source, String name) {
        synchronized (mObj) {

            AreaProvince province = null;

            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(source)
                    && mProvinces.containsKey(source)) {
                List<AreaProvince> provinces = new ArrayList<AreaProvince>(
                        mProvinces.get(source).values());
                for (AreaProvince p : provinces) {
                    if (name.equals(p.getName()) || name.contains(p.getName())
                            || p.getName().contains(name)) {
                        province = p;
                        break;
                    }
                }
            }
            return province;
        }

    }

    /**
     * Returns deep clones in load order; an empty or unknown source gives an empty list.
     */
    public List<AreaCity> getAllCities(String source) {
        synchronized (mObj) {

            List<AreaCity> cities = new ArrayList<AreaCity>();
            if (!TextUtils.isEmpty(source) && mCities.containsKey(source)) {
                Collection<AreaCity> cs = mCities.get(source).values();
                for (AreaCity c : cs) {
                    cities.add(c.deepClone());
                }

            }

            return cities;

        }
    }


    public List<AreaCounty> getAllCounties(String source) {
        synchronized (mObj) {

            List<AreaCounty> counties = new ArrayList<AreaCounty>();
            if (!TextUtils.isEmpty(source) && mCounties.containsKey(source)) {
                Collection<AreaCounty> cs = mCounties.get(source).values();
                for (AreaCounty c : cs) {
                    counties.add(c.deepClone());
                }
            }

            return counties;

        }
    }

    /**
     * Returns the cached city. Keys are city codes for tab-separated sources and city names for
     * WINRETAIL_AREA.
     */
    public AreaCity getCityByCode(String source, String code) {
        synchronized (mObj) {

            AreaCity city = null;

            if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(source)
                    && mCities.containsKey(source)) {

                city = mCities.get(source).get(code);
            }

            return city;
        }
    }

    /**
     * Uses the same equal-or-contains rule as getProviceByName and returns the first cached match.
     */
    public AreaCity getCityByName(String source, String name) {
        synchronized (mObj) {

            AreaCity city = null;

            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(source)
                    && mCities.containsKey(source)) {

                List<AreaCity> cities = new ArrayList<AreaCity>(
                        mCities.get(source).values());
                for (AreaCity c : cities) {
                    if (name.equals(c.getName()) || name.contains(c.getName())
                            || c.getName().contains(name)) {
                        city = c;
                        break;
                    }
                }
            }

            return city;

        }
    }

    /**
     * jsonParse keys counties by id. Tab-separated sources never add counties, so for them this
     * returns null.
     */
    public AreaCounty getCountyByCode(String source, String code) {
        synchronized (mObj) {

            AreaCounty areaCounty = null;
            if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(source)
                    && mCounties.containsKey(source)) {

                areaCounty = mCounties.get(source).get(code);

            }
            return areaCounty;
        }
    }

    /**
     * Uses the same equal-or-contains rule as the other name lookups and returns the cached
     * county.
     */
    public AreaCounty getCountyByName(String source, String name) {
        synchronized (mObj) {

            AreaCounty areaCounty = null;

            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(source)
                    && mCounties.containsKey(source)) {

                List<AreaCounty> counties = new ArrayList<AreaCounty>(
                        mCounties.get(source).values());

                for (AreaCounty county : counties) {
                    if (name.equals(county.getName()) || name.contains(county.getName())
                            || county.getName().contains(name)) {
                        areaCounty = county;
                        break;
                    }
                }
            }
            return areaCounty;
        }
    }
}
