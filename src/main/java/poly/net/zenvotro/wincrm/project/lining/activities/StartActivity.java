/*
 * Splash screen that logs in anonymously, then loads the cinema list and opens the next screen
 * once at least 5 s have passed since launch. Every step runs as a message on MyHandler, in this
 * order: login (up to three tries), then the init-done broadcast, then the cinema fetch, then the
 * delayed jump. The fetch goes to the box when one is connected and falls back to a location-based
 * server request. If all three logins fail, a dialog offers only to quit.
 */
package poly.net.zenvotro.wincrm.project.lining.activities;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

import net.zenvotro.winbase.anonymous.Anonymous;
import net.zenvotro.winbase.box.BoxManager;
import net.zenvotro.winbase.box.protocol.BoxProtocolBase;
import net.zenvotro.winbase.constant.WinBaseConstant;
import net.zenvotro.winbase.stat.WinStatBaseActivity;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.location.LocationHelper;
import poly.net.zenvotro.wincrm.component.view.widget.WinCrmDialog;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.Cinema;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.CinemaMainActivity;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.CinemaManager;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Box11631Protocol;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.RequestHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result631;
import poly.net.zenvotro.wincrm.project.lining.util.StatAgent;
import poly.net.zenvotro.wincrm.project.lining.util.Util;

public class StartActivity extends WinStatBaseActivity {

    public static final String TAG = StartActivity.class.getSimpleName();

    private static final int ACTION_SHOW_JUMP = 50;
    private static final int ACTION_OBTAIN_CINEMAS = 100;

    private static final int ACTION_ANONYMOUSE_LOGIN = 2;
    private static final int ACTION_SHOW_LOGIN_FAILURE = 4;
    private static final int ACTION_SHOW_LOGIN_SUCCESS = 8;
    private static final long SHOW_SECONDS = 5 * 1000; // 5s

    /**
     * Taken from elapsedRealtime in onCreate, so the 5 s minimum is not affected by wall-clock
     * changes.
     */
    private long launchTime;
    private Handler loadingHandler;

    private Anonymous anonymousObj;

    private final int LOGIN_RETRY_TIMES = 3;
    /**
     * Counts failed logins; the failure dialog appears when it reaches LOGIN_RETRY_TIMES.
     */
    private int anonymouseLoginRetry = 0;

    /**
     * The callbacks only post messages, so login results are handled through loadingHandler like
     * every other step.
     */
    private final Anonymous.IAnonymousListener anonymouseListener = new Anonymous.IAnonymousListener() {
        @Override
        public void onSuccess() {
            Log.i(TAG, "Succeeded to login");
            loadingHandler.sendMessage(loadingHandler.obtainMessage(ACTION_SHOW_LOGIN_SUCCESS));
        }
        @Override
        public void onFailed(int result, String errorMsg) {
            Log.i(TAG, "Failed to login: " + (anonymouseLoginRetry + 1));
            // With a limit of 3, the first two failures (count 1, then 2) each queue a retry 3 s
            // later, and the third failure (count 3) shows the failure dialog, so there are three
            // attempts in all.
            if (++anonymouseLoginRetry < LOGIN_RETRY_TIMES) {
                loadingHandler.sendMessageDelayed(loadingHandler.obtainMessage(
                        ACTION_ANONYMOUSE_LOGIN), 3 * 1000);
            } else {
                loadingHandler.sendMessage(loadingHandler.obtainMessage(
                        ACTION_SHOW_LOGIN_FAILURE));
            }
        }
    };

    private void proxyLogin() {
        anonymousObj.anonymousLogin();
    }

    private void proxyFailed() {
        showQuitDlg();
    }

    /**
     * Runs only after a successful login, so the broadcast always comes before the cinema fetch.
     */
    private void proxySuccess() {
        // 应用初始化（登录）完成后，通知启动下载服务等
        onAppInitDone();

        proxyCinemaObtain();
    }

    private void proxyCinemaObtain() {
        // The list is fetched only when this resource reads "false" in any case. The jump is
        // queued only from the fetch paths, so otherwise nothing is queued here.
        if (this.getString(R.string.forbidden_obtain_cinema_631).equalsIgnoreCase("false"))
        {
            // 若盒子未连接，则从服务器端获取影院列表
            if (!BoxManager.getInstance(this).isConnectToBox())
            {
                reqest631(getApplicationContext());
            }
            else
            {
                requestBox631();
            }
        }
    }

    private void proxyJump() {
        Log.i(TAG, "toInstructionActivity");

        // With at most one cinema, it switches straight to the default cinema. If there is none,
        // the cinema choice opens instead.
        if (CinemaManager.getInstance().getEffectCinemaNum() <= 1) {
            Cinema defaultCinema = CinemaManager.getInstance().getCommandCinema();
            if (defaultCinema != null) {
                // Switching before toNext means the next screen starts with this cinema already
                // selected.
                CinemaManager.getInstance().switchCinema(this, defaultCinema.poi);
                toNext();
            } else {
                toCinemaActivity();
            }
        }
        else {
            toCinemaActivity();
        }
    }

    private void toInstructionActivity() {
        Log.i(TAG, "toInstructionActivity");
        Intent intent = new Intent(getApplicationContext(), InstructionActivity.class);
        startActivity(intent);
        finish();
    }

    private void toCinemaActivity() {
        Log.i(TAG, "toCinemaActivity");
        Intent intent = new Intent(getApplicationContext(), CinemaMainActivity.class);
        startActivity(intent);
        finish();
    }

    private void toMainActivity() {
        Log.i(TAG, "toMainActivity");
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        //增加参数，标记为从switchCinema跳转到MainActivity的
        intent.putExtra("switch_cinema", true);
        startActivity(intent);
        finish();
    }

    /**
     *  判断该跳转到banner页面还是到MainActivity
     */
    private void toNext() {
        // A non-empty billboard id string sends the user to the instruction pages first, and an
        // empty one goes straight to MainActivity.
        String billboardIds = this.getResources().getString(R.string.billboard_drawable_ids);
        if (Util.notEmpty(billboardIds)) {
            toInstructionActivity();
        }
        else {
            toMainActivity();
        }
    }

    private void requestBox631() {
        Box11631Protocol protocol631 = new Box11631Protocol(this);
        protocol631.setListener(new BoxProtocolBase.IResultListener() {

            @Override
            public void onResult(int action, int result, String errorMsg) {
                // A non-zero result from the box falls back to the server request, so a box error
                // still ends in a jump.
                if (result != 0)
                {
                    reqest631(getApplicationContext());
                }
                else
                {
                    preJump();
                }
            }
        });

        protocol631.sendRequest();
    }

    private void preJump() {
        // Keeps the splash visible for at least SHOW_SECONDS. Example: data ready 3200 ms after
        // launch gives a delay of 1800 ms, and data ready at 6000 ms gives -1000, which is clamped
        // to 0.
        long milliSecondsPassed = SystemClock.elapsedRealtime() - launchTime;
        long delay = SHOW_SECONDS - milliSecondsPassed;
        loadingHandler.sendMessageDelayed(
                loadingHandler.obtainMessage(ACTION_SHOW_JUMP), (delay > 0) ? delay : 0);
    }

    /**
     * A null context does nothing at all, and no jump is queued.
     */
    public void reqest631(Context context) {
        if (context != null) {
            Location location = LocationHelper.getLocation(context);
            // With no known location, no request is sent and the jump is scheduled directly.
            if (location != null) {
                CinemaManager.getInstance();
                CinemaManager.requestResult631(
                        location.getLatitude(), location.getLongitude(), callback);
            } else {
                preJump();
            }
        }
    }

    /**
     * Shown when the server reports a failed update, before the jump goes ahead.
     */
    String msg = "更新影院列表失败，请稍后在更多->切换影城中进行更新.";
    RequestHelper.OnResult callback = new RequestHelper.OnResult() {

        @Override
        public void onResult(final int action, final Object result) {
                // The result is cast straight to Result631, so this callback expects only replies
                // to the 631 request.
                boolean success = ((Result631)result).success;
                if (!success) {
                    final WinCrmDialog dlg = new WinCrmDialog(StartActivity.this, 1);
                    dlg.setMessage(msg);
                    dlg.setButtonOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dlg.dismiss();
                            // After a failure, the jump waits until the user dismisses the dialog.
                            preJump();
                        }
                    });
                    dlg.show();
                }
                else {
                    preJump();
                }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.start_layout);
        // The handler is created before the login listener can fire, because both the listener and
        // the fetch callbacks post to it.
        loadingHandler = new MyHandler(this);
        anonymousObj = new Anonymous(getApplicationContext(), anonymouseListener);
        launchTime = SystemClock.elapsedRealtime();
        // Queues the anonymous login once, 2 s after creation.
        loadingHandler.sendMessageDelayed(
                loadingHandler.obtainMessage(ACTION_ANONYMOUSE_LOGIN), 2 * 1000);
        setPageId("1000");
        setPageExtras(StatAgent.getPOIObject(this));

    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Sent again on every resume, and any exception is only printed.
            BoxManager.getInstance(getApplicationContext()).send11302(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the activity through a WeakReference, so queued messages do not keep a finished
     * activity alive. An exception in any step, including a cleared reference, is printed and that
     * step is dropped.
     */
    private static class MyHandler extends Handler {
        WeakReference<StartActivity> mRef;

        public MyHandler(StartActivity ref) {
            mRef = new WeakReference<StartActivity>(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                case ACTION_ANONYMOUSE_LOGIN:
                    mRef.get().proxyLogin();
                    break;
                case ACTION_SHOW_JUMP:
                    mRef.get().proxyJump();
                    break;
                case ACTION_OBTAIN_CINEMAS:
                    mRef.get().proxyCinemaObtain();
                    break;
                case ACTION_SHOW_LOGIN_FAILURE:
                    mRef.get().proxyFailed();
                    break;
                case ACTION_SHOW_LOGIN_SUCCESS:
                    mRef.get().proxySuccess();
                    break;
                default:
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending steps so that no login, dialog or jump runs after the activity is
        // destroyed.
        loadingHandler.removeMessages(ACTION_ANONYMOUSE_LOGIN);
        loadingHandler.removeMessages(ACTION_SHOW_JUMP);
        loadingHandler.removeMessages(ACTION_SHOW_LOGIN_FAILURE);
        loadingHandler.removeMessages(ACTION_SHOW_LOGIN_SUCCESS);
    }

    /**
     * The dialog's only button closes the activity. If building or showing the dialog throws, the
     * exception is silently ignored.
     */
    private void showQuitDlg() {
        try {
            final WinCrmDialog dlg = new WinCrmDialog(this);
            dlg.setMessage(getString(R.string.login_failure_and_quit_app));
            dlg.setButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                    Log.w(TAG, "Quit because of login failure.");
                    finish();
                }
            });
            dlg.show();
        } catch (Exception e1) {
        }
    }

    private void onAppInitDone() {
        Log.i(TAG, "App init done. Send broadcast to activate DownloadBoxService etc");
        Intent intent = new Intent();
        // The action string comes from WinBaseConstant, so receivers must register for that same
        // action.
        intent.setAction(WinBaseConstant.getInitDoneAction());
        sendBroadcast(intent);
    }
}
