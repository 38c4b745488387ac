/*
 * Shows a PicText as a caption placed inside a background layout, with both positioned on a 3×3
 * grid. onFinishInflate finds the inflated background layout and caption by id and keeps them.
 * bindView then applies the item's background and text, detaches both views and re-attaches them
 * with fresh layout params. setRules converts each grid code into RelativeLayout alignment rules.
 * bindView depends on onFinishInflate having found both views, so this view has to come from a
 * layout that contains those ids.
 */
package poly.net.zenvotro.wincrm.component.view.widget.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import poly.net.zenvotro.wincrm.R;

public class PicTextView extends RelativeLayout {
        
    private RelativeLayout mBaseLayout;
    private TextView mText;
    private PicText mPicText;

    public PicTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PicTextView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mBaseLayout = (RelativeLayout) this.findViewById(R.id.pt_item_bg);
        mText = (TextView) this.findViewById(R.id.pt_item_txt);
    }

    public void bindView(PicText pt) {
        
        mPicText = pt;
        Drawable bg = pt.getBackground();
        // A null background leaves whatever background mBaseLayout already had, so a reused view
        // keeps the previous item's background.
        if(bg != null){
        	int sdk = Build.VERSION.SDK_INT;
        	// setBackground exists only from API 16 (Jelly Bean). Older devices need the
        	// deprecated setBackgroundDrawable.
        	if(sdk < Build.VERSION_CODES.JELLY_BEAN){
        		mBaseLayout.setBackgroundDrawable(bg);
        	}else{
        		mBaseLayout.setBackground(bg);
        	}
        }
        
        // Detaching mBaseLayout lets it be added again below with new params. Adding a view that
        // still has a parent throws IllegalStateException.
        this.removeAllViews();

        mText.setText(pt.getText());
        // New params on every bind stop rules from an earlier item's grid code from piling up.
        LayoutParams txtLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setRules(txtLp, pt.getTxtGravity());
        mBaseLayout.removeView(mText);
        mBaseLayout.addView(mText, txtLp);
        
        LayoutParams baseLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setRules(baseLp, pt.getImgGravity());
        this.addView(mBaseLayout, baseLp);
        
    }
    
    /**
     * Maps a grid code to two rules, one per axis. For example, BOTTOM_RIGHT (8) adds
     * ALIGN_PARENT_RIGHT and ALIGN_PARENT_BOTTOM, and an unknown code adds none.
     */
    private void setRules(LayoutParams lp, int g) {
        switch(g) {
        case PicText.BOTTOM_CENTER:
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            break;
        case PicText.BOTTOM_LEFT:
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            break;
        case PicText.BOTTOM_RIGHT:
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            break;
        case PicText.CENTER_CENTER:
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            break;
        case PicText.CENTER_LEFT:
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            break;
        case PicText.CENTER_RIGHT:
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            break;
        case PicText.TOP_CENTER:
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            break;
        case PicText.TOP_LEFT:
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            break;
        case PicText.TOP_RIGHT:
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            break;
        default:
            break;
        }
    }
    
    /**
     * Null until the first bindView call.
     */
    public PicText getBindPicText() {
        return mPicText;
    }
}
