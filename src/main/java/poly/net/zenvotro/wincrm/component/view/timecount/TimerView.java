/*
 * Shows one digit of a clock as an image and animates to a new digit image when the value it shows
 * changes. `refresh` takes hours, minutes and seconds. `calulateDisplayNum` then picks the digit
 * this view stands for, chosen by `Timetype` (one of the `STATE_` constants), and posts a message
 * to the Handler, which changes the children. Message 1 builds the first image and message 2 swaps
 * the old image for a new one with a scale-in/alpha-out pair. `setType` picks the background bar
 * and digit set, and it affects only images created after the call.
 */
package poly.net.zenvotro.wincrm.component.view.timecount;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Calendar;

import poly.net.zenvotro.wincrm.R;

//计时图片显示view
public class TimerView extends LinearLayout
{

    // 分钟开始
    public static final int STATE_MINTE_START = 0;
    // 分钟结束
    public static final int STATE_MINTE_END = 1;
    // 秒开始
    public static final int STATE_SECOND_START = 2;
    // 秒结束
    public static final int STATE_SECOND_END = 3;
    // 小时开始
    public static final int STATE_HOUR_START = 4;
    // 小时结束
    public static final int STATE_HOUR_END = 5;

    /**
     * Kept because the Handler creates new ImageViews long after construction.
     */
    private final Context context;
    /**
     * Loaded once in `init` and reused for every swap; `animin` plays on the incoming image,
     * `animout` on the outgoing one.
     */
    private Animation animin;
    private Animation animout;
    private Handler handler;
    private Calendar calendar;
    // 显示封面图片颜色 黑色图片
    public static int TYPE_GRAY_BLACK = 0;
    // 显示封面图片颜色 白色图片
    public static int TYPE_RED_WHITE = TYPE_GRAY_BLACK + 1;

    /**
     * Only stored and returned by `getState`/`setState`; the digit calculation reads `Timetype`,
     * not this field.
     */
    private int state;

    public int getTimetype()
    {
        return Timetype;
    }

    public void setTimetype(int timetype)
    {
        this.Timetype = timetype;
    }

    /**
     * Selects which digit of the time this view shows, as a `STATE_` constant; when never set it
     * is 0, which is `STATE_MINTE_START` (tens of minutes).
     */
    private int Timetype;
    // 黑色图片
    private final int[] images_time_number_black =
    { R.drawable.clock_time_number_black0, R.drawable.clock_time_number_black1,
            R.drawable.clock_time_number_black2, R.drawable.clock_time_number_black3,
            R.drawable.clock_time_number_black4, R.drawable.clock_time_number_black5,
            R.drawable.clock_time_number_black6, R.drawable.clock_time_number_black7,
            R.drawable.clock_time_number_black8, R.drawable.clock_time_number_black9

    };
    // 白色图片
    private final int[] images_time_number_white =
    { R.drawable.clock_time_number_white0, R.drawable.clock_time_number_white1,
            R.drawable.clock_time_number_white2, R.drawable.clock_time_number_white3,
            R.drawable.clock_time_number_white4, R.drawable.clock_time_number_white5,
            R.drawable.clock_time_number_white6, R.drawable.clock_time_number_white7,
            R.drawable.clock_time_number_white8, R.drawable.clock_time_number_white9 };

    // 要显示图片数组 默认用黑色图片
    private int[] images = images_time_number_black;

    // 背景图片数组 目前是 1张 颜色不一样
    private final int[] images_back =
    { R.drawable.clock_time_bar_gray1, R.drawable.clock_time_bar_red1 };
    // 显示封面图片颜色 默认为灰色
    private int type = TYPE_GRAY_BLACK;;

    /**
     * Digit currently shown, written by `setImage`; `refresh` compares against it to decide
     * whether a swap is needed.
     */
    private int selected;
    /**
     * Latest requested digit; the swap branch of the Handler reads this field rather than
     * `msg.arg1`, so a swap shows whatever digit the most recent `refresh` asked for.
     */
    private int willselected;

    public TimerView(Context context)
    {
        super(context);
        this.context = context;
        init();
    }

    public TimerView(Context context, int type)
    {
        super(context);
        this.context = context;
        this.Timetype = type;
        init();
    }

    public TimerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init()
    {
        animin = AnimationUtils.loadAnimation(context, R.anim.scale_in);
        animout = AnimationUtils.loadAnimation(context, R.anim.alpha_out);
        // The no-argument Handler binds to the looper of the thread that builds the view, so all
        // child changes run on that thread in message order.
        handler = new Handler()
        {
            @Override
            public void handleMessage(android.os.Message msg)
            {
                // `arg1` is used only by the first-image path; the swap path reads `willselected`.
                int currentI = msg.arg1;
                if (msg.what == 1)
                {
                    initView(currentI);
                }
                else
                {
                    ImageView image = new ImageView(context);
                    setImage(image, willselected);
                    image.startAnimation(animin);
                    // The outgoing child gets the fade-out started and is then detached right
                    // away; the new image is appended, so index 0 is the one to remove on the next
                    // swap.
                    if (TimerView.this.getChildAt(0) != null)
                    {
                        TimerView.this.getChildAt(0).startAnimation(animout);
                        TimerView.this.removeViewAt(0);
                    }
                    TimerView.this.addView(image);
                }
            }
        };
    }

    private void setImage(ImageView image, int index)
    {
        // `type` indexes the two-entry background array (0 gray, 1 red), while `images` was
        // switched to the matching digit set by `setType`.
        image.setBackgroundResource(images_back[type]);
        image.setImageResource(images[index]);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        if (bitmap.isRecycled())
            bitmap.recycle();
        // Updated in both paths, but in the swap path only once the queued message runs; until
        // then `refresh` still sees the previous digit here.
        selected = index;
    }

    private void initView(int i)
    {
        // Clearing first makes the first-image path leave exactly one child, whatever was attached
        // before.
        clear();
        ImageView image = new ImageView(context);
        setImage(image, i);
        addView(image);
    }

    public int getState()
    {
        return state;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        // Values other than the two `TYPE_` constants change `type` but keep the current digit
        // set.
        this.type = type;
        if (type == TYPE_GRAY_BLACK)
        {
            images = images_time_number_black;
        }
        else if (type == TYPE_RED_WHITE)
        {
            images = images_time_number_white;
        }
    }

    public void clear()
    {
        this.removeAllViews();
    }

    public void refresh(int hour, int minte, int second)
    {
        willselected = calulateDisplayNum(hour, minte, second);
        // First call with no children: queues the initial image and sets `selected` at once, so
        // the check below sends no second, swap message for the same digit.
        if (getChildCount() == 0)
        {
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.arg1 = willselected;
            handler.sendMessage(msg);
            selected = willselected;
        }
        if (selected != willselected)
        {
            Message msg = handler.obtainMessage();
            msg.what = 2;
            msg.arg1 = willselected;
            handler.sendMessage(msg);
        }
    }

    // 计算所要显示的数字；总分钟数超过两位时，秒的十位显示5，其余显示9
    private int calulateDisplayNum(int hour, int minte, int second)
    {
        int result = 9;
        int displayNum = 0;
        int totalMinutes = minte + hour * 60;
        if (totalMinutes > 99)
        {
            if (Timetype == STATE_SECOND_START)
                result = 5;
            else
                result = 9;
        }
        else
        {
            // A `Timetype` outside the six constants leaves `displayNum` at 0.
            switch (Timetype)
            {
                case STATE_MINTE_START:
                    displayNum = totalMinutes / 10;
                    break;

                case STATE_MINTE_END:
                    displayNum = totalMinutes % 10;
                    break;

                case STATE_SECOND_START:
                    displayNum = second / 10;
                    break;
                case STATE_SECOND_END:
                    displayNum = second % 10;
                    break;

                case STATE_HOUR_START:
                    displayNum = hour / 10;
                    break;

                case STATE_HOUR_END:
                    displayNum = hour % 10;
                    break;

            }
            // Caps the index at 9 so it stays inside the ten-entry image arrays, e.g. second = 120
            // gives 120 / 10 = 12, shown as 9.
            if (displayNum > 9)
            {
                displayNum = 9;
            }
            result = displayNum;
        }
        return result;
    }
}
