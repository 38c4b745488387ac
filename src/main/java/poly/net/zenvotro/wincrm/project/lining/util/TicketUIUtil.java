/*
 * Fills an order-confirmation screen from a FilmOrderInfo and builds the small views used to show
 * snack or goods items. The two fillOrderInfoView overloads look up fixed view ids in the given
 * Activity, so that layout must already be set. They write cinema, film, time, seats, phone, order
 * number, goods and totals. For the film part they call fillTimeTV and fillSeatTV, and they add
 * one TextView per goods item to ll_maiping. The class has no fields; every method is static and
 * keeps no state between calls.
 */
package poly.net.zenvotro.wincrm.project.lining.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;

import net.zenvotro.winbase.utils.UtilsStringSpannable;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.Cinema;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.CinemaManager;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.FilmOrderInfo;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.TicketData;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.goods.GoodsOrderInfo;

public class TicketUIUtil {

    /**
     * Builds one bracketed string of all seats, joined by "、" with none after the last. Seats
     * (5,7) and (5,8) give "(5排7座、5排8座)"; an empty seat list gives "()".
     */
    public static void fillSeatTV(Activity context, int rid, FilmOrderInfo orderInfo){
        
        StringBuffer seatStrBuf=new StringBuffer();
        
        seatStrBuf.append("(");
        
        for(int i=0;i<orderInfo.seats.size();i++) {
            
            seatStrBuf.append(orderInfo.seats.get(i).row+"排"+orderInfo.seats.get(i).column+"座");
            
            if(i<orderInfo.seats.size()-1) {
                seatStrBuf.append("、");
            }
        }
        seatStrBuf.append(")");
        
        UIUtil.findTextView(context, rid).setText(seatStrBuf.toString());

    }
    
    public static void fillTimeTV(Activity context, int rid, FilmOrderInfo orderInfo){
        
        StringBuffer timeStrBuf=new StringBuffer();
        
        // The date is parsed as yyyy-MM-dd so it can be shown as month and day; getMonth is
        // zero-based, hence the +1.
        Date date=DateUtils.stringtoDate(orderInfo.playDate, "yyyy-MM-dd");
        
        if(date!=null) {
            timeStrBuf.append((date.getMonth()+1)+"月"+date.getDate()+"日");
        }
        else {
            // When parsing yields null, the raw playDate text is shown unchanged before the play
            // time.
            timeStrBuf.append(orderInfo.playDate);
        }
        
        timeStrBuf.append(" ");
        timeStrBuf.append(orderInfo.playTime);
        UIUtil.findTextView(context, rid).setText(timeStrBuf.toString());

    }

	/**
	 * The VIP flag selects member ticket pricing and the fee wording, and priceDiscount scales
	 * each goods price shown. tempTotal, when non-empty, replaces the order total. Any
	 * NumberFormatException from the numeric strings is caught at the end, so fields after the
	 * failing parse keep their previous content.
	 */
	public static void fillOrderInfoView(final Activity context, FilmOrderInfo orderInfo, final boolean showOrderNo, boolean isVip, String canbuywithonlinepay, String tempTotal, String memberticketPrice, Double priceDiscount) {
        
        try {

        	// The cinema is found by the order's poi; when no Cinema is found, the name
        	// CinemaManager gives for this context is shown instead.
        	Cinema cinema = CinemaManager.getInstance().getCinema(orderInfo.poi);
        	if(cinema != null)
        	{
        		UIUtil.fillTextView(context, R.id.tv_cinema, cinema.name);
        	}
        	else
        	{
        		UIUtil.fillTextView(context, R.id.tv_cinema, CinemaManager.getInstance().getCinemaName(context));	
        	}
        	
            // The film block is filled only when the order has a non-empty id; otherwise the whole
            // llyt_film block is hidden below.
            if(Util.notEmpty(orderInfo.id)) {
                UIUtil.fillTextView(context, R.id.tv_film, orderInfo.name+"("+orderInfo.showType+" "+orderInfo.showLan+")");
                fillTimeTV(context, R.id.tv_time, orderInfo);
                UIUtil.fillTextView(context, R.id.tv_room, orderInfo.showRoom);
                fillSeatTV(context, R.id.tv_seat, orderInfo);
                UIUtil.fillTextView(context, R.id.tv_ticket_totalnum, "共"+orderInfo.count+"张");
                if(isVip) {
                    // The ticket total is unit price times the count string, with two decimals:
                    // memberticketPrice "35" and count "2" show "70.00元". Non-VIP orders use
                    // orderInfo.price the same way.
                    UIUtil.fillTextView(context, R.id.tv_ticket_totalprice, new DecimalFormat("0.00").format(Double.parseDouble(memberticketPrice) * Integer.parseInt(orderInfo.count))  + "元");
                }
                else {
                	
                    UIUtil.fillTextView(context, R.id.tv_ticket_totalprice, new DecimalFormat("0.00").format(Double.parseDouble(orderInfo.price) * Integer.parseInt(orderInfo.count))  + "元");

                }
                
            }
            else {
                context.findViewById(R.id.llyt_film).setVisibility(View.GONE);
            }
                    
            TextView tv_ticket_phone=(TextView)context.findViewById(R.id.tv_phonenum);
            tv_ticket_phone.setText(orderInfo.mobile);

            LinearLayout ll_layout_orderno=(LinearLayout)context.findViewById(R.id.llyt_orderno);
            TextView tv_layout_orderno=(TextView)context.findViewById(R.id.tv_orderno);
            tv_layout_orderno.setText(orderInfo.orderno603);
            
            // The goods block is shown only when the order lists at least one item; with an empty
            // list it is hidden.
            if(orderInfo.listGoods.size()>0) {
                context.findViewById(R.id.llyt_goods).setVisibility(View.VISIBLE);
                
                TextView view1 = null;
                view1 = (TextView) context.findViewById(R.id.tv_goods_totalnum);
                TextView view2 = null;
                view2 = (TextView) context.findViewById(R.id.tv_goods_totalprice);
                TextView view3 = null;
                view3 = (TextView) context.findViewById(R.id.tv_goods_details);
                LinearLayout mLayout = null;
                mLayout = (LinearLayout) context.findViewById(R.id.ll_maiping);
                
                
                // Count and price totals are summed across all items and written into the goods
                // header once the loop ends.
                int totalGoodsCount=0;
                double totalGoodsPrice = 0;
                try {
                	int color = context.getResources().getColor(R.color.highcolor);
                	int color1= context.getResources().getColor(R.color.gray_light);
                	// Parsing stops at the first unparsable goods price; items already added stay,
                	// and the totals written after the loop reflect what was summed up to that
                	// point.
                	for(int i=0;i<orderInfo.listGoods.size();i++) {
                		GoodsOrderInfo orderGoodInfo=orderInfo.listGoods.get(i);
                		TextView tv = new TextView(context);
                        totalGoodsCount+=orderGoodInfo.num;
                        // The running total uses the undiscounted price, so it can differ from the
                        // discounted per-item amounts shown in the rows.
                        totalGoodsPrice += Double.valueOf(orderGoodInfo.price)*orderGoodInfo.num;
                        StringBuilder mstringBuilder = new StringBuilder();
    					mstringBuilder.append("[套餐]");
    					mstringBuilder.append(orderGoodInfo.goods.name);
    					mstringBuilder.append("\n");
    					mstringBuilder.append("共:");
    					mstringBuilder.append(orderGoodInfo.num);
    					mstringBuilder.append("份");
    					mstringBuilder.append("\t");
    					mstringBuilder.append("¥");
    					// The shown unit price is price times priceDiscount with two decimals:
    					// price "30" and priceDiscount 0.8 give "24.00".
    					mstringBuilder.append((new DecimalFormat("0.00").format(Double.valueOf(orderGoodInfo.price)*priceDiscount)));
    					mstringBuilder.append("元");
    					if(isVip) {
    						mstringBuilder.append("\t");
    						mstringBuilder.append("(原价");
    						mstringBuilder.append(orderGoodInfo.price);
    						mstringBuilder.append("元)");  
    					}
    					// The first offset, name length + 8 + digits of num, is the index of the
    					// tab just before "¥". For a VIP row with a five-character price such as
    					// "30.00", the suffix "\t(原价30.00元)" is 11 characters. Length - 11 is then
    					// that tab, and the second range from length - 10 to the end covers the
    					// bracketed original price.
    					tv.setText(UtilsStringSpannable.setStrCorlorAndColor(mstringBuilder.toString(), color,
    							orderGoodInfo.goods.name.length() + 8 +("" +orderGoodInfo.num).length(),
    							mstringBuilder.length() - 11,
    							color1,
    							mstringBuilder.length() - 10,
    							mstringBuilder.length()
    							));

    					tv.setTextSize(12);
                        // Rows are appended to ll_maiping without clearing it first, so each call
                        // adds another full set of item rows.
                        mLayout.addView(tv);
                	}
                }
                catch (NumberFormatException e) {
                    e.printStackTrace();
                }  
                mLayout.setOrientation(LinearLayout.VERTICAL);
                view1.setText("共"+totalGoodsCount+"份");
                // The goods total is concatenated without formatting, so two items at "12.5" show
                // "¥25.0".
                view2.setText("¥"+totalGoodsPrice);
            }
            else {
                context.findViewById(R.id.llyt_goods).setVisibility(View.GONE);
            }
            
            TextView tv_totalprice_label = (TextView)context.findViewById(R.id.tv_totalprice_label);
            TextView tv_total_price = (TextView)context.findViewById(R.id.tv_totalprice);
            
            // An empty or null tempTotal falls back to orderInfo.totalPrice; both branches on
            // canbuywithonlinepay format it the same way with two decimals.
            if(TextUtils.isEmpty(tempTotal)) {
                if("1".equals(canbuywithonlinepay)) {
                	tv_total_price.setText("¥"+new DecimalFormat("0.00").format(Double.valueOf(orderInfo.totalPrice)));
                }
                else
                tv_total_price.setText("¥"+new DecimalFormat("0.00").format(Double.valueOf(orderInfo.totalPrice)));	
            }
            else {
            	tv_total_price.setText("¥"+new DecimalFormat("0.00").format(Double.valueOf(tempTotal)));
            }
            
            double s1=0;
            double s2=0;

            // Each fee stays 0 when its string is empty, so the fee text can still be formatted.
            if(Util.notEmpty(orderInfo.memberserveFee)) {
                s1 = Double.valueOf(orderInfo.memberserveFee);
            }
            if(Util.notEmpty(orderInfo.nomemberserveFee)) {
                s2 = Double.valueOf(orderInfo.nomemberserveFee);
            }
            TextView tv_need_fee = (TextView)context.findViewById(R.id.tv_needfee);
            // This default fee text stays only when none of the branches below replaces it.
            tv_need_fee.setText("(服务费)");
            // Branches are tried in order: VIP first; then non-VIP without online pay flag "1",
            // which shows the non-member fee; then flag "1", which shows the member fee s1. The
            // fee is rounded to whole yuan by %.0f, so 3.0 shows "¥3/张".
            if(isVip){
            	tv_totalprice_label.setText("订单总价 :");
                if(!"".equals(orderInfo.memberserveFee)) {
                    tv_need_fee.setText(String.format("(会员，含服务费 ¥%1$.0f/张)", s1));
                }
            }
            else if(!isVip && !"1".equals(canbuywithonlinepay)) {
            	tv_totalprice_label.setText("订单总价 :");
                if(!"".equals(orderInfo.nomemberserveFee)) {
                    tv_need_fee.setText(String.format("(非会员，含服务费 ¥%1$.0f/张)", s2));
                }
            
            }
            else if("1".equals(canbuywithonlinepay)) {
            	tv_totalprice_label.setText("订单总价:");
                if(!"".equals(orderInfo.nomemberserveFee)) {
                    tv_need_fee.setText(String.format("(会员，含服务费 ¥%1$.0f/张)", s1));
                }
            }
            
            // The order-number row is shown only on request, and the label is reset to the spaced
            // form in that case.
            if(showOrderNo) {
                ll_layout_orderno.setVisibility(View.VISIBLE);
                tv_totalprice_label.setText("订单总价 :");

            }
            else {
                ll_layout_orderno.setVisibility(View.GONE);
          }
        }
        catch(NumberFormatException exc) {
            exc.printStackTrace();
        }
    }

	/**
	 * Takes its ticket price from discountPrice when set and takes the goods discount from the
	 * order itself. The VIP flag only adds the original-price suffix to goods rows and picks the
	 * member fee text.
	 */
	public static void fillOrderInfoView(final Activity context, FilmOrderInfo orderInfo, final boolean showOrderNo, boolean isVip, String tempTotal) {
        
        try {
        	
        	Cinema cinema = CinemaManager.getInstance().getCinema(orderInfo.poi);
        	if(cinema != null)
        	{
        		UIUtil.fillTextView(context, R.id.tv_cinema, cinema.name);
        	}
        	else
        	{
        		UIUtil.fillTextView(context, R.id.tv_cinema, CinemaManager.getInstance().getCinemaName(context));	
        	}
        	
            if(Util.notEmpty(orderInfo.id)) {
                UIUtil.fillTextView(context, R.id.tv_film, orderInfo.name+"("+orderInfo.showType+" "+orderInfo.showLan+")");
                fillTimeTV(context, R.id.tv_time, orderInfo);
                UIUtil.fillTextView(context, R.id.tv_room, orderInfo.showRoom);
                fillSeatTV(context, R.id.tv_seat, orderInfo);
                UIUtil.fillTextView(context, R.id.tv_ticket_totalnum, "共"+orderInfo.count+"张");
                // A non-empty discountPrice is shown as the whole ticket amount and is not
                // multiplied by count: "60" shows "60.00元".
                if(orderInfo.discountPrice != null && !"".equals(orderInfo.discountPrice)) {
                    UIUtil.fillTextView(context, R.id.tv_ticket_totalprice, (new DecimalFormat("0.00").format(Double.parseDouble(orderInfo.discountPrice)))  + "元");

                }
                else {
                	UIUtil.fillTextView(context, R.id.tv_ticket_totalprice, new DecimalFormat("0.00").format(Double.parseDouble(orderInfo.price) * Integer.parseInt(orderInfo.count))  + "元");

                }
                
            }
            else {
                context.findViewById(R.id.llyt_film).setVisibility(View.GONE);
            }
                    
            TextView tv_ticket_phone=(TextView)context.findViewById(R.id.tv_phonenum);
            tv_ticket_phone.setText(orderInfo.mobile);

            LinearLayout ll_layout_orderno=(LinearLayout)context.findViewById(R.id.llyt_orderno);
            TextView tv_layout_orderno=(TextView)context.findViewById(R.id.tv_orderno);
            tv_layout_orderno.setText(orderInfo.orderno603);
            
            if(orderInfo.listGoods.size()>0) {
                context.findViewById(R.id.llyt_goods).setVisibility(View.VISIBLE);
                
                TextView view1 = null;
                view1 = (TextView) context.findViewById(R.id.tv_goods_totalnum);
                TextView view2 = null;
                view2 = (TextView) context.findViewById(R.id.tv_goods_totalprice);
                TextView view3 = null;
                view3 = (TextView) context.findViewById(R.id.tv_goods_details);
                LinearLayout mLayout = null;
                mLayout = (LinearLayout) context.findViewById(R.id.ll_maiping);
                
                
                int totalGoodsCount=0;
                double totalGoodsPrice = 0;
                try {
                	int color = context.getResources().getColor(R.color.highcolor);
                	int color1= context.getResources().getColor(R.color.gray_light);
                	for(int i=0;i<orderInfo.listGoods.size();i++) {
                		GoodsOrderInfo orderGoodInfo=orderInfo.listGoods.get(i);
                		
                		TextView tv = new TextView(context);
                        totalGoodsCount+=orderGoodInfo.num;
                        // The goods total is summed from undiscounted prices, as in the other
                        // overload.
                        totalGoodsPrice += Double.valueOf(orderGoodInfo.price)*orderGoodInfo.num;
                        
                        
                        StringBuilder mstringBuilder = new StringBuilder();
    					mstringBuilder.append("[套餐]");
    					mstringBuilder.append(orderGoodInfo.goods.name);
    					mstringBuilder.append("\n");
    					mstringBuilder.append("共:");
    					mstringBuilder.append(orderGoodInfo.num);
    					mstringBuilder.append("份");
    					mstringBuilder.append("\t");
    					mstringBuilder.append("¥");
    					
    					// goodsDiscount is a percentage
    					if(orderInfo.goodsDiscount != null && !"".equals(orderInfo.goodsDiscount)) {
							// Price "30" with goodsDiscount "80" gives 30 × 80 / 100 = "24.00";
							// without a discount the raw price string is appended as is.
							mstringBuilder.append((new DecimalFormat("0.00").format(Double.valueOf(orderGoodInfo.price)*
									Double.valueOf(orderInfo.goodsDiscount)/100)));
							mstringBuilder.append("元");
    					}
    					else {
    						mstringBuilder.append( orderGoodInfo.price);
							mstringBuilder.append("元");
    					}
    					
    					// Non-VIP rows end at "元", so the colored range runs from the tab before
    					// "¥" to length - 1, the index of "元".
    					if(!isVip) {
    						tv.setText(UtilsStringSpannable.setStrCorlor(mstringBuilder.toString(), color,
    								orderGoodInfo.goods.name.length() + 8 +("" +orderGoodInfo.num).length(),
    								mstringBuilder.length()-1));
    					}
    					else {
    						// VIP rows append the original price so the second colour can mark it;
    						// the range from length - 10 starts at "(" when the price string has
    						// five characters, such as "30.00".
    						mstringBuilder.append("\t");
    						mstringBuilder.append("(原价");
    						mstringBuilder.append(orderGoodInfo.price);
    						mstringBuilder.append("元)");  
    						tv.setText(UtilsStringSpannable.setStrCorlorAndColor(mstringBuilder.toString(), color,
    								orderGoodInfo.goods.name.length() + 8 +("" +orderGoodInfo.num).length(),
    								mstringBuilder.length() - 10,
    								color1,
    								mstringBuilder.length() - 10,
    								mstringBuilder.length()
    								));
    					}
    				
    					tv.setTextSize(12);
                        // Like the other overload, this appends to ll_maiping and does not replace
                        // earlier rows.
                        mLayout.addView(tv);
                	}
                }
                catch (NumberFormatException e) {
                    e.printStackTrace();
                }  
                mLayout.setOrientation(LinearLayout.VERTICAL);
                view1.setText("共"+totalGoodsCount+"份");
                view2.setText("¥"+totalGoodsPrice);
            }
            else {
                context.findViewById(R.id.llyt_goods).setVisibility(View.GONE);
            }
            
            TextView tv_totalprice_label = (TextView)context.findViewById(R.id.tv_totalprice_label);
            TextView tv_total_price = (TextView)context.findViewById(R.id.tv_totalprice);
            
            // The total text comes from orderInfo.totalPrice unless tempTotal is non-empty.
            if(TextUtils.isEmpty(tempTotal)) {
            	tv_total_price.setText("¥"+new DecimalFormat("0.00").format(Double.valueOf(orderInfo.totalPrice)));
            }
            else {
            	tv_total_price.setText("¥"+new DecimalFormat("0.000").format(Double.valueOf(tempTotal)));
            	
            }
            
            double s1=0;
            double s2=0;

            if(Util.notEmpty(orderInfo.memberserveFee)) {
                s1 = Double.valueOf(orderInfo.memberserveFee);
            }
            if(Util.notEmpty(orderInfo.nomemberserveFee)) {
                s2 = Double.valueOf(orderInfo.nomemberserveFee);
            }
            TextView tv_need_fee = (TextView)context.findViewById(R.id.tv_needfee);
            // Default fee text, replaced below by the member or non-member wording when that fee
            // string is not empty.
            tv_need_fee.setText("(含服务费)");
            // Unlike the other overload, only the VIP flag decides which fee is shown; there is no
            // online pay flag here.
            if(isVip){
            	tv_totalprice_label.setText("订单总价 :");
                if(!"".equals(orderInfo.memberserveFee)) {
                    tv_need_fee.setText(String.format("(会员，含服务费 ¥%1$.0f/张)", s1));
                }
            }
            else {
            	tv_totalprice_label.setText("订单总价 :");
                if(!"".equals(orderInfo.nomemberserveFee)) {
                    tv_need_fee.setText(String.format("(非会员，含服务费 ¥%1$.0f/张)", s2));
                }
            }
            
            // Shows or hides the order-number row; the label text ends the same either way.
            if(showOrderNo) {
                ll_layout_orderno.setVisibility(View.VISIBLE);
                tv_totalprice_label.setText("订单总价 :");

            }
            else {
                ll_layout_orderno.setVisibility(View.GONE);
          }
        }
        catch(NumberFormatException exc) {
            exc.printStackTrace();
        }
    }
    
    public static void fillOrderInfomemView(final Activity context, FilmOrderInfo orderInfo)
    {
    	
    	Double s2=0.00;
    	try
    	{
    		for(int i=0;i < orderInfo.listGoods.size();i++) {
        		GoodsOrderInfo orderGoodInfo = orderInfo.listGoods.get(i);

                s2+=Double.valueOf(orderGoodInfo.price)*orderGoodInfo.num;
    			
    		}
    	}catch (NumberFormatException e) {
    		e.printStackTrace();
    	}
    	
    }
    
    /**
     * Returns a fresh horizontal row that fills the parent width; margins are raw pixel values,
     * not scaled to screen density. It is not attached to any parent, so the caller adds it and
     * its child views.
     */
    public static LinearLayout createGoodsItemLayout(Activity context)
    {
    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	layoutParams.leftMargin = 10;
    	layoutParams.rightMargin = 10;
    	layoutParams.topMargin = 15;
    	LinearLayout ll_goods = new LinearLayout(context);
    	ll_goods.setLayoutParams(layoutParams);
    	ll_goods.setOrientation(LinearLayout.HORIZONTAL);
    	ll_goods.setGravity(Gravity.CENTER_VERTICAL);
    	return ll_goods;
    }
    
    /**
     * The text is parsed by Html.fromHtml, so &nbsp; and the font tag render. The amount is price
     * times num without formatting, so "12.5" and 2 show ¥25.0.
     */
    public static Button createGoodsItemBtn(Activity context, GoodsOrderInfo orderGoodInfo)
    {
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.WRAP_CONTENT );
        // Weight 1 lets the button take the spare width of a horizontal row, leaving the delete
        // icon at its natural size.
        itemParams.weight = 1.0F;
        itemParams.leftMargin = 10;
        itemParams.rightMargin = 10;
        final Button btn_1 = new Button(context);
        btn_1.setLayoutParams(itemParams);
        btn_1.setBackgroundResource(R.drawable.bg_border);
        btn_1.setGravity(Gravity.CENTER);
        btn_1.setPadding(5, 0, 10, 0);
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(orderGoodInfo.goods.name);
        // The item name is followed by a multiplication sign and the count, such as "Popcorn×2".
        stringBuilder.append("\u00D7");
        stringBuilder.append(""+orderGoodInfo.num);
        stringBuilder.append("&nbsp;&nbsp;&nbsp;&nbsp;<font color='red'>");
        stringBuilder.append("\u00A5");
        stringBuilder.append(Double.valueOf(orderGoodInfo.price)*orderGoodInfo.num);
        stringBuilder.append(" </font>");
        btn_1.setText(Html.fromHtml(stringBuilder.toString()));
    	return btn_1;
    }
    
    
    /**
     * Builds a borderless icon button with the same side margins as the goods button, so the two
     * can sit in one row from createGoodsItemLayout.
     */
    public static ImageButton createGoodsItemDeleteBtn(Activity context){
		LinearLayout.LayoutParams deleteParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		deleteParams.leftMargin = 10;
		deleteParams.rightMargin = 10;
		ImageButton btn = new ImageButton( context) ;
		btn.setLayoutParams(deleteParams);
		btn.setImageResource(R.drawable.icon_delete_red);
		// A resource id of 0 removes the default button background, so only the red delete icon is
		// drawn.
		btn.setBackgroundResource(0);
		btn.setPadding(5, 0, 10, 0);
		return btn;
	}
    
	/**
	 * The bitmap returned right away by TicketData.getImage is set first. The callback replaces it
	 * when a download succeeds and leaves the view unchanged on failure.
	 */
	public static void fillImage(final ImageView imgView, String imgUrl) {

		Bitmap bmp = TicketData.getImage(imgUrl, new TicketData.ImageDownloadCallback() {

			@Override
			public void onFinish(boolean success, String imgUrl, File localFile, Bitmap bm) {
				if(success) {
					imgView.setImageBitmap(bm);
				}

			}

		}, 200, 300);

		imgView.setImageBitmap(bmp);

	}
	
    public static void toastLong(Context context, String text) {
        // Shows the text for the long toast duration on the given context; nothing is returned and
        // nothing is kept, so each call shows its own toast.
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

}
