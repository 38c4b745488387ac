/*
 * Stand-in for the backend's customer accounts, read from account.json (users with the keys of the
 * app's UserInfo: id, mobile, nickname, gender, birthday, pwd = MD5 hex):
 * - 110 / 113: send a six-digit SMS code to a number not yet registered (else 110109) / already
 *   registered (else 113109). The SMS lands in an inbox a test reads with sms(mobile).
 * - 103: register userMobile with pwd when smsCode is the number's last code; answers like 102.
 * - 102: user (mobile) and pwd checked against the table; answers type, token, timestamp, timeout
 *   and customer (a JSON array of the user), else 102101.
 * - 107: customerId's pwd must match, then newPwd is stored (else 107101).
 * - 115: smsCode must be the mobile's last code, then newPwd is stored (else 115101).
 * - 412 (POST): the nickname, gender and birthday of customer[0] stored for its id; answers the user.
 * - 641: binds the order numbers ordernos to the user (id); orders(id) tells them.
 */
package backend;

import java.io.File;
import java.security.SecureRandom;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountHandlers {

    public static final File DATA = new File("stubs/server/backend/account.json");
    public static final int ALREADY_REGISTERED = 110109;
    public static final int NOT_REGISTERED = 113109;

    private final BackendServer mServer;
    private final JSONObject mData;
    private final JSONArray mUsers;
    private final SecureRandom mRandom = new SecureRandom();
    /** The last code sent to each number, and the last SMS text each number received. */
    private final Map<String, String> mCodes = new ConcurrentHashMap<String, String>();
    private final Map<String, String> mInbox = new ConcurrentHashMap<String, String>();
    private final Map<String, Set<String>> mOrders = new ConcurrentHashMap<String, Set<String>>();

    private AccountHandlers(BackendServer server) throws Exception {
        mServer = server;
        mData = BackendServer.read(DATA);
        mUsers = mData.getJSONArray("users");
    }

    public static AccountHandlers register(BackendServer server) throws Exception {
        final AccountHandlers a = new AccountHandlers(server);
        server.register(110, (info, file) -> a.sendCode(info.getString("mobile"), false));
        server.register(113, (info, file) -> a.sendCode(info.getString("mobile"), true));
        server.register(103, (info, file) -> a.register103(info));
        server.register(102, (info, file) -> a.login(102, a.check(a.user("mobile", info.getString("user")),
                "pwd", info.getString("pwd"), 102101, "用户名或密码错误")));
        server.register(107, (info, file) -> a.change107(info));
        server.register(115, (info, file) -> a.reset115(info));
        server.register(412, (info, file) -> a.update412(info.getJSONArray("customer").getJSONObject(0)));
        server.register(641, (info, file) -> a.bind641(info));
        return a;
    }

    /** The last SMS sent to this number, null when none was. */
    public String sms(String mobile) {
        return mInbox.get(mobile);
    }

    /** The order numbers bound to the user with this id. */
    public Set<String> orders(String id) {
        Set<String> orders = mOrders.get(id);
        return orders == null ? new LinkedHashSet<String>() : orders;
    }

    private synchronized JSONObject user(String key, String value) throws JSONException {
        for (int i = 0; i < mUsers.length(); i++) {
            if (mUsers.getJSONObject(i).getString(key).equals(value)) {
                return mUsers.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject check(JSONObject user, String key, String value, int error, String message)
            throws Exception {
        if (user == null || !user.getString(key).equalsIgnoreCase(value)) {
            throw BackendServer.failure(error, message);
        }
        return user;
    }

    private JSONObject sendCode(String mobile, boolean registered) throws Exception {
        if ((user("mobile", mobile) != null) != registered) {
            throw registered ? BackendServer.failure(NOT_REGISTERED, "该手机号码尚未注册")
                    : BackendServer.failure(ALREADY_REGISTERED, "该手机号码已经注册");
        }
        String code = String.format("%06d", mRandom.nextInt(1000000));
        mCodes.put(mobile, code);
        mInbox.put(mobile, "您的验证码是" + code + "，请勿告诉他人。");
        return new JSONObject();
    }

    /** The code must be the number's last one; it is used up. */
    private void useCode(String mobile, String code, int error) throws Exception {
        if (!code.equals(mCodes.get(mobile))) {
            throw BackendServer.failure(error, "验证码错误");
        }
        mCodes.remove(mobile);
    }

    private JSONObject login(int type, JSONObject user) throws Exception {
        String token = UUID.randomUUID().toString();
        mServer.mTokens.put(token, user.getString("mobile"));
        return new JSONObject().put("type", String.valueOf(type)).put("token", token)
                .put("timestamp", String.valueOf(System.currentTimeMillis()))
                .put("timeout", mData.getString("timeout")).put("customer", new JSONArray().put(user));
    }

    private JSONObject register103(JSONObject info) throws Exception {
        String mobile = info.getString("userMobile");
        useCode(mobile, info.getString("smsCode"), 103101);
        JSONObject user;
        synchronized (this) {
            if (user("mobile", mobile) != null) {
                throw BackendServer.failure(ALREADY_REGISTERED, "该手机号码已经注册");
            }
            user = new JSONObject().put("id", String.valueOf(mUsers.length() + 1)).put("mobile", mobile)
                    .put("nickname", "").put("gender", "").put("birthday", "").put("pwd", info.getString("pwd"));
            mUsers.put(user);
        }
        return login(103, user);
    }

    private JSONObject change107(JSONObject info) throws Exception {
        check(user("id", info.getString("customerId")), "pwd", info.getString("pwd"), 107101, "原密码错误")
                .put("pwd", info.getString("newPwd"));
        return new JSONObject();
    }

    private JSONObject reset115(JSONObject info) throws Exception {
        String mobile = info.getString("mobile");
        JSONObject user = check(user("mobile", mobile), "mobile", mobile, 115101, "该手机号码尚未注册");
        useCode(mobile, info.getString("smsCode"), 115101);
        user.put("pwd", info.getString("newPwd"));
        return new JSONObject();
    }

    private JSONObject update412(JSONObject customer) throws Exception {
        JSONObject user = check(user("id", customer.optString("id")), "id", customer.optString("id"), 412101, "用户不存在");
        for (String key : new String[] {"nickname", "gender", "birthday"}) {
            user.put(key, customer.optString(key));
        }
        return new JSONObject().put("type", "412").put("customer", new JSONArray().put(user));
    }

    private JSONObject bind641(JSONObject info) throws Exception {
        String id = info.getString("user");
        check(user("id", id), "id", id, 641101, "用户不存在");
        JSONArray ordernos = info.optJSONArray("ordernos");
        Set<String> orders = mOrders.computeIfAbsent(id, k -> new LinkedHashSet<String>());
        for (int i = 0; ordernos != null && i < ordernos.length(); i++) {
            orders.add(ordernos.getString(i));
        }
        return new JSONObject();
    }
}
