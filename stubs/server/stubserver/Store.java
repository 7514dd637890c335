package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Stand-in for the app's backend: the in-memory state (countries, channels, labels, articles,
 * videos, comments, likes, follows, favorites, accounts, tokens, SMS codes), seeded from
 * seed.json beside this class. Every handler of {@link StubServer} reads and changes it under the
 * server's lock.
 */
final class Store {

    /** A registered account. */
    static final class User {
        String userId;
        String phone;
        /** As the app sends it (hex MD5 of what the user typed); the seed users' is "news1234". */
        String password;
        String nickname;
        String firstName;
        String lastName;
        String avatar;
        String email;
        String birthday;
        int gender;
        String state;
        String area;
        int push = 1;
        /** Time of the newest message the user has read. */
        long messagesReadAt;
    }

    /** A comment or a reply (parentId set) on a post; postId is the article's or video's topicId. */
    static final class Comment {
        String id;
        String postId;
        String parentId;
        String toCommentId;
        String userId;
        String toUserId;
        String text;
        long time;
        final Set<String> likes = new HashSet<>();
    }

    /** An SMS code sent to a phone for one purpose. */
    static final class Sms {
        String phone;
        String bizType;
        String code;
        /** The third-party sign-in this code binds the phone to, for THIRD_PARTY_BIND. */
        String bindToken;
        /** The password a REGISTER code sets when it signs the number up (patron/account). */
        String password;
        long sentAt;
        int wrongTries;
        boolean used;
    }

    /** A verified step that a later call completes with its token. */
    static final class Grant {
        String kind;
        String phone;
        String userId;
        long expiresAt;
    }

    static final long CODE_TTL = 5 * 60 * 1000L;
    static final int SMS_PER_DAY = 5;
    static final int CODE_TRIES = 5;
    static final long SMS_INTERVAL = 30 * 1000L;

    final long startedAt = System.currentTimeMillis();
    /** Access tokens live this long; StubServer.expireAccessTokens() ends them early. */
    long accessTtl = 60 * 60 * 1000L;

    String defaultCountry;
    final Map<String, JsonObject> countries = new LinkedHashMap<>();
    final Map<String, JsonObject> labels = new LinkedHashMap<>();
    final Map<String, JsonObject> articles = new LinkedHashMap<>();
    final Map<String, JsonObject> videos = new LinkedHashMap<>();
    final List<JsonObject> ads = new ArrayList<>();
    JsonObject version;
    /** The monitoring SDK's remote feature config, as the collector answers it. */
    JsonArray monitorConfig;

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Comment> comments = new LinkedHashMap<>();
    /** postId -> devices that like the post. */
    final Map<String, Set<String>> postLikes = new HashMap<>();
    /** principal ("u:" + userId or "d:" + deviceId) -> followed label ids. */
    final Map<String, Set<String>> follows = new HashMap<>();
    /** userId -> contentId -> contentType, in the order saved. */
    final Map<String, LinkedHashMap<String, String>> favorites = new HashMap<>();
    /** feed key (device, country, channel, source) -> ids already served. */
    final Map<String, Set<String>> served = new HashMap<>();
    /** device -> content ids reported or marked not interesting. */
    final Map<String, Set<String>> hidden = new HashMap<>();
    final List<JsonObject> reports = new ArrayList<>();
    /** device -> push registration (pushDevice, notificationDevice, userId). */
    final Map<String, JsonObject> pushBindings = new HashMap<>();

    final Map<String, String> accessTokens = new HashMap<>();
    final Map<String, Long> accessExpiry = new HashMap<>();
    final Map<String, String> refreshTokens = new HashMap<>();
    /** provider + ":" + third-party id -> userId. */
    final Map<String, String> thirdParty = new HashMap<>();
    /** sign-in token of a third-party account waiting for a phone -> provider:id. */
    final Map<String, String> pendingThirdParty = new HashMap<>();
    /** verify token (handed out with an SMS) -> the SMS. */
    final Map<String, Sms> smsByToken = new HashMap<>();
    /** phone -> send times today. */
    final Map<String, List<Long>> smsSent = new HashMap<>();
    final Map<String, Grant> grants = new HashMap<>();

    private final SecureRandom random = new SecureRandom();
    private int nextId = 9000;

    Store() {
        seed();
    }

    private void seed() {
        JsonObject root;
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            if (in == null) {
                throw new IllegalStateException("stubserver/seed.json is not on the class path");
            }
            root = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        defaultCountry = root.get("defaultCountry").getAsString();
        monitorConfig = root.getAsJsonArray("monitorConfig");
        for (JsonElement e : root.getAsJsonArray("countries")) {
            JsonObject country = e.getAsJsonObject();
            for (JsonElement c : country.getAsJsonArray("channels")) {
                JsonObject channel = c.getAsJsonObject();
                channel.addProperty("imgUrl", "img/channel-" + channel.get("channelId").getAsString() + ".png");
                channel.addProperty("show", true);
            }
            countries.put(country.get("code").getAsString(), country);
        }
        JsonObject publishers = root.getAsJsonObject("publishers");
        for (JsonElement e : root.getAsJsonArray("labels")) {
            JsonObject label = e.getAsJsonObject();
            label.addProperty("displayName", label.get("name").getAsString());
            label.addProperty("logo", "img/label-" + label.get("id").getAsString() + ".png");
            labels.put(label.get("id").getAsString(), label);
        }
        for (JsonElement e : root.getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject();
            String id = a.get("id").getAsString();
            a.add("publisher", publishers.get(a.remove("publisher").getAsString()));
            a.addProperty("postTime", startedAt - a.remove("age").getAsLong() * 60_000L);
            a.addProperty("topicId", "t" + id);
            a.addProperty("commentId", "t" + id);
            a.addProperty("contentType", 0);
            a.addProperty("originUrl", "https://www.news-site.example/article/" + id);
            int images = a.get("showStyle").getAsInt() == 0 ? 0 : a.get("showStyle").getAsInt() == 2 ? 3 : 1;
            JsonArray urls = new JsonArray();
            for (int i = 0; i < images; i++) {
                urls.add("img/article-" + id + "-" + i + ".png");
            }
            a.add("imgUrls", urls);
            articles.put(id, a);
        }
        for (JsonElement e : root.getAsJsonArray("videos")) {
            JsonObject v = e.getAsJsonObject();
            String id = v.get("id").getAsString();
            JsonObject publisher = publishers.get(v.remove("publisher").getAsString()).getAsJsonObject();
            v.add("publisher", publisher);
            v.addProperty("postTime", startedAt - v.remove("age").getAsLong() * 60_000L);
            long seconds = v.remove("seconds").getAsLong();
            v.addProperty("durationNum", seconds * 1000L);
            v.addProperty("duration", String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
            v.addProperty("videoUrl", "media/video-" + id + ".mp4");
            JsonArray covers = new JsonArray();
            covers.add("img/video-" + id + ".png");
            v.add("coverUrls", covers);
            v.addProperty("topicId", "t" + id);
            v.addProperty("commentId", "t" + id);
            v.addProperty("contentType", 1);
            v.addProperty("width", 640);
            v.addProperty("height", 360);
            v.addProperty("size", seconds * 60_000L);
            videos.put(id, v);
        }
        for (JsonElement e : root.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            User user = new User();
            user.userId = u.get("userId").getAsString();
            user.phone = u.get("phone").getAsString();
            user.password = u.get("password").getAsString();
            user.nickname = u.get("nickname").getAsString();
            user.firstName = u.get("firstName").getAsString();
            user.lastName = u.get("lastName").getAsString();
            user.email = u.get("email").getAsString();
            user.birthday = u.get("birthday").getAsString();
            user.gender = u.get("gender").getAsInt();
            user.avatar = "img/avatar-" + user.userId + ".png";
            users.put(user.userId, user);
        }
        for (JsonElement e : root.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject();
            Comment comment = new Comment();
            comment.id = c.get("id").getAsString();
            comment.postId = "t" + c.get("on").getAsString();
            comment.userId = c.get("userId").getAsString();
            comment.text = c.get("text").getAsString();
            comment.time = startedAt - c.get("age").getAsLong() * 60_000L;
            if (c.has("replyTo")) {
                Comment parent = comments.get(c.get("replyTo").getAsString());
                comment.parentId = parent.id;
                comment.toCommentId = parent.id;
                comment.toUserId = parent.userId;
            }
            comments.put(comment.id, comment);
        }
        for (JsonElement e : root.getAsJsonArray("ads")) {
            ads.add(e.getAsJsonObject());
        }
        version = root.getAsJsonObject("version");
    }

    // ---- lookups ----

    /** The country the request names (header country, else operId), else the default one. */
    JsonObject country(Req req) {
        String code = req.header("country");
        if (code != null && countries.containsKey(code.toLowerCase(Locale.US))) {
            return countries.get(code.toLowerCase(Locale.US));
        }
        String operId = req.header("OperId");
        for (JsonObject c : countries.values()) {
            if (c.get("operId").getAsString().equals(operId)) {
                return c;
            }
        }
        return countries.get(defaultCountry);
    }

    String countryCode(Req req) {
        return country(req).get("code").getAsString();
    }

    /** The signed-in user of a request (Authorization header), or null. */
    User user(Req req) {
        String auth = req.header("Authorization");
        if (auth == null) {
            return null;
        }
        if (auth.startsWith("Bearer ")) {
            auth = auth.substring(7);
        }
        return userForAccessToken(auth.trim());
    }

    /** The user of the circle headers accountId + userToken, or null. */
    User circleUser(Req req) {
        User user = userForAccessToken(req.header("userToken"));
        return user != null && user.userId.equals(req.header("accountId")) ? user : null;
    }

    User userForAccessToken(String token) {
        if (token == null) {
            return null;
        }
        String userId = accessTokens.get(token);
        Long expiry = accessExpiry.get(token);
        if (userId == null || expiry == null || expiry < System.currentTimeMillis()) {
            return null;
        }
        return users.get(userId);
    }

    /**
     * The app sends numbers as typed in the national form ("08030000001" or "8030000001"); users
     * are kept in the international form ("2348030000001"). A national number matches the
     * international one it ends, behind a country code of one to three digits.
     */
    User userByPhone(String phone) {
        String national = phone == null ? "" : phone.replaceFirst("^0", "");
        for (User u : users.values()) {
            if (u.phone != null && (u.phone.equals(phone) || national.length() >= 7 && u.phone.endsWith(national)
                    && u.phone.length() - national.length() <= 3)) {
                return u;
            }
        }
        return null;
    }

    /** Whose follows a request reads and changes: the signed-in user, else the device. */
    String principal(Req req) {
        User user = user(req);
        return user != null ? "u:" + user.userId : "d:" + req.device();
    }

    Set<String> followsOf(String principal) {
        Set<String> set = follows.get(principal);
        if (set == null) {
            set = new LinkedHashSet<>();
            follows.put(principal, set);
        }
        return set;
    }

    Set<String> hiddenFor(String device) {
        Set<String> set = hidden.get(device);
        if (set == null) {
            set = new HashSet<>();
            hidden.put(device, set);
        }
        return set;
    }

    LinkedHashMap<String, String> favoritesOf(User user) {
        LinkedHashMap<String, String> map = favorites.get(user.userId);
        if (map == null) {
            map = new LinkedHashMap<>();
            favorites.put(user.userId, map);
        }
        return map;
    }

    Set<String> likesOf(String postId) {
        Set<String> set = postLikes.get(postId);
        if (set == null) {
            set = new HashSet<>();
            postLikes.put(postId, set);
        }
        return set;
    }

    /** Articles of a country, newest first. */
    List<JsonObject> articlesOf(String country) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : articles.values()) {
            if (a.get("country").getAsString().equals(country)) {
                list.add(a);
            }
        }
        list.sort((x, y) -> Long.compare(y.get("postTime").getAsLong(), x.get("postTime").getAsLong()));
        return list;
    }

    List<JsonObject> videosOf(String country) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject v : videos.values()) {
            if (v.get("country").getAsString().equals(country)) {
                list.add(v);
            }
        }
        list.sort((x, y) -> Long.compare(y.get("postTime").getAsLong(), x.get("postTime").getAsLong()));
        return list;
    }

    List<Comment> commentsOf(String postId, String parentId) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments.values()) {
            if (c.postId.equals(postId) && (parentId == null ? c.parentId == null : parentId.equals(c.parentId))) {
                list.add(c);
            }
        }
        return list;
    }

    int commentCount(String postId) {
        int n = 0;
        for (Comment c : comments.values()) {
            if (c.postId.equals(postId)) {
                n++;
            }
        }
        return n;
    }

    // ---- accounts ----

    String newId() {
        return String.valueOf(++nextId);
    }

    String newToken() {
        byte[] bytes = new byte[18];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    String newCode() {
        return String.format(Locale.US, "%06d", random.nextInt(1_000_000));
    }

    /** Issues a fresh access/refresh token pair and returns the login data the app reads. */
    JsonObject login(User user) {
        String access = newToken();
        String refresh = newToken();
        accessTokens.put(access, user.userId);
        accessExpiry.put(access, System.currentTimeMillis() + accessTtl);
        refreshTokens.put(refresh, user.userId);
        JsonObject data = new JsonObject();
        data.addProperty("accessToken", access);
        data.addProperty("refreshToken", refresh);
        data.addProperty("userId", user.userId);
        data.addProperty("phone", user.phone);
        data.addProperty("name", user.nickname);
        data.addProperty("avatarUrl", user.avatar);
        return data;
    }

    User newUser(String phone) {
        User user = new User();
        user.userId = newId();
        user.phone = phone;
        user.avatar = "img/avatar-" + user.userId + ".png";
        users.put(user.userId, user);
        return user;
    }

    /** Ends every session of a user (password change, logout). */
    void dropTokens(String userId) {
        accessTokens.values().removeIf(userId::equals);
        refreshTokens.values().removeIf(userId::equals);
    }

    String grant(String kind, String phone, String userId) {
        Grant g = new Grant();
        g.kind = kind;
        g.phone = phone;
        g.userId = userId;
        g.expiresAt = System.currentTimeMillis() + CODE_TTL;
        String token = newToken();
        grants.put(token, g);
        return token;
    }

    /** Takes a grant of the given kind once; null when unknown, used or expired. */
    Grant takeGrant(String token, String kind) {
        Grant g = token == null ? null : grants.get(token);
        if (g == null || !g.kind.equals(kind)) {
            return null;
        }
        grants.remove(token);
        return g.expiresAt < System.currentTimeMillis() ? null : g;
    }

    /** SMS sends to a phone in the last 24 hours, dropping older ones. */
    List<Long> sendsToday(String phone) {
        List<Long> list = smsSent.get(phone);
        if (list == null) {
            list = new ArrayList<>();
            smsSent.put(phone, list);
        }
        long dayAgo = System.currentTimeMillis() - 24 * 60 * 60 * 1000L;
        list.removeIf(t -> t < dayAgo);
        return list;
    }

    /** The newest SMS code sent to a phone, or null. */
    String lastCode(String phone) {
        Sms last = null;
        for (Sms sms : smsByToken.values()) {
            if (sms.phone.equals(phone) && (last == null || sms.sentAt >= last.sentAt)) {
                last = sms;
            }
        }
        return last == null ? null : last.code;
    }

    static String formatTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }
}
