/*
 * A promotion carousel: a ViewFlipper cycles through the local picture files of the cached
 * Result639, falling back to drawables named in a string resource, and a row of dots marks the
 * page shown. onResume reloads the cached result, rebuilds the views and starts auto-flipping, and
 * it requests fresh data when the cache reports it is due. The title bar's refresh button also
 * requests fresh data. callback639 compares update times and local file counts and replaces the
 * cached result and its files only on a change, then rebuilds the views once the download
 * finishes. Flings page by hand, taps run the action attached to the shown picture, and a local
 * broadcast with action "31000" also triggers a rebuild.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.promotion;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import net.zenvotro.winbase.widget.WinToast;
import net.zenvotro.winbase.stat.WinStatBaseActivity;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.WinResConstant;
import poly.net.zenvotro.wincrm.component.location.LocationHelper;
import poly.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.CinemaManager;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.TicketData;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.PromotionAction;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.RequestHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result639;
import poly.net.zenvotro.wincrm.project.lining.util.FileUtil;
import poly.net.zenvotro.wincrm.project.lining.util.Util;
import poly.net.zenvotro.wincrm.project.lining.views.RecyclingImageView;

public class PromotionActivity extends WinStatBaseActivity {

    public static final String EXTRA_DIR = "extra_dir";

    public static final String EXTRA_FRAGMENT_TITLE_NAME = "title_name";

    private static final String TAG = PromotionActivity.class
            .getSimpleName();

    /**
     * Key passed to TicketData.getResult639 to pick the cached promotion result this screen shows.
     */
    private static final String IMAGE_TAG = "promotion";

    /**
     * 当前页面activity
     */
    private Activity mContext;

    /**
     * 手势
     */
    private GestureDetector mDetector;

    /**
     * 用来实现翻页
     */
    private ViewFlipper mFlipper;

    /**
     * 当前页面指示点集合
     */
    private ArrayList<ImageView> mDots = new ArrayList<ImageView>();

    /**
     * dot的布局
     */
    private LinearLayout dotsLayout;

    /**
     * dot的参数
     */
    private LinearLayout.LayoutParams dotParams;

    /**
     * header组件
     */
    private TitleBarView mTitle;

    /**
     * 首页返回的活动推广
     */
    private Result639 mResult639;

    /**
     * 广播接收器
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        // Only the action registered in onCreate triggers a rebuild. It arrives through
        // LocalBroadcastManager, so only broadcasts from inside this app reach it.
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null
                    && TextUtils.equals(intent.getAction(),
                            String.valueOf(31000))) {
                refreshViews();
            }
        }
    };

    /**
     * 手势监听
     */
    private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {

            // Any touch stops auto-flipping, and only the next onResume starts it again.
            mFlipper.stopFlipping();
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The shown picture carries the action of its own 639 entry (set in
            // showExternalPromotion). Pictures without one do nothing when tapped.
            View shown = mFlipper.getCurrentView();

            if (shown != null && shown.getTag() instanceof PromotionAction) {
                PromotionAction displayItemAction = (PromotionAction) shown.getTag();

                // ACTION_PROMPT with a non-empty message shows a toast, and ACTION_WEB with a
                // non-empty URL opens it with an ACTION_VIEW intent. Any other combination does
                // nothing.
                if (displayItemAction.actionId
                        .equals(PromotionAction.ACTION_PROMPT)
                        && !Util.isEmpty(displayItemAction.message)) {
                    WinToast.show(mContext, displayItemAction.message);
                } else if (displayItemAction.actionId
                        .equals(PromotionAction.ACTION_WEB)
                        && !Util.isEmpty(displayItemAction.url)) {
                    Uri uri = Uri.parse(displayItemAction.url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY) {
            Log.d(TAG, "fling happened");

            if (mFlipper.getChildCount() > 0) {
                // The sign of the horizontal distance between the down event and the fling event
                // picks the direction, and moves of 5 px or less are ignored. A leftward drag
                // shows the next page and a rightward drag the previous one, and ViewFlipper wraps
                // around at both ends.
                if (e1.getX() - e2.getX() > 5) {
                    // The animations are loaded again on each fling because the direction may
                    // differ from the pair set in onCreate.
                    mFlipper.setInAnimation(AnimationUtils.loadAnimation(
                            PromotionActivity.this, R.anim.push_left_in));
                    mFlipper.setOutAnimation(AnimationUtils.loadAnimation(
                            PromotionActivity.this, R.anim.push_left_out));
                    mFlipper.showNext();
                    // The dot is set here directly because the newly loaded in-animation has none
                    // of the listener added by setFlipperAnimationListener.
                    setCurDot(mFlipper.getDisplayedChild());
                } else if (e1.getX() - e2.getX() < -5) {
                    mFlipper.setInAnimation(AnimationUtils.loadAnimation(
                            PromotionActivity.this, R.anim.push_right_in));
                    mFlipper.setOutAnimation(AnimationUtils.loadAnimation(
                            PromotionActivity.this, R.anim.push_right_out));
                    mFlipper.showPrevious();
                    setCurDot(mFlipper.getDisplayedChild());
                }
            }

            return true;
        }
    };
    /**
     * Set only while the spinner started by the refresh button is open, and reset to null when it
     * closes.
     */
    private ProgressDialog refreshDialog;

    RequestHelper.OnResult callback639 = new RequestHelper.OnResult() {

        @Override
        public void onResult(int type, Object result) {
            // Closes the dialog and re-enables the refresh button first, so this also happens when
            // the response failed.
            cancelrefreshDialog();
            Result639 result639 = (Result639) result;

            boolean needUpdate = false;
            // A failed response leaves the cached result and its pictures as they are.
            if (result639.success) {
                if (mResult639.success) {
                    // An update is needed when the cached result had failed, or when the two
                    // update-time lists differ in length or at any index, for example [a, b]
                    // against [a, c].
                    if (result639.updateTimes.size() != mResult639.updateTimes
                            .size())
                        needUpdate = true;
                    else
                        for (int i = 0; i < result639.updateTimes.size(); i++)
                            if (!result639.updateTimes.get(i).equals(
                                    mResult639.updateTimes.get(i)))
                                needUpdate = true;
                } else {
                    needUpdate = true;
                }

                // Even when the update times match, local files that are missing or whose count
                // differs from the number of URLs force a new download.
                if (!needUpdate) {
                    File[] files = mResult639.getLocalFiles();
                    if (files == null)
                        needUpdate = true;
                    else if (files.length != result639.urls.size())
                        needUpdate = true;
                }

                if (needUpdate) {
                    // The new result replaces the cached one before its files arrive, so later
                    // taps and rebuilds read its urls and actions.
                    mResult639 = result639;
                    // Deletes this result's tagged files in the image directory for the current
                    // location before downloading the replacements.
                    FileUtil.deleteFiles(WinResConstant.DEFAULT_IMAGE_DIR
                            + File.separator
                            + LocationHelper.getPOI(getApplicationContext())
                            + File.separator, mResult639.tag);
                    mResult639.updateLocalFiles(new Result639.PromotionDownloadCallback() {

                        @Override
                        public void onFinish() {
                            // refreshViews changes views, so it is posted to the UI thread.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    System.out.println("onFinish");
                                    refreshViews();
                                }
                            });
                        }
                    });
                }
            }
        }
    };

    /**
     * 触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child view consumes reach the activity. Each one is fed to the
        // detector, and returning true marks it handled.
        super.onTouchEvent(event);
        mDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promotion_main_layout);
        mContext = this;

        initTitleBar();

        mDetector = new GestureDetector(this, mGestureListener);
        mFlipper = (ViewFlipper) this.findViewById(R.id.viewFlipper);
        dotsLayout = (LinearLayout) findViewById(R.id.dots);

        // Dots are 6 px high. Their share of the row's width comes from the weight set in
        // refreshViews.
        dotParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                6);
        dotParams.gravity = Gravity.CENTER;

        mFlipper.setFlipInterval(5000); // 设置循环播放间隔时间
        mFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
                R.anim.push_left_in)); // 设置进入动画
        mFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
                R.anim.push_left_out)); // 设置释放动画

        // The receiver is registered for the activity's whole lifetime and removed in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(31000));

        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
                filter);

    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Rebuilds the flipper and dots from mResult639. Downloaded pictures go in first, and the
     * resource pictures are added only when none were. Then there is one dot per page, with the
     * first one marked.
     */
    private void refreshViews() {

        refreshTitle();
        showExternalPromotion();
        if (mFlipper.getChildCount() == 0) {
            int[] imgResIds = getImgResIds();
            // A null result means the resource string was empty. A name that failed to resolve
            // leaves id 0 in the array.
            if (imgResIds != null) {
                for (int i = 0; i < imgResIds.length; i++) {

                    RecyclingImageView imageView = new RecyclingImageView(this);
                    imageView.setImageResource(imgResIds[i]);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    mFlipper.addView(imageView);
                }
            }
        }

        dotsLayout.removeAllViews();
        mDots.clear();
        // All dots share this one LayoutParams object, so this single weight of 1/n applies to
        // each. With no pages the float division gives Infinity and the loop creates no dots.
        dotParams.weight = (float) 1 / mFlipper.getChildCount();
        for (int i = 0; i < mFlipper.getChildCount(); i++) {
            ImageView dot = createDot(i, mFlipper.getChildAt(i));
            dot.setScaleType(ImageView.ScaleType.FIT_XY);
            dotsLayout.addView(dot);
            mDots.add(dot);
        }
        setCurDot(0);
    }

    /**
     * 依据string.xml的id列表获取图片的资源id
     * 
     * @return resIds
     */
    private int[] getImgResIds() {
        int[] imgResIds = null;

        String promotionIds = getResources().getString(
                R.string.promotion_drawable_ids);

        if (Util.notEmpty(promotionIds)) {
            // Each comma-separated entry is looked up by reflection as a field name in R.drawable,
            // so "promo_a,promo_b" yields two ids. An entry with spaces around it matches no
            // field, and the lookup error is only printed.
            String[] strArrayIds = promotionIds.split(",");
            imgResIds = new int[strArrayIds.length];

            for (int i = 0; i < strArrayIds.length; i++) {
                String strId = strArrayIds[i];

                try {
                    Field f = R.drawable.class.getField(strId);
                    if (f != null) {
                        imgResIds[i] = f.getInt(null);
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        return imgResIds;
    }

    /**
     * 初始化主抬头组件
     */
    private void initTitleBar() {
        mTitle = (TitleBarView) findViewById(R.id.title_bar);
        mTitle.setViceTitleVisible();
        mTitle.setViceTitle(CinemaManager.getInstance().getCinemaName(this));
        mTitle.setTitle(getString(R.string.tab_title_promotion));
        mTitle.SetBackBtnVisiable(View.INVISIBLE);
        mTitle.setRightBtnVisiable(View.VISIBLE);
        mTitle.setRightRes(R.drawable.refresh_btn_selector);
        mTitle.setRightBtnListener(new View.OnClickListener() {

            @Override
			public void onClick(View v) {

                // The button stays disabled until callback639 calls cancelrefreshDialog, so a
                // second tap cannot start another request meanwhile.
                mTitle.getmRightBtn().setEnabled(false);
                showrefreshDialog();
                RequestHelper.request639(mResult639, callback639);
            }
        });
    }

    private void showrefreshDialog() {
        refreshDialog = new ProgressDialog(this);
        // The user may cancel the spinner, but the button stays disabled until the response
        // arrives.
        refreshDialog.setCancelable(true);
        refreshDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        refreshDialog.setMessage("正在获取数据...，请稍候");

        refreshDialog.show();
    }

    private void cancelrefreshDialog() {
        // The null check covers responses to requests started from onResume, which open no dialog.
        if (refreshDialog != null) {
            refreshDialog.cancel();
            refreshDialog = null;
        }
        mTitle.getmRightBtn().setEnabled(true);
    }

    /**
     * 刷新抬头组件
     */
    private void refreshTitle() {
        if (mTitle != null) {
            mTitle.setViceTitleVisible();
            mTitle.setViceTitle(CinemaManager.getInstance().getCinemaName(this));
        }
    }

    /**
     * 设置页面动画监听
     */
    private void setFlipperAnimationListener() {

        // Attaches to whichever in-animation is set at that moment, so each auto-flip marks the
        // new dot once the page finishes entering. A fling swaps in new animations that do not
        // carry this listener.
        mFlipper.getInAnimation().setAnimationListener(
                new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        setCurDot(mFlipper.getDisplayedChild());
                    }
                });
    }

    @Override
    protected void onResume() {

        super.onResume();

        // The cached result is reloaded on every resume, and the views are rebuilt before flipping
        // restarts.
        mResult639 = TicketData.getResult639(IMAGE_TAG);

        refreshViews();
        setFlipperAnimationListener();
        mFlipper.startFlipping();

        // The cached result decides whether a background request is sent. Its answer arrives in
        // callback639 with no dialog shown.
        if (mResult639.needUpdate())
            RequestHelper.request639(mResult639, callback639);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns false without reaching super.onKeyDown, so the activity's default back
        // handling is not started here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    public ImageView createDot(int position, View item) {
        ImageView dot = new ImageView(this);
        dot.setLayoutParams(dotParams);
        dot.setImageResource(R.drawable.ticket_view_dot);
        // The enabled state marks the current page. setCurDot enables exactly one dot, and each
        // dot keeps its position as its tag.
        dot.setEnabled(false);
        dot.setTag(position);
        return dot;
    }

    private void setCurDot(int positon) {
        // A position outside the list, or any position when there are no dots, leaves every dot as
        // it was.
        if (mDots.size() > positon) {
            for (int i = 0; i < mDots.size(); i++)
                mDots.get(i).setEnabled(false);

            mDots.get(positon).setEnabled(true);
        }
    }

    public void showExternalPromotion() {
        // Clearing first lets refreshViews tell whether any downloaded picture was added.
        mFlipper.removeAllViews();
        String picSuffix = "xhdpi.";
        // Screens narrower than 720 px pick names containing "hdpi." but not names
        // containing "xhdpi.".
        if (Util.getScreenWidth(this) < 720)
            picSuffix = "hdpi.";
        File[] files = mResult639.getLocalFiles();
        if (files != null && files.length > 0) {
            ArrayList<ImageView> nonAllPics = new ArrayList<ImageView>();
            // Files whose name contains "all" come first and the rest after, each group in file
            // order. For example, a_all_xhdpi.png and b_xhdpi.png on a 1080 px screen give the
            // pages a then b.
            for (File file : files) {
                if (!file.getName().contains(picSuffix)
                        || (picSuffix.equals("hdpi.") && file.getName().contains("xhdpi.")))
                    continue;
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageBitmap(BitmapFactory.decodeFile(file
                        .getAbsolutePath()));
                // A picture takes the action at the same index as the URL that ends in "/" plus
                // its file name. If several URLs match, the last one wins, and a picture with no
                // match gets no tag.
                for (int i = 0; i < mResult639.urls.size(); i++)
                    if (mResult639.urls.get(i).endsWith("/" + file.getName()))
                        imageView.setTag(mResult639.actions.get(i));
                if (file.getName().contains("all"))
                    mFlipper.addView(imageView);
                else
                    nonAllPics.add(imageView);
            }
            for (ImageView imageView : nonAllPics)
                mFlipper.addView(imageView);
        }
    }
}
