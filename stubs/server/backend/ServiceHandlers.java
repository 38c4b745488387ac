/*
 * Stand-in for the backend's base-library services (net.zenvotro.winbase), from service.json:
 * - 387: the votes of a downloaded content item (itemid): {"total", "votes":[{type, name, num}]},
 *   none for an item without votes;
 * - 390: the key of an encrypted download (id): {"id", "len", "salt"}, else error 390101;
 * - 396: provinces, cities and counties as {"cities":[{id, name, p}]} (p: the parent's id), the
 *   counties left out when county is "0";
 * - 432 / 433 / 444 (POST): the error, statistics and crash uploads. Each request is kept
 *   (received(type)), a 444's crash file under its uploadFile name (file(name)).
 */
package backend;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceHandlers {

    public static final File DATA = new File("stubs/server/backend/service.json");
    public static final int NO_KEY = 390101;

    private final Map<Integer, List<JSONObject>> mReceived = new ConcurrentHashMap<Integer, List<JSONObject>>();
    private final Map<String, byte[]> mFiles = new ConcurrentHashMap<String, byte[]>();

    public static ServiceHandlers register(BackendServer server) throws Exception {
        final JSONObject data = BackendServer.read(DATA);
        final ServiceHandlers s = new ServiceHandlers();
        server.register(387, (info, file) -> {
            JSONArray votes = data.getJSONObject("votes").optJSONArray(info.optString("itemid"));
            votes = votes == null ? new JSONArray() : votes;
            return new JSONObject().put("total", votes.length()).put("votes", votes);
        });
        server.register(390, (info, file) -> {
            JSONObject key = data.getJSONObject("keys").optJSONObject(info.optString("id"));
            if (key == null) {
                throw new BackendServer.Failure(NO_KEY, "没有该文件的密钥");
            }
            return new JSONObject().put("id", info.optString("id")).put("len", key.getInt("len"))
                    .put("salt", key.getString("salt"));
        });
        server.register(396, (info, file) -> cities(data.getJSONArray("cities"), !"0".equals(info.optString("county"))));
        for (int type : new int[] {432, 433, 444}) {
            server.register(type, (info, file) -> {
                if (file != null) {
                    s.mFiles.put(info.optString("uploadFile"), file);
                }
                s.received(type).add(info);
                return new JSONObject();
            });
        }
        return s;
    }

    /** The requests of this type received so far, oldest first. */
    public List<JSONObject> received(int type) {
        return mReceived.computeIfAbsent(type, t -> new CopyOnWriteArrayList<JSONObject>());
    }

    /** The file a 444 sent under this name, null when none was. */
    public byte[] file(String name) {
        return mFiles.get(name);
    }

    private static JSONObject cities(JSONArray all, boolean withCounties) throws Exception {
        Set<String> provinces = new HashSet<String>();
        JSONArray result = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject area = all.getJSONObject(i);
            String p = area.getString("p");
            if (p.isEmpty()) {
                provinces.add(area.getString("id"));
            }
            // a county's parent is a city, whose own parent is a province
            if (withCounties || p.isEmpty() || provinces.contains(p)) {
                result.put(area);
            }
        }
        return new JSONObject().put("cities", result);
    }
}
