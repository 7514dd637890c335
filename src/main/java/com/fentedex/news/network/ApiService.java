/*
 * Declares the HTTP requests the app makes through Retrofit, covering sign-up, login, password and
 * profile changes, push token binding, channels, follows, favourites, articles and videos, circle
 * posts and messages, wallet trades, ads and config. Form endpoints send @Field values URL-encoded
 * in the body, and JSON endpoints take the JSON text as a String body with an explicit
 * Content-Type header. GET endpoints carry their inputs as @Query values. Retrofit leaves out any
 * @Query or @Field whose value is null, while a null @Path value makes building the request throw.
 */
package com.fentedex.news.network;

import com.fentedex.news.data.AccountInfo;
import com.fentedex.news.data.AdsData;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.ChannelData;
import com.fentedex.news.data.CircleBaseResponse;
import com.fentedex.news.data.Comment;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.data.MatchPostInfoResponse;
import com.fentedex.news.data.MessageCountResponse;
import com.fentedex.news.data.MessageResponse;
import com.fentedex.news.data.PushResponse;
import com.fentedex.news.data.ReplyMatchPostsResponse;
import com.fentedex.news.data.TopicInfo;
import com.fentedex.news.data.VersionData;
import com.fentedex.news.service.UserProfile;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit endpoint definitions. Paths have no leading slash, so they resolve relative to the base
 * URL's path. Several paths are declared twice, once returning Call and once returning Observable; both
 * forms hit the same endpoint.
 */
public interface ApiService {
    /**
     * 获取算号器的userKey
     */
    @FormUrlEncoded
    @POST("patron/cipher")
    Call<BaseResponse<JsonObject>> getAccountKey(
            @Field("deviceId") String deviceId);

    /**
     * 获取业务密码的userKey
     */
    @FormUrlEncoded
    @POST("base/cipher")
    Call<BaseResponse<JsonObject>> getBusinessKey(
            @Field("deviceId") String deviceId,
            @Field("password") String encryptPwd);

    /**
     * Posts pushDevice and notificationDevice to the device binding path; bindUser and
     * deleteByDevice below send the same two form fields to their own paths.
     */
    @FormUrlEncoded
    @POST("msg/noticeToken/byDevice")
    Call<ResponseBody> bindDevice(@Field("pushDevice") String pushDevice,
                                  @Field("notificationDevice") String notificationDevice);

    @FormUrlEncoded
    @POST("msg/noticeToken/byUser")
    Call<ResponseBody> bindUser(@Field("pushDevice") String pushDevice,
                                @Field("notificationDevice") String notificationDevice);

    @FormUrlEncoded
    @POST("msg/noticeToken/deleteByDevice")
    Call<ResponseBody> deleteByDevice(@Field("pushDevice") String pushDevice,
                                      @Field("notificationDevice") String notificationDevice);

    /**
     * Unlike the other token calls this is a DELETE with no body, so the caller passes the
     * Authorization header value itself.
     */
    @DELETE("msg/noticeToken/deleteByUser")
    Call<ResponseBody> logout(@Header("Authorization") String authorization);

    /**
     * Both values go in the query string; a null product is dropped from the URL.
     */
    @GET("common/config/versionInfo/android")
    Call<BaseResponse<VersionData>> checkUpdate(
            @Query("appVersion") String appVersion,
            @Query("product") String product);

    /**
     * Posts the credentials as form fields; the password field carries whatever string the caller
     * passes as encryptPWD.
     */
    @FormUrlEncoded
    @POST("patron/accessToken")
    Call<BaseResponse<JsonObject>> login(@Field("username") String username,
                                         @Field("password") String encryptPWD);

    /**
     * Requests an SMS code for the phone, with bizType and token sent alongside as form fields.
     */
    @FormUrlEncoded
    @POST("patron/verifyCode/sms")
    Call<BaseResponse<JsonObject>> requestSmsCode(
            @Field("phone") String mobile,
            @Field("bizType") String bizType,
            @Field("token") String token
    );

    /**
     * Despite the parameter name, the value is sent as the token form field.
     */
    @FormUrlEncoded
    @PUT("patron/account/completeThirdPartyBySms")
    Call<BaseResponse<JsonObject>> completeThirdPartyBySms(@Field("token") String phone);

    /**
     * Sends the first argument as token and the verification code as phoneVerifyCode.
     */
    @FormUrlEncoded
    @PUT("patron/account/completeThirdParty")
    Call<BaseResponse<JsonObject>> completeByThird(@Field("token") String phone, @Field("phoneVerifyCode") String phoneVerifyCode);

    /**
     * accountId fills the {accountId} path segment, URL-encoded, while token and type go in the
     * form body.
     */
    @FormUrlEncoded
    @PUT("patron/account/{accountId}/completeByCall")
    Call<BaseResponse<JsonObject>> checkCallResult(
            @Path("accountId") String accountId,
            @Field("token") String completeToken,
            @Field("type") String type);

    /**
     * 提交验证码,完成注册
     *
     * @param accountId     PathKey
     * @param smsCode       短信验证码
     */
    @FormUrlEncoded
    @PUT("patron/account/{accountId}/complete")
    Call<BaseResponse<JsonObject>> checkCode(
            @Path("accountId") String accountId,
            @Field("token") String completeToken,
            @Field("phoneVerifyCode") String smsCode);

    @GET("patron/account/info")
    Call<BaseResponse<AccountInfo>> getAccountInfo();

    /**
     * Sends the provider name together with the third-party token and secret as form fields.
     */
    @FormUrlEncoded
    @POST("patron/account/thirdParty")
    Call<BaseResponse<JsonObject>> checkThirdAccount(
            @Field("provider") String provider,
            @Field("thirdPartyToken") String thirdPartyToken,
            @Field("thirdPartyTokenSecret") String thirdPartyTokenSecret
    );

    /**
     * Fetches the channel list for the given version; channelsWithFollow below returns an
     * Observable and takes no version.
     */
    @GET("contentQuery/allChannels")
    Call<BaseResponse<List<ChannelData>>> getChannels(
            @Query("version") String version);

    @GET("contentQuery/channelsWithFollow")
    Observable<BaseResponse<List<ChannelData>>> channelsWithFollow();

    @GET("contentQuery/relatedVideos")
    Call<BaseResponse<List<ListVideo>>> getRelatedVideos(
            @Query("videoId") String videoId);

    /**
     * Parameterless Call form of this path; recommendFollows further down hits the same path as an
     * Observable with followType and count query values.
     */
    @GET("contentQuery/recommendFollows")
    Call<BaseResponse<List<FollowLabelData>>> getRecommendFollows();

    /**
     * Returns MessageCountResponse directly rather than a BaseResponse wrapper, like the other
     * quanzi calls, which each use their own response type.
     */
    @GET("quanzi/user/message/noticecount")
    Call<MessageCountResponse> getNewMessageCount();

    @GET("contentQuery/userFollows")
    Call<BaseResponse<List<FollowLabelData>>> getUseFollows();

    @GET("marketing/v1/activities/firstDeposit/registrationInfo")
    Call<BaseResponse<JsonObject>> getRegAd();

    /**
     * Same path as getUseFollows, returning Observable instead of Call.
     */
    @GET("contentQuery/userFollows")
    Observable<BaseResponse<List<FollowLabelData>>> userFollows();

    @GET("contentQuery/popularFollows")
    Observable<BaseResponse<List<FollowLabelData>>> popularFollows();

    /**
     * The follow id is sent as the id query parameter.
     */
    @GET("contentQuery/follow")
    Call<BaseResponse<FollowLabelData>> getFollowDetail(@Query("id") String followId);

    /**
     * count is a primitive int, so it is always sent, while a null lastId is left out of the
     * query.
     */
    @GET("contentQuery/followArticles")
    Call<BaseResponse<List<ListArticle>>> getFollowArticles(@Query("followId") String followId,
                                                            @Query("lastId") String lastId,
                                                            @Query("count") int count);

    /**
     * Same POST as follow(), returning Call instead of Observable.
     */
    @Headers("Content-Type: application/json")
    @POST("contentQuery/follows")
    Call<BaseResponse> addFollow(@Body String dataStr);

    @Headers("Content-Type: application/json")
    @POST("contentQuery/follows")
    Observable<BaseResponse> follow(@Body String dataStr);

    @Headers("Content-Type: application/json")
    @HTTP(method = "DELETE", path = "contentQuery/follows", hasBody = true)
    Observable<BaseResponse> unFollow(@Body String dataStr);

    @Headers("Content-Type: application/json")
    @HTTP(method = "DELETE", path = "contentQuery/follows", hasBody = true)
    Call<BaseResponse> cancelFollow(@Body String dataStr);

    /**
     * Posts the report as a JSON string body.
     */
    @Headers("Content-Type: application/json")
    @POST("contentQuery/report")
    Call<BaseResponse> addOtherReport(@Body String dataStr);

    @Headers("Content-Type: application/json")
    @POST("patron/firstFavorite/commit")
    Call<BaseResponse> firstFavorite(@Body String dataStr);

    /**
     * Returns an untyped BaseResponse, so callers must read the payload themselves.
     */
    @GET("contentQuery/favoriteContents")
    Call<BaseResponse> getFavoriteContents();

    /**
     * Adds one favourite; cancelFavourite removes one through a DELETE with a body, and
     * cancelAllFavourites targets the plural contentIds path.
     */
    @Headers("Content-Type: application/json")
    @POST("patron/favorite/contentId")
    Call<BaseResponse> addFavourite(@Body String contentData);

    @Headers("Content-Type: application/json")
    @HTTP(method = "DELETE", path = "patron/favorite/contentId", hasBody = true)
    Call<BaseResponse> cancelFavourite(@Body String contentData);

    @Headers("Content-Type: application/json")
    @HTTP(method = "DELETE", path = "patron/favorite/contentIds", hasBody = true)
    Call<BaseResponse> cancelAllFavourites(@Body String contentData);


    /**
     * The second argument, named mobile, is sent as the phoneVerifyCode field.
     */
    @FormUrlEncoded
    @PUT("patron/password/completeReset")
    Call<BaseResponse<JsonObject>> checkCodeForReset(@Field("token") String completeToken, @Field("phoneVerifyCode") String mobile);

    /**
     * Sends only the token, whereas checkCodeForReset also sends a code.
     */
    @FormUrlEncoded
    @PUT("patron/password/completeResetBySms")
    Call<BaseResponse<JsonObject>> verifySentCodeForReset(@Field("token") String completeToken);

    /**
     * Sends the token together with the new password as form fields.
     */
    @FormUrlEncoded
    @PUT("patron/password/reset")
    Call<BaseResponse<JsonObject>> resetPassword(@Field("token") String completeToken, @Field("password") String password);

    /**
     * 根据手机号检查该手机号的可用状态
     */
    @GET("patron/phone/checkStatus")
    Call<BaseResponse<JsonObject>> checkMobileStatus(@Query("phone") String phoneNumber);

    /**
     * Requests a verification call; phone is the only form field.
     */
    @FormUrlEncoded
    @POST("patron/verifyCode/call")
    Call<BaseResponse<JsonObject>> getCallNumber(
            @Field("phone") String mobile);

    /**
     * The wallet data is deserialized as UserProfile.
     */
    @GET("pocket/v1/wallet/assetsInfo")
    Call<BaseResponse<UserProfile>> getAssetsInfo();

    /**
     * A POST whose inputs are all query parameters, so the request carries no form or JSON body.
     */
    @POST("quanzi/user/login")
    Call<CircleBaseResponse> circleLogin(@Query("avatarUrl") String avatarUrl, @Query("nickName") String nickName, @Query("sign") String sign);

    /**
     * Each map entry becomes its own form field.
     */
    @FormUrlEncoded
    @POST("quanzi/replyPosts")
    Call<ReplyMatchPostsResponse> circleReplyPosts(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("quanzi/postInfo")
    Call<MatchPostInfoResponse> getAllComments(@Query("postId") String postId, @Query("commentId") String commentId, @Field("lastId") String lastId, @Query("product") String product);


    /**
     * Returns the comments as a list wrapped in CircleBaseResponse.
     */
    @GET("quanzi/topComments")
    Call<CircleBaseResponse<List<Comment>>> getHotComments(@Query("postId") String postId);


    /**
     * Reads the user config; setMessagePush uses the same GET path and differs only by the isPush
     * query value.
     */
    @GET("quanzi/userConfig")
    Call<PushResponse> getMessagePush();

    /**
     * The like value is sent as a string query parameter alongside the post and comment ids.
     */
    @GET("quanzi/like")
    Call<CircleBaseResponse> circleLike(@Query("postId") String postId, @Query("commentId") String commentId, @Query("like") String like);

    @GET("quanzi/messages")
    Call<MessageResponse> getMessageList(@Query("lastId") String lastId);

    @GET("quanzi/userConfig")
    Call<PushResponse> setMessagePush(@Query("isPush") int isPush);


    /**
     * Posts a JSON withdraw request; deposit below posts a body of the same shape to the sibling
     * path.
     */
    @Headers("Content-Type: application/json")
    @POST("pocket/v1/bankTrades/bankTrade/withdraw")
    Call<BaseResponse<JsonObject>> withdraw(@Body String data);

    @Headers("Content-Type: application/json")
    @POST("pocket/v1/bankTrades/bankTrade/deposit")
    Call<BaseResponse<JsonObject>> deposit(@Body String data);

    /**
     * Both bank values go in the query string.
     */
    @GET("pocket/v1/bankTrades/bankTrade/resolve")
    Call<BaseResponse<JsonObject>> getBankAccountName(@Query("bankCode") String bankCode, @Query("bankAccNum") String bankAccNum);

    /**
     * The new nickname is sent as the value form field.
     */
    @FormUrlEncoded
    @PUT("patron/account/info/nickname")
    Call<BaseResponse<String>> updateNickName(
            @Field("value") String value);

    @GET("patron/password/check")
    Call<BaseResponse<JsonObject>> checkOldPassword(
            @Query("oldPassword") String oldPassword);

    /**
     * Changes the password with a token instead of the old password.
     */
    @FormUrlEncoded
    @PUT("patron/password/changeWithToken")
    Call<BaseResponse<String>> changeWithToken(
            @Field("token") String token,
            @Field("password") String password);

    @FormUrlEncoded
    @PUT("patron/account/info/avatar")
    Call<BaseResponse<String>> modifyUserAvatar(
            @Field("avatarUrl") String avatarUrl);

    /**
     * property fills the path segment, so this one method updates whichever account info field the
     * caller names; value, state and area go in the form body, and null ones are left out.
     */
    @FormUrlEncoded
    @PUT("patron/account/info/{property}")
    Call<BaseResponse<String>> modifyUserInfo(
            @Path("property") String property,
            @Field("value") String value,
            @Field("state") String state,
            @Field("area") String area);

    @GET("contentQuery/recommendFollows")
    Observable<BaseResponse<List<FollowLabelData>>> recommendFollows(@Query("followType") String followType, @Query("count") int count);

    /**
     * Both query values are strings, so null ones are dropped from the URL.
     */
    @GET("contentQuery/indexArticles")
    Observable<BaseResponse<List<ListArticle>>> getListArticle(@Query("channelId") String channelId, @Query("source") String source);

    @GET("contentQuery/channelFollows")
    Observable<BaseResponse<List<FollowLabelData>>> channelFollows(@Query("version") String version, @Query("channelId") String channelId);

    /**
     * count is a primitive int, so it always appears in the query.
     */
    @GET("contentQuery/offlineArticles")
    Call<BaseResponse<List<ListArticle>>> getOfflineArticles(@Query("channelId") String channelId, @Query("count") int count);

    @Headers("Content-Type: application/json")
    @POST("promotion/v1/ads/query")
    Call<BaseResponse<AdsData>> getAdsList(
            @Body String dataStr);

    /**
     * Returns the raw JsonArray and leaves parsing to the caller.
     */
    @Headers("Content-Type: application/json")
    @POST("common/config/query")
    Call<BaseResponse<JsonArray>> getCommonConfig(
            @Body String dataStr);

    @GET("contentQuery/video")
    Call<BaseResponse<ListVideo>> getVideoDetail(
            @Query("id") String videoId);

    @GET("contentQuery/indexVideos")
    Call<BaseResponse<List<ListVideo>>> getVideoList();

    /**
     * The max-age is computed at compile time as 30 × 24 × 60 × 60 = 2592000 seconds, so an HTTP
     * cache may reuse the response for 30 days.
     */
    @GET("contentQuery/article")
    @Headers("Cache-Control: public, max-age=" + 30 * 24 * 60 * 60)
    Call<BaseResponse<ListArticle>> getArticleDetail(
            @Query("id") String articleId);

    @GET("contentQuery/recommendArticles")
    Call<BaseResponse<List<ListArticle>>> getRecommendArticles(
            @Query("articleId") String articleId);

    /**
     * contentType is a primitive int and is always present in the query.
     */
    @GET("patron/favorite/contentIds")
    Call<BaseResponse<List<String>>> getFavoriteList(@Query("contentType") int type);

    @GET("contentQuery/topicInfo")
    Call<BaseResponse<TopicInfo>> getTopicInfo(@Query("contentType") int contentType, @Query("id") String contentId);

    /**
     * Creates the account from phone and password form fields; verifySentCode and checkCode below
     * address the account by its id in the path.
     */
    @FormUrlEncoded
    @POST("patron/account")
    Call<BaseResponse<JsonObject>> signUp(
            @Field("phone") String phone,
            @Field("password") String password);


    @FormUrlEncoded
    @PUT("patron/account/{accountId}/completeBySms")
    Call<BaseResponse<JsonObject>> verifySentCode(
            @Path("accountId") String accountId,
            @Field("token") String completeToken);

    /**
     * Sends the refresh token as a form field in a PUT.
     */
    @FormUrlEncoded
    @PUT("patron/refreshToken")
    Call<BaseResponse<JsonObject>> refreshAccessToken(@Field("refreshToken") String refreshToken);
}
