/*
 * Video view that shows or hides its media controller on a single tap and, on a fast second tap,
 * switches between the normal measured size and an enlarged size whose width fills the display.
 * The touch listener set up in init counts ACTION_DOWN events and records tap times. On a double
 * tap it stores a target width and height in package fields, flips isscale and requests a new
 * layout; onMeasure then uses those fields while isscale is true. The public mc field must be
 * assigned before the first touch, and the context given to a constructor must be an Activity.
 */
package poly.net.zenvotro.wincrm.component.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

public class CustomVideoView extends VideoView implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

	private Context context;
	private GestureDetector mGestureDetector;
	public MediaController mc;
	private boolean isScale = false;
	/**
	 * True while the enlarged size is in effect; onMeasure reads it to choose between the
	 * superclass measurement and the stored width and height.
	 */
	public boolean isscale = false;
	/**
	 * Number of ACTION_DOWN events in the current tap sequence, reset by clear or when a new down
	 * comes more than 500 ms after the first.
	 */
	private int count = 0;
	private long firstClick = 0;
	private long lastClick = 0;
	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		System.out.println("onDoubleTapEvent");
		return false;
	}
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	
	@Override
	public void onShowPress(MotionEvent e) {}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		System.out.println("onSingleTapUp");
		return false;
	}
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		System.out.println("双击");
		// Scales the current size so the width matches the display width, keeping the aspect
		// ratio, and sets it as the measured dimension directly.
		Display currentDisplay = ((Activity)context).getWindowManager().getDefaultDisplay();
		int mVideoWidth = currentDisplay.getWidth();
		int width = this.getWidth();
		int height = this.getHeight();
		if(width < mVideoWidth){
			// Example: a 540 by 300 view on a 1080 wide display gives height (1080 / 540.0) * 300
			// = 600 and width 1080.
			height = (int)((mVideoWidth/(double)width)*height);
			width = mVideoWidth;
		}
		setMeasuredDimension(width, height);
		return false;
	}
	
	
	public CustomVideoView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }
    public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }
	private void init(){
		mGestureDetector = new GestureDetector(context, this);
		mGestureDetector.setOnDoubleTapListener(this);
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A down more than 500 ms after the first tap of a sequence starts a new
					// sequence, so an old count of 1 cannot pair with it.
					if(firstClick != 0 && System.currentTimeMillis() - firstClick > 500) {
                        count = 0;
                    }
					count++;
					if(count == 1) {
                        //第一次点击
                        firstClick = System.currentTimeMillis();
                        setMcVisible();
                    }else if(count == 2){
                        //第二次点击
                        lastClick = System.currentTimeMillis();
                        //两次点击小于200ms 也就是连续点击
                        if(lastClick - firstClick < 200) {
                        	System.out.println("double click");
                        	// Entering enlarged mode computes the target size from the current
                        	// view size; leaving it only clears the flag so onMeasure falls back
                        	// to the superclass.
                        	if(!isscale){
                        		Display currentDisplay = ((Activity)context).getWindowManager().getDefaultDisplay();
                        		int mVideoWidth = currentDisplay.getWidth();
                        		width = CustomVideoView.this.getWidth();
								height = CustomVideoView.this.getHeight();
                        		// Only a view narrower than the display is stretched; a view that
                        		// is already full width keeps its current size as the enlarged
                        		// size.
                        		if(width < mVideoWidth){
									height = (int)((mVideoWidth/(double)width)*height);
									width = mVideoWidth;
								}
                        		isscale = true;
                        	}else{
                        		isscale = false;
                        	}
                        	// requestLayout leads to a new onMeasure pass, which reads isscale and
                        	// the stored width and height.
                        	CustomVideoView.this.requestLayout();
                        	CustomVideoView.this.invalidate();
                        }else {
                            // A second tap 200 ms or more after the first is treated as another
                            // single tap, so the controller is toggled again.
                            setMcVisible();
                        }
                        // Every second tap ends the sequence, fast or not, so the next down counts
                        // from one again.
                        clear();
                    }
					// Returning true consumes the event, so the view's own touch handling does not
					// run for it.
					return true;
				}

				return true;
			}
		});
	}
	/**
	 * Flips the controller between shown and hidden.
	 */
	private void setMcVisible(){
		if(mc.isShowing()){
			mc.hide();
		}else{
			mc.show();
		}
	}
	private void clear(){
        count = 0;
        firstClick = 0;
        lastClick = 0;
    }
	
	/**
	 * Target size for enlarged mode, written by the touch listener and read by onMeasure while
	 * isscale is true.
	 */
	int width;
	int height;
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(!isscale){
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}else{
			setMeasuredDimension(width, height);
		}
	}
}
