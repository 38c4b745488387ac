/*
 * Holds one film ticket order as mutable public fields: seats, show and cinema details, prices and
 * fees, payment settings and the goods chosen with the ticket. It also converts the order to and
 * from JSON. The update* methods and updateByResult604 fill fields while the order is being built.
 * addGoods and removeGoods edit the goods list, matching entries on category id and goods id.
 * toJSONObject and fromJSONObject use the same key names, including the lowercase "goodscode",
 * "discountprice" and "goodsdiscount", and dump logs that JSON without the private key.
 * getActiveTime works out how much of the ten-minute payment window is left, counting from
 * orderTime603.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import poly.net.zenvotro.wincrm.project.lining.activities.cinema.Seat;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.goods.Goods;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.goods.GoodsOrderInfo;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result604;
import poly.net.zenvotro.wincrm.project.lining.util.Util;
import poly.net.zenvotro.wincrm.project.lining.util.XLog;

// 当前或者未支付的订单信息
public class FilmOrderInfo {
    private static final String TAG = FilmOrderInfo.class.getSimpleName();
    /**
     * String status codes. getActiveTime only checks whether orderStatus is empty; it never
     * compares it with these values.
     */
    public static final String ORDER_UNPAID = "0";
	public static final String ORDER_PAID   = "2";
    public static final String ORDER_INVAILD= "4";
    public static final String PAYMENT_METHOD_ALIPAY = "alipay";
    public static final String PAYMENT_METHOD_UNIONPAY = "unionpay";
    public static final String PAYMENT_METHOD_MEMBERCARD = "membercard";
    public static final String PAYMENT_METHOD_QYKCARD = "cinephilecard";

    /**
     * Plain holder whose values are all strings, count included, with no conversion logic.
     */
    public static class GiftOrderInfo {
        public String id;
        public String name;
        public String image;
        public String count;
    }

    /**
     * Both timeouts are 10 * 60 * 1000 = 600,000 ms, which is ten minutes.
     */
    public static final long ORDER_OVERTIME = 10 * 60 * 1000;// 普通订单超时时长
    public static final long SPECIAL_ORDER_OVERTIME = 10 * 60 * 1000;// 特殊订单超时时长

    public String poi;
    public String orderno603;
    public String orderCode;
    public String goodsCode;
    public String id;
    public String name;
    public String image;
    public String count;
    public String totalPrice;
    public String showTimeId;
    public String playTime;  //放映时间 13:00
    public String playDate;
    public String showCinema;   //影院名字
    public String cinemaId;     //影院代号
    public String hallId;
    public String showRoom;     //影厅号
    public String showType;
    public String showLan;
    public String price;
    public String memberserveFee; //vip会员服务费（如1元）
    public String nomemberserveFee;//非会员服务费（如3元）
    public String marketprice;
    public String bargainPrice;
    /**
     * Stored as an int and read back with getInt, unlike the string fields around it. clear()
     * resets it to 0.
     */
    public int winningNum;
    public String orderTime606;
    /**
     * Epoch milliseconds, compared with System.currentTimeMillis() in getActiveTime. It is 0 after
     * clear().
     */
    public long   orderTime603;
    public String orderStatus;
    public String mobile; // 电话
    public String discountPrice;
    public String goodsDiscount;
    public String ticketType;

    /**
     * clear() resets only alipayParams among these five fields, so the other four keep their
     * values through a clear.
     */
    public String alipaySeller;
	public String alipayParter;
	public String alipayPrivateKey;
	public String alipayPublicKey;
	public String alipayParams;
	    
    /**
     * Both lists are created once in the constructor. This class only empties and refills them in
     * place, so anyone holding a reference to a list sees those changes.
     */
    public List<Seat> seats;
    public List<GoodsOrderInfo> listGoods;
    
	/**
	 * Stays null until fromJSONObject finds a "payMethod" key. While it is null, toJSONObject
	 * writes no "payMethod" entry.
	 */
	public String[] payMethod;

	/**
	 * The lists must exist before clear() runs, because clear() empties them. Fields that clear()
	 * does not touch stay null.
	 */
	public FilmOrderInfo() {
    	seats = new ArrayList<Seat>();
    	listGoods = new ArrayList<GoodsOrderInfo>();
    	clear();

	}
    /**
     * Copies the codes and discounts only when result604.success is true. A failed result leaves
     * the earlier values in place.
     */
    public void updateByResult604(Result604 result604){
    	if (result604.success){
    		orderCode = result604.orderCode;
    		goodsCode = result604.goodsCode;
    		discountPrice = result604.discountPrice;
    		goodsDiscount = result604.goodsDiscount;
    	}
    }
    public void updateOrderStatus(String status){
    	orderStatus=status;
    }
    
    public void updateTicketType(String type){
    	ticketType = type;
    }

    public void updateMobile(String mobile) {
    	this.mobile = mobile;
    }
    
    public void updateTotalPrice(String totalPrice){
    	this.totalPrice = totalPrice;
    }

    /**
     * An entry is the same item when both catId and goods.id match. A matching entry gets the new
     * num rather than a sum: adding (catA, g1, 2) and then (catA, g1, 3) leaves one entry with num
     * 3. Null goods is ignored. Every existing entry needs a non-null catId and goods, or equals
     * throws NullPointerException.
     */
    public void addGoods(String catId, Goods goods, int num) {

        if (goods == null) {
            return;
        }

        // 已有的同类商品只更新，不重复添加
        for (GoodsOrderInfo orderInfo : listGoods) {
            if (orderInfo.catId.equals(catId) &&  orderInfo.goods.id.equals(goods.id)) {
                orderInfo.catId = catId;
                orderInfo.num = num;
                orderInfo.goods = goods;
                orderInfo.price = goods.hasTicketPrice;
                orderInfo.name = goods.name;
                return;
            }
        }

        // No match was found, so a new entry is added, priced from goods.hasTicketPrice.
        GoodsOrderInfo info = new GoodsOrderInfo();
        info.catId = catId;
        info.num = num;
        info.goods = goods;
        info.price = goods.hasTicketPrice;
        info.name = goods.name;

        listGoods.add(info);
    }

    /**
     * Drops the first entry whose catId and goods.id match. The fields are written to that entry
     * just before it is removed, so num has no effect on what is left in the list. Null goods is
     * ignored.
     */
    public void removeGoods(String catId, Goods goods, int num) {
        if (goods == null) {
            return;
        }
       for (GoodsOrderInfo orderInfo : listGoods){
    	   if (orderInfo.catId.equals(catId) &&  orderInfo.goods.id.equals(goods.id)) {
               orderInfo.catId = catId;
               orderInfo.num = num;
               orderInfo.goods = goods;
               orderInfo.price = goods.hasTicketPrice;
               orderInfo.name = goods.name;
               listGoods.remove(orderInfo);
               // The loop must stop right after the removal. Going on with the for-each over the
               // changed list would throw ConcurrentModificationException.
               break;
           }
       }
    }

    /**
     * Sets most fields to "" (orderTime603 and winningNum to 0) and empties both lists. It does
     * not reset marketprice, the two service fees, discountPrice, goodsDiscount, ticketType,
     * payMethod or the alipay fields other than alipayParams.
     */
    public void clear() {
    	seats.clear();
        listGoods.clear();
        orderno603 = "";
        orderCode = "";
        goodsCode = "";
        id = "";
        name = "";
        image = "";
        count = "";
        totalPrice = "";
        playTime = "";
        playDate = "";
        showCinema = "";
        cinemaId = "";
        hallId = "";
        poi = "";
        showTimeId = "";
        showRoom = "";
        showType = "";
        showLan = "";
        price = "";
        orderTime603 = 0;
        orderTime606 = "";
        bargainPrice = "";
        winningNum = 0;
        orderStatus = "";
        mobile = "";
        alipayParams = "";
	}

    // 当次购票张数
    public int getCountAsInt() {
        // Returns -1 when count is null or not a whole number, logging a warning for the second
        // case. Surrounding spaces are trimmed, so " 2 " gives 2. After clear(), count is "",
        // which fails to parse and gives -1.
        int ret = -1;
        if (count != null) {
            try {
                ret = Integer.valueOf(count.trim());
            } catch (NumberFormatException e) {
                Log.w(TAG, "Invalid order count: " + count);
            }
        }
        return ret;
    }

    /**
     * Only toJSONObject can throw here. On failure the stack trace is printed and nothing is
     * logged.
     */
    public void dump() {
        try {
            JSONObject obj = toJSONObject();
            // 私钥不写入日志
            obj.remove("alipayPrivateKey");
            XLog.d(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject toJSONObject() throws JSONException {
        // Android's JSONObject.put removes the key when the value is null, so fields that are null
        // are left out of the output.
        JSONObject obj = new JSONObject();
        obj.put("poi", poi);
        obj.put("orderno603", orderno603);
        obj.put("orderCode", orderCode);
        obj.put("goodscode", goodsCode);
        obj.put("totalPrice", totalPrice);
        obj.put("id", id);
        obj.put("name", name);
        obj.put("image", image);
        obj.put("count", count);
        obj.put("playTime", playTime);
        obj.put("playDate", playDate);
        obj.put("orderTime603", orderTime603);
        obj.put("orderTime606", orderTime606);
        obj.put("showCinema", showCinema);
        obj.put("cinemaId", cinemaId);
        obj.put("hallId", hallId);

        obj.put("showTimeId", showTimeId);

        obj.put("showRoom", showRoom);
        obj.put("showType", showType);
        obj.put("showLan", showLan);
        obj.put("price", price);
        obj.put("marketprice", marketprice);
        obj.put("bargainPrice", bargainPrice);

        obj.put("memberserveFee", memberserveFee);
        obj.put("nomemberserveFee", nomemberserveFee);

        obj.put("winningNum", winningNum);
        obj.put("alipayParter", alipayParter);
        obj.put("alipaySeller", alipaySeller);
        obj.put("alipayPrivateKey", alipayPrivateKey);
        obj.put("alipayPublicKey", alipayPublicKey);
        obj.put("alipayParams", alipayParams);
        obj.put("ticketType", ticketType);
        obj.put("orderStatus", orderStatus);
        obj.put("mobile", mobile);
        // The JSONArray written below replaces this entry whenever payMethod is non-null. A null
        // payMethod leaves no key at all.
        obj.put("payMethod", payMethod);
        obj.put("discountprice", discountPrice);
        obj.put("goodsdiscount", goodsDiscount);
        if (payMethod != null) {
        	JSONArray arrPayMethod = new JSONArray();
        	for (String method : payMethod) {
				arrPayMethod.put(method);
			}
        	obj.put("payMethod", arrPayMethod);
        }
        
        
        // Each seat is written with only its row and column.
        JSONArray arrSeats = new JSONArray();
        for (Seat seat : seats) {
			JSONObject ob = new JSONObject();
			ob.put("row", seat.row);
			ob.put("column", seat.column);
			arrSeats.put(ob);
		}
        obj.put("seats", arrSeats);
        
        // Goods whose toJSONObject throws are skipped after printing the stack trace, so the
        // "goods" array can be shorter than listGoods.
        JSONArray arr = new JSONArray();
        for (GoodsOrderInfo goods : listGoods) {
            try {
                new JSONObject();
                arr.put(goods.toJSONObject());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        obj.put("goods", arr);

        return obj;
    }

    /**
     * Keys that are absent leave the current field values untouched. listGoods is emptied first,
     * and seats is emptied before loaded seats are added when the "seats" key is present.
     */
    public void fromJSONObject(JSONObject obj) throws JSONException {
        // getString also returns non-string JSON values such as numbers as text.
        listGoods.clear();
        if (obj.has("poi")) {
            this.poi = obj.getString("poi");
        }
        if (obj.has("orderno603")) {
            this.orderno603 = obj.getString("orderno603");
        }
        if (obj.has("orderCode")) {
            this.orderCode = obj.getString("orderCode");
        }
        if (obj.has("totalPrice")) {
            this.totalPrice = obj.getString("totalPrice");
        }
        if (obj.has("id")) {
            this.id = obj.getString("id");
        }
        if (obj.has("name")) {
            this.name = obj.getString("name");
        }
        if (obj.has("image")) {
            this.image = obj.getString("image");
        }
        if (obj.has("count")) {
            this.count = obj.getString("count");
        }
        if (obj.has("playTime")) {
            this.playTime = obj.getString("playTime");
        }
        if (obj.has("playDate")) {
            this.playDate = obj.getString("playDate");
        }
        if (obj.has("showCinema")) {
            this.showCinema = obj.getString("showCinema");
        }
        if (obj.has("cinemaId")) {
            this.cinemaId = obj.getString("cinemaId");
        }
        if (obj.has("hallId")) {
            this.hallId = obj.getString("hallId");
        }

        if (obj.has("showTimeId")) {
            this.showTimeId = obj.getString("showTimeId");
        }

        if (obj.has("showRoom")) {
            this.showRoom = obj.getString("showRoom");
        }
        if (obj.has("showType")) {
            this.showType = obj.getString("showType");
        }
        if (obj.has("showLan")) {
            this.showLan = obj.getString("showLan");
        }
        if (obj.has("price")) {
            this.price = obj.getString("price");
        }
        if (obj.has("marketprice")) {
            this.marketprice = obj.getString("marketprice");
        }
        if (obj.has("bargainPrice")) {
            this.bargainPrice = obj.getString("bargainPrice");
        }
        // When the key is absent, the member fee defaults to "1.0".
        if (obj.has("memberserveFee")) {
            this.memberserveFee = obj.getString("memberserveFee");
        } else {
            this.memberserveFee = "1.0";	
        }
        
        // When the key is absent, the fee defaults to "3.0" and 3 is taken off price, which is
        // then rounded to a whole number. For example, "38" becomes "35", and "38.6" gives 35.6
        // and then "36". price must already hold a number here. An empty price throws
        // NumberFormatException and a null price throws NullPointerException, neither of which is
        // a JSONException. toJSONObject leaves this key out when nomemberserveFee is null, so
        // reading that output back takes this branch.
        if (obj.has("nomemberserveFee")) {
            this.nomemberserveFee = obj.getString("nomemberserveFee");
        } else {
            this.nomemberserveFee = "3.0";
            this.price = String.format("%1$.0f", Double.parseDouble(this.price) -
            		Double.parseDouble(this.nomemberserveFee));
        }
        
        if (obj.has("winningNum")) {
            this.winningNum = obj.getInt("winningNum");
        }
        if (obj.has("orderTime606")) {
            this.orderTime606 = obj.getString("orderTime606");
        }
        if (obj.has("orderTime603")) {
            this.orderTime603 = obj.getLong("orderTime603");
        }
        if (obj.has("alipayParter")) {
            this.alipayParter = obj.getString("alipayParter");
        }
        if (obj.has("alipaySeller")) {
            this.alipaySeller = obj.getString("alipaySeller");
        }
        if (obj.has("alipayPrivateKey")) {
            this.alipayPrivateKey = obj.getString("alipayPrivateKey");
        }
        if (obj.has("alipayPublicKey")) {
            this.alipayPublicKey = obj.getString("alipayPublicKey");
        }
        if (obj.has("alipayParams")) {
            this.alipayParams = obj.getString("alipayParams");
        }
        if (obj.has("orderStatus")) {
            this.orderStatus = obj.getString("orderStatus");
        }
        
        if (obj.has("mobile")) {
        	this.mobile = obj.getString("mobile");
        }
        
        if (obj.has("ticketType")) {
        	this.ticketType = obj.getString("ticketType");
        }
        if (obj.has("discountprice")) {
        	this.discountPrice = obj.getString("discountprice");
        } 
        
        if (obj.has("goodsdiscount")) {
        	this.goodsDiscount = obj.getString("goodsdiscount");
        } 
        
        if (obj.has("goodscode")) {
        	this.goodsCode = obj.getString("goodscode");
        } 
        
    	// Replaces payMethod with a new array of the same length as the JSON array, holding its
    	// strings in order.
    	if (obj.has("payMethod")) {
    		JSONArray arr = obj.getJSONArray("payMethod");
    		payMethod = new String[arr.length()];
    		for (int i = 0; i < arr.length(); i++) {
				payMethod[i] = arr.getString(i);
			}
    	}

        // seats is emptied only when the key is present. Every element must have "row" and
        // "column". If one is missing, getString throws partway through, leaving seats with only
        // the seats read before it.
        if (obj.has("seats")) {
        	JSONArray arr = obj.getJSONArray("seats");
        	seats.clear();
        	for (int i = 0; i < arr.length(); i++) {
        		Seat seat = new Seat();
				JSONObject ob = arr.getJSONObject(i);
				seat.row = ob.getString("row");
				seat.column = ob.getString("column");
				seats.add(seat);
			}
        }

        // Each element is read by GoodsOrderInfo.fromJSONObject and appended to listGoods, which
        // was emptied at the start. Entries with the same category and goods are not merged here.
        if (obj.has("goods")) {
            JSONArray arr = obj.getJSONArray("goods");
            for (int i = 0; i< arr.length(); i++) {
                GoodsOrderInfo goods = new GoodsOrderInfo();
                JSONObject goodsObj = arr.getJSONObject(i);
                goods.fromJSONObject(goodsObj);

                listGoods.add(goods);
            }
        }
    }
    
    /**
     * Returns how many milliseconds are left in the ten-minute window, and 0 otherwise. This needs
     * Util.isEmpty to report orderStatus as non-empty and the time since orderTime603 to be
     * between 0 and 600,000 ms. For example, an order placed 4 minutes ago gives 600,000 - 240,000
     * = 360,000. An orderTime603 of 0 or one in the future gives 0.
     */
    public long getActiveTime(){
    	long activeTime = 0;
    	if(!Util.isEmpty(orderStatus)){
    		long passedTime = System.currentTimeMillis() - orderTime603;
    		if (passedTime > 0 && passedTime < ORDER_OVERTIME){
    			activeTime = ORDER_OVERTIME - passedTime;
    		}
    	}
    	return activeTime;
    }
    
}
