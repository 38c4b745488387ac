/*
 * A gift whose id, name, price and image are strings; getPriceDouble parses price on each call and
 * throws on a value that is not numeric.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol;

import poly.net.zenvotro.wincrm.project.lining.util.XLog;

public class Gift {
	public String id;
	public String name;
	public String price; 
	public String image;
	
	public double getPriceDouble() {
		return Double.valueOf(price);
	}
	
	public void dump() {
		XLog.d("Gift:", 
				"id:", id,
				"name:", name,
				"price:", price,
				"image:", image
				);
	}
}
