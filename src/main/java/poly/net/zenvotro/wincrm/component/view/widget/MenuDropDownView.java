/*
 * Popup menu that lists item names in a ListView below an anchor view. The adapter reads the outer
 * `datas` list, which `setAdapterData` replaces before refreshing the list. A row click is passed
 * to the caller's listener and then closes the menu. `dismiss` drops the PopupWindow, so the next
 * `showAsDropDown` builds the popup, list and adapter again from the same `datas`.
 */
package poly.net.zenvotro.wincrm.component.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import poly.net.zenvotro.wincrm.R;

public class MenuDropDownView {
	/**
	 * Shared with every adapter instance; `setAdapterData` replaces it by reference, so later
	 * edits to the caller's list show only after another notify.
	 */
	private List<ItemData> datas = new ArrayList<ItemData>();
	private ListView mListView;
	private ListViewAdapter mAdapter;
	private LayoutInflater mInflater;
	private View layout;
	private PopupWindow popWindow;
	private AdapterView.OnItemClickListener onItemClickListener;
	private Context context;
	

	public static class ItemData {
		public int itemID;
		public String itemName;
	}

	public MenuDropDownView(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		initView();

	}

	private void initView() {

		// Inflated without a parent because the PopupWindow, not a view tree, hosts this layout;
		// the popup is 200 px wide and as tall as its content.
		layout = mInflater.inflate(R.layout.menu_dropdown_layout, null);// 利用layoutInflater获得View
		mListView = (ListView) layout.findViewById(R.id.listview);
		
		mListView.setOnItemClickListener(onListClickListener);
		mAdapter = new ListViewAdapter(context);
		mListView.setAdapter(mAdapter);
		// 创建一个PopuWidow对象
		popWindow = new PopupWindow(layout, 200, ViewGroup.LayoutParams.WRAP_CONTENT);
		popWindow.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.titlebar_bg));
		// 使其聚集
		popWindow.setFocusable(true);

		// 设置允许在外点击消失
		popWindow.setOutsideTouchable(true);
	}

	/**
	 * The caller's listener runs first, while the popup is still open, and the menu is closed only
	 * after it returns.
	 */
	private AdapterView.OnItemClickListener onListClickListener =  new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(onItemClickListener!=null)
				onItemClickListener.onItemClick(parent, view, position, id);
			if (isShowing())
				dismiss();
		}
	};
	public void setListItemClickListener(AdapterView.OnItemClickListener listener){
		onItemClickListener = listener;
	}
	class ListViewAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater inflater;

		public ListViewAdapter(Context context) {
			mContext = context;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the row position as id; `ItemData.itemID` is not read here, so callers map the
			// position back through their own list.
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup arg2) {
			ViewHolder viewHolder = null;
			// Inflates and caches the TextView only for a fresh row; recycled rows reuse the
			// holder stored in the tag.
			if (v == null) {
				v = inflater.inflate(R.layout.menu_dropdown_item, null);
				viewHolder = new ViewHolder();
				viewHolder.nameView = (TextView) v.findViewById(R.id.text_view);
				v.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}

			viewHolder.nameView.setText(datas.get(position).itemName);
			return v;
		}

		class ViewHolder {
			TextView nameView;
		}

	}

	public void showAsDropDown(View anchor){
		// Rebuilds after `dismiss` cleared the popup; offsets 0,0 place it right under the
		// anchor's left edge.
		if (popWindow == null)
			initView();
		popWindow.showAsDropDown(anchor, 0,0);
	}
	
	public boolean isShowing() {
		return popWindow == null ? false : popWindow.isShowing();
	}

	/*
	 * 隐藏菜单
	 */
	public void dismiss() {
		popWindow.dismiss();
		// After dismiss the popup reference is null, so isShowing returns false until it is shown again.
		popWindow = null;
	}
	
	/**
	 * Can be called while dismissed: the adapter built on the next show reads the new list as
	 * well.
	 */
	public void setAdapterData(List<ItemData> dropDownDatas){
		this.datas = dropDownDatas;
		mAdapter.notifyDataSetChanged();
	}

}
