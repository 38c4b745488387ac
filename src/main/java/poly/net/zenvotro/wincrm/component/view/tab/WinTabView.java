/*
 * Represents one tab item. initLayout inflates the item and finds its title, content container and
 * count badge. initTabView then sets the title, fixes the container to the pixel width the host
 * computed and sizes the badge and its spacer. Clicks on the item or on its container pass the
 * index taken from the description's channel order to the TabOnClickListener. setTabViewIcon sets
 * the selected or unselected look by putting the icon drawable behind the container and changing
 * the text colour.
 */
package poly.net.zenvotro.wincrm.component.view.tab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import poly.net.zenvotro.wincrm.R;

/**
 * @Module WinTabView.java
 * 
 * Tab View
 */
public class WinTabView extends RelativeLayout implements View.OnClickListener {
	public static final String TAG = WinTabView.class.getSimpleName();

	private RelativeLayout mLayout;
	private LinearLayout mContent;
	private TextView mTabText;
	private ImageView mTabImage;
	private TextView mIndicator;
	/**
	 * Channel order from initTabView; the host indexes children by position, so clicks and
	 * setCurTab agree only when orders run 0, 1, 2… in list order.
	 */
	private int mIndex;
	private int mIconWidth;
	private int mIconHeight;
	private Context mContext;

	public TabOnClickListener mTabOnClickListener;

	public interface TabOnClickListener{
		public void OnClick(int index);
	}

	public WinTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initLayout(context);
	}

	public WinTabView(Context context, AttributeSet attrs, int defstyle) {
		super(context, attrs, defstyle);
		initLayout(context);
	}

	/**
	 * Skips initLayout, so the child view fields stay null; only the constructors that inflate
	 * give a usable tab.
	 */
	public WinTabView(Context context) {
		super(context);
	}

	private void initLayout(Context context) {
		mLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.tabview, null);
		this.addView(mLayout);
		mIndicator = (TextView) mLayout.findViewById(R.id.tab_indicator);
		mContent = (LinearLayout) mLayout.findViewById(R.id.tab_user_btn);
		mTabText = (TextView) mLayout.findViewById(R.id.tab_text);
		mTabImage = (ImageView) mLayout.findViewById(R.id.tab_image);

		// The whole item is clickable, and initTabView also registers the content container, so
		// taps there report the same index.
		this.setOnClickListener(this);
	}

	public void initTabView(ZenvoTroDescription tabpagedes, int pixelwidth) {
		mIndex = tabpagedes.getChannelOrder();
		mTabText.setText(tabpagedes.getChannelTitle());
		mTabText.setTextColor(Color.WHITE);
		// TextView.setTextSize with a bare number uses sp units, so this is 12 sp.
		mTabText.setTextSize(TAB_TEXT_SIZE);
		mContent.setOnClickListener(this);
		mContent.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		// The padding values are in pixels, not dp.
		mContent.setPadding(0, TAB_PADDING_TOP, 0, TAB_PADDING_BOTTOM);
		// The container width is fixed to the host's share of the screen, so all tabs end up the
		// same width.
		mContent.setLayoutParams(new RelativeLayout.LayoutParams(pixelwidth,LayoutParams.WRAP_CONTENT));
		initIndicator(pixelwidth);
	}

	public void setIconSize(int width,int height){
		mIconWidth = width;
		mIconHeight = height;
	}

	public void initTabViewWithoutSelector(ZenvoTroDescription tabpagedes, int pixelwidth) {
		initTabView(tabpagedes,pixelwidth);
	}

	/**
	 * The badge gets the measured text width plus padding on both sides, and the spacer takes the
	 * rest of the tab. For example, 12 px text with 5 px padding gives a 22 px badge, leaving 158
	 * px of a 180 px tab.
	 */
	public void initIndicator(int tabviewwidth) {
		TextView tv = (TextView) mLayout.findViewById(R.id.tab_indicator_space);
		mIndicator.setTextSize(INDICATOR_TEXT_SIZE);
		TextPaint paint = mIndicator.getPaint();
		// The width is measured from the text present now; showIndicatorCount later changes only
		// the text and visibility.
		float width = Layout.getDesiredWidth(mIndicator.getText(), 0, mIndicator.getText().length(), paint);
		final int padding = INDICATOR_PADDING;
		mIndicator.setPadding(padding, 0, padding, 0);
		mIndicator.setWidth((int)width + 2*padding);
		mIndicator.setBackgroundColor(Color.RED);
		tv.setWidth((int)(tabviewwidth - width - 2 * padding));
	}

	public void setTabViewIcon(ZenvoTroDescription tabpagedes) {
		setTabViewIcon(tabpagedes,false);
	}

	public void setChecked(boolean checked) {
	}

	public void setTextSize(int size) {
		mTabText.setTextSize(size);
	}

	private void setBackground(boolean selected) {
		if (selected) {
			mContent.setBackgroundColor(getResources().getColor(R.color.tab_back_color_selected));
		} else {
			mContent.setBackgroundColor(getResources().getColor(R.color.tab_back_color));
		}
	}

	public void setTabViewIcon(ZenvoTroDescription tabpagedes,boolean selected) {
		Drawable drawable;
		if (selected) {
			drawable = tabpagedes.getChannelSelectedIcon();
			mTabText.setTextColor(getResources().getColor(R.color.tabbar_text_pressed));
		} else {
			drawable = tabpagedes.getChannelUnSelectedIcon();
			mTabText.setTextColor(getResources().getColor(R.color.tabbar_text_unpressed));
		}
		// The icon becomes the container's background, so it stretches to the container's size
		// rather than using the icon size.
		mContent.setBackgroundDrawable(drawable);
	}

	public void setTabOnClickListener(TabOnClickListener ontabclicklistener) {
		mTabOnClickListener = ontabclicklistener;
	}
	
	@Override
	public void onClick(View v) {
		if (mTabOnClickListener != null) {
			mTabOnClickListener.OnClick(mIndex);
		}
	}

	public void showIndicatorCount(int count) {
		mIndicator.setVisibility(View.VISIBLE);
		mIndicator.setText(String.valueOf(count));
	}

	public void hideIndicatorCount() {
		// INVISIBLE, unlike GONE, keeps the badge's space, so the spacer and title do not shift.
		mIndicator.setVisibility(View.INVISIBLE);
	}

	public static final int TAB_PADDING_TOP = 3;
	public static final int TAB_PADDING_BOTTOM  = 5;
	public static final int TAB_TEXT_SIZE = 12;
	public static final int INDICATOR_TEXT_SIZE = 10;
	public static final int INDICATOR_PADDING = 5;
}
