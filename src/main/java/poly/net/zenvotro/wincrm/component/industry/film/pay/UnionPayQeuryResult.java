/*
 * Pairs a poi with a success value kept as a String, so callers compare text rather than test a
 * boolean.
 */
package poly.net.zenvotro.wincrm.component.industry.film.pay;

public class UnionPayQeuryResult {
	private String poi;
	private String success;
	public String getPoi() {
		return poi;
	}
	public void setPoi(String poi) {
		this.poi = poi;
	}
	public String getSuccess() {
		return success;
	}
	public void setSuccess(String success) {
		this.success = success;
	}
	
}
