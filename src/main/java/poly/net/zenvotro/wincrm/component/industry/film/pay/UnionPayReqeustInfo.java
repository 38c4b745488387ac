/*
 * Collects a payment request's poi, order number, orderaccount, order description and unionpayver,
 * all as strings. orderaccount is a String that is not parsed here, so its format is left to
 * whoever sets it.
 */
package poly.net.zenvotro.wincrm.component.industry.film.pay;

public class UnionPayReqeustInfo {
	private String poi;
	private String orderno;
	private String orderaccount;
	private String orderdesc;
	private String unionpayver;
	
	public String getUnionpayver() {
		return unionpayver;
	}
	public void setUnionpayver(String unionpayver) {
		this.unionpayver = unionpayver;
	}
	public String getOrderno() {
		return orderno;
	}
	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}
	public String getPoi() {
		return poi;
	}
	public void setPoi(String poi) {
		this.poi = poi;
	}
	public String getOrderaccount() {
		return orderaccount;
	}
	public void setOrderaccount(String orderaccount) {
		this.orderaccount = orderaccount;
	}
	public String getOrderdesc() {
		return orderdesc;
	}
	public void setOrderdesc(String orderdesc) {
		this.orderdesc = orderdesc;
	}

}
