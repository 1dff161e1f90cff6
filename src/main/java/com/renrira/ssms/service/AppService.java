/*
 * Retrofit declaration of the school server's REST calls; an instance comes from
 * ServiceLoader.createService(AppService.class), and each Call is then enqueued or executed. Every
 * call sends the platform header, and every call except the three sign-in calls also sends the
 * token header. Most calls answer with the ZResponse envelope; fetchTemplates hands back the raw
 * body and sendSms a bare JsonObject. @Query values go in the URL, @Field values in a form body
 * and @Part values in a multipart body.
 */
package com.renrira.ssms.service;

import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.util.Constants;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

/**
 * The school server's REST calls. Each area keeps its calls in its own block below.
 */
public interface AppService {

    // --- sign-in ---
    @FormUrlEncoded
    @POST("api/login/")
    Call<ZResponse> login(@Header(Constants.PLATFORM) String platform, @Field("username") String username,
                          @Field("password") String password);

    /**
     * A GET, so the mobile number travels in the URL query rather than in a form body.
     */
    @GET("api/profileByMobileNo/")
    Call<ZResponse> profileByMobileNo(@Header(Constants.PLATFORM) String platform, @Query("mobile") String mobile);

    /**
     * Form-encoded POST of id and mobile; id is a long, sent as its decimal text.
     */
    @FormUrlEncoded
    @POST("api/resendPassword/")
    Call<ZResponse> resendPassword(@Header(Constants.PLATFORM) String platform, @Field("id") long id,
                                   @Field("mobile") String mobile);

    // --- profiles, leaves, weekly tests ---
    @Multipart
    @POST("api/updateStudentImage/")
    Call<ZResponse> updateStudentImage(@Header(Constants.PLATFORM) String platform, @Header(Constants.Cache.TOKEN) String token,
                                       @Part("student_profile_pk") RequestBody studentProfilePk,
                                       @Part("isFatherImage") RequestBody isFatherImage, @Part MultipartBody.Part image);

    /**
     * Takes no parameters besides the two headers.
     */
    @GET("api/students/")
    Call<ZResponse> students(@Header(Constants.PLATFORM) String platform, @Header(Constants.Cache.TOKEN) String token);

    /**
     * One page of leave requests: offset is where the page starts and limit its size, e.g. offset
     * 20 with limit 10 asks for rows 20 to 29.
     */
    @GET("api/studentLeaveRequests/")
    Call<ZResponse> studentLeaveRequests(@Header(Constants.PLATFORM) String platform, @Header(Constants.Cache.TOKEN) String token,
                                         @Query("offset") int offset, @Query("limit") int limit);

    /**
     * Form-encoded POST naming the leave by its pk.
     */
    @FormUrlEncoded
    @POST("api/cancelLeave/")
    Call<ZResponse> cancelLeave(@Header(Constants.PLATFORM) String platform, @Header(Constants.Cache.TOKEN) String token,
                                @Field("pk") long pk);

    @GET("api/subjects/")
    Call<ZResponse> subjects(@Header(Constants.PLATFORM) String platform, @Header(Constants.Cache.TOKEN) String token);

    /**
     * subject_pk is an int here, while subjectAttendance takes it as a long; offset and limit page
     * the tests as in studentLeaveRequests.
     */
    @GET("api/weeklyTest/")
    Call<ZResponse> weeklyTest(@Header(Constants.PLATFORM) String platform, @Header(Constants.Cache.TOKEN) String token,
                               @Query("subject_pk") int subjectPk, @Query("offset") int offset, @Query("limit") int limit);

    // --- fee ---
    @GET("api/studentFeeDetail/")
    Call<ZResponse> studentFeeDetail(@Header(Constants.PLATFORM) String platform, @Header(Constants.Cache.TOKEN) String token,
                                     @Query("pk") long pk, @Query("fee_type") String feeType);

    /**
     * PaymentHandler.makePayment calls this with platform "mobile", the student's token and pk,
     * the gateway id and the payable amount; the order it hands on must carry order_id, amount and
     * notify_url, which startGateway reads. amount is sent as the double's text, e.g. 1500 becomes
     * "1500.0".
     */
    @FormUrlEncoded
    @POST("api/createFeeOrder/")
    Call<ZResponse> createFeeOrder(@Header(Constants.PLATFORM) String platform, @Header(Constants.Cache.TOKEN) String token,
                                   @Field("pk") long pk, @Field("gateway") String gateway, @Field("fee_type") String feeType,
                                   @Field("amount") double amount, @Field("installment_no") int installmentNo);

    /**
     * gateway takes the same id strings as createFeeOrder, e.g. "razorpay", and txn_id the
     * transaction id the gateway reported.
     */
    @FormUrlEncoded
    @POST("api/verifyTransaction/")
    Call<ZResponse> verifyTransaction(@Header(Constants.PLATFORM) String platform, @Header(Constants.Cache.TOKEN) String token,
                                      @Field("gateway") String gateway, @Field("txn_id") String txnId, @Field("fee_type") String feeType);

    // --- communication ---
    @GET("api/communications/")
    Call<ZResponse> communications(@Header(Constants.PLATFORM) String platform, @Header(Constants.Cache.TOKEN) String token);

    /**
     * Same headers as communications but a separate path, each with its own detail call below.
     */
    @GET("api/schoolCommunications/")
    Call<ZResponse> schoolCommunications(@Header(Constants.PLATFORM) String platform, @Header(Constants.Cache.TOKEN) String token);

    /**
     * Fetches one communication by pk, sent as a query parameter.
     */
    @GET("api/communicationDetail/")
    Call<ZResponse> communicationDetail(@Header(Constants.PLATFORM) String platform, @Header(Constants.Cache.TOKEN) String token,
                                        @Query("communication_pk") long communicationPk);

    /**
     * Takes the same communication_pk query as communicationDetail but under the school path.
     */
    @GET("api/schoolCommunicationDetail/")
    Call<ZResponse> schoolCommunicationDetail(@Header(Constants.PLATFORM) String platform, @Header(Constants.Cache.TOKEN) String token,
                                              @Query("communication_pk") long communicationPk);

    /**
     * Multipart: each map entry becomes a text part named by its key, and each MultipartBody.Part
     * in files is added as it is.
     */
    @Multipart
    @POST("api/replyCommunication/")
    Call<ZResponse> replyCommunication(@Header(Constants.PLATFORM) String platform, @Header(Constants.Cache.TOKEN) String token,
                                       @PartMap Map<String, RequestBody> params, @Part List<MultipartBody.Part> files);

    /**
     * Built like replyCommunication: map entries as named text parts plus a list of file parts.
     */
    @Multipart
    @POST("api/composeCommunication/")
    Call<ZResponse> composeCommunication(@Header(Constants.PLATFORM) String platform, @Header(Constants.Cache.TOKEN) String token,
                                         @PartMap Map<String, RequestBody> params, @Part List<MultipartBody.Part> files);

    @GET("api/communicationTypes/")
    Call<ZResponse> communicationTypes(@Header(Constants.PLATFORM) String platform, @Header(Constants.Cache.TOKEN) String token);

    // --- home ---
    @GET("api/dashboard/")
    Call<ZResponse> dashboard(@Header(Constants.PLATFORM) String platform, @Header(Constants.Cache.TOKEN) String token);

    @GET("api/notifications/")
    Call<ZResponse> notifications(@Header(Constants.PLATFORM) String platform, @Header(Constants.Cache.TOKEN) String token);

    /**
     * All notification types go in one form field named types, as a single string.
     */
    @FormUrlEncoded
    @POST("api/notificationStatus/")
    Call<ZResponse> updateNotificationStatus(@Header(Constants.PLATFORM) String platform, @Header(Constants.Cache.TOKEN) String token,
                                             @Field("types") String types);

    /**
     * Header-only GET; no version number is sent with it.
     */
    @GET("api/appVersion/")
    Call<ZResponse> appVersion(@Header(Constants.PLATFORM) String platform, @Header(Constants.Cache.TOKEN) String token);

    // --- homework, downloads, video gallery ---
    @GET("api/homework/")
    Call<ZResponse> homework(@Header(Constants.PLATFORM) String platform, @Header(Constants.Cache.TOKEN) String token,
                             @Query("offset") int offset, @Query("count") int count, @Query("attachments") boolean attachments);

    /**
     * offset and limit page the downloads as in studentLeaveRequests.
     */
    @GET("api/downloads/")
    Call<ZResponse> downloads(@Header(Constants.PLATFORM) String platform, @Header(Constants.Cache.TOKEN) String token,
                              @Query("offset") int offset, @Query("limit") int limit);

    @GET("api/videoGalleries/")
    Call<ZResponse> videoGalleries(@Header(Constants.PLATFORM) String platform, @Header(Constants.Cache.TOKEN) String token,
                                   @Query("offset") int offset, @Query("limit") int limit);

    /**
     * gallery_pk is a String here, while VideoGallery keeps its pk as a long, so the caller
     * converts it; a null value leaves the parameter out of the URL.
     */
    @GET("api/galleryVideos/")
    Call<ZResponse> galleryVideos(@Header(Constants.PLATFORM) String platform, @Header(Constants.Cache.TOKEN) String token,
                                  @Query("gallery_pk") String galleryPk);

    // --- results, attendance, expenses, birthdays, events ---
    @GET("api/examResult/")
    Call<ZResponse> examResults(@Header(Constants.PLATFORM) String platform, @Header(Constants.Cache.TOKEN) String token);

    /**
     * assessment_pk chooses which assessment's result comes back.
     */
    @GET("api/assessmentResult/")
    Call<ZResponse> assessmentResult(@Header(Constants.PLATFORM) String platform, @Header(Constants.Cache.TOKEN) String token,
                                     @Query("assessment_pk") long assessmentPk);

    /**
     * term_pk is a long query parameter, like assessment_pk above.
     */
    @GET("api/termResult/")
    Call<ZResponse> termResult(@Header(Constants.PLATFORM) String platform, @Header(Constants.Cache.TOKEN) String token,
                               @Query("term_pk") long termPk);

    @GET("api/classTests/")
    Call<ZResponse> classTests(@Header(Constants.PLATFORM) String platform, @Header(Constants.Cache.TOKEN) String token);

    @GET("api/attendanceSummary/")
    Call<ZResponse> attendanceSummary(@Header(Constants.PLATFORM) String platform, @Header(Constants.Cache.TOKEN) String token);

    @GET("api/subjectAttendance/")
    Call<ZResponse> subjectAttendance(@Header(Constants.PLATFORM) String platform, @Header(Constants.Cache.TOKEN) String token,
                                      @Query("subject_pk") long subjectPk);

    /**
     * group_by is passed through as given; a null value leaves it out of the URL.
     */
    @GET("api/expenseBook/")
    Call<ZResponse> expenseBook(@Header(Constants.PLATFORM) String platform, @Header(Constants.Cache.TOKEN) String token,
                                @Query("group_by") String groupBy);

    /**
     * type is a free string query, and offset and limit page the results like the other paged
     * lists.
     */
    @GET("api/birthdays/")
    Call<ZResponse> birthdays(@Header(Constants.PLATFORM) String platform, @Header(Constants.Cache.TOKEN) String token,
                              @Query("type") String type, @Query("offset") int offset, @Query("limit") int limit);

    @GET("api/eventTypes/")
    Call<ZResponse> eventTypes(@Header(Constants.PLATFORM) String platform, @Header(Constants.Cache.TOKEN) String token);

    // --- contact book and SMS ---
    @GET("api/classSections/")
    Call<ZResponse> classSections(@Header(Constants.PLATFORM) String platform, @Header(Constants.Cache.TOKEN) String token);

    /**
     * class_section_pk is an int, matching ClassSection.getPk.
     */
    @GET("api/classStudents/")
    Call<ZResponse> classStudents(@Header(Constants.PLATFORM) String platform, @Header(Constants.Cache.TOKEN) String token,
                                  @Query("class_section_pk") int classSectionPk);

    @GET("api/departments/")
    Call<ZResponse> departments(@Header(Constants.PLATFORM) String platform, @Header(Constants.Cache.TOKEN) String token);

    /**
     * Categories come from a path separate from departments, though DepartmentCat adds no fields
     * to Department.
     */
    @GET("api/departmentCategories/")
    Call<ZResponse> departmentCategories(@Header(Constants.PLATFORM) String platform, @Header(Constants.Cache.TOKEN) String token);

    /**
     * Returns the raw OkHttp body instead of ZResponse, so the caller reads and parses the text
     * itself and must close the body.
     */
    @GET("api/smsTemplates/")
    Call<okhttp3.ResponseBody> fetchTemplates(@Header(Constants.PLATFORM) String platform, @Header(Constants.Cache.TOKEN) String token);

    /**
     * students, classes and users each go as one text form field, and the answer is a bare
     * JsonObject rather than the ZResponse envelope.
     */
    @FormUrlEncoded
    @POST("api/sendSms/")
    Call<com.google.gson.JsonObject> sendSms(@Header(Constants.PLATFORM) String platform, @Header(Constants.Cache.TOKEN) String token,
                                             @Field("subject") String subject, @Field("content") String content,
                                             @Field("students") String students, @Field("classes") String classes,
                                             @Field("users") String users);
}
