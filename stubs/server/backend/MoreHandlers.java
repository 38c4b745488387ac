/*
 * Stand-in for the backend's More-tab and promotion requests, from more.json:
 * - 301: the version record of every package (the app picks its own);
 * - 392: the share text of the sharetype asked for (else the default);
 * - 639: the pictures of the request's cinema (poi) for its contenttype ("2" promotion,
 *   "1" billboard), each as an _hdpi and an _xhdpi URL served below.
 * It also stands in for the web pages the app opens, on 127.0.0.1:<pageport>: /feedback (the
 * feedback_addr page, showing the parameters it was called with) and /images/<name>.png (a
 * picture of one solid colour).
 */
package backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.BindException;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import fi.iki.elonen.NanoHTTPD;

public class MoreHandlers {

    public static final File DATA = new File("stubs/server/backend/more.json");

    private static NanoHTTPD sPages;

    public static void register(BackendServer server) throws Exception {
        final JSONObject data = BackendServer.read(DATA);
        server.register(301, (info, file) -> new JSONObject().put("apks", data.getJSONArray("versions")));
        server.register(392, (info, file) -> new JSONObject().put("content", data.getJSONObject("sharetexts")
                .optString(info.optString("sharetype"), data.getJSONObject("sharetexts").getString("default"))));
        server.register(639, (info, file) -> pictures(data, info));
        startPages(data);
    }

    /** The 639 content: poi and datasource [{url, updatetime, action}]. */
    static JSONObject pictures(JSONObject data, JSONObject info) throws Exception {
        String poi = info.optString("poi");
        JSONObject cinema = data.getJSONObject("pictures").optJSONObject(poi);
        JSONArray items = cinema == null ? null : cinema.optJSONArray(info.optString("contenttype"));
        JSONArray datasource = new JSONArray();
        String base = "http://127.0.0.1:" + data.getInt("pageport") + "/images/";
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            for (String density : new String[] {"_hdpi", "_xhdpi"}) {
                datasource.put(new JSONObject().put("url", base + item.getString("name") + density + ".png")
                        .put("updatetime", item.getString("updatetime")).put("action", item.getJSONObject("action")));
            }
        }
        return new JSONObject().put("poi", poi).put("datasource", datasource);
    }

    private static synchronized void startPages(final JSONObject data) throws Exception {
        if (sPages != null) {
            return;
        }
        sPages = new NanoHTTPD("127.0.0.1", data.getInt("pageport")) {
            @Override
            public Response serve(IHTTPSession session) {
                String uri = session.getUri();
                if (uri.equals("/feedback")) {
                    StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"/><title>意见反馈</title></head><body>"
                            + "<form method=\"post\"><textarea name=\"content\"></textarea>");
                    for (Map.Entry<String, String> p : session.getParms().entrySet()) {
                        html.append("<input type=\"hidden\" name=\"").append(p.getKey()).append("\" value=\"")
                                .append(p.getValue()).append("\"/>");
                    }
                    return newFixedLengthResponse(Response.Status.OK, MIME_HTML,
                            html.append("<input type=\"submit\" value=\"提交\"/></form></body></html>").toString());
                }
                if (uri.startsWith("/images/")) {
                    byte[] png;
                    try {
                        png = picture(data, uri.substring(8));
                    } catch (Exception e) {
                        return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
                    }
                    if (png != null) {
                        return newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(png), png.length);
                    }
                }
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
            }
        };
        try {
            sPages.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        } catch (BindException e) {
            // already served (by this stand-in, loaded once more in another test sandbox)
        }
    }

    /** A PNG of the colour of the picture named (<name>_hdpi.png / <name>_xhdpi.png), else null. */
    private static byte[] picture(JSONObject data, String file) throws Exception {
        String name = file.replaceAll("_x?hdpi\\.png$", "");
        JSONObject pictures = data.getJSONObject("pictures");
        for (Iterator<String> pois = pictures.keys(); pois.hasNext(); ) {
            JSONObject cinema = pictures.getJSONObject(pois.next());
            for (Iterator<String> types = cinema.keys(); types.hasNext(); ) {
                JSONArray items = cinema.getJSONArray(types.next());
                for (int i = 0; i < items.length(); i++) {
                    if (items.getJSONObject(i).getString("name").equals(name)) {
                        boolean x = file.contains("_xhdpi");
                        BufferedImage image = new BufferedImage(x ? 720 : 480, x ? 400 : 266, BufferedImage.TYPE_INT_RGB);
                        java.awt.Graphics g = image.getGraphics();
                        g.setColor(Color.decode(items.getJSONObject(i).getString("color")));
                        g.fillRect(0, 0, image.getWidth(), image.getHeight());
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        ImageIO.write(image, "png", out);
                        return out.toByteArray();
                    }
                }
            }
        }
        return null;
    }
}
