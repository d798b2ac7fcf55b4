// Stand-in for the app's account API (app.example/app/v3/user/{login,info,bind,unbind}): users
// made at their first sign-in with QQ, WeChat or Weibo, the tokens they sign in with, and the
// account bound to each. Later screens keep their per-user state on Account too: coins, daily
// sign-ins and invite codes (app.example/app/v3/coin/{info,sign,invite_code,records}, and
// /app/v3/user/friends: who entered the user's code), and the coin store's page with its exchanges
// (store.example/static/share/h5/exchange/).
package stubserver;

import static stubserver.StubServer.Response.error;
import static stubserver.StubServer.Response.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Requests for a user carry its token as the "token" query param; see {@link #user}.
 */
class Accounts {
    /** Code of an answer to a request without a valid token. */
    static final int NOT_LOGGED_IN = 10;
    /** Codes of a refused invite code: unknown, the user's own, or one entered already. */
    static final int WRONG_INVITE_CODE = 20;
    static final int OWN_INVITE_CODE = 21;
    static final int INVITE_CODE_FILLED = 22;
    /** Coins for the 1st to the 7th (and each later) day signed in a row. */
    private static final int[] SIGN_STEP = {10, 15, 20, 25, 30, 35, 40};
    /** Coins for entering a friend's invite code, and for the friend. */
    private static final int INVITE_CODE_REWARD = 40;
    private static final int INVITE_REWARD = 40;
    /** What the tasks promise, as shown: per hot comment, hot comments a day, a friend's sign-ins. */
    private static final int HOT_COMMENT_REWARD = 1;
    private static final int HOT_COMMENT_LIMIT = 5;
    private static final int UNBROKEN_SIGN_REWARD = 20;
    /** The store's page, its exchange request, and its goods: id, name, price in coins. */
    private static final String STORE = "/static/share/h5/exchange/";
    private static final String[][] GOODS = {{"1", "表情包", "10"}, {"2", "话费5元", "500"},
            {"3", "视频会员月卡", "1500"}};

    /** One user of the app. */
    static class Account {
        final String id;
        final String name;
        /** Name of the bound account, "" when none. */
        String bound = "";
        /** The code others enter to name this user as their inviter. */
        final String code = UUID.randomUUID().toString().substring(0, 6).toUpperCase();
        /** Coins granted (positive) and spent (negative), oldest first: coin, title, time. */
        final List<JsonObject> records = new ArrayList<>();
        /** The last day signed in, and the days signed in a row up to it. */
        LocalDate signedOn;
        int signedDays;
        /** Whose code this user entered, and when; null: none yet. */
        Account inviter;
        String invitedAt;
        /** The users who entered this user's code, in that order. */
        final List<Account> friends = new ArrayList<>();

        Account(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** By platform and the user's id there, e.g. "qq:OPENID". */
    private final Map<String, Account> mByExternalId = new HashMap<>();
    private final Map<String, Account> mByToken = new HashMap<>();
    private final Map<String, Account> mByCode = new HashMap<>();
    /** WeChat codes are good once. */
    private final Set<String> mUsedCodes = new HashSet<>();

    /** The answer to an account request, or null when the path is not one. */
    StubServer.Response handle(StubServer.Request r) {
        switch (r.path) {
            case "/app/v3/user/login":
                return login(r);
            case STORE + "index.html":
                return storePage();
            case STORE + "exchange":
                return exchange(r);
            case "/app/v3/user/info":
            case "/app/v3/user/bind":
            case "/app/v3/user/unbind":
            case "/app/v3/user/friends":
            case "/app/v3/coin/info":
            case "/app/v3/coin/sign":
            case "/app/v3/coin/invite_code":
            case "/app/v3/coin/records":
                break;
            default:
                return null;
        }
        Account account = user(r);
        if (account == null) {
            return error(NOT_LOGGED_IN, "请先登录");
        }
        if (r.path.startsWith("/app/v3/coin/") || r.path.endsWith("/friends")) {
            return coins(r, account);
        }
        if (r.path.endsWith("/bind")) {
            JsonObject body = r.json();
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
        JsonObject auth = r.json();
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
            mByCode.put(account.code, account);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        mByToken.put(token, account);
        JsonObject user = render(account);
        user.addProperty("token", token);
        return ok(user);
    }

    /**
     * The goods with their prices; an exchange sends the user id that the page's "gc" interface
     * gives, and shows the answer's message.
     */
    private static StubServer.Response storePage() {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<title>兑换中心</title></head><body><h1>兑换中心</h1><ul>");
        for (String[] goods : GOODS) {
            html.append("<li>").append(goods[1]).append(" ").append(goods[2]).append("金币 <button onclick=\"exchange('")
                    .append(goods[0]).append("')\">兑换</button></li>");
        }
        html.append("</ul><p id=\"msg\"></p><script>function exchange(goods) {"
                + " var xhr = new XMLHttpRequest();"
                + " xhr.open('POST', 'exchange?uid=' + encodeURIComponent(gc.getUid()) + '&goods=' + goods);"
                + " xhr.onload = function () { document.getElementById('msg').textContent = JSON.parse(xhr.responseText).msg; };"
                + " xhr.send(); }</script></body></html>");
        return new StubServer.Response(200, "text/html; charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Takes the goods' price from the user's coins as a record titled after the goods, if they suffice. */
    private StubServer.Response exchange(StubServer.Request r) {
        Account account = null;
        for (Account a : mByExternalId.values()) {
            if (a.id.equals(r.query.get("uid"))) {
                account = a;
            }
        }
        if (account == null) {
            return error(NOT_LOGGED_IN, "请先登录");
        }
        for (String[] goods : GOODS) {
            if (goods[0].equals(r.query.get("goods"))) {
                int price = Integer.parseInt(goods[2]);
                if (records(account, LocalDate.now()).get("total").getAsInt() < price) {
                    return error(1, "金币不足");
                }
                grant(account, -price, goods[1]);
                return error(0, "兑换成功");
            }
        }
        return error(1, "没有这件商品");
    }

    private StubServer.Response coins(StubServer.Request r, Account account) {
        LocalDate today = LocalDate.now();
        int coin;
        switch (r.path) {
            case "/app/v3/coin/sign":
                if (today.equals(account.signedOn)) {
                    return error(1, "今天已经签到过了");
                }
                account.signedDays = today.minusDays(1).equals(account.signedOn) ? account.signedDays + 1 : 1;
                account.signedOn = today;
                coin = SIGN_STEP[Math.min(account.signedDays, SIGN_STEP.length) - 1];
                grant(account, coin, "签到");
                break;
            case "/app/v3/coin/invite_code":
                Account inviter = mByCode.get(string(r.json(), "code").toUpperCase());
                if (account.inviter != null) {
                    return error(INVITE_CODE_FILLED, "已经填写过邀请码了");
                } else if (inviter == null) {
                    return error(WRONG_INVITE_CODE, "邀请码不正确");
                } else if (inviter == account) {
                    return error(OWN_INVITE_CODE, "不能填写自己的邀请码哦");
                }
                account.inviter = inviter;
                account.invitedAt = now();
                inviter.friends.add(account);
                coin = INVITE_CODE_REWARD;
                grant(account, coin, "填写邀请码");
                grant(inviter, INVITE_REWARD, "邀请好友" + account.name);
                break;
            case "/app/v3/coin/records":
                return ok(records(account, today));
            case "/app/v3/user/friends":
                // newest first, by position: "p" held, "n" wanted
                JsonArray page = new JsonArray();
                int from = Integer.parseInt(r.query.getOrDefault("p", "0"));
                int to = Math.min(from + Integer.parseInt(r.query.getOrDefault("n", "20")), account.friends.size());
                for (int i = from; i < to; i++) {
                    Account friend = account.friends.get(account.friends.size() - 1 - i);
                    JsonObject row = render(friend);
                    row.addProperty("time", friend.invitedAt);
                    page.add(row);
                }
                JsonObject friends = new JsonObject();
                friends.add("data", page);
                return ok(friends);
            default:
                coin = 0;
                break;
        }
        // the coin centre's GoldInfo, with the coins just granted and the user's own code
        JsonObject records = records(account, today);
        JsonObject info = new JsonObject();
        info.add("all", records.get("total"));
        info.add("today", records.get("today"));
        boolean todaySigned = today.equals(account.signedOn);
        boolean unbroken = todaySigned || today.minusDays(1).equals(account.signedOn);
        info.addProperty("signed", unbroken ? account.signedDays : 0);
        info.addProperty("todaySigned", todaySigned);
        JsonArray step = new JsonArray();
        for (int s : SIGN_STEP) {
            step.add(s);
        }
        info.add("signStep", step);
        info.addProperty("inviteCode", INVITE_CODE_REWARD);
        info.addProperty("comment", HOT_COMMENT_REWARD);
        info.addProperty("hotCommentLimit", HOT_COMMENT_LIMIT);
        info.addProperty("invite", INVITE_REWARD);
        info.addProperty("unbrokenSign", UNBROKEN_SIGN_REWARD);
        info.addProperty("inviteCodeFilled", account.inviter != null);
        info.addProperty("coin", coin);
        info.addProperty("code", account.code);
        return ok(info);
    }

    /** The coins ("total", "today": granted today) and the records, newest first. */
    private static JsonObject records(Account account, LocalDate today) {
        int total = 0;
        int todayCoins = 0;
        JsonArray income = new JsonArray();
        JsonArray expense = new JsonArray();
        for (int i = account.records.size() - 1; i >= 0; i--) {
            JsonObject record = account.records.get(i);
            int coin = record.get("coin").getAsInt();
            total += coin;
            if (coin > 0 && record.get("time").getAsString().startsWith(today.toString())) {
                todayCoins += coin;
            }
            (coin > 0 ? income : expense).add(record);
        }
        JsonObject result = new JsonObject();
        result.addProperty("total", total);
        result.addProperty("today", todayCoins);
        result.add("income", income);
        result.add("expense", expense);
        return result;
    }

    private static void grant(Account account, int coin, String title) {
        JsonObject record = new JsonObject();
        record.addProperty("coin", coin);
        record.addProperty("title", title);
        record.addProperty("time", now());
        account.records.add(record);
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    static JsonObject render(Account account) {
        JsonObject user = new JsonObject();
        user.addProperty("id", account.id);
        user.addProperty("name", account.name);
        user.addProperty("avatar", "http://cdn.example/img/avatar" + account.id + "_96x96.png");
        return user;
    }

    private static String string(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }
}
