/*
 * Declares the Retrofit endpoints the app calls for phone and SMS registration, login and logout,
 * a multi-step signup, profile, privacy and search-preference edits, searches, favorites,
 * messages, chat and account deletion. Retrofit builds an implementation from these annotations.
 * Each method returns an unsent Call whose body is converted to the named response type by the
 * converter configured on the Retrofit instance. Form methods send their fields url-encoded in the
 * request body, and GET methods send them as query parameters. In both cases a null argument is
 * left out of the request. Most methods take an output argument from the caller, while logout
 * fixes it in its path.
 */
package net.selnevan.zoznamenie.network;

import java.util.List;

import net.selnevan.zoznamenie.network.representation.BasicResponse;
import net.selnevan.zoznamenie.network.representation.CensusQuestionsResponse;
import net.selnevan.zoznamenie.network.representation.ChatTokenResponse;
import net.selnevan.zoznamenie.network.representation.ConversationResponse;
import net.selnevan.zoznamenie.network.representation.ConversationsListResponse;
import net.selnevan.zoznamenie.network.representation.DashboardResponse;
import net.selnevan.zoznamenie.network.representation.FavoritesListResponse;
import net.selnevan.zoznamenie.network.representation.LoginResponse;
import net.selnevan.zoznamenie.network.representation.MessageResponse;
import net.selnevan.zoznamenie.network.representation.NotificationSummaryResponse;
import net.selnevan.zoznamenie.network.representation.PhoneCreateResponse;
import net.selnevan.zoznamenie.network.representation.PlainMessageResponse;
import net.selnevan.zoznamenie.network.representation.QuickSearchResponse;
import net.selnevan.zoznamenie.network.representation.SendSmsResponse;
import net.selnevan.zoznamenie.network.representation.SignupResponse;
import net.selnevan.zoznamenie.network.representation.TopSearchResponse;
import net.selnevan.zoznamenie.network.representation.UserPrivacyResponse;
import net.selnevan.zoznamenie.network.representation.UserProfileResponse;
import net.selnevan.zoznamenie.network.representation.UserTransformResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Holds no state. Retrofit.create turns it into a proxy, and paths with a leading slash resolve
 * from the host root of the base URL.
 */
public interface SelnevanApiInterface {

    /**
     * The smsCode argument is posted under the key sms_code, so a null value drops that field
     * rather than sending an empty one.
     */
    @FormUrlEncoded
    @POST("/register/sms")
    public Call<SendSmsResponse> sendsms(@Field("stoken") String stoken,
                                         @Field("phone") String phone,
                                         @Field("sms_code") String smsCode,
                                         @Field("signature") String signature);

    /**
     * Posts the same stoken, phone and sms_code as sendsms but without signature, and only a
     * BasicResponse comes back.
     */
    @FormUrlEncoded
    @POST("/register/verifysms")
    public Call<BasicResponse> verifysms(@Field("stoken") String stoken,
                                         @Field("phone") String phone,
                                         @Field("sms_code") String smsCode);

    /**
     * Posts just stoken and phone, making it the shortest of the three phone-registration forms.
     */
    @FormUrlEncoded
    @POST("/register/phone")
    public Call<PhoneCreateResponse> registerPhone(@Field("stoken") String stoken,
                                                   @Field("phone") String phone);


    /**
     * Credentials go in the form body rather than the URL, so they stay out of the query string.
     * reason and output are passed through as given.
     */
    @FormUrlEncoded
    @POST("/login")
    public Call<LoginResponse> loginUser(@Field("username") String username,
                                         @Field("password") String password,
                                         @Field("stoken") String stoken,
                                         @Field("reason") String reason,
                                         @Field("output") String output);

    /**
     * Takes no arguments because output=json is part of the path string itself, so it is sent on
     * every call.
     */
    @GET("/logout?output=json")
    public Call<LoginResponse> logout();

    /**
     * The Integer emailNotifications is written as its decimal text, so 1 becomes
     * email_notifications=1, and a null leaves the field out.
     */
    @FormUrlEncoded
    @POST("/user/email/change")
    public Call<BasicResponse> emailChange(@Field("email") String emailAddress,
                                           @Field("email_notifications") Integer emailNotifications,
                                           @Field("stoken") String stoken,
                                           @Field("output") String output);

    /**
     * The token is the only field, so a null token yields a form body with no pairs.
     */
    @FormUrlEncoded
    @POST("/user/notifications/androidtokens")
    public Call<BasicResponse> pushToken(@Field("notifications_android_token") String token);

    @GET("/user/favorites")
    Call<FavoritesListResponse> favoritesList();

    /**
     * Both values travel as query parameters on a GET, so id=42 and value=1 give
     * /user/favorite?id=42&value=1. A null value drops its parameter.
     */
    @GET("/user/favorite")
    Call<BasicResponse> doFavorite(@Query("id") String id,
                                   @Query("value") String value);

    @GET("/user/notifications/summary")
    Call<NotificationSummaryResponse> getNotificationsSummary(@Query("output") String output);

    /**
     * Returns the same LoginResponse type as loginUser and logout, read with a GET whose only
     * parameter is output.
     */
    @GET("/loginstatus")
    Call<LoginResponse> loginStatus(@Query("output") String output);

    /**
     * First and shortest of three register methods that post to the same URL. The step value and
     * which extra fields are present tell the requests apart, and Long values are sent as decimal
     * text.
     */
    @POST("/zoznamenie/registracia")
    @FormUrlEncoded
    Call<SignupResponse> register4(@Field("step") Long step,
                                   @Field("stoken") String stoken,
                                   @Field("username") String username,
                                   @Field("password") String password,
                                   @Field("sex0") Long sex0,
                                   @Field("sex1") Long sex1,
                                   @Field("area") Long area,
                                   @Field("age") Long age,
                                   @Field("email_address") String emailAddress,
                                   @Field("output") String output);

    /**
     * Adds poet_token and poet_answer to the register4 fields and is otherwise identical in path
     * and field order.
     */
    @POST("/zoznamenie/registracia")
    @FormUrlEncoded
    Call<SignupResponse> register5(@Field("step") Long step,
                                   @Field("stoken") String stoken,
                                   @Field("username") String username,
                                   @Field("password") String password,
                                   @Field("sex0") Long sex0,
                                   @Field("sex1") Long sex1,
                                   @Field("area") Long area,
                                   @Field("age") Long age,
                                   @Field("email_address") String emailAddress,
                                   @Field("poet_token") String poetToken,
                                   @Field("poet_answer") String poetAnswer,
                                   @Field("output") String output);


    /**
     * Adds phone and sms_code on top of register5. Because null arguments are omitted, it can also
     * send exactly what the shorter variants send.
     */
    @POST("/zoznamenie/registracia")
    @FormUrlEncoded
    Call<SignupResponse> register6(@Field("step") Long step,
                                   @Field("stoken") String stoken,
                                   @Field("username") String username,
                                   @Field("password") String password,
                                   @Field("sex0") Long sex0,
                                   @Field("sex1") Long sex1,
                                   @Field("area") Long area,
                                   @Field("age") Long age,
                                   @Field("email_address") String emailAddress,
                                   @Field("poet_token") String poetToken,
                                   @Field("poet_answer") String poetAnswer,
                                   @Field("phone") String phone,
                                   @Field("sms_code") String smsCode,
                                   @Field("output") String output);

    /**
     * Both arguments become query parameters, so id=7 and output=json give
     * /user/profile?id=7&output=json.
     */
    @GET("/user/profile")
    Call<UserProfileResponse> userProfile(@Query("id") String id,
                                          @Query("output") String output);

    /**
     * Each list element becomes its own user_ids pair, so a list of 3 and 9 sends
     * user_ids=3&user_ids=9. An empty list sends no pairs, and null elements are skipped.
     */
    @FormUrlEncoded
    @POST("/search/transform")
    Call<UserTransformResponse> getUserTransform(@Field("user_ids") List<String> userIdsList);

    /**
     * Posts all profile fields in one form, with region and goal sent as repeated keys, one per
     * element. Any null argument is omitted, so only non-null values reach the server.
     */
    @FormUrlEncoded
    @POST("/user/edit")
    Call<PlainMessageResponse> editUser(
            @Field("area") Long area,
            @Field("age") Long age,
            @Field("family") Long family,
            @Field("children") Long children,
            @Field("height") Long height,
            @Field("body") Long body,
            @Field("hair") Long hair,
            @Field("school") Long school,
            @Field("religion") Long religion,
            @Field("sport") Long sport,
            @Field("nation") Long nation,
            @Field("diet") Long diet,
            @Field("smoke") Long smoke,
            @Field("alcohol") Long alcohol,
            @Field("region") List<Long> region,
            @Field("goal") List<Long> goal,
            @Field("about") String about,
            @Field("output") String output
    );

    /**
     * The Boolean is rendered by toString, so true sends firebasetoken=true and null drops the
     * parameter.
     */
    @GET("/user/dashboard")
    Call<DashboardResponse> getDashboard(@Query("output") String output,
                                         @Query("firebasetoken") Boolean firebaseToken);

    @GET("/chat/token")
    Call<ChatTokenResponse> getChatToken();

    /**
     * preference is a Long sent as text, so 2 gives preference=2.
     */
    @GET("/topsearch")
    Call<TopSearchResponse> getTopSearch(@Query("preference") Long preference,
                                         @Query("output") String output);

    /**
     * GET and POST share /user/privacy: this one reads the settings, and doEditPrivacy below
     * writes them.
     */
    @GET("/user/privacy")
    Call<UserPrivacyResponse> getUserPrivacy(@Query("output") String output);

    /**
     * The key privacy-avatar contains a hyphen, which the form encoder leaves unescaped.
     */
    @FormUrlEncoded
    @POST("/user/privacy")
    Call<PlainMessageResponse> doEditPrivacy(@Field("output") String output,
                                             @Field("privacy-avatar") Long privacyAvatar);

    /**
     * The Java names differ from the keys: area is sent as search_area, and ageMin and ageMax as
     * search_age_min and search_age_max. goal, type and output keep their names.
     */
    @FormUrlEncoded
    @POST("/quicksearch")
    Call<QuickSearchResponse> getQuickSearch(@Field("search_area") Long area,
                                             @Field("goal") Long goal,
                                             @Field("search_age_min") Long ageMin,
                                             @Field("search_age_max") Long ageMax,
                                             @Field("type") String type,
                                             @Field("output") String output);

    @Multipart
    @POST("/user/avatar/upload")
    Call<BasicResponse> uploadAvatar(@Part MultipartBody.Part avatar, @Part("output") RequestBody outputType);

    /**
     * Sends only id as a query parameter, with no output parameter.
     */
    @GET("/chat/read")
    Call<BasicResponse> getChatRead(@Query("id") String id);

    /**
     * Every value except text is a Long. local_timestamp carries whatever clock value the caller
     * supplies, so the caller sets its unit.
     */
    @FormUrlEncoded
    @POST("/chat/send")
    Call<BasicResponse> chatSendMessage(@Field("to") Long userId,
                                        @Field("text") String text,
                                        @Field("ring") Long ring,
                                        @Field("local_timestamp") Long timestamp);

    @GET("/messages/conversations")
    Call<ConversationsListResponse> getConverstions(@Query("offset") Integer offset,
                                                    @Query("offset") Integer count,
                                                    @Query("output") String output);

    /**
     * The userId string replaces {userId} in the path and is URL-encoded, so 15 yields
     * /messages/conversations/15 with type appended as a query parameter.
     */
    @GET("/messages/conversations/{userId}")
    Call<ConversationResponse> getConversation(@Path("userId") String userId,
                                               @Query("type") String type);

    /**
     * Without a leading slash this path resolves against the base URL's own path, so a base URL
     * ending in /api/ would give /api/user/usersearch.
     */
    @GET("user/usersearch")
    Call<UserProfileResponse> userSearch(@Query("output") String output);

    /**
     * Most preferences pair a list of accepted values, sent as repeated keys, with a Long
     * importance. Height and age use min, max and importance instead of a list. For example,
     * search_hair [1,3] with importance 2 sends
     * search_hair=1&search_hair=3&search_hair_importance=2.
     */
    @FormUrlEncoded
    @POST("user/usersearch")
    Call<PlainMessageResponse> userSearchEdit(@Field("search_region") List<Long> search_region,
                                              @Field("search_region_importance") Long search_region_importance,
                                              @Field("search_family") List<Long> search_family,
                                              @Field("search_family_importance") Long search_family_importance,
                                              @Field("search_children") List<Long> search_children,
                                              @Field("search_children_importance") Long search_children_importance,
                                              @Field("search_hair") List<Long> search_hair,
                                              @Field("search_hair_importance") Long search_hair_importance,
                                              @Field("search_body") List<Long> search_body,
                                              @Field("search_body_importance") Long search_body_importance,
                                              @Field("search_smoke") List<Long> search_smoke,
                                              @Field("search_smoke_importance") Long search_smoke_importance,
                                              @Field("search_sport") List<Long> search_sport,
                                              @Field("search_sport_importance") Long search_sport_importance,
                                              @Field("search_nation") List<Long> search_nation,
                                              @Field("search_nation_importance") Long search_nation_importance,
                                              @Field("search_school") List<Long> search_school,
                                              @Field("search_school_importance") Long search_school_importance,
                                              @Field("search_religion") List<Long> search_religion,
                                              @Field("search_religion_importance") Long search_religion_importance,
                                              @Field("search_diet") List<Long> search_diet,
                                              @Field("search_diet_importance") Long search_diet_importance,
                                              @Field("search_alcohol") List<Long> search_alcohol,
                                              @Field("search_alcohol_importance") Long search_alcohol_importance,
                                              @Field("search_height_min") Long search_height_min,
                                              @Field("search_height_max") Long search_height_max,
                                              @Field("search_height_importance") Long search_height_importance,
                                              @Field("search_age_min") Long search_age_min,
                                              @Field("search_age_max") Long search_age_max,
                                              @Field("search_age_importance") Long search_age_importance,
                                              @Field("output") String output);

    /**
     * Posts one answer per call, sending question_id under the key id together with value, privacy
     * and importance.
     */
    @FormUrlEncoded
    @POST("/census/questions")
    Call<CensusQuestionsResponse> doCensusQuestions(@Field("id") Long question_id,
                                                    @Field("value") Long value,
                                                    @Field("privacy") Long privacy,
                                                    @Field("importance") Long importance);

    /**
     * POST to /messages/spam keyed by message_id. doSpam below uses GET on the same path, keyed by
     * user_id and an operation string.
     */
    @FormUrlEncoded
    @POST("/messages/spam")
    Call<BasicResponse> spamMessage(@Field("message_id") String id,
                  @Field("output") String output);

    /**
     * Subject and message text are placed in the url-encoded body, so characters outside the
     * form-safe set are escaped by the encoder.
     */
    @FormUrlEncoded
    @POST("/message/create")
    Call<BasicResponse> sendMessage(@Field("user_id") String id,
                                    @Field("subject") String subject,
                                    @Field("message") String message,
                                    @Field("output") String output);

    @GET("/messages/message")
    Call<MessageResponse> getMessage(@Query("message_id") String id,
                                     @Query("output") String output);

    @GET("/messages/spam")
    Call<BasicResponse> doSpam(@Query("user_id") String userId,
                                     @Query("operation") String operation);

    /**
     * Deletion is keyed by user_id rather than by a message id, unlike spamMessage.
     */
    @FormUrlEncoded
    @POST("/messages/delete")
    Call<BasicResponse> deleteMessage(@Field("user_id") String userId,
                               @Field("output") String output);

    @GET("/user/flower")
    Call<BasicResponse> doFlower(@Query("id") String id,
                                    @Query("output") String output);

    /**
     * Sends mobile and output as form fields, and only a BasicResponse comes back.
     */
    @FormUrlEncoded
    @POST("/user/delete")
    Call<BasicResponse> deleteUser(@Field("mobile") String mobile,
                                 @Field("output") String output);
}
