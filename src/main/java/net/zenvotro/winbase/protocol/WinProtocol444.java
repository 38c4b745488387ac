/*
 * Builds a crash-log upload, protocol 444, sent by POST. getRequestInfo sends metadata from the
 * first event in mEvents as JSON, and getPostFile reads the whole crash log file at that event's
 * path as the body. Both cast mEvents.get(0) to WinStatCrashEvent, so the list must be non-empty
 * and must start with a crash event; later events are ignored.
 */
package net.zenvotro.winbase.protocol;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.stat.event.WinStatCrashEvent;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: WinProtocol444
 * @Function: 上传崩溃日志文件接口
 */
public class WinProtocol444 extends WinProtocolBase {
    
    private String APPVER = "appver";
    
    private String UPLOADERFILE = "uploadFile";
    
    private String USERID = "userid";
    
    private String USERNAME = "username";
    
    private String PROJECT = "project";
    
    public WinProtocol444(Context context) {
        super(context);
        PROTOCOL_ID = 444;
    }
    
    @Override
    public void onResult(int type, Response response, String message) {
    }
    
    /**
     * Keeps the text after the last "/", so "a/b/crash.log" gives "crash.log". A path with no
     * slash gives lastIndexOf -1, plus 1 is 0, so the whole string is returned; null gives "".
     */
    public String getLogFileName(String fullpath) {
        return fullpath == null ? "" : fullpath.substring(
                fullpath.lastIndexOf("/") + 1, fullpath.length());
    }

    @Override
    public String getRequestInfo() {
        WinLog.E("444getRequestInfo", "444getRequestInfo");
        getBaseContent();
        JSONObject obj = new JSONObject();
        
        try {
            WinStatCrashEvent event = (WinStatCrashEvent) mEvents.get(0); // 只取第一条事件进行上传
            obj.put(MANUFACTURER, manufacturer);
            obj.put(PHONETYPE, phonetype);
            // OS and app versions come from the crash event, not from the current device, while
            // manufacturer and phonetype come from the inherited fields.
            obj.put(OSVER, event.getOSVersion());
            obj.put(APPVER, event.getAppVersion());
            obj.put(USERID, event.getUserId());
            obj.put(USERNAME, event.getUserName());
            obj.put(PROJECT, event.getProject());
            // Only the file name goes in the JSON; the file's contents are sent through
            // getPostFile.
            obj.put(UPLOADERFILE, getLogFileName(event.getCrashLogPath()));
            
        } catch(JSONException e) {
            WinLog.e(TAG, e.getMessage());
        }
        
        WinLog.D(TAG, "this request size is: " +obj.toString().getBytes().length + " byte ");
        WinLog.D(TAG, obj.toString());
        return obj.toString();
    }
    
    @Override
    public byte[] getPostFile() {
        WinStatCrashEvent event = (WinStatCrashEvent) mEvents.get(0); // 只取第一条事件进行上传
        String fullpath = event.getCrashLogPath();
        byte[] crashcontent = getContent(fullpath);
        return crashcontent;
    }
    
    /**
     * Reads the whole file into one array sized from File.length(). It returns null for files over
     * Integer.MAX_VALUE bytes or on any exception; a missing file has length 0, FileInputStream
     * then throws, and the result is null.
     */
    public byte[] getContent(String filePath) {
        File file = new File(filePath);
        long fileSize = file.length();
        if (fileSize > Integer.MAX_VALUE) {
            WinLog.E(TAG, "file too big...");
            return null;
        }
        FileInputStream fi = null;
        try {
            fi = new FileInputStream(file);
            byte[] buffer = new byte[(int) fileSize];
            int offset = 0;
            int numRead = 0;
            // Repeats reads until the buffer is full or read returns -1, because a single read may
            // return fewer bytes than asked for.
            while (offset < buffer.length
                    && (numRead = fi.read(buffer, offset, buffer.length - offset)) >= 0) {
                offset += numRead;
            }
            // 确保所有数据均被读取
            if (offset != buffer.length) {
                WinLog.E(TAG, "Could not completely read file " + file.getName());
            }
            fi.close();
            return buffer;
        } catch (Exception e) {
            return null;
        }
    }
    
    @Override
    public int getProtocalType() {
        return POST;
    }
}
