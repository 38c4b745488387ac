/*
 * Plain public fields with no checks. Each starts null and holds whatever text a pay screen sets,
 * and nothing here formats or validates the price or the time.
 */
package poly.net.zenvotro.wincrm.component.alihelper;

/**
 * One order for AlipayHelper.pay, filled field by field by the pay screens: order number,
 * partner and seller of the cinema, its keys, subject, body, price ("%.2f" yuan) and the time
 * left to pay ("9m"); accesstoken and paytype come from the member card payment.
 */
public class OrderInfo {
    public String id;
    public String partnerId;
    public String sellId;
    public String privatekey;
    public String publickey;
    public String subject;
    public String content;
    public String price;
    public String time;
    public String accesstoken;
    public String paytype;
}
