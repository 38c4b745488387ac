/*
 * Holds a regular-ticket response: a poi, an array of NormalPriceTicket and a maximum booking
 * count, filled by name from JSON.
 */
package poly.net.zenvotro.wincrm.component.industry.film.ticket;

public class NormalTicketResult {

    public String getPoi() {
        return poi;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    public NormalPriceTicket[] getTickets() {
        return tickets;
    }

    public void setTickets(NormalPriceTicket[] tickets) {
        this.tickets = tickets;
    }

    public int getMaximumbooknum() {
        return maximumbooknum;
    }

    public void setMaximumbooknum(int maximumbooknum) {
        this.maximumbooknum = maximumbooknum;
    }

    private String poi;
    private NormalPriceTicket[] tickets;
    /**
     * Stays 0 when the response has no maximumbooknum key.
     */
    private int  maximumbooknum;


}
