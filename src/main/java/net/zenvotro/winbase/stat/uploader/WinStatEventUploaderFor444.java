/*
 * Uploads stored crash events with WinProtocol444, one event per request. uploadEvent checks the
 * strategy, reads a single crash row, wraps it as a WinStatCrashEvent and sends it. On success
 * onProtocolResult deletes that row and, outside debug builds, the crash log file it points to,
 * then fetches the next one. This repeats until no crash rows remain or a strategy roll fails. On
 * failure the row and its file both stay for a later attempt.
 */
package net.zenvotro.winbase.stat.uploader;

import android.content.Context;
import android.database.Cursor;

import java.io.File;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocol444;
import net.zenvotro.winbase.stat.db.WinStatDBOperator;
import net.zenvotro.winbase.stat.event.WinStatCrashEvent;
import net.zenvotro.winbase.utils.UtilsConfigProperties;
import net.zenvotro.winbase.winlog.WinLog;

public class WinStatEventUploaderFor444 extends WinStatEventUploader {
    public static final String TAG = WinStatEventUploaderFor444.class.getSimpleName();

    public WinStatEventUploaderFor444(Context context, int protocolId) {
        super(context, protocolId);
        mWinProtocol = new WinProtocol444(mContext);
    }

    public WinStatEventUploaderFor444(Context context, String protocolId) {
        super(context, protocolId);
        mWinProtocol = new WinProtocol444(mContext);
    }

    public WinStatEventUploaderFor444(Context context, int protocolId, String uploadStrategy) {
        super(context, protocolId, uploadStrategy);
        mWinProtocol = new WinProtocol444(mContext);
    }

    @Override
    public void onProtocolResult(int protocolID, Response response, String message) {
        if (protocolID == mWinProtocol.getProtocolID()) {
            if (response.mError == 0) {
                WinLog.D(TAG, "upload event success,so delete the event from db");
                // The database row is removed before its log file, so the row is gone even if
                // deleting the file fails.
                WinStatDBOperator.getInstance(mContext).deleteCrashEvents(mEvents);
                // In a debug build the crash log file stays on disk even though its row has been
                // deleted.
                if(!UtilsConfigProperties.isDebug()){
                    // get(0) has an element here, because a request is only sent after initEvents
                    // filled mEvents from a non-empty cursor.
                    WinStatCrashEvent event = (WinStatCrashEvent) mEvents.get(0);
                    String path = event.getCrashLogPath();
                    File f = new File(path);
                    f.delete();
                }
                mEvents.clear();
                mWinProtocol.removeCallback();
                // Each success rolls the strategy again before the next crash event is read.
                uploadEvent();
            } else {
                WinLog.E(TAG, "uploader failed for reason: " + message
                        + " errcode is: " + response.mError);
                // The row and its log file both remain, so a later uploadEvent picks up the same
                // event again.
                mEvents.clear();
            }
        }
    }

    @Override
    public void initEvents(Cursor c) {
        if (c == null || c.getCount() == 0) {
            return;
        }

        c.moveToFirst();
        while (!c.isAfterLast()) {
            // Each row becomes a WinStatCrashEvent, which onProtocolResult later casts back to
            // read the log path.
            WinStatCrashEvent event = new WinStatCrashEvent(c);
            mEvents.add(event);
            c.moveToNext();
        }
        mWinProtocol.initEvent(mEvents);
    }

    @Override
    public void uploadEvent() {
        WinLog.D(TAG, "try to uploading the stat events");
        // Registered before the strategy check, so the callback stays set when the roll fails.
        mWinProtocol.setCallback(this);
        if (!mUploadStrategy.readyToUpdaload()) {
            return;
        }
        // WinProtocol444 carries one crash file per request, so crash events go one at a time;
        // each success deletes that event and its file and fetches the next.
        Cursor c = WinStatDBOperator.getInstance(mContext).getCrashEvents(1);
        if (c == null) {
            return;
        }
        if (c.getCount() > 0) {
            initEvents(c);
            mWinProtocol.sendRequest(true);
        } else {
            // No crash rows remain, so the callback is removed and the one-by-one chain ends.
            mWinProtocol.removeCallback();
        }
        // Closed only after initEvents has read the row into mEvents.
        c.close();
    }
}
