/*
 * Declares account and app-wide endpoints: app config, car categories and make/model lists,
 * banners, sign-up and login, password and verification emails, logout, and an image upload
 * credential request. Each method only describes a request, and the returned Call does nothing
 * until executed or enqueued.
 */
package ltd.pte.houdini.driven.network.retrofit.apis;

import ltd.pte.houdini.driven.models.pojo.ChangePasswordBody;
import ltd.pte.houdini.driven.models.pojo.EmailBody;
import ltd.pte.houdini.driven.models.pojo.FBAccessToken;
import ltd.pte.houdini.driven.models.pojo.MDevice;
import ltd.pte.houdini.driven.models.pojo.NewUser;
import ltd.pte.houdini.driven.models.responses.AppConfigResponse;
import ltd.pte.houdini.driven.models.responses.BannersResponse;
import ltd.pte.houdini.driven.models.responses.BaseResponse;
import ltd.pte.houdini.driven.models.responses.CarMakeModelResponse;
import ltd.pte.houdini.driven.models.responses.CategoriesResponse;
import ltd.pte.houdini.driven.models.responses.CategoryResponse;
import ltd.pte.houdini.driven.models.responses.LoginResponse;
import ltd.pte.houdini.driven.models.responses.S3TempCredentialResponse;
import ltd.pte.houdini.driven.models.responses.UserResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

@SuppressWarnings("unused")
public interface ApiGeneral {

    @GET("api/config")
    Call<AppConfigResponse> getAppConfig();

    @GET("api/getCarCategory/{id}")
    Call<CategoryResponse> getCarCategory(@Path("id") Long id);

    @GET("api/getCarCategories")
    Call<CategoriesResponse> getCarCategories();

    @GET("api/getCarMakeModels")
    Call<CarMakeModelResponse> getCarMakeModels();

    /**
     * page is a primitive int, so a page number is always sent.
     */
    @GET("api/banners/active")
    Call<BannersResponse> getBanners(@Query("page") int page);

    @POST("api/facebook/auth")
    Call<UserResponse> loginWithFacebook(@Body FBAccessToken fbAccessToken);

    @POST("api/register")
    Call<UserResponse> register(@Body NewUser user);

    /**
     * Sends no body or parameters of its own, so anything else the request carries must come from
     * the client, for example headers added by its interceptors.
     */
    @POST("api/login")
    Call<LoginResponse> login();

    @POST("api/logout")
    Call<BaseResponse> logout(@Body MDevice mobileDevice);

    @POST("api/user/changePassword")
    Call<BaseResponse> changePassword(@Body ChangePasswordBody changePasswordBody);

    @POST("api/user/forgetPassword")
    Call<BaseResponse> forgetPassword(@Body EmailBody emailBody);

    @POST("api/verification/email/resend")
    Call<BaseResponse> resendVerificationEmail(@Body EmailBody emailBody);

    /**
     * A POST with no body and no parameters; the upload itself is not made through this interface.
     */
    @POST("api/image/upload")
    Call<S3TempCredentialResponse> requestS3TempCredential();
}
