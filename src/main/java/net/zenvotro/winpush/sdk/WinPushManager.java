package net.zenvotro.winpush.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.zenvotro.winbase.property.WinProperty;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * Singleton around the bound push service. Every call is a no-op or returns a default (false,
 * null, -1) while mPushInterface is null, that is, before onServiceConnected or after
 * onServiceDisconnected or the unbinding deactivate.
 */
public class WinPushManager {

    static final String TAG = WinPushManager.class.getSimpleName();

    private static WinPushManager sManager;
    WinPushInterface mPushInterface;
    /**
     * Callers sharing one binding: the first activate binds, and the deactivate that empties the
     * list unbinds.
     */
    List<ServiceConnection> mExternalConnections = new ArrayList<ServiceConnection>();
    ComponentName mConnectedName;
    IBinder mConnectedBinder;
    ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            WinLog.d(TAG, "onServiceDisconnected");
            // Cleared before forwarding so external callbacks already see isActivated() as false.
            mPushInterface = null;
            for (ServiceConnection conn : mExternalConnections) {
                if (conn != null) {
                    conn.onServiceDisconnected(name);
                }
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            WinLog.d(TAG, "onServiceConnected");
            // Only an in-process binder passes this cast; a binder from another process throws
            // ClassCastException.
            WinPushBinder binder = (WinPushBinder) service;
            // Set before forwarding so external callbacks can use the manager at once.
            mPushInterface = binder.getInterface();
            mConnectedName = name;
            mConnectedBinder = service;
            for (ServiceConnection conn : mExternalConnections) {
                if (conn != null) {
                    conn.onServiceConnected(name, service);
                }
            }
        }
    };
    Context mContext;

    public static synchronized WinPushManager getInstance(Context context) {
        if (sManager == null) {
            sManager = new WinPushManager(context);
        }

        return sManager;
    }

    private WinPushManager(Context context) {
        // Application context, so the singleton does not keep an Activity alive.
        mContext = context.getApplicationContext();
    }


    /************************* workflow of start/activate ***********************************/

    public void startService() {
        // The enabled flag is stored even when ENABLE_PUSH is not "1" and no service starts.
        WinPushInfoCenter.getInstance(mContext).setPushEnabled(true);
        if ("1".equals(WinProperty.getInstance().getParameter("ENABLE_PUSH"))) {
            Intent intent = new Intent(mContext, WinPushService.class);
            mContext.startService(intent);
        }
    }

    /**
     * activate the push
	 *
     * @param serviceConnection - activate service callback listener
     */
    public boolean activate(ServiceConnection serviceConnection) {
        WinLog.d(TAG, "activate start");
        boolean result = false;
        if ("1".equals(WinProperty.getInstance().getParameter("ENABLE_PUSH"))) {
			Intent intent = new Intent(mContext, WinPushService.class);
            // Binds only while no external connection is registered. Later calls return false even
            // though the binding exists.
            if (mExternalConnections.isEmpty()) {
                result = mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            }
            WinLog.d(TAG, "activate end");

            // A null connection is not tracked. The list stays empty, so the next activate binds
            // again and deactivate unbinds at once.
            if (serviceConnection != null) {
                if (!mExternalConnections.contains(serviceConnection)) {
                    mExternalConnections.add(serviceConnection);
                    if (mPushInterface != null) {
                        serviceConnection.onServiceConnected(mConnectedName, mConnectedBinder);
                    }
                }
            }
		}
        return result;
    }

    /**
     * Checking whether the push service is activated
	 *
     * @return activated
     */
    public boolean isActivated() {
        return mPushInterface != null;
    }

    public void deactivate(ServiceConnection serviceConnection) {
        WinLog.d(TAG, "deactivate start");
        // A null or unknown connection changes nothing here.
        if (mExternalConnections.contains(serviceConnection)) {
            mExternalConnections.remove(serviceConnection);
        }

        try {
            // Unbinds once no caller is left. Unbinding a connection that is not bound throws, and
            // the exception is only logged.
            if (mExternalConnections.isEmpty()) {
                mContext.unbindService(mServiceConnection);
                mPushInterface = null;
            }
        } catch (Exception e) {
            WinLog.e(TAG, e.getMessage());
        }
        WinLog.d(TAG, "deactivate end");
    }

    /************************* connection management ***********************************/

    /**
     * get the connect status
     * @return - state
     */
    public int getConnectState() {
        // -1 means unbound, not one of the WINPUSH_STATE_* values.
        return mPushInterface != null ? mPushInterface.getConnectState() : -1;

    }

    /**
     * get url which connected to
     * @return - the url
     */
    public String getConnectUrl() {
        return mPushInterface != null ? mPushInterface.getConnectUrl() : null;
    }

    /**
     * get auto connect flag
     * @return - whether auto connect
     */
    public boolean isAutoConnect() {
        return mPushInterface != null ? mPushInterface.isAutoConnect() : false;
    }

    /**
     * connect to url
     * @param url - the server url and port
     * @param autoConnect - whether auto connect
     * @return whether start to connect
     */
    public boolean connect(String url, boolean autoConnect) {
        if (mPushInterface != null) {
            // Set first so the connect below already uses the new auto-connect flag.
            mPushInterface.setAutoConnect(autoConnect);
        }
        return mPushInterface != null ? mPushInterface.connect(url) : false;
    }

    /**
     * connect to url stored in xml file
     * @return whether start to connect
     */
    public boolean connect() {
        // The cast requires the bound interface to be WinPushService.
        return (mPushInterface != null) ? ((WinPushService)mPushInterface).connect() : false;
    }

    /**
     * add a state changed listener.
	 *
     * @param listener - listener
     */
    public void addStateChangedListener(IWinPushStateChangedListener listener) {
        if (mPushInterface != null) {
            mPushInterface.addStateChangedListener(listener);
        }
    }

    /**
     * remove a state changed listener.
	 *
     * @param listener - listener
     */
    public void removeStateChangedListener(IWinPushStateChangedListener listener) {
        if (mPushInterface != null) {
            mPushInterface.removeStateChangedListener(listener);
        }
    }

    /****************************** message management *****************************************/

    /**
     * add a listener to the message which sent.
	 *
     * @param type - the received message's type
     * @param listener - listener
     */
    public void addMessageSendListener(int type, IWinPushSendListener listener) {
        if (mPushInterface != null) {
            mPushInterface.addMessageSendListener(type, listener);
        }
    }

    /**
     * remove a listener from the message which sent.
	 *
     * @param type - the received message's type
     * @param listener - listener
     */
    public void removeMessageSendListener(int type, IWinPushSendListener listener) {
        if (mPushInterface != null) {
            mPushInterface.removeMessageSendListener(type, listener);
        }
    }

    /**
     * add a listener to received message.
	 *
     * @param type - the received message's type
     * @param listener - listener
     */
    public void addMessageReceiveListener(int type, IWinPushReceiveListener listener) {
        if (mPushInterface != null) {
            mPushInterface.addMessageReceiveListener(type, listener);
        }
    }

    /**
     * remove a listener from received message.
	 *
     * @param type - the received message's type
     * @param listener - listener
     */
    public void removeMessageReceiveListener(int type, IWinPushReceiveListener listener) {
        if (mPushInterface != null) {
            mPushInterface.removeMessageReceiveListener(type, listener);
        }
    }

    /**
     * Generate a message which can be used for send(WinPushMessage msg)
	 *
     * @param type
     *            - message type The type is provided by the user
     * @param payload
     *            - message' payload
     * @return a new message which can be used for send(WinPushMessage msg),
     *         or null when not activated
     */
    public WinPushMessage obtainSendMessage(byte type, byte[] payload) {
        return mPushInterface != null ? mPushInterface.obtainSendMessage(type, payload) : null;
    }

    /**
     * Generate a message which can be used for send(WinPushMessage msg)
	 *
     * @param type
     *            - message type The type is provided by the user
     * @param sender
     *            - a UUID, sender's identifier
     * @param receiver
     *            - a UUID, receiver's identifier
     * @param payload
     *            - message' payload
     * @return a new message which can be used for send(WinPushMessage msg),
     *         or null when not activated
     */
    public WinPushMessage obtainSendMessage(byte type, UUID sender, UUID receiver, byte[] payload) {
        return mPushInterface != null ? mPushInterface.obtainSendMessage(type, sender, receiver, payload) : null;
    }

    /**
     * send an message.
	 *
     * @param msg
     *            - should be generated from obtainSendMessage(...).
     */
    public void send(WinPushMessage msg) {
        if (mPushInterface != null) {
            // The result of send is dropped, so callers cannot tell whether the message was
            // accepted.
            mPushInterface.send(msg);
        }
    }

    /**
     * disconnect the active when manual,
	 *
     * @return - always false
     */
    public boolean disconnect() {
        if (mPushInterface != null) {
            mPushInterface.disconnect();
        }
        // Returns false whether or not anything was disconnected.
        return false;
    }

    /**
     * clear all the waiting send messages.
     */
    public void clearMessages() {
        if (mPushInterface != null) {
            mPushInterface.clearMessages();
        }
    }


}
