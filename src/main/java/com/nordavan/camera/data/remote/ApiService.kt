/*
 * Declares the app's HTTP endpoints for Retrofit. Each call returns a Single that emits the
 * decoded body once or fails with the transport or parsing error. Relative paths resolve against
 * the Retrofit base URL. A leading "/" resolves from the host root instead of the base path.
 * Methods marked @FormUrlEncoded send their @Field and @FieldMap values as a form body.
 */
package com.nordavan.camera.data.remote

import com.google.gson.JsonObject
import com.nordavan.camera.data.account.AccountOverviewDto
import com.nordavan.camera.data.dto.CheckResponse
import com.nordavan.camera.data.dto.ProfileDto
import io.reactivex.Single
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiService {
  @FormUrlEncoded
  @POST("register.php?a=check")
  fun checkRegistration(@FieldMap fields: Map<String, String>): Single<CheckResponse>

  @FormUrlEncoded
  @POST("register.php?a=newuser")
  fun registerNewUser(@FieldMap form: Map<String, String>): Single<JsonObject>

  @FormUrlEncoded
  @POST("/sendy.php")
  fun subscribeToNewsletter(@FieldMap form: Map<String, String>): Single<JsonObject>

  @GET("")
  fun getUrl(@Url url: String): Single<JsonObject>

  /**
   * The fixed query parameter stays part of the path, and no arguments are added.
   */
  @GET("rest2.php?profileInfo=1")
  fun getProfileInfo(): Single<ProfileDto>

  @GET("/account/overview?mobile=1")
  fun getAccountOverview(): Single<AccountOverviewDto>

  @FormUrlEncoded
  @POST("login.php?fields=profile")
  fun login(@Field("u") username: String, @Field("p") password: String): Single<JsonObject>

  /**
   * Returns the raw ResponseBody, so callers must read and close it themselves.
   */
  @GET("login.php")
  fun getLoginPage(@Query("gus") gus: String): Single<ResponseBody>

  /**
   * An absolute URL here bypasses the base URL, and placeid is appended after the key parameter
   * already in the query.
   */
  @GET("https://maps.googleapis.com/maps/api/place/details/json?key=YOUR_GOOGLE_API_KEY")
  fun getPlaceDetails(@Query("placeid") placeId: String): Single<JsonObject>

  /**
   * apiKey travels in the query string, while the address fields go in the form body.
   */
  @FormUrlEncoded
  @POST("/account/address?a=updateAddress")
  fun updateAddress(@Query("apiKey") key: String,
                    @FieldMap fields: Map<String, String>): Single<ResponseBody>

  @FormUrlEncoded
  @POST("api/User/ChangePassword")
  fun changePassword(@Field("current_password") currentPassword: String,
                     @Field("new_password") newPassword: String): Single<JsonObject>

  @FormUrlEncoded
  @POST("api/User/ForgotActivation")
  fun activateUser(@Field("e") email: String, @Field("loggedIn") loggedIn: Int = 1): Single<JsonObject>

  @FormUrlEncoded
  @POST("account/content?a=delete")
  fun deleteContent(@Query("apiKey") key: String, @Field("fid") id: Long): Single<JsonObject>

  /**
   * Has no parameters and sends no form body.
   */
  @POST("/api/User/EmailPaymentConfirmation")
  fun sendPaymentConfirmationEmail(): Single<ResponseBody>

  @FormUrlEncoded
  @POST("/api/User/Cashout?v=2")
  fun cashout(@Field("addid") id: Long): Single<JsonObject>

  @FormUrlEncoded
  @POST("register.php?a=facebook")
  fun registerWithFacebook(@FieldMap fields: Map<String, String>): Single<JsonObject>

  @GET("api/User/LoginFacebook?fields=profile")
  fun loginWithFacebook(@Query("m_user_id") userId: String,
                        @Query("m_access_token") accessToken: String): Single<JsonObject>

  @GET("rest2.php?profilePicture=1")
  fun getProfilePictureBody(): Single<ResponseBody>

  /**
   * Sends the file part and a separate part named "filename" in one multipart request.
   */
  @Multipart
  @POST("api/User/SetProfilePicture")
  fun setProfilePicture(@Part file: MultipartBody.Part,
                        @Part("filename") name: String): Single<JsonObject>

  /**
   * Posts form fields to a caller-supplied URL instead of a fixed path.
   */
  @FormUrlEncoded
  @POST
  fun postToDynamicUrl(@Url url: String, @FieldMap fields: Map<String, String>): Single<JsonObject>

  @FormUrlEncoded
  @POST("api/Media/CheckDuplication")
  fun checkMediaDuplication(@FieldMap fields: Map<String, String>): Single<JsonObject>

  /**
   * The ID is substituted inside the path segment, so mediaId 42 requests api/Media.i42/GetInfo.
   */
  @GET("api/Media.i{mediaId}/GetInfo")
  fun getMediaInfo(@Path(value = "mediaId") id: Long): Single<JsonObject>
}
