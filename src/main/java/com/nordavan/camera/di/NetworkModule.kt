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
        // Same Boolean adapter as the stored account overview in AppModule; changing one without
        // the other makes the two parse differently.
        gsonBuilder.a(java.lang.Boolean.TYPE, BooleanTypeAdapter())
        gsonBuilder.b()
        return gsonBuilder.create()
    }

    fun provideJsonParser() = com.google.gson.o()

    fun provideSchedulerProvider(): StreamProvider = SchedulerProviderImpl()

    /**
     * Follows the device locale and the user's date setting, so the output pattern varies between
     * devices.
     */
    fun provideDateFormat(app: RumbleApp): DateFormat =
        android.text.format.DateFormat.getDateFormat(app)

    fun provideOkHttpClient(
        app: RumbleApp,
        cookieJar: PersistentCookieJar
    ): i.x {
        val hostnameVerifier = DelegatingHostnameVerifier()
        val loggingInterceptor = i.i0.a()
        loggingInterceptor.a(i.i0.a.a_2.BODY)

        val specBuilder = i.k_2.a(i.k_2.g)
        specBuilder.b()
        specBuilder.a()
        val spec = specBuilder.c()

        val clientBuilder = i.x.a()
        clientBuilder.a(listOf(i.k_2.h_3, spec))
        clientBuilder.a(NetworkErrorInterceptor(app.applicationContext))
        clientBuilder.a(loggingInterceptor)
        clientBuilder.a(UnknownHostInterceptor(app.applicationContext))
        clientBuilder.b(UserAgentInterceptor())
        clientBuilder.b(StethoInterceptor())
        clientBuilder.a(cookieJar)
        // All three client timeouts are 60 seconds.
        clientBuilder.b(60L, TimeUnit.SECONDS)
        clientBuilder.c(60L, TimeUnit.SECONDS)
        clientBuilder.a(60L, TimeUnit.SECONDS)
        clientBuilder.a(hostnameVerifier)
        return clientBuilder.a()
    }

    fun provideRetrofit(
        okHttpClient: i.x,
        gson: Gson
    ): l.u {
        val retrofitBuilder = l.u.b()
        // Retrofit requires the base URL to end in "/"; relative endpoint paths resolve against
        // it.
        retrofitBuilder.a("https://videohost.example/")
        retrofitBuilder.a(okHttpClient)
        retrofitBuilder.a(l.z.a.h_2.a())
        retrofitBuilder.a(l.a0.a.a.a(gson))

        return retrofitBuilder.a()
    }

    fun provideRumbleApi(
        retrofit: l.u
    ): ApiService {
        return retrofit.a(ApiService::class.java)
    }

    fun provideRumbleUploadApi(
        retrofit: l.u,
        okHttpClient: i.x
    ): UploadService {
        // Built from the shared client, so the upload client keeps the same interceptors, cookie
        // jar and hostname verifier, and only these two timeouts are set again.
        val uploadClientBuilder = okHttpClient.u()
        uploadClientBuilder.b(60L, TimeUnit.SECONDS)
        uploadClientBuilder.c(60L, TimeUnit.SECONDS)

        val client = uploadClientBuilder.a()

        // Derived from the shared Retrofit, so the base URL and converters stay the same and only
        // the HTTP client is swapped.
        val uploadRetrofitBuilder = retrofit.a()
        uploadRetrofitBuilder.a(client)

        return uploadRetrofitBuilder.a().a(UploadService::class.java)
    }

    class DelegatingHostnameVerifier : HostnameVerifier {

        // Uses the platform's standard hostname check
        override fun verify(hostname: String?, session: SSLSession?): Boolean {
            // The process default is looked up on every call, so a later
            // HttpsURLConnection.setDefaultHostnameVerifier also changes what this accepts.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
        }
    }

    class SchedulerProviderImpl : StreamProvider {

        override fun getPrimaryStream(): f.a.v {
            return f.a.c0.c.a.a()
        }

        override fun getSecondaryStream(): f.a.v {
            return f.a.k0.b.b()
        }
    }
}
