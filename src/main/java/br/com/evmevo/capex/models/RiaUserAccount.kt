/*
 * Holds a user's network id and display name; email is empty when not given.
 */
package br.com.evmevo.capex.models

data class RiaUserAccount (val userNetworkId : String,
                           val userDisplayName : String,
                           val email : String = "")
