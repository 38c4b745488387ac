/*
 * Renders the card with the sale price, a struck-through market price from the show time, a
 * two-decimal service fee and the seats left. Every status setter first calls initStatusView,
 * which disables the buy image, puts "--" placeholders in the price and seat fields and hides the
 * waiting mask and countdown. The start status then fills in real values and reveals the progress
 * bar, whose width leftTimeCount shrinks with the remaining time. The end status hides that bar
 * again.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.project.lining.activities.product.FilmHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Film;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.FilmShowTime;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result602;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.SpecialTicketItem;
import poly.net.zenvotro.wincrm.project.lining.util.UIUtil;
import poly.net.zenvotro.wincrm.project.lining.util.Util;

public class TicketUpdaterSFC extends TicketUpdater {

    public TicketUpdaterSFC(Context context) {
        mContext = context;
    }

    @Override
    public void fillMainView(View v, SpecialTicketItem data) {
        Film film = TicketData.getFilm(data.id);
        // The film for data.id must exist. The show time may be null; the market price then shows
        // 0.00 and the show details are left unchanged.
        FilmShowTime st = film.getShowTime(data.showTimeId);
        
        //加码票现价
        double dPrice = 0d;
        if (Util.notEmpty(data.price)) {
            dPrice = Double.valueOf(data.price);
        }
        UIUtil.fillTextView(v, R.id.ticket_price, String.format("票价%1$.2f", dPrice));
        
        //加码票挂牌价
        double dRawPrice = 0d;
        if (st!=null && Util.notEmpty(st.marketprice)){
            dRawPrice = Double.valueOf(st.marketprice);
        }
        TextView tvRawPrice = (TextView) v.findViewById(R.id.ticket_raw_price);
        // setPaintFlags replaces all of the view's paint flags, leaving only the strikethrough.
        tvRawPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tvRawPrice.setText(String.format("%1$.2f", dRawPrice));
        
        //加码票服务费
        double dServiceFee = 0.0;
        // Unlike the base class, the fee keeps two decimals, so "3.8" shows as 3.80.
        if(Util.notEmpty(data.nomemberFee)){
            dServiceFee = Double.valueOf(data.nomemberFee);
        }
        UIUtil.fillTextView(v, R.id.ticket_service_price, String.format("服务费 ¥%1$.2f/张", dServiceFee));
        
        if (st != null) {
            UIUtil.fillTextView(v, R.id.film_playdate, st.date != null ? Util.formatDate(st.date) : "");
            UIUtil.fillTextView(v, R.id.film_playtime, st.time != null ? st.time.substring(0, 5) : "");
            UIUtil.fillTextView(v, R.id.film_showlan, st.showLan != null ? st.showLan : "");
            UIUtil.fillTextView(v, R.id.film_showtype, st.showType != null ? st.showType : "");
            UIUtil.fillTextView(v, R.id.film_showroom, st.showRoom != null ? st.showRoom : "");
        }

        // Same seat text as the base class but on one line, without the HTML break.
        UIUtil.fillTextView(v, R.id.ticket_left, Html.fromHtml("仅剩" + data.quantity + "席"));
        FilmHelper.setFilmLevel(film, v.findViewById(R.id.film_level));
    }
    
    @Override
    public void showBtnShowTimeList(Result602 result602, View v,
            SpecialTicketItem data) {
        ImageButton buy = (ImageButton) v.findViewById(R.id.btn_showtime_list);
        if (result602.films != null && result602.films.get(data.id).size() >= 1) {
            buy.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than the base class's INVISIBLE, so the hidden button gives up its
            // layout space.
            buy.setVisibility(View.GONE);
        }
    }
    
    /**
     * Does not touch iv_timeprogress, so the progress bar's visibility is set only by the start
     * and end status setters.
     */
    public void initStatusView(View v, SpecialTicketItem data){
        ImageView ivBuy = (ImageView) v.findViewById(R.id.ticket_buy);
        ivBuy.setImageResource(R.drawable.ticket_buy_unstarted);
        ivBuy.setEnabled(false);
        UIUtil.fillTextView(v, R.id.ticket_left, "仅剩--席");
        UIUtil.fillTextView(v, R.id.ticket_price, "票价--");
        v.findViewById(R.id.iv_mask_waiting).setVisibility(View.INVISIBLE);
        v.findViewById(R.id.ll_timecount_waiting).setVisibility(View.INVISIBLE);
    }
    
    @Override
    public void setTicketNoneStatus(View v, SpecialTicketItem data) {
        initStatusView(v, data);
    }

    @Override
    public void setTicketWaitingStatus(View v, SpecialTicketItem data) {
        initStatusView(v, data);
        
        v.findViewById(R.id.iv_mask_waiting).setVisibility(View.VISIBLE);
        v.findViewById(R.id.ll_timecount_waiting).setVisibility(View.VISIBLE);
    }

    @Override
    public void setTicketStartStatus(View v, SpecialTicketItem data) {
        initStatusView(v, data);
        
        ImageView ivBuy = (ImageView) v.findViewById(R.id.ticket_buy);
        ivBuy.setImageResource(R.drawable.ticket_buy_icon_selector);
        ivBuy.setEnabled(true);
        // Replaces the "--" placeholders written by initStatusView with the live quantity and
        // price.
        UIUtil.fillTextView(v, R.id.ticket_left, Html.fromHtml("仅剩"+data.quantity+"席"));
        
        double dPrice = 0d;
        if (Util.notEmpty(data.price)) {
            dPrice = Double.valueOf(data.price);
        }
        UIUtil.fillTextView(v, R.id.ticket_price, String.format("票价%1$.2f", dPrice));
        v.findViewById(R.id.iv_timeprogress).setVisibility(View.VISIBLE);
    }
    
    @Override
    public void setTicketEndStatus(View v, SpecialTicketItem data){
        initStatusView(v, data);
        ((ImageView) v.findViewById(R.id.iv_timeprogress)).setVisibility(View.INVISIBLE);
    }
    
    @Override
    public void setTicketNoticeStatus(View v, SpecialTicketItem data){
        initStatusView(v, data);
    }
    
    @Override
    public void leftTimeCount(View v, SpecialTicketItem data) {

        ImageView bgIv = (ImageView) v.findViewById(R.id.iv_timeprogress_bg);
        ImageView fgIv = (ImageView) v.findViewById(R.id.iv_timeprogress);

        // Runs only while the progress bar is shown, which setTicketStartStatus arranges; once the
        // end status hides the bar, updates stop.
        if (fgIv != null && fgIv.isShown()) {
            long sec = data.calcLeftTime() / 1000;
            long activeSec = data.calcActiveTime() / 1000;
            if (sec > 0) {
                RelativeLayout.LayoutParams rl = null;
                // The bar width is the remaining share of the active period times the background
                // width. For example, 30 s left of 120 with a 400 px background gives p 0.25 and a
                // 100 px bar.
                double p = (double) sec / activeSec;
                int w = bgIv.getWidth();
                // A zero width means the background has not been laid out yet, so the bar stays
                // unchanged until a later call. The 1 px floor keeps a sliver visible while any
                // time remains.
                if(w != 0){
                    double fw = p * w;
                    if (fw < 1) {
                        fw = 1;
                    }
    
                    rl = new RelativeLayout.LayoutParams(
                            (int) Math.round(fw),
                            bgIv.getHeight());
                    rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    fgIv.setLayoutParams(rl);
                }
            }
        }
    }
}
