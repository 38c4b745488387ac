/*
 * One row of seats keyed by the string form of yCoord, so adding a seat with the same yCoord
 * replaces the earlier one.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.cinema;

import java.util.HashMap;
import java.util.Map;

/**
 * 影院影厅座位排
 */

public class Row {
	//key == Seat.ycoord
	public Map<String, Seat> seats = new HashMap<String, Seat>();
	public int rowId;	// 该排的次序
	public int seatNum = 0;	// 该排的座位数
	public String name = "";	// 该排的名称
	

	public Seat getSeat(int ycoord) {
		return seats.get(String.valueOf(ycoord));
	}
	
	public void add(Seat seat) {
		seats.put(String.valueOf(seat.yCoord), seat);
	}
	
	public void sort() {
		// no need to sort any
	}
        
        /**
         * 将该排中状态正常的座位设为已订，使其不可选
         */
        public void disSelected()
        {
            // Walks keys 0 to size-1, so it relies on the columns running from 0 without gaps, as
            // Section.sort leaves them. Only seatType changes; status stays ok.
            for (int i = 0; i < seats.size(); i++)
            {
                if (getSeat(i).status.equals(Seat.STATUS_OK)){
                	getSeat(i).seatType = Seat.SEATTYPE_BOOKED;
                }
            }
        }
        
        /**
         * 获取第一个可用的座位
         * @return
         */
        public Seat getFirstAvalibleSeat()
        {
        	Seat seat = null;
            // Tests status, not seatType, so a seat marked booked by disSelected still counts as
            // available here and in getLastAvalibleSeat.
            for (int i = 0; i < seats.size(); i++)
            {
                if (getSeat(i).status.equals(Seat.STATUS_OK))
                {
                	seat = getSeat(i);
                	break;
                }
            }
            
            return seat;
        }
        
        /**
         * 获取最后一个可用的座位
         * @return
         */
        public Seat getLastAvalibleSeat()
        {
        	Seat seat = null;
            for (int i = seats.size()-1; i >=0; i--)
            {
                if (getSeat(i).status.equals(Seat.STATUS_OK))
                {
                	seat = getSeat(i);
                	break;
                }
            }
            return seat;
        }
}
