/*
 * Stand-in for the in-cinema box (net.zenvotro.winbase.box): a small HTTP server on 127.0.0.1
 * that the app reaches at the setting BOX_CGI_URL when it is on the box's Wi-Fi.
 * - GET <cgi>?type=N&info=<JSON> (BoxProtocolBase's wire format), answered {"error":0,"content":{..}}:
 *   11302 -> {"type": the box type}; 11631 -> {"631": the cinema list of backend/cinema.json}; 11398 -> {"398s":[398 lists]}, each list keeping only the
 *   items newer than info.ver unless info.refresh is 1; any other type -> error 404.
 * - GET /files/<name> serves the files the lists name, with Range requests answered 206.
 * State comes from a data folder: box398.json ({"type":0,"398s":[...]}, "{box}" in a URL stands
 * for this server's address) and files/.
 */
package box;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fi.iki.elonen.NanoHTTPD;

public class BoxServer extends NanoHTTPD {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final File mDataDir;
    private final String mCgiPath;
    private final String mBase;
    private JSONObject mData;

    /**
     * Listens on the host and port of cgiUrl (the app's BOX_CGI_URL).
     */
    public BoxServer(String cgiUrl, File dataDir) throws IOException {
        this(new URL(cgiUrl), dataDir);
    }

    private BoxServer(URL cgi, File dataDir) throws IOException {
        super(cgi.getHost(), cgi.getPort());
        mDataDir = dataDir;
        mCgiPath = cgi.getPath();
        mBase = cgi.getProtocol() + "://" + cgi.getHost() + ":" + cgi.getPort();
        reload();
    }

    /**
     * Reads box398.json again, after a test changed it.
     */
    public synchronized void reload() throws IOException {
        String text = new String(Files.readAllBytes(new File(mDataDir, "box398.json").toPath()),
                StandardCharsets.UTF_8);
        try {
            mData = new JSONObject(text.replace("{box}", mBase));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public BoxServer startServer() throws IOException {
        start(SOCKET_READ_TIMEOUT, true);
        return this;
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        try {
            if (uri.equals(mCgiPath)) {
                return cgi(session.getParameters());
            }
            if (uri.startsWith("/files/")) {
                return file(new File(new File(mDataDir, "files"), uri.substring("/files/".length())),
                        session.getHeaders().get("range"));
            }
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, uri);
    }

    private synchronized Response cgi(Map<String, List<String>> params) throws JSONException {
        int type = Integer.parseInt(params.get("type").get(0));
        List<String> infos = params.get("info");
        JSONObject info = new JSONObject(infos == null || infos.get(0).isEmpty() ? "{}" : infos.get(0));
        JSONObject answer = new JSONObject();
        JSONObject content = new JSONObject();
        switch (type) {
            case 11302:
                content.put("type", mData.optInt("type"));
                break;
            case 11398:
                content.put("398s", lists(info.optInt("ver"), info.optInt("refresh") == 1));
                break;
            case 11631:
                // the cinema list, from the same data as the backend's 631
                content.put("631", cinemas());
                break;
            default:
                answer.put("error", 404);
                answer.put("message", "unknown request type " + type);
                return json(answer);
        }
        answer.put("error", 0);
        answer.put("content", content);
        return json(answer);
    }

    private static JSONObject cinemas() throws JSONException {
        try {
            return backend.CinemaHandlers.list631(backend.BackendServer.read(backend.CinemaHandlers.DATA));
        } catch (IOException e) {
            throw new JSONException(e.toString());
        }
    }

    private JSONArray lists(int ver, boolean refresh) throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray all = mData.getJSONArray("398s");
        for (int i = 0; i < all.length(); i++) {
            JSONObject list = new JSONObject(all.getJSONObject(i).toString());
            JSONArray items = list.getJSONArray("items");
            JSONArray kept = new JSONArray();
            for (int j = 0; j < items.length(); j++) {
                if (refresh || items.getJSONObject(j).optInt("version") > ver) {
                    kept.put(items.getJSONObject(j));
                }
            }
            if (kept.length() > 0) {
                list.put("items", kept);
                result.put(list);
            }
        }
        return result;
    }

    private Response json(JSONObject answer) {
        return newFixedLengthResponse(Response.Status.OK, "application/json", answer.toString());
    }

    private Response file(File file, String range) throws IOException {
        if (!file.isFile() || !file.getCanonicalPath().startsWith(mDataDir.getCanonicalPath())) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, file.getName());
        }
        long size = file.length();
        InputStream in = new FileInputStream(file);
        Matcher m = range == null ? null : RANGE.matcher(range);
        if (m == null || !m.matches()) {
            return newFixedLengthResponse(Response.Status.OK, "application/octet-stream", in, size);
        }
        long start = Long.parseLong(m.group(1));
        long end = m.group(2).isEmpty() ? size - 1 : Math.min(Long.parseLong(m.group(2)), size - 1);
        if (start > end) {
            in.close();
            Response r = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
            r.addHeader("Content-Range", "bytes */" + size);
            return r;
        }
        in.skip(start);
        Response r = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, "application/octet-stream",
                in, end - start + 1);
        r.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + size);
        return r;
    }
}
