/*
 * Stores the last Baidu location fix and several film-channel values in one private
 * SharedPreferences file, and reads them back. saveLocation writes a BDLocation field by field,
 * and getLocation and getBDLocation rebuild an Android Location or a BDLocation from those same
 * keys, so they return defaults until saveLocation has run. Coordinates, distance and scope are
 * kept as strings and parsed with Double.valueOf on read, so stored text that is not a number
 * makes those getters throw NumberFormatException. makePoint alone touches no storage.
 */
package poly.net.zenvotro.wincrm.component.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.baidu.location.BDLocation;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class LocationHelper {

	/**
	 * Every method opens this file in MODE_PRIVATE, so all keys below share one namespace and two
	 * constants with the same text would overwrite each other.
	 */
	public static final String LOCATION_SHARED = "bd_location";

	public static final String LOCATION_LON = "bd_lon";
	public static final String LOCATION_LAT = "bd_lat";
	public static final String LOCATION_TYPE = "bd_type";
	public static final String LOCATION_ADDR = "bd_addr";
	public static final String LOCATION_TIME = "bd_time";
	public static final String LOCATION_RADIUS = "bd_radius";
	/**
	 * getPOI returns null and getPOINotify returns false until their setters have run.
	 */
	public static final String LOCATION_POI = "cinema_poi";
	public static final String LOCATION_POI_HASNOTIFY = "cinema_poi_hasnotify";

	/**
	 * The film keys are separate from bd_lon and bd_lat, so setting a cinema location leaves the
	 * saved fix untouched.
	 */
	public static final String LOCATION_LON_FILM = "bd_lon_film";
	public static final String LOCATION_LAT_FILM = "bd_lat_film";
	
	public static final String LOCATION_DISTANCE = "bd_distance";
	public static final String LOCATION_SCOPE = "bd_scope";

	public static void saveLocation(Context cxt, BDLocation loc) {

		SharedPreferences sharedPreferences = cxt.getSharedPreferences(LocationHelper.LOCATION_SHARED, Context.MODE_PRIVATE);

		// Each put uses its own editor and a synchronous commit, so one save means six disk
		// writes; a null loc throws NullPointerException here before anything is stored.
		sharedPreferences.edit().putString(LocationHelper.LOCATION_LON, String.valueOf(loc.getLongitude())).commit();
		sharedPreferences.edit().putString(LocationHelper.LOCATION_LAT, String.valueOf(loc.getLatitude())).commit();
		sharedPreferences.edit().putInt(LocationHelper.LOCATION_TYPE, loc.getLocType()).commit();
		loc.getAddrStr();
		sharedPreferences.edit().putString(LocationHelper.LOCATION_ADDR, loc.getAddrStr()).commit();
		sharedPreferences.edit().putString(LocationHelper.LOCATION_TIME, loc.getTime()).commit();
		sharedPreferences.edit().putFloat(LocationHelper.LOCATION_RADIUS, loc.getRadius()).commit();
	}

	public static Location getLocation(Context cxt) {

		SharedPreferences sharedPreferences = cxt.getSharedPreferences(LocationHelper.LOCATION_SHARED, Context.MODE_PRIVATE);

		// A missing type defaults to 161, so before any save the result has provider "network" and
		// both coordinates 0.0.
		int type = sharedPreferences.getInt(LocationHelper.LOCATION_TYPE, 161);

		// Any stored type other than 161 gives "gps".
		String provider = "gps";

		// 161 is the network location type
		if (type == 161) {
			provider = "network";
		}

		Location loc = new Location(provider);

		loc.setLongitude(Double.valueOf(sharedPreferences.getString(LocationHelper.LOCATION_LON, "0.0")));
		loc.setLatitude(Double.valueOf(sharedPreferences.getString(LocationHelper.LOCATION_LAT, "0.0")));

		return loc;
	}

	public static BDLocation getBDLocation(Context cxt) {

		SharedPreferences sharedPreferences = cxt.getSharedPreferences(LocationHelper.LOCATION_SHARED, Context.MODE_PRIVATE);

		BDLocation loc = new BDLocation();

		loc.setLatitude(Double.valueOf(sharedPreferences.getString(LocationHelper.LOCATION_LAT, "0.0")));
		loc.setLongitude(Double.valueOf(sharedPreferences.getString(LocationHelper.LOCATION_LON, "0.0")));
		// Unlike getLocation, a missing type becomes -1 here, and a missing radius also becomes
		// -1.
		loc.setLocType(sharedPreferences.getInt(LocationHelper.LOCATION_TYPE, -1));
		sharedPreferences.getString(LocationHelper.LOCATION_ADDR, "");
		loc.setAddrStr(sharedPreferences.getString(LocationHelper.LOCATION_ADDR, ""));
		loc.setTime(sharedPreferences.getString(LocationHelper.LOCATION_TIME, ""));
		loc.setRadius(sharedPreferences.getFloat(LocationHelper.LOCATION_RADIUS, -1));

		return loc;
	}

	public static String getAddress(Context cxt) {

		SharedPreferences sharedPreferences = cxt.getSharedPreferences(LocationHelper.LOCATION_SHARED, Context.MODE_PRIVATE);

		return sharedPreferences.getString(LocationHelper.LOCATION_ADDR, "");
	}
	
	/**
	 * 电影频道，设置具体某个电影院location
	 * @param cxt
	 * @param lng
	 * @param lat
	 */
	public static void setFilmLocation(Context cxt, String lng, String lat) {
		// lng and lat are stored as given; the getters parse them with Double.valueOf, so they
		// must be decimal text such as "116.404".
		SharedPreferences sharedPreferences = cxt.getSharedPreferences(LocationHelper.LOCATION_SHARED, Context.MODE_PRIVATE);
		sharedPreferences.edit().putString(LocationHelper.LOCATION_LON_FILM, String.valueOf(lng)).commit();
		sharedPreferences.edit().putString(LocationHelper.LOCATION_LAT_FILM, String.valueOf(lat)).commit();
	}
	
	/**
	 * 电影频道，获取具体某个电影院location
	 * @param cxt
	 * @return
	 */
	public static double getFilmLongitude(Context cxt) {
		SharedPreferences sharedPreferences = cxt.getSharedPreferences(LocationHelper.LOCATION_SHARED, Context.MODE_PRIVATE);
        // Returns -1 when no film location has been set.
        return Double.valueOf(sharedPreferences.getString(LocationHelper.LOCATION_LON_FILM, "-1"));
	}
	
	/**
	 * 电影频道，获取具体某个电影院location
	 * @param cxt
	 * @return
	 */
	public static double getFilmLatitude(Context cxt) {
		SharedPreferences sharedPreferences = cxt.getSharedPreferences(LocationHelper.LOCATION_SHARED, Context.MODE_PRIVATE);
        // Same rule as getFilmLongitude: -1 until setFilmLocation has run.
        return Double.valueOf(sharedPreferences.getString(LocationHelper.LOCATION_LAT_FILM, "-1"));
	}
	
	/** 
	 * 设置距离
	 * 
	 * @param cxt
	 * @param distance
	 */
	public static void setFilmDistance(Context cxt, double distance) { 
		SharedPreferences sharedPreferences = cxt.getSharedPreferences(LocationHelper.LOCATION_SHARED, Context.MODE_PRIVATE);
        // Stored as text, for example 1500.0 becomes "1500.0", and parsed back by getFilmDistance.
        sharedPreferences.edit().putString(LocationHelper.LOCATION_DISTANCE, String.valueOf(distance)).commit(); 
	}
	
	/**
	 * 获取距离
	 * 
	 * @param cxt 
	 * @return
	 */
	public static double getFilmDistance(Context cxt) {
		SharedPreferences sharedPreferences = cxt.getSharedPreferences(LocationHelper.LOCATION_SHARED, Context.MODE_PRIVATE);
        // -1 means no distance has been saved yet.
        return Double.valueOf(sharedPreferences.getString(LocationHelper.LOCATION_DISTANCE, "-1"));
	}

	/** 
	 * 设置搜索范围
	 * 
	 * @param cxt
	 * @param rScope
	 */
	public static void setFilmScope(Context cxt, double rScope) {
		SharedPreferences sharedPreferences = cxt.getSharedPreferences(LocationHelper.LOCATION_SHARED, Context.MODE_PRIVATE);
        // Stored as text, the same way as the distance, and parsed back by getFilmScope.
        sharedPreferences.edit().putString(LocationHelper.LOCATION_SCOPE, String.valueOf(rScope)).commit(); 
	}
	
	/**
	 * 获取搜索范围
	 * 
	 * @param cxt
	 * @return
	 */
	public static double getFilmScope(Context cxt) {
		SharedPreferences sharedPreferences = cxt.getSharedPreferences(LocationHelper.LOCATION_SHARED, Context.MODE_PRIVATE);
        // -1 means no scope has been saved yet.
        return Double.valueOf(sharedPreferences.getString(LocationHelper.LOCATION_SCOPE, "-1"));
	}

	/**
	 * 获取geo point
	 * 
	 * @param latitude
	 * @param longitude
	 * @return
	 */
	public static GeoPoint makePoint(double latitude, double longitude) { 
		// Scales degrees to integer microdegrees, truncating toward zero, with latitude first:
		// latitude 39.5 and longitude 116.25 give GeoPoint(39500000, 116250000).
		return new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6)); 
	}
	
	public static String getPOI(Context cxt) {
		SharedPreferences sharedPreferences = cxt.getSharedPreferences(LocationHelper.LOCATION_SHARED, Context.MODE_PRIVATE);
        return sharedPreferences.getString(LocationHelper.LOCATION_POI, null);
	}
	
	public static void setPOI(Context cxt, String poiid) {
		SharedPreferences sharedPreferences = cxt.getSharedPreferences(LocationHelper.LOCATION_SHARED, Context.MODE_PRIVATE);
        // Passing null works like removing the key, so getPOI returns null again.
        sharedPreferences.edit().putString(LocationHelper.LOCATION_POI, poiid).commit(); 
	}
	
	public static boolean getPOINotify(Context cxt) {
		SharedPreferences sharedPreferences = cxt.getSharedPreferences(LocationHelper.LOCATION_SHARED, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(LocationHelper.LOCATION_POI_HASNOTIFY, false);
	}
	
	public static void setPOINotify(Context cxt, boolean hasnotify) {
		SharedPreferences sharedPreferences = cxt.getSharedPreferences(LocationHelper.LOCATION_SHARED, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(LocationHelper.LOCATION_POI_HASNOTIFY, hasnotify).commit(); 
	}
	
	
}
