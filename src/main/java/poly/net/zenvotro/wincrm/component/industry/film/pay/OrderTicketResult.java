/*
 * Holds the outcome of a ticket order: poi, order number, total price, showtime id, the
 * OrderSeatInfo array and an AliPayInfo block with payment and coupon data. Both nested values are
 * returned as the references the setters stored, and each stays null until it is set.
 */
package poly.net.zenvotro.wincrm.component.industry.film.pay;

import poly.net.zenvotro.wincrm.component.industry.film.cinema.OrderSeatInfo;

public class OrderTicketResult {
	private String poi;
	private double totalprice;
	private String orderno;
	private OrderSeatInfo[] seatinfo;
	private String showtimeid;
	private AliPayInfo alipay;
	
	public String getPoi() {
		return poi;
	}
	public void setPoi(String poi) {
		this.poi = poi;
	}
	public double getTotalprice() {
		return totalprice;
	}
	public void setTotalprice(double totalprice) {
		this.totalprice = totalprice;
	}
	public String getOrderno() {
		return orderno;
	}
	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}
	public OrderSeatInfo[] getSeatinfo() {
		return seatinfo;
	}
	public void setSeatinfo(OrderSeatInfo[] seatinfo) {
		this.seatinfo = seatinfo;
	}
	public String getShowtimeid() {
		return showtimeid;
	}
	public void setShowtimeid(String showtimeid) {
		this.showtimeid = showtimeid;
	}
	public AliPayInfo getAlipay() {
		return alipay;
	}
	public void setAlipay(AliPayInfo alipay) {
		this.alipay = alipay;
	}

}
