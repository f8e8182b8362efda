/*
 * Holds the process-wide auth token; a null or empty token means no auth.
 */
package br.com.evmevo.capex.retrofit

object Auth {
    var authtoken: String? = null

    val hasAuth: Boolean
        get() = !authtoken.isNullOrEmpty()

}
