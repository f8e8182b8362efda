/*
 * Wraps a RiaUserAccount list; its JSON key is the property name.
 */
package br.com.evmevo.capex.models

data class ResponseAdditionalReviews (
    val responseModel : List<RiaUserAccount>
)
