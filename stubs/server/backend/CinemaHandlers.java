/*
 * Stand-in for the backend's cinema list (type 631), read from cinema.json. A request whose
 * dataversion equals the list's still gets the whole list: the app replaces its copy either way.
 */
package backend;

import java.io.File;

import org.json.JSONObject;

public class CinemaHandlers {

    public static final File DATA = new File("stubs/server/backend/cinema.json");

    public static void register(BackendServer server) throws Exception {
        final JSONObject data = BackendServer.read(DATA);
        server.register(631, (info, file) -> list631(data));
    }

    /** The 631 content: dataversion, the default cinema and the areas with their cinemas. */
    public static JSONObject list631(JSONObject data) throws org.json.JSONException {
        return new JSONObject().put("dataversion", data.getString("dataversion"))
                .put("defaultcienmas", new JSONObject().put("poi", data.getString("default")))
                .put("areas", data.getJSONArray("areas"));
    }
}
