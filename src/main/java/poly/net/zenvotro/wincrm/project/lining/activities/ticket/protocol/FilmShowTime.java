/*
 * One screening of a film, with date, time, room, type and prices held as strings. The fee fields
 * keep their defaults until overwritten, and extprices holds per-section Extprice entries.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol;

import java.util.ArrayList;
import java.util.List;

import poly.net.zenvotro.wincrm.project.lining.util.XLog;

public class FilmShowTime {
	/**
	 * The two feeType values; a new show time uses "1" until it is set otherwise.
	 */
	public static String FEETYPEE_ZHANG = "1";
	
	public static String FEETYPEE_ORDER = "2";
	
	public String id;
	public String filmId;
	public String date;
	public String time;
	
	public String week;
	public String price;
	public String memberPrice;
	public String marketprice;
	
	public String lowestprice;
	
	//非会员价格
	public String nofeePrice = "0.0";
	//会员费
	public String memberFee = "1.0";
	//非会员费
	public String nomemberFee = "3.0";
	//标识是走会员费还是按单计费
	public String feeType = FEETYPEE_ZHANG;

	public String showRoom; 
	public String showRoomId;
	public String showType; // 放映类型 如3D
	public String showLan;
	
	public List<Extprice> extprices = new ArrayList<Extprice>();
	
	/**
	 * Logs only some of the fields; filmId and the member, market and lowest prices are left out.
	 */
	public void dump() {
		XLog.d(getClass().getSimpleName(), ":",
				"id:", id, 
				"date:", date,
				"time:", time,
				"week:", week,
				"price:", price,
				"nofeePrice", nofeePrice,
				"memberFee", memberFee,
				"nonmemberFee", nomemberFee,
				"showRoom:", showRoom,
				"showType:", showType,
				"showLan", showLan
				);
	}
	
}
