/*
 * Bundles an array of FilmDistrict groups with one FilmCinema held in defaultcienmas, and both are
 * stored and returned as the references given.
 */
package poly.net.zenvotro.wincrm.component.industry.film.cinema;

public class FilmCinemasResult {
	private FilmDistrict[] areas;
	private FilmCinema defaultcienmas;
	
	public FilmDistrict[] getAreas() {
		return areas;
	}
	public void setAreas(FilmDistrict[] areas) {
		this.areas = areas;
	}
	public FilmCinema getDefaultcienmas() {
		return defaultcienmas;
	}
	public void setDefaultcienmas(FilmCinema defaultcienmas) {
		this.defaultcienmas = defaultcienmas;
	}
	
}
