package poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol;

import org.json.JSONException;
import org.json.JSONObject;

import poly.net.zenvotro.wincrm.project.lining.activities.ticket.TicketData;
import poly.net.zenvotro.wincrm.project.lining.util.Util;
import poly.net.zenvotro.wincrm.project.lining.util.XLog;

public class TicketItem
{
    public String id;
    public String name;
    public String price = "0.0";
    public String memberFee = "1.0";
	public String nomemberFee = "3"; 
	public String feeType = FilmShowTime.FEETYPEE_ZHANG;
    public String quantity;
    public String showTimeId;
    
    public TicketItem()
    {
        // clear resets only id, name, price, quantity and showTimeId; the fees and feeType keep
        // their initializer values.
        clear();
    }
    
    public double getPrice()
    {
    	// An empty value gives 0; a non-numeric string makes Double.valueOf throw a
    	// NumberFormatException to the caller.
    	if(!Util.isEmpty(price))
    	    return Double.valueOf(price);
    	else
    		return 0;
    }
    
    public int getQuantity()
    {
    	if(!Util.isEmpty(quantity))
    	    return Integer.valueOf(quantity);
    	else
    		return 0;
    }
    
    public boolean canStart()
	{
    	return true;
	}
    
    public long getShowTime()
	{
		try
		{
			// Any failure in the lookup or in the date-time parse yields 0.
			FilmShowTime filmtime = TicketData.getFilm(id).getShowTime(showTimeId);
			return ResultBase.parseTime("yyyy-MM-dd HH:mm:ss", filmtime.date + " " + filmtime.time);
		}
		catch (Exception e)
		{
			return 0;
		}
	}
    
	public String getRawPrice()
	{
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
    
	public void dump()
    {
        XLog.d("id:", id, 
               "name:", name,
               "price:", price,
               "quantity:", quantity,
               "showTimeId:", showTimeId);
    }
    
    public JSONObject toJSONObject() throws JSONException
    {
        JSONObject obj = new JSONObject();
        obj.put("id", id);
        obj.put("name", name);
        obj.put("price", price);
        obj.put("memberfee", memberFee);
		obj.put("nomemberfee", nomemberFee);
        obj.put("quantity", quantity);
        obj.put("showTimeId", showTimeId);
        return obj;
    }
    
    public void fromJSONObject(JSONObject obj) throws JSONException
    {
        // Only keys that are present overwrite fields, so absent keys leave the earlier values in
        // place.
        if(obj.has("id")) id = obj.getString("id");
        if(obj.has("name")) name = obj.getString("name");
        if(obj.has("price")) price = obj.getString("price");
        if(obj.has("memberfee")) memberFee = obj.getString("memberfee");
		// A null or empty fee falls back to 1.0 or 3.0; the 3.0 here differs in text from the
		// initial "3" but is equal as a number.
		if (memberFee == null || "".equals(memberFee)) {
			memberFee = "1.0";
		}
		if(obj.has("nomemberfee")) nomemberFee = obj.getString("nomemberfee");
		if (nomemberFee == null || "".equals(nomemberFee)) {
			nomemberFee = "3.0";
		}
        if(obj.has("quantity")) quantity = obj.getString("quantity");
        if(obj.has("showTimeId")) showTimeId = obj.getString("showTimeId");
    }
    
    public void clear()
    {
        this.id = "";
        this.name = "";
        this.price = "0.0";
        this.quantity = "";
        this.showTimeId = "";
    }
}
