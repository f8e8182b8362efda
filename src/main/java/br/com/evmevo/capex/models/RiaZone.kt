/*
 * Pairs a zone code with its name; both are mutable.
 */
package br.com.evmevo.capex.models

data class RiaZone (
    var zoneCode: String,
    var zoneName: String
)
