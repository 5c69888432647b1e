/*
 * Builds the networking stack used for API and upload calls. provideGson and provideOkHttpClient
 * feed provideRetrofit, which creates ApiService. provideRumbleUploadApi derives its client and
 * Retrofit from those same instances through newBuilder, so both services share one connection
 * pool, interceptor chain and cookie jar. The constructor's app parameter is not stored, so
 * methods that need it take it as an argument.
 */
package com.nordavan.camera.di

import com.facebook.stetho.okhttp3.StethoInterceptor
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.nordavan.camera.RumbleApp
import com.nordavan.camera.data.PersistentCookieJar
import com.nordavan.camera.data.remote.ApiService
import com.nordavan.camera.data.remote.UploadService
import com.nordavan.camera.utils.BooleanTypeAdapter
import com.nordavan.camera.utils.NetworkErrorInterceptor
import com.nordavan.camera.utils.StreamProvider
import com.nordavan.camera.utils.UnknownHostInterceptor
import com.nordavan.camera.utils.UserAgentInterceptor
import java.text.DateFormat
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession

class NetworkModule(app: RumbleApp) {

    fun provideGson(): Gson {
        val gsonBuilder = GsonBuilder()
        gsonBuilder.registerTypeAdapter(java.lang.Boolean.TYPE, BooleanTypeAdapter())
        // Lenient parsing lets responses that are not strict JSON be read instead of failing the
        // call.
        gsonBuilder.setLenient()
        return gsonBuilder.create()
    }

    fun provideJsonParser() = com.google.gson.JsonParser()

    /**
     * Maps primaryStream to the Android main thread and secondaryStream to the io scheduler.
     */
    fun provideSchedulerProvider(): StreamProvider = SchedulerProviderImpl()

    /**
     * Uses the device's locale and the user's date settings, so output differs between devices.
     */
    fun provideDateFormat(app: RumbleApp): DateFormat =
        android.text.format.DateFormat.getDateFormat(app)

    fun provideOkHttpClient(
        app: RumbleApp,
        cookieJar: PersistentCookieJar
    ): okhttp3.OkHttpClient {
        val hostnameVerifier = DelegatingHostnameVerifier()
        val loggingInterceptor = okhttp3.logging.HttpLoggingInterceptor()
        // BODY level logs headers and full bodies of every call on this client, including the
        // upload client derived from it.
        loggingInterceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY)

        // Starts from MODERN_TLS and then allows every TLS version and cipher suite the platform
        // has enabled.
        val specBuilder = okhttp3.ConnectionSpec.Builder(okhttp3.ConnectionSpec.MODERN_TLS)
        specBuilder.allEnabledTlsVersions()
        specBuilder.allEnabledCipherSuites()
        val spec = specBuilder.build()

        val clientBuilder = okhttp3.OkHttpClient.Builder()
        // OkHttp tries these specs in list order, moving to the next one on certain handshake
        // failures.
        clientBuilder.connectionSpecs(listOf(okhttp3.ConnectionSpec.COMPATIBLE_TLS, spec))
        // Application interceptors run once per call in the order added: error handling, then
        // logging, then unknown-host handling.
        clientBuilder.addInterceptor(NetworkErrorInterceptor(app.applicationContext))
        clientBuilder.addInterceptor(loggingInterceptor)
        clientBuilder.addInterceptor(UnknownHostInterceptor(app.applicationContext))
        // Network interceptors run for every request actually sent, redirects included, so the
        // user agent and Stetho see the final headers.
        clientBuilder.addNetworkInterceptor(UserAgentInterceptor())
        clientBuilder.addNetworkInterceptor(StethoInterceptor())
        clientBuilder.cookieJar(cookieJar)
        // A stalled connect, read or write fails after 60 seconds.
        clientBuilder.readTimeout(60L, TimeUnit.SECONDS)
        clientBuilder.writeTimeout(60L, TimeUnit.SECONDS)
        clientBuilder.connectTimeout(60L, TimeUnit.SECONDS)
        clientBuilder.hostnameVerifier(hostnameVerifier)
        return clientBuilder.build()
    }

    fun provideRetrofit(
        okHttpClient: okhttp3.OkHttpClient,
        gson: Gson
    ): retrofit2.Retrofit {
        val retrofitBuilder = retrofit2.Retrofit.Builder()
        // Retrofit requires a base URL ending in "/", and relative endpoint paths are resolved
        // against it.
        retrofitBuilder.baseUrl("https://videohost.example/")
        retrofitBuilder.client(okHttpClient)
        // Lets ApiService and UploadService methods return RxJava 2 types.
        retrofitBuilder.addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
        retrofitBuilder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson))

        return retrofitBuilder.build()
    }

    fun provideRumbleApi(
        retrofit: retrofit2.Retrofit
    ): ApiService {
        return retrofit.create(ApiService::class.java)
    }

    fun provideRumbleUploadApi(
        retrofit: retrofit2.Retrofit,
        okHttpClient: okhttp3.OkHttpClient
    ): UploadService {
        // newBuilder keeps the base client's interceptors, cookie jar and connection pool. The
        // timeouts set here are the same 60 seconds it already has.
        val uploadClientBuilder = okHttpClient.newBuilder()
        uploadClientBuilder.readTimeout(60L, TimeUnit.SECONDS)
        uploadClientBuilder.writeTimeout(60L, TimeUnit.SECONDS)

        val client = uploadClientBuilder.build()

        // The derived builder keeps the base URL, converter and call adapter. Only the HTTP client
        // is replaced.
        val uploadRetrofitBuilder = retrofit.newBuilder()
        uploadRetrofitBuilder.client(client)

        return uploadRetrofitBuilder.build().create(UploadService::class.java)
    }

    class DelegatingHostnameVerifier : HostnameVerifier {

        // Uses the platform's standard hostname check
        override fun verify(hostname: String?, session: SSLSession?): Boolean {
            // The default verifier is looked up on every check, so a default replaced later
            // through HttpsURLConnection is used from then on.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
        }
    }

    /**
     * Each getter returns the scheduler singleton from RxAndroid or RxJava, so repeated reads give
     * the same scheduler.
     */
    class SchedulerProviderImpl : StreamProvider {

        override val primaryStream: io.reactivex.Scheduler get() {
            return io.reactivex.android.schedulers.AndroidSchedulers.mainThread()
        }

        override val secondaryStream: io.reactivex.Scheduler get() {
            return io.reactivex.schedulers.Schedulers.io()
        }
    }
}
