/*
 * Pairs an orderno with a poi string as two plain settable fields, with no checks or derived
 * values.
 */
package poly.net.zenvotro.wincrm.component.industry.film.pay;

public class MemberCardPayCancelRequestInfo {
	private String orderno;
	private String poi;
	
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
}
