package poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import poly.net.zenvotro.wincrm.project.lining.activities.ticket.OrderPersist;
import poly.net.zenvotro.wincrm.project.lining.util.XLog;

public abstract class ResultBase
{
	/**
	 * Offset in milliseconds from the device clock to the server clock; 0 means it has not been
	 * loaded yet.
	 */
	public static long timeDelta = 0;
	
	public static long getServerTime()
	{
		// Loads the persisted offset lazily. For example, server 10:00:05 against device 10:00:00
		// gives 5000, which is added to every reading.
		if(timeDelta == 0)
			timeDelta = OrderPersist.getServertimeDelta();
		
		return System.currentTimeMillis() + timeDelta;
	}
	
	public boolean success = false;
    public int     errCode = -1;
    public String  errMsg = "";
    
    public void setTimeDelta(String content)
    {
    	try
		{
    		// Drops any prefix before the JSON. Content without a brace makes substring throw; the
    		// exception is caught and the offset stays unchanged.
    		content = content.substring(content.indexOf("{"));
    		JSONObject json = new JSONObject(content);
    		
    		String time = json.optString("servertime");
    		if(time != null && time.trim().length() > 0)
    		{
    			long servertime = parseTime("yyyyMMdd HH:mm:ss", time);
    			timeDelta = servertime - System.currentTimeMillis();
    			OrderPersist.saveServertimeDelta(timeDelta);
    		}
		}
        catch (Exception e)
        {
        	e.printStackTrace();
        }
    	
    }
    
    public void parse(String content)
    {
        try
        {
            if(content == null) 
                success = false;
            else
            {
                content = content.substring(content.indexOf("{"));
                JSONObject json = new JSONObject(content);

                errMsg = json.optString("errormsg", "");
                this.onParse(json);

                // errCode is not read here, so success is set only if errCode is 0 once onParse
                // returns. Any exception leaves success as it was.
                if(errCode == 0)
                    success = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    @SuppressLint("SimpleDateFormat")
	public static long parseTime(String format, String time) throws ParseException
    {
    	SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date d = sdf.parse(time);
        return d.getTime();
    }
    
    @SuppressLint("SimpleDateFormat")
	public static String formatTime(String format, String time) 
    {
    	String strTime = "";
		try
		{
			// The input must be in yyyy-MM-dd HH:mm:ss form; otherwise the parse fails and an
			// empty string is returned.
			SimpleDateFormat sdfString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = sdfString.parse(time);
			SimpleDateFormat sdfTime = new SimpleDateFormat(format);
			strTime = sdfTime.format(date);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
        return strTime;
    }
	
	@SuppressLint("SimpleDateFormat")
	public static String formatTime(String format, long time) 
	{
		String strTime = "";
		try
		{
			Date date = new Date(time);
			SimpleDateFormat sdfTime = new SimpleDateFormat(format);
			strTime = sdfTime.format(date);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return strTime;
	}
    
    public void clear()
    {
        this.success = false;
        // timeDelta is static, so clearing any one result resets the shared offset. The next
        // getServerTime call then reloads it from OrderPersist.
        timeDelta = 0;
        this.errCode = -1;
        this.errMsg = "";
    }
    
    public void dump()
    {
        XLog.d(this.getClass().getSimpleName(), "dump:");
        XLog.d("success:", this.success,
               "errorCode:", this.errCode,
               "errorMessage:", this.errMsg,
               "time delta:", timeDelta);
    }

    protected abstract void onParse(JSONObject json) throws Exception;
    
    public boolean needUpdate()
    {
        return false;
    }
}
