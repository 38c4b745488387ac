/*
 * Parses a ticket-quantity response into the booking limit, the server time and a list of
 * TicketItem entries. onParse rebuilds the list on each call, clear() resets all fields, and
 * dump() logs the count and each entry.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import poly.net.zenvotro.wincrm.project.lining.util.XLog;

/**
 * 请求获取影票数量结果
 * 
 */
public class Result632 extends ResultBase
{

    public static final String STICKETS       = "tickets";
    public static final String SMARTKETPRICE  = "marketprice";
    public static final String SPRICE         = "price";
    public static final String SNAME          = "name";
    public static final String SQUANTITY      = "quantity";
    public static final String SFILMID        = "filmid";
    public static final String SMAXIMUMBOOKNUM = "maximumbooknum";
    public static final String SSERVERTIME    = "servertime";
    public static final String SSHOWTIMEID    = "showtimeid";

    /**
     * Parsed milliseconds, or 0 when servertime is missing or blank.
     */
    public long     serverTime;

    
    public String maximumbooknum;
    public List<TicketItem> tickets = new ArrayList<TicketItem>(32);

    /**
     * 
     * 请求获取影票数量结果 构造函数
     * 
     */
    public Result632()
    {

    }

    @Override
    protected void onParse(JSONObject json) throws Exception
    {
        // Falls back to "10" when the key is absent, so getMaxBookNum still has a number to parse.
        maximumbooknum = json.optString(SMAXIMUMBOOKNUM, "10");

        String sSeverTime = json.optString(SSERVERTIME, "");

        if (null != sSeverTime && sSeverTime.trim().length() > 0)
        {
            serverTime = parseTime("yyyyMMdd HH:mm:ss", sSeverTime);
        }
        else
        {
            serverTime = 0; // 为了区别为null的情况
        }

        // Emptied first so a second parse does not append to the earlier tickets.
        tickets.clear();

        // The tickets array and all five keys of each entry are required; any missing one throws
        // out of onParse.
        JSONArray ticketsArray = json.getJSONArray(STICKETS);

        for (int i = 0; i < ticketsArray.length(); i++)
        {
            TicketItem t = new TicketItem();
            JSONObject o = ticketsArray.getJSONObject(i);
            t.name = o.getString(SNAME);
            t.price = o.getString(SPRICE);
            t.quantity = o.getString(SQUANTITY);
            t.id = o.getString(SFILMID);
            t.showTimeId = o.getString(SSHOWTIMEID);

            tickets.add(t);
        }
    }

    public int getMaxBookNum()
    {
        // Throws NumberFormatException on non-numeric text, including the empty string that
        // clear() sets.
        return Integer.valueOf(maximumbooknum);
    }

    @Override
    public void clear()
    {
        super.clear();

        maximumbooknum = "";
        serverTime = 0;
        tickets.clear();
    }

    @Override
    public void dump()
    {
        super.dump();
        XLog.d("Ticket Count:", tickets.size());
        for (TicketItem item : tickets)
        {
            item.dump();
            XLog.d();
        }
    }

}
