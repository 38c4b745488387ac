/*
 * Base of the file-sharing HTTP server. serve sorts each request by method, parses a POST body
 * first, and hands the uri, headers, parameters and upload paths to the onGet or onPost hook a
 * subclass overrides. The helpers give a client type from the user agent and set a file response's
 * MIME type and download name.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.more.share;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * 文件分享的http服务基类: GET goes to onGet, POST (its body parsed, uploads in temp files) to
 * onPost; what a subclass does not serve answers 404.
 */
public abstract class AbstractHttpServer extends NanoHTTPD {
    public static final int CLIENT_ANDROID = 0;
    public static final int CLIENT_IOS = 1;
    public static final int CLIENT_OTHER = -1;

    public AbstractHttpServer(int port) {
        super(port);
        // Both constructors install the same temp file factory, so uploads parsed by parseBody
        // land wherever that factory puts them.
        setTempFileManagerFactory(new FileShareHttpTempFileManagerFactory());
    }

    public AbstractHttpServer(String hostname, int port) {
        super(hostname, port);
        setTempFileManagerFactory(new FileShareHttpTempFileManagerFactory());
    }

    @Override
    public Response serve(IHTTPSession session) {
        Map<String, String> files = new HashMap<String, String>();
        // Every method other than POST, including HEAD, PUT and DELETE, goes to onGet with files
        // left empty.
        if (session.getMethod() == Method.POST) {
            try {
                // parseBody fills files with the temp paths of uploaded parts and adds form fields
                // to the session's parms, so it has to run before getParms is read.
                session.parseBody(files);
            } catch (Exception e) {
                // A body that fails to parse answers 500, with the exception's message as the
                // text.
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
            }
            return onPost(session.getUri(), session.getHeaders(), session.getParms(), files, session.getInputStream());
        }
        return onGet(session.getUri(), session.getHeaders(), session.getParms(), files);
    }

    protected Response onGet(String uri, Map<String, String> headers,
            Map<String, String> parms, Map<String, String> files) {
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found: " + uri);
    }

    protected Response onPost(String uri, Map<String, String> headers,
            Map<String, String> parms, Map<String, String> files, InputStream inputStream) {
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found: " + uri);
    }

    /**
     * 根据user-agent判断客户端类型
     * @return CLIENT_IOS, CLIENT_ANDROID, else CLIENT_OTHER
     */
    protected int getClientType(Map<String, String> headers) {
        // NanoHTTPD keeps header names in lower case, hence the lower-case key. iOS is checked
        // first, so any agent containing "iPad" gives CLIENT_IOS.
        String agent = headers.get("user-agent");
        if (agent == null) {
            return CLIENT_OTHER;
        }
        if (agent.contains("iPhone") || agent.contains("iPad") || agent.contains("iPod")) {
            return CLIENT_IOS;
        }
        return agent.contains("Android") ? CLIENT_ANDROID : CLIENT_OTHER;
    }

    protected void autoMimeType(Response response, String fileName) {
        // endsWith is case-sensitive, so "A.APK" falls through to getMimeTypeForFile. The .apk
        // type lets an Android browser offer to install the download.
        if (fileName.endsWith(".apk")) {
            response.setMimeType("application/vnd.android.package-archive");
        } else if (fileName.endsWith(".plist")) {
            response.setMimeType("text/xml");
        } else {
            response.setMimeType(getMimeTypeForFile(fileName));
        }
    }

    protected void addContentDescription(Response response, String fileName) {
        // attachment makes the browser save the body under fileName instead of showing it.
        response.addHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
    }
}
