/*
 * Declares Retrofit upload calls whose target URL is always passed in by the caller. The calls
 * cover a single multipart file, a form post and chunked uploads that carry chunk index, size and
 * count in the query string.
 */
package com.nordavan.camera.data.remote

import com.google.gson.JsonObject
import io.reactivex.Single
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Keeps Kotlin from emitting wildcard generic types such as Map<String, ? extends String>, which
 * Retrofit rejects for parameters.
 */
@JvmSuppressWildcards
interface UploadService {
  @Multipart
  @POST
  fun uploadFile(@Url uploadUrl: String,
                 @Part part: MultipartBody.Part,
                 @Part("name") name: RequestBody): Single<JsonObject>

  @FormUrlEncoded
  @POST
  fun submitFields(@Url url: String, @FieldMap fields: Map<String, String>): Single<JsonObject>

  /**
   * Sends one chunk as the PUT body. When chunk is null, Retrofit leaves that query parameter out.
   */
  @PUT
  fun uploadChunk(@Url url: String,
                  @Body fileBody: RequestBody?,
                  @Query("chunk") chunk: String?,
                  @Query("chunkSz") chunkSize: Int,
                  @Query("chunkQty") chunkQty: Long): Single<ResponseBody>


  /**
   * Same chunk parameters as uploadChunk but sent as a POST, plus a merge query flag.
   */
  @POST
  fun uploadChunkMerged(@Url url: String, @Body fileBody: RequestBody?,
                        @Query("merge") merge: Int, @Query("chunk") chunk: String?,
                        @Query("chunkSz") chunkSize: Int,
                        @Query("chunkQty") chunkQty: Long): Single<ResponseBody>
}
