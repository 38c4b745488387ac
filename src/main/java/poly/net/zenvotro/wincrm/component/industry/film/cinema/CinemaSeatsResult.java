/*
 * Pairs a poi string with a ShowRoom array, and the getter returns the same array reference the
 * setter stored, without copying it.
 */
package poly.net.zenvotro.wincrm.component.industry.film.cinema;

public class CinemaSeatsResult {
	private String poi;
	private ShowRoom[] room;
	public String getPoi() {
		return poi;
	}
	public void setPoi(String poi) {
		this.poi = poi;
	}
	public ShowRoom[] getRoom() {
		return room;
	}
	public void setRoom(ShowRoom[] room) {
		this.room = room;
	}
}
