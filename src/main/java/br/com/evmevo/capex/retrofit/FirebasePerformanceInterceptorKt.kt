@file:JvmName("FirebasePerformanceInterceptorKt")

package br.com.evmevo.capex.retrofit

import java.net.URI
import java.net.URL

internal fun getUrlWithoutQuery(url: URL): URL {
    val uri = URI(url.protocol, url.host, url.path, null)
    return uri.toURL()
}
