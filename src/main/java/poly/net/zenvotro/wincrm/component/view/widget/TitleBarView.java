/*
 * Title bar widget that inflates `title_bar_layout` into itself. It holds a back button, a right
 * button, a marquee title, an optional vice title and a drop-arrow image. Every constructor runs
 * `initView`, which looks up the children once, so the setters below can be used right after
 * construction and act directly on those views. The arrow image is a bitmap resource rotated by
 * -90 or +90 degrees. `closeTitleDrop` sets it at startup, and callers switch between the two
 * states with `openTitleDrop` and `closeTitleDrop`.
 */
package poly.net.zenvotro.wincrm.component.view.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import poly.net.zenvotro.wincrm.R;

public class TitleBarView extends RelativeLayout {
    private final LayoutInflater mInflater;
    private View mLayout;
    private TextView mTitle;
    private Button mBack;
    private Button mRightBtn;
    private TextView mvicetitle;
    private final Context mContext;
    private ImageView img_title_popArraw;
	/**
	 * Gives callers the right button directly for changes no setter covers.
	 */
	public Button getmRightBtn() {
		return mRightBtn;
	}

	/**
	 * Container of the title area; `setTitlelayoutListener` makes the whole area clickable, not
	 * just the text.
	 */
	private View titlelayout;
    /**
     * Vice-title container; `setViceTitleVisible` shows it together with its TextView.
     */
    private View titlevicelayout;
    //===================================================初始化View========================================================================================
    /**
     * 构造方法
     */
    public TitleBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        initView();
    }
    /**
     * 构造方法
     * @param context
     * @param attrs
     */
    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        initView();
    }
    /**
     * 构造方法
     * @param context
     */
    public TitleBarView(Context context) {
        super(context);
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        initView();
    }
    /**
     * 初始化View
     */
    private void initView() {
        // With a non-null root, `inflate` attaches the layout's views under this RelativeLayout
        // and returns the root, so the lookups below search those new children.
        mLayout = mInflater.inflate(R.layout.title_bar_layout, this);
        
        titlelayout = mLayout.findViewById(R.id.title_layout);
        titlevicelayout = mLayout.findViewById(R.id.title_vice_layout);
        
        mTitle = (TextView) mLayout.findViewById(R.id.title);
        mBack = (Button) mLayout.findViewById(R.id.back);
        mRightBtn = (Button) mLayout.findViewById(R.id.rightbtn);
        img_title_popArraw = (ImageView) mLayout.findViewById(R.id.title_popArraw);
	    // A marquee needs a single line, and the title must hold focus for the text to scroll, so
	    // `requestFocus` follows.
	    mTitle.setEllipsize(android.text.TextUtils.TruncateAt.MARQUEE);
	    mTitle.setSingleLine(true);
	    mTitle.requestFocus();
	    mvicetitle = (TextView) mLayout.findViewById(R.id.title_vice);
	    // The vice title gets the same single-line marquee setup but no focus request.
	    mvicetitle.setEllipsize(android.text.TextUtils.TruncateAt.MARQUEE);
	    mvicetitle.setSingleLine(true);
	    // The arrow starts in the closed orientation, so it matches the state before the first
	    // `openTitleDrop`.
	    closeTitleDrop();
    }
    
    //===================================================数据设置========================================================================================
    /**
     * 设置标题名
     * @param value
     */
    public void setTitle(String value) {
        mTitle.setText(value);
    }
    public void setTitleListener(OnClickListener listner) {
        mTitle.setOnClickListener(listner);
    }

    /**
     * 设置副标题名
     * @param viceTitle
     */
    public void setViceTitle(String viceTitle) {
        mvicetitle.setText(viceTitle);
    }
    public void setTitlelayoutListener(OnClickListener listner) {
        titlelayout.setOnClickListener(listner);
    }

    public void setViceTitleListener(OnClickListener listner) {
        mvicetitle.setOnClickListener(listner);
    }

    //===================================================按钮点击监听事件============================================================================
    /**
     * 返回键       
     * @param listner
     */
    public void setBackListener(OnClickListener listner) {
        mBack.setOnClickListener(listner);
    }

    /**
     * 右侧按钮
     * @param listner
     */
    public void setRightBtnListener(OnClickListener listner) {
        mRightBtn.setOnClickListener(listner);
    }
    //===================================================按钮设置============================================================================================
    /**
     * 设置返回键是否可见
     * @param state
     */
    public void SetBackBtnVisiable(int state) {
        // `state` is a View visibility constant: VISIBLE, INVISIBLE or GONE.
        mBack.setVisibility(state);
    }

    /**
     * 设置右侧按钮是否可见
     * @param state
     */
    public void setRightBtnVisiable(int state) {
        mRightBtn.setVisibility(state);
    }

    /**
     * 设置右侧按钮文字
     * @param value
     */
    public void setRightBtnTitle(String value) {
        mRightBtn.setText(value);
    }

    /**
     * 设置右侧按钮文字颜色
     * @param color
     */
    public void setRightBtnTiltleColor(int color) {
    }

    public void setBackTitle(String value) {
        mBack.setText(value);
    }

    public void setBackBackgroud(int resId) {
        // Clears any icon set by `setBackRes` so only the new background image shows.
        mBack.setCompoundDrawables(null, null, null, null);
        mBack.setBackgroundResource(resId);
    }
    public void setRightBackgroup(int resId) {
        // Clears any icon set by `setRightRes` in the same way.
        mRightBtn.setCompoundDrawables(null, null, null, null);
        mRightBtn.setBackgroundResource(resId);
    }
    public void setBackRes(int res) {
        Drawable drawable = mContext.getResources().getDrawable(res);
        // `setCompoundDrawables` uses the drawable's current bounds, so they are set to its
        // minimum size first; without them the icon would not be sized.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mBack.setCompoundDrawables(drawable, null, null, null);
    }
    public void setRightRes(int res) {
        Drawable drawable = mContext.getResources().getDrawable(res);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // Placed in the right slot, after the button text, while the back icon goes in the left
        // slot.
        mRightBtn.setCompoundDrawables(null, null, drawable, null);
    }
    public void setTitlePopListener(OnClickListener listner) {
    	img_title_popArraw.setOnClickListener(listner);
    }
    public void SetTitlePopVisiable(int state) {
    	img_title_popArraw.setVisibility(state);
    }
    public void setViceTitleVisible(){
    	titlevicelayout.setVisibility(View.VISIBLE);
    	mvicetitle.setVisibility(View.VISIBLE);
    }
    /**
     * 下拉箭头旋转-90度（收起状态）
     */
    @SuppressWarnings("deprecation")
	public void closeTitleDrop() {
        try {
        	android.graphics.Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                    R.drawable.arrow_left_white);

            android.graphics.Matrix matrix = new android.graphics.Matrix();
            // Rotates about the bitmap's centre, e.g. a 40×20 image turns about (20, 10);
            // `createBitmap` with this matrix and filtering returns a new, smoothed rotated copy.
            matrix.postRotate(-90f, bmp.getWidth() / 2, bmp.getHeight() / 2);
            android.graphics.Bitmap resizeBmp = android.graphics.Bitmap.createBitmap(bmp, 0, 0,
                            bmp.getWidth(), bmp.getHeight(), matrix, true);
            img_title_popArraw.setImageBitmap(resizeBmp);
            // Only the rotated copy is shown, so the decoded source is recycled.
            bmp.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * 下拉箭头旋转90度（展开状态）
     */
    @SuppressWarnings("deprecation")
	public void openTitleDrop() {
        try {
        	android.graphics.Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                    R.drawable.arrow_left_white);

            android.graphics.Matrix matrix = new android.graphics.Matrix();
            // The same steps as `closeTitleDrop`, with +90 degrees, so the two states differ by
            // 180 degrees.
            matrix.postRotate(90f, bmp.getWidth() / 2, bmp.getHeight() / 2);
            android.graphics.Bitmap resizeBmp = android.graphics.Bitmap.createBitmap(bmp, 0, 0,
                    bmp.getWidth(), bmp.getHeight(), matrix, true);
            img_title_popArraw.setImageBitmap(resizeBmp);
            bmp.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
