/*
 * Carries an order type and a showtime id as a plain mutable holder, with one getter and one
 * setter per field and no checks.
 */
package poly.net.zenvotro.wincrm.component.industry.film.cinema;

public class CinemaSeatsRealStatusRequestInfo {
	private int ordertype;
	private String showtimeid;

	public int getOrdertype() {
		return ordertype;
	}

	public void setOrdertype(int ordertype) {
		this.ordertype = ordertype;
	}

	public String getShowtimeid() {
		return showtimeid;
	}

	public void setShowtimeid(String showtimeid) {
		this.showtimeid = showtimeid;
	}
	
	
}
