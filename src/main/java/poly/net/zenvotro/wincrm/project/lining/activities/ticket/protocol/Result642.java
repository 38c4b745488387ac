/*
 * Parses an order-list response into one FilmOrderInfo per entry of the orders array. fillOrder
 * copies each optional key only when it is present, builds the seat and goods lists, the pay
 * methods and the alipay values, and derives the ticket count from the seats. JSON and date errors
 * inside fillOrder are caught and printed, so a bad entry is still added with whatever fields were
 * set before the failure. Only a missing orders array makes onParse throw.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol;

import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import poly.net.zenvotro.wincrm.project.lining.activities.cinema.Seat;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.FilmOrderInfo;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.goods.GoodsOrderInfo;

/**
 * 请求获取影票订单列表结果
 * 
 */
public class Result642 extends ResultBase
{
    public List<FilmOrderInfo> orders = new ArrayList<FilmOrderInfo>();

    /**
     * Constructor
     */
    public Result642()
    {
    }
    
    private void fillOrder(FilmOrderInfo order, JSONObject json){
        try {
    
        // Only listGoods is cleared here; seats are appended to without clearing.
        order.listGoods.clear();
        
        if(json.has("poi")){
            order.poi = json.getString("poi");
        }
        
        if (json.has("goodsdiscount")) {
			order.goodsDiscount = json.getString("goodsdiscount");
		}
        if (json.has("discountprice")) {
			order.discountPrice = json.getString("discountprice");
		}
        //美食相关的订单号
        if (json.has("orderno")) {
			// The response's orderno is stored in orderno603.
			order.orderno603 = json.getString("orderno");
		}
        
        //订单码
        if (json.has("ordercode")) {
			order.orderCode = json.getString("ordercode");
		}
        
        //取餐码
        if (json.has("goodscode")) {
			order.goodsCode = json.getString("goodscode");
		}
        
        //实付款
        if (json.has("totalpaid")) {
			// totalpaid is stored as totalPrice, and nofeeprice further down fills price.
			order.totalPrice = json.getString("totalpaid");
		}
        
        //电影ID
        if (json.has("filmid")) {
			order.id = json.getString("filmid");
		}

        if(json.has("filmname")){
        order.name = json.getString("filmname");
        }
        if(json.has("playtime")){
        order.playTime = json.getString("playtime");
        }
        if(json.has("playdate")){
        order.playDate = json.getString("playdate");
        }
        if(json.has("cinemaname")){
        order.showCinema = json.getString("cinemaname");
        }
        
        if(json.has("showtimeId")){
        order.showTimeId = json.getString("showtimeId");
        }
        
        if(json.has("hallname")){
        order.showRoom = json.getString("hallname");
        }

        if(json.has("showtype")){
        order.showType = json.getString("showtype");
        }
        
        if(json.has("showlan")){
        order.showLan = json.getString("showlan");
        }

        if(json.has("nofeeprice")){
        order.price = json.getString("nofeeprice");
        }

        if(json.has("marketprice")){
            order.marketprice = json.getString("marketprice");
        }
        if(json.has("bargainprice")){
            order.bargainPrice = json.getString("bargainprice");
        }
        
        //会员服务费
        if (json.has("memberserveFee")) {
			// Missing fee keys get fixed string defaults: "1.0" for members here and "3.0" for
			// non-members below.
			order.memberserveFee = json.getString("memberserveFee");
		} else {
			order.memberserveFee = "1.0";
		}
        //非会员服务费
        if (json.has("nomemberserveFee")) {
        	order.nomemberserveFee = json.getString("nomemberserveFee");
		} else {
			order.nomemberserveFee = "3.0";
		}
        
        if(json.has("winningnum"))
        {
        	// getInt throws on a non-numeric value; the catch below then stops the rest of this
        	// order's fields from being read.
        	order.winningNum = json.getInt("winningnum"); 
        }
        
        if (json.has("ordertime")) {
        	String orderTime1 = json.getString("ordertime");
        	// The raw string is stored before parsing, so it survives when the yyyy-MM-dd HH:mm:ss
        	// pattern does not match and parseTime throws the ParseException caught below.
        	order.orderTime606 = json.getString("ordertime");
    		order.orderTime603 = ResultBase.parseTime("yyyy-MM-dd HH:mm:ss", orderTime1);
        }
        if(json.has("status")){
        order.orderStatus = json.getString("status");
        }
        if (json.has("receivephone")) {
        	order.mobile = json.getString("receivephone");
		}
        if (json.has("tickettype")) {
        	order.ticketType = json.getString("tickettype");
		}

        if(json.has("seats")){
        JSONArray jsonSeat = json.getJSONArray("seats");
           for (int i = 0; i < jsonSeat.length(); i++) {
               Seat seat = new Seat();
               JSONObject ob = jsonSeat.getJSONObject(i);
               // Each seat needs seatid, row and column, and the server's seatid fills cineSeatId.
               seat.cineSeatId = ob.getString("seatid");
               seat.row = ob.getString("row");
               seat.column = ob.getString("column");
               order.seats.add(seat);
           }
        }
        // The count is derived rather than read; e.g. three seat entries appended here give "3".
        order.count = String.valueOf(order.seats.size());
        
        if(json.has("goods")){
        	JSONArray jsonGoods = json.getJSONArray("goods");    
        	
        	for (int i = 0; i < jsonGoods.length(); i++) {
        		GoodsOrderInfo goods = new GoodsOrderInfo();
        		JSONObject ob = jsonGoods.getJSONObject(i);
        		// The whole goods object goes to fromJsonObject, and price and num are read from
        		// it as well.
        		goods.catId = ob.getString("catid");
        		goods.goods.fromJsonObject(ob);
        		goods.price = ob.getString("price");
        		goods.num = ob.getInt("num");
        		order.listGoods.add(goods);
        	}
        }
        
        if (json.has("paymethod")) {
        	JSONArray array = json.getJSONArray("paymethod");
        	// Sized to the response, so an empty paymethod array gives a zero-length array, while
        	// a missing key leaves payMethod untouched.
        	order.payMethod = new String[array.length()];
        	for (int i = 0; i < array.length(); i++) {
        		order.payMethod[i] = array.getString(i); 
        	}
	   }
        
        if (json.has("alipay")) {
			JSONObject aObj = json.getJSONObject("alipay");
		     
			if (aObj.has("alipayparter")) {
				// Empty strings are skipped and leave those order fields at their previous values;
				// unlike the order request, nothing here is written to LocalData.
				if(!TextUtils.isEmpty(aObj.getString("alipayparter"))){
				     order.alipayParter = aObj.getString("alipayparter");
				     
				}
		
			}
			
			if (aObj.has("alipayseller")) {
				
				if (!TextUtils.isEmpty(aObj.getString("alipayseller"))) {
					 order.alipaySeller = aObj.getString("alipayseller"); 
				}
				
			}
			
			if (aObj.has("alipayprivatekey")) {
				
				if (!TextUtils.isEmpty(aObj.getString("alipayprivatekey"))) {
					order.alipayPrivateKey = aObj.getString("alipayprivatekey"); 
				}
			}
			
			if (aObj.has("alipaypublickey")) {
				
				if (!TextUtils.isEmpty(aObj.getString("alipaypublickey"))) {
					order.alipayPublicKey = aObj.getString("alipaypublickey"); 
				}
			}
			
	   }
        
        
		} catch (JSONException e) {
			// Errors are only printed, and the caller adds the partly filled order anyway.
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} 
    }

    @Override
    protected void onParse(JSONObject json) throws Exception
    { 
    	// Cleared so a reused result holds only the latest list.
    	orders.clear();
        
        JSONArray orderlist = json.getJSONArray("orders");
        for (int i = 0; i < orderlist.length(); i++) {
        	FilmOrderInfo order = new FilmOrderInfo();
            fillOrder(order, orderlist.getJSONObject(i));
            orders.add(order);
		}
    }
}
