// Stand-in for the app's account API (app.example/app/v3/user/{login,info,bind,unbind}): users
// made at their first sign-in with QQ, WeChat or Weibo, the tokens they sign in with, and the
// account bound to each. Later screens keep their per-user state on Account too.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Requests for a user carry its token as the "token" query param; see {@link #user}.
 */
class Accounts {
    /** Code of an answer to a request without a valid token. */
    static final int NOT_LOGGED_IN = 10;

    /** One user of the app. */
    static class Account {
        final String id;
        final String name;
        /** Name of the bound account, "" when none. */
        String bound = "";

        Account(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** By platform and the user's id there, e.g. "qq:OPENID". */
    private final Map<String, Account> mByExternalId = new HashMap<>();
    private final Map<String, Account> mByToken = new HashMap<>();
    /** WeChat codes are good once. */
    private final Set<String> mUsedCodes = new HashSet<>();

    /** The answer to an account request, or null when the path is not one. */
    StubServer.Response handle(StubServer.Request r) {
        switch (r.path) {
            case "/app/v3/user/login":
                return login(r);
            case "/app/v3/user/info":
            case "/app/v3/user/bind":
            case "/app/v3/user/unbind":
                break;
            default:
                return null;
        }
        Account account = user(r);
        if (account == null) {
            return error(NOT_LOGGED_IN, "请先登录");
        }
        if (r.path.endsWith("/bind")) {
            JsonObject body = body(r);
            if (!body.has("name") || !body.has("token") || body.get("name").getAsString().isEmpty()) {
                return error(1, "绑定失败");
            }
            account.bound = body.get("name").getAsString();
        } else if (r.path.endsWith("/unbind")) {
            account.bound = "";
        }
        JsonObject info = render(account);
        info.addProperty("account", account.bound);
        return ok(info);
    }

    /** The user whose token the request carries, or null. */
    Account user(StubServer.Request r) {
        String token = r.query.get("token");
        return token == null ? null : mByToken.get(token);
    }

    /**
     * QQ sends openid and access_token, Weibo uid and access_token, WeChat a one-time code. A code
     * names no WeChat user here, so WeChat has one user per device (the "cuid" header), as the
     * other platforms' stand-ins do. Each sign-in gets a new token.
     */
    private StubServer.Response login(StubServer.Request r) {
        JsonObject auth = body(r);
        String type = string(auth, "type");
        String externalId;
        String label;
        if ("qq".equals(type) && !string(auth, "access_token").isEmpty()) {
            externalId = string(auth, "openid");
            label = "QQ用户";
        } else if ("weibo".equals(type) && !string(auth, "access_token").isEmpty()) {
            externalId = string(auth, "uid");
            label = "微博用户";
        } else if ("weixin".equals(type) && !string(auth, "code").isEmpty()
                && mUsedCodes.add(string(auth, "code"))) {
            externalId = r.header("cuid");
            label = "微信用户";
        } else {
            return error(1, "登录失败");
        }
        if (externalId == null || externalId.isEmpty()) {
            return error(1, "登录失败");
        }
        Account account = mByExternalId.get(type + ":" + externalId);
        if (account == null) {
            String id = String.valueOf(10001 + mByExternalId.size());
            account = new Account(id, label + id);
            mByExternalId.put(type + ":" + externalId, account);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        mByToken.put(token, account);
        JsonObject user = render(account);
        user.addProperty("token", token);
        return ok(user);
    }

    private static JsonObject render(Account account) {
        JsonObject user = new JsonObject();
        user.addProperty("id", account.id);
        user.addProperty("name", account.name);
        user.addProperty("avatar", "http://cdn.example/img/avatar" + account.id + "_96x96.png");
        return user;
    }

    private static String string(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }

    private static JsonObject body(StubServer.Request r) {
        return JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static StubServer.Response ok(JsonObject result) {
        JsonObject json = new JsonObject();
        json.addProperty("code", 0);
        json.add("result", result);
        return StubServer.Response.json(json);
    }

    private static StubServer.Response error(int code, String msg) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("msg", msg);
        return StubServer.Response.json(json);
    }
}
