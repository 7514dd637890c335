/*
 * Dispatches on method plus path, wraps results with Json.ok or answers with Json.biz or
 * Json.status errors, and returns null for unknown routes. Each article, video or label sent out
 * is a deep copy with "country" removed, media paths made absolute through server.abs, and comment
 * and like counts read from the Store at request time. Of the stored JSON objects, only label
 * counts are changed, and only by changeFollows. Feeds record served ids in store.served under a
 * key built from device, country, channel and source, so each call moves further through the list.
 * Reports add to a per-device hidden set that the feeds skip, and other lists are paged after a
 * lastId.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.Json.Resp;

/**
 * Stand-in for the app's backend: the content endpoints (contentQuery/*, favorites, ads, common
 * config, version info). Feeds page per device and channel until every article was served; follows,
 * favorites, reports and like counts come from and go to the {@link Store}.
 */
final class ContentApi {
    /** Articles per feed page. */
    static final int PAGE = 6;
    static final int VIDEO_PAGE = 3;

    private final Store store;
    private final StubServer server;

    ContentApi(Store store, StubServer server) {
        this.store = store;
        this.server = server;
    }

    Resp handle(Req req) {
        switch (req.method + " " + req.path) {
            case "GET contentQuery/allChannels":
                return Json.ok(channels(req, false));
            case "GET contentQuery/channelsWithFollow":
                return Json.ok(channels(req, true));
            case "GET contentQuery/channelFollows":
                return Json.ok(channelFollows(req));
            case "GET contentQuery/recommendFollows":
                return Json.ok(recommendFollows(req));
            case "GET contentQuery/popularFollows":
                return Json.ok(popularFollows(req));
            case "GET contentQuery/userFollows":
                return Json.ok(userFollows(req));
            case "GET contentQuery/follow":
                return followDetail(req);
            case "GET contentQuery/followArticles":
                return Json.ok(followArticles(req));
            case "POST contentQuery/follows":
                return changeFollows(req, true);
            case "DELETE contentQuery/follows":
                return changeFollows(req, false);
            case "POST contentQuery/report":
                return report(req);
            case "GET contentQuery/indexArticles":
                return Json.ok(indexArticles(req));
            case "GET contentQuery/offlineArticles":
                return Json.ok(offlineArticles(req));
            case "GET contentQuery/article":
                return articleDetail(req);
            case "GET contentQuery/recommendArticles":
                return Json.ok(recommendArticles(req));
            case "GET contentQuery/indexVideos":
                return Json.ok(indexVideos(req));
            case "GET contentQuery/video":
                return videoDetail(req);
            case "GET contentQuery/relatedVideos":
                return Json.ok(relatedVideos(req));
            case "GET contentQuery/topicInfo":
                return topicInfo(req);
            case "GET contentQuery/favoriteContents":
                return favoriteContents(req);
            case "GET patron/favorite/contentIds":
                return favoriteIds(req);
            case "POST patron/favorite/contentId":
                return changeFavorites(req, true, false);
            case "DELETE patron/favorite/contentId":
                return changeFavorites(req, false, false);
            case "DELETE patron/favorite/contentIds":
                return changeFavorites(req, false, true);
            case "POST promotion/v1/ads/query":
                return Json.ok(ads(req));
            case "POST common/config/query":
                return Json.ok(config(req));
            case "GET common/config/versionInfo/android":
                return Json.ok(versionInfo());
            default:
                return null;
        }
    }

    // ---- channels and labels ----

    private JsonArray channels(Req req, boolean withFollowsOnly) {
        JsonObject country = store.country(req);
        JsonArray out = new JsonArray();
        for (JsonElement e : country.getAsJsonArray("channels")) {
            JsonObject channel = e.getAsJsonObject();
            String id = channel.get("channelId").getAsString();
            if (withFollowsOnly && labelsOf(country.get("code").getAsString(), id).isEmpty()) {
                continue;
            }
            JsonObject copy = channel.deepCopy();
            copy.addProperty("imgUrl", server.abs(channel.get("imgUrl").getAsString()));
            out.add(copy);
        }
        return out;
    }

    private List<JsonObject> labelsOf(String country, String channelId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject label : store.labels.values()) {
            if (label.get("country").getAsString().equals(country)
                    && (channelId == null || label.get("channelId").getAsString().equals(channelId))) {
                list.add(label);
            }
        }
        return list;
    }

    JsonObject label(JsonObject label, Set<String> followed) {
        JsonObject copy = label.deepCopy();
        copy.remove("country");
        copy.addProperty("logo", server.abs(label.get("logo").getAsString()));
        copy.addProperty("isFollowed", followed.contains(label.get("id").getAsString()));
        return copy;
    }

    private JsonArray labels(List<JsonObject> list, Set<String> followed) {
        JsonArray out = new JsonArray();
        for (JsonObject label : list) {
            out.add(label(label, followed));
        }
        return out;
    }

    private JsonArray channelFollows(Req req) {
        Set<String> followed = store.followsOf(store.principal(req));
        return labels(labelsOf(store.countryCode(req), req.param("channelId")), followed);
    }

    /** Labels of the country that the caller doesn't follow yet, most followed first. */
    private JsonArray recommendFollows(Req req) {
        Set<String> followed = store.followsOf(store.principal(req));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject label : byCount(labelsOf(store.countryCode(req), null))) {
            if (!followed.contains(label.get("id").getAsString())) {
                list.add(label);
            }
        }
        int count = req.intParam("count", 10);
        return labels(list.subList(0, Math.min(count, list.size())), followed);
    }

    private JsonArray popularFollows(Req req) {
        return labels(byCount(labelsOf(store.countryCode(req), null)), store.followsOf(store.principal(req)));
    }

    private static List<JsonObject> byCount(List<JsonObject> list) {
        list.sort((a, b) -> b.get("count").getAsInt() - a.get("count").getAsInt());
        return list;
    }

    private JsonArray userFollows(Req req) {
        Set<String> followed = store.followsOf(store.principal(req));
        List<JsonObject> list = new ArrayList<>();
        for (String id : followed) {
            if (store.labels.containsKey(id)) {
                list.add(store.labels.get(id));
            }
        }
        return labels(list, followed);
    }

    private Resp followDetail(Req req) {
        JsonObject label = store.labels.get(req.param("id"));
        if (label == null) {
            return Json.biz(10004, "No such topic", null);
        }
        return Json.ok(label(label, store.followsOf(store.principal(req))));
    }

    /** Articles of one label, newest first, after lastId ("first" or absent starts at the top). */
    private JsonArray followArticles(Req req) {
        String followId = req.param("followId");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : store.articlesOf(articleCountry(followId, req))) {
            if (hasLabel(a, followId)) {
                list.add(a);
            }
        }
        return page(list, req.param("lastId"), req.intParam("count", 20), req);
    }

    private String articleCountry(String labelId, Req req) {
        JsonObject label = store.labels.get(labelId);
        return label != null ? label.get("country").getAsString() : store.countryCode(req);
    }

    private static boolean hasLabel(JsonObject article, String labelId) {
        for (JsonElement e : article.getAsJsonArray("follows")) {
            if (e.getAsString().equals(labelId)) {
                return true;
            }
        }
        return false;
    }

    private JsonArray page(List<JsonObject> list, String lastId, int count, Req req) {
        int start = 0;
        if (lastId != null && !"first".equals(lastId)) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).get("id").getAsString().equals(lastId)) {
                    start = i + 1;
                }
            }
        }
        JsonArray out = new JsonArray();
        for (int i = start; i < list.size() && i < start + count; i++) {
            out.add(article(list.get(i), req));
        }
        return out;
    }

    /** Body: a JSON array of label ids. Unknown ids are left out; counts follow the change. */
    private Resp changeFollows(Req req, boolean follow) {
        JsonElement json = req.json();
        if (json == null || !json.isJsonArray()) {
            return Json.biz(10001, "A JSON array of topic ids is required", null);
        }
        Set<String> followed = store.followsOf(store.principal(req));
        for (JsonElement e : json.getAsJsonArray()) {
            String id = e.getAsString();
            JsonObject label = store.labels.get(id);
            if (label == null) {
                continue;
            }
            boolean changed = follow ? followed.add(id) : followed.remove(id);
            if (changed) {
                label.addProperty("count", label.get("count").getAsInt() + (follow ? 1 : -1));
            }
        }
        return Json.ok(null);
    }

    /** Records a report; the content no longer shows in this device's feeds. */
    private Resp report(Req req) {
        JsonElement json = req.json();
        if (json == null || !json.isJsonObject() || !json.getAsJsonObject().has("contentId")) {
            return Json.biz(10001, "contentId is required", null);
        }
        JsonObject report = json.getAsJsonObject().deepCopy();
        report.addProperty("device", req.device());
        store.reports.add(report);
        store.hiddenFor(req.device()).add(report.get("contentId").getAsString());
        return Json.ok(null);
    }

    // ---- articles ----

    JsonObject article(JsonObject a, Req req) {
        JsonObject copy = a.deepCopy();
        copy.remove("country");
        JsonArray urls = new JsonArray();
        for (JsonElement e : a.getAsJsonArray("imgUrls")) {
            urls.add(server.abs(e.getAsString()));
        }
        copy.add("imgUrls", urls);
        JsonObject publisher = a.getAsJsonObject("publisher").deepCopy();
        publisher.addProperty("logo", server.abs(publisher.get("logo").getAsString()));
        copy.add("publisher", publisher);
        Set<String> followed = store.followsOf(store.principal(req));
        JsonArray follows = new JsonArray();
        for (JsonElement e : a.getAsJsonArray("follows")) {
            follows.add(label(store.labels.get(e.getAsString()), followed));
        }
        copy.add("follows", follows);
        String topicId = a.get("topicId").getAsString();
        copy.addProperty("commentNum", store.commentCount(topicId));
        copy.addProperty("likeNum", store.likesOf(topicId).size());
        copy.addProperty("releaseTime", Store.formatTime(a.get("postTime").getAsLong()));
        copy.addProperty("updateTime", a.get("postTime").getAsLong());
        return copy;
    }

    /**
     * One page of a channel's feed for this device: the newest articles not yet served to it
     * (and not reported by it). A later call gives the next ones; when all were served the page
     * is empty. "for_you" mixes every channel of the country, "follow" takes the articles of the
     * followed labels.
     */
    private JsonArray indexArticles(Req req) {
        String channelId = req.param("channelId");
        String country = store.countryCode(req);
        String key = req.device() + "|" + country + "|" + channelId + "|" + req.param("source");
        Set<String> served = store.served.get(key);
        if (served == null) {
            served = new HashSet<>();
            store.served.put(key, served);
        }
        Set<String> hidden = store.hiddenFor(req.device());
        Set<String> followed = store.followsOf(store.principal(req));
        JsonArray out = new JsonArray();
        for (JsonObject a : store.articlesOf(country)) {
            String id = a.get("id").getAsString();
            if (out.size() >= PAGE || served.contains(id) || hidden.contains(id) || !inChannel(a, channelId, followed)) {
                continue;
            }
            served.add(id);
            out.add(article(a, req));
        }
        return out;
    }

    private static boolean inChannel(JsonObject a, String channelId, Set<String> followed) {
        if ("for_you".equals(channelId)) {
            return true;
        }
        if ("follow".equals(channelId)) {
            for (JsonElement e : a.getAsJsonArray("follows")) {
                if (followed.contains(e.getAsString())) {
                    return true;
                }
            }
            return false;
        }
        return a.get("channelId").getAsString().equals(channelId);
    }

    private JsonArray offlineArticles(Req req) {
        String channelId = req.param("channelId");
        int count = req.intParam("count", 10);
        JsonArray out = new JsonArray();
        Set<String> followed = store.followsOf(store.principal(req));
        for (JsonObject a : store.articlesOf(store.countryCode(req))) {
            if (out.size() < count && inChannel(a, channelId, followed)) {
                out.add(article(a, req));
            }
        }
        return out;
    }

    private Resp articleDetail(Req req) {
        JsonObject a = store.articles.get(req.param("id"));
        if (a == null) {
            return Json.biz(10004, "No such article", null);
        }
        return Json.ok(article(a, req));
    }

    /**
     * Other articles of the same channel or sharing a label, newest first, then the newest others
     * of the country; at most five.
     */
    private JsonArray recommendArticles(Req req) {
        JsonObject a = store.articles.get(req.param("articleId"));
        JsonArray out = new JsonArray();
        if (a == null) {
            return out;
        }
        List<JsonObject> picked = new ArrayList<>();
        for (JsonObject other : store.articlesOf(a.get("country").getAsString())) {
            if (out.size() >= 5 || other == a) {
                continue;
            }
            boolean related = other.get("channelId").equals(a.get("channelId"));
            for (JsonElement e : a.getAsJsonArray("follows")) {
                related |= hasLabel(other, e.getAsString());
            }
            if (related) {
                JsonObject item = article(other, req);
                item.addProperty("isRelated", true);
                out.add(item);
                picked.add(other);
            }
        }
        // Too few related ones: the country's newest other articles fill up the five.
        for (JsonObject other : store.articlesOf(a.get("country").getAsString())) {
            if (out.size() < 5 && other != a && !picked.contains(other)) {
                out.add(article(other, req));
            }
        }
        return out;
    }

    // ---- videos ----

    JsonObject video(JsonObject v, Req req) {
        JsonObject copy = v.deepCopy();
        copy.remove("country");
        copy.addProperty("videoUrl", server.abs(v.get("videoUrl").getAsString()));
        JsonArray covers = new JsonArray();
        for (JsonElement e : v.getAsJsonArray("coverUrls")) {
            covers.add(server.abs(e.getAsString()));
        }
        copy.add("coverUrls", covers);
        JsonObject publisher = v.getAsJsonObject("publisher").deepCopy();
        publisher.addProperty("logo", server.abs(publisher.get("logo").getAsString()));
        copy.add("publisher", publisher);
        String topicId = v.get("topicId").getAsString();
        copy.addProperty("commentNum", store.commentCount(topicId));
        copy.addProperty("likeNum", store.likesOf(topicId).size());
        copy.addProperty("like", store.likesOf(topicId).contains(req.device()) ? "1" : "0");
        copy.addProperty("releaseTime", Store.formatTime(v.get("postTime").getAsLong()));
        return copy;
    }

    /** Pages through the country's videos per device like the article feed. */
    private JsonArray indexVideos(Req req) {
        String country = store.countryCode(req);
        String key = req.device() + "|" + country + "|videos";
        Set<String> served = store.served.get(key);
        if (served == null) {
            served = new HashSet<>();
            store.served.put(key, served);
        }
        Set<String> hidden = store.hiddenFor(req.device());
        JsonArray out = new JsonArray();
        for (JsonObject v : store.videosOf(country)) {
            String id = v.get("id").getAsString();
            if (out.size() < VIDEO_PAGE && !served.contains(id) && !hidden.contains(id)) {
                served.add(id);
                out.add(video(v, req));
            }
        }
        return out;
    }

    private Resp videoDetail(Req req) {
        JsonObject v = store.videos.get(req.param("id"));
        if (v == null) {
            return Json.biz(10004, "No such video", null);
        }
        return Json.ok(video(v, req));
    }

    private JsonArray relatedVideos(Req req) {
        JsonObject v = store.videos.get(req.param("videoId"));
        JsonArray out = new JsonArray();
        if (v == null) {
            return out;
        }
        for (JsonObject other : store.videosOf(v.get("country").getAsString())) {
            if (other != v) {
                out.add(video(other, req));
            }
        }
        return out;
    }

    /** contentType 0 is an article, 1 a video; the counts of its post. */
    private Resp topicInfo(Req req) {
        String id = req.param("id");
        JsonObject content = req.intParam("contentType", 0) == 1 ? store.videos.get(id) : store.articles.get(id);
        if (content == null) {
            return Json.biz(10004, "No such content", null);
        }
        String topicId = content.get("topicId").getAsString();
        JsonObject info = new JsonObject();
        info.addProperty("id", id);
        info.addProperty("topicId", topicId);
        info.addProperty("likeNum", store.likesOf(topicId).size());
        info.addProperty("commentNum", store.commentCount(topicId));
        info.addProperty("like", store.likesOf(topicId).contains(req.device()) ? "1" : "0");
        return Json.ok(info);
    }

    // ---- favorites (signed in) ----

    private Resp favoriteContents(Req req) {
        Store.User user = store.user(req);
        if (user == null) {
            return Json.status(401, "Sign in required");
        }
        List<Map.Entry<String, String>> saved = new ArrayList<>(store.favoritesOf(user).entrySet());
        Collections.reverse(saved);
        JsonArray out = new JsonArray();
        for (Map.Entry<String, String> e : saved) {
            JsonObject item = "0".equals(e.getValue()) ? store.articles.get(e.getKey()) : store.videos.get(e.getKey());
            if (item != null) {
                out.add("0".equals(e.getValue()) ? article(item, req) : video(item, req));
            }
        }
        return Json.ok(out);
    }

    private Resp favoriteIds(Req req) {
        Store.User user = store.user(req);
        if (user == null) {
            return Json.status(401, "Sign in required");
        }
        String type = String.valueOf(req.intParam("contentType", 0));
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, String> e : store.favoritesOf(user).entrySet()) {
            if (e.getValue().equals(type)) {
                ids.add(e.getKey());
            }
        }
        return Json.ok(Json.strings(ids));
    }

    /** Body {contentId, contentType}, or for the batch delete an array of them. */
    private Resp changeFavorites(Req req, boolean add, boolean batch) {
        Store.User user = store.user(req);
        if (user == null) {
            return Json.status(401, "Sign in required");
        }
        JsonElement json = req.json();
        List<JsonObject> items = new ArrayList<>();
        if (batch && json != null && json.isJsonArray()) {
            for (JsonElement e : json.getAsJsonArray()) {
                items.add(e.getAsJsonObject());
            }
        } else if (!batch && json != null && json.isJsonObject()) {
            items.add(json.getAsJsonObject());
        }
        if (items.isEmpty()) {
            return Json.biz(10001, "contentId and contentType are required", null);
        }
        LinkedHashMap<String, String> saved = store.favoritesOf(user);
        for (JsonObject item : items) {
            String id = item.get("contentId").getAsString();
            String type = item.has("contentType") ? item.get("contentType").getAsString() : "0";
            boolean exists = "0".equals(type) ? store.articles.containsKey(id) : store.videos.containsKey(id);
            if (!exists) {
                return Json.biz(10004, "No such content", null);
            }
            if (add) {
                saved.remove(id);
                saved.put(id, type);
            } else {
                saved.remove(id);
            }
        }
        return Json.ok(null);
    }

    // ---- ads, config, version ----

    /** Body {adSpots:[{spotId}]}: each spot with the ads of the caller's country. */
    private JsonObject ads(Req req) {
        String country = store.countryCode(req);
        JsonArray spots = new JsonArray();
        JsonElement json = req.json();
        if (json != null && json.isJsonObject() && json.getAsJsonObject().has("adSpots")) {
            for (JsonElement e : json.getAsJsonObject().getAsJsonArray("adSpots")) {
                String spotId = e.getAsJsonObject().get("spotId").getAsString();
                JsonArray ads = new JsonArray();
                for (JsonObject ad : store.ads) {
                    if (ad.get("spotId").getAsString().equals(spotId) && ad.get("country").getAsString().equals(country)) {
                        JsonObject copy = new JsonObject();
                        copy.addProperty("imgUrl", server.abs(ad.get("imgUrl").getAsString()));
                        copy.addProperty("linkUrl", ad.get("linkUrl").getAsString());
                        ads.add(copy);
                    }
                }
                JsonObject spot = new JsonObject();
                spot.addProperty("spotId", spotId);
                spot.add("ads", ads);
                spots.add(spot);
            }
        }
        return Json.obj("adSpots", spots);
    }

    /**
     * Body: an array of {appId, namespace, operId, configKey}; the reply has one
     * {configKey, configValue} per entry in the same order, computed for that operId's country.
     */
    private JsonArray config(Req req) {
        JsonArray out = new JsonArray();
        JsonElement json = req.json();
        if (json == null || !json.isJsonArray()) {
            return out;
        }
        for (JsonElement e : json.getAsJsonArray()) {
            JsonObject ask = e.getAsJsonObject();
            JsonObject country = store.countries.get(store.defaultCountry);
            String operId = ask.has("operId") ? ask.get("operId").getAsString() : null;
            for (JsonObject c : store.countries.values()) {
                if (c.get("operId").getAsString().equals(operId)) {
                    country = c;
                }
            }
            String key = ask.has("configKey") ? ask.get("configKey").getAsString() : "";
            JsonObject entry = new JsonObject();
            entry.addProperty("configKey", key);
            String value = configValue(country, key);
            if (value != null) {
                entry.addProperty("configValue", value);
            }
            out.add(entry);
        }
        return out;
    }

    private String configValue(JsonObject country, String key) {
        String code = country.get("code").getAsString();
        switch (key) {
            case "sensitivePublisher":
                return country.get("sensitivePublishers").getAsString();
            case "latest_news_ids": {
                JsonArray latest = new JsonArray();
                for (JsonObject a : store.articlesOf(code)) {
                    if (latest.size() < 3) {
                        JsonObject item = new JsonObject();
                        item.addProperty("id", a.get("id").getAsString());
                        item.addProperty("title", a.get("title").getAsString());
                        latest.add(item);
                    }
                }
                return latest.toString();
            }
            case "app_channel_topics": {
                JsonArray football = new JsonArray();
                for (JsonObject label : labelsOf(code, "football")) {
                    JsonObject item = new JsonObject();
                    item.addProperty("topicId", label.get("id").getAsString());
                    item.addProperty("iconUrl", server.abs(label.get("logo").getAsString()));
                    item.addProperty("displayName", label.get("displayName").getAsString());
                    football.add(item);
                }
                return Json.obj("football", football).toString();
            }
            default:
                return null;
        }
    }

    private JsonObject versionInfo() {
        JsonObject v = store.version.deepCopy();
        String path = "media/app-" + v.get("version").getAsString() + ".apk";
        v.addProperty("url", server.abs(path));
        v.addProperty("md5", StubServer.md5(StubServer.media("/" + path)));
        return v;
    }
}
