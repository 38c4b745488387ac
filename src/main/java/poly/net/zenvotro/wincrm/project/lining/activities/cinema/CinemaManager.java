/*
 * Keeps one process-wide index of cinemas, keyed by POI code, built from the 631 result that is
 * cached as json631.txt under the app's files/json directory. moveAssetFiles copies the bundled
 * asset there once and update631Json overwrites it. Parse631json reads that file back into the
 * static result631 and rebuilds the map through setResult631. Lookups by POI, by nearest position
 * and by the result's default POI read the map under one lock object. switchCinema clears cached
 * ticket and member data, rebinds request arguments to the new POI and then broadcasts the sync
 * action.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.cinema;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.sync.SyncConstants;

import poly.net.zenvotro.wincrm.WinCRMApp;
import poly.net.zenvotro.wincrm.component.location.LocationHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.member.MemberPersist;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.TicketData;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.RequestHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result601;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result602;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result630;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result631;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.ResultBase;
import poly.net.zenvotro.wincrm.project.lining.util.Util;

public class CinemaManager {
	/**
	 * Created on the first getInstance call; the constructor loads the cached file at once.
	 */
	private static CinemaManager cinemaManege = null;
	/**
	 * POI code to Cinema; values are stored as Object and cast back on each read.
	 */
	private Map<String, Object> cinemas = new HashMap<String, Object>();
	/**
	 * Static, so the static requestResult631 can send its dataversion; Parse631json parses into
	 * this same object rather than a new one.
	 */
	private static Result631 result631 = new Result631();
	/**
	 * Zero-length array used only as the monitor for every synchronized block here; Java monitors
	 * are reentrant, so Parse631json can call setResult631 while already holding it.
	 */
	private byte[] lock = new byte[0];

	private CinemaManager() {
		Parse631json();
	}

	/**
	 * Returns the live map itself, not a copy, so callers see setResult631 clearing and refilling
	 * it.
	 */
	public Map<String, Object> getCinemas() {
		return cinemas;
	}

	public static CinemaManager getInstance() {
		if (cinemaManege == null) {
			cinemaManege = new CinemaManager();
		}
		return cinemaManege;
	}

	/**
	 * Sends the position together with the data version of the result currently loaded.
	 */
	public static void requestResult631(double latitude, double longitude,
			RequestHelper.OnResult OnResultCallback) {
		RequestHelper.request631(OnResultCallback, latitude, longitude,
				result631.dataversion);
	}

	/**
	 * copyFile skips the copy when the target already exists, so an existing cached copy is kept
	 * over the bundled one.
	 */
	public static void moveAssetFiles() {
		String filename = "json631.txt";

		InputStream in;
		try {
			in = WinCRMApp.getApplication().getAssets().open(filename);
			copyFile(in, filename);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Result631 getResult631() {
		return result631;
	}

	public void setResult631(Result631 result) {
		synchronized (lock) {
			// The map is cleared before the check, so a result with no areas leaves no cinemas
			// while result631 keeps its old value.
			cinemas.clear();
			if (result.areas.size() > 0) {
				result631 = result;
				for (int i = 0; i < result631.areas.size(); i++) {
					Area area = result631.areas.get(i);
					for (int j = 0; j < area.cienmas.size(); j++) {
						// A POI found in more than one area keeps the cinema from the later area.
						cinemas.put(area.cienmas.get(j).poi,
								area.cienmas.get(j));
					}
				}
			}
		}
	}

	public Cinema getCinema(String poicode) {
		synchronized (lock) {
			return (Cinema) cinemas.get(poicode);
		}
	}

	public int getCinemaNum() {
		synchronized (lock) {
			return cinemas.size();
		}
	}

	/**
	 * Counts cinemas whose effictive flag differs from Cinema.NOOK; getPOICinema skips the same
	 * set.
	 */
	public int getEffectCinemaNum() {
		synchronized (lock) {
			int num = 0;
			for (String key : cinemas.keySet()) {
				Cinema cinema = (Cinema) cinemas.get(key);
				if (!cinema.effictive.equals(Cinema.NOOK)) {
					num++;
				}
			}
			return num;
		}
	}

	public Cinema getPOICinema(double latiude, double longiude) {
		synchronized (lock) {
			// A position of (0, 0), or one with Double.MIN_VALUE in either coordinate, returns
			// null before any distance is computed.
			if (latiude == 0 && longiude == 0) {
				return null;
			}
			if (latiude == Double.MIN_VALUE || longiude == Double.MIN_VALUE) {
				return null;
			}

			Cinema resultcinema = null;
			double temp = 0;

			if (cinemas != null) {
				for (String key : cinemas.keySet()) {
					Cinema cinema = (Cinema) cinemas.get(key);
					if (cinema != null) {
						if (cinema.effictive.equals(Cinema.NOOK))
							continue;
						double result = caculate(latiude, longiude,
								cinema.latitude, cinema.longitude);
						if (resultcinema == null) {
							resultcinema = cinema;
							temp = result;
						} else if (result < temp) {
							temp = result;
							resultcinema = cinema;
						}
					}
				}
			}
			return resultcinema;
		}
	}

	public Cinema getCommandCinema() {
		if (result631 == null) {
			Parse631json();
		}
		// Looks up the result's defaultCinemapoi; null when that POI has no cinema in the map.
		return getCinema(result631.defaultCinemapoi);
	}

	/**
	 * Passes each pair to LocationHelper.makePoint in the order received and returns the map SDK's
	 * distance between the two points.
	 */
	private double caculate(double x1, double y1, double x2, double y2) {
		GeoPoint point1 = LocationHelper.makePoint(x1, y1);
		GeoPoint point2 = LocationHelper.makePoint(x2, y2);
		return DistanceUtil.getDistance(point1, point2);
	}

	/**
	 * Does nothing when the file is missing, so the current result and map stay as they are.
	 */
	public void Parse631json() {
		synchronized (lock) {
			String filename = "json631.txt";
			String BasePath = WinCRMApp.getApplication().getFilesDir()
					.getAbsolutePath();
			String filepath = BasePath + File.separator + "json"
					+ File.separator + filename;
			File file;

			try {
				file = new File(filepath);
				if (file.exists()) {
					InputStream in = new FileInputStream(file);
					InputStreamReader reader = new InputStreamReader(in, "utf-8");
					BufferedReader bufferReader = new BufferedReader(reader);
					String line = "";
					StringBuffer strBuffer = new StringBuffer();
					// readLine drops line breaks and the lines are joined with no separator, so
					// the JSON arrives as one line.
					while ((line = bufferReader.readLine()) != null) {
						strBuffer.append(line);
					}
					if (Util.notEmpty(strBuffer.toString())) {
						result631.parse(strBuffer.toString());
						// Passing the same object rebuilds the POI map from the freshly parsed
						// areas.
						setResult631(result631);
					}

					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public String getCinemaName(Context context) {

		// An unknown POI yields an empty string rather than null; getCinemaPlatFormType does the
		// same.
		String poiCode = LocationHelper.getPOI(context);
		Cinema cinema = getCinema(poiCode);
		return cinema != null ? cinema.name : "";

	}

	public String getCinemaPlatFormType(Context context) {
		String poiCode = LocationHelper.getPOI(context);
		Cinema cinema = getCinema(poiCode);
		return cinema != null ? cinema.platformtype : "";
	}

	/**
	 * Overwrites files/json/json631.txt, creating the directory first; the in-memory result and
	 * map stay unchanged until Parse631json runs.
	 */
	public void update631Json(String str) {
		synchronized (lock) {
			String filename = "json631.txt";
			String BasePath = WinCRMApp.getApplication().getFilesDir()
					.getAbsolutePath();
			String filepath = BasePath + File.separator + "json"
					+ File.separator;
			File file;
			try {
				File iosPath = new File(filepath);
				if (!iosPath.exists()) {
					iosPath.mkdirs();
				}

				String ret = filepath + filename;
				file = new File(ret);

				if (!file.exists()) {
					file.delete();
				}

				FileOutputStream ostream = new FileOutputStream(file);
				OutputStreamWriter writer = new OutputStreamWriter(ostream,
						"UTF-8");
				writer.write(str);
				writer.flush();
				writer.close();
				ostream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Writes files/json/<filename> only when no such file exists yet; empty content writes
	 * nothing, and line breaks are dropped as in Parse631json.
	 */
	public static void copyFile(InputStream in, String filename) {
		String ret;
		String filepath;

		String BasePath = WinCRMApp.getApplication().getFilesDir()
				.getAbsolutePath();
		filepath = BasePath + File.separator + "json" + File.separator;
		File file;
		try {
			File iosPath = new File(filepath);
			if (!iosPath.exists()) {
				iosPath.mkdirs();
			}
			ret = filepath + filename;
			file = new File(ret);
			if (!file.exists()) {
				InputStreamReader reader = new InputStreamReader(in, "utf-8");
				BufferedReader bufferReader = new BufferedReader(reader);
				String line = "";
				StringBuffer strBuffer = new StringBuffer();
				while ((line = bufferReader.readLine()) != null) {
					strBuffer.append(line);
				}
				if (Util.notEmpty(strBuffer.toString())) {

					String str = strBuffer.toString();

					FileOutputStream ostream = new FileOutputStream(file);
					OutputStreamWriter writer = new OutputStreamWriter(ostream,
							"UTF-8");
					writer.write(str);
					writer.flush();
					writer.close();
					ostream.close();
				}

				in.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the hall.txt asset whole and parses it as a 630 result; any exception gives null.
	 */
	protected ResultBase onParse() {

		Result630 result = null;
		String filename = "hall.txt";
		InputStream in;

		try {

			in = WinCRMApp.getApplication().getAssets().open(filename);

			byte[] buffer = new byte[1024];
			int len = -1;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			String content = new String(bytes.toByteArray(), "UTF-8");
			// Drops anything before the first brace; with no brace indexOf gives -1, substring
			// throws, and the method returns null.
			content = content.substring(content.indexOf("{"));
			result = new Result630();
			result.parse(content);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	/**
	 * 当user切换影院的时候，清楚APP的在缓存中的所有信息，（订单信息以及ticket信息）以及更换poi，重新同步
	 * 信息，并且重新生成request的URL
	 * 
	 * @param context
	 * @param cinemaPOI
	 */
	public void switchCinema(Context context, String cinemaPOI) {

		// 当切换影院的时候，清除本地的通知
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();

		Result601 result601 = TicketData.getResult601();
		if (result601 != null) {
			result601.clear();
		}
		Result602 result602 = TicketData.getResult602();
		if (result602 != null) {
			result602.clear();
		}

		// One map instance is shared by all 21 protocol numbers below, each getting poi set to the
		// new cinema.
		HashMap<String, String> poiMap = new HashMap<String, String>();
		poiMap.put("poi", cinemaPOI);
		MemberPersist.clear();
		WinBase.setProtocolArgs(302, poiMap);
		WinBase.setProtocolArgs(398, poiMap);
		WinBase.setProtocolArgs(601, poiMap);
		WinBase.setProtocolArgs(602, poiMap);
		WinBase.setProtocolArgs(603, poiMap);
		WinBase.setProtocolArgs(604, poiMap);
		WinBase.setProtocolArgs(606, poiMap);
		WinBase.setProtocolArgs(607, poiMap);
		WinBase.setProtocolArgs(630, poiMap);
		WinBase.setProtocolArgs(632, poiMap);
		WinBase.setProtocolArgs(633, poiMap);
		WinBase.setProtocolArgs(634, poiMap);
		WinBase.setProtocolArgs(635, poiMap);
		WinBase.setProtocolArgs(636, poiMap);
		WinBase.setProtocolArgs(637, poiMap);
		WinBase.setProtocolArgs(639, poiMap);
		WinBase.setProtocolArgs(640, poiMap);
		WinBase.setProtocolArgs(641, poiMap);
		WinBase.setProtocolArgs(642, poiMap);
		WinBase.setProtocolArgs(643, poiMap);
		WinBase.setProtocolArgs(644, poiMap);
		// The stored POI changes only after the caches are cleared and the arguments rebound, and
		// the sync broadcast comes last.
		LocationHelper.setPOI(context, cinemaPOI);

		// 启动同步service
		context.sendBroadcast(new Intent(SyncConstants.getSyncAction()));

	}

}
