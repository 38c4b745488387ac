/*
 * Collects what a ticket order carries: film, showtime and cinema ids, a source, an order type, a
 * customer id, a poi and an OrderSeatInfo array of seats. Each field is a plain value with
 * matching accessors. The seat array is stored and returned as the same reference.
 */
package poly.net.zenvotro.wincrm.component.industry.film.pay;

import poly.net.zenvotro.wincrm.component.industry.film.cinema.OrderSeatInfo;

public class OrderTicketReqeustInfo {
	private String filmid;
	private String showtimeid;
	private String cinemaid;
	private String source;
	/**
	 * ordertype is an int that defaults to 0 until set, like the int ordertype in the seat status
	 * request.
	 */
	private int ordertype;
	private String customerid;
	private OrderSeatInfo[] seatinfo;
	private String poi;

	
	public String getFilmid() {
		return filmid;
	}
	public void setFilmid(String filmid) {
		this.filmid = filmid;
	}
	public String getShowtimeid() {
		return showtimeid;
	}
	public void setShowtimeid(String showtimeid) {
		this.showtimeid = showtimeid;
	}
	public String getCinemaid() {
		return cinemaid;
	}
	public void setCinemaid(String cinemaid) {
		this.cinemaid = cinemaid;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public int getOrdertype() {
		return ordertype;
	}
	public void setOrdertype(int ordertype) {
		this.ordertype = ordertype;
	}
	public String getCustomerid() {
		return customerid;
	}
	public void setCustomerid(String customerid) {
		this.customerid = customerid;
	}
	public OrderSeatInfo[] getSeatinfo() {
		return seatinfo;
	}
	public void setSeatinfo(OrderSeatInfo[] seatinfo) {
		this.seatinfo = seatinfo;
	}
	public String getPoi() {
		return poi;
	}
	public void setPoi(String poi) {
		this.poi = poi;
	}

}
