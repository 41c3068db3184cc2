/*
 * Retrofit interface in which each method maps one HTTP endpoint to a typed Call, and paths are
 * resolved against the base URL of the Retrofit instance that creates the implementation. Paths
 * are built from the prefixes in Constants, so a single prefix change moves a whole group of
 * endpoints. Authenticated calls take a header map that the caller fills on every call. ApiRequest
 * bodies go through the Retrofit converter, while the KYC, gamify and spin calls take a ready-made
 * RequestBody that is sent as is. Nothing runs until the caller executes or enqueues the returned
 * Call.
 */
package com.valvotia.loyalty.DataService;

import com.valvotia.loyalty.Common.Constants;
import com.valvotia.loyalty.Model.ApiRequest;
import com.valvotia.loyalty.Model.ApiResponse;
import com.valvotia.loyalty.Model.BadgesModel;
import com.valvotia.loyalty.Model.BrandingResponse;
import com.valvotia.loyalty.Model.CatalogueDataResponse;
import com.valvotia.loyalty.Model.CityResponse;
import com.valvotia.loyalty.Model.ComputeLevelModel;
import com.valvotia.loyalty.Model.ComputeScratchBonusModel;
import com.valvotia.loyalty.Model.GamifyModel;
import com.valvotia.loyalty.Model.GetEarnedPointsResponse;
import com.valvotia.loyalty.Model.GetRedeemPointResponse;
import com.valvotia.loyalty.Model.LeaderBoardResponse;
import com.valvotia.loyalty.Model.NotificationResponse;
import com.valvotia.loyalty.Model.SchemesResponse;
import com.valvotia.loyalty.Model.ScratchCardModel;
import com.valvotia.loyalty.Model.SpinAndWinModel;
import com.valvotia.loyalty.Model.StateResponse;
import com.valvotia.loyalty.Model.StaticPagesResponse;
import com.valvotia.loyalty.Model.TermsResponse;
import com.valvotia.loyalty.Model.UserHistoryResponse;
import com.valvotia.loyalty.Model.VerifyModel;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface GetDataService {

    /**
     * These four catalogue-style calls send no headers, and each uses a different prefix: /api,
     * /api/v1 and /public/api/v1.
     */
    @GET(Constants.SUB_URL2 + "/loyaltybrandings")
    Call<BrandingResponse> getBranding();

    @GET(Constants.SUB_URL1 + "/staticpages")
    Call<StaticPagesResponse> getStaticPagesResponse();

    @GET(Constants.SUB_URL2 + "/contentmanger")
    Call<CatalogueDataResponse> getCatalogueData();

    @GET(Constants.SUB_URL_USER + "/loyalityschemes")
    Call<SchemesResponse> getSchemes();

    @GET(Constants.SUB_URL + "/stateList")
    Call<StateResponse> getStateList();

    /**
     * Adds stateId as a query parameter, e.g. "5" gives districtList?stateId=5; Retrofit omits a
     * null value.
     */
    @GET(Constants.SUB_URL + "/districtList")
    Call<CityResponse> getDistrictList(@Query(value = "stateId") String stateId);

    /**
     * Sign-up and OTP calls send only the serialized ApiRequest body, with no header map.
     */
    @POST(Constants.SUB_URL + "/addNewUser")
    Call<ApiResponse> getAddUserResponse(@Body ApiRequest authRequest);

    @POST(Constants.SUB_URL + "/resendOtp")
    Call<ApiResponse> resendOtpResponse(@Body ApiRequest authRequest);

    @POST(Constants.SUB_URL + "/verifyOtp")
    Call<ApiResponse> verifyOtp(@Body ApiRequest apiRequest);

    /**
     * Each entry in the header map becomes one request header.
     */
    @GET(Constants.SUB_URL + "/userDetails")
    Call<ApiResponse> getUserDetails(@HeaderMap Map<String, String> headers);

    @POST(Constants.SUB_URL + "/editProfile")
    Call<ApiResponse> editProfile(@HeaderMap Map<String, String> headers, @Body ApiRequest authRequest);

    @GET(Constants.SUB_URL + "/referDetails")
    Call<UserHistoryResponse> getUserHistory(@HeaderMap Map<String, String> headers);

    /**
     * Posts to the same /editProfile path as editProfile, so reward details are saved through the
     * profile edit endpoint.
     */
    @POST(Constants.SUB_URL + "/editProfile")
    Call<ApiResponse> addRewardDetail(@HeaderMap Map<String, String> headers, @Body ApiRequest authRequest);

    @POST(Constants.SUB_URL + "/insertInquiry")
    Call<ApiResponse> addQuery(@HeaderMap Map<String, String> headers, @Body ApiRequest apiRequest);

    @POST(Constants.SUB_URL + "/scanCode")
    Call<ApiResponse> scanCode(@HeaderMap Map<String, String> headers, @Body ApiRequest authRequest);

    @POST(Constants.SUB_URL + "/transferPoints")
    Call<ApiResponse> transferPoints(@HeaderMap Map<String, String> headers, @Body ApiRequest authRequest);

    /**
     * Each argument becomes a query parameter, e.g. pageNo 1, pageSize 10 gives
     * earnedPoints?pageNo=1&pageSize=10&order=..&status=...
     */
    @GET(Constants.SUB_URL + "/earnedPoints")
    Call<GetEarnedPointsResponse> getEarnedPointList(@Query(value = "pageNo") int pageNo,
                                                     @Query(value = "pageSize") int pageSize,
                                                     @Query(value = "order") String order,
                                                     @Query(value = "status") String status,
                                                     @HeaderMap Map<String, String> headers);

    /**
     * The whole query string is fixed in the path, including pageSize=5, so a caller cannot change
     * paging or filters for this list.
     */
    @GET(Constants.SUB_URL + "/redeemedPoints/?pointId=-1&status=-1&orderBy=-1&order=-1&pageNo=-1&pageSize=5")
    Call<GetRedeemPointResponse> getRedeemedPointList(@HeaderMap Map<String, String> headers);

    /**
     * Sorting is fixed to sortBy=date in the path.
     */
    @GET(Constants.SUB_URL + "/notifications?sortBy=date")
    Call<NotificationResponse> getNotification(@HeaderMap Map<String, String> headers);

    /**
     * Despite the method name, this posts to /addRedeem.
     */
    @POST(Constants.SUB_URL + "/addRedeem")
    Call<ApiResponse> transferPointsToAccount(@HeaderMap Map<String, String> headers, @Body ApiRequest authRequest);

    /**
     * The three KYC calls send no header map; the caller's RequestBody supplies both the content
     * and its media type.
     */
    @POST(Constants.SUB_URL + "/verifyKyc/send-aadhar-otp")
    Call<VerifyModel> sendAadhaarOTP(@Body RequestBody param);

    @POST(Constants.SUB_URL + "/verifyKyc/verify-aadhar-otp")
    Call<VerifyModel> verifyAadhaarOTP(@Body RequestBody param);

    @POST(Constants.SUB_URL + "/verifyKyc/verify-pan")
    Call<VerifyModel> verifyPan(@Body RequestBody param);

    /**
     * Gamify calls use the /api/customer prefix rather than /api/mobile, with the caller's headers
     * and a raw body.
     */
    @POST(Constants.GAMIFY_SUB_URL + "/compute/Levels")
    Call<ComputeLevelModel> computeLevel(@HeaderMap Map<String, String> headers, @Body RequestBody param);

    @POST(Constants.GAMIFY_SUB_URL + "/compute/scratchbonus")
    Call<ComputeScratchBonusModel> computeScratchBonus(@HeaderMap Map<String, String> headers, @Body RequestBody param);

    @POST(Constants.GAMIFY_SUB_URL + "/incentive/Badge")
    Call<GamifyModel> getBadge(@HeaderMap Map<String, String> headers, @Body RequestBody param);

    @POST(Constants.GAMIFY_SUB_URL + "/incentive/Level")
    Call<GamifyModel> getLevels(@HeaderMap Map<String, String> headers, @Body RequestBody param);

    /**
     * Both ids are primitive ints, so they are always sent and can never be omitted the way a null
     * value would be.
     */
    @GET(Constants.SUB_URL + "/leaderBoards")
    Call<LeaderBoardResponse> getLeaderBard(@HeaderMap Map<String, String> headers, @Query(value = "districtId") int districtId,
                                            @Query(value = "stateId") int stateId);

    @POST(Constants.GAMIFY_SUB_URL + "/incentive/Scratch-Card")
    Call<ScratchCardModel> getScratchCard(@HeaderMap Map<String, String> headers, @Body RequestBody param);

    /**
     * The only PATCH endpoint in this interface.
     */
    @PATCH(Constants.GAMIFY_SUB_URL + "/reward-data")
    Call<GamifyModel> patchScratchCard(@HeaderMap Map<String, String> headers, @Body RequestBody param);

    @GET(Constants.SUB_URL + "/badges")
    Call<BadgesModel> getBadges(@HeaderMap Map<String, String> headers);

    @GET(Constants.SUB_URL + "/cmsValues")
    Call<TermsResponse> getTermsConditions(@HeaderMap Map<String, String> headers);

    @Multipart
    @POST(Constants.SUB_URL + "/upload")
    Call<ApiResponse> uploadFile(@HeaderMap Map<String, String> headers, @Part MultipartBody.Part file);

    @GET(Constants.SUB_URL + "/spin")
    Call<SpinAndWinModel> getSpin(@HeaderMap Map<String, String> headers);

    /**
     * Both spin detail calls return the nested SpinDetailModel: this one posts a raw body, while
     * getSpinResult sends spinAndWinId as a query parameter.
     */
    @POST(Constants.SUB_URL + "/spin/detail")
    Call<SpinAndWinModel.SpinDetailModel> getSpinDetails(@HeaderMap Map<String, String> headers, @Body RequestBody param);

    @GET(Constants.SUB_URL + "/spin/result")
    Call<SpinAndWinModel.SpinDetailModel> getSpinResult(@HeaderMap Map<String, String> headers, @Query(value = "spinAndWinId") String spinAndWinId);

}
