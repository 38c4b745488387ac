/*
 * Price variants for one section, identified by id and name; every value, the fees included, is
 * kept as a string.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol;

public class Extprice
{
	public String sectionid;
	
	public String sectionname;
	
	public String marketprice;
	
	public String lowestprice;
	
	public String nofeeprice;
	
	//会员费
	public String memberfee;
	
	//非会员费
	public String nomemberfee;
	
	//是否走会员费流程
	public String feetype;
	
}
