/*
 * Pairs str_net_id with str_fcm_token; both are var and reassignable.
 */
package br.com.evmevo.capex.models

import com.google.gson.annotations.SerializedName

data class PushRequest (
        @SerializedName("str_net_id")
        var str_net_id: String,

        @SerializedName("str_fcm_token")
        var str_fcm_token: String
)
