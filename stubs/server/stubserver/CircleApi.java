/*
 * Dispatches each request on its method and path to one handler, and returns null for any route it
 * doesn't know. Handlers read and change the shared Store: the comment map, per-post and
 * per-comment like sets keyed by device, and fields of the signed-in user. comment() builds one
 * comment's JSON and calls itself once, with withReplies false, to embed at most two replies. A
 * reply's parentId is always a first-level comment, so threads stay two levels deep. Lists are
 * paged by finding lastId and starting just after it, PAGE at a time, and an unknown lastId starts
 * again at the top. Messages are derived on each call from comments whose toUserId is the user,
 * and the unread count compares them with messagesReadAt, which moves forward when the first page
 * of messages is read.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import stubserver.Json.Resp;

/**
 * Stand-in for the app's backend: the comment service (quanzi/*). Comments and replies are kept
 * per post (an article's or video's topicId); likes are per device, since the app sends no
 * account on quanzi/like; posting and messages need the accountId + userToken headers of a
 * signed-in user. Replies to a user's comment by someone else are that user's messages.
 */
final class CircleApi {
    static final int OK = 100;
    static final int NOT_SIGNED_IN = 203;
    static final int EMPTY_TEXT = 204;
    static final int PAGE = 20;

    private final Store store;
    private final StubServer server;

    CircleApi(Store store, StubServer server) {
        this.store = store;
        this.server = server;
    }

    Resp handle(Req req) {
        switch (req.method + " " + req.path) {
            case "POST quanzi/user/login":
                return login(req);
            case "POST quanzi/replyPosts":
                return reply(req);
            case "POST quanzi/postInfo":
                return postInfo(req);
            case "GET quanzi/topComments":
                return topComments(req);
            case "GET quanzi/like":
                return like(req);
            case "GET quanzi/messages":
                return messages(req);
            case "GET quanzi/user/message/noticecount":
                return noticeCount(req);
            case "GET quanzi/userConfig":
                return userConfig(req);
            default:
                return null;
        }
    }

    /** Takes the circle profile (nickname, avatar) of the signed-in user. */
    private Resp login(Req req) {
        Store.User user = store.circleUser(req);
        if (user == null) {
            return Json.circle(NOT_SIGNED_IN, "Sign in required", null);
        }
        String nickName = req.param("nickName");
        String avatarUrl = req.param("avatarUrl");
        if (nickName != null && !nickName.isEmpty()) {
            user.nickname = nickName;
        }
        if (avatarUrl != null && !avatarUrl.isEmpty()) {
            user.avatar = avatarUrl;
        }
        return Json.circle(OK, "success", null);
    }

    /** Content (article or video) whose post id this is, or null. */
    private JsonObject content(String postId) {
        for (JsonObject a : store.articles.values()) {
            if (a.get("topicId").getAsString().equals(postId)) {
                return a;
            }
        }
        for (JsonObject v : store.videos.values()) {
            if (v.get("topicId").getAsString().equals(postId)) {
                return v;
            }
        }
        return null;
    }

    /**
     * Form {postId, commentId (the first-level comment replied under), toUserId, toCommentId,
     * text (Base64), product}.
     */
    private Resp reply(Req req) {
        Store.User user = store.circleUser(req);
        if (user == null) {
            return Json.circle(NOT_SIGNED_IN, "Sign in required", null);
        }
        String postId = req.param("postId");
        if (postId == null || content(postId) == null) {
            return Json.circle(201, "No such post", null);
        }
        String text = decode(req.param("text"));
        if (text == null || text.trim().isEmpty()) {
            return Json.circle(EMPTY_TEXT, "Empty comment", null);
        }
        Store.Comment comment = new Store.Comment();
        comment.id = store.newId();
        comment.postId = postId;
        comment.userId = user.userId;
        comment.text = text.trim();
        comment.time = System.currentTimeMillis();
        String parentId = req.param("commentId");
        if (parentId != null) {
            Store.Comment parent = store.comments.get(parentId);
            if (parent == null || !parent.postId.equals(postId)) {
                return Json.circle(202, "No such comment", null);
            }
            comment.parentId = parent.parentId != null ? parent.parentId : parent.id;
            Store.Comment to = store.comments.get(req.param("toCommentId"));
            to = to != null ? to : parent;
            comment.toCommentId = to.id;
            comment.toUserId = to.userId;
        }
        store.comments.put(comment.id, comment);
        return Json.circle(OK, "success", Json.obj("comment", comment(comment, req.device(), true)));
    }

    private static String decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    JsonObject comment(Store.Comment c, String device, boolean withReplies) {
        Store.User author = store.users.get(c.userId);
        List<Store.Comment> replies = store.commentsOf(c.postId, c.id);
        JsonObject o = new JsonObject();
        o.addProperty("commentId", c.id);
        o.addProperty("postId", c.postId);
        o.addProperty("referId", c.postId);
        o.addProperty("type", c.parentId == null ? "1" : "2");
        o.addProperty("role", 0);
        o.addProperty("replyCnt", replies.size());
        o.addProperty("commentCount", String.valueOf(replies.size()));
        o.addProperty("createTime", Store.formatTime(c.time));
        o.addProperty("createTimestamp", c.time);
        o.addProperty("text", c.text);
        o.add("url", new JsonArray());
        o.addProperty("replyerUserId", c.userId);
        o.addProperty("replyerNickName", author != null ? author.nickname : null);
        o.addProperty("replyerAvatarUrl", author != null ? server.abs(author.avatar) : null);
        if (c.toCommentId != null && !c.toCommentId.equals(c.parentId)) {
            Store.Comment to = store.comments.get(c.toCommentId);
            Store.User toUser = store.users.get(c.toUserId);
            o.addProperty("toUserText", to != null ? to.text : null);
            o.addProperty("toNickName", toUser != null ? toUser.nickname : null);
        }
        o.addProperty("like", c.likes.contains(device) ? "1" : "0");
        o.addProperty("likeCount", String.valueOf(c.likes.size()));
        if (withReplies) {
            JsonArray first = new JsonArray();
            for (int i = 0; i < replies.size() && i < 2; i++) {
                first.add(comment(replies.get(i), device, false));
            }
            o.add("replies", first);
        }
        return o;
    }

    /**
     * Without commentId: the post's first-level comments, newest first, PAGE at a time after
     * lastId, with the post's counts and this device's like. With commentId: that comment and its
     * replies, oldest first.
     */
    private Resp postInfo(Req req) {
        String postId = req.param("postId");
        if (postId == null || content(postId) == null) {
            return Json.circle(201, "No such post", null);
        }
        String commentId = req.query.get("commentId");
        String device = req.device();
        JsonObject out = new JsonObject();
        List<Store.Comment> list;
        if (commentId != null) {
            Store.Comment parent = store.comments.get(commentId);
            if (parent == null) {
                return Json.circle(202, "No such comment", null);
            }
            out.add("comment", comment(parent, device, false));
            list = store.commentsOf(postId, parent.id);
        } else {
            list = store.commentsOf(postId, null);
            Collections.reverse(list);
        }
        String lastId = req.form.get("lastId");
        int start = 0;
        for (int i = 0; lastId != null && i < list.size(); i++) {
            if (list.get(i).id.equals(lastId)) {
                start = i + 1;
            }
        }
        JsonArray comments = new JsonArray();
        for (int i = start; i < list.size() && i < start + PAGE; i++) {
            JsonObject c = comment(list.get(i), device, commentId == null);
            c.addProperty("floor", String.valueOf(i + 1));
            comments.add(c);
        }
        Set<String> likes = store.likesOf(postId);
        JsonObject post = new JsonObject();
        post.addProperty("postId", postId);
        post.addProperty("commentCount", String.valueOf(store.commentCount(postId)));
        post.addProperty("like", likes.contains(device) ? "1" : "0");
        post.addProperty("likeCount", String.valueOf(likes.size()));
        post.add("comments", comments);
        out.add("post", post);
        Store.User user = store.circleUser(req);
        if (user != null) {
            out.addProperty("currentUserId", user.userId);
        }
        return Json.circle(OK, "success", out);
    }

    /** The most liked first-level comments of a post (liked at least once), at most three. */
    private Resp topComments(Req req) {
        String postId = req.param("postId");
        List<Store.Comment> list = new ArrayList<>();
        for (Store.Comment c : store.commentsOf(postId == null ? "" : postId, null)) {
            if (!c.likes.isEmpty()) {
                list.add(c);
            }
        }
        list.sort((a, b) -> b.likes.size() - a.likes.size());
        JsonArray out = new JsonArray();
        for (int i = 0; i < list.size() && i < 3; i++) {
            out.add(comment(list.get(i), req.device(), true));
        }
        JsonObject extra = new JsonObject();
        extra.add("data", out);
        return Json.circle(OK, "success", extra);
    }

    /** like "1" or "0" on a post, or on one of its comments when commentId is given. */
    private Resp like(Req req) {
        String postId = req.param("postId");
        String commentId = req.param("commentId");
        boolean like = "1".equals(req.param("like"));
        Set<String> likes;
        if (commentId != null && !commentId.isEmpty()) {
            Store.Comment c = store.comments.get(commentId);
            if (c == null) {
                return Json.circle(202, "No such comment", null);
            }
            likes = c.likes;
        } else {
            if (postId == null || content(postId) == null) {
                return Json.circle(201, "No such post", null);
            }
            likes = store.likesOf(postId);
        }
        if (like) {
            likes.add(req.device());
        } else {
            likes.remove(req.device());
        }
        JsonObject extra = new JsonObject();
        extra.add("data", Json.obj("likeCount", String.valueOf(likes.size())));
        return Json.circle(OK, "success", extra);
    }

    /** Replies by others to the user's comments, newest first. */
    private List<Store.Comment> inbox(Store.User user) {
        List<Store.Comment> list = new ArrayList<>();
        for (Store.Comment c : store.comments.values()) {
            if (user.userId.equals(c.toUserId) && !user.userId.equals(c.userId)) {
                list.add(c);
            }
        }
        list.sort((a, b) -> Long.compare(b.time, a.time));
        return list;
    }

    /** PAGE messages after lastId; the first page marks all as read. */
    private Resp messages(Req req) {
        Store.User user = store.circleUser(req);
        if (user == null) {
            return Json.circle(NOT_SIGNED_IN, "Sign in required", null);
        }
        List<Store.Comment> inbox = inbox(user);
        String lastId = req.param("lastId");
        int start = 0;
        for (int i = 0; lastId != null && i < inbox.size(); i++) {
            if (inbox.get(i).id.equals(lastId)) {
                start = i + 1;
            }
        }
        if (lastId == null && !inbox.isEmpty()) {
            user.messagesReadAt = inbox.get(0).time;
        }
        JsonArray messages = new JsonArray();
        for (int i = start; i < inbox.size() && i < start + PAGE; i++) {
            messages.add(message(inbox.get(i)));
        }
        JsonObject extra = new JsonObject();
        extra.add("messages", messages);
        return Json.circle(OK, "success", extra);
    }

    private JsonObject message(Store.Comment reply) {
        Store.User from = store.users.get(reply.userId);
        Store.Comment to = store.comments.get(reply.toCommentId);
        JsonObject content = content(reply.postId);
        JsonObject info = new JsonObject();
        info.addProperty("name", from != null ? from.nickname : null);
        info.addProperty("avatar", from != null ? server.abs(from.avatar) : null);
        info.addProperty("displayTime", reply.time);
        info.addProperty("ctt", to != null ? to.text : "");
        info.addProperty("reply", reply.text);
        JsonArray url = new JsonArray();
        JsonArray images = content.has("imgUrls") ? content.getAsJsonArray("imgUrls") : content.getAsJsonArray("coverUrls");
        if (images.size() > 0) {
            url.add(server.abs(images.get(0).getAsString()));
        }
        info.add("url", url);
        JsonObject detail = new JsonObject();
        detail.addProperty("firstCommentId", Integer.parseInt(reply.parentId));
        detail.addProperty("secondCommentId", Integer.parseInt(reply.id));
        detail.addProperty("replyCommentId", Integer.parseInt(reply.id));
        detail.addProperty("replyType", 1);
        detail.addProperty("postId", reply.postId);
        detail.addProperty("title", content.get("title").getAsString());
        detail.add("info", info);
        detail.addProperty("sysTime", System.currentTimeMillis());
        JsonObject message = new JsonObject();
        message.addProperty("messageId", reply.id);
        message.addProperty("type", 1);
        message.addProperty("role", 0);
        message.add("detail", detail);
        return message;
    }

    private Resp noticeCount(Req req) {
        Store.User user = store.circleUser(req);
        if (user == null) {
            return Json.circle(NOT_SIGNED_IN, "Sign in required", null);
        }
        int unread = 0;
        for (Store.Comment c : inbox(user)) {
            if (c.time > user.messagesReadAt) {
                unread++;
            }
        }
        JsonObject extra = new JsonObject();
        extra.addProperty("msgCount", unread);
        return Json.circle(OK, "success", extra);
    }

    /** Reads, or with isPush sets, the user's push switch. */
    private Resp userConfig(Req req) {
        Store.User user = store.circleUser(req);
        if (user == null) {
            return Json.circle(NOT_SIGNED_IN, "Sign in required", null);
        }
        if (req.param("isPush") != null) {
            user.push = req.intParam("isPush", user.push);
        }
        JsonObject extra = new JsonObject();
        extra.addProperty("isPush", user.push);
        extra.add("data", Json.obj("isPush", user.push));
        return Json.circle(OK, "success", extra);
    }
}
