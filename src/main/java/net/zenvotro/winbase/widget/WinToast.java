/*
 * Shows a short, centered toast with an optional icon and a message, built from an inflated custom
 * layout. Each static overload creates a fresh instance, stores the icon resource and the message,
 * then calls the private show. The int-message overloads first turn the message resource id into
 * text through the context. The private show sets up the icon view and displays the toast only
 * when the message is non-empty.
 */
package net.zenvotro.winbase.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import net.zenvotro.winbase.WinBaseRes;

public class WinToast {

    private Context mContext;

    private View mView;

    private ImageView mIconView;

    private TextView mMsgView;

    private int mIconRes;

    private CharSequence mMsg;

    private WinToast(Context context) {
        mContext = context;
        mView = LayoutInflater.from(mContext)
                .inflate(
                        WinBaseRes.layout.win_toast_layout(),
                        null);
        mIconView = (ImageView) mView
                .findViewById(
                        WinBaseRes.id.toast_icon_v());
        mMsgView = (TextView) mView
                .findViewById(
                        WinBaseRes.id.toast_msg_v());
    }

    private void show() {
        Toast toast = new Toast(mContext);
        toast.setView(mView);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        // An icon value of zero or less hides the icon view; the text-only overloads pass -1 to
        // take this path.
        if (mIconRes <= 0) {
            mIconView.setVisibility(View.GONE);
        } else {
            mIconView.setVisibility(View.VISIBLE);
            mIconView.setImageResource(mIconRes);
        }
        // A null or empty message means no toast appears, though the icon view has already been
        // updated.
        if (!TextUtils.isEmpty(mMsg)) {
            mMsgView.setText(mMsg);
            toast.show();
        }
    }

    public static void show(Context context, int icon, CharSequence msg){
        WinToast t = new WinToast(context);
        t.mIconRes = icon;
        t.mMsg = msg;
        t.show();
    }

    public static void show(Context context, CharSequence msg){
        WinToast t = new WinToast(context);
        t.mIconRes = -1;
        t.mMsg = msg;
        t.show();
    }

    public static void show(Context context, int icon, int msg){
        WinToast t = new WinToast(context);
        t.mIconRes = icon;
        // The msg value must be a valid string resource id, or getString throws before anything is
        // shown.
        t.mMsg = context.getString(msg);
        t.show();
    }

    public static void show(Context context, int msg){
        WinToast t = new WinToast(context);
        t.mIconRes = -1;
        t.mMsg = context.getString(msg);
        t.show();
    }
}
