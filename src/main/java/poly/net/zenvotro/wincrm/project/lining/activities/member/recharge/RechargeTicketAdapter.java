/*
 * Binds the RechargeOrderInfo items held in SimpleBaseAdapter's mItems to rows of
 * recharge_list_item, reusing rows the list recycles.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.member.recharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.project.lining.util.SimpleBaseAdapter;
import poly.net.zenvotro.wincrm.project.lining.util.UIUtil;

/**
 * 充值记录列表：每行显示充值套餐、金额、状态、影城和时间
 */
public class RechargeTicketAdapter extends SimpleBaseAdapter<RechargeOrderInfo> {

    private final Context mContext;

    public RechargeTicketAdapter(Context context) {
        mContext = context;
    }

    @Override
    public void setItems(List<RechargeOrderInfo> items) {
        super.setItems(items);
        // Replacing the items refreshes the list at once.
        notifyDataSetChanged();
    }

    /**
     * 用订单号相同的新订单替换列表中的旧订单
     */
    public void udpate(RechargeOrderInfo orderInfo) {
        // indexOf matches through RechargeOrderInfo.equals, and an order that is not found is
        // ignored. mItems changes in place, and this method does not call notifyDataSetChanged.
        int index = mItems.indexOf(orderInfo);
        if (index >= 0) {
            mItems.set(index, orderInfo);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // attachToRoot is false: the parent supplies the layout params and the ListView
            // attaches the row itself.
            view = LayoutInflater.from(mContext).inflate(R.layout.recharge_list_item, parent, false);
        }
        RechargeOrderInfo item = getItem(position);
        // All five texts are set on every call, so a recycled row keeps nothing from its previous
        // item.
        UIUtil.fillTextView(view, R.id.tv_name, item.getRechargeSuiteName());
        UIUtil.fillTextView(view, R.id.tv_price, "充值金额:" + item.getPayMoney());
        UIUtil.fillTextView(view, R.id.tv_status, item.getStatusName());
        UIUtil.fillTextView(view, R.id.tv_cinema, item.getCinemaName());
        UIUtil.fillTextView(view, R.id.tv_time, item.getCreatedTime());
        return view;
    }
}
