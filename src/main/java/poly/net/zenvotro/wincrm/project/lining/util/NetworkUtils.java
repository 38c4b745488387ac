/*
 * Wraps Android connectivity queries, HTTP transfers and simple download tracking behind static
 * and instance helpers. Requests go through getHttpClient, which returns the TLS-capable client
 * from getHttpsClient for https URLs and a plain client otherwise. Each request method checks
 * isNetworkConnected first and shuts the client down when done. Posts wrap the payload in a
 * hand-built one-part multipart body whose boundary is fixed for each class load. File downloads
 * record the total size and running progress in static maps keyed by URL, and report to listeners
 * registered under the same URL, so callers can either poll or be notified.
 */
package poly.net.zenvotro.wincrm.project.lining.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import net.zenvotro.winbase.network.ProgressUpdate;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;

public class NetworkUtils {

    private static final String TAG = NetworkUtils.class.getSimpleName();

    /**
     * One minute, applied as the connect timeout, the socket read timeout and, for plain clients,
     * the wait for a pooled connection.
     */
    public static final int HTTP_REQUEST_TIMEOUT_MS = 60 * 1000;

    private static String BOUNDARY = UUID.randomUUID().toString(); // 边界标识
                                                                   // 随机生成
    
    private static String PREFIX = "--", LINE_END = "\r\n";

    private static String CONTENT_TYPE = "multipart/form-data";
    
    private static String CHARSET = "UTF-8";

    /**
     * Filled in by the static block because they are built from BOUNDARY and CHARSET; declaration
     * order matters, since BOUNDARY must already be assigned when the block runs.
     */
    public static String CON_TYPE = "Content-Type", CON_TYPE_MULTIPART = "";
    public static String CON_TYPE_OCTET_STREAM = "";
    public static String CON_DISPOSITION_FILE = "";
    public static String CONNECTION = "connection";
    public static String KEEP_ALIVE = "keep-alive";
    public static String CHARSERT = "Charsert";
    /**
     * Query-string pieces: TYPE opens the query with '?' and INFO continues it with '&', so TYPE
     * goes first when both are appended.
     */
    public static final String GET_APPEND_TYPE = "?type=";
    public static final String GET_APPEND_INFO = "&info=";
    
    static {
        // The boundary in this header must match the one written into every body by
        // sendDataByPost; both read the same BOUNDARY, which stays fixed until the class is
        // reloaded. For a boundary B this gives "multipart/form-data;boundary=B".
        CON_TYPE_MULTIPART = CONTENT_TYPE + ";boundary=" + BOUNDARY;
        CON_TYPE_OCTET_STREAM = "Content-Type: application/octet-stream; charset=" + CHARSET + LINE_END;
        // Left open after filename=" so that sendDataByPost can append the filename value, the
        // closing quote and the line end.
        CON_DISPOSITION_FILE = "Content-Disposition: form-data; name=\"" + "file" + "\"; filename=\"";
    }
    
    private static String REUQEST_HTTPS = "https://";

    /**
     * Total content length per URL, written by download(String, String) before its first read; -1
     * is stored when the server sends no length.
     */
    private static HashMap<String, Integer> sDirectDownloadMap = new HashMap<String, Integer>();
    /**
     * Bytes written so far per URL, updated after every chunk that is written to the file.
     */
    private static HashMap<String, Integer> sDirectDownloadProgressMap = new HashMap<String, Integer>();
    /**
     * Listeners keyed by URL string; download(String, String) looks them up with the exact path it
     * was given, so the key must match character for character.
     */
    private static HashMap<String, ProgressUpdate> sDirectDownloadListeners = new HashMap<String, ProgressUpdate>();

    /**
     * Returns a new client on each call, and callers shut its connection manager down afterwards,
     * so no connection is reused between requests.
     */
    private HttpClient getHttpClient(String uri) {
        if (uri.startsWith(REUQEST_HTTPS)) {
            return getHttpsClient();
        }
        HttpClient hc = new DefaultHttpClient();
        HttpParams p = hc.getParams();
        HttpConnectionParams.setConnectionTimeout(p, HTTP_REQUEST_TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(p, HTTP_REQUEST_TIMEOUT_MS);
        ConnManagerParams.setTimeout(p, HTTP_REQUEST_TIMEOUT_MS);
        return hc;
    }

    /**
     * Builds a client whose registry maps http to port 80 and https to port 443 through
     * SSLSocketFactoryEx with strict hostname checking. If constructing the factory throws one of
     * the caught security exceptions, control falls through to a client with the same timeouts and
     * protocol settings but the library's default scheme registry.
     */
    public static HttpClient getHttpsClient() {
        KeyStore trusted = null;
        try {
            // 'trusted' stays null if the BKS type is unavailable, and is then passed to the
            // factory as it is.
            trusted = KeyStore.getInstance("BKS");
        } catch (KeyStoreException e1) {
            e1.printStackTrace();
        }
        try {
            SSLSocketFactory ssFactory = new SSLSocketFactoryEx(trusted);
            ssFactory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
            HttpParams params = new BasicHttpParams();
            // 设置连接超时和 Socket 超时
            HttpConnectionParams.setConnectionTimeout(params, HTTP_REQUEST_TIMEOUT_MS);
            HttpConnectionParams.setSoTimeout(params, HTTP_REQUEST_TIMEOUT_MS);
            // With Expect: 100-continue disabled, the client sends the body without waiting for an
            // interim reply from the server.
            HttpProtocolParams.setUseExpectContinue(params, false);// 设置一些基本参数
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            // 设置我们的HttpClient支持HTTP和HTTPS两种模式
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            registry.register(new Scheme("https", ssFactory, 443));
            // 使用 ThreadSafeClientConnManager 管理请求链接
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(
                    params, registry);
            return new DefaultHttpClient(ccm, params);
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        // This fallback is used when building the TLS factory fails. It carries the same 60 s
        // timeouts and protocol settings, but uses the default scheme registry.
        HttpParams fallbackParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(fallbackParams, HTTP_REQUEST_TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(fallbackParams, HTTP_REQUEST_TIMEOUT_MS);
        HttpProtocolParams.setUseExpectContinue(fallbackParams, false);
        HttpProtocolParams.setVersion(fallbackParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(fallbackParams, "UTF-8");
        return new DefaultHttpClient(fallbackParams);
    }

    /**
     * 判断网络是否连接
     * 
     * @param context
     * @return
     */
    public static boolean isNetworkConnected(Context context) {
        // Uses isAvailable on the active network rather than isConnected, so it reports whether
        // connectivity is possible. It returns false when the service or the active network is
        // null.
        boolean isNetworkConnected = false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null) {
                isNetworkConnected = networkInfo.isAvailable();
            }
        }
        return isNetworkConnected;
    }

    /**
     * 判断无线是否连接
     * 
     * @param context
     * @return
     */
    public static boolean isWIFIConnected(Context context) {
        // Queries the Wi-Fi network by type even when it is not the active one, unlike
        // isWifiConnected, which inspects only the active network's type.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null) {
            return networkInfo.isConnected();
        }
        return false;
    }

    /**
     * 判断GPRS是否连接
     * 
     * @param context
     * @return
     */
    public static boolean isMOBILEConnected(Context context) {
        // Same per-type check as isWIFIConnected, applied to the mobile network.
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo != null) {
            return networkInfo.isConnected();
        }
        return false;
    }

    /**
     * GET 方式向服务器发送数据
     * 
     * @param address
     * @return
     */
    public byte[] getDataByGet(Context ctx, String address) {

        // Returns the body of a 200 response, or null when no network is available, the status is
        // anything else, or any exception occurs during the request.
        LOG.D(TAG, "get address-------" + address);
        byte[] b = null;
        if (!NetworkUtils.isNetworkConnected(ctx)) {
            LOG.W(TAG, "no avaliable network, stop trying to send the message");
        } else {
            HttpGet get = null;
            HttpClient client = null;
            HttpResponse response = null;
            try {
                get = new HttpGet(address);
                client = getHttpClient(address);
                response = client.execute(get);
                int statusCode = response.getStatusLine().getStatusCode();
                // Any status other than 200, including other 2xx codes, leaves b null.
                if (HttpStatus.SC_OK == statusCode) {
                    b = EntityUtils.toByteArray(response.getEntity());
                }
            } catch (Exception e) {
                LOG.E(TAG, "failed to get the info: " + address);
            } finally {
                // The client is shut down even after a failure; it is null only if building the
                // request or the client failed first.
                if (null != client) {
                    client.getConnectionManager().closeExpiredConnections();
                    client.getConnectionManager().shutdown();
                }
            }
        }
        return b;
    }

    /**
     * 直接发送二进制数据到指定的服务器地址，仅在 meta 为 null 时发送
     * 
     * @param address
     * @param data
     * @return
     */
    public byte[] sendDataByPost(Context ctx, String address, byte[] data, String meta) {
        byte[] b = null;
        // Only a null meta triggers the send; any non-null meta returns null without touching the
        // network.
        if (null == meta) {
            b = sendDataByPost(ctx, address, data);
        }
        return b;
    }

    /**
     * Sends data as a single multipart file part and returns the body of a 200 response. It
     * returns null when there is no network, for any other status, or on any exception, which is
     * printed and swallowed.
     */
    public byte[] sendDataByPost(Context ctx, String address, byte[] data) {
        byte[] b = null;
        if (!NetworkUtils.isNetworkConnected(ctx)) {
            LOG.W(TAG, "no avaliable network, stop trying to send the message");
        } else {
            HttpPost post = null;
            ClientConnectionManager cm = null;
            HttpClient client = null;
            HttpResponse response = null;
            HttpEntity entity = null;
            try {
                post = new HttpPost(address);
                // The boundary in this header and the boundaries written into the body below come
                // from the same BOUNDARY, which the server needs in order to split the body.
                post.setHeader(CON_TYPE, CON_TYPE_MULTIPART);
                post.setHeader(CONNECTION, KEEP_ALIVE);
                post.setHeader(CHARSERT, CHARSET);
                // 测试直接上传二进制数据
                ByteArrayBuffer bBuffer = new ByteArrayBuffer(0);
                String con_disposition = CON_DISPOSITION_FILE;
                // The filename field carries the payload length, so a 3-byte payload gives
                // filename="3".
                con_disposition += data.length + "\"" + LINE_END;
                // For boundary B and a 3-byte payload this writes "--B\r\nContent-Disposition:
                // form-data; name="file"; filename="3"\r\nContent-Type: application/octet-stream;
                // charset=UTF-8\r\n\r\n", followed by the bytes. The blank line separates the part
                // headers from the content, and getBytes uses the platform default charset.
                byte[] send_bytes = (PREFIX + BOUNDARY + LINE_END + con_disposition + CON_TYPE_OCTET_STREAM + LINE_END).getBytes();
                bBuffer.append(send_bytes, 0, send_bytes.length);
                bBuffer.append(data, 0, data.length);
                send_bytes = LINE_END.getBytes();
                bBuffer.append(send_bytes, 0, send_bytes.length);
                // The closing delimiter is the boundary with a trailing "--", which ends the
                // multipart body.
                send_bytes = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
                bBuffer.append(send_bytes, 0, send_bytes.length);
                ByteArrayEntity entityNeq = new ByteArrayEntity(bBuffer.toByteArray());
                post.setEntity(entityNeq);
                client = getHttpClient(address);
                response = client.execute(post);
                if (null != response) {
                    int statusCode = response.getStatusLine().getStatusCode();
                    if (HttpStatus.SC_OK == statusCode) {
                        entity = response.getEntity();
                        b = EntityUtils.toByteArray(entity);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Errors from shutdown are ignored, so the result already stored in b is still
                // returned.
                try {
                    if (null != client) {
                        cm = client.getConnectionManager();
                        if (cm != null) {
                            cm.closeExpiredConnections();
                            cm.shutdown();
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        return b;
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller affect the download
     * bookkeeping.
     */
    public static Map<String, Integer> getDownloadMap() {
        return sDirectDownloadMap;
    }

    /**
     * A snapshot of the URLs that download(String, String) has started; the list is empty when
     * there are none.
     */
    public static List<String> getDownloadList() {
        List<String> lists = new ArrayList<String>();
        if (sDirectDownloadMap.size() > 0) {
            Set<String> keySet = sDirectDownloadMap.keySet();
            Iterator<String> keys = keySet.iterator();
            while (keys.hasNext()) {
                lists.add(keys.next());
            }
        }
        return lists;
    }

    /**
     * Unboxes the stored length, so url must already be a key; otherwise unboxing null throws
     * NullPointerException.
     */
    public static int getDirectDownloadSize(String url) {
        return sDirectDownloadMap.get(url);
    }

    public static int getDirectDownloadCompleted(String url) {
        // 0 until at least one chunk of this URL has been written.
        Integer completed = sDirectDownloadProgressMap.get(url);
        return completed == null ? 0 : completed;
    }

    /**
     * path must be the same URL string later passed to download(String, String). A later call with
     * the same path replaces the listener, and putting null stops callbacks for that URL.
     */
    public static void setDirectDownloadCallback(String path,
            ProgressUpdate pu) {
        sDirectDownloadListeners.put(path, pu);
    }

    /**
     * 下载文件
     * 
     * @param path
     *            下载路径
     * @param file
     *            文件名
     */
    public static synchronized boolean download(String path, String file) {
        // Synchronized on the class, so only one download of either overload runs at a time.
        // Returns false only for a malformed URL or an I/O failure; a file whose length already
        // equals the reported content length is left untouched and still counts as success.
        boolean ret = true;
        try {
            URL myFileUrl;
            myFileUrl = new URL(path);
            File f = new File(file);
            // A newly created file has length 0, so the comparison below forces a download unless
            // the reported length is also 0.
            if (!f.exists()) {
                f.createNewFile();
            }
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.setConnectTimeout(5 * 60 * 1000);
            conn.setReadTimeout(5 * 60 * 1000);
            conn.connect();
            InputStream is = conn.getInputStream();
            int i = conn.getContentLength();
            if (f.length() == i) {
                is.close();
                conn.disconnect();
            } else {
                // Recorded before reading so that pollers see the total while the transfer runs;
                // with no Content-Length the value is -1.
                sDirectDownloadMap.put(path, i);
                // A single read returns at most 512 KiB, so each progress update covers that much
                // or less.
                byte[] temp = new byte[512 * 1024]; // 512*1024 即0.5M(兆) 制定写文件时的字节数
                // FileOutputStream without append truncates the file, so an earlier partial file
                // is overwritten from the start.
                OutputStream outStream = new FileOutputStream(f);
                int readLen = 0;
                int completed = 0;
                ProgressUpdate pu = sDirectDownloadListeners.get(path);
                // Stops on the first read that returns 0 or less. For example, 1,200,000 bytes
                // could arrive as 524288, 524288 and 151424 bytes, giving reported progress of
                // 524288, 1048576 and 1200000.
                while ((readLen = is.read(temp)) > 0) {
                    outStream.write(temp, 0, readLen);
                    completed += readLen;
                    sDirectDownloadProgressMap.put(path, completed);
                    if (null != pu) {
                        pu.updateProgress(path,
                                i, completed);
                    }
                }
                // endDownload is reached only after the loop finishes; an exception during reading
                // skips it.
                if (null != pu) {
                    pu.endDownload();
                }
                is.close();
                outStream.close();
                conn.disconnect();
            }

        } catch (MalformedURLException e) {
            ret = false;
            e.printStackTrace();
        } catch (IOException e) {
            ret = false;
            e.printStackTrace();
        }
        return ret;

    }

    /**
     * Downloads into memory. Returns null for a malformed URL, for an I/O error, or when the
     * server reports no content length (-1), in which case nothing is read.
     */
    public static synchronized byte[] download(String path,ProgressUpdate pu) {
        byte[] imgData = null;
        URL myFileUrl;
        try {
            myFileUrl = new URL(path);
        }catch (MalformedURLException e) {
            return imgData;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.setConnectTimeout(5 * 60 * 1000);
            conn.setReadTimeout(5 * 60 * 1000);
            conn.connect();
            InputStream is = conn.getInputStream();
            int i = conn.getContentLength();
            byte[] temp = new byte[512]; 
            // preDownload receives the reported length and the 512-byte read size, and is called
            // even when the length is -1.
            if (null != pu) {
                pu.preDownload(i, temp.length);
            }
            if (-1 != i) {
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                int readLen = 0;
                int completed = 0;
                // Unlike the file overload, this loop ends only at end of stream (-1), so a
                // zero-length read does not stop it.
                while ((readLen = is.read(temp)) != -1) {
                    outStream.write(temp, 0, readLen);
                    completed += readLen;
                    if (null != pu) {
                        pu.updateProgress(path,i, completed);
                    }
                }
                imgData = outStream.toByteArray();
                // toByteArray never returns null, so endDownload runs whenever a listener is given
                // and the loop has finished.
                if (null != pu && null != imgData) {
                    pu.endDownload();
                }
                outStream.close();
                is.close();
                conn.disconnect();
            }
        } catch (IOException e) {
            // Any I/O failure discards the partial data and returns null.
            LOG.i(TAG, e.getMessage());
            e.printStackTrace();
            imgData = null;
        }
        return imgData;
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order as dotted text,
     * or "" when none exists or enumeration fails; IPv6 addresses are skipped.
     */
    public static String getPsdnIp() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && (inetAddress instanceof Inet4Address)) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * 判断是否是3G网络
     * 
     * @param networkType
     * @return
     */
    public static boolean is3GNetwork(int networkType) {
        // True only for the listed TelephonyManager types, which include LTE and the EVDO, HSPA
        // and eHRPD families; every other value, including unknown, gives false.
        boolean is3GNetwork = false;
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_UMTS:
                is3GNetwork = true;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                is3GNetwork = true;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                is3GNetwork = true;
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                is3GNetwork = true;
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                is3GNetwork = true;
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                is3GNetwork = true;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                is3GNetwork = true;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                is3GNetwork = true;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                is3GNetwork = true;
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                is3GNetwork = true;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                is3GNetwork = true;
                break;
        }
        return is3GNetwork;
    }

    /**
     * 是否连接wifi
     * 
     * @param context
     * @return
     */
    public final static boolean isWifiConnected(Context context) {

        // Checks only the active network's type; its connection state is not consulted, unlike in
        // isWIFIConnected.
        boolean isWifiConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            int type = networkInfo.getType();
            if (ConnectivityManager.TYPE_WIFI == type) {
                isWifiConnected = true;
            }
        }
        return isWifiConnected;
    }
    
    /**
     * 是否连接手机网络
     * 
     * @param context
     * @return
     */
    public final static boolean isMobileConnected(Context context) {
        // Same type check as isWifiConnected, for TYPE_MOBILE on the active network.
        boolean isMobileConnect = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            int type = networkInfo.getType();
            if (ConnectivityManager.TYPE_MOBILE == type) {
                isMobileConnect = true;
            }
        }
        return isMobileConnect;
    }

    /**
     * 是否连接3g网络
     * 
     * @param context
     * @return
     */
    public final static boolean is3GConnected(Context context) {
        // Requires the active network to be mobile, then classifies the radio type with
        // is3GNetwork.
        boolean is3GConnected = false;
        if (NetworkUtils.isMobileConnected(context)) {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            int networkType = telephonyManager.getNetworkType();
            is3GConnected = NetworkUtils.is3GNetwork(networkType);
        }
        return is3GConnected;
    }

    /**
     * 是否连接2G
     * 
     * @param context
     * @return
     */
    public final static boolean is2GConnected(Context context) {
        // Counts any mobile connection whose type is not in is3GNetwork's list as 2G, unknown
        // types included; returns false when the active network is not mobile.
        boolean is2GConnected = false;
        if (NetworkUtils.isMobileConnected(context)) {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            int networkType = telephonyManager.getNetworkType();
            is2GConnected = !NetworkUtils.is3GNetwork(networkType);
        }
        return is2GConnected;
    }

    /**
     * 基于 TLS 的 SSLSocketFactory，由 SSLContext 创建套接字
     */
    private static class SSLSocketFactoryEx extends SSLSocketFactory {
        /**
         * Initialized after super(truststore) returns and before the rest of the constructor body,
         * so it is ready for the init call below.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public SSLSocketFactoryEx(KeyStore truststore)
                throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
            // Java requires the parent constructor to run first; both createSocket overrides use
            // sslContext rather than anything the parent builds from truststore.
            super(truststore);
            // 使用系统默认的 TrustManager 校验服务器证书
            sslContext.init(null, null, null);
        }

        /**
         * Layers TLS over an already connected socket, then checks host against the certificate
         * with the verifier set by getHttpsClient; a mismatch throws before the socket is
         * returned.
         */
        @Override
        public Socket createSocket(Socket socket, String host, int port,
                boolean autoClose) throws IOException, UnknownHostException {
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host,
                    port, autoClose);
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }

        @Override
        public Socket createSocket() throws IOException {
            // Returns an unconnected socket from the same context; the connection layer connects
            // it later.
            return sslContext.getSocketFactory().createSocket();
        }
    }
}
