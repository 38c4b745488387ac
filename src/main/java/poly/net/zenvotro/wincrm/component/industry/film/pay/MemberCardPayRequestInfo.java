/*
 * Gathers the values for a member card payment: poi, order number, card number, an access token
 * and three amounts. The three totals are independent doubles. Nothing here derives or checks one
 * from another, so each stays 0.0 until it is set.
 */
package poly.net.zenvotro.wincrm.component.industry.film.pay;

public class MemberCardPayRequestInfo {
	private String poi;
	private double totalprice;
	private double totalfee;
	private double totalservicecharge;
	private String cardno;
	private String orderno;
	/**
	 * Held as plain text and returned unchanged by its getter.
	 */
	private String accesstoken;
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
	public double getTotalfee() {
		return totalfee;
	}
	public void setTotalfee(double totalfee) {
		this.totalfee = totalfee;
	}
	public double getTotalservicecharge() {
		return totalservicecharge;
	}
	public void setTotalservicecharge(double totalservicecharge) {
		this.totalservicecharge = totalservicecharge;
	}
	public String getCardno() {
		return cardno;
	}
	public void setCardno(String cardno) {
		this.cardno = cardno;
	}
	public String getOrderno() {
		return orderno;
	}
	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}
	public String getAccesstoken() {
		return accesstoken;
	}
	public void setAccesstoken(String accesstoken) {
		this.accesstoken = accesstoken;
	}
	
}
