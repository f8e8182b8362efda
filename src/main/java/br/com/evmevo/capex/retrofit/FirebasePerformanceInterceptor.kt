package br.com.evmevo.capex.retrofit

import com.google.firebase.perf.FirebasePerformance
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.net.URI
import java.net.URL

/**
 * Interceptor that records a Firebase Performance HTTP metric for each request: the URL without its query, the HTTP method, the size of the request payload and the response code. See [FirebasePerformance] for usage details of the different metrics.
 */
class FirebasePerformanceInterceptor(private val performanceInstance: FirebasePerformance) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val httpRequest = chain.request()
        // Dropping the query keeps query values such as networkId out of metric URLs. Requests
        // that differ only by query are grouped under one URL.
        val urlWithoutQuery = getUrlWithoutQuery(httpRequest.url().url())
        // A request with no body is recorded as 0 bytes.
        val requestSize = if (httpRequest.body() != null) httpRequest.body()!!.contentLength() else 0L
        val metric = performanceInstance.newHttpMetric(
                urlWithoutQuery,
                httpRequest.method())
        metric.setRequestPayloadSize(requestSize)

        metric.start()
        val response = chain.proceed(chain.request())

        // The response code must be set before stop(). Values set after stop are not part of the
        // recorded metric.
        metric.setHttpResponseCode(response.code())
        metric.stop()
        return response
    }
}

internal fun getUrlWithoutQuery(url: URL): URL {
    val uri = URI(url.protocol, url.host, url.path, null)
    return uri.toURL()
}
