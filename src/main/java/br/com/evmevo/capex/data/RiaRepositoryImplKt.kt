@file:JvmName("RiaRepositoryImplKt")

package br.com.evmevo.capex.data

/**
 * Number of entries requested per page.
 */
const val PAGE_THRESHOLD = 10

/**
 * Suffixes appended to riaId to separate assigned rows from associated rows.
 */
internal const val TYPE_ASSIGNED = "AS"

internal const val TYPE_ASSOCIATED = "AC"
