// Stand-in for the app's JSON API and report hosts: channels, feeds and uploaders from seed.json,
// and likes, favourites, follows, feedback and reports kept in memory per "cuid" header.
package stubserver;

import static stubserver.StubServer.Response.code;
import static stubserver.StubServer.Response.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes by path only: the hosts the app uses for one API differ only as literals. Answers are
 * computed from the seed and the per-user state at request time.
 */
class Api {
    private static final Pattern UPLOADER = Pattern.compile("/app/v3/uploader/([^/]+)(/timeline|/follow|/unfollow)?");
    private static final Pattern ACTION = Pattern.compile("/app/v2/([^/]+)/(thumbup|bookmark|delbookmark)");
    private static final Pattern CHANNEL = Pattern.compile("/app/v3/([^/]+)/(warp)?");

    /** Items newest first; each channel, timeline and uploader page is a filtered view of it. */
    private final List<JsonObject> mItems = new ArrayList<>();
    private final Map<String, JsonObject> mItemsById = new HashMap<>();
    private final Map<String, JsonObject> mUploaders = new LinkedHashMap<>();
    private final Map<String, JsonObject> mChannels = new LinkedHashMap<>();
    private final JsonObject mAdv;

    private final Map<String, User> mUsers = new HashMap<>();
    private final List<JsonObject> mReports = new ArrayList<>();
    private final List<JsonObject> mFeedback = new ArrayList<>();
    private final Accounts mAccounts = new Accounts();
    private final Comments mComments = new Comments(mAccounts);
    /** Fixed seed, so the cross windows repeat from run to run. */
    private final Random mRandom = new Random(1);

    /** What one cuid has done. Favourites and follows keep their order: newest last. */
    private static class User {
        final Set<String> liked = new HashSet<>();
        final Set<String> favoured = new LinkedHashSet<>();
        final Set<String> followed = new LinkedHashSet<>();
    }

    Api() {
        JsonObject seed;
        try (InputStream in = Api.class.getResourceAsStream("/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("seed.json is not on the classpath");
            }
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (JsonElement e : seed.getAsJsonArray("uploaders")) {
            mUploaders.put(e.getAsJsonObject().get("_id").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("channels")) {
            mChannels.put(e.getAsJsonObject().get("path").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("items")) {
            mItems.add(e.getAsJsonObject());
            mItemsById.put(e.getAsJsonObject().get("_id").getAsString(), e.getAsJsonObject());
        }
        // "yyyy-MM-dd HH:mm:ss" sorts as text
        mItems.sort((a, b) -> b.get("publish").getAsString().compareTo(a.get("publish").getAsString()));
        mAdv = seed.getAsJsonObject("adv");
    }

    synchronized List<JsonObject> getReports() {
        return new ArrayList<>(mReports);
    }

    synchronized List<JsonObject> getFeedback() {
        return new ArrayList<>(mFeedback);
    }

    /** A new item of this type with this title, the newest of all: a copy of the newest one of the type. */
    synchronized String publish(String type, String desc) {
        for (JsonObject item : mItems) {
            if (item.get("type").getAsString().equals(type)) {
                JsonObject copy = item.deepCopy();
                String id = "new" + mItemsById.size();
                copy.addProperty("_id", id);
                copy.addProperty("desc", desc);
                copy.addProperty("publish", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                mItems.add(0, copy);
                mItemsById.put(id, copy);
                return id;
            }
        }
        throw new IllegalArgumentException("no item of type " + type);
    }

    /** One more tab, listing the items of one type. */
    synchronized void addChannel(int id, String name, String path, String type) {
        JsonObject channel = new JsonObject();
        channel.addProperty("id", id);
        channel.addProperty("name", name);
        channel.addProperty("path", path);
        channel.addProperty("cross", false);
        JsonArray types = new JsonArray();
        types.add(type);
        channel.add("types", types);
        mChannels.put(path, channel);
    }

    synchronized StubServer.Response handle(StubServer.Request r) {
        String path = r.path;
        String cuid = r.header("cuid");
        User user = mUsers.get(cuid);
        if (user == null) {
            user = new User();
            mUsers.put(cuid, user);
        }

        if (path.equals("/report")) {
            JsonObject report = r.json();
            mReports.add(report);
            return new StubServer.Response(200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        }
        StubServer.Response account = mAccounts.handle(r);
        if (account != null) {
            return account;
        }
        if (path.endsWith(".html")) {
            return page(r);
        }
        final User requester = user;
        StubServer.Response comments = mComments.handle(r,
                id -> mItemsById.containsKey(id) ? renderItem(mItemsById.get(id), requester) : null);
        if (comments != null) {
            return comments;
        }
        switch (path) {
            case "/app/v3/op/tabs":
                return ok(tabs());
            case "/app/v3/op/tags":
                return ok(tags());
            case "/app/v3/op/uploader":
                return ok(recommended(user));
            case "/app/v3/uploaders":
                return ok(byPosition(uploadersByTag(r.query.get("tags"), user), r));
            case "/app/v3/user/followed":
                return ok(byPosition(uploaders(new ArrayList<>(user.followed), true, user), r));
            case "/app/v2/user/bookmarks":
                return ok(byPosition(itemsByIds(new ArrayList<>(user.favoured), user), r));
            case "/app/v3/user/timeline":
                return ok(byCursor(timeline(user.followed, user), r, null));
            case "/app/v3/user/follow_stat":
                return ok(followStatus(r.json().getAsJsonArray("uploader"), user));
            case "/app/v2/user/check":
                return ok(userStatus(r.json().getAsJsonArray("_id"), user));
            case "/app/feedback":
                return feedback(r, cuid);
            default:
                break;
        }

        Matcher m = UPLOADER.matcher(path);
        if (m.matches()) {
            return uploader(m.group(1), m.group(2), r, user);
        }
        m = ACTION.matcher(path);
        if (m.matches()) {
            return action(m.group(1), m.group(2), user);
        }
        m = CHANNEL.matcher(path);
        if (m.matches() && mChannels.containsKey(m.group(1))) {
            JsonObject channel = mChannels.get(m.group(1));
            List<JsonObject> items = channelItems(channel);
            if (m.group(2) != null) {
                return ok(warp(items));
            }
            return ok(byCursor(render(items, user), r, adv(channel, r)));
        }
        return new StubServer.Response(404, "application/json; charset=UTF-8",
                "{\"code\":404}".getBytes(StandardCharsets.UTF_8));
    }

    // ---- answers ----

    private JsonArray tabs() {
        JsonArray tabs = new JsonArray();
        for (JsonObject channel : mChannels.values()) {
            JsonObject tab = new JsonObject();
            tab.add("id", channel.get("id"));
            tab.add("name", channel.get("name"));
            tab.addProperty("url", "http://api.example/app/v3/" + channel.get("path").getAsString() + "/");
            tab.addProperty("type", "FEEDS");
            tab.add("cross", channel.get("cross"));
            tabs.add(tab);
        }
        return tabs;
    }

    private JsonArray tags() {
        Set<String> tags = new LinkedHashSet<>();
        for (JsonObject uploader : mUploaders.values()) {
            for (JsonElement tag : uploader.getAsJsonArray("tags")) {
                tags.add(tag.getAsString());
            }
        }
        JsonArray result = new JsonArray();
        for (String tag : tags) {
            result.add(tag);
        }
        return result;
    }

    /** Uploaders this user does not follow yet, most followed first, at most five. */
    private JsonArray recommended(User user) {
        List<String> ids = new ArrayList<>();
        for (String id : mUploaders.keySet()) {
            if (!user.followed.contains(id)) {
                ids.add(id);
            }
        }
        ids.sort((a, b) -> followerCount(b, user) - followerCount(a, user));
        JsonArray result = new JsonArray();
        for (JsonObject uploader : uploaders(ids.subList(0, Math.min(5, ids.size())), false, user)) {
            result.add(uploader);
        }
        return result;
    }

    private List<JsonObject> uploadersByTag(String tag, User user) {
        List<String> ids = new ArrayList<>();
        for (JsonObject uploader : mUploaders.values()) {
            if (tag == null || uploader.getAsJsonArray("tags").contains(new JsonPrimitive(tag))) {
                ids.add(uploader.get("_id").getAsString());
            }
        }
        return uploaders(ids, false, user);
    }

    /** newestFirst reverses the ids: the user's sets keep the newest last. */
    private List<JsonObject> uploaders(List<String> ids, boolean newestFirst, User user) {
        List<JsonObject> result = new ArrayList<>();
        for (String id : ids) {
            result.add(newestFirst ? 0 : result.size(), renderUploader(id, user));
        }
        return result;
    }

    /** Favourites, newest first. */
    private List<JsonObject> itemsByIds(List<String> ids, User user) {
        List<JsonObject> result = new ArrayList<>();
        for (String id : ids) {
            result.add(0, renderItem(mItemsById.get(id), user));
        }
        return result;
    }

    private List<JsonObject> timeline(Set<String> uploaderIds, User user) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : mItems) {
            if (uploaderIds.contains(item.get("uploader").getAsString())) {
                items.add(item);
            }
        }
        return render(items, user);
    }

    private List<JsonObject> channelItems(JsonObject channel) {
        List<JsonObject> items = new ArrayList<>();
        JsonArray types = channel.getAsJsonArray("types");
        boolean picked = channel.has("picked") && channel.get("picked").getAsBoolean();
        for (JsonObject item : mItems) {
            if (types.contains(item.get("type")) && (!picked || (item.has("picked") && item.get("picked").getAsBoolean()))) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * A random window of the channel for the cross screen: the page starts after offsetID and
     * stops before capID, so the client runs out after a page or two and offers a new warp.
     */
    private JsonObject warp(List<JsonObject> items) {
        int start = 1 + mRandom.nextInt(Math.max(1, items.size() - 2));
        int cap = Math.min(start + 30, items.size() - 1);
        JsonObject result = new JsonObject();
        result.addProperty("offsetID", items.get(start - 1).get("_id").getAsString());
        result.addProperty("capID", items.get(cap).get("_id").getAsString());
        result.addProperty("date", items.get(start).get("publish").getAsString().substring(0, 10));
        return result;
    }

    /** The channel's adv block when the client's "version" is not the current one. */
    private JsonObject adv(JsonObject channel, StubServer.Request r) {
        JsonObject adv = mAdv.getAsJsonObject(channel.get("path").getAsString());
        String version = r.query.get("version");
        if (adv == null || version == null || version.equals(adv.get("version").getAsString())) {
            return null;
        }
        return adv;
    }

    /**
     * Cursor paging over a newest-first list: cap_id keeps items newer than it, offset_id items
     * older than it; the page is the first n left. prev_id / next_id are its newest / oldest ids.
     */
    private JsonObject byCursor(List<JsonObject> items, StubServer.Request r, JsonObject adv) {
        int from = 0;
        int to = items.size();
        String cap = r.query.get("cap_id");
        String offset = r.query.get("offset_id");
        for (int i = 0; i < items.size(); i++) {
            String id = items.get(i).get("_id").getAsString();
            if (id.equals(cap)) {
                to = i;
            }
            if (id.equals(offset)) {
                from = i + 1;
            }
        }
        List<JsonObject> page = items.subList(Math.min(from, to), Math.min(from + count(r), to));
        JsonObject result = list(page, adv);
        if (!page.isEmpty()) {
            result.add("prev_id", page.get(0).get("_id"));
            result.add("next_id", page.get(page.size() - 1).get("_id"));
        }
        return result;
    }

    /** Position paging: p items are already held, the page is the next n. */
    private JsonObject byPosition(List<JsonObject> items, StubServer.Request r) {
        int from = Math.min(Integer.parseInt(r.query.getOrDefault("p", "0")), items.size());
        return list(items.subList(from, Math.min(from + count(r), items.size())), null);
    }

    private static int count(StubServer.Request r) {
        return Integer.parseInt(r.query.getOrDefault("n", "20"));
    }

    private static JsonObject list(List<JsonObject> page, JsonObject adv) {
        JsonObject result = new JsonObject();
        JsonArray data = new JsonArray();
        for (JsonObject item : page) {
            data.add(item);
        }
        result.add("data", data);
        if (adv != null) {
            result.add("adv", adv);
        }
        return result;
    }

    private JsonObject followStatus(JsonArray ids, User user) {
        JsonObject result = new JsonObject();
        for (JsonElement id : ids) {
            result.addProperty(id.getAsString(), user.followed.contains(id.getAsString()));
        }
        return result;
    }

    private JsonObject userStatus(JsonArray ids, User user) {
        JsonObject result = new JsonObject();
        for (JsonElement id : ids) {
            JsonObject status = new JsonObject();
            status.addProperty("thumbUp", user.liked.contains(id.getAsString()));
            status.addProperty("bookmark", user.favoured.contains(id.getAsString()));
            result.add(id.getAsString(), status);
        }
        return result;
    }

    private StubServer.Response uploader(String id, String what, StubServer.Request r, User user) {
        if (!mUploaders.containsKey(id)) {
            return code(1);
        }
        if (what == null) {
            return ok(renderUploader(id, user));
        }
        if (what.equals("/timeline")) {
            return ok(byCursor(timeline(Collections.singleton(id), user), r, null));
        }
        // code 2: already in that state, which the app also takes as success
        boolean changed = what.equals("/follow") ? user.followed.add(id) : user.followed.remove(id);
        return code(changed ? 0 : 2);
    }

    private StubServer.Response action(String id, String action, User user) {
        if (!mItemsById.containsKey(id)) {
            return code(1);
        }
        boolean changed;
        if (action.equals("thumbup")) {
            changed = user.liked.add(id);
        } else if (action.equals("bookmark")) {
            changed = user.favoured.add(id);
        } else {
            changed = user.favoured.remove(id);
        }
        return code(changed ? 0 : 2);
    }

    private StubServer.Response feedback(StubServer.Request r, String cuid) {
        JsonElement content = r.json().get("content");
        if (content == null || content.getAsString().trim().isEmpty()) {
            return code(1);
        }
        JsonObject feedback = new JsonObject();
        feedback.addProperty("cuid", cuid);
        feedback.add("content", content);
        mFeedback.add(feedback);
        return code(0);
    }

    /** The share pages and the ad pages: a plain page naming what it shows. */
    private StubServer.Response page(StubServer.Request r) {
        JsonObject item = mItemsById.get(r.query.get("id"));
        String title = item != null ? item.get("desc").getAsString()
                : r.query.containsKey("desc") ? r.query.get("desc") : r.host + r.path;
        title = title.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1></body></html>";
        return new StubServer.Response(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- rendering with per-user state ----

    private List<JsonObject> render(List<JsonObject> items, User user) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject item : items) {
            result.add(renderItem(item, user));
        }
        return result;
    }

    private JsonObject renderItem(JsonObject seed, User user) {
        JsonObject item = seed.deepCopy();
        String id = seed.get("_id").getAsString();
        int likes = 0;
        int favours = 0;
        // the others' only: the app adds the user's own like and favourite to the counts it shows
        for (User u : mUsers.values()) {
            likes += u != user && u.liked.contains(id) ? 1 : 0;
            favours += u != user && u.favoured.contains(id) ? 1 : 0;
        }
        item.addProperty("thumbUp", seed.get("thumbUp").getAsInt() + likes);
        item.addProperty("thumbUpStatus", user.liked.contains(id));
        item.addProperty("bookmarkCount", seed.get("bookmarkCount").getAsInt() + favours);
        item.addProperty("bookmarkStatus", user.favoured.contains(id));
        item.add("uploader", renderUploader(seed.get("uploader").getAsString(), user));
        return item;
    }

    private JsonObject renderUploader(String id, User user) {
        JsonObject uploader = mUploaders.get(id).deepCopy();
        int uploaded = 0;
        for (JsonObject item : mItems) {
            uploaded += item.get("uploader").getAsString().equals(id) ? 1 : 0;
        }
        uploader.addProperty("follower_count", followerCount(id, user));
        uploader.addProperty("uploaded_count", uploaded);
        uploader.addProperty("followed", user.followed.contains(id));
        return uploader;
    }

    /** The others' follows only: the app adds the user's own to the count it shows. */
    private int followerCount(String id, User user) {
        int count = mUploaders.get(id).get("follower_count").getAsInt();
        for (User u : mUsers.values()) {
            count += u != user && u.followed.contains(id) ? 1 : 0;
        }
        return count;
    }
}
