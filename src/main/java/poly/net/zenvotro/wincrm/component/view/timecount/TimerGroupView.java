/*
 * Shows a countdown clock: six TimerView digits for hours, minutes and seconds, with colon images
 * between the pairs, updated by a java.util.Timer once a second. startCount stores the time; each
 * tick lowers the seconds and, through separate tick counters, the minutes and hours. It then
 * pushes the values to every digit view and calls the listener when the countdown ends or reaches
 * a chosen second in the last minute. The task runs on the Timer's thread, not the UI thread.
 * stopCount cancels and discards the Timer, so initView must rebuild it before the next
 * startCount.
 */
package poly.net.zenvotro.wincrm.component.view.timecount;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import poly.net.zenvotro.wincrm.R;

public class TimerGroupView extends LinearLayout {

	private ImageView colon_one ;
	private ImageView colon_two ;
	
	
	private int hour;
	private int minte;
	private int second;
	private TimerTask task;
	/**
	 * Indexed by type, so type must be 0 or 1.
	 */
	private final int[] images_colon = new int[]{R.drawable.clock_dot_gray,R.drawable.clock_dot_red};
	private onTimerCountListener timecountListener;
	private int type = TimerView.TYPE_GRAY_BLACK;
	private final List<TimerView> views = new ArrayList<TimerView>();
	/**
	 * Set after a single refresh while more than 99 minutes remain; only init clears it.
	 */
	boolean refresh = false;
	
	public onTimerCountListener getTimecountListener() {
		return timecountListener;
	}

	public void setTimecountListener(onTimerCountListener timecountListener) {
		this.timecountListener = timecountListener;
	}
	
	private Timer timer;
	
	/*
	 * make sure only refresh per second
	 * 
	 */
	private int refreshPerio = 1;
	
	private final Context context;
	
	public TimerGroupView(Context c,int type) {
		super(c);
		context = c;
		init();
	}
	
	public TimerGroupView(Context c,AttributeSet attrs){
		super(c,attrs);
		context = c;
		init();
	}
	
	private void init(){
		views.clear();
		refresh = false;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setGravity(Gravity.CENTER_VERTICAL);
		// time types: 4/5 hour digits, 0/1 minute digits, 2/3 second digits
		TimerView viewHourStart = new TimerView(context,4);
		TimerView viewHourEnd = new TimerView(context,5);
		
		TimerView viewMinuteStart = new TimerView(context,0);
		TimerView viewMinuteEnd = new TimerView(context,1);
		
		TimerView viewSecondStart = new TimerView(context,2);
		TimerView viewSecondEnd = new TimerView(context,3);
		
		addViewToLayout(viewHourStart);
		addViewToLayout(viewHourEnd);
		
		// Children end up as hour, hour, colon, minute, minute, colon, second, second, so the
		// colons are children 2 and 5. They show no image until setType runs.
		colon_one = new ImageView(context);
		layoutParams.setMargins(5, 0, 0, 0);
		addView(colon_one, layoutParams);
		addViewToLayout(viewMinuteStart);
		addViewToLayout(viewMinuteEnd);
		
		colon_two = new ImageView(context);
		layoutParams.setMargins(5, 0, 0, 0);
		addView(colon_two,layoutParams);
		addViewToLayout(viewSecondStart);
		addViewToLayout(viewSecondEnd);
		
		layoutParams.setMargins(5, 0, 0, 0);
		
		timer = new Timer();
	}
	
	private void addViewToLayout(TimerView view){
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(5, 0, 0, 0);
		addView(view,layoutParams);
		// The id equals the digit's time type (0 to 5), which lets hideView find it with
		// findViewById.
		view.setId(view.getTimetype());
		views.add(view);
	}
	
	private void setImageColonBackGround(){
		colon_one.setImageResource(images_colon[type]);
		colon_two.setImageResource(images_colon[type]);
	}
	
	private void setTimerViewbackGround(){
		for (int i = 0; i < views.size(); i++) {
			views.get(i).setType(type);
		}
		setImageColonBackGround();
	}
	
	public void setType(int type){
		this.type = type;
		setTimerViewbackGround();
	}
	
	private int countHour = 0;
	private int countMinute = 0;
	private int countSecond = 0;
	private int slimit;
	private int mlimit;
	
	private final int limit = 60;
	/*
	 * counts down from the given time; once the total minutes exceed 99
	 * the digit views are refreshed only once
	 */
	public void startCount(int xhour,int xminute,int xsecond,final int left){
		hour = xhour;
		minte = xminute;
		second = xsecond;
		countHour = 0;
		countMinute = 0;
		countSecond = 0;
		
		
		// The first minute decrement comes after xsecond + 1 ticks and later ones every 60 ticks.
		// mlimit does the same for hours. With xsecond 0, the first tick already decrements the
		// minute.
		slimit = xsecond + 1;
		mlimit = xminute + 1;
		if (task != null) {
			task.cancel();
		}
		// Trace of startCount(1, 2, 5, left). The first tick lowers seconds from 5 to 4. On the
		// sixth tick seconds wrap from -1 to 59, and countSecond reaches slimit 6, so the minute
		// drops to 1, giving 1:01:59. After that, minutes drop every 60 ticks.
		task = new TimerTask() {
			@Override
			public void run() {
				second = second - refreshPerio;
				if(second < 0 ){
					// Seconds wrap to 59 only while minutes or hours remain; at 0:00 they stay at
					// 0.
					if (hour > 0 || minte > 0) {
						second = limit - 1;
					} else {
						second = 0;
					}
				}	
				countSecond = countSecond + refreshPerio;
				if (countSecond >= slimit) {
					countSecond = 0;
					minte -= 1;
					if (slimit != limit) {
						slimit = limit;
					}
					if (minte < 0) {
						if (hour > 0) {
							minte = limit - 1;
						} else {
							minte = 0;
						}
					}
					
					countMinute = countMinute + 1;
					
					if(countMinute >= mlimit){
						countMinute = 0;
						hour -= 1;
						
						if(mlimit != limit){
							mlimit = limit;
						}
						// Hours clamp at 0.
						if(hour <= 0){
							hour = 0;
						}
						
						countHour = countHour + 1;
						if(countHour == limit){
							countHour = 0;
						}
					}
				}
				
				// For example, 1:40 is 100 minutes, so the views get one refresh and then none
				// until the total falls to 99 or below, after which every tick refreshes them.
				if(hour * limit + minte > 99 ) {
					if(!refresh){
						for (int i = 0; i < views.size(); i++) {
							views.get(i).refresh(hour,minte,second);
						}
						refresh = true;
					}
				} else {
					for (int i = 0; i < views.size(); i++) {
						views.get(i).refresh(hour,minte,second);
					}
				}
				
				
				// stopCount runs inside the task, and the onTimeLeft check below still runs in the
				// same tick, so with left 0 both callbacks fire on the final tick.
				if(hour == 0 && minte == 0 && second == 0 ){
					stopCount();
					if(timecountListener != null){
						timecountListener.onFinish();
					}
				}
				
				if(hour == 0 && minte==0 && second == left){
					if(timecountListener != null){
						timecountListener.onTimeLeft();
					}
				}
			}
		};
		
		
		// The first run happens immediately, with no delay, so the display drops one second as
		// soon as counting starts; after that, one run every 1000 ms.
		timer.schedule(task, 0, refreshPerio * 1000);
	}
	
	public void  stopCount(){
		System.out.println("stopCount:task:" + task + ";timer:" + timer);
		if(task != null)
		{
			task.cancel();
			task = null;
		}
		
		if(timer != null){
			System.out.println("timer is canceling");
			timer.cancel();
			timer = null;
		}
		
	}
	
	public void hideView(int TimeType){
		// child 2 is the colon after the hours, child 5 the colon before the seconds
		if (TimeType==4||TimeType==5){
			getChildAt(2).setVisibility(View.GONE);
		}
		if (TimeType==2||TimeType==3){
			getChildAt(5).setVisibility(View.GONE);
		}
		// Hiding hours or seconds also hides their colon, found by child position; the digit is
		// found by its id.
		View view = findViewById(TimeType);
		if(view != null){
			view.setVisibility(View.GONE);
		}
	}
	
	public void hideHour(){
		hideView(4);
		hideView(5);
	}
	
	public void hideSecond(){
		hideView(2);
		hideView(3);
	}
	
	public void initView(){
		// init also clears the view list and the refresh flag and creates a new Timer, so counting
		// can start again after stopCount.
		removeAllViews();
		init();
	}
	
	public interface onTimerCountListener{
		public void onFinish();
		public void onTimeLeft();
	}
}
