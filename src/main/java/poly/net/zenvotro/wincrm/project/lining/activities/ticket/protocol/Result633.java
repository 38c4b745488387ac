/*
 * Parses the result of an order-and-lock-seats request into the poi string and one Seat per entry
 * of the orderseats array.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import poly.net.zenvotro.wincrm.project.lining.activities.cinema.Seat;

/**
 * 下单锁座请求结果
 * 
 */
public class Result633 extends ResultBase
{

    public String poi;
    public List<Seat> orderseats = new ArrayList<Seat>();
    
    /**
     * Constructor
     */
    public Result633()
    {

    }

    private void fillSeat(Seat seat, JSONObject json) throws Exception
    {
        // Both keys are required, and the server's seatStatus is stored into seatType; a missing
        // key throws out of onParse.
        seat.cineSeatId = json.getString("cineSeatId");
        seat.seatType = json.getString("seatStatus");
    }

    @Override
    protected void onParse(JSONObject json) throws Exception
    {
        // Cleared first so a reused instance holds only the seats of the latest response.
        orderseats.clear();

        this.poi = json.getString("poi");
        JSONArray orderseatsArr = json.getJSONArray("orderseats");

        for (int i = 0; i < orderseatsArr.length(); i++)
        {
            Seat seat = new Seat();
            JSONObject ob = orderseatsArr.getJSONObject(i);
            fillSeat(seat, ob);
            orderseats.add(seat);
        }
    }

    @Override
    public void dump()
    {
        super.dump();
    }
}
