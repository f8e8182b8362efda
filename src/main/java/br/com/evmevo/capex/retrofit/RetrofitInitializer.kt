/*
 * Builds one OkHttp client and two Retrofit instances over it, one per base URL, both exposing
 * ApiServer. Each request passes through the performance interceptor and then the auth
 * interceptor.
 */
package br.com.evmevo.capex.retrofit

import br.com.evmevo.capex.BuildConfig
import br.com.evmevo.capex.logging.AppLogger
import com.google.firebase.perf.FirebasePerformance
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object RetrofitInitializer {
    val gson =
            GsonBuilder().enableComplexMapKeySerialization()
                    .serializeNulls()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                    .setPrettyPrinting()
                    .setVersion(1.0)
                    .create()!!

    /**
     * Interceptors run in the order added, so the metric wraps the auth step. The 30-second
     * timeouts apply to both servers.
     */
    private val httpClient = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(FirebasePerformanceInterceptor(FirebasePerformance.getInstance()))
            .addInterceptor { chain -> authInterceptor(chain) }
            .build()
    private val retrofit = Retrofit.Builder()
            .baseUrl(BuildConfig.SERVER_URL)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(httpClient)
            .build()
    private val retrofitMouts = Retrofit.Builder()
            .baseUrl(BuildConfig.MOUTS_SERVER_URL)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(httpClient)
            .build()

    /**
     * The getter calls create on every read, so each access returns a new proxy.
     */
    val apiServer: ApiServer
        get() = retrofit.create(ApiServer::class.java)

    val apiServerMouts: ApiServer
        get() = retrofitMouts.create(ApiServer::class.java)

    private fun authInterceptor(chain: Interceptor.Chain): Response {
        AppLogger.log("authInterceptor", "Auth token present: " + Auth.hasAuth)

        val request: Request
        // The token is read per request, so a later change applies to the next call; a null or
        // empty token sends no header.
        if (Auth.hasAuth) {
            request = chain.request()
                    .newBuilder()
                    .addHeader("authtoken", Auth.authtoken!!)
                    .build()
        } else
            request = chain.request()

        return chain.proceed(request)
    }
}
