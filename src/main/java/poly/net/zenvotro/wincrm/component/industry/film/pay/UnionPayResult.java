/*
 * Holds a payment response for an order: poi, order number, a tn value, a signature and an order
 * time, all as strings. No field is checked, parsed or verified here, and the getters return
 * exactly what the setters stored.
 */
package poly.net.zenvotro.wincrm.component.industry.film.pay;

public class UnionPayResult {
	private String poi;
	private String orderno;
	private String tn;
	private String signature;
	private String ordertime;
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
	public String getTn() {
		return tn;
	}
	public void setTn(String tn) {
		this.tn = tn;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public String getOrdertime() {
		return ordertime;
	}
	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}

}
