/*
 * Prepares a downloaded file for use by checking its download record and, when the record marks it
 * encrypted, writing a decrypted copy into the app's private file storage on a background thread.
 * decryptFile reads the record's id, encryption flag, salt and length. An unrecorded or
 * unencrypted file is reported back unchanged, and a known salt and length start a DecryptTask at
 * once. Otherwise a query by id goes through ParserManager, and onResult starts the task when the
 * reply supplies salt and length. Listeners wait per path in mListeners until their first result,
 * while mRequests maps record ids to paths so replies and failures can be routed.
 */
package poly.net.zenvotro.wincrm.component.cryptofile;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.zenvotro.winbase.download.DownloadDBOperator;
import net.zenvotro.winbase.mobileinfo.HardwareInfo;
import net.zenvotro.winbase.parser.IParserListener;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.parser.model.G390CryptoModel;
import net.zenvotro.winbase.utils.UtilsClose;
import net.zenvotro.winbase.utils.UtilsCrypto;

import org.json.JSONException;
import org.json.JSONObject;

import poly.net.zenvotro.wincrm.project.lining.util.DateUtils;

public class CryptoFileManager implements IParserListener {

    private static final String TAG = CryptoFileManager.class.getSimpleName() ;
    /**
     * A decrypted copy counts as complete when its size is the source size minus these 16 bytes,
     * e.g. a 10000-byte source against a 9984-byte copy.
     */
    private static final int AES_ECB_PKCS5PADDING_LEN = 16;
    private final Context           mContext;
    private final ParserManager     mParserManager;
    private final NaviHelper        mNaviHelper ;
    private final DownloadDBOperator mDownloadDBOperator;
    /**
     * Obtained from ParserManager and registered with this object as listener in the constructor,
     * so query replies arrive in onResult.
     */
    private final int               mReqCode;

    /**
     * Built lazily by getInstance; the Context from the first call is kept for every later use.
     */
    private static CryptoFileManager sCryptoFileManager;

    /**
     * Keyed by source path; registering again for the same path replaces the earlier listener.
     */
    private final Map<String, IOpsListener> mListeners = new HashMap<String, IOpsListener>();
    /**
     * Record id to source path for queries sent to fetch salt and length.
     */
    private final SparseArray<String> mRequests = new SparseArray<String>();

    private CryptoFileManager(Context context) {
        mContext = context;
        mParserManager = ParserManager.getInstance(context);
        mReqCode = ParserManager.getReqCode();
        mParserManager.addListener(mReqCode, this);
        mNaviHelper = NaviHelper.getInstance(context);
        mDownloadDBOperator = DownloadDBOperator.getDownloadDBOperator(context);
    }

    public static CryptoFileManager getInstance(Context context) {
        if (sCryptoFileManager == null) {
            sCryptoFileManager = new CryptoFileManager(context);
        }
        return sCryptoFileManager;
    }

    /**
     * Starts a task with a fixed salt and length without reading the download record; its result
     * reaches a listener only if one is already registered for the same path.
     */
    @Deprecated
    public void decryptFile4test(String path) {
        String salt = "SALT_PLACEHOLDER";
        int length = 1040;
        new DecryptTask(path, salt, length).start();
    }

    public void decryptFile(String path, IOpsListener listener) {
        if (listener != null) {
            mListeners.put(path, listener);
        }
        File file = new File(path);
        if (!file.exists()) {
            if (listener != null) {
                listener.onFail(path);
            } else if (mListeners.containsKey(path)) {
                mListeners.get(path).onFail(path);
            }
        } else {
            // 判断接口是否需要下载信息
            Cursor c =
                    mDownloadDBOperator.getDownloadByName(file.getName());
            int encrypted = 0;
            String salt = null; int length = 0;
            String id = null;
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    id = c.getString(c.getColumnIndex("res_id"));
                    encrypted = c.getInt(c
                            .getColumnIndex("res_encrypt"));
                    salt = c.getString(c
                            .getColumnIndex("res_salt"));
                    length = c.getInt(c
                            .getColumnIndex("res_enc_len"));
                }
                c.close();
            }
            // No record id or a zero flag means the file is used as is, so success reports the
            // same path as both source and result.
            if ((id == null) || (encrypted == 0)) {
                if (listener != null) {
                    listener.onSuccess(path, path);
                } else if (mListeners.containsKey(path)) {
                    mListeners.get(path).onSuccess(path, path);
                }
                return;
            }

            // 有可能是加密文件, 启动解密操作
            if (1 == encrypted &&
                    (salt != null) && (length != 0)) {
                new DecryptTask(path, salt, length).start();
            } else {
                JSONObject js = new JSONObject();
                try {
                    js.put("id", id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // res_id must be numeric text, or Integer.valueOf throws before the query is sent.
                mRequests.put(Integer.valueOf(id), path);
                mParserManager.getInfo(mReqCode, 390,
                        mNaviHelper.getQueryUrl(), js.toString());
            }
        }
    }


    /**
     * Each task runs on its own thread, so listener callbacks arrive on that thread rather than
     * the caller's.
     */
    private class DecryptTask extends Thread {

        private final String mPath;
        private final String mSalt;
        private final int    mLen;

        public DecryptTask(String path, String salt, int decryptLen) {
            mPath = path;
            mSalt = salt;
            mLen  = decryptLen;
        }

        @Override
        public void run() {
            Log.e(TAG, "START DECRYPT FILE: " + mPath + " in: " + DateUtils.getHHmmss(System.currentTimeMillis()));
            File file = new File(mPath);
            if (!file.exists()) {
                oneFailed(mPath);
            } else {
                String fileName = file.getName();
                long fileSize = file.length();
                // Free internal storage must exceed the source size, e.g. a 5 MB file with 4 MB
                // free fails without writing anything.
                long rom = new HardwareInfo(mContext).getFreeRomSize();
                if (rom > fileSize) {
                    File desFile = null;
                    FileOutputStream os = null;
                    FileInputStream is = null;
                    try {
                        // The copy takes the source's bare name in the private files directory, so
                        // sources with the same name in different folders share one output.
                        desFile = mContext.getFileStreamPath(fileName);
                        if (desFile.exists() && (desFile.length() == (fileSize - AES_ECB_PKCS5PADDING_LEN))) {
                            // file exists,
                            // skip it
                        } else {
                            os = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
                            is = new FileInputStream(file);
                            // The first mLen bytes form an encrypted header. It is decrypted with
                            // the MD5 of the salt as key, and the decrypted bytes are written
                            // first and then reused as the XOR key for the rest.
                            byte[] buffer = new byte[mLen];
                            int len = is.read(buffer, 0, mLen);
                            if (len > 0) {
                                // getBytes uses the platform default charset, so the derived key
                                // depends on it.
                                byte[] key = UtilsCrypto.decrypt(buffer, UtilsCrypto.MD5(mSalt.getBytes()));
                                int keyLength = key.length;
                                os.write(key, 0, keyLength);
                                // XOR each full block with the decrypted header; a short tail is copied as is
                                buffer = new byte[keyLength];
                                len = is.read(buffer, 0, keyLength);
                                // For example, with a 1024-byte decrypted header and 2500 bytes
                                // following, two blocks are XORed and the last 452 bytes are
                                // copied unchanged.
                                while (len > 0) {
                                    if (len < keyLength) {
                                        os.write(buffer, 0, len);
                                    } else {
                                        buffer = bytesXOR(buffer, key);
                                        os.write(buffer, 0, len);
                                    }
                                    len = is.read(buffer, 0, keyLength);
                                }
                            }
                        }
                        // Also reached when an existing complete copy was skipped, reporting that
                        // copy's path.
                        oneSuccess(mPath, desFile.getPath());
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        oneFailed(mPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                        oneFailed(mPath);
                    } finally {
                        // Both streams are closed whether decryption succeeded, failed or was
                        // skipped.
                        UtilsClose.close(is);
                        UtilsClose.close(os);
                    }
                } else {
                    oneFailed(mPath);
                }
            }
            Log.e(TAG, "END DECRYPT FILE: " + mPath + " in: " + DateUtils.getHHmmss(System.currentTimeMillis()));
        }



    }

    @Override
    public void onResult(int reqCode, int action, Response data, String userInfo) {
        switch (reqCode) {
            case 390:
                if (data == null) {
                    allFailed();
                    return;
                }
                if (data.mError == 0) {
                    G390CryptoModel res = new G390CryptoModel();
                    res.instance(data.mContent);
                    int id = Integer.valueOf(res.mId);
                    int len = res.mLen;
                    String salt = res.mSalt;
                    String path = mRequests.get(id);
                    new DecryptTask(path, salt, len).start();
                    mDownloadDBOperator.updateTaskRecord(id, salt, len);
                } else {
                    allFailed();
                }

                break;
            default: break;
        }
    }

    /**
     * 对内部的bytes 按照分组进行xor操作
     * @param buffer
     * @param init
     */
    private byte[] bytesXOR(byte[] buffer, byte[] init) {
        // XORs in place only when both arrays have equal length; otherwise the buffer is returned
        // unchanged. Example: 0x5A ^ 0x0F gives 0x55.
        if (buffer.length == init.length) {
            int len = buffer.length;
            for (int i = 0; i < len; i++) {
                byte b = (byte)(buffer[i] ^ init[i]);
                buffer[i] = b;
            }
        }
        return buffer;
    }

    /**
     * onSuccess gives the source path and the path to use; onFail gives the source path.
     */
    public interface IOpsListener {
        public void onSuccess(String from, String to);
        public void onFail(String path);
    }

    /**
     * The listener is removed before it is called, so each registration is notified at most once.
     */
    private void oneSuccess(String from, String to) {
        if (mListeners.containsKey(from)) {
            mListeners.remove(from).onSuccess(from, to);
        }
    }

    private void oneFailed(String path) {
        if (mListeners.containsKey(path)) {
            mListeners.remove(path).onFail(path);
        }
    }

    /**
     * Fails every path in mRequests; paths whose listener was already notified are skipped by
     * oneFailed.
     */
    private void allFailed() {
        int len = mRequests.size();
        for (int i = 0; i < len; i++) {
            String path = mRequests.valueAt(i);
            oneFailed(path);
        }
    }




}
