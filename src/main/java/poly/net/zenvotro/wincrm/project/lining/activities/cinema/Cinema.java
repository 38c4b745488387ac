/*
 * Holds one cinema's public descriptive fields and reads the cached "630" hall data that
 * OrderPersist stores by POI and building code. needUpdate measures the age of the save time
 * stored for the device's current POI. getHall parses the JSON stored under this cinema's own poi
 * field into a Result630.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.cinema;

import poly.net.zenvotro.wincrm.WinCRMApp;
import poly.net.zenvotro.wincrm.component.location.LocationHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.OrderPersist;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result630;
import poly.net.zenvotro.wincrm.project.lining.util.Util;
import poly.net.zenvotro.wincrm.project.lining.util.XLog;

public class Cinema {
	public final static String DINGXIN = "0";
	public final static String HUOFENGHUANG = "1";
	public final static String TIANXIAPIAOCHANG = "2";
	public static String OK = "1";
	public static String NOOK = "0";
	public static String TEMPRARYOK = "2";
	public final static int REQUEST_PERIOD=3600000;//一小时对应ms
	public String name;
	/**
	 * Defaults to DINGXIN ("0") unless the loader sets another platform type.
	 */
	public String platformtype=DINGXIN;
	public String poi;
	public double longitude;
	public double latitude;
	public String busline;
	public String address;
	public String customerServicePhone;
	public String customerServiceTime;
	public String addressImg;
	public String cinemaId;
	public int orderTicketNum;
	public int memberTicketNum;
	public int orderTicketGrabnum;
	public String effictive;

	//判断距上次保存的630数据是否已超过请求周期
	public boolean needUpdate(String buildingcode){
		// The POI comes from LocationHelper for the application, not from this cinema's poi field.
		long lasttime=OrderPersist.getSp630SaveTimeByPOI(LocationHelper.getPOI(WinCRMApp.getApplication()),buildingcode);
		long timegap= System.currentTimeMillis()-lasttime;
		// The gap must strictly exceed one period. For example, a save 30 minutes ago gives
		// 1,800,000 ms, so the result is false; 61 minutes ago gives 3,660,000 ms, so the result
		// is true.
		if(timegap>REQUEST_PERIOD){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Returns null when no JSON is stored. Otherwise errCode and roomId are set before parse runs
	 * on the JSON.
	 */
	public Result630 getHall(String buildingcode){
		Result630 result=null;
		String json=OrderPersist.getSp630ByPOI(poi, buildingcode);
		if(!Util.isEmpty(json)){
			result=new Result630();
			result.errCode=0;
			result.roomId=buildingcode;
			result.parse(json);
		}
		return result;
	}
	
	public void dump(){
		XLog.d("name:",name,"poicode:",poi,"longitude:",longitude,"latitude:",latitude, "effictive:",effictive);
	}
}
