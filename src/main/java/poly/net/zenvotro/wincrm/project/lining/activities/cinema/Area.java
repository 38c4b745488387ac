/*
 * Groups a list of cinemas under an area name. dump logs the name, the count and each cinema
 * followed by an empty log call. ishasEffectiveCinema is true whenever the list is non-empty.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.cinema;

import java.util.ArrayList;
import java.util.List;

import poly.net.zenvotro.wincrm.project.lining.util.XLog;

public class Area {
	public String areaname;
	public List<Cinema> cienmas=new ArrayList<Cinema>();
	
	
	public void dump(){
		XLog.d("areaname:",areaname);
		XLog.d("cienmas Count:",cienmas.size());
		for(Cinema item:cienmas){
			item.dump();
			XLog.d();
		}
	}
	
	public boolean ishasEffectiveCinema(){
		return 0<cienmas.size();
	}

}
