/*
 * Renders one special-ticket card. fillMainView writes the price, service fee, show-time details,
 * seats left and film level; showBtnShowTimeList toggles the show-time list button;
 * waitingTimeCount draws a shrinking mask with a countdown before sale opens. The status setters
 * and leftTimeCount do nothing here and are overridden by subclasses. Subclasses also set
 * mContext, which waitingTimeCount reads for the theme colour.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class TicketUpdater {
    /**
     * Not set by this class; subclass constructors assign it, and waitingTimeCount needs it
     * non-null when the mask has no background.
     */
    public Context mContext;

   /**
    * The film that TicketData returns for data.id must exist, because it is dereferenced for the
    * show time and the film level.
    */
   public void fillMainView(View v, SpecialTicketItem data) {
        Film film = TicketData.getFilm(data.id);
        
        // An empty price shows as zero, and a non-numeric one makes Double.valueOf throw. For
        // example, "12.5" renders as "¥12.50".
        double dPrice = 0d;
        if (Util.notEmpty(data.price)) {
            dPrice = Double.valueOf(data.price);
        }
        
        UIUtil.fillTextView(v, R.id.ticket_price, "¥" + String.format("%1$.2f", dPrice));
        
        // The int cast truncates the fee to whole units, so "3.8" shows as 3.
        int dNoMemberPirce = 0;
        if(Util.notEmpty(data.nomemberFee)){
            dNoMemberPirce = (int) Double.parseDouble(data.nomemberFee);
        }
        UIUtil.fillTextView(v, R.id.ticket_service_price, String.format("服务费 ¥%1$d/张", dNoMemberPirce));
        
        FilmShowTime st = film.getShowTime(data.showTimeId);
        if (st != null) {
            UIUtil.fillTextView(v, R.id.film_playdate, st.date != null ? Util.formatDate(st.date) : "");
            // Keeps the first five characters, so "19:30:00" becomes "19:30"; a non-null time
            // shorter than five characters would throw.
            UIUtil.fillTextView(v, R.id.film_playtime, st.time != null ? st.time.substring(0, 5) : "");
            UIUtil.fillTextView(v, R.id.film_showlan, st.showLan != null ? st.showLan : "");
            UIUtil.fillTextView(v, R.id.film_showtype, st.showType != null ? st.showType : "");
            UIUtil.fillTextView(v, R.id.film_showroom, st.showRoom != null ? st.showRoom : "");
        }

        UIUtil.fillTextView(v, R.id.ticket_left, Html.fromHtml("仅剩<br>" + data.quantity + "席"));
        FilmHelper.setFilmLevel(film, v.findViewById(R.id.film_level));
    }

   /**
    * 
    * @param result602 现上映影片列表
    * @param v
    * @param data
    */
    public void showBtnShowTimeList(Result602 result602, View v, SpecialTicketItem data) {
        ImageButton buy = (ImageButton) v.findViewById(R.id.btn_showtime_list);
        // The button is shown only when films is non-null and its entry for data.id has at least
        // one element; otherwise it becomes INVISIBLE and keeps its layout space.
        if (result602.films != null && result602.films.get(data.id).size() >= 1) {
            buy.setVisibility(View.VISIBLE);
        } else {
            buy.setVisibility(View.INVISIBLE);
        }
    }

   /**
    * 无票状态
    * @param v
    * @param data
    */
   public void setTicketNoneStatus(View v, SpecialTicketItem data) {}

    /**
     * 等待
     * @param v
     * @param data
     */
   public void setTicketWaitingStatus(View v, SpecialTicketItem data) {}

   /**
    * 开始
   * @param v
   * @param data
   */
   public void setTicketStartStatus(View v, SpecialTicketItem data) {}

   /**
    * 结束
    * @param v
    * @param data
    */
   public void setTicketEndStatus(View v, SpecialTicketItem data) {}

   /**
    * 预告
   * @param v
   * @param data
   */
   public void setTicketNoticeStatus(View v, SpecialTicketItem data) {}
   
   /**
   * 剩余时间的倒计时
   * @param v
   * @param data
   */
  public void leftTimeCount(View v, SpecialTicketItem data) {}
  
  /**
   * 等待时间的倒计时
   * @param v
   * @param data
   */
  public void waitingTimeCount(View v, SpecialTicketItem data){
      RelativeLayout rlytMain = (RelativeLayout) v.findViewById(R.id.film_info);
      RelativeLayout rlytTop = (RelativeLayout) v.findViewById(R.id.ticket_top_layout);
      ImageView ivWaitingMask = (ImageView) v.findViewById(R.id.iv_mask_waiting);
      LinearLayout llytWaiting = (LinearLayout) v.findViewById(R.id.ll_timecount_waiting);
      TextView tvTimeHGU = (TextView) v.findViewById(R.id.tv_time_waiting);
      TextView tvTitle = (TextView) v.findViewById(R.id.tv_time_waiting_des);
      
      
      // Milliseconds until sale opens, truncated to whole seconds. Zero or less hides the mask and
      // the countdown.
      long totalSeconds = data.calcSaleSoonLeftTime() / 1000;
      System.out.println("waiting totalSeconds:"+totalSeconds);
      if(totalSeconds > 0){
          int viewHeight = ivWaitingMask.getHeight();
          int mainHeight = rlytMain.getHeight();
          // Both heights are zero until the card has been laid out, and then this call updates
          // nothing, not even the countdown text.
          if(viewHeight != 0 && mainHeight != 0){
              int topLayout = 0;
              if(rlytTop!=null){
                  topLayout = rlytTop.getHeight();
              }
              
              // The mask height is totalSeconds times mainHeight/300, so the mask covers the whole
              // card at 300 seconds left and shrinks linearly. For example, mainHeight 600 with
              // 150 seconds left gives speed 2.0 and a 300 px mask.
              double speed = mainHeight / 300.0;
              RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                      RelativeLayout.LayoutParams.MATCH_PARENT, (int) Math.round(totalSeconds * speed));
              System.out.println("viewHeight:"+viewHeight+"speed:"+totalSeconds * speed);
              rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
              if (viewHeight > 0) {
                  ivWaitingMask.setLayoutParams(rlp);
              }
              // Falls back to the theme colour when the layout gives no background, then applies
              // alpha 150 of 255.
              if(ivWaitingMask.getBackground() == null){
                  ivWaitingMask.setBackgroundColor(mContext.getResources().getColor(R.color.theme));
              }
              Drawable bg = ivWaitingMask.getBackground();
              bg.setAlpha(150);
              ivWaitingMask.setBackgroundDrawable(bg);
              System.out.println("maskIv.getHeight:"+ivWaitingMask.getHeight());
              // viewHeight is the mask height from the previous layout pass. While it exceeds the
              // top layout plus both text heights, the countdown block takes the mask's new
              // height; otherwise the block is pinned to that sum.
              if(viewHeight > tvTimeHGU.getHeight()+topLayout+tvTitle.getHeight()){
                  llytWaiting.setLayoutParams(rlp);
              }else{
                  RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(
                          RelativeLayout.LayoutParams.MATCH_PARENT, tvTimeHGU.getHeight()+topLayout+tvTitle.getHeight());
                  rlp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                  llytWaiting.setLayoutParams(rlp1);
              }
              
              tvTimeHGU.setText(Util.formatTime(totalSeconds));


          }
      }else{
          ivWaitingMask.setVisibility(View.INVISIBLE);
          llytWaiting.setVisibility(View.INVISIBLE);
      }
  }
}
