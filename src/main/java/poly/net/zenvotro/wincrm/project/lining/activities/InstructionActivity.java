/*
 * Full-screen splash that shows a flipping billboard of images and then opens MainActivity.
 * refreshBillboard uses the first source that yields views: bundled assets while a per-POI
 * preference flag is true, then downloaded images from the stored Result639, then drawables named
 * in string resources. onResume requests fresh 639 data. callback639 downloads again when that
 * data differs from the stored result, clears the flag once a download is complete and rebuilds
 * the billboard. When platformtype is "0" the splash leaves by itself after two seconds; otherwise
 * a tap on the flipper or the enter button leaves it.
 */
package poly.net.zenvotro.wincrm.project.lining.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import net.zenvotro.winbase.stat.WinStatBaseActivity;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.WinCRMApp;
import poly.net.zenvotro.wincrm.WinResConstant;
import poly.net.zenvotro.wincrm.component.location.LocationHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.Cinema;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.CinemaManager;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.TicketData;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Box11601Protocol;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Box11630Protocol;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.RequestHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result639;
import poly.net.zenvotro.wincrm.project.lining.util.FileUtil;
import poly.net.zenvotro.wincrm.project.lining.util.StatAgent;
import poly.net.zenvotro.wincrm.project.lining.util.Util;
import poly.net.zenvotro.wincrm.project.lining.views.RecyclingImageView;

public class InstructionActivity extends WinStatBaseActivity {
    private static final String TAG = InstructionActivity.class.getSimpleName();
    public static final String BILLBOARD_STORE_FILE = "billboard";
    /**
     * Prefix of the per-POI preference key, made of this prefix plus the POI string. A true value,
     * which is the default, means the bundled asset billboard is shown.
     */
    public static final String IS_TEMP_BILLBOARD_VALID = "billboard_valid_";
    private ViewFlipper mFlipper;
    private Activity mContext;
    private Button ib_enter;
    private String poi;
    /**
     * Message 1 is the auto-advance timer posted by onResume. toMainActivity removes it so it
     * cannot fire after leaving.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                toMainActivity();
            }
        }
    };
    private Cinema cinema;

    private static SharedPreferences getSp() {
        return WinCRMApp.getApplication().getSharedPreferences(BILLBOARD_STORE_FILE, Context.MODE_PRIVATE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.instruction_layout);

        mContext = this;
        mFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        mFlipper.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With platformtype "0", taps on the images do nothing and the two-second timer
                // does the leaving. The enter button still works.
                if (!cinema.platformtype.equals("0"))
                    toMainActivity();
            }
        });
        ib_enter = (Button) findViewById(R.id.ib_enter);
        ib_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toMainActivity();
            }
        });
        // The cinema is looked up once by POI. The click listener and onResume both read its
        // platformtype, so the lookup must return a cinema.
        poi = LocationHelper.getPOI(this);
        cinema = CinemaManager.getInstance().getCinema(poi);
        refreshBillboard();

        setPageId("1001");
        setPageExtras(StatAgent.getPOIObject(this));

    }

    protected void requestBox601() {
        Box11601Protocol protocol601 = new Box11601Protocol(this);
        protocol601.sendRequest();
    }

    protected void requestBox630() {
        Box11630Protocol protocol630 = new Box11630Protocol(this);
        protocol630.sendRequest();
    }

    /**
     * Removing message 1 first stops a pending timer from starting MainActivity a second time.
     * finish closes the splash so Back does not return to it.
     */
    private void toMainActivity() {
        Log.i(TAG, "toMainActivity");
        handler.removeMessages(1);
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("switch_cinema", true);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting defers the request until after onResume returns. mResult639, loaded by
        // refreshBillboard, is passed along with it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                RequestHelper.request639(mResult639, callback639);
            }
        });
        // Clearing before sending keeps only one timer pending across repeated resumes. The 2000
        // ms delay is the splash time for platformtype "0".
        handler.removeMessages(1);
        if (cinema.platformtype.equals("0"))
            handler.sendEmptyMessageDelayed(1, 2000);
    }

    protected Result639 mResult639;
    /**
     * Decides whether to download again, and a failed response changes nothing. Otherwise an
     * update is needed in any of these cases: the stored result had failed, the update-time lists
     * differ in length (e.g. 3 against 2), they differ in any entry, or the count of local files
     * differs from the new URL count (e.g. 2 files on disk for 3 URLs).
     */
    RequestHelper.OnResult callback639 = new RequestHelper.OnResult() {
        @Override
        public void onResult(int retCode, Object obj) {
            Result639 res = (Result639) obj;
            boolean needUpdate = false;
            if (res.success) {
                // An empty URL list turns the bundled-asset flag off for this POI, so the next
                // refresh skips the assets.
                if (res.urls.size() == 0)
                    getSp().edit().putBoolean(IS_TEMP_BILLBOARD_VALID + LocationHelper.getPOI(InstructionActivity.this), false).commit();

                if (mResult639.success) {
                    if (res.updateTimes.size() != mResult639.updateTimes.size()) {
                        needUpdate = true;
                    } else {
                        for (int i = 0; i < res.updateTimes.size(); i++) {
                            if (!res.updateTimes.get(i).equals(mResult639.updateTimes.get(i))) {
                                needUpdate = true;
                            }
                        }
                    }
                } else {
                    needUpdate = true;
                }

                if (!needUpdate) {
                    File[] files = mResult639.getLocalFiles();
                    // Having no local files at all also forces a download.
                    if (files == null) {
                        needUpdate = true;
                    } else {
                        if (files.length != res.urls.size()) {
                            needUpdate = true;
                        }

                    }
                }
            }
            if (needUpdate) {
                // The new result replaces the stored one before its files are fetched. The old
                // images in this POI's directory are deleted first, using the result's tag.
                mResult639 = res;
                FileUtil.deleteFiles(WinResConstant.DEFAULT_IMAGE_DIR + File.separator + LocationHelper.getPOI(getApplicationContext()) + File.separator, mResult639.tag);
                mResult639.updateLocalFiles(new Result639.PromotionDownloadCallback() {
                    @Override
                    public void onFinish() {
                        //if localBill is valid, check if download is success
                        //if all right, we invalidate the local billboard
                        if (getSp().getBoolean(IS_TEMP_BILLBOARD_VALID + LocationHelper.getPOI(InstructionActivity.this), true)) {
                            File[] files = mResult639.getLocalFiles();
                            // For example, 3 URLs with only 2 files after the download leaves the
                            // flag true, so the bundled assets keep showing.
                            if (files != null && files.length == mResult639.urls.size()) {
                                getSp().edit().putBoolean(IS_TEMP_BILLBOARD_VALID + LocationHelper.getPOI(InstructionActivity.this), false).commit();
                            }
                        }
                        refreshBillboard();
                    }
                });
            }
        };
    };

    /**
     * Rebuilds the flipper from scratch and reloads mResult639 from storage, replacing whatever
     * the callback held. Each later source is tried only while the flipper is still empty.
     */
    public void refreshBillboard() {
        mFlipper.removeAllViews();
        mResult639 = TicketData.getResult639(BILLBOARD_STORE_FILE);
        if (getSp().getBoolean(IS_TEMP_BILLBOARD_VALID + LocationHelper.getPOI(InstructionActivity.this), true)) {
            showLocalBillboard();
        }
        // The stored result must be successful before its downloaded files are used.
        if (mFlipper.getChildCount() == 0 && mResult639.success)
            showExternalBillboard();
        if (mFlipper.getChildCount() == 0) {
            int[] imgResIds = getImgResIds();
            // getImgResIds returns null when the configured id string is empty, and then the
            // billboard stays empty.
            if(null!=imgResIds){
            for (int i = 0; i < imgResIds.length; i++) {
                RecyclingImageView imageView = new RecyclingImageView(this);
                imageView.setImageResource(imgResIds[i]);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                mFlipper.addView(imageView);
            }
            }
        }
        // Flipping starts only with two or more images; a single image stays still.
        if (mFlipper.getChildCount() > 1) {
            mFlipper.startFlipping();
        } else {
            mFlipper.stopFlipping();
        }
    }

    /**
     * Reads a comma-separated list of drawable names from a string resource and resolves each one
     * by reflection on R.drawable. The "poly" group uses billboard_drawable_id and also hides the
     * enter button, while other groups use billboard_drawable_ids. Names are not trimmed, so "a,
     * b" looks up " b". Any name with no matching field leaves 0 in its slot.
     */
    private int[] getImgResIds() {
        String blbdrawid;
        String strId;
        int[] imgResIds = null;
        if (mContext.getString(R.string.group_name).equals("poly")) {
            blbdrawid = getResources().getString(R.string.billboard_drawable_id);
            ib_enter.setVisibility(View.GONE);
        } else {
            blbdrawid = getResources().getString(R.string.billboard_drawable_ids);
        }

        // billboard_ids
        if (Util.notEmpty(blbdrawid)) {
            String[] strArrayIds = blbdrawid.split(",");
            imgResIds = new int[strArrayIds.length];

             for (int i=0; i<strArrayIds.length; i++) {
                 strId = strArrayIds[i];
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

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void showLocalBillboard() {
        mFlipper.removeAllViews();
        //show image depending on device resolution.
        String picSuffix = "xhdpi.";
        // Screens narrower than 720 px use hdpi images; wider ones use xhdpi.
        if (Util.getScreenWidth(this) < 720) {
            picSuffix = "hdpi.";
        }
        AssetManager assets = getAssets();
        try {
            String[] paths = assets.list("billboard");
            for (String path : paths) {
                // Since "xhdpi." contains "hdpi.", the hdpi case must also reject names containing
                // "xhdpi.". On a 600 px screen promo_xhdpi.png is skipped and promo_hdpi.png is
                // kept.
                if (path.contains(picSuffix) && (picSuffix.equals("xhdpi.") || !path.contains("xhdpi."))) {
                    InputStream is = assets.open("billboard/" + path);
                    ImageView imageView = new ImageView(this);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setImageBitmap(BitmapFactory.decodeStream(is));
                    mFlipper.addView(imageView);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows downloaded files with the same density filter. Files whose name contains "all" go
     * first and the rest follow, each group in getLocalFiles order; for example, all_hdpi.jpg
     * comes before a_hdpi.jpg.
     */
    public void showExternalBillboard() {
        mFlipper.removeAllViews();
        //show image depending on device resolution.
        String picSuffix = "xhdpi.";
        if (Util.getScreenWidth(this) < 720) {
            picSuffix = "hdpi.";
        }
        File[] files = mResult639.getLocalFiles();
        if (files != null && files.length > 0) {
            //show pictures with "all" keyword in the first place
            ArrayList<ImageView> nonAllPics = new ArrayList<ImageView>();
            for (File file : files) {
                if (file.getName().contains(picSuffix) && (picSuffix.equals("xhdpi.") || !file.getName().contains("xhdpi."))) {
                    ImageView imageView = new ImageView(this);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                    if (file.getName().contains("all")) {
                        mFlipper.addView(imageView);
                    } else {
                        nonAllPics.add(imageView);
                    }
                }
            }
            for (ImageView imageView : nonAllPics) {
                mFlipper.addView(imageView);
            }
        }
    }

}
