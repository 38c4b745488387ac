/*
 * Shows contact details for the cinema tied to the current point-of-interest id: name, address,
 * bus line, customer-service hours, up to two phone numbers and a map image. onCreate looks the
 * Cinema up through CinemaManager and fills each field only when its value is non-empty, so the
 * layout's own content remains otherwise. parseServicePhones splits the phone string, and each
 * shown number becomes a tap-to-call link. fillImage sets the bitmap that TicketData returns and
 * replaces it from a download callback on success.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.more;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import net.zenvotro.winbase.stat.WinStatBaseActivity;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.WinCRMApp;
import poly.net.zenvotro.wincrm.component.location.LocationHelper;
import poly.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.Cinema;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.CinemaManager;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.TicketData;
import poly.net.zenvotro.wincrm.project.lining.util.Util;

/**
 * 联络我我们
 *
 */
public class MoreContactUsActivity extends WinStatBaseActivity {

    private Activity mContext;
    private String mTitle;
    private TextView tvCinameName;
    private TextView tvAddress;
    private TextView tvBusline;
    private TextView tvContactTime;
    private TextView tvContactNumber1;
    private TextView tvContactNumber2;
    private ImageView ivMap;
    private String poi;
    /**
     * Read in fillImage; the value "2" replaces the map with a bundled default image.
     */
    private String platformType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.more_contactus_layout);
        mContext = this;
        mTitle = getIntent().getStringExtra(MoreMainActivity.EXTRA_FRAGMENT_TITLE_NAME);
        initTitleBar();

        tvCinameName = (TextView)findViewById(R.id.name);
        tvAddress = (TextView)findViewById(R.id.address);
        tvBusline = (TextView)findViewById(R.id.busline);
        tvContactTime = (TextView)findViewById(R.id.customerservicetime);
        tvContactNumber1 = (TextView)findViewById(R.id.customerservicephone1);
        // The underline marks the numbers as tappable; click handlers are attached only once a
        // number is filled in below.
        tvContactNumber1.getPaint().setUnderlineText(true);
        tvContactNumber2 = (TextView)findViewById(R.id.customerservicephone2);
        tvContactNumber2.getPaint().setUnderlineText(true);
        ivMap = (ImageView)findViewById(R.id.iv_map);

        // The point-of-interest id is read through the application context and is the key
        // CinemaManager uses to pick the cinema. With no match, cinema is null and every field
        // keeps its layout content.
        String poi = LocationHelper.getPOI(WinCRMApp.getApplication());
        Cinema cinema = CinemaManager.getInstance().getCinema(poi);
        if (cinema != null) {
            if (!Util.isEmpty(cinema.name)) {
                tvCinameName.setText(""+cinema.name);
            }
            if (!Util.isEmpty(cinema.address)) {
                tvAddress.setText(cinema.address);
            }
            if (!Util.isEmpty(cinema.busline)) {
                tvBusline.setText(cinema.busline);
            }
        }
        if (cinema != null && !Util.isEmpty(cinema.customerServicePhone)) {
            // For example "111, 222" becomes ["111", "222"] and fills both number views, while
            // "111" fills only the first.
            String[] phones = parseServicePhones(cinema.customerServicePhone);
            if (phones != null && phones.length >= 1) {
                if (!Util.isEmpty(phones[0])) {
                    tvContactNumber1.setText(phones[0]);
                    tvContactNumber1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ACTION_CALL places the call directly instead of opening the dialer,
                            // which requires the CALL_PHONE permission. The number is read from
                            // the view's text at tap time.
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:"+ tvContactNumber1.getText()));
                            startActivity(intent);
                        }
                    });

                    // The view is made visible only after it holds a number and has a click
                    // handler.
                    tvContactNumber1.setVisibility(View.VISIBLE);
                }
            }

            if (phones != null && phones.length >= 2) {
                if (!Util.isEmpty(phones[1])) {
                    tvContactNumber2.setText(phones[1]);
                    tvContactNumber2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:"+ tvContactNumber2.getText()));
                            startActivity(intent);
                        }
                    });
                    tvContactNumber2.setVisibility(View.VISIBLE);
                }
            }
        }

        if (cinema != null && !Util.isEmpty(cinema.customerServiceTime)) {
            // Appends the hours in parentheses to the notice resource text, for example
            // notice(9:00-21:00).
            tvContactTime.setText(getResources().getString(R.string.customnotice)+"("+cinema.customerServiceTime+")");
        }
        
        if (cinema != null) {
            fillImage(ivMap, cinema.addressImg);
        }
    }

    private void fillImage(final ImageView imgView, String url) {
        // The returned bitmap is shown at once. The callback replaces it only when success is
        // reported. 600 and 800 are passed as the size arguments.
        Bitmap bmp = TicketData.getImage(url, new TicketData.ImageDownloadCallback() {            
            @Override
            public void onFinish(boolean success, String url, File localFile, Bitmap bitmap) {
                if (success) {
                    imgView.setImageBitmap(bitmap);
                }
            }
        }, 600, 800);
        imgView.setImageBitmap(bmp);
        
        // Because this check runs after the bitmap is set, platform type "2" shows the bundled
        // default map in place of the immediate bitmap.
        platformType = CinemaManager.getInstance().getCinemaPlatFormType(this);
        if (platformType.equals("2")) {
            imgView.setImageResource(R.drawable.defaultmap);
        }
    }

    private String[] parseServicePhones(String servicePhones) {
        String[] phones = null;
        if (Util.isEmpty(servicePhones)) {
            return phones;
        } else {
            // Commas become spaces, then the trimmed string is split on runs of whitespace, so
            // "111,222", "111, 222" and " 111 222 " all yield ["111", "222"].
            phones = servicePhones.replace(',', ' ').trim().split("\\s+");
        }

        return phones;
    }

    /**
     * The back arrow finishes this activity, the same setup used by the other more-menu screens.
     */
    private void initTitleBar() {
        TitleBarView titlebarview = (TitleBarView) findViewById(R.id.title_bar);
        titlebarview.setTitle(mTitle);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        titlebarview.SetBackBtnVisiable(View.VISIBLE);
        titlebarview.SetBackBtnVisiable(View.VISIBLE);
        titlebarview.setBackRes(R.drawable.arrow_left_white);
        titlebarview.setBackListener(listener);
    }
}
