/*
 * Describes one show room by id, name, a seat count and an array of ShowRoomSeat entries. equals
 * and hashCode use id only, and toString appends every seat's text after the room fields.
 */
package poly.net.zenvotro.wincrm.component.industry.film.cinema;

import java.io.Serializable;

public class ShowRoom implements Serializable {
	private static final long serialVersionUID = -3142361412018715186L;
	private String id;
	private String name;
	/**
	 * seatamount is set on its own, and nothing here keeps it equal to the length of roomseat.
	 */
	private int seatamount;
	private ShowRoomSeat[] roomseat;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSeatamount() {
		return seatamount;
	}

	public void setSeatamount(int seatamount) {
		this.seatamount = seatamount;
	}

	public ShowRoomSeat[] getRoomseat() {
		return roomseat;
	}

	public void setRoomseat(ShowRoomSeat[] roomseat) {
		this.roomseat = roomseat;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;

		// Any argument that is not a ShowRoom, including null, leaves result false.
		if (o instanceof ShowRoom) {
			ShowRoom room = (ShowRoom) o;
			result = id.equals(room.id);
		}

		return result;
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public String toString() {
		String ret = " id:" + id + " name:" + name + " seatamount:"
				+ seatamount;

		// Seats are appended back to back with no separator, and a null array adds nothing.
		if (roomseat != null) {
			for (ShowRoomSeat seat : roomseat) {
				ret += seat.toString();
			}
		}

		return ret;
	}
}
