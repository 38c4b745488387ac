/*
 * Uploads stored statistics events with WinProtocol433, in the same flow as the error uploader.
 * uploadEvent checks the strategy, reads all rows or a counted batch, wraps each row as a
 * WinStatEvent and sends the list. On success onProtocolResult deletes the sent rows, clears
 * mEvents and starts the next batch, so uploads repeat until nothing is left or a roll fails. A
 * failure leaves the rows in the database.
 */
package net.zenvotro.winbase.stat.uploader;

import android.content.Context;
import android.database.Cursor;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocol433;
import net.zenvotro.winbase.stat.db.WinStatDBOperator;
import net.zenvotro.winbase.stat.event.WinStatEvent;
import net.zenvotro.winbase.winlog.WinLog;

public class WinStatEventUploaderFor433 extends WinStatEventUploader {
    public WinStatEventUploaderFor433(Context context, int protocolId) {
        super(context, protocolId);
        mWinProtocol = new WinProtocol433(mContext);
    }

    public WinStatEventUploaderFor433(Context context, String protocolId) {
        super(context, protocolId);
        mWinProtocol = new WinProtocol433(mContext);
    }

    public WinStatEventUploaderFor433(Context context, int protocolId, String uploadStrategy) {
        super(context, protocolId, uploadStrategy);
        mWinProtocol = new WinProtocol433(mContext);
    }

    @Override
    public void initEvents(Cursor c) {
        if (c == null || c.getCount() == 0) {
            return;
        }
        c.moveToFirst();
        while (!c.isAfterLast()) {
            // mEvents is not cleared here, so it relies on onProtocolResult having emptied it
            // after the previous request.
            WinStatEvent event = new WinStatEvent(c);
            mEvents.add(event);
            c.moveToNext();
        }
        // The protocol gets the whole list before sendRequest is called in uploadEvent.
        mWinProtocol.initEvent(mEvents);
    }

    @Override
    public void onProtocolResult(int protocolID, Response response, String message) {
        // A result for another protocol id is ignored.
        if (protocolID == mWinProtocol.getProtocolID()) {
            if (response.mError == 0) {
                WinLog.D(TAG, "upload event success,so delete the event from db");
                // The rows deleted are those of the batch just sent, which is why mEvents is
                // cleared only after this call.
                WinStatDBOperator.getInstance(mContext).deleteStatEvents(mEvents);
                mEvents.clear();
                mWinProtocol.removeCallback();
                // Calling uploadEvent here rolls the strategy again before the next batch is
                // fetched.
                uploadEvent();
            } else {
                WinLog.E(TAG, "uploader failed for reason: " + message
                        + " errcode is: " + response.mError);
                // The events stay in the db, so the list is emptied before a later attempt reads them.
                mEvents.clear();
            }
        }
    }

    @Override
    public void uploadEvent() {
        WinLog.D(TAG, "try to uploading the stat events");
        mWinProtocol.setCallback(this);
        if (!mUploadStrategy.readyToUpdaload()) {
            return;
        }
        Cursor c;
        // An amount of -1 from the strategy selects every stored stat event; any other value
        // limits the batch to that many rows.
        if (mUploadStrategy.getUploadAmount() == -1) {
            c = WinStatDBOperator.getInstance(mContext).getAllStatEvents();
        } else {
            c = WinStatDBOperator.getInstance(mContext).getStatEvents(mUploadStrategy.getUploadAmount());
        }
        if (c == null) {
            return;
        }
        if (c.getCount() > 0) {
            // Events are built while the cursor is open, and the cursor is closed only after the
            // request has been started.
            initEvents(c);
            mWinProtocol.sendRequest(true);
        } else {
            // Nothing is left to send, so the callback is dropped and the batch chain stops.
            mWinProtocol.removeCallback();
        }
        c.close();
    }
}
