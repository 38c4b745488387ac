/*
 * Plain data for one seat: its section, labels, grid coordinates and three separate string fields
 * for seat type, status and kind, each with its own constant set below.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.cinema;

public class Seat {
    public static final String STATUS_OK = "ok";
    public static final String STATUS_REPAIR = "repair";
    public static final String STATUS_NULLSEAT = "NULLSEAT";
    public static final String SEATTYPE_BOOKED = "booked";
    public static final String SEATTYPE_SELECT = "selected";
    public static final String SEATTYPE_SELLED = "selled";
    public static final String SEATTYPE_LOCKED = "locked";
    public static final String SEATTYPE_UNABLE = "unable";
    public static final String SEATTYPE_OK = "ok";
    public static final String SEATTYPE_REPAIR = "repair";
    public static final String TYPE_CHENGREN = "chengren";
    public static final String TYPE_SHUANGREN = "shuangren";
    public static final String TYPE_DANREN = "danren";
    public static final String TYPE_VIP = "vip";
    public static final String TYPE_NULL = "null";

	public String sectionid = Hall.NORMAL_ID; //区域id
	public String sectionname = Hall.NORMAL_NAME;

	/**
	 * 座位编号， 座位信息的Key
	 */
	public String cineSeatId;
	/**
	 * 那一列
	 */
	public String column;
	/**
	 * 哪一排
	 */
	public String row;
	/**
	 * Grid position inside its section: xCoord is the row index and yCoord the column index, as
	 * Section.getSeat and Row.add use them.
	 */
	public int xCoord;
	public int yCoord;
	/**
	 * 座位类型 (unable 不可选。借用到锁定座位) (selled 销售不可选)
	 */
	public String seatType;
	/**
	 * 座位状态 （ok 正常，repair 维修） 
	 */
	public String status;
	/**
	 * 座位的类型（单人、双人等），无效座位为null
	 */
	public String type;

	/*包含多人座位时，标记ID1_排_列_ID2_排_列*/
	public String loveseats;

    /**
     * True for any non-empty loveseats value; Section.getQLSeat reads the partner's row and column
     * from it.
     */
    public boolean isQLSeat() {
        return loveseats != null && !loveseats.equals("");
    }
}
