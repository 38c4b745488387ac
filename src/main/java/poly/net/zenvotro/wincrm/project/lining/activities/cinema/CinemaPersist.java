/*
 * Stores, per cinema, a list of local resource paths in the cinema_resource preferences file,
 * keyed by the current cinema POI. The POI is read from the bd_location preferences; when that is
 * empty, CinemaManager's default cinema supplies it, and the key stays empty if that is null too.
 * Paths are joined with a semicolon after each and split back on read.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.cinema;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;

import poly.net.zenvotro.wincrm.WinCRMApp;
import poly.net.zenvotro.wincrm.project.lining.util.Util;

public class CinemaPersist
{
    private static final String TAG = CinemaPersist.class.getSimpleName();
    // 用来对影院资源作保存的prefered文件
    private static final String CINEMA_STORE_FILE = "cinema_resource";
    private static final String DEFAULT_POI = "poly0001";
    private static SharedPreferences getSp()
    {
        return WinCRMApp.getApplication().getSharedPreferences(CINEMA_STORE_FILE, Context.MODE_PRIVATE);
    }

    private static String getString(String key, String defaultValue)
    {
        SharedPreferences sp = getSp();
        return sp.getString(key, defaultValue);
    }

    private static void putString(String key, String value)
    {
        SharedPreferences sp = getSp();
        sp.edit().putString(key, value).commit();
    }

    /**
     * 保存影院资源的本地地址
     * @param paths
     */
    public static void saveCinemaResourcePaths(List<String> paths)
    {
        StringBuffer sb = new StringBuffer();

        for(String path : paths)
        {
            sb.append(path+";");
        }

        String cinemaPOI = getCinemaPOI();
        if(Util.isEmpty(cinemaPOI))
        {
            Cinema cinema = CinemaManager.getInstance().getCommandCinema();
            if (cinema != null)
            {
                cinemaPOI = cinema.poi;
            }
        }

        // commit writes synchronously; paths a and b are stored as "a;b;".
        putString(cinemaPOI, sb.toString());
    }

    /**
     * 获取影院资源的本地地址
     * @return
     */
    public static List<String> getCinemaResourcePaths()
    {
        String cinemaPOI = getCinemaPOI();
        if(Util.isEmpty(cinemaPOI))
        {
            Cinema cinema = CinemaManager.getInstance().getCommandCinema();
            if (cinema != null)
            {
                cinemaPOI = cinema.poi;
            }
        }

        // split drops the trailing empty part, so "a;b;" gives [a, b], while nothing stored gives
        // a list of one empty string. Arrays.asList returns a fixed-size list.
        return Arrays.asList(getString(cinemaPOI, "").split(";"));
    }

    private static String getCinemaPOI()
    {
       return WinCRMApp.getApplication().getSharedPreferences("bd_location", Context.MODE_PRIVATE).
                getString("cinema_poi", "");
    }
}
