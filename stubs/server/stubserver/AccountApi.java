package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import stubserver.Json.Resp;

/**
 * Stand-in for the app's backend: accounts (patron/*), push registration (msg/noticeToken/*) and
 * the wallet summary. SMS codes are issued per phone and purpose and only the code issued is
 * accepted, once, within five minutes and five tries; sign-ins return an access token (sent back as
 * Authorization) and a refresh token that patron/refreshToken swaps for a new pair. Nothing is
 * sent anywhere: {@link StubServer#smsCode(String)} reads the code that was "sent".
 */
final class AccountApi {
    static final int BAD_PHONE = 11000;
    static final int BAD_PHONE_STATUS = 11001;
    static final int NOT_REGISTERED = 11601;
    static final int WRONG_PASSWORD = 11603;
    static final int REGISTERED = 11604;
    static final int NEEDS_PHONE = 11608;
    static final int SAME_PASSWORD = 11609;
    static final int CODE_WRONG = 11700;
    static final int CODE_EXPIRED = 11701;
    static final int CODE_TRIES_USED = 11702;
    static final int SMS_DAILY_LIMIT = 11703;
    static final int SMS_TOO_SOON = 11705;
    static final int NOT_RECEIVED = 11800;
    static final int CALL_NOT_RECEIVED = 11801;
    static final int TOKEN_EXPIRED = 11810;

    private final Store store;
    private final StubServer server;

    AccountApi(Store store, StubServer server) {
        this.store = store;
        this.server = server;
    }

    Resp handle(Req req) {
        String route = req.method + " " + req.path;
        if (req.path.startsWith("patron/account/info/") && "PUT".equals(req.method)) {
            return modifyInfo(req, req.path.substring("patron/account/info/".length()));
        }
        String[] parts = req.path.split("/");
        if (parts.length == 4 && "PUT".equals(req.method) && req.path.startsWith("patron/account/")) {
            switch (parts[3]) {
                case "complete":
                    return completeRegister(req, decodePath(parts[2]));
                case "completeBySms":
                    return grantOnly(req.param("token"), NOT_RECEIVED, "We have not received your SMS yet");
                case "completeByCall":
                    return grantOnly(req.param("token"), CALL_NOT_RECEIVED, "We have not received your call yet");
                default:
                    break;
            }
        }
        switch (route) {
            case "POST patron/account":
                return signUp(req);
            case "POST patron/verifyCode/sms":
                return requestSms(req);
            case "POST patron/verifyCode/call":
                return requestCall(req);
            case "GET patron/phone/checkStatus":
                return checkStatus(req.param("phone"));
            case "POST patron/accessToken":
                return login(req);
            case "PUT patron/refreshToken":
                return refresh(req);
            case "POST patron/account/thirdParty":
                return thirdParty(req);
            case "PUT patron/account/completeThirdParty":
                return completeThirdParty(req);
            case "PUT patron/account/completeThirdPartyBySms":
                return grantOnly(req.param("token"), NOT_RECEIVED, "We have not received your SMS yet");
            case "GET patron/account/info":
                return accountInfo(req);
            case "GET patron/password/check":
                return checkPassword(req);
            case "PUT patron/password/changeWithToken":
                return changePassword(req);
            case "PUT patron/password/completeReset":
                return completeReset(req);
            case "PUT patron/password/completeResetBySms":
                return grantOnly(req.param("token"), NOT_RECEIVED, "We have not received your SMS yet");
            case "PUT patron/password/reset":
                return resetPassword(req);
            case "GET pocket/v1/wallet/assetsInfo":
                return store.user(req) == null ? Json.status(401, "Sign in required") : Json.ok(new JsonObject());
            case "POST msg/noticeToken/byDevice":
                return bindPush(req, null);
            case "POST msg/noticeToken/byUser": {
                Store.User user = store.user(req);
                return user == null ? Json.status(401, "Sign in required") : bindPush(req, user);
            }
            case "POST msg/noticeToken/deleteByDevice":
                store.pushBindings.remove(req.device());
                return Json.ok(null);
            case "DELETE msg/noticeToken/deleteByUser":
                return logout(req);
            default:
                return null;
        }
    }

    private static String decodePath(String segment) {
        try {
            return URLDecoder.decode(segment, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return segment;
        }
    }

    private static boolean validPhone(String phone) {
        return phone != null && phone.matches("\\+?[0-9]{6,15}");
    }

    /** Whether a number can take an SMS: invalid, registered (10000) or new (NOT_REGISTERED). */
    private Resp checkStatus(String phone) {
        if (!validPhone(phone)) {
            return Json.biz(BAD_PHONE_STATUS, "Invalid mobile number", null);
        }
        return store.userByPhone(phone) != null
                ? Json.ok(Json.obj("registered", true)) : Json.biz(NOT_REGISTERED, "This number is not registered", null);
    }

    // ---- SMS codes ----

    /**
     * bizType REGISTER (number must be new), PASSWORD_RESET (number must be registered) or
     * THIRD_PARTY_BIND (token: the sign-in token of a third-party account waiting for a number).
     */
    private Resp requestSms(Req req) {
        return requestSms(req, req.param("bizType"));
    }

    private Resp requestSms(Req req, String bizType) {
        String phone = req.param("phone");
        if (!validPhone(phone)) {
            return Json.biz(BAD_PHONE, "Invalid mobile number", null);
        }
        Store.User user = store.userByPhone(phone);
        if ("REGISTER".equals(bizType) && user != null) {
            return Json.biz(REGISTERED, "This number is already registered", null);
        }
        if ("PASSWORD_RESET".equals(bizType) && user == null) {
            return Json.biz(NOT_REGISTERED, "This number is not registered", null);
        }
        String bindToken = req.param("token");
        if ("THIRD_PARTY_BIND".equals(bizType) && !store.pendingThirdParty.containsKey(bindToken)) {
            return Json.biz(TOKEN_EXPIRED, "The sign-in has expired", null);
        }
        List<Long> sends = store.sendsToday(phone);
        long now = System.currentTimeMillis();
        if (!sends.isEmpty() && now - sends.get(sends.size() - 1) < Store.SMS_INTERVAL) {
            return Json.biz(SMS_TOO_SOON, "Please wait a moment before asking for another code", null);
        }
        if (sends.size() >= Store.SMS_PER_DAY) {
            // no more codes today: the user may text us instead (completeBySms)
            JsonObject data = new JsonObject();
            data.addProperty("token", store.grant("sms-up", phone, null));
            data.addProperty("smsNumber", "+10000");
            data.addProperty("msgContent", "VERIFY " + phone);
            return Json.biz(SMS_DAILY_LIMIT, "Daily limit reached", data);
        }
        Store.Sms sms = new Store.Sms();
        sms.phone = phone;
        sms.bizType = bizType;
        sms.code = store.newCode();
        sms.bindToken = bindToken;
        sms.sentAt = now;
        sends.add(now);
        String token = store.newToken();
        store.smsByToken.put(token, sms);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("remainMsgNum", Store.SMS_PER_DAY - sends.size());
        return Json.ok(data);
    }

    /**
     * Sign-up: a new number with its password gets a REGISTER code (answers as requestSms); the
     * password is set when the code completes the sign-up.
     */
    private Resp signUp(Req req) {
        String password = req.param("password");
        if (password == null || password.isEmpty()) {
            return Json.biz(10001, "A password is required", null);
        }
        Resp resp = requestSms(req, "REGISTER");
        Store.Sms sms = store.smsByToken.get(tokenOf(resp));
        if (sms != null) {
            sms.password = password;
        }
        return resp;
    }

    private static String tokenOf(Resp resp) {
        JsonObject body = resp.body.isJsonObject() ? resp.body.getAsJsonObject() : null;
        JsonObject data = body != null && body.has("data") && body.get("data").isJsonObject() ? body.getAsJsonObject("data") : null;
        return data != null && data.has("token") ? data.get("token").getAsString() : null;
    }

    /** Checks a code against the SMS its token names; null when it matches (then used up). */
    private Resp checkSms(String token, String code, String bizType, String phone) {
        Store.Sms sms = token == null ? null : store.smsByToken.get(token);
        if (sms == null || sms.used || !sms.bizType.equals(bizType) || (phone != null && !phone.equals(sms.phone))) {
            return Json.biz(TOKEN_EXPIRED, "The verification has expired", null);
        }
        if (System.currentTimeMillis() - sms.sentAt > Store.CODE_TTL) {
            return Json.biz(CODE_EXPIRED, "The code has expired", null);
        }
        if (!sms.code.equals(code)) {
            if (++sms.wrongTries >= Store.CODE_TRIES) {
                sms.used = true;
                return Json.biz(CODE_TRIES_USED, "Too many wrong codes, ask for a new one", null);
            }
            return Json.biz(CODE_WRONG, "Wrong code", null);
        }
        sms.used = true;
        return null;
    }

    private Resp requestCall(Req req) {
        String phone = req.param("phone");
        if (!validPhone(phone)) {
            return Json.biz(BAD_PHONE, "Invalid mobile number", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("token", store.grant("call", phone, null));
        data.addProperty("smsNumber", "+10001");
        return Json.ok(data);
    }

    /** Steps that wait for an SMS or a call from the user: nothing arrives at this stand-in. */
    private Resp grantOnly(String token, int pending, String message) {
        boolean known = token != null && (store.grants.containsKey(token) || store.smsByToken.containsKey(token));
        return known ? Json.biz(pending, message, null) : Json.biz(TOKEN_EXPIRED, "The verification has expired", null);
    }

    /** PUT patron/account/{phone}/complete: the REGISTER code signs the number up and in. */
    private Resp completeRegister(Req req, String phone) {
        Store.Sms sms = req.param("token") == null ? null : store.smsByToken.get(req.param("token"));
        Resp error = checkSms(req.param("token"), req.param("phoneVerifyCode"), "REGISTER", phone);
        if (error != null) {
            return error;
        }
        Store.User user = store.userByPhone(phone);
        if (user == null) {
            user = store.newUser(phone);
            user.password = sms.password;
        }
        return Json.ok(signIn(user));
    }

    // ---- sign-in and tokens ----

    /** A new token pair for the user, with the data the app's sign-in screens read. */
    private JsonObject signIn(Store.User user) {
        JsonObject data = store.login(user);
        data.addProperty("avatarUrl", user.avatar == null ? null : server.abs(user.avatar));
        return data;
    }

    private Resp login(Req req) {
        String phone = req.param("username");
        if (!validPhone(phone)) {
            return Json.biz(BAD_PHONE, "Invalid mobile number", null);
        }
        Store.User user = store.userByPhone(phone);
        if (user == null) {
            return Json.biz(NOT_REGISTERED, "This number is not registered", null);
        }
        if (user.password == null || !user.password.equals(req.param("password"))) {
            return Json.biz(WRONG_PASSWORD, "Wrong password", null);
        }
        return Json.ok(signIn(user));
    }

    /** A known refresh token gets a new pair and is used up; any other is refused with 403. */
    private Resp refresh(Req req) {
        String userId = store.refreshTokens.remove(req.param("refreshToken") == null ? "" : req.param("refreshToken"));
        Store.User user = userId == null ? null : store.users.get(userId);
        if (user == null) {
            return Json.status(403, "Invalid refresh token");
        }
        return Json.ok(signIn(user));
    }

    /**
     * provider + thirdPartyToken name the outside account. A bound one signs in; a new one gets
     * NEEDS_PHONE with a token for THIRD_PARTY_BIND.
     */
    private Resp thirdParty(Req req) {
        String provider = req.param("provider");
        String id = req.param("thirdPartyToken");
        if (provider == null || id == null || id.isEmpty()) {
            return Json.biz(11607, "The " + provider + " sign-in failed", null);
        }
        String key = provider + ":" + id;
        String userId = store.thirdParty.get(key);
        if (userId != null) {
            return Json.ok(signIn(store.users.get(userId)));
        }
        String token = store.newToken();
        store.pendingThirdParty.put(token, key);
        return Json.biz(NEEDS_PHONE, "Add a mobile number", Json.obj("token", token));
    }

    /** token: the THIRD_PARTY_BIND SMS token; binds the outside account to the number's user. */
    private Resp completeThirdParty(Req req) {
        String token = req.param("token");
        Store.Sms sms = token == null ? null : store.smsByToken.get(token);
        Resp error = checkSms(token, req.param("phoneVerifyCode"), "THIRD_PARTY_BIND", null);
        if (error != null) {
            return error;
        }
        String key = store.pendingThirdParty.remove(sms.bindToken);
        if (key == null) {
            return Json.biz(TOKEN_EXPIRED, "The sign-in has expired", null);
        }
        Store.User user = store.userByPhone(sms.phone);
        if (user == null) {
            user = store.newUser(sms.phone);
        }
        store.thirdParty.put(key, user.userId);
        return Json.ok(signIn(user));
    }

    private Resp logout(Req req) {
        Store.User user = store.user(req);
        if (user == null) {
            return Json.status(401, "Sign in required");
        }
        store.pushBindings.values().removeIf(b -> user.userId.equals(b.has("userId") ? b.get("userId").getAsString() : null));
        String auth = req.header("Authorization");
        store.accessTokens.remove(auth.startsWith("Bearer ") ? auth.substring(7) : auth);
        return Json.ok(null);
    }

    private Resp bindPush(Req req, Store.User user) {
        JsonObject binding = new JsonObject();
        binding.addProperty("pushDevice", req.param("pushDevice"));
        binding.addProperty("notificationDevice", req.param("notificationDevice"));
        if (user != null) {
            binding.addProperty("userId", user.userId);
        }
        store.pushBindings.put(req.device(), binding);
        return Json.ok(null);
    }

    // ---- profile ----

    private Resp accountInfo(Req req) {
        Store.User user = store.user(req);
        if (user == null) {
            return Json.status(401, "Sign in required");
        }
        JsonObject info = new JsonObject();
        info.addProperty("userId", user.userId);
        info.addProperty("phone", user.phone);
        info.addProperty("nickname", user.nickname);
        info.addProperty("firstName", user.firstName);
        info.addProperty("lastName", user.lastName);
        info.addProperty("avatar", user.avatar == null ? null : server.abs(user.avatar));
        info.addProperty("email", user.email);
        info.addProperty("birthday", user.birthday);
        info.addProperty("gender", user.gender);
        info.addProperty("state", user.state);
        info.addProperty("area", user.area);
        return Json.ok(info);
    }

    /** PUT patron/account/info/{property} with value (and state/area for the region). */
    private Resp modifyInfo(Req req, String property) {
        Store.User user = store.user(req);
        if (user == null) {
            return Json.status(401, "Sign in required");
        }
        String value = req.param("value");
        switch (property) {
            case "nickname":
                user.nickname = value;
                break;
            case "firstName":
                user.firstName = value;
                break;
            case "lastName":
                user.lastName = value;
                break;
            case "avatar":
                user.avatar = value != null ? value : req.param("avatarUrl");
                break;
            case "email":
                user.email = value;
                break;
            case "birthday":
                user.birthday = value;
                break;
            case "gender":
                try {
                    user.gender = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    return Json.biz(10001, "gender must be a number", null);
                }
                break;
            default:
                if (req.param("state") == null && req.param("area") == null) {
                    return Json.biz(10001, "Unknown property " + property, null);
                }
                break;
        }
        if (req.param("state") != null) {
            user.state = req.param("state");
        }
        if (req.param("area") != null) {
            user.area = req.param("area");
        }
        return Json.biz(Json.OK, "success", new JsonPrimitive(value == null ? "" : value));
    }

    // ---- passwords ----

    /** The signed-in user's current password opens a change (token for changeWithToken). */
    private Resp checkPassword(Req req) {
        Store.User user = store.user(req);
        if (user == null) {
            return Json.status(401, "Sign in required");
        }
        if (user.password == null || !user.password.equals(req.param("oldPassword"))) {
            return Json.biz(WRONG_PASSWORD, "Wrong password", null);
        }
        return Json.ok(Json.obj("token", store.grant("change", user.phone, user.userId)));
    }

    private Resp changePassword(Req req) {
        String password = req.param("password");
        Store.Grant grant = store.grants.get(req.param("token"));
        Store.User user = grant == null || !"change".equals(grant.kind) ? null : store.users.get(grant.userId);
        if (user != null && password != null && password.equals(user.password)) {
            return Json.biz(SAME_PASSWORD, "The new password is the same as the old one", null);
        }
        grant = store.takeGrant(req.param("token"), "change");
        if (grant == null || password == null || password.isEmpty()) {
            return Json.biz(TOKEN_EXPIRED, "The verification has expired", null);
        }
        store.users.get(grant.userId).password = password;
        return Json.biz(Json.OK, "success", new JsonPrimitive("success"));
    }

    /** The PASSWORD_RESET code gives a token for patron/password/reset. */
    private Resp completeReset(Req req) {
        String token = req.param("token");
        Store.Sms sms = token == null ? null : store.smsByToken.get(token);
        Resp error = checkSms(token, req.param("phoneVerifyCode"), "PASSWORD_RESET", null);
        if (error != null) {
            return error;
        }
        Store.User user = store.userByPhone(sms.phone);
        return Json.ok(Json.obj("token", store.grant("reset", sms.phone, user.userId)));
    }

    /** Sets the new password, ends the old sessions and signs in. */
    private Resp resetPassword(Req req) {
        Store.Grant grant = store.takeGrant(req.param("token"), "reset");
        String password = req.param("password");
        if (grant == null || password == null || password.isEmpty()) {
            return Json.biz(TOKEN_EXPIRED, "The verification has expired", null);
        }
        Store.User user = store.users.get(grant.userId);
        user.password = password;
        store.dropTokens(user.userId);
        return Json.ok(signIn(user));
    }
}
