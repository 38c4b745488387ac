/*
 * Holds a member card price quote for an order. It has per-ticket and total prices, a fee, a
 * service charge, a totalbutie amount, available points, a period string, a discount and a ticket
 * count. Every field is an unvalidated value that is set and read through accessors, and none is
 * computed from the others here.
 */
package poly.net.zenvotro.wincrm.component.industry.film.pay;

public class MemberCardPriceQueryResult {
	private String poi;
	private String orderno;
	private double ticketprice;
	private double totalprice;
	private double totalfee;
	private double totalservicecharge;
	private double totalbutie;
	/**
	 * Points, discount and ticket count are ints and default to 0 until set, while the amounts are
	 * doubles that default to 0.0.
	 */
	private int avaiablepoint;
	private String period;
	/**
	 * discount is an int, so a fractional discount cannot be stored here.
	 */
	private int discount;
	private int buyticketsnum;
	public String getPoi() {
		return poi;
	}
	public void setPoi(String poi) {
		this.poi = poi;
	}
	public String getOrderno() {
		return orderno;
	}
	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}
	public double getTicketprice() {
		return ticketprice;
	}
	public void setTicketprice(double ticketprice) {
		this.ticketprice = ticketprice;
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
	public double getTotalbutie() {
		return totalbutie;
	}
	public void setTotalbutie(double totalbutie) {
		this.totalbutie = totalbutie;
	}
	public int getAvaiablepoint() {
		return avaiablepoint;
	}
	public void setAvaiablepoint(int avaiablepoint) {
		this.avaiablepoint = avaiablepoint;
	}
	public String getPeriod() {
		return period;
	}
	public void setPeriod(String period) {
		this.period = period;
	}
	public int getDiscount() {
		return discount;
	}
	public void setDiscount(int discount) {
		this.discount = discount;
	}
	public int getBuyticketsnum() {
		return buyticketsnum;
	}
	public void setBuyticketsnum(int buyticketsnum) {
		this.buyticketsnum = buyticketsnum;
	}

}
