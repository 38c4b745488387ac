/*
 * Holds a process-wide static cache of ticket protocol results (601, 602, 606, 639 and 640), a
 * film map keyed by id, and helpers to locate, download and cache poster images. Results are
 * parsed from strings that OrderPersist stores for the current location POI, with errCode reset to
 * 0 before each parse. reloadFilms fills 601 and 602 from storage if they have not succeeded yet,
 * then requests 601 with the cached dataversion. The static callback requests 602 once 601
 * succeeds. The film map is rebuilt only in setResult601, so getFilm and cacheImage see the films
 * of the last successful 601 result applied there.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.zenvotro.winbase.file.FileHelper;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.WinCRMApp;
import poly.net.zenvotro.wincrm.component.location.LocationHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Film;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.RequestHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result601;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result602;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result606;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result639;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result640;
import poly.net.zenvotro.wincrm.project.lining.util.UIUtil;
import poly.net.zenvotro.wincrm.project.lining.util.Util;

public class TicketData {
    /**
     * These start as empty instances. The 601 and 602 setters ignore null, so those getters never
     * return null; 639 and 640 are cleared and reused on every read.
     */
    private static Result601 result601 = new Result601();
    private static Result602 result602 = new Result602();
    private static Result606 result606 = new Result606();
    private static Result639 result639 = new Result639();
    private static Result640 result640 = new Result640();
    /**
     * Keyed by Film.id and rebuilt only by setResult601.
     */
    private static Map<String, Film> films = new ConcurrentHashMap<String, Film>();

    private static final String TAG = TicketData.class.getSimpleName();

    //for getting films from cache
    public static void reloadFilms() {
        // Storage is read only while no successful 601 is held. setResult601 then rebuilds the
        // film map from the parsed result.
        if(!result601.success) {
            String text601 = OrderPersist.getSp601ByPOI(LocationHelper.getPOI(WinCRMApp.getApplication()));
            if(Util.notEmpty(text601)) {
                result601.errCode = 0;//fake data for success field
                result601.parse(text601);
                setResult601(result601);
            }
        }
        // 602 is parsed in place on the same instance, so no setter call is needed.
        if(!result602.success) {
            String text602 = OrderPersist.getSp602ByPOI(LocationHelper.getPOI(WinCRMApp.getApplication()));
            if(Util.notEmpty(text602)) {
                result602.errCode = 0;
                result602.parse(text602);
            }
        }

        //request 601; on success the callback requests 602
        RequestHelper.request601(callback, result601.dataversion);
    }

    /**
     * Reads storage only while 602 has not succeeded; after that it returns the in-memory result
     * without reading storage again.
     */
    public static Result602 getResult602() {
        if(!result602.success) {
            String text602 = OrderPersist.getSp602ByPOI(LocationHelper.getPOI(WinCRMApp.getApplication()));
            if(Util.notEmpty(text602)) {
                result602.errCode = 0;
                result602.parse(text602);
            }
        }
        return result602;
    }

    /**
     * Clears and refills one shared instance, so a later call overwrites the object an earlier
     * caller still holds. With no stored text for the tag, it returns a cleared result that keeps
     * only the tag.
     */
    public static Result639 getResult639(String tag) {
        result639.clear();
        result639.tag = tag;
        String text639 = OrderPersist.getSp639ByPOIandTag(LocationHelper.getPOI(WinCRMApp.getApplication()), tag);
        if(Util.notEmpty(text639)) {
            result639.errCode = 0;
            result639.parse(text639);
        }
        return result639;
    }

    /**
     * Works the same way as getResult639: the shared instance is cleared and reparsed on each
     * call.
     */
    public static Result640 getResult640() {
        result640.clear();
        String text640 = OrderPersist.getSp640ByPOI(LocationHelper.getPOI(WinCRMApp.getApplication()));
        if(Util.notEmpty(text640)) {
            result640.errCode = 0;
            result640.parse(text640);
        }
        return result640;
    }

    public static void setResult606(Result606 result) {
        result606 = result;
    }

    public static Result606 getResult606() {
        return result606;
    }

    public static String getTicketType() {
        return ticketType;
    }

    public static void setTicketType(String ticketType) {
        TicketData.ticketType = ticketType;
    }


    private static String ticketType = "";

    public static final String NORMAL_MEMBER_TICKET = "0";
    public static final String NORMAL_TICKET = "1";
    public static final String SPECIAL_TICKET = "2";

    public static final int SERVICE_MEMBER_PRICE = 1;
    public static final int SERVICE_PRICE = 3;


    /**
     * Unlike getResult602, this re-reads storage on every call, even after success, and rebuilds
     * the film map each time.
     */
    public static Result601 getResult601() {
        String text601 = OrderPersist.getSp601ByPOI(LocationHelper.getPOI(WinCRMApp.getApplication()));
        if(Util.notEmpty(text601)) {
            result601.errCode = 0;//fake data for success field
            result601.parse(text601);
            setResult601(result601);
        }
        return result601;
    }
    public static void setResult601(Result601 result) {
        // A null or unsuccessful result is ignored, which keeps the previous films and result.
        if (result == null || !result.success) {
            return;
        }
        films.clear();
        for (Film f : result.films) {
            films.put(f.id, f);
        }
        result601 = result;
    }

    public static void setResult602(Result602 result) {
        if (result == null || !result.success) {
            return;
        }
        result602 = result;
    }

    public static Film getFilm(String filmId) {
        return films.get(filmId);
    }

    /**
     * The file name is the text after the last '/', and the directory comes from FileHelper by
     * file type. Example: ".../img/a.jpg" gives "a.jpg" in the store path for that type. The
     * method returns null for a null url, a url without '/', or an unknown store path.
     */
    public static File getLocalImagePath(String url) {
        File file = null;
        if (url == null) {
            Log.w(TAG, "url is null to get local image path");
            return file;
        }
        int n = url.lastIndexOf('/');
        if (n < 0 || n >= url.length()) {
            Log.w(TAG, "file name extracted from url is null: " + url);
            return file;
        }
        String filename = url.substring(n + 1);
        int type = FileHelper.getFileType(WinCRMApp.getApplication(), Uri.parse(url));
        String path = FileHelper.getStorePathByType(type);
        if (path == null) {
            Log.w(TAG, "download destination path got from url is null: " + url);
            return file;
        }
        file = new File(path, filename);
        return file;
    }

    public interface ImageDownloadCallback {
        public void onFinish(boolean success, String url, File file, Bitmap bmp);
    }

    /**
     * Returns at once whatever imageDownload gives, or the default showtime drawable at the
     * requested size. The callback fires from onDownloadFinish and always decodes at 600x800,
     * whatever maxWidth and maxHeight are. A null callback is allowed.
     */
    public static Bitmap getImage(String url, final ImageDownloadCallback callback, int maxWidth, int maxHeight) {
        UIUtil.ImageGetter imgGetter = new UIUtil.ImageGetter() {
            @Override
            public File getLocalFile(String url) {
                return getLocalImagePath(url);
            }

            @Override
            public void onDownloadFinish(String url, File localFile) {
                if (localFile != null) {
                    Bitmap bmp = Util.loadBitmapFromFile(localFile, 600, 800);
                    if (callback != null) {
                        callback.onFinish(bmp != null, url, localFile, bmp);
                    }
                } else {
                    if (callback != null) {
                        callback.onFinish(false, url, null, null);
                    }
                }
            }
        };

        Bitmap bmp = UIUtil.imageDownload(url, imgGetter, maxWidth, maxHeight);
        if (bmp == null) {
            bmp = Util.loadBitmapFromResource(WinCRMApp.getApplication(), R.drawable.defaultshowtime, maxWidth, maxHeight);
        }
        return bmp;
    }

    /**
     * cache images for all films
     */
    public static void cacheImage() {
        // Downloads only posters that have no local file yet. The callback only logs the outcome.
        for (Film f : films.values()) {
            File file = getLocalImagePath(f.playbill);
            if (file == null) {
                Log.d(TAG, "cache failure: \t" + f.playbill);
                continue;
            }
            if (!file.exists()) {
                getImage(f.playbill, new ImageDownloadCallback() {
                    @Override
                    public void onFinish(boolean success, String url, File localFile, Bitmap bitmap) {
                        Log.d(TAG, "cache success: " + success + ",\t" + url);
                    }
                }, 600, 800);
            }
        }
    }

    private static RequestHelper.OnResult callback = new RequestHelper.OnResult() {
        @Override
        public void onResult(int type, Object result) {
            // Only type 601 is handled. Responses of other types, including 602, are ignored here.
            if (type == 601) {
                Result601 r = (Result601) result;
                if (r.success) {
                    RequestHelper.request602(callback);
                }
            }
        }
    };

    public interface Callback601 {
        public void onResult(Result601 result);
    }

}
