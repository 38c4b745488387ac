/*
 * Feeds a ListView with the user's film orders. setItems replaces the list and refreshes the view.
 * getView reuses rows through a ViewHolder stored as the view's tag, and it clears empty fields so
 * a reused row doesn't show the previous order's text.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.json.JSONException;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.project.lining.util.Util;
import poly.net.zenvotro.wincrm.project.lining.util.XLog;

public class HavingTicketAdapter extends BaseAdapter {
    
    /**
     * Holds the caller's list itself, and stays null until setItems; getCount returns 0 while it
     * is null.
     */
    private List<FilmOrderInfo> mItems;
    private final Context mContext;
    
    public HavingTicketAdapter(final Context context) {
        mContext = context;
    }
    
    public void setItems(final List<FilmOrderInfo> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(final int position) {
        return mItems == null ? null : mItems.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position doubles as the row id, so ids change whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // mItems is assumed non-null here; getCount returns 0 while it is null, so the ListView
        // never asks for a row then.
        FilmOrderInfo item = mItems.get(position);
        ViewHolder holder;
        View view = convertView;
        
        if (convertView == null) {
        
            // With a null parent, the layout params on the row layout's root are ignored.
            view = LayoutInflater.from(mContext).inflate(R.layout.having_ticket_list_item, null);
            holder = new ViewHolder();
           
            holder.orderShowCinemaTV =  (TextView) view.findViewById(R.id.order_show_cinema);
            holder.orderno603 =  (TextView) view.findViewById(R.id.ticket_order_no);
            holder.filmSubjectTV = (TextView) view.findViewById(R.id.order_subject);
            holder.orderTypeTV = (TextView) view.findViewById(R.id.order_type);
            holder.orderDateTV = (TextView) view.findViewById(R.id.order_date);
            holder.orderTimeTV = (TextView) view.findViewById(R.id.order_time);
            holder.orderShowRoomTV = (TextView) view.findViewById(R.id.order_show_room);
            holder.orderShowTypeTV = (TextView) view.findViewById(R.id.order_show_type);
            holder.orderShowLanTV = (TextView) view.findViewById(R.id.order_show_lan);
            holder.orderCountTV = (TextView) view.findViewById(R.id.order_count);
 
            view.setTag(holder);
            
        } else {
            holder = (ViewHolder) view.getTag();
        }
     
        if (item != null) {
            
            // Each text field is set explicitly, even to "", because a reused view may still hold
            // another order's text.
            if (Util.notEmpty(item.showCinema)) {
                holder.orderShowCinemaTV.setText(item.showCinema);
            } else {
                holder.orderShowCinemaTV.setText("");
            }
     
            holder.orderno603.setText(item.orderno603);
            
            holder.filmSubjectTV.setText(item.name);
            holder.orderCountTV.setText("x " + item.count);

            String orderStatus = item.orderStatus;
            // Status codes map as: "0" unpaid, "4" invalid, "2" paid. Any other code, or an empty
            // one, leaves orderTypeTV as it was.
            if (!Util.isEmpty(orderStatus)) {
                if (orderStatus.equals("0")) {
                    holder.orderTypeTV.setText("未付款");
                } else if (orderStatus.equals("4")) {
                    holder.orderTypeTV.setText("无效订单");
                } else if (orderStatus.equals("2")) {
                    holder.orderTypeTV.setText("已付款");
                }
            }
 
            // Debug logging only; a JSON failure here is ignored and does not affect the row.
            XLog.d("放映时间", item.playTime, " ", item.playDate);
            try {
                XLog.d(item.toJSONObject().toString());
            } catch (JSONException je) {
                
            }
            if (Util.notEmpty(item.playDate)) {
                holder.orderDateTV.setText(item.playDate);
            } else {
                holder.orderDateTV.setText("");
            }
            
            if (Util.notEmpty(item.playTime)) {
                holder.orderTimeTV.setText(item.playTime);
            } else {
                holder.orderTimeTV.setText("");
            }
           
            if (Util.notEmpty(item.showRoom)) {
                holder.orderShowRoomTV.setText(item.showRoom);
            } else {
                holder.orderShowRoomTV.setText("");
            }
           
            if (Util.notEmpty(item.showType)) {
                holder.orderShowTypeTV.setText(item.showType);
            } else {
                holder.orderShowTypeTV.setText("");
            }
            if (Util.notEmpty(item.showLan)) {
                holder.orderShowLanTV.setText(item.showLan);
            } else {
                holder.orderShowLanTV.setText("");
            }
        }
       
            
        return view;
    }
 
    /**
     * Caches the ten TextView lookups for each row view, so findViewById runs only when a row is
     * first inflated.
     */
    class ViewHolder {
        TextView orderShowCinemaTV;
        TextView orderno603;
        TextView filmSubjectTV;
        TextView orderTypeTV;
        TextView orderDateTV;
        TextView orderTimeTV;
        TextView orderShowRoomTV;
        TextView orderShowTypeTV;
        TextView orderShowLanTV;
        TextView orderCountTV;
    }
}
