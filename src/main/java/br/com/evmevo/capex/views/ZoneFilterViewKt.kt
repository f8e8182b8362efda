package br.com.evmevo.capex.views

/**
 * Code for the "all zones" entry that ZoneFilterView places first.
 */
const val ALL_ZONE_CODE = "ALL"
