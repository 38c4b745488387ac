/*
 * Shows a list of goods, each row with name, price, a struck-through counter price when it is
 * higher, an icon and a count with decrease and increase buttons. getView binds each row, tags
 * both buttons with the row position and sets the row view's id to that same position. onClick
 * uses that id to find the row inside the ListView, changes its count text and records the count
 * in mMapGoodsCount by goods id, so recycled rows show the right number. Each count change is
 * passed on to the GoodsListener: a positive count adds the goods to the order and zero removes
 * it.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.goods.Goods;
import poly.net.zenvotro.wincrm.project.lining.util.Util;
import poly.net.zenvotro.wincrm.project.lining.util.image.ImageCache;
import poly.net.zenvotro.wincrm.project.lining.util.image.ImageFetcher;

/*
 * 套餐列表适配器
 * 
 */
public class TicketGoodsAdapter
        extends BaseAdapter
        implements View.OnClickListener {

    private Context mContext;
    private List<Goods> mGoods;
    /**
     * Counts are stored as the text shown in the count view, keyed by goods id; a missing key is
     * shown as "0".
     */
    private HashMap<String, String> mMapGoodsCount = new HashMap<String, String>();
    /**
     * The list that owns the rows; onClick searches it for the row whose id is the clicked
     * button's position.
     */
    private ListView mListVGoods;
    private ImageFetcher mImageFetcher;
    private GoodsListener mGoodsListener;
    
    public TicketGoodsAdapter(Context context, ListView listVGoods) {
        
        mContext = context;
        mListVGoods = listVGoods;
        
        init();
    }
    
    public void setGoods(List<Goods> goods) {
        
        mGoods = goods;
        
        notifyDataSetChanged();
    }
    
    /**
     * Sets up the shared image loader before any row is bound; getView relies on mImageFetcher
     * being non-null.
     */
    public void init() {
        
        mImageFetcher = new ImageFetcher(mContext, 240);
        mImageFetcher.setLoadingImage(R.drawable.defaultshowtime);
        mImageFetcher.setImageCache(new ImageCache(mContext, "https"));
        mImageFetcher.setExitTasksEarly(false);
    }
    
    public void setGoodsListener(GoodsListener listener) {
        
        mGoodsListener = listener;
    }
    
    @Override
    public int getCount() {
        return mGoods == null ? 0 : mGoods.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null both when no list is set and when it is empty; getView then leaves the row
        // unbound.
        return mGoods != null && mGoods.size() > 0? mGoods.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ViewHolder holder = null;
        // Views are looked up once per inflated row and kept in a ViewHolder on the row's tag;
        // recycled rows reuse it.
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.ticket_goods_item, null);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tvGoodsName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tvCounterPrice = (TextView) convertView.findViewById(R.id.tv_counterprice);
            holder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
            holder.ibtnDecrease = (ImageButton) convertView.findViewById(R.id.ibtn_decrease);
            holder.ibtnDecrease.setOnClickListener(this);
            holder.ibtnIncrease = (ImageButton) convertView.findViewById(R.id.ibtn_increase);
            holder.ibtnIncrease.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // the row id is its position, used by onClick to find the row
        convertView.setId(position);
        
        Goods goods = (Goods) getItem(position);
        if(goods != null) {
            holder.tvGoodsName.setText(goods.name);
            holder.tvPrice.setText("¥" + goods.hasTicketPrice);
            // Only a counter price strictly above the ticket price is shown, with a strike-through
            // line as the original price.
            if(Util.comparePrice(goods.counterPrice, goods.hasTicketPrice) > 0) {
                holder.tvCounterPrice.setText("原价 "+goods.counterPrice);
                holder.tvCounterPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holder.tvCounterPrice.setVisibility(View.INVISIBLE);
            }
            String count = mMapGoodsCount.get(goods.id);
            holder.tvCount.setText(count == null ? "0" : count);
            
            // The position tag lets onClick map a button back to its goods item and row.
            holder.ibtnDecrease.setTag(position);
            holder.ibtnIncrease.setTag(position);
            
            mImageFetcher.loadImage(goods.img, holder.ivIcon);
        }
        
        return convertView;
    }
    
    /**
     * Caches a row's child views so a recycled row is rebound without repeated findViewById calls.
     */
    class ViewHolder {
        ImageView ivIcon;
        TextView tvGoodsName;
        TextView tvPrice;
        TextView tvCounterPrice;
        TextView tvCount;
        ImageButton ibtnDecrease;
        ImageButton ibtnIncrease;
    }

    @Override
    public void onClick(View v) {
        
        // The button's tag is the position set in getView, and the row view was given that
        // position as its id.
        int position = (Integer) v.getTag();
        Goods goods = mGoods.get(position);
        View view = mListVGoods.findViewById(position);
        System.out.println("button "+position+"被点击了");
        TextView tvCount = (TextView) view.findViewById(R.id.tv_count);
        switch (v.getId()) {
        case R.id.ibtn_decrease:
            // A count of "0" stays at 0; any other count drops by one, e.g. "2" becomes 1 and "1"
            // becomes 0.
            int count = tvCount.getText().toString().equals("0")? 0 : Integer.valueOf(tvCount.getText().toString())-1;
            // At zero the decrease button is turned off, so the count cannot go below 0 through
            // this path.
            if(count <= 0) {
                disableDecreaseBtn(mListVGoods.findViewById(position));
            }
            tvCount.setText(""+count);
            break;
        case R.id.ibtn_increase:
            // Any increase turns the decrease button back on, e.g. "0" becomes 1 and decreasing
            // works again.
            enableDecreaseBtn(mListVGoods.findViewById(position));
            count = Integer.valueOf(tvCount.getText().toString())+1;
            tvCount.setText(""+count);
            break;

        default:
            break;
        }
        //map goods count
        mMapGoodsCount.put(goods.id, tvCount.getText().toString());
        //proc goods order info
        if(mGoodsListener != null) {
        	int num = 0;
        	// If the count text does not parse, num stays 0 and the goods is removed from the
        	// order.
        	try {
        		num = Integer.valueOf(tvCount.getText().toString());
        	} catch(NumberFormatException err) {
        		err.printStackTrace();
        	}
        	if(num > 0) {
        		mGoodsListener.addGoodsOrderInfo(goods, num);
        	} else if(num == 0) {
        		mGoodsListener.removeGoodsOrderInfo(goods, num);
        	}
        }
    }
    
    private void disableDecreaseBtn(View view) {
        
        if(view != null) {
            ((ImageButton) view.findViewById(R.id.ibtn_decrease)).setEnabled(false);
        }
    }
    
    private void enableDecreaseBtn(View view) {
        
        if(view != null) {
            ((ImageButton) view.findViewById(R.id.ibtn_decrease)).setEnabled(true);
        }
    }
    
    /**
     * Receives every count change so the owner can update the order: add for a positive count,
     * remove for zero.
     */
    interface GoodsListener {
    	
    	void addGoodsOrderInfo(Goods goods, int num);
    	void removeGoodsOrderInfo(Goods goods, int num);
    }
}
