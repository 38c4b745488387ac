/*
 * Binder that carries a WinPushInterface, so WinPushManager can cast the bound IBinder and fetch
 * it.
 */
package net.zenvotro.winpush.sdk;

import android.os.Binder;

public class WinPushBinder extends Binder {
    WinPushInterface mInterface = null;

    public WinPushBinder(WinPushInterface intf){
        this.mInterface = intf;
    }

    public WinPushInterface getInterface(){
        return mInterface;
    }
}
