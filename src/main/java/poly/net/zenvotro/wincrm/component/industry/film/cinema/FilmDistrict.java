/*
 * Groups a set of FilmCinema entries under an area name, and toString renders that name followed
 * by each cinema's own toString.
 */
package poly.net.zenvotro.wincrm.component.industry.film.cinema;

import java.io.Serializable;

public class FilmDistrict implements Serializable {
	private static final long serialVersionUID = 5233743961867880976L;
	private String areaname;
	private FilmCinema[] cienmas;
	
	public String getAreaName() {
		return areaname;
	}
	public void setAreaName(String areaname) {
		this.areaname = areaname;
	}
	public FilmCinema[] getCinemas() {
		return cienmas;
	}
	public void setCinemas(FilmCinema[] cinemas) {
		this.cienmas = cinemas;
	}
	
	@Override
	public String toString() {
		String ret = " areaname:" + areaname + " cienmas:";
		
		// A null array prints as "null". An empty array prints nothing after " cienmas:", and the
		// cinemas are joined with no separator.
		if(cienmas != null){
			for(FilmCinema cinema : cienmas){
				ret += cinema;
			}
		}else{
			ret += "null";
		}
		
		return ret;
	}
}
