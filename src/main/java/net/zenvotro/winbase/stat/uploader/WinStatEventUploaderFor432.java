/*
 * Uploads stored error events with WinProtocol432. uploadEvent registers itself as callback, asks
 * the strategy whether to go, and reads a batch of error rows, all of them when the amount is -1.
 * Each row becomes a WinStatErrorEvent in mEvents, and the list is sent. On success
 * onProtocolResult deletes the sent rows and calls uploadEvent again, so batches continue until
 * the table is empty or a strategy roll fails.
 */
package net.zenvotro.winbase.stat.uploader;

import android.content.Context;
import android.database.Cursor;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocol432;
import net.zenvotro.winbase.stat.db.WinStatDBOperator;
import net.zenvotro.winbase.stat.event.WinStatErrorEvent;
import net.zenvotro.winbase.winlog.WinLog;

public class WinStatEventUploaderFor432 extends WinStatEventUploader {
    public static final String TAG = "WinStatEventUploaderFor432";

    public WinStatEventUploaderFor432(Context context, int protocolId) {
        super(context, protocolId);
        mWinProtocol = new WinProtocol432(mContext);
    }

    public WinStatEventUploaderFor432(Context context, String protocolId) {
        super(context, protocolId);
        mWinProtocol = new WinProtocol432(mContext);
    }

    public WinStatEventUploaderFor432(Context context, int protocolId, String uploadStrategy) {
        super(context, protocolId, uploadStrategy);
        mWinProtocol = new WinProtocol432(mContext);
    }

    @Override
    public void onProtocolResult(int protocolID, Response response, String message) {
        // Results for any other protocol id are ignored.
        if (protocolID == mWinProtocol.getProtocolID()) {
            if (response.mError == 0) {
                WinLog.D(TAG, "upload event success,so delete the event from db");
                // Deletes exactly the rows held in mEvents, so the list is cleared only
                // afterwards; the next uploadEvent rolls the strategy again.
                WinStatDBOperator.getInstance(mContext).deleteErrorEvents(mEvents);
                mEvents.clear();
                mWinProtocol.removeCallback();
                uploadEvent();
            } else {
                WinLog.E(TAG, "uploader failed for reason: " + message
                        + " errcode is: " + response.mError);
                // On an error the rows stay in the database for a later attempt; clearing keeps
                // them from being added twice when initEvents runs again.
                mEvents.clear();
            }
        }
    }

    @Override
    public void initEvents(Cursor c) {
        if (c == null || c.getCount() == 0) {
            return;
        }
        // The cursor must still be open here; uploadEvent closes it only after this returns.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            WinStatErrorEvent event = new WinStatErrorEvent(c);
            mEvents.add(event);
            c.moveToNext();
        }
        mWinProtocol.initEvent(mEvents);
    }


    @Override
    public void uploadEvent() {
        WinLog.D(TAG, "try to uploading the error events");
        // The callback is set before the strategy check, so it stays registered when the check
        // fails.
        mWinProtocol.setCallback(this);
        if (!mUploadStrategy.readyToUpdaload()) {
            return;
        }
        Cursor c;
        if (mUploadStrategy.getUploadAmount() == -1) {
            c = WinStatDBOperator.getInstance(mContext).getAllErrorEvents();
        } else {
            c = WinStatDBOperator.getInstance(mContext).getErrorEvents(mUploadStrategy.getUploadAmount());
        }
        if (c == null) {
            return;
        }
        if (c.getCount() > 0) {
            initEvents(c);
            mWinProtocol.sendRequest(true);
        } else {
            // With no rows left the callback is removed, which ends the chain of batches started
            // from onProtocolResult.
            mWinProtocol.removeCallback();
        }
        c.close();
    }
}
