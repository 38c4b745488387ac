/*
 * Describes one discounted ticket or bundle tied to a film and a screening. It carries prices,
 * fees, a sale window as start and end strings, and a quantity. Equality and hashing combine
 * showtimeid and filmid, so one film and screening pair counts as one ticket. The fee fields use
 * camel case (memberFee, nomemberFee), unlike the lowercase memberfee in FilmShowTime. Because the
 * mapper matches by exact field name, the JSON keys must follow that casing here.
 */
package poly.net.zenvotro.wincrm.component.industry.film.ticket;

public class SpecialPriceTicket {
    private String name;            //格式：绿豆覆盆子+泰式香辣鸡爪+...
    private double dprice = 0;   //	电子兑换券价 ,让利价
    private double nofeeprice = 0;  //有券金额
    private double memberFee = 0;
    private double nomemberFee = 0;
    /**
     * Kept as the raw strings sent; nothing here parses or compares them as times.
     */
    private String starttime;

    private String endtime;
    private int quantity;
    private String showtimeid;
    private String filmid;
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public double getDprice() {
        return dprice;
    }

    public void setDprice(double dprice) {
        this.dprice = dprice;
    }

    public double getNofeeprice() {
        return nofeeprice;
    }

    public void setNofeeprice(double nofeeprice) {
        this.nofeeprice = nofeeprice;
    }

    public double getMemberFee() {
        return memberFee;
    }

    public void setMemberFee(double memberFee) {
        this.memberFee = memberFee;
    }

    public double getNomemberFee() {
        return nomemberFee;
    }

    public void setNomemberFee(double nomemberFee) {
        this.nomemberFee = nomemberFee;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getFilmid() {
        return filmid;
    }

    public void setFilmid(String filmid) {
        this.filmid = filmid;
    }

    public String getShowtimeid() {
        return showtimeid;
    }

    public void setShowtimeid(String showtimeid) {
        this.showtimeid = showtimeid;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof SpecialPriceTicket)
        {
            SpecialPriceTicket ticket = (SpecialPriceTicket)o;
            // Both showtimeid and filmid must be equal. Name, prices and quantity play no part.
            if(showtimeid.equals(ticket.showtimeid) && filmid.equals(ticket.filmid))
            {
                return true;
            }
        }


        return false;
    }

    @Override
    public int hashCode() {
        // Combines both ids the same way equals does, with a null id counting as 0. For showtimeid
        // "a" (97) and filmid "b" (98), the hash is 97 * 31 + 98 = 3105.
        return (showtimeid == null ? 0 : showtimeid.hashCode()) * 31 + (filmid == null ? 0 : filmid.hashCode());
    }

    @Override
    public String toString() {
        return " id:" + filmid + " showtimeid:" + showtimeid + " name:" + name + " dprice:" + dprice +
                " nofeeprice:" + nofeeprice + " memberfee:" + memberFee + " nomemberfee:" + nomemberFee +
                " starttime:" + starttime + " endtime:" + endtime + " quantity:" + quantity;
    }
}
