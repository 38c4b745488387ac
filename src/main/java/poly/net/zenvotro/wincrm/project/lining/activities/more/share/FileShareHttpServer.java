/*
 * Serves local files and directories over HTTP by mapping request URIs to local paths, and answers
 * one configured app-download URI with redirects or a notice page. onGet may first prefix the URI
 * with the referer's path. It then tries the download URI, then exact directory and file keys, and
 * finally walks the URI's segments from the root to find a mapped directory prefix, resolving the
 * rest under that directory. Directories render as an HTML listing with an upload form, and onPost
 * resolves the same way to write an upload into a mapped directory. Paths that are missing or
 * resolve outside their base directory fall back to the superclass handlers, and the add/remove
 * methods update the two Hashtable mappings.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.more.share;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;

import android.text.TextUtils;

import fi.iki.elonen.NanoHTTPD;

public class FileShareHttpServer extends AbstractHttpServer {
    /**
     * Maps a URI prefix to a local directory path; any URI whose leading segments form a key is
     * served from under that directory.
     */
    private Map<String, String> mDirUriMapping;
    /**
     * Maps an exact URI to one local file; only an exact match serves it.
     */
    private Map<String, String> mFileUriMapping;
    /**
     * Set by setAppDownloadUrl together with the two redirect targets; while null, no request URI
     * equals it, so onGet skips the download branch.
     */
    private String mAppDownloadUri;
    private String mApkRedirectUrl;
    private String mIPlistRedirectUrl;
    /**
     * Custom page body for MicroMessenger user agents; null means getSimpleMicroMessageContent is
     * sent instead.
     */
    private String mMicroMessageRedirectContent;

    public FileShareHttpServer(int port) {
        super(port);
        mDirUriMapping = new Hashtable<String,String>();
        mFileUriMapping = new Hashtable<String,String>();
    }

    public FileShareHttpServer(String hostname, int port) {
        super(hostname, port);
        mDirUriMapping = new Hashtable<String,String>();
        mFileUriMapping = new Hashtable<String,String>();
    }

    @Override
    protected NanoHTTPD.Response onGet(String uri, Map<String, String> headers,
            Map<String, String> parms, Map<String, String> files) {

        // 取出referer的路径部分,加在uri前面
        String ref = headers.get("referer");
        if (ref != null && !isMappedUri(uri)) {
            String host = "http://" + headers.get("host");
            if (ref.startsWith(host)) {
                uri = ref.substring(host.length()) + uri;
            }
        }

        // Client type 1 gets the itms-services redirect and 0 the apk redirect, but a
        // MicroMessenger user agent gets the notice page for either; any other type falls through
        // to normal mapping.
        if (uri.equals(mAppDownloadUri)) {
            if (getClientType(headers)==1) {
                // 应用分发
                if(!isMicroMessenger(headers)) {
                    return getAppDownloadIOSBrowserResponse();
                } else {
                    return getAppDownloadMicroMessageResponse();
                }
            } else if (getClientType(headers)==0) {
                if(!isMicroMessenger(headers)) {
                    return getAndroidAppDownloadBrowserResponse();
                } else {
                    return getAppDownloadMicroMessageResponse();
                }
            }
        }

        // Exact keys are tried before the segment walk, so a mapped file or top-level directory is
        // served without path resolution or the containment check.
        if (mDirUriMapping.containsKey(uri)) {
            // 直接匹配到顶层目录对象
            return onDirectoryGet(uri, uri, mDirUriMapping.get(uri), headers, parms, files);
        } else if (mFileUriMapping.containsKey(uri)) {
            return onFileGet(uri, mFileUriMapping.get(uri), headers, parms, files);
        }

        // 逐级向下匹配已映射的上级目录
        String[] uriPatterns = uri.split("/");
        // "/".split("/") returns an empty array because trailing empty strings are dropped, so one
        // empty segment is substituted to let the loop still test the root key "/".
        if (uriPatterns.length == 0) {
            uriPatterns = new String[]{""};
        }
        String currentUri = "";
        for (int i = 0; i < uriPatterns.length; i++) {
            currentUri = currentUri.concat("/").concat(uriPatterns[i]);
            currentUri = trimSeperator(currentUri);
            if (mDirUriMapping.containsKey(currentUri)) {
                // 匹配到
                String baseDir = mDirUriMapping.get(currentUri);
                String path = baseDir;
                // Only non-empty remaining segments are appended to the base directory, so
                // repeated slashes in the URI collapse.
                for (int j = i + 1; j < uriPatterns.length; j++) {
                    if (!uriPatterns[j].equals("")) {
                        path = path.concat("/").concat(uriPatterns[j]);
                    }
                }
                File file = new File(path);
                // Segments such as .. can lead out of the base directory; those paths and missing
                // ones are passed to the superclass instead of being served.
                if (!file.exists() || !isWithinDir(baseDir, file)) {
                    return super.onGet(uri, headers, parms, files);
                }
                // The full request URI is passed as both uri and relativeUri, which the listing
                // uses to build its links.
                return file.isDirectory() ?
                        onDirectoryGet(uri, uri, path, headers, parms, files) :
                            onFileGet(uri, path, headers, parms, files);
            }
        }

        return super.onGet(uri, headers, parms, files);
    }

    /**
     * 判断请求是否来自于微信
     * @param headers 请求头
     * @return true 请求来自于微信客户端
     */
    public boolean isMicroMessenger(Map<String, String> headers) {
        // Case-sensitive substring test on the user-agent header.
        return headers.get("user-agent").contains("MicroMessenger");
    }

    /**
     * 返回Android客户端下载：重定向到apk下载地址
     * @return 重定向的Response
     */
    public NanoHTTPD.Response getAndroidAppDownloadBrowserResponse() {

        // Redirect with an empty HTML body; Location is whatever setAppDownloadUrl stored.
        NanoHTTPD.Response res = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.REDIRECT, "text/html", "");
        res.addHeader("Location", mApkRedirectUrl);

        return res;
    }

    /**
     * 返回给微信客户端的提示页面，未设置自定义内容时使用简单提示
     * @return 提示页面的Response
     */
    public NanoHTTPD.Response getAppDownloadMicroMessageResponse() {

        NanoHTTPD.Response res = null;
        if (mMicroMessageRedirectContent != null) {
            res = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/html", mMicroMessageRedirectContent);
        } else {
            res = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/html", getSimpleMicroMessageContent());
        }

        return res;
    }

    /**
     * 返回IOS客户端下载：重定向到itms-services的plist下载地址
     * @return 重定向的Response
     */
    public NanoHTTPD.Response getAppDownloadIOSBrowserResponse() {

        NanoHTTPD.Response res = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.REDIRECT, "text/html", "");
        // The stored plist URL is appended as is after the download-manifest query.
        res.addHeader("Location", "itms-services://?action=download-manifest&url=" + mIPlistRedirectUrl);

        return res;
    }

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links, and accepts the base
     * itself or anything under base plus a separator; the separator keeps /data/share2 from
     * matching base /data/share. An IOException counts as outside.
     */
    private static boolean isWithinDir(String baseDir, File file) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Decides whether onGet skips the referer rewrite: true for the download URI, an exact file
     * key, or a URI equal to or under a directory key. Example: key /docs matches /docs and
     * /docs/a but not /docsx. Iteration holds the table's lock, because the Hashtable key set view
     * is only safe to iterate under it.
     */
    private boolean isMappedUri(String uri) {
        if (uri.equals(mAppDownloadUri) || mFileUriMapping.containsKey(uri)) {
            return true;
        }
        synchronized (mDirUriMapping) {
            for (String key : mDirUriMapping.keySet()) {
                if (uri.equals(key) || uri.startsWith(key.endsWith("/") ? key : key + "/")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The walk step after the root starts from "/" and so yields a leading double slash; dropping
     * one character turns //docs into /docs.
     */
    String trimSeperator(String currentUri) {
        if (currentUri.startsWith("//")) {
            return currentUri.substring(1);
        } else {
            return currentUri;
        }
    }

    /**
     * Streams the file in chunks rather than loading it into memory. The name passed on for the
     * MIME type and content description is the last URI segment, not the local file name. A file
     * that cannot be opened gives a 404 carrying the exception message.
     */
    protected NanoHTTPD.Response onFileGet(String uri, String localPath,
            Map<String, String> headers, Map<String, String> parms,
            Map<String, String> files) {

        InputStream input;
        try {
            input = new FileInputStream(localPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", e.getMessage());
        }
        NanoHTTPD.Response response = NanoHTTPD.newChunkedResponse(NanoHTTPD.Response.Status.OK, "application/x-download", input);

        String fileName = uri.substring(uri.lastIndexOf("/")+1);
        autoMimeType(response, fileName);
        addContentDescription(response, fileName);
        return response;
    }

    /**
     * Sends the generated listing as a fixed-length response with a UTF-8 content type so
     * non-ASCII file names display correctly.
     */
    protected NanoHTTPD.Response onDirectoryGet(String uri, String relativeUri, String localPath,
            Map<String, String> headers, Map<String, String> parms,
            Map<String, String> files) {
        String ret = generateDirectoryListView(uri, relativeUri, localPath,
                headers, parms, files);
        NanoHTTPD.Response res = NanoHTTPD.newFixedLengthResponse(ret);
        res.addHeader("Content-Type", "text/html; charset=UTF-8");
        return res;
    }

    /**
     * Copies the multipart upload from the temporary file whose path NanoHTTPD puts in files under
     * the form field name file into localPath. Only the last component of the client-supplied name
     * is kept, whether it uses backslashes or slashes; for example C:\docs\a.txt gives a.txt. On
     * success the directory listing is returned so the page shows the new file, and any exception
     * becomes a 500 response.
     */
    protected NanoHTTPD.Response onFilePost(String uri, String relativeUri, String localPath,
            Map<String, String> headers, Map<String, String> parms,
            Map<String, String> files) {
        String remoteFilePath = parms.get("file");
        int index = Math.max(remoteFilePath.lastIndexOf("\\"), remoteFilePath.lastIndexOf("/"));
        String remoteFileName = remoteFilePath.substring(index+1);
        FileInputStream istream = null;
        FileOutputStream ostream = null;
        NanoHTTPD.Response resp = null;
        try {
            istream = new FileInputStream(files.get("file"));
            // Re-decodes the name's default-charset bytes as UTF-8; with a UTF-8 default charset
            // the name is unchanged.
            ostream = new FileOutputStream(localPath + File.separator + new String(remoteFileName.getBytes(), "UTF-8"));
            final int readMaxBuffer = 4096;
            byte[] buffer = new byte[readMaxBuffer];
            // Copies in 4096-byte blocks until read reports end of stream.
            while (true) {
                int len = istream.read(buffer);
                if (len <= 0) {
                    break;
                }
                ostream.write(buffer, 0, len);
            }
            resp = onDirectoryGet(uri, relativeUri, localPath, headers, parms, files);
        } catch (Exception e) {
            e.printStackTrace();
            resp = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, "text/plain", "SERVER INTERNAL ERROR: IOException: " + e.getMessage());
        } finally {
            if (istream != null) {
                try {
                    istream.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            if (ostream != null) {
                try {
                    ostream.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        return resp;
    }

    /**
     * Uses the same segment walk as onGet, but only a directory accepts an upload; files, missing
     * paths and paths outside the base go to the superclass. Neither exact file keys nor the
     * referer rewrite apply to POST.
     */
    @Override
    protected NanoHTTPD.Response onPost(String uri, Map<String, String> headers,
            Map<String, String> parms, Map<String, String> files, InputStream inputStream) {
        String[] uriPatterns = uri.split("/");
        if (uriPatterns.length == 0) {
            uriPatterns = new String[]{""};
        }
        String currentUri = "";
        for (int i = 0; i < uriPatterns.length; i++) {
            currentUri = currentUri.concat("/").concat(uriPatterns[i]);
            currentUri = trimSeperator(currentUri);
            if (mDirUriMapping.containsKey(currentUri)) {
                // 匹配到
                String baseDir = mDirUriMapping.get(currentUri);
                String path = baseDir;
                for (int j = i + 1; j < uriPatterns.length; j++) {
                    if (!uriPatterns[j].equals("")) {
                        path = path.concat("/").concat(uriPatterns[j]);
                    }
                }
                File file = new File(path);
                if (!file.exists() || !isWithinDir(baseDir, file)) {
                    return super.onPost(uri, headers, parms, files, inputStream);
                }
                return file.isDirectory() ? 
                        onFilePost(uri, uri, path, headers, parms, files)
                        : super.onPost(uri, headers, parms, files, inputStream);
            }
        }

        return super.onPost(uri, headers, parms, files, inputStream);
    }

    /**
     * Keys must match the walk's form exactly, with a leading slash and no trailing slash, e.g.
     * /docs rather than docs or /docs/; Hashtable rejects null keys and values.
     */
    public void addDirUriMapping(String relativeUri, String localDirPath) {
        mDirUriMapping.put(relativeUri, localDirPath);
    }

    public void removeDirUriMapping(String relativeUri) {
        mDirUriMapping.remove(relativeUri);
    }
    
    public void addFileUriMapping(String relativeUri, String localFilePath) {
        mFileUriMapping.put(relativeUri, localFilePath);
    }
    
    public void removeFileUriMapping(String relativeUri) {
        mFileUriMapping.remove(relativeUri);
    }

    /**
     * Builds absolute links from the request's host header: a . row for this URI, a .. row, one
     * row per directory entry, then a multipart form posting back to this URI. Returns null when
     * File.list gives null, for example when localPath is not a directory.
     */
    protected String generateDirectoryListView(String uri, String relativeUri, String localPath,
            Map<String, String> headers, Map<String, String> parms,
            Map<String, String> files) {
        String urlPrefix = "http://" + headers.get("host");
        String[] file = new File(localPath).list();
        
        if (file == null) {
            return null;
        }
        String content = "<html><head><meta http-equiv=\"Content-Type\" " +
                "content=\"text/html; charset=UTF-8\"/></head><body>";
        content += "<table witdh=\"100%\">";
        String line = "<tr><td><a href=\"" + urlPrefix + uri + "\">" + "." + "</a></td></tr>";
        content += line;
        // At a mapped top-level directory, .. links to the directory itself, so the listing never
        // links above a mapping; otherwise it links to the parent URI.
        if (mDirUriMapping.containsKey(uri)) {
            line = "<tr><td><a href=\"" + urlPrefix + uri + "\">" + ".." + "</a></td></tr>";
        } else {
            String parent = getParentUri(uri);
            if (parent.equals(relativeUri)) {
                line = "<tr><td><a href=\"" + urlPrefix + relativeUri + "\">" + ".." + "</a></td></tr>";
            } else {
                line = "<tr><td><a href=\"" + urlPrefix + parent + "\">" + ".." + "</a></td></tr>";
            }
        }
        content += line;
        for (int i = 0; i < file.length; i++) {
            // Entry names and their hrefs are passed through TextUtils.htmlEncode so quotes or
            // angle brackets in a name stay inside the attribute and link text.
            line = "<tr><td><a href=\"" + TextUtils.htmlEncode(urlPrefix + uri + "/" + file[i]) + "\">" + TextUtils.htmlEncode(file[i]) + "</a></td></tr>";
            content += line;
        }
        content += "</table>";
        String post = "<form action=\"" + urlPrefix + uri + "\" method=\"post\" enctype=\"multipart/form-data\"> " +
                "<input name=\"file\" type=\"file\" /> <input name=\"submit\" type=\"submit\" value=\"上传\" /></form>";
        content += post;
        content += "</body></html>";
        return content;
    }

    /**
     * Drops the last segment and any empty segments. Example: /docs/sub/a.txt gives /docs/sub,
     * while /docs gives an empty string rather than /.
     */
    protected String getParentUri(String uri) {
        String[] uriPatterns = uri.split("/");
        String ret = "";
        for (int i = 0; i < uriPatterns.length - 1; i++) {
            if (!uriPatterns[i].equals("")) {
                ret = ret.concat("/").concat(uriPatterns[i]);
            }
        }
        return ret;
    }

    /**
     * 设置应用下载的uri及apk和plist的重定向地址
     * @param uri 应用下载的uri
     * @param apkRedirectUrl Android客户端的重定向地址
     * @param iplistRedirectUrl IOS客户端的plist地址
     */
    public void setAppDownloadUrl(String uri, String apkRedirectUrl, String iplistRedirectUrl) {
        this.mAppDownloadUri = uri;
        this.mApkRedirectUrl = apkRedirectUrl;
        this.mIPlistRedirectUrl = iplistRedirectUrl;
    }

    /**
     * 设置微信内访问下载地址时返回的页面内容
     * @param content 自定义消息页面内容
     */
    public void setMicroMessageRedirectContent(String content) {
        this.mMicroMessageRedirectContent = content;
    }

    /**
     * 微信页面内即将点击http下载连接简单的响应消息。
     * @return 返回消息
     */
    public String getSimpleMicroMessageContent() {
        String content = "<html><head><meta http-equiv=\"Content-Type\" " +
                "content=\"text/html; charset=UTF-8\"/></head><body>";
        String line = "请点击右上角的按钮并选择使用浏览器打开";
        content += line;
        content += "</body></html>";
        return content;
    }
}
