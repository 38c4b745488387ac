/*
 * Describes one screening: its id, date, time, weekday, several price and fee amounts, room,
 * version type and dubbing language. Equality and hashing depend only on showtimeid, so hash sets
 * and maps treat two screenings with the same id as one, whatever their prices. price and
 * nomemberfee start at 3 and the other amounts at 0. When JsonToObjectUtils fills the object, a
 * key missing from the JSON leaves these starting values in place.
 */
package poly.net.zenvotro.wincrm.component.industry.film.schedule;

public class FilmShowTime {
    @Override
    public boolean equals(Object o) {
        // Compares showtimeid alone; a non-FilmShowTime or a different id gives false.
        if(o instanceof FilmShowTime)
        {
            FilmShowTime showtime = (FilmShowTime)o;
            if(showtimeid.equals(showtime.showtimeid))
            {
                return true;
            }

        }


        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing the same single field; a null id hashes to 0.
        return showtimeid == null ? 0 : showtimeid.hashCode();
    }


    @Override
    public String toString() {

        // Labels are joined with no separators, and some lack a colon. For showtimeid "A1" and a
        // null date, the text starts "id:A1date:null".
        return "id:" + showtimeid + "date:" + showdate + "time:" +  showtime + "week:" + showweek + "price:" +
                price + "nofeePrice" + nofeeprice + "memberFee" + memberfee + "nonmemberFee" + nomemberfee
                + "showRoom:" + showroom + "showType:" + showtype + "showLan" + showlan;
    }

    private String showtimeid;
    private String showdate;
    private String showtime;
    private String showweek;
    private double price = 3;        //sdk默认填写3元
    /**
     * JSON keys must equal these field names exactly, such as marketprice, because the mapper
     * looks them up by field name.
     */
    private double marketprice = 0;
    private double lowestprice = 0;
    private double nofeeprice = 0;
    private double memberfee = 0;
    /**
     * Like price, it starts at 3 and keeps that value when the response has no nomemberfee key.
     */
    private double nomemberfee = 3;
    private String showroom;
    private String showtype;  //排期版本
    private String showlan;   //配音  文本

    public String getShowtimeid() {
        return showtimeid;
    }

    public void setShowtimeid(String showtimeid) {
        this.showtimeid = showtimeid;
    }

    public String getShowdate() {
        return showdate;
    }

    public void setShowdate(String showdate) {
        this.showdate = showdate;
    }

    public String getShowtime() {
        return showtime;
    }

    public void setShowtime(String showtime) {
        this.showtime = showtime;
    }

    public String getShowweek() {
        return showweek;
    }

    public void setShowweek(String showweek) {
        this.showweek = showweek;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getMarketprice() {
        return marketprice;
    }

    public void setMarketprice(double marketprice) {
        this.marketprice = marketprice;
    }

    public double getLowestprice() {
        return lowestprice;
    }

    public void setLowestprice(double lowestprice) {
        this.lowestprice = lowestprice;
    }

    public double getNofeeprice() {
        return nofeeprice;
    }

    public void setNofeeprice(double nofeeprice) {
        this.nofeeprice = nofeeprice;
    }

    public double getMemberfee() {
        return memberfee;
    }

    public void setMemberfee(double memberfee) {
        this.memberfee = memberfee;
    }

    public double getNomemberfee() {
        return nomemberfee;
    }

    public void setNomemberfee(double nomemberfee) {
        this.nomemberfee = nomemberfee;
    }

    public String getShowroom() {
        return showroom;
    }

    public void setShowroom(String showroom) {
        this.showroom = showroom;
    }

    public String getShowtype() {
        return showtype;
    }

    public void setShowtype(String showtype) {
        this.showtype = showtype;
    }

    public String getShowlan() {
        return showlan;
    }

    public void setShowlan(String showlan) {
        this.showlan = showlan;
    }
}
