package poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol;

import org.json.JSONException;
import org.json.JSONObject;

import poly.net.zenvotro.wincrm.project.lining.activities.ticket.TicketData;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.TicketListActivity;
import poly.net.zenvotro.wincrm.project.lining.util.XLog;

public class SpecialTicketItem extends TicketItem
{
    public enum TicketStatus
    {
        IGNORE,
        NOTICE,
        WAITING,
        START,
        END
    };
    
    /**
     * Both durations are in seconds and are compared with the seconds until start in getStatus.
     */
    public static final int NOTICE_DURATION = 15 * 60;
    public static final int WAITING_DURATION = 5 * 60;
    
    public String dprice = ""; 
    public String startTime = "";
    public String endTime = "";
    private TicketStatus status;
    /**
     * Holds the parsed endTime, not startTime, for calcLeftTime; 0 means it has not been parsed
     * yet.
     */
    private long startTimeLong = 0;
    /**
     * Holds the parsed startTime for calcSaleSoonLeftTime; 0 means it has not been parsed yet.
     */
    private long begainSaleTimeLong = 0;

	@Override
	public boolean canStart()
	{
		try
		{
			long st = ResultBase.parseTime("yyyy-MM-dd HH:mm:ss", startTime);
			long et = ResultBase.parseTime("yyyy-MM-dd HH:mm:ss", endTime);
			
			long now = ResultBase.getServerTime();

			// Both ends are inclusive; an unparsable time returns false.
			if(now >= st && now <= et)
				return true;
			else
				return false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
    public TicketStatus getStatus()
    {
        try
        {
            long st = ResultBase.parseTime("yyyy-MM-dd HH:mm:ss", startTime);
            long et = ResultBase.parseTime("yyyy-MM-dd HH:mm:ss", endTime);
            
            // The window closes TicketListActivity.sOvertime seconds before endTime, so START ends
            // that early and END begins there.
            et -= TicketListActivity.sOvertime * 1000l;
            
            long now = ResultBase.getServerTime();
            if(now >= et)
                status = TicketStatus.END;
            else if (now >= st && now < et)
                status = TicketStatus.START;
            else
            {
                // Seconds until start: for example, 200 gives WAITING, 600 gives NOTICE (the range
                // is 300 to 899), and 900 or more gives IGNORE.
                long t = (st - now) / 1000;
                if(t < WAITING_DURATION) 
                    status = TicketStatus.WAITING;
                else if(t >= WAITING_DURATION && t < NOTICE_DURATION)
                    status = TicketStatus.NOTICE;
                else 
                    status = TicketStatus.IGNORE;
            }
        }
        catch (Exception e)
        {
            // A parse failure hides the item by reporting IGNORE.
            status = TicketStatus.IGNORE;
            e.printStackTrace();
        }
        
        return status;
    }
    
    public long getStartTime()
    {
    	try
        {
            return ResultBase.parseTime("yyyy-MM-dd HH:mm:ss", startTime);
        }
        catch (Exception e)
        {
            return 0;
        }
    }
    
    public long getStartLeftTime()
    {
    	try
        {
            long st = ResultBase.parseTime("yyyy-MM-dd HH:mm:ss", startTime);
            long now = ResultBase.getServerTime();
            // Milliseconds, negative once the start has passed; a parse failure returns 0, the
            // same value as at the exact start.
            return st - now;
        }
        catch (Exception e)
        {
            return 0;
        }
    }
    
    public long getStartedTime()
    {
    	try
        {
            long st = ResultBase.parseTime("yyyy-MM-dd HH:mm:ss", startTime);
            long now = ResultBase.getServerTime();
            return now - st;
        }
        catch (Exception e)
        {
            return 0;
        }
    }
    
	@Override
	public long getShowTime()
	{
		try
		{
			FilmShowTime filmtime = TicketData.getFilm(id).getShowTime(showTimeId);
			return ResultBase.parseTime("yyyy-MM-dd HH:mm:ss", filmtime.date + " " + filmtime.time);
		}
		catch (Exception e)
		{
			return 0;
		}
	}
	
	@Override
	public String getRawPrice(){
		try
		{
			FilmShowTime filmtime = TicketData.getFilm(id).getShowTime(showTimeId);
			return filmtime.price;
		}
		catch (Exception e)
		{
			return "0";
		}
	}
    
    public long calcActiveTime()
    {
        try
        {
            long st = ResultBase.parseTime("yyyy-MM-dd HH:mm:ss", startTime);
            long et = ResultBase.parseTime("yyyy-MM-dd HH:mm:ss", endTime);
            // Window length in milliseconds; -1 marks an unparsable time.
            return et - st;
        }
        catch (Exception e)
        {
            return -1;
        }
    }
    
    public long calcLeftTime()
    {
    	// Parsed only once, so later changes to endTime, for example through fromJSONObject, are
    	// not seen by this countdown.
    	if(startTimeLong == 0)
    	{
    		try
    		{
    		    startTimeLong = ResultBase.parseTime("yyyy-MM-dd HH:mm:ss", endTime);
	        }
	        catch (Exception e)
	        {
	            return -1;
	        }
    	}
        // Milliseconds left until endTime on the server clock; negative after it.
        return startTimeLong - ResultBase.getServerTime();
    }
    
    public long calcSaleSoonLeftTime()
    {
    	// Uses the same caching as calcLeftTime, here for startTime.
    	if(begainSaleTimeLong == 0)
    	{
    		try
    		{
    		    begainSaleTimeLong = ResultBase.parseTime("yyyy-MM-dd HH:mm:ss", startTime);
	        }
	        catch (Exception e)
	        {
	            return -1;
	        }
    	}
        return begainSaleTimeLong - ResultBase.getServerTime();
    }
    
    @Override
    public void dump()
    {
        XLog.d("id:", id, 
               "name:", name,
               "price:", price,
               "quantity:", quantity,
               "startTime:", startTime,
               "showTimeId:", showTimeId);
    }
    
    @Override
    public JSONObject toJSONObject() throws JSONException
    {
        // Omits price, and fromJSONObject below does not read it, so price keeps the "0.0" set by
        // clear after a round trip.
        JSONObject obj = new JSONObject();
        obj.put("id", id);
        obj.put("name", name);
        obj.put("memberfee", memberFee);
		obj.put("nomemberfee", nomemberFee);
        obj.put("startTime", startTime);
        obj.put("endTime", endTime);
        obj.put("quantity", quantity);
        obj.put("showTimeId", showTimeId);
        return obj;
    }
    
    @Override
    public void fromJSONObject(JSONObject obj) throws JSONException
    {
        // Unlike TicketItem, empty fees are kept as read rather than replaced with defaults, and
        // only keys that are present overwrite fields.
        if(obj.has("id")) id = obj.getString("id");
        if(obj.has("name")) name = obj.getString("name");
        if(obj.has("memberfee")) memberFee = obj.getString("memberfee");
		if(obj.has("nomemberfee")) nomemberFee = obj.getString("nomemberfee");
        if(obj.has("startTime")) startTime = obj.getString("startTime");
        if(obj.has("endTime")) endTime = obj.getString("endTime");
        if(obj.has("quantity")) quantity = obj.getString("quantity");
        if(obj.has("showTimeId")) showTimeId = obj.getString("showTimeId");
    }
}
