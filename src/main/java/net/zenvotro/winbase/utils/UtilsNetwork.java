/*
 * Provides Android networking helpers: connectivity and cellular-generation checks through
 * ConnectivityManager and TelephonyManager, GET and multipart POST requests through Apache
 * HttpClient, and downloads to a file or to memory through HttpURLConnection. Every HttpClient
 * comes from getHttpClient or getHttpsClient, and every client, connection and WebView passed to
 * changeUserAgent gets the same suffix from getAddedUserAgentString appended once. The POST header
 * and body share the process-wide BOUNDARY. The file download records each URL's total length and
 * bytes written in static maps keyed by URL, which the getters read. A listener must be registered
 * with setDirectDownloadCallback before that download starts, because the download looks it up
 * only once.
 */
package net.zenvotro.winbase.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;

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

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.network.ProgressUpdate;
import net.zenvotro.winbase.winlog.WinLog;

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

/**
 * Every member is static except getDataByGet and the two sendDataByPost methods, which need an
 * instance even though they use only static state.
 */
public class UtilsNetwork {
    /**
     * Log tag used by most WinLog calls here; some calls pass only the message.
     */
    private static final String TAG = UtilsNetwork.class.getSimpleName();

    /**
     * 30 * 1000 = 30000 ms, used for the connect, socket-read and connection-manager wait timeouts
     * of the clients built here.
     */
    public static final int HTTP_REQUEST_TIMEOUT_MS = 30 * 1000;

    /**
     * Query fragment for callers to append to a URL; it starts with '?', so it must come before
     * GET_APPEND_INFO, which starts with '&'.
     */
    public static final String GET_APPEND_TYPE = "?type=";

    public static final String GET_APPEND_INFO = "&info=";

    /**
     * This is generated once per process and shared by every multipart body this class builds.
     * CON_TYPE_MULTIPART copies it at class load, so the header and the body separators only match while
     * this value stays fixed.
     */
    private static String BOUNDARY = UUID.randomUUID().toString(); // 边界标识   随机生成
    private static String PREFIX = "--";
    private static String LINE_END = "\r\n";
    private static String CONTENT_TYPE = "multipart/form-data";
    private static String CHARSET = "UTF-8";
    public static String CON_TYPE = "Content-Type";
    public static String CON_TYPE_MULTIPART = CONTENT_TYPE+";boundary="+BOUNDARY;
    /**
     * This header line already ends in CRLF, so the POST body adds only one more CRLF to close the
     * part headers.
     */
    public static String CON_TYPE_OCTET_STREAM = "Content-Type: application/octet-stream; charset="+CHARSET+LINE_END;
    /**
     * The opening quote is left open; the POST body appends the filename and the closing quote.
     */
    public static String CON_DISPOSITION_FILE = "Content-Disposition: form-data; name=\"file\"; filename=\"";
    public static String CONNECTION = "connection";
    public static String KEEP_ALIVE = "keep-alive";
    public static String CHARSERT = "Charsert";
    public static String REUQEST_HTTPS = "https://";

    /**
     * Maps URL to the Content-Length reported when a file download starts writing (-1 if the
     * server sent none); no entry is removed anywhere in this class.
     */
    private static HashMap<String, Integer> sDirectDownloadMap
            = new HashMap<String, Integer>();

    /**
     * Maps URL to the bytes written so far by the file download, updated after every chunk.
     */
    private static HashMap<String, Integer> sDirectDownloadProgressMap
            = new HashMap<String, Integer>();

    /**
     * Maps URL to the listener the file download notifies; registering again for the same URL
     * replaces the previous listener.
     */
    private static HashMap<String, ProgressUpdate> sDirectDownloadListeners
            = new HashMap<String, ProgressUpdate>();

    /**
     * Always true, so every changeUserAgent overload always edits the user agent.
     */
    private static final Boolean CHANGE_USER_AGENT = true;

    private static HttpClient getHttpClient(String url) {
        HttpClient httpClient = null;
        if (url.startsWith(REUQEST_HTTPS)) {
            httpClient = getHttpsClient(null);
        }
        else {
            if (UtilsConfigProperties.isParserManagerUseMultithread()) {
                httpClient = new DefaultHttpClient();
            } else {
                httpClient = new DefaultHttpClient();
            }

            HttpParams params = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(params, HTTP_REQUEST_TIMEOUT_MS);
            HttpConnectionParams.setSoTimeout(params, HTTP_REQUEST_TIMEOUT_MS);
            // This timeout bounds how long a request waits for a connection from the manager,
            // unlike the two connection timeouts above.
            ConnManagerParams.setTimeout(params, HTTP_REQUEST_TIMEOUT_MS);

            changeUserAgent(params);
        }
        return httpClient;
    }

    /**
     * 获取HTTPS服务器的支持
     *
     * @return
     */
    public static HttpClient getHttpsClient(org.apache.http.params.HttpParams params) {
        KeyStore trustStore  = null;
        SSLSocketFactory sf = null;
        try {
            // If the "BKS" type cannot be created, the error is logged and trustStore stays null,
            // and that null is still passed to the factory below.
            trustStore = KeyStore.getInstance("BKS");
        } catch (KeyStoreException e) {
            WinLog.e(e.getMessage());
        }
        try {
            sf = new SSLSocketFactoryEx(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
            // Params passed in by the caller are used as given; only the user agent is changed on
            // them, at the changeUserAgent call below.
            if (params == null) {
                //Set up HTTP protocol options
                params = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(params, HTTP_REQUEST_TIMEOUT_MS);
                HttpConnectionParams.setSoTimeout(params, HTTP_REQUEST_TIMEOUT_MS);
                // Turning off Expect: 100-continue makes POST bodies go out at once instead of
                // waiting for an interim reply from the server.
                HttpProtocolParams.setUseExpectContinue(params, false);
                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(params, "UTF-8");
            }

            // Maps each scheme to its socket factory and default port, so "http" URLs use plain
            // sockets on 80 and "https" URLs use sf on 443.
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));
            // A thread-safe manager lets one client serve concurrent requests; callers here shut
            // it down after their single request.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
            changeUserAgent(params);
            return new DefaultHttpClient(ccm, params);
        } catch (KeyManagementException e) {
            WinLog.e(TAG, e.getMessage());
        } catch (UnrecoverableKeyException e) {
            WinLog.e(TAG, e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            WinLog.e(TAG, e.getMessage());
        } catch (KeyStoreException e) {
            WinLog.e(TAG, e.getMessage());
        }
        // Reached only after one of the four caught exceptions, and returns a default client
        // without the timeouts or the user-agent suffix set above.
        return new DefaultHttpClient();
    }

    private static class SSLSocketFactoryEx extends SSLSocketFactory {

        /**
         * Field initializers run after super(truststore) returns and before the rest of the
         * constructor, so sslContext exists when init is called. Because getInstance can throw
         * NoSuchAlgorithmException, the constructor must declare that exception.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public SSLSocketFactoryEx(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            // use the platform's default trust managers
            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
                throws IOException, UnknownHostException {
            // Wraps an already connected socket in TLS, then limits it to the three listed
            // protocol versions, turning off any others the platform enables by default.
            SSLSocket s = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            s.setEnabledProtocols(new String[] {"TLSv1", "TLSv1.1", "TLSv1.2"});

            return s;
        }

        @Override
        public Socket createSocket() throws IOException {
            // The unconnected socket comes straight from the TLS context; no protocol list is
            // applied to it here.
            return sslContext.getSocketFactory().createSocket();
        }
    }

    /**
     * 判断现在是否有可用网络
     *
     * @param context
     * @return
     */
    public static boolean isNetworkConnected(Context context)
    {
        // Returns false when the manager or the active network is null; otherwise it reports
        // isAvailable, not isConnected, of the active network.
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null)
        {
            NetworkInfo cur = cm.getActiveNetworkInfo();
            if (cur != null)
            {
                return cur.isAvailable();
            }
        }
        return false;
    }

    /**
     * 判断目前wifi是否有可用连接
     *
     * @param context
     *            Context
     * @return true 有可用连接 false 无可用连接
     */
    public static boolean isWIFIConnected(Context context)
    {

        NetworkInfo netInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // This checks whether the Wi-Fi network is connected even when it is not the active one.
        // isWifiConnected instead checks only the active network's type.
        return (netInfo != null) ? netInfo.isConnected() : false;
    }

    /**
     * 判断目前mobile网络是否有可用连接
     *
     * @param context
     *            Context
     * @return true 有可用连接 false 无可用连接
     */
    public static boolean isMOBILEConnected(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reads the mobile network even when it is not the active one, so this can be true while
        // Wi-Fi carries traffic, unlike isMobileConnected.
        NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        return (netInfo != null) ? netInfo.isConnected() : false;
    }

    /**
     * 通过GET请求从网络获取数据
     *
     * @param context
     * @param address
     * @return
     */
    public byte[] getDataByGet(Context context, String address)
    {
        WinLog.D(TAG, "get address-------" + address);
        // Without a usable network, null is returned before any client is built.
        if (!isNetworkConnected(context))
        {
            WinLog.W(TAG, "no avaliable network, stop trying to send the message");
            return null;
        }

        byte[] dataAll = null;
        HttpGet getRequest = null;
        HttpClient client = null;
        HttpResponse getResponse = null;
        try
        {
            getRequest = new HttpGet(address);
            // A new client is built per call, and the finally block shuts it down, so no
            // connection outlives this request.
            client = getHttpClient(address);
            getResponse = client.execute(getRequest);
            int status = getResponse.getStatusLine().getStatusCode();
            // Only status 200 yields a body; every other status, including other 2xx codes such as
            // 204, leaves dataAll null.
            if (HttpStatus.SC_OK == status)
            {
                HttpEntity entity = getResponse.getEntity();
                dataAll = EntityUtils.toByteArray(entity);
            }
        }
        catch (Exception e)
        {
            // Any failure (bad address, I/O, timeout) is logged with the address and turns into a
            // null result.
            WinLog.E(TAG, "failed to get the info: " + address);
        }
        finally
        {
            if (client!=null)
            {
                // Shutting down the per-call connection manager releases its sockets; without it
                // each call would leave its connections open.
                client.getConnectionManager().closeExpiredConnections();
                client.getConnectionManager().shutdown();
            }
        }
        return dataAll;
    }

    /**
     * 从网络传递消息
     *
     * @param context
     * @param address
     * @param data
     * @return
     */
    public byte[] sendDataByPost(Context context,String address, byte[] data,String tString)
    {
        byte[] dataAll = null;
        // Only a null tString delegates to the three-argument sendDataByPost; any other value
        // returns null without sending anything.
        if (tString == null)
        {
            dataAll = sendDataByPost(context, address, data);
        }

        return dataAll;
    }

    /**
     * 从网络请求数据
     *
     * @param context
     * @param address
     * @param data
     * @return
     */
    public byte[] sendDataByPost(Context context,String address, byte[] data)
    {
        if (!isNetworkConnected(context))
        {
            WinLog.W(TAG, "no avaliable network, stop trying to send the message");
            return null;
        }

        byte[] dataAll = null;
        HttpPost postRequest = null;
        ByteArrayEntity byteArrayEntity = null;
        HttpClient client = null;
        HttpResponse postResponse = null;
        HttpEntity entity1 = null;

        try
        {
            postRequest = new HttpPost(address);
            // The header names the same BOUNDARY that separates the body parts, so the server can
            // split the body.
            postRequest.setHeader(CON_TYPE,CON_TYPE_MULTIPART);
            postRequest.setHeader(CONNECTION,KEEP_ALIVE);
            postRequest.setHeader(CHARSERT,CHARSET);

            // The buffer starts with capacity 0 and grows on each append; the whole body is held
            // in memory before sending.
            ByteArrayBuffer byteBufferHelper = new ByteArrayBuffer(0);
            // The multipart body is "--BOUNDARY", CRLF, the disposition line, CON_TYPE_OCTET_STREAM (which
            // ends in CRLF), one more CRLF to end the part headers, the raw data, CRLF, then the
            // closing "--BOUNDARY--" CRLF. The filename is the data length, so 10 bytes of data
            // are sent with filename="10".
            byte[] part1 = (PREFIX+BOUNDARY+LINE_END+
                    CON_DISPOSITION_FILE+data.length+"\""+LINE_END+CON_TYPE_OCTET_STREAM+LINE_END).getBytes();
            byteBufferHelper.append(part1, 0, part1.length);
            byteBufferHelper.append(data, 0, data.length);
            // A CRLF must follow the raw data before the closing delimiter, otherwise the
            // delimiter would be read as part of the file.
            byte[] part2 = LINE_END.getBytes();
            byteBufferHelper.append(part2, 0, part2.length);
            // The closing delimiter is "--", BOUNDARY and "--", which marks the end of the
            // multipart body.
            byte[] part3 = (PREFIX+BOUNDARY+PREFIX+LINE_END).getBytes();
            byteBufferHelper.append(part3, 0, part3.length);
            // The entity is exactly data.length bytes plus the framing text around it.
            byte b[] = byteBufferHelper.toByteArray();
            byteArrayEntity = new ByteArrayEntity(b);

            postRequest.setEntity(byteArrayEntity);

            client = getHttpClient(address);
            postResponse = client.execute(postRequest);

            if (postResponse!=null)
            {
                int status = postResponse.getStatusLine().getStatusCode();
                if (HttpStatus.SC_OK == status)
                {
                    entity1 = postResponse.getEntity();
                    dataAll = EntityUtils.toByteArray(entity1);
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, including a null data array failing while the body is built, is logged
            // and leaves null as the result.
            WinLog.e(TAG, e.getMessage());
        }
        finally
        {
            if (client != null)
            {
                try {
                    // Cleanup errors are caught here so they never replace the result computed
                    // above.
                    ClientConnectionManager cm = client.getConnectionManager();
                    if (cm != null)
                    {
                        cm.closeExpiredConnections();
                        cm.shutdown();
                    }
                } catch (Exception e) {
                    WinLog.e(e.getMessage());
                }
            }
        }
        return dataAll;
    }

    /**
     * Returns the map object itself rather than a copy, so callers see later downloads and any
     * change they make affects this class.
     */
    public static Map<String, Integer> getDownloadMap()
    {
        return sDirectDownloadMap;
    }

    /**
     * Copies the keys into a new list in HashMap iteration order; with no downloads recorded the
     * list is empty, not null.
     */
    public static List<String> getDownloadList()
    {
        List<String> keyEntity = new ArrayList<String>();
        if (sDirectDownloadMap.size() > 0)
        {
            Set<String> keySet = sDirectDownloadMap.keySet();
            Iterator<String> iterator =  keySet.iterator();
            while (iterator.hasNext())
            {
                keyEntity.add(iterator.next());
            }
        }

        return keyEntity;
    }

    public static int getDirectDownloadSize(String url)
    {
        // Reads the length recorded when the download for this URL started writing; -1 means the
        // server sent no Content-Length.
        return sDirectDownloadMap.get(url);
    }

    public static int getDirectDownloadCompleted(String url)
    {
        // An entry exists only after the first chunk of that URL has been written; before that
        // 0 is returned.
        Integer completed = sDirectDownloadProgressMap.get(url);
        return completed == null ? 0 : completed;
    }

    public static void setDirectDownloadCallback(String url, ProgressUpdate listener)
    {
        // The file download reads this listener only once, when it starts, so a listener set
        // during a running download is not called.
        sDirectDownloadListeners.put(url, listener);
    }

    /**
     * 从网络下载文件
     *
     * @param urlString
     * @param target
     * @return
     */
    public static synchronized boolean download(String urlString, String target)
    {
        // Both download overloads are static synchronized, so they share the class lock and only
        // one download of either kind runs at a time.
        OutputStream output = null;
        InputStream is = null;
        HttpURLConnection conn = null;
        // Starts as true; only a MalformedURLException or IOException sets it false, and other
        // runtime exceptions propagate to the caller.
        boolean resultDownload = true;
        try
        {
            URL myFileUrl = new URL(urlString);

            File targetFile = new File(target);
            // A missing target is created empty so that its length is 0 in the size comparison
            // below.
            if (!targetFile.exists())
            {
                targetFile.createNewFile();
            }

            conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            // 5 * 60 * 1000 = 300000 ms, so both the connect and each read may wait up to five
            // minutes.
            conn.setConnectTimeout(5 * 60 * 1000);
            conn.setReadTimeout(5 * 60 * 1000);
            changeUserAgent(conn);
            conn.connect();

            is = conn.getInputStream();
            int contentLength = conn.getContentLength();
            // A file that already has the server's size is kept: with 2048 bytes on disk and
            // Content-Length 2048 the method returns true, writes nothing and records nothing in
            // the maps. The finally block still closes everything.
            if (targetFile.length() == contentLength)
            {
                return true;
            }
            // 512 * 1024 = 524288 bytes is the most read per loop pass.
            final int downloadSize = 512 * 1024;
            // Recorded before any data arrives, so getDirectDownloadSize works as soon as writing
            // begins.
            sDirectDownloadMap.put(urlString, contentLength);
            int downloadedSize = 0;
            byte t[] = new byte[downloadSize];
            // The stream is opened without append, so an existing partial file is truncated and
            // written again from byte 0.
            output = new FileOutputStream(targetFile);

            int readLen = 0;
            ProgressUpdate listener = sDirectDownloadListeners.get(urlString);
            // The loop ends on -1 at end of stream and also on a read of 0 bytes.
            while (0 < (readLen = is.read(t)))
            {
                output.write(t, 0, readLen);
                downloadedSize += readLen;
                // The running total is stored after each chunk, so getDirectDownloadCompleted can
                // be polled from another thread while the download runs.
                sDirectDownloadProgressMap.put(urlString, downloadedSize);
                if (listener != null)
                {
                    listener.updateProgress(urlString, contentLength, downloadedSize);
                }
            }

            if (listener != null)
            {
                // endDownload is called after the last chunk is written but before the finally
                // block closes the file.
                listener.endDownload();
            }
        }
        catch (MalformedURLException e)
        {
            resultDownload = false;
            WinLog.e(TAG, e.getMessage());
        }
        catch (IOException e)
        {
            resultDownload = false;
            WinLog.e(TAG, e.getMessage());
        }
        finally
        {
            // Passes both streams to UtilsClose.close and disconnects on every exit path,
            // including the early return for an unchanged file.
            UtilsClose.close(is);
            UtilsClose.close(output);
            if (conn != null)
            {
                conn.disconnect();
            }
        }

        return resultDownload;
    }

    /**
     * 从网络下载图片
     *
     * @param urlString
     * @return
     */
    public static synchronized byte[] download(String urlString, ProgressUpdate progress)
    {
        // A malformed URL returns null before any connection is opened.
        URL myFileUrl = null;
        try
        {
            myFileUrl = new URL(urlString);
        }
        catch (MalformedURLException e)
        {
            WinLog.e(e.getMessage());
            return null;
        }

        HttpURLConnection conn = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        byte[] imgData = null;
        try
        {
            conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.setConnectTimeout(5*60*1000);
            conn.setReadTimeout(5*60*1000);
            changeUserAgent(conn);
            conn.connect();

            is = conn.getInputStream();
            int contentLength = conn.getContentLength();
            int readLen = 0;
            // A 512-byte buffer is used here; its length, not the total size, is what preDownload
            // receives as its second argument.
            byte t[] = new byte[512];
            int downloadSize = t.length;
            // preDownload is called even when the length is unknown (-1), in which case no further
            // callback follows.
            if (progress != null)
                progress.preDownload(contentLength, downloadSize);
            // Without a Content-Length header nothing is read and null is returned, so only
            // responses that declare their length are downloaded.
            if (contentLength != -1)
            {
                int downloadedSize = 0;
                baos = new ByteArrayOutputStream();
                while ((readLen = is.read(t)) != -1)
                {
                    baos.write(t, 0, readLen);
                    downloadedSize += readLen;
                    if (progress != null)
                        progress.updateProgress(urlString, contentLength, downloadedSize);
                }
                imgData = baos.toByteArray();

                // toByteArray never returns null, so endDownload runs whenever a progress listener
                // was given, even for an empty body.
                if (progress != null && imgData != null)
                {
                    progress.endDownload();
                }

                // The stream and the connection are closed only on this success path inside the
                // length branch.
                baos.close();
                is.close();
                conn.disconnect();
            }
        }
        catch (IOException e)
        {
            // A failed read discards any partial data and returns null.
            WinLog.e(TAG, e.getMessage());
            imgData = null;
        }

        return imgData;
    }

    /**
     * 获取手机的IP地址
     *
     * @return
     */
    public static String getPsdnIp()
    {
        try
        {
            // Returns the first non-loopback IPv4 address found, walking interfaces and their
            // addresses in enumeration order; IPv6 addresses are skipped, and "" is returned if
            // none is found or any exception occurs.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
            {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // The empty branch skips loopback addresses such as 127.0.0.1.
                    if (inetAddress.isLoopbackAddress())
                    {
                    }
                    else if (inetAddress instanceof Inet4Address)
                    {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        }
        catch (Exception e)
        {
            WinLog.e(TAG, e.getMessage());
        }

        return "";
    }

    /**
     * Accepts the UMTS, HSPA, EVDO, eHRPD, 1xRTT and LTE families as true, so LTE returns true
     * while GPRS, EDGE, CDMA and unknown types return false.
     */
    public static boolean  is3GNetwork(int networkType)
    {
        boolean is3G = false;
        switch (networkType)
        {
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
                is3G = true;
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                is3G = true;
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                is3G = true;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                is3G = true;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                is3G = true;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                is3G = true;
                break;
        }
        return is3G;
    }
    /*
     * 判断是否连接WIFI
     */
    public static final boolean isWifiConnected(Context context) {
        // Looks only at the active network's type, so a connected but inactive Wi-Fi network gives
        // false here.
        boolean isConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            int netWorkType = activeNetInfo.getType();
            if (ConnectivityManager.TYPE_WIFI == netWorkType) {
                isConnected = true;
            }
        }
        return isConnected;
    }

    /*
     * 判断是否连接移动网络
     *
     */
    public static final boolean isMobileConnected(Context context) {
        boolean isConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            int netWorkType = activeNetInfo.getType();
            if (ConnectivityManager.TYPE_MOBILE == netWorkType) {
                isConnected = true;
            }
        }
        return isConnected;
    }

    /*
     * 判断是否连接3G移动网络
     *
     */
    public static final boolean is3GConnected(Context context) {
        // The cellular type is asked for only when the active network is mobile; Wi-Fi or no
        // network returns false.
        if (isMobileConnected(context)) {
            TelephonyManager mTelephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            int networkType = mTelephonyManager.getNetworkType();
            return is3GNetwork(networkType);
        }
        return false;
    }

    /*
     * 判断是否连接2G移动网络
     *
     */
    public static final boolean is2GConnected(Context context) {
        // Any mobile type that is3GNetwork rejects counts as 2G, including an unknown type; GPRS
        // gives true and LTE gives false.
        if (isMobileConnected(context)) {
            TelephonyManager mTelephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            int networkType = mTelephonyManager.getNetworkType();
            if(!is3GNetwork(networkType)){
                return true;
            }
        }
        return false;
    }

    private static String getAddedUserAgentString() {
        // the platform_name resource id is looked up by name
        int platformId;
        // Looks the resource up by its name, so the result depends on whether the app defines a
        // string called "platform_name".
        platformId = UtilsResource.getStringResIdByName("platform_name");
        String addedua = null;
        // A resource id of 0 or less means "platform_name" was not found. The result is
        // "wincrm;zenvotro", or "wincrm;zenvotro;" followed by the platform name.
        if (platformId <= 0) {
            addedua = "wincrm;zenvotro";
        } else {
            // Reads the string through the application returned by WinBase.getApplication().
            String platformName = WinBase.getApplication().getString(platformId);
            if (TextUtils.isEmpty(platformName)) {
                addedua = "wincrm;zenvotro";
            }else {
                addedua = "wincrm;zenvotro;" + platformName;
            }
        }
        return addedua;
    }

    public static void changeUserAgent(HttpParams params) {
        if (CHANGE_USER_AGENT) {
            String useragent = HttpProtocolParams.getUserAgent(params);
            String addedua = getAddedUserAgentString();
            // An empty agent is replaced by the added string alone; agent "ua" becomes "ua;"
            // followed by the added string. The contains check makes repeated calls add the suffix
            // only once.
            if (TextUtils.isEmpty(useragent)) {
                useragent = addedua;
                HttpProtocolParams.setUserAgent(params, useragent);
            }else if (!TextUtils.isEmpty(useragent) && !useragent.contains(addedua)) {
                useragent +=";"+addedua;
                HttpProtocolParams.setUserAgent(params, useragent);
            }
        }
    }

    public static void changeUserAgent(HttpURLConnection conn) {
        if (CHANGE_USER_AGENT) {
            // The agent is read from and written to the connection's request properties under this
            // header name, before connect is called.
            String property = "User-agent";
            String useragent = conn.getRequestProperty(property);
            String addedua = getAddedUserAgentString();
            if (TextUtils.isEmpty(useragent)) {
                useragent = addedua;
                conn.setRequestProperty(property, useragent);
            }else if (!TextUtils.isEmpty(useragent) && !useragent.contains(addedua)) {
                useragent +=";"+addedua;
                conn.setRequestProperty(property, useragent);
            }
        }
    }

    public static void changeUserAgent(WebSettings settings) {
        if (CHANGE_USER_AGENT) {
            // Works on a WebView's settings, so pages loaded by that WebView carry the same suffix
            // as the HTTP clients.
            String useragent = settings.getUserAgentString();
            String addedua = getAddedUserAgentString();
            if (TextUtils.isEmpty(useragent)) {
                useragent = addedua;
                settings.setUserAgentString(useragent);
            }else if (!TextUtils.isEmpty(useragent) && !useragent.contains(addedua)) {
                useragent +=";"+addedua;
                settings.setUserAgentString(useragent);
            }
        }

    }

    /**
     * Returns "WIFI", "2G", "3G", "4G", the raw subtype name, "" for another connected type, or
     * "NET_TYPE_NO_NETWORK;" when no network is connected.
     */
    public static String getNetworkType(Context mContext)
    {
        String strNetworkType = "";

        ConnectivityManager conManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        // An active network that is not connected is treated the same as having none.
        if (null != networkInfo && networkInfo.isConnected())
        {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
            {
                strNetworkType = "WIFI";
            }
            else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
            {
                // The subtype name is read up front because the default case uses it for types not
                // listed.
                String _strSubTypeName = networkInfo.getSubtypeName();

                // Subtype 13 gives "4G" here, while is3GNetwork counts the same LTE type as 3G.
                int networkType = networkInfo.getSubtype();
                switch (networkType)
                {
                    case 1: // TelephonyManager.NETWORK_TYPE_GPRS:
                    case 2: // TelephonyManager.NETWORK_TYPE_EDGE:
                    case 4: // TelephonyManager.NETWORK_TYPE_CDMA:
                    case 7: // TelephonyManager.NETWORK_TYPE_1xRTT:
                    case 11: // TelephonyManager.NETWORK_TYPE_IDEN:
                        strNetworkType = "2G";
                        break;
                    case 3: // TelephonyManager.NETWORK_TYPE_UMTS:
                    case 5: // TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case 6: // TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case 8: // TelephonyManager.NETWORK_TYPE_HSDPA:
                    case 9: // TelephonyManager.NETWORK_TYPE_HSUPA:
                    case 10: // TelephonyManager.NETWORK_TYPE_HSPA:
                    case 12: // TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case 14: // TelephonyManager.NETWORK_TYPE_EHRPD:
                    case 15: // TelephonyManager.NETWORK_TYPE_HSPAP:
                        strNetworkType = "3G";
                        break;
                    case 13: // TelephonyManager.NETWORK_TYPE_LTE:
                        strNetworkType = "4G";
                        break;
                    default:
                        // A subtype name such as "WCDMA" maps to "3G" case-insensitively; any
                        // other name, for example an empty one, is returned unchanged.
                        if (_strSubTypeName.equalsIgnoreCase("TD-SCDMA")
                                || _strSubTypeName.equalsIgnoreCase("WCDMA")
                                || _strSubTypeName.equalsIgnoreCase("CDMA2000"))
                        {
                            strNetworkType = "3G";
                        }
                        else
                        {
                            strNetworkType = _strSubTypeName;
                        }
                        break;
                }

            }
        }
        else
        {
            // This value includes a trailing semicolon, so callers comparing against it must
            // include it.
            strNetworkType = "NET_TYPE_NO_NETWORK;";
        }
        return strNetworkType;
    }
}
