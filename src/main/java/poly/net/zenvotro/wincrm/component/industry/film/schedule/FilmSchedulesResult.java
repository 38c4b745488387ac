/*
 * Holds a film schedule response: a poi, arrays of FilmSchedule and FilmGift, and the server time
 * kept as the raw string. JsonToObjectUtils can fill it by matching JSON keys to these field
 * names.
 */
package poly.net.zenvotro.wincrm.component.industry.film.schedule;

public class FilmSchedulesResult {
    private String poi;
    private FilmSchedule[] films;
    private FilmGift[] gifts;
    private String servertime;

    /**
     * Class.newInstance in JsonToObjectUtils.getSimpleObject needs exactly this kind of accessible
     * no-arg constructor.
     */
    public FilmSchedulesResult()
    {
        super();
    }

    public String getPoi() {
        return poi;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    public FilmSchedule[] getFilms() {
        return films;
    }

    public void setFilms(FilmSchedule[] films) {
        this.films = films;
    }

    public FilmGift[] getGifts() {
        return gifts;
    }

    public void setGifts(FilmGift[] gifts) {
        this.gifts = gifts;
    }

    public String getServertime() {
        return servertime;
    }

    public void setServertime(String servertime) {
        this.servertime = servertime;
    }
}
