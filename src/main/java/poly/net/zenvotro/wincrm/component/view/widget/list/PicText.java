/*
 * Holds the data for one picture-and-text list item: a caption, a background drawable, two
 * position codes and an action object of any type. The codes come from the nine constants below,
 * numbered row by row over a 3×3 grid. PicTextView turns them into RelativeLayout rules when it
 * binds the item.
 */
package poly.net.zenvotro.wincrm.component.view.widget.list;

import android.graphics.drawable.Drawable;

public class PicText {
    /*
     *   0, 1, 2
     *   3, 4, 5
     *   6, 7, 8
     */
    public static final int TOP_LEFT        = 0;
    public static final int TOP_CENTER        = 1;
    public static final int TOP_RIGHT        = 2;

    public static final int CENTER_LEFT        = 3;
    public static final int CENTER_CENTER    = 4;
    public static final int CENTER_RIGHT    = 5;

    public static final int BOTTOM_LEFT        = 6;
    public static final int BOTTOM_CENTER    = 7;
    public static final int BOTTOM_RIGHT    = 8;
    
    private String mText;
    private Drawable mBackground;
    /**
     * Grid code for where the background layout sits inside PicTextView. A value outside 0 to 8
     * adds no rule, so the layout stays at the parent's top-left.
     */
    private int mImgGravity;
    /**
     * Grid code for the caption inside the background layout. For example, BOTTOM_CENTER (7)
     * centres it horizontally at the bottom.
     */
    private int mTxtGravity;
    private Object mAction;

    public PicText(String txt, Drawable bg, int ig, int tg, Object action) {
        mText = txt;
        mBackground = bg;
        mImgGravity = ig;
        mTxtGravity = tg;
        mAction = action;
    }

    public String getText() {
        return mText;
    }

    public void setText(String txt) {
        mText = txt;
    }

    public Drawable getBackground() {
        return mBackground;
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    public int getImgGravity() {
        return mImgGravity;
    }

    public void setmImgGravity(int ig) {
        mImgGravity = ig;
    }
    
    public int getTxtGravity() {
        return mTxtGravity;
    }

    public void setTxtGravity(int tg) {
        mTxtGravity = tg;
    }
    
    public Object getAction() {
        return mAction;
    }

    public void setAction(Object action) {
        mAction = action;
    }
}
