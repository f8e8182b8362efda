/*
 * Outcome of one page load: rows plus next page number, or an error.
 */
package br.com.evmevo.capex.data

sealed class PageResult<out T> {
    data class Success<out T>(
        val next: Int? = null,
        val data: List<T>? = null
    ) : PageResult<T>()

    data class Error(
        val exception: Throwable
    ) : PageResult<Nothing>()
}
