/*
 * Shows the app's installed version name and, when the button is tapped, asks the server for
 * updates. The tap disables the button and shows a cancelable spinner. checkUpdate then registers
 * mParserListener under a fresh request code and sends a request with flag 301. mParserListener
 * parses the answer into G301UpdateModel and posts its UI work through runOnUiThread. It then
 * either opens the update dialog or closes the spinner with a toast. The button comes back when
 * the spinner goes away, so only one check runs at a time from this screen.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import net.zenvotro.winbase.parser.IParserListener;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.parser.model.G301UpdateModel;
import net.zenvotro.winbase.stat.WinStatBaseActivity;

import org.json.JSONObject;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import poly.net.zenvotro.wincrm.project.lining.util.Util;

public class MoreVersionInfoActivity extends WinStatBaseActivity{

    private Activity mContext;
    private String mTitle;
    /**
     * Set when a check starts; cancelCheckVersionProgressDlg cancels it and resets it to null.
     */
    private ProgressDialog checkVersionDialog = null;
    private Button shareBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.more_versioninfo_layout);
        mContext = this;
        mTitle = getIntent().getStringExtra("title_name");
        initTitleBar();
        initViews();
    }

    /**
     * Receives parser results, and every view change goes through runOnUiThread; only flag 301 is
     * handled, and other flags fall through without effect.
     */
    IParserListener mParserListener = new IParserListener(){

        @Override
        public void onResult(int flag, int reqCode, Response response, String log) {
            switch (flag) {
                // 版本更新检查
                case 301:
                // mError 0 means success; a null response or any other error code ends in the 网络错误
                // toast.
                if (response != null && response.mError == 0) {
                    G301UpdateModel result = new G301UpdateModel();
                    result.instance(response.mContent);
                    final ArrayList<G301UpdateModel.ApkInFo> apkInfos = result.mApkInFos;
                    // A null or empty list counts as being up to date.
                    if (apkInfos == null || apkInfos.isEmpty()) {
                        mContext.runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                cancelCheckVersionProgressDlg("你已经是最新版本了!");
                            }
                            
                        });
                        return;
                    }
                    // Picks the first entry for which Util.versionCompare(localVer, entry version)
                    // returns true and whose package name equals this app's. For example, entries
                    // for another package are skipped even if listed first.
                    for(int i = 0; i < apkInfos.size(); i++){
                        try {
                            // Read inside the loop, so a NameNotFoundException only skips the
                            // current entry.
                            String localVer = mContext.getApplicationContext().getPackageManager().getPackageInfo (mContext.getApplicationContext().getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES).versionName;
                            if(Util.versionCompare(localVer, apkInfos.get(i).mVersion) && apkInfos.get(i).mPackageName.equals(mContext.getApplicationContext().getPackageName())){
                                final G301UpdateModel.ApkInFo apkInfo = apkInfos.get(i);
                                // Shows the update dialog, then a second post closes the spinner
                                // with an empty message so no toast appears; both posts run in
                                // this order on the UI thread.
                                mContext.runOnUiThread(new Runnable(){
                                    @Override
                                    public void run() {
                                        updataAPK(apkInfo.mTips, apkInfo.mUrl);
                                    }
                                });
                                mContext.runOnUiThread(new Runnable(){
                                    @Override
                                    public void run() {
                                        cancelCheckVersionProgressDlg("");
                                    }
                                });
                                return;
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        }
                    }
                    // Reached when no entry matched, so the user is told they already have the
                    // latest version.
                    mContext.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            cancelCheckVersionProgressDlg("你已经是最新版本了!");
                        }
                    });
                } else {
                mContext.runOnUiThread(new Runnable(){
            @Override
                public void run() {
                    cancelCheckVersionProgressDlg("网络错误");
                }
            });
                }
                break;
            }
        }
    };

    private void checkUpdate() {
        ParserManager instance = ParserManager.getInstance(mContext.getApplicationContext());
        // The same code ties this request to mParserListener through addListener.
        int reqCode = ParserManager.getReqCode();
        // The request body is an empty JSON object.
        String content = new JSONObject().toString();
        // Registered before the request is sent, so a result cannot arrive without a listener; it
        // is removed again only if sending throws.
        instance.addListener(reqCode,mParserListener);
        try {
            // Flag 301 is the value mParserListener switches on; the query URL comes from
            // NaviHelper.
            instance.getInfo(reqCode, 301,
                    NaviHelper.getInstance(mContext.getApplicationContext()).getQueryUrl(),
                    content,false);
        } catch (Exception e) {
            e.printStackTrace();
            cancelCheckVersionProgressDlg("网络错误");
            instance.removeListener(reqCode);
        }
    }

    private void updataAPK(String tips, final String apkUrl){
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle("有新版本啦~");
        // Null or empty tips fall back to a default message.
        if(TextUtils.isEmpty(tips)){
            dialog.setMessage("添加了一些新的功能");
        }else{
            dialog.setMessage(tips);
        }
        dialog.setPositiveButton("立即体验", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                        // Hands the APK URL to another app rather than downloading it here.
                        downloadByBrowser(apkUrl);
                  }
            });
        dialog.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Any exception from show() is printed instead of propagated.
        try{
            dialog.show();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void downloadByBrowser(String apkUrl) {
        Uri uri = Uri.parse(apkUrl);
        // ACTION_VIEW lets whichever app handles the URL, such as a browser, open it.
        Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(downloadIntent);
    }


    private void initViews(){
        TextView versionID = (TextView) findViewById(R.id.versionID);
        versionID.setText(getVersion());
        shareBtn = (Button) findViewById(R.id.shareBtn);
        // Enabled at start; showCheckVersionProgressDlg disables it, and the dismiss listener
        // turns it back on.
        shareBtn.setEnabled(true);
        shareBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showCheckVersionProgressDlg();
                checkUpdate();
            }
        });
    }

    private void showCheckVersionProgressDlg() {

        shareBtn.setEnabled(false);
        checkVersionDialog = new ProgressDialog(mContext);
        checkVersionDialog
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        shareBtn.setEnabled(true);
                    }
                });
        checkVersionDialog.setCancelable(true);
        checkVersionDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        checkVersionDialog.setMessage("正在 检测版本...，请稍候");
        checkVersionDialog.show();
    }

    /**
     * Closes the spinner if one is recorded and shows str as a toast unless it is empty; any
     * exception here is printed, not thrown.
     */
    private void cancelCheckVersionProgressDlg(String str) {

        try {
            // Enabled directly as well, since the dismiss listener only runs when a dialog is
            // still recorded.
            shareBtn.setEnabled(true);
            if (null != checkVersionDialog) {
                checkVersionDialog.cancel();
                checkVersionDialog = null;
            }
            if(!TextUtils.isEmpty(str)){
                Toast.makeText(mContext.getApplicationContext(), str, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initTitleBar(){
        TitleBarView titlebarview = (TitleBarView)this.findViewById(R.id.title_bar);
        titlebarview.setTitle(mTitle);

        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MoreVersionInfoActivity.this.finish();
            }
        };
        titlebarview.SetBackBtnVisiable(View.VISIBLE);
        titlebarview.SetBackBtnVisiable(View.VISIBLE);
        titlebarview.setBackRes(R.drawable.arrow_left_white);
        titlebarview.setBackListener(backListener);
    }

    /**
     * Returns versionName, or 无法识别 if the package lookup throws; initViews shows the result.
     */
    public String getVersion() {
        String version = "";
        try {
            PackageManager manager = mContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(),0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            version = "无法识别";
        }
        return version;
    }
}
