/*
 * Retrofit declaration of the app's API. Each method POSTs a string map as the JSON body, written
 * by the Gson converter that RestClient adds, to the named path under the base URL that RestClient
 * supplies. The returned Call can be enqueued with a ResponseResolver of the matching body type.
 * Every method returns CommonResponse except getIncentiveFleetReport, which returns
 * IncentiveResponse.
 */
package com.obvalin.retrofit2;

import com.obvalin.model.incentive.IncentiveResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiInterface {
    /**
     * The paths have no leading slash, so Retrofit resolves them under the base URL's path rather
     * than at the host root; RestClient makes sure that base URL ends with a slash.
     */
    @POST("fleet_signup") Call<CommonResponse> fleetSignup(@Body Map<String, String> map);
    @POST("verify_otp") Call<CommonResponse> verifyOTP(@Body Map<String, String> map);
    @POST("resend_otp") Call<CommonResponse> resendOTP(@Body Map<String, String> map);
    @POST("fleet_access_token_login") Call<CommonResponse> fleetAccessTokenLogin(@Body Map<String, String> map);
    @POST("fleet_logout") Call<CommonResponse> fleetLogout(@Body Map<String, String> map);
    @POST("accept_terms_and_conditions") Call<CommonResponse> acceptTermsAndConditions(@Body Map<String, String> map);
    @POST("accept_consent") Call<CommonResponse> acceptConsent(@Body Map<String, String> map);
    @POST("get_signup_template") Call<CommonResponse> getSignupTemplate(@Body Map<String, String> map);
    @POST("submit_signup_template") Call<CommonResponse> submitSignupTemplate(@Body Map<String, String> map);
    @POST("view_task_via_date") Call<CommonResponse> viewTaskViaDate(@Body Map<String, String> map);
    @POST("get_new_tasks") Call<CommonResponse> getNewTasks(@Body Map<String, String> map);
    @POST("get_new_task_count") Call<CommonResponse> getNewTaskCount(@Body Map<String, String> map);
    @POST("change_job_status") Call<CommonResponse> changeJobStatus(@Body Map<String, String> map);
    @POST("update_task_detail") Call<CommonResponse> updateTaskDetail(@Body Map<String, String> map);
    @POST("update_table_fields") Call<CommonResponse> updateTableFields(@Body Map<String, String> map);
    @POST("get_download_link") Call<CommonResponse> getDownloadLink(@Body Map<String, String> map);
    @POST("set_day_availability") Call<CommonResponse> setDayAvailability(@Body Map<String, String> map);
    @POST("get_wallet") Call<CommonResponse> getWallet(@Body Map<String, String> map);
    @POST("get_month_tasks") Call<CommonResponse> getMonthTasks(@Body Map<String, String> map);
    @POST("get_earnings") Call<CommonResponse> getEarnings(@Body Map<String, String> map);
    /**
     * This is the only call not typed as CommonResponse: its body is parsed straight into
     * IncentiveResponse, so a resolver for it gets that type in success instead of raw data.
     */
    @POST("get_incentive_fleet_report") Call<IncentiveResponse> getIncentiveFleetReport(@Body Map<String, String> map);
    @POST("get_kyc_details") Call<CommonResponse> getKycDetails(@Body Map<String, String> map);
    @POST("save_bank_info") Call<CommonResponse> saveBankInfo(@Body Map<String, String> map);
    @POST("get_stripe_status") Call<CommonResponse> getStripeStatus(@Body Map<String, String> map);
    @POST("delete_stripe_account") Call<CommonResponse> deleteStripeAccount(@Body Map<String, String> map);
    @POST("save_pay_tm_details") Call<CommonResponse> savePayTmDetails(@Body Map<String, String> map);
}
