/*
 * Holds the live state of one seat: its cineseatid, x and y coordinates, row, column and a status
 * string that is matched against the SEAT_STATUS constants. isStatusValid is true only for the
 * "ok" status in any letter case. The selled, locked, booked and "wom" values all yield false.
 * Equality and hashing use cineseatid alone.
 */
package poly.net.zenvotro.wincrm.component.industry.film.cinema;

import java.io.Serializable;

public class ShowRoomSeatRealStatus implements Serializable {
	private static final long serialVersionUID = 7995600462564310804L;
	
	public static final String SEAT_STATUS_OK = "ok";
	public static final String SEAT_STATUS_SELLED = "selled";
	public static final String SEAT_STATUS_LOCKED = "locked";
	public static final String SEAT_STATUS_BOOKED = "booked";
	public static final String SEAT_STATUS_NOT_USABLE = "wom";
	
	/**
	 * 座位id
	 */
	private String cineseatid;

	/**
	 * 横坐标
	 */
	private int x;

	/**
	 * 纵坐标
	 */
	private int y;

	/**
	 * 行
	 */
	private int rowvalue;

	/**
	 * 列
	 */
	private int columnvalue;
	
	/**
	 * 座位状态
	 */
	private String seatstatus;
	
	/**
	 * Putting the constant first makes a null status return false, and "OK" and "ok" both return
	 * true.
	 */
	public boolean isStatusValid() {
		return SEAT_STATUS_OK.equalsIgnoreCase(seatstatus);
	}
	
	public String getCineSeatId() {
		return cineseatid;
	}

	public void setCineSeatId(String cineseatid) {
		this.cineseatid = cineseatid;
	}

	/**
	 * Accessor names differ from the field names: xCoord maps to x, yCoord to y, row to rowvalue,
	 * column to columnvalue, and status to seatstatus.
	 */
	public int getxCoord() {
		return x;
	}

	public void setxCoord(int xCoord) {
		this.x = xCoord;
	}

	public int getyCoord() {
		return y;
	}

	public void setyCoord(int yCoord) {
		this.y = yCoord;
	}

	public int getRow() {
		return rowvalue;
	}

	public void setRow(int row) {
		this.rowvalue = row;
	}

	public int getColumn() {
		return columnvalue;
	}

	public void setColumn(int column) {
		this.columnvalue = column;
	}
	
	public String getStatus() {
		return seatstatus;
	}

	public void setStatus(String status) {
		this.seatstatus = status;
	}
	
	@Override
	public boolean equals(Object o){
		boolean result = false;
		
		if(o instanceof ShowRoomSeatRealStatus){
			ShowRoomSeatRealStatus seat = (ShowRoomSeatRealStatus)o;
			result = cineseatid.equals(seat.cineseatid);
		}
		
		return result;
	}

	@Override
	public int hashCode() {
		return cineseatid == null ? 0 : cineseatid.hashCode();
	}

	@Override
	public String toString() {
		return " cineSeatId:" + cineseatid 
				+ " xCoord:" + x
				+ " yCoord:" + y 
				+ " row:" + rowvalue 
				+ " column:" + columnvalue 
				+ " status:" + seatstatus;
	}
}
