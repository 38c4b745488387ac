/*
 * Holds a discounted-ticket response: a poi, an array of SpecialPriceTicket, a maximum booking
 * count, and the server time as a raw string. JsonToObjectUtils fills these by field name.
 */
package poly.net.zenvotro.wincrm.component.industry.film.ticket;

public class SpecialTicketsResult {

    public String getPoi() {
        return poi;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    public SpecialPriceTicket[] getTickets() {
        return tickets;
    }

    public void setTickets(SpecialPriceTicket[] tickets) {
        this.tickets = tickets;
    }

    private int  maximumbooknum;
    /**
     * Left unparsed; it stays null when the key is absent.
     */
    private String servertime;
    private String poi;
    private SpecialPriceTicket[] tickets;

    public int getMaximumbooknum() {
        return maximumbooknum;
    }

    public void setMaximumbooknum(int maximumbooknum) {
        this.maximumbooknum = maximumbooknum;
    }

    public String getServertime() {
        return servertime;
    }

    public void setServertime(String servertime) {
        this.servertime = servertime;
    }


}
