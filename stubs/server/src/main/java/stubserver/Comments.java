// Stand-in for the app's comment and message API (app.example/app/v3/comment/..., /message/...):
// comments on the feed items, replies and likes between users, and each user's messages from them
// with read and cleared marks per tab.
package stubserver;

import static stubserver.StubServer.Response.code;
import static stubserver.StubServer.Response.error;
import static stubserver.StubServer.Response.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Users are the ones of {@link Accounts}; a request names its user with the "token" param. Lists
 * are newest first with position paging ("p" held, "n" wanted). Every comment, like and hot mark
 * gets the next number of one sequence, which orders them and decides read and cleared.
 */
class Comments {
    /** Message tabs, in the app's order: replies to me, likes I received, my hot comments. */
    private static final String[] TABS = {"replies", "likes", "hot"};
    /** A comment is hot from this many likes by other users. */
    private static final int HOT_LIKES = 1;

    private static final Pattern LIKE = Pattern.compile("/app/v3/comment/([^/]+)/like");
    private static final Pattern MESSAGES = Pattern.compile("/app/v3/message/([a-z]+)(/read|/clear)?");

    private static class Comment {
        String id;
        String item;
        String content;
        Accounts.Account user;
        Comment replyTo;
        long seq;
        /** Sequence number of the like that made it hot, 0 while it is not. */
        long hotSeq;
        final Set<Accounts.Account> likers = new LinkedHashSet<>();
    }

    private static class Like {
        Comment comment;
        Accounts.Account user;
        long seq;
    }

    private final Accounts mAccounts;
    /** Oldest first. */
    private final List<Comment> mComments = new ArrayList<>();
    private final Map<String, Comment> mById = new HashMap<>();
    private final List<Like> mLikes = new ArrayList<>();
    /** Per user id: the last sequence number read, and cleared, in each tab. */
    private final Map<String, long[]> mRead = new HashMap<>();
    private final Map<String, long[]> mCleared = new HashMap<>();
    private long mSeq;

    Comments(Accounts accounts) {
        mAccounts = accounts;
    }

    /**
     * The answer to a comment or message request, or null when the path is not one.
     *
     * @param items the feed item with the id as the requester sees it, null for an unknown id
     */
    StubServer.Response handle(StubServer.Request r, Function<String, JsonObject> items) {
        Accounts.Account user = mAccounts.user(r);
        if (r.path.equals("/app/v3/comment/list")) {
            JsonObject item = items.apply(r.query.get("id"));
            if (item == null) {
                return code(1);
            }
            List<JsonObject> comments = new ArrayList<>();
            for (Comment c : mComments) {
                if (c.item.equals(item.get("_id").getAsString())) {
                    comments.add(0, render(c, user));
                }
            }
            JsonObject result = page(comments, r);
            result.add("item", item);
            return ok(result);
        }
        Matcher like = LIKE.matcher(r.path);
        Matcher messages = MESSAGES.matcher(r.path);
        boolean isMessages = messages.matches() && (messages.group(1).equals("count") || tab(messages.group(1)) >= 0);
        if (!r.path.equals("/app/v3/comment/add") && !like.matches() && !isMessages) {
            return null;
        }
        if (user == null) {
            return error(Accounts.NOT_LOGGED_IN, "请先登录");
        }
        if (like.matches()) {
            return like(mById.get(like.group(1)), user);
        }
        if (!isMessages) {
            return add(r.json(), user, items);
        }
        if (messages.group(1).equals("count")) {
            JsonObject counts = new JsonObject();
            for (int tab = 0; tab < TABS.length; tab++) {
                int unread = 0;
                for (JsonObject message : messages(tab, user)) {
                    unread += message.get("seq").getAsLong() > marks(mRead, user)[tab] ? 1 : 0;
                }
                counts.addProperty(TABS[tab], unread);
            }
            return ok(counts);
        }
        int tab = tab(messages.group(1));
        if (messages.group(2) == null) {
            return ok(page(messages(tab, user), r));
        }
        // read and clear both take everything up to now
        marks(messages.group(2).equals("/read") ? mRead : mCleared, user)[tab] = mSeq;
        return code(0);
    }

    private StubServer.Response add(JsonObject body, Accounts.Account user, Function<String, JsonObject> items) {
        String content = body.has("content") ? body.get("content").getAsString() : "";
        String item = body.has("id") ? body.get("id").getAsString() : "";
        String replyTo = body.has("replyTo") ? body.get("replyTo").getAsString() : "";
        if (content.trim().isEmpty() || items.apply(item) == null
                || (!replyTo.isEmpty() && !mById.containsKey(replyTo))) {
            return error(1, "评论失败");
        }
        Comment c = new Comment();
        c.seq = ++mSeq;
        c.id = "c" + c.seq;
        c.item = item;
        c.content = content;
        c.user = user;
        c.replyTo = mById.get(replyTo);
        mComments.add(c);
        mById.put(c.id, c);
        return ok(render(c, user));
    }

    /** Code 2: liked already, which the app takes as success too. */
    private StubServer.Response like(Comment c, Accounts.Account user) {
        if (c == null) {
            return code(1);
        }
        if (!c.likers.add(user)) {
            return code(2);
        }
        Like like = new Like();
        like.comment = c;
        like.user = user;
        like.seq = ++mSeq;
        mLikes.add(like);
        if (c.hotSeq == 0 && likesByOthers(c) >= HOT_LIKES) {
            c.hotSeq = like.seq;
        }
        return code(0);
    }

    /**
     * The user's messages in a tab after its cleared mark, newest first: {"_id", "seq", "user"
     * (who replied or liked; the user himself for a hot comment), "comment"}. A reply's comment
     * is the reply; a like's and a hot mark's are the user's own comment.
     */
    private List<JsonObject> messages(int tab, Accounts.Account user) {
        long cleared = marks(mCleared, user)[tab];
        List<JsonObject> result = new ArrayList<>();
        if (tab == 0) {
            for (Comment c : mComments) {
                if (c.replyTo != null && c.replyTo.user == user && c.user != user && c.seq > cleared) {
                    result.add(0, message(c.seq, c.user, c, user));
                }
            }
        } else if (tab == 1) {
            for (Like like : mLikes) {
                if (like.comment.user == user && like.user != user && like.seq > cleared) {
                    result.add(0, message(like.seq, like.user, like.comment, user));
                }
            }
        } else {
            for (Comment c : mComments) {
                if (c.user == user && c.hotSeq > cleared) {
                    result.add(message(c.hotSeq, user, c, user));
                }
            }
            result.sort((a, b) -> Long.compare(b.get("seq").getAsLong(), a.get("seq").getAsLong()));
        }
        return result;
    }

    private JsonObject message(long seq, Accounts.Account from, Comment c, Accounts.Account viewer) {
        JsonObject message = new JsonObject();
        message.addProperty("_id", "m" + seq);
        message.addProperty("seq", seq);
        message.add("user", Accounts.render(from));
        message.add("comment", render(c, viewer));
        return message;
    }

    /** A comment as the viewer (null when signed out) sees it. */
    private JsonObject render(Comment c, Accounts.Account viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("_id", c.id);
        json.addProperty("item", c.item);
        json.addProperty("content", c.content);
        json.add("user", Accounts.render(c.user));
        if (c.replyTo != null) {
            JsonObject replyTo = new JsonObject();
            replyTo.addProperty("_id", c.replyTo.id);
            replyTo.addProperty("content", c.replyTo.content);
            replyTo.add("user", Accounts.render(c.replyTo.user));
            json.add("replyTo", replyTo);
        }
        json.addProperty("likes", c.likers.size());
        json.addProperty("liked", c.likers.contains(viewer));
        return json;
    }

    private static int likesByOthers(Comment c) {
        return c.likers.size() - (c.likers.contains(c.user) ? 1 : 0);
    }

    private static long[] marks(Map<String, long[]> marks, Accounts.Account user) {
        long[] m = marks.get(user.id);
        if (m == null) {
            m = new long[TABS.length];
            marks.put(user.id, m);
        }
        return m;
    }

    private static int tab(String name) {
        for (int i = 0; i < TABS.length; i++) {
            if (TABS[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static JsonObject page(List<JsonObject> items, StubServer.Request r) {
        int from = Math.min(Integer.parseInt(r.query.getOrDefault("p", "0")), items.size());
        int to = Math.min(from + Integer.parseInt(r.query.getOrDefault("n", "20")), items.size());
        JsonArray data = new JsonArray();
        for (JsonElement e : items.subList(from, to)) {
            data.add(e);
        }
        JsonObject result = new JsonObject();
        result.add("data", data);
        return result;
    }
}
