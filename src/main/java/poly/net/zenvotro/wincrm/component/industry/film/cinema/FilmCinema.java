/*
 * Describes one cinema with its name, poi, coordinates, an effictive flag, an external id,
 * customer service text and two ticket counts. Identity rests on poi alone, because equals and
 * hashCode both read only that field. Two instances with the same poi but different names are
 * therefore equal, and a hash set keeps only one of them. isEffective compares the flag against
 * the OK constant.
 */
package poly.net.zenvotro.wincrm.component.industry.film.cinema;

import java.io.Serializable;

public class FilmCinema implements Serializable {
	private static final long serialVersionUID = -6361472837817189194L;
	private String name;
	/**
	 * Starts as an empty string rather than null, so equals can call poi.equals on an instance
	 * whose setter was never called.
	 */
	private String poi = "";
	private double longitude;
	private double latitude;
	private String effictive;
	private String externalid;
	private String ticketmachine;
	private String customerservicephone;
	private String customerservicetime;
	private int memberticketnum;
	private int orderticketnum;
	
	/**
	 * These are the flag values for effictive. isEffective tests only against OK, so NOOK, any
	 * other string and null all count as not effective.
	 */
	public static String OK = "1";
	public static String NOOK = "0";
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPoi() {
		return poi;
	}

	/**
	 * Setter for poi under the name setPoicode; the class declares no setPoi.
	 */
	public void setPoicode(String poi) {
		this.poi = poi;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getEffictive() {
		return effictive;
	}

	public void setEffictive(String effictive) {
		this.effictive = effictive;
	}

	public String getExternalid() {
		return externalid;
	}

	public void setExternalid(String externalid) {
		this.externalid = externalid;
	}

	public String getTicketmachine() {
		return ticketmachine;
	}

	public void setTicketmachine(String ticketmachine) {
		this.ticketmachine = ticketmachine;
	}

	public String getCustomerservicephone() {
		return customerservicephone;
	}

	public void setCustomerservicephone(String customerservicephone) {
		this.customerservicephone = customerservicephone;
	}

	public String getCustomerservicetime() {
		return customerservicetime;
	}

	public void setCustomerservicetime(String customerservicetime) {
		this.customerservicetime = customerservicetime;
	}

	public int getMemberticketnum() {
		return memberticketnum;
	}

	public void setMemberticketnum(int memberticketnum) {
		this.memberticketnum = memberticketnum;
	}

	public int getOrderticketnum() {
		return orderticketnum;
	}

	public void setOrderticketnum(int orderticketnum) {
		this.orderticketnum = orderticketnum;
	}

	/**
	 * Putting OK first makes a null effictive yield false instead of throwing; "1" gives true and
	 * "0" gives false.
	 */
	public boolean isEffective() {
		return OK.equals(effictive);
	}
	
	@Override
	public boolean equals(Object o) {
		// instanceof also rejects null, so equals(null) returns false.
		if(! (o instanceof FilmCinema)){
			return false;
		}
		
		FilmCinema cinema = (FilmCinema)o;
		
		return poi.equals(cinema.poi);
	}

	@Override
	public int hashCode() {
		return poi == null ? 0 : poi.hashCode();
	}

	@Override
	public String toString() {
		return "name:" + name 
				+ " poicode:" + poi 
				+ " longitude:" + longitude 
				+ " latitude:" + latitude 
				+ " effictive:" + effictive;
	}
}
