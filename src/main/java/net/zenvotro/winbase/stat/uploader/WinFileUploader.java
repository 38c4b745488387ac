/*
 * Uploads one file from disk as protocol 444. The constructor derives the bare file name from the
 * full path, and the user, version and project values come from the second constructor or the
 * setters. uploadFile reads the whole file into memory and posts it together with the JSON built
 * by getRequestInfo through the inherited parser manager. The answer comes back through onResult,
 * which hands the Response to the listener if one is set. Setters must be called before
 * uploadFile, because getRequestInfo reads the fields only at send time.
 */
package net.zenvotro.winbase.stat.uploader;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.utils.UtilsClose;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

/********************************************************
 *@description：文件上传器
********************************************************/
public class WinFileUploader extends WinProtocolBase {
    /**
     * Keys of the JSON request body; MANUFACTURER, PHONETYPE and OSVER are taken from the base
     * class.
     */
    private String APPVER = "appver";
    private String UPLOADERFILE = "uploadFile";
    private String USERID = "userid";
    private String USERNAME = "username";
    private String PROJECT = "project";

    private String mFullPath;
    private String mFileName;
    private String mUsername;
    private String mUserId;
    private String mAppVersion;
    private String mProject;

    /**
     * Only one listener is held; setListener replaces it, and after removeListener onResult drops
     * every result.
     */
    private uploadResultListener mUploadResultListener;

    /** 构造函数:fullpath是文件的绝对路径 */
    public WinFileUploader(Context context, String fullpath) {
        super(context);
        PROTOCOL_ID = 444;
        mFullPath = fullpath;
        mFileName = getLogFileName(fullpath);
    }

    public WinFileUploader(Context context, String fullpath, String appversion, String userid, String username, String project) {
        super(context);
        PROTOCOL_ID = 444;
        mFullPath = fullpath;
        mFileName = getLogFileName(fullpath);
        mUsername = username;
        mUserId = userid;
        mAppVersion = appversion;
        mProject = project;
    }

    public void setListener(uploadResultListener listener){
        mUploadResultListener = listener;
    }
    public void removeListener(){
        mUploadResultListener = null;
    }

    public void setUserId(String userid){
        mUserId = userid;
    }

    public void setUserName(String username){
        mUsername = username;
    }

    public void setAppVersion(String appversion){
        mAppVersion = appversion;
    }

    public void setProject(String project){
        mProject = project;
    }

    private String getLogFileName(String fullpath){
        // Takes everything after the last slash, so "/sdcard/log/crash.txt" gives "crash.txt".
        // Without a slash lastIndexOf returns -1, so the whole string is kept, and null gives an
        // empty name.
        return fullpath == null ? "" : fullpath.substring(fullpath.lastIndexOf("/") + 1, fullpath.length());
    }

    @Override
    public void onResult(int protocolID, Response response, String message) {
        // Only the Response is passed on; protocolID and message are not forwarded.
        if (mUploadResultListener != null) {
            mUploadResultListener.onUploaderResult(response);
        }
    }

    private String getOSVersion(){
        String releaseVersion = Build.VERSION.RELEASE;
        return releaseVersion;
    }

    @Override
    public String getRequestInfo() {
        // getBaseContent runs before the inherited manufacturer and phonetype fields are read
        // below.
        getBaseContent();

        // Falls back to getAppVersion only when no version was supplied, and stores the result, so
        // later requests reuse it.
        if(mAppVersion==null){
            mAppVersion = getAppVersion();
        }
        
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put(MANUFACTURER, manufacturer);
            jsonData.put(PHONETYPE, phonetype);
            jsonData.put(OSVER, getOSVersion());
            jsonData.put(APPVER, mAppVersion);
            jsonData.put(UPLOADERFILE, mFileName);
            // org.json removes a key that is put with null, so an unset user id, user name or
            // project leaves that key out of the body.
            jsonData.put(USERID, mUserId);
            jsonData.put(USERNAME, mUsername);
            jsonData.put(PROJECT, mProject);
        } catch (JSONException e) {
            WinLog.e(TAG, e.getMessage());
        }
        WinLog.D(TAG, jsonData.toString());
        return jsonData.toString();
    }

    @Override
    public int getProtocalType() {
        return POST;
    }

    /**
     * @return 文件二进制的内容
     * */
    public byte[] getContent(String filePath) {
        File file = new File(filePath);
        long fileSize = file.length();
        //文件读取后放入该变量
        byte[] buffer = null;

        // A byte array is indexed by int, so a file longer than Integer.MAX_VALUE cannot be held
        // and null is returned.
        if (fileSize > Integer.MAX_VALUE) {
            WinLog.E(TAG, "file too big...");
            return null;
        }
        FileInputStream fi = null;
        try {
            fi = new FileInputStream(file);
            //将文件全部读到缓冲内
            int offset = 0;
            int numRead = 0;
            buffer = new byte[(int) fileSize];
            // read may return fewer bytes than asked, so the loop reads again at the advanced
            // offset until the buffer is full or read returns -1 at end of file.
            while (offset < buffer.length
                    && (numRead = fi.read(buffer, offset, buffer.length - offset)) >= 0) {
                offset += numRead;
            }
            // 检查是否所有数据均被读取
            if (offset != buffer.length) {
                // A short read is only logged; the buffer is still returned, with the unread tail
                // left as zeros.
                WinLog.E(TAG, "Could not completely read file " + file.getName());
            }
        } catch (Exception e) {
            WinLog.e(TAG, e.getMessage());
            // Any exception, such as a missing file, makes the result null.
            buffer = null;
        } finally {
            UtilsClose.close(fi);
        }
        return buffer;
    }

    /**
     * 文件上传请求,使用指定的上传地址
     */
    public void uploadFile(final String uploadurl) {
        // If the file could not be read, the null content is still handed to postInfo as is.
        byte[] crashcontent = getContent(mFullPath);
        mParserManager.postInfo(mReqCode, PROTOCOL_ID, uploadurl, getRequestInfo(), crashcontent, true);
    }

    /**
     * 文件上传请求,使用默认的上传地址
     */
    public void uploadFile() {
        // The default address comes from the inherited navigation helper.
        uploadFile(mNaviHelper.getUploadUrl());
    }

    public interface uploadResultListener{
        void onUploaderResult(Response response);
    }
}
